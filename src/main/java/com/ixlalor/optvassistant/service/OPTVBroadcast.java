/*
 * On boot completion, hides the TV shelf through ShelfCardManager and starts
 * OPTVBackgroundService.
 */
package com.ixlalor.optvassistant.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlalor.optvassistant.shelfcard.ShelfCardManager;
import com.ixlalor.tv.util.TvLog;

public class OPTVBroadcast extends BroadcastReceiver {
    private static final String TAG = OPTVBroadcast.class.getSimpleName();

    private void startBackgroundService(Context context) {
        try {
            Intent serviceIntent = new Intent(context, OPTVBackgroundService.class);
            // The package is set explicitly, so the intent resolves only to this app's service.
            serviceIntent.setPackage("com.ixlalor.optvassistant");
            context.startService(serviceIntent);
        }
        catch(Exception e) {
            e.printStackTrace();
            TvLog.logError(TAG, "" + e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        TvLog.logDebug(TAG, "onReceive:" + action);
        // Any action other than BOOT_COMPLETED is only logged.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            ShelfCardManager.getInstance(context).hideTVShelf();
            startBackgroundService(context);
        }
    }
}
