/*
 * Caches the signed-in account fetched through the OPAuth SDK and delivers it to registered
 * listeners on the main thread. The single lazily created instance is itself a Handler on the main
 * looper. fetchAccountInfo and requestAccountLogin either repost the cached OPAccountInfo2 or
 * start an SDK request whose onReqFinish rebuilds the cache. Every result travels as a what=1
 * message to handleMessage, which calls each listener. The requesting flag is set by
 * fetchAccountInfo and cleared in its onReqFinish, and it stops a second fetch from starting while
 * one is running.
 */
package com.ixlalor.optvassistant.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.accountsdk.OPAuth;
import com.ixlalor.accountsdk.auth.OPAuthInfo;
import com.ixlalor.accountsdk.auth.OPAuthListener;
import com.ixlalor.accountsdk.entity.AuthUserInfo;
import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.bean.OPAccountInfo2;
import com.ixlalor.tv.util.TvLog;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountUtils extends Handler {
    private static final String TAG = AccountUtils.class.getSimpleName();
    private static volatile AccountUtils instance;
    /**
     * Read once when the class is initialised, so the application context must already be
     * available at that point.
     */
    private static Context appContext = OPTVAssistApp.getAppContext();
    /**
     * Built in the constructor from clientId and shared by both SDK requests; the onReqFinish
     * parameters with the same name shadow it.
     */
    private static OPAuthInfo authInfo;

    private static AccountsStatusChangeReceiver accountsStatusReceiver;

    public static boolean enabled = true;


    /**
     * True from the start of a fetchAccountInfo request until its onReqFinish; if onReqFinish
     * never arrives it stays true and later fetches return early.
     */
    private boolean requesting = false;
    /**
     * Copy-on-write, so handleMessage can iterate while listeners are added or removed, without a
     * ConcurrentModificationException.
     */
    private List<AccountInfoListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The last result of either request; null until the first one finishes. A not-logged-in result
     * is cached too, as an object with login set to false.
     */
    private OPAccountInfo2 accountInfo;


    private AccountUtils() {
        // Bound to the main looper so listeners run on the UI thread, whatever thread the SDK
        // callbacks use.
        super(Looper.getMainLooper());

        authInfo = new OPAuthInfo.Builder(appContext).appId(OPTVAssistApp.clientId).build();


        accountsStatusReceiver = new AccountsStatusChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.accounts.LOGIN_ACCOUNTS_CHANGED");
        // Registered on the application context and never unregistered, so it lives as long as the
        // singleton.
        appContext.registerReceiver(accountsStatusReceiver, filter);
    }

    public static AccountUtils getInstance() {
        // Double-checked locking; the volatile field makes a fully constructed instance visible to
        // other threads.
        if (instance == null) {
            synchronized (AccountUtils.class) {
                if (instance == null) {
                    instance = new AccountUtils();
                }
            }
        }
        return instance;
    }

    public void addListener(AccountInfoListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AccountInfoListener listener) {
        listeners.remove(listener);
    }


    /**
     * 获取帐号信息，force 为 true 时不使用缓存
     */
    public void fetchAccountInfo(boolean force) {
        TvLog.logDebug(TAG, "####getAccountInfo: " + force);

        // A cached not-logged-in result also counts here, so without force a signed-out state is
        // repeated rather than queried again.
        if (accountInfo != null && !force) {
            TvLog.logDebug(TAG, "####return cached accountInfo");
            ///使用缓存的账户信息
            this.obtainMessage(1, accountInfo).sendToTarget();
            return;
        }

        // Drops the call instead of queueing it; callers still get an answer because every
        // listener receives the result of the request already running.
        if (requesting) {
            TvLog.logDebug(TAG, "####getAccountInfo return");
            return;
        }
        requesting = true;
        OPAuth.getAccountInfo(appContext.getApplicationContext(), authInfo, new OPAuthListener<AuthUserInfo>() {
            @Override
            public void onReqStart() {
                TvLog.logDebug(TAG, "####onReqStart");
            }

            @Override
            public void onReqLoading() {
                TvLog.logDebug(TAG, "####onReqLoading");


            }

            @Override
            public void onReqFinish(AuthUserInfo authInfo) {
                TvLog.logDebug(TAG, "####onReqFinish");
                if (authInfo.isLogin) {
                    TvLog.logIfDebug(TAG, "####auth token received");
                    Gson gson = new GsonBuilder().create();
                    // Maps the SDK's JSON into OPAccountInfo2; the token and the login flag are
                    // then filled in from the SDK object, not from the JSON.
                    accountInfo = gson.fromJson(authInfo.getJsonString(),
                            new TypeToken<OPAccountInfo2>() {
                            }.getType());
                    accountInfo.setAuthToken(authInfo.getAuthToken());
                    accountInfo.setLogin(true);

                    obtainMessage(1, accountInfo).sendToTarget();//callback
                } else {
                    TvLog.logDebug(TAG, "####not login");
                    accountInfo = new OPAccountInfo2();
                    accountInfo.setLogin(false);

                    obtainMessage(1, accountInfo).sendToTarget();
                }
                // Cleared only on the finish path; onReqStart, onReqLoading and onReqComplete
                // leave it untouched.
                requesting = false;
            }

            @Override
            public void onReqComplete() {
                TvLog.logDebug(TAG, "####onReqComplete");

            }
        });

    }

    public OPAccountInfo2 getAccountInfo() {
        return accountInfo;
    }

    @Override
    public void handleMessage(Message msg) {

        // Messages with another what value, or with a payload that is not an OPAccountInfo2, are
        // ignored.
        Iterator<AccountInfoListener> it = listeners.iterator();
        if (msg.what == 1 && msg.obj instanceof OPAccountInfo2) {
            while (it.hasNext()) {
                AccountInfoListener l = it.next();
                l.onAccountInfoChanged((OPAccountInfo2) msg.obj);
            }

        }

    }

    public boolean isRequesting() {
        return requesting;
    }

    /**
     * Unlike fetchAccountInfo, this reuses only a logged-in cache; a cached signed-out result
     * still goes on to OPAuth.reqAccountInfo.
     */
    public void requestAccountLogin() {
        TvLog.logDebug(TAG, "####requestAccountLogin");

        if (accountInfo != null && accountInfo.isLogin()) {
            TvLog.logDebug(TAG, "####already logged, return cached accountInfo");
            ///使用缓存的账户信息
            this.obtainMessage(1, accountInfo).sendToTarget();
            return;
        }
        // Only a running fetchAccountInfo blocks this call; this method neither sets nor clears
        // requesting.
        if (requesting) {
            ToastUtils.showToastThrottled("Acquiring account information, please wait...");
            TvLog.logDebug(TAG, "####is getting account return");
            return;
        }
        OPAuth.reqAccountInfo(appContext, authInfo, new OPAuthListener<AuthUserInfo>() {
            @Override
            public void onReqStart() {
                TvLog.logDebug(TAG, "####reqAccountInfo onReqStart");

            }

            @Override
            public void onReqLoading() {

                TvLog.logDebug(TAG, "####reqAccountInfo onReqLoading");

            }

            @Override
            public void onReqFinish(AuthUserInfo authInfo) {
                TvLog.logIfDebug(TAG, "####reqAccountInfo token onReqFinish" + authInfo.toString());

                // Same mapping as in fetchAccountInfo, but this path leaves requesting unchanged.
                if (authInfo.isLogin) {
                    Gson gson = new GsonBuilder().create();
                    accountInfo = gson.fromJson(authInfo.getJsonString(),
                            new TypeToken<OPAccountInfo2>() {
                            }.getType());
                    accountInfo.setAuthToken(authInfo.getAuthToken());
                    accountInfo.setLogin(true);

                    obtainMessage(1, accountInfo).sendToTarget();//callback
                } else {
                    TvLog.logDebug(TAG, "####not login");
                    accountInfo = new OPAccountInfo2();
                    accountInfo.setLogin(false);

                    obtainMessage(1, accountInfo).sendToTarget();
                }
            }

            @Override
            public void onReqComplete() {
                TvLog.logDebug(TAG, "####reqAccountInfo onReqComplete");

            }
        });
    }

    /**
     * 帐号信息回调接口
     */
    public interface AccountInfoListener {
        void onAccountInfoChanged(OPAccountInfo2 accountInfo);
    }

    /**
     * Only logs the account-change broadcast; it does not refresh the cached account.
     */
    public class AccountsStatusChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.accounts.LOGIN_ACCOUNTS_CHANGED".equals(action)) {
                Log.d(TAG, "####LOGIN_ACCOUNTS_CHANGED_ACTION");
            }
        }
    }

}
