/*
 * Maps a numeric login type to a class name using loginCls.properties from assets, where each key
 * is a class name and its value is the type number, plus an optional default key. init must run
 * before getLoginPlatformClass, which otherwise logs an error and returns null.
 */
package com.velvonex.sdk.configuration;

import android.content.Context;

import com.velvonex.sdk.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public class LoginClsConfiguration extends BaseConfiguration {

    private static final String LOGIN_ClASS_PATH = "loginCls.properties";
    private static LoginClsConfiguration instance;
    private static Properties properties;

    private LoginClsConfiguration() {

    }

    public static LoginClsConfiguration getInstance() {
        if (null == instance) {
            instance = new LoginClsConfiguration();
        }
        return instance;
    }

    @Override
    public void init(Context context) throws JHConfigurationException {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(LOGIN_ClASS_PATH);
            properties = new Properties();
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            throw new JHConfigurationException("could not get properties in assets named : " + LOGIN_ClASS_PATH);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Scans every non-default entry and returns the first key whose value parses to loginType. For
     * example, with com.x.A=2 and default=com.x.D, type 2 gives com.x.A and type 7 gives com.x.D.
     * Enumeration follows Properties' hashing, not file order, so among duplicate values either
     * key may win.
     */
    public String getLoginPlatformClass(int loginType) {
        if (null == properties) {
            Log.e("must init startPay configuration first!");
            return null;
        }
        String classStr = null;
        Enumeration<?> propertyNames = properties.propertyNames();
        while (propertyNames.hasMoreElements()) {
            String name = (String) propertyNames.nextElement();
            if (name.equals("default")) {
                continue;
            }
            // A non-numeric value makes Integer.valueOf throw NumberFormatException out of this
            // method.
            if (Integer.valueOf(properties.getProperty(name)) == loginType) {
                classStr = name;
                break;
            }
        }
        // With no match and no default key, null is returned.
        if (null == classStr) {
            classStr = properties.getProperty("default");
        }
        return classStr;
    }

}
