/*
 * Builds the role data that unionUploadGame sends. Each setter stores its string under its own key
 * in a JSONObject, and toJson hands back that same object. A field never set is absent from the
 * JSON rather than sent empty.
 */
package com.veldanix.unionSdk.union.param;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A role's data as the server receives it; dataType "1" enters a server, "2" creates a role,
 * "3" levels it up.
 */
public class UploadGameParams {
    /**
     * The Builder's own JSONObject, shared and not copied, so later setter calls on that Builder
     * show up here too.
     */
    private final JSONObject fields;

    private UploadGameParams(JSONObject fields) {
        this.fields = fields;
    }

    public JSONObject toJson() {
        return fields;
    }

    public static class Builder {
        private final JSONObject fields = new JSONObject();

        /**
         * Setting a key twice keeps the last value. JSONException is turned into
         * IllegalArgumentException so setters can chain without a throws clause.
         */
        private Builder put(String key, String value) {
            try {
                fields.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        /**
         * Takes the string "1", "2" or "3" as the class comment describes; nothing here checks the
         * value.
         */
        public Builder setDataType(String dataType) {
            return put("dataType", dataType);
        }

        public Builder setServerID(String serverID) {
            return put("serverID", serverID);
        }

        public Builder setServerName(String serverName) {
            return put("serverName", serverName);
        }

        public Builder setUserID(String userID) {
            return put("userID", userID);
        }

        public Builder setUserName(String userName) {
            return put("userName", userName);
        }

        public Builder setPayLevel(String payLevel) {
            return put("payLevel", payLevel);
        }

        public Builder setRoleID(String roleID) {
            return put("roleID", roleID);
        }

        public Builder setRoleName(String roleName) {
            return put("roleName", roleName);
        }

        public Builder setRoleLevel(String roleLevel) {
            return put("roleLevel", roleLevel);
        }

        public Builder setRoleTime(String roleTime) {
            return put("roleTime", roleTime);
        }

        public Builder setExtension(String extension) {
            return put("extension", extension);
        }

        /**
         * Passes on the Builder's own fields without copying them.
         */
        public UploadGameParams build() {
            return new UploadGameParams(fields);
        }
    }
}
