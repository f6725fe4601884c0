/*
 * Handles the server reply to a code-pay order for PayActivity, working on GameCentre's main
 * handler. A failure finishes the activity and reports the server's code and message. A success
 * stores the order id and shows the code dialog, leaving the activity open.
 */
package com.veldanix.yx.model.ui.Activity;

import android.util.Base64;

import com.veldanix.yx.model.listener.ApiCallback;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.GameCentre;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class PayCodeCallback implements ApiCallback<JSONObject> {
    final PayActivity activity;

    PayCodeCallback(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(final int code, final String msg, String rawData) {
        GameCentre.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                activity.finish();
                GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), code, msg);
            }
        });
    }

    @Override
    public void onSuccess(final JSONObject result) {
        GameCentre.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                String data = result.optString("payData");
                String second = result.optString("timeout");
                // payData arrives Base64 encoded. Its decoded text is passed as code, and the
                // timeout is handed over unchanged as text under second; for example, "300" stays
                // "300".
                String url = new String(Base64.decode(data, Base64.DEFAULT));
                GameCentre.getInstance().getPayInfo().orderInfo.setOrderId(result.optString("order_id"));
                Map<String, Object> map = new HashMap<>();
                map.put("code", url);
                map.put("second", second);
                DialogController.getInstance().showPayCodeDialog(activity, map);
            }
        });
    }
}
