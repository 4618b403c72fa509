/*
 * Holds three id strings, pid, gid and company_id, as plain fields with getters and setters and no
 * checks, so each reads null until set.
 */
package com.common.lib.eightdroughtentity;

/**
 * The game's ids sent with every request.
 */
public class EightdRoughtGameParams {

    private String pid;
    private String gid;
    private String company_id;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }
}
