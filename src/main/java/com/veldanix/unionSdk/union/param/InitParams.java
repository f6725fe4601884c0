/*
 * Carries the app id and key that unionInit copies into AppConfig. The Builder is the only way to
 * make one, and build passes on whatever was set, with null for a value never set.
 */
package com.veldanix.unionSdk.union.param;

public class InitParams {
    private final String appId;
    private final String appKey;

    private InitParams(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public static class Builder {
        private String appId;
        private String appKey;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public InitParams build() {
            return new InitParams(appId, appKey);
        }
    }
}
