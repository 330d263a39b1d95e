package com.rallaria.pandora.srp.sdk;

/**
 * The native codec's answers to a cut and merge: its status, then where each clip landed.
 */
public interface RecordCallback {
    void onStatus(int status, int speed, VideoCutAudioInfo[] info);

    /**
     * Called with info, the jobs these times refer to.
     */
    void onVideoTime(long[][] startTimes, long[][] endTimes, VideoCutAudioInfo[] info);
}
