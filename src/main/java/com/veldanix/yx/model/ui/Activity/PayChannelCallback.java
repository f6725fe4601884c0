/*
 * Handles the server reply to an Alipay order request for PayActivity, posting to GameCentre's
 * main handler before touching the UI. On failure, it finishes the activity and passes on the
 * server's code and message. On success, it stores the order id and then acts by payType. It runs
 * Alipay payV2 on a worker thread, gives payData to WxPayHelper, or opens payURL in a web dialog
 * and marks the payment as awaited.
 */
package com.veldanix.yx.model.ui.Activity;

import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.veldanix.yx.model.listener.ApiCallback;
import com.veldanix.yx.model.log.GameLogger;
import com.veldanix.yx.model.ui.pay.WxPayHelper;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.GameCentre;

import java.util.Map;

import org.json.JSONObject;

class PayChannelCallback implements ApiCallback<JSONObject> {
    final PayActivity activity;
    /**
     * "1" is the SDK flow, "2" is WxPayHelper and "3" is the web page. Any other value stores the
     * order id and does nothing more.
     */
    final String payType;

    PayChannelCallback(PayActivity activity, String payType) {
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
                final String payData = result.optString("payData");
                GameCentre.getInstance().getPayInfo().orderInfo.setOrderId(result.optString("order_id"));
                if (payType.equals("1")) {
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(GameCentre.getInstance().getActivity());
                            // Inside this runnable the result map shadows the outer JSON result.
                            // It is delivered as message 1 to PayActivity's resultHandler, which
                            // maps the Alipay status to an outcome.
                            Map<String, String> result = alipay.payV2(payData, true);
                            GameLogger.debug("map:" + result.toString());
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;
                            PayActivity.getResultHandler(activity).sendMessage(msg);
                        }
                    };
                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                } else if (payType.equals("2")) {
                    WxPayHelper.getInstance().pay(payData);
                } else if (payType.equals("3")) {
                    String payUrl = result.optString("payURL");
                    // An empty payURL reports -4 without finishing. Otherwise isWaitingPayResult
                    // lets PayActivity.onResume query the order when the user returns.
                    if (TextUtils.isEmpty(payUrl)) {
                        GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), -4, "支付宝支付URL为空");
                    } else {
                        DialogController.getInstance().showPayWebDialog(activity, payUrl);
                        GameCentre.getInstance().getPayInfo().isWaitingPayResult = true;
                    }
                }
            }
        });
    }
}
