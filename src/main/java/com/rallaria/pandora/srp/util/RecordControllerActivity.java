/*
 * Turns one command code into one action on the screen-recording service, from any context.
 * recordHandler launches this activity with the code. For a start, onCreate asks the system for
 * capture consent, and onActivityResult builds the service's start intent from user settings. For
 * any other code, onCreate binds the application context to the service and sends one call, then
 * the activity finishes without waiting for it.
 */
package com.rallaria.pandora.srp.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.IBinder;

import com.rallaria.pandora.srp.RecorderTypeMgr;
import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.media.info.MediaInfo;
import com.rallaria.pandora.srp.media.info.VideoQuality;
import com.rallaria.pandora.srp.media.record.ScreenRecordService;
import com.rallaria.pandora.srp.util.log.LogUtil;

/**
 * Drives the recording service for the recorder's UI: start (101) takes the screen-capture
 * consent and starts the service in the foreground with it; pause (104), resume (105) and stop
 * (103) reach the running service through its binder. It shows nothing and finishes at once.
 */
public class RecordControllerActivity extends Activity {
    private static final String TAG = "PSR RecordControllerActivity";
    /**
     * Start and stop reuse the recorder type manager's values, so they must stay apart from 104
     * and 105 for the branches in onServiceConnected to tell them apart.
     */
    public static final int CODE_START = RecorderTypeMgr.TYPE_RECORD_START;
    public static final int CODE_STOP = RecorderTypeMgr.TYPE_RECORD_END;
    public static final int CODE_PAUSE = 104;
    public static final int CODE_RESUME = 105;
    private static final String EXTRA_CODE = "com.rallaria.pandora.srp.util.RecordControllerActivity.EXTRA_CODE";
    /**
     * The only request issued here; onActivityResult acts on no other request code.
     */
    private static final int REQUEST_CAPTURE = 1;

    public static void recordHandler(int code, Context context) {
        Intent intent = new Intent(context, RecordControllerActivity.class).putExtra(EXTRA_CODE, code);
        // A non-activity context, such as the application or a service, cannot start an activity
        // outside a task; without this flag startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields 0, which matches no code and ends in the unknown-code log.
        final int code = getIntent().getIntExtra(EXTRA_CODE, 0);
        if (code == CODE_START) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
            // Returns without finish so the activity stays alive to receive the consent result;
            // onActivityResult finishes it.
            return;
        }
        // Binding through the application context lets the connection outlive this activity, which
        // finishes right after making the bind request.
        final Context app = getApplicationContext();
        // Flags 0 leave out BIND_AUTO_CREATE, so this bind never creates the service; the call is
        // delivered only once the service is running by other means.
        boolean bound = app.bindService(new Intent(app, ScreenRecordService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ScreenRecordService service = ((ScreenRecordService.ScreenRecordBinder) binder).getService();
                if (code == CODE_STOP) {
                    service.stopScreenRecord();
                } else if (code == CODE_PAUSE) {
                    service.pauseScreenRecord();
                } else if (code == CODE_RESUME) {
                    service.resumeScreenRecord();
                } else {
                    LogUtil.e(TAG, "unknown code " + code);
                }
                // Unbinds after a single command, so each launch sends at most one call to the
                // service.
                app.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        if (!bound) {
            LogUtil.e(TAG, "no recording to control, code " + code);
        }
        // The command is sent later, in onServiceConnected; the activity does not wait for it.
        finish();
    }

    /**
     * Starts the service with the consent's answer, whatever it is: the service reports a refusal.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE) {
            // A refused consent can bring null data; an empty intent still carries the extras, and
            // resultCode lets the service tell the cases apart.
            Intent start = data != null ? data : new Intent();
            // The quality read here, mid when unset, picks both the resolution and the bit rate
            // below.
            int quality = UserSettings.getInt(100001, VideoQuality.QUALITY_MID_VALUE);
            VideoQuality videoQuality = new VideoQuality(quality);
            // Example: with in-game music supported, audio is 2 for both source and engine type;
            // otherwise it is 1 for both.
            int audio = DefaultSettings.getInstance().getSupportMusicInGame() ? 2 : 1;
            // setClass retargets the consent result intent at the service and keeps the extras the
            // system put in it; the file path may be null when its folder cannot be created.
            start.setClass(this, ScreenRecordService.class)
                    .putExtra(ScreenRecordService.EXTRA_RESULT_CODE, resultCode)
                    .putExtra(ScreenRecordService.EXTRA_VIDEO_FILE_PATH, PathUtil.createVideoFilePathTmp(RecorderTypeMgr.TYPE_MANUAL))
                    .putExtra(ScreenRecordService.EXTRA_VIDEO_FORMAT_WIDTH, videoQuality.mVideoWidth)
                    .putExtra(ScreenRecordService.EXTRA_VIDEO_FORMAT_HEIGHT, videoQuality.mVideoHeight)
                    .putExtra(ScreenRecordService.EXTRA_VIDEO_BIT_RATE, MediaInfo.getBitRate(quality))
                    .putExtra(ScreenRecordService.EXTRA_AUDIO_SOURCE, audio)
                    .putExtra(ScreenRecordService.EXTRA_AUDIO_ENGINE_TYPE, audio)
                    .putExtra(ScreenRecordService.EXTRA_VIDEO_TYPE, RecorderTypeMgr.TYPE_MANUAL);
            // Needs API 26 or later, and the started service must then call startForeground soon,
            // as Android requires for a foreground-service start.
            startForegroundService(start);
        }
        // Also runs for other request codes, so the activity never lingers.
        finish();
    }
}
