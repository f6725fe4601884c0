/*
 * Exercises the sign-in dialogs as a player uses them: phone entry and code sending with their
 * countdown, phone login success and failures, the agreement links, the voice-code dialog, and
 * registering then signing in with an account. Each test starts the host with launch(), opens the
 * login dialog from the game's button and drives views by their resource names. It then checks
 * toasts, the dialog on top, server events, host events and logs. Countdown tests force the window
 * to end by moving the dialogs' t field back 121 s. They then wait until no timer thread remains
 * beyond those that existed before sending.
 */
package com.lanlevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.text.Spanned;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobads.action.BaiduAction;
import com.sun.net.httpserver.HttpServer;
import com.veldanix.yx.KSManager;
import com.veldanix.yx.TTManager;
import com.veldanix.yx.UCManager;
import com.veldanix.yx.model.config.AppConfig;
import com.veldanix.yx.model.ui.AgreementSpan;
import com.veldanix.yx.model.ui.dialog.PhoneLoginDialog;
import com.veldanix.yx.model.ui.dialog.PhoneNoCodeDialog;
import com.veldanix.yx.model.ui.dialog.SignDialog;
import com.veldanix.yx.model.ui.dialog.WebDialog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The sign-in screens as a player uses them.
 */
public class SignInTest extends HostTestBase {
    private static final String PHONE = "13912345678";

    /**
     * Starts the host, taps the game's login button and returns the dialog it opened.
     */
    private Dialog openLogin() throws Exception {
        launch();
        tap("登录");
        return latestDialog();
    }

    @Test
    public void phoneRulesAndTheCodeCountdown() throws Exception {
        Dialog dialog = openLogin();
        Button send = view(dialog, "yw_bt_login_phone_auth");
        // An empty field and a number that fails the format check are both refused with a toast,
        // and no sendCode reaches the server.
        click(send);
        assertEquals("输入不能为空!", ShadowToast.getTextOfLatestToast());
        type(dialog, "yw_et_login_phone_phone", "10912345678");
        click(send);
        assertEquals("error: 手机号码格式错误!", ShadowToast.getTextOfLatestToast());
        assertFalse(server.events.stream().anyMatch(e -> e.startsWith("sendCode")));

        type(dialog, "yw_et_login_phone_phone", PHONE);
        // Timer threads that already exist, so the final wait can check that the countdown's own
        // threads have ended.
        Set<Thread> timers = timerThreads();
        // Two taps in a row, one direct and one through the helper.
        send.performClick();
        click(send);
        // both replies are in: two more toasts
        waitFor(() -> ShadowToast.shownToastCount() == 4 && !send.isEnabled());
        // The label shows the seconds left. The pattern accepts 110 to 129, leaving slack for the
        // time the replies took.
        assertTrue(send.getText().toString().matches("1[12]\\d秒内有效"));
        assertTrue(server.events.contains("sendCode 0 " + PHONE));
        // Logging in without ticking the agreement is refused with a toast.
        click(view(dialog, "yw_bt_login_phone_login"));
        assertEquals("必须同意协议", ShadowToast.getTextOfLatestToast());

        ((PhoneLoginDialog) dialog).t = System.currentTimeMillis() - 121_000;
        // With t moved back 121 s, the running countdown ends, the button is enabled again and its
        // label returns to the send text.
        waitFor(send::isEnabled);
        assertEquals("获取验证码", send.getText().toString());
        waitFor(() -> timers.containsAll(timerThreads()));
    }

    @Test
    public void aNewPhoneLogsInAndReportsTheRegistration() throws Exception {
        // The recorded actions list is static, so it is cleared first and only this login's
        // actions are compared.
        BaiduAction.actions.clear();
        launch();
        loginByPhone(PHONE);
        // A successful login shows the float ball.
        assertNotNull(floatBall());
        assertEquals(Collections.singletonList("REGISTER"), BaiduAction.actions);
        assertTrue(TTManager.getInstance().registers.contains("phone true"));
        assertTrue(UCManager.getInstance().registers.contains("true"));
        assertTrue(KSManager.getInstance().registers.contains("register"));
    }

    @Test
    public void anExpiredCodeShowsTheTitledTip() throws Exception {
        // A negative lifetime makes any code already expired, so the login gets the expired-code
        // reply.
        server.codeLifetimeMs = -1;
        launch();
        submitPhoneLogin(PHONE);
        // the loading dialog is an AlertDialog too
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog tip = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("验证码过期", tip.getTitle().toString());
        assertEquals("验证码已过期，请重新获取", tip.getMessage().toString());
    }

    @Test
    public void aWrongCodeReopensThePhoneSignInAndFailsTheSignIn() throws Exception {
        Dialog dialog = openLogin();
        type(dialog, "yw_et_login_phone_phone", PHONE);
        type(dialog, "yw_et_login_phone_auth", "000000");
        // Ticks the agreement so the login request is sent.
        click(view(dialog, "yw_iv_login_phone_checked"));
        click(view(dialog, "yw_bt_login_phone_login"));
        // On a wrong code, the dialog is replaced by a new PhoneLoginDialog instead of being
        // reused.
        waitFor(() -> latestDialog() != dialog && latestDialog() instanceof PhoneLoginDialog);
        assertFalse(dialog.isShowing());
        assertTrue(latestDialog().isShowing());
        assertTrue(ShadowLog.getLogsForTag("15SDK").stream().anyMatch(l -> l.msg.equals("登录失败验证码错误")));
        assertEquals(Arrays.asList("onResult 1", "onResult 5"), events());

        // a refusal whose data is plain text, not JSON, ends the same way
        Dialog again = latestDialog();
        // A local HTTP server that replies with a Base64-encoded body whose state code is "0" and
        // whose data is a plain string.
        HttpServer refusing = replying(Base64.getEncoder().encodeToString(
                "{\"state\":{\"code\":\"0\",\"msg\":\"账号已冻结\"},\"data\":\"账号已冻结\"}".getBytes(StandardCharsets.UTF_8)),
                new AtomicReference<>());
        // Points the SDK at that server, so the next login request gets this reply.
        AppConfig.getInstance().setEndpoint(url(refusing));
        type(again, "yw_et_login_phone_phone", PHONE);
        type(again, "yw_et_login_phone_auth", "000000");
        click(view(again, "yw_iv_login_phone_checked"));
        click(view(again, "yw_bt_login_phone_login"));
        waitFor(() -> latestDialog() != again && latestDialog() instanceof PhoneLoginDialog);
        // Stopped only after the reply has been handled.
        refusing.stop(0);
        assertEquals(Arrays.asList("onResult 1", "onResult 5", "onResult 5"), events());
    }

    @Test
    public void theAgreementLinksOpenTheirPages() throws Exception {
        Dialog dialog = openLogin();
        TextView agreement = view(dialog, "yw_iv_login_phone_agreement");
        Spanned text = (Spanned) agreement.getText();
        // The agreement text carries three clickable spans, in the order of the pages array.
        AgreementSpan[] spans = text.getSpans(0, text.length(), AgreementSpan.class);
        String[] pages = {"user_agreement", "user_yinsi", "user_ertongyinsi"};
        assertEquals(3, spans.length);
        for (int i = 0; i < 3; i++) {
            spans[i].onClick(agreement);
            Dialog page = latestDialog();
            assertTrue(page instanceof WebDialog);
            // Each span opens a WebDialog on its page while the login dialog stays shown.
            assertEquals(server.url() + "page/" + pages[i], shadowOf(findWebView(page)).getLastLoadedUrl());
            assertTrue(dialog.isShowing());
        }
    }

    private static WebView findWebView(Dialog dialog) {
        return (WebView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void theVoiceCodeDialogSendsCountsDownAndResumes() throws Exception {
        Dialog login = openLogin();
        type(login, "yw_et_login_phone_phone", PHONE);
        // Opens the voice-code dialog with the phone number already typed in the login dialog.
        click(view(login, "yw_tvt_login_phone_nocode"));
        Dialog voice = latestDialog();
        assertTrue(voice instanceof PhoneNoCodeDialog);
        Button send = view(voice, "yw_bt_phone_nocode_send");
        Set<Thread> timers = timerThreads();
        send.performClick();
        click(send);
        waitFor(() -> ShadowToast.shownToastCount() == 2 && !send.isEnabled());
        // The voice send is logged with first argument 1, where the text-code send used 0.
        assertTrue(server.events.contains("sendCode 1 " + PHONE));
        assertTrue(send.getText().toString().startsWith("再次接收语音验证码("));
        Button loginSend = view(login, "yw_bt_login_phone_auth");
        waitFor(() -> !loginSend.isEnabled());
        // Both dialogs hold the same countdown start, so a send in one also disables the send
        // button in the other.
        assertEquals(((PhoneNoCodeDialog) voice).t, ((PhoneLoginDialog) login).t);

        click(view(voice, "yw_phone_nocode_colse"));
        assertFalse(voice.isShowing());
        click(view(login, "yw_tvt_login_phone_nocode"));
        Dialog resumed = latestDialog();
        // Reopening after closing builds a new dialog that picks up the running countdown, so its
        // send button starts disabled.
        assertNotSame(voice, resumed);
        Button resend = view(resumed, "yw_bt_phone_nocode_send");
        waitFor(() -> !resend.isEnabled());
        click(resend);
        // The tap on the disabled resend comes before this count of two sendCode events.
        assertEquals(2, server.events.stream().filter(e -> e.startsWith("sendCode")).count());

        // once the window is over, every countdown stops
        ((PhoneNoCodeDialog) voice).t = ((PhoneNoCodeDialog) resumed).t = System.currentTimeMillis() - 121_000;
        ((PhoneLoginDialog) login).t = ((PhoneNoCodeDialog) voice).t;
        // Both buttons are enabled again once every dialog's t is past the window.
        waitFor(() -> resend.isEnabled() && loginSend.isEnabled());
        waitFor(() -> timers.containsAll(timerThreads()));
    }

    @Test
    public void registerThenSignInWithTheAccount() throws Exception {
        Dialog login = openLogin();
        click(view(login, "yw_ll_login_phone_register"));
        Dialog register = latestDialog();
        assertTrue(register instanceof SignDialog);
        type(register, "yw_form_first", "player1");
        type(register, "yw_form_second", "secret1");
        click(view(register, "yw_form_submit"));
        // A successful registration replaces the dialog with the sign-in form and shows a toast.
        waitFor(() -> latestDialog() != register);
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());

        Dialog signIn = latestDialog();
        type(signIn, "yw_form_first", "player1");
        type(signIn, "yw_form_second", "wrong-password");
        click(view(signIn, "yw_form_submit"));
        // A wrong password keeps the form open with a toast. Retyping only the password is enough
        // for the next attempt.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(signIn, "yw_form_second", "secret1");
        click(view(signIn, "yw_form_submit"));
        // The correct password ends in the host's login result event and closes the form.
        waitFor(() -> events().contains("onLoginResult 10001"));
        assertFalse(signIn.isShowing());
    }

    @Test
    public void theAccountLinkOpensTheAccountSignIn() throws Exception {
        Dialog login = openLogin();
        // The account link opens the same SignDialog class used for registration, titled for
        // sign-in.
        click(view(login, "yw_ll_login_phone_acc"));
        assertTrue(latestDialog() instanceof SignDialog);
        assertEquals("账号登录", ((TextView) view(latestDialog(), "yw_form_title")).getText().toString());
    }
}
