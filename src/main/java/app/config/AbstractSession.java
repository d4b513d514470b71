/*
 * Base class for control sessions. It holds the controller, the auth state, the control channel
 * and the AuthManager that subclasses drive, and supplies the shared Session plumbing. setChannel
 * has to run before send: it both stores the channel and registers this object as the channel's
 * read listener, and until then send only logs an error.
 */
package app.config;

import app.auth.challenge.AuthListener;
import app.auth.challenge.AuthManager;
import app.channel.Channel2;
import app.media.buffer.Logger2;
import app.message.ControlMessage;

import java.io.IOException;

public abstract class AbstractSession implements Session, Channel2.ReadListener<ControlMessage>, AuthListener {
    protected MirrorSession controller;
    protected AuthState state;
    protected Channel2<ControlMessage> channel;
    protected AuthManager connection;


    @Override
    public Channel2<ControlMessage> getChannel() {
        return channel;
    }

    @Override
    public void setController(MirrorSession controller) {
        this.controller = controller;
    }

    @Override
    public AuthState getState() {
        return state;
    }

    @Override
    public void send(ControlMessage msg) {
        if (channel == null) {
            Logger2.logError("ars", "Control Channel is not registered yet");
            return;
        }
        try {
            // An IOException here is printed and then swallowed, so the caller is never told that
            // the send failed.
            channel.writeSync(msg);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setChannel(Channel2<ControlMessage> channel) {
        this.channel = channel;
        this.channel.setReadListener(this);
    }

    public void setState(AuthState state) {
        this.state = state;
    }

}
