package app.auth.challenge;

import app.message.ControlMessage;

/**
 * The session a challenge runs on: it carries the challenge's messages and hears its outcome.
 */
public interface AuthListener {
    void onSuccess();

    void onFailure();

    void send(ControlMessage msg);
}
