// Stand-in for the native screen recorder library (libnsr, not to be had here): a Robolectric
// shadow of ScreenRecordMgr's natives. It gives the recorder a surface to draw into, tells the
// listener the recording started (1, 1002), and when stopped writes the file (device.Recordings,
// paused time left out) and tells the listener where it is (2, 1000, path).
package com.rallaria.pandora.nsr;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.rallaria.pandora.srp.OnRecordListener;

import device.Recordings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ScreenRecordMgr.class)
public class ShadowScreenRecordMgr {
    private OnRecordListener mListener;
    private String mPath;
    private int mWidth;
    private int mHeight;
    private long mStartTime;
    private long mPausedAt;
    private long mPausedMs;

    @Implementation
    protected void nativeSetListener(OnRecordListener listener) {
        mListener = listener;
    }

    @Implementation
    protected Surface nativeStartRecord(int width, int height, int rate, String path, boolean audio) {
        if (path == null) {
            return null;
        }
        mPath = path;
        mWidth = width;
        mHeight = height;
        mStartTime = System.currentTimeMillis();
        mPausedMs = 0;
        mListener.onRecordResult(1, 1002, "{\"rts\":" + mStartTime + "}");
        return new Surface(new SurfaceTexture(0));
    }

    @Implementation
    protected void nativePauseRecord() {
        mPausedAt = System.currentTimeMillis();
    }

    @Implementation
    protected void nativeResumeRecord() {
        mPausedMs += System.currentTimeMillis() - mPausedAt;
    }

    @Implementation
    protected void nativeStopRecord() {
        Recordings.write(mPath, mWidth, mHeight, System.currentTimeMillis() - mStartTime - mPausedMs);
        mListener.onRecordResult(2, 1000, mPath);
    }
}
