package com.rallaria.pandora.srp.sdk;

/**
 * One cut-and-merge job for the native codec, which reads these fields by name: the clips of
 * srcVideoPath (timestamps) joined into destVideoPath, with header, tail, speed and music; the
 * codec fills actualTimestamps.
 */
public class VideoCutAudioInfo {
    public int eventID;
    public boolean withCover;
    public float speed;
    public String headerVideoPath;
    public String tailVideoPath;
    public String srcVideoPath;
    public String destVideoPath;
    public String srcAudioFilePath;
    public Timestamp[] timestamps;
    /**
     * Null until the codec fills it.
     */
    public Timestamp[] actualTimestamps;
}
