package com.rallaria.pandora.srp.util;

public class VideoUtil {
    /**
     * Told the path of a transcoded video.
     */
    public interface OnTransCodeListener {
        void onTransResult(String path);
    }
}
