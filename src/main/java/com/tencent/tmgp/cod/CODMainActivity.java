/*
 * Extends the engine's player activity with the device services the game asks for: a loading
 * indicator, network and cellular binding, gallery saves, brightness, clipboard, permissions,
 * vibration, gamepads, notifications and calendar events. onCreate wires up the SDK platform, the
 * splash, a gamepad receiver, and the DS4 and headset services, then hands the activity to
 * WeNZMessageHub; onDestroy undoes those registrations. Results go back either as return values or
 * as UnitySendMessage strings to GameClient.OnNativeMsgRecv. Fields hold the shared state: the
 * gamepad service from its binding, the cellular callback and network, and a notification id
 * counter.
 */
package com.tencent.tmgp.cod;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.rallaria.pandora.nsr.IRecorderProtocol;
import com.rallaria.pandora.srp.ui.dialog.RuntimePermissionDialog;
import com.rallaria.pandora.srp.util.SRCommon;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.tencent.codm.launcher.Utils;
import com.tencent.tmgp.cod.gamepad.BluetoothLeService;
import com.tencent.tmgp.headphonedetectlib.HeadsetMonitorService;
import com.tencent.tmgp.kr.codm.R;
import com.unity3d.player.PermissionFragment;
import com.unity3d.player.SplashScreenManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.unity3d.player.VideoSplashscreen;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;
import java.util.TimeZone;

/**
 * The game activity: the engine's player activity, joined to WeNZMessageHub, which the engine
 * calls. Each member below is called from the hub.
 */
public class CODMainActivity extends UnityPlayerActivity {
    private static final String TAG = "CODMainActivity";
    /**
     * The presence of this asset alone switches on the video splash in onCreate.
     */
    private static final String SPLASH_VIDEO = "splash_video/unity_video_splash.mp4";
    /**
     * Every delayed notification uses this one channel id.
     */
    private static final String NOTIFICATION_CHANNEL = "game_notification";
    /**
     * This tag lets RequestDynamicPermissions find and reuse one permission fragment instead of
     * adding another on each call.
     */
    private static final String PERMISSION_FRAGMENT_TAG = "game_permission";
    private static final int PERMISSION_REQUEST_CODE = 15881;

    /**
     * The handler is bound to the main looper, so delayed notifications post on the UI thread
     * whatever thread scheduled them. It is also handed to the DS4 service.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ProgressBar mLoadingView;
    private VideoSplashscreen mSplash;
    private boolean mUseVideoSplash;
    /**
     * Holds the last notification id handed out. It is pre-incremented, so ids start at 1 and grow
     * within this activity instance.
     */
    private int mNotificationId;
    /**
     * Non-null only between a successful gamepad binding and DisconnectToGamePad or a service
     * disconnect.
     */
    private BluetoothLeService mGamePadService;
    private WeNZDS4Service mDS4Service;
    /**
     * Non-null while a cellular request is registered; registerMobileSocket and
     * UnregisterMobileSocket use it as the registered flag.
     */
    private ConnectivityManager.NetworkCallback mCellularCallback;
    /**
     * The callback sets and clears the current cellular network. BindCellularNetwork refuses to
     * bind while this is null.
     */
    private Network mCellularNetwork;

    private final ServiceConnection mGamePadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast expects the service's LocalBinder from this process. A connection is
            // attempted only when init reports success, using the first bonded device whose name
            // matches.
            mGamePadService = ((BluetoothLeService.LocalBinder) service).getService();
            if (mGamePadService.init()) {
                mGamePadService.connect(findGamePadAddress());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mGamePadService = null;
        }
    };

    private final BroadcastReceiver mGamePadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only logs the action; the connect, disconnect and key-code actions registered in
            // onCreate are handled no further here.
            Log.i(TAG, "gamepad: " + intent.getAction());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the SDK and hub start, so anything started below that reads it finds this
        // activity.
        UnityPlayer.currentActivity = this;
        MSDKPlatform.initialize(this);
        SRCommon.init(this);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Lets the game draw into the display cutout along the short edges. The attributes must be
        // written back with setAttributes to take effect.
        WeNZMessageHubApiHelper.setLayoutInDisplayCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        getWindow().setAttributes(lp);

        // Created hidden and centred over the engine view. showLoadingAnim and hideLoadingAnim
        // only toggle its visibility.
        mLoadingView = new ProgressBar(this);
        mLoadingView.setVisibility(View.GONE);
        mUnityPlayer.addView(mLoadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The video splash is used only when the asset opens. Otherwise mSplash stays null and
        // IsSplashPlaying is false.
        mUseVideoSplash = assetExists(SPLASH_VIDEO);
        if (mUseVideoSplash) {
            mSplash = new VideoSplashscreen(this, SplashScreenManager.ScaleMode.Fit, true);
            // Added after the loading view, so it draws above it in the frame.
            mUnityPlayer.addView(mSplash.getView());
        }

        IntentFilter gamePadFilter = new IntentFilter(BluetoothLeService.ACTION_GATT_CONNECTED);
        gamePadFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        gamePadFilter.addAction("KEY_CODE_FROM_SERVICE_SDK");
        // Registered as not exported, so only broadcasts from this app reach the receiver.
        // onDestroy unregisters it.
        WeNZMessageHubApiHelper.registerReceiver(this, mGamePadReceiver, gamePadFilter, Context.RECEIVER_NOT_EXPORTED);
        // Bound here and unbound in onDestroy. SetDS4Vibrate relies on this field being non-null.
        mDS4Service = new WeNZDS4Service(this, mHandler);
        mDS4Service.bindService();
        startService(new Intent(this, HeadsetMonitorService.class));

        // Called last, once the views, receiver and services above exist.
        WeNZMessageHub.InitActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see this one, not the launch
        // intent.
        setIntent(intent);
        String dlParams = WeNZMessageHub.resolveDLParam(intent, TAG);
        // A deep-link string is passed to the hub only when one was resolved from the intent.
        if (dlParams != null) {
            WeNZMessageHub.SetDLParamString(dlParams);
        }
        Utils.SendOnNewIntentEvent(intent);
        MSDKPlatform.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MSDKPlatform.onActivityResult(requestCode, resultCode, data);
        // The result also reaches the active recorder when one is set.
        if (IRecorderProtocol.mActiveRecorder != null) {
            IRecorderProtocol.mActiveRecorder.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MSDKPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // MSDK always gets the answer; the runtime permission dialog gets it only when its static
        // instance is set.
        if (RuntimePermissionDialog.mPermissionDialog != null) {
            RuntimePermissionDialog.mPermissionDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down before super.onDestroy: the receiver, the DS4 binding, the gamepad binding,
        // the cellular request and the headset service. DisconnectToGamePad and
        // UnregisterMobileSocket return early when nothing is connected.
        unregisterReceiver(mGamePadReceiver);
        mDS4Service.unbindService();
        DisconnectToGamePad();
        UnregisterMobileSocket();
        stopService(new Intent(this, HeadsetMonitorService.class));
        super.onDestroy();
    }

    /**
     * Opening the asset is the existence test. Any failure counts as missing, and the stream is
     * closed at once.
     */
    private boolean assetExists(String path) {
        try (InputStream in = getAssets().open(path)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void showLoadingAnim() {
        // View changes go through runOnUiThread so that a caller on any thread can use these
        // methods.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideLoadingAnim() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingView.setVisibility(View.GONE);
            }
        });
    }

    /** Gives the engine's view the touch and key focus. */
    public void InitInput() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Key events go to the focused view. Being focusable in touch mode lets the engine
                // view keep focus when the player touches the screen.
                mUnityPlayer.setFocusable(true);
                mUnityPlayer.setFocusableInTouchMode(true);
                mUnityPlayer.requestFocus();
            }
        });
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public String GetNetworkOperatorName() {
        return telephony().getNetworkOperatorName();
    }

    /** The active network as a ConnectivityManager.TYPE_* value, -1 when there is none. */
    public int GetNetworkType() {
        NetworkInfo info = connectivity().getActiveNetworkInfo();
        // A network that exists but is not connected also yields -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public boolean IsUsingVPN() {
        ConnectivityManager cm = connectivity();
        // With no active network the capabilities are null, and the answer is false.
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    /** 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 any other or none, by the SIM's MCC-MNC. */
    public int GetCellularOperatorsType() {
        // Matches the SIM's MCC-MNC string exactly. For example, "46001" returns 2, while an empty
        // or unlisted code returns 0.
        String op = telephony().getSimOperator();
        if (op == null) {
            return 0;
        }
        switch (op) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return 1;
            case "46001": case "46006": case "46009":
                return 2;
            case "46003": case "46005": case "46011":
                return 3;
            default:
                return 0;
        }
    }

    /** Asks for a cellular network beside the active one; BindCellularNetwork then uses it. */
    public void registerMobileSocket() {
        // A second call while a request is registered does nothing, so at most one callback is
        // registered at a time.
        if (mCellularCallback != null) {
            return;
        }
        mCellularCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // The last cellular network to arrive is kept. Its loss clears it, after which
                // BindCellularNetwork(true) fails.
                mCellularNetwork = network;
            }

            @Override
            public void onLost(Network network) {
                mCellularNetwork = null;
            }
        };
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build();
        connectivity().requestNetwork(request, mCellularCallback);
    }

    public boolean BindCellularNetwork(boolean enable) {
        // enable true binds the whole process to the cellular network, and false clears the
        // binding back to the default. With no cellular network yet, true fails without changing
        // the binding.
        if (enable && mCellularNetwork == null) {
            return false;
        }
        return connectivity().bindProcessToNetwork(enable ? mCellularNetwork : null);
    }

    public void UnregisterMobileSocket() {
        if (mCellularCallback == null) {
            return;
        }
        // The process binding is cleared before the callback is removed, so traffic is not left
        // pinned to a network no longer tracked. Both fields reset so that registerMobileSocket
        // can register again.
        connectivity().bindProcessToNetwork(null);
        connectivity().unregisterNetworkCallback(mCellularCallback);
        mCellularCallback = null;
        mCellularNetwork = null;
    }

    /** Saves the encoded image to the gallery and tells the engine how it went. */
    public void saveImageIntoAlbum(byte[] image) {
        ContentValues values = new ContentValues();
        // Naming by the current milliseconds keeps names distinct between saves made more than a
        // millisecond apart.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "Screenshot_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        boolean saved = writeToGallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, null, image);
        // The engine object GameClient gets Screenshot_YES or Screenshot_NO through
        // OnNativeMsgRecv.
        UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", saved ? "Screenshot_YES" : "Screenshot_NO");
    }

    /** Copies a video file to the gallery and tells the engine how it went. */
    public void saveVideoIntoAlbum(String fileName) {
        File file = new File(fileName);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // A path that is not an existing file fails before any gallery entry is made, and the
        // engine gets SaveMediaAlbum_NO.
        boolean saved = file.isFile() && writeToGallery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, file, null);
        UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", saved ? "SaveMediaAlbum_YES" : "SaveMediaAlbum_NO");
    }

    /**
     * Exactly one of source and data is expected, and data wins when both are given. It inserts a
     * gallery entry, then writes the bytes into it. A null insert or any exception gives false.
     */
    private boolean writeToGallery(Uri collection, ContentValues values, File source, byte[] data) {
        try {
            Uri item = getContentResolver().insert(collection, values);
            if (item == null) {
                return false;
            }
            try (OutputStream out = getContentResolver().openOutputStream(item)) {
                if (data != null) {
                    out.write(data);
                } else {
                    Files.copy(source.toPath(), out);
                }
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "save to gallery failed: " + e);
            return false;
        }
    }

    /** The window's brightness on 0-255, else the system's, -1 when unknown. */
    public int getScreenBrightness() {
        float level = getWindow().getAttributes().screenBrightness;
        // screenBrightness is negative when the window sets none, and then the system setting is
        // read. For example, a window level of 0.5 gives round(127.5) = 128.
        if (level >= 0) {
            return Math.round(level * 255);
        }
        return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    /** Sets this window's brightness, level on 0-255. */
    public void SetBrightness(int level) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // The level is clamped to 0-255, then scaled to the 0-1 range the window expects:
                // 300 becomes 1.0, and 128 becomes about 0.502.
                lp.screenBrightness = Math.max(0, Math.min(255, level)) / 255f;
                getWindow().setAttributes(lp);
            }
        });
    }

    public boolean SetClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return false;
        }
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    public String GetTextFromClipboard() {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first clip item is read. coerceToText turns a non-text item, such as a URI or
        // an intent, into text.
        ClipData clip = cm == null ? null : cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        CharSequence text = clip.getItemAt(0).coerceToText(this);
        return text == null ? "" : text.toString();
    }

    /** Asks the system for the permissions through the engine's permission fragment. */
    public void RequestDynamicPermissions(String[] permissions) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reusing the fragment found by tag means repeated calls add only one. commitNow
                // attaches a new fragment before its requestPermissions is called.
                PermissionFragment fragment = (PermissionFragment) getFragmentManager().findFragmentByTag(PERMISSION_FRAGMENT_TAG);
                if (fragment == null) {
                    fragment = new PermissionFragment();
                    getFragmentManager().beginTransaction().add(fragment, PERMISSION_FRAGMENT_TAG).commitNow();
                }
                WeNZMessageHubApiHelper.requestPermissions(fragment, permissions, PERMISSION_REQUEST_CODE);
            }
        });
    }

    /**
     * Vibrates with a pattern of comma-separated durations in milliseconds, alternately off and
     * on, as Vibrator takes them: "0,200,100,200".
     */
    public boolean DeviceVibrate(String pattern) {
        try {
            String[] parts = pattern.split(",");
            long[] timings = new long[parts.length];
            for (int i = 0; i < parts.length; i++) {
                // A value that is not a whole number throws, and the catch below returns false; an
                // empty pattern fails the same way.
                timings[i] = Long.parseLong(parts[i].trim());
            }
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null || !vibrator.hasVibrator()) {
                return false;
            }
            // Repeat index -1 plays the pattern once, so "0,200,100,200" waits 0 ms, vibrates 200,
            // pauses 100 and vibrates 200.
            vibrator.vibrate(VibrationEffect.createWaveform(timings, -1));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "DeviceVibrate " + pattern + ": " + e);
            return false;
        }
    }

    public boolean OpenAppStorePage(String url) {
        try {
            // Only a missing handler is caught, so other exceptions reach the caller.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity for " + url);
            return false;
        }
    }

    /** The paired Bluetooth devices, none when there is no adapter. */
    private Set<BluetoothDevice> bondedDevices() {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // No adapter is treated as no paired devices, so callers just loop over nothing.
        return adapter == null ? Collections.emptySet() : adapter.getBondedDevices();
    }

    /** The bonded gamepad of the vendor BluetoothLeService speaks to, or null. */
    private String findGamePadAddress() {
        for (BluetoothDevice device : bondedDevices()) {
            String name = device.getName();
            // Lower-casing makes the prefix test ignore case. The first matching bonded device
            // wins, and devices without a name are skipped.
            if (name != null && name.toLowerCase().startsWith("gamesir")) {
                return device.getAddress();
            }
        }
        return null;
    }

    public void ConnectToGamePad() {
        // The connection itself happens later, in mGamePadConnection.onServiceConnected.
        // BIND_AUTO_CREATE starts the service if it is not running.
        bindService(new Intent(this, BluetoothLeService.class), mGamePadConnection, Context.BIND_AUTO_CREATE);
    }

    public void DisconnectToGamePad() {
        // Does work only while bound. Clearing the field afterwards also makes VibrateGamePad do
        // nothing.
        if (mGamePadService != null) {
            mGamePadService.disconnect();
            mGamePadService.close();
            unbindService(mGamePadConnection);
            mGamePadService = null;
        }
    }

    public void VibrateGamePad() {
        if (mGamePadService != null) {
            mGamePadService.Alert();
        }
    }

    /** Rumbles the connected DS4 pads: type 0 the left motor, 1 the right one, else both. */
    public void SetDS4Vibrate(int type, int level) {
        for (BluetoothDevice device : bondedDevices()) {
            // A negative DS4 number means the service does not count this bonded device as a DS4
            // pad, so it is skipped.
            if (mDS4Service.getDS4No(device) >= 0) {
                // Type 0 sends (level, 0), type 1 sends (0, level), and any other type sends
                // (level, level). For example, type 2 with level 200 sets both to 200.
                mDS4Service.setMotor(device, type == 1 ? 0 : level, type == 0 ? 0 : level);
            }
        }
    }

    /** Posts a notification with the text after delay seconds; returns its id. */
    public int AddDelayedNotification(String text, int delay) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel with an id that already exists does not add a second one, so this
        // runs on every call.
        nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        Notification notification = new Notification.Builder(this, NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .build();
        // The id is taken now, so the caller gets it at once even though the notification appears
        // later.
        int id = ++mNotificationId;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                nm.notify(id, notification);
            }
        }, Math.max(0, delay) * 1000L);
        return id;
    }

    /** Tells the engine whether a touchscreen reports pressure levels. */
    public void Req3DTouchSupportedInfo() {
        boolean supported = false;
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            if (device != null && device.supportsSource(InputDevice.SOURCE_TOUCHSCREEN)) {
                InputDevice.MotionRange range = device.getMotionRange(MotionEvent.AXIS_PRESSURE);
                // A pressure axis counts only when its range (max minus min) exceeds 1, so a range
                // of exactly 1 means not supported. Any one touchscreen that passes is enough.
                supported |= range != null && range.getRange() > 1f;
            }
        }
        UnityPlayer.UnitySendMessage("GameClient", "OnNativeMsgRecv", "3DTouchSupported_" + (supported ? "YES" : "NO"));
    }

    /** The emulator preset is the lowest quality and frame rate; a device keeps its own (0). */
    public int GetEmulatorQualityLevel() {
        // Returns 1 when Utils.isEmulator says so, else 0. The frame-rate level below follows the
        // same rule.
        return Utils.isEmulator() ? 1 : 0;
    }

    public int GetEmulatorFrameRateLevel() {
        return Utils.isEmulator() ? 1 : 0;
    }

    public int GetEmulatorResolutionHeight() {
        // The shorter screen side is capped at 720, so 1080x2400 gives 720 and 600x1024 gives 600.
        // There is no emulator check here.
        int shortSide = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        return Math.min(720, shortSide);
    }

    public boolean IsSplashPlaying() {
        // Always false when there is no video splash.
        return mSplash != null && !mSplash.getCanStopPainless();
    }

    public boolean UseVideoSplash() {
        return mUseVideoSplash;
    }

    public boolean isGooglePlayServicesAvailable() {
        try {
            // True only when the package com.google.android.gms is installed and enabled; its
            // version is not checked.
            return getPackageManager().getApplicationInfo("com.google.android.gms", 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public long GetFirstInstallTime() {
        try {
            // Milliseconds since the epoch, or 0 when the package lookup fails.
            return getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Adds an event with a reminder minusTime minutes before; returns its id, 0 on failure. */
    public long AddCalendarEvent(String title, String description, long timeMillis, long allDay, int minusTime) {
        try (Cursor c = getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            // The event goes to the first calendar the provider returns. With none, 0 is returned.
            if (c == null || !c.moveToFirst()) {
                return 0;
            }
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, c.getLong(0));
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, description);
            event.put(CalendarContract.Events.DTSTART, timeMillis);
            // End equals start, so the event has no duration. Any non-zero allDay means all day.
            event.put(CalendarContract.Events.DTEND, timeMillis);
            event.put(CalendarContract.Events.ALL_DAY, allDay != 0 ? 1 : 0);
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri uri = getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
            if (uri == null) {
                return 0;
            }
            long id = ContentUris.parseId(uri);
            ContentValues reminder = new ContentValues();
            reminder.put(CalendarContract.Reminders.EVENT_ID, id);
            // The reminder fires minusTime minutes before the start. Its insert result is not
            // checked, so the event id is returned once the event exists.
            reminder.put(CalendarContract.Reminders.MINUTES, minusTime);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
            return id;
        } catch (Exception e) {
            Log.e(TAG, "AddCalendarEvent: " + e);
            return 0;
        }
    }

    public boolean DeleteCalendarEvent(int eventId) {
        try {
            // True when at least one row was deleted, so an unknown id gives false.
            return getContentResolver().delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null) > 0;
        } catch (Exception e) {
            Log.e(TAG, "DeleteCalendarEvent: " + e);
            return false;
        }
    }

    /** The id of the event with this title and description, 0 when there is none. */
    public int QueryCalendarEvents(String title, String description) {
        try (Cursor c = getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID},
                CalendarContract.Events.TITLE + "=? AND " + CalendarContract.Events.DESCRIPTION + "=?",
                new String[]{title, description}, null)) {
            // With several matches, the first row's id is returned. Title and description must
            // both match exactly.
            return c != null && c.moveToFirst() ? c.getInt(0) : 0;
        } catch (Exception e) {
            Log.e(TAG, "QueryCalendarEvents: " + e);
            return 0;
        }
    }

    /** Creates the force file the hub's CrashSight sampling reads, so this user is always chosen. */
    public void forceInitCrashSight() {
        try {
            // getExternalFilesDir creates the Config folder as needed, and createNewFile leaves an
            // existing file alone, so repeated calls change nothing.
            new File(getExternalFilesDir("Config"), "force_enable_crashsight.codm.dat").createNewFile();
        } catch (Exception e) {
            Log.e(TAG, "forceInitCrashSight: " + e);
        }
    }

    public boolean isFoldableDevice() {
        // Judged only by whether the system lists the hinge-angle sensor feature.
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE);
    }
}
