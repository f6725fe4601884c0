package com.lanlevio.platfrom.core.plugin.pay;

/**
 * Stand-in for the YZX platform's order: price in fen; the host sets the order id in onPayOrder.
 */
public class YZXPayParams {
    private String orderID;
    private final String productId;
    private final String productName;
    private final String productDesc;
    private final int price;
    private final String roleId;
    private final String roleName;
    private final int roleLevel;
    private final String serverId;
    private final String serverName;
    private final String vip;
    private final String payNotifyUrl;

    public YZXPayParams(String productId, String productName, String productDesc, int price, String roleId,
                        String roleName, int roleLevel, String serverId, String serverName, String vip,
                        String payNotifyUrl) {
        this.productId = productId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.price = price;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
        this.vip = vip;
        this.payNotifyUrl = payNotifyUrl;
    }

    public String onPayOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public int getPrice() {
        return price;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getVip() {
        return vip;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }
}
