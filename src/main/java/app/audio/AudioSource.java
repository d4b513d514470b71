package app.audio;

/**
 * What a session's audio recorder captures: all playback, one app's playback, or the microphone.
 */
public enum AudioSource {
    DEVICE,
    APPLICATION,
    MIC
}
