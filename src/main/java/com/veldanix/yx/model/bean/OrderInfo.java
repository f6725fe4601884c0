package com.veldanix.yx.model.bean;

/**
 * The order being paid: its id once the server gave one, the price as text, product and user.
 */
public class OrderInfo {
    private String orderId;
    private String price;
    private String productName;
    private String userName;

    public OrderInfo(String orderId, String price, String productName, String userName) {
        this.orderId = orderId;
        this.price = price;
        this.productName = productName;
        this.userName = userName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPrice() {
        return price;
    }

    public String getProductName() {
        return productName;
    }

    public String getUserName() {
        return userName;
    }
}
