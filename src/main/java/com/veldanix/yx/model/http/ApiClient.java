/*
 * Builds, signs and posts API calls to one configured endpoint, then turns each reply into typed
 * ApiCallback results. Each public method packs its fields with fields and passes them to request,
 * which adds the session token. request hands them to sendRequest, which wraps them with device
 * details and a signature and enqueues them on the shared client. The client's DecodeInterceptor
 * rewrites each body before ResultCallback parses it, and a Reply subclass then maps the code and
 * JSON to onSuccess or onFailure. Callbacks run on OkHttp's worker threads, not on the caller's
 * thread.
 */
package com.veldanix.yx.model.http;

import android.content.Context;
import android.os.Bundle;

import com.veldanix.yx.model.api.NullResultCallback;
import com.veldanix.yx.model.api.ResultCallback;
import com.veldanix.yx.model.bean.LoginBean;
import com.veldanix.yx.model.centre.GameCentre;
import com.veldanix.yx.model.config.AppConfig;
import com.veldanix.yx.model.log.GameLogger;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.listener.ApiCallback;
import com.veldanix.yx.model.utils.NetworkUtils;
import com.veldanix.yx.model.utils.OSUtils;

import java.io.IOException;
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

public class ApiClient {

    /**
     * Shared by every call and built in the static initializer, so a failure in
     * createSslSocketFactory stops the class from loading. All three timeouts are 15 seconds.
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
     * @param responseCallback
     */
    public static void sendRequest(Context context,
                                   String route,
                                   JSONObject data,
                                   ResultCallback responseCallback)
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
        // Writes into the caller's JSONObject, so the object passed in has gained udid and channel
        // once this call returns.
        data.put("udid", deviceId);
        data.put("channel", AppConfig.getInstance().getChannel());
        String gameId = AppConfig.getInstance().getGameId();
        String key = AppConfig.getInstance().getAppKey();
        JSONObject content = new JSONObject();
        // data travels as a JSON string inside content, not as a nested object, e.g.
        // "data":"{\"page\":1,...}".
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
        content.put("networkType", NetworkUtils.getNetworkType(context));
        // The signature is computed over content before "sign" is put, so it covers every field
        // above; a field put after this line would not be signed.
        content.put("sign", CommonUtils.sign(key, content));
        GameLogger.error("Url=====>" + AppConfig.getInstance().getEndpoint());
        GameLogger.error("data:" + content);
        RequestBody body = RequestBody.create(mediaType, content.toString());
        Request request = new Request.Builder()
                .url(AppConfig.getInstance().getEndpoint())
                .post(body)
                .build();
        // enqueue returns at once; responseCallback gets the reply later on an OkHttp thread, or
        // onFailure for a network error.
        client.newCall(request).enqueue(responseCallback);
    }

    public static SSLSocketFactory createSslSocketFactory() {
        try {
            // Trust decisions use the system store returned by createTrustManagers; any setup
            // error is rethrown unchecked.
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
        factory.init((KeyStore) null);
        return factory.getTrustManagers();
    }

    public static HostnameVerifier createHostnameVerifier() {
        // Hosts are matched against their certificates by the platform's standard verifier.
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    /**
     * The constructor holds no state, so this one instance serves every caller.
     */
    private static final ApiClient instance = new ApiClient();

    public static ApiClient getInstance() {
        return instance;
    }

    /**
     * Turns a reply into its ApiCallback call: state.code "1" is success with the reply's data;
     * anything else is onFailure with state.code, state.msg and the raw data, or -1 when no reply
     * came.
     */
    abstract static class Reply<T> extends ResultCallback {
        private final ApiCallback<T> callback;

        Reply(ApiCallback<T> callback) {
            this.callback = callback;
        }

        /**
         * Maps the reply's data object to the callback's type; it is called only on success and
         * never with null.
         */
        abstract T convert(JSONObject data);

        @Override
        public void onResult(Bundle bundle, JSONObject json) {
            // ResultCallback sets code 0 only after the body has parsed, so json is non-null on
            // this branch.
            if (bundle.getInt("code") == 0) {
                // A success with no data object still converts, from an empty JSONObject.
                JSONObject data = json.optJSONObject("data");
                callback.onSuccess(convert(data == null ? new JSONObject() : data));
            } else {
                // json is null after a network failure, a request that could not be built or an
                // unparseable body; then the code is -1 and the raw data is empty. Example: state
                // {"code":"1002","msg":"expired"} gives onFailure(1002, "expired", ...), because
                // optInt parses numeric strings.
                JSONObject state = json == null ? null : json.optJSONObject("state");
                Object raw = json == null ? null : json.opt("data");
                callback.onFailure(state == null ? -1 : state.optInt("code", -1), bundle.getString("msg"),
                        raw == null || raw == JSONObject.NULL ? "" : raw.toString());
            }
        }
    }

    /**
     * Delivers the reply's data object as it is, or an empty one when the reply has none.
     */
    static class JsonReply extends Reply<JSONObject> {
        JsonReply(ApiCallback<JSONObject> callback) {
            super(callback);
        }

        @Override
        JSONObject convert(JSONObject data) {
            return data;
        }
    }

    /**
     * For calls where only success matters; onSuccess always receives null.
     */
    static class VoidReply extends Reply<Void> {
        VoidReply(ApiCallback<Void> callback) {
            super(callback);
        }

        @Override
        Void convert(JSONObject data) {
            return null;
        }
    }

    /**
     * A login reply: the profile, whether this login registered the account, and whether it has a
     * phone bound.
     */
    static class LoginReply extends Reply<LoginBean> {
        LoginReply(ApiCallback<LoginBean> callback) {
            super(callback);
        }

        @Override
        LoginBean convert(JSONObject data) {
            // Stores both flags on the shared user info before building the bean, so they are set
            // by the time onSuccess runs. A missing isRegister becomes "0". isBind counts as bound
            // only when it equals 1, so a missing key means not bound.
            GameCentre.getInstance().getUserInfo().isRegister = data.optString("isRegister", "0");
            GameCentre.getInstance().getUserInfo().bound = data.optInt("isBind") == 1;
            return LoginBean.fromJson(data);
        }
    }

    /**
     * Sends data (and the session token, once logged in) to route; a request that cannot be built
     * fails like a network error.
     */
    private void request(Context context, String route, JSONObject data, ResultCallback callback) {
        try {
            // Before login the profile is null and no token is sent; after login every request
            // carries the current token.
            if (GameCentre.getInstance().getUserInfo().profile != null) {
                data.put("token", GameCentre.getInstance().getUserInfo().profile.getToken());
            }
            sendRequest(context, route, data, callback);
        } catch (JSONException e) {
            // Sent through onFailure so the caller sees code -1 and the exception text, as for a
            // network error; ResultCallback never reads the null Call.
            callback.onFailure(null, new IOException(e));
        }
    }

    /**
     * Arguments alternate key and value, so they must come in an even count with String keys, e.g.
     * fields("page", 2) gives {"page":2}. A JSONException from put is rethrown unchecked.
     */
    private static JSONObject fields(Object... pairs) {
        JSONObject data = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                data.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return data;
    }

    public void init(Context context, ApiCallback<JSONObject> callback) {
        // Sent with no fields of its own; request and sendRequest add the token, udid and channel.
        request(context, "init", new JSONObject(), new JsonReply(callback));
    }

    /**
     * type "0" sends an SMS code, "1" a voice code; the reply gives the code's lifetime in seconds.
     */
    public void sendVerifyCode(Context context, String phone, String type, ApiCallback<Integer> callback) {
        request(context, "sendCode", fields("phone", phone, "type", type), new Reply<Integer>(callback) {
            @Override
            Integer convert(JSONObject data) {
                // A reply without expire yields 0.
                return data.optInt("expire");
            }
        });
    }

    public void loginByPhone(Context context, String phone, String code, ApiCallback<LoginBean> callback) {
        request(context, "phoneLogin", fields("phone", phone, "code", code), new LoginReply(callback));
    }

    public void loginByAccount(Context context, String username, String password, ApiCallback<LoginBean> callback) {
        request(context, "accountLogin", fields("username", username, "password", password), new LoginReply(callback));
    }

    public void register(Context context, String username, String password, ApiCallback<Void> callback) {
        request(context, "register", fields("username", username, "password", password), new VoidReply(callback));
    }

    public void logout(Context context, ApiCallback<Void> callback) {
        request(context, "logout", new JSONObject(), new VoidReply(callback));
    }

    public void reportStep(Context context, String step) {
        // Fire and forget: the reply is discarded whether the call succeeds or fails; logEvent
        // below works the same way.
        request(context, "reportStep", fields("step", step), new NullResultCallback());
    }

    public void logEvent(Context context, String event) {
        request(context, "logEvent", fields("event", event), new NullResultCallback());
    }

    public void getGiftList(Context context, int page, ApiCallback<JSONObject> callback) {
        request(context, "giftList", fields("page", page), new JsonReply(callback));
    }

    public void receiveGift(Context context, String gId, ApiCallback<JSONObject> callback) {
        request(context, "receiveGift", fields("gId", gId), new JsonReply(callback));
    }

    public void getTicketList(Context context, int page, ApiCallback<JSONObject> callback) {
        request(context, "ticketList", fields("page", page), new JsonReply(callback));
    }

    public void bindPhone(Context context, String phone, String code, ApiCallback<Void> callback) {
        request(context, "bindPhone", fields("phone", phone, "code", code), new VoidReply(callback));
    }

    public void unbindPhone(Context context, String username, String phone, String code, ApiCallback<Void> callback) {
        request(context, "unbindPhone", fields("username", username, "phone", phone, "code", code), new VoidReply(callback));
    }

    public void resetPassword(Context context, String oldPassword, String newPassword, ApiCallback<Void> callback) {
        request(context, "resetPassword", fields("oldPassword", oldPassword, "newPassword", newPassword), new VoidReply(callback));
    }

    public void realName(Context context, String name, String idNumber, ApiCallback<Void> callback) {
        request(context, "realName", fields("name", name, "idNumber", idNumber), new VoidReply(callback));
    }

    /**
     * Registers the game's order with the server and asks which pay channels it allows.
     */
    public void payChannel(Context context, JSONObject order, ApiCallback<JSONObject> callback) {
        // The caller's order object itself is sent, and request and sendRequest add token, udid
        // and channel to it.
        request(context, "payChannel", order, new JsonReply(callback));
    }

    public void aliPay(Context context, String channel, ApiCallback<JSONObject> callback) {
        pay(context, "aliPay", channel, callback);
    }

    public void weChatPay(Context context, String channel, ApiCallback<JSONObject> callback) {
        pay(context, "weChatPay", channel, callback);
    }

    public void codePay(Context context, String channel, ApiCallback<JSONObject> callback) {
        pay(context, "codePay", channel, callback);
    }

    /**
     * productCode "4" pays with vouchers, "6" with the platform balance.
     */
    public void platformPay(Context context, String productCode, ApiCallback<JSONObject> callback) {
        pay(context, "platformPay", productCode, callback);
    }

    /**
     * Places the current order on channel; the reply gives order_id and the channel's pay data.
     */
    private void pay(Context context, String route, String channel, ApiCallback<JSONObject> callback) {
        // Reads the order from GameCentre's pay info, so an order must be stored there before any
        // pay route is called; its cpOrderId ties this payment to that order.
        String cpOrderId = GameCentre.getInstance().getPayInfo().orderInfo.getOrderId();
        request(context, route, fields("payChannel", channel, "cpOrderId", cpOrderId), new JsonReply(callback));
    }

    public void queryOrder(Context context, String orderId, ApiCallback<JSONObject> callback) {
        // Takes the server's order_id, as returned by a pay call, not the game's cpOrderId.
        request(context, "queryOrder", fields("order_id", orderId), new JsonReply(callback));
    }

    public void uploadRole(Context context, JSONObject role, ApiCallback<Void> callback) {
        // As with payChannel, the caller's object is sent and modified in place.
        request(context, "uploadRole", role, new VoidReply(callback));
    }

}
