/*
 * Drives the pay screen end to end. Each test logs in through the host and sets what the test
 * server offers or holds. It then starts a pay, either with the game's button or with SDKUtils.pay
 * and built params, picks a row and confirms. pay() wraps the registered pay callback, so each
 * answer the plug-in receives is also appended to answers, and tests wait on that list, on dialogs
 * or on host events. controller and pay are replaced on each pay() call, so check and confirm act
 * on the most recently opened screen.
 */
package com.lanlevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lanlevio.platfrom.core.plugin.pay.YZXPayParams;
import com.veldanix.unionSdk.union.callback.UnionApiCallback;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.GameCentre;
import com.veldanix.yx.model.ui.Activity.PayActivity;
import com.veldanix.yx.model.ui.dialog.PayCodeDialog;
import com.veldanix.yx.model.ui.dialog.WebDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The pay screen, from the plug-in's pay call through the example host to the server stand-in.
 */
public class PayScreenTest extends HostTestBase {
    /**
     * Answers from the wrapped pay callback, in arrival order, as "paid <orderId>" or "<code>
     * <msg>". Each pay() clears it, so index 0 is the current pay's first answer.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * Lifecycle controller of the current pay screen. Tests call pause().resume() on it to make
     * the screen run its query on resume.
     */
    private ActivityController<PayActivity> controller;
    private PayActivity pay;

    /**
     * Logs in and opens the pay screen for the game's 6 yuan order, offering channels.
     */
    private void openPay(String... channels) throws Exception {
        loginOffering(channels);
        pay(null);
    }

    /**
     * Logs in a new account, with the server offering channels to pay by.
     */
    private void loginOffering(String... channels) throws Exception {
        // A new array on each login, so channels from an earlier call in the same test do not
        // carry over.
        server.payChannels = new JSONArray();
        for (String channel : channels) {
            server.payChannels.put(channel);
        }
        launch();
        loginByPhone("13912345678");
    }

    private static String username() {
        return GameCentre.getInstance().getUserInfo().profile.getUsername();
    }

    /**
     * The plug-in's pay call, for the game's button (params null) or for params; records the pay
     * callback's answers on their way to the plug-in, and opens the pay screen.
     */
    private PayActivity pay(YZXPayParams params) throws Exception {
        answers.clear();
        // Moves the clock a second on, so a repeat pay in the same test does not land within a
        // second of the previous tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        if (params == null) {
            tap("支付6元");
        } else {
            SDKUtils.getInstance().pay(params);
        }
        // Read after the pay call, so it is whatever callback that call left registered. The
        // wrapper below forwards to it, so the plug-in's own handling still runs.
        final UnionApiCallback<String> plugin = VeldanixCallBackManager.getPayCallback();
        VeldanixCallBackManager.setPayCallback(new UnionApiCallback<String>() {
            @Override
            public void onFailure(int code, String msg) {
                answers.add(code + " " + msg);
                plugin.onFailure(code, msg);
            }

            @Override
            public void onSuccess(String orderId) {
                answers.add("paid " + orderId);
                plugin.onSuccess(orderId);
            }
        });
        // The screen opens only after the wrapper is in place, so the recording sees every answer
        // of this pay.
        controller = openPayScreen();
        pay = controller.get();
        return pay;
    }

    private static YZXPayParams order(String productName, int price) {
        // Only the product name and the price vary. The other arguments are fixed role and server
        // values shared by every custom order.
        return new YZXPayParams("p1", productName, "", price, "role1", "勇者", 10, "s1", "一区", "1", "");
    }

    private CheckBox check(String name) {
        // Row widgets follow the pattern yw_pay_<row>_check; for example, "ali" gives
        // yw_pay_ali_check.
        return view(pay, "yw_pay_" + name + "_check");
    }

    private void confirm(String row) throws Exception {
        // Selects the row by clicking its container before confirming, so the confirm acts on that
        // row.
        click(view(pay, "yw_pay_" + row + "_rl"));
        click(view(pay, "yw_pay_confirm"));
    }

    private String orderId() {
        // Read from the pay info held by GameCentre, so it is valid only once the screen has
        // created its order.
        return GameCentre.getInstance().getPayInfo().orderInfo.getOrderId();
    }

    private void waitForAnswer() throws Exception {
        // Polls until the wrapped callback has received at least one answer.
        waitFor(() -> !answers.isEmpty());
    }

    @Test
    public void theScreenShowsTheOrderAndTheOfferedRows() throws Exception {
        openPay("3", "10", "31", "6", "4");
        assertEquals("60钻石", ((TextView) view(pay, "yw_pay_product")).getText().toString());
        assertEquals("6元", ((TextView) view(pay, "yw_pay_price")).getText().toString());
        assertEquals(username(), ((TextView) view(pay, "yw_pay_acc1")).getText().toString());
        assertEquals("平台代金券", ((TextView) view(pay, "yw_pay_ticket_tv")).getText().toString());
        // The ticket icon is loaded asynchronously, so the test polls until a BitmapDrawable is
        // set.
        waitFor(() -> ((ImageView) view(pay, "yw_pay_ticket_icon")).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, view(pay, "yw_pay_code_rl").getVisibility());
        assertTrue(check("ali").isChecked());

        // Selecting the ticket row clears the default ali selection. The checks that follow show
        // that at most one row is checked at a time.
        click(view(pay, "yw_pay_ticket_rl"));
        assertTrue(check("ticket").isChecked());
        assertFalse(check("ali").isChecked());
        check("wechat").setChecked(true);
        for (String other : new String[]{"ali", "code", "pingtai", "ticket"}) {
            assertFalse(other, check(other).isChecked());
        }
        // With every box unchecked, confirm refuses with a toast and sends no answer.
        check("wechat").setChecked(false);
        click(view(pay, "yw_pay_confirm"));
        assertEquals("请选择充值方式", ShadowToast.getTextOfLatestToast());

        // Backing out answers -4 with the cancel message and finishes the activity.
        click(view(pay, "yw_pay_back"));
        assertEquals("-4 取消支付", answers.get(0));
        assertTrue(pay.isFinishing());
        waitForEvent("onResult 11");
    }

    @Test
    public void withoutBalanceOrVoucherChannelsTheirRowsStayHidden() throws Exception {
        openPay("3");
        // Pays a custom order instead of the button's. The empty name falls back to a placeholder
        // text, and the price 650 shows as 6.5元.
        pay(order("", 650));
        assertEquals("暂时获取不到商品名称", ((TextView) view(pay, "yw_pay_product")).getText().toString());
        assertEquals("6.5元", ((TextView) view(pay, "yw_pay_price")).getText().toString());
        // Only channel "3" was offered, so these three rows stay GONE.
        for (String row : new String[]{"pingtai", "ticket", "code"}) {
            assertEquals(row, View.GONE, view(pay, "yw_pay_" + row + "_rl").getVisibility());
        }
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("-4 取消支付", answers.get(0));
    }

    @Test
    public void alipaySdkResultsMapToTheirAnswers() throws Exception {
        // Each case pairs the status queued for the next PayTask run with the prefix the answer
        // must start with. Only 9000 yields a paid answer.
        String[][] cases = {{"9000", "paid"}, {"6001", "-4 取消支付"}, {"6002", "-4 网络连接出错"}, {"4000", "-4 支付失败"}};
        openPay("3");
        for (String[] c : cases) {
            PayTask.setNextResultStatus(c[0]);
            click(view(pay, "yw_pay_confirm"));
            waitForAnswer();
            assertTrue(c[0], answers.get(0).startsWith(c[1]));
            assertTrue(pay.isFinishing());
            // Reopens the screen for the next case, which also clears answers.
            pay(null);
        }
    }

    @Test
    public void alipayNineThousandIsConfirmedByTheOrderWhenAsked() throws Exception {
        // With the order query required, a 9000 status alone is not enough. The server was never
        // told the order is paid, so the query answers unpaid.
        server.isNeedQueryPayStatus = 1;
        openPay("3");
        PayTask.setNextResultStatus("9000");
        click(view(pay, "yw_pay_confirm"));
        waitForAnswer();
        assertEquals("0 订单未支付", answers.get(0));
    }

    @Test
    public void alipayWebPayOpensThePageAndQueriesOnResume() throws Exception {
        openPay("19");
        click(view(pay, "yw_pay_confirm"));
        waitFor(() -> latestDialog() instanceof WebDialog);
        // The WebView is the first child of the WebDialog's content view.
        WebView web = (WebView) ((ViewGroup) latestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.url() + "page/pay?order=" + orderId(), shadowOf(web).getLastLoadedUrl());
        // The order is marked paid before resuming, so the query run on resume finds it paid.
        server.markPaid(orderId());
        controller.pause().resume();
        // Resuming shows a ProgressDialog while the query runs, and it is dismissed once the
        // answer arrives.
        Dialog loading = latestDialog();
        assertTrue(loading instanceof ProgressDialog);
        waitForAnswer();
        assertEquals("paid " + orderId(), answers.get(0));
        assertFalse(loading.isShowing());
        waitForEvent("onResult 10");
    }

    @Test
    public void alipayWebPayWithoutUrlFails() throws Exception {
        // The server leaves out the pay URL, so the screen answers a failure instead of opening a
        // page.
        server.withoutPayUrl = true;
        openPay("19");
        click(view(pay, "yw_pay_confirm"));
        waitForAnswer();
        assertEquals("-4 支付宝支付URL为空", answers.get(0));
    }

    @Test
    public void sdkHelperChannelsAnswerUnpaid() throws Exception {
        openPay("23", "30");
        // Confirms with the default row, without picking one.
        click(view(pay, "yw_pay_confirm"));
        waitForAnswer();
        assertEquals("-4 支付失败", answers.get(0));
        assertTrue(pay.isFinishing());

        installWeChat();
        pay(null);
        confirm("wechat");
        waitForAnswer();
        assertEquals("-4 支付失败", answers.get(0));
    }

    private void installWeChat() {
        // Registering a package with this name in Robolectric's package manager makes WeChat
        // appear installed to the screen.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(pay.getPackageManager()).installPackage(weChat);
    }

    @Test
    public void weChatNeedsTheAppThenOpensItsPayUrlAndQueriesOnResume() throws Exception {
        openPay("10");
        confirm("wechat");
        // Without WeChat installed, the confirm only shows a toast and sends no answer.
        waitFor(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));

        installWeChat();
        // A second on, so this confirm is not taken as a repeat of the first.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        click(view(pay, "yw_pay_confirm"));
        // The pay URL is opened as an ACTION_VIEW intent rather than in a dialog.
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent browser = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.url() + "page/pay?order=" + orderId(), browser.getDataString());
        // The order was never marked paid, so the query on resume answers unpaid.
        controller.pause().resume();
        waitForAnswer();
        assertEquals("0 订单未支付", answers.get(0));
        waitForEvent("onResult 11");
    }

    @Test
    public void weChatWithARefererOpensTheRefererPage() throws Exception {
        // With a referer set, the pay URL loads in a WebDialog and the value is sent as the
        // Referer header.
        server.referer = "https://game.example/";
        openPay("2");
        installWeChat();
        confirm("wechat");
        waitFor(() -> latestDialog() instanceof WebDialog);
        WebView web = (WebView) ((ViewGroup) latestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.url() + "page/pay?order=" + orderId(), shadowOf(web).getLastLoadedUrl());
        assertEquals("https://game.example/", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void qrCodePayShowsTheCodeUntilItsTimeoutThenQueries() throws Exception {
        openPay("31");
        confirm("code");
        waitFor(() -> latestDialog() instanceof PayCodeDialog);
        Dialog code = latestDialog();
        ViewGroup layout = (ViewGroup) ((ViewGroup) code.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(((BitmapDrawable) ((ImageView) layout.getChildAt(0)).getDrawable()).getBitmap());
        // The caption states a 60 second window.
        assertEquals("请扫码支付，60秒后失效", ((TextView) layout.getChildAt(1)).getText().toString());
        server.markPaid(orderId());
        // Idling the main looper 61 s runs past the window's end. The code dialog closes and the
        // order is queried, and it is found paid because it was marked just before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(code.isShowing());
        waitForAnswer();
        assertEquals("paid " + orderId(), answers.get(0));
    }

    @Test
    public void aNewAccountHasNothingToSpend() throws Exception {
        openPay("6", "4");
        // A new account starts with zero platform balance and zero voucher balance.
        assertEquals("余额：￥0.00", ((TextView) view(pay, "yw_pay_pingtai_yue")).getText().toString());
        assertEquals("余额：0.00", ((TextView) view(pay, "yw_pay_ticket_yue")).getText().toString());
        // The voucher path checks the balance on the screen and only shows a toast.
        confirm("ticket");
        assertEquals("代金券额度不足,请选择其他支付方式！", ShadowToast.getTextOfLatestToast());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The balance path goes to the server, which answers 0 with its insufficient-balance
        // message.
        confirm("pingtai");
        waitForAnswer();
        assertEquals("0 余额不足", answers.get(0));
        waitForEvent("onResult 11");
    }

    @Test
    public void platformBalancePaysByDeducting() throws Exception {
        loginOffering("6");
        // Credits 100 before pay(null) so the 6元 order can be paid from the balance. Afterwards
        // the shown balance is 100 − 6 = 94.00.
        server.credit(username(), 100);
        pay(null);
        confirm("pingtai");
        waitForAnswer();
        assertTrue(answers.get(0).matches("paid YW\\d+"));
        waitForEvent("onResult 10");
        // Reopening the screen fetches the balance again after the deduction.
        pay(null);
        assertEquals("余额：￥94.00", ((TextView) view(pay, "yw_pay_pingtai_yue")).getText().toString());
    }

    @Test
    public void voucherPaysAfterConfirming() throws Exception {
        loginOffering("4");
        server.giveVoucher(username(), 10);
        pay(null);
        confirm("ticket");
        // Confirming the voucher row first opens an AlertDialog with the balance and the amount
        // used. Only its positive button pays.
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("代金券余额：10.00\n本次使用：6", shadowOf(confirmation).getMessage().toString());
        click(confirmation.getButton(AlertDialog.BUTTON_POSITIVE));
        waitForAnswer();
        assertTrue(answers.get(0).startsWith("paid YW"));
    }

    @Test
    public void aPaidQueryKeepsTheReportFieldsWhenAsked() throws Exception {
        server.isNeedQueryPayStatus = 1;
        openPay("19");
        click(view(pay, "yw_pay_confirm"));
        waitFor(() -> latestDialog() instanceof WebDialog);
        server.markPaid(orderId());
        // Calls the query directly instead of through a resume, and it shows its own progress
        // message.
        pay.queryPayResult();
        assertEquals("查询支付结果...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        waitForAnswer();
        UserInfo info = GameCentre.getInstance().getPayInfo();
        // After a paid query the report fields carry the order: 600 for the 6元 order, the product
        // id and name, and state 1.
        assertEquals(600, info.reportMoney);
        assertEquals("gem_60", info.reportGoodsId);
        assertEquals("60钻石", info.reportGoodsName);
        assertEquals(1, info.reportState);
    }
}
