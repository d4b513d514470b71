/*
 * Runs the responding side of the UKEY2 exchange for one ClientSession, mirroring the client
 * handshake. start() only builds the handshake and installs ServerStartState; nothing is sent
 * until the client's first message arrives through receive(). From then on, receive() and send()
 * defer to the current ServerState, which calls the protected helpers here and replaces itself
 * through setState or setStateThen. Derived keys land in the SecureMessageCodec fields, and each
 * caught HandshakeException is logged and stops the session.
 */
package app.link;

import android.util.Log;

import com.google.security.cryptauth.lib.securegcm.D2DConnectionContext;
import com.google.security.cryptauth.lib.securegcm.HandshakeException;
import com.google.security.cryptauth.lib.securegcm.Ukey2Handshake;

import app.config.ClientSession;
import app.message.ControlMessage;

import java.util.Arrays;
import java.util.function.Consumer;

public class ServerHandshake extends SecureMessageCodec {

    /**
     * Null until start(), so the other methods depend on start() having been called.
     */
    Ukey2Handshake ukeyHandshake;
    ClientSession connection;
    private ServerState state;

    public ServerHandshake(ClientSession connection) {
        this.connection = connection;
    }

    /**
     * Keeps the first half of each encoded key from the UKEY2 context as AES key material, e.g. 16
     * of 32 bytes. Here encCut holds the full encoded key and enc the half, but the result matches
     * the client. Returns false after stopping the session, and ServerFinishedState checks that
     * result.
     */
    protected boolean deriveKeys() {
        try {
            D2DConnectionContext connectionContext = ukeyHandshake.toConnectionContext();
            byte[] iv = this.ukeyHandshake.getIvSpec();
            byte[] encCut = connectionContext.getEncodeKey().getEncoded();
            byte[] decCut = connectionContext.getDecodeKey().getEncoded();
            byte[] enc = Arrays.copyOfRange(encCut, 0, encCut.length / 2);
            byte[] dec = Arrays.copyOfRange(decCut, 0, decCut.length / 2);
            encodeKey = AesCrypto.createKey(enc);
            decodeKey = AesCrypto.createKey(dec);
            ivSpec = AesCrypto.createIvSpec(iv);
            return true;
        } catch (HandshakeException e) {
            Log.e("Ukey2-Server", "genProtocolKey error", e.fillInStackTrace());
            this.connection.stop();
            return false;
        }
    }

    protected boolean deriveVerificationString() {
        try {
            // A 16-byte string derived from the same exchange as the client's; false means the
            // session has already been stopped.
            verificationString = ukeyHandshake.getVerificationString(16);
            return true;
        } catch (HandshakeException e) {
            Log.e("Ukey2-Server", "getAuth error", e.fillInStackTrace());
            this.connection.stop();
            return false;
        }
    }

    public void start() {
        try {
            // Responder role with the same P256_SHA512 suite as the client; unlike the client's
            // start, nothing is sent here.
            this.ukeyHandshake = Ukey2Handshake.forResponder(Ukey2Handshake.HandshakeCipher.P256_SHA512);
            this.state = new ServerState.ServerStartState(this);
        } catch (HandshakeException e) {
            Log.e("Ukey2-Server", "init error", e.fillInStackTrace());
            this.connection.stop();
        }
    }

    /**
     * Returns false after stopping the session on either exception type, so no state advances past
     * a message that failed to parse.
     */
    protected boolean parseMessage(byte[] msg) {
        try {
            this.ukeyHandshake.parseHandshakeMessage(msg);
            return true;
        } catch (Ukey2Handshake.AlertException e) {
            Log.e("Ukey2-Server", "parseHandshakeMessage error ", e.fillInStackTrace());
            this.connection.stop();
        } catch (HandshakeException e) {
            Log.e("Ukey2-Server", "parseHandshakeMessage error", e.fillInStackTrace());
            this.connection.stop();
        }
        return false;
    }

    public void receive(byte[] msg) {
        this.state.onReceive(msg);
    }

    /**
     * Reached through setStateThen right after the client's first message is parsed; any other
     * state logs an error and stops the session.
     */
    public void send() {
        Log.d("Ukey2-Server", "sendHandShake-1-->" + this.state.getClass());
        this.state.onSend();
    }

    /**
     * Always tags the outgoing message with code 52; in this flow only ServerAfterClientInitState
     * calls it, once.
     */
    public void sendHandshakeMessage() {
        try {
            ControlMessage controlMessage = ControlMessage.createBytes(52, ukeyHandshake.getNextHandshakeMessage());
            this.connection.send(controlMessage);
        } catch (HandshakeException e) {
            Log.e("Ukey2-Server", "parseHandshakeMessage error", e.fillInStackTrace());
            this.connection.stop();
        }
    }

    public void setState(ServerState state) {
        this.state = state;
    }

    /**
     * Installs the state before running consumer, so ServerHandshake::send dispatches to the new
     * state.
     */
    public void setStateThen(ServerState state, Consumer<ServerHandshake> consumer) {
        this.state = state;
        consumer.accept(this);
    }

    /**
     * The state chain calls this between deriving the verification string and deriving keys.
     */
    protected void verifyHandshake() {
        this.ukeyHandshake.verifyHandshake();
    }
}
