package com.rallaria.pandora.srp.cache;

/**
 * The recorder's fixed features: saving to the gallery is on, the game's own sound tap is off,
 * and a free recording is kept from the caller's minimum length.
 */
public class DefaultSettings {
    private static final DefaultSettings sInstance = new DefaultSettings();

    public static DefaultSettings getInstance() {
        return sInstance;
    }

    public boolean getSupportGallery() {
        return true;
    }

    public boolean getSupportMusicInGame() {
        return false;
    }

    public int getFreeRecordMinDuration(int defValue) {
        return defValue;
    }
}
