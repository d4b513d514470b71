/*
 * Collects static helpers for the account flow. They build the common form parameters and the
 * device-info JSON sent with requests, and fetch an auth token for the first account of type
 * "com.ixlalor.account" on one background thread. They also launch the account info and login
 * screens by intent action, and map result-code strings to messages. buildDeviceInfo reads the
 * static appContext, so device ID and package name depend on it being set; while it is null the
 * package name falls back to the account package string.
 */
package app.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixlalor.accountbase.network.params.PostFormRequsetParams;
import com.ixlalor.accountsdk.utils.OPUtils;
import com.ixlalor.accountsdk.utils.OnePlusAuthDeviceIdUtils;
import com.ixlalor.accountsdk.utils.OnePlusServerConfigUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthRequests {

    /**
     * Nothing in this class assigns it; while it is null, buildDeviceInfo uses the fixed fallback
     * package name.
     */
    public static Context appContext;

    /**
     * A single worker thread makes token fetches queue and run one after another, and keeps the
     * blocking AccountManagerFuture.getResult off the main thread.
     */
    private static final ExecutorService TOKEN_FETCH_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * method is sent as the "method" parameter. The builder is returned unfinished so callers can add
     * request-specific parameters.
     */
    public static PostFormRequsetParams.Builder buildRequestParams(String method) {
        PostFormRequsetParams.Builder builder = new PostFormRequsetParams.Builder();
        builder.addParams("method", method);
        builder.addParams("format", "json");
        builder.addParams("charset", "UTF-8");
        builder.addParams("sign_type", "RSA2");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The timestamp is rendered in UTC rather than the device's zone, so its value does not
        // depend on where the device is set.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        builder.addParams("timestamp", simpleDateFormat.format(new Date()));
        builder.addParams("version", "1.0");
        builder.addParams("client_id", OnePlusServerConfigUtils.getClientId());
        return builder;
    }

    public static JSONObject buildDeviceInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client", "3");
            jsonObject.put("deviceType", "3");
            jsonObject.put("deviceName", OnePlusAuthDeviceIdUtils.getSystemModel());
            jsonObject.put("app", "40");
            // getDeviceId receives appContext as it is; the null check below guards only the
            // package name.
            jsonObject.put("deviceId", OnePlusAuthDeviceIdUtils.getDeviceId(appContext));
            jsonObject.put("lang", OnePlusAuthDeviceIdUtils.getLanguage());
            jsonObject.put("version", OnePlusAuthDeviceIdUtils.getSDKVersion());
            String packageName;
            Context context = appContext;
            if (context != null) {
                packageName = context.getPackageName();
            } else {
                packageName = "com.ixlalor.account";
            }
            jsonObject.put("packageName", packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Reports onFailure at once when context is null or no account of the type exists. Otherwise
     * it requests an auth token of the same type for the first account only, and hands the future
     * to a TokenFetchTask whose callback later receives the Bundle.
     */
    public static void fetchAccountToken(Context context, final TokenFetchTask.Callback callback) {
        if (context == null) {
            callback.onFailure();
            return;
        }
        Account[] accountsByType = AccountManager.get(context).getAccountsByType("com.ixlalor.account");
        if (accountsByType.length > 0) {
            Account account = accountsByType[0];
            // The nulls pass no options, activity, callback or handler, so the token is only
            // reachable through the returned future that TokenFetchTask waits on.
            AccountManagerFuture<Bundle> authToken = AccountManager.get(context).getAuthToken(account, "com.ixlalor.account", null, null, null, null);
            TokenFetchTask tokenFetchTask = new TokenFetchTask();
            tokenFetchTask.executeOnExecutor(TOKEN_FETCH_EXECUTOR, new AccountManagerFuture[]{authToken});
            tokenFetchTask.listener = callback;
            return;
        }
        callback.onFailure();
    }

    public static void startInfoPage(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.ixlalor.account.action.info.page");
        intent.putExtra("extra_request_from", "oneplus_sdk");
        intent.putExtra("extra_package_name", context.getPackageName());

        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an Activity.
        if (!OPUtils.isActivity(context)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Passes the caller's bind info array to the login screen. From an Activity it uses
     * startActivityForResult so a result can come back; otherwise it starts a new task and no
     * result is delivered.
     */
    public static void startLoginActivity(String[] bindInfoArray, Context context, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("flag", "");
        intent.setAction("com.ixlalor.account.action.login");
        intent.putExtra("extra_request_from", "oneplus_sdk");
        intent.putExtra("extra_package_name", context.getPackageName());
        intent.putExtra("extra_bind_info_array", bindInfoArray);

        // Only an Activity can receive a result. requestCode comes back in
        // onActivityResult.
        if (OPUtils.isActivity(context)) {
            ((Activity) context).startActivityForResult(intent, requestCode, null);
            return;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Matches the code by exact string comparison, so null and unknown codes fall through to
     * "operation failed", the same text as "1003". For example, "3040" gives "Login status has
     * expired". The "2002" code reported by the network callbacks is not listed and also yields
     * "operation failed".
     */
    public static String getResultMessage(String resultCode) {
        if ("1000".equals(resultCode)) {
            return "Successfully obtained network data";
        }
        if ("2000".equals(resultCode)) {
            return "Get cached data successfully";
        }
        if ("1001".equals(resultCode)) {
            return "Account not logged in";
        }
        if ("1002".equals(resultCode)) {
            return "Account login failed";
        }
        if ("1003".equals(resultCode)) {
            return "operation failed";
        }
        if ("2001".equals(resultCode)) {
            return "network anomaly";
        }
        if ("3040".equals(resultCode)) {
            return "Login status has expired";
        }
        if ("3013".equals(resultCode)) {
            return "Account exception";
        }
        if ("3014".equals(resultCode)) {
            return "Cancel operation";
        }
        if ("2003".equals(resultCode)) {
            return "Missing android.permission.GET_ACCOUNTS permission";
        }
        if ("2004".equals(resultCode)) {
            return "OnePlus Account app is not exist";
        }
        if ("2005".equals(resultCode)) {
            return "This is a reserved method. And this version is not supported";
        }
        if ("5000".equals(resultCode)) {
            return "Bind success";
        }
        if ("6000".equals(resultCode)) {
            return "Get token success";
        }
        return "operation failed";
    }
}
