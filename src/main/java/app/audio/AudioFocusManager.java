package app.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds audio focus for the players of mirrored sound: the first player takes it, the last one gives
 * it back, and while another app holds it every player is muted.
 */
public final class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    private static AudioFocusManager instance;

    private final AudioManager audioManager;
    private final AudioFocusRequest request;
    private final List<AudioTrackDecoder> listeners = new ArrayList<>();

    private AudioFocusManager(Context context) {
        audioManager = context.getSystemService(AudioManager.class);
        request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                .setOnAudioFocusChangeListener(this)
                .build();
    }

    public static synchronized AudioFocusManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioFocusManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns whether the player may sound now.
     */
    public synchronized boolean addListener(AudioTrackDecoder listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        return audioManager.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public synchronized void removeListener(AudioTrackDecoder listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            audioManager.abandonAudioFocusRequest(request);
        }
    }

    @Override
    public synchronized void onAudioFocusChange(int focusChange) {
        boolean mute = focusChange == AudioManager.AUDIOFOCUS_LOSS
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
        for (AudioTrackDecoder listener : listeners) {
            listener.setMuted(mute);
        }
    }
}
