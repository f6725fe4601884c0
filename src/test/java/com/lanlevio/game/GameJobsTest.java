/*
 * Drives each plug-in job through the example game's buttons and dialogs, then checks the result
 * events the platform recorded in order, together with the stored logout flag, the game's windows
 * and what the local server received. Every test starts from the state HostTestBase resets. Most
 * tests launch and wait for init, then log in by phone before the job under test. Server failures
 * are staged either by stopping the server or by pointing a URL at port 1 on 127.0.0.1.
 */
package com.lanlevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.GameCentre;
import com.veldanix.yx.model.config.AppConfig;
import com.veldanix.yx.model.ui.Activity.PayActivity;
import com.veldanix.yx.model.ui.dialog.PhoneLoginDialog;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The plug-in's jobs as the example host runs them.
 */
public class GameJobsTest extends HostTestBase {

    @Test
    public void initReachesTheServerWithTheMetaDataKeysAndReportsOne() throws Exception {
        // Init must leave exactly one event, set isInit, fill AppConfig with the game id and app
        // key, and leave the stored logout flag false.
        launch();
        assertEquals(Arrays.asList("onResult 1"), events());
        assertTrue(SDKUtils.isInit);
        assertEquals("1001", AppConfig.getInstance().getGameId());
        assertEquals("example-app-key", AppConfig.getInstance().getAppKey());
        assertFalse(logoutFlag());
    }

    @Test
    public void initFailsWithTwoWhenTheServerIsDown() throws Exception {
        // Overrides the endpoint that startServer set, before launch, so init's request goes to
        // port 1 and the test expects result 2 with isInit left false.
        AppConfig.getInstance().setEndpoint("http://127.0.0.1:1/");
        launch();
        assertEquals(Arrays.asList("onResult 2"), events());
        assertFalse(SDKUtils.isInit);
    }

    @Test
    public void aLogoutLeftByTheLastSessionIsReportedFirst() throws Exception {
        // The flag is stored before launch so the plug-in sees it at start; two "onResult 1"
        // events are expected and the flag must be cleared afterwards.
        setLogoutFlag(true);
        launch();
        waitFor(() -> events().size() == 2);
        assertEquals(Arrays.asList("onResult 1", "onResult 1"), events());
        assertFalse(logoutFlag());
    }

    @Test
    public void loginEndsWithTheUidTheServerGave() throws Exception {
        launch();
        loginByPhone("13912345678");
        // Index 1 because index 0 holds the init result.
        assertEquals("onLoginResult 10001", events().get(1));
    }

    @Test
    public void loginAskedBeforeInitRunsOnceInitSucceeds() throws Exception {
        // created only: the init reply waits in the main looper while the game asks for login
        controller = Robolectric.buildActivity(com.lanlevio.example.GameActivity.class).create();
        game = controller.get();
        // The activity was only created and the looper not idled, so this tap comes before init
        // completes; the flag shows the request was held, and the phone login dialog must be
        // showing once init reports 1.
        tap("登录");
        assertTrue(SDKUtils.isLoginBeforeInit);
        waitForEvent("onResult 1");
        assertTrue(latestDialog() instanceof PhoneLoginDialog);
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void aFailedUserInfoCheckGivesFive() throws Exception {
        launch();
        // Only the verify URL is broken, after init succeeded, so the phone login still reaches
        // the server and just the later check fails.
        com.lanlevio.platfrom.core.YZXSDK.getInstance().setVerifyUrl("http://127.0.0.1:1/ctoken");
        submitPhoneLogin("13912345678");
        waitForEvent("onResult 5");
    }

    @Test
    public void anUnreadableUserInfoCheckGivesFive() throws Exception {
        // A separate server that answers every request with the fixed body shown; the check is
        // pointed at it after launch.
        HttpServer check = replying("%E4%B", new AtomicReference<>());
        launch();
        com.lanlevio.platfrom.core.YZXSDK.getInstance().setVerifyUrl(url(check) + "ctoken");
        submitPhoneLogin("13912345678");
        waitForEvent("onResult 5");
        // Stopped here because stopServer only stops the SDK server.
        check.stop(0);
    }

    @Test
    public void logoutReportsEightAndStoresTheFlag() throws Exception {
        launch();
        loginByPhone("13912345678");
        // Events 0 and 1 are init and login, so logout's two events are checked at indexes 2 and
        // 3; the float ball must also be gone from the game's window manager.
        tap("注销");
        waitForEvent("onResult 8");
        assertEquals(Arrays.asList("onLogout", "onResult 8"), events().subList(2, 4));
        assertTrue(logoutFlag());
        assertNull(floatBall());
    }

    @Test
    public void aFailedSignOutGivesNine() throws Exception {
        launch();
        loginByPhone("13912345678");
        // With the server stopped, the sign-out request fails: the result is 9 and no onLogout is
        // reported, yet the logout flag is still stored.
        server.stop();
        tap("注销");
        waitForEvent("onResult 9");
        assertTrue(logoutFlag());
        assertFalse(events().contains("onLogout"));
    }

    @Test
    public void switchAccountReportsLogoutThenFortyTwo() throws Exception {
        launch();
        loginByPhone("13912345678");
        tap("切换账号");
        waitForEvent("onResult 42");
        assertEquals(Arrays.asList("onLogout", "onResult 42"), events().subList(2, 4));
        assertTrue(logoutFlag());
    }

    @Test
    public void switchFromTheUserCentreAndItsFailure() throws Exception {
        launch();
        loginByPhone("13912345678");
        // Switching from the user centre must also dismiss that dialog; the second half logs in
        // again and stops the server, so a switch from the game's button gives 36.
        DialogController.getInstance().showUserCentre(game);
        view(latestDialog(), "yw_switch_acc").performClick();
        waitForEvent("onResult 42");
        assertFalse(latestDialog().isShowing());

        loginByPhone("13912345678");
        server.stop();
        tap("切换账号");
        waitForEvent("onResult 36");
    }

    @Test
    public void payOpensThePayScreenAndAPaidOrderGivesTen() throws Exception {
        launch();
        loginByPhone("13912345678");
        // Credits 6 to the logged-in user on the server so the order can be paid; the pay screen
        // is then built from the intent the plug-in started, because Robolectric does not launch
        // started activities by itself.
        server.credit(GameCentre.getInstance().getUserInfo().profile.getUsername(), 6);
        tap("支付6元");
        assertTrue(events().get(2).startsWith("onPayOrder YZX"));
        PayActivity pay = openPayScreen().get();
        assertEquals("60钻石", ((TextView) view(pay, "yw_pay_product")).getText().toString());
        assertEquals("6元", ((TextView) view(pay, "yw_pay_price")).getText().toString());
        view(pay, "yw_pay_pingtai_rl").performClick();
        view(pay, "yw_pay_confirm").performClick();
        waitForEvent("onResult 10");
        assertTrue(pay.isFinishing());
    }

    @Test
    public void anUnpaidOrderGivesEleven() throws Exception {
        launch();
        loginByPhone("13912345678");
        // No credit this time, so confirming leaves the order unpaid: 11 is expected and 10 never
        // appears.
        tap("支付6元");
        PayActivity pay = openPayScreen().get();
        view(pay, "yw_pay_confirm").performClick();
        waitForEvent("onResult 11");
        assertFalse(events().contains("onResult 10"));
    }

    @Test
    public void roleDataReachesTheServerAsTheChannelsType() throws Exception {
        launch();
        loginByPhone("13912345678");
        tap("提交角色");
        waitForEvent("onResult 37");
        assertTrue(events().contains("submitInfo 3"));
        // The first role the server received must carry dataType "2" and the role and user fields
        // the game submitted.
        JSONObject role = server.roles.get(0);
        assertEquals("2", role.getString("dataType"));
        assertEquals("role1", role.getString("roleID"));
        assertEquals("勇者", role.getString("roleName"));
        assertEquals("openid1", role.getString("userID"));

        // A direct submit with type "1" is expected to report submitInfo 1 without sending
        // anything, so the server still holds one role.
        SDKUtils.getInstance().submit(new com.lanlevio.platfrom.core.plugin.analytics.YZXAnalyticsParams(
                "1", "openid1", "s1", "一区", "role1", "勇者", "10", "1", "0"));
        assertTrue(events().contains("submitInfo 1"));
        assertEquals(1, server.roles.size());
    }

    @Test
    public void roleDataRefusedGivesThirtyEight() throws Exception {
        launch();
        // No login first, so the role submission is expected to give 38.
        tap("提交角色");
        waitForEvent("onResult 38");
    }

    @Test
    public void exitAsksFirstAndOnlyConfirmingExits() throws Exception {
        launch();
        tap("退出");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button must keep the game open without toExit; only the positive button
        // exits and finishes the activity.
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(game.isFinishing());
        assertFalse(events().contains("toExit"));
        tap("退出");
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(events().contains("toExit"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void theFloatBallFollowsTheGamesLifecycleOnceLoggedIn() throws Exception {
        launch();
        // A pause and resume before login must show no ball; after login, pause removes it and
        // resume adds it back.
        controller.pause().resume();
        assertNull(floatBall());
        loginByPhone("13912345678");
        assertNotNull(floatBall());
        controller.pause();
        assertNull(floatBall());
        controller.resume();
        assertNotNull(floatBall());
    }

    @Test
    public void certificationResultReachesTheHost() throws Exception {
        launch();
        loginByPhone("13912345678");
        DialogController.getInstance().showRealNameDialog(game, false);
        Dialog dialog = latestDialog();
        // On the same dialog, a 10-digit second field is expected to give 28 and an 18-digit one
        // 27.
        type(dialog, "yw_form_first", "张三");
        type(dialog, "yw_form_second", "1101011990");
        view(dialog, "yw_form_submit").performClick();
        waitForEvent("onResult 28");
        type(dialog, "yw_form_second", "110101199001011234");
        view(dialog, "yw_form_submit").performClick();
        waitForEvent("onResult 27");
    }

    @Test
    public void supportedMethodsIgnoreCase() {
        ChannelGameUser user = new ChannelGameUser();
        // isSupportMethod must accept these names whatever their case and reject each name in the
        // second list.
        for (String type : new String[]{"initdsbridge", "LOGIN", "Pay", "savedata", "Toast", "logout", "rewardVideo"}) {
            assertTrue(type, user.isSupportMethod(type));
        }
        for (String type : new String[]{"IsHasMethod", "UserCenter", "share", "Unknown"}) {
            assertFalse(type, user.isSupportMethod(type));
        }
    }
}
