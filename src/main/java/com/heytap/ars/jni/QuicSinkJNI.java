/*
 * Holds one lazily created instance exposing two native calls into the lsquic_client_jni library,
 * which is loaded only if MirrorConfig.useUdt is true when the class initializes.
 */
package com.heytap.ars.jni;

import app.config.MirrorConfig;

public class QuicSinkJNI {

    static {
        // The flag is read once, at class initialization, so setting it later does not load the
        // library.
        if (MirrorConfig.useUdt) {
            System.loadLibrary("lsquic_client_jni");
        }
    }

    public static QuicSinkJNI getInstance() {
        return SingletonHolder.i;
    }

    public native int new_client_context();
    public native int launch_client(int argc, String argv[]);

    public interface Listener {

    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private QuicSinkJNI() {

    }
    private static class SingletonHolder {
        static QuicSinkJNI i = new QuicSinkJNI();
    }
}
