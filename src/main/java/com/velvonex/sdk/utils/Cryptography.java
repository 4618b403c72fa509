/*
 * Hashes the UTF-8 bytes of a string through Md5Utils.md5Hex; a null input throws
 * NullPointerException.
 */
package com.velvonex.sdk.utils;

import com.common.lib.eightdroughtutils.Md5Utils;

import java.nio.charset.StandardCharsets;

public class Cryptography {

    /**
     * MD5 (UTF-8) , 返回 32 位小写十六进制
     */
    public static String md5(String input) {
        return Md5Utils.md5Hex(input.getBytes(StandardCharsets.UTF_8));
    }
}
