/*
 * Builds random strings of ASCII letters and digits, plus a fixed-shape string that interleaves
 * such runs with literal characters.
 */
package com.common.lib.eightdroughtutils;

import android.util.Log;

import java.util.Random;

public class RandomTextUtils {

    /**
     * @return 生产地址
     */
    public static String generateRandomAddress(){
        // Five 4-character runs, each followed by one literal letter, then a 5-character run and
        // "i-", give a length of 5×5 + 5 + 2 = 32.
        String randomString = randomString(4) +"s" +randomString(4)+ "d" +randomString(4)+
                "k" +randomString(4)+ "c" +randomString(4)+ "g" +randomString(5)+ "i-";
        Log.e("StringUtils", "getRandomaddress: "+randomString.length());
        Log.e("StringUtils", "getRandomaddress: "+randomString);
        return randomString;
    }

    public static String randomString(int length) {
        Random random = new Random();
        String val = "";
        for (int i = 0; i < length; i++) {
            String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
            if ("char".equalsIgnoreCase(charOrNum)) {
                // 65 and 97 are the codes of 'A' and 'a', so adding 0..25 picks an uppercase or
                // lowercase letter with equal chance.
                int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;
                val += (char) (choice + random.nextInt(26));
            } else if ("num".equalsIgnoreCase(charOrNum)) {
                val += String.valueOf(random.nextInt(10));
            }
        }
        return val;
    }
}
