/*
 * Builds the main floating-ball panel: a header with the username, entry buttons, a red dot and a
 * notice label with an optional count. The VIP and ticket entries appear or hide by profile flags
 * read once in initViews. onClick ignores taps that CommonUtils.isFastClick treats as repeats,
 * logs a per-button event code through ApiClient and opens the matching float dialog through
 * DialogController. The switch entry instead closes the current dialog and asks GameCentre to
 * switch accounts.
 */
package com.veldanix.yx.model.ui.floatdialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.yx.model.http.ApiClient;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.GameCentre;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.ResUtils;

public class FloatDialog extends BaseDialog implements View.OnClickListener {
    private View contentView;
    private Activity activity;

    /**
     * onClick compares these by reference to tell which entry was tapped.
     */
    private TextView accView, giftView, announcementView, officialAccountView, gameView, infoView, vipView, ticketView;
    private TextView serviceView ,switchAccView;
    private ImageView redPointView;

    private ImageView headImage;
    private TextView nameView;

    public FloatDialog(Activity context) {
        super(context);
        activity = context;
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
        Context currentContext = getContext();
        LayoutInflater inflater = LayoutInflater.from(currentContext);
        contentView = inflater.inflate(ResUtils.getLayoutId(currentContext, "yw_dialog_float"), null);
        switchAccView=(TextView)contentView.findViewById(ResUtils.getViewId(currentContext,"yw_switch_acc"));
        accView = (TextView) contentView.findViewById(ResUtils.getViewId(currentContext, "yw_buoy_acc"));
        giftView = (TextView) contentView.findViewById(ResUtils.getViewId(currentContext, "yw_buoy_gift"));
        announcementView = (TextView) contentView.findViewById(ResUtils.getViewId(currentContext, "yw_buoy_gonggao"));
        serviceView = (TextView) contentView.findViewById(ResUtils.getViewId(currentContext, "yw_buoy_service"));
        officialAccountView = (TextView) contentView.findViewById(ResUtils.getViewId(currentContext, "yw_buoy_taiyiss"));
        gameView = (TextView) contentView.findViewById(ResUtils.getViewId(currentContext, "yw_buoy_game"));
        vipView = (TextView) contentView.findViewById(ResUtils.getViewId(currentContext, "yw_buoy_vip"));
        ticketView = (TextView) contentView.findViewById(ResUtils.getViewId(currentContext, "yw_buoy_ticket"));
        headImage=(ImageView)contentView.findViewById(ResUtils.getViewId(currentContext,"yw_buoy_head"));
        nameView=(TextView)contentView.findViewById(ResUtils.getViewId(currentContext,"yw_acc_name"));
        infoView=(TextView)contentView.findViewById(ResUtils.getViewId(currentContext,"yw_acc_inf"));
        redPointView=(ImageView)contentView.findViewById(ResUtils.getViewId(currentContext,"yw_buoy_redpoint"));
        nameView.setText(GameCentre.getInstance().getUserInfo().profile.getUsername());
        switchAccView.setOnClickListener(this);
        accView.setOnClickListener(this);
        giftView.setOnClickListener(this);
        announcementView.setOnClickListener(this);
        serviceView.setOnClickListener(this);
        officialAccountView.setOnClickListener(this);
        gameView.setOnClickListener(this);
        vipView.setOnClickListener(this);
        ticketView.setOnClickListener(this);
        // Same rule and same isShowRedPoint key as AccountDialog: the dot appears only when the
        // feature is enabled and AccountDialog's change button has not dismissed it.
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
        // Only the value 1 shows the VIP entry and any other value hides it; the ticket entry
        // below follows voucherState the same way.
        if (GameCentre.getInstance().getUserInfo().profile.getVip()==1){
            vipView.setVisibility(View.VISIBLE);
        }else {
            vipView.setVisibility(View.GONE);
        }
        if (GameCentre.getInstance().getUserInfo().profile.getVoucherState()==1){
            ticketView.setVisibility(View.VISIBLE);
        }else {
            ticketView.setVisibility(View.GONE);
        }
        // With a positive count the label is the base text followed by the count in brackets; for
        // example, a count of 3 appends " (3)". Only the base characters, from index 0 to the base
        // length, are coloured grey, so the count keeps the default colour. A zero or negative
        // count shows just the base text, all of it grey.
        if (GameCentre.getInstance().getUserInfo().profile.getNoticeNum()>0){
            String str="通知"+" ("+GameCentre.getInstance().getUserInfo().profile.getNoticeNum()+")";
            int index=str.indexOf("通知");
            int index2=index+"通知".length();
            SpannableStringBuilder style=new SpannableStringBuilder(str);
            // SPAN_EXCLUSIVE_INCLUSIVE makes text later inserted at the span's end also take the
            // grey colour; text inserted at its start does not.
            style.setSpan(new ForegroundColorSpan(Color.GRAY),index,index2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            infoView.setText(style);
        }else {
            String str="通知";
            int index=str.indexOf("通知");
            int index2=index+"通知".length();
            SpannableStringBuilder style=new SpannableStringBuilder(str);
            style.setSpan(new ForegroundColorSpan(Color.GRAY),index,index2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            infoView.setText(style);
        }
        infoView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // In every branch, a tap that isFastClick treats as a repeat neither logs an event nor
        // opens a dialog.
        if (v == accView) {
            if (!CommonUtils.isFastClick()){
                ApiClient.getInstance().logEvent(activity,"15");
                DialogController.getInstance().showDialog(activity, DialogController.FLOAT_DIALOG_TYPE.ACC, null);
            }
        } else if (v == switchAccView) {
            if (!CommonUtils.isFastClick()){
                ApiClient.getInstance().logEvent(activity,"22");
                // The current dialog is closed before GameCentre switches accounts; unlike the
                // other entries, this one opens no new float dialog.
                DialogController.getInstance().closeDialog();
                GameCentre.getInstance().switchAccount();
            }
        }else if (v == giftView) {
            if (!CommonUtils.isFastClick()){
                ApiClient.getInstance().logEvent(activity,"16");
                DialogController.getInstance().showDialog(activity, DialogController.FLOAT_DIALOG_TYPE.GIFT, null);
            }
        }else if (v == announcementView) {
            if (!CommonUtils.isFastClick()){
                ApiClient.getInstance().logEvent(activity,"17");
                DialogController.getInstance().showDialog(activity, DialogController.FLOAT_DIALOG_TYPE.GONGGAO, null);
            }
        }else if (v == serviceView) {
            if (!CommonUtils.isFastClick()){ApiClient.getInstance().logEvent(activity,"18");
                DialogController.getInstance().showDialog(activity, DialogController.FLOAT_DIALOG_TYPE.SERVICE, null);}
        }else if (v == officialAccountView) {
            if (!CommonUtils.isFastClick()){ApiClient.getInstance().logEvent(activity,"19");
                DialogController.getInstance().showDialog(activity, DialogController.FLOAT_DIALOG_TYPE.GONGZHONGHAO, null);}
        }else if (v == gameView) {
            if (!CommonUtils.isFastClick()){
                ApiClient.getInstance().logEvent(activity,"20");
                DialogController.getInstance().showDialog(activity, DialogController.FLOAT_DIALOG_TYPE.GAME, null);
            }
        }else if (v == vipView) {
            if (!CommonUtils.isFastClick()){
                ApiClient.getInstance().logEvent(activity,"21");
                DialogController.getInstance().showDialog(activity, DialogController.FLOAT_DIALOG_TYPE.VIP, null);
            }
        }
        else if (v==infoView){
            if (!CommonUtils.isFastClick()){
                ApiClient.getInstance().logEvent(activity,"14");
                DialogController.getInstance().showDialog(activity, DialogController.FLOAT_DIALOG_TYPE.NOTICE, null);
            }


        }else if (v==ticketView){
            if (!CommonUtils.isFastClick()){
                ApiClient.getInstance().logEvent(activity,"26");
                DialogController.getInstance().showDialog(activity, DialogController.FLOAT_DIALOG_TYPE.TICKET, null);
            }
        }
    }
}
