/*
 * Submits the phone and SMS code typed into the form; on success it marks the stored user as bound
 * on the main thread and reopens the account panel.
 */
package com.veldanix.yx.model.ui.dialog;

import android.app.Activity;

import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.GameCentre;
import com.veldanix.yx.model.http.ApiClient;

/**
 * Binds a phone to the account with an SMS code, then goes back to the account panel.
 */
public class BindPhoneDialog extends FormDialog {

    public BindPhoneDialog(Activity activity) {
        super(activity, true, "绑定手机", "请输入手机号", "请输入验证码", "绑定");
    }

    @Override
    protected void onSubmit(String phone, String code) {
        ApiClient.getInstance().bindPhone(activity, phone, code, reply(new Runnable() {
            @Override
            public void run() {
                // Updated only after the server accepts, so later reads of the user info see the
                // binding without a reload.
                GameCentre.getInstance().getUserInfo().bound = true;
                showToast("绑定成功");
                DialogController.getInstance().showDialog(activity, DialogController.FLOAT_DIALOG_TYPE.ACC, null);
            }
        }));
    }
}
