/*
 * Keeps one connection listener per device id behind weak references, plus a single proxy default
 * listener that forwards to a weakly held target. Every proxy callback runs under the proxy's own
 * lock. State and result callbacks are dropped when no live target exists; a connect request waits
 * for a target and is cancelled if none appears. The class is one shared instance, and its
 * registry methods are synchronized on it.
 */
package app.net.conn;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MirrorListeners {

    public interface ConnectionListener {
        void onStateChanged(String deviceId, boolean running);
        void onConnectResult(String deviceId, ConnectResult result);
        boolean onConnectRequest(String deviceId, Cancelable cancelable);
    }

    public interface Cancelable {
        void cancel();
    }

    public enum ConnectResult {
        CONNECT_FAILED,
        CONNECT_FAILED_TIMEOUT,
        CONNECT_FAILED_EXCEED,
        CONNECT_SUCCESS,
        CONNECT_ERROR_BIND_FAIL,
        CONNECT_ERROR_SINK_VERSION_LOW,
        CONNECT_ERROR_SOURCE_VERSION_LOW,
        CONNECT_ERROR_NOT_SUPPORT_CODEC,
        DISPALY_HIGH_REFRESH_RATE
    }

    /**
     * The values are weak references: a listener collected elsewhere leaves its entry in place,
     * and getListener then returns null.
     */
    private final Map<String, WeakReference<ConnectionListener>> listeners;
    private final ProxyListener defaultListener;

    private static final MirrorListeners INSTANCE = new MirrorListeners();

    private MirrorListeners() {
        listeners = new HashMap<>();
        defaultListener = new ProxyListener();
    }

    public static MirrorListeners getInstance() {
        return INSTANCE;
    }

    public synchronized ConnectionListener getDefaultListener() {
        return defaultListener;
    }

    public synchronized ConnectionListener getListener(String id) {
        WeakReference<ConnectionListener> ref = listeners.get(id);
        return ref != null ? ref.get() : null;
    }

    public synchronized void addListener(String id, ConnectionListener listener) {
        // The first registration for an id wins. A later listener for the same id is ignored until
        // removeListener is called, even if the earlier one has been collected.
        if (!listeners.containsKey(id)) {
            listeners.put(id, new WeakReference<>(listener));
        }
    }

    public synchronized void removeListener(String id) {
        listeners.remove(id);
    }

    /**
     * The listener that the default proxy forwards to, held weakly; a connect request waiting in the
     * proxy goes on as soon as it is set.
     */
    public void setDefaultListener(ConnectionListener listener) {
        defaultListener.setTarget(listener);
    }

    /**
     * Because each callback is forwarded while lock is held, setTarget waits for any callback in
     * progress, and callbacks from different threads run one at a time.
     */
    private static final class ProxyListener implements ConnectionListener {

        private WeakReference<ConnectionListener> target;
        private final Object lock;

        ProxyListener() {
            target = null;
            lock = new Object();
        }

        void setTarget(ConnectionListener listener) {
            synchronized (lock) {
                // target stays null until the first call; a null argument produces a reference
                // whose get() returns null, which the proxy treats the same as no target.
                target = new WeakReference<>(listener);
                // Wakes any onConnectRequest blocked in wait so that it can forward to the new
                // listener.
                lock.notifyAll();
            }
        }

        @Override
        public void onStateChanged(String deviceId, boolean running) {
            synchronized (lock) {
                // With no live target, the event is dropped.
                if (target != null) {
                    ConnectionListener listener = target.get();
                    if (listener != null) {
                        listener.onStateChanged(deviceId, running);
                    }
                }
            }
        }

        @Override
        public void onConnectResult(String deviceId, ConnectResult result) {
            synchronized (lock) {
                if (target != null) {
                    ConnectionListener listener = target.get();
                    if (listener != null) {
                        listener.onConnectResult(deviceId, result);
                    }
                }
            }
        }

        // Waits up to 3 seconds for a target listener; cancels the request if none is set
        @Override
        public boolean onConnectRequest(String deviceId, Cancelable cancelable) {
            synchronized (lock) {
                if (target == null || target.get() == null) {
                    try {
                        // wait() releases lock while waiting. An interrupt is logged and the flag
                        // restored, and the target is checked again below.
                        lock.wait(3000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                    }
                }
                // Checked again after waking, because wait also returns on timeout or interrupt
                // when no target was set.
                if (target != null) {
                    ConnectionListener listener = target.get();
                    if (listener != null) {
                        return listener.onConnectRequest(deviceId, cancelable);
                    }
                }
                // Still no target after the wait, so the request is cancelled and refused.
                cancelable.cancel();
                return false;
            }
        }


    }
}
