/*
 * Base activity for the web login screen. On creation it makes a LoginBridgeHandler its presenter,
 * registers it on the default EventBus and reads the target URL and extra parameters from the
 * intent. It then exposes a JsBridge to page scripts under the name JSBridge, replaces the
 * WebView's cookies with the stored token and loads the URL with the parameters appended.
 * onDestroy unregisters the presenter from the bus. The cast in onCreate requires the concrete
 * activity to be a LoginCommonActivity.
 */
package app.auth.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import app.account.prefs.AppSharePrefHelper;
import app.bridge.subscriber.EventSubscriber;
import app.login.handler.LoginBridgeHandler;
import app.login.js.BridgeContext;
import app.login.js.JsBridge;
import app.login.view.EmptyWebViewListener;

import com.ixlalor.accountsdk.R;
import com.ixlalor.accountsdk.auth.OPAuthWebView;
import com.ixlalor.accountsdk.module.login.view.LoginCommonActivity;
import com.ixlalor.accountsdk.utils.OnePlusServerConfigUtils;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public abstract class WebAuthActivity<T extends EventSubscriber> extends Activity {
    public T presenter;

    public final T getPresenter() {
        return this.presenter;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login);
        LoginCommonActivity activity = (LoginCommonActivity) this;
        LoginBridgeHandler newPresenter = new LoginBridgeHandler(activity);
        this.presenter = (T) newPresenter;
        // Registration lets the handler receive events posted on the default bus for as long as
        // the activity lives; onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(newPresenter)) {
            EventBus.getDefault().register(newPresenter);
        }
        Intent intent = getIntent();
        if (intent != null) {
            String stringExtra = intent.getStringExtra("extra_url");
            activity.url = stringExtra;
            activity.params = intent.getStringExtra("extra_params");
        }
        // Remote WebView debugging is switched on only when the server config reports debug mode.
        WebView.setWebContentsDebuggingEnabled(OnePlusServerConfigUtils.isDebug());
        ((OPAuthWebView) activity._$_findCachedViewById(R.id.webview)).setCallback(EmptyWebViewListener.instance);
        WebView webView = (OPAuthWebView) activity._$_findCachedViewById(R.id.webview);
        LoginBridgeHandler bridgeHandler = activity.getPresenter();
        // The bridge is created once per handler and then reused, so the page and the handler
        // share a single JsBridge.
        if (bridgeHandler.bridge == null) {
            bridgeHandler.bridge = new JsBridge(bridgeHandler, new BridgeContext());
        }
        webView.addJavascriptInterface(bridgeHandler.bridge, "JSBridge");
        LoginBridgeHandler cookieHandler = activity.getPresenter();
        OPAuthWebView cookieWebView = (OPAuthWebView) activity._$_findCachedViewById(R.id.webview);
        Objects.requireNonNull(cookieHandler);
        // 清空旧 Cookie 后把当前 token 写入各域名
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        int sdkInt = Build.VERSION.SDK_INT;
        // Before API 21 only the older removeAllCookie call exists; from 21 on, third-party
        // cookies are allowed for this WebView and all cookies are removed without a completion
        // callback.
        if (sdkInt < 21) {
            cookieManager.removeAllCookie();
        } else {
            cookieManager.setAcceptThirdPartyCookies(cookieWebView, true);
            cookieManager.removeAllCookies(null);
        }
        AppSharePrefHelper prefHelper = AppSharePrefHelper.getInstance();
        String token = prefHelper.getToken();
        // The same token is set on each of the three account domains, so pages on any of them see
        // the current login.
        cookieHandler.syncCookies(".account-main.example", token, cookieManager);
        cookieHandler.syncCookies(".account-net.example", token, cookieManager);
        cookieHandler.syncCookies(".account-in.example", token, cookieManager);
        // Before API 21 cookies are persisted through CookieSyncManager, and later versions flush
        // the CookieManager directly; the page load comes only after this.
        if (sdkInt < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
        ((OPAuthWebView) activity._$_findCachedViewById(R.id.webview)).loadUrl(activity.getPresenter().appendQueryParam(activity.url, activity.params));
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops the bus from delivering events to a handler whose activity has
        // been destroyed.
        T current = this.presenter;
        if (current != null && EventBus.getDefault().isRegistered(current)) {
            EventBus.getDefault().unregister(current);
        }
        super.onDestroy();
    }
}
