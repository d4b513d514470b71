/*
 * Exposes native QUIC server entry points through a lazily created singleton and loads the native
 * library only when QUIC is enabled.
 */
package com.vellania.ars.jni;

import app.server.ConnectionRegistry;
import d.e.a.channel.VideoChannel;

public class QuicServerJNI {


    public interface Callback2 {

    }

    public native int launch_server(int port, String[] optionStrings);

    //创建上下文
    public native int new_server_context();


    public void setCallback(Callback2 callback2) {

    }


    public VideoChannel config;


    public static QuicServerJNI getInstance() {
        return QuicServerJNI.InstanceHolder.INSTANCE;
    }


    public static class InstanceHolder {

        public static QuicServerJNI INSTANCE = new QuicServerJNI();

    }


    static {
        // Without this load, calling either native method throws UnsatisfiedLinkError.
        if (ConnectionRegistry.quicEnabled) {

            System.loadLibrary("lsquic_server_jni");
        }
    }

}
