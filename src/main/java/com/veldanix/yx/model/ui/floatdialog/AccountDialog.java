/*
 * Shows the account panel. It inflates a layout that ResUtils looks up by name, sets the
 * real-name, bind and red-dot views from the current user info, and sends each click to
 * DialogController. The red dot and the change button share the stored isShowRedPoint flag with
 * FloatDialog.
 */
package com.veldanix.yx.model.ui.floatdialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.GameCentre;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.ResUtils;

public class AccountDialog extends BaseDialog implements View.OnClickListener{
    private View contentView;
    private Activity activity;

    private TextView bindView;
    private TextView realNameView;
    private TextView changeView;
    private ImageView closeView;
    /**
     * Captured once, when the dialog object is built, from the user info GameCentre holds at that
     * moment.
     */
    UserInfo account= GameCentre.getInstance().getUserInfo();
    private ImageView redPointView;

    public AccountDialog(Activity context) {
        super(context);
        activity=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setContentView(contentView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        Context currentContext=getContext();
        LayoutInflater inflater=LayoutInflater.from(currentContext);
        contentView=inflater.inflate(ResUtils.getLayoutId(currentContext, "yw_dialog_float_acc"), null);
        realNameView=(TextView)contentView.findViewById(ResUtils.getViewId(currentContext, "yw_buoy_acc_realname"));
        changeView=(TextView)contentView.findViewById(ResUtils.getViewId(currentContext, "yw_buoy_acc_change"));
        bindView=(TextView)contentView.findViewById(ResUtils.getViewId(currentContext, "yw_buoy_acc_bind"));
        closeView=(ImageView)contentView.findViewById(ResUtils.getViewId(currentContext, "yw_buoy_acc_close"));
        redPointView=(ImageView)contentView.findViewById(ResUtils.getViewId(currentContext,"yw_buoy_acc_redpoint"));
        // Verified accounts get a grey, non-clickable button, but setOnClickListener below sets
        // the view clickable again, so a tap on a verified account reaches onClick and gets a
        // toast.
        if (account.profile.isTrueName()) {
            realNameView.setBackgroundResource(ResUtils.getDrawableId(currentContext, "yw_btn_grey"));
            realNameView.setText("已认证");
            realNameView.setClickable(false);
        }else {
            realNameView.setBackgroundResource(ResUtils.getDrawableId(currentContext, "yw_btn_red"));
            realNameView.setText("去认证");
            realNameView.setClickable(true);
        }
        if (account.bound) {
            bindView.setText("去更换");
        }else {
            bindView.setText("去绑定");
        }
        // The dot shows only when the feature is enabled and the stored isShowRedPoint is false. A
        // stored true means the change button already dismissed it, and the value read is also
        // copied into the user info.
        if (GameCentre.getInstance().getUserInfo().redPointEnabled){
            GameCentre.getInstance().getUserInfo().redPointShown= CommonUtils.getBoolean(activity, "isShowRedPoint");
            if (GameCentre.getInstance().getUserInfo().redPointShown){
                redPointView.setVisibility(View.GONE);
            }else {
                redPointView.setVisibility(View.VISIBLE);
            }
        }else {
            redPointView.setVisibility(View.GONE);
        }

        closeView.setOnClickListener(this);
        bindView.setOnClickListener(this);
        realNameView.setOnClickListener(this);
        changeView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v==closeView) {
            DialogController.getInstance().closeDialog();
        }else if (v==bindView) {
            // Bound accounts open the unbind float dialog; unbound ones open the binding dialog.
            if (account.bound) {
                DialogController.getInstance().showDialog(activity, DialogController.FLOAT_DIALOG_TYPE.UNBIND, null);
            }else {
                DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.BINDING_P);
            }
        }else if (v==realNameView) {
            if (account.profile.isTrueName()) {
                GameCentre.getInstance().showToast("您已实名！");
            }else {
                account.realNameRequested = true;
                DialogController.getInstance().showRealNameDialog(activity, false);
            }
        }else if (v==changeView) {
            // Opening the reset dialog also stores isShowRedPoint as true, so the dot stays hidden
            // both here and in FloatDialog, which reads the same key.
            account.realNameRequested = true;
            DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.RESET);
            redPointView.setVisibility(View.GONE);
            CommonUtils.putBoolean(activity,"isShowRedPoint",true);
        }
    }
}
