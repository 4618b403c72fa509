/*
 * Holds a decoded area-code answer: code and msg at the top, and a DataBean that wraps a List of
 * ListBean entries. Each entry pairs a name with a dialling code string. The setter stores the
 * list reference as given, with no copy or checks, so it may be null, empty or contain duplicates.
 */
package com.common.lib.eightdroughtentity;

import java.util.List;

/**
 * Area codes for the phone binding screen.
 */
public class AreaCode {

    private int code;
    private String msg;
    /**
     * May be null, so getData().getList() needs two null checks before iterating.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The list of areas.
     */
    public static class DataBean {

        /**
         * Order is whatever the setter received; nothing here sorts or removes duplicates.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * One area: its name and its dialling code, e.g. "+86".
         */
        public static class ListBean {

            private String name;
            /**
             * Kept as text so a leading '+' survives. Strip it before any numeric parse, since
             * Integer.parseInt("+86") reads 86 but a blank value throws.
             */
            private String code_number;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getCode_number() {
                return code_number;
            }

            public void setCode_number(String code_number) {
                this.code_number = code_number;
            }
        }
    }
}
