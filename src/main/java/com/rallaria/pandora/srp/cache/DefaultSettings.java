package com.rallaria.pandora.srp.cache;

/**
 * The recorder's features as the game sets them: saving to the gallery (on unless turned off),
 * recording the game's own sound through its audio engine instead of the microphone (off unless
 * turned on), and the shortest recording kept (the caller's default unless set).
 */
public class DefaultSettings {
    /**
     * Created eagerly, so every caller shares this one instance.
     */
    private static final DefaultSettings sInstance = new DefaultSettings();
    /**
     * Volatile so a setter on one thread is seen by getters on others without locking.
     */
    private volatile boolean mSupportGallery = true;
    private volatile boolean mSupportMusicInGame;
    private volatile int mFreeRecordMinDuration;

    public static DefaultSettings getInstance() {
        return sInstance;
    }

    public boolean getSupportGallery() {
        return mSupportGallery;
    }

    public void setSupportGallery(boolean support) {
        mSupportGallery = support;
    }

    public boolean getSupportMusicInGame() {
        return mSupportMusicInGame;
    }

    public void setSupportMusicInGame(boolean support) {
        mSupportMusicInGame = support;
    }

    public int getFreeRecordMinDuration(int defValue) {
        // Zero or negative counts as unset. A stored 0 or -500 returns defValue; a stored 3000
        // returns 3000.
        return mFreeRecordMinDuration > 0 ? mFreeRecordMinDuration : defValue;
    }

    public void setFreeRecordMinDuration(int durationMs) {
        mFreeRecordMinDuration = durationMs;
    }
}
