/*
 * Owns one mirroring connection. It collects a Session for each channel type and waits until every
 * session is authorized. It then turns each non-control channel's transport into a running video
 * or audio redirect and reports success to the device's listener. After that it drives the media:
 * the local screen encoder and audio recorder (source), and the video decoder and audio player
 * (sink). Sessions set the keys, secret and stream options, and the holders read them. lock guards
 * the channels map, and connected makes the handoff in finishConnect happen once.
 */
package app.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.heytap.ars.jni.UDTClientJNI;

import app.audio.AppAudioRecorder;
import app.audio.AudioRecorder;
import app.audio.AudioSource;
import app.audio.AudioTrackDecoder;
import app.audio.DevAudioRecorder;
import app.audio.MicAudioRecorder;
import app.channel.AudioChannel;
import app.channel.Channel2;
import app.channel.ChannelManager2;
import app.channel.ControlChannel;
import app.channel.Transport;
import app.channel.VideoChannel;
import app.codec.ControlCodec;
import app.media.buffer.Logger2;
import app.message.ChannelType;
import app.message.ControlMessage;
import app.message.StreamOptions;
import app.net.conn.AppThreads;
import app.net.conn.MirrorListeners;
import app.net.conn.MirrorManager;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.spec.SecretKeySpec;

public class MirrorSession {

    /**
     * Set to true in finishConnect and never reset here, so any later finishConnect call does
     * nothing.
     */
    private final AtomicBoolean connected = new AtomicBoolean(false);
    /**
     * Written by setMirrorEnabled and read by isAllowThrowTimeoutException. It starts true, so
     * silence counts as a timeout from the start.
     */
    protected boolean mirrorEnabled = true;
    private Session controlSession;
    private ChannelManager2 redirects;
    private InputController inputController;
    private Surface surface;
    private String deviceId;

    private final Object lock = new Object();
    /**
     * Holds sessions that are not yet handed off, keyed by channel type. After finishConnect or
     * disconnectAll clears it, allAuthorized sees an empty map and returns true.
     */
    private ConcurrentHashMap<ChannelType, Session> channels = new ConcurrentHashMap<ChannelType, Session>();
    private StreamOptions screenInfo;
    private byte[] secret;
    private Context context;
    private VideoDecoder.DecoderListener redirectListener;
    private SecretKeySpec localKey;
    private SecretKeySpec sinkKey;
    private final MirrorListeners.Cancelable cancelToken;
    private final StreamHolder streamHolder;
    private final DecoderHolder decoderHolder;

    public MirrorSession(String tpId, ChannelManager2 holder, Context context, MirrorListeners.Cancelable cancelToken) {
        this.deviceId = tpId;
        this.redirects = holder;
        this.context = context;
        this.cancelToken = cancelToken;
        this.decoderHolder = new DecoderHolder();
        this.streamHolder = new StreamHolder();
    }


    /**
     * Requires a registered control session. Unlike sendPause and sendResume, this method has no
     * null check.
     */
    public void requestKeyFrame() {
        controlSession.send(ControlMessage.createKind(115));
    }

    public void setSecret(byte[] secret) {
        this.secret = secret;
    }

    /**
     * ClientSession calls this when it receives kind 119.
     */
    public void sendResume() {
        if (controlSession != null) {
            controlSession.send(ControlMessage.createKind(120));
        }
    }

    public void setControlSession(Session controlSession) {
        this.controlSession = controlSession;
    }


    public void sendPause() {
        if (controlSession != null) {
            controlSession.send(ControlMessage.createKind(119));
        }
    }

    public void setSinkKey(SecretKeySpec sinkKey) {
        this.sinkKey = sinkKey;
    }

    /**
     * Switches blocking on the mirror video transport, if one is registered, and records the flag.
     * ClientSession calls this for kinds 11 and 12.
     */
    public void setMirrorEnabled(boolean enabled) {
        Channel2<ControlMessage> vc = redirects.getChannel(ChannelType.MirrorVideo);
        if (vc != null) {
            vc.getTransport().setBlocking(enabled);
        }
        this.mirrorEnabled = enabled;
    }

    /**
     * Only MirrorVideo and MirrorAudio become redirects; any other type is logged and skipped. The
     * channel is registered with the manager before its run loop is submitted, so DecoderHolder
     * and StreamHolder can look it up by type.
     */
    private void startRedirect(ChannelType type, Transport conn) {
        Channel2<?> channel = null;
        if (type == ChannelType.MirrorVideo) {
            channel = new VideoChannel(conn, this);
        } else if (type == ChannelType.MirrorAudio) {
            channel = new AudioChannel(conn);
        } else {
            Logger2.logError("ars", "unsupport redirect type:" + type);
            return;
        }
        redirects.putChannel(type, channel);
        AppThreads.getExecutor().submit(channel::run);
    }


    /**
     * Returns true for an empty map, which is the state after the channels have been handed off.
     */
    private boolean allAuthorized() {
        synchronized (lock) {
            for (Session s : channels.values()) {
                if (s.getState() != Session.AuthState.Authorized) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Uses the stream size from screenInfo as the target for coordinate scaling, and always
     * reports the event as consumed.
     */
    private boolean onTouchEvent(View view, MotionEvent event) {
        int width = this.screenInfo.getWidth();
        int height = this.screenInfo.getHeight();
        controlSession.onTouch(event, width, height);
        return true;
    }

    /**
     * Returning false lets the view go on handling the key after forwarding.
     */
    private boolean onKeyEvent(View view, int keyCode, KeyEvent event) {
        controlSession.onKey(keyCode, event);
        return false;
    }

    public void release() {
        // The Throwable exists only so the log records the calling stack. Teardown runs in order:
        // source capture and recorder, then decoders, then redirect channels, then removal from
        // MirrorManager.
        Logger2.logErrorThrowable("ars", ">>release..", new Throwable());
        stopSource();
        stopSink();
        redirects.stopAll();
        MirrorManager.removeRunner(this);
    }


    /**
     * With UDT, only the session on the ControlChannel runs authentication, and the others are
     * marked Authorized directly. Otherwise every session starts authentication under lock. Every
     * registered session must be a RemoteInputController, or the cast throws.
     */
    public void applyAuthorization() {
        if (MirrorConfig.udt) {
            for (Session s : channels.values()) {
                if (s.getChannel() instanceof ControlChannel) {
                    ((RemoteInputController) s).startAuth();
                } else {
                    ((RemoteInputController) s).setState(Session.AuthState.Authorized);
                }
            }
        } else {
            synchronized (lock) {
                for (Session s : channels.values()) {
                    ((RemoteInputController) s).startAuth();
                }
            }
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    public void startStreams() {
        decoderHolder.startVideo(this);
        Logger2.logError("ars", ">>videoDecoder starting..");
        if (MirrorConfig.audioEnabled) {
            decoderHolder.startAudioRedirect(this, ChannelType.MirrorAudio);
        }
        Logger2.logError("ars", ">>RemoteAudioPlayer starting..");

        if (MirrorConfig.deviceType == MirrorConfig.DeviceType.Phone) {
            MirrorManager.rootView.setOnTouchListener((v, e) -> this.onTouchEvent(v, e));
            MirrorManager.rootView.setOnKeyListener((v, c, e) -> this.onKeyEvent(v, c, e));
        }
        Logger2.logError("ars", ">>send mirror request: " + screenInfo.toJson());
        ControlMessage msg = ControlMessage.createStart(screenInfo);
        controlSession.send(msg);


    }


    /**
     * Source-side counterpart of startStreams. It starts screen capture and, when audio is
     * enabled, device audio recording into the MirrorAudio redirect. The channel count is passed
     * only to the application recorder.
     */
    public void startStreamLogic() {
        streamHolder.startScreen(this);
        if (MirrorConfig.audioEnabled) {
            streamHolder.startAudio(this, AudioSource.DEVICE, ChannelType.MirrorAudio, -1);
        }
    }

    public void stopSink() {
        decoderHolder.stopVideo();
        if (MirrorConfig.audioEnabled) {
            decoderHolder.stopAudio(this, ChannelType.MirrorAudio);
        }
        Logger2.logError("ars", ">>stopSinkRedirectLogic..");
    }

    public void stopSource() {
        streamHolder.stopScreen();
        streamHolder.stopAudioRecorder();
        Logger2.logError("ars", ">>stopSourceRedirectLogic...");
    }

    /**
     * The bitrate is looked up from the current resolution level and sent with the new size.
     * Nothing is sent when there is no control session.
     */
    public void sendSize(int width, int height) {
        StreamOptions.ResolutionLevel resolutionLevel = this.screenInfo.getResolutionLevel();
        int bitRate = StreamOptions.bitrateFor(resolutionLevel);
        if (controlSession != null) {
            controlSession.send(ControlMessage.createRotate(width, height, bitRate));
        }
    }

    public void cancel() {
        cancelToken.cancel();
    }

    public byte[] getSecret() {
        return secret;
    }

    public ChannelManager2 getRedirects() {
        return redirects;
    }

    public Context getContext() {
        return context;
    }

    public Session getControlSession() {
        return controlSession;
    }

    public SecretKeySpec getSinkKey() {
        return sinkKey;
    }

    public void setInputController(InputController inputController) {
        this.inputController = inputController;
    }

    public InputController getInputController() {
        return inputController;
    }

    public SecretKeySpec getLocalKey() {
        return localKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setLocalKey(SecretKeySpec localKey) {
        this.localKey = localKey;
    }

    public StreamOptions getScreenInfo() {
        return screenInfo;
    }

    public void setScreenInfo(StreamOptions screenInfo) {
        this.screenInfo = screenInfo;
    }

    /**
     * Holds the source side. lock guards the screen encoder and recorderLock guards the recorder,
     * so each one's start and stop repeat safely and do not wait on the other.
     */
    private static final class StreamHolder {
        private final Object lock = new Object();
        private final Object recorderLock = new Object();
        private ScreenEncoder screenStream = null;
        private AudioRecorder recorder = null;

        /**
         * The encoder is published under lock but capture starts outside it, so a concurrent
         * startScreen returns early instead of waiting for capture to begin.
         */
        void startScreen(MirrorSession controller) {
            ScreenEncoder encoder;
            synchronized (lock) {
                if (screenStream != null) return;
                encoder = screenStream = new ScreenEncoder(controller);
            }
            encoder.startCapture();
        }

        void stopScreen() {
            synchronized (lock) {
                if (screenStream != null) {
                    screenStream.releaseCapture();
                    screenStream = null;
                }
            }
        }

        /**
         * Does nothing until the audio redirect is registered. On a recorder error it stops the
         * current recorder and calls startAudio again with the same arguments, so recording
         * restarts for as long as the channel lookup succeeds.
         */
        void startAudio(MirrorSession controller, AudioSource source, ChannelType type, int channelCount) {
            AudioChannel audioChannel = (AudioChannel) controller.getRedirects().getChannel(type);
            if (audioChannel == null) return;
            AudioRecorder.RecorderCallback cb = new AudioRecorder.RecorderCallback() {
                @Override
                public void onStarted() {
                    Logger2.logDebug("ars", "AudioRecorder onStarted");
                }

                @Override
                public void onError() {
                    Logger2.logError("ars", "AudioRecorder onFailed");
                    stopAudioRecorder();
                    startAudio(controller, source, type, channelCount);
                }

                @Override
                public void onStopped() {
                    Logger2.logDebug("ars", "AudioRecorder onStopped");
                }
            };

            switch (source) {
                case DEVICE:
                    synchronized (recorderLock) {
                        // An existing recorder ends this case; break leaves the switch, which also
                        // releases the lock.
                        if (recorder != null) break;
                        // The recorder is built without a MediaProjection when audio is enabled;
                        // only the disabled branch passes one.
                        if (MirrorConfig.audioEnabled) {
                            recorder = new DevAudioRecorder(audioChannel, cb);
                        } else {
                            recorder = new DevAudioRecorder(MirrorManager.getMediaProjection(), audioChannel, cb);
                        }
                        recorder.start();
                    }
                    break;
                case APPLICATION:
                    synchronized (recorderLock) {
                        if (recorder != null) break;
                        recorder = new AppAudioRecorder(MirrorManager.getMediaProjection(), channelCount, audioChannel, cb);
                        recorder.start();
                    }
                    break;
                case MIC:
                    synchronized (recorderLock) {
                        if (recorder != null) break;
                        recorder = new MicAudioRecorder(audioChannel, cb);
                        recorder.start();
                    }
                    break;
                default:
                    synchronized (recorderLock) {
                        if (recorder != null) break;
                        recorder = new DevAudioRecorder(audioChannel, cb);
                        recorder.start();
                    }
                    break;
            }
        }

        void stopAudioRecorder() {
            synchronized (recorderLock) {
                if (recorder != null) {
                    recorder.stop();
                    recorder = null;
                }
            }
        }

        ScreenEncoder getScreenStream() {
            synchronized (lock) {
                return screenStream;
            }
        }
    }

    /**
     * Holds the sink side under one lock, so the video decoder and the audio player can link
     * whichever starts first. Each start makes the audio player the decoder's render sink if the
     * other already exists.
     */
    private static final class DecoderHolder {
        private final Object lock = new Object();
        private VideoDecoder videoDecoder = null;
        private AudioTrackDecoder audioHolder = null;

        void startAudioRedirect(MirrorSession controller, ChannelType type) {
            synchronized (lock) {
                if (audioHolder != null) return;
                audioHolder = new AudioTrackDecoder();
                audioHolder.attach(controller, type);
                if (videoDecoder != null) {
                    videoDecoder.setRenderSink(audioHolder);
                }
            }
        }

        void startVideo(MirrorSession mirrorSession) {
            ChannelManager2 manager = mirrorSession.getRedirects();
            // Session state is read before taking the lock. The decoder is then built on the
            // registered MirrorVideo channel with the stored width, height and rotation, and a
            // second call while it is running does nothing.
            VideoDecoder.DecoderListener redirectListener = mirrorSession.getRedirectListener();
            Surface surface = mirrorSession.getSurface();
            StreamOptions screenInfo = mirrorSession.getScreenInfo();
            synchronized (lock) {
                if (videoDecoder != null) return;

                VideoChannel videoChannel = (VideoChannel) manager.getChannel(ChannelType.MirrorVideo);
                videoDecoder = new VideoDecoder(videoChannel, redirectListener, surface, screenInfo.getWidth(), screenInfo.getHeight(), screenInfo.getRotation());
                if (audioHolder != null) {
                    videoDecoder.setRenderSink(audioHolder);
                }
                videoDecoder.start();
            }
        }

        void stopAudio(MirrorSession mirrorSession, ChannelType type) {
            synchronized (lock) {
                if (audioHolder != null) {
                    // Playback stops before detaching from the channel. The field is then cleared,
                    // so a later startAudioRedirect builds a new player.
                    audioHolder.stopPlayback();
                    audioHolder.detach(mirrorSession, type);
                    audioHolder = null;
                }
            }
        }

        void stopVideo() {
            synchronized (lock) {
                if (videoDecoder != null) {
                    videoDecoder.stop();
                    videoDecoder = null;
                }
            }
        }

    }

    public void notifyState(MirrorListeners.ConnectResult connectResult) {
        // Falls back to the default listener when none is registered for this device id.
        MirrorListeners.ConnectionListener listener = MirrorListeners.getInstance().getListener(deviceId);
        if (listener != null) {
            listener.onConnectResult(deviceId, connectResult);
        } else {
            MirrorListeners.getInstance().getDefaultListener().onConnectResult(deviceId, connectResult);
        }
    }

    public ScreenEncoder getScreenStream() {
        return streamHolder.getScreenStream();
    }

    public void registerChannel(ChannelType type, Session sc) {
        // A repeated type replaces the earlier session. Registering Control also makes that
        // session the target of every send.
        channels.put(type, sc);
        if (type == ChannelType.Control) {
            setControlSession(sc);
        }
    }

    /**
     * In Reverse direction, a RemoteInputController control session requests authentication and,
     * under UDT, clears the UDT observers. A ClientSession instead schedules its 4000 ms
     * authorization check, first marking non-control sessions Authorized under UDT. Any other
     * direction hands off the channels at once, with no authentication.
     */
    public void onAllConnected() {
        if (MirrorConfig.direction == MirrorConfig.Direction.Reverse) {
            Logger2.logError("ars", "on all connected");
            if (controlSession instanceof RemoteInputController) {
                Logger2.logError("ars", "startUkey2");
                ((RemoteInputController) controlSession).requestAuth();
                if (MirrorConfig.udt) {
                    UDTClientJNI.getInstance().clearObservers();
                }
            } else if (controlSession instanceof ClientSession) {
                Logger2.logError("ars", "startCheckAuth");
                if (MirrorConfig.udt) {
                    for (Session s : channels.values()) {
                        if (!(s.getChannel() instanceof ControlChannel)) {
                            Logger2.logError("ars", "set video/audio channel to ignore authorized for UDT");
                            ((ClientSession) s).setState(Session.AuthState.Authorized);
                        }
                    }
                }
                ((ClientSession) controlSession).scheduleCheck();
            }
        } else {
            disconnectAll();
        }
    }

    public void finishConnect() {
        // Proceeds only when every session is Authorized, and only on the first call. Each
        // non-control transport becomes a redirect and its old channel loop is stopped; then the
        // map is cleared and CONNECT_SUCCESS is reported outside the lock.
        if (allAuthorized() && connected.compareAndSet(false, true)) {
            synchronized (lock) {
                for (ChannelType type : channels.keySet()) {
                    if (type == ChannelType.Control) continue;
                    Session sc = channels.get(type);
                    Channel2<ControlMessage> channel = sc.getChannel();
                    if (channel == null) {
                        Logger2.logError("ars", "getChannel is null:" + type);
                        continue;
                    }
                    startRedirect(type, channel.getTransport());
                    channel.stopRunning();
                }
                channels.clear();
            }

            notifyState(MirrorListeners.ConnectResult.CONNECT_SUCCESS);
        }
    }


    /**
     * Does the same handoff as finishConnect but with no authorization check, after turning
     * ControlCodec off. Afterwards the control session, which must be a RemoteInputController,
     * sends the display info.
     */
    public void disconnectAll() {
        ControlCodec.enabled = false;
        synchronized (lock) {
            for (ChannelType type : channels.keySet()) {
                if (type == ChannelType.Control) continue;
                Channel2<ControlMessage> channel = channels.get(type).getChannel();
                if (channel == null) {
                    Logger2.logError("ars", "getChannel is null:" + type);
                    continue;
                }
                startRedirect(type, channel.getTransport());
                channel.stopRunning();

            }
            channels.clear();

        }

        ((RemoteInputController) controlSession).sendDisplayInfo();
    }
    public VideoDecoder.DecoderListener getRedirectListener() {
        return redirectListener;
    }

    public Surface getSurface() {
        return surface;
    }

    public boolean isDisabled() {
        return false;
    }

    /**
     * A silent peer ends the session only while mirroring is enabled; with the screen off
     * (sendControlFlag) silence is expected.
     */
    public boolean isAllowThrowTimeoutException() {
        return mirrorEnabled;
    }

    public boolean isAudioRunning(){
        return streamHolder.screenStream != null;
    }

}
