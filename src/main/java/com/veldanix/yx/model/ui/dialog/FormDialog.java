/*
 * Base for two-field forms: a subclass passes four texts and whether a code button appears, and
 * onCreate fills yw_dialog_form from them. Each click reads both trimmed inputs; close asks
 * DialogController to close, the code button checks the first input as a phone and requests an
 * SMS, and submit passes both values to the subclass's onSubmit. reply wraps a subclass action as
 * an ApiCallback that runs it on the main thread.
 */
package com.veldanix.yx.model.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.http.ApiClient;
import com.veldanix.yx.model.listener.ApiCallback;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.ResUtils;

/**
 * A titled dialog with two inputs and a submit button (and, for a phone, a code button), on the
 * layout yw_dialog_form. Both inputs must be filled before onSubmit runs.
 */
public abstract class FormDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Used by subclasses for their API calls and the dialogs they open next.
     */
    protected final Activity activity;
    /**
     * Needs at least four entries, since onCreate reads indexes 0 to 3.
     */
    private final String[] texts;
    private final boolean withCode;
    /**
     * Assigned in onCreate, so they are null until the dialog is first created.
     */
    protected EditText firstEdit;
    protected EditText secondEdit;
    private Button codeButton;
    private Button submitButton;
    private ImageView closeButton;

    /**
     * texts: title, first hint, second hint, submit label.
     */
    protected FormDialog(Activity activity, boolean withCode, String... texts) {
        super(activity);
        this.activity = activity;
        this.withCode = withCode;
        this.texts = texts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the close button ends the form; touches outside it are ignored.
        setCanceledOnTouchOutside(false);
        setContentView(ResUtils.getLayoutId(activity, "yw_dialog_form"));
        ((TextView) findViewById(ResUtils.getViewId(activity, "yw_form_title"))).setText(texts[0]);
        firstEdit = (EditText) findViewById(ResUtils.getViewId(activity, "yw_form_first"));
        secondEdit = (EditText) findViewById(ResUtils.getViewId(activity, "yw_form_second"));
        codeButton = (Button) findViewById(ResUtils.getViewId(activity, "yw_form_code"));
        submitButton = (Button) findViewById(ResUtils.getViewId(activity, "yw_form_submit"));
        closeButton = (ImageView) findViewById(ResUtils.getViewId(activity, "yw_form_close"));
        firstEdit.setHint(texts[1]);
        secondEdit.setHint(texts[2]);
        submitButton.setText(texts[3]);
        // an input whose hint asks for a password is masked
        if (texts[1].contains("密码")) {
            // Example: ResetPasswordDialog masks both inputs, SignDialog only the second.
            firstEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        if (texts[2].contains("密码")) {
            secondEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // GONE also frees the code button's space in the layout; its listener is set either way.
        codeButton.setVisibility(withCode ? View.VISIBLE : View.GONE);
        codeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read before branching, so close and code clicks read them as well.
        String first = firstEdit.getText().toString().trim();
        String second = secondEdit.getText().toString().trim();
        if (v == closeButton) {
            DialogController.getInstance().closeDialog();
        } else if (v == codeButton) {
            // checkPhone gives null for an accepted number, otherwise the message to show.
            String r = CommonUtils.checkPhone(first);
            if (r != null) {
                showToast(r);
            } else {
                // Disabled while the request runs so one tap sends one code; only a failure turns
                // it back on, through enableCode.
                codeButton.setEnabled(false);
                ApiClient.getInstance().sendVerifyCode(activity, first, "0", new ApiCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer expire) {
                        showToast("验证码已发送");
                    }

                    @Override
                    public void onFailure(int code, String msg, String rawData) {
                        // The callback may arrive off the main thread, so enabling is posted;
                        // showToast already posts on its own.
                        enableCode();
                        showToast(msg);
                    }
                });
            }
        } else if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second)) {
            // Reached by the submit button only; the check uses trimmed text, so input of spaces
            // alone counts as empty.
            showToast("输入不能为空!");
        } else {
            onSubmit(first, second);
        }
    }

    private void enableCode() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                codeButton.setEnabled(true);
            }
        });
    }

    protected abstract void onSubmit(String first, String second);

    /**
     * The answer to a submit: on success runs onDone on the main thread, otherwise shows the
     * server's message.
     */
    protected ApiCallback<Void> reply(final Runnable onDone) {
        return new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // The action is posted because it touches views and dialogs; a failure only shows
                // the message and leaves the form open for another try.
                mainHandler.post(onDone);
            }

            @Override
            public void onFailure(int code, String msg, String rawData) {
                showToast(msg);
            }
        };
    }
}
