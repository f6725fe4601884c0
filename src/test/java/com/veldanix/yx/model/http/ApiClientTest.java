/*
 * Robolectric tests for the SDK's HTTP layer, run against a local SdkServer that each test gets
 * fresh from start() and loses in stop(). The first test feeds ResultCallback hand-built OkHttp
 * responses to pin how a reply becomes a Bundle code: 0 on success and -1 otherwise. The other
 * tests send real requests through ApiClient or HttpClient and wait on a latch for the callback.
 * Some point AppConfig at a throwaway HttpServer from HostTestBase, either to control the reply or
 * to record the request body. AppConfig and GameCentre are singletons shared across tests, so any
 * test that changes them relies on start() or on its own cleanup to put them back.
 */
package com.veldanix.yx.model.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.lanlevio.game.HostTestBase;
import com.sun.net.httpserver.HttpServer;
import com.veldanix.server.SdkServer;
import com.veldanix.yx.model.api.ResultCallback;
import com.veldanix.yx.model.bean.LoginBean;
import com.veldanix.yx.model.centre.GameCentre;
import com.veldanix.yx.model.config.AppConfig;
import com.veldanix.yx.model.listener.ApiCallback;
import com.veldanix.yx.model.utils.CommonUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * Robolectric's application context, handed to every ApiClient and HttpClient call below.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private SdkServer server;

    /**
     * Runs before each test, so a test that repoints the endpoint or swaps the app key still
     * leaves the next one a fresh server and the key that server was built with.
     */
    @Before
    public void start() throws Exception {
        server = new SdkServer("example-app-key");
        AppConfig.getInstance().setEndpoint(server.start());
        AppConfig.getInstance().setAppKey("example-app-key");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * What an ApiCallback got: data on success, otherwise code, msg and raw data.
     */
    static class Answer<T> implements ApiCallback<T> {
        /**
         * Counted down by whichever callback fires first, so await() returns after one answer.
         */
        final CountDownLatch done = new CountDownLatch(1);
        T data;
        /**
         * Boxed so it stays null on success; tests unbox it only after a failure.
         */
        Integer code;
        String msg;
        String raw;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done.countDown();
        }

        @Override
        public void onFailure(int code, String msg, String rawData) {
            this.code = code;
            this.msg = msg;
            this.raw = rawData;
            done.countDown();
        }

        /**
         * Fails the test if no callback comes within 10 seconds instead of hanging, and returns
         * this so a field can be read straight off the call.
         */
        Answer<T> await() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    /**
     * Records what ResultCallback turns a response into: the Bundle with code and msg, and the
     * parsed JSON, which the tests expect to be null on failure.
     */
    static class Captured extends ResultCallback {
        final CountDownLatch done = new CountDownLatch(1);
        Bundle bundle;
        JSONObject json;

        @Override
        public void onResult(Bundle bundle, JSONObject jsonObject) {
            this.bundle = bundle;
            this.json = jsonObject;
            done.countDown();
        }
    }

    /**
     * Drives ResultCallback.onResponse synchronously with a fake 200 response carrying body as
     * plain text, with no network and no call object.
     */
    private static Bundle respond(String body) throws IOException {
        Captured captured = new Captured();
        Response.Builder response = new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK");
        // A null body builds the response with no body at all, a case separate from an empty
        // string.
        if (body != null) {
            response.body(ResponseBody.create(MediaType.parse("text/plain"), body));
        }
        captured.onResponse(null, response.build());
        return captured.bundle;
    }

    @Test
    public void resultCallbackCountsOnlyStateCodeOneAsSuccess() throws Exception {
        // A state.code of "1" maps to Bundle code 0, while "0" maps to -1 and carries state.msg
        // into the Bundle's msg.
        assertEquals(0, respond("{\"state\":{\"code\":\"1\",\"msg\":\"ok\"},\"data\":{}}").getInt("code"));
        Bundle refused = respond("{\"state\":{\"code\":\"0\",\"msg\":\"验证码错误\"}}");
        assertEquals(-1, refused.getInt("code"));
        assertEquals("验证码错误", refused.getString("msg"));
        // A missing state object, an empty body, a missing body and a transport failure all give
        // -1, and the failure also leaves json null.
        assertEquals(-1, respond("{\"data\":{}}").getInt("code"));
        assertEquals(-1, respond("").getInt("code"));
        assertEquals(-1, respond(null).getInt("code"));
        Captured failed = new Captured();
        failed.onFailure(null, new IOException("refused"));
        assertEquals(-1, failed.bundle.getInt("code"));
        assertNull(failed.json);
    }

    @Test
    public void decodeInterceptorDecodesTheBase64Reply() throws Exception {
        Captured captured = new Captured();
        // The call goes through the full client to SdkServer, and the test passes only if the
        // reply reached onResult as JSON whose state.code is "1".
        ApiClient.sendRequest(context, "init", new JSONObject(), captured);
        assertTrue(captured.done.await(10, TimeUnit.SECONDS));
        assertEquals("1", captured.json.getJSONObject("state").getString("code"));
    }

    @Test
    public void aReplyThatIsNotBase64FailsTheCall() throws Exception {
        // This server answers with text that is not Base64, so the call must end in a -1 Bundle
        // and a null json rather than a parsed body.
        HttpServer plain = HostTestBase.replying("not base64!", new AtomicReference<>());
        AppConfig.getInstance().setEndpoint(HostTestBase.url(plain));
        Captured captured = new Captured();
        ApiClient.sendRequest(context, "init", new JSONObject(), captured);
        assertTrue(captured.done.await(10, TimeUnit.SECONDS));
        // The server is stopped only after the latch, once the reply has been read; 0 gives open
        // exchanges no grace period.
        plain.stop(0);
        assertEquals(-1, captured.bundle.getInt("code"));
        assertNull(captured.json);
    }

    @Test
    public void signedRequestCarriesTheDeviceFieldsAndItsSign() throws Exception {
        final AtomicReference<String> body = new AtomicReference<>();
        // The server replies with Base64 of a success body so the call completes, while body
        // receives the raw request the server got.
        HttpServer recorder = HostTestBase.replying(Base64.getEncoder().encodeToString(
                "{\"state\":{\"code\":\"1\"},\"data\":{}}".getBytes(StandardCharsets.UTF_8)), body);
        AppConfig.getInstance().setEndpoint(HostTestBase.url(recorder));
        Captured captured = new Captured();
        ApiClient.sendRequest(context, "giftList", new JSONObject().put("page", 2), captured);
        assertTrue(captured.done.await(10, TimeUnit.SECONDS));
        recorder.stop(0);
        JSONObject content = new JSONObject(body.get());
        assertEquals("giftList", content.getString("route"));
        // data travels as a JSON string inside the outer object, so it is parsed a second time to
        // read page.
        assertEquals(2, new JSONObject(content.getString("data")).getInt("page"));
        assertEquals("2.0.3", content.getString("sdkVersion"));
        assertTrue(content.getString("networkType").matches("WIFI|MOBILE|OTHER|NONE"));
        // sign is taken out before recomputing because it is computed over every other field. With
        // the app key set in start(), the recomputed value must equal the one that was sent.
        String sign = (String) content.remove("sign");
        assertEquals(CommonUtils.sign("example-app-key", content), sign);
    }

    @Test
    public void httpClientTwinReachesTheServer() throws Exception {
        Captured captured = new Captured();
        // HttpClient takes the same arguments as ApiClient.sendRequest; registerSwitch 1 is what
        // SdkServer's init answers here.
        HttpClient.sendRequest(context, "init", new JSONObject(), captured);
        assertTrue(captured.done.await(10, TimeUnit.SECONDS));
        assertEquals(0, captured.bundle.getInt("code"));
        assertEquals(1, captured.json.getJSONObject("data").getInt("registerSwitch"));
    }

    @Test
    public void serverRefusalsComeBackWithTheServersMessage() throws Exception {
        // A key that differs from the server's makes the signature check fail, and the server's
        // msg and its code -2 reach onFailure unchanged.
        AppConfig.getInstance().setAppKey("wrong-key");
        Answer<JSONObject> badSign = new Answer<>();
        ApiClient.getInstance().init(context, badSign);
        assertEquals("签名错误", badSign.await().msg);
        assertEquals(-2, (int) badSign.code);

        AppConfig.getInstance().setAppKey("example-app-key");
        // A negative lifetime makes every code already expired when it is checked, so the login
        // below fails even with the right code. Its rawData is JSON that holds a title beside the
        // msg.
        server.codeLifetimeMs = -1;
        Answer<Integer> sent = new Answer<>();
        ApiClient.getInstance().sendVerifyCode(context, "13912345678", "0", sent);
        sent.await();
        Answer<LoginBean> expired = new Answer<>();
        ApiClient.getInstance().loginByPhone(context, "13912345678", server.lastCode("13912345678"), expired);
        assertEquals("验证码已过期，请重新获取", expired.await().msg);
        assertEquals("验证码过期", new JSONObject(expired.raw).getString("title"));

        // The lifetime is back to two minutes, so a freshly sent code logs in.
        server.codeLifetimeMs = 120_000;
        Answer<Integer> resent = new Answer<>();
        ApiClient.getInstance().sendVerifyCode(context, "13912345678", "0", resent);
        resent.await();
        Answer<LoginBean> login = new Answer<>();
        ApiClient.getInstance().loginByPhone(context, "13912345678", server.lastCode("13912345678"), login);
        // queryOrder needs a logged-in profile on the shared GameCentre, so the login's LoginBean
        // is installed there; an unknown order id then gets the server's not-found msg.
        GameCentre.getInstance().getUserInfo().profile = login.await().data;
        Answer<JSONObject> noOrder = new Answer<>();
        ApiClient.getInstance().queryOrder(context, "YW0", noOrder);
        assertEquals("订单不存在", noOrder.await().msg);
        // Cleared so the signed-in state does not leak into other tests.
        GameCentre.getInstance().getUserInfo().profile = null;

        // Nothing is expected to listen on port 1, so the connection fails and onFailure gets code
        // -1.
        AppConfig.getInstance().setEndpoint("http://127.0.0.1:1/");
        Answer<JSONObject> down = new Answer<>();
        ApiClient.getInstance().init(context, down);
        assertEquals(-1, (int) down.await().code);
    }
}
