/*
 * One form class serves both account screens, taking its title and button label from type.
 * Registration goes through reply and reopens this dialog as LOGIN; sign-in closes the current
 * dialog on the main thread and then hands the LoginBean to GameCentre.onLogin.
 */
package com.veldanix.yx.model.ui.dialog;

import android.app.Activity;

import com.veldanix.yx.model.bean.LoginBean;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.GameCentre;
import com.veldanix.yx.model.http.ApiClient;
import com.veldanix.yx.model.listener.ApiCallback;

/**
 * Account sign-in (LOGIN) or registration (REG) with a name and a password. A registered account
 * is then signed in from the LOGIN dialog.
 */
public class SignDialog extends FormDialog {
    /**
     * Any value other than REG is handled as sign-in.
     */
    private final DialogController.SIGN_TYPE type;

    public SignDialog(Activity activity, DialogController.SIGN_TYPE type) {
        super(activity, false, type == DialogController.SIGN_TYPE.REG ? "账号注册" : "账号登录",
                "请输入账号", "请输入密码", type == DialogController.SIGN_TYPE.REG ? "注册" : "登录");
        this.type = type;
    }

    @Override
    protected void onSubmit(String username, String password) {
        if (type == DialogController.SIGN_TYPE.REG) {
            // Registration does not sign the user in; the return keeps it from falling through to
            // loginByAccount.
            ApiClient.getInstance().register(activity, username, password, reply(new Runnable() {
                @Override
                public void run() {
                    showToast("注册成功，请登录");
                    DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
                }
            }));
            return;
        }
        ApiClient.getInstance().loginByAccount(activity, username, password, new ApiCallback<LoginBean>() {
            @Override
            public void onSuccess(final LoginBean data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.getInstance().closeDialog();
                        GameCentre.getInstance().onLogin(data);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg, String rawData) {
                // A failed sign-in leaves the form open with its input for another try.
                showToast(msg);
            }
        });
    }
}
