package com.velvonex.sdk.bean;

import java.util.List;

/**
 * A customer-service message as the server lists it.
 */
public class MsgBean {

    /**
     * 1 sent by the player, 2 by customer service.
     */
    private int from_type;
    private String text;
    /**
     * Unix time in seconds, as text.
     */
    private String create_time;
    private List<upFileBean> attachments;

    public int getFrom_type() {
        return from_type;
    }

    public String getText() {
        return text;
    }

    public String getCreate_time() {
        return create_time;
    }

    public List<upFileBean> getAttachments() {
        return attachments;
    }
}
