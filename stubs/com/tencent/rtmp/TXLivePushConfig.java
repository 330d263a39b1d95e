// Stand-in for the live-push library (served by no registry here): a pusher's settings, which
// this pusher, streaming nothing, has no use for.
package com.tencent.rtmp;

public class TXLivePushConfig {
    public void setBeautyFilter(int beauty, int whitening, int ruddy) {
    }

    public void setVideoFPS(int fps) {
    }

    public void setVideoBitrate(int bitrate) {
    }

    public void setMinVideoBitrate(int bitrate) {
    }

    public void setMaxVideoBitrate(int bitrate) {
    }

    public void setAutoAdjustBitrate(boolean enable) {
    }

    public void enableScreenCaptureAutoRotate(boolean enable) {
    }

    public void setPauseImg(int time, int fps) {
    }

    public void setVideoResolution(int resolution) {
    }

    public void setHardwareAcceleration(int mode) {
    }

    public void enableAEC(boolean enable) {
    }
}
