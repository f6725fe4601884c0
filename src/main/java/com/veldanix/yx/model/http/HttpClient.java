/*
 * Posts signed requests to the configured endpoint for callers that handle the raw OkHttp Callback
 * themselves. sendRequest wraps the caller's data with device and configuration details, signs the
 * whole envelope with the app key, and enqueues it on a client of its own. That client's
 * DecodeInterceptor Base64-decodes each reply before the callback sees it. The envelope matches
 * ApiClient's but reports sdkVersion "2.0.0", and this client keeps its own connection pool, apart
 * from ApiClient's.
 */
package com.veldanix.yx.model.http;

import android.content.Context;

import com.veldanix.yx.model.config.AppConfig;
import com.veldanix.yx.model.log.GameLogger;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.NetworkUtils;
import com.veldanix.yx.model.utils.OSUtils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {
    /**
     * Built while the class loads, so if the TLS setup throws, the class cannot load.
     */
    public static final OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .connectTimeout(15, TimeUnit.SECONDS)
            .sslSocketFactory(createSslSocketFactory())
            .hostnameVerifier(createHostnameVerifier())
            .addInterceptor(new DecodeInterceptor())
            .build();
    public static final MediaType mediaType = MediaType.parse("application/json;charset=utf-8");

    /**
     * 发送请求
     *
     * @param context
     * @param route
     * @param data
     * @param callback
     */
    public static void sendRequest(Context context,
                                   String route,
                                   JSONObject data,
                                   Callback callback)
            throws JSONException {
        String deviceId = CommonUtils.getDeviceId(context);
        String brand = CommonUtils.getBrand();
        String model = CommonUtils.getModel();
        String osVersion = CommonUtils.getOsVersion();
        String isWifi = CommonUtils.isWifi(context);
        String uiVersion = OSUtils.getUiVersion();
        String ui = OSUtils.getUiName();
        String IMEI = CommonUtils.getImei(context);
        String OAID = CommonUtils.getOaid(context);
        String androidID = CommonUtils.getAndroidId(context);
        // Mutates the caller's object: data gains udid and channel.
        data.put("udid", deviceId);
        data.put("channel", AppConfig.getInstance().getChannel());
        String gameId = AppConfig.getInstance().getGameId();
        String key = AppConfig.getInstance().getAppKey();
        JSONObject content = new JSONObject();
        // Nested as a string, so the server receives data as escaped JSON text.
        content.put("data", data.toString());
        content.put("gameid", gameId);
        content.put("route", route);
        content.put("deviceId", deviceId);
        content.put("udid", deviceId);
        content.put("channel", AppConfig.getInstance().getChannel());
        content.put("sdkVersion", "2.0.0");
        content.put("brand", brand);
        content.put("model", model);
        content.put("isWifi", isWifi);
        content.put("ui", ui);
        content.put("uiVersion", uiVersion);
        content.put("os", "android");
        content.put("osVersion", osVersion);
        content.put("isSimulator", CommonUtils.isSimulator(context));
        content.put("imei", IMEI);
        content.put("oaid", OAID);
        content.put("androidId", androidID);
        content.put("networkType", NetworkUtils.getNetworkType(context));
        // Signed last, so the signature covers every field put before it.
        content.put("sign", CommonUtils.sign(key, content));
        GameLogger.error("Url=====>" + AppConfig.getInstance().getEndpoint());
        GameLogger.error("data:" + content);
        RequestBody body = RequestBody.create(mediaType, content.toString());
        Request request = new Request.Builder()
                .url(AppConfig.getInstance().getEndpoint())
                .post(body)
                .build();
        // Returns immediately; callback runs later on an OkHttp thread, with onFailure for network
        // errors.
        client.newCall(request).enqueue(callback);
    }

    public static SSLSocketFactory createSslSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Trust decisions use the system store from createTrustManagers; any setup error is
            // rethrown unchecked.
            sslContext.init(null, createTrustManagers(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static HostnameVerifier createHostnameVerifier() {
        // Hosts are checked with the platform's standard verifier.
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    // 使用系统默认信任的证书
    private static TrustManager[] createTrustManagers() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        return factory.getTrustManagers();
    }
}
