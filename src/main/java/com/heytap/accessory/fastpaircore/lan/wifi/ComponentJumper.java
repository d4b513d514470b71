/*
 * Launches a component of another app through the caller's intent: an activity, a broadcast
 * receiver or a service, chosen by the last argument. The intent gets the action, the package and
 * the new-task flag, is resolved through the PackageManager, and the first match is set as its
 * explicit component before it is started or sent. A ComponentProxy registered in ComponentManager
 * can intercept the call, and then nothing is launched. Empty arguments, no matching component or
 * an unknown type string end the call without a launch, while exceptions from the launch calls are
 * not caught here.
 */
package com.heytap.accessory.fastpaircore.lan.wifi;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.accessory.fastpaircore.bluetooth.ComponentManager;
import com.heytap.accessory.fastpaircore.bluetooth.ComponentProxy;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.utils.AppContext;

import java.util.List;

public class ComponentJumper {
    private static final String tag = "ComponentJumper";

    @SuppressLint({"QueryPermissionsNeeded"})
    public static void jumpToComponent(Intent intent, String str, String str2, String str3) throws Exception {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str3) || TextUtils.isEmpty(str2)) {
            Logger2.warn(tag, "jump failed: empty input :" + str + "  " + str2);
            return;
        }
        ComponentManager manager = ComponentManager.getInstance();
        AppContext.get();
        ComponentProxy proxy = manager.componentProxy;
        boolean intercepted;
        if (proxy != null) {
            // true means the proxy handles the jump and this method launches nothing.
            intercepted = proxy.intercept();
        } else {
            Logger2.warn(ComponentManager.TAG, "component proxy is null");
            intercepted = false;
        }
        if (!intercepted) {
            String str4 = tag;
            Logger2.info(str4, "jump to third app: packageName = " + str + " action = " + str2 + " componentType = " + str3);
            intent.setAction(str2);
            intent.setPackage(str);
            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK (0x10000000), which an activity start
            // from a non-activity context requires.
            intent.addFlags(268435456);
            PackageManager packageManager = AppContext.get().getPackageManager();
            // str3 cannot be null here because of the emptiness check; any string other than the
            // three cases falls to default and does nothing.
            switch (str3) {
                case "activity": {
                    List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, 0);
                    if (queryIntentActivities == null || queryIntentActivities.isEmpty()) {
                        Logger2.warn(str4, "jump failed: could not find such component");
                        return;
                    }
                    // With several matches, the first in the order PackageManager returns wins.
                    ResolveInfo resolveInfo = queryIntentActivities.get(0);
                    intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                    AppContext.get().startActivity(intent);
                    break;
                }
                case "broadcast receiver": {
                    List<ResolveInfo> queryBroadcastReceivers = packageManager.queryBroadcastReceivers(intent, 0);
                    if (queryBroadcastReceivers == null || queryBroadcastReceivers.isEmpty()) {
                        Logger2.warn(str4, "jump failed: could not find such component");
                        return;
                    }
                    ResolveInfo resolveInfo2 = queryBroadcastReceivers.get(0);
                    // For receivers, ResolveInfo carries the receiver's details in activityInfo,
                    // so that field is correct here.
                    intent.setComponent(new ComponentName(resolveInfo2.activityInfo.packageName, resolveInfo2.activityInfo.name));
                    AppContext.get().sendBroadcast(intent);
                    break;
                }
                case "service": {
                    List<ResolveInfo> queryIntentServices = packageManager.queryIntentServices(intent, 0);
                    if (queryIntentServices == null || queryIntentServices.isEmpty()) {
                        Logger2.warn(str4, "jump failed: could not find such component");
                        return;
                    }
                    ResolveInfo resolveInfo3 = queryIntentServices.get(0);
                    intent.setComponent(new ComponentName(resolveInfo3.serviceInfo.packageName, resolveInfo3.serviceInfo.name));
                    // Background service starts are restricted from API 26, so newer versions
                    // start it as a foreground service and older ones use startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        AppContext.get().startForegroundService(intent);
                    } else {
                        AppContext.get().startService(intent);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
