package com.heytap.accessory.discovery;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.heytap.accessory.FastPairVersion;
import com.heytap.accessory.api.IDeathCallback;
import com.heytap.accessory.api.IDiscoveryNativeService;
import com.heytap.accessory.bean.SdkUnsupportedException;
import com.heytap.accessory.fastpaircore.discovery.scan.ScanService;

/**
 * Part of the stand-in for the accessory SDK: binds the core's ScanService of this app and opens
 * the client's discovery connection, as the managers of the SDK do.
 */
final class CoreConnection implements ServiceConnection {
    interface Listener {
        void onConnected(IDiscoveryNativeService service) throws RemoteException;

        void onDisconnected();
    }

    private final Listener listener;
    private final Context context;
    private final IDeathCallback token = new IDeathCallback.Stub() {
    };

    private CoreConnection(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    static void bind(Context context, Listener listener) throws SdkUnsupportedException {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent intent = new Intent().setComponent(new ComponentName(app, ScanService.class));
        if (!app.bindService(intent, new CoreConnection(app, listener), Context.BIND_AUTO_CREATE)) {
            throw new SdkUnsupportedException("fast pair service not found");
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        IDiscoveryNativeService service = IDiscoveryNativeService.Stub.asInterface(binder);
        if (service == null) {
            listener.onDisconnected();
            return;
        }
        try {
            service.makeDiscoveryConnection(android.os.Process.myUid(), context.getPackageName(), token,
                    FastPairVersion.getVersionCode(), null);
            listener.onConnected(service);
        } catch (RemoteException e) {
            listener.onDisconnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        listener.onDisconnected();
    }
}
