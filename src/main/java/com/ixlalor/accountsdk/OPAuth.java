package com.ixlalor.accountsdk;

import app.auth.AuthProviderImpl;
import app.auth.AuthRequests;
import app.auth.AuthService;
import app.auth.SystemAuthImpl;
import app.account.receiver.AccountBroadcastReceiver;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.ixlalor.accountsdk.auth.OPAuthInfo;
import com.ixlalor.accountsdk.auth.OPAuthListener;
import com.ixlalor.accountsdk.base.model.proguard.NoProguard;
import com.ixlalor.accountsdk.config.OPAuthEnvConfig;
import com.ixlalor.accountsdk.entity.AuthUserInfo;
import com.ixlalor.accountsdk.entity.ModifyUserNameInfo;
import com.ixlalor.accountsdk.entity.UserBindInfo;
import com.ixlalor.accountsdk.entity.UserTokenInfo;
import com.ixlalor.accountsdk.listener.ILoginListener;

import java.util.Objects;

/**
 * Interface of third party access OP ID, including login out, get account info and so on
 */
public class OPAuth implements NoProguard {
    /**
     * Chosen lazily by getAuth and then cached, so the system-or-provider decision is made once
     * unless this field is reset.
     */
    public static AuthService mAuth;

    /** Obtain the user information to be authorized.
     *
     * @param context Context
     * @param authInfo Parameters for authorization
     * @param listener Result callback of request authorization
     */
    public static void reqAccountInfo(Context context, final OPAuthInfo authInfo, OPAuthListener<AuthUserInfo> listener) {
        checkContextNotNull(context);
        // Every entry point stores the application context before calling getAuth, because getAuth
        // reads AuthRequests.appContext. The application context avoids holding on to an Activity.
        AuthRequests.appContext = context.getApplicationContext();
        getAuth().authorizeUser(context, authInfo, listener);
    }

    /**
     *  Get user information from OnePlus
     *
     * @param context Context
     * @param authInfo Parameters for authorization, must not be null
     * @param listener  Result callback of request authorization
     */
    public static void getAccountInfo(Context context,OPAuthInfo authInfo, OPAuthListener<AuthUserInfo> listener) {
        checkContextNotNull(context);
        // Only this entry point validates authInfo. It throws IllegalArgumentException if authInfo
        // or its context is null.
        createConfig(authInfo);
        AuthRequests.appContext = context.getApplicationContext();
        getAuth().login(context,authInfo,listener);
    }

    /**
     * Check OnePlus user is logged in
     * @param context Context
     * @return bool whether user is login
     */
    public static boolean isLogin(Context context, OPAuthInfo authInfo) {
        checkContextNotNull(context);
        AuthRequests.appContext = context.getApplicationContext();
        return getAuth().isAvailable(context);
    }


    /**
     * Request authorization token of access user.
     *
     * @param context Context
     * @param authInfo authinfo
     * @param listener return response of user token info
     */
    public static void getAuthToken(Context context,OPAuthInfo authInfo, OPAuthListener<UserTokenInfo> listener){
        checkContextNotNull(context);
        AuthRequests.appContext = context.getApplicationContext();
        getAuth().fetchToken(context,authInfo,listener);
    }

    /**
     * Start the account settings page.
     * @param context Context
     */
    public static void startAccountSettingsActivity(Context context) {
        checkContextNotNull(context);
        AuthRequests.appContext = context.getApplicationContext();
        getAuth().unbind(context);
    }

    /**
     * Update the user name.
     * @param context Context
     * @param oldUserId Old Id
     * @param listener return response
     */
    public static void modifyUserName(Context context, String oldUserId, OPAuthListener<ModifyUserNameInfo> listener) {
        checkContextNotNull(context);
        AuthRequests.appContext = context.getApplicationContext();
        getAuth().modifyUserName(context,oldUserId,listener);
    }

    /**
     * Method call for request permissions
     */
    public static boolean getAccessAccountPremission(Activity context, int requestCode, String[] permissions) {
        // This does not set AuthRequests.appContext, so it relies on an earlier call having set it
        // before getAuth runs.
        return getAuth().handlePermissionResult(context,requestCode,permissions);
    }

    /**
     * send the result of a previous binding request
     */
    public static void sendBindResult(UserBindInfo resultInfo){
        getAuth().saveUserBindInfo(resultInfo);
    }

    /**
     * init sdk config
     */
    public static void initConfig(final OPAuthEnvConfig.Builder configBuilder) {
        if (configBuilder == null){
            throw new IllegalArgumentException("builder is null");
        }
        OPAuthEnvConfig config = configBuilder.build();
        // AccountBroadcastReceiver hands the account broadcasts to the ILoginListeners, registered once
        // in the application. Only this app and the system send them, so it is not exported.
        if (config.context != null && config.context.getApplicationContext() != registeredIn) {
            registeredIn = config.context.getApplicationContext();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.onplus.account.login.broadcast");
            filter.addAction("com.onplus.account.changed.broadcast");
            filter.addAction("com.onplus.account.logout.broadcast");
            filter.addAction("android.accounts.LOGIN_ACCOUNTS_CHANGED");
            ContextCompat.registerReceiver(registeredIn, AccountBroadcastReceiver.instance, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * register a login listener; null is ignored
     */
    private static Context registeredIn;

    public static void addILoginListener(final ILoginListener listener){
        AccountBroadcastReceiver receiver = AccountBroadcastReceiver.instance;
        // The receiver instance must already exist, otherwise this throws NullPointerException.
        // Add and remove lock on the same class object.
        Objects.requireNonNull(receiver);
        if (listener != null) {
            synchronized (AccountBroadcastReceiver.class) {
                receiver.listeners.add(listener);
            }
        }
    }

    /**
     * unregister a login listener; null is ignored
     */
    public static void removeILoginListener(final ILoginListener listener){
        AccountBroadcastReceiver receiver = AccountBroadcastReceiver.instance;
        Objects.requireNonNull(receiver);
        if (listener != null) {
            synchronized (AccountBroadcastReceiver.class) {
                receiver.listeners.remove(listener);
            }
        }
    }

    /**
     * log out of the OnePlus account
     *
     * @param context Context
     */
    public static void reqLogout(Context context) {
        checkContextNotNull(context);
        AuthRequests.appContext = context.getApplicationContext();
        getAuth().logout(context);
    }

    public static void checkContextNotNull(Context context){
        Objects.requireNonNull(context, "Please check context, it must not be null");
    }

    /**
     * Uses the system account implementation on OnePlus phones with an enabled account app,
     * otherwise the provider implementation
     */
    public static AuthService getAuth() {
        if (mAuth == null){
            boolean isSystemAuth = false;
            // The system implementation is used only when the device declares this feature and the
            // account package is installed and enabled. If the package is missing, the provider
            // implementation is used.
            if (AuthRequests.appContext.getPackageManager().hasSystemFeature("com.ixlalor.mobilephone")) {
                PackageManager packageManager = AuthRequests.appContext.getPackageManager();
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.ixlalor.account", 0);
                    isSystemAuth = applicationInfo != null && applicationInfo.enabled;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            mAuth = isSystemAuth? new SystemAuthImpl():new AuthProviderImpl();
        }
        return mAuth;
    }


    /**
     * Validation only: it rejects a null authInfo or one without a context and creates nothing.
     */
    public static void createConfig(OPAuthInfo authInfo){
        if (authInfo == null || authInfo.getContext() == null){
            throw new IllegalArgumentException("OPAuthInfo should not be null");
        }
    }
}
