/*
 * Runs the client side of a mirror connection. It reads incoming control messages, exchanges keys
 * through a ServerHandshake and an AuthManager, and then configures and starts streams on the
 * shared MirrorSession. The constructor starts the handshake and marks the session Unverified.
 * start() must run after a ControlChannel and a controller are set: it installs the handshake as
 * the channel's handler, copies keys and the secret into the controller, and sends the first
 * message. Until onSuccess sets Authorized, onRead drops guarded kinds, and scheduleCheck fails
 * the session if authorization never arrives.
 */
package app.config;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.MimeTypeMap;

import app.link.ServerHandshake;
import app.auth.challenge.AuthManager;
import app.channel.ControlChannel;
import app.media.buffer.DelayedTasks;
import app.media.buffer.Logger2;
import app.message.ControlMessage;
import app.message.ScreenPosition;
import app.message.Size2;
import app.message.StreamOptions;
import app.net.conn.MirrorListeners;

import java.io.IOException;

public class ClientSession extends AbstractSession {
    private static final String TAG = "ClientSession";

    ServerHandshake authenticator;

    public ClientSession() {
        authenticator = new ServerHandshake(this);
        authenticator.start();
        // Starting Unverified makes onRead filter the guarded kinds until onSuccess runs.
        state = AuthState.Unverified;
    }

    private void applySinkKey() {
        controller.setSinkKey(authenticator.getDecodeKey());
    }

    private void applyLocalKey() {
        controller.setLocalKey(authenticator.getEncodeKey());
    }

    /**
     * A fresh AuthManager is built on every kind 55 message. It uses the keys that start() copied
     * onto the controller and passes this object as its AuthListener.
     */
    private void startAuth() {
        Logger2.logDebug(TAG, "startAuth");
        connection = new AuthManager(false, this, controller.getLocalKey(), controller.getSinkKey());
    }


    /**
     * The options are stored on the controller before startStreams runs, because startStreams and
     * the video decoder read the controller's screen info. The InputController is sized from these
     * same options.
     */
    private void applyOptions(StreamOptions options) {
        Logger2.logInfo("ars", "Options width " + options.getWidth() + " height " + options.getHeight());
        controller.setScreenInfo(options);
        controller.setInputController(new InputController(options));
        controller.startStreams();
    }

    private void onExit() {
        stop();
    }

    /**
     * The version numbers are read from the message's height and width fields. If either check
     * fails, the matching error is reported and the controller is released. Otherwise the primary,
     * secondary and tertiary fields are applied as width, height and rotation.
     */
    private void checkVersions(ControlMessage msg) {
        if (MirrorConfig.minSourceVersion > msg.getHeight()) {
            Logger2.logDefaultError("source version too low");
            controller.notifyState(MirrorListeners.ConnectResult.CONNECT_ERROR_SOURCE_VERSION_LOW);
            stop();
            return;
        }
        if (MirrorConfig.minSinkVersion < msg.getWidth()) {
            Logger2.logDefaultError("sink version too low");
            controller.notifyState(MirrorListeners.ConnectResult.CONNECT_ERROR_SINK_VERSION_LOW);
            stop();
            return;
        }
        processScreenInfo(msg.getPrimary(), msg.getSecondary(), msg.getTertiary());
    }

    /**
     * This runs from scheduleCheck's delayed task. Any state other than Authorized at that moment
     * is treated as an authentication failure.
     */
    private void failIfNotAuthorized() {
        if (getState() != AuthState.Authorized) {
            onFailure();
        }
    }

    private void openUrl(String url) {
        // The default is used when the URL's extension has no known MIME type.
        String mimeType = "image/*";
        String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(url);
        String foundType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl);
        if (foundType != null) {
            mimeType = foundType;
        }
        Intent it = new Intent();
        it.setAction(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed from a context that is not an
        // activity.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        it.setDataAndType(Uri.parse(url), mimeType);
        controller.getContext().startActivity(it);
    }


    /**
     * Launches one specific player activity by its explicit class name and passes the URL as the
     * "url" extra.
     */
    private void playVideo(String url) {
        Logger2.logInfo("ars", "playVideo url[" + url + "]");
        Intent it = new Intent();
        it.setAction(Intent.ACTION_VIEW);
        it.setClassName("com.dueeeke.dkplayer", "com.dueeeke.dkplayer.activity.api.PlayerActivity");
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        it.putExtra("url", url);
        controller.getContext().startActivity(it);
    }

    /**
     * Caps the width at the maximum for the current resolution level and recomputes the height
     * from the original aspect ratio. For example, 1920x1080 with a maximum of 1280 keeps the
     * ratio 1.777 and asks alignedSize(1280, 1.777) for the height. Narrower sizes pass through
     * unchanged. The results are written into the controller's screen info before startStreams
     * reads them.
     */
    private void processScreenInfo(int width, int height, int rotation) {
        Logger2.logError("ars", ">>>>processScreenInfo... width " + width + " height " + height);
        float aspectRatio = (float) width / height;
        int maxSize = StreamOptions.maxResolutionFor(controller.getScreenInfo().getResolutionLevel());
        if (maxSize < width) {
            width = maxSize;
            height = StreamOptions.alignedSize(width, aspectRatio);
        }
        controller.getScreenInfo().setWidth(width);
        controller.getScreenInfo().setHeight(height);
        controller.getScreenInfo().setRotation(rotation);
        Logger2.logError("ars", ">>processScreenInfo... width " + width + " height " + height);
        controller.startStreams();
    }


    private void resumeRedirect() {
        controller.sendResume();
    }

    /**
     * Non-blocking counterpart of sendMessageSync, used for touch events. Both methods only log
     * when no channel is registered.
     */
    private void sendMessage(ControlMessage msg) {
        if (channel == null) {
            Logger2.logError("ars", "Control Channel is not registered yet");
            return;
        }
        channel.writeAsync(msg);
    }

    private void sendMessageSync(ControlMessage msg) {
        if (channel == null) {
            Logger2.logError("ars", "Control Channel is not registered yet");
            return;
        }
        try {
            channel.writeSync(msg);
        } catch (IOException e) {
            // Unlike AbstractSession.send, a failure here is logged through Logger2 rather than
            // printed.
            Logger2.logErrorThrowable("ars", "sendControlMessageSync error!", e.fillInStackTrace());
        }
    }

    private void applySecret() {
        controller.setSecret(authenticator.getVerificationString());
    }

    /**
     * onRead silently drops these kinds while the session is Unverified. They are the kinds that
     * apply stream options, play video, open a URL, change screen info or check versions.
     */
    private static boolean requiresAuthorization(int kind) {
        switch (kind) {
            case 103:
            case 113:
            case 114:
            case 117:
            case 121:
                return true;
            default:
                return false;
        }
    }

    public void scheduleCheck() {
        // Gives authentication 4000 ms to reach Authorized before failIfNotAuthorized ends the
        // session.
        DelayedTasks.schedule(4000L, () -> failIfNotAuthorized());
    }

    @Override
    public int getDisplayId() {
        return -1;
    }

    @Override
    public void setRotation(int rotation) {

    }

    @Override
    public void onRead(ControlMessage message) {
        // Before authorization, extended messages and guarded kinds are ignored, with no reply and
        // no failure.
        if (state == AuthState.Unverified) {
            if (message.isExtended() || requiresAuthorization(message.getKind())) {
                return;
            }
        }
        // dispatch by message kind
        switch (message.getKind()) {
            case 11:
                controller.setMirrorEnabled(true);
                break;
            case 12:
                controller.setMirrorEnabled(false);
                break;
            case 51:
            case 53:
                authenticator.receive(message.getPayload());
                break;
            // Kind 57 uses the connection that kind 55 creates here, so a confirm must follow a
            // request on the same session.
            case 55:
                startAuth();
                connection.handleRequestAndResponse(message);
                break;
            case 57:
                connection.handleConfirm(message);
                break;
            case 102:
                stop();
                break;
            case 103:
                applyOptions(message.getOptions());
                break;
            case 104:
                onExit();
                break;
            case 113:
                playVideo(message.getText());
                break;
            case 114:
                openUrl(message.getText());
                break;
            case 117:
                processScreenInfo(message.getPrimary(), message.getSecondary(), message.getTertiary());
                break;
            case 119:
                resumeRedirect();
                break;
            case 120:
                onPaused();
                break;
            case 121:
                checkVersions(message);
                break;
            default:
                break;
        }
    }


    @Override
    public void onTouch(MotionEvent event, int width, int height) {
        Size2 videoSize = controller.getInputController().getCurrentInfo().getTo();
        Size2 swipeSize = controller.getInputController().getCurrentInfo().getFrom();
        // Scales the raw touch coordinates from the swipe's source size to the given stream size.
        // For example, x = 540 on a 1080-wide source with width 720 gives 540 * 720 / 1080 = 360.
        // Each coordinate is cast to int before the multiply, so fractions are dropped first.
        ScreenPosition position = new ScreenPosition(((int) event.getX() * width / swipeSize.getWidth()), ((int) event.getY() * height / swipeSize.getHeight()), width, height);
        ControlMessage msg = ControlMessage.createScroll(event.getAction(), -1L, position, 1.0f, event.getButtonState());
        sendMessage(msg);
    }

    @Override
    public void onKey(int keyCode, KeyEvent event) {

    }

    @Override
    public void onSuccess() {
        Logger2.logDebug(TAG, "onAuthSuccess");
        // The state must be Authorized before finishConnect runs, because finishConnect proceeds
        // only when every registered session is Authorized.
        setState(AuthState.Authorized);
        controller.finishConnect();
    }

    @Override
    public void onFailure() {
        Logger2.logDebug(TAG, "onAuthFailed");
        // Listeners are told CONNECT_FAILED before the controller is released.
        controller.notifyState(MirrorListeners.ConnectResult.CONNECT_FAILED);
        stop();
    }

    /**
     * Releasing the controller stops its source and sink streams and all redirect channels, and
     * removes it from MirrorManager.
     */
    public void stop() {
        controller.release();
    }


    private void onPaused() {

    }

    public void start() {
        // The cast requires the channel to be a ControlChannel.
        ControlChannel cc = (ControlChannel) channel;
        cc.setHandler(authenticator);
        applyLocalKey();
        applySinkKey();
        applySecret();

        // The first message is sent synchronously, after the keys and secret are in place on the
        // controller.
        ControlMessage msg = ControlMessage.createPower();
        sendMessageSync(msg);
    }

}
