/*
 * A plain voucher entry with a getter and setter for each of its five strings. The field expireat
 * is reached through getExpireAt and setExpireAt. Nothing is parsed or checked here.
 */
package com.veldanix.yx.model.bean;

public class TicketBean {
    private String voucherId;
    private String money;
    private String useMoney;
    private String addTime;
    private String expireat;

    public String getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getUseMoney() {
        return useMoney;
    }

    public void setUseMoney(String useMoney) {
        this.useMoney = useMoney;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getExpireAt() {
        return expireat;
    }

    public void setExpireAt(String expireat) {
        this.expireat = expireat;
    }
}
