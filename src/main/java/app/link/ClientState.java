/*
 * Defines the client handshake steps as small state objects bound to one ClientHandshake. The base
 * class treats any send or receive as out of order, logging and disconnecting, and each step
 * overrides only the call it expects: the start step sends, the waiting step receives, and the
 * after-init step sends again. Sending the final message sets off a chain of constructors that
 * derive the verification string, verify, derive keys and report the exchange through
 * onKeysExchanged. Because constructors do this work and call setState, creating a state has side
 * effects.
 */
package app.link;

import android.util.Log;

public class ClientState {

    /**
     * Shared with the owning ClientHandshake; states use it to send, to parse and to reach the
     * connection.
     */
    protected ClientHandshake handshake;
    public ClientState(ClientHandshake handshake) {
        this.handshake = handshake;
    }

    /**
     * Default for every step that does not expect a message; the later steps keep it, so any
     * further message ends the connection.
     */
    public void onReceive(byte[] msg) {
        Log.e("Ukey2-Client", "ClientState receive error: " + getClass());
        handshake.connection.disconnect();
    }
    public void onSend() {
        Log.e("Ukey2-Client", "ClientState send error: " + getClass());
        handshake.connection.disconnect();
    }

    /**
     * Terminal step: building it reports the finished exchange to the connection.
     */
    public class ClientAlreadyUsedState extends ClientState {

        public ClientAlreadyUsedState(ClientHandshake handshake) {
            super(handshake);
            Log.d("Ukey2-Client", "client HandshakeAlreadyUsed!!!");
            handshake.connection.onKeysExchanged();
        }
    }

    public class ClientHandshakeFinishedState extends ClientState {

        public ClientHandshakeFinishedState(ClientHandshake handshake) {
            super(handshake);
            Log.d("Ukey2-Client", "client HandshakeFinished!!!");
            handshake.deriveKeys();
            handshake.setState(new ClientAlreadyUsedState(handshake));
        }
    }

    public class ClientVerificationInProgressState extends ClientState {

        public ClientVerificationInProgressState(ClientHandshake handshake) {
            super(handshake);
            Log.d("Ukey2-Client", "client HandshakeVerificationInProgress!!!");
            handshake.verifyHandshake();
            handshake.setState(new ClientHandshakeFinishedState(handshake));
        }
    }

    public class ClientVerificationNeededState extends ClientState {

        public ClientVerificationNeededState(ClientHandshake handshake) {
            super(handshake);
            Log.d("Ukey2-Client", "client HandshakeVerificationNeed");
            // If the string cannot be derived, the chain stops here with the connection already
            // disconnected.
            if (handshake.deriveVerificationString()) {
                handshake.setState(new ClientVerificationInProgressState(handshake));
            }
        }
    }

    public class ClientAfterServerInitState extends ClientState {

        public ClientAfterServerInitState(ClientHandshake handshake) {
            super(handshake);
            Log.d("Ukey2-Client", "ServerAfterClientInit!!!");
        }

        @Override
        public void onSend() {
            Log.d("Ukey2-Client", "ClientAfterServerInit  send ---> client_finish");
            // Second outgoing message, sent right after the server reply is parsed; creating the
            // next state then runs verification and key derivation synchronously.
            handshake.sendHandshakeMessage(53);
            // Each setState runs only after its nested constructor returns, so the inner states
            // are set first and then overwritten. The state left in place is this outermost
            // ClientVerificationNeededState, which still rejects any further send or receive.
            handshake.setState(new ClientVerificationNeededState(handshake));
        }
    }

    public class ClientWaitingForServerInitState extends ClientState {

        public ClientWaitingForServerInitState(ClientHandshake handshake) {
            super(handshake);
        }

        @Override
        public void onReceive(byte[] msg) {
            Log.d("Ukey2-Client", "ClientWaitingForServerInit  <--- server_init");
            // Only a reply that parses advances the state; on failure the connection is already
            // disconnected and the state stays put.
            if (handshake.parseMessage(msg)) {
                // setStateThen installs the new state before calling send, so send reaches
                // ClientAfterServerInitState.onSend at once without waiting for another event.
                handshake.setStateThen(new ClientAfterServerInitState(handshake), ClientHandshake::send);
            }
        }
    }


    /**
     * Static, unlike the other steps, so ClientHandshake.start can create it without an enclosing
     * ClientState; every later step is created from inside an existing state.
     */
    public static class ClientStartState extends ClientState {

        public ClientStartState(ClientHandshake handshake) {
            super(handshake);
            Log.d("Ukey2-Client", "ClientStart!!!");
        }

        @Override
        public void onSend() {
            Log.d("Ukey2-Client", "ClientStart,send ---> client_init");
            // First outgoing message; the state then switches so that the next receive is treated
            // as the server reply.
            handshake.sendHandshakeMessage(51);
            handshake.setState(new ClientWaitingForServerInitState(handshake));
        }
    }
}
