package app.auth.challenge;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.message.ControlMessage;

/**
 * Proves, on each channel of a session, that the peer holds the keys of the session's handshake.
 * <pre>
 * initiator -> 55 {timestamp, challenge I}
 * responder -> 55 {timestamp, challenge R, HMAC(responder key, "response" | I | timestamp)}
 * initiator -> 57 {timestamp, HMAC(initiator key, "confirm" | R | timestamp)}
 * responder -> 57 {status accepted or refused}
 * </pre>
 * Each side signs with its local (encode) key and checks with the peer's (its decode) key. The
 * responder reports its outcome after answering the confirm, the initiator once that answer
 * arrives.
 */
public class AuthManager {

    private static final int KIND_REQUEST = 55;
    private static final int KIND_CONFIRM = 57;
    private static final int CHALLENGE_LENGTH = 16;

    private final boolean initiator;
    private final AuthListener listener;
    private final SecretKeySpec localKey;
    private final SecretKeySpec sinkKey;
    private long timestamp;
    private byte[] ownChallenge;
    private byte[] peerChallenge;

    public AuthManager(boolean initiator, AuthListener listener, SecretKeySpec localKey, SecretKeySpec sinkKey) {
        this.initiator = initiator;
        this.listener = listener;
        this.localKey = localKey;
        this.sinkKey = sinkKey;
    }

    /**
     * Initiator only: sends the first request.
     */
    public void sendRequest() {
        timestamp = System.currentTimeMillis();
        ownChallenge = newChallenge();
        peerChallenge = null;
        listener.send(ControlMessage.fromMediaInfo(KIND_REQUEST, new AuthState(timestamp, ownChallenge, null, AuthState.STATUS_PENDING)));
    }

    /**
     * Kind 55: the request on the responder, the response on the initiator.
     */
    public void handleRequestAndResponse(ControlMessage msg) {
        if (!initiator) {
            timestamp = msg.getTimestamp();
            peerChallenge = msg.getData();
            ownChallenge = newChallenge();
            byte[] mac = sign(localKey, "response", peerChallenge);
            listener.send(ControlMessage.fromMediaInfo(KIND_REQUEST, new AuthState(timestamp, ownChallenge, mac, AuthState.STATUS_PENDING)));
            return;
        }
        if (msg.getTimestamp() != timestamp || !verify("response", ownChallenge, msg.getExtra())) {
            listener.send(ControlMessage.fromMediaInfo(KIND_CONFIRM, new AuthState(timestamp, null, null, AuthState.STATUS_REFUSED)));
            listener.onFailure();
            return;
        }
        peerChallenge = msg.getData();
        byte[] mac = sign(localKey, "confirm", peerChallenge);
        listener.send(ControlMessage.fromMediaInfo(KIND_CONFIRM, new AuthState(timestamp, null, mac, AuthState.STATUS_PENDING)));
    }

    /**
     * Kind 57: the confirm on the responder, its answer on the initiator.
     */
    public void handleConfirm(ControlMessage msg) {
        if (initiator) {
            if (msg.getFlag() == AuthState.STATUS_ACCEPTED && peerChallenge != null) {
                listener.onSuccess();
            } else {
                listener.onFailure();
            }
            return;
        }
        boolean valid = msg.getFlag() == AuthState.STATUS_PENDING && verify("confirm", ownChallenge, msg.getExtra());
        byte status = valid ? AuthState.STATUS_ACCEPTED : AuthState.STATUS_REFUSED;
        listener.send(ControlMessage.fromMediaInfo(KIND_CONFIRM, new AuthState(timestamp, null, null, status)));
        if (valid) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }

    private static byte[] newChallenge() {
        byte[] challenge = new byte[CHALLENGE_LENGTH];
        new SecureRandom().nextBytes(challenge);
        return challenge;
    }

    /**
     * The peer's MAC over our own challenge, checked with its key; false while anything is missing.
     */
    private boolean verify(String label, byte[] challenge, byte[] mac) {
        return sinkKey != null && challenge != null && mac != null
                && MessageDigest.isEqual(sign(sinkKey, label, challenge), mac);
    }

    private byte[] sign(SecretKeySpec key, String label, byte[] challenge) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getEncoded(), "HmacSHA256"));
            mac.update(label.getBytes(StandardCharsets.UTF_8));
            mac.update(challenge);
            mac.update(ByteBuffer.allocate(8).putLong(0, timestamp).array());
            return mac.doFinal();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
