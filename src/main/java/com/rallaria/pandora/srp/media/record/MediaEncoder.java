/*
 * Base for each track of a recording. Subclasses create mMediaCodec in prepare, and the muxer
 * calls startRecording, pauseRecording, resumeRecording and stopRecording. Each instance's own
 * thread sleeps on mSync until capture starts. It then drains codec output into the shared muxer
 * whenever frameAvailableSoon wakes it, or every 10 ms otherwise. On stop it signals end of input
 * and drains up to end of stream. Timestamps leave out the time spent paused and never go
 * backwards. When the thread exits, it releases the codec and tells the muxer this encoder has
 * stopped.
 */
package com.rallaria.pandora.srp.media.record;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One track of a recording: a MediaCodec encoder whose thread, once the muxer starts recording,
 * moves the encoded output into the muxer until the end of stream.
 */
public abstract class MediaEncoder implements Runnable {
    private static final String TAG = "PSR MediaEncoder";
    /**
     * Timeout in microseconds for the codec's dequeue calls; divided by 1000 it also gives the 10
     * ms wait of the thread loop.
     */
    protected static final int TIMEOUT_USEC = 10000;

    public interface MediaEncoderListener {
        void onStartSuccess();

        void onStopFail(MediaEncoder encoder);

        void onAudioRecordFail();

        void onCreateVirtualDisplayFail();

        void onCreateWindowSurfaceFail();

        void onOffScreenSurfaceFail();
    }

    /**
     * Lock and signal for mIsCapturing, mRequestStop and mRequestDrain, shared between the callers
     * and the drain thread.
     */
    protected final Object mSync = new Object();
    protected final MediaMuxerWrapper mMuxer;
    protected final MediaEncoderListener mListener;
    protected MediaCodec mMediaCodec;
    protected volatile boolean mIsCapturing;
    protected volatile boolean mIsPaused;
    protected volatile boolean mRequestStop;
    private boolean mRequestDrain;
    private boolean mIsEOS;
    private int mTrackIndex = -1;
    /**
     * Total microseconds spent paused, which getPTSUs subtracts from every timestamp.
     * mPauseStartUs marks when the current pause began.
     */
    private long mPausedUs;
    private long mPauseStartUs;
    /**
     * Last timestamp written to the muxer; later timestamps are clamped to at least this value so
     * they stay non-decreasing.
     */
    private long mLastPtsUs;

    public MediaEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        mMuxer = muxer;
        mListener = listener;
        // Registering here makes the muxer count this encoder, so the muxer's start waits for this
        // track and its finish waits for this encoder's release.
        muxer.addEncoder(this);
    }

    /**
     * Starts the encoder's thread, which waits for the muxer to start recording.
     */
    public void start(String threadName) {
        new Thread(this, threadName).start();
    }

    abstract void prepare() throws IOException;

    void startRecording() {
        synchronized (mSync) {
            mIsCapturing = true;
            mRequestStop = false;
            mSync.notifyAll();
        }
    }

    void stopRecording() {
        synchronized (mSync) {
            mRequestStop = true;
            mSync.notifyAll();
        }
    }

    void pauseRecording() {
        mPauseStartUs = System.nanoTime() / 1000;
        mIsPaused = true;
    }

    /**
     * Must follow pauseRecording, because the pause length is measured from mPauseStartUs. For
     * example, pausing at 5,000,000 us and resuming at 7,000,000 us adds 2,000,000 us to
     * mPausedUs.
     */
    void resumeRecording() {
        mPausedUs += System.nanoTime() / 1000 - mPauseStartUs;
        mIsPaused = false;
    }

    /**
     * Asks the thread to move what the codec has encoded into the muxer.
     */
    protected void frameAvailableSoon() {
        synchronized (mSync) {
            mRequestDrain = true;
            mSync.notifyAll();
        }
    }

    /**
     * The time for a sample taken now, leaving out the time spent paused.
     */
    protected long getPTSUs() {
        // Example: at 10,000,000 us with 2,000,000 us paused this gives 8,000,000. If the last
        // written sample is later than that, its time is returned instead.
        long ptsUs = System.nanoTime() / 1000 - mPausedUs;
        return Math.max(ptsUs, mLastPtsUs);
    }

    @Override
    public void run() {
        synchronized (mSync) {
            // A stop that arrives before start also ends this wait. mIsCapturing is then false, so
            // the loop below is skipped and release runs straight away.
            while (!mIsCapturing && !mRequestStop) {
                try {
                    mSync.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        while (mIsCapturing) {
            boolean stop;
            synchronized (mSync) {
                // The stop flag is read before waiting, so a stop that arrives during the wait is
                // seen on the next pass, after one more drain.
                stop = mRequestStop;
                if (!stop && !mRequestDrain) {
                    try {
                        mSync.wait(TIMEOUT_USEC / 1000);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                // Cleared under the lock, so any request made after this point triggers the next
                // drain.
                mRequestDrain = false;
            }
            if (stop) {
                // End of input is queued before the final drain so the codec can flush and emit
                // its end-of-stream buffer.
                signalEndOfInputStream();
                drain();
                break;
            }
            drain();
        }
        // Reached whether the loop ended at end of stream, on stop or on interrupt.
        release();
    }

    /**
     * Marks the end of the input, which the codec passes on as the end of its output.
     */
    protected void signalEndOfInputStream() {
        encode(null, 0, getPTSUs());
    }

    /**
     * Queues length bytes of buffer (none: the end of stream) as the input sampled at ptsUs.
     */
    protected void encode(ByteBuffer buffer, int length, long ptsUs) {
        // With no codec, or no free input buffer within 10 ms, this input is skipped and not
        // retried.
        if (mMediaCodec == null) {
            return;
        }
        int index = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
        if (index < 0) {
            return;
        }
        ByteBuffer input = mMediaCodec.getInputBuffer(index);
        input.clear();
        if (buffer != null && length > 0) {
            // Copies at most the capacity of the codec's buffer, starting from the caller buffer's
            // position; bytes beyond that capacity are not queued.
            buffer.limit(Math.min(length, input.remaining()));
            input.put(buffer);
            mMediaCodec.queueInputBuffer(index, 0, input.position(), ptsUs, 0);
        } else {
            // Null or empty input counts as end of stream. mIsEOS makes drain keep polling until
            // the final buffer arrives.
            mIsEOS = true;
            mMediaCodec.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    private void drain() {
        if (mMediaCodec == null) {
            return;
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int idle = 0;
        while (mIsCapturing) {
            int index = mMediaCodec.dequeueOutputBuffer(info, TIMEOUT_USEC);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Before end of stream, one empty poll ends this drain. After it, up to 50 empty
                // 10 ms polls (about half a second) are allowed for the last buffer.
                if (!mIsEOS || ++idle > 50) {
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The track is added as soon as the codec reports its real format. The call to
                // start then counts this track toward the muxer's total.
                mTrackIndex = mMuxer.addTrack(mMediaCodec.getOutputFormat());
                mMuxer.start();
            } else if (index >= 0) {
                ByteBuffer encoded = mMediaCodec.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config data is not written as a sample, since MediaCodec carries it in
                    // the output format.
                    info.size = 0;
                }
                // When data comes before any format-changed event, the track is added from the
                // current output format instead.
                if (info.size != 0 && mTrackIndex < 0) {
                    MediaFormat format = mMediaCodec.getOutputFormat();
                    mTrackIndex = mMuxer.addTrack(format);
                    mMuxer.start();
                }
                // Output that comes out while paused is discarded. Written timestamps are clamped
                // to the last one so they stay non-decreasing for the muxer.
                if (info.size != 0 && !mIsPaused) {
                    info.presentationTimeUs = Math.max(info.presentationTimeUs, mLastPtsUs);
                    mMuxer.writeSampleData(mTrackIndex, encoded, info);
                    mLastPtsUs = info.presentationTimeUs;
                }
                mMediaCodec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // The end-of-stream buffer ends both this drain and the thread loop.
                    mIsCapturing = false;
                    break;
                }
            }
        }
    }

    /**
     * A codec failure here is reported through onStopFail, but the muxer is still told that this
     * encoder stopped, so the file can finish.
     */
    protected void release() {
        mIsCapturing = false;
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
                mMediaCodec.release();
            } catch (Exception e) {
                LogUtil.e(TAG, "release codec failed", e);
                mListener.onStopFail(this);
            }
            mMediaCodec = null;
        }
        mMuxer.encoderStopped(this);
    }
}
