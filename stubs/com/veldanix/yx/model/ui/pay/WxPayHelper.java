package com.veldanix.yx.model.ui.pay;

import android.app.Activity;

import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.GameCentre;

/**
 * Stand-in for the WeChat SDK pay helper (a billing service that can't be had here): it keeps the
 * registered pay screen and answers every payment unpaid, closing the screen.
 */
public class WxPayHelper {
    private static final WxPayHelper instance = new WxPayHelper();
    private Activity activity;

    public static WxPayHelper getInstance() {
        return instance;
    }

    public void register(Activity activity) {
        this.activity = activity;
    }

    public void unregister() {
        activity = null;
    }

    public void pay(String payData) {
        GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), -4, "支付失败");
        if (activity != null) {
            activity.finish();
        }
    }
}
