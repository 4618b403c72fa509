/*
 * Computes an MD5 digest of a byte array and renders it as lowercase hexadecimal.
 */
package com.common.lib.eightdroughtutils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {



    /**
     * MD5 摘要，返回小写十六进制字符串
     */
    public static String md5Hex(byte[] input) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
        messageDigest.update(input);
        byte[] resultByteArray = messageDigest.digest();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < resultByteArray.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255, and values below 16 get a
            // leading zero, so -1 becomes "ff" and 10 becomes "0a", and the 16-byte digest yields
            // 32 characters.
            int v = resultByteArray[i] & 0xFF;
            if (v < 16) {
                sb.append("0");
            }
            sb.append(Integer.toString(v, 16));
        }
        return sb.toString();
    }
}
