// Stand-in for the live-push library (served by no registry here): a pusher's settings, kept as
// given.
package com.tencent.rtmp;

public class TXLivePushConfig {
    public int beautyLevel, whiteningLevel, ruddyLevel, videoFPS, videoBitrate, minVideoBitrate, maxVideoBitrate;
    public int pauseTime, pauseFps, videoResolution, hardwareAcceleration;
    public boolean autoAdjustBitrate, screenCaptureAutoRotate, aec;

    public void setBeautyFilter(int beauty, int whitening, int ruddy) {
        beautyLevel = beauty;
        whiteningLevel = whitening;
        ruddyLevel = ruddy;
    }

    public void setVideoFPS(int fps) {
        videoFPS = fps;
    }

    public void setVideoBitrate(int bitrate) {
        videoBitrate = bitrate;
    }

    public void setMinVideoBitrate(int bitrate) {
        minVideoBitrate = bitrate;
    }

    public void setMaxVideoBitrate(int bitrate) {
        maxVideoBitrate = bitrate;
    }

    public void setAutoAdjustBitrate(boolean enable) {
        autoAdjustBitrate = enable;
    }

    public void enableScreenCaptureAutoRotate(boolean enable) {
        screenCaptureAutoRotate = enable;
    }

    public void setPauseImg(int time, int fps) {
        pauseTime = time;
        pauseFps = fps;
    }

    public void setVideoResolution(int resolution) {
        videoResolution = resolution;
    }

    public void setHardwareAcceleration(int mode) {
        hardwareAcceleration = mode;
    }

    public void enableAEC(boolean enable) {
        aec = enable;
    }
}
