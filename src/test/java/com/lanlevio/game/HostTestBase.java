/*
 * Gives each Robolectric test a fresh plug-in and a running local SDK server, plus helpers that
 * act like a player: tapping the game's buttons by label, filling dialog fields by resource name,
 * and idling the main looper until an expected event appears. Before each test, startServer resets
 * static and singleton fields by reflection, clears the recorded events, and points AppConfig and
 * the verify URL at the new server; stopServer stops it afterwards. Checks read the event list
 * YZXSDK records, the game's window manager and the shared preferences that hold the logout flag.
 */
package com.lanlevio.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevio.example.GameActivity;
import com.sun.net.httpserver.HttpServer;
import com.lanlevio.platfrom.core.YZXSDK;
import com.veldanix.server.SdkServer;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.GameCentre;
import com.veldanix.yx.model.config.AppConfig;
import com.veldanix.yx.model.ui.Activity.PayActivity;
import com.veldanix.yx.model.ui.circlefloat.FloatBall;
import com.veldanix.yx.model.utils.CommonUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Runs the plug-in as a game does: the example GameActivity on the YZX stand-in, against the SDK
 * server stand-in on 127.0.0.1. The singletons the JVM keeps between tests start fresh each time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    protected SdkServer server;
    protected ActivityController<GameActivity> controller;
    protected GameActivity game;

    @Before
    public void startServer() throws Exception {
        // These resets run before any test code, so the game built later by launch sees no init,
        // login or logout from an earlier test. lastClickTime goes back to 0 so a test's first tap
        // is never swallowed by isFastClick.
        SDKUtils.instance = null;
        SDKUtils.isInit = false;
        SDKUtils.isLogout = false;
        SDKUtils.isLoginBeforeInit = false;
        set(GameCentre.getInstance(), "userInfo", new UserInfo());
        set(GameCentre.getInstance(), "activity", null);
        set(GameCentre.getInstance(), "floatBall", null);
        set(DialogController.getInstance(), "currentDialog", null);
        set(CommonUtils.class, "lastClickTime", 0L);
        set(YZXSDK.getInstance(), "proxies", new ArrayList<>());
        VeldanixCallBackManager.setSignInCallback(null);
        VeldanixCallBackManager.setPayCallback(null);
        // Clears the list every assertion reads, so indexes such as events().get(1) count from
        // this test's init.
        YZXSDK.getInstance().events.clear();
        server = new SdkServer("example-app-key");
        // start() returns the base URL, which becomes the endpoint; the token check goes to the
        // same server under "ctoken".
        String url = server.start();
        AppConfig.getInstance().setEndpoint(url);
        YZXSDK.getInstance().setVerifyUrl(url + "ctoken");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // A Class target sets a static field (null instance); any other target sets the field on
        // that object. getDeclaredField ignores superclasses, so the name must be declared on that
        // exact class.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof Class ? null : target, value);
    }

    /**
     * A server on 127.0.0.1 that answers every request with reply and keeps the last request's body.
     */
    public static HttpServer replying(String reply, AtomicReference<String> body) throws IOException {
        // Port 0 lets the system pick a free port; url() reads it back from the bound address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, not the character count, so the reply
            // matches the header; closing the exchange completes the response.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * The live threads of java.util.Timer, which names them Timer-N.
     */
    protected static Set<Thread> timerThreads() {
        // Filters every live thread by name, so any thread whose name starts with that prefix is
        // included.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-"))
                .collect(Collectors.toSet());
    }

    protected List<String> events() {
        return YZXSDK.getInstance().events;
    }

    /**
     * Runs the main looper until condition holds (replies arrive on OkHttp's threads), 10 s at most.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round idles the looper before checking, so a condition that is already true returns
        // after one idle; past 10 s the assertion fails the test with "timed out waiting".
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected void waitForEvent(final String event) throws Exception {
        waitFor(() -> events().contains(event));
    }

    /**
     * Starts the game and waits for the plug-in's init result.
     */
    protected GameActivity launch() throws Exception {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        // Either init result ends the wait, so launch returns on success or failure and the test
        // asserts which one came.
        waitFor(() -> events().contains("onResult 1") || events().contains("onResult 2"));
        return game;
    }

    protected void tap(String gameAction) {
        // Searches only the game's own decor view, depth first, for the first text view whose text
        // equals the label.
        click(findByText(game.getWindow().getDecorView(), gameAction));
    }

    protected static void click(View view) {
        view.performClick();
        // Idling after the click runs what it posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View findByText(View view, String text) {
        // contentEquals compares against the view's CharSequence, so styled text matches too; a
        // Button is a TextView, so button labels such as "退出" are found.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Dialog dialog, String id) {
        // Looks the id up by name in the dialog's own package, as ResUtils.getViewId does, so the
        // test needs no R class.
        return (T) dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Activity activity, String id) {
        return (T) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The pay screen the plug-in's pay call started.
     */
    protected ActivityController<PayActivity> openPayScreen() throws Exception {
        // Waits until the game has started an activity, then builds PayActivity from that intent;
        // getNextStartedActivity takes it off the queue.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(PayActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    /**
     * The float ball over the game, when it is in the game's window manager.
     */
    protected FloatBall floatBall() {
        return window(FloatBall.class);
    }

    /**
     * The view of type that the game's window manager holds, or null.
     */
    protected <T extends View> T window(Class<T> type) {
        // The shadow lists the views added through the game's window manager, such as the float
        // ball; the first view of the requested type is returned.
        ShadowWindowManagerImpl windowManager = Shadow.extract(game.getWindowManager());
        for (View view : windowManager.getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    protected void setLogoutFlag(boolean value) {
        // commit writes synchronously, so the flag is stored before launch; the file name and key
        // must match the ones the platform reads.
        RuntimeEnvironment.getApplication().getSharedPreferences("YZXSuper", Context.MODE_PRIVATE).edit()
                .putBoolean("IS_LOGOUT", value).commit();
    }

    protected boolean logoutFlag() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("YZXSuper", Context.MODE_PRIVATE)
                .getBoolean("IS_LOGOUT", false);
    }

    protected static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    protected static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    /**
     * Asks for login and signs in with a phone and the code the server "sent" to it, ticking the
     * agreement, through the phone login dialog.
     */
    protected void submitPhoneLogin(String phone) throws Exception {
        tap("登录");
        final Dialog dialog = latestDialog();
        // Each click is followed by an idle. The code is typed only once the server has recorded
        // one for this phone, which waitFor polls for.
        type(dialog, "yw_et_login_phone_phone", phone);
        click(view(dialog, "yw_bt_login_phone_auth"));
        waitFor(() -> server.lastCode(phone) != null);
        type(dialog, "yw_et_login_phone_auth", server.lastCode(phone));
        // The agreement tick comes before the login button; callers that expect a failure wait for
        // their own event instead of a login.
        click(view(dialog, "yw_iv_login_phone_checked"));
        click(view(dialog, "yw_bt_login_phone_login"));
    }

    protected void loginByPhone(String phone) throws Exception {
        // Counting login results before and after means a second login in the same test waits for
        // a new onLoginResult rather than matching the earlier one.
        long before = logins();
        submitPhoneLogin(phone);
        waitFor(() -> logins() > before);
    }

    private long logins() {
        return events().stream().filter(e -> e.startsWith("onLoginResult")).count();
    }
}
