/*
 * Shares one MP4 muxer among its encoders, and each encoder registers itself when it is
 * constructed. Caller commands go to every encoder in list order: prepare, then startRecording,
 * optional pause and resume, then stopRecording. Encoder threads call addTrack and start once
 * their format is known. The muxer starts only after the last track is added, and samples that
 * arrive earlier are skipped. When the running count reaches zero, it stops the muxer if it was
 * started, releases it and reports to the listener.
 */
package com.rallaria.pandora.srp.media.record;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the tracks of its encoders into one MP4 file: it starts once every encoder has added its
 * track, and is done (OnMuxFinished) once every encoder has stopped.
 */
public class MediaMuxerWrapper {
    private static final String TAG = "PSR MediaMuxerWrapper";

    public interface MediaMuxerListener {
        void OnMuxFinished(MediaMuxerWrapper muxerWrapper);
    }

    private final String mOutputPath;
    private final MediaMuxer mMediaMuxer;
    private final MediaMuxerListener mListener;
    private final List<MediaEncoder> mEncoders = new ArrayList<>();
    /**
     * Counts calls to start; the muxer starts when this count equals the number of encoders, for
     * example on the second of two tracks.
     */
    private int mStartedTracks;
    /**
     * Encoders that have not yet stopped; encoderStopped counts it down.
     */
    private int mRunningEncoders;
    private boolean mIsStarted;

    public MediaMuxerWrapper(String path, MediaMuxerListener listener) throws IOException {
        File parent = new File(path).getParentFile();
        // Creates missing parent folders before MediaMuxer opens the file; a path without a parent
        // is used as it is.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("can not create " + parent);
        }
        mOutputPath = path;
        mListener = listener;
        mMediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public String getOutputPath() {
        return mOutputPath;
    }

    synchronized void addEncoder(MediaEncoder encoder) {
        mEncoders.add(encoder);
        mRunningEncoders++;
    }

    /**
     * Must run before startRecording, because each codec, and the screen encoder's surface, are
     * created here. It stops at the first encoder that throws.
     */
    public void prepare() throws IOException {
        for (MediaEncoder encoder : mEncoders) {
            encoder.prepare();
        }
    }

    public synchronized void startRecording() {
        for (MediaEncoder encoder : mEncoders) {
            encoder.startRecording();
        }
    }

    public synchronized void stopRecording() {
        for (MediaEncoder encoder : mEncoders) {
            encoder.stopRecording();
        }
    }

    public synchronized void pauseRecording() {
        for (MediaEncoder encoder : mEncoders) {
            encoder.pauseRecording();
        }
    }

    public synchronized void resumeRecording() {
        for (MediaEncoder encoder : mEncoders) {
            encoder.resumeRecording();
        }
    }

    synchronized int addTrack(MediaFormat format) {
        if (mIsStarted) {
            // Tracks cannot be added after the muxer starts, so every encoder has to report its
            // format before any sample is written.
            throw new IllegalStateException("muxer already started");
        }
        int track = mMediaMuxer.addTrack(format);
        LogUtil.i(TAG, "addTrack " + track + " " + format);
        return track;
    }

    /**
     * Starts the muxer once every encoder has added its track; samples written before are dropped.
     */
    synchronized void start() {
        if (!mIsStarted && ++mStartedTracks == mEncoders.size()) {
            mMediaMuxer.start();
            mIsStarted = true;
        }
    }

    synchronized void writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (mIsStarted) {
            mMediaMuxer.writeSampleData(trackIndex, data, info);
        }
    }

    synchronized void encoderStopped(MediaEncoder encoder) {
        // Only the last encoder to stop finishes the file. If the muxer never started, it is
        // released without stop, and the listener is still called.
        if (--mRunningEncoders > 0) {
            return;
        }
        if (mIsStarted) {
            mMediaMuxer.stop();
            mIsStarted = false;
        }
        mMediaMuxer.release();
        mListener.OnMuxFinished(this);
    }
}
