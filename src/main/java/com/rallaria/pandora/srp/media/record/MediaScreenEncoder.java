/*
 * Configures an AVC encoder that takes its input from a Surface. When recording starts, a virtual
 * display from the projection draws into that surface. Frames reach the codec without Java
 * buffers, so no encode calls are made, and end of input goes through the codec's own signal. The
 * frame rate comes from user setting 100025 (30 if unset); the size, density and bit rate come
 * from the caller. Release tears down the display and the surface before the base class releases
 * the codec.
 */
package com.rallaria.pandora.srp.media.record;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.view.Surface;

import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.IOException;

/**
 * The video track: the screen, through a virtual display that draws straight into the AVC
 * encoder's input surface.
 */
public class MediaScreenEncoder extends MediaEncoder {
    private static final String TAG = "PSR MediaScreenEncoder";
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Seconds between key frames.
     */
    private static final int I_FRAME_INTERVAL = 1;

    private final MediaProjection mProjection;
    private final int mWidth;
    private final int mHeight;
    private final int mDensity;
    private final int mBitRate;
    private Surface mSurface;
    private VirtualDisplay mVirtualDisplay;

    public MediaScreenEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, MediaProjection projection,
            int width, int height, int density, int bitRate) {
        super(muxer, listener);
        mProjection = projection;
        mWidth = width;
        mHeight = height;
        mDensity = density;
        mBitRate = bitRate;
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        // The surface color format is needed for createInputSurface; the encoder then takes frames
        // from the surface rather than from input buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, UserSettings.getInt(100025, 30));
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        try {
            // MediaCodec requires createInputSurface to be called after configure and before
            // start.
            mSurface = mMediaCodec.createInputSurface();
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "createInputSurface failed", e);
            mListener.onCreateWindowSurfaceFail();
            // The failure is both reported to the listener and thrown, so the muxer's prepare
            // stops at this encoder.
            throw new IOException(e);
        }
        mMediaCodec.start();
    }

    @Override
    void startRecording() {
        try {
            mVirtualDisplay = mProjection.createVirtualDisplay("GR-Screen", mWidth, mHeight, mDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mSurface, null, null);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "createVirtualDisplay failed", e);
        }
        // Without a display the base startRecording is skipped, so the drain thread keeps waiting
        // until a stop request and onStartSuccess is never sent.
        if (mVirtualDisplay == null) {
            mListener.onCreateVirtualDisplayFail();
            return;
        }
        super.startRecording();
        // Start success is reported only from the screen encoder, after its drain thread has been
        // woken.
        mListener.onStartSuccess();
    }

    @Override
    protected void signalEndOfInputStream() {
        if (mMediaCodec != null) {
            // Surface input cannot take an empty buffer, so end of stream is signalled on the
            // codec directly.
            mMediaCodec.signalEndOfInputStream();
        }
    }

    @Override
    protected void release() {
        // The display is released first so it stops drawing into the surface before the surface
        // and the codec are freed.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        super.release();
    }
}
