/*
 * Stand-in (not the real program) of the external cast app, package com.ixlalor.tvcast: its bound
 * service (action oneplus.oem.action.tvcast), which answers the messages that the app's
 * manager/TvCastClient sends over a Messenger. It mirrors nothing: it keeps whether mirroring is on,
 * the TV it was asked for and its registered clients. Messages in: 0 register (data "devname",
 * replyTo), 1 unregister (replyTo), 2 start mirroring, 3 stop mirroring, 6 pick the device of arg1.
 * Answers: 0 with the mirror state on register, 4 with the result of a start or pick (both under
 * "mirror_state"). A test binds to it through Robolectric's bind-service shadow.
 */
package standin;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class TvCastApp extends Service {
    public static final String PACKAGE = "com.ixlalor.tvcast";
    public static final String ACTION = "oneplus.oem.action.tvcast";

    public volatile boolean mirroring;
    /** The TV named by the last client that registered. */
    public volatile String deviceName;
    private final List<Messenger> clients = new ArrayList<>();

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    deviceName = msg.getData().getString("devname");
                    if (msg.replyTo != null) {
                        clients.add(msg.replyTo);
                        answer(msg.replyTo, 0, mirroring);
                    }
                    break;
                case 1:
                    clients.remove(msg.replyTo);
                    break;
                case 2:
                case 6:
                    mirroring = deviceName != null;
                    for (Messenger client : new ArrayList<>(clients)) {
                        answer(client, 4, mirroring);
                    }
                    break;
                case 3:
                    mirroring = false;
                    break;
                default:
                    break;
            }
        }
    });

    private void answer(Messenger client, int what, boolean state) {
        Message reply = Message.obtain(null, what);
        Bundle data = new Bundle();
        data.putBoolean("mirror_state", state);
        reply.setData(data);
        try {
            client.send(reply);
        } catch (RemoteException e) {
            clients.remove(client);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
