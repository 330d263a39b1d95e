/*
 * Captures mono 16-bit PCM at 44.1 kHz from the first microphone-type source the device accepts.
 * init creates and starts the AudioRecord, so start is empty. read forwards to that AudioRecord,
 * and stop and release end it. The getters report the format init configures.
 */
package com.rallaria.pandora.srp.media.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;

import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.nio.ByteBuffer;

public class SystemAudioRecord implements AudioRecorder {
    private static final boolean DEBUG = true;
    private static final String TAG = "PSR SystemAudioRecord";
    public static final int SAMPLES_PER_FRAME = 1024;
    public static final int FRAMES_PER_BUFFER = 25;
    private static final int[] AUDIO_SOURCES = new int[] {
            AudioSource.MIC,
            AudioSource.DEFAULT,
            AudioSource.CAMCORDER,
            AudioSource.VOICE_COMMUNICATION,
            AudioSource.VOICE_RECOGNITION,
    };
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL_MASK = AudioFormat.CHANNEL_IN_MONO;
    private static final int CHANNEL_COUNT = 1;
    private static final int BITS_PER_SAMPLE = 16;
    private static final int BIT_RATE = 64000;

    private AudioRecord mAudioRecord;

    @Override
    public boolean init() {
        if (DefaultSettings.getInstance().getSupportMusicInGame()) {
            return false;
        }
        try {
            final int min_buffer_size = AudioRecord.getMinBufferSize(
                    SAMPLE_RATE, CHANNEL_MASK, AudioFormat.ENCODING_PCM_16BIT);
            // The default buffer is 1024 × 25 = 25600 bytes. When the device minimum is larger, it
            // is rounded up past the minimum and doubled: a minimum of 30000 gives (29 + 1) × 1024
            // × 2 = 61440.
            int buffer_size = SAMPLES_PER_FRAME * FRAMES_PER_BUFFER;
            if (buffer_size < min_buffer_size) {
                buffer_size = ((min_buffer_size / SAMPLES_PER_FRAME) + 1) * SAMPLES_PER_FRAME * 2;
            }
            // Sources are tried in AUDIO_SOURCES order; one that fails to reach STATE_INITIALIZED
            // is released before the next is tried.
            for (final int source : AUDIO_SOURCES) {
                try {
                    mAudioRecord = new AudioRecord(source,
                            SAMPLE_RATE, CHANNEL_MASK,
                            AudioFormat.ENCODING_PCM_16BIT, buffer_size);
                    if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                        mAudioRecord.release();
                        mAudioRecord = null;
                    }
                } catch (final Exception e) {
                    mAudioRecord = null;
                }
                if (mAudioRecord != null) {
                    break;
                }
            }
            if (mAudioRecord != null) {
                mAudioRecord.startRecording();
                if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    return true;
                } else {
                    LogUtil.e(TAG, "audioRecord permission denied");
                }
            }
        } catch (final Exception e) {
            LogUtil.e(TAG, "Init AudioCapture", e);
        }
        return false;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        if (mAudioRecord != null) {
            try {
                mAudioRecord.stop();
            } catch (Exception e) {
                LogUtil.e(TAG, "Stop exception", e);
            }
        }
    }

    @Override
    public void release() {
        if (mAudioRecord != null) {
            mAudioRecord.release();
        }
    }

    @Override
    public int read(final ByteBuffer buffer, final int size) {
        int len = 0;
        if (mAudioRecord != null) {
            len = mAudioRecord.read(buffer, size);
        }
        return len;
    }

    @Override
    public int read(final byte[] buffer, final int offset, final int size) {
        int len = 0;
        if (mAudioRecord != null) {
            len = mAudioRecord.read(buffer, offset, size);
        }
        return len;
    }

    @Override
    public int getSampleRate() {
        return SAMPLE_RATE;
    }

    @Override
    public int getChannelMask() {
        return CHANNEL_MASK;
    }

    @Override
    public int getChannelCount() {
        return CHANNEL_COUNT;
    }

    @Override
    public int getBitsPerSample() {
        return BITS_PER_SAMPLE;
    }

    @Override
    public int getBitRate() {
        return BIT_RATE;
    }

    @Override
    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }
}
