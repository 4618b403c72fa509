/*
 * Reads a JSON asset once and maps it with Gson onto a single config object, whose fields are
 * filled from the JSON keys named in the SerializedName annotations. Callers read the values
 * through getters on the object returned by getInstance.
 */
package com.velvonex.sdk.configuration;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velvonex.sdk.utils.FileUtils;
import com.velvonex.sdk.utils.Log;

public class CoreConfig {

    private static final String CORE_ASSETS_CONFIG_PATH = "velvonex_core_config.json";

    @SerializedName("JH_APPID")
    private String appId;
    @SerializedName("JH_ANALYSIS_ID")
    private String analysisId;
    @SerializedName("PAY_SIGN")
    private String paySign;
    /**
     * The JSON key contains a space and must match the asset's key exactly, or the field stays
     * null.
     */
    @SerializedName("VELVONEX Channel")
    private String velvonexChannel;
    @SerializedName("JH_STORE_NAME")
    private String velvonexStoreName;
    @SerializedName("PACKAGE_CURRENCY_CODE")
    private String packageCurrencyCode;

    /**
     * Gson leaves static fields out by default, so this field is never read from or written to
     * JSON.
     */
    @Expose
    private static CoreConfig instance;

    private CoreConfig() {

    }

    /**
     * If reading or parsing throws, the error is only logged and null is returned; instance stays
     * null, so the next call tries the asset again.
     */
    public static CoreConfig getInstance(Context context) {
        if (null == instance) {
            try {
                String assetContent = FileUtils.getAssetsFile(context, CORE_ASSETS_CONFIG_PATH);
                Log.d("Monitor: " + CORE_ASSETS_CONFIG_PATH + " string is == " + assetContent);
                Gson gson = new Gson();
                instance = gson.fromJson(assetContent, CoreConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public String getAnalysisId() {
        return analysisId;
    }

    public String getPaySign() {
        return paySign;
    }

    public String getVelvonexChannel() {
        return velvonexChannel;
    }

    public String getVelvonexStoreName() {
        return velvonexStoreName;
    }

    public String getPackageCurrencyCode() {
        return packageCurrencyCode;
    }
}
