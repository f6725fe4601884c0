/*
 * Runs the request, reads the whole body as text, and rebuilds the response around the decoded
 * text, labelled as UTF-8 JSON. A response without a body passes through untouched.
 */
package com.veldanix.yx.model.http;

import android.support.annotation.NonNull;
import android.util.Base64;

import java.io.IOException;

import com.veldanix.yx.model.log.GameLogger;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Replaces each response body with its Base64-decoded text. If decoding throws, the body keeps the
 * text as it came.
 */
public class DecodeInterceptor implements Interceptor {

    public static final MediaType mediaType = MediaType.parse("application/json;charset=utf-8");

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Response newResponse = null;
        //原始请求
        Request originalRequest = chain.request();
        //执行请求
        Response originResponse = chain.proceed(originalRequest);
        // 解析返回值
        if (originResponse.body() != null) {
            // bytes() consumes the body, so each path after this must build a new body from
            // originContent, because the original cannot be read again.
            String originContent = new String(originResponse.body().bytes());
            try {
                GameLogger.error("originContent = " + originContent);
                // Invalid Base64 makes decode throw IllegalArgumentException, which the catch
                // below handles.
                String decodeContent = new String(Base64.decode(originContent, Base64.DEFAULT));
                GameLogger.error("decode content = " + decodeContent);
                ResponseBody body = ResponseBody.create(mediaType, decodeContent);
                newResponse = originResponse.newBuilder()
                        .body(body)
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
                // Keeps the server's own content type, unlike the decoded path, which always uses
                // mediaType.
                return originResponse.newBuilder()
                        .body(ResponseBody.create(originResponse.body().contentType(), originContent))
                        .build();
            }
        }
        return newResponse != null ? newResponse : originResponse;
    }
}
