/*
 * Plays a splash video from the app's assets inside a SurfaceView, sizes the view by a scale mode,
 * and reports playback progress through a state value. The constructor registers for surface
 * callbacks, and surfaceCreated builds a MediaPlayer that picks a clip from the surface's shape
 * and prepares it asynchronously. onPrepared and onVideoSizeChanged each set a flag, and whichever
 * arrives second lays out the view and starts playback. onCompletion and Disable mark the state
 * done. surfaceDestroyed releases the player, so a new surface gets a fresh player that plays the
 * clip from its start.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;

public class VideoSplashscreen
    extends SurfaceView
    implements MediaPlayer.OnCompletionListener
    , MediaPlayer.OnPreparedListener
    , MediaPlayer.OnVideoSizeChangedListener
    , SurfaceHolder.Callback
    , ISplashscreen
{
 	private static void Log(String msg_)
    {
		android.util.Log.i("Unity", "[VideoSplashScreen] " + msg_);
	}
    /**
     * Every log call in the class checks this flag first, so clearing it silences all logging.
     */
    private static boolean LOG = true;

	public static final int PLAYBACK_STARTING = 0;
	public static final int PLAYBACK_STARTED  = 1;
	public static final int PLAYBACK_FAILED   = 2;
	public static final int PLAYBACK_DONE     = 3;

    /**
     * Holds one of the PLAYBACK_ constants. It is volatile because getCanStopPainless may read it
     * on a thread other than the one running the player callbacks.
     */
    private volatile int     mState;

    private volatile boolean mPlayToVideoEnd = false;

    private MediaPlayer mMediaPlayer;
	private final SurfaceHolder mVideoHolder;

	private final Context mContext;

	private int mVideoWidth;
	private int mVideoHeight;
	private int mSurfaceWidth;
	private int mSurfaceHeight;
	/**
	 * Keeps the first nonzero surface size, and layout uses it in preference to later sizes. For
	 * example, if the first size is 1080x1920 and a later one is 1920x1080, the layout still works
	 * from 1080x1920.
	 */
	private int mCachedSurfaceWidth;
	private int mCachedSurfaceHeight;
	private boolean mUseAsyncPrepare = true;
	private boolean mSurfaceCreated = false;
	/**
	 * The two readiness flags let playback start only after both the prepare and the video-size
	 * callbacks have arrived, in either order.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	private boolean mLayoutExecuted = false;

	private final SplashScreenManager.ScaleMode m_ScaleMode;

	@Override
	public boolean getCanStopPainless()
	{
	    // If the full video is not required, the splash may stop at any time. Otherwise it may
	    // stop only once playback has ended or has failed, so a missing clip never blocks
	    // stopping.
	    synchronized (this) {
            if (!mPlayToVideoEnd)
            {
                return true;
            }
            if (LOG) Log("getCanStopPainless" + " mState = " + mState);
            return (mState == PLAYBACK_DONE || mState == PLAYBACK_FAILED);
        }
    }

    @Override
    public void Disable() {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        // Marking the state done lets getCanStopPainless return true even when playback must
        // otherwise reach the end.
        changeState(PLAYBACK_DONE);
        if (LOG) Log("on disable");
    }

 	public VideoSplashscreen(Context context, SplashScreenManager.ScaleMode scaleMode, boolean playFullVideo) {
		super(context);

		// The state starts at STARTING, so getCanStopPainless returns false in full-video mode
		// until the player reports done or failed.
		changeState(PLAYBACK_STARTING);

		mPlayToVideoEnd = playFullVideo;

        m_ScaleMode = scaleMode;

        mContext = context;

        mVideoHolder = getHolder();
        mVideoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mVideoHolder.addCallback(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (LOG) Log("on surfaceChanged called " + format + " " + w + "x" + h);
		// Ignore surfaceChanged events with zero width or height.
		if (w != 0 && h != 0 && (mSurfaceWidth != w || mSurfaceHeight != h)) {
			mSurfaceWidth = w;
			mSurfaceHeight = h;
			// Remember the first valid surface size for the video layout.
			if (mCachedSurfaceWidth == 0 || mCachedSurfaceHeight == 0) {
				mCachedSurfaceWidth = w;
				mCachedSurfaceHeight = h;
			}
			if (mSurfaceCreated) {
				updateVideoLayout();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (LOG) Log("surfaceDestroyed called");
		// With this flag false, surfaceChanged only records sizes and does not lay out the view.
		mSurfaceCreated = false;
		// The player is bound to this surface; surfaceCreated builds a new one.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (LOG) Log("surfaceCreated called");
		mSurfaceCreated = true;
		CreateVideoPlayer();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (LOG) Log("onCompletion called");
		changeState(PLAYBACK_DONE);
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (LOG) Log("onVideoSizeChanged called " + width + "x" + height);
		// Zero sizes are rejected so that updateVideoLayout never divides by a zero video height.
		if (width == 0 || height == 0)
		{
			if (LOG)Log("invalid video width(" + width + ") or height(" + height + ")");
			return;
		}
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;
		if (mIsVideoReadyToBePlayed) {
			startVideoPlayback();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		if (LOG) Log("onPrepared called");
		mIsVideoReadyToBePlayed = true;
		if (mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	private AssetFileDescriptor getFileAssetOnPath(String assetPathName) {
		AssetFileDescriptor fd = null;
		try {
			fd = mContext.getAssets().openFd(assetPathName);
		} catch (IOException e) {
			// A missing asset yields null rather than an exception, which lets CreateVideoPlayer
			// fall back to the next clip.
			if (LOG) Log("exception on open file: " + e.getMessage() + e);
		}
		return fd;
	}

	private void CreateVideoPlayer() {
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDisplay(mVideoHolder);
			mMediaPlayer.setScreenOnWhilePlaying(true);

            // The surface may not have reported a size yet, so the display size fills in before
            // the ratio below is computed.
            updateCachedSurfaceSizeIfNeeded();

            AssetFileDescriptor fd = null;
            // The ratio is height over width. A 1536x2048 surface gives 1.333, below the
            // threshold, so the tablet clip is tried first. A 1080x1920 surface gives 1.778 and
            // goes straight to the default clip.
            float proportion = (float) mSurfaceHeight / (float) mSurfaceWidth;
            // Screens with a lower height/width ratio use the tablet clip if it exists.
            if (proportion < 1.5238f) {
                fd = getFileAssetOnPath("splash_video/unity_video_splash.tab.mp4");
            }
            if (fd == null) {
                fd = getFileAssetOnPath("splash_video/unity_video_splash.mp4");
            }
            if (fd == null)
            {
                if (LOG)Log("error create media player: file not exist");
                changeState(PLAYBACK_FAILED);
                return;
            }

            // The offset and declared length confine playback to the clip's region within the
            // descriptor's file.
            mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());
            mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);

			// mUseAsyncPrepare is private and set only at its declaration, so this class always
			// takes the asynchronous branch, where the listeners drive playback.
			if (mUseAsyncPrepare) {
			    mMediaPlayer.prepareAsync();
			} else {
			    mMediaPlayer.prepare();
			    mIsVideoReadyToBePlayed = true;
			    mIsVideoSizeKnown = true;
			    startVideoPlayback();
			}
		} catch (Exception e) {
			if (LOG)Log("error create media player: " + e.getMessage() + e);
			// Any failure here, including one from setDataSource or prepare, leaves the state
			// FAILED, which lets the splash be stopped.
			changeState(PLAYBACK_FAILED);
		}
	}

    /** Falls back to the display size while the surface size is still unknown. */
    protected void updateCachedSurfaceSizeIfNeeded() {
        // Only the live size fields are filled here, not the cached ones, so updateVideoLayout
        // falls back to the display size until a valid surfaceChanged arrives.
        if (mSurfaceWidth == 0 || mSurfaceHeight == 0) {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            mSurfaceWidth = wm.getDefaultDisplay().getWidth();
            mSurfaceHeight = wm.getDefaultDisplay().getHeight();
        }
    }

	protected void updateVideoLayout()
	{
	    if (LOG) Log("updateVideoLayout");
        if (mMediaPlayer == null || !mIsVideoSizeKnown) {
            // The player failed to initialize or to load the video, or the video size has not
            // arrived yet; nothing to lay out.
            return;
        }

        updateCachedSurfaceSizeIfNeeded();

		int surfaceWidth = mCachedSurfaceWidth > 0 ? mCachedSurfaceWidth : mSurfaceWidth;
		int surfaceHeight = mCachedSurfaceHeight > 0 ? mCachedSurfaceHeight : mSurfaceHeight;

		float videoProportion = (float)mVideoWidth / (float)mVideoHeight;
		float screenProportion = (float)surfaceWidth / (float)surfaceHeight;

		if(LOG)Log("updateVideoLayout: " + "scalemode = " + m_ScaleMode + "; surfaceWidth = " + mSurfaceWidth + "; surfaceHeight = " + mSurfaceHeight);
		if (LOG)Log("updateVideoLayout: " + "VideoWidth = " + mVideoWidth + "; VideoHeight = " + mVideoHeight);

		switch(m_ScaleMode)
		{
			case Fit:
				// Fit keeps the whole frame visible. A 1080x1920 surface with 1920x1080 video
				// gives a screen ratio of 0.5625 against 1.778, so the height becomes 1080/1.778 =
				// 607, giving a 1080x607 frame.
				if (screenProportion <= videoProportion)
					surfaceHeight = (int) ((float) surfaceWidth / videoProportion);
				else
					surfaceWidth = (int) ((float) surfaceHeight * videoProportion);
				break;

			case Fill:
				// Fill covers the screen. For the same sizes the width becomes 1920*1.778 = 3413.
				// The compound multiply then truncates to int, giving 3890x2188.
				if (screenProportion >= videoProportion)
					surfaceHeight = (int) ((float) surfaceWidth / videoProportion);
				else
					surfaceWidth = (int) ((float) surfaceHeight * videoProportion);

				surfaceHeight *= 1.14f;
				surfaceWidth *= 1.14f;
				break;

			case None:
			case Center:
				// Both modes use the video's native pixel size, whatever the surface size.
				surfaceWidth = mVideoWidth;
				surfaceHeight = mVideoHeight;
				break;
		}

		if (LOG)Log("updateVideoLayout: " + "frameWidth = " + surfaceWidth + "; frameHeight = " + surfaceHeight);

		setLayoutParams(new FrameLayout.LayoutParams(surfaceWidth, surfaceHeight, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));
	}

	// video playback flow
	private void startVideoPlayback() {
		if (LOG)Log("onstartVideoPlayback");
        // The player can be null here after surfaceDestroyed or a failed setup, and that case is
        // reported as a failure.
        if (mMediaPlayer == null)
		{
			changeState(PLAYBACK_FAILED);
			return;
		}
		if (mMediaPlayer.isPlaying())
		{
			changeState(PLAYBACK_STARTED);
			return;
		}
		if (LOG)Log("onrealStartVideoPlayback");
        // The view is laid out before start so the first frame already appears at its final size
        // and position.
        updateVideoLayout();
        mMediaPlayer.start();
        changeState(PLAYBACK_STARTED);
    }

    private void changeState(int value)
    {
    	if (LOG) Log("state changed from " + mState +" to " + value);
    	// The field is volatile, so this write is seen by getCanStopPainless without taking a
    	// lock.
    	mState = value;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Re-apply the video layout on layout passes; mLayoutExecuted guards against re-entry.
        if(!mLayoutExecuted)
        {
            // Exceptions from the layout update are logged and swallowed, so a layout problem does
            // not break the view's layout pass.
            try
            {
                mLayoutExecuted = true;
                if (LOG) Log("VideoSplashscreen onLayout");
                updateVideoLayout();
            }
            catch(Exception ex)
            {
                if (LOG) Log("VideoSplashscreen onLayout Exception." + ex.toString());
            }
            finally
            {
                mLayoutExecuted = false;
            }
        }
    }

    @Override
    public View getView() {
        // Callers that hold only the ISplashscreen interface get this SurfaceView itself as the
        // view to show.
        return this;
    }
}
