package com.ixlalor.accountsdk.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView of the account pages (login, settings). The pages talk to the app through the JSBridge
 * interface, so JavaScript is on; every finished page load is reported to the listener.
 */
public class OPAuthWebView extends WebView {
    private WebViewListener mCallback;

    public interface WebViewListener {
        void onEvent();
    }

    public OPAuthWebView(Context context) {
        super(context);
        init();
    }

    public OPAuthWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mCallback != null) {
                    mCallback.onEvent();
                }
            }
        });
    }

    public void setCallback(WebViewListener callback) {
        this.mCallback = callback;
    }
}
