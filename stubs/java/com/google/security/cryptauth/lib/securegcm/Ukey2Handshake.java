/*
 * Stand-in for the UKEY2 handshake library (not served by any registry), written from this app's
 * callers: the mirroring link (app/link) and the fast-pair handshake. Both ends of every exchange
 * are this code, so the wire format is its own:
 *
 *   client_init   = [1][32 random][SHA-512 of client_finish]       initiator -> responder
 *   server_init   = [1][32 random][X.509 P-256 public key]          responder -> initiator
 *   client_finish = [1][X.509 P-256 public key]                     initiator -> responder
 *
 * The responder checks client_finish against the commitment in client_init. The P-256 ECDH secret
 * feeds HKDF-SHA256 (RFC 5869) with client_init || server_init as info: salt "UKEY2 v1 auth" gives
 * the verification string, salt "UKEY2 v1 next" the next-protocol secret, from which come the
 * client and server keys (32 bytes each) and a 16-byte IV.
 */
package com.google.security.cryptauth.lib.securegcm;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Ukey2Handshake {

    public enum HandshakeCipher {
        P256_SHA512
    }

    /**
     * The peer sent a message that breaks the handshake; it cannot go on.
     */
    public static class AlertException extends Exception {
        public AlertException(String message) {
            super(message);
        }
    }

    private enum State {
        SEND_CLIENT_INIT, AWAIT_SERVER_INIT, SEND_CLIENT_FINISH,
        AWAIT_CLIENT_INIT, SEND_SERVER_INIT, AWAIT_CLIENT_FINISH,
        VERIFICATION_NEEDED, FINISHED, FAILED
    }

    private static final byte VERSION = 1;
    private static final int RANDOM_LENGTH = 32;
    private static final int COMMITMENT_LENGTH = 64;

    private final boolean initiator;
    private final KeyPair keyPair;
    private State state;
    private byte[] clientInit;
    private byte[] serverInit;
    private byte[] clientFinish;
    private byte[] commitment;
    private byte[] sharedSecret;

    private Ukey2Handshake(boolean initiator) throws HandshakeException {
        this.initiator = initiator;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new HandshakeException(e);
        }
        state = initiator ? State.SEND_CLIENT_INIT : State.AWAIT_CLIENT_INIT;
    }

    public static Ukey2Handshake forInitiator(HandshakeCipher cipher) throws HandshakeException {
        return new Ukey2Handshake(true);
    }

    public static Ukey2Handshake forResponder(HandshakeCipher cipher) throws HandshakeException {
        return new Ukey2Handshake(false);
    }

    /**
     * client_init, then client_finish once server_init was parsed, for the initiator; server_init
     * after client_init was parsed, for the responder.
     */
    public byte[] getNextHandshakeMessage() throws HandshakeException {
        switch (state) {
            case SEND_CLIENT_INIT:
                clientFinish = concat(new byte[]{VERSION}, keyPair.getPublic().getEncoded());
                clientInit = concat(new byte[]{VERSION}, random(), sha512(clientFinish));
                state = State.AWAIT_SERVER_INIT;
                return clientInit.clone();
            case SEND_CLIENT_FINISH:
                state = State.VERIFICATION_NEEDED;
                return clientFinish.clone();
            case SEND_SERVER_INIT:
                serverInit = concat(new byte[]{VERSION}, random(), keyPair.getPublic().getEncoded());
                state = State.AWAIT_CLIENT_FINISH;
                return serverInit.clone();
            default:
                break;
        }
        throw new HandshakeException("no message to send in state " + state);
    }

    public void parseHandshakeMessage(byte[] message) throws AlertException, HandshakeException {
        if (message == null || message.length == 0 || message[0] != VERSION) {
            fail("bad handshake message");
        }
        if (state == State.AWAIT_SERVER_INIT) {
            if (message.length <= 1 + RANDOM_LENGTH) {
                fail("short server_init");
            }
            serverInit = message.clone();
            sharedSecret = agree(Arrays.copyOfRange(message, 1 + RANDOM_LENGTH, message.length));
            state = State.SEND_CLIENT_FINISH;
        } else if (state == State.AWAIT_CLIENT_INIT) {
            if (message.length != 1 + RANDOM_LENGTH + COMMITMENT_LENGTH) {
                fail("bad client_init length");
            }
            clientInit = message.clone();
            commitment = Arrays.copyOfRange(message, 1 + RANDOM_LENGTH, message.length);
            state = State.SEND_SERVER_INIT;
        } else if (state == State.AWAIT_CLIENT_FINISH) {
            if (!MessageDigest.isEqual(commitment, sha512(message))) {
                fail("client_finish does not match its commitment");
            }
            clientFinish = message.clone();
            sharedSecret = agree(Arrays.copyOfRange(message, 1, message.length));
            state = State.VERIFICATION_NEEDED;
        } else {
            throw new HandshakeException("no message expected in state " + state);
        }
    }

    /**
     * The same bytes on both sides once the keys are agreed; users compare them out of band.
     */
    public byte[] getVerificationString(int byteLength) throws HandshakeException {
        if (state != State.VERIFICATION_NEEDED && state != State.FINISHED) {
            throw new HandshakeException("no verification string in state " + state);
        }
        return hkdf(sharedSecret, "UKEY2 v1 auth", concat(clientInit, serverInit), byteLength);
    }

    public void verifyHandshake() {
        if (state != State.VERIFICATION_NEEDED) {
            throw new IllegalStateException("cannot verify in state " + state);
        }
        state = State.FINISHED;
    }

    public D2DConnectionContext toConnectionContext() throws HandshakeException {
        if (state != State.FINISHED) {
            throw new HandshakeException("handshake not finished: " + state);
        }
        byte[] next = nextSecret();
        SecretKeySpec clientKey = new SecretKeySpec(hkdf(next, "D2D", bytes("client"), 32), "AES");
        SecretKeySpec serverKey = new SecretKeySpec(hkdf(next, "D2D", bytes("server"), 32), "AES");
        return initiator ? new D2DConnectionContext(clientKey, serverKey) : new D2DConnectionContext(serverKey, clientKey);
    }

    /**
     * A 16-byte IV that both sides derive alike.
     */
    public byte[] getIvSpec() {
        if (state != State.FINISHED) {
            throw new IllegalStateException("handshake not finished: " + state);
        }
        return hkdf(nextSecret(), "D2D", bytes("iv"), 16);
    }

    private byte[] nextSecret() {
        return hkdf(sharedSecret, "UKEY2 v1 next", concat(clientInit, serverInit), 32);
    }

    private void fail(String why) throws AlertException {
        state = State.FAILED;
        throw new AlertException(why);
    }

    private byte[] agree(byte[] peerKey) throws AlertException, HandshakeException {
        PublicKey peer;
        try {
            peer = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(peerKey));
        } catch (GeneralSecurityException e) {
            fail("bad peer public key");
            return null;
        }
        try {
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(keyPair.getPrivate());
            agreement.doPhase(peer, true);
            return agreement.generateSecret();
        } catch (GeneralSecurityException e) {
            throw new HandshakeException(e);
        }
    }

    private static byte[] random() {
        byte[] r = new byte[RANDOM_LENGTH];
        new SecureRandom().nextBytes(r);
        return r;
    }

    private static byte[] sha512(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-512").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) {
            n += p.length;
        }
        ByteBuffer bb = ByteBuffer.allocate(n);
        for (byte[] p : parts) {
            bb.put(p);
        }
        return bb.array();
    }

    /**
     * HKDF-SHA256, RFC 5869.
     */
    static byte[] hkdf(byte[] ikm, String salt, byte[] info, int length) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(bytes(salt), "HmacSHA256"));
            byte[] prk = mac.doFinal(ikm);
            mac.init(new SecretKeySpec(prk, "HmacSHA256"));
            byte[] out = new byte[length];
            byte[] t = new byte[0];
            for (int done = 0, i = 1; done < length; i++) {
                mac.update(t);
                mac.update(info);
                mac.update((byte) i);
                t = mac.doFinal();
                int n = Math.min(t.length, length - done);
                System.arraycopy(t, 0, out, done, n);
                done += n;
            }
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
