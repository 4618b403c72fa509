package com.velvonex.sdk.database.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.io.Serializable;
import java.util.Date;
import org.greenrobot.greendao.annotation.Generated;

/**
 * 本地保存的登录账号 (表 ACCOUNT)。userType: 0 邮箱, 1 游客, 2 facebook, 3 google ...
 * createTime 为最近一次登录/修改的时间, 按它倒序取最近登录的账号。
 */
@Entity
public class Account implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id(autoincrement = true)
    private Long id;
    private String userName;
    private String password;
    private String nickName;
    private String email;
    private String openId;
    private String tempToken;
    private String extra;
    private Integer gender;
    private Integer userType;
    private Date createTime;

    @Generated
    public Account(Long id, String userName, String password, String nickName, String email,
            String openId, String tempToken, String extra, Integer gender, Integer userType,
            Date createTime) {
        this.id = id;
        this.userName = userName;
        this.password = password;
        this.nickName = nickName;
        this.email = email;
        this.openId = openId;
        this.tempToken = tempToken;
        this.extra = extra;
        this.gender = gender;
        this.userType = userType;
        this.createTime = createTime;
    }

    @Generated
    public Account() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOpenId() {
        return this.openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getTempToken() {
        return this.tempToken;
    }

    public void setTempToken(String tempToken) {
        this.tempToken = tempToken;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Integer getGender() {
        return this.gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public Integer getUserType() {
        return this.userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

}
