/*
 * Runs the responder side of a UKEY2 handshake as a process-wide singleton. processInitMessage
 * must run first: it creates the responder, parses the initiator's message and passes the reply to
 * the listener. processFinishMessage then parses the finish message, verifies the handshake and
 * hands the derived key, IV and verification string to the listener. Library exceptions are
 * printed and swallowed, so on failure the listener is simply not called.
 */
package com.heytap.accessory.fastpaircore.handshake;

import com.google.security.cryptauth.lib.securegcm.D2DConnectionContext;
import com.google.security.cryptauth.lib.securegcm.HandshakeException;
import com.google.security.cryptauth.lib.securegcm.Ukey2Handshake;

import java.util.Arrays;

public class ResponderHandshake {
    private volatile static ResponderHandshake instance;

    private Ukey2Handshake handshake;
    private byte[] lastMessage;
    public ResponderListener listener;

    private ResponderHandshake() {
    }

    public static ResponderHandshake getInstance() {
        if (instance == null) {
            synchronized (ResponderHandshake.class) {
                if (instance == null) {
                    instance = new ResponderHandshake();
                }
            }
        }
        return instance;
    }

    /**
     * Creates a fresh responder on each call, discarding any earlier handshake state.
     */
    public final void processInitMessage(byte[] initMessage) {
        try {
            handshake = Ukey2Handshake.forResponder(Ukey2Handshake.HandshakeCipher.P256_SHA512);
            handshake.parseHandshakeMessage(initMessage);
            lastMessage = handshake.getNextHandshakeMessage();

            ResponderListener listener = this.listener;
            if (listener != null) {
                listener.onNextMessage(lastMessage);
            }
        } catch (HandshakeException e) {
            e.printStackTrace();
        } catch (Ukey2Handshake.AlertException e) {
            e.printStackTrace();
        }
    }

    /**
     * Relies on processInitMessage having created the handshake. With no listener set, the message
     * is parsed but no verification or key derivation takes place.
     */
    public final void processFinishMessage(byte[] finishMessage) {
        try {
            handshake.parseHandshakeMessage(finishMessage);
            ResponderListener listener = this.listener;
            if (listener != null) {
                // Requests a 2-byte verification string, read before verifyHandshake and
                // toConnectionContext.
                byte[] verification = handshake.getVerificationString(2);
                handshake.verifyHandshake();
                D2DConnectionContext context = handshake.toConnectionContext();
                byte[] iv = handshake.getIvSpec();
                byte[] keyByte = context.getDecodeKey().getEncoded();
                final int keyLength = keyByte.length;
                // Keeps only the first half of the encoded decode key; for example, a 32-byte
                // encoding yields a 16-byte key.
                byte[] key = Arrays.copyOfRange(keyByte, 0, keyLength / 2);
                listener.onHandshakeComplete(key, iv, verification);
            }
        } catch (Ukey2Handshake.AlertException e) {
            e.printStackTrace();
        } catch (HandshakeException e) {
            e.printStackTrace();
        }

    }

    public interface ResponderListener {
        void onNextMessage(byte[] message);
        void onHandshakeComplete(byte[] key, byte[] iv, byte[] verification);
    }
}
