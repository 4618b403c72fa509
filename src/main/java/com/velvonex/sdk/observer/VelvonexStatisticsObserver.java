/*
 * Builds Model objects for the SDK's own statistics and sends them with
 * VelvonexHttpHelper.sendStatistics. update maps codes 1, 5, 12, 8, 9 and 11 to handlers, and the
 * three role codes share sendStatistics with different event names. setUser fills the user block
 * from AccountManager, and setRole fills the role block from a RoleInfo. onCreate reads the
 * AppsFlyer uid from shared preferences, so it depends on that value being saved earlier in the
 * same dispatch.
 */
package com.velvonex.sdk.observer;

import android.content.Context;

import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.common.IObservable;
import com.velvonex.sdk.iapi.common.IObserver;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the SDK's own statistics through VelvonexHttpHelper for first open, login, selected custom
 * events and role events 8, 9 and 11.
 */
public class VelvonexStatisticsObserver implements IObserver {
    @Override
    public void update(IObservable iObservable, EventMessage eventMessage) {
        int what = eventMessage.what;
        switch (what) {
            case 1:
                onCreate(eventMessage);
                break;
            case 5:
                onLoginSuccess(eventMessage);
                break;
            case 12:
                onTrackEvent(eventMessage);
                break;
            case 8:
                Log.d("VelvonexStatisticsObserver enter_game");
                sendStatistics(eventMessage, "enter_game");
                break;
            case 9:
                Log.d("VelvonexStatisticsObserver create_role");
                sendStatistics(eventMessage, "create_role");
                break;
            case 11:
                Log.d("VelvonexStatisticsObserver role_update");
                sendStatistics(eventMessage, "role_update");
                break;
            default:
                break;
        }
    }

    /**
     * 上报统计需要的事件
     */
    private void onTrackEvent(EventMessage eventMessage) {
        HashMap<String, Object> data;
        try {
            // Any exception in this block, including a bad cast or a null event_name, is printed
            // and nothing is sent.
            data = (HashMap<String, Object>) eventMessage.obj;
            Context context = (Context) data.get("context");
            String eventName = (String) data.get("event_name");
            // Only these four event names are reported; every other custom event is ignored here.
            if (eventName.equals("active_comment") || eventName.equals("comment_praise") || eventName.equals("comment_criticism") || eventName.equals("criticism_submit")) {
                Model model = setUser(new Model(context));
                model.getAnalysis_data().setEvent(eventName);
                model.getAnalysis_data().setDate_ver("1.0");
                VelvonexHttpHelper.sendStatistics(context, model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the user block and returns the same model. Without a user, the id is "" and the name
     * is "error"; with a user but no account, the block is left untouched. Exceptions are printed
     * and the model is still returned.
     */
    private Model setUser(Model model) {
        try {
            Account account = AccountManager.newInstance().getAccount();
            User user = AccountManager.newInstance().getUser();
            if (user == null) {
                model.getUser().setUser_id("");
                model.getUser().setUser_name("error");
            } else {
                if (account != null) {
                    model.getUser().setUser_id(user.getUid());
                    model.getUser().setUser_name(account.getUserName());
                    // User types 0 to 7 each map to a source name; any other type leaves user_from
                    // unset.
                    if (account.getUserType() == 1)
                        model.getUser().setUser_from("tourist");
                    else if (account.getUserType() == 0)
                        model.getUser().setUser_from("email");
                    else if (account.getUserType() == 2)
                        model.getUser().setUser_from("facebook");
                    else if (account.getUserType() == 4)
                        model.getUser().setUser_from("naver");
                    else if (account.getUserType() == 5)
                        model.getUser().setUser_from("twitter");
                    else if (account.getUserType() == 3)
                        model.getUser().setUser_from("google");
                    else if (account.getUserType() == 6)
                        model.getUser().setUser_from("huawei");
                    else if (account.getUserType() == 7)
                        model.getUser().setUser_from("kakao");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }

    /**
     * roleInfo must be non-null; the server id is copied to role_server_id and the other three
     * fields to their matching setters.
     */
    private Model setRole(RoleInfo roleInfo, Model model) {
        model.getRole().setRole_level(roleInfo.getRoleLevel());
        model.getRole().setRole_name(roleInfo.getRoleName());
        model.getRole().setRole_server_id(roleInfo.getServerId());
        model.getRole().setRole_id(roleInfo.getRoleId());
        return model;
    }

    private void onCreate(EventMessage eventMessage) {
        Context context = (Context) eventMessage.obj;
        // The default is true, so the active event goes out on the first run, when no flag is
        // stored yet.
        boolean isFirst = SPUtil.getBooleanFromSharedPreferences(context, "first_open", "velvonex_file", true);
        if (isFirst) {
            Log.d("VelvonexStatisticsObserver invoke onCreate");

            Model model = new Model(context);
            model.getAnalysis_data().setEvent("active");
            model.getAnalysis_data().setDate_ver("1.0");
            // AppsFlyerObserver writes this value in its code 1 handler, which ObserverManager
            // calls before this one.
            String appsFlyerUID = SPUtil.getStringFromSharedPreferences(context,"appsflyer_uid","velvonex_file");
            model.getAnalysis_data().setAf_id(appsFlyerUID);

            VelvonexHttpHelper.sendStatistics(context, model);

            // The flag is cleared right after sendStatistics returns, without checking any result,
            // so later code 1 events send nothing.
            SPUtil.saveToSharedPreferences(context, "first_open", false, "velvonex_file");
        }
    }

    private void onLoginSuccess(EventMessage eventMessage) {
        Log.d("VelvonexStatisticsObserver invoke onLoginSuccess");
        Context context = (Context) eventMessage.obj;

        // Login statistics carry the user block but no role data.
        Model model = setUser(new Model(context));
        model.getAnalysis_data().setEvent("login");
        model.getAnalysis_data().setDate_ver("1.0");

        VelvonexHttpHelper.sendStatistics(context, model);
    }

    /**
     * Shared by codes 8, 9 and 11: the payload map supplies the context and a RoleInfo, and the
     * model gets user data first, then role data. Only the event name differs between the three
     * codes.
     */
    private void sendStatistics(EventMessage eventMessage, String eventName) {
        Map<String, Object> data = (HashMap<String, Object>) eventMessage.obj;
        Context context = (Context) data.get("context");

        //roleinfo:role_level,role_name,server_id,role_id
        RoleInfo roleInfo = (RoleInfo) data.get("role_info");

        Model model = setRole(roleInfo, setUser(new Model(context)));

        model.getAnalysis_data().setEvent(eventName);
        model.getAnalysis_data().setDate_ver("1.0");

        VelvonexHttpHelper.sendStatistics(context, model);
    }

}
