package com.ixlalor.accountsdk.listener;

import android.content.Context;

import com.ixlalor.accountsdk.base.model.proguard.NoProguard;

/**
 * Told by AccountBroadcastReceiver when the account logs in, changes or logs out.
 */
public interface ILoginListener extends NoProguard {
    void onLogin(Context context);

    void onChanged(Context context);

    void onLogout(Context context);
}
