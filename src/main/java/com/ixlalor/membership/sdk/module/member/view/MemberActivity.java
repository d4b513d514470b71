/*
 * Hosts a membership web page in a WebView and connects it to native account, permission and
 * device-binding services. Launch values (account token, package name, query string, base URL)
 * come from intent extras or saved state. They are used to set cookies through the presenter and
 * to build the page URL, and are saved again in onSaveInstanceState. The page reaches native code
 * through an object registered as "JSBridge". Replies go back either as a named JS function call
 * built by sendJsEvent or as a JsResponseBody turned into script by deliver, and posted variants
 * run on the main looper. Device binding first stores a callback name and bind/unbind flags, then
 * requests permissions, and the permission outcomes in onBind, onUnbind and onDestroy2 read those
 * stored values.
 */
package com.ixlalor.membership.sdk.module.member.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixlalor.accountsdk.OPAuth;
import com.ixlalor.accountsdk.auth.OPAuthInfo;
import com.ixlalor.accountsdk.auth.OPAuthListener;
import com.ixlalor.accountsdk.entity.UserTokenInfo;
import com.ixlalor.accountsdk.listener.ILoginListener;
import com.ixlalor.lib.app.OPProgressDialog;
import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.membership.sdk.AgentConfig;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.membership.sdk.base.activity.BaseActivity;
import com.ixlalor.membership.sdk.base.bridge.data.JsResponseBody;
import com.ixlalor.membership.sdk.base.bridge.js.JsResponseScripts;
import com.ixlalor.membership.sdk.base.presenter.EventReceiver;
import com.ixlalor.membership.sdk.host.ActivityHost;
import com.ixlalor.membership.sdk.host.HostCallback;
import com.ixlalor.membership.sdk.module.member.bridge.JsEventDispatcher;
import com.ixlalor.membership.sdk.module.member.bridge.JsHostCallback;
import com.ixlalor.membership.sdk.module.member.bridge.MemberJsInterface;
import com.ixlalor.membership.sdk.module.member.presenter.MemberPresenter;
import com.ixlalor.membership.sdk.utils.DeviceUtils;
import com.ixlalor.membership.sdk.utils.IntentHelper;
import com.ixlalor.membership.sdk.utils.Logger2;
import com.ixlalor.membership.sdk.utils.NetWorkUtils;
import com.ixlalor.membership.sdk.utils.PackageUtils2;
import com.ixlalor.membership.sdk.utils.StatusBarUtils;
import com.ixlalor.membership.sdk.view.OPAuthWebView;

/**
 * Acts at once as the screen, the login listener for the account SDK, the permission host callback
 * and the target the JS bridge calls back into, so most interface methods here are entry points
 * called by other components.
 */
public class MemberActivity extends BaseActivity implements View.OnClickListener, ILoginListener, HostCallback, JsHostCallback,
    JsBridgeCallback {
    private static final String tag = MemberActivity.class.getSimpleName();
    ViewGroup noNetworkLayout;
    Context context;
    Toolbar toolbar;
    private String packageName;
    private String accountToken;
    private String urlQueryString;
    private String baseUrl;
    private OPAuthInfo authInfo;
    private OPAuthWebView webView;
    private OPProgressDialog progressDialog;
    private ViewGroup refreshView;
    private MemberJsInterface jsBridge;
    private ViewGroup mainLayout;
    private ActivityHost permissionHelper;
    private boolean accountSettingsOpened = false;
    /**
     * JS callback name for the pending device-binding request, set by setDeviceBinding and read
     * later when the permission outcome arrives.
     */
    private String methodName = null;
    /**
     * When both this and unbindPhoneRequested are true, onBind only performs the bind.
     */
    private boolean bindPhoneRequested = false;
    private boolean unbindPhoneRequested = false;
    /**
     * Bound to the main looper so posted work can touch the WebView and dialog from any calling
     * thread; its queue is cleared in onDestroy.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Stores each launch value under the extra key that handleIntent reads back.
     */
    public static void startMemberActivity(Context context, String accountToken, String packageName, int themeMode, String baseUrl, String urlQueryString) {
        Intent intent = new Intent(context, MemberActivity.class);
        intent.putExtra("packageName", packageName);
        intent.putExtra("account_token", accountToken);
        intent.putExtra("theme_mode", themeMode);
        intent.putExtra("urlQueryString", urlQueryString);
        intent.putExtra("baseUrl", baseUrl);

        // Starting an activity from a non-activity context such as an application context requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!IntentHelper.isActivityContext(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    @Override
    public void handleIntent(Intent intent, Bundle savedInstanceState) {
        if (intent != null) {
            accountToken = intent.getStringExtra("account_token");
            packageName = intent.getStringExtra("packageName");
            urlQueryString = intent.getStringExtra("urlQueryString");
            baseUrl = intent.getStringExtra("baseUrl");
        }

        // Saved state is read after the intent and overrides it, so a recreated activity uses what
        // onSaveInstanceState stored; a key absent from the bundle yields null and replaces the
        // intent value.
        if (savedInstanceState != null) {
            accountToken = savedInstanceState.getString("account_token");
            packageName = savedInstanceState.getString("packageName");
            urlQueryString = savedInstanceState.getString("urlQueryString");
            baseUrl = savedInstanceState.getString("baseUrl");
        }

        this.context = this;
        // The second argument is this activity in its HostCallback role, which is how onBind,
        // onUnbind and onDestroy2 are reached.
        permissionHelper = new ActivityHost(this, this);
    }

    @Override
    public EventReceiver createPresenter() {
        return new MemberPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeILoginListener in onDestroy so the account SDK stops calling back into
        // this activity once it is gone.
        OPAuth.addILoginListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_membership_main;
    }

    @Override
    public void initView() {
        progressDialog = new OPProgressDialog(this);
        noNetworkLayout = (ViewGroup) findViewById(R.id.no_network_layout);
        refreshView = (ViewGroup) findViewById(R.id.action_no_connection_refresh);
        mainLayout = (ViewGroup) findViewById(R.id.main_layout);
        refreshView.setOnClickListener(this);
        ViewGroup mWebContainer = (ViewGroup) findViewById(R.id.web_container);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        StatusBarUtils.setTransparentStatusBar(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_membership_back);
        }

        // Cookies are set on the new WebView before the loadUrl below, so the first page request
        // already carries the token and package name.
        webView = new OPAuthWebView(this);
        ((MemberPresenter) presenter).setCookies(webView, accountToken, packageName, "");
        webView.loadUrl(IntentHelper.buildWebViewUrl(baseUrl, urlQueryString, packageName));
        jsBridge = new MemberJsInterface(this, new JsEventDispatcher());
        webView.addJavascriptInterface(jsBridge, "JSBridge");
        // Exposes the WebView object itself to page scripts under the name "Retry".
        webView.addJavascriptInterface(webView, "Retry");
        // This static switch applies to every WebView in the process, not just this one.
        WebView.setWebContentsDebuggingEnabled(AgentConfig.isDebug());
        webView.setCallback(new OPAuthWebView.onPageCallback() {
            @Override
            public void onProgressChange(int newProgress) {
                // The no-network overlay is hidden only after progress passes 80 and a connection
                // exists; for example 81 with network hides it, while exactly 80 leaves it shown.
                if (newProgress > 80 && NetWorkUtils.isNetworkConnected(context)) {
                    noNetworkLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void showTitle(String title) {
                if (toolbar != null) {
                    // The page title is shown only while a network is connected; offline the
                    // toolbar title is cleared.
                    boolean netWorkIsAvailable = NetWorkUtils.isNetworkConnected(context);
                    if (netWorkIsAvailable) {
                        toolbar.setTitle(title);
                    } else {
                        toolbar.setTitle("");
                    }
                }
            }

            @Override
            public void onShowError() {
                // The overlay shown here is hidden again by onProgressChange once loading passes
                // 80 with a connection.
                if (noNetworkLayout != null) {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        mWebContainer.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

        // Built once here; onLogin, fetchAccountToken and requestAccountInfo all use it, so they
        // rely on initView having run first.
        authInfo = new OPAuthInfo.Builder(this).onlyOverSea(true).appId(AgentConfig.getAlitaClientId()).build();
        Logger2.logErrorWithTag(tag + "sam.lee", DeviceUtils.getBuildVersion());
    }

    @Override
    public String getUrl() {
        return accountToken;
    }

    @Override
    public String toScript(JsResponseBody body) {
        return JsResponseScripts.toScript(this, body);
    }

    @Override
    public String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
    }

    /**
     * Reached through the permission host. With a readable device ID, bind takes precedence over
     * unbind, and if neither flag is set nothing is sent. With an empty ID, the error code goes to
     * the stored callback as a JSON string, e.g. cb("ERROR_GET_IMEI_FAIL").
     */
    @Override
    public void onBind() {
        String deviceId = DeviceUtils.getImei(context);
        if (!TextUtils.isEmpty(deviceId)) {
            if (bindPhoneRequested) {
                requestBindPhone(methodName, deviceId);
            } else if (unbindPhoneRequested) {
                requestUnBindPhone(methodName, deviceId);
            }
        } else {
            sendJsEvent(methodName, new Gson().toJson("ERROR_GET_IMEI_FAIL"));
            dismissProgress();
        }
    }

    /**
     * Reports the permission-failure code to the stored callback and hides progress.
     */
    @Override
    public void onUnbind() {
        dismissProgress();
        sendJsEvent(methodName, new Gson().toJson("ERROR_GET_IMEI_PERMISSION_FAIL"));
    }

    /**
     * Reports the permanently-denied code to the stored callback and hides progress.
     */
    @Override
    public void onDestroy2() {
        dismissProgress();
        sendJsEvent(methodName, new Gson().toJson("ERROR_GET_IMEI_PERMISSION_DENIEDPERMANENT"));
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own navigation, and the activity closes only when the
        // WebView does not consume the press.
        if (!webView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onLogin(Context context) {
        // Fetches a token asynchronously; only onReqFinish acts. A null result clears the token to
        // an empty string, then cookies are reset and the page is told via sendJsResponse, which
        // with an empty response produces javascript:onAccountStatusChanged().
        OPAuth.getAuthToken(context, authInfo, new OPAuthListener<UserTokenInfo>() {
            @Override
            public void onReqStart() {

            }

            @Override
            public void onReqLoading() {

            }

            @Override
            public void onReqComplete() {

            }

            @Override
            public void onReqFinish(UserTokenInfo data) {
                accountToken = (data == null) ? "" : data.token;
                webView.setClearHistory(true);
                ((MemberPresenter) presenter).setCookies(webView, accountToken, packageName, "");
                sendJsResponse("onAccountStatusChanged", "");
            }
        });
    }

    @Override
    public void onLogout(Context context) {
        // Mirrors the login path with an empty token, so the page reloads its cookies as signed
        // out and receives the same onAccountStatusChanged() call.
        accountToken = "";
        webView.setClearHistory(true);
        ((MemberPresenter) presenter).setCookies(webView, accountToken, packageName, "");
        sendJsResponse("onAccountStatusChanged", "");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the four values under the same keys handleIntent reads back from saved state.
        outState.putString("account_token", accountToken);
        outState.putString("packageName", packageName);
        outState.putString("urlQueryString", urlQueryString);
        outState.putString("baseUrl", baseUrl);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.onDestroy();
        }
        if (mainHandler != null) {
            // Drops queued runnables so no posted script or dialog call runs after the WebView has
            // been destroyed.
            mainHandler.removeCallbacksAndMessages(null);
        }
        OPAuth.removeILoginListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow goes through onBackPressed so it also steps back through web
        // history first.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_no_connection_refresh) {
            // With a connection, the page is rebuilt from the stored launch values and the refresh
            // control hidden; offline, only a toast is shown and the page is left as is.
            if (NetWorkUtils.isNetworkConnected(this)) {
                webView.setClearHistory(true);
                String url = IntentHelper.buildWebViewUrl(baseUrl, urlQueryString, packageName);
                webView.loadUrl(url);
                refreshView.setVisibility(View.GONE);
                // Showing a dialog can throw when the activity window is no longer valid, so the
                // exception is caught and logged instead of crashing.
                try {
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, R.string.tip_net_unavailable, Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Dismissing here prevents a dialog from staying attached to a window that is no
            // longer visible.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both bind and unbind send the current account token with the device ID, so they act on
     * whichever account is signed in at that moment.
     */
    private void requestBindPhone(String callbackName, String deviceId) {
        ((MemberPresenter) presenter).bindDevicePhone(callbackName, accountToken, deviceId);
    }

    private void requestUnBindPhone(String callbackName, String deviceId) {
        ((MemberPresenter) presenter).unbindDevicePhone(callbackName, accountToken, deviceId);
    }

    /**
     * Posts to the main looper, which makes it usable from callers not on the UI thread, unlike
     * calling sendJsEvent directly.
     */
    @Override
    public void sendJsResponse(String func, String response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sendJsEvent(func, response);
            }
        });
    }

    @Override
    public void sendJsEvent(String functionName, String response) {
        // With an empty function name or no WebView, the call is silently dropped.
        if (TextUtils.isEmpty(functionName) || webView == null) {
            return;
        }
        // The response is inserted verbatim as JS source, which is why callers pass Gson output:
        // name cb with Gson.toJson("null") gives javascript:cb("null"), a string argument rather
        // than JS null.
        String script = "javascript:" + functionName + "(";
        script += response + ")";
        final String finalScript = script;
        // WebView methods must run on the UI thread, so direct callers of sendJsEvent must already
        // be on it.
        webView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });

        Logger2.logInfo("main onEvaluateJavascript script:" + finalScript);
    }

    @Override
    public void sendJsError(String functionName, String response) {
        ((MemberPresenter) presenter).setCookies(webView, functionName, packageName, response);
    }

    @Override
    public void dismissProgress() {
        // Posted so it can be called from any thread; exceptions from a dialog whose window is
        // gone are caught.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showProgress() {
        // Same posting and exception handling as dismissProgress, but shows the dialog.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void openAccountSettings() {
        OPAuth.startAccountSettingsActivity(context);
        accountSettingsOpened = true;
    }

    /**
     * Passes the shared authInfo and the JS callback name to the presenter, which performs the
     * lookup.
     */
    @Override
    public void requestAccountInfo(String name) {
        ((MemberPresenter) presenter).getAuthInfo(this, authInfo, name);
    }

    /**
     * Returns true in three cases: the launching package has the official signature and requests
     * the privileged phone-state permission; the device is one of two listed models inside one
     * specific host app; or the OS is Android 9 (API 28) or older. For example, an API 29 device
     * failing both other checks returns false.
     */
    @Override
    public boolean isAutoGetImeiEnabled() {
        // Checks the package passed in at launch, while the device check below tests the running
        // app's own package.
        String packageName = this.packageName;
        boolean isSignatureMatched = PackageUtils2.isOfficialSignature(PackageUtils2.getPackageSignature(this, packageName));
        boolean hasPrivilegePermission = PackageUtils2
            .hasRequestedPermission(this, packageName, "android.permission.READ_PRIVILEGED_PHONE_STATE");
        if (isSignatureMatched && hasPrivilegePermission) {
            return true;
        }
        Logger2.logDebug("isOnePlusSignature:" + isSignatureMatched);
        Logger2.logDebug("PERMISSION_READ_PRIVILEGED_PHONE_STATE:" + hasPrivilegePermission);
        String deviceName = Build.DEVICE;
        if (("OnePlus5".equals(deviceName) || "OnePlus5T".equals(deviceName))
            && "net.ixlalor.forums".equals(AgentConfig.getAppContext().getPackageName())) {
            return true;
        }
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
    }

    /**
     * Posting variant of sendJsEvent for host-side callers on any thread.
     */
    public void sendJsEventFromHost(final String callbackName, final String response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sendJsEvent(callbackName, response);
            }
        });
    }

    @Override
    public void logoutAccount(String code, String message) {
        // The code and message arguments are not used; only the SDK logout request is made.
        OPAuth.reqLogout(context);
    }

    @Override
    public void deliver(final JsResponseBody body) {
        // Script conversion and evaluation both run inside the posted runnable, so the body is
        // rendered on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String script = toScript(body);
                webView.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });

                Logger2.logDebug("main runJavascript script:" + script);
            }
        });
    }

    @Override
    public void onJsResponse(JsResponseBody body) {
        // Every bridge response is routed through deliver and its main-thread posting.
        deliver(body);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Returns the account info to the JS callback, or "null" when not logged in.
     *
     * @param name callback name
     */
    @Override
    public void fetchAccountToken(String name) {
        // The not-logged-in branch calls sendJsEvent directly instead of posting, so it runs on
        // the calling thread.
        if (OPAuth.isLogin(context, authInfo)) {
            ((MemberPresenter) presenter).getAccountToken(context, authInfo, name);
        } else {
            sendJsEvent(name, new Gson().toJson("null"));
        }
    }

    /**
     * Stores the binding request and asks for the phone permissions first.
     *
     * @param name callback name
     */
    @Override
    public void setDeviceBinding(String name, boolean isForbidden, boolean isInvertForbidden) {
        // Each call overwrites the stored name and flags, so a second request made before the
        // permission outcome replaces the first one's callback.
        this.methodName = name;
        this.bindPhoneRequested = isForbidden;
        this.unbindPhoneRequested = isInvertForbidden;
        permissionHelper.requestPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission host sees results first; if it reports them handled, the superclass is
        // skipped.
        final boolean supported = permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (supported) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onChanged(Context context) {
    }
}
