/*
 * Wraps an IUserCenter implementation that is loaded by class name when the adapter is built, so
 * callers depend only on this class. The constructor creates the instance and initializes it once.
 * Each later method forwards to it only when it is non-null, so a missing or failing
 * implementation turns every call into a no-op. Every method catches Exception and then logs or
 * prints it, so no failure reaches the caller. openNaverBBS does not use the stored instance and
 * loads its own class by reflection on each call.
 */
package com.velvonex.sdk.adpater;

import android.content.Context;
import android.content.Intent;

import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.iapi.account.IUserCenter;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Function Description: UserCenterPlugin adapter class,hide the protocol in com.velvonex.sdk.iapi.account
 */
public class UserCenterAdapter {
    /**
     * Null when loading, casting or init failed; each forwarding method checks this before
     * calling.
     */
    private IUserCenter mUserCenter;

    public UserCenterAdapter(Context context) {
        try {
            // Class.newInstance needs an accessible no-argument constructor. A missing class, a
            // throwing constructor or a type that does not implement IUserCenter all end in the
            // catch below.
            Class<?> userCenterCls = Class.forName("com.velvonex.sdk.usercenter.UserCenter");
            mUserCenter = (IUserCenter) userCenterCls.newInstance();
            mUserCenter.init(context);
        } catch (Exception e) {
            // Also reached when init throws after the instance was created, so a half-initialized
            // object is not kept.
            mUserCenter = null;
            Log.e("UserCenterAdapter error " + e);
            e.printStackTrace();
        }
    }

    public void showFloatWindow(Context context) {
        try {
            // No call is made at all when StringUtil.isJapan(context) returns true;
            // hideFloatWindow uses the same test, so show and hide are skipped together.
            if (mUserCenter != null && !StringUtil.isJapan(context)) {
                mUserCenter.showFloatWindow(context);
            }
        } catch (Exception e) {
            Log.e("showFloatWindow error " + e);
            e.printStackTrace();
        }
    }

    public void hideFloatWindow(Context context) {
        try {
            if (mUserCenter != null && !StringUtil.isJapan(context)) {
                mUserCenter.hideFloatWindow(context);
            }
        } catch (Exception e) {
            Log.e("hideFloatWindow error " + e);
            e.printStackTrace();
        }

    }

    public void release() {
        try {
            if (mUserCenter != null) {
                mUserCenter.release();
            }
        } catch (Exception e) {
            Log.e("release error " + e);
            e.printStackTrace();
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (mUserCenter != null) {
                mUserCenter.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            Log.e("onActivityResult error " + e);
            e.printStackTrace();
        }
    }

    public void gotoFloatView(Context context, boolean visibleFloat) {
        try {
            if (mUserCenter != null) {
                mUserCenter.gotoFloatView(context, visibleFloat);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("gotoFloatView is error " + e.getMessage());
        }
    }

    public void gotoJapanFloatView(Context context, String userId) {
        try {
            if (mUserCenter != null) {
                mUserCenter.gotoJapanFloatView(context, userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("gotoJapanFloatView is error " + e.getMessage());
        }
    }

    public void openNaverBBS(Context context) {

        try{
            // Builds a fresh instance on every call, so the class needs a public constructor
            // taking a Context and a public no-argument startHome method. Failures here are only
            // printed, not sent to Log.
            Class<?> naverBbsClass = Class.forName("com.velvonex.sdk.logic.NaverBBS");
            Constructor<?> constructor = naverBbsClass.getConstructor(Context.class);
            Object naverBbs = constructor.newInstance(context);
            Method startHome = naverBbsClass.getMethod("startHome");
            startHome.invoke(naverBbs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void gotoCustomer(RoleInfo roleInfo) {
        try {
            if (mUserCenter != null) {
                mUserCenter.gotoCustomer(roleInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("gotoCustomer is error " + e.getMessage());
        }
    }
}
