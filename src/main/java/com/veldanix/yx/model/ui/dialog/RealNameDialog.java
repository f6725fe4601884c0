/*
 * Sends the name and ID number and handles both outcomes on the main thread. Success marks the
 * profile certified, tells the certification callback if one is set and reopens the account panel;
 * failure shows the message and passes the code and message to GameCentre.notifyFailure.
 */
package com.veldanix.yx.model.ui.dialog;

import android.app.Activity;

import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.GameCentre;
import com.veldanix.yx.model.http.ApiClient;
import com.veldanix.yx.model.listener.ApiCallback;

/**
 * Real-name certification with name and ID number; the outcome goes to the certification callback.
 */
public class RealNameDialog extends FormDialog {

    public RealNameDialog(Activity activity) {
        super(activity, false, "实名认证", "请输入真实姓名", "请输入身份证号", "认证");
    }

    @Override
    protected void onSubmit(String name, String idNumber) {
        ApiClient.getInstance().realName(activity, name, idNumber, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set before the callback runs, so a game reading the profile from
                        // onSuccess already sees it certified.
                        GameCentre.getInstance().getUserInfo().profile.setTrueName(true);
                        showToast("实名认证成功");
                        if (VeldanixCallBackManager.getCertificationCallback() != null) {
                            VeldanixCallBackManager.getCertificationCallback().onSuccess(null);
                        }
                        DialogController.getInstance().showDialog(activity, DialogController.FLOAT_DIALOG_TYPE.ACC, null);
                    }
                });
            }

            @Override
            public void onFailure(final int code, final String msg, String rawData) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(msg);
                        // The callback is passed as fetched, possibly null; notifyFailure receives
                        // it either way.
                        GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getCertificationCallback(), code, msg);
                    }
                });
            }
        });
    }
}
