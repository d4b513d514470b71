/*
 * Defines the contract for the per-channel session objects that MirrorSession registers. It covers
 * access to the control channel, the controller link, the authorization state and message sending,
 * plus hooks for rotation and for forwarded touch and key input.
 */
package app.config;

import android.view.KeyEvent;
import android.view.MotionEvent;

import app.channel.Channel2;
import app.message.ControlMessage;

public interface Session {
    Channel2<ControlMessage> getChannel();

    void setController(MirrorSession controller);

    int getDisplayId();

    AuthState getState();

    void send(ControlMessage msg);

    void setChannel(Channel2<ControlMessage> channel);

    void setRotation(int rotation);

    void onTouch(MotionEvent event, int width, int height);

    void onKey(int keyCode, KeyEvent event);

    /**
     * MirrorSession hands channels off only after every registered session reports Authorized.
     */
    enum AuthState {
        Unverified,
        Authorized
    }

}
