package com.ixlalor.tv.call.api.session;

import com.ixlalor.tv.call.api.bean.DataPackage;
import com.ixlalor.tv.call.api.transport.PacketHeaderCodec;
import com.ixlalor.tv.util.TvLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class PackageSender {
    private static volatile PackageSender instance;
    private Queue<DataPackage> queue;
    private Socket socket = null;
    private HeartBeatSendThread heartBeatThread;
    private SendThread sendThread;
    private volatile boolean stopped = false;

    private PackageSender() {
        queue = new LinkedBlockingQueue<>();
    }

    public static PackageSender getInstance() {
        if (instance == null) {
            synchronized (PackageSender.class) {
                if (instance == null)
                    instance = new PackageSender();
            }
        }
        return instance;
    }

    private void writePackage(OutputStream outputStream) throws IOException {

        int size;

        synchronized (queue) {
            size = queue.size();
        }
        TvLog.logDebug("DataPackageSender", "size = " + size);
        if (size == 0) {
            synchronized (queue) {
                try {
                    queue.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        if (size > 0) {
            DataPackage dataPackage = null;
            synchronized (queue) {
                dataPackage = queue.poll();
            }
            if (dataPackage == null)
                return;

            TvLog.logDebug("DataPackageSender", "send datapackage = " + dataPackage.getLen());
            outputStream.write(dataPackage.getData(), 0, dataPackage.getLen());
            outputStream.flush();
        }
    }

    public Boolean isStopped() {
        return stopped;
    }

    public void enqueue(DataPackage dataPackage) {

        synchronized (queue) {
            queue.add(dataPackage);
            queue.notifyAll();
        }
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public void setStopped(Boolean stopped) {
        this.stopped = stopped;
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    public synchronized void start() {
        stopped = false;
        sendThread = new SendThread();
        sendThread.setSocket(socket);
        sendThread.start();
        heartBeatThread = new HeartBeatSendThread();
        heartBeatThread.start();
    }

    public synchronized void stop() {
        if (sendThread != null) {
            sendThread.setStopped(true);
        }
        if (heartBeatThread != null) {
            heartBeatThread.setStopped(true);
        }
        if (queue != null) {
            synchronized (queue) {
                queue.clear();
            }
        }

        synchronized (queue) {
            queue.notifyAll();
        }

    }

    class HeartBeatSendThread extends Thread {
        private volatile boolean stopped;

        public HeartBeatSendThread() {
        }

        public void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        @Override
        public void run() {
            TvLog.logDebug("DataPackageSender", "DataPackageSender add HeartBeatpackage " + this.stopped + PackageSender.this.stopped);
            this.setName("SenderHeartBeat-" + this.getId());
            while (!stopped && !PackageSender.this.stopped) {
                for (int i = 0; i < 4; i++) {
                    if (i == 0) {
                        if (queue.size() == 0) {
                            synchronized (queue) {
                                TvLog.logIfDebug("DataPackageSender", "heartBeatStopFlag:" + stopped + ",exception:" + PackageSender.this.stopped);
                                // Header-only heartbeat packet of type 59
                                byte[] heartByte = PacketHeaderCodec.buildPacket(59, 0, 0);
                                heartByte[8] = 0xa;
                                heartByte[9] = 0;
                                DataPackage heartBeatPackage = new DataPackage(10, heartByte);
                                queue.add(heartBeatPackage);
                                queue.notifyAll();
                                TvLog.logDebug("DataPackageSender", "send heart");
                            }
                        }
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

            }
        }
    }

    class SendThread extends Thread {
        private volatile boolean stopped = false;
        private Socket socket;

        public SendThread() {

        }

        public void setSocket(Socket socket) {
            this.socket = socket;
        }

        public void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        @Override
        public void run() {
            TvLog.logDebug("DataPackageSender", "SendThread writeDataPackage = " + PackageSender.this.stopped);
            this.setName("DataPackageSender-" + this.getId());
            while (!stopped && !PackageSender.this.stopped) {
                try {
                    writePackage(socket.getOutputStream());
                } catch (Throwable e) {
                    e.printStackTrace();
                    TvLog.logDebug("DataPackageSender", "SendThread IOException = " + e.getMessage());
                }
            }
        }

    }


}
