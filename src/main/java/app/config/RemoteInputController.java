package app.config;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.nio.ByteBuffer;

import app.auth.challenge.AuthManager;
import app.channel.ControlChannel;
import app.channel.VideoChannel;
import app.codec.ControlCodec;
import app.link.ClientHandshake;
import app.media.buffer.Logger2;
import app.message.ChannelType;
import app.message.ControlMessage;
import app.message.StreamOptions;
import app.message.TouchPointer;
import app.message.TouchTracker;
import app.net.conn.MirrorListeners;
import app.net.conn.MirrorManager;

/**
 * The phone's end of one channel of a mirroring session: it opens the link with the UKEY2 handshake
 * (control channel), answers the challenge, starts the screen stream when the sink asks for it and
 * injects the touches the sink sends back.
 */
public class RemoteInputController extends AbstractSession {
    private static final String TAG = "ars";
    private static final int MAX_POINTERS = 10;

    private final ClientHandshake handshake;
    private final TouchTracker touches = new TouchTracker();
    private final MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[MAX_POINTERS];
    private final MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[MAX_POINTERS];
    private long downTime;
    /**
     * Opens envelopes that arrived before the keys were in place.
     */
    private ControlCodec opener;

    public RemoteInputController() {
        handshake = new ClientHandshake(this);
        state = AuthState.Unverified;
        for (int i = 0; i < MAX_POINTERS; i++) {
            pointerProperties[i] = new MotionEvent.PointerProperties();
            pointerProperties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pointerCoords[i] = new MotionEvent.PointerCoords();
            pointerCoords[i].orientation = 0;
            pointerCoords[i].size = 1;
        }
    }

    /**
     * Sends client_init on this (the control) channel.
     */
    public void requestAuth() {
        handshake.start();
    }

    /**
     * The handshake's keys become the session's, and this channel's messages are sealed from now on.
     */
    public void onKeysExchanged() {
        controller.setLocalKey(handshake.getEncodeKey());
        controller.setSinkKey(handshake.getDecodeKey());
        controller.setSecret(handshake.getVerificationString());
        ((ControlChannel) channel).setHandler(handshake);
    }

    /**
     * Challenges the sink on this channel with the session's keys.
     */
    public void startAuth() {
        connection = new AuthManager(true, this, controller.getLocalKey(), controller.getSinkKey());
        connection.sendRequest();
    }

    public void disconnect() {
        controller.release();
    }

    /**
     * Offers the sink this device's screen (kind 103), as a start request does.
     */
    public void sendDisplayInfo() {
        MirrorManager.startMirror(StreamOptions.MirrorLevel.Device, "", channel.getLocalAddress().getAddress().getHostAddress());
    }

    @Override
    public void onRead(ControlMessage message) {
        if (ControlCodec.enabled && state != AuthState.Authorized && message.isExtended()) {
            // A sink that turns a session down stops it before accepting it.
            if (message.getKind() == 102) {
                Logger2.logError(TAG, "sink refused the session");
                controller.notifyState(MirrorListeners.ConnectResult.CONNECT_FAILED_EXCEED);
                controller.release();
            }
            return;
        }
        switch (message.getKind()) {
            case 2:
                injectTouch(message);
                break;
            case 50:
                openSealed(message.getPayload());
                break;
            case 52:
                handshake.receive(message.getPayload());
                break;
            case 54:
                controller.applyAuthorization();
                break;
            case 55:
                if (connection != null) {
                    connection.handleRequestAndResponse(message);
                }
                break;
            case 57:
                if (connection != null) {
                    connection.handleConfirm(message);
                }
                break;
            case 102:
            case 104:
                controller.release();
                break;
            case 103:
                synchronized (controller) {
                    controller.setScreenInfo(message.getOptions());
                    controller.setInputController(new InputController(message.getOptions()));
                }
                startStreamsIfReady();
                break;
            case 115:
                ScreenEncoder encoder = controller.getScreenStream();
                if (encoder != null) {
                    encoder.requestKeyFrame();
                }
                break;
            case 119:
                controller.sendResume();
                break;
            default:
                break;
        }
    }

    private void openSealed(byte[] envelope) {
        if (handshake.getDecodeKey() == null) {
            Logger2.logError(TAG, "sealed message before the keys, dropped");
            return;
        }
        if (opener == null) {
            opener = new ControlCodec();
            opener.setTransport(handshake);
        }
        ControlMessage inner = opener.decode(ByteBuffer.wrap(envelope));
        if (inner != null) {
            onRead(inner);
        }
    }

    /**
     * The screen stream needs both the sink's options and the video channel, which the two arrive
     * at on different threads; whichever comes second starts it.
     */
    private void startStreamsIfReady() {
        synchronized (controller) {
            if (controller.getScreenInfo() != null
                    && controller.getRedirects().getChannel(ChannelType.MirrorVideo) instanceof VideoChannel) {
                controller.startStreamLogic();
            }
        }
    }

    /**
     * Kind 2: id is the MotionEvent action, duration the pointer id, scale the pressure and frames
     * the button state; the position is in video pixels.
     */
    private void injectTouch(ControlMessage msg) {
        InputController input = controller.getInputController();
        if (input == null) {
            return;
        }
        Point point = input.mapPoint(msg.getPosition());
        if (point == null) {
            Logger2.logWarn(TAG, "touch for another video size ignored: " + msg.getPosition());
            return;
        }
        int action = msg.getId() & MotionEvent.ACTION_MASK;
        int index = touches.trackPointer(msg.getDuration());
        if (index == -1) {
            Logger2.logWarn(TAG, "too many pointers");
            return;
        }
        TouchPointer pointer = touches.getPointer(index);
        pointer.setPoint(point);
        pointer.setPressure(msg.getScale());
        pointer.setPressed(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_CANCEL);
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        int count = touches.fillPointerArrays(pointerProperties, pointerCoords);
        if (count > 1) {
            if (action == MotionEvent.ACTION_DOWN) {
                action = MotionEvent.ACTION_POINTER_DOWN | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            } else if (action == MotionEvent.ACTION_UP) {
                action = MotionEvent.ACTION_POINTER_UP | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            }
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, count, pointerProperties, pointerCoords,
                0, msg.getFrames(), 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        input.injectEvent(event, getDisplayId());
    }

    @Override
    public void onSuccess() {
        Logger2.logDebug(TAG, "onAuthSuccess");
        setState(AuthState.Authorized);
        controller.finishConnect();
        startStreamsIfReady();
    }

    @Override
    public void onFailure() {
        Logger2.logDebug(TAG, "onAuthFailed");
        controller.notifyState(MirrorListeners.ConnectResult.CONNECT_FAILED);
        controller.release();
    }

    @Override
    public int getDisplayId() {
        return Display.DEFAULT_DISPLAY;
    }

    @Override
    public void setRotation(int rotation) {
    }

    @Override
    public void onTouch(MotionEvent event, int width, int height) {
    }

    @Override
    public void onKey(int keyCode, KeyEvent event) {
    }
}
