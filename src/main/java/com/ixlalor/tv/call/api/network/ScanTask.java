package com.ixlalor.tv.call.api.network;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixlalor.tv.call.api.http.ApiConfig;
import com.ixlalor.tv.call.api.transport.NetworkUtils;
import com.ixlalor.tv.call.api.transport.StatusListener;
import com.ixlalor.tv.util.TvLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScanTask extends AsyncTask<Integer, String, Void> {
    // Cancels the scan when the delayed timeout message arrives
    @SuppressLint("HandlerLeak")
    private android.os.Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1092) {
                Log.d("client", "receive cancel msg");
               cancel(true);
                listener.onStart();
                Log.d("client", "onScanCompleted.........");
            }
        }
    };
    private StatusListener listener;
    private Selector selector;
    private int readyCount = 0;
    private List<SocketChannel> channels;

    public ScanTask(StatusListener statusListener) {
        Log.d("client", "new ...........ScanTaskEx................send cancel msg.............");
        listener = statusListener;
        channels = new ArrayList<SocketChannel>();
        handler.sendMessageDelayed(Message.obtain(handler, 1092), 4000);
    }

    private void closeChannel(SelectableChannel selectableChannel) {

        Socket socket = null;
        if (selectableChannel instanceof SocketChannel) {
            socket = ((SocketChannel) selectableChannel).socket();
        }

        if (socket != null && socket.isConnected()) {
            try {
                if (!socket.isInputShutdown()) {
                    socket.shutdownInput();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (!socket.isOutputShutdown()) {
                    socket.shutdownOutput();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            selectableChannel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private SocketChannel openChannel(String deviceAddress) throws IOException {


        InetSocketAddress deviceSocAddress = new InetSocketAddress(deviceAddress, ApiConfig.port);
        SocketChannel socketChannel = SocketChannel.open();
        try {
            socketChannel.configureBlocking(false);
            socketChannel.connect(deviceSocAddress);

            socketChannel.register(selector, SelectionKey.OP_CONNECT, deviceAddress);
        } catch (IOException e) {
            socketChannel.close();
            throw e;
        }
        return socketChannel;
    }

    private void selectLoop() {
        Log.d("client", "delSelector...............");
        while (true) {
            // Trigger loop cancel check to break for cancellation
            if (isCancelled()) {
                break;
            }
            try {
                readyCount = readyCount + selector.select();
            } catch (IOException unused) {
                break;
            }

            if (readyCount > 240) {
                break;
            }


            Iterator<SelectionKey> selectedKeys = selector.selectedKeys().iterator();
            while (selectedKeys.hasNext()) {
                final SelectionKey selectionKey = selectedKeys.next();
                selectedKeys.remove();
                try {
                    handleKey(selectionKey);
                } catch (IOException e) {
                    selectionKey.cancel();
                }
            }
        }
    }

    private void scanHost(int intIp) {
        String hostAddress = NetworkUtils.intToIp(intIp);
        TvLog.logIfDebug("ScanTaskEx", "hostAddress: " + hostAddress);
        try {
            channels.add(openChannel(hostAddress));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void closeSelector() {
        Log.d("client", "closeSelector.........start ");
        if (selector != null && selector.isOpen()) {


            for (SocketChannel channel : channels) {
                closeChannel(channel);
            }
            try {
                selector.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("client", "closeSelector mSelector.....have closed");
        }
        Log.d("client", "closeSelector.........end ");
    }

    @Override
    protected Void doInBackground(Integer... params) {
        Log.d("client", "doInBackground ....");
        long startTime = 0;
        try {
            selector = Selector.open();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("client", "mSelector open error....");
            return null;
        }

        try {
            List<String> localIpv4Addresses = NetworkUtils.getLocalIpv4Addresses();
            // Nothing to search for
            int ipSize = localIpv4Addresses.size();
            if (ipSize != 0) {
                for (String localIp : localIpv4Addresses) {
                    int local = NetworkUtils.ipToInt(localIp);
                    TvLog.logDebug("ScanTaskEx", "LOCAL IP: " + localIp + " intIp: " + local);
                    startTime = System.currentTimeMillis();
                    int recLocal = (local >> 24) & 0xff;
                    // Trigger loop cancel check to break for cancellation

                    for (int below = recLocal - 1, above = recLocal + 1; ((below > 0) || (above < 255)) && !isCancelled(); ) {
                        if (below > 0) {
                            final int curIntIp = NetworkUtils.withTopByte(local, below);
                            below--;

                            scanHost(curIntIp);
                        }
                        if (above < 255) {
                            final int curIntIp = NetworkUtils.withTopByte(local, above);
                            above++;

                            scanHost(curIntIp);

                        }

                    }

                }
                selectLoop();
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("client", "sth error");
        }
        closeSelector();
        handler.removeMessages(1092);
        long endTime = System.currentTimeMillis();

        long usedTime = (endTime - startTime) / 1000;
        Log.v("client", "scan complete @" + usedTime + "s");
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        Log.d("client", "onPostExecute......");
        listener.onStart();
    }

    @Override
    protected void onProgressUpdate(String... curIps) {

        for (String ip : curIps) {

            listener.onMessage(ip);
        }
    }

    public void handleKey(SelectionKey selectionKey) throws IOException {
        String ip = (String) selectionKey.attachment();
        if (selectionKey.isValid() && selectionKey.isConnectable()) {
            SocketChannel socketChannel = ((SocketChannel) selectionKey.channel());
            if (socketChannel.finishConnect()) {
                TvLog.logIfDebug("client", "connect ....ip:" + ip + " success .....");
                reportFound(ip);
                selectionKey.cancel();
            }
        }
        SocketChannel channel = (SocketChannel) selectionKey.channel();
        closeChannel(channel);
        channels.remove(channel);

    }

    public void reportFound(String ip) {
        publishProgress(ip);
    }

    @Override
    protected void onCancelled() {
        if (handler.hasMessages(1092)) {
            handler.removeMessages(1092);
        }
        closeSelector();
        listener.onStop();
    }

    @Override
    protected void onPreExecute() {
        Log.d("client", "onPreExecute.......");
        listener.onError();
    }
}
