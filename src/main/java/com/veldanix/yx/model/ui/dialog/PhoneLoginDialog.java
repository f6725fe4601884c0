/*
 * Runs a phone-number sign-in dialog: the user enters a mobile number, requests a verification
 * code, ticks the agreement box and logs in with number and code. onClick validates input with
 * checkPhoneFormat and then calls sendCode, doLogin or a DialogController dialog. The field t
 * holds the last successful send time in milliseconds. A Timer posts message 1 to handler every
 * second, and handler turns t into the seconds left of a two-minute window, which refreshCountdown
 * shows on the send button. The no-code dialog receives t and reports its own send time back
 * through a CountdownCallback, so both dialogs count down the same window.
 */
package com.veldanix.yx.model.ui.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.action.BaiduAction;
import com.veldanix.yx.KSManager;
import com.veldanix.yx.TTManager;
import com.veldanix.yx.UCManager;
import com.veldanix.yx.model.bean.LoginBean;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.listener.ApiCallback;
import com.veldanix.yx.model.listener.CountdownCallback;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.GameCentre;
import com.veldanix.yx.model.log.GameLogger;
import com.veldanix.yx.model.http.ApiClient;
import com.veldanix.yx.model.ui.AgreementSpan;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.ResUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    private EditText phoneEdit;
    private EditText authCodeEdit;
    private Button sendCodeButton;
    private ImageView agreeCheck;
    /**
     * Agreement tick state; it starts false, so login is refused until the user taps agreeCheck
     * once.
     */
    private boolean isCheck;
    private TextView agreementText;
    private Button loginButton;
    private LinearLayout accountLayout;
    private LinearLayout registerLayout;
    private TextView noCodeText;
    private UserInfo userInfo;
    /**
     * At most one countdown timer is kept; every place that starts one cancels the previous timer
     * first.
     */
    private Timer timer;
    /**
     * Epoch milliseconds of the last successful code send, 0 before any send; it is public and is
     * passed to showNoCodeDialog so the voice-code dialog can resume the same window.
     */
    public long t = 0;

    public PhoneLoginDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setCanceledOnTouchOutside(false);
        setContentView(ResUtils.getLayoutId(activity, "yw_dialog_phone_login"));
        phoneEdit = (EditText) findViewById(ResUtils.getResId(activity, "yw_et_login_phone_phone", "id"));
        authCodeEdit = (EditText) findViewById(ResUtils.getResId(activity, "yw_et_login_phone_auth", "id"));
        sendCodeButton = (Button) findViewById(ResUtils.getResId(activity, "yw_bt_login_phone_auth", "id"));
        agreeCheck = (ImageView) findViewById(ResUtils.getResId(activity, "yw_iv_login_phone_checked", "id"));
        agreementText = (TextView) findViewById(ResUtils.getResId(activity, "yw_iv_login_phone_agreement", "id"));
        loginButton = (Button) findViewById(ResUtils.getResId(activity, "yw_bt_login_phone_login", "id"));
        accountLayout = (LinearLayout) findViewById(ResUtils.getResId(activity, "yw_ll_login_phone_acc", "id"));
        registerLayout = (LinearLayout) findViewById(ResUtils.getResId(activity, "yw_ll_login_phone_register", "id"));
        noCodeText = (TextView) findViewById(ResUtils.getResId(activity, "yw_tvt_login_phone_nocode", "id"));
        userInfo = GameCentre.getInstance().getUserInfo();
        // A registerSwitch of 0 hides the register entry, and any other value shows it.
        if (userInfo.registerSwitch == 0) {
            registerLayout.setVisibility(View.GONE);
        } else {
            registerLayout.setVisibility(View.VISIBLE);
        }

        sendCodeButton.setOnClickListener(this);
        agreeCheck.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        registerLayout.setOnClickListener(this);
        noCodeText.setOnClickListener(this);

        ApiClient.getInstance().reportStep(activity, "10");

        // The positions are looked up in the same literal that the SpannableString below is built
        // from, so each span lines up with its title; the end offset adds only the title length,
        // which leaves the book-title marks outside the span.
        int userAIndex = CommonUtils.indexOf(
                "我已阅读并同意《用户协议》《隐私保护政策》和《儿童隐私保护政策》",
                "用户协议");
        int pIndex = CommonUtils.indexOf(
                "我已阅读并同意《用户协议》《隐私保护政策》和《儿童隐私保护政策》",
                "隐私保护政策");
        int siIndex = CommonUtils.indexOf(
                "我已阅读并同意《用户协议》《隐私保护政策》和《儿童隐私保护政策》",
                "儿童隐私保护政策");
        SpannableString spannableString = new SpannableString("我已阅读并同意《用户协议》《隐私保护政策》和《儿童隐私保护政策》");
        spannableString.setSpan(new AgreementSpan(DialogController.WEB_TYPE.USER_AGREEMENT, "2"), userAIndex,
                userAIndex + "用户协议".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AgreementSpan(DialogController.WEB_TYPE.USER_YINSI, "2"), pIndex,
                pIndex + "隐私保护政策".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AgreementSpan(DialogController.WEB_TYPE.USER_ERTONGYINSI, "2"), siIndex,
                siIndex + "儿童隐私保护政策".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(spannableString);
        // LinkMovementMethod lets the text view pass taps on to the spans; without it the titles
        // would show but not react.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        sendCode(null, true);

        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing the dialog clears the phone number remembered in the shared user
                // info.
                GameCentre.getInstance().getUserInfo().lastPhone = "";
            }
        });

    }

    private boolean isPhoneEmpty() {
        // The text is trimmed first, so input made only of spaces counts as empty.
        return TextUtils.isEmpty(phoneEdit.getText().toString().trim());
    }

    @Override
    public void onClick(View v) {
        if (v == sendCodeButton) {
            if (isPhoneEmpty()) {
                Toast.makeText(activity, "输入不能为空!", Toast.LENGTH_SHORT).show();
            } else {
                String phone = phoneEdit.getText().toString().trim();
                String r = checkPhoneFormat(phone);
                if (null != r) {
                    Toast.makeText(activity, r, Toast.LENGTH_SHORT).show();
                } else {
                    // im is false here, so the two-minute resend guard in sendCode applies.
                    sendCode(phone, false);
                }
            }
        } else if (v == loginButton) {
            // Login is gated only on the agreement tick; the number and the code are checked
            // inside doLogin.
            if (!isCheck) {
                Toast.makeText(activity, "必须同意协议", Toast.LENGTH_SHORT).show();
            } else {
                doLogin();
            }
        } else if (v == agreeCheck) {
            // The icon and the flag are switched together so the picture always matches isCheck.
            if (isCheck) {
                agreeCheck.setImageResource(ResUtils.getResId(activity, "yw_login_user_default", "drawable"));
                isCheck = false;
            } else {
                agreeCheck.setImageResource(ResUtils.getResId(activity, "yw_login_user_selected", "drawable"));
                isCheck = true;
            }
        } else if (v == accountLayout) {
            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
        } else if (v == registerLayout) {
            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG);
        } else if (v == noCodeText) {
            if (isPhoneEmpty()) {
                Toast.makeText(activity, "手机号不能为空!", Toast.LENGTH_SHORT).show();
            } else {
                String phone = phoneEdit.getText().toString().trim();
                String r = checkPhoneFormat(phone);
                if (null != r) {
                    Toast.makeText(activity, r, Toast.LENGTH_SHORT).show();
                } else {
                    // The current t is handed over so the voice-code dialog can continue a window
                    // that is already running.
                    DialogController.getInstance().showNoCodeDialog(activity, phone, t, new CountdownCallback() {
                        @Override
                        public void onCountdownStart(long countdown) {
                            GameLogger.error("" + countdown);
                            t = countdown;
                            // each tick of that dialog restarts this countdown in place of the last
                            if (timer != null) {
                                timer.cancel();
                            }
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(1);
                                }
                            }, 0, 1000);
                        }
                    });
                }
            }
        }
    }

    /**
     * When im is true nothing happens. Otherwise a request goes out only when more than 120000 ms
     * have passed since t. With t = 0 the check always passes. With t = 1000000 and a click at now
     * = 1060000, the difference is 60000, so the click is silently ignored.
     */
    private void sendCode(final String phone, boolean im) {
        final long now = System.currentTimeMillis();
        if (!im) {
            if (now - t > 2 * 60 * 1000) {
                ApiClient.getInstance().sendVerifyCode(activity, phone, "0", new ApiCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer data) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // t is set only on success, and it uses the now captured before
                                // the request, so the window counts from the click rather than
                                // from the reply.
                                t = now;
                                if (timer != null) {
                                    timer.cancel();
                                }
                                timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        handler.sendEmptyMessage(1);
                                    }
                                }, 0, 1000);
                                PhoneLoginDialog.this.showToast("验证码已发送");
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, final String errorMsg, String data) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A failed send resets the button to its enabled "get code" state.
                                refreshCountdown(0);
                                PhoneLoginDialog.this.showToast(errorMsg);
                            }
                        });
                    }
                });
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // seconds left of the two-minute resend window
                long s = 120 * 1000 - System.currentTimeMillis() + t;
                // Integer division truncates. For example, a send 30.5 s ago gives s = 89500 and r
                // = 89, so the button shows 89.
                int r = (int) (s / 1000);
                GameLogger.error("刷新倒计时");
                refreshCountdown(r);
                // Once the window has passed, the tick has already restored the button through
                // refreshCountdown, so the timer is stopped.
                if (r <= 0 && timer != null) {
                    timer.cancel();
                }
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void refreshCountdown(int countdown) {
        GameLogger.error("刷新倒计时" + countdown);
        if (countdown > 0) {
            GameLogger.error(countdown + "秒内有效");
            sendCodeButton.setText(countdown + "秒内有效");
            sendCodeButton.setEnabled(false);
        } else {
            sendCodeButton.setText("获取验证码");
            sendCodeButton.setEnabled(true);
        }
    }

    /**
     * The number is checked first, then the code. Only when both pass is the code stored in the
     * shared user info, the current dialog closed and a loading view shown before the phone login
     * request is sent.
     */
    private void doLogin() {
        final String phone = phoneEdit.getText().toString().trim();
        final String code = authCodeEdit.getText().toString().trim();
        String r = checkPhoneFormat(phone);
        if (null != r) {
            this.showToast(r);
        } else if (TextUtils.isEmpty(code)) {
            this.showToast("验证码不能为空");
        } else {
            GameCentre.getInstance().getUserInfo().verifyCode = code;
            DialogController.getInstance().closeDialog();
            DialogController.getInstance().showLoading(null);
            ApiClient.getInstance().loginByPhone(activity, phone, code, new ApiCallback<LoginBean>() {
                @Override
                public void onSuccess(final LoginBean data) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            DialogController.getInstance().hideLoading();
                            // The login bean is handed to GameCentre before the registration
                            // reporting below runs.
                            GameCentre.getInstance().onLogin(data);
                            // Reporting happens only when isRegister is "1" on the userInfo read
                            // in initViews. Each enabled channel flag is checked on its own, so
                            // any mix of channels can fire.
                            if (userInfo.isRegister.equals("1")) {
                                if (userInfo.baiduReport) {
                                    GameLogger.error("bd register");
                                    BaiduAction.logAction("REGISTER");
                                }
                                if (userInfo.toutiaoReport) {
                                    GameLogger.error("tt register");
                                    TTManager.getInstance().register(userInfo.profile.getMethod(), true);
                                }
                                if (userInfo.ucReport) {
                                    GameLogger.error("uc register");
                                    UCManager.getInstance().register(true);
                                }
                                if (userInfo.kuaishouReport) {
                                    GameLogger.error("ks register");
                                    KSManager.getInstance().register();
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final int code, final String errorMsg, final String data) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            DialogController.getInstance().hideLoading();
                            // The trimmed number is stored in the shared user info before any
                            // follow-up dialog is opened.
                            GameCentre.getInstance().getUserInfo().lastPhone = phoneEdit.getText().toString().trim();
                            // If data is JSON with a non-empty title, a tip dialog (type 3) shows
                            // that title with the error message. Empty data, data that is not JSON,
                            // or data without a title, opens the REG_PHONE sign dialog and reports
                            // the failure to the sign-in callback.
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JSONObject jo = new JSONObject(data);
                                    String title = jo.optString("title");
                                    if (!TextUtils.isEmpty(title)) {
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("title", title);
                                        params.put("content", errorMsg);
                                        params.put("type", "3");
                                        DialogController.getInstance().showTipDialog(activity, params);
                                    } else {
                                        DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG_PHONE);
                                        GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getSignInCallback(), code, errorMsg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG_PHONE);
                                    GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getSignInCallback(), code, errorMsg);
                                }
                            } else {
                                DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG_PHONE);
                                GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getSignInCallback(), code, errorMsg);
                            }

                        }
                    });
                }
            });
        }
    }

    /**
     * Returns null for a valid number and an error message otherwise. The pattern needs a 1, then
     * a digit from 2 to 9, then nine more digits. So "13912345678" passes, while "10912345678"
     * fails, and so does any number that is not 11 characters long.
     */
    private String checkPhoneFormat(String p) {
        String r = null;
        if (TextUtils.isEmpty(p)) {
            r = "error：手机号为空！";
        } else {
            if (11 != p.length() || !p.matches("[1][23456789]\\d{9}")) {
                r = "error: 手机号码格式错误!";
            }
        }
        return r;
    }
}
