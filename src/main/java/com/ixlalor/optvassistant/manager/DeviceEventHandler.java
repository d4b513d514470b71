/*
 * Moves device events onto the thread of the given Looper: each post method wraps its argument in
 * a Message with a fixed what code, and handleMessage passes it to every registered
 * DeviceListener. Adding and removing listeners go through the same queue, so a change takes
 * effect in order with the events queued before it. The listener list is changed and read only
 * inside handleMessage, so all list changes and callbacks run on the looper thread.
 */
package com.ixlalor.optvassistant.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.DeviceListener;
import com.ixlalor.tv.call.api.bean.AppInfo;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceEventHandler extends Handler {

    /**
     * Changed only by cases 0 and 1 of handleMessage. The copy-on-write list gives each dispatch
     * loop a snapshot to iterate.
     */
    private List<DeviceListener> listeners = new CopyOnWriteArrayList<>();

    public DeviceEventHandler(Looper looper) {
        super(looper);
    }

    /**
     * Queued rather than added directly. The listener receives only events handled after this
     * message, not events already waiting in the queue.
     */
    public void addListener(DeviceListener listener) {
        obtainMessage(0, listener).sendToTarget();
    }

    public void postProgress(int progress) {
        // The progress value travels in arg1 and reaches each listener's onProgress unchanged.
        obtainMessage(3, progress, 0).sendToTarget();
    }

    public void removeListener(DeviceListener listener) {
        obtainMessage(1, listener).sendToTarget();
    }

    public void postRefresh() {
        Message msg = obtainMessage(6);
        msg.arg1 = 1;
        msg.sendToTarget();
    }

    public void postAppList(List<AppInfo> apps) {
        obtainMessage(7, apps).sendToTarget();
    }

    public void postDeviceConnected(OPTVDevice device) {
        obtainMessage(4, device).sendToTarget();
    }

    public void postDisconnect() {
        obtainMessage(2).sendToTarget();
    }

    public void postDeviceSelected(OPTVDevice device) {
        obtainMessage(8, device).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        // Taken before the switch. On a CopyOnWriteArrayList this iterator is a snapshot of the
        // listeners present when the message is handled.
        Iterator<DeviceListener> it = listeners.iterator();
        switch (msg.what) {
            case 0:
                // A null obj or an object of another type is silently ignored, for both add and
                // remove.
                if (msg.obj instanceof DeviceListener) {
                    listeners.add((DeviceListener) msg.obj);
                }
                break;
            case 1:
                if (msg.obj instanceof DeviceListener) {
                    listeners.remove(msg.obj);
                }
                break;
            case 3:
                while (it.hasNext()) {
                    DeviceListener listener = it.next();
                    listener.onProgress(msg.arg1);
                }
                break;
            case 2:
                while (it.hasNext()) {
                    DeviceListener listener = it.next();
                    listener.onRefresh();
                }
                break;
            case 7:
                while (it.hasNext()) {
                    // The same list instance is handed to every listener without copying, so one
                    // listener changing it affects the others.
                    it.next().onAppListLoaded((List<AppInfo>) msg.obj);
                }
                break;
            case 8:
                while (it.hasNext()) {
                    it.next().onDeviceSelected((OPTVDevice) msg.obj);
                }
                break;
            case 4:
                while (it.hasNext()) {
                    it.next().onDeviceRemoved((OPTVDevice) msg.obj);
                }
                break;
            case 5:
                while (it.hasNext()) {
                    // Code 5 comes from postIndex, whose position arrives here in arg1.
                    it.next().onStateChanged(msg.arg1);
                }
                break;
            case 6:
                while (it.hasNext()) {
                    it.next().onError(msg.arg1);
                }
                break;
            default:
                break;
        }

    }

    /**
     * The position is carried in arg1 with code 5, so listeners receive it through onStateChanged.
     */
    public void postIndex(int position) {
        obtainMessage(5, position, 0).sendToTarget();
    }
}
