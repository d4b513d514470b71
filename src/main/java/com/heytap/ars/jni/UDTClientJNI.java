/*
 * Exposes a native UDT client through one lazily created shared instance. Its constructor calls
 * the native initClient, so the udt library that the static block loads (only when
 * MirrorConfig.udt is true) must be present before getInstance is first called. Callers register
 * listeners and observers on that instance and use the native connect, sendData and close.
 * shutdown first writes the in-memory performance samples to a timestamped CSV file on external
 * storage, then closes the given id natively.
 */
package com.heytap.ars.jni;

import android.os.Environment;

import app.config.MirrorConfig;
import app.media.buffer.Logger2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class UDTClientJNI {
    private static double initialWindow = 120;
    private static double scaleFactor = 1;


    static {
        if (MirrorConfig.udt) {
            System.loadLibrary("udt");
        }
    }

    private ErrorListener errorListener;
    private StatusListener statusListener;
    private SocketListener socketListener;

    private List<ChannelObserver> observers = new ArrayList<>(3);
    private boolean logEnabled = true;

    private static String currentTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
    }

    private UDTClientJNI() {
        observers.clear();

        initClient();
        // Installs an empty default so errorListener is non-null until a caller replaces it.
        setErrorListener(new ErrorListener() {
        });
    }

    /**
     * Holder class initialization builds the instance on this first call, and only once, even with
     * concurrent callers.
     */
    public static UDTClientJNI getInstance() {
        return UDTClientJNiHolder.i;
    }

    /**
     * One row of the performance log; the trailing numbers give each field's column index in the
     * CSV written by saveStats.
     */
    private class PerfSample{
        float sendRate;//0
        float bandWidth;//1
        float rtt;//2
        int congestionWindow;//3
        float sendPeriod;//4
        int ackCount;//5
        int nakCount;//6
    }
    /**
     * Read by saveStats in insertion order; the capacity of 10000 only presizes the array and is
     * not a limit.
     */
    private List<PerfSample> samples = new ArrayList<>(10000);

    private BlockingDeque<Float> rateQueue = new LinkedBlockingDeque<>(64);

    /**
     * Does nothing when logEnabled is false. mkdir creates only the one missing level, and the
     * second existence check makes a failed mkdir log and return before any file is touched.
     */
    private void saveStats() {
        if (logEnabled) {
            FileWriter fw = null;
            try {
                String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ARS_Server";
                File folder = new File(dir);
                if (!folder.exists()) {
                    folder.mkdir();
                }
                if (!folder.exists()) {
                    Logger2.logDefaultError("Fail to create folder");
                    return;
                }
                // The name changes only once per second, so two saves within one second resolve to
                // the same file, and the non-appending FileWriter replaces its earlier contents.
                File destLog = new File(dir, "Perf_VideoChannel" + currentTimestamp() + ".csv");
                if (!destLog.exists()) {
                    destLog.createNewFile();
                }
                fw = new FileWriter(destLog);
                String abstractLine = "SendRate, BandWidth, rtt, congestionWindow, sendPeriod,ACK, NAK\n";
                fw.write(abstractLine);
                // Rows use bare commas, unlike the header; a sample with sendRate 1.5 and
                // everything else zero becomes 1.5,0.0,0.0,0,0.0,0,0.
                for(int idx = 0; idx < samples.size(); ++idx) {
                    String line = samples.get(idx).sendRate + ","+
                            samples.get(idx).bandWidth + "," +
                            samples.get(idx).rtt + "," +
                            samples.get(idx).congestionWindow + "," +
                            samples.get(idx).sendPeriod + "," +
                            samples.get(idx).ackCount + "," +
                            samples.get(idx).nakCount + "\n";
                    fw.write(line);
                }
                fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static class UDTClientJNiHolder {
        static UDTClientJNI i = new UDTClientJNI();
    }


    public void setStatusListener(StatusListener l) {
        this.statusListener = l;
    }
    public void setErrorListener(ErrorListener l) {
        this.errorListener = l;
    }
    public synchronized void addObserver(ChannelObserver observer) {
        this.observers.add(observer);
    }
    public synchronized void clearObservers() {
        this.observers.clear();
    }
    public void setSocketListener(SocketListener l) {
        this.socketListener = l;
    }
    /**
     * Samples are saved before the native close, so the close waits until the file write finishes.
     */
    public void shutdown(int id) {
        Logger2.logDefaultError("Call Close ++++++++++++");
        saveStats();
        close(id);
    }

    public native int connect(String host, int port, String localPort);
    private native int initClient();
    public native int close(int id);
    public native int sendData(int id, byte[] data, int offset, int length);

    public interface ChannelObserver {
    }

    public interface ErrorListener {
    }

    public interface StatusListener {
    }

    public interface SocketListener {
        void onRemoteError();

        void onKeyframeRequest();
    }
}
