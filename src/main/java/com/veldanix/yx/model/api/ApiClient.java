package com.veldanix.yx.model.api;

import android.content.Context;

import com.veldanix.yx.model.config.AppConfig;
import com.veldanix.yx.model.log.GameLogger;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.ImageUtils;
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

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same request flow as HttpClient, but device fields come from CommonUtils, config from AppConfig,
 * and sdkVersion is 2.0.3.
 */
public class ApiClient {

    /**
     * One client is shared by all calls, with 15-second timeouts. TLS uses the system trust store
     * and the default hostname verifier.
     */
    public static final OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .connectTimeout(15, TimeUnit.SECONDS)
            .sslSocketFactory(createSslSocketFactory())
            .hostnameVerifier(createHostnameVerifier())
            .build();
    public static final MediaType mediaType = MediaType.parse("Content-Type;charset=utf-8");

    /**
     * 发送请求
     *
     * @param context
     * @param route
     * @param data
     * @param responseCallback
     */
    public static void sendRequest(Context context,
                                   String route,
                                   JSONObject data,
                                   NullResultCallback responseCallback)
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
        // These puts change the caller's JSONObject, not a copy.
        data.put("udid", deviceId);
        data.put("channel", AppConfig.getInstance().getChannel());
        String gameId = AppConfig.getInstance().getGameId();
        String key = AppConfig.getInstance().getAppKey();
        JSONObject content = new JSONObject();
        // The payload is nested as a string, so the server sees it escaped inside content.
        content.put("data", data.toString());
        content.put("gameid", gameId);
        content.put("route", route);
        content.put("deviceId", deviceId);
        content.put("udid", deviceId);
        content.put("channel", AppConfig.getInstance().getChannel());
        content.put("sdkVersion", "2.0.3");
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
        content.put("networkType", ImageUtils.getAndroidId(context));
        // sign is computed from every field already in content, so any new field must be put
        // before this line to be signed.
        content.put("sign", CommonUtils.sign(key, content));
        GameLogger.error("Url=====>" + "https://api.gamesdk.example");
        GameLogger.error("data:" + content);
        RequestBody body = RequestBody.create(mediaType, content.toString());
        Request request = new Request.Builder()
                .url("https://api.gamesdk.example")
                .post(body)
                .build();
        // The call is queued and this method returns before any reply. responseCallback runs later
        // on an OkHttp thread.
        client.newCall(request).enqueue(responseCallback);
    }

    /**
     * A TLS setup failure is rethrown unchecked, and since it runs during static initialisation,
     * ApiClient then cannot be loaded.
     */
    public static SSLSocketFactory createSslSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, createTrustManagers(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 使用系统默认信任的证书
    private static TrustManager[] createTrustManagers() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore is what selects the installed system CA certificates.
        factory.init((KeyStore) null);
        return factory.getTrustManagers();
    }

    public static HostnameVerifier createHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

}
