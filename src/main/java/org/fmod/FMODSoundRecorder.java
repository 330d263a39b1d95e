/*
 * Captures microphone audio on a background thread and passes each filled direct buffer to the
 * owning FMODAudioDevice through fmodProcessMicData. start launches the thread, stopping any
 * running one first. stop clears the run flag and joins until the thread is gone. run owns the
 * AudioRecord from creation to release. The buffer size, fixed at construction from AudioRecord's
 * minimum, serves as both the recorder's buffer size and the read length.
 */
package org.fmod;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.nio.ByteBuffer;

class FMODSoundRecorder implements Runnable {

    private final FMODAudioDevice mFMOD;
    private final ByteBuffer mRecorderBytebuffer;
    private final int mSampleRate;
    private final int mNumChannels;
    private final int mAudioFormat;
    private AudioRecord mRecorder;
    private boolean mRecorderInitialized;
    private volatile boolean mKeepRunning;
    private volatile Thread mThread;
    private static final int INIT_TRY_COUNT = 3;

    FMODSoundRecorder(FMODAudioDevice fmod, int sampleRate, int numChannels, int audioFormat) {
        mFMOD = fmod;
        mSampleRate = sampleRate;
        mNumChannels = numChannels;
        mAudioFormat = audioFormat;
        mRecorderBytebuffer = ByteBuffer.allocateDirect(AudioRecord.getMinBufferSize(
                                                        sampleRate,
                                                        numChannels,
                                                        audioFormat));
    }

    public int getBufferSize() {
        return mRecorderBytebuffer.capacity();
    }

    public void start() {
        if (mThread != null) {
            stop();
        }

        mKeepRunning = true;
        mThread = new Thread(this);
        mThread.start();
    }

    public void stop() {
        // Looping on a swallowed InterruptedException keeps stop from returning until the thread
        // has really ended, so start never runs two recorders at once.
        while (mThread != null) {
            mKeepRunning = false;
            try {
                mThread.join();
                mThread = null;
            } catch (InterruptedException e) {}
        }
    }

    public void run() {
        int countdown = INIT_TRY_COUNT;
        while (mKeepRunning) {
            // Creation is attempted at most three times in a row: each failure decrements
            // countdown from 3 down to 0. After that the loop spins idle, without recording, until
            // stop clears mKeepRunning.
            if (!mRecorderInitialized && countdown > 0) {
                releaseAudioRecorder();
                mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                                            mSampleRate,
                                            mNumChannels,
                                            mAudioFormat,
                                            mRecorderBytebuffer.capacity());
                mRecorderInitialized = mRecorder.getState() == AudioRecord.STATE_INITIALIZED;
                if (mRecorderInitialized) {
                    // A successful creation restores the full retry budget.
                    countdown = INIT_TRY_COUNT;
                    mRecorderBytebuffer.position(0);
                    mRecorder.startRecording();
                } else {
                    Log.e("FMOD", "AudioRecord failed to initialize (status " + mRecorder.getState() + ")");
                    countdown--;
                    releaseAudioRecorder();
                }
            }

            if (mRecorderInitialized && mRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                int bytesRead = mRecorder.read(mRecorderBytebuffer, mRecorderBytebuffer.capacity());
                mFMOD.fmodProcessMicData(mRecorderBytebuffer, bytesRead);
                // The position is rewound after FMOD has consumed the data, so each read starts
                // from the buffer's beginning.
                mRecorderBytebuffer.position(0);
            }
        }

        // Releasing here, on the recording thread, frees the recorder whichever way the loop
        // ended.
        releaseAudioRecorder();
    }

    private void releaseAudioRecorder() {
        if (mRecorder != null) {
            if (mRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
                mRecorder.stop();
            }
            mRecorder.release();
            mRecorder = null;
        }
        mRecorderBytebuffer.position(0);

        mRecorderInitialized = false;
    }
}
