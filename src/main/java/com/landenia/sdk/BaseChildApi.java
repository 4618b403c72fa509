/*
 * Concrete BaseApi implementation whose overrides forward each call unchanged to BaseCommonApi,
 * some after logging a marker through L.i, so the real work lives in the superclass. Building an
 * instance runs initData at once. The interface methods not overridden here, such as the Facebook
 * and Google sign-in calls, are inherited from BaseCommonApi, which is why this class compiles as
 * concrete. It adds two entry points outside BaseApi: one opens the announcement screen, and one
 * is a second name for sending server info.
 */
package com.landenia.sdk;

import android.app.Activity;
import android.content.Context;

import com.common.lib.BaseApi;
import com.common.lib.BaseCommonApi;
import com.common.lib.eightdroughtentity.CosumerData;
import com.common.lib.eightdroughtentity.EightdRoughtRoleInfo;
import com.common.lib.eightdroughtentity.EightdRoughtServiceInfo;
import com.common.lib.eightdroughtlistener.ActiveListener;
import com.common.lib.eightdroughtlistener.LogoutListener;
import com.common.lib.eightdroughtlistener.PayListener;
import com.common.lib.eightdroughtlistener.ServiceLoginListener;
import com.common.lib.eightdroughtlistener.SubmitRoleinfoListener;
import com.common.lib.eightdroughtsdk.EightdRoughtAnnouncementActivity;
import com.common.lib.eightdroughtutils.L;

public class BaseChildApi extends BaseCommonApi implements BaseApi {

    /**
     * 操作 基类
     */


    private static final String TAG = "BaseChildApi";
    /**
     * Holds the Context last passed to initData. It is set only after super.initData returns, so
     * it stays null if the superclass call throws.
     */
    private Context context;

    /**
     * Initialization happens inside construction, so calling initData again afterwards runs the
     * whole sequence a second time.
     */
    public BaseChildApi(Context context) {
        initData(context);
    }


    @Override
    public void initData(Context context) {
        L.i("==========initData==========");
        // The superclass initializes first; the local field is updated only once that call has
        // completed.
        super.initData(context);
        this.context = context;

    }


    @Override
    public void destroySDK() {
        L.i("==========destroySDK==========");
        super.destroySDK();

    }

    @Override
    public void initGooglePay(Context activity) {
        L.i("==========initGooglePay==========");
        super.initGooglePay(activity);
    }


    @Override
    public void eightdroughtactive(String activeCode, ActiveListener listener) {
        // Both activation overloads log the same marker, so the log alone does not show which
        // overload ran.
        L.i("==========active==========");
        super.eightdroughtactive(activeCode, listener);
    }

    @Override
    public void eightdroughtactive(ActiveListener listener, Activity activity) {
        L.i("==========active==========");
        super.eightdroughtactive(listener, activity);
    }


    @Override
    public void logout(LogoutListener listener) {
        L.i("==========logout==========");
        super.logout(listener);
    }


    @Override
    public void eightdroughtshowFloatView(Context context) {
        // Unlike the lifecycle methods above, the float-view, payment and gift-bag overrides log
        // nothing.
        super.eightdroughtshowFloatView(context);
    }

    @Override
    public void eightdroughthideFloatView(Context context) {
        super.eightdroughthideFloatView(context);
    }

    @Override
    public void eightdroughtsdkPay(Activity activity, String tuidanguildCode, CosumerData consumeData, PayListener listener) {
        // The parameter has a different name from the interface's tuidangCode but is the same
        // positional argument, passed through untouched.
        super.eightdroughtsdkPay(activity, tuidanguildCode, consumeData, listener);
    }

    /**
     * 跳转网页支付
     */
    @Override
    public void webPay(Activity activity, CosumerData consumeData) {
        super.webPay(activity, consumeData);
    }

    /**
     * 提示退出游戏
     */

    @Override
    public void eightdroughtexit(Activity activity) {
        super.eightdroughtexit(activity);
    }

    /**
     * 公告
     */

    public void openAnnouncemt(Activity activity) {
        // Not part of BaseApi, so a game needs a BaseChildApi reference, not a BaseApi one, to
        // reach it.
        EightdRoughtAnnouncementActivity.start(activity);
    }

    /**
     * Alias for eightdroughtSeriveInfo, which this class does not override, so both names end in
     * the same superclass method.
     */
    public void eightdroughtservicelogin(Context context, EightdRoughtServiceInfo serviceInfo, ServiceLoginListener listener) {
        super.eightdroughtSeriveInfo(context, serviceInfo, listener);
    }


    @Override
    public void eightdroughtsubmitRoleInfo(Context context, EightdRoughtRoleInfo roleInfo, SubmitRoleinfoListener listener) {
        super.eightdroughtsubmitRoleInfo(context, roleInfo, listener);
    }


    @Override
    public void languageSwitch(Context context, String languageName) {
        super.languageSwitch(context, languageName);
    }

    /**
     * 显示福袋
     */
    @Override
    public void eightdroughtshowGigtBag(Activity act) {
        super.eightdroughtshowGigtBag(act);
    }

    /**
     * 隐藏福袋
     */
    @Override
    public void eightdroughthideGigtBag(Activity act) {
        super.eightdroughthideGigtBag(act);

    }

    @Override
    public void adjustSubimt(String eventName) {
        super.adjustSubimt(eventName);
    }

}
