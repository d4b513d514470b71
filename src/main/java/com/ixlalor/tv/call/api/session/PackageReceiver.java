package com.ixlalor.tv.call.api.session;

import com.ixlalor.tv.call.api.bean.DataHeader;
import com.ixlalor.tv.call.api.transport.ByteArrayUtils;
import com.ixlalor.tv.call.api.transport.PacketHeaderCodec;
import com.ixlalor.tv.util.TvLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class PackageReceiver {
    private static volatile PackageReceiver instance;
    private volatile boolean receiverStopped = false;
    private ReceiveThread receiveThread;
    private HeartBeatReceiveThread heartBeatThread;
    private PackageDispatcher.ReceiverListener callback;
    private Socket socket = null;
    private byte[] headerBuffer = new byte[10];

    private PackageReceiver() {

    }

    public static PackageReceiver getInstance() {
        if (instance == null) {
            synchronized (PackageReceiver.class) {
                if (instance == null) {
                    instance = new PackageReceiver();
                }
            }
        }
        return instance;

    }

    private void readPackage(InputStream inputStream) throws IOException {
        byte[] packageBody;
        int tempPackageLength;
        int headerRead = inputStream.read(headerBuffer);
        if (headerRead > 0) {
            while (headerRead < headerBuffer.length) {
                int n = inputStream.read(headerBuffer, headerRead, headerBuffer.length - headerRead);
                if (n < 0)
                    return;
                headerRead += n;
            }
            DataHeader dataHeader = PacketHeaderCodec.parseHeader(headerBuffer);
            heartBeatThread.setBeatCount(dataHeader.getLoad_type());
            TvLog.logIfDebug("DataPackageReceiver", "dataHeader = " + dataHeader);
            if (dataHeader.getPacketLength() > 10) {
                tempPackageLength = dataHeader.getPacketLength() - 10;
                int chunkSize = Math.min(tempPackageLength, 8192);
                ByteArrayOutputStream bodyStream = new ByteArrayOutputStream(chunkSize);
                byte[] chunk = new byte[chunkSize];
                int read = 0;
                while (read < tempPackageLength) {
                    int chunkRead = inputStream.read(chunk, 0, Math.min(chunk.length, tempPackageLength - read));
                    if (chunkRead < 0)
                        return;
                    bodyStream.write(chunk, 0, chunkRead);
                    read += chunkRead;
                }
                packageBody = bodyStream.toByteArray();
                TvLog.logDebug("DataPackageReceiver", "packageBody = " + packageBody.length);
                PackageDispatcher.getInstance().dispatch(dataHeader, packageBody);
            } else if (dataHeader.getPacketLength() == 10) {
                if (dataHeader.getLoad_type() == 74) {
                    PackageDispatcher.getInstance().dispatch(dataHeader, null);
                }
            }
            return;

        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public boolean isStopped() {
        return receiverStopped;
    }

    public void setCallback(PackageDispatcher.ReceiverListener callback) {
        this.callback = callback;
        PackageDispatcher.getInstance().setListener(callback);
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public void setStopped(boolean stopped) {
        this.receiverStopped = stopped;
    }

    public synchronized void start() {
        receiverStopped = false;
        receiveThread = new ReceiveThread();
        heartBeatThread = new HeartBeatReceiveThread();
        receiveThread.setSocket(socket);
        receiveThread.start();
        heartBeatThread.start();
    }

    public synchronized void stop() {
        if (heartBeatThread != null) {
            heartBeatThread.setStopped(true);
        }
        if (receiveThread != null) {
            receiveThread.setStopped(true);
        }

    }


    class HeartBeatReceiveThread extends Thread {

        private int beatCount = 0;
        private volatile boolean stopped;

        public void setBeatCount(int load_type) {
            beatCount = load_type;
        }

        public HeartBeatReceiveThread() {
        }

        public void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        @Override
        public void run() {
            this.setName("ReceiverHeartBeat-" + this.getId());
            while (!stopped && !receiverStopped) {
                for (int i = 0; i < 6; i++) {
                    if (stopped) {
                        stopped = true;
                        break;
                    }
                    if (beatCount != 0) {
                        beatCount =0;
                        i=0;
                    }

                    TvLog.logIfDebug("DataPackageReceiver", "heart receiver");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    boolean shouldStop = PackageSender.getInstance().isStopped() || isStopped();
                    if (!stopped && !shouldStop && i == 5&&beatCount==0) {
                        callback.onDisconnected();
                        TvLog.logDebug("DataPackageReceiver", "Heart receiver Exception");
                        PackageReceiver.this.setStopped(true);
                        PackageSender.getInstance().setStopped(true);
                        stopped = true;
                        break;

                    }
                }
            }
        }
    }

    class ReceiveThread extends Thread {
        private volatile boolean stopped = false;
        private Socket socket;

        public ReceiveThread() {
        }

        public void setSocket(Socket socket) {
            this.socket = socket;
        }

        public void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        @Override
        public void run() {
            this.setName("DataPackageReceiver-" + this.getId());
            while (!stopped && !receiverStopped) {
                try {
                    readPackage(socket.getInputStream());
                } catch (IOException e) {
                    e.printStackTrace();
                    TvLog.logDebug("DataPackageReceiver", "ReceiveThread IOException = " + e.getMessage());
                }
            }
        }

    }


}
