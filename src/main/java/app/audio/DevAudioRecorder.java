package app.audio;

import android.annotation.SuppressLint;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;

import app.channel.AudioChannel;

/**
 * All of the device's playback: through the media projection when there is one, else from the
 * remote submix, which only a system app may record.
 */
public class DevAudioRecorder extends AudioRecorder {

    private final MediaProjection projection;

    public DevAudioRecorder(AudioChannel channel, RecorderCallback callback) {
        this(null, channel, callback);
    }

    public DevAudioRecorder(MediaProjection projection, AudioChannel channel, RecorderCallback callback) {
        super(channel, callback);
        this.projection = projection;
    }

    @SuppressLint("MissingPermission")
    @Override
    AudioRecord createRecord() {
        AudioFormat format = new AudioFormat.Builder().setEncoding(ENCODING).setSampleRate(SAMPLE_RATE)
                .setChannelMask(channelMask(2)).build();
        AudioRecord.Builder builder = new AudioRecord.Builder().setAudioFormat(format);
        if (projection != null) {
            builder.setAudioPlaybackCaptureConfig(new AudioPlaybackCaptureConfiguration.Builder(projection)
                    .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                    .addMatchingUsage(AudioAttributes.USAGE_GAME)
                    .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                    .build());
        } else {
            builder.setAudioSource(MediaRecorder.AudioSource.REMOTE_SUBMIX);
        }
        return builder.build();
    }
}
