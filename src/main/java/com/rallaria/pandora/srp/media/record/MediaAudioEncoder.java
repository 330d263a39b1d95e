/*
 * Builds an AAC-LC encoder from the recorder's sample rate, channel count, channel mask and bit
 * rate. Starting recording launches a separate capture thread that queues each frame it reads with
 * a pause-adjusted timestamp and then wakes the base class's drain thread. That base thread moves
 * the encoded output into the muxer and also queues the end-of-stream marker. When capture ends
 * for any reason, the recorder is stopped and released.
 */
package com.rallaria.pandora.srp.media.record;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The sound track: PCM from an AudioRecorder encoded to AAC.
 */
public class MediaAudioEncoder extends MediaEncoder {
    private static final String TAG = "PSR MediaAudioEncoder";
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    private final AudioRecorder mAudioRecorder;

    public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, AudioRecorder audioRecorder) {
        super(muxer, listener);
        mAudioRecorder = audioRecorder;
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, mAudioRecorder.getSampleRate(), mAudioRecorder.getChannelCount());
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, mAudioRecorder.getChannelMask());
        format.setInteger(MediaFormat.KEY_BIT_RATE, mAudioRecorder.getBitRate());
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
    }

    @Override
    void startRecording() {
        super.startRecording();
        new Thread(new Runnable() {
            @Override
            public void run() {
                capture();
            }
        }, "GR-AudioCapture").start();
    }

    /**
     * Feeds the recorder's sound to the codec while recording, leaving out what comes while
     * paused.
     */
    private void capture() {
        // Bytes in one frame; for example 1024 samples, 2 channels and 16 bits give 1024*2*16/8 =
        // 4096 bytes. The buffer holds exactly one frame.
        int frameBytes = mAudioRecorder.getSamplesPerFrame() * mAudioRecorder.getChannelCount() * mAudioRecorder.getBitsPerSample() / 8;
        ByteBuffer buffer = ByteBuffer.allocateDirect(frameBytes);
        mAudioRecorder.start();
        try {
            // Loops until the drain thread clears mIsCapturing at end of stream, or until a stop
            // is requested.
            while (mIsCapturing && !mRequestStop) {
                buffer.clear();
                int read = mAudioRecorder.read(buffer, frameBytes);
                // Sound read while paused is dropped, so the pause leaves no gap besides the
                // getPTSUs shift. A negative count reports failure and ends capture; a zero count
                // backs off for 10 ms.
                if (read > 0 && !mIsPaused) {
                    buffer.position(0);
                    encode(buffer, read, getPTSUs());
                    frameAvailableSoon();
                } else if (read < 0) {
                    mListener.onAudioRecordFail();
                    break;
                } else if (read == 0) {
                    Thread.sleep(10);
                }
            }
        } catch (InterruptedException e) {
            LogUtil.w(TAG, "audio capture interrupted");
        } finally {
            mAudioRecorder.stop();
            mAudioRecorder.release();
        }
    }
}
