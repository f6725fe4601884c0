/*
 * Handles the server reply to a WeChat order request for PayActivity, doing all of its work on
 * GameCentre's main handler so that the activity and its dialogs are only touched on the main
 * thread. A failure finishes the activity and passes the server's code and message to the pay
 * callback. A success stores the returned order id. Depending on payType, it then either opens a
 * pay page and marks the payment as awaited, or hands payData to UnionPayHelper.
 */
package com.veldanix.yx.model.ui.Activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.veldanix.yx.model.listener.ApiCallback;
import com.veldanix.yx.model.ui.pay.UnionPayHelper;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.GameCentre;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class H5PayCallback implements ApiCallback<JSONObject> {
    /**
     * The activity that is finished on failure and that launches the view intent or hosts the
     * referer dialog.
     */
    final PayActivity activity;
    final String payType;

    H5PayCallback(PayActivity activity, String payType) {
        this.activity = activity;
        this.payType = payType;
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
                // payType "1" is the web flow; every other value, such as "2", takes the payData
                // branch below.
                if (payType.equals("1")) {
                    String payUrl = result.optString("payURL");
                    String referer = result.optString("referer");
                    String orderId = result.optString("order_id");
                    GameCentre.getInstance().getPayInfo().orderInfo.setOrderId(orderId);
                    // optString gives an empty string when payURL is absent, so a missing URL and
                    // an empty one both report code -4. The activity stays open and the waiting
                    // flag stays unset.
                    if (TextUtils.isEmpty(payUrl)) {
                        GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), -4, "微信支付URL为空");
                    } else {
                        // Without a referer, the URL goes to whatever app handles ACTION_VIEW.
                        // With one, the URL and the referer go to DialogController's web dialog
                        // under the keys url and referrer.
                        if (TextUtils.isEmpty(referer)) {
                            Intent intent = new Intent(
                                    "android.intent.action.VIEW",
                                    Uri.parse(payUrl)
                            );
                            activity.startActivity(intent);
                        } else {
                            Map<String, Object> map = new HashMap<>();
                            map.put("url", payUrl);
                            map.put("referrer", referer);
                            DialogController.getInstance().showRefererWebDialog(activity, map);
                        }
                        // Lets PayActivity.onResume query the order on the server when the user
                        // comes back from the pay page.
                        GameCentre.getInstance().getPayInfo().isWaitingPayResult = true;
                    }
                } else {
                    String payData = result.optString("payData");
                    GameCentre.getInstance().getPayInfo().orderInfo.setOrderId(result.optString("order_id"));
                    UnionPayHelper.getInstance().pay(payData);
                }
            }
        });

    }
}
