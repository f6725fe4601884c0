/*
 * Shows one claimed gift: its code, title and description fill three text views. A copy button
 * puts the code on the system clipboard. The back button reopens the gift list dialog and the
 * close button closes the current float dialog, both through DialogController. The values arrive
 * in the outer parameter map that initViews reads once, so the dialog shows what it was opened
 * with and does not refresh.
 */
package com.veldanix.yx.model.ui.floatdialog;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.GameCentre;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.ResUtils;

import java.util.Map;

/**
 * 显示已领取礼包的礼包码，并支持复制
 */
public class GiftDetailDialog extends BaseDialog implements View.OnClickListener {

    private View rootView;

    private ImageView closeButton;
    private ImageView backButton;
    private TextView nameText;
    private TextView descText;
    private TextView contentText;
    private TextView copyButton;

    /**
     * These start empty so the views show nothing when no parameter map is given. When a map is
     * given, each is overwritten from it, and a missing key leaves null, which setText shows as
     * empty text.
     */
    private String cdk = "";
    private String title = "";
    private String description = "";

    private Activity activity;

    UserInfo userInfo = GameCentre.getInstance().getUserInfo();

    public GiftDetailDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run before setContentView because it is what inflates rootView.
        setupEmpty();
        initViews();
        setContentView(rootView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /******************************  UI & Event  **************************************/

    private void initViews() {
        Context context = getContext();
        rootView = LayoutInflater.from(context).inflate(ResUtils.getLayoutId(context, "yw_dialog_float_gift_show"), null);

        backButton = rootView.findViewById(ResUtils.getViewId(context, "yw_buoy_gift_show_back"));
        closeButton = rootView.findViewById(ResUtils.getViewId(context, "yw_buoy_gift_show_close"));
        nameText = rootView.findViewById(ResUtils.getViewId(context, "yw_buoy_gift_show_name"));
        descText = rootView.findViewById(ResUtils.getViewId(context, "yw_buoy_gift_show_dec"));
        contentText = rootView.findViewById(ResUtils.getViewId(context, "yw_buoy_gift_show_content"));
        copyButton = rootView.findViewById(ResUtils.getViewId(context, "yw_buoy_gift_show_copy"));

        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        // Each value is cast to String, so the map must carry Strings under cdk, title and
        // description; any other type throws ClassCastException here.
        Map<String, Object> outerParams = getOuterParams();
        if (outerParams != null) {
            cdk = (String) outerParams.get("cdk");
            title = (String) outerParams.get("title");
            description = (String) outerParams.get("description");
        }
        contentText.setText(cdk);
        nameText.setText(title);
        descText.setText(description);
    }

    private void setupEmpty() {

    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            DialogController.getInstance().closeDialog();
        } else if (v == backButton) {
            // Back passes no parameters to the list dialog.
            DialogController.getInstance().showDialog(activity, DialogController.FLOAT_DIALOG_TYPE.GIFT, null);
        } else if (v == copyButton) {
            // The code is read back from the view and trimmed, so a code made only of spaces
            // counts as empty and is not copied.
            String text = contentText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                showToast("暂无可复制礼包码");
            } else {
                // setText replaces whatever plain text was on the clipboard with the gift code.
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(text);
                showToast("复制成功");
            }
        }
    }

}
