/*
 * Listens for the Bluetooth adapter's local-name-changed broadcast and forwards the new name to a
 * NameListener. createIntentFilter builds the matching filter to register the receiver with.
 */
package com.heytap.accessory.fastpaircore.seeker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 本地蓝牙广播信息接收
 *
 */
class LocalNameReceiver extends BroadcastReceiver {
    private NameListener listener;

    static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.adapter.action.LOCAL_NAME_CHANGED");
        return intentFilter;
    }

    public LocalNameReceiver(NameListener nameListener) {
        this.listener = nameListener;
    }

    /**
     * 收到蓝牙名称改变后触发该方法
     *
     * @param context 上下文
     * @param intent  传递的消息
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, even if the receiver is registered with a wider filter.
        if ("android.bluetooth.adapter.action.LOCAL_NAME_CHANGED".equals(intent.getAction())) {
            NameListener nameListener = this.listener;
            if (nameListener == null) {
                return;
            }
            // Exceptions thrown by the listener are caught and printed, so they don't escape
            // onReceive.
            try {
                // When the extra is absent, getStringExtra returns null and the listener receives
                // null.
                nameListener.onLocalNameChanged(intent.getStringExtra("android.bluetooth.adapter.extra.LOCAL_NAME"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    interface NameListener {
        /**
         * 获取更改后的名称
         *
         * @param name 蓝牙名称
         */
        void onLocalNameChanged(String name);
    }
}
