/*
 * Shows a dialog where the user enters a phone number and a verification code to unbind the phone
 * from the current account. The code button runs sendCode, which requests a code at most once per
 * 120 seconds, stamps lastCodeTime and starts a one-second Timer. Each tick goes through
 * countdownHandler to updateCountdown, which disables the button with the seconds left and
 * re-enables it at zero. The bind button runs submitUnbind, which sends username, phone and code
 * through ApiClient and posts both outcomes to the main looper.
 */
package com.veldanix.yx.model.ui.floatdialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.listener.ApiCallback;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.GameCentre;
import com.veldanix.yx.model.http.ApiClient;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.ResUtils;

import java.util.Timer;
import java.util.TimerTask;

public class UnbindPhoneDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private EditText phoneInput;
    private EditText codeInput;
    private Button codeButton;
    private TextView ignoreButton;
    private TextView bindButton;
    private Handler mainHandler;
    private Timer timer;
    private Handler countdownHandler;
    /**
     * Milliseconds of the last code request; 0 means none, so the first cooldown check passes.
     * Being public, it can be preset before the dialog is created to resume a running countdown.
     */
    public long lastCodeTime;
    private String pendingPhone;

    public UnbindPhoneDialog(Activity context) {
        super(context);
        this.lastCodeTime = 0L;
        this.pendingPhone = "";
        this.mainHandler = new Handler(Looper.getMainLooper());
        // The no-argument Handler binds to the looper of the thread building the dialog; Timer
        // ticks arrive on the timer's own thread and are passed through here before touching the
        // button.
        this.countdownHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Seconds left of the 120 s window, truncated: a request made 30.5 s ago gives
                    // (120000 - 30500) / 1000 = 89.
                    int remaining = (int)((120000L - System.currentTimeMillis() + UnbindPhoneDialog.this.lastCodeTime) / 1000L);
                    UnbindPhoneDialog.this.updateCountdown(remaining);
                    // The timer stops once the count reaches zero or below, after the button has
                    // been reset.
                    if (remaining <= 0 && UnbindPhoneDialog.this.timer != null) {
                        UnbindPhoneDialog.this.timer.cancel();
                    }
                }
            }
        };
        this.activity = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initViews();
    }

    private void initViews() {
        // Touching outside the dialog does not dismiss it.
        this.setCanceledOnTouchOutside(false);
        this.setContentView(ResUtils.getLayoutId(this.activity, "yw_dialog_unbind_phone"));
        this.phoneInput = (EditText)this.findViewById(ResUtils.getResId(this.activity, "yw_et_unbind_phone_phone", "id"));
        this.codeInput = (EditText)this.findViewById(ResUtils.getResId(this.activity, "yw_et_unbind_phone_auth", "id"));
        this.codeButton = (Button)this.findViewById(ResUtils.getResId(this.activity, "yw_bt_unbind_phone_auth", "id"));
        this.ignoreButton = (TextView)this.findViewById(ResUtils.getResId(this.activity, "yw_tv_unbind_phone_ignore_now", "id"));
        this.bindButton = (TextView)this.findViewById(ResUtils.getResId(this.activity, "yw_tv_unbind_phone_bind", "id"));
        this.codeButton.setOnClickListener(this);
        this.bindButton.setOnClickListener(this);
        this.ignoreButton.setOnClickListener(this);
        // With lastCodeTime still 0 this call returns at once; it restarts the countdown only if
        // lastCodeTime was set within the past 120 s.
        this.sendCode(null, true);
    }

    public void onClick(View v) {
        if (v == this.codeButton) {
            if (this.isInputEmpty()) {
                Toast.makeText(this
                        .activity, "\u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a!", Toast.LENGTH_SHORT).show();
            } else {
                String phone = this.phoneInput.getText().toString().trim();
                // validatePhone returns null for an acceptable number and otherwise the message to
                // show.
                String errorCode = this.validatePhone(phone);
                if (errorCode != null) {
                    this.showToast(errorCode);
                } else {
                    this.sendCode(phone, false);
                }
            }
        } else if (v == this.bindButton) {
            this.submitUnbind();
        } else if (v == this.ignoreButton) {
            // Switches to the ACC float dialog through DialogController; this dialog is not
            // dismissed here.
            DialogController.getInstance().showDialog(this.activity, DialogController.FLOAT_DIALOG_TYPE.ACC, null);
        }


    }

    private boolean isInputEmpty() {
        return TextUtils.isEmpty(this.phoneInput.getText().toString().trim());
    }

    private void submitUnbind() {
        final String phone = this.phoneInput.getText().toString().trim();
        final String authCode = this.codeInput.getText().toString().trim();
        // Both fields must be non-empty; otherwise a toast appears and no request is made.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(authCode)) {
            // The loading indicator is hidden on both the success and failure paths.
            DialogController.getInstance().showLoading(null);
            // The user object is captured now, and it is this object whose bound flag is
            // cleared on success.
            final UserInfo user = GameCentre.getInstance().getUserInfo();
            // The username is read from GameCentre's current user info at the moment of the call.
            ApiClient
                    .getInstance().unbindPhone(this.activity, GameCentre.getInstance().getUserInfo().profile.getUsername(), phone, authCode, new ApiCallback<Void>() {
                public void onSuccess(Void data) {
                    // Posting to the main-looper handler keeps dialog, loading and toast calls on
                    // the UI thread whichever thread runs the callback.
                    UnbindPhoneDialog.this.mainHandler.post(new Runnable() {
                        public void run() {
                            DialogController.getInstance().hideLoading();
                            DialogController.getInstance().closeDialog();
                            UnbindPhoneDialog.this.showToast("手机解绑成功");
                            // 更新内存中的绑定状态
                            user.bound = false;
                        }
                    });
                }

                public void onFailure(int errorCode, final String message, String rawData) {
                    UnbindPhoneDialog.this.mainHandler.post(new Runnable() {
                        public void run() {
                            DialogController.getInstance().hideLoading();
                            UnbindPhoneDialog.this.showToast(message);
                        }
                    });
                }
            });
        } else {
            Toast.makeText(this.activity, "\u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a\uff01", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Only emptiness and a length of exactly 11 are checked; a 10-character entry returns the
     * format error.
     */
    private String validatePhone(String phone) {
        String errorMessage = null;
        if (TextUtils.isEmpty(phone)) {
            errorMessage = "error：手机号为空！";
        } else if (11 != phone.length()) {
            errorMessage = "error: 手机号码格式错误!";
        }

        return errorMessage;
    }

    // With isCooldown set, only resumes a countdown still running; otherwise requests
    // a new code once the two-minute cooldown has passed and starts the countdown.
    private void sendCode(final String phone, boolean isCooldown) {
        long currentTime = System.currentTimeMillis();
        if (isCooldown) {
            // More than 120000 ms since the last request means no countdown is running, so nothing
            // is started; otherwise it falls through to the timer without a new request.
            if (currentTime - this.lastCodeTime > 120000L) {
                return;
            }
        } else {
            // A tap 60 s after the last request gives 60000 <= 120000 and returns without sending.
            if (currentTime - this.lastCodeTime <= 120000L) {
                return;
            }

            // Stamped before the request, so another tap while the request is in flight is already
            // blocked.
            this.lastCodeTime = currentTime;
            ApiClient
                    .getInstance().sendVerifyCode(this.activity, phone, "0", new ApiCallback<Integer>() {
                public void onSuccess(Integer v) {
                    UnbindPhoneDialog.this.mainHandler.post(new Runnable() {
                        public void run() {
                            UnbindPhoneDialog.this.showToast("验证码已发送");
                        }
                    });
                }

                public void onFailure(int code, final String message, String rawData) {
                    UnbindPhoneDialog.this.mainHandler.post(new Runnable() {
                        public void run() {
                            // On failure the button is re-enabled and the server's message is
                            // shown.
                            UnbindPhoneDialog.this.codeButton.setEnabled(true);
                            UnbindPhoneDialog.this.showToast(message);
                        }
                    });
                }
            });
        }

        // The first tick fires immediately, so the button switches to the countdown text without
        // waiting a second.
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            public void run() {
                UnbindPhoneDialog.this.countdownHandler.sendEmptyMessage(1);
            }
        }, 0L, 1000L);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateCountdown(int seconds) {
        // A positive count disables the button and shows the seconds left; zero or below restores
        // its label and enables it.
        if (seconds > 0) {
            this.codeButton.setText(seconds + "秒内有效");
            this.codeButton.setEnabled(false);
        } else {
            this.codeButton.setText("获取验证码");
            this.codeButton.setEnabled(true);
        }

    }
}
