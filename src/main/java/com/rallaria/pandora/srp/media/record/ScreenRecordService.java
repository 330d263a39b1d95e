/*
 * Runs screen recording as a foreground service: startScreenRecord turns a screen-capture grant
 * carried in an Intent into a MediaProjection and feeds it to a screen encoder and an optional
 * audio encoder. Both encoders share one MediaMuxerWrapper, and stopScreenRecord tears that setup
 * down. Encoder callbacks report start success or setup failure, and the muxer callback reports
 * the finished file. Each outcome is broadcast as a "RecordStatus" event and passed to a static
 * OnRecordListener. The muxer, listener, duration counter and success flag are static behind the
 * static sSync lock, so a start call while a muxer exists acts as a stop.
 */
package com.rallaria.pandora.srp.media.record;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;

import com.rallaria.pandora.srp.OnRecordListener;
import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.event.Event;
import com.rallaria.pandora.srp.event.EventCenter;
import com.rallaria.pandora.srp.event.EventSource;
import com.rallaria.pandora.srp.util.SRCommon;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ScreenRecordService extends Service {
    private static final String TAG = "PSR ScreenRecordService";
    public static final String EXTRA_AUDIO_ENGINE_TYPE = "com.rallaria.pandora.srp.media.record.ScreenRecordService.EXTRA_AUDIO_ENGINE_TYPE";
    public static final String EXTRA_AUDIO_SOURCE = "com.rallaria.pandora.srp.media.record.ScreenRecordService.EXTRA_AUDIO_SOURCE";
    public static final String EXTRA_TARGET_ACTIVITY = "com.rallaria.pandora.srp.media.record.ScreenRecordService.EXTRA_TARGET_ACTIVITY";
    public static final String EXTRA_RESULT_CODE = "com.rallaria.pandora.srp.media.record.ScreenRecordService.EXTRA_RESULT_CODE";
    public static final String EXTRA_RECORD_LISTENER = "com.rallaria.pandora.srp.media.record.ScreenRecordService.EXTRA_RECORD_LISTENER";
    public static final String EXTRA_VIDEO_FORMAT_WIDTH = "com.rallaria.pandora.srp.media.record.ScreenRecordService.EXTRA_VIDEO_FORMAT_WIDTH";
    public static final String EXTRA_VIDEO_FORMAT_HEIGHT = "com.rallaria.pandora.srp.media.record.ScreenRecordService.EXTRA_VIDEO_FORMAT_HEIGHT";
    public static final String EXTRA_VIDEO_BIT_RATE = "com.rallaria.pandora.srp.media.record.ScreenRecordService.EXTRA_VIDEO_BIT_RATE";
    public static final String EXTRA_VIDEO_FILE_PATH = "com.rallaria.pandora.srp.media.record.ScreenRecordService.EXTRA_VIDEO_FILE_PATH";
    public static final String EXTRA_VIDEO_TYPE = "com.rallaria.pandora.srp.media.record.ScreenRecordService.EXTRA_VIDEO_TYPE";

    /**
     * Minimum recording length in milliseconds, passed to getFreeRecordMinDuration as its default;
     * it is compared in whole seconds, so 2000 becomes 2.
     */
    private static final int DEFAULT_MIN_DURATION = 2000;
    private int mDefaultMinDurationMS;

    private MediaEncoder mMediaEncoder;
    private MediaProjectionManager mMediaProjectionManager;
    private MediaProjection mProjection;
    /**
     * Holds the MediaProjection.Callback typed as Object, and every use casts it back; it is set
     * to null whenever it is unregistered, so null means no callback is attached.
     */
    private Object mMediaProjectionCB;
    /**
     * A non-null muxer is what marks a recording as running, both for the start/stop toggle and
     * for pause and resume.
     */
    private static MediaMuxerWrapper mMuxer;
    private static OnRecordListener mSRListener;
    /**
     * Whole seconds counted by the timer since recording started; it stops growing once it reaches
     * the minimum, so it only tells whether the minimum was reached.
     */
    private static int mDurationS;
    private Timer mTimer = null;
    /**
     * Video type read from the start Intent, -1 when absent; the value 2 makes the finished file
     * move out of its TMP folder.
     */
    private int mType = -1;
    private  long mStartTime = 0;
    private static Object sSync= new  Object();
    /**
     * Set true only after every start step succeeded; the finally block of startScreenRecord reads
     * it to report failure and roll back.
     */
    private static boolean mIsMuxerSuccess;

    /**
     * Setup failures of the virtual display or a surface end the recording and report code 1003
     * with result kind 1; an audio failure only broadcasts 1004 and leaves video recording.
     */
    private final MediaEncoder.MediaEncoderListener mMediaEncoderListener = new
        MediaEncoder.MediaEncoderListener() {

        @Override
        public void onStartSuccess() {
            LogUtil.i(TAG, "StartSuccess");
            broadcastSREvent(1002);
            if (mSRListener != null) {
                // The listener receives JSON of the form {"rts":<current wall-clock time in ms>}.
                String jstr = "{\"rts\":" + System.currentTimeMillis() + "}";
                mSRListener.onRecordResult(1, 1002, jstr);
            }
        }

        @Override
        public void onStopFail(MediaEncoder encoder) {
            // Only a screen encoder stop failure is broadcast, as 1001; other encoders just log
            // it.
            if (encoder instanceof MediaScreenEncoder) {
                broadcastSREvent(1001);
            }
            LogUtil.i(TAG, "onStopFail:encoder=" + encoder);
        }

        @Override
        public void onAudioRecordFail() {
            LogUtil.i(TAG, "onAudioRecordFail");
            broadcastSREvent(1004);
        }

        @Override
        public void onCreateVirtualDisplayFail() {
            LogUtil.i(TAG, "onCreateVirtualDisplayFail");
            broadcastSREvent(1003);
            stopScreenRecord();
            if (mSRListener != null) {
                mSRListener.onRecordResult(1, 1003, "");
            }
        }

        @Override
        public void onCreateWindowSurfaceFail() {
            LogUtil.i(TAG, "onCreateWindowSurfaceFail");
            broadcastSREvent(1003);
            stopScreenRecord();
            if (mSRListener != null) {
                mSRListener.onRecordResult(1, 1003, "");
            }
        }

        @Override
        public void onOffScreenSurfaceFail() {
            LogUtil.i(TAG, "onCreateWindowSurfaceFail");
            broadcastSREvent(1003);
            stopScreenRecord();
            if (mSRListener != null) {
                mSRListener.onRecordResult(1, 1003, "");
            }
        }
    };

    /**
     * Runs when the muxer has finished writing and decides between a success result carrying the
     * file path and a too-short result.
     */
    private final MediaMuxerWrapper.MediaMuxerListener mMediaMuxerListener =
        new MediaMuxerWrapper.MediaMuxerListener(){
        @Override
        public void OnMuxFinished(MediaMuxerWrapper muxerWrapper) {
            try {
                String result = muxerWrapper.getOutputPath();
                LogUtil.i(TAG, "duration : " + mDurationS + ", Default duration : "
                    + mDefaultMinDurationMS / 1000);
                // Integer division: a minimum of 2500 ms becomes 2. With a 2000 ms minimum and a
                // stop after 1.5 s, mDurationS is 1, so 1 >= 2 fails and the listener gets -18.
                if (mDurationS >= (mDefaultMinDurationMS / 1000)) {
                    if (mType == 2) {
                        // move the file out of the temporary folder
                        String toFile = result.replace(
                                "TMP" + File.separator, "");
                        // replace drops every occurrence of "TMP" plus the separator, so
                        // /x/TMP/a.mp4 becomes /x/a.mp4.
                        LogUtil.i(TAG, "fromFile:" + result + " <<< toFile:" + toFile);

                        File fromFile = new File(result);
                        File fileNew = new File(toFile);
                        // When the rename fails the recording stays where it is, and the listener
                        // is told that path.
                        if (fromFile.renameTo(fileNew)) {
                            result = toFile;
                        }
                    }
                    broadcastSREvent(1000, result);

                    // The success payload is {"type":mType,"dest":path}, sent with result kind 2
                    // and code 1000.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", mType);
                    jsonObject.put("dest", result);

                    if (mSRListener != null)
                        mSRListener.onRecordResult(2, 1000,
                            jsonObject.toString());
                } else {
                    broadcastSREvent(1001, result);

                    if (mSRListener != null)
                        mSRListener.onRecordResult(2,
                            -18,
                            "duration less than " + mDefaultMinDurationMS + "ms");
                }
            } catch (Exception ex) {
                // A failure in getOutputPath or JSONObject.put is reported as event 1001 with an
                // empty path and listener code -911.
                broadcastSREvent(1001, "");
                if (mSRListener != null) {
                    mSRListener.onRecordResult(2, -911,
                        "get output path error:" + ex.getMessage());
                }
            }
        }
    };

    /**
     * Bound clients reach this service through ScreenRecordBinder.getService.
     */
    private ScreenRecordBinder mBinder = new ScreenRecordBinder();

    public ScreenRecordService() {
    }

    /**
     * Sets up the projection manager and minimum duration that onCreate would otherwise set, so
     * the recorder works outside the service lifecycle; it creates no notification and does not go
     * foreground.
     */
    public ScreenRecordService(Context context) {
        LogUtil.v(TAG, "ScreenRecordService start");
        mMediaProjectionManager = (MediaProjectionManager)context.getSystemService(
            Context.MEDIA_PROJECTION_SERVICE);
        mDefaultMinDurationMS = DefaultSettings.getInstance().getFreeRecordMinDuration(
            DEFAULT_MIN_DURATION);
    }

    /**
     * Expects the Intent to carry the screen-capture result code and grant data plus the EXTRA_*
     * settings. Missing width, height or bit rate default to 0, and audio source and engine
     * default to 1. When a muxer already exists, this call stops that recording instead of
     * starting a new one.
     */
    public void startScreenRecord(Intent data) {
        synchronized (sSync) {
            String errorMessage = "";
            if (null == mMuxer) {
                mIsMuxerSuccess = false;
                int resultCode = data.getIntExtra(EXTRA_RESULT_CODE,
                    Activity.RESULT_CANCELED);
                String videoFilePath = data.getStringExtra(EXTRA_VIDEO_FILE_PATH);
                int recordBitRate = data.getIntExtra(EXTRA_VIDEO_BIT_RATE, 0);
                int mVideoWidth = data.getIntExtra(EXTRA_VIDEO_FORMAT_WIDTH, 0);
                int mVideoHeight = data.getIntExtra(EXTRA_VIDEO_FORMAT_HEIGHT, 0);
                int mAudioSource = data.getIntExtra(EXTRA_AUDIO_SOURCE, 1);
                int mAudioEngineType = data.getIntExtra(EXTRA_AUDIO_ENGINE_TYPE, 1);
                mType = data.getIntExtra(EXTRA_VIDEO_TYPE, -1);
                LogUtil.i(TAG, "recordBitRate:" + recordBitRate + ",mVideoWidth:" + mVideoWidth + ",mVideoHeight:"
                        + mVideoHeight + ", videoFilePath : " + videoFilePath);
                try {
                    AudioRecorder audioRecord = null;
                    // stopScreenRecord only unregisters the callback, so a projection from an
                    // earlier start can still be running here; it is unregistered and stopped
                    // before a new one is taken.
                    if (mProjection != null) {
                        if (mMediaProjectionCB != null) {
                            mProjection.unregisterCallback((MediaProjection.Callback) mMediaProjectionCB);
                            mMediaProjectionCB = null;
                        }
                        mProjection.stop();
                        mProjection = null;
                        LogUtil.i(TAG, "mProjection is closed!");
                    }
                    // getMediaProjection returns null when the result code is not RESULT_OK. Setup
                    // is then skipped without an exception, mIsMuxerSuccess stays false, and the
                    // finally block reports 1003 with an empty message.
                    mProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
                    // Start time for the 500 ms check in the projection callback.
                    mStartTime = System.currentTimeMillis();
                    if (mProjection != null) {
                        if (mMediaProjectionCB == null) {
                            mMediaProjectionCB = new MediaProjection.Callback() {
                                @Override
                                public void onStop() {
                                    super.onStop();
                                    long duration = System.currentTimeMillis() - mStartTime;
                                    // A projection stop within 500 ms of the start is not
                                    // reported, and later stops are reported as code 1006.
                                    // stopScreenRecord unregisters this callback before stopping
                                    // the muxer, so the service's own stop never reaches it.
                                    if (mSRListener != null && duration > 500) {
                                        mSRListener.onRecordResult(2, 1006,
                                            "interrupted by other recorder");
                                    }
                                }

                            };
                            mProjection.registerCallback((MediaProjection.Callback) mMediaProjectionCB, null);
                        }
                        // Virtual display density comes from SRCommon's context display metrics;
                        // width, height and bit rate come from the Intent.
                        DisplayMetrics metrics = SRCommon.getContext().getResources()
                                .getDisplayMetrics();
                        int mDensity = metrics.densityDpi;

                        LogUtil.v(TAG, "startRecording:");
                        mMuxer = new MediaMuxerWrapper(
                            videoFilePath, mMediaMuxerListener);

                        mMediaEncoder = new MediaScreenEncoder(mMuxer, mMediaEncoderListener,
                                mProjection, mVideoWidth, mVideoHeight, mDensity, recordBitRate);
                        mMediaEncoder.start("GR-ScreenEncoder");

                        // The Wwise recorder is chosen only when music-in-game is supported and
                        // both audio source and engine type are 2. Otherwise the system recorder
                        // is used if user setting 100027 (default true) allows it.
                        if (DefaultSettings.getInstance().getSupportMusicInGame()
                            && mAudioSource == 2
                            && mAudioEngineType == 2) {
                            audioRecord = new WwiseAudioRecorder();
                            LogUtil.i(TAG, "use wwise audio recorder");
                        }

                        if (UserSettings.getBoolean(100027, true)
                            && null == audioRecord) {
                            audioRecord = new SystemAudioRecord();
                        }

                        // When no recorder was chosen or init fails, the result is a video-only
                        // recording: a half-built recorder is stopped and released, 1004 is
                        // broadcast, and setup continues.
                        if ((null != audioRecord) && audioRecord.init()) {
                            new MediaAudioEncoder(mMuxer, mMediaEncoderListener, audioRecord)
                                .start("GR-AudioEncoder");
                        } else {
                            if (null != audioRecord) {
                                audioRecord.stop();
                                audioRecord.release();
                            }
                            mMediaEncoderListener.onAudioRecordFail();
                        }
                        mMuxer.prepare();

                        mMuxer.startRecording();

                        // The timer first fires 1 s after start and then every second, cancelling
                        // itself once mDurationS reaches the minimum in seconds; with 2000 ms it
                        // ticks to 1, then 2, then stops. The task runs on the Timer thread and
                        // writes mDurationS and mTimer without taking sSync.
                        mDurationS = 0;
                        mTimer = new Timer();
                        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                mDurationS++;
                                if (mDurationS >= (mDefaultMinDurationMS / 1000)) {
                                    mTimer.cancel();
                                    mTimer = null;
                                }
                            }
                        }, 1000, 1000);
                        // Set last, so an exception in any earlier step leaves it false and
                        // triggers the rollback below.
                        mIsMuxerSuccess = true;
                    }
                } catch (IOException ioEx) {
                    errorMessage = ioEx.getMessage();
                    LogUtil.e(TAG, "startScreenRecord:", ioEx);
                } catch (Exception ex) {
                    errorMessage = ex.getMessage();
                    LogUtil.e(TAG,
                            "mMediaProjection stop fail:" + ex.getMessage());
                } catch (Throwable t) {
                    errorMessage = t.getMessage();
                } finally{
                    // On any failure, including a non-Exception Throwable, the listener gets kind
                    // 1 and code 1003 with the error message, and stopScreenRecord releases any
                    // muxer and timer already created.
                    if (!mIsMuxerSuccess) {
                        if (null != mSRListener)
                            mSRListener.onRecordResult(1, 1003, errorMessage);
                        stopScreenRecord();
                    }
                }
            } else {
                stopScreenRecord();
            }
        }
    }

    /**
     * Unregisters the projection callback, stops the muxer, drops the encoder reference and
     * cancels the timer. The file result arrives through mMediaMuxerListener, not here. mDurationS
     * is not reset, so the finish callback sees the final count. sSync is re-entrant, so the call
     * from startScreenRecord's finally block does not deadlock.
     */
    public void stopScreenRecord() {
        synchronized (sSync) {
            if (mProjection != null) {
                if (mMediaProjectionCB != null) {
                    mProjection.unregisterCallback((MediaProjection.Callback) mMediaProjectionCB);
                    mMediaProjectionCB = null;
                }
            }
            if (null != mMuxer) {
                mMuxer.stopRecording();
                mMuxer = null;
            }
            if (null != mMediaEncoder) {
                mMediaEncoder = null;
            }
            if (null != mTimer) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    /**
     * Pause and resume are forwarded to the muxer and do nothing when no recording is running.
     */
    public void pauseScreenRecord() {
        synchronized (sSync) {
            if (null != mMuxer) {
                mMuxer.pauseRecording();
            }
        }
    }

    public void resumeScreenRecord() {
        synchronized (sSync) {
            if (null != mMuxer) {
                mMuxer.resumeRecording();
            }
        }
    }

    /**
     * Every status event goes out with source "RecordStatus" and NORMAL rank; extra is either
     * empty or holds the output path.
     */
    private void broadcastSREvent(int eventCode, Object... extra) {
        EventCenter.notify(new EventSource("RecordStatus"),
                eventCode, Event.EventRank.NORMAL, extra);
    }

    /**
     * The listener is static, so it applies to every instance; null turns off result callbacks,
     * since every call site checks for null.
     */
    public static void setScreenRecordListener(OnRecordListener listener) {
        LogUtil.d(TAG, "setScreenRecordListener");
        ScreenRecordService.mSRListener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.v(TAG, "ScreenRecordService start");
        mMediaProjectionManager = (MediaProjectionManager)this.getSystemService(
            Context.MEDIA_PROJECTION_SERVICE);
        mDefaultMinDurationMS = DefaultSettings.getInstance().getFreeRecordMinDuration(
            DEFAULT_MIN_DURATION);
        createNotificationChannel();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only Intents carrying EXTRA_RESULT_CODE start recording; START_NOT_STICKY means the
        // system does not recreate the service after killing it.
        if (intent.hasExtra(ScreenRecordService.EXTRA_RESULT_CODE)) {
            startScreenRecord(intent);
        }
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removes the foreground notification; an active recording is not stopped here.
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Besides creating the channel, this builds the foreground notification and calls
     * startForeground with id 110 from onCreate. Icons and text are looked up by resource name,
     * and each is skipped when getIdentifier returns 0. On Android O and later, the channel
     * "notification_id" is created with high importance, and the builder uses that same id.
     */
    private void createNotificationChannel() {
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
        Intent nfIntent = new Intent(this, ScreenRecordService.class);
        Resources res = this.getResources();
        int smallIconId = res.getIdentifier("psr_notification_small_icon",
            "drawable", getPackageName());
        int largeIconId = res.getIdentifier("psr_notification_large_icon",
            "drawable", getPackageName());
        int contentId = res.getIdentifier("psr_notification_content",
            "string", getPackageName());
        // From Android S, a PendingIntent needs FLAG_IMMUTABLE or FLAG_MUTABLE; older versions get
        // no flags.
        builder.setContentIntent(PendingIntent.getActivity(this, 0,
            nfIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_IMMUTABLE : 0))
            .setWhen(System.currentTimeMillis());
        if (smallIconId > 0) {
            builder.setSmallIcon(smallIconId);
        }

        if (largeIconId > 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(
                this.getResources(), largeIconId));
        }

        if (contentId > 0) {
            builder.setContentText(res.getString(contentId));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("notification_id");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel =
                new NotificationChannel("notification_id",
                    "notification_name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND;
        startForeground(110, notification);
    }

    /**
     * Returned from onBind so bound clients can call start, stop, pause and resume directly on
     * this instance.
     */
    public class ScreenRecordBinder extends Binder {
        public ScreenRecordService getService() {
            return ScreenRecordService.this;
        }
    }

}
