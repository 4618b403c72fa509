/*
 * Extends PayInfo with one MidasInfo value, held in a field with a plain getter and setter.
 */
package com.velvonex.sdk.bean;

import java.io.Serializable;

/**
 * Function Description: Midas pay information
 */
public class MidasPayInfo extends PayInfo implements Serializable {
    /**
     * Keep this value unchanged so serialized instances stay readable after compatible class
     * changes.
     */
    private static final long serialVersionUID = 8837225336952488182L;
    /**
     * Midas pay information
     */
    private MidasInfo midasInfo;

    public MidasInfo getMidasInfo() {
        return midasInfo;
    }

    public void setMidasInfo(MidasInfo midasInfo) {
        this.midasInfo = midasInfo;
    }
}
