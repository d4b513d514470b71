/*
 * Handles the HTTP reply to a login request. Errors and empty bodies are reported as "2002". A
 * parsed reply whose ret is "1" goes on to load user info with the returned token. Any other reply
 * is reported as "1002", or as "3040" after a redirect to login when the token is invalid.
 */
package app.auth;

import android.content.Context;
import android.text.TextUtils;

import com.ixlalor.accountbase.network.callback.OPHttpCallback;
import com.ixlalor.accountsdk.auth.OPAuthListener;
import com.ixlalor.accountsdk.utils.OnePlusAuthLogUtils;

import app.login.model.LoginAccountResult;

import okhttp3.Call;

public class LoginResponseCallback implements OPHttpCallback {
    public final OPAuthListener listener;
    public final Context context;

    public LoginResponseCallback(SystemAuthImpl systemAuthImpl, OPAuthListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onError(Call call, Exception exc) {
        OnePlusAuthLogUtils.e(exc.getMessage());
        UserInfoLoader.reportAuthResult("2002", this.listener);
    }

    @Override
    public void onResponse(Call call, Object response) {
        String body = (String) response;
        if (TextUtils.isEmpty(body)) {
            OnePlusAuthLogUtils.e("empty_2");
            UserInfoLoader.reportAuthResult("2002", this.listener);
            return;
        }
        LoginAccountResult loginAccountResult = new LoginAccountResult();
        loginAccountResult.parse(body);
        // With no listener, a parsed reply is dropped entirely, including the invalid-token
        // redirect.
        if (this.listener != null) {
            if ("1".equals(loginAccountResult.ret)) {
                UserInfoLoader.fetchUserInfo(this.context, loginAccountResult.token, true, this.listener);
                return;
            }
            OnePlusAuthLogUtils.e(loginAccountResult.errCode);
            String resultCode = "1002";
            if ("SERVICE_AUTH_TOKEN_INVALID".equals(loginAccountResult.errCode)) {
                // The user is sent back to login first, and the listener then hears "3040" instead
                // of the generic "1002".
                UserInfoLoader.redirectToLogin(this.context, true);
                resultCode = "3040";
            }
            UserInfoLoader.reportAuthResult(resultCode, this.listener);
        }
    }
}
