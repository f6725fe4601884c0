/*
 * Shows the payment screen for the current order and drives the chosen payment through the server
 * and the pay SDKs. initViews reads the offered channel codes and balances from the intent extras
 * and the order from GameCentre's pay info, revealing only the rows that the channel list names,
 * while the five check boxes are kept mutually exclusive. On confirm, each offered channel code
 * that the checked method accepts starts one server request; its callback stores the returned
 * order id and then launches Alipay, a pay helper, a web page or a code dialog, or reports success
 * directly. Results come back through resultHandler for Alipay and through isWaitingPayResult plus
 * onResume for web flows. They end in onPaySuccess or notifyFailure, followed by finish.
 */
package com.veldanix.yx.model.ui.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.bean.PayResult;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.GameCentre;
import com.veldanix.yx.model.listener.PayDialogCallback;
import com.veldanix.yx.model.listener.ApiCallback;
import com.veldanix.yx.model.log.GameLogger;
import com.veldanix.yx.model.http.ApiClient;
import com.veldanix.yx.model.ui.pay.WxPayHelper;
import com.veldanix.yx.model.ui.pay.UnionPayHelper;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.ResUtils;
import com.veldanix.yx.model.utils.WindowHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ImageView backView;//返回
    private TextView userNameText; //用户名
    private TextView productNameText;//产品名称
    private TextView priceText; //价格
    private TextView accountText;//账号
    private RelativeLayout aliLayout;//支付宝
    private RelativeLayout wechatLayout;//微信
    private CheckBox aliCheck;
    private CheckBox wechatCheck;
    private Button confirmButton;
    /**
     * Channel codes from the payChannel extra; they decide which rows are shown and, on confirm,
     * which requests start.
     */
    private ArrayList<String> payChannels;
    /**
     * Price text from the order; when it is empty, confirm refuses with a toast, and otherwise it
     * is parsed as a float for the voucher check.
     */
    private String price = "";
    private String productName;
    private RelativeLayout codeLayout;
    private CheckBox codeCheck;
    private RelativeLayout platformLayout; //平台余额
    private CheckBox platformCheck;
    private TextView platformBalanceText;
    private RelativeLayout ticketLayout; //代金券
    private CheckBox ticketCheck;
    private TextView ticketBalanceText;
    private TextView ticketLabel;
    private ImageView ticketIcon;
    /**
     * Voucher balance text from the ticket extra, set only when channel "4" is offered. It is
     * compared with price as floats before a voucher order is placed.
     */
    private String ticket = "";
    /**
     * Pay info taken from GameCentre when the activity is built. onResume reads its waiting flag
     * and queryPayResult reads its order id.
     */
    private UserInfo payInfo = GameCentre.getInstance().getPayInfo();

    /**
     * Created with the activity on the main thread, so its messages run there. Worker threads send
     * two kinds: what 0 carries the downloaded voucher icon and what 1 carries the map returned by
     * Alipay payV2.
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    ticketIcon.setImageBitmap(bitmap);
                    break;
                case 1:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为9000表示支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // With isNeedQueryPayStatus set, the Alipay success is first confirmed by
                        // queryPayResult, whose callback reports the outcome. Otherwise success is
                        // reported at once with the stored order id.
                        if (payInfo.isNeedQueryPayStatus) {
                            queryPayResult();
                        } else {
                            GameCentre.getInstance().onPaySuccess(GameCentre.getInstance().getPayInfo().orderInfo.getOrderId());
                        }
                    } else {
                        // Every non-success status reports code -4. 6001 and 6002 get their own
                        // messages and any other status gets a generic failure.
                        if (TextUtils.equals(resultStatus, "6001")) {
                            GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), -4, "取消支付");
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), -4, "网络连接出错");
                        } else {
                            GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), -4, "支付失败");
                        }
                    }
                    // Reached for every Alipay status, so the activity closes once the result has
                    // been reported or the confirming query has been started.
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    // 供同包的回调类访问
    static Handler getResultHandler(PayActivity activity) {
        return activity.resultHandler;
    }

    static UserInfo getPayInfo(PayActivity activity) {
        return activity.payInfo;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout and every view id are looked up by resource name through ResUtils.
        setContentView(ResUtils.getLayoutId(this, "yw_activity_pay"));
        initViews();
    }

    private void initViews() {
        backView = (ImageView) findViewById(ResUtils.getResId(this, "yw_pay_back", "id"));
        accountText = (TextView) findViewById(ResUtils.getResId(this, "yw_pay_acc", "id"));
        userNameText = (TextView) findViewById(ResUtils.getResId(this, "yw_pay_acc1", "id"));
        productNameText = (TextView) findViewById(ResUtils.getResId(this, "yw_pay_product", "id"));
        priceText = (TextView) findViewById(ResUtils.getResId(this, "yw_pay_price", "id"));
        aliLayout = (RelativeLayout) findViewById(ResUtils.getResId(this, "yw_pay_ali_rl", "id"));
        wechatLayout = (RelativeLayout) findViewById(ResUtils.getResId(this, "yw_pay_wechat_rl", "id"));
        aliCheck = (CheckBox) findViewById(ResUtils.getResId(this, "yw_pay_ali_check", "id"));
        wechatCheck = (CheckBox) findViewById(ResUtils.getResId(this, "yw_pay_wechat_check", "id"));
        confirmButton = (Button) findViewById(ResUtils.getResId(this, "yw_pay_confirm", "id"));

        codeLayout = (RelativeLayout) findViewById(ResUtils.getResId(this, "yw_pay_code_rl", "id"));
        codeCheck = (CheckBox) findViewById(ResUtils.getResId(this, "yw_pay_code_check", "id"));
        platformLayout = (RelativeLayout) findViewById(ResUtils.getResId(this, "yw_pay_pingtai_rl", "id"));
        platformCheck = (CheckBox) findViewById(ResUtils.getResId(this, "yw_pay_pingtai_check", "id"));
        ticketLayout = (RelativeLayout) findViewById(ResUtils.getResId(this, "yw_pay_ticket_rl", "id"));
        ticketCheck = (CheckBox) findViewById(ResUtils.getResId(this, "yw_pay_ticket_check", "id"));
        platformBalanceText = (TextView) findViewById(ResUtils.getResId(this, "yw_pay_pingtai_yue", "id"));
        ticketBalanceText = (TextView) findViewById(ResUtils.getResId(this, "yw_pay_ticket_yue", "id"));
        ticketLabel = (TextView) findViewById(ResUtils.getResId(this, "yw_pay_ticket_tv", "id"));
        ticketIcon = (ImageView) findViewById(ResUtils.getResId(this, "yw_pay_ticket_icon", "id"));

        WindowHelper.with(this).setTranslucent(false).apply();
        // The intent must carry extras with a payChannel string list, which the loop below walks.
        Bundle bundle = getIntent().getExtras();
        payChannels = bundle.getStringArrayList("payChannel");
        price = payInfo.orderInfo.getPrice();
        productName = payInfo.orderInfo.getProductName();

        // Each code reveals its row. "6" shows the platform balance from the money extra, "4"
        // shows the voucher row with the ticket extra, and "31" shows the code-pay row. Other
        // codes, such as the Alipay and WeChat ones, change nothing here.
        for (String temp : payChannels) {
            if (temp.equals("6")) {
                platformLayout.setVisibility(View.VISIBLE);
                String money = bundle.getString("money");
                platformBalanceText.setText("余额：￥" + money);
            }
            if (temp.equals("4")) {
                ticketLayout.setVisibility(View.VISIBLE);
                ticket = bundle.getString("ticket");
                ticketBalanceText.setText("余额：" + ticket);
                if (!TextUtils.isEmpty(payInfo.ticketName)) {
                    ticketLabel.setText(payInfo.ticketName);
                } else {
                    ticketLabel.setText("代金券");
                }
                // The icon is fetched on a new thread and handed back as message 0, so only the
                // main thread sets it on the ImageView. Without a URL, the bundled yw_pay_ticket
                // drawable is used.
                if (!TextUtils.isEmpty(payInfo.ticketIconUrl)) {
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap bitmap = CommonUtils.getBitmapFromUrl(payInfo.ticketIconUrl);
                                    Message message = new Message();
                                    message.what = 0;
                                    message.obj = bitmap;
                                    resultHandler.sendMessage(message);
                                }
                            }
                    ).start();
                } else {
                    ticketIcon.setImageResource(ResUtils.getDrawableId(this, "yw_pay_ticket"));
                }
            }
            if (temp.equals("31")) {
                codeLayout.setVisibility(View.VISIBLE);
            }
        }
        userNameText.setText(payInfo.orderInfo.getUserName());
        // An empty product name is replaced by a placeholder text rather than left blank.
        if (!TextUtils.isEmpty(productName)) {
            productNameText.setText(productName);
        } else {
            productNameText.setText("暂时获取不到商品名称");
        }
        // With no price, the label keeps its layout text, and confirm then refuses to start any
        // order.
        if (!TextUtils.isEmpty(price)) {
            priceText.setText(price + "元");
        }
        // Alipay is preselected, so confirm works without a tap. Its listener is attached only
        // after this, so this call triggers no exclusivity pass.
        aliCheck.setChecked(true); //默认
        backView.setOnClickListener(this);
        aliLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        codeLayout.setOnClickListener(this);
        platformLayout.setOnClickListener(this);
        ticketLayout.setOnClickListener(this);
        platformCheck.setOnCheckedChangeListener(this);
        ticketCheck.setOnCheckedChangeListener(this);
        aliCheck.setOnCheckedChangeListener(this);
        wechatCheck.setOnCheckedChangeListener(this);
        codeCheck.setOnCheckedChangeListener(this);

        //结果回调接口设置
        UnionPayHelper.getInstance().register(this);
        // Both helpers are registered with this activity here and unregistered in onDestroy, so
        // the registration spans the activity's lifetime.
        WxPayHelper.getInstance().register(this);
    }

    @Override
    public void onClick(View view) {
        // Tapping a row checks its box and clears the other four. onCheckedChanged performs the
        // same clears whenever a box turns on.
        if (view == ticketLayout) {
            wechatCheck.setChecked(false);
            aliCheck.setChecked(false);
            platformCheck.setChecked(false);
            ticketCheck.setChecked(true);
            codeCheck.setChecked(false);
        } else if (view == platformLayout) {
            wechatCheck.setChecked(false);
            aliCheck.setChecked(false);
            ticketCheck.setChecked(false);
            platformCheck.setChecked(true);
            codeCheck.setChecked(false);
        } else if (view == codeLayout) {
            wechatCheck.setChecked(false);
            aliCheck.setChecked(false);
            codeCheck.setChecked(true);
            platformCheck.setChecked(false);
            ticketCheck.setChecked(false);
        } else if (view == aliLayout) { //点击支付宝
            wechatCheck.setChecked(false);
            platformCheck.setChecked(false);
            ticketCheck.setChecked(false);
            aliCheck.setChecked(true);
            codeCheck.setChecked(false);
        } else if (view == wechatLayout) { //点击微信
            aliCheck.setChecked(false);
            platformCheck.setChecked(false);
            ticketCheck.setChecked(false);
            wechatCheck.setChecked(true);
            codeCheck.setChecked(false);
        } else if (view == confirmButton) { //提交

            if (CommonUtils.isFastClick()) { //防止快速点击
                return;
            }
            // Possible because a checked box can be tapped off directly, and no handler then turns
            // another one on.
            if (!aliCheck.isChecked() && !wechatCheck.isChecked() && !platformCheck.isChecked()
                    && !ticketCheck.isChecked() && !codeCheck.isChecked()) {
                Toast.makeText(this, "请选择充值方式", Toast.LENGTH_SHORT).show();
            } else {
                if (!TextUtils.isEmpty(price)) {
                    // Walks the offered channels in order and starts a request for each code the
                    // checked method accepts. For example, with channels ["3","31"] and Alipay
                    // checked, "3" calls startPayByChannel("3","1") and "31" matches nothing.
                    for (int i = 0; i < payChannels.size(); i++) {
                        String channel = payChannels.get(i);
                        if (aliCheck.isChecked()) {
                            // Each Alipay code maps to the payType that startPayByChannel branches
                            // on: "3" to "1" (payV2 SDK), "23" to "2" (WxPayHelper) and "19" to
                            // "3" (web page).
                            switch (channel) {
                                case "3":
                                    startPayByChannel("3", "1");
                                    break;
                                case "19":
                                    startPayByChannel("19", "3");
                                    break;
                                case "23":
                                    startPayByChannel("23", "2");
                                    break;
                                default:
                                    break;
                            }
                        } else if (wechatCheck.isChecked()) {
                            // The WeChat codes need the app to be installed. "10" and "2" use
                            // payType "1", the payURL web flow, while "30" uses "2", which sends
                            // payData to UnionPayHelper.
                            switch (channel) {
                                case "30":
                                    if (CommonUtils.isWeChatInstalled(this)) {
                                        startWechatPay("30", "2");
                                    } else {
                                        GameCentre.getInstance().showToast("未安装微信");
                                    }
                                    break;
                                case "10":
                                    if (CommonUtils.isWeChatInstalled(this)) {
                                        startWechatPay("10", "1");
                                    } else {
                                        GameCentre.getInstance().showToast("未安装微信");
                                    }
                                    break;
                                case "2":
                                    if (CommonUtils.isWeChatInstalled(this)) {
                                        startWechatPay("2", "1");
                                    } else {
                                        GameCentre.getInstance().showToast("未安装微信");
                                    }
                                    break;
                                default:
                                    break;
                            }

                        } else if (codeCheck.isChecked()) {
                            switch (channel) {
                                case "31":
                                    // Only "31" is accepted for code pay; the request leaves the
                                    // activity open while the code dialog is shown.
                                    requestCodePay("31");
                                    break;
                                default:
                                    break;
                            }
                        } else if (platformCheck.isChecked()) {
                            switch (channel) {
                                case "6":
                                    // The platform balance is paid through placeOrder with code
                                    // "6", and no dialog comes first.
                                    placeOrder("6");
                                    break;
                                default:
                                    break;
                            }
                        } else if (ticketCheck.isChecked()) {
                            switch (channel) {
                                case "4":
                                    // Both strings must parse as floats. For example, ticket "5"
                                    // with price "6" gives 5.0 < 6.0, a toast, and a return that
                                    // ends the whole click. Ticket "10" instead opens the
                                    // confirmation dialog with money "10" and useMoney "6".
                                    if (Float.parseFloat(ticket) <
                                            Float.parseFloat(price)) {
                                        GameCentre.getInstance().showToast("代金券额度不足,请选择其他支付方式！");
                                        return;
                                    } else {
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("money", ticket);
                                        map.put("useMoney", price);
                                        DialogController.getInstance().showTicketDialog(this, map, new PayDialogCallback() {
                                            @Override
                                            public void onConfirm() {
                                                // The voucher order is placed only from the dialog's
                                                // onConfirm.
                                                placeOrder("4");
                                            }
                                        });
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } else {
                    Toast.makeText(
                            this,
                            "获取支付金额失败，请关闭窗口重试！",
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }
        } else if (view == backView) {
            // The back button and the back key both report a user cancel with code -4 before
            // closing.
            GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), -4, "取消支付");
            finish();
        }
    }

    /**
     * 下订单
     *
     * @param productCode 商品渠道  4平台代金券 6平台余额
     */
    private void placeOrder(String productCode) {
        // Balance and voucher orders need no SDK step or status query: a successful reply is
        // reported as paid at once with its order id.
        ApiClient.getInstance().platformPay(this, productCode, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject result) {
                GameCentre.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        GameCentre.getInstance().getPayInfo().orderInfo.setOrderId(result.optString("order_id"));
                        GameCentre.getInstance().onPaySuccess(GameCentre.getInstance().getPayInfo().orderInfo.getOrderId());
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(final int code, final String msg, String rawData) {
                GameCentre.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A failure passes the server's code and message through unchanged, then
                        // closes the screen.
                        GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), code, msg);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), -4, "取消支付");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Turning a box on clears the other four. Those clears re-enter this method with isChecked
        // false, which does nothing, so the calls do not cascade. Turning a box off changes no
        // other box, so none may end up checked.
        if (compoundButton == aliCheck) {
            if (isChecked) {
                wechatCheck.setChecked(false);
                codeCheck.setChecked(false);
                platformCheck.setChecked(false);
                ticketCheck.setChecked(false);
            }
        } else if (compoundButton == wechatCheck) {
            if (isChecked) {
                aliCheck.setChecked(false);
                codeCheck.setChecked(false);
                platformCheck.setChecked(false);
                ticketCheck.setChecked(false);
            }
        } else if (compoundButton == platformCheck) {
            if (isChecked) {
                aliCheck.setChecked(false);
                wechatCheck.setChecked(false);
                ticketCheck.setChecked(false);
                codeCheck.setChecked(false);
            }
        } else if (compoundButton == ticketCheck) {
            if (isChecked) {
                aliCheck.setChecked(false);
                wechatCheck.setChecked(false);
                platformCheck.setChecked(false);
                codeCheck.setChecked(false);
            }
        } else if (compoundButton == codeCheck) {
            if (isChecked) {
                aliCheck.setChecked(false);
                wechatCheck.setChecked(false);
                platformCheck.setChecked(false);
                ticketCheck.setChecked(false);
            }
        }
    }

    private void requestCodePay(String channel) {
        // The server replies with the order id, a Base64 payData and a timeout. On failure the
        // activity is finished and the server's code and message are reported.
        ApiClient.getInstance().codePay(this, channel, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject result) {
                GameCentre.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        String data = result.optString("payData");
                        String second = result.optString("timeout");
                        // Decodes the Base64 payData into the text given to the code dialog under
                        // the key code; the bytes become a String in the platform's default
                        // charset.
                        String url = new String(Base64.decode(data, Base64.DEFAULT));
                        GameCentre.getInstance().getPayInfo().orderInfo.setOrderId(result.optString("order_id"));
                        Map<String, Object> map = new HashMap<>();
                        map.put("code", url);
                        // The timeout field is passed on unchanged as text under the key second.
                        map.put("second", second);
                        DialogController.getInstance().showPayCodeDialog(PayActivity.this, map);
                    }
                });
            }

            @Override
            public void onFailure(final int code, final String msg, String rawData) {
                GameCentre.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), code, msg);
                    }
                });
            }
        });
    }

    /**
     * 支付宝下单
     *
     * @param payType 1 SDK支付 2 其他SDK支付 3 网页支付
     */
    private void startPayByChannel(String channel, final String payType) {
        ApiClient.getInstance().aliPay(this, channel, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject result) {
                GameCentre.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        final String payData = result.optString("payData");
                        // Every payType first records the order id, which later status queries and
                        // success reports read from the pay info.
                        GameCentre.getInstance().getPayInfo().orderInfo.setOrderId(result.optString("order_id"));
                        // payV2 blocks until the Alipay flow ends, so it runs on its own thread.
                        // Its result map returns to the main thread as message 1 of resultHandler.
                        if (payType.equals("1")) {
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // PayTask is built on GameCentre's activity rather than on
                                    // this one.
                                    Map<String, String> map = new PayTask(GameCentre.getInstance().getActivity()).payV2(payData, true);
                                    GameLogger.debug("map:" + map.toString());
                                    Message message = new Message();
                                    message.what = 1;
                                    message.obj = map;
                                    resultHandler.sendMessage(message);
                                }
                            };
                            new Thread(payRunnable).start();
                        } else if (payType.equals("2")) {
                            // Nothing more happens here for payType "2"; any result must come
                            // through WxPayHelper.
                            WxPayHelper.getInstance().pay(payData);
                        } else if (payType.equals("3")) {
                            // The web flow needs payURL. An empty one reports -4 and leaves the
                            // activity open. Otherwise the page opens in a dialog and the waiting
                            // flag makes onResume query the order.
                            String payUrl = result.optString("payURL");
                            if (TextUtils.isEmpty(payUrl)) {
                                GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), -4, "支付宝支付URL为空");
                            } else {
                                DialogController.getInstance().showPayWebDialog(PayActivity.this, payUrl);
                                GameCentre.getInstance().getPayInfo().isWaitingPayResult = true;
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int code, final String msg, String rawData) {
                GameCentre.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A failure finishes the activity first, then reports the server's code
                        // and message.
                        finish();
                        GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), code, msg);
                    }
                });
            }
        });
    }

    /**
     * 微信下单
     *
     * @param payType 1 网页支付 其他 SDK支付
     */
    private void startWechatPay(String channel, final String payType) {
        ApiClient.getInstance().weChatPay(this, channel, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject result) {
                GameCentre.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // payType "1" opens payURL, in an external viewer when there is no referer
                        // or in the referer web dialog when there is one, and marks the payment as
                        // awaited. Any other payType passes payData to UnionPayHelper.
                        if (payType.equals("1")) {
                            String payUrl = result.optString("payURL");
                            String referer = result.optString("referer");
                            String orderId = result.optString("order_id");
                            GameCentre.getInstance().getPayInfo().orderInfo.setOrderId(orderId);
                            if (TextUtils.isEmpty(payUrl)) {
                                GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), -4, "微信支付URL为空");
                            } else {
                                if (TextUtils.isEmpty(referer)) {
                                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(payUrl));
                                    startActivity(intent);
                                } else {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("url", payUrl);
                                    map.put("referrer", referer);
                                    DialogController.getInstance().showRefererWebDialog(PayActivity.this, map);
                                }
                                // When the user returns from the page, onResume sees this flag and
                                // starts queryPayResult.
                                GameCentre.getInstance().getPayInfo().isWaitingPayResult = true;
                            }
                        } else {
                            String payData = result.optString("payData");
                            GameCentre.getInstance().getPayInfo().orderInfo.setOrderId(result.optString("order_id"));
                            UnionPayHelper.getInstance().pay(payData);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int code, final String msg, String rawData) {
                GameCentre.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), code, msg);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the web flows set this flag, so only they make a return to the screen check the
        // order on the server. queryPayResult clears it in both outcomes, so the query runs once
        // per awaited payment.
        if (payInfo.isWaitingPayResult) {
            queryPayResult();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WxPayHelper.getInstance().unregister();
        UnionPayHelper.getInstance().unregister();
    }

    /**
     * 查询支付状态
     */
    public void queryPayResult() {
        // Shows a loading dialog, then asks the server about the order id stored in payInfo. Both
        // outcomes hide the dialog, clear the waiting flag and finish the activity.
        DialogController.getInstance().showLoading("查询支付结果...");
        ApiClient.getInstance().queryOrder(this, payInfo.orderInfo.getOrderId(), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject result) {
                // A Handler on the main looper moves the reply onto the main thread before any
                // dialog is touched.
                Handler handle = new Handler(getMainLooper());
                handle.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.getInstance().hideLoading();
                        GameCentre.getInstance().getPayInfo().isWaitingPayResult = false;

                        // The report fields are copied only when isNeedQueryPayStatus is set. A
                        // missing money or reportState becomes 0, and a missing string becomes
                        // empty.
                        if (payInfo.isNeedQueryPayStatus) { //保存上报信息
                            GameCentre.getInstance().getPayInfo().reportMoney = result.optInt("money", 0);
                            GameCentre.getInstance().getPayInfo().reportGoodsId = result.optString("goodsId");
                            GameCentre.getInstance().getPayInfo().reportGoodsName = result.optString("goodsName");
                            GameCentre.getInstance().getPayInfo().reportState = result.optInt("reportState", 0);
                        }
                        // Any successful reply from queryOrder is reported as a paid order for the
                        // stored order id.
                        GameCentre.getInstance().onPaySuccess(payInfo.orderInfo.getOrderId());
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(final int code, final String msg, String rawData) {
                Handler handle = new Handler(getMainLooper());
                handle.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.getInstance().hideLoading();
                        GameCentre.getInstance().getPayInfo().isWaitingPayResult = false;
                        // An empty server message is reported as the cancel text, together with
                        // the server's code.
                        if (TextUtils.isEmpty(msg)) {
                            GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), code, "取消支付");
                        } else {
                            GameCentre.getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), code, msg);
                        }
                        finish();
                    }
                });
            }
        });
    }
}
