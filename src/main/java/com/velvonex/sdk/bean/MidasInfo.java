package com.velvonex.sdk.bean;

import java.io.Serializable;

/**
 * Function Description: Midas pay settings the game passes to initPay and getMarketInfo.
 */
public class MidasInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 1 buys Midas coins, any other value buys goods.
     */
    private int midasPayType;

    public MidasInfo() {

    }

    public int getMidasPayType() {
        return midasPayType;
    }

    public void setMidasPayType(int midasPayType) {
        this.midasPayType = midasPayType;
    }
}
