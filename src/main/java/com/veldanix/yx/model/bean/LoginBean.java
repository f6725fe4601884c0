/*
 * Turns the login reply into a LoginBean once, through fromJson. After that only trueName can
 * change.
 */
package com.veldanix.yx.model.bean;

import org.json.JSONObject;

/**
 * The logged-in account as the login reply gives it.
 */
public class LoginBean {
    private String username;
    private String token;
    /**
     * How the account was registered ("phone" or "account"), as the register reports name it.
     */
    private String method;
    private int vip;
    private int voucherState;
    private int noticeNum;
    private boolean trueName;

    /**
     * Missing keys give "" for strings and 0 for numbers. trueName is true only when isTrueName is
     * exactly 1, so 0, 2 or a missing key all give false.
     */
    public static LoginBean fromJson(JSONObject data) {
        LoginBean bean = new LoginBean();
        bean.username = data.optString("username");
        bean.token = data.optString("token");
        bean.method = data.optString("method");
        bean.vip = data.optInt("vip");
        bean.voucherState = data.optInt("voucherState");
        bean.noticeNum = data.optInt("noticeNum");
        bean.trueName = data.optInt("isTrueName") == 1;
        return bean;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getMethod() {
        return method;
    }

    public int getVip() {
        return vip;
    }

    public int getVoucherState() {
        return voucherState;
    }

    public int getNoticeNum() {
        return noticeNum;
    }

    public boolean isTrueName() {
        return trueName;
    }

    /**
     * The only setter; it lets a later real-name result update the stored profile without parsing
     * a new reply.
     */
    public void setTrueName(boolean trueName) {
        this.trueName = trueName;
    }
}
