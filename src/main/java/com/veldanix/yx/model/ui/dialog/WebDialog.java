/*
 * Creates a full-size WebView in code with JavaScript on and loads url once in onCreate, adding a
 * Referer header only when referrer is non-empty.
 */
package com.veldanix.yx.model.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldanix.yx.model.ui.BaseDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * A web page over the game: the server's pages, the agreements, and web payments (those with a
 * referrer send it as the Referer header).
 */
public class WebDialog extends BaseDialog {
    private final String url;
    private final String referrer;

    public WebDialog(Activity activity, String url, String referrer) {
        super(activity);
        this.url = url;
        this.referrer = referrer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A null or empty referrer both take the plain load.
        if (TextUtils.isEmpty(referrer)) {
            webView.loadUrl(url);
        } else {
            Map<String, String> headers = new HashMap<>();
            headers.put("Referer", referrer);
            webView.loadUrl(url, headers);
        }
    }
}
