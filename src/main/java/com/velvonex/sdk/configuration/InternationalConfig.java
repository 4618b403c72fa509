package com.velvonex.sdk.configuration;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.velvonex.sdk.utils.FileUtils;
import com.velvonex.sdk.utils.Log;

/**
 * Keys of the international (AppsFlyer) services, read once from the same JSON asset as CoreConfig.
 */
public class InternationalConfig {

    private static final String CORE_ASSETS_CONFIG_PATH = "velvonex_core_config.json";

    @SerializedName("AF_DEV_KEY")
    private String appsFlyerKey;

    private static InternationalConfig instance;

    private InternationalConfig() {

    }

    /**
     * Parses the asset on the first call; when that fails, null is returned and the next call tries
     * again.
     */
    public static InternationalConfig getInstance(Context context) {
        if (null == instance) {
            try {
                String assetContent = FileUtils.getAssetsFile(context, CORE_ASSETS_CONFIG_PATH);
                instance = new Gson().fromJson(assetContent, InternationalConfig.class);
            } catch (Exception e) {
                Log.e("InternationalConfig read " + CORE_ASSETS_CONFIG_PATH + " fail: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return instance;
    }

    public String getAppsFlyerKey() {
        return appsFlyerKey;
    }
}
