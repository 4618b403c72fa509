package com.common.lib.eightdroughtnet;

/**
 * 网络请求回调
 */
public class EightdRoughtCallBackUtil {

    /**
     * 字符串结果回调，两个方法都在主线程调用
     */
    public static abstract class CallBackStringWarp {

        /**
         * 请求失败：网络错误时 code 为 -1，HTTP 错误时为状态码
         */
        public abstract void onFailureData(int code, String msg);

        /**
         * 服务器返回的原始字符串
         */
        public abstract void onResponseData(String response);
    }
}
