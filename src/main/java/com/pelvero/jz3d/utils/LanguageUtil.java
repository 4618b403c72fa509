/*
 * Resolves localized strings from a context saved by init(); until init() runs, both lookups
 * return an empty string.
 */
package com.pelvero.jz3d.utils;

import android.content.Context;

public class LanguageUtil {
	private static Context mContext = null;
	
	public static void init(Context context) {
		mContext = context;
	}

	// 根据字符串资源id，获取本地化字符串
	public static String getString(int id) {
		if (null == mContext) {
			return "";
		}
		return mContext.getResources().getString(id);
	}

	public static String getString(String key) {
		if (null == mContext) {
			return "";
		}
		// Maps the name to a resource id first, then reuses the id lookup.
		return getString(ResourceUtil.getStringId(mContext, key));
	}
}
