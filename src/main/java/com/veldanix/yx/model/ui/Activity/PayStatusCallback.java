/*
 * Handles the reply to an order status query for PayActivity, posting onto the activity's main
 * looper before touching dialogs. Both outcomes hide the loading dialog, clear isWaitingPayResult
 * so that onResume does not query again, and finish the activity. A success copies the report
 * fields when isNeedQueryPayStatus is set and then reports the order as paid. A failure passes the
 * server code on, using the cancel text when the message is empty.
 */
package com.veldanix.yx.model.ui.Activity;

import android.os.Handler;
import android.text.TextUtils;

import com.veldanix.yx.model.listener.ApiCallback;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.GameCentre;

import org.json.JSONObject;

class PayStatusCallback implements ApiCallback<JSONObject> {
    final PayActivity activity;

    PayStatusCallback(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(final int code, final String msg, String rawData) {
        Handler handle = new Handler(activity.getMainLooper());
        handle.post(new Runnable() {
            @Override
            public void run() {
                DialogController.getInstance().hideLoading();
                GameCentre.getInstance().getPayInfo().isWaitingPayResult = false;
                if (TextUtils.isEmpty(msg)) {
                    GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), code, "取消支付");
                } else {
                    GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), code, msg);
                }
                activity.finish();
            }
        });
    }

    @Override
    public void onSuccess(final JSONObject result) {
        Handler handle = new Handler(activity.getMainLooper());
        handle.post(new Runnable() {
            @Override
            public void run() {
                DialogController.getInstance().hideLoading();
                GameCentre.getInstance().getPayInfo().isWaitingPayResult = false;
                if (PayActivity.getPayInfo(activity).isNeedQueryPayStatus) {
                    // money and reportState default to 0, and the two string fields to empty, when
                    // the reply lacks them.
                    GameCentre.getInstance().getPayInfo().reportMoney = result.optInt("money", 0);
                    GameCentre.getInstance().getPayInfo().reportGoodsId = result.optString("goodsId");
                    GameCentre.getInstance().getPayInfo().reportGoodsName = result.optString("goodsName");
                    GameCentre.getInstance().getPayInfo().reportState = result.optInt("reportState", 0);
                }
                // The order id is read from the UserInfo that PayActivity captured, the same
                // object whose order id queryPayResult sends to the server.
                GameCentre.getInstance().onPaySuccess(PayActivity.getPayInfo(activity).orderInfo.getOrderId());
                activity.finish();
            }
        });
    }
}
