/*
 * Carries every call the game makes into the SDK. unionInit stores the Activity, id and key and
 * applies the server's settings. Sign-in and pay store the game's callback in
 * VeldanixCallBackManager and open an SDK screen, and GameCentre answers that callback later.
 * Upload, exit and failures answer at once through the main-thread handler. The lifecycle hooks
 * only show and hide the float ball. unionInit must run first: the other calls read the Activity
 * it stores in GameCentre.
 */
package com.veldanix.unionSdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;

import com.veldanix.unionSdk.union.callback.UnionApiCallback;
import com.veldanix.unionSdk.union.param.InitParams;
import com.veldanix.unionSdk.union.param.PayParams;
import com.veldanix.unionSdk.union.param.UploadGameParams;
import com.veldanix.unionSdk.union.token.UnionToken;
import com.veldanix.yx.model.bean.OrderInfo;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.GameCentre;
import com.veldanix.yx.model.config.AppConfig;
import com.veldanix.yx.model.http.ApiClient;
import com.veldanix.yx.model.listener.ApiCallback;
import com.veldanix.yx.model.ui.Activity.PayActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's facade for the game: init, sign-in, sign-out, pay, role upload, exit, and the game
 * Activity's lifecycle. Every callback answers on the main thread.
 */
public class Union15yxSDK {
    /**
     * Created eagerly when the class loads, so every getInstance call returns this same object.
     */
    private static final Union15yxSDK instance = new Union15yxSDK();

    public static Union15yxSDK getInstance() {
        return instance;
    }

    /**
     * Keeps the Activity and the app's id and key, then fetches the server's settings for the
     * screens.
     */
    public void unionInit(Activity activity, InitParams params, final UnionApiCallback<Void> callback) {
        // Both values are stored before the init request is sent, and the Activity is stored with
        // them.
        AppConfig.getInstance().setGameId(params.getAppId());
        AppConfig.getInstance().setAppKey(params.getAppKey());
        // When the Activity differs from the stored one, setActivity also drops the old float ball
        // and starts following which Activity is in front.
        GameCentre.getInstance().setActivity(activity);
        ApiClient.getInstance().init(activity, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject data) {
                // Posting to the main handler runs applySettings and the game's onSuccess on the
                // main thread, whatever thread ApiClient answers on.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Settings are applied before onSuccess, so calls the game makes from its
                        // callback already see the new switches and URLs.
                        applySettings(data);
                        callback.onSuccess(null);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg, String rawData) {
                fail(callback, code, msg);
            }
        });
    }

    /**
     * Copies the init reply into the shared UserInfo. registerSwitch falls back to 1 when the key
     * is absent. Each report flag and redPointEnabled is true only for the exact value 1, so a
     * missing key gives false. URLs are merged into the existing map: a page in the reply
     * overwrites its entry, and pages the reply leaves out keep their old URL.
     */
    private static void applySettings(JSONObject data) {
        UserInfo info = GameCentre.getInstance().getUserInfo();
        info.registerSwitch = data.optInt("registerSwitch", 1);
        info.baiduReport = data.optInt("baiduReport") == 1;
        info.toutiaoReport = data.optInt("toutiaoReport") == 1;
        info.ucReport = data.optInt("ucReport") == 1;
        info.kuaishouReport = data.optInt("kuaishouReport") == 1;
        info.redPointEnabled = data.optInt("isShowRedPoint") == 1;
        info.wechatAccount = data.optString("wechatAccount");
        info.qrCodeUrl = data.optString("qrCodeUrl");
        JSONObject urls = data.optJSONObject("urls");
        if (urls != null) {
            Iterator<String> pages = urls.keys();
            while (pages.hasNext()) {
                String page = pages.next();
                info.urls.put(page, urls.optString(page));
            }
        }
    }

    /**
     * Each call replaces the earlier sign-in callback. The answer comes later from
     * GameCentre.onLogin, which calls onSuccess with the session token. The phone-login dialog
     * opens over the Activity given to unionInit.
     */
    public void unionSignin(UnionApiCallback<UnionToken> callback) {
        VeldanixCallBackManager.setSignInCallback(callback);
        DialogController.getInstance().showSignDialog(GameCentre.getInstance().getActivity(), DialogController.SIGN_TYPE.REG_PHONE);
    }

    /**
     * Answers the sign-out callback that the game registered.
     */
    public void unionSignOut() {
        // The registered callback may be null; GameCentre then ends the session without answering
        // anyone.
        GameCentre.getInstance().signOut(VeldanixCallBackManager.getSignOutCallback());
    }

    /**
     * Answers the switch callback that the game registered.
     */
    public void unionSwitchAccount() {
        GameCentre.getInstance().switchAccount();
    }

    /**
     * Asks the server which channels the order may be paid with, then opens the pay screen.
     */
    public void unionPay(PayParams params, final UnionApiCallback<String> callback) {
        // Storing the callback first lets GameCentre.onPaySuccess answer this order later; a
        // second unionPay replaces it.
        VeldanixCallBackManager.setPayCallback(callback);
        final UserInfo info = GameCentre.getInstance().getPayInfo();
        // The price goes through its shortest decimal text, so 6.0f gives "6" and 600f gives "600"
        // rather than "6E+2", because toPlainString never uses exponents.
        String price = new BigDecimal(Float.toString(params.getPrice())).stripTrailingZeros().toPlainString();
        // With nobody logged in the order carries an empty user name.
        String userName = info.profile == null ? "" : info.profile.getUsername();
        info.orderInfo = new OrderInfo(params.getOrderID(), price, params.getProductName(), userName);
        // Each new order starts with no pay result awaited.
        info.isWaitingPayResult = false;
        final Activity activity = GameCentre.getInstance().getActivity();
        ApiClient.getInstance().payChannel(activity, params.toJson(), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject data) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        info.isNeedQueryPayStatus = data.optInt("isNeedQueryPayStatus") == 1;
                        info.ticketName = data.optString("ticketName");
                        info.ticketIconUrl = data.optString("ticketIconUrl");
                        ArrayList<String> channels = new ArrayList<>();
                        JSONArray array = data.optJSONArray("payChannel");
                        // A reply with no payChannel array leaves the list empty, and PayActivity
                        // still opens.
                        for (int i = 0; array != null && i < array.length(); i++) {
                            channels.add(array.optString(i));
                        }
                        // The pay screen starts from the game's Activity and takes the channel
                        // list, money and ticket as extras. The ticket name and icon stay on
                        // UserInfo.
                        Intent intent = new Intent(activity, PayActivity.class);
                        intent.putStringArrayListExtra("payChannel", channels);
                        intent.putExtra("money", data.optString("money"));
                        intent.putExtra("ticket", data.optString("ticket"));
                        activity.startActivity(intent);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg, String rawData) {
                fail(callback, code, msg);
            }
        });
    }

    /**
     * Sends the role data as built by UploadGameParams; onSuccess carries nothing.
     */
    public void unionUploadGame(UploadGameParams params, final UnionApiCallback<Void> callback) {
        ApiClient.getInstance().uploadRole(GameCentre.getInstance().getActivity(), params.toJson(), new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(null);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg, String rawData) {
                fail(callback, code, msg);
            }
        });
    }

    /**
     * Asks the player to confirm: confirming answers onSuccess, cancelling onFailure.
     */
    public void unionExit(final UnionApiCallback<Void> callback) {
        // The dialog cannot be cancelled, so one of its two buttons always answers: the positive
        // one gives onSuccess, the negative one gives onFailure with code -1.
        new AlertDialog.Builder(GameCentre.getInstance().getActivity())
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSuccess(null);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onFailure(-1, "取消退出");
                    }
                })
                .show();
    }

    /**
     * Every answer the SDK gives through this class goes through GameCentre's main-thread handler.
     */
    private static void post(Runnable runnable) {
        GameCentre.getInstance().getMainHandler().post(runnable);
    }

    /**
     * Failures are posted like successes. notifyFailure skips a null callback, so a game that
     * passes none gets no crash here.
     */
    private static void fail(final UnionApiCallback<?> callback, final int code, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                GameCentre.getInstance().notifyFailure(callback, code, msg);
            }
        });
    }

    /**
     * onCreate, onStart, onRestart, onStop and the other empty hooks do nothing; the game may call
     * them freely.
     */
    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    /**
     * The float ball shows over the game while a user is logged in.
     */
    public void onResume(Activity activity) {
        // showFloatBall returns at once when nobody is logged in or no Activity is stored.
        GameCentre.getInstance().showFloatBall();
    }

    /**
     * Hiding on pause keeps the ball off other apps while the game is in the background.
     */
    public void onPause(Activity activity) {
        GameCentre.getInstance().hideFloatBall();
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        // The ball is hidden but kept, so the same instance shows again if this Activity resumes.
        GameCentre.getInstance().hideFloatBall();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
