/*
 * Produces random six- and eight-digit integers.
 */
package com.common.lib.eightdroughtutils;

import java.util.Random;

public class RandomUtils {

    private static int sixDigitMin = 100000;
    private static int sixDigitMax = 999999;

    private static int eightDigitMin = 10000000;
    private static int eightDigitMax = 99999999;

    public static int randomSixDigit(){
        return randomInRange(sixDigitMax,sixDigitMin);
    }

    public static int randomEightDigit(){
        return randomInRange(eightDigitMax,eightDigitMin);
    }

    public static int randomInRange(int max,int min){
        // nextInt(max) gives 0..max-1, and the modulo by max-min+1 keeps it under the span; for
        // six digits, 0..999998 mod 900000 plus 100000 lands in 100000..999999. max must be
        // positive.
        return new Random().nextInt(max)%(max-min+1) + min;
    }
}
