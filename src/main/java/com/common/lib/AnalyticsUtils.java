/*
 * Reports game events to Firebase Analytics through one lazily created shared instance. Each
 * method that logs an event first fetches the FirebaseAnalytics instance for the Context it is
 * given and stores it in the shared field, then builds a Bundle and logs one named event; all but
 * complete_registration put a "frequency" string of "1" in that Bundle. Four dispatchers choose
 * the event: levelSubmit by level, loginDay by day number, payfirebase by price string and
 * total_purchase by spend tier. total_purchase reads per-tier flags from shared preferences, and
 * the total_purchase_dN methods write those flags after logging, so a tier whose flag is set is
 * not chosen again.
 */
package com.common.lib;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.common.lib.eightdroughtutils.L;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsUtils {

    private static final String TAG = "AnalyticsUtils";

    /**
     * Created on first use by getInstance, and lives for the process; the FirebaseAnalytics field
     * below belongs to this one object.
     */
    private static AnalyticsUtils instance;
    /**
     * Reassigned by every logging method from that call's Context before it is used, so it holds
     * whichever instance was fetched most recently.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    private AnalyticsUtils() {
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops two threads that both saw null from each building one.
     */
    public static AnalyticsUtils getInstance() {
        if (instance == null) {
            synchronized (AnalyticsUtils.class) {
                if (instance == null) {
                    instance = new AnalyticsUtils();
                }
            }
        }
        return instance;
    }


    /**
     * 购买成功
     */
    public void complete_purchase(Context c, String value, String currency, int frequecy) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Bundle params = new Bundle();
        // Double.valueOf turns "4.99" into VALUE 4.99 next to the caller's currency code. A
        // non-numeric string such as "4,99" throws NumberFormatException, and null throws
        // NullPointerException, so no event is logged in either case.
        params.putDouble(FirebaseAnalytics.Param.VALUE, Double.valueOf(value));
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        params.putString("frequency", "1");
        mFirebaseAnalytics.logEvent("complete_purchase", params);
    }


    /**
     * 注册
     */
    public void complete_registration(Context c, String loginName) {
        L.e(TAG, "purchase: loginMethod--- > " + loginName);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Bundle params = new Bundle();
        // This is the only event whose Bundle carries the sign-in method name, under
        // "sign_upMethod", in place of the frequency marker.
        params.putString("sign_upMethod", loginName);
        mFirebaseAnalytics.logEvent("complete_registration", params);

    }


    /**
     * 角色创建成功
     */
    public void create_role(Context c,int frequecy) {
        Log.e(TAG, "purchase: frequency--- > " );
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Bundle params = new Bundle();
        params.putString("frequency", "1");
        mFirebaseAnalytics.logEvent("create_role", params);
    }





    // 第一天登录人数
    public void day1_login(Context c, int frequency) {
        L.e(TAG, "day1_login: frequency--- > " + frequency);
        // The day helpers are reached through loginDay, which always passes 1, but they can also
        // be called directly.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Bundle params = new Bundle();
        params.putString("frequency", "1");
        mFirebaseAnalytics.logEvent("day1_login", params);
    }


    //第二天留存
    public void day2_retention(Context c, int frequency) {
        L.e(TAG, "purchase: frequency--- > " + frequency);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Bundle params = new Bundle();
        params.putString("frequency", "1");
        mFirebaseAnalytics.logEvent("day2_retention", params);
    }


    //第三 天留存
    public void day3_retention(Context c, int frequency) {
        L.e(TAG, "purchase: frequency--- > " + frequency);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Bundle params = new Bundle();
        params.putString("frequency", "1");
        mFirebaseAnalytics.logEvent("day3_retention", params);
    }



    /**
     * Logs any caller-named event with the frequency marker. The fixed-name methods below that add
     * no value, currency or sign-in data send the same Bundle, so tutorial_complete(c) logs the
     * same thing as firebaseSubmit(c, "tutorial_complete").
     */
    public void firebaseSubmit(Context context, String eventName) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("frequency", "1");

        mFirebaseAnalytics.logEvent(eventName, params);
    }




    // 独立购买客户
    public void independent_shoppers(Context c, int frequency) {
        L.e(TAG, "purchase: frequency--- > " + frequency);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Bundle params = new Bundle();
        params.putString("frequency", "1");
        mFirebaseAnalytics.logEvent("independent_shoppers", params);
    }




    public void join_guid(Context c, int frequency) {
        Log.e(TAG, "purchase: frequency--- > " );
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Bundle params = new Bundle();
        params.putString("frequency", "1");
        // The event name is passed verbatim, so "join_guid" here and "join_uild" below arrive at
        // Firebase as two separate events.
        mFirebaseAnalytics.logEvent("join_guid", params);
    }


    /**
     * 加入联盟  join_uild
     */
    public void join_uild(Context c,int frequency) {
        L.e(TAG, "purchase: frequency--- > " + frequency);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Bundle params = new Bundle();
        params.putString("frequency", "1");
        mFirebaseAnalytics.logEvent("join_uild", params);
    }


    /**
     * 等级提升
     * 如果等级为1则上报    level_1_up--角色1级
     * 如果等级为 3则上报  level_3_up--角色3级
     * 如果等级为 7则上报  level_7_up--角色7级
     * 如果等级为 10则上报  level_10_up--角色10级
     * 如果等级为 11则上报  level_11_up--角色11级
     * 如果等级为 20则上报  level_20_up--角色20级
     * 如果等级为 50则上报  level_50_up--角色50级
     */
    public void levelSubmit(Context c, int level) {

        // Only the listed milestones are reported. Level 7 logs "level_7_up", while level 8, 0 or
        // a negative level logs nothing.
        if (level == 1 || level == 3 || level == 7 || level == 10 || level == 11 || level == 20 || level == 50) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
            Bundle params = new Bundle();
            params.putString("frequency", "1");
            String submitName = "level_" + level + "_up";
            Log.e(TAG, "purchase_submit:submitName   ---> " + submitName);
            mFirebaseAnalytics.logEvent(submitName, params);
        }
    }





    // 从 第2级别到第五级别流失人数
    public void level_2_5_end(Context c) {

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Bundle params = new Bundle();
        params.putString("frequency", "1");
        mFirebaseAnalytics.logEvent("level_2_5_end", params);
    }

    // 从第5级别到第15级别流失人数
    public void level_5_15(Context c) {

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Bundle params = new Bundle();
        params.putString("frequency", "1");
        mFirebaseAnalytics.logEvent("level_5_15", params);
    }


    /**
     * 按登录天数上报
     *
     * @param day 1-第一天登录  2-第二天 3-第三天
     */
    public void loginDay(Context c, int day) {

        // Day 1 maps to day1_login, and days 2 and 3 map to the retention events; any other value,
        // such as 0 or 4, reports nothing.
        if (1 == day) {
            day1_login(c, 1);

        } else if (2 == day) {
            day2_retention(c, 1);
        } else if (3 == day) {
            day3_retention(c, 1);
        }
    }

    public void payfirebase(Context c, String price) {

        // Prices are matched as exact strings. "0.99" reports nothing; "99.99" reports
        // purchase_ex099 and then purchase_9999; any other string, such as "4.99" or "0.990",
        // reports purchase_ex099 alone. A null price also reaches purchase_ex099 and fails in
        // Double.valueOf.
        if (!"0.99".equals(price)) {
            purchase_ex099(c, price);
            if ("99.99".equals(price)) {
                purchase_9999(c, price);
            }
        }
    }




    // 付费用户
    public void paying_Users(Context c, int frequency) {
        L.e(TAG, "purchase: frequency--- > " + frequency);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Bundle params = new Bundle();
        params.putString("frequency", "1");
        mFirebaseAnalytics.logEvent("paying_Users", params);
    }



    // 第三方计费点
    public void purcahse_3rd(Context c, String amount) {
        L.e(TAG, "purchase: amount--- > " + amount);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Bundle params = new Bundle();
        params.putString("frequency", "1");
        // The amount string is parsed to a double with the same failure cases as
        // complete_purchase, but the currency is fixed to USD instead of coming from the caller.
        params.putDouble(FirebaseAnalytics.Param.VALUE, Double.valueOf(amount));
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        mFirebaseAnalytics.logEvent("purcahse_3rd", params);
    }


    //点击购买按钮
    // 计费点   3bout
    public void purchase_3bout(Context c, String amount) {
        L.e(TAG, "purchase: amount--- > " + amount);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Bundle params = new Bundle();
        params.putString("frequency", "1");
        params.putDouble(FirebaseAnalytics.Param.VALUE, Double.valueOf(amount));
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        mFirebaseAnalytics.logEvent("purchase_3bout", params);
    }

    //点击购买按钮 99.99
    // 计费点  9999
    public void purchase_9999(Context c, String amount) {
        // payfirebase calls this only after purchase_ex099, so a "99.99" price produces both
        // events.
        L.e(TAG,  "package_999usd: amount--- > " + amount);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Bundle params = new Bundle();
        params.putString("frequency", "1");
        params.putDouble(FirebaseAnalytics.Param.VALUE, Double.valueOf(amount));
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        mFirebaseAnalytics.logEvent("purchase_9999", params);
    }



    public void purchase_ex099(Context c, String amount) {
        L.e(TAG, "purchase: frequency--- > " + amount);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Bundle params = new Bundle();
        params.putString("frequency", "1");
        params.putDouble(FirebaseAnalytics.Param.VALUE, Double.valueOf(amount));
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        mFirebaseAnalytics.logEvent("purchase_ex099", params);
    }

    /**
     * 如果总金融大于等于5 则上报  total_purchase_d5
     * 如果总金融大于等于15 则上报  total_purchase_d15
     * 如果总金融大于等于30 则上报  total_purchase_d30
     * 如果总金融大于等于100 则上报  total_purchase_d100
     * 每次只上报尚未上报过的最低一档
     */
    //    购买成功
    public void total_purchase(Context c, Double amount) {
        Log.e(TAG,  "total_purchase: amount " + amount);

        // A null amount throws NullPointerException when unboxed here, and an amount below 5
        // reports nothing. Each threshold block reads the flags again and reports only the lowest
        // tier whose flag reads empty at that moment. Example: amount 20 with no flags stored
        // enters two blocks. The first reports d5; the second reports d5 again if total_5 still
        // reads empty, and otherwise d15.
        if (amount >= 5) {
            L.e(TAG,  "package_999usd: total_purchase_d5--- > " );
            // A flag is a string: empty means the tier has not been marked, and the dN methods
            // store "1" to mark it.
            String total5 = (String) SharedPreferenceUtil.getPreference(c, "total_5", "");
            if (TextUtils.isEmpty(total5)) {
                total_purchase_d5(c);
            }
        }
        if (amount >= 15) {
            String total5 = (String) SharedPreferenceUtil.getPreference(c, "total_5", "");
            String total15 = (String) SharedPreferenceUtil.getPreference(c, "total_15", "");
            Log.e(TAG, "total_purchase: total_5  --- > " + total5);
            Log.e(TAG, "total_purchase:  total_15--- >    " + total15);
            if (TextUtils.isEmpty(total5)) {
                total_purchase_d5(c);
            } else if (TextUtils.isEmpty(total15)) {
                total_purchase_d15(c);
            }
        }
        // Example: amount 40 with only total_5 stored enters three blocks. The first skips, the 15
        // block reports d15, and this block reports d30 if total_15 now reads "1", or d15 again
        // otherwise.
        if (amount >= 30) {
            String total5 = (String) SharedPreferenceUtil.getPreference(c, "total_5", "");
            String total15 = (String) SharedPreferenceUtil.getPreference(c, "total_15", "");
            String total30 = (String) SharedPreferenceUtil.getPreference(c, "total_30", "");
            if (TextUtils.isEmpty(total5)) {
                total_purchase_d5(c);
            } else if (TextUtils.isEmpty(total15)) {
                total_purchase_d15(c);
            } else if (TextUtils.isEmpty(total30)) {
                total_purchase_d30(c);
            }
        }
        if (amount >= 100) {

            // Even at 100 or more the chain stops at the lowest unmarked tier, so an account with
            // no flags reaches d100 only over later calls, not in a single one.
            String total5 = (String) SharedPreferenceUtil.getPreference(c, "total_5", "");
            String total15 = (String) SharedPreferenceUtil.getPreference(c, "total_15", "");
            String total30 = (String) SharedPreferenceUtil.getPreference(c, "total_30", "");
            String total100 = (String) SharedPreferenceUtil.getPreference(c, "total_100", "");
            if (TextUtils.isEmpty(total5)) {
                total_purchase_d5(c);
            } else if (TextUtils.isEmpty(total15)) {
                total_purchase_d15(c);
            } else if (TextUtils.isEmpty(total30)) {
                total_purchase_d30(c);
            } else if (TextUtils.isEmpty(total100)) {
                total_purchase_d100(c);
            }
        }
    }





    // 若本次充值累加下来的总金额大于100元 则上报充值100美金
    public void total_purchase_d100(Context c) {

        Log.e(TAG, "total_purchase_d100: 上报100美金");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Bundle params = new Bundle();
        params.putString("frequency", "1");

        mFirebaseAnalytics.logEvent("total_purchase_d100", params);
        // Writing total_100 is what keeps total_purchase from choosing this tier again; calling
        // this method directly logs the event whatever the flag says.
        SharedPreferenceUtil.savePreference(c, "total_100", "1");
    }

    // 若本次充值累加下来的总金额大于15元 则上报充值15美金
    public void total_purchase_d15(Context c) {
        Log.e(TAG, "total_purchase_d5: 上报15美金");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Bundle params = new Bundle();
        params.putString("frequency", "1");

        mFirebaseAnalytics.logEvent("total_purchase_d15", params);
        // Marks the 15 tier, which moves later total_purchase calls with 15 or more on to the 30
        // tier.
        SharedPreferenceUtil.savePreference(c, "total_15", "1");
    }

    // 若本次充值累加下来的总金额大于30元 则上报充值30美金
    public void total_purchase_d30(Context c) {
        Log.e(TAG, "total_purchase_d30: 上报30美金");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Bundle params = new Bundle();
        params.putString("frequency", "1");

        mFirebaseAnalytics.logEvent("total_purchase_d30", params);
        // Marks the 30 tier; total_purchase reaches d100 only once this flag and the two lower
        // ones are stored.
        SharedPreferenceUtil.savePreference(c, "total_30", "1");
    }

    // 若本次充值累加下来的总金额大于5元 则上报充值5美金
    public void total_purchase_d5(Context c) {
        Log.e(TAG, "total_purchase_d5: 上报5美金");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);

        Bundle params = new Bundle();
        params.putString("frequency", "1");
        mFirebaseAnalytics.logEvent("total_purchase_d5", params);

        // Marks the lowest tier, which every later total_purchase block checks first.
        SharedPreferenceUtil.savePreference(c, "total_5", "1");
    }

    // 引导完成
    public void tutorial_complete(Context c) {

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Bundle params = new Bundle();
        params.putString("frequency", "1");
        mFirebaseAnalytics.logEvent("tutorial_complete", params);
    }

    // 解锁成就
    public void unlock_achievement(Context c) {
        // The achievement events differ only in their fixed names and never pass through the tier
        // flags.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Bundle params = new Bundle();
        params.putString("frequency", "1");
        mFirebaseAnalytics.logEvent("unlock_achievement", params);
    }

    // 解锁成就-3英雄参战
    public void unlock_achievement_3heroes(Context c) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Bundle params = new Bundle();
        params.putString("frequency", "1");
        mFirebaseAnalytics.logEvent("unlock_achievement_3heroes", params);
    }

    // 解锁成就-购买VIP
    public void unlock_achievement_purchase_VIP(Context c) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Bundle params = new Bundle();
        params.putString("frequency", "1");
        mFirebaseAnalytics.logEvent("unlock_achievement_purchase_VIP", params);
    }

    // 解锁成就-购买月卡
    public void unlock_achievement_purchase_month(Context c) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Bundle params = new Bundle();
        params.putString("frequency", "1");
        mFirebaseAnalytics.logEvent("unlock_achievement_purchase_month", params);

    }

    // 解锁成就-购买周卡
    public void unlock_achievement_purchase_week(Context c) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Bundle params = new Bundle();
        params.putString("frequency", "1");
        mFirebaseAnalytics.logEvent("unlock_achievement_purchase_week", params);


    }


}
