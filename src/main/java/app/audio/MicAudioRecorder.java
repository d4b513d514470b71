package app.audio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import app.channel.AudioChannel;

/**
 * The microphone, in mono.
 */
public class MicAudioRecorder extends AudioRecorder {

    public MicAudioRecorder(AudioChannel channel, RecorderCallback callback) {
        super(channel, callback);
    }

    @SuppressLint("MissingPermission")
    @Override
    AudioRecord createRecord() {
        AudioFormat format = new AudioFormat.Builder().setEncoding(ENCODING).setSampleRate(SAMPLE_RATE)
                .setChannelMask(channelMask(1)).build();
        return new AudioRecord.Builder().setAudioSource(MediaRecorder.AudioSource.MIC).setAudioFormat(format).build();
    }
}
