/*
 * Declares the authorization operations a caller can request: authorizing and logging in a user,
 * fetching a token, renaming the user, saving bind info, logging out and unbinding, plus checks
 * for availability and permission results. The asynchronous operations report back through an
 * OPAuthListener typed to the matching result entity.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;

import com.ixlalor.accountsdk.auth.OPAuthInfo;
import com.ixlalor.accountsdk.auth.OPAuthListener;
import com.ixlalor.accountsdk.entity.AuthUserInfo;
import com.ixlalor.accountsdk.entity.ModifyUserNameInfo;
import com.ixlalor.accountsdk.entity.UserBindInfo;
import com.ixlalor.accountsdk.entity.UserTokenInfo;

public interface AuthService {
    void authorizeUser(Context context, OPAuthInfo authInfo, OPAuthListener<AuthUserInfo> listener);

    void fetchToken(Context context, OPAuthInfo authInfo, OPAuthListener<UserTokenInfo> listener);

    boolean handlePermissionResult(Activity activity, int requestCode, String[] permissions);

    boolean isAvailable(Context context);

    void login(Context context, OPAuthInfo authInfo, OPAuthListener<AuthUserInfo> listener);

    void logout(Context context);

    void modifyUserName(Context context, String userName, OPAuthListener<ModifyUserNameInfo> listener);

    void saveUserBindInfo(UserBindInfo userBindInfo);

    void unbind(Context context);
}
