/*
 * Builds the web page URLs the SDK opens and the parameter map sent with its requests. Both URL
 * builders read the stored "token" preference and the DataStore user name, stamp the current time
 * in milliseconds with a six-digit random number, sign the two with EmailUtil.sign, and put the
 * caller's page URL, encoded, in redirect_uri behind Constant.WAPURL. The game variant also adds
 * game, server, cpsid and role fields from a CosumerData. buildCommonParams reads only DataStore
 * and builds a new map on each call.
 */
package com.common.lib.eightdroughtutils;

import android.content.Context;
import android.net.Uri;

import com.common.lib.DataStore;
import com.common.lib.eightdroughtentity.CosumerData;
import com.common.lib.eightdroughtsdk.Constant;

import java.util.HashMap;

/**
 * Builds signed web page URLs and the common request parameters.
 */

public class WebUrlBuilder {

    /**
     * Returns the base web URL carrying the token, user name, signature fields and the caller's
     * url as redirect_uri, with the current language added inside that redirect.
     */
    public static String buildUrl(String url, Context context) {

        String wapUrl = Constant.WAPURL;

        String token = (String) SharedPreferenceUtil.getPreference(context, "token", "");
        // Stays empty when there is no user info or it has no name, so name= is then sent blank.
        String userName = "";
        if (DataStore.getInstance().getUserInfo() != null) {
            if (DataStore.getInstance().getUserInfo().getName() != null) {
                userName = DataStore.getInstance().getUserInfo().getName();
            }
        }

        // The timestamp and random value are sent as vtimestamp and vrand, and the same pair is
        // signed into vsign, so all three must come from this one call.
        String timestamp = "" + System.currentTimeMillis();

        // Math.random() is in [0, 1), so 1 + r * 9 is in [1, 10) and the cast gives 100000 to
        // 999999; for example r = 0.5 gives 550000.
        String random = "" + (int) (100000 * (1 + Math.random() * 9));

        // The signed text is the timestamp followed directly by the random digits, with no
        // separator.
        String sign = EmailUtil.sign(timestamp + random);

        // The language is added before encoding, so it travels inside the redirect_uri value, not
        // as a top-level parameter.
        url += "&language=" + LocaleUtil.getLanguage();
        // The token is concatenated without Uri.encode, while the name and redirect are encoded.
        String signedUrl = wapUrl + "?token=" + token + "&name=" + Uri.encode(userName) + "&redirect_uri=" + Uri.encode(url)
                + "&platform=sdk&origin=sdk" + "&vtimestamp=" + timestamp + "&vrand=" + random + "&vsign=" + sign;

        // L.e gets a copy with the token value replaced by ***; the returned URL still carries the
        // real token.
        L.e("URL--->", signedUrl.replace("token=" + token, "token=***"));

        return signedUrl;
    }

    /**
     * Same signed URL as buildUrl, plus gid, sid, cpsid, role_id and role_name. The caller's url
     * gets no language parameter here.
     */
    public static String buildGameUrl(String url, Context context, CosumerData cosumerData) {

        String wapUrl = Constant.WAPURL;

        String gid = "";
        String sid = "";
        String cpsid = "";
        String roleId = "";
        String roleName = "";
        String token = (String) SharedPreferenceUtil.getPreference(context, "token", "");
        String userName = "";
        if (DataStore.getInstance().getUserInfo() != null) {
            if (DataStore.getInstance().getUserInfo().getName() != null) {
                userName = DataStore.getInstance().getUserInfo().getName();
            }
        }
        String timestamp = "" + System.currentTimeMillis();

        String random = "" + (int) (100000 * (1 + Math.random() * 9));

        String sign = EmailUtil.sign(timestamp + random);

        // With a null cosumerData the five game fields stay empty strings and are still appended
        // as empty parameters.
        if(cosumerData != null) {
            gid = cosumerData.getGame_id();
            sid = cosumerData.getServer_id();
            cpsid = cosumerData.getCpsid();
            roleId = cosumerData.getRole_id();
            roleName = cosumerData.getRole_name();
        }

        String signedUrl = wapUrl + "?token=" + token + "&name=" + Uri.encode(userName) + "&redirect_uri=" + Uri.encode(url) + "&platform=sdk&origin=sdk" + "&vtimestamp=" + timestamp + "&vrand=" + random + "&vsign=" + sign + "&gid=" + Uri.encode(gid) + "&sid=" + Uri.encode(sid) + "&cpsid=" + Uri.encode(cpsid)+ "&role_id=" + Uri.encode(roleId) + "&role_name=" + Uri.encode(roleName);

        L.e("URL--->", signedUrl.replace("token=" + token, "token=***"));

        return signedUrl;
    }

    /**
     * Returns an empty map when game params or device info are missing. Otherwise it returns
     * device, game and platform fields, with several values sent under two keys (gid and game_id,
     * for example).
     */
    public static HashMap<String , String> buildCommonParams(){
        DataStore dataStore = DataStore.getInstance();
        HashMap<String , String> params = new HashMap<>();
        if(dataStore.getGameParams() != null && dataStore.getDeviceInfo() != null) {
            params.put("pid", dataStore.getGameParams().getPid());
            params.put("gid", dataStore.getGameParams().getGid());
            params.put("company_id", dataStore.getGameParams().getCompany_id());
            params.put("version", dataStore.getDeviceInfo().getVersion());
            // The refer value is fixed and does not come from DataStore.
            params.put("refer", "google");
            params.put("device", dataStore.getDeviceInfo().getDevice());
            params.put("device_brand", dataStore.getDeviceInfo().getDevice_brand());
            params.put("device_manufacturer", dataStore.getDeviceInfo().getDevice_manufacturer());
            params.put("device_model", dataStore.getDeviceInfo().getDevice_model());
            params.put("device_id", dataStore.getDeviceInfo().getDevice_id());
            params.put("device_os", dataStore.getDeviceInfo().getSystem_version());
            params.put("platform_id", dataStore.getPlatformId());
            params.put("adid", dataStore.getDeviceInfo().getAdid());
            params.put("game_id", dataStore.getGameParams().getGid());
            params.put("google_adid", dataStore.getDeviceInfo().getGoogle_id());
            params.put("adid", dataStore.getDeviceInfo().getAdid());
            // The user id and token are added only when user info exists and DataStore reports a
            // login; otherwise those keys are absent from the map.
            if (dataStore.getUserInfo() != null && dataStore.isLogin()) {
                params.put("user_id", dataStore.getUserInfo().getId());
                params.put("token", dataStore.getUserInfo().getToken());
            }
            params.put("os_version", dataStore.getDeviceInfo().getSystem_version());
            params.put("mac", dataStore.getDeviceInfo().getMac());
            params.put("sdk_version", dataStore.getDeviceInfo().getSdk_version());
            params.put("screen_width", dataStore.getDeviceInfo().getScreen_width());
            params.put("screen_height", dataStore.getDeviceInfo().getScreen_height());
            params.put("network_type", dataStore.getDeviceInfo().getNetwork_type());
            params.put("bulid_id", dataStore.getDeviceInfo().getVersion());
            params.put("cpu", dataStore.getDeviceInfo().getCpu());
            params.put("ip", dataStore.getDeviceInfo().getIp());
            params.put("device_carrier", dataStore.getDeviceInfo().getDevice_carrier());
            params.put("device_network", dataStore.getDeviceInfo().getNetwork_type());
            params.put("platform", dataStore.getPlatform());
            params.put("time", dataStore.getDeviceInfo().getTime());
        }
        return params;
    }
}
