/*
 * Keeps one client connection to a discovered device. connect or reconnect starts a ConnectThread
 * that opens a plain or TLS socket to port 5000, hands it to the PackageSender and PackageReceiver
 * singletons and starts them. The thread records the outcome in state and posts MSG_CONNECTED or
 * MSG_FAULT to this Handler, whose handleMessage reads state when the message is handled and
 * either starts another attempt or passes the message code to the SocketListener. A disconnect
 * reported by PackageReceiver comes back as MSG_DISCONNECT and, while connected, starts a
 * reconnect to the same device. state, device, listener and connectThread are shared by callers,
 * the worker thread and the handler thread.
 */
package com.ixlalor.tv.call.api.network;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ixlalor.tv.call.api.SocketListener;
import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;
import com.ixlalor.tv.call.api.session.PackageDispatcher;
import com.ixlalor.tv.call.api.session.PackageReceiver;
import com.ixlalor.tv.call.api.session.PackageSender;
import com.ixlalor.tv.util.TvLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import org.apache.commons.io.IOUtils;

import javax.net.ssl.SSLSocket;

public class ConnectionManager extends Handler {
    /**
     * Created during class initialisation with Handler's no-argument constructor, so messages are
     * handled on the looper of the thread that first loads this class.
     */
    private static final ConnectionManager instance = new ConnectionManager();
    private static final int STATE_NONE = 0;
    private static final int STATE_CONNECTED = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_RECONNECT = 3;
    /**
     * STATE_FAULT has the same value as STATE_NONE, so after a failed attempt handleMessage
     * handles the fault under the STATE_NONE case, and ensureConnection treats the device as not
     * connected.
     */
    private static final int STATE_FAULT = 0;
    /**
     * Message codes posted by sendWhat; handleMessage passes 3 and 4 to the listener unchanged.
     */
    private static final int MSG_DISCONNECT = 1;
    private static final int MSG_CONNECTED = 3;
    private static final int MSG_FAULT = 4;
    private SocketListener listener;
    private ConnectThread connectThread;
    /**
     * Last device given to connect, kept so ensureConnection can reconnect it; reconnect and the
     * disconnect callback pass their own device and leave this field as it is.
     */
    private WifiDeviceInfo device;
    private int state = STATE_NONE;

    private ConnectionManager() {
    }

    public static ConnectionManager getInstance() {
        return instance;
    }

    /**
     * Stores the listener and target device, then starts a new attempt on its own thread; the
     * result arrives later through handleMessage, not as a return value. The listener must be set
     * before the thread runs, because the TLS path asks it for the socket.
     */
    public synchronized void connect(WifiDeviceInfo info, SocketListener l) {
        listener = l;
        device = info;
        state = STATE_CONNECTING;
        connectThread = new ConnectThread(info);
        connectThread.start();
    }

    /**
     * Closes the current thread's sockets and stops the sender and receiver; state and device are
     * left unchanged.
     */
    public synchronized void disconnect() {
        if (connectThread != null) {
            connectThread.cancel();
        }
    }

    /**
     * Runs before each send: a device whose connection was lost for good (state none after a
     * fault) is connected again.
     */
    public synchronized void ensureConnection() {
        if (state == STATE_NONE && device != null) {
            reconnect(device);
        }
    }

    public int getState() {
        return state;
    }

    public boolean isConnected() {
        return STATE_CONNECTED == state;
    }

    /**
     * A null device is ignored; unlike connect, the stored device and listener are kept.
     */
    public synchronized void reconnect(WifiDeviceInfo info) {
        if (info != null) {
            state = STATE_RECONNECT;
            connectThread = new ConnectThread(info);
            connectThread.start();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        Log.i("ConnectionManager", "connectionCallback = " + state);
        Log.i("ConnectionManager", "msg.what = " + msg.what);
        switch (state) {
            case STATE_NONE:
                switch (msg.what) {
                    case MSG_FAULT:
                        if (listener != null) {
                            listener.onValue(msg.what);
                        }
                        break;
                }
                break;
            case STATE_CONNECTED:
                switch (msg.what) {
                    // The receiver reported the link gone, so a new attempt to the same device
                    // starts.
                    case MSG_DISCONNECT:
                        reconnect((WifiDeviceInfo) msg.obj);
                        break;
                    case MSG_CONNECTED:
                        if (listener != null) {
                            listener.onValue(msg.what);
                        }
                        break;
                }
                break;
            case STATE_CONNECTING:
                switch (msg.what) {
                    case MSG_FAULT:
                        reconnect((WifiDeviceInfo) msg.obj);
                        break;
                    case MSG_CONNECTED:
                        if (listener != null) {
                            listener.onValue(msg.what);
                        }
                        break;
                }
                break;
            case STATE_RECONNECT:
                switch (msg.what) {
                    case MSG_FAULT:
                        if (listener != null) {
                            listener.onValue(msg.what);
                        }
                        break;
                    case MSG_CONNECTED:
                        if (listener != null) {
                            listener.onValue(msg.what);
                        }
                        break;
                }
                break;
        }
    }

    public void sendWhat(int what, Object obj) {
        // obtainMessage binds the message to this handler, so a call from the worker thread is
        // handled later on the handler's looper thread.
        Message message = obtainMessage();
        message.what = what;
        message.obj = obj;
        message.sendToTarget();
    }

    /**
     * One connection attempt; its sockets stay referenced so cancel can close them from another
     * thread.
     */
    private class ConnectThread extends Thread {
        private SSLSocket sslSocket;
        private Socket socket;
        private boolean cancelled;
        private WifiDeviceInfo device;

        public ConnectThread(WifiDeviceInfo info) {
            this.setName("Handler ConnectThread");
            cancelled = false;
            device = info;
        }

        public void cancel() {
            // Either socket may be null or already closed, depending on which path run took and
            // whether it failed.
            if (sslSocket != null && !sslSocket.isClosed()) {
                try {
                    sslSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (socket != null && !socket.isClosed()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            PackageSender.getInstance().stop();
            PackageReceiver.getInstance().stop();
        }

        @Override
        public void run() {
            // Locks on the thread object itself; cancel does not take this lock, so it can close
            // the sockets while run is still connecting.
            synchronized (this) {
                try {
                    String ip;
                    // P2P devices are reached at their P2P address, others at their plain IP.
                    if (device.isP2pDevice()) {
                        ip = device.getP2pIp();
                    }else {
                        ip = device.getIp();
                    }
                    // Older servers fall back to the plain IP when no P2P address is known
                    if (device.getVersionCode() < 600) {
                        if (TextUtils.isEmpty(ip)) {
                            ip = device.getIp();
                        }
                    }
                    // The server listens on port 5000; the same number is used below as the
                    // connect timeout in milliseconds.
                    InetSocketAddress socketAddress = new InetSocketAddress(ip, 5000);
                    // Servers with version code 548 or higher use TLS: 548 takes the TLS branch,
                    // 547 the plain socket.
                    boolean isSupportSSL = device.getVersionCode() >= 548;
                    TvLog.logIfDebug("ConnectionManager", "is Support SSL: " + isSupportSSL + " server version: " + device.getVersionCode());
                    TvLog.logDebug("ConnectionManager", "v:" + device.getVersionCode());
                    if (isSupportSSL) {
                        // The TLS socket comes from the listener and is connected here with a 5000
                        // ms timeout.
                        sslSocket = listener.getSocket();
                        sslSocket.connect(socketAddress, 5000);
                    } else {
                        socket = new Socket();
                        socket.connect(socketAddress, 5000);
                    }
                    // Stops the previous session's sender and receiver before they are given the
                    // new socket and a fresh disconnect callback.
                    PackageSender.getInstance().stop();
                    PackageReceiver.getInstance().stop();
                    PackageReceiver.getInstance().setCallback(new PackageDispatcher.ReceiverListener() {
                        @Override
                        public void onDisconnected() {
                            // Posting hands the reconnect decision to handleMessage on the handler
                            // thread.
                            sendWhat(MSG_DISCONNECT, device);
                        }

                        @Override
                        public void onHeartBeat() {
                        }
                    });
                    if (isSupportSSL) {
                        PackageSender.getInstance().setSocket(sslSocket);
                        PackageReceiver.getInstance().setSocket(sslSocket);
                    } else {
                        PackageSender.getInstance().setSocket(socket);
                        PackageReceiver.getInstance().setSocket(socket);
                    }
                    PackageSender.getInstance().start();
                    PackageReceiver.getInstance().start();
                    // state is set before posting, so handleMessage sees STATE_CONNECTED when
                    // MSG_CONNECTED arrives.
                    state = STATE_CONNECTED;
                    sendWhat(MSG_CONNECTED, device);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i("ConnectionManager", "IOException = " + e.getMessage());
                    // closeQuietly accepts null, so whichever of the two sockets was never created
                    // is skipped.
                    IOUtils.closeQuietly(sslSocket);
                    IOUtils.closeQuietly(socket);
                    // Sets state to 0, the same as STATE_NONE, before posting, so the fault is
                    // reported under that case and the next ensureConnection call retries the
                    // stored device.
                    state = STATE_FAULT;
                    sendWhat(MSG_FAULT, device);
                }
            }
        }
    }
}
