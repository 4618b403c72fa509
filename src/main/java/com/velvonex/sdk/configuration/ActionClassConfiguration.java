/*
 * Resolves the SDK's pay, account, exit and social action implementations from a properties file
 * in the app's assets. It reads a class name for each key and calls that class's static
 * getInstance method through reflection. The properties live in the singleton and are loaded on
 * the first lookup if init was not called first. A regional file found in assets is used in place
 * of the default action.properties. Pay, account and exit lookups throw JHConfigurationException
 * on failure, while the social lookups catch it and return an inert implementation instead.
 */
package com.velvonex.sdk.configuration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velvonex.sdk.iapi.account.ICommonAccountAction;
import com.velvonex.sdk.iapi.account.IExitAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.FacebookResult;
import com.velvonex.sdk.iapi.callback.TwitterResult;
import com.velvonex.sdk.iapi.pay.IPayAction;
import com.velvonex.sdk.iapi.social.IFacebookSocialAction;
import com.velvonex.sdk.iapi.social.IGoogleSocialAction;
import com.velvonex.sdk.iapi.social.IKakaoSocialAction;
import com.velvonex.sdk.iapi.social.ITwitterSocialAction;
import com.velvonex.sdk.utils.FileUtils;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * All getters share the one instance and read the Properties most recently loaded by init.
 */
public class ActionClassConfiguration extends BaseConfiguration {
    private static final String ACTION_PATH = "action.properties";
    private static final String JAPAN_ACTION_PATH = "japan.properties";
    private static final String HUAWEI_ACTION_PATH = "huawei.properties";
    private static final String HANWEN_ACTION_PATH = "hanwen.properties";
    private static ActionClassConfiguration instance;
    private Properties properties;

    private ActionClassConfiguration() {

    }
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ActionClassConfiguration newInstance(){
        if(null == instance){
            instance = new ActionClassConfiguration();
        }
        return instance;
    }
    
    // Region-specific action files take precedence over the default one
    private String initActionPath(Context context) {
        // Picks the asset file by a fixed priority: hanwen, then japan, then huawei, then the
        // default. For example, if assets hold both japan.properties and huawei.properties,
        // japan.properties wins. If the listing is null or holds none of the three,
        // action.properties is returned without checking that it exists, and init then fails when
        // opening it.
        List<String> assetLists = FileUtils.getAssetsFilePaths(context);
        if (assetLists != null) {
            if (assetLists.contains(HANWEN_ACTION_PATH)) {
                return HANWEN_ACTION_PATH;
            } else if (assetLists.contains(JAPAN_ACTION_PATH)) {
                return JAPAN_ACTION_PATH;
            } else if (assetLists.contains(HUAWEI_ACTION_PATH)) {
                return HUAWEI_ACTION_PATH;
            }
        }
        return ACTION_PATH;
    }

    /**
     * Replaces properties with a freshly loaded set and closes the stream on every path. Any
     * IOException, including a missing asset, is rethrown as JHConfigurationException. Because
     * properties is assigned before load, a failed load leaves it non-null, so later getAction
     * calls skip init and may find keys missing.
     */
    @Override
    public void init(Context context) throws JHConfigurationException {
        InputStream inputStream = null;
        try {
            String actionPath = initActionPath(context);
            inputStream = context.getAssets().open(actionPath);
            properties = new Properties();
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            throw new JHConfigurationException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
    
    public Properties getProperties() {
        return properties;
    }

    /**
     * Looks up the class name under key, loads it with Class.forName and returns what its
     * no-argument getInstance returns. That method must be declared on the class itself, since
     * getDeclaredMethod does not see inherited methods. Returns null rather than throwing when the
     * configured class does not implement or extend clazz, and wraps every reflective failure in
     * JHConfigurationException.
     */
    @SuppressWarnings("unchecked")
    private <T> T getAction(Context context, Class<T> clazz, String key) throws JHConfigurationException {
        String actionClassPath;
        try {
            // Lazy load, so callers need not call init first; a failure here is rewrapped by the
            // catch below.
            if(null == properties){
                init(context);
            }
            actionClassPath = properties.getProperty(key);
            // Only the account key is persisted through SPUtil, and this happens before the null
            // check, so null is passed on when the key is absent.
            if (key.equals("accountAction")) {
                SPUtil.saveToSharedPreferences(context, "account_action", actionClassPath, "velvonex_file");
            }
            Log.d("getAction: key = " + key + ", class = " + actionClassPath);
        } catch (Exception e) {
            e.printStackTrace();
            throw new JHConfigurationException(e);
        }
        // A key missing from the file makes getProperty return null and ends the lookup here.
        if (null == actionClassPath) {
            throw new JHConfigurationException("can not find class for key [" + key + "]");
        }
        try {
            Class<?> actionClass = Class.forName(actionClassPath);
            // Guards the unchecked cast below: a payAction entry naming a class that does not
            // implement IPayAction skips the call and falls through to return null.
            if (clazz.isAssignableFrom(actionClass)) {
                Method getInstance = actionClass.getDeclaredMethod("getInstance");
                return (T) getInstance.invoke(null);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new JHConfigurationException(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new JHConfigurationException(e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new JHConfigurationException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new JHConfigurationException(e);
        }
        return null;
    }

    /**
     * The three core lookups propagate JHConfigurationException to the caller, unlike the social
     * lookups below.
     */
    public IPayAction getPayAction(Context context) throws JHConfigurationException {
        return getAction(context, IPayAction.class, "payAction");
    }

    public ICommonAccountAction getAccountAction(Context context) throws JHConfigurationException {
        return getAction(context, ICommonAccountAction.class, "accountAction");
    }

    public IExitAction getExitAction(Context context) throws JHConfigurationException {
        return getAction(context, IExitAction.class, "exitAction");
    }

    /**
     * Does not throw when the key, class or getInstance method cannot be resolved. In that case it
     * returns an anonymous no-op implementation that reports false for handled results, request
     * code 0 and a null game context. A configured class of the wrong type still yields null,
     * because getAction returns null without throwing.
     */
    public IFacebookSocialAction getFacebookSocialAction(Context context) {
        IFacebookSocialAction action;
        try {
            action = getAction(context, IFacebookSocialAction.class, "facebookSocialAction");
        } catch (JHConfigurationException e) {
            e.printStackTrace();
            action = new IFacebookSocialAction() {
                @Override
                public void share(String link, ApiCallBack<FacebookResult> callBack) {

                }

                @Override
                public void share(String contentTitle, String contentDescription, String previewImageUrl, String shareUrl, ApiCallBack<FacebookResult> callBack) {

                }

                @Override
                public void inviteFriend(String title, String message, ArrayList<String> userId, ApiCallBack<FacebookResult> callBack) {

                }

                @Override
                public void getInvitableFriends(ApiCallBack<FacebookResult> callBack) {

                }

                @Override
                public boolean isHandleActivityResult(int requestCode) {
                    return false;
                }

                @Override
                public int getActionRequestCode() {
                    return 0;
                }

                @Override
                public void setGameContext(Context context) {

                }

                @Override
                public Context getGameContext() {
                    return null;
                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {

                }
            };
        }
        return action;
    }
    /**
     * Same fallback pattern as the Facebook lookup, with achievement calls that do nothing.
     */
    public IGoogleSocialAction getGoogleSocialAction(Context context) {
        IGoogleSocialAction action;
        try {
            action = getAction(context, IGoogleSocialAction.class, "googleSocialAction");
        } catch (JHConfigurationException e) {
            e.printStackTrace();
            action = new IGoogleSocialAction() {

                @Override
                public void unlockAchievement(String achievementId) {

                }

                @Override
                public void increment(String achievementId, int numSteps) {

                }

                @Override
                public void showAchievements() {

                }

                @Override
                public boolean isHandleActivityResult(int requestCode) {
                    return false;
                }

                @Override
                public int getActionRequestCode() {
                    return 0;
                }

                @Override
                public void setGameContext(Context context) {

                }

                @Override
                public Context getGameContext() {
                    return null;
                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {

                }
            };
        }
        return action;
    }

    /**
     * Same fallback pattern. In the fallback, the overload taking url, text and hashtag only logs
     * a message, and the other share call does nothing.
     */
    public ITwitterSocialAction getTwitterSocialAction(Context context) {
        ITwitterSocialAction action;
        try {
            action = getAction(context, ITwitterSocialAction.class, "twitterSocialAction");
        } catch (JHConfigurationException e) {
            e.printStackTrace();
            action = new ITwitterSocialAction() {
                @Override
                public void shareTwitter(Activity mActivity, ApiCallBack<TwitterResult> callBack) {

                }

                @Override
                public boolean isHandleActivityResult(int requestCode) {
                    return false;
                }

                @Override
                public int getActionRequestCode() {
                    return 0;
                }

                @Override
                public void setGameContext(Context context) {

                }

                @Override
                public Context getGameContext() {
                    return null;
                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {

                }

                @Override
                public void shareTwitter(Activity mActivity, String url, String text, String hashtag,Object imageDrawable,ApiCallBack<TwitterResult> callBack) {
                    Log.d("getTwitterSocialAction shareTwitter");
                }
            };
        }
        return action;
    }

    /**
     * Same fallback pattern, but on failure it also records false under "kakao_action" through
     * SPUtil before building the no-op object. On success nothing is written there.
     */
    public IKakaoSocialAction getKakaoSocialAction(Context context){
        IKakaoSocialAction kakaoSocialAction;
        try {
            kakaoSocialAction = getAction(context, IKakaoSocialAction.class, "kakaoSocialAction");
        } catch (JHConfigurationException e) {
            SPUtil.saveToSharedPreferences(context, "kakao_action",false,"velvonex_file");
            e.printStackTrace();
            kakaoSocialAction = new IKakaoSocialAction() {
                @Override
                public boolean isHandleActivityResult(int requestCode) {
                    return false;
                }

                @Override
                public int getActionRequestCode() {
                    return 0;
                }


                @Override
                public void setGameContext(Context context) {

                }

                @Override
                public Context getGameContext() {
                    return null;
                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {

                }

                @Override
                public void shareKaKaoCustomLine(Context context, String callBackUrl, ApiCallBack<String> apiCallBack) {
                }
            };
        }
        return kakaoSocialAction;
    }

}
