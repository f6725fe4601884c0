package com.veldanix.yx.model.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * What the SDK knows of the session: the init settings, the logged-in profile, and the order being
 * paid.
 */
public class UserInfo {
    /**
     * The logged-in account; null while nobody is logged in.
     */
    public LoginBean profile;
    public boolean bound;
    /**
     * "1" when the last login registered a new account.
     */
    public String isRegister = "0";
    public String lastPhone = "";
    public String verifyCode = "";

    // init settings
    public int registerSwitch = 1;
    public boolean baiduReport;
    public boolean toutiaoReport;
    public boolean ucReport;
    public boolean kuaishouReport;
    public boolean redPointEnabled;
    public boolean redPointShown;
    public boolean realNameRequested;
    public String wechatAccount = "";
    public String qrCodeUrl = "";
    /**
     * Web page URLs by page name (DialogController's FLOAT_DIALOG_TYPE and WEB_TYPE names).
     */
    public Map<String, String> urls = new HashMap<>();

    // the order being paid
    public OrderInfo orderInfo;
    public boolean isNeedQueryPayStatus;
    public boolean isWaitingPayResult;
    public String ticketName = "";
    public String ticketIconUrl = "";
    public int reportMoney;
    public String reportGoodsId = "";
    public String reportGoodsName = "";
    public int reportState;
}
