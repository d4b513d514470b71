package app.audio;

import android.annotation.SuppressLint;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;

import app.channel.AudioChannel;

/**
 * The media playback of apps (music and video players), through the media projection, with one or
 * two channels; any other count means two.
 */
public class AppAudioRecorder extends AudioRecorder {

    private final MediaProjection projection;
    private final int channelCount;

    public AppAudioRecorder(MediaProjection projection, int channelCount, AudioChannel channel, RecorderCallback callback) {
        super(channel, callback);
        this.projection = projection;
        this.channelCount = channelCount;
    }

    @SuppressLint("MissingPermission")
    @Override
    AudioRecord createRecord() {
        AudioFormat format = new AudioFormat.Builder().setEncoding(ENCODING).setSampleRate(SAMPLE_RATE)
                .setChannelMask(channelMask(channelCount)).build();
        return new AudioRecord.Builder().setAudioFormat(format)
                .setAudioPlaybackCaptureConfig(new AudioPlaybackCaptureConfiguration.Builder(projection)
                        .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                        .build())
                .build();
    }
}
