/*
 * Models the server handshake as state objects tied to one ServerHandshake, where the base class
 * stops the session on any send or receive the current step does not expect. The start step
 * accepts the client init and immediately sends the reply, and the next step waits for the
 * client's final message. Parsing that message sets off a chain of constructors that derive the
 * verification string, verify, derive keys and finally call connection.start(). These constructors
 * do the work and call setState, so creating a state is not free of side effects.
 */
package app.link;

import android.util.Log;

public abstract class ServerState {

    /**
     * Owning handshake, used for parsing, for sending and to reach the session.
     */
    protected ServerHandshake handshake;
    public ServerState(ServerHandshake handshake) {
        this.handshake = handshake;
    }

    /**
     * Default for every step that does not expect a message; the later steps keep it, so further
     * traffic stops the session.
     */
    public void onReceive(byte[] msg) {
        Log.e("Ukey2-Server", "ServerState receive error: " + getClass());
        handshake.connection.stop();
    }
    public void onSend() {
        Log.e("Ukey2-Server", "ServerState send error: " + getClass());
        handshake.connection.stop();
    }

    /**
     * Terminal step: constructing it starts the session.
     */
    public class ServerAlreadyUsedState extends ServerState {

        public ServerAlreadyUsedState(ServerHandshake handshake) {
            super(handshake);
            Log.d("Ukey2-Server", "server HandshakeAlreadyUsed!!!");
            handshake.connection.start();
        }
    }

    public class ServerFinishedState extends ServerState {

        public ServerFinishedState(ServerHandshake handshake) {
            super(handshake);
            Log.d("Ukey2-Server", "server HandshakeFinished!!!");
            // Only a successful key derivation moves on, so connection.start() is never reached
            // without keys.
            if (handshake.deriveKeys()) {
                handshake.setState(new ServerAlreadyUsedState(handshake));
            }
        }
    }

    public class ServerVerificationInProgressState extends ServerState {

        public ServerVerificationInProgressState(ServerHandshake handshake) {
            super(handshake);
            Log.d("Ukey2-Server", "server HandshakeVerificationInProgress!!!");
            handshake.verifyHandshake();
            handshake.setState(new ServerFinishedState(handshake));
        }
    }

    public class ServerVerificationNeededState extends ServerState {

        public ServerVerificationNeededState(ServerHandshake handshake) {
            super(handshake);
            Log.d("Ukey2-Server", "server HandshakeVerificationNeed!!!");
            // A failed derivation has already stopped the session and ends the chain here.
            if (handshake.deriveVerificationString()) {
                handshake.setState(new ServerVerificationInProgressState(handshake));
            }
        }
    }

    public class ServerWaitingForClientFinishedState extends ServerState {

        public ServerWaitingForClientFinishedState(ServerHandshake handshake) {
            super(handshake);
            Log.d("Ukey2-Server", "ServerWaitingForClientFinished!!!");
        }

        @Override
        public void onReceive(byte[] msg) {
            Log.d("Ukey2-Server", "ServerWaitingForClientFinished received  <--- client_finish");
            // On success the whole verification and key chain runs inside this call. The outer
            // setState assigns last, so ServerVerificationNeededState is the state left in place,
            // and it inherits the stopping handlers.
            if (handshake.parseMessage(msg)) {
                handshake.setState(new ServerVerificationNeededState(handshake));
            }
        }
    }


    /**
     * Exists only to send the server reply; setStateThen invokes its onSend straight after it is
     * installed.
     */
    public class ServerAfterClientInitState extends ServerState {

        public ServerAfterClientInitState(ServerHandshake handshake) {
            super(handshake);
            Log.d("Ukey2-Server", "ServerAfterClientInit!!!");
        }

        @Override
        public void onSend() {
            Log.d("Ukey2-Client", "ClientStart,send ---> server_init");
            // Sends the message the UKEY2 responder produces after parsing the client's first
            // message.
            handshake.sendHandshakeMessage();
            handshake.setState(new ServerWaitingForClientFinishedState(handshake));
        }
    }

    /**
     * Static so ServerHandshake.start can create it directly; later steps are inner classes
     * created from within an existing state.
     */
    public static class ServerStartState extends ServerState {

        public ServerStartState(ServerHandshake handshake) {
            super(handshake);
            Log.d("Ukey2-Server", "ServerStart!!!");
        }

        @Override
        public void onReceive(byte[] msg) {
            Log.d("Ukey2-Server", "ServerStart <--- client_init");
            if (handshake.parseMessage(msg)) {
                // Installing the state first lets send dispatch to
                // ServerAfterClientInitState.onSend within this same call.
                handshake.setStateThen(new ServerAfterClientInitState(handshake), ServerHandshake::send);
            }
        }
    }
}
