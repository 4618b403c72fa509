/*
 * Persists order lists as a Gson JSON string in a private SharedPreferences file, one string per
 * key name. Loading returns an empty list when nothing is stored or when parsing throws. Saving
 * clears the whole file first, so only the key just written remains.
 */
package com.common.lib.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.common.lib.eightdroughtutils.L;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

// 订单存储
public class OrderStorage {

    static private String prefsFileName = "nqsdkorderjson.xml";

    public static List<OrderInfo> loadOrderList(Context context, String name) {
        List<OrderInfo> data = new ArrayList<>();
        try {
            SharedPreferences sp = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
            String listString = sp.getString(name, "");
            if (!TextUtils.isEmpty(listString)) {
                Type type = new TypeToken<List<OrderInfo>>() {
                }.getType();
                // The TypeToken keeps the generic element type, so the entries come back as
                // OrderInfo objects.
                data = new Gson().fromJson(listString, type);
            }
        } catch (Throwable e) {
            L.e("getStringKeyForList e=" + e.toString());
        }
        return data;
    }

    public static void saveOrderList(Context context, String name, List<OrderInfo> data) {
        if (context == null) return;
        try {
            String listString = new Gson().toJson(data);
            SharedPreferences.Editor editor = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.putString(name, listString);
            // commit writes synchronously, so the call blocks until the preferences file is
            // written.
            editor.commit();
        } catch (Throwable e) {
            L.e("setSharePreferencesList e=" + e.toString());
        }
    }

}
