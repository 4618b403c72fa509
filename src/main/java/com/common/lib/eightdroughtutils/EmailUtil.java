package com.common.lib.eightdroughtutils;

import android.text.TextUtils;
import android.util.Patterns;

import java.nio.charset.StandardCharsets;

public class EmailUtil {

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The lower-case MD5 hex of the text (UTF-8), e.g. the vsign of timestamp + random.
     */
    public static String sign(String text) {
        if (text == null) {
            text = "";
        }
        return Md5Utils.md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }
}
