/*
 * Supplies game audio through the AudioRecorder interface by delegating every recording call to
 * the native MMCodecSdk singleton. init reads channel count, sample rate and bit depth from the
 * native side and keeps them in fields that the getters and getSamplesPerFrame then use. It falls
 * back to 48 kHz, stereo, 16-bit when a value is missing. start and stop drive native capture, and
 * read copies the captured audio into a ByteBuffer. Call init before getSamplesPerFrame, since
 * that method scales by the current bit depth and channel count.
 */
package com.rallaria.pandora.srp.media.record;

import android.media.AudioFormat;

import com.rallaria.pandora.srp.sdk.MMCodecSdk;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.nio.ByteBuffer;

/**
 *  wwise声音录制
 */
public class WwiseAudioRecorder implements AudioRecorder {

    private static final String TAG = "PSR WwiseAudioRecorder";
    private static final boolean DEBUG = false;

    /**
     * These defaults hold until init applies a native config, and they are restored whenever that
     * config contains a zero.
     */
    private static final int DEFAULT_SAMPLE_RATE = 48000;
    private static final int DEFAULT_CHANNEL_COUNT = 2;
    private static final int DEFAULT_CHANNEL_MASK = AudioFormat.CHANNEL_IN_STEREO;
    public static final int DEFAULT_BITS_PER_SAMPLE = 16;
    /**
     * When the native side reports zero, getSamplesPerFrame returns this value unchanged as the
     * frame size.
     */
    public static final int DEFAULT_SAMPLES_PER_FRAME = 4096;
    private static final int DEFAULT_BIT_RATE = 128000;

    private int mChannelCount = DEFAULT_CHANNEL_COUNT;
    private int mChannelMask = DEFAULT_CHANNEL_MASK;
    private int mSampleRate = DEFAULT_SAMPLE_RATE;
    private int mBitsPerSample = DEFAULT_BITS_PER_SAMPLE;


    @Override
    public int getSamplesPerFrame() {
        // Turns the native sample count into a byte count: with 1024 samples, 16 bits and 2
        // channels, 1024 * 16 / 8 * 2 = 4096 bytes.
        int ret = DEFAULT_SAMPLES_PER_FRAME;
        int result = MMCodecSdk.getInstance().GetAudioSamplesPerFrame();
        if (result != 0) {
            ret = (result * mBitsPerSample / 8) * mChannelCount;
        }
        return ret;
    }


    @Override
    public boolean init() {
        // Per the native contract, index 0 is channel count, 1 is sample rate and 2 is bits per
        // sample; a null or differently sized array leaves all fields unchanged.
        int[] config = MMCodecSdk.getInstance().GetAudioConfig();
        if (config != null && config.length == 3) {
            //容错
            if (hasZeroValue(config)) {
                // A single zero resets all four fields together, so native and default values are
                // never mixed.
                mChannelCount = DEFAULT_CHANNEL_COUNT;
                mChannelMask = DEFAULT_CHANNEL_MASK;
                mSampleRate = DEFAULT_SAMPLE_RATE;
                mBitsPerSample = DEFAULT_BITS_PER_SAMPLE;
            } else {
                mChannelCount = config[0];
                // Channel counts other than 1 or 2 leave the mask at its previous value while
                // mChannelCount still takes the native number.
                if (mChannelCount == 2) {
                    mChannelMask = AudioFormat.CHANNEL_IN_STEREO;
                } else if (mChannelCount == 1) {
                    mChannelMask = AudioFormat.CHANNEL_IN_MONO;
                }
                mSampleRate = config[1];
                mBitsPerSample = config[2];
            }
            LogUtil.i(TAG,
                "init channel_count:" + mChannelCount + ", mask:" + mChannelMask + ",rate:"
                    + mSampleRate + ",bits:" + mBitsPerSample);
        }

        // Returns true whether or not a usable config was read.
        return true;
    }

    private boolean hasZeroValue(int[] config) {
        // A null array counts as having no zeros.
        if (config == null) return false;

        boolean ret = false;
        for (int i = 0; i < config.length; i++) {
            if (config[i] == 0) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Override
    public void start() {
        MMCodecSdk.getInstance().StartRecord();
    }

    @Override
    public void stop() {
        if(DEBUG) LogUtil.w(TAG, "stop().");
        MMCodecSdk.getInstance().StopRecord();
    }

    @Override
    public void release() {
        if(DEBUG) LogUtil.w(TAG, "release().");
        MMCodecSdk.getInstance().StopRecord();
    }


    @Override
    public int read(ByteBuffer buf, int audioLen) {
        if(DEBUG) LogUtil.v(TAG, "read(). audioLen:" + audioLen);

        int readlen = MMCodecSdk.getInstance().ReadAudioData(buf, audioLen);
        if(DEBUG) LogUtil.v(TAG, "readlen:" + readlen);

        int ret = 0;
        // Zero and negative native results both become 0, so callers never see a negative length.
        if (readlen > 0) {
            ret = readlen;
        }

        return ret;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        return 0;
    }


    @Override
    public int getBitRate() {
        // Fixed value; it does not follow the sample rate, channel count or bit depth read in
        // init.
        return DEFAULT_BIT_RATE;
    }

    @Override
    public int getBitsPerSample() {
        return mBitsPerSample;
    }

    @Override
    public int getChannelCount() {
        return mChannelCount;
    }

    @Override
    public int getChannelMask() {
        return mChannelMask;
    }

    @Override
    public int getSampleRate() {
        return mSampleRate;
    }
}
