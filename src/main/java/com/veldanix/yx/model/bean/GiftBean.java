/*
 * Holds one gift entry for the gift screens. The id is kept in the field gId but is read and
 * written through getGiftId and setGiftId.
 */
package com.veldanix.yx.model.bean;

public class GiftBean {
    private String gId;
    private String giftName;
    /**
     * "1" when the user has already claimed the gift.
     */
    private String isGet;

    public String getGiftId() {
        return gId;
    }

    public void setGiftId(String gId) {
        this.gId = gId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getIsGet() {
        return isGet;
    }

    public void setIsGet(String isGet) {
        this.isGet = isGet;
    }
}
