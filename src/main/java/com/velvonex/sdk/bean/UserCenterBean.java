package com.velvonex.sdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * What the user centre screens show: their tabs and the one selected first. Passed as the
 * "action_params" extra.
 */
public class UserCenterBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int position;
    private List<UserCenterItem> itemList;

    public UserCenterBean(int position, List<UserCenterItem> itemList) {
        this.position = position;
        this.itemList = itemList;
    }

    public int getPosition() {
        return position;
    }

    public List<UserCenterItem> getItemList() {
        return itemList;
    }
}
