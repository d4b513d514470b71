/*
 * Holds one lazily created instance exposing two native calls into the lsquic_server_jni library,
 * which is loaded only if MirrorConfig.useUdt is true when the class initializes.
 */
package com.heytap.ars.jni;

import app.config.MirrorConfig;

public class QuicSourceJNI {

    public static QuicSourceJNI getInstance() {
        return SingletonHolder.i;
    }

    static {
        // The flag is read once, at class initialization, so setting it later does not load the
        // library.
        if (MirrorConfig.useUdt) {
            System.loadLibrary("lsquic_server_jni");
        }
    }

    public native int new_server_context();
    public native int launch_server(int argc, String argv[]);

    public interface Listener {

    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private QuicSourceJNI() {

    }

    private static class SingletonHolder {
        static QuicSourceJNI i = new QuicSourceJNI();
    }
}
