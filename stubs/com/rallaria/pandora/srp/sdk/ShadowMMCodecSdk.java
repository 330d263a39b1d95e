// Stand-in for the recorder's native codec library (libMMCodecSdk, not to be had here): a
// Robolectric shadow of MMCodecSdk's natives. The game's audio tap gives silence, 16-bit stereo at
// 48 kHz, at the pace it would play (reads counts the bytes it gave). A cut-and-merge job copies each source video to its
// destination as a recording as long as its kept clips (device.Recordings), then tells the stored
// callback it is done (status 1, 100 %) and where each clip now starts and ends.
package com.rallaria.pandora.srp.sdk;

import android.media.MediaMetadataRetriever;

import java.nio.ByteBuffer;

import device.Recordings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MMCodecSdk.class)
public class ShadowMMCodecSdk {
    public static long reads;
    private RecordCallback mCallback;
    private volatile boolean mRecording;

    @Implementation
    protected int[] GetAudioConfig() {
        return new int[]{2, 48000, 16};
    }

    @Implementation
    protected int GetAudioSamplesPerFrame() {
        return 1024;
    }

    @Implementation
    protected void StartRecord() {
        mRecording = true;
    }

    @Implementation
    protected void StopRecord() {
        mRecording = false;
    }

    @Implementation
    protected int ReadAudioData(ByteBuffer out, int len) {
        if (!mRecording) {
            return 0;
        }
        int n = Math.min(len, out.remaining());
        out.put(new byte[n]);
        reads += n;
        try {
            Thread.sleep(n / 192);
        } catch (InterruptedException e) {
            return 0;
        }
        return n;
    }

    @Implementation
    protected boolean SetCallback(Class audioRecorderCallback, RecordCallback callback) {
        mCallback = callback;
        return true;
    }

    @Implementation
    protected int VideoCutMerge(VideoCutAudioInfo[] infos) {
        long[][] starts = new long[infos.length][];
        long[][] ends = new long[infos.length][];
        for (int i = 0; i < infos.length; i++) {
            VideoCutAudioInfo info = infos[i];
            float speed = info.speed > 0 ? info.speed : 1f;
            starts[i] = new long[info.timestamps.length];
            ends[i] = new long[info.timestamps.length];
            long at = 0;
            for (int j = 0; j < info.timestamps.length; j++) {
                Timestamp ts = info.timestamps[j];
                if (ts != null) {
                    starts[i][j] = at;
                    at += (long) ((ts.endTime - ts.startTime) / speed);
                    ends[i][j] = at;
                }
            }
            MediaMetadataRetriever source = new MediaMetadataRetriever();
            source.setDataSource(info.srcVideoPath);
            Recordings.write(info.destVideoPath,
                    Integer.parseInt(source.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                    Integer.parseInt(source.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)), at);
        }
        mCallback.onStatus(1, 100, infos);
        mCallback.onVideoTime(starts, ends, infos);
        return 0;
    }
}
