/*
 * Handles the HTTP reply to a user-name change and reports a ModifyUserNameInfo to the listener.
 * Network errors and empty bodies become "2002". Otherwise the body is parsed as a
 * LoginAccountResult, whose ret and errCode decide the outcome.
 */
package app.auth;

import android.text.TextUtils;

import com.ixlalor.accountbase.network.callback.OPHttpCallback;
import com.ixlalor.accountsdk.auth.OPAuthListener;
import com.ixlalor.accountsdk.entity.ModifyUserNameInfo;
import com.ixlalor.accountsdk.utils.OnePlusAuthLogUtils;

import app.login.model.LoginAccountResult;

import okhttp3.Call;

public class ModifyUserNameCallback implements OPHttpCallback {
    public final OPAuthListener listener;

    public ModifyUserNameCallback(SystemAuthImpl systemAuthImpl, OPAuthListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(Call call, Exception exc) {
        OnePlusAuthLogUtils.e(exc.getMessage());
        UserInfoLoader.reportModifyResult("2002", this.listener);
    }

    @Override
    public void onResponse(Call call, Object response) {
        String body = (String) response;
        if (TextUtils.isEmpty(body)) {
            OnePlusAuthLogUtils.e("empty");
            UserInfoLoader.reportModifyResult("2002", this.listener);
            return;
        }
        // ret "1" is success "1000", with the raw body handed over in jsonString. Otherwise "1002",
        // or "3040" for an invalid token, as the other account replies report it.
        LoginAccountResult result = new LoginAccountResult();
        result.parse(body);
        if (!"1".equals(result.ret)) {
            OnePlusAuthLogUtils.e(result.errCode);
            // Unlike the login reply, an invalid token here only changes the code to "3040" and
            // does not redirect to login.
            UserInfoLoader.reportModifyResult("SERVICE_AUTH_TOKEN_INVALID".equals(result.errCode) ? "3040" : "1002", this.listener);
            return;
        }
        // Success is built here rather than through UserInfoLoader, so the message is
        // getResultMessage("1000"), "Successfully obtained network data".
        ModifyUserNameInfo modifyUserNameInfo = new ModifyUserNameInfo();
        modifyUserNameInfo.resultCode = "1000";
        modifyUserNameInfo.resultMsg = AuthRequests.getResultMessage("1000");
        modifyUserNameInfo.jsonString = body;

        if (this.listener != null) {
            // onReqFinish delivers the data before onReqComplete signals the end of the request.
            this.listener.onReqFinish(modifyUserNameInfo);
            this.listener.onReqComplete();
        }
    }
}
