/*
 * Resolves a payment channel id to a class name from nativePay.properties in assets, where each
 * entry maps a class name to its channel number and an optional default entry covers unmatched
 * ids. init has to load the file before getPayPlatformClass is called, or that lookup logs an
 * error and returns null.
 */
package com.velvonex.sdk.configuration;

import android.content.Context;

import com.velvonex.sdk.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public class PayConfiguration extends BaseConfiguration{

    private static final String NATIVE_PAY_ClASS_PATH = "nativePay.properties";
    private static PayConfiguration instance;
    private Properties properties;

    private PayConfiguration() {

    }

    public static PayConfiguration getInstance() {
        if (null == instance) {
            instance = new PayConfiguration();
        }
        return instance;
    }

    @Override
    public void init(Context context) throws JHConfigurationException {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(NATIVE_PAY_ClASS_PATH);
            properties = new Properties();
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            throw new JHConfigurationException("could not get properties in assets named : " + NATIVE_PAY_ClASS_PATH);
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
     * Linear scan that skips the default key. For example, com.x.P=4 with channelId 4 returns
     * com.x.P, and any other id returns the default value, or null if there is none. If two
     * classes share a channel number, the winner depends on Properties' enumeration order.
     */
    public String getPayPlatformClass(int channelId) {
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
            // Values must be integers, since Integer.valueOf throws NumberFormatException
            // otherwise.
            if (Integer.valueOf(properties.getProperty(name)) == channelId) {
                classStr = name;
                break;
            }
        }
        if (null == classStr) {
            classStr = properties.getProperty("default");
        }
        return classStr;
    }

}
