/*
 * Keeps one shared UKEY2 initiator: startHandshake creates a P256_SHA512 initiator and stores both
 * it and its first outgoing message in public fields for other code to use.
 */
package com.heytap.accessory.fastpaircore.handshake;

import com.google.security.cryptauth.lib.securegcm.HandshakeException;
import com.google.security.cryptauth.lib.securegcm.Ukey2Handshake;

public class InitiatorHandshake {
    private volatile static InitiatorHandshake instance;

    public Ukey2Handshake handshake;
    public byte[] initMessage;
    public InitiatorCallback callback;

    private InitiatorHandshake() {
    }

    public static InitiatorHandshake getInstance() {
        if (instance == null) {
            synchronized (InitiatorHandshake.class) {
                if (instance == null) {
                    instance = new InitiatorHandshake();
                }
            }
        }
        return instance;
    }

    /**
     * Each call replaces the stored handshake and message. Returns null, leaving the new handshake
     * stored, when the library throws HandshakeException.
     */
    public final byte[] startHandshake() {
        try {
            handshake = Ukey2Handshake.forInitiator(Ukey2Handshake.HandshakeCipher.P256_SHA512);
            initMessage = handshake.getNextHandshakeMessage();
            return initMessage;
        } catch (HandshakeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Contract for receiving the IV, key and verification bytes of a finished handshake; an
     * implementation is held in the callback field.
     */
    public interface InitiatorCallback {
        void onHandshakeResult(byte[] iv, byte[] key, byte[] verification);
    }
}
