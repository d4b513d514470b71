/*
 * Supplies an SSLSocket when asked and receives int state values.
 */
package com.ixlalor.tv.call.api;

import javax.net.ssl.SSLSocket;

public interface SocketListener extends EventListener {
    SSLSocket getSocket();
    void onValue(int state);
}
