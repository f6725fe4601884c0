/*
 * Shows a dialog that offers a verification code by voice call for a number the caller has already
 * entered, with the same two-minute resend window as the phone login dialog. The constructor takes
 * the number, an earlier send time and a CountdownCallback. If that time is positive, initViews
 * resumes the countdown from it; otherwise it shows the button in its send style. sendCode
 * requests a code and, on success, stores the send time in t and starts a Timer. The timer's ticks
 * reach handler, which updates the button through refreshCountdown and passes t to the callback
 * each second.
 */
package com.veldanix.yx.model.ui.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldanix.yx.model.listener.ApiCallback;
import com.veldanix.yx.model.listener.CountdownCallback;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.http.ApiClient;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.ResUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneNoCodeDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    private TextView hintText;
    private ImageView closeButton;
    private Button sendButton;
    private String phoneNumber = "";
    /**
     * Send time in milliseconds supplied by the caller; 0 means no window is running.
     */
    private long secondSend = 0;
    private Timer timer;

    /**
     * Epoch milliseconds of the last send this dialog knows of, either adopted from secondSend or
     * set by a successful sendCode.
     */
    public long t = 0;
    private CountdownCallback callback;

    public PhoneNoCodeDialog(Activity activity, String phone, long second, CountdownCallback callback) {
        super(activity);
        this.activity = activity;
        this.phoneNumber = phone;
        this.secondSend = second;
        this.callback = callback;
        // The window is set up in the constructor because requestFeature has to run before
        // onCreate calls setContentView.
        Window window = this.getWindow();
        if (window != null) {
            window.setWindowAnimations(ResUtils.getResId(activity, "NullAnimationDialog", "style"));
            this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setCanceledOnTouchOutside(false);
        setContentView(ResUtils.getLayoutId(activity, "yw_dialog_phone_no_code"));
        hintText = (TextView) findViewById(ResUtils.getResId(activity, "yw_txt_phone_nocode", "id"));
        sendButton = (Button) findViewById(ResUtils.getResId(activity, "yw_bt_phone_nocode_send", "id"));
        closeButton = (ImageView) findViewById(ResUtils.getResId(activity, "yw_phone_nocode_colse", "id"));

        sendButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        String text = "您可以选择获取语音验证码\n\n我们将给您拨打电话，通过语音播报验证码，请留意来电。";
        // The colour span covers only the highlighted phrase and leaves the rest of the hint in
        // the default colour.
        int start = text.indexOf("获取语音验证码");
        int end = start + "获取语音验证码".length();
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFE3E00")), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        hintText.setText(style);
        // For example, a secondSend taken 50 s ago makes the first tick show 70 s and disable the
        // button.
        if (secondSend > 0) {
            t = secondSend;
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            }, 0, 1000);
        } else {
            sendButton.setBackgroundResource(ResUtils.getDrawableId(activity, "yw_nocode_send"));
            sendCode(null, true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            // The number comes from the constructor, not from an input field. A non-null result
            // from CommonUtils.checkPhone is shown as a toast and stops the send.
            if (TextUtils.isEmpty(phoneNumber)) {
                Toast.makeText(activity, "请输入手机后再获取验证码!", Toast.LENGTH_SHORT).show();
            } else {
                String phone = phoneNumber;
                String r = CommonUtils.checkPhone(phone);
                if (null != r) {
                    Toast.makeText(activity, r, Toast.LENGTH_SHORT).show();
                } else {
                    sendCode(phone, false);
                }
            }
        } else if (v == closeButton) {
            DialogController.getInstance().closeNoCodeDialog();
        }
    }

    private void sendCode(final String phone, boolean im) {
        final long now = System.currentTimeMillis();
        if (!im) {
            // Because t may have been adopted from the login dialog, a voice request is refused
            // within two minutes of a code sent from there.
            if (now - t > 2 * 60 * 1000) {
                ApiClient.getInstance().sendVerifyCode(activity, phone, "1", new ApiCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer data) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                t = now;
                                showToast("验证码已发送,请留意电话");
                                // a second send before the first reply replaces its countdown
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

                    @Override
                    public void onFailure(int code, final String errorMsg, String data) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A failed send resets the button to its enabled send style.
                                refreshCountdown(0);
                                PhoneNoCodeDialog.this.showToast(errorMsg);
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
                // Integer division truncates, so 70900 ms left shows as 70.
                int r = (int) (s / 1000);
                refreshCountdown(r);
                // pass the send time back so the login dialog can keep its own countdown
                callback.onCountdownStart(t);
                // The timer stops once the window has passed, after the button has been restored.
                if (r <= 0 && timer != null) {
                    timer.cancel();
                }
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void refreshCountdown(int countdown) {
        if (countdown > 0) {
            sendButton.setText("再次接收语音验证码(" + countdown + "s)");
            sendButton.setEnabled(false);
            sendButton.setBackgroundResource(ResUtils.getDrawableId(activity, "yw_nocode_unsend"));
        } else {
            sendButton.setText("点击接收语音验证码");
            sendButton.setEnabled(true);
            sendButton.setBackgroundResource(ResUtils.getDrawableId(activity, "yw_nocode_send"));
        }
    }
}
