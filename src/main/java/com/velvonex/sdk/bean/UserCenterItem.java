/*
 * An immutable tab: the identifier, the title and two icon resource ids are all set once in the
 * constructor, and no setters exist.
 */
package com.velvonex.sdk.bean;

import java.io.Serializable;

/**
 * One tab of the user centre.
 */
public class UserCenterItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * "personal", "faq", "naver" or "customer".
     */
    private String itemIdentifier;
    /**
     * Tab title.
     */
    private String item;
    /**
     * Plain ints stored without a check; a 0 or an unknown id is kept as given, and the second id
     * is the icon for the selected state.
     */
    private int iconResId;
    private int selectIconResId;

    public UserCenterItem(String itemIdentifier, String item, int iconResId, int selectIconResId) {
        this.itemIdentifier = itemIdentifier;
        this.item = item;
        this.iconResId = iconResId;
        this.selectIconResId = selectIconResId;
    }

    public String getItemIdentifier() {
        return itemIdentifier;
    }

    public String getItem() {
        return item;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getSelectIconResId() {
        return selectIconResId;
    }
}
