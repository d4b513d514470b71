/*
 * Reacts to account login and logout notifications by asking the shared AccountUtils instance to
 * fetch account info with a true flag, while a change notification is only logged.
 */
package com.ixlalor.optvassistant.callback;

import android.content.Context;

import com.ixlalor.accountsdk.listener.ILoginListener;
import com.ixlalor.optvassistant.utils.AccountUtils;
import com.ixlalor.tv.util.TvLog;

public class AccountCallBackImpl implements ILoginListener {

    private static final String TAG = "AccountCallBackImpl";

    @Override
    public void onLogin(Context context) {
        TvLog.logDebug(TAG,"####AccountCallBackImpl onLogin");
        // Login and logout both trigger the same fetch, so account info is refreshed whichever way
        // the state moved.
        AccountUtils.getInstance().fetchAccountInfo(true);
    }

    @Override
    public void onChanged(Context context) {
        TvLog.logDebug(TAG,"####AccountCallBackImpl onChanged");
    }

    @Override
    public void onLogout(Context context) {
        TvLog.logDebug(TAG,"####AccountCallBackImpl onLogout");
        AccountUtils.getInstance().fetchAccountInfo(true);
    }
}
