/*
 * Runs a dedicated looper thread that receives screen frames through a SurfaceTexture and
 * re-renders them with OpenGL ES onto an encoder's input Surface. It adds a watermark and drops
 * frames that arrive faster than the configured frame rate. startGetDataThread must come first and
 * blocks until the thread's handler exists. createVirtualDisplay, release and shutdown only post
 * messages, so all GL setup, drawing and teardown run on that one thread in posting order. Setup
 * notifies the static mSyncLock when it ends, getSurface exposes the Surface feeding the
 * SurfaceTexture, and shutdown stops the looper and joins the thread.
 */
package com.rallaria.pandora.srp.media.record;

import android.graphics.SurfaceTexture;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.media.gles.EglCore;
import com.rallaria.pandora.srp.media.gles.FullFrameRect;
import com.rallaria.pandora.srp.media.gles.OffscreenSurface;
import com.rallaria.pandora.srp.media.gles.Texture2dProgram;
import com.rallaria.pandora.srp.media.gles.WindowSurface;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.lang.ref.WeakReference;

public class GetScreenData {

    private static final String TAG = "PSR GetScreenData";
    private static final boolean DEBUG = false;
    private GetDataThread mGetDataThread;
    /**
     * Static, so it is shared by all instances; the thread's setup sets it and release clears it
     * to null.
     */
    private static Surface mSurface;
    /**
     * Holds the minimum interval between rendered frames in microseconds, not a rate. It is
     * static, so the last constructed instance sets it for all.
     */
    private static int mFrameRate = 30;
    /**
     * Notified when the thread's setup finishes, whether it succeeded or failed. notify wakes only
     * a thread already waiting, so a waiter must be inside wait before setup ends.
     */
    public static final Object mSyncLock = new Object();

    public GetScreenData(MediaProjection mMediaProjection, int width, int height, int dpi, Surface surface,
                         MediaEncoder.MediaEncoderListener listener){

        mGetDataThread = new GetDataThread(mMediaProjection, width, height, dpi, surface, listener);
        // With the default setting of 30, this is 1000000 / 30 = 33333 microseconds.
        mFrameRate = 1000000 / UserSettings.getInt(100025, 30);
    }

    /**
     * Must run before any call that posts a message, because getHandler throws until the looper
     * thread has created its handler.
     */
    public void startGetDataThread(){
        if (mGetDataThread != null) {
            mGetDataThread.start();
            mGetDataThread.waitUntilReady();
        }
    }

    public void createVirtualDisplay(){
        LogUtil.d(TAG, "createVirtualDisplay");
        GetDataThread.GetDataHandler handler = mGetDataThread.getHandler();
        handler.sendMessage(handler.obtainMessage(
                GetDataThread.GetDataHandler.MSG_CREATE_VIRTUAL_DISPLAY));
    }

    public void release() {
        LogUtil.d(TAG, "release");
        GetDataThread.GetDataHandler handler = mGetDataThread.getHandler();
        handler.sendMessage(handler.obtainMessage(
                GetDataThread.GetDataHandler.MSG_RELEASE));
    }

    /**
     * Messages run in order, so a release posted earlier finishes before the looper quits; join
     * then blocks until run returns.
     */
    public void shutdown(){
        LogUtil.d(TAG, "shutdown");
        GetDataThread.GetDataHandler handler = mGetDataThread.getHandler();
        handler.sendMessage(handler.obtainMessage(
                GetDataThread.GetDataHandler.MSG_SHUTDOWN));

        try {
            mGetDataThread.join();
        } catch (InterruptedException ie) {
            LogUtil.w(TAG, "Encoder thread join() was interrupted", ie);
        }
    }

    /**
     * Returns null until setup has run, and again after release.
     */
    public Surface getSurface() {
        return mSurface;
    }

    /**
     * Thread object that handles the work of collecting frames from display.
     */

    private static class GetDataThread extends Thread {

        private static final long TIME_RANGE = 20000L;

        private final Object mLock = new Object();
        private volatile boolean mReady = false;
        private GetDataHandler mHandler;
        private SurfaceTexture mSurfaceTexture;

        MediaProjection mMediaProjection;
        private VirtualDisplay mDisplay;
        int mWidth;
        int mHeight;
        int mDensity;
        Surface mInputSurface;

        private EglCore mEglCore;
        private OffscreenSurface mOffscreenSurface;
        /** Manages a blit with a custom shader. */
        private FullFrameRect mFullFrameBlit;
        private int mTextureId;
        private final float[] mTmpMatrix = new float[16];

        private WindowSurface mEncoderSurface;
        private WaterMarkTexture mWaterMarkTexture;

        protected final MediaEncoder.MediaEncoderListener mListener;
        private long mLastFrameTime = 0;

        public GetDataThread(MediaProjection mMediaProjection, int width, int height, int dpi, Surface surface,
                             MediaEncoder.MediaEncoderListener listener){
            mListener = listener;
            this.mMediaProjection = mMediaProjection;
            this.mWidth = width;
            this.mHeight = height;
            this.mDensity = dpi;
            this.mInputSurface = surface;
        }

        @Override
        public void run() {
            // The handler must be created after Looper.prepare so it binds to this thread's
            // looper. mReady is set under mLock and notified so that waitUntilReady can return.
            Looper.prepare();
            mHandler = new GetDataHandler(this);
            LogUtil.d(TAG, "thread ready");
            synchronized (mLock) {
                mReady = true;
                mLock.notify();
            }
            Looper.loop();

            // Reached after quit. Clearing mReady makes later getHandler calls throw instead of
            // returning a dead handler.
            synchronized (mLock) {
                mReady = false;
                mHandler = null;
            }
            LogUtil.d(TAG, "looper quit");

        }

        public void waitUntilReady() {

            synchronized (mLock) {
                // The loop re-checks the flag to survive spurious wakeups, and an interrupt is
                // ignored so the wait continues.
                while (!mReady) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException ie) {
                        /* not expected */
                    }
                }
            }
        }

        public GetDataHandler getHandler() {

            synchronized (mLock) {
                // Confirm ready state.
                if (!mReady) {
                    throw new RuntimeException("not ready");
                }
            }
            return mHandler;
        }

        void shutdown() {
            LogUtil.d(TAG, "shutdown");
            // Called from the handler, so myLooper is this thread's looper. quit discards messages
            // still queued, which is why release has to be posted before shutdown.
            Looper.myLooper().quit();
        }

        /**
         * Records the available frame to encoder surface.
         */
        public void frameAvailableSoon() {
            // A null texture means setup failed or release already ran.
            if (mSurfaceTexture == null) {
                LogUtil.w(TAG, "frameAvailableSoon, released already.");
                return;
            }

            boolean shouldRender = false;
            // Time in microseconds, the same unit as mFrameRate.
            long thisFrameTime = System.nanoTime() / 1000;
            // Our incoming rate is probably higher than we need, so we only render
            // frames when we need to maintain the frame rate.
            if (mLastFrameTime == 0) {
                mLastFrameTime = thisFrameTime;
                shouldRender = true;
            } else {
                // At 30 fps the threshold is 33333: a frame 20000 µs after the last drawn one is
                // dropped, and one 34000 µs after is drawn and becomes the new reference. The
                // reference is the actual arrival time, so gaps are always measured from the last
                // drawn frame.
                long timeSinceLastFrame = thisFrameTime - mLastFrameTime;
                shouldRender = timeSinceLastFrame < mFrameRate ? false : true;
                if (shouldRender) {
                    // A full frame interval has elapsed since the last frame.
                    mLastFrameTime = thisFrameTime;
                }
            }

            // Latch the data.
            mSurfaceTexture.updateTexImage();

            // updateTexImage above runs even for dropped frames, so the queued buffer is consumed
            // and later frames can arrive.
            if (!shouldRender) {
                // Frame arrived too soon; discard it.
                return;
            }

            try {
                // The transform matrix maps the external texture's coordinates and is read after
                // updateTexImage latched the frame.
                mSurfaceTexture.getTransformMatrix(mTmpMatrix);
                // Drawing targets the encoder's window surface, so its EGL surface is made current
                // before the blit.
                mEncoderSurface.makeCurrent();

                // Fill the SurfaceView with it.
                GLES20.glViewport(0, 0, mWidth, mHeight);
                mFullFrameBlit.drawFrame(mTextureId, mTmpMatrix);

                // Drawn after the frame so the watermark sits on top.
                mWaterMarkTexture.draw();

                // The frame's capture timestamp becomes the encoder presentation time, and
                // swapBuffers then submits the image to the encoder input.
                mEncoderSurface.setPresentationTime(mSurfaceTexture.getTimestamp());
                mEncoderSurface.swapBuffers();
            } catch (Exception e) {
                // A failure drops only this frame; the looper thread keeps running.
                LogUtil.e(TAG, "frameAvailableSoon exception");
            }
        }

        /**
         * Runs on the looper thread. An EGL context with an offscreen surface is made current
         * first so the texture and shader can be created. The SurfaceTexture on that texture backs
         * mSurface, and the encoder's input surface is wrapped as a second EGL surface. Each
         * caught failure reports through the listener and returns early, onStartSuccess fires only
         * when every step succeeded, and mSyncLock is notified in every case.
         */
        public void createVirtualDisplay() {

            int width = mWidth;
            int height = mHeight;

            try {
                try {
                    mEglCore = new EglCore(null, 1);
                    mOffscreenSurface = new OffscreenSurface(mEglCore, width, height);
                } catch (Exception e) {
                    mListener.onOffScreenSurfaceFail();

                    LogUtil.e(TAG, "new OffscreenSurface Exception" + e.getMessage());
                    return;
                }
                mOffscreenSurface.makeCurrent();

                mFullFrameBlit = new FullFrameRect(
                        new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
                mTextureId = mFullFrameBlit.createTextureObject();
                mSurfaceTexture = new SurfaceTexture(mTextureId);
                // Sets the buffer size producers get when they do not choose one, matching the
                // capture size.
                mSurfaceTexture.setDefaultBufferSize(width, height);
                // The SurfaceTexture was created on this looper thread without an explicit
                // handler, so frame callbacks arrive on this thread, where the EGL context lives.
                mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                    @Override
                    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                        frameAvailableSoon();
                    }
                });

                mSurface = new Surface(mSurfaceTexture);

                try {
                    mEncoderSurface = new WindowSurface(mEglCore, mInputSurface, false);
                    mWaterMarkTexture = new WaterMarkTexture(width, height);
                } catch (Exception e) {
                    mListener.onCreateWindowSurfaceFail();

                    LogUtil.e(TAG, "new WindowSurface Exception" + e.getMessage());
                    return;
                }

                mListener.onStartSuccess();
            } finally {
                // Wake up whoever waits for the setup to finish, whatever its outcome.
                synchronized (mSyncLock) {
                    try {
                        mSyncLock.notify();
                    } catch (Exception e) {
                        LogUtil.e(TAG, "syncLock error" + e.getMessage());
                    }
                }
            }
        }

        /**
         * Tears down in dependency order: users of the EGL context first, then the offscreen
         * surface, and EglCore last. Each field is nulled, so a second release does nothing and
         * frameAvailableSoon returns early afterwards.
         */
        public void release() {
            LogUtil.d(TAG, "release");

            if (mWaterMarkTexture != null) {
                mWaterMarkTexture.release();
                mWaterMarkTexture = null;
            }

            if (mDisplay != null) {
                mDisplay.release();
                mDisplay = null;
            }

            if (mEncoderSurface != null) {
                mEncoderSurface.release();
                mEncoderSurface = null;
            }

            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }

            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }

            // -1 marks the texture id as no longer valid.
            mTextureId = -1;

            if (mFullFrameBlit != null) {
                mFullFrameBlit.release(true);
                mFullFrameBlit = null;
            }

            if (mOffscreenSurface != null) {
                mOffscreenSurface.release();
                mOffscreenSurface = null;
            }

            if (mEglCore != null) {
                mEglCore.release();
                mEglCore = null;
            }


        }

        private static class GetDataHandler extends Handler {

            // ----- message -----
            public static final int MSG_CREATE_VIRTUAL_DISPLAY = 2;
            public static final int MSG_RELEASE = 3;
            public static final int MSG_SHUTDOWN = 4;

            /**
             * A weak reference, so a queued message does not keep the thread object alive; if it
             * has been collected, the message is ignored.
             */
            private WeakReference<GetDataThread> mWeakThread;

            public GetDataHandler(GetDataThread sendThread) {
                mWeakThread = new WeakReference<>(sendThread);
            }

            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                GetDataThread thread = mWeakThread.get();
                if (thread == null) {
                    LogUtil.w(TAG, "handleMessage:z weak ref is null");
                    return;
                }
                switch (what) {
                    case MSG_CREATE_VIRTUAL_DISPLAY:
                        thread.createVirtualDisplay();
                        break;
                    case MSG_RELEASE:
                        thread.release();
                        break;
                    case MSG_SHUTDOWN:
                        thread.shutdown();
                        break;
                    default:
                        // Only the three codes above are handled; any other code throws on the
                        // looper thread.
                        throw new RuntimeException("unknown message " + what);
                }
            }
        }
    }
}
