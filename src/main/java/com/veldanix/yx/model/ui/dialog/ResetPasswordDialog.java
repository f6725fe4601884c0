/*
 * Sends the old and new password, both masked by FormDialog because their hints mention a
 * password; success returns to the account panel, failure leaves the form open.
 */
package com.veldanix.yx.model.ui.dialog;

import android.app.Activity;

import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.http.ApiClient;

/**
 * Changes the password; the server checks the old one.
 */
public class ResetPasswordDialog extends FormDialog {

    public ResetPasswordDialog(Activity activity) {
        super(activity, false, "修改密码", "请输入旧密码", "请输入新密码", "修改");
    }

    @Override
    protected void onSubmit(String oldPassword, String newPassword) {
        // reply runs this on the main thread, and only after the server accepts.
        ApiClient.getInstance().resetPassword(activity, oldPassword, newPassword, reply(new Runnable() {
            @Override
            public void run() {
                showToast("密码修改成功");
                DialogController.getInstance().showDialog(activity, DialogController.FLOAT_DIALOG_TYPE.ACC, null);
            }
        }));
    }
}
