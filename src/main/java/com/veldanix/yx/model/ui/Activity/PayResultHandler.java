/*
 * Turns an Alipay payV2 result map, delivered as a message with what 1, into a pay outcome for
 * PayActivity; other what values are ignored. Status 9000 either starts the activity's server
 * query, when isNeedQueryPayStatus is set, or reports success with the stored order id. 6001, 6002
 * and any other status report code -4, each with its own message. The activity is finished after
 * each handled result.
 */
package com.veldanix.yx.model.ui.Activity;

import android.os.Handler;
import android.text.TextUtils;

import com.veldanix.yx.model.bean.PayResult;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.GameCentre;

import java.util.Map;

class PayResultHandler extends Handler {
    final PayActivity activity;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates this
     * object.
     */
    PayResultHandler(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        switch (msg.what) {
            case 1:
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // resultStatus 为9000表示支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // The flag comes from the UserInfo that PayActivity captured at construction.
                    if (PayActivity.getPayInfo(activity).isNeedQueryPayStatus) {
                        activity.queryPayResult();
                    } else {
                        GameCentre.getInstance().onPaySuccess(GameCentre.getInstance().getPayInfo().orderInfo.getOrderId());
                    }
                } else {
                    if (TextUtils.equals(resultStatus, "6001")) {
                        GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), -4, "取消支付");
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), -4, "网络连接出错");
                    } else {
                        GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), -4, "支付失败");
                    }
                }
                activity.finish();
        }
    }
}
