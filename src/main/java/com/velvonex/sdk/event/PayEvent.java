/*
 * Defines tracking event names for recharge, record, member and account-switch screens, a numeric
 * code for each, and a lookup table from name to code. The table is filled once when the class
 * loads, so callers turn a name into its code with map.get(name). A name with no entry gets null
 * back from the map.
 */
package com.velvonex.sdk.event;

import androidx.collection.SimpleArrayMap;

public class PayEvent {

    /**
     * Keys are Name strings and values are the Code constants with the same identifier; for
     * example "recharge_pv" maps to 0. The field is public and not final, so any caller can add or
     * replace entries after loading.
     */
    public static SimpleArrayMap<String, Integer> map = new SimpleArrayMap<>();

    static {
        //支付相关事件
        map.put(Name.RECHARGE_PV, Code.RECHARGE_PV);
        // Each put pairs a Name constant with the Code constant of the same identifier. Adding an
        // event therefore needs a constant in both nested classes and a line here.
        map.put(Name.RECHARGE_PAYMENT_METHOD_DONE, Code.RECHARGE_PAYMENT_METHOD_DONE);
        map.put(Name.RECHARGE_PAYMENT_AMOUNT_DONE, Code.RECHARGE_PAYMENT_AMOUNT_DONE);
        map.put(Name.RECHARGE_PINCODE_DONE, Code.RECHARGE_PINCODE_DONE);
        map.put(Name.RECHARGE_SERIAL_DONE, Code.RECHARGE_SERIAL_DONE);
        map.put(Name.RECHARGE_SUBMIT_CLICK, Code.RECHARGE_SUBMIT_CLICK);
        map.put(Name.RECHARGE_SUBMIT_SUCCESS, Code.RECHARGE_SUBMIT_SUCCESS);
        map.put(Name.RECHARGE_FAILURE, Code.RECHARGE_FAILURE);
        map.put(Name.RECORD_PV, Code.RECORD_PV);
        map.put(Name.RECORD_REFRESH_DOWN, Code.RECORD_REFRESH_DOWN);
        map.put(Name.RECORD_REFRESH_UP, Code.RECORD_REFRESH_UP);

        // Member-center and account-switch events use codes 12 and 13. These come after
        // ORDER_STATUS (11), which has no entry in this table.
        map.put(Name.MEMBER_DELETE, Code.MEMBER_DELETE);
        map.put(Name.CHANGE_PV, Code.CHANGE_PV);
    }

    /**
     * These string values are the lookup keys in map. SimpleArrayMap compares keys with equals, so
     * case matters: "recharge_PINcode_done" only matches when spelled exactly that way.
     */
    public static class Name {
        public static final String RECHARGE_PV ="recharge_pv";
        public static final String RECHARGE_PAYMENT_METHOD_DONE ="recharge_payment_method_done";
        public static final String RECHARGE_PAYMENT_AMOUNT_DONE ="recharge_payment_amount_done";
        public static final String RECHARGE_PINCODE_DONE ="recharge_PINcode_done";
        public static final String RECHARGE_SERIAL_DONE ="recharge_serial_done";
        public static final String RECHARGE_SUBMIT_CLICK ="recharge_submit_click";
        public static final String RECHARGE_SUBMIT_SUCCESS ="recharge_submit_success";
        public static final String RECHARGE_FAILURE ="recharge_failure";
        public static final String RECORD_PV ="record_pv";
        public static final String RECORD_REFRESH_DOWN ="record_refresh_down";
        public static final String RECORD_REFRESH_UP ="record_refresh_up";

        public static final String ORDER_STATUS = "order_status";

        //会员中心
        public static final String MEMBER_DELETE ="member_delete";

        //切换账号
        public static final String CHANGE_PV ="change_pv";


    }

    /**
     * Codes run from 0 to 13 in the order the events are listed. SEND_EVENT is -1, outside that
     * range, and is never put in map.
     */
    public static class Code {
        public static final int SEND_EVENT = -1;
        public static final int RECHARGE_PV = 0;
        public static final int RECHARGE_PAYMENT_METHOD_DONE = 1;
        public static final int RECHARGE_PAYMENT_AMOUNT_DONE = 2;
        public static final int RECHARGE_PINCODE_DONE = 3;
        public static final int RECHARGE_SERIAL_DONE = 4;
        public static final int RECHARGE_SUBMIT_CLICK = 5;
        public static final int RECHARGE_SUBMIT_SUCCESS = 6;
        public static final int RECHARGE_FAILURE = 7;
        public static final int RECORD_PV = 8;
        public static final int RECORD_REFRESH_DOWN = 9;
        public static final int RECORD_REFRESH_UP = 10;
        public static final int ORDER_STATUS = 11;

        public static final int MEMBER_DELETE = 12;

        public static final int CHANGE_PV = 13;




    }
}
