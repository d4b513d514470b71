package app.auth.challenge;

/**
 * One step of the challenge as it travels in a kind 55 or 57 control message: challenge goes as the
 * message's data, mac as its extra and status as its flag.
 */
public class AuthState {
    public static final byte STATUS_PENDING = 0;
    public static final byte STATUS_ACCEPTED = 1;
    public static final byte STATUS_REFUSED = 2;

    public long timestamp;
    public byte[] challenge;
    public byte[] mac;
    public byte status;

    public AuthState(long timestamp, byte[] challenge, byte[] mac, byte status) {
        this.timestamp = timestamp;
        this.challenge = challenge;
        this.mac = mac;
        this.status = status;
    }
}
