/*
 * Lazily created singleton that starts and stops MediaHttpServer on the static port, moving to the
 * next port whenever startup fails.
 */
package com.ixlalor.optvassistant.dlna.server;

import android.util.Log;

import java.io.IOException;

public class MediaServerController {

    public static int port = 17777;
    private static volatile MediaServerController instance;

    private MediaServerController() {
    }

    public static MediaServerController getInstance() {
        if (instance == null) {
            // Double-checked locking: the volatile field means a thread outside the lock never
            // sees a partly built instance.
            synchronized (fi.iki.elonen.SimpleWebServer.class) {
                if (instance == null) instance = new MediaServerController();
            }
        }
        return instance;
    }

    public void start() {
        try {
            MediaHttpServer.startServer(port);
            Log.d("SimpleMediaServer", "Started Http Server on port " + port);
        } catch (IOException ioe) {
            Log.w("SimpleMediaServer", "Couldn't start server:\n" + ioe);
            // The shared port is incremented before the retry, so callers reading it afterwards
            // get the port that was actually bound; for example, a failure on 17777 leaves it at
            // 17778.
            port++;
            start();
        }
    }

    public void stop() {
        MediaHttpServer.stopServer();
        Log.d("SimpleMediaServer", "stopServer Http Server...");
    }

}
