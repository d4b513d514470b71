/*
 * Fetches the current user's profile from the account server with a stored token and turns every
 * outcome into an AuthUserInfo for an OPAuthListener. fetchUserInfo builds a form POST for the
 * user.get.internal method, with the token inside the device-info JSON in biz_content, and sends
 * it through OPHttpClient. Its callback maps an empty body, a transport error, a non-success ret
 * or an invalid-token error onto reportAuthResult codes. Only a ret of "1" yields isLogin true,
 * along with the token, user name and raw data JSON. redirectToLogin handles the invalid-token
 * case, and reportModifyResult does for ModifyUserNameInfo what reportAuthResult does for
 * AuthUserInfo.
 */
package app.auth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.account.prefs.AppSharePrefHelper;
import app.account.receiver.AccountBroadcastReceiver;
import app.net.auth.AuthClientFactory;
import app.login.model.LoginAccountResult;

import com.ixlalor.accountbase.network.OPHttpClient;
import com.ixlalor.accountbase.network.callback.OPHttpCallback;
import com.ixlalor.accountbase.network.params.PostFormRequsetParams;
import com.ixlalor.accountbase.network.request.PostFormRequest;
import com.ixlalor.accountsdk.auth.OPAuthListener;
import com.ixlalor.accountsdk.entity.AuthUserInfo;
import com.ixlalor.accountsdk.entity.ModifyUserNameInfo;
import com.ixlalor.accountsdk.module.login.view.LoginCommonActivity;
import com.ixlalor.accountsdk.utils.OPAuthConstants;
import com.ixlalor.accountsdk.utils.OPUtils;
import com.ixlalor.accountsdk.utils.OnePlusAuthLogUtils;
import com.ixlalor.accountsdk.utils.OnePlusServerConfigUtils;

import java.util.Objects;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询用户信息加载器。
 */
public final class UserInfoLoader {

    /**
     * Results reach the listener from the HTTP callback: each response or error ends in one
     * onReqFinish plus onReqComplete, or none if the listener is null.
     */
    public static final void fetchUserInfo(
        Context context,
        String token,
        boolean sendBroadcastIfLogout,
        OPAuthListener<AuthUserInfo> listener) {
        AuthClientFactory authClient = AuthClientFactory.get();
        OPHttpCallback clientCallback = new OPHttpCallback() {
            @Override
            public void onResponse(Call call, Object response) {
                String body = (String) response;
                // An empty body is treated like a transport failure and reported as 2002, the same
                // code onError uses.
                if (body == null || body.length() == 0) {
                    UserInfoLoader.reportAuthResult("2002", listener);
                    return;
                }
                LoginAccountResult accountResponse = new LoginAccountResult();
                accountResponse.parse(body);
                // ret must be exactly the string "1"; any other value, null included, falls
                // through to the error branch.
                if ("1".equals(accountResponse.ret)) {
                    AuthUserInfo authUserInfo = new AuthUserInfo();
                    authUserInfo.isLogin = true;
                    authUserInfo.resultCode = "1000";
                    authUserInfo.resultMsg = AuthRequests.getResultMessage("1000");
                    // The token reported back is the one that was sent, not a value read from the
                    // response.
                    authUserInfo.authToken = token;
                    authUserInfo.userName = accountResponse.userName;
                    String data = null;
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            // data is read from the raw body as a string; if the body is not valid
                            // JSON, jsonString stays null while success is still reported.
                            data = OPUtils.getJsonString(new JSONObject(body), "data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    authUserInfo.jsonString = data;
                    OPAuthListener authListener = listener;
                    if (authListener != null) {
                        authListener.onReqFinish(authUserInfo);
                        authListener.onReqComplete();
                        return;
                    }
                    return;
                }
                OnePlusAuthLogUtils.e(accountResponse.errCode);
                // Any error code other than the invalid-token one is reported as 1002.
                String resultCode = "1002";
                // token 失效时按调用方式通知账号服务或重新登录
                if (TextUtils.equals("SERVICE_AUTH_TOKEN_INVALID", accountResponse.errCode)) {
                    // The redirect runs before the listener is told, so in the clearing mode the
                    // token is already gone when 3040 arrives.
                    UserInfoLoader.redirectToLogin(context, sendBroadcastIfLogout);
                    resultCode = "3040";
                }
                UserInfoLoader.reportAuthResult(resultCode, listener);
            }

            @Override
            public void onError(Call call, Exception exception) {
                OnePlusAuthLogUtils.e(exception.getMessage());
                UserInfoLoader.reportAuthResult("2002", listener);
            }
        };
        Objects.requireNonNull(authClient);
        // The token travels inside the biz_content JSON alongside the device info, not as a
        // separate form field.
        PostFormRequsetParams.Builder params = AuthRequests.buildRequestParams("user.get.internal");
        params.url(OPAuthConstants.ALITA_API_URL);
        JSONObject deviceInfo = AuthRequests.buildDeviceInfo();
        try {
            // If put fails the request is still sent, only without the token.
            deviceInfo.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addParams("biz_content", deviceInfo.toString());
        OPHttpClient.getInstance().execute(new PostFormRequest(params.build()), clientCallback);
    }

    /**
     * Nothing happens for a null context. With sendBroadcastIfLogout true, only the external
     * authentication service is started with the failure action and the local token is kept; with
     * false, the token is cleared, an account change is broadcast and the web login page opens.
     */
    public static final void redirectToLogin(Context context, boolean sendBroadcastIfLogout) {
        if (context != null) {
            if (sendBroadcastIfLogout) {
                Intent intent = new Intent();
                intent.setAction("com.ixlalor.account.authentication.failure");
                intent.setClassName("com.ixlalor.account", "com.ixlalor.account.authenticator.AuthenticationService");
                context.startService(intent);
                return;
            }
            AppSharePrefHelper.getInstance().setToken("");
            AccountBroadcastReceiver.lock lock = AccountBroadcastReceiver.lock;
            AccountBroadcastReceiver.instance.broadcastAccountChange(context);
            LoginCommonActivity.launcher.start(context, OnePlusServerConfigUtils.getWebUrl() + "account/sdk/login", null);
        }
    }

    /**
     * Builds a logged-out result for the given code, with the message looked up through
     * AuthRequests. For example, onError passes 2002, giving isLogin false and resultCode 2002.
     */
    public static final void reportAuthResult(String resultCode, OPAuthListener<AuthUserInfo> listener) {
        if (listener != null) {
            AuthUserInfo authUserInfo = new AuthUserInfo();
            authUserInfo.isLogin = false;
            authUserInfo.resultCode = resultCode;
            authUserInfo.resultMsg = AuthRequests.getResultMessage(resultCode);
            listener.onReqFinish(authUserInfo);
            listener.onReqComplete();
        }
    }

    /**
     * Follows the same steps as reportAuthResult, but ModifyUserNameInfo gets no isLogin flag
     * here.
     */
    public static final void reportModifyResult(String resultCode, OPAuthListener<ModifyUserNameInfo> listener) {
        if (listener != null) {
            ModifyUserNameInfo modifyUserNameInfo = new ModifyUserNameInfo();
            modifyUserNameInfo.resultCode = resultCode;
            modifyUserNameInfo.resultMsg = AuthRequests.getResultMessage(resultCode);
            listener.onReqFinish(modifyUserNameInfo);
            listener.onReqComplete();
        }
    }
}
