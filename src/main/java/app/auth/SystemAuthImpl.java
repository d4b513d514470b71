package app.auth;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.account.receiver.AccountBroadcastReceiver;

import com.ixlalor.accountsdk.auth.OPAuthInfo;
import com.ixlalor.accountsdk.auth.OPAuthListener;
import com.ixlalor.accountsdk.entity.AuthUserInfo;
import com.ixlalor.accountsdk.entity.ModifyUserNameInfo;
import com.ixlalor.accountsdk.entity.UserBindInfo;
import com.ixlalor.accountsdk.entity.UserTokenInfo;

/**
 * AuthService over the phone's own account app: the token of its AccountManager account is the
 * user's token, its activities are the login and account pages.
 */
public final class SystemAuthImpl implements AuthService {
    private static final int REQUEST_LOGIN = 1001;

    @Override
    public void authorizeUser(final Context context, OPAuthInfo authInfo, final OPAuthListener<AuthUserInfo> listener) {
        if (listener != null) {
            listener.onReqStart();
            listener.onReqLoading();
        }
        AuthRequests.fetchAccountToken(context, new TokenFetchTask.Callback() {
            @Override
            public void onFailure() {
                AuthRequests.startLoginActivity(null, context, REQUEST_LOGIN);
                UserInfoLoader.reportAuthResult("1001", listener);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                UserInfoLoader.fetchUserInfo(context, bundle.getString(AccountManager.KEY_AUTHTOKEN), true, listener);
            }
        });
    }

    @Override
    public void login(final Context context, OPAuthInfo authInfo, final OPAuthListener<AuthUserInfo> listener) {
        if (listener != null) {
            listener.onReqStart();
            listener.onReqLoading();
        }
        AuthRequests.fetchAccountToken(context, new TokenFetchTask.Callback() {
            @Override
            public void onFailure() {
                UserInfoLoader.reportAuthResult("1001", listener);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                UserInfoLoader.fetchUserInfo(context, bundle.getString(AccountManager.KEY_AUTHTOKEN), true, listener);
            }
        });
    }

    @Override
    public void fetchToken(Context context, OPAuthInfo authInfo, final OPAuthListener<UserTokenInfo> listener) {
        if (listener != null) {
            listener.onReqStart();
            listener.onReqLoading();
        }
        AuthRequests.fetchAccountToken(context, new TokenFetchTask.Callback() {
            @Override
            public void onFailure() {
                finish(false, null, "1003");
            }

            @Override
            public void onSuccess(Bundle bundle) {
                finish(true, bundle.getString(AccountManager.KEY_AUTHTOKEN), "6000");
            }

            private void finish(boolean isLogin, String token, String code) {
                UserTokenInfo info = new UserTokenInfo();
                info.isLogin = isLogin;
                info.token = token;
                info.resultCode = code;
                info.resultMsg = AuthRequests.getResultMessage(code);
                if (listener != null) {
                    listener.onReqFinish(info);
                    listener.onReqComplete();
                }
            }
        });
    }

    /**
     * True when the app may read the accounts; otherwise asks for the permissions.
     */
    @Override
    public boolean handlePermissionResult(Activity activity, int requestCode, String[] permissions) {
        if (activity.checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        activity.requestPermissions(permissions, requestCode);
        return false;
    }

    @Override
    public boolean isAvailable(Context context) {
        return AccountManager.get(context).getAccountsByType("com.ixlalor.account").length > 0;
    }

    /**
     * The phone's account stays signed in; this app's listeners are told of the logout.
     */
    @Override
    public void logout(Context context) {
        AccountBroadcastReceiver.instance.broadcastAccountChange(context);
    }

    @Override
    public void modifyUserName(Context context, String userName, OPAuthListener<ModifyUserNameInfo> listener) {
        UserInfoLoader.reportModifyResult("2005", listener);
    }

    @Override
    public void saveUserBindInfo(UserBindInfo userBindInfo) {
    }

    @Override
    public void unbind(Context context) {
        AuthRequests.startInfoPage(context);
    }
}
