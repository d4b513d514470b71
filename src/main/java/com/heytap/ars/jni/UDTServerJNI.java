/*
 * Exposes a native UDT server through one lazily created shared instance. Its constructor runs the
 * native initServer, which needs the udt library that the static block loads only when
 * MirrorConfig.udt is true. Callers use the native sendData and closeSocket with integer ids.
 * shutdown first closes the given id natively, then writes the in-memory performance samples to a
 * timestamped CSV under ARS_Server on external storage.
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

public class UDTServerJNI {
    static {
        if (MirrorConfig.udt) {
            System.loadLibrary("udt");
        }
    }
    private Listener listener;
    private List<?> pending = new ArrayList<>(3);
    private boolean logEnabled = true;

    private static String currentTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
    }

    private UDTServerJNI() {
        initServer();
        // Installs an empty default so listener is non-null until setListener replaces it.
        setListener(new Listener() {
        });
    }

    /**
     * Holder class initialization builds the instance on this first call, and only once, even with
     * concurrent callers.
     */
    public static UDTServerJNI getInstance() {
        return UDTClientJNiHolder.i;
    }

    private class PerfSample{
        float sendRate;//0
        float bandWidth;//1
        float rtt;//2
        int congestionWindow;//3
        float sendPeriod;//4
        int ackCount;//5
        int nakCount;//6
    }

    private List<PerfSample> samples = new ArrayList<>(10000);

    private BlockingDeque<Float> rateQueue = new LinkedBlockingDeque<>(64);

    /**
     * Skipped when logEnabled is false. A failed mkdir is caught by the second existence check,
     * which logs and returns early. Saves within the same second overwrite one file.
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
                File destLog = new File(dir, "Perf_VideoChannel" + currentTimestamp() + ".csv");
                if (!destLog.exists()) {
                    destLog.createNewFile();
                }
                fw = new FileWriter(destLog);
                String abstractLine = "SendRate, BandWidth, rtt, congestionWindow, sendPeriod,ACK, NAK\n";
                fw.write(abstractLine);
                for(int idx = 0; idx < samples.size(); ++idx) {
                    // Fields follow PerfSample's column indices 0 to 6, joined by bare commas.
                    String line = samples.get(idx).sendRate + ","+
                            samples.get(idx).bandWidth + "," +
                            samples.get(idx).rtt + "," +
                            samples.get(idx).congestionWindow + "," +
                            samples.get(idx).sendPeriod + "," +
                            samples.get(idx).ackCount + "," +
                            samples.get(idx).nakCount + "\n";
                    fw.write(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the writer whether or not a write threw; fw is still null when the early
                // return or a failure comes before it is opened, so close is skipped then.
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    private static class UDTClientJNiHolder {
        static UDTServerJNI i = new UDTServerJNI();
    }
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Closes the socket before saving, the reverse of the client's order, so the native close does
     * not wait for file IO.
     */
    public void shutdown(int id) {
        Logger2.logDefaultError("Call Close ++++++++++++");
        closeSocket(id);
        saveStats();
    }

    private native int initServer();
    public native int closeSocket(int id);
    public native int sendData(int id, byte[] data, int offset, int length);

    public interface Listener {

    }
    private static double initialWindow = 120;
    private static double scaleFactor = 1;

}
