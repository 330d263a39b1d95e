/*
 * The contract MediaAudioEncoder relies on: it reads the format values to configure AAC and size
 * its frames, then calls start, read in a loop, stop and release.
 */
package com.rallaria.pandora.srp.media.record;

import java.nio.ByteBuffer;

/**
 * A source of PCM sound for the audio encoder.
 */
public interface AudioRecorder {
    boolean init();

    void start();

    void stop();

    void release();

    int read(ByteBuffer buffer, int size);

    int read(byte[] buffer, int offset, int size);

    int getSampleRate();

    int getChannelMask();

    int getChannelCount();

    int getBitsPerSample();

    int getBitRate();

    int getSamplesPerFrame();
}
