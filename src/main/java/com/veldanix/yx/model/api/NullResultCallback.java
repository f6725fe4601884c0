/*
 * ResultCallback that ignores every reply, for requests whose outcome nobody reads.
 */
package com.veldanix.yx.model.api;

import android.os.Bundle;

import org.json.JSONObject;

public class NullResultCallback extends ResultCallback {
    @Override
    public void onResult(Bundle bundle, JSONObject jsonObject) {
    }

}
