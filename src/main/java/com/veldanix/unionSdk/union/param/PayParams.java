/*
 * Builds the pay order as a JSONObject. unionPay sends it to the server unchanged and reads the
 * order id, price and product name back from it. A getter finds "" or 0 when its setter was never
 * called.
 */
package com.veldanix.unionSdk.union.param;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's order, kept as the fields the server receives.
 */
public class PayParams {
    /**
     * The same object the Builder filled, not a copy, so setters called on the Builder after build
     * also change this PayParams.
     */
    private final JSONObject fields;

    private PayParams(JSONObject fields) {
        this.fields = fields;
    }

    public String getOrderID() {
        return fields.optString("orderID");
    }

    public float getPrice() {
        // The price is read back as a double and narrowed to float, and 0 when setPrice was never
        // called.
        return (float) fields.optDouble("price", 0);
    }

    public String getProductName() {
        return fields.optString("productName");
    }

    public JSONObject toJson() {
        return fields;
    }

    public static class Builder {
        private final JSONObject fields = new JSONObject();

        /**
         * Wraps the checked JSONException in IllegalArgumentException so each setter can return
         * the Builder for chaining. Setting the same key twice keeps the last value.
         */
        private Builder put(String key, Object value) {
            try {
                fields.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public Builder setBuyNum(int buyNum) {
            return put("buyNum", buyNum);
        }

        public Builder setExtension(String extension) {
            return put("extension", extension);
        }

        public Builder setOrderID(String orderID) {
            return put("orderID", orderID);
        }

        public Builder setPayLevel(String payLevel) {
            return put("payLevel", payLevel);
        }

        public Builder setPayNotifyUrl(String payNotifyUrl) {
            return put("payNotifyUrl", payNotifyUrl);
        }

        public Builder setPrice(float price) {
            // Stored as a BigDecimal of the float's decimal text, so 6.0f is stored as 6.0, not as
            // the float's binary expansion.
            return put("price", new BigDecimal(Float.toString(price)));
        }

        public Builder setProductID(String productID) {
            return put("productID", productID);
        }

        public Builder setProductName(String productName) {
            return put("productName", productName);
        }

        public Builder setProductDesc(String productDesc) {
            return put("productDesc", productDesc);
        }

        public Builder setSubRatio(int subRatio) {
            return put("subRatio", subRatio);
        }

        public Builder setRoleID(String roleID) {
            return put("roleID", roleID);
        }

        public Builder setRoleLevel(String roleLevel) {
            return put("roleLevel", roleLevel);
        }

        public Builder setRoleName(String roleName) {
            return put("roleName", roleName);
        }

        public Builder setServerID(String serverID) {
            return put("serverID", serverID);
        }

        public Builder setServerName(String serverName) {
            return put("serverName", serverName);
        }

        public Builder setVip(String vip) {
            return put("vip", vip);
        }

        /**
         * Hands over the Builder's own JSONObject; building twice gives two PayParams that share
         * one set of fields.
         */
        public PayParams build() {
            return new PayParams(fields);
        }
    }
}
