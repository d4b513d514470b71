/*
 * Sets up an embedded WebView for in-app web pages and reports page events back to a host. Every
 * constructor calls init, which applies the WebSettings and installs the two inner clients.
 * OPAuthWebViewClient keeps navigation inside the view and can wipe history after each visit.
 * OPAuthWebViewChromeClient forwards titles and progress to the single onPageCallback registered
 * through setCallback. The host is expected to drive onPause, onResume, onBackPressed and
 * onDestroy from its own lifecycle.
 */
package com.ixlalor.membership.sdk.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixlalor.membership.sdk.AgentConfig;
import com.ixlalor.membership.sdk.utils.NetWorkUtils;

public class OPAuthWebView extends WebView {

    /**
     * When true, doUpdateVisitedHistory clears history after every navigation, so canGoBack stays
     * false. onBackPressed then returns false and webViewReload falls through to loading the start
     * URL.
     */
    private boolean isClearHistory = false;
    /**
     * Single listener for page events; it may be null, and every call site checks for that.
     */
    private onPageCallback mCallback;

    public OPAuthWebView(Context context) {
        super(context);
        init();
    }

    /**
     * Shared by all constructors, so any way of creating the view yields the same settings and
     * clients.
     */
    private void init() {
        setBackgroundColor(getResources().getColor(android.R.color.transparent));

        WebSettings settings = getSettings();

        settings.setDomStorageEnabled(true);
        // Fixing zoom at 100 keeps page text from following the system font scale.
        settings.setTextZoom(100);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(false);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);

        //custom webviewclient and webchromeclient
        setWebChromeClient(new OPAuthWebViewChromeClient());
        setWebViewClient(new OPAuthWebViewClient());

    }

    @SuppressLint("NewApi")
    public void onPause() {
        // pauseTimers is process-wide in WebView, so this also pauses layout, parsing and
        // JavaScript timers of any other WebView in the app; onResume restores them with
        // resumeTimers.
        pauseTimers();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            super.onPause();
    }

    @SuppressLint("NewApi")
    public void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            super.onResume();

        resumeTimers();
    }

    /**
     * Returns true when it consumed the back press by stepping back in page history, and false
     * when the host should handle it.
     */
    public boolean onBackPressed() {
        if (canGoBack()) {
            goBack();
            return true;
        } else {
            return false;
        }
    }

    public void onDestroy() {
        // Detaches from the parent before destroy. The cast throws if the view has no parent or
        // the parent is not a ViewGroup, and that case is ignored.
        try {
            ((ViewGroup) getParent()).removeView(this);
        } catch (Exception e) {
            //do nothing
        }
        try {
            removeAllViews();
        } catch (Exception e) {
            //do nothing
        }
        destroy();
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, so the navigation is posted
     * to the view's UI thread.
     */
    @JavascriptInterface
    public void webViewReload() {
        //go back if possible, otherwise load the web start page
        post(new Runnable() {
            @Override
            public void run() {
                if (canGoBack()) {
                    goBack();
                } else {
                    loadUrl(AgentConfig.getWebUrl());
                }
            }
        });
    }

    public void setClearHistory(boolean isClearHistory) {
        this.isClearHistory = isClearHistory;
    }

    public interface onPageCallback {
        void onShowError();

        void showTitle(String title);

        void onProgressChange(int newProgress);
    }

    /**
     * Returning false from both overloads makes the WebView load every link itself instead of
     * handing it to another app; the String overload serves older platforms and the request
     * overload newer ones.
     */
    class OPAuthWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return false;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            if (isClearHistory)
                view.clearHistory();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // From M on this deprecated overload does nothing, and errors are reported by the
            // request-based overload below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            if (!NetWorkUtils.isNetworkConnected(AgentConfig.getAppContext()) && mCallback != null)
                mCallback.onShowError();

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            // Fires for any failed request, subresources included, so onShowError can be raised
            // several times for one page. It is raised only when the device has no network
            // connection.
            if (!NetWorkUtils.isNetworkConnected(AgentConfig.getAppContext()) && mCallback != null)
                mCallback.onShowError();

            super.onReceivedError(view, request, error);
        }
    }

    class OPAuthWebViewChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (mCallback != null)
                mCallback.showTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // newProgress is the 0–100 load percentage reported by WebChromeClient.
            if (mCallback != null) {
                mCallback.onProgressChange(newProgress);
            }
        }
    }

    /**
     * Replaces any previous listener; passing null silences all three callbacks.
     */
    public void setCallback(onPageCallback mCallback) {
        this.mCallback = mCallback;
    }

    public OPAuthWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OPAuthWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public OPAuthWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public OPAuthWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init();
    }
}
