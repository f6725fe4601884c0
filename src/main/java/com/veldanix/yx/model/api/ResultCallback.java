/*
 * Adapts OkHttp's two callback paths into one onResult call that carries a Bundle and the parsed
 * JSON reply. Both onResponse and onFailure put an int "code" and a String "msg" in the Bundle, so
 * subclasses can read both keys without checks. Code is 0 only when the body parses and its
 * state.code is the string "1"; every other outcome gives -1.
 */
package com.veldanix.yx.model.api;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.veldanix.yx.model.log.GameLogger;

public abstract class ResultCallback implements Callback {
    private String tag = "OkHttpCallbackWrapper";

    abstract public void onResult(Bundle bundle, JSONObject jsonObject);

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        JSONObject data = null;
        int retCode = -1; // -1表示异常, 0表示成功
        String statusMsg = "";
        Bundle bundle = new Bundle();
        if (response.body() != null) {
            try {
                String originContent = new String(response.body().bytes());
                GameLogger.error("originContent = " + originContent);
                GameLogger.error("decode content = " + originContent);
                GameLogger.error("onResponse: content = " + originContent);
                // If parsing throws, data stays null, so onResult gets null even though a body
                // arrived.
                data = new JSONObject(originContent);
                JSONObject statusObj = data.optJSONObject("state");
                if (statusObj != null) {
                    String code = statusObj.optString("code", "");
                    statusMsg = statusObj.optString("msg", "");
                    // Example: {"state":{"code":"1","msg":"ok"}} gives code 0 and msg "ok". A
                    // reply with no state object keeps code -1, and its parsed JSON is still
                    // passed on.
                    retCode = TextUtils.equals(code, "1") ? 0 : -1;
                }
            } catch (JSONException | IllegalArgumentException e) {
                statusMsg = e.toString();
                GameLogger.error("onResponse: statusMsg = " + statusMsg);
            }
        }
        bundle.putInt("code", retCode);
        bundle.putString("msg", statusMsg);
        onResult(bundle, data);
    }

    @Override
    public void onFailure(@NonNull Call call, IOException e) {
        GameLogger.error("onFailure: msg = " + e.toString());
        Bundle bundle = new Bundle();
        bundle.putInt("code", -1);
        bundle.putString("msg", e.toString());
        // No reply exists on this path, so the JSON argument is always null.
        onResult(bundle, null);
    }
}
