/*
 * Records the device screen with Android MediaProjection and a native encoder, and reports
 * progress through one wrapped OnRecordListener. The expected order starts with setRecordListener.
 * prepareRecordEnv then checks disk space and launches the capture permission dialog, and
 * handleActivityResult obtains the projection and a temporary output path. startRecord starts the
 * native encoder and mirrors the screen into its Surface through a virtual display, and stopRecord
 * tears this down. Results from both Java and native code reach the caller through the wrapper,
 * which also broadcasts each result code on EventCenter.
 */
package com.rallaria.pandora.nsr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.view.Surface;

import com.rallaria.pandora.srp.OnRecordListener;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.event.Event;
import com.rallaria.pandora.srp.event.EventCenter;
import com.rallaria.pandora.srp.event.EventSource;
import com.rallaria.pandora.srp.media.info.MediaInfo;
import com.rallaria.pandora.srp.media.info.VideoQuality;
import com.rallaria.pandora.srp.sdk.VideoCutAudioInfo;
import com.rallaria.pandora.srp.util.NDKHelper;
import com.rallaria.pandora.srp.util.PathUtil;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.File;

import org.json.JSONObject;

public class ScreenRecordMgr extends IRecorderProtocol {
    private static final String TAG = "PSR MediaProjectionMgr";

    private NDKHelper mNdkHelper;


    /**
     * Posts the code and any extra values to EventCenter under the "RecordStatus" source at normal
     * rank.
     */
    private void broadcastSREvent(int eventId, Object... params) {
        EventCenter.notify(new EventSource("RecordStatus"), eventId, Event.EventRank.NORMAL, params);
    }

    @Override
    public void setRecordListener(final OnRecordListener listener) {
        // The wrapper is handed both to the superclass and to native code, so every result, Java
        // or native, passes through it before reaching the caller's listener.
        mSRListener = new OnRecordListener() {
            @Override
            public void onRecordResult(int type, int code, String msg) {
                broadcastSREvent(code);
                // For type 2 with code 1000, the message is treated as the output file path and is
                // replaced by a JSON string with "type" and "dest" before the caller sees it.
                // Every other result passes through with its message unchanged, after one event
                // broadcast.
                if (type == 2 && code == 1000) {
                    String srcFilePath;
                    // For record type 2, the file is moved out of its TMP folder by dropping the
                    // "TMP" plus separator text from its path, so /x/TMP/a.mp4 becomes /x/a.mp4.
                    if (mRecordType == 2) {
                        String fromFile = msg;
                        String tmpDir = "TMP" + File.separator;
                        String toFile = fromFile.replace(tmpDir, "");
                        LogUtil.d(TAG, "fromFile:" + fromFile + " <<< toFile:" + toFile);
                        File source = new File(fromFile);
                        File dest = new File(toFile);
                        // If the rename fails, the recording stays where it is, and that path is
                        // reported.
                        if (!source.renameTo(dest)) {
                            LogUtil.e(TAG, "fail to modify file");
                            toFile = fromFile;
                        }
                        srcFilePath = toFile;
                    } else {
                        srcFilePath = msg;
                    }

                    try {
                        // This second broadcast carries the final path, so listeners of code 1000
                        // get it twice: once bare at the top and once with the path. If building
                        // the JSON fails, the original message is passed on.
                        broadcastSREvent(code, srcFilePath);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", mRecordType);
                        jsonObject.put("dest", srcFilePath);
                        msg = jsonObject.toString();
                    } catch (Exception e) {
                        LogUtil.e(TAG, e.getMessage());
                    }
                }
                listener.onRecordResult(type, code, msg);
            }
        };
        super.setRecordListener(mSRListener);
        nativeSetListener(mSRListener);
    }

    public ScreenRecordMgr(Activity act) {
        super(act);
        mNdkHelper = new NDKHelper(act);
        mAct = act;
        // Native path setup happens only when the native library is loaded; otherwise an error is
        // logged and nothing else is done.
        boolean loaded = NDKHelper.checkSOLoaded();
        if (loaded) {
            File extFileDir = act.getExternalFilesDir("GameJoyRecorder");
            // A failed mkdir is only logged; the directory path is still passed on if it is
            // non-null.
            if (extFileDir == null || (!extFileDir.exists() && !extFileDir.mkdir())) {
                LogUtil.e(TAG, "make sure android.permission.XXX_EXTERNAL_STORAGE declared in AndroidManifest.xml");
            }
            File fileDir = act.getFilesDir();
            String fileDirStr = fileDir.getAbsolutePath();
            // Falls back to the internal files directory when there is no external one, so native
            // code always gets two non-null paths.
            String extFileDirStr = fileDirStr;
            if (extFileDir != null) {
                extFileDirStr = extFileDir.getAbsolutePath();
            }

            LogUtil.d(TAG, "fileDir : " + fileDirStr + ", extFileDir : " + extFileDirStr);
            mNdkHelper.nativeSetSystemPath(act, fileDirStr, extFileDirStr);
        } else {
            LogUtil.e(TAG, "load so error");
        }
    }

    @Override
    public void prepareRecordEnv(int recorderType) {
        // the record result listener must be set first
        if (mSRListener == null) {
            // A missing listener is only logged. The method goes on, and any error results it
            // would report are then dropped.
            LogUtil.e(TAG, "please setRecordListener first !!!");
        }

        // Too little free disk space ends the method here with result type 1, code -19, before the
        // record type is stored.
        if (!super.isFreeDiskSpaceEnough()) {
            if (mSRListener != null) {
                mSRListener.onRecordResult(1, -19, "");
            }
            return;
        }

        // pull permission dialog
        MediaProjectionManager manager = (MediaProjectionManager) mAct.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        final Intent intent;
        intent = manager.createScreenCaptureIntent();

        // Stored before the permission checks, so handleActivityResult and the completion wrapper
        // use this type even if the dialog later fails.
        mRecordType = recorderType;
        // check system permission
        if (mAct.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            // Both failures to find a handler for the capture intent report type 1, code -17, each
            // with its own message.
            if (mSRListener != null)
                mSRListener.onRecordResult(1, -17, "unknown permission deny");
            return;
        }

        // check target permission
        ActivityInfo aInfo = intent.resolveActivityInfo(mAct.getPackageManager(), 0);
        if (aInfo != null) {
            // The user's answer comes back through the activity's onActivityResult, which must
            // forward it to handleActivityResult with this request code.
            mAct.startActivityForResult(intent, REQUEST_CODE_SCREEN_CAPTURE);
        } else {
            if (mSRListener != null)
                mSRListener.onRecordResult(1, -17, "cant pull media project permission dialog");
            return;
        }
    }

    @Override
    public void startRecord() {
        // get user settings
        boolean audio = UserSettings.getBoolean(100008, false);
        int type = UserSettings.getInt(100001, 2);
        VideoQuality videoQuality = new VideoQuality(type);
        int rate = MediaInfo.getBitRate(videoQuality.mType);
        mVideoHeight = videoQuality.mVideoHeight;
        mVideoWidth = videoQuality.mVideoWidth;
        // Encodes into the temporary path chosen in handleActivityResult, which also sets
        // mMediaProjection, so that call must have succeeded first.
        Surface surface = this.nativeStartRecord(mVideoWidth, mVideoHeight, rate, mVideoPathTmp, audio);
        // A null Surface means the native encoder did not start; no virtual display is created and
        // no result is reported from here.
        if (surface == null) {
            LogUtil.e(TAG, "surface is null");
            return;
        }

        int densityDpi = mAct.getResources().getDisplayMetrics().densityDpi;
        // An empty callback is registered before createVirtualDisplay because recent Android
        // versions refuse to create a virtual display for a projection with no registered
        // callback.
        mMediaProjection.registerCallback(new MediaProjection.Callback() {
        }, null);
        // AUTO_MIRROR makes the display copy the screen into the encoder's Surface at the screen's
        // density.
        mDisplay = mMediaProjection.createVirtualDisplay("NSR_Capture_Screen", videoQuality.mVideoWidth, videoQuality.mVideoHeight, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
    }

    @Override
    public void pauseRecord() {
        this.nativePauseRecord();
    }

    @Override
    public void resumeRecord() {
        this.nativeResumeRecord();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code is also treated as not this recorder's and returns with the
        // same log message.
        if (mSRListener == null || REQUEST_CODE_SCREEN_CAPTURE != requestCode) {
            LogUtil.e(TAG, "please setRecordListener first !!!");
            return;
        }
        // -1 is Activity.RESULT_OK. Any other result, such as a cancel, is reported as type 1,
        // code -15.
        if (resultCode != -1) {
            mSRListener.onRecordResult(1, -15, "user cancel permission request");
            return;
        }
        try {
            MediaProjectionManager manager = (MediaProjectionManager) mAct.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // Any earlier projection is stopped first, so at most one is held.
            if (mMediaProjection != null) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }

            mMediaProjection = manager.getMediaProjection(resultCode, data);
            // The temporary output path depends on the record type saved by prepareRecordEnv.
            mVideoPathTmp = PathUtil.createVideoFilePathTmp(mRecordType);

        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            // A failure getting the projection or the path is reported as type 1, code -911, with
            // the exception message.
            mSRListener.onRecordResult(1, -911, e.getMessage());
        }
    }

    @Override
    public void stopRecord() {
        // The virtual display is released first, then the projection is stopped. The native
        // encoder is stopped only when a projection was held, so a repeated call does not stop it
        // again.
        if (mDisplay != null) {
            mDisplay.release();
        }
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;

            this.nativeStopRecord();
        }
    }

    @Override
    public void generateMomentVideo(final int jsonDataNum, final String jsonData) {
        // Delegates to the superclass; the native overload below, which takes audio info and a
        // CutMergeListener, is a different method.
        super.generateMomentVideo(jsonDataNum, jsonData);
    }

    private native int generateMomentVideo(final VideoCutAudioInfo[] audioInfos, final CutMergeListener listener);

    /**
     * Starts the native encoder writing to path and returns the input Surface that the virtual
     * display draws into, or null on failure.
     */
    private native Surface nativeStartRecord(int vWidth, int vHeight, int rate, String path, boolean audio);

    private native void nativePauseRecord();

    private native void nativeResumeRecord();

    private native void nativeSetListener(OnRecordListener listener);

    private native void nativeStopRecord();

    private native void nativeRelease();
}
