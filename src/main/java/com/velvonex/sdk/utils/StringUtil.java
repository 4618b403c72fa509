/*
 * String helpers for the SDK: password hashing, building a locale tag, detecting the regional
 * build from the stored account_action value, substring extraction between markers, list joining
 * and input validation.
 */
package com.velvonex.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import com.velvonex.sdk.core.R;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	/**
	 * 将password做特定加密处理
	 */
	public static String generatePassword(String password) {
		// Input that isValidMessageAudio accepts is returned as is, so a value containing a
		// 32-character hex run is not hashed.
		if (isValidMessageAudio(password)) {
			return password;
		}
		// Produces md5(password + md5(password)) using Cryptography.md5, salting the input with
		// its own digest.
		String salt = Cryptography.md5(password);
		String encrypt = password + salt;
		String converted = Cryptography.md5(encrypt);
		return converted;
	}

	/**
	 * Returns true at the first run of 32 consecutive hex digits of either case. It also returns
	 * true at a '/' followed by 's' or 'S' with another '/' seven characters after that s,
	 * provided more than ten characters follow the first '/'. For example, "/s123456/ab" (length
	 * 11) passes at index 0.
	 */
	public static boolean isValidMessageAudio(String password) {
		final int hexLength = 32;
		int consecutiveHex = 0;
		for (int index = 0; index < password.length(); index++) {
			char currentChar = password.charAt(index);
			char nextChar;
			switch (currentChar) {
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
			case 'a':
			case 'b':
			case 'c':
			case 'd':
			case 'e':
			case 'f':
			case 'A':
			case 'B':
			case 'C':
			case 'D':
			case 'E':
			case 'F':
				if (hexLength <= ++consecutiveHex) {
					return true;
				}
				break;
			case '/':
				if (index + 10 < password.length()) {
					nextChar = password.charAt(index + 1);
					if ('/' == password.charAt(index + 8) && ('s' == nextChar || 'S' == nextChar)) {
						return true;
					}
				}
			// The '/' case falls through to here, so a '/' that does not match also resets the hex
			// run.
			default:
				consecutiveHex = 0;
			}
		}
		return false;
	}
	public static String getLocalLanguage(){
		Locale language;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// On Android N and later, the first entry of the user's locale list is used.
			language = LocaleList.getDefault().get(0);
		} else {
			language = Locale.getDefault();
		}
		if (language == null)
			return "en-us";

		// Lowercases and joins language and country: ja_JP gives "ja-jp", and a locale with no
		// country, such as Locale("en"), gives "en-".
		return language.getLanguage().toLowerCase() + "-" + language.getCountry().toLowerCase();
	}
	/**
	 *
	 * 判断是否是日服包
	 *
	 * @param context 上下文
	 * @return true : 是 false : 不是
	 */
	public static boolean isJapan(Context context) {
		// True when the device locale is ja-jp or the stored action name matches; either one is
		// enough.
		return "ja-jp".equals(getLocalLanguage())
				|| "com.velvonex.sdk.action.JapanAccountAction".equals(SPUtil.getStringFromSharedPreferences(context, "account_action",
						SPUtil.VELVONEX_FILE));
	}

	/**
	 *
	 * 判断是否是华为包
	 *
	 * @param context 上下文
	 * @return true : 是 false : 不是
	 */
	public static boolean isHuawei(Context context) {
		return "com.velvonex.sdk.action.HuaWeiAccountAction".equals(SPUtil.getStringFromSharedPreferences(context, "account_action",
				SPUtil.VELVONEX_FILE));
	}
	/**
	 *
	 * 判断是否是韩文包
	 *
	 * @param context 上下文
	 * @return true : 是 false : 不是
	 */
	public static boolean isHanwen(Context context) {
		return "com.velvonex.sdk.action.HanwenAccountAction".equals(SPUtil.getStringFromSharedPreferences(context, "account_action",
				SPUtil.VELVONEX_FILE));
	}

	public static void getIPAddress(Context context) {

	}

	/**
	 * 截取 begin 与 end 之间的内容 (不含两端标记)，任一标记不存在时返回原串
	 *
	 * @param src   字符串
	 * @param begin 开始
	 * @param end   结束
	 */
	public static String subString(String src, String begin, String end) {
		int beginIndex = src.indexOf(begin);
		// The end marker is searched only after the begin marker. For subString("a[b]c", "[",
		// "]"): beginIndex is 1, endIndex is 3, substring(1,3) is "[b", and dropping the marker
		// leaves "b".
		int endIndex = src.indexOf(end, beginIndex + begin.length());
		if (beginIndex < 0) {
			return src;
		}
		if (endIndex < 0) {
			return src;
		}
		String tmp = src.substring(beginIndex, endIndex);
		return tmp.substring(begin.length());
	}


	public static String listToString(List<String> list, String symbol) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			result.append(list.get(i));
			// The separator goes only between items: ["a","b"] with "," gives "a,b", and an empty
			// list gives "".
			if (i < list.size() - 1) {
				result.append(symbol);
			}
		}
		return result.toString();
	}

	/**
	 * 检测是否输入非法字符
	 */
	public static boolean checkInput(Context context, String input) {
		// Allows only ASCII letters, digits and '-', up to 100 characters; the empty string
		// matches and returns true.
		Pattern pattern = Pattern.compile("^[A-Za-z0-9-]{0,100}$");
		Matcher matcher = pattern.matcher(input);
		if (!matcher.matches()) {
			ToastUtil.showLongToast(context, R.string.velvonex_illegal_pwd);
			return false;
		}
		return true;
	}

}
