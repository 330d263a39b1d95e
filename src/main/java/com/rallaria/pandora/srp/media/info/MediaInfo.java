/*
 * Maps a quality type to a bit rate that doubles with each level: low is 2 Mi, mid 4 Mi and high 8
 * Mi. Any other value gives 1 Mi (1048576).
 */
package com.rallaria.pandora.srp.media.info;

/**
 * The video bit rate of each quality level (VideoQuality's types).
 */
public class MediaInfo {
    public static int getBitRate(int qualityType) {
        switch (qualityType) {
            case VideoQuality.QUALITY_LOW_VALUE:
                return 2 * 1024 * 1024;
            case VideoQuality.QUALITY_MID_VALUE:
                return 4 * 1024 * 1024;
            case VideoQuality.QUALITY_HIGH_VALUE:
                return 8 * 1024 * 1024;
            default:
                return 1024 * 1024;
        }
    }
}
