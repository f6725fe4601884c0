/*
 * Builds each SDK dialog from the type it is asked for and shows it. Sign-in, bind, reset,
 * real-name and user-centre dialogs go through open, which dismisses the dialog in currentDialog
 * first. The voice-code and loading dialogs each keep a field of their own, so they replace only
 * their own kind. Web, pay-code, tip and ticket dialogs are shown and not tracked. Page URLs come
 * from UserInfo.urls by enum name.
 */
package com.veldanix.yx.model.centre;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.veldanix.yx.model.listener.CountdownCallback;
import com.veldanix.yx.model.listener.PayDialogCallback;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.ui.dialog.BindPhoneDialog;
import com.veldanix.yx.model.ui.dialog.PayCodeDialog;
import com.veldanix.yx.model.ui.dialog.PhoneLoginDialog;
import com.veldanix.yx.model.ui.dialog.PhoneNoCodeDialog;
import com.veldanix.yx.model.ui.dialog.RealNameDialog;
import com.veldanix.yx.model.ui.dialog.ResetPasswordDialog;
import com.veldanix.yx.model.ui.dialog.SignDialog;
import com.veldanix.yx.model.ui.dialog.WebDialog;
import com.veldanix.yx.model.ui.floatdialog.AccountDialog;
import com.veldanix.yx.model.ui.floatdialog.FloatDialog;
import com.veldanix.yx.model.ui.floatdialog.GiftDetailDialog;
import com.veldanix.yx.model.ui.floatdialog.GiftDialog;
import com.veldanix.yx.model.ui.floatdialog.TicketDialog;
import com.veldanix.yx.model.ui.floatdialog.UnbindPhoneDialog;
import com.veldanix.yx.model.ui.floatdialog.WechatDialog;

import java.util.Map;

/**
 * Opens and closes the SDK's dialogs. One sign-in or user-centre dialog is open at a time: opening
 * the next closes the last. The voice-code, web, tip, pay and loading dialogs open over it.
 */
public class DialogController {
    private static final DialogController instance = new DialogController();

    public enum FLOAT_DIALOG_TYPE {ACC, GIFT, GIFT_GET, GONGGAO, SERVICE, GONGZHONGHAO, GAME, VIP, NOTICE, TICKET, UNBIND}

    public enum DIALOG_TYPE {BINDING_P, RESET}

    public enum SIGN_TYPE {LOGIN, REG, REG_PHONE}

    public enum WEB_TYPE {USER_AGREEMENT, USER_YINSI, USER_ERTONGYINSI}

    /**
     * The single tracked main dialog; null when none is open or after closeDialog.
     */
    private Dialog currentDialog;
    private Dialog noCodeDialog;
    private Dialog loadingDialog;

    public static DialogController getInstance() {
        return instance;
    }

    /**
     * Closing before storing means at most one tracked dialog is open at a time.
     */
    private void open(Dialog dialog) {
        closeDialog();
        currentDialog = dialog;
        dialog.show();
    }

    public void closeDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /**
     * Six types have dialog classes of their own; every other type opens a WebDialog at the URL
     * stored under that enum name. The caller's params are handed to the dialog before it is
     * shown.
     */
    public void showDialog(Activity activity, FLOAT_DIALOG_TYPE type, Map<String, Object> params) {
        BaseDialog dialog;
        switch (type) {
            case ACC:
                dialog = new AccountDialog(activity);
                break;
            case GIFT:
                dialog = new GiftDialog(activity);
                break;
            case GIFT_GET:
                dialog = new GiftDetailDialog(activity);
                break;
            case GONGZHONGHAO:
                dialog = new WechatDialog(activity);
                break;
            case TICKET:
                dialog = new TicketDialog(activity);
                break;
            case UNBIND:
                dialog = new UnbindPhoneDialog(activity);
                break;
            default:
                // GONGGAO, SERVICE, GAME, VIP and NOTICE are web pages the server links
                dialog = new WebDialog(activity, pageUrl(type.name()), null);
                break;
        }
        dialog.setOuterParams(params);
        open(dialog);
    }

    public void showDialog(Activity activity, DIALOG_TYPE type) {
        // Only BINDING_P gives BindPhoneDialog; any other value, which today means RESET, gives
        // ResetPasswordDialog.
        open(type == DIALOG_TYPE.BINDING_P ? new BindPhoneDialog(activity) : new ResetPasswordDialog(activity));
    }

    public void showSignDialog(Activity activity, SIGN_TYPE type) {
        // REG_PHONE opens PhoneLoginDialog; LOGIN and REG both open SignDialog, which receives the
        // type.
        open(type == SIGN_TYPE.REG_PHONE ? new PhoneLoginDialog(activity) : new SignDialog(activity, type));
    }

    /**
     * The user centre the float ball's menu opens.
     */
    public void showUserCentre(Activity activity) {
        open(new FloatDialog(activity));
    }

    /**
     * With force true the dialog cannot be dismissed by back or outside taps, so the user must
     * finish it.
     */
    public void showRealNameDialog(Activity activity, boolean force) {
        RealNameDialog dialog = new RealNameDialog(activity);
        dialog.setCancelable(!force);
        open(dialog);
    }

    /**
     * Kept apart from currentDialog, so it opens over the sign-in dialog without closing it; a
     * second call replaces the first.
     */
    public void showNoCodeDialog(Activity activity, String phone, long second, CountdownCallback callback) {
        closeNoCodeDialog();
        noCodeDialog = new PhoneNoCodeDialog(activity, phone, second, callback);
        noCodeDialog.show();
    }

    public void closeNoCodeDialog() {
        if (noCodeDialog != null) {
            noCodeDialog.dismiss();
            noCodeDialog = null;
        }
    }

    /**
     * Untracked: closeDialog does not close it. A page missing from the init URLs loads
     * about:blank.
     */
    public void showWebDialog(Activity activity, WEB_TYPE type) {
        new WebDialog(activity, pageUrl(type.name()), null).show();
    }

    public void showPayWebDialog(Activity activity, String url) {
        new WebDialog(activity, url, null).show();
    }

    /**
     * params: url, and referrer sent as the Referer header.
     */
    public void showRefererWebDialog(Activity activity, Map<String, Object> params) {
        // Both values must be Strings or null; any other type makes the cast throw
        // ClassCastException.
        new WebDialog(activity, (String) params.get("url"), (String) params.get("referrer")).show();
    }

    /**
     * params: code, the URL to pay at, drawn as a QR image, and second, how long it is shown.
     */
    public void showPayCodeDialog(Activity activity, Map<String, Object> params) {
        // Both values are cast to String, so the caller must pass second as text, not as a number.
        new PayCodeDialog(activity, (String) params.get("code"), (String) params.get("second")).show();
    }

    /**
     * params: title and content.
     */
    public void showTipDialog(Activity activity, Map<String, Object> params) {
        new AlertDialog.Builder(activity)
                .setTitle((String) params.get("title"))
                .setMessage((String) params.get("content"))
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * params: money, the voucher balance, and useMoney, the price it pays.
     */
    public void showTicketDialog(Activity activity, Map<String, Object> params, final PayDialogCallback callback) {
        // Cancelling only dismisses the dialog; onConfirm runs only on the positive button.
        new AlertDialog.Builder(activity)
                .setTitle("代金券支付")
                .setMessage("代金券余额：" + params.get("money") + "\n本次使用：" + params.get("useMoney"))
                .setNegativeButton("取消", null)
                .setPositiveButton("确认支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .show();
    }

    /**
     * Shows a progress dialog over the Activity in front.
     */
    public void showLoading(String msg) {
        hideLoading();
        // Uses the Activity in front, so the dialog can show over PayActivity as well as the game.
        ProgressDialog dialog = new ProgressDialog(GameCentre.getInstance().getTopActivity());
        dialog.setMessage(msg == null ? "加载中..." : msg);
        dialog.setCancelable(false);
        loadingDialog = dialog;
        dialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Looks up the URL under the enum's name, for example "VIP", and returns about:blank when the
     * init reply gave no such page.
     */
    private static String pageUrl(String page) {
        Map<String, String> urls = GameCentre.getInstance().getUserInfo().urls;
        return urls.containsKey(page) ? urls.get(page) : "about:blank";
    }
}
