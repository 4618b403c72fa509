/*
 * Static checks for user input; each returns false rather than throwing when given null.
 */
package com.velvonex.sdk.utils;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * 输入校验 : 邮箱格式 ; 验证码 6 位数字 ; 密码 6-20 位
 */
public class Validator {

    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 20;

    public static boolean validateEmail(String email) {
        // Surrounding spaces are trimmed before matching, so padded input passes.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean validateVerificationCode(String code) {
        // matches requires the whole string to be six ASCII digits: "123456" passes, while "12345"
        // and "1234567" fail.
        return code != null && code.matches("\\d{6}");
    }

    public static boolean validatePassword(String password) {
        return password != null && password.length() >= PASSWORD_MIN_LENGTH
                && password.length() <= PASSWORD_MAX_LENGTH;
    }
}
