/*
 * Forwards negotiation log messages to Logger2 at four levels and prefixes every tag with
 * "P2pNego.", so the tag "WifiP2pController" is logged as "P2pNego.WifiP2pController".
 */
package com.heytap.accessory.fastpaircore.nego.p2p;

import com.heytap.accessory.fastpaircore.log.Logger2;

public final class P2pNegoLogger {
    public static void logInfo(String tag, String message) {
        Logger2.info("P2pNego." + tag, message);
    }

    public static void logError(String tag, String message) {
        Logger2.error("P2pNego." + tag, message);
    }

    public static void logWarning(String tag, String message) {
        Logger2.warn("P2pNego." + tag, message);
    }

    public static void logDebug(String tag, String message) {
        Logger2.debug("P2pNego." + tag, message);
    }
}
