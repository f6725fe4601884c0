/*
 * Exercises the float ball, its arc menu and the user-centre dialogs as a player uses them. Tests
 * log in by phone, or register an account with no phone bound, then open the centre through
 * DialogController. They tap its entries, forms and lists, checking the dialog on top, pages
 * loaded in WebViews, toasts, stored preferences and the events the test server logged. Taps go
 * through tapView, which first moves the clock a second on. A fresh centre is opened for each
 * entry because tapping one replaces the centre with its page. Server-side changes such as flags
 * or vouchers show only after loginAgain.
 */
package com.lanlevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.GameCentre;
import com.veldanix.yx.model.ui.circlefloat.FloatBall;
import com.veldanix.yx.model.ui.circlefloat.menu.FloatMenu;
import com.veldanix.yx.model.ui.circlefloat.menu.MenuLayout;
import com.veldanix.yx.model.ui.circlefloat.menu.MenuItem;
import com.veldanix.yx.model.ui.dialog.BindPhoneDialog;
import com.veldanix.yx.model.ui.dialog.RealNameDialog;
import com.veldanix.yx.model.ui.dialog.ResetPasswordDialog;
import com.veldanix.yx.model.ui.dialog.WebDialog;
import com.veldanix.yx.model.ui.floatdialog.AccountDialog;
import com.veldanix.yx.model.ui.floatdialog.FloatDialog;
import com.veldanix.yx.model.ui.floatdialog.GiftDetailDialog;
import com.veldanix.yx.model.ui.floatdialog.GiftDialog;
import com.veldanix.yx.model.ui.floatdialog.TicketDialog;
import com.veldanix.yx.model.ui.floatdialog.UnbindPhoneDialog;
import com.veldanix.yx.model.ui.floatdialog.WechatDialog;
import com.veldanix.yx.model.utils.CommonUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The float ball and the user centre as a player uses them.
 */
public class UserCentreTest extends HostTestBase {
    private static final String PHONE = "13912345678";

    private void loggedIn() throws Exception {
        launch();
        loginByPhone(PHONE);
    }

    /**
     * Switches account and logs in again, so that the login reply gives what the server now holds.
     */
    private void loginAgain() throws Exception {
        // Waits for the switch's host event before logging in again.
        tap("切换账号");
        waitForEvent("onResult 42");
        loginByPhone(PHONE);
    }

    /**
     * Taps a view the way a player would, past the user centre's fast-click guard.
     */
    private static void tapView(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        click(view);
    }

    private Dialog centre() {
        // Opens the user centre directly on the game activity, without going through the float
        // menu.
        DialogController.getInstance().showUserCentre(game);
        return latestDialog();
    }

    private Dialog accountPanel() {
        // Each call opens a fresh centre and taps its account entry.
        tapView(view(centre(), "yw_buoy_acc"));
        return latestDialog();
    }

    private static void touch(View view, int action, float x, float y) {
        // Builds the event with zero down and event times and no meta state, and dispatches it
        // straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private FloatMenu floatMenu() {
        // Null when no FloatMenu window is showing, which tests use to see that the menu has
        // closed.
        return window(FloatMenu.class);
    }

    @Test
    public void theBallDragsToAnEdgeAndItsMenuOpensTheUserCentre() throws Exception {
        loggedIn();
        FloatBall ball = floatBall();
        int startY = ball.posY;
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        // Drags 100 px down and a full screen width right, past the edge.
        touch(ball, MotionEvent.ACTION_MOVE, 10 + ball.screenWidth, 110);
        touch(ball, MotionEvent.ACTION_UP, 10 + ball.screenWidth, 110);
        // The drag is clamped so the ball sits flush with the right edge: posX = screenWidth −
        // width. posY moves by 110 − 10 = 100.
        assertEquals(ball.screenWidth - ball.getWidth(), ball.posX);
        assertEquals(startY + 100, ball.posY);

        // A down and an up at one point with no move count as a tap and open the menu.
        touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
        touch(ball, MotionEvent.ACTION_UP, 5, 5);
        waitFor(() -> floatMenu() != null);
        FloatMenu menu = floatMenu();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) menu.getLayoutParams();
        // At the right edge, the menu is placed so its right side meets the screen edge.
        assertEquals(ball.screenWidth - menu.getSize(), params.x);
        ViewGroup items = (ViewGroup) menu.getChildAt(1);
        View item = items.getChildAt(0);
        // Item layout happens on a later pass, so the test waits for a nonzero width.
        waitFor(() -> item.getWidth() > 0);
        assertTrue("the item opens on the side away from the edge", item.getLeft() < menu.getSize() / 2);

        // Tapping the item opens the user centre, closes the menu and leaves the ball visible.
        tapView(item);
        assertTrue(latestDialog() instanceof FloatDialog);
        assertNull(floatMenu());
        assertEquals(View.VISIBLE, ball.getVisibility());

        // Switching account from the centre removes the ball.
        tapView(view(latestDialog(), "yw_switch_acc"));
        waitForEvent("onResult 42");
        assertNull(floatBall());
    }

    @Test
    public void theBallIsBackInSightAfterAPauseWithItsMenuOpen() throws Exception {
        loggedIn();
        tapView(floatBall());
        waitFor(() -> floatMenu() != null);
        // Pausing with the menu open closes the menu, and the ball is visible again after resume.
        controller.pause().resume();
        assertNull(floatMenu());
        assertEquals(View.VISIBLE, floatBall().getVisibility());
    }

    @Test
    public void theMenuOpensOnTheArcForEachOfTheNinePositions() throws Exception {
        loggedIn();
        FloatBall ball = floatBall();
        // A separate menu on the logged-in ball with one no-op item, so each direction can be laid
        // out and measured on its own.
        FloatMenu menu = new FloatMenu(game, ball, 48, ball);
        menu.addMenuItem(new MenuItem(ball.getDrawable()) {
            @Override
            public void perform() {
            }
        });
        int size = menu.getSize();
        ViewGroup items = (ViewGroup) menu.getChildAt(1);
        // position, the ball's place (or -1 for one layoutAtEdge never picks), gravity, the item's angle
        int[][] cases = {
                {1, 0, 0, Gravity.LEFT | Gravity.TOP, 45},
                {2, -1, -1, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 90},
                {3, 300, 0, Gravity.RIGHT | Gravity.TOP, 135},
                {4, 0, 200, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0},
                {5, -1, -1, Gravity.CENTER, 0},
                {6, 300, 200, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 180},
                {7, 0, 440, Gravity.LEFT | Gravity.BOTTOM, 315},
                {8, -1, -1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 270},
                {9, 300, 440, Gravity.BOTTOM | Gravity.RIGHT, 225},
        };
        for (int[] c : cases) {
            // Only positions that layoutAtEdge can pick are checked through it, after first
            // placing the ball at that spot.
            if (c[1] >= 0) {
                ball.posX = c[1];
                ball.posY = c[2];
                assertEquals(c[0], menu.layoutAtEdge(new WindowManager.LayoutParams()));
            }
            // setDirection sets the items container's gravity, and layoutItems then places the
            // item for that direction.
            menu.setDirection(c[0]);
            assertEquals(c[0] + "", c[3], ((FrameLayout.LayoutParams) items.getLayoutParams()).gravity);
            ((MenuLayout) items).layoutItems(c[0], 0);
            // Measured and laid out by hand at the menu's size, so the item's bounds are known
            // without a window.
            items.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
            items.layout(0, 0, size, size);
            View item = items.getChildAt(0);
            // Positions 1 to 9 read row by row as a 3x3 grid. Position 6 gives column 2 and row 1,
            // so the centre sits at (size − 24, size / 2).
            int column = (c[0] - 1) % 3;
            int row = (c[0] - 1) / 3;
            double cx = column == 0 ? 24 : column == 1 ? size / 2.0 : size - 24;
            double cy = row == 0 ? 24 : row == 1 ? size / 2.0 : size - 24;
            // atan2 on screen coordinates, where y grows downward, so 90 degrees is straight below
            // the centre.
            double angle = Math.toDegrees(Math.atan2((item.getTop() + item.getBottom()) / 2.0 - cy,
                    (item.getLeft() + item.getRight()) / 2.0 - cx));
            // Adding 360 and 1 before the final modulo maps errors from −1 to 1 degree into 0..2.
            // An item at 44.2 degrees for 45 gives (−0.8 + 361) % 360 = 0.2, which passes the
            // delta of 2.
            assertEquals(c[0] + "", 0, ((angle - c[4]) % 360 + 360 + 1) % 360, 2);
        }
    }

    @Test
    public void theUserCentreShowsTheAccountAndEachEntryLogsAndOpensItsPage() throws Exception {
        loggedIn();
        String name = GameCentre.getInstance().getUserInfo().profile.getUsername();
        Dialog plain = centre();
        assertEquals(name, text(plain, "yw_acc_name"));
        // Before any server flags, vip and ticket are hidden and the notice label has no count.
        assertEquals(View.GONE, view(plain, "yw_buoy_vip").getVisibility());
        assertEquals(View.GONE, view(plain, "yw_buoy_ticket").getVisibility());
        assertEquals("通知", text(plain, "yw_acc_inf"));
        assertEquals(View.VISIBLE, view(plain, "yw_buoy_redpoint").getVisibility());

        // Flags and a voucher set on the server reach the client only through the next login
        // reply, hence loginAgain.
        server.setFlags(name, 1, 3);
        server.giveVoucher(name, 10);
        loginAgain();
        Dialog centre = centre();
        assertEquals("通知 (3)", text(centre, "yw_acc_inf"));
        assertEquals(View.VISIBLE, view(centre, "yw_buoy_vip").getVisibility());
        assertEquals(View.VISIBLE, view(centre, "yw_buoy_ticket").getVisibility());

        // Each row gives the entry's view id, the id expected in the server's logEvent, and either
        // the dialog class it opens or the page name its WebView loads.
        Object[][] entries = {
                {"yw_buoy_acc", "15", AccountDialog.class}, {"yw_buoy_gift", "16", GiftDialog.class},
                {"yw_buoy_gonggao", "17", "gonggao"}, {"yw_buoy_service", "18", "service"},
                {"yw_buoy_taiyiss", "19", WechatDialog.class}, {"yw_buoy_game", "20", "game"},
                {"yw_buoy_vip", "21", "vip"}, {"yw_acc_inf", "14", "notice"}, {"yw_buoy_ticket", "26", TicketDialog.class},
        };
        for (Object[] entry : entries) {
            // A fresh centre each time, since the previous tap replaced it with a page.
            tapView(view(centre(), (String) entry[0]));
            Dialog page = latestDialog();
            if (entry[2] instanceof Class) {
                assertEquals(entry[2], page.getClass());
            } else {
                WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
                assertEquals(server.url() + "page/" + entry[2], shadowOf(web).getLastLoadedUrl());
            }
            // The event is logged asynchronously, so the test polls for it.
            waitFor(() -> server.events.contains("logEvent " + entry[1] + " 10001"));
        }

        // Setting this preference hides the red point on the next centre.
        CommonUtils.putBoolean(game, "isShowRedPoint", true);
        assertEquals(View.GONE, view(centre(), "yw_buoy_redpoint").getVisibility());
    }

    @Test
    public void realNameFromTheAccountPanel() throws Exception {
        loggedIn();
        Dialog panel = accountPanel();
        // A new phone account is not yet verified and has a phone bound, so the bind row offers a
        // change.
        assertEquals("去认证", text(panel, "yw_buoy_acc_realname"));
        assertEquals("去更换", text(panel, "yw_buoy_acc_bind"));
        click(view(panel, "yw_buoy_acc_realname"));
        Dialog realName = latestDialog();
        assertTrue(realName instanceof RealNameDialog);
        type(realName, "yw_form_first", "张三");
        type(realName, "yw_form_second", "110101199001011234");
        click(view(realName, "yw_form_submit"));
        // Submitting the details fires the host event and returns to the account panel, now marked
        // verified.
        waitForEvent("onResult 27");
        Dialog certified = latestDialog();
        assertTrue(certified instanceof AccountDialog);
        assertEquals("已认证", text(certified, "yw_buoy_acc_realname"));
        // Tapping the row again once verified only shows a toast.
        click(view(certified, "yw_buoy_acc_realname"));
        assertEquals("您已实名！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Registers and signs in an account with no phone bound, through the account dialogs.
     */
    private void accountLogin() throws Exception {
        launch();
        tap("登录");
        click(view(latestDialog(), "yw_ll_login_phone_register"));
        Dialog register = latestDialog();
        type(register, "yw_form_first", "player1");
        type(register, "yw_form_second", "secret1");
        click(view(register, "yw_form_submit"));
        // Waits for the register dialog to be replaced by the sign-in form.
        waitFor(() -> latestDialog() != register);
        Dialog login = latestDialog();
        type(login, "yw_form_first", "player1");
        type(login, "yw_form_second", "secret1");
        click(view(login, "yw_form_submit"));
        waitForEvent("onLoginResult 10001");
    }

    @Test
    public void bindAPhoneFromTheAccountPanel() throws Exception {
        accountLogin();
        Dialog panel = accountPanel();
        // An account without a phone offers binding rather than changing.
        assertEquals("去绑定", text(panel, "yw_buoy_acc_bind"));
        click(view(panel, "yw_buoy_acc_bind"));
        Dialog bind = latestDialog();
        assertTrue(bind instanceof BindPhoneDialog);
        type(bind, "yw_form_first", PHONE);
        click(view(bind, "yw_form_code"));
        // Waits for the code the server sent, then types it back.
        waitFor(() -> server.lastCode(PHONE) != null);
        type(bind, "yw_form_second", server.lastCode(PHONE));
        click(view(bind, "yw_form_submit"));
        // A successful bind returns to the account panel, which now offers a change.
        waitFor(() -> latestDialog() instanceof AccountDialog);
        assertEquals("去更换", text(latestDialog(), "yw_buoy_acc_bind"));
    }

    @Test
    public void changeThePasswordAndHideTheRedDot() throws Exception {
        accountLogin();
        Dialog panel = accountPanel();
        // The password red dot shows before any change.
        assertEquals(View.VISIBLE, view(panel, "yw_buoy_acc_redpoint").getVisibility());
        click(view(panel, "yw_buoy_acc_change"));
        // Opening the change form stores the red-point preference right away.
        assertTrue(CommonUtils.getBoolean(game, "isShowRedPoint"));
        Dialog reset = latestDialog();
        assertTrue(reset instanceof ResetPasswordDialog);
        type(reset, "yw_form_first", "not-it");
        type(reset, "yw_form_second", "secret2");
        click(view(reset, "yw_form_submit"));
        // A wrong old password is refused with a toast and the form stays open.
        waitFor(() -> "旧密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(reset, "yw_form_first", "secret1");
        click(view(reset, "yw_form_submit"));
        waitFor(() -> latestDialog() instanceof AccountDialog);
        // After a successful change, the panel hides the dot.
        assertEquals(View.GONE, view(latestDialog(), "yw_buoy_acc_redpoint").getVisibility());
    }

    @Test
    public void unbindThePhone() throws Exception {
        loggedIn();
        click(view(accountPanel(), "yw_buoy_acc_bind"));
        Dialog unbind = latestDialog();
        assertTrue(unbind instanceof UnbindPhoneDialog);
        View send = view(unbind, "yw_bt_unbind_phone_auth");
        // Same checks as the login send: empty and badly formatted numbers are refused with a
        // toast.
        click(send);
        assertEquals("输入不能为空!", ShadowToast.getTextOfLatestToast());
        type(unbind, "yw_et_unbind_phone_phone", "1391234");
        click(send);
        assertEquals("error: 手机号码格式错误!", ShadowToast.getTextOfLatestToast());
        type(unbind, "yw_et_unbind_phone_phone", PHONE);
        click(send);
        waitFor(() -> server.lastCode(PHONE) != null && !send.isEnabled());
        // The countdown label, which the pattern limits to 110 to 129 seconds left.
        assertTrue(text(unbind, "yw_bt_unbind_phone_auth").matches("1[12]\\d秒内有效"));

        type(unbind, "yw_et_unbind_phone_auth", "000000");
        click(view(unbind, "yw_tv_unbind_phone_bind"));
        // A wrong code is refused with a toast and the dialog stays open.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(unbind, "yw_et_unbind_phone_auth", server.lastCode(PHONE));
        click(view(unbind, "yw_tv_unbind_phone_bind"));
        waitFor(() -> !unbind.isShowing());
        // The correct code unbinds the phone: the dialog closes and the user is marked unbound.
        assertFalse(GameCentre.getInstance().getUserInfo().bound);
        Dialog panel = accountPanel();
        assertEquals("去绑定", text(panel, "yw_buoy_acc_bind"));

        // Opened directly, the unbind dialog's ignore link leads back to the account panel.
        DialogController.getInstance().showDialog(game, DialogController.FLOAT_DIALOG_TYPE.UNBIND, null);
        click(view(latestDialog(), "yw_tv_unbind_phone_ignore_now"));
        assertTrue(latestDialog() instanceof AccountDialog);
    }

    @Test
    public void giftsPageByFiveClaimAndCopy() throws Exception {
        loggedIn();
        tapView(view(centre(), "yw_buoy_gift"));
        GiftDialog gifts = (GiftDialog) latestDialog();
        ListView list = view(gifts, "yw_buoy_gift_list");
        // Waits for the first page of the list.
        waitFor(() -> list.getAdapter().getCount() == 6);
        // First visible 1 plus 5 visible equals the total of 6, so the end is in view and the idle
        // state that follows loads the next page.
        gifts.onScroll(list, 1, 5, 6);
        gifts.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // settling on the footer again while that page loads asks for no other page
        gifts.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page brings the count to 7 with no footer left. A further idle at the end
        // then leaves page at 2, so no third load starts.
        waitFor(() -> list.getAdapter().getCount() == 7);
        assertEquals(0, list.getFooterViewsCount());
        gifts.onScroll(list, 2, 5, 7);
        gifts.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, gifts.page);

        // Builds the first row's view from the adapter in order to tap its claim button.
        View row = list.getAdapter().getView(0, null, list);
        click(row.findViewById(game.getResources().getIdentifier("yw_gift_get", "id", game.getPackageName())));
        waitFor(() -> latestDialog() instanceof GiftDetailDialog);
        Dialog detail = latestDialog();
        String code = text(detail, "yw_buoy_gift_show_content");
        // The detail dialog shows the claimed code, and copying puts it on the clipboard.
        assertTrue(code.startsWith("GIFT"));
        assertEquals("新手礼包", text(detail, "yw_buoy_gift_show_name"));
        assertEquals("金币x1000，体力x50", text(detail, "yw_buoy_gift_show_dec"));
        click(view(detail, "yw_buoy_gift_show_copy"));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getText().toString());
        ((TextView) view(detail, "yw_buoy_gift_show_content")).setText(" ");
        // A blank code is refused with a toast instead of being copied.
        click(view(detail, "yw_buoy_gift_show_copy"));
        assertEquals("暂无可复制礼包码", ShadowToast.getTextOfLatestToast());

        // Going back loads the list again, and the claimed gift now shows as claimed.
        click(view(detail, "yw_buoy_gift_show_back"));
        ListView again = view(latestDialog(), "yw_buoy_gift_list");
        waitFor(() -> again.getAdapter().getCount() == 6);
        View claimed = again.getAdapter().getView(0, null, again);
        assertEquals("已领取", ((TextView) claimed.findViewById(game.getResources().getIdentifier("yw_gift_get", "id", game.getPackageName()))).getText().toString());
    }

    @Test
    public void vouchersGreetTheUserAndPage() throws Exception {
        loggedIn();
        // Seven vouchers, so the list needs a second page.
        for (int i = 0; i < 7; i++) {
            server.giveVoucher(GameCentre.getInstance().getUserInfo().profile.getUsername(), 10);
        }
        loginAgain();
        tapView(view(centre(), "yw_buoy_ticket"));
        TicketDialog tickets = (TicketDialog) latestDialog();
        String name = GameCentre.getInstance().getUserInfo().profile.getUsername();
        Spanned greeting = (Spanned) ((TextView) view(tickets, "yw_buoy_ticket_txt")).getText();
        assertEquals("您好，用户" + name + "！以下是您的代金券详情：", greeting.toString());
        // The user's name in the greeting is covered by the first ForegroundColorSpan, in orange.
        ForegroundColorSpan orange = greeting.getSpans(0, greeting.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.parseColor("#FE3E00"), orange.getForegroundColor());
        assertEquals(name, greeting.subSequence(greeting.getSpanStart(orange), greeting.getSpanEnd(orange)).toString());
        ListView list = view(tickets, "yw_buoy_ticket_list");
        waitFor(() -> list.getAdapter().getCount() == 6);
        tickets.onScroll(list, 1, 5, 6);
        tickets.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getCount() == 7);

        // With the server stopped, the voucher dialog closes once its load fails.
        server.stop();
        tapView(view(centre(), "yw_buoy_ticket"));
        Dialog failed = latestDialog();
        waitFor(() -> !failed.isShowing());
    }

    @Test
    public void theOfficialAccountShowsItsNameAndQrImage() throws Exception {
        loggedIn();
        tapView(view(centre(), "yw_buoy_taiyiss"));
        Dialog wechat = latestDialog();
        Spanned tip = (Spanned) ((TextView) view(wechat, "yw_buoy_ggh_txt")).getText();
        ForegroundColorSpan red = tip.getSpans(0, tip.length(), ForegroundColorSpan.class)[0];
        // The account name in the tip is the text under the first coloured span.
        assertEquals("星河乐园官方", tip.subSequence(tip.getSpanStart(red), tip.getSpanEnd(red)).toString());
        ImageView qr = view(wechat, "yw_buoy_ggh_img");
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);

        // Clearing both fields makes the next dialog fall back to a default name and image.
        GameCentre.getInstance().getUserInfo().wechatAccount = "";
        GameCentre.getInstance().getUserInfo().qrCodeUrl = "";
        tapView(view(centre(), "yw_buoy_taiyiss"));
        Dialog fallback = latestDialog();
        Spanned plain = (Spanned) ((TextView) view(fallback, "yw_buoy_ggh_txt")).getText();
        ForegroundColorSpan span = plain.getSpans(0, plain.length(), ForegroundColorSpan.class)[0];
        assertEquals("星河乐园", plain.subSequence(plain.getSpanStart(span), plain.getSpanEnd(span)).toString());
        // The fallback image is set as the view's background rather than loaded as a drawable.
        assertNotNull(view(fallback, "yw_buoy_ggh_img").getBackground());
    }
}
