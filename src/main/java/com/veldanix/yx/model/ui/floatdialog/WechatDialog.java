/*
 * Shows the official account prompt with a QR code. When the user info has a QR code URL, a
 * background thread downloads the bitmap and sends it to handler as message 0, and handler sets it
 * on qrImage. Without a URL, a bundled drawable becomes the image's background. The tip text names
 * the account from the user info, or a fixed default name when that is empty, and colors the name
 * red. The close button closes the float dialog through DialogController.
 */
package com.veldanix.yx.model.ui.floatdialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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

public class WechatDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Built during field initialization with no Looper argument, so it is bound to the looper of
     * the thread that constructs the dialog; message 0 is the only one it acts on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    qrImage.setImageBitmap(bitmap);
                    break;
            }
        }
    };

    private Activity activity;
    private View contentView;
    private TextView tipText;

    /**
     * Read once when the dialog is constructed; qrCodeUrl and wechatAccount both come from it.
     */
    UserInfo accountInfo = GameCentre.getInstance().getUserInfo();

    private ImageView closeButton;
    /**
     * Package-visible, so QrImageHandler in this package can also set bitmaps on it.
     */
    ImageView qrImage;

    public WechatDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setContentView(contentView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /******************************  UI & Event  **************************************/

    private void initViews() {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(ResUtils.getLayoutId(context, "yw_dialog_float_ggh"), null);

        closeButton = contentView.findViewById(ResUtils.getViewId(context, "yw_buoy_ggh_close"));
        tipText = contentView.findViewById(ResUtils.getViewId(context, "yw_buoy_ggh_txt"));
        qrImage = contentView.findViewById(ResUtils.getViewId(context, "yw_buoy_ggh_img"));

        // 设置背景图文本
        if (!TextUtils.isEmpty(accountInfo.qrCodeUrl)) {
            // The download runs on its own thread, and the result returns through handler because
            // views may only be changed on the thread that owns them.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = CommonUtils.getBitmapFromUrl(accountInfo.qrCodeUrl);
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                }
            }).start();
        } else {
            // This sets the background and not the image, so a bitmap set later through
            // setImageBitmap would draw over it.
            qrImage.setBackgroundResource(ResUtils.getDrawableId(activity, "yw_icon_qrcode"));
        }
        if (!TextUtils.isEmpty(accountInfo.wechatAccount)) {
            String content = "请认准官方唯一微信公众号：" + accountInfo.wechatAccount + "\n即刻关注，领取更多惊喜福利！";
            // indexOf finds the account inside the message so the red span covers only it; an
            // 8-character account found at 13 is colored from 13 to 21.
            int indexNumber = content.indexOf(accountInfo.wechatAccount);
            int len = indexNumber + accountInfo.wechatAccount.length();
            SpannableStringBuilder style = new SpannableStringBuilder(content);
            style.setSpan(new ForegroundColorSpan(Color.RED), indexNumber, len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tipText.setText(style);
        } else {
            // The fallback uses the same sentence with a fixed name in place of the account and
            // highlights that name the same way.
            String content = "请认准官方唯一微信公众号：星河乐园\n即刻关注，领取更多惊喜福利！";
            String keyBase = "星河乐园";
            int indexNumber = content.indexOf(keyBase);
            int len = indexNumber + keyBase.length();
            SpannableStringBuilder style = new SpannableStringBuilder(content);
            style.setSpan(new ForegroundColorSpan(Color.RED), indexNumber, len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tipText.setText(style);
        }

        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            DialogController.getInstance().closeDialog();
        }
    }

}
