/*
 * Singleton imitation of the host, shared by plug-ins and the demo Activity. It holds the
 * Activity, a static init callback and the registered lifecycle proxies, and forwards each
 * Activity event over a copy of the proxy list, so a proxy may register another while it is being
 * called. Each reported result is appended to events and printed. onPayOrder builds an order id
 * from the clock plus a counter, and getChannelUserInfo fetches verifyUrl with the ctoken on a new
 * thread, then posts success or failure to the main looper. getMetaData and toExit need
 * setActivity to have been called first.
 */
package com.lanlevio.platfrom.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanlevio.platfrom.core.itf.YZXSDKInitCallback;
import com.lanlevio.platfrom.core.plugin.analytics.YZXAnalyticsParams;
import com.lanlevio.platfrom.core.plugin.pay.YZXPayOrderCallback;
import com.lanlevio.platfrom.core.plugin.pay.YZXPayParams;
import com.lanlevio.platfrom.model.AuModul;
import com.lanlevio.platfrom.net.http.callback.JosnCallback;
import com.lanlevio.platfrom.verify.NTToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the YZX platform (the host program that loads channel plug-ins), not to be had
 * here. It does the host's part and no more: keeps the game Activity, the init callback and the
 * plug-in's lifecycle proxies (forwarding the Activity's events to them), reads the manifest's
 * meta-data, gives orders their ids, checks a channel token with the server at verifyUrl, and
 * records and prints every result the plug-in reports in events.
 */
public class YZXSDK {
    private static final YZXSDK instance = new YZXSDK();
    private static YZXSDKInitCallback initCallback;

    public final List<String> events = new ArrayList<>();
    private final List<ActivityProxyImlp> proxies = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private String verifyUrl;
    private int orderCount;

    public static YZXSDK getInstance() {
        return instance;
    }

    public static void setinitCallback(YZXSDKInitCallback callback) {
        initCallback = callback;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Where getChannelUserInfo checks a channel token: the channel server's token route.
     */
    public void setVerifyUrl(String verifyUrl) {
        this.verifyUrl = verifyUrl;
    }

    public void registerActivity(ActivityProxyImlp proxy) {
        proxies.add(proxy);
    }

    /**
     * The plug-in's init() ran: the platform's own init is done.
     */
    public void onPluginInit() {
        if (initCallback != null) {
            initCallback.initSuc();
        }
    }

    public String getMetaData(String key) {
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private void record(String event) {
        events.add(event);
        System.out.println("YZX host: " + event);
    }

    public void onResult(int code) {
        record("onResult " + code);
    }

    public void onLoginResult(NTToken token) {
        record("onLoginResult " + token.getSdkUserID());
    }

    public void onLogout() {
        record("onLogout");
    }

    public void submitInfo(YZXAnalyticsParams params) {
        record("submitInfo " + params.getType());
    }

    public void toExit() {
        record("toExit");
        activity.finish();
    }

    public void onPayOrder(YZXPayParams params, Map<String, Object> info, YZXPayOrderCallback callback) {
        params.setOrderID("YZX" + System.currentTimeMillis() + (++orderCount));
        record("onPayOrder " + params.onPayOrderID());
        callback.order(params);
    }

    /**
     * Asks the channel server who owns params' ctoken; answers on the main thread.
     */
    public void getChannelUserInfo(final Map<String, Object> params, final JosnCallback<AuModul> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = URLEncoder.encode(String.valueOf(params.get("ctoken")), "UTF-8");
                    HttpURLConnection connection = (HttpURLConnection) new URL(verifyUrl + "?ctoken=" + token).openConnection();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                    }
                    final AuModul modul = new AuModul(body.toString("UTF-8"));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(modul);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    // the game Activity's lifecycle, forwarded to the plug-in's proxies

    public void onCreate(Bundle savedInstanceState) {
        for (ActivityProxyImlp proxy : new ArrayList<>(proxies)) {
            proxy.onCreate(savedInstanceState);
        }
    }

    public void onStart() {
        for (ActivityProxyImlp proxy : new ArrayList<>(proxies)) {
            proxy.onStart();
        }
    }

    public void onRestart() {
        for (ActivityProxyImlp proxy : new ArrayList<>(proxies)) {
            proxy.onRestart();
        }
    }

    public void onResume() {
        for (ActivityProxyImlp proxy : new ArrayList<>(proxies)) {
            proxy.onResume();
        }
    }

    public void onPause() {
        for (ActivityProxyImlp proxy : new ArrayList<>(proxies)) {
            proxy.onPause();
        }
    }

    public void onStop() {
        for (ActivityProxyImlp proxy : new ArrayList<>(proxies)) {
            proxy.onStop();
        }
    }

    public void onDestroy() {
        for (ActivityProxyImlp proxy : new ArrayList<>(proxies)) {
            proxy.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        for (ActivityProxyImlp proxy : new ArrayList<>(proxies)) {
            proxy.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityProxyImlp proxy : new ArrayList<>(proxies)) {
            proxy.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (ActivityProxyImlp proxy : new ArrayList<>(proxies)) {
            proxy.onConfigurationChanged(newConfig);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ActivityProxyImlp proxy : new ArrayList<>(proxies)) {
            proxy.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
