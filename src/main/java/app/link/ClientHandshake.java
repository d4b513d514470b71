/*
 * Runs the initiating side of a UKEY2 key exchange over a RemoteInputController connection, and
 * fills in the AES keys, IV and verification string inherited from SecureMessageCodec once the
 * exchange is done. start() builds the handshake and sends the first message at once. After that,
 * receive() and send() only forward to the current ClientState, which calls back into the
 * protected helpers here and replaces itself through setState or setStateThen. Each caught
 * HandshakeException is logged and ends in a disconnect rather than being rethrown.
 */
package app.link;

import android.util.Log;

import com.google.security.cryptauth.lib.securegcm.D2DConnectionContext;
import com.google.security.cryptauth.lib.securegcm.HandshakeException;
import com.google.security.cryptauth.lib.securegcm.Ukey2Handshake;

import app.config.RemoteInputController;
import app.message.ControlMessage;

import java.util.Arrays;
import java.util.function.Consumer;

public class ClientHandshake extends SecureMessageCodec {

    /**
     * Created by start(); every other method here relies on start() having run, or it would use a
     * null handshake.
     */
    Ukey2Handshake ukeyHandshake;

    public RemoteInputController connection;

    /**
     * Current step of the exchange; null until start(), so calling receive() or send() before then
     * fails.
     */
    private ClientState state;

    public ClientHandshake(RemoteInputController connection) {
        this.connection = connection;
    }

    /**
     * Keeps only the first half of each encoded key from the UKEY2 connection context, so a
     * 32-byte encoded key yields 16 bytes of AES key material. Returns false after disconnecting
     * if the context cannot be built.
     */
    protected boolean deriveKeys() {
        try {
            D2DConnectionContext connectionContext = ukeyHandshake.toConnectionContext();
            byte[] enc = connectionContext.getEncodeKey()
                    .getEncoded();
            byte[] dec = connectionContext.getDecodeKey()
                    .getEncoded();
            byte[] encCut = Arrays.copyOfRange(enc, 0, enc.length / 2);
            byte[] decCut = Arrays.copyOfRange(dec, 0, dec.length / 2);
            // One IV serves both directions, because encrypt and decrypt in SecureMessageCodec
            // share the single ivSpec field.
            byte[] iv = this.ukeyHandshake.getIvSpec();
            encodeKey = AesCrypto.createKey(encCut);
            decodeKey = AesCrypto.createKey(decCut);
            ivSpec = AesCrypto.createIvSpec(iv);
            return true;
        } catch (HandshakeException e) {
            Log.e("Ukey2-Client", "genProtocolKey error", e.fillInStackTrace());
            this.connection.disconnect();
            return false;
        }
    }

    /**
     * Asks the handshake for a 16-byte verification string; false means the connection has already
     * been disconnected, and the caller must not advance.
     */
    protected boolean deriveVerificationString() {
        try {
            verificationString = ukeyHandshake.getVerificationString(16);
            return true;
        } catch (HandshakeException e) {
            Log.e("Ukey2-Client", "getAuth error", e.fillInStackTrace());
            this.connection.disconnect();
            return false;
        }
    }

    public void start() {
        try {
            // The initiator offers the P256_SHA512 suite; send() then runs
            // ClientStartState.onSend, which emits the first handshake message and switches to
            // waiting for the reply.
            this.ukeyHandshake = Ukey2Handshake.forInitiator(Ukey2Handshake.HandshakeCipher.P256_SHA512);
            this.state = new ClientState.ClientStartState(this);
            send();
        } catch (HandshakeException e) {
            Log.e("Ukey2-Client", "init error", e.fillInStackTrace());
            this.connection.disconnect();
        }
    }

    /**
     * Both exception types are logged and disconnect, and the caller then sees false and must
     * leave its state unchanged.
     */
    protected boolean parseMessage(byte[] msg) {
        try {
            this.ukeyHandshake.parseHandshakeMessage(msg);
            return true;
        } catch (Ukey2Handshake.AlertException e) {
            Log.e("Ukey2-Client", "parseHandshakeMessage error ", e.fillInStackTrace());
            this.connection.disconnect();
        } catch (HandshakeException e) {
            Log.e("Ukey2-Client", "parseHandshakeMessage error", e.fillInStackTrace());
            this.connection.disconnect();
        }
        return false;
    }

    /**
     * Forwards to the current state; a state that does not expect a message logs an error and
     * disconnects.
     */
    public void receive(byte[] msg) {
        this.state.onReceive(msg);
    }

    public void send() {
        this.state.onSend();
    }

    /**
     * Wraps whatever message the UKEY2 handshake produces next in a ControlMessage tagged with
     * code, so calls must follow the order in which the handshake expects its messages to go out.
     */
    public void sendHandshakeMessage(int code) {
        try {
            ControlMessage controlMessage = ControlMessage.createBytes(code, ukeyHandshake.getNextHandshakeMessage());
            this.connection.send(controlMessage);
        } catch (HandshakeException e) {
            Log.e("Ukey2-Client", "parseHandshakeMessage error", e.fillInStackTrace());
            this.connection.disconnect();
        }
    }

    public void setState(ClientState state) {
        this.state = state;
    }

    /**
     * The state is replaced before consumer runs, so a callback such as ClientHandshake::send acts
     * on the new state.
     */
    public void setStateThen(ClientState state, Consumer<ClientHandshake> consumer) {
        this.state = state;
        consumer.accept(this);
    }

    /**
     * The state chain calls this after the verification string is derived and before keys are
     * derived.
     */
    protected void verifyHandshake() {
        this.ukeyHandshake.verifyHandshake();
    }
}
