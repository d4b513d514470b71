/*
 * Implements the auth service around a token kept in the shared preference helper, where a
 * non-empty stored token counts as logged in. login and authorizeUser both signal start and
 * loading to the listener. With a token they pass it to UserInfoLoader.fetchUserInfo for a server
 * check; without one they report a not-logged-in result, and authorizeUser also opens the web
 * login page. fetchToken answers at once from the stored token, and logout clears the token and
 * broadcasts an account change. isAvailable is the login test the other methods share.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;

import app.account.prefs.AppSharePrefHelper;
import app.account.receiver.AccountBroadcastReceiver;

import com.ixlalor.accountsdk.auth.OPAuthInfo;
import com.ixlalor.accountsdk.auth.OPAuthListener;
import com.ixlalor.accountsdk.entity.AuthUserInfo;
import com.ixlalor.accountsdk.entity.ModifyUserNameInfo;
import com.ixlalor.accountsdk.entity.UserBindInfo;
import com.ixlalor.accountsdk.entity.UserTokenInfo;
import com.ixlalor.accountsdk.module.login.view.LoginCommonActivity;
import com.ixlalor.accountsdk.utils.OnePlusServerConfigUtils;

public final class AuthProviderImpl implements AuthService {
    @Override
    public void login(Context context, OPAuthInfo authInfo, OPAuthListener<AuthUserInfo> listener) {
        // A null listener is allowed; start and loading are then skipped, and later results are
        // skipped too because every reporting path also checks for null.
        if (listener != null) {
            listener.onReqStart();
            listener.onReqLoading();
        }
        if (isAvailable(context)) {
            AppSharePrefHelper instance = AppSharePrefHelper.getInstance();
            // Passing false means an invalid-token reply clears the local token and opens the
            // login page instead of starting the external authentication service.
            UserInfoLoader.fetchUserInfo(context, instance.getToken(), false, listener);
            return;
        }
        // No stored token, so failure code 1001 is reported with isLogin false and no network call
        // is made.
        UserInfoLoader.reportAuthResult("1001", listener);
    }

    @Override
    public void authorizeUser(Context context, OPAuthInfo authInfo, OPAuthListener<AuthUserInfo> listener) {
        if (listener != null) {
            listener.onReqStart();
            listener.onReqLoading();
        }
        if (isAvailable(context)) {
            AppSharePrefHelper instance = AppSharePrefHelper.getInstance();
            UserInfoLoader.fetchUserInfo(context, instance.getToken(), false, listener);
            return;
        }
        // The web login page opens, yet the listener gets the 1001 not-logged-in result right
        // away, before any login in that page can finish.
        LoginCommonActivity.launcher.start(context, OnePlusServerConfigUtils.getWebUrl() + "account/sdk/login", null);
        UserInfoLoader.reportAuthResult("1001", listener);
    }

    @Override
    public void fetchToken(Context context, OPAuthInfo authInfo, OPAuthListener<UserTokenInfo> listener) {
        if (listener != null) {
            listener.onReqStart();
            listener.onReqLoading();
        }
        // The answer comes only from the stored token, with no server check, so a stale token is
        // still returned with isLogin true.
        AppSharePrefHelper instance = AppSharePrefHelper.getInstance();
        String token = instance.getToken();
        UserTokenInfo userTokenInfo = new UserTokenInfo();
        if (isAvailable(context)) {
            userTokenInfo.isLogin = true;
            userTokenInfo.token = token;
        } else {
            userTokenInfo.isLogin = false;
            // resultCode and resultMsg are filled only for the logged-out case; the logged-in
            // object leaves them unset.
            userTokenInfo.resultCode = "1003";
            userTokenInfo.resultMsg = AuthRequests.getResultMessage("1003");
        }
        if (listener != null) {
            listener.onReqFinish(userTokenInfo);
            listener.onReqComplete();
        }
    }

    @Override
    public void modifyUserName(Context context, String userName, OPAuthListener<ModifyUserNameInfo> listener) {
    }

    @Override
    public void logout(Context context) {
        // Storing an empty string makes isAvailable return false from now on; the broadcast then
        // tells receivers that the account changed.
        AppSharePrefHelper.getInstance().setToken("");
        AccountBroadcastReceiver.lock lock = AccountBroadcastReceiver.lock;
        AccountBroadcastReceiver.instance.broadcastAccountChange(context);
    }

    @Override
    public void saveUserBindInfo(UserBindInfo userBindInfo) {
    }

    @Override
    public void unbind(Context context) {
        LoginCommonActivity.launcher.start(context, OnePlusServerConfigUtils.getWebUrl() + "account/sdk/setting", null);
    }

    @Override
    public boolean handlePermissionResult(Activity activity, int requestCode, String[] permissions) {
        return true;
    }

    @Override
    public boolean isAvailable(Context context) {
        AppSharePrefHelper instance = AppSharePrefHelper.getInstance();
        String token = instance.getToken();
        // Null and empty both mean logged out; any other string, even an expired one, counts as
        // available.
        return !(token == null || token.length() == 0);
    }
}
