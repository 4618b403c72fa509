package com.velvonex.sdk.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One question of the user centre FAQ, from the content array of suspendTab/faq.
 */
public class FaqBean {

    @SerializedName("faq_title")
    private String faqTitle;
    @SerializedName("faq_content")
    private String faqContent;
    /**
     * 1 login, 2 game, 3 recharge, 4 other.
     */
    @SerializedName("type")
    private int type;

    public String getFaqTitle() {
        return faqTitle;
    }

    public String getFaqContent() {
        return faqContent;
    }

    public int getType() {
        return type;
    }
}
