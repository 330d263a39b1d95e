/*
 * Records the device screen, and the microphone when wanted and permitted, into an MP4 file
 * through MediaProjection and MediaRecorder, and reports each outcome to Unity through
 * LiveVideo.pandora_send_unity_message. setContext must run first, because it provides the
 * projection manager and screen density. startCapture registers a receiver and launches
 * PermissionActivity, which asks for the microphone permission, then shows the system capture
 * consent screen and sends its result back as a broadcast scoped to this package. The receiver
 * hands that result to onActivityResultCallback, which gets the projection, checks the microphone,
 * prepares the recorder and points a virtual display at the recorder's surface. stopCapture runs
 * when called or when the projection is stopped from outside; it tears everything down and writes
 * a thumbnail, and all state lives on one static instance.
 */
package com.tencent.pandora.livepusher;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenCapture {

    /**
     * Extra keys and the action string that carry the consent intent into PermissionActivity and
     * carry its result back through a broadcast; the sender and the receiver must use the same
     * strings.
     */
    public static String SCREEN_CAPTURE_INTENT = "ScreenCapture.ScreenCapture";
    public static String INTENT_REQUEST_CODE = "ScreenCapture.RequestCode";
    public static String INTENT_RESULT_CODE = "ScreenCapture.ResultCode";
    public static String INTENT_RESULT_DATA = "ScreenCapture.ResultData";
    public static String ON_ASSISTANT_ACTIVITY_RESULT = "ScreenCapture.OnAssistantActivityResult";

    // 自定义错误码
    public static int CAPTURE_START = 1000;
    public static int START_CAPTURE_FAILED = 9000;

    /**
     * Evaluates to 1000 * 20000 + 2 = 20000002. Start sends it as the result code when the consent
     * screen cannot be launched, and because it differs from Activity.RESULT_OK (-1) the callback
     * treats the start as failed.
     */
    public static int ErrorCode_StartAssitantActivityFailed = CAPTURE_START * 20000 + 2;
    /**
     * Evaluates to 1001. onActivityResultCallback rejects any relayed result with another request
     * code, including the default 0 used when the extra is missing.
     */
    public static int REQUEST_CODE = CAPTURE_START + 1;

    private static final String TAG = "u3d pandora sdk ";
    /**
     * Eager singleton; the static SaveVideoThumb reads its context and PermissionActivity reads
     * its microphone flag through getInstance.
     */
    private static ScreenCapture INSTANCE = new ScreenCapture();

    public static int EVENT_CAPTURE = 1002;
    public static int EVENT_LOG = 1003;

    private Context m_applicationContext = null;
    private MediaProjectionManager m_projectionManager = null;
    private MediaProjection m_mediaProjection = null;
    private MediaRecorder m_mediaRecorder = null;
    private boolean m_isRecording = false;
    private long m_lStartTime = 0;
    boolean m_bWriteThumbail = false;


    private boolean m_isNeedRecordMicrophone = true;
    /**
     * Used both as the recorder's video size and as the virtual display size, so the encoded
     * frames match the mirrored surface.
     */
    private int m_surfaceWidth = 1080;
    private int m_surfaceHeight = 720;
    private int m_screenDensity;
    /**
     * Default of 720 * 1080 * 100 = 77,760,000 bits per second, handed unchanged to MediaRecorder
     * unless setVideoEncodingBitRate overrides it.
     */
    private int m_videoEncodingBitRate = 720*1080*100;
    private String m_videoPath;
    private String m_strThumbnailPath;
    private VirtualDisplay m_virtualDisplay = null;

    private int m_resultCode;
    private Intent m_resultData;

    /**
     * Runs stopCapture when the projection is stopped from outside. It is registered in
     * setUpVirtualDisplay and unregistered in stopProjection before the class's own stop, so a
     * self-initiated stop does not come back into stopCapture.
     */
    MediaProjection.Callback m_mediaProjectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            ScreenCapture.this.stopCapture();
        }
    };
    /**
     * Short-lived helper activity that asks for runtime permissions, then launches the screen
     * capture consent intent and forwards whatever result it gets to the receiver registered in
     * startCapture.
     */
    public static class PermissionActivity extends Activity implements PermissionInterface {
        private PermissionHelper mPermissionHelper;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Both permission callbacks below end in Start, so a refused microphone does not
            // cancel the capture; initRecorder checks the permission again and then records video
            // only.
            mPermissionHelper = new PermissionHelper(this, this);
            mPermissionHelper.requestPermissions();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // When the helper claims the result, it is not passed on to the superclass.
            if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
                return;
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        @Override
        public String[] getPermissions() {
            // Stays empty when microphone recording is off, so no runtime permission is requested.
            String[] permissions = {};
            if (getInstance().m_isNeedRecordMicrophone) {
            permissions = new String[]{
                    Manifest.permission.RECORD_AUDIO,
            };}
            return permissions;
        }

        @Override
        public void requestPermissionsSuccess() {
            initViews();
        }

        @Override
        public void requestPermissionsFail() {
            Log.i(TAG, "screen capture start error PermissionsFail");
            Start();
        }

        private void initViews() {
            Start();
        }

        public void Start() {
            // The consent intent built by createScreenCaptureIntent in startCapture, carried here
            // as a parcelable extra.
            Intent permissionIntent = getIntent().getParcelableExtra(SCREEN_CAPTURE_INTENT);
            try {
                startActivityForResult(permissionIntent, REQUEST_CODE);
            } catch (Exception e) {
                e.printStackTrace();
                Intent successIntent = new Intent(ON_ASSISTANT_ACTIVITY_RESULT);
                // setPackage keeps the broadcast inside this app, which matches the not-exported
                // receiver registered in startCapture.
                successIntent.setPackage(getPackageName());
                successIntent.putExtra(INTENT_REQUEST_CODE, REQUEST_CODE);
                successIntent.putExtra(INTENT_RESULT_CODE, ErrorCode_StartAssitantActivityFailed);
                sendBroadcast(successIntent);
                finish();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Every result, including a cancel with null data, is relayed unchanged; only the
            // receiver decides whether it counts as success.
            Intent successIntent = new Intent(ON_ASSISTANT_ACTIVITY_RESULT);
            successIntent.setPackage(getPackageName());
            successIntent.putExtra(INTENT_REQUEST_CODE, requestCode);
            successIntent.putExtra(INTENT_RESULT_CODE, resultCode);
            successIntent.putExtra(INTENT_RESULT_DATA, data);
            sendBroadcast(successIntent);
            finish();
        }

        @Override
        public int getPermissionsRequestCode() {
            // 1000 * 10 + 0 = 10000, which keeps the permission request apart from the consent
            // request code 1001.
            return CAPTURE_START * 10 + 0;
        }
    }

    /**
     * Requires startCapture to have set m_videoPath, because the media scan of that path is
     * requested before the recording check and is sent even when the call is rejected.
     */
    public void stopCapture() {
        final Context context = m_applicationContext;
        File file = new File(m_videoPath);
        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
        if (m_isRecording == false) {
            LiveVideo.pandora_send_unity_message(LiveVideo.kEnumStopRecordFailed, "is not recording");
            return;
        }
        if (m_mediaRecorder != null) {
            // Listeners and the preview are cleared before stopping, so no callbacks arrive during
            // teardown.
            m_mediaRecorder.setOnErrorListener(null);
            m_mediaRecorder.setOnInfoListener(null);
            m_mediaRecorder.setPreviewDisplay(null);
            // If any exception is thrown here, the reset path runs instead: it releases the
            // recorder, display and projection, and kEnumStopRecordException is reported in place
            // of success.
            try {
                m_mediaRecorder.stop();
                m_mediaRecorder.reset();
                m_mediaRecorder.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                CaptureExceptionReset();
                LiveVideo.pandora_send_unity_message(LiveVideo.kEnumStopRecordException, "IllegalStateException");
                return;
            } catch (RuntimeException e) {
                e.printStackTrace();
                CaptureExceptionReset();
                LiveVideo.pandora_send_unity_message(LiveVideo.kEnumStopRecordException, "RuntimeException");
                return;
            } catch (Exception e) {
                e.printStackTrace();
                CaptureExceptionReset();
                LiveVideo.pandora_send_unity_message(LiveVideo.kEnumStopRecordException, "Exception");
                return;
            }
            m_mediaRecorder = null;
            // The display is released only after the recorder has stopped, and the projection
            // after that; the thumbnail is then read from the finished file at time 0.
            m_virtualDisplay.release();
            m_virtualDisplay = null;
            stopProjection();
            // SaveVideoThumb sends its own success or failure message, so a stop sends two
            // messages to Unity, and a failed thumbnail does not change the stop result.
            SaveVideoThumb(m_strThumbnailPath, m_videoPath, 0);
        }
        m_isRecording = false;
        m_bWriteThumbail = false;
        LiveVideo.pandora_send_unity_message(LiveVideo.kEnumStopRecordSuccess, "");
    }
    /**
     * Requires m_mediaRecorder and m_virtualDisplay to be non-null.
     */
    public void CaptureExceptionReset() {
        m_mediaRecorder.release();
        m_mediaRecorder = null;
        m_virtualDisplay.release();
        m_virtualDisplay = null;
        stopProjection();
        // Clears both flags just as stopCapture does, so a later startCapture is not rejected as
        // already recording.
        m_isRecording = false;
        m_bWriteThumbail = false;
    }
    public long getCurVideoTime() {
        // Milliseconds since onStartRecord started the recorder, or 0 while idle; for example, a
        // start at 10,000 ms and a call at 12,500 ms give 2500.
        return m_isRecording ? System.currentTimeMillis() - m_lStartTime : 0;
    }

    /**
     * Only begins the asynchronous consent flow; recording starts later in
     * onActivityResultCallback, and every outcome arrives as a Unity message.
     */
    public void startCapture(String strFilePath) {
        // m_isRecording becomes true only once the recorder has actually started, not during the
        // consent flow.
        if (m_applicationContext == null || m_projectionManager == null || m_isRecording) {
            LiveVideo.pandora_send_unity_message(LiveVideo.kEnumStartRecordFailed,
                    "applicationcontext projectionManager is null, or has already recording.");
            return;
        }

        m_videoPath = strFilePath;
        Log.i(TAG, "startCapture: " + m_surfaceWidth + ", " + m_surfaceHeight + ", " + m_screenDensity);

        // The receiver is registered before the activity is launched, so the relayed result cannot
        // arrive before anyone listens; onActivityResultCallback unregisters it.
        IntentFilter successFilter = new IntentFilter();
        successFilter.addAction(ON_ASSISTANT_ACTIVITY_RESULT);
        // From API 33 a receiver registered at runtime must state whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            m_applicationContext.registerReceiver(m_broadCastReceiver, successFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            m_applicationContext.registerReceiver(m_broadCastReceiver, successFilter);
        }
        Intent IntentPermission = new Intent(m_applicationContext, PermissionActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because an application context, not an activity,
        // starts this activity.
        IntentPermission.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentPermission.putExtra(SCREEN_CAPTURE_INTENT, m_projectionManager.createScreenCaptureIntent());
        try {
            m_applicationContext.startActivity(IntentPermission);
        } catch (ActivityNotFoundException e) {
            LiveVideo.pandora_send_unity_message(LiveVideo.kEnumStartRecordFailed, "applicationcontext startactivity exception");
        }
    }

    private BroadcastReceiver m_broadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared without regard to case; missing extras default to 0 and null,
            // which the callback treats as failure.
            if (null != intent && intent.getAction().equalsIgnoreCase(ON_ASSISTANT_ACTIVITY_RESULT)) {
                onActivityResultCallback(intent.getIntExtra(INTENT_REQUEST_CODE, 0),
                        intent.getIntExtra(INTENT_RESULT_CODE, 0), (Intent) intent.getParcelableExtra(INTENT_RESULT_DATA));
            }
        }
    };

    /**
     * fTime is in seconds and is converted to microseconds for getFrameAtTime, so 1.5 becomes
     * 1,500,000. Each path sends exactly one Unity message and returns the code it reports.
     */
    public static int SaveVideoThumb(String strFilePath, String strVideoPath, float fTime) {
        int nRes = LiveVideo.kEnumSaveThumbNailSuccess;
        if (new File(strVideoPath).exists() == false) {
            Log.i(TAG, "SaveVideoThumb errror not found video file: " + strVideoPath);
            LiveVideo.pandora_send_unity_message(LiveVideo.kEnumWriteThumbNailFailed, "SaveVideoThumb failed, not found video file " + strVideoPath);
            return LiveVideo.kEnumWriteThumbNailFailed;
        }

        try {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            media.setDataSource(strVideoPath);
            // OPTION_CLOSEST decodes the exact nearest frame rather than the nearest sync frame. It
            // can return null, which the catch-all below reports as a failure, as it does a file the
            // retriever can't read.
            Bitmap bitmap = media.getFrameAtTime((long) (fTime * 1000 * 1000), MediaMetadataRetriever.OPTION_CLOSEST);

            File file = new File(strFilePath);
            // Any older thumbnail at the path is deleted so the new image replaces it.
            if (file.exists()) file.delete();
            FileOutputStream out = new FileOutputStream(file);

            // PNG is lossless, so the quality argument of 90 does not affect the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();

            // Uses the singleton's context, which setContext must already have set.
            final Context context = INSTANCE.m_applicationContext;
            File scannerFile = new File(strFilePath);
            // The existence check confirms the write before the media scanner is asked to index
            // the image.
            if (!scannerFile.exists()) {
                LiveVideo.pandora_send_unity_message(LiveVideo.kEnumWriteThumbNailFailed, "create thumbnail failed path:" + strFilePath);
                nRes = LiveVideo.kEnumWriteThumbNailFailed;
            } else {
                final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(scannerFile));
                context.sendBroadcast(intent);
                LiveVideo.pandora_send_unity_message(LiveVideo.kEnumSaveThumbNailSuccess, "");
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            LiveVideo.pandora_send_unity_message(LiveVideo.kEnumWriteThumbNailFailed, "SaveVideoThumb FileNotFoundException");
            nRes = LiveVideo.kEnumWriteThumbNailFailed;
        } catch (IOException e2) {
            e2.printStackTrace();
            LiveVideo.pandora_send_unity_message(LiveVideo.kEnumWriteThumbNailFailed, "SaveVideoThumb IOException");
            nRes = LiveVideo.kEnumWriteThumbNailFailed;
        } catch (Exception e3) {
            e3.printStackTrace();
            LiveVideo.pandora_send_unity_message(LiveVideo.kEnumWriteThumbNailFailed, "SaveVideoThumb Exception");
            nRes = LiveVideo.kEnumWriteThumbNailFailed;
        }
        return nRes;
    }

    private void initRecorder() {
        // Any earlier file at the path is deleted first, so each recording starts from an empty
        // file.
        File videoFile = new File(m_videoPath);
        Log.i(TAG, "initRecorder:" + videoFile.getAbsolutePath());
        if (videoFile.exists()) {
            Log.i(TAG, "initRecorder, file exists, try to delete it:" + videoFile.getAbsolutePath());
            videoFile.delete();
        }
        Log.i(TAG, "init mediaRecorder:" + m_mediaRecorder);
        if (m_mediaRecorder == null) {
            m_mediaRecorder = new MediaRecorder();
            // The audio source and the audio encoder use the same condition, so they are always
            // added as a pair; MediaRecorder needs its sources set before the output format, and
            // the format before the encoders and the size.
            if (m_isNeedRecordMicrophone && PermissionUtil.hasPermission(m_applicationContext, Manifest.permission.RECORD_AUDIO)) {
                m_mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            } else {
                Log.w(TAG,"Manifest.permission.RECORD_AUDIO error");
            }

            m_mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            m_mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

            m_mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (m_isNeedRecordMicrophone && PermissionUtil.hasPermission(m_applicationContext, Manifest.permission.RECORD_AUDIO)) {
                m_mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            } else {
                Log.w(TAG,"Manifest.permission.RECORD_AUDIO error");
            }

            m_mediaRecorder.setVideoSize(m_surfaceWidth, m_surfaceHeight);
            m_mediaRecorder.setVideoEncodingBitRate(m_videoEncodingBitRate);
            // The frame rate is fixed at 30; only the size and the bit rate can be configured.
            m_mediaRecorder.setVideoFrameRate(30);
        } else {
            m_mediaRecorder.reset();
        }
        m_mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
        try {
            m_mediaRecorder.prepare();
            Log.i(TAG, "media recorder surface: " + m_mediaRecorder.getSurface());
        } catch (IOException e) {
            e.printStackTrace();
            // After a failed prepare the recorder is reset and the field is cleared, leaving
            // m_mediaRecorder null.
            LiveVideo.pandora_send_unity_message(LiveVideo.kEnumStartRecordFailed, "MediaRecorder.prepare() failed");
            releaseRecorder();
        }
    }

    private void releaseRecorder() {
        // Clears the field whether or not a recorder existed.
        if (m_mediaRecorder != null) {
            m_mediaRecorder.reset();
        }
        m_mediaRecorder = null;
    }

    /**
     * Ends the capture session. The callback is unregistered first, so the stop does not come
     * back as an outside stop.
     */
    private void stopProjection() {
        if (m_mediaProjection != null) {
            m_mediaProjection.unregisterCallback(m_mediaProjectionCallback);
            m_mediaProjection.stop();
            m_mediaProjection = null;
        }
    }

    private void setUpVirtualDisplay() {
        Log.i(TAG, "Setting up a VirtualDisplay: " + m_surfaceWidth + "x" + m_surfaceHeight + " (" + m_screenDensity + ")");
        // The callback is registered before the display is created; with a null handler it is
        // called on the calling thread's looper.
        m_mediaProjection.registerCallback(m_mediaProjectionCallback, null);
        // The display renders straight into the recorder's input surface at the recorder's video
        // size, so it can only be set up after initRecorder has prepared the recorder. AUTO_MIRROR
        // copies the content of the default display.
        m_virtualDisplay = m_mediaProjection.createVirtualDisplay("ScreenCapture",
                m_surfaceWidth, m_surfaceHeight, m_screenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                m_mediaRecorder.getSurface(), null, null);
    }

    // Checks that the microphone can actually be opened and put into the recording state
    private boolean validateMicAvailability() {
        // Returns true without probing when the permission is missing, and the check does not
        // depend on m_isNeedRecordMicrophone.
        Boolean available = true;
        if (PermissionUtil.hasPermission(m_applicationContext, Manifest.permission.RECORD_AUDIO)) {
            // Opens a 44100 Hz mono probe with a 44100-byte buffer, only long enough to test the
            // microphone.
            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_DEFAULT, 44100);
            try {
                // The microphone counts as unavailable if a fresh recorder is not in the stopped
                // state, or if it fails to reach the recording state after startRecording, for
                // example when another process holds the microphone.
                if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                    available = false;
                }
                recorder.startRecording();
                if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    recorder.stop();
                    available = false;
                }
                recorder.stop();
            } finally {
                // The probe is released even if startRecording throws, so it never keeps hold of
                // the microphone.
                recorder.release();
            }
        }
        return available;
    }

    private void onStartRecord() {

        if (!validateMicAvailability()) {
            // No display or recorder exists yet, so stopping the projection obtained in the
            // callback is all the cleanup needed.
            stopProjection();
            LiveVideo.pandora_send_unity_message(LiveVideo.kEnumStartRecordFailed, "mic is corrupt by other process");
        } else {
            // The order matters: the recorder is prepared, the display is attached to its surface,
            // then recording starts; the flag and start time are set only after start returns.
            initRecorder();
            setUpVirtualDisplay();
            m_mediaRecorder.start();
            m_isRecording = true;
            m_lStartTime = System.currentTimeMillis();
            LiveVideo.pandora_send_unity_message(LiveVideo.kEnumStartRecordSuccess, "");
        }
    }

    /**
     * Second half of startCapture, called from the broadcast receiver with the relayed consent
     * result.
     */
    private void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
        try {
            synchronized (this) {
                Log.i(TAG, "onActivityResultCallback " + requestCode + ", " + resultCode);
                try {
                    if (m_applicationContext != null) {
                        // Unregistered on every result so the next startCapture can register the
                        // receiver again; an error while unregistering is only printed.
                        m_applicationContext.unregisterReceiver(m_broadCastReceiver);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Both request code 1001 and RESULT_OK are required; the 20000002 code from a
                // failed launch ends here.
                if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK) {
                    m_isRecording = false;
                    LiveVideo.pandora_send_unity_message(LiveVideo.kEnumStartRecordFailed, "onActivityResultCallback error");
                    Log.i(TAG, "screen capture failed");
                    return;
                }

                // Turns the consent result into a projection; a null result is reported as a
                // failed start.
                m_mediaProjection = m_projectionManager.getMediaProjection(resultCode, data);
                if (m_mediaProjection == null) {
                    LiveVideo.pandora_send_unity_message(LiveVideo.kEnumStartRecordFailed, "get mediaprojection failed");
                    return;
                }

                Log.i(TAG, "screen capture start");

                onStartRecord();
            }
        } catch (Exception e) {
            // Any exception during the start sequence, such as from recorder start, clears the
            // flag, stops the projection and reports a failed start.
            e.printStackTrace();
            m_isRecording = false;
            stopProjection();
            LiveVideo.pandora_send_unity_message(LiveVideo.kEnumStartRecordFailed,
                    "onActivityResultCallback excption");
            return;
        }
    }

    public void setContext(Context context) {
        // Only the first context is kept and later calls do nothing, so the projection manager and
        // screen density are captured once.
        if (m_applicationContext == null) {
            m_applicationContext = context;

            // use this to create m_projectionManager
            if (m_projectionManager == null) {
                m_projectionManager = (MediaProjectionManager) m_applicationContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            }

            // compute screen density
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) m_applicationContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);
            // The default display's densityDpi, later passed to createVirtualDisplay.
            m_screenDensity = metrics.densityDpi;
        }
    }

    public static ScreenCapture getInstance() {
        return INSTANCE;
    }

    /**
     * Read when PermissionActivity builds its permission list and in initRecorder, so a change
     * applies from the next start.
     */
    public void setRecordMicrophone(boolean value){
        Log.d(TAG, "setRecordMicrophone:" + value );
        m_isNeedRecordMicrophone = value;
    }

    /**
     * Must be set before startCapture; the same values size both the encoded video and the virtual
     * display.
     */
    public void setVideoSize(int width, int height) {
        m_surfaceWidth = width;
        m_surfaceHeight = height;
    }

    /**
     * Destination of the thumbnail written after each successful stop; an existing file there is
     * replaced.
     */
    public void setThumbnailPath(String path) {
        m_strThumbnailPath = path;
    }

    /**
     * Bits per second, applied when initRecorder next creates a recorder.
     */
    public void setVideoEncodingBitRate(int videoEncodingBitRate) {
        m_videoEncodingBitRate = videoEncodingBitRate;
    }
}
