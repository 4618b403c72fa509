package com.velvonex.sdk.iapi.common;

/**
 * What a web page may ask of its host screen through http.JavaScriptInterface ("android" in the
 * page's JavaScript).
 */
public interface WebViewCallInterface {

    void pay(int platform, String orderInfo);

    void changePassword(String params);

    void notifyPayResult(String data);

    void callExit();

    void showToast(String message);

    void onEvent(String eventName, String eventContent);

    String getRole();

    String getGameProduct();

    String getDevice();

    String getUser_2();

    String getTime();

    String getSign(String params);

    String getGame();

    String getChannelPlatform();

}
