/*
 * Calls each group of engine bridge statics, mostly on WeNZMessageHub and Utils, with the game
 * activity started under Robolectric. It checks what the engine would see: return values,
 * UnityPlayer.messages lines, activities and services the game started, and the state of shadowed
 * system services. Each test first sets the shadow state it needs, such as telephony values,
 * granted permissions or notification settings. UnityPlayer.messages is cleared in launchGame, so
 * lastMessage reflects only the current test.
 */
package com.tencent.tmgp.cod;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.View;

import com.tencent.codm.launcher.Utils;
import com.tencent.tmgp.headphonedetectlib.AudioSetStatus;
import com.tencent.tmgp.cod.gamepad.BluetoothLeService;
import com.tencent.tmgp.headphonedetectlib.HeadsetMonitorService;
import com.unity3d.player.SplashScreenManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.VideoSplashscreen;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Each group of engine bridge calls, made as the engine calls them, with the game activity up. */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CODMainActivity game;

    @Before
    public void launchGame() {
        game = TestCODMApplication.startGame().get();
        UnityPlayer.messages.clear();
    }

    private String lastMessage() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    @Test
    public void loadingOverlayAndInput() {
        WeNZMessageHub.ShowLoadingAnim();
        // The overlay is the first child of the content view; its own first child is the part
        // whose visibility follows the loading animation.
        View overlay = ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(View.VISIBLE, ((android.view.ViewGroup) overlay).getChildAt(0).getVisibility());
        // HideLoadingAnim answers with the string "true", not a boolean.
        assertEquals("true", WeNZMessageHub.HideLoadingAnim());
        assertEquals(View.GONE, ((android.view.ViewGroup) overlay).getChildAt(0).getVisibility());
        WeNZMessageHub.InitUnityInput();
        // InitUnityInput moves focus onto that overlay view.
        assertTrue(overlay.isFocused());
    }

    @Test
    public void deviceRankAndLoad() {
        // The shipped white list rates this host's brand and model "verylow", no auto-adjust.
        assertEquals(2, WeNZMessageHub.RankDevice());
        assertFalse(WeNZMessageHub.acceptAutoAdjustGraphicsSettings);
        // getRamSize returns a decimal string; a non-numeric one would make parseInt throw.
        assertTrue(Integer.parseInt(WeNZMessageHub.getRamSize()) > 0);
        assertFalse(WeNZMessageHub.GetMaxCPUFreq().isEmpty());
        assertTrue(WeNZMessageHub.getFrameRate() > 0);
        assertFalse(WeNZMessageHub.CheckCompass());
    }

    @Test
    public void networkAndTelephony() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperatorName("Carrier A");
        shadowOf(tm).setSimOperator("46001");
        // The operator name comes straight from the telephony shadow set above.
        assertEquals("Carrier A", WeNZMessageHub.GetTelecomInfo());
        assertEquals(2, WeNZMessageHub.GetCellularOperatorsType());
        // Robolectric's default active network is mobile; clearing it below gives -1.
        assertEquals(ConnectivityManager.TYPE_MOBILE, WeNZMessageHub.GetNetworkType());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(-1, WeNZMessageHub.GetNetworkType());
        assertFalse(WeNZMessageHub.IsUsingWifi());
        // No cellular network comes up here: binding to it is refused.
        WeNZMessageHub.registerMobileSocket();
        assertFalse(WeNZMessageHub.BindCellularNetwork(true));
        WeNZMessageHub.UnregisterMobileSocket();
        // With no device id available the bridge returns an empty string, not null.
        assertEquals("", WeNZMessageHub.getIMEI());
    }

    @Test
    public void screen() {
        assertTrue(WeNZMessageHub.SetBrightness(128));
        assertEquals(128, WeNZMessageHub.GetBrightness());
        // 128 on the 0–255 brightness scale becomes 128/255 ≈ 0.502 in the window's 0–1
        // screenBrightness.
        assertEquals(0.502f, game.getWindow().getAttributes().screenBrightness, 0.001f);
        assertTrue(WeNZMessageHub.GetMaxRefreshRate() > 0);
        WeNZMessageHub.ModifyPreferredDisplayModeMax();
        assertFalse(WeNZMessageHub.isFoldableDevice());
    }

    @Test
    public void clipboard() {
        // An empty clipboard reads as "", not null.
        assertEquals("", WeNZMessageHub.GetClipboard());
        assertTrue(WeNZMessageHub.SetClipboard("invite 1234"));
        assertEquals("invite 1234", WeNZMessageHub.GetClipboard());
    }

    @Test
    public void permissions() {
        // An empty list requests nothing, so no permission activity starts.
        WeNZMessageHub.RequestDynamicPermissions("");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        // Through the engine's permission fragment, as the system's permission request.
        WeNZMessageHub.RequestDynamicPermissions(Manifest.permission.RECORD_AUDIO + ";" + Manifest.permission.CAMERA);
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(game).getNextStartedActivity();
        // The semicolon-separated string is split into the permission array in its given order.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));

        // 2 is answered while the permission is not granted and 0 once it is;
        // CheckPermissionsState answers each array entry in place.
        assertEquals(2, WeNZMessageHub.CheckPermissionState(Manifest.permission.RECORD_AUDIO));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(0, WeNZMessageHub.CheckPermissionState(Manifest.permission.RECORD_AUDIO));
        assertArrayEquals(new boolean[]{true, false}, WeNZMessageHub.CheckPermissionsState(
                new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}));
        WeNZMessageHub.gotoPermission(Manifest.permission.CAMERA);
        // gotoPermission opens the app's details page in settings rather than the runtime dialog.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider's enabled state is toggled to show isLocationServiceEnable following
        // it: off gives false, on gives true.
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        assertFalse(WeNZMessageHub.isLocationServiceEnable());
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        assertTrue(WeNZMessageHub.isLocationServiceEnable());
        assertTrue(WeNZMessageHub.AreNotificationsEnabled());
    }

    @Test
    public void vibration() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // A pattern with non-numeric entries is refused before the vibrator starts; numeric
        // comma-separated timings start it.
        assertFalse(WeNZMessageHub.DeviceVibrate("short,long"));
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(WeNZMessageHub.DeviceVibrate("0,200,100,300"));
        assertTrue(shadowOf(vibrator).isVibrating());
        WeNZMessageHub.VibrateDeviceAndroid(50, 100);
        // The shadow records the first argument, 50 ms, as the vibration length.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void storeAndSettingsPages() {
        // An empty URL is refused; a market URL becomes the started intent's data unchanged.
        assertFalse(WeNZMessageHub.OpenAppStorePage(""));
        assertTrue(WeNZMessageHub.OpenAppStorePage("market://details?id=x"));
        assertEquals("market://details?id=x", shadowOf(game).getNextStartedActivity().getDataString());
        Utils.installPlayService();
        assertEquals("market://details?id=com.google.android.gms", shadowOf(game).getNextStartedActivity().getDataString());
        Utils.openAppSettings();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(game).getNextStartedActivity().getAction());
        // Google Play services report unavailable under Robolectric.
        assertFalse(WeNZMessageHub.isGooglePlayServicesAvailable());
        assertTrue(Utils.isUserNotificationEnabled());
        // isUserNotificationEnabled follows the NotificationManager's enabled flag, true by
        // default.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertFalse(Utils.isUserNotificationEnabled());
        // No operator name is set in this test, so the fallback "Unknown" comes back.
        assertEquals("Unknown", Utils.getNetworkOperatorName());

        // setQualifiers changes the configuration's orientation; landscape counts as correct,
        // portrait not.
        RuntimeEnvironment.setQualifiers("land");
        assertTrue(Utils.isCorrectOrientation());
        RuntimeEnvironment.setQualifiers("port");
        assertFalse(Utils.isCorrectOrientation());
        // After the portrait change, restoreOrientation requests landscape on the game activity.
        Utils.restoreOrientation();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());

        Utils.SendOnNewIntentEvent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?codmtype=3")));
        assertEquals("game://open&codmtype=3", Utils.getLaunchURLScheme());
        assertEquals("AndroidAndIPhoneEventObserver.onReceiveEvent(ON_SCHEME_CALL|game://open&codmtype=3)", lastMessage());
    }

    @Test
    public void localNotificationAfterItsDelay() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = WeNZMessageHub.addNotification("Reward ready", 2);
        // After 1 of the 2 seconds nothing is posted; after the second second the notification is
        // there under the returned id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(nm).getNotification(id));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Notification posted = shadowOf(nm).getNotification(id);
        assertEquals("Reward ready", posted.extras.getString(Notification.EXTRA_TEXT));
        WeNZMessageHub.RemoveNotification(id);
        WeNZMessageHub.RemoveAllNotifications();
    }

    @Test
    public void gamepadsAnswerAsAbsentDevices() {
        // SDK 35: the vendor pad's connect path is off, as the hub says.
        assertEquals(-1, WeNZMessageHub.ConnectToGamePad());
        game.ConnectToGamePad();
        shadowOf(Looper.getMainLooper()).idle();
        // With no pad connected, vibrate and disconnect return 0 and SetDS4Vibrate returns without
        // error.
        assertEquals(0, WeNZMessageHub.VibrateGamePad());
        assertEquals(0, WeNZMessageHub.DisconnectToGamePad());
        WeNZMessageHub.SetDS4Vibrate(2, 200);
    }

    @Test
    public void gamepadServicesReleaseTheirBindings() throws Exception {
        // A DS4 binding that has not connected yet is bound once and released.
        int[] binds = new int[2];
        // The wrapper counts bind and unbind calls instead of reaching the system, so only the
        // service's own bookkeeping is tested.
        Context context = new ContextWrapper(game) {
            @Override
            public boolean bindService(Intent service, ServiceConnection conn, int flags) {
                binds[0]++;
                return true;
            }

            @Override
            public void unbindService(ServiceConnection conn) {
                binds[1]++;
            }
        };
        WeNZDS4Service ds4 = new WeNZDS4Service(context, null);
        ds4.bindService();
        ds4.bindService();
        ds4.unbindService();
        // Two binds and one unbind count {1, 1}: the second bind is not repeated while the first
        // is pending, and the unbind releases that one binding.
        assertArrayEquals(new int[]{1, 1}, binds);

        // The vendor pad unbinds while an alert waits for a read completion that never comes.
        BluetoothLeService pad = Robolectric.setupService(BluetoothLeService.class);
        assertTrue(pad.init());
        assertTrue(pad.connect("00:11:22:33:AA:BB"));
        pad.Alert();
        Thread unbind = new Thread(new Runnable() {
            @Override
            public void run() {
                pad.onUnbind(null);
            }
        });
        unbind.start();
        // join is bounded to 5 seconds so a hang fails the isAlive check instead of blocking the
        // run.
        unbind.join(5000);
        assertFalse(unbind.isAlive());
    }

    @Test
    public void videoSplashKeepsItsFrameAndOnePlayer() {
        VideoSplashscreen splash = new VideoSplashscreen(game, SplashScreenManager.ScaleMode.Fit, true);
        ((android.view.ViewGroup) game.findViewById(android.R.id.content)).addView(splash);
        SurfaceHolder holder = splash.getHolder();
        splash.surfaceCreated(holder);
        // The first player is kept through reflection so its state can be checked after the
        // surface is recreated.
        MediaPlayer first = ReflectionHelpers.getField(splash, "mMediaPlayer");
        // The surface size arrives before the video's.
        splash.surfaceChanged(holder, 0, 1080, 1920);
        // Even before the video's size is known, the 1080×1920 surface must give the view a
        // nonzero width and height.
        assertNotEquals(0, splash.getLayoutParams().width);
        assertNotEquals(0, splash.getLayoutParams().height);
        // The surface is destroyed and made again, as when the app goes to the background.
        splash.surfaceDestroyed(holder);
        splash.surfaceCreated(holder);
        // The first player was released (state END), so recreating the surface leaves only one
        // live player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void filesAndMedia() throws Exception {
        // A missing name gives null rather than throwing.
        assertNull(WeNZMessageHub.ReadAllBytes("no-such-file"));
        assertTrue(new String(WeNZMessageHub.ReadAllBytes("MSDKConfig.ini")).startsWith("APPSFLYER_APP_KEY_ANDROID"));
        String dir = game.getFilesDir().getPath() + "/";
        // The leading ':' is not part of the written file's name, which is DeviceWhiteList.xml in
        // dir.
        WeNZMessageHub.CopyBankFromApk(":DeviceWhiteList.xml", dir);
        assertTrue(Files.readString(new File(dir, "DeviceWhiteList.xml").toPath()).contains("<devicerank>"));
        // The same number as the package version code checked in packageFacts.
        assertEquals(12788, WeNZMessageHub.GetObbVersion());
        long available = WeNZMessageHub.GetAvailableDiskSpaceInBytes(dir);
        assertTrue(0 < available && available <= WeNZMessageHub.GetTotalDiskSpaceInBytes(dir));
        WeNZMessageHub.SaveVideoIntoAlbum(dir + "missing.mp4");
        assertEquals("GameClient.OnNativeMsgRecv(SaveMediaAlbum_NO)", lastMessage());
        WeNZMessageHub.SaveImageIntoAlbum(new byte[]{1, 2, 3});
        // Three arbitrary bytes still produce a Screenshot_ message; only its prefix is checked.
        assertTrue(lastMessage().startsWith("GameClient.OnNativeMsgRecv(Screenshot_"));
    }

    @Test
    public void calendar() {
        long id = WeNZMessageHub.AddCalendarEvent("Season", "20:00", 1767225600000L, 0, 15);
        // A positive id marks a created event; QueryCalendarEvents finds it again by the same
        // title and time text.
        assertTrue(id > 0);
        assertEquals(id, WeNZMessageHub.QueryCalendarEvents("Season", "20:00"));
        // The id is narrowed to int for deletion, which holds while ids stay below
        // Integer.MAX_VALUE.
        assertTrue(WeNZMessageHub.DeleteCalendarEvent((int) id));
        assertEquals(0, WeNZMessageHub.QueryCalendarEvents("Season", "20:00"));
        // An id with no event behind it gives false rather than an error.
        assertFalse(WeNZMessageHub.DeleteCalendarEvent((int) id + 1));
    }

    @Test
    public void deepLinksAndInstallAttribution() {
        // A link without codmtype resolves to null.
        assertNull(WeNZMessageHub.resolveDLParam(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?param=x")), "t"));
        // With codmtype present the whole query comes back, percent-encoding kept as is (a%20b
        // stays encoded).
        assertEquals("codmtype=4&param=y&extsite=a%20b", WeNZMessageHub.resolveDLParam(
                new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?codmtype=4&param=y&extsite=a%20b")), "t"));
        // Clears the stored deep-link string before the install data is given.
        WeNZMessageHub.ClearDLParamString();
        Map<String, Object> install = new HashMap<>();
        install.put("codmtype", "1");
        install.put("media_source", "ads");
        // The conversion listener gets the install map directly; only codmtype is kept, written as
        // key=value followed by '&', and media_source is dropped.
        WeNZMessageHub.conversionDataListener.onConversionDataSuccess(install);
        assertEquals("codmtype=1&", WeNZMessageHub.GetInstallParamString());
        // SetDLParamString and GetDLParamString round-trip the string unchanged.
        WeNZMessageHub.SetDLParamString("codmtype=0&param=team");
        assertEquals("codmtype=0&param=team", WeNZMessageHub.GetDLParamString());
        assertNull(WeNZMessageHub.resolveDomain("x"));
        assertNotNull(WeNZMessageHub.GetAppsflyerUID());
    }

    @Test
    public void packageFacts() {
        assertEquals(app.getPackageName(), WeNZMessageHub.getPackageName());
        assertEquals(12788, WeNZMessageHub.getPackageVersionCode());
        WeNZMessageHub.setInstallerPackageName(app.getPackageName(), "com.android.vending");
        // The installer set through the bridge is read back for the same package.
        assertEquals("com.android.vending", WeNZMessageHub.getInstallerPackageName(app.getPackageName()));
        assertEquals("d", WeNZMessageHub.readFromACT(app, "IMSDK_GAME_ACTIVITY_CLASSNAME", "d"));
        // A null context gives the supplied default 0.
        assertEquals(0, WeNZMessageHub.readFromAppLN(null, "ObbNum", 0));
        // UseObb answers false despite the default true, so a stored value is read rather than the
        // default.
        assertFalse(WeNZMessageHub.readFromAppLN(app, "UseObb", true));
        assertTrue(WeNZMessageHub.GetFirstInstallTime() >= 0);
    }

    @Test
    public void crashSampling() {
        // A sampling threshold of 0 in the player preferences makes this device not a target user.
        app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).edit()
                .putInt("CRASH_SIGHT_THRESHOLD_NUMBER", 0).commit();
        assertFalse(WeNZMessageHub.GetCrashSightIsTargetUserInternal());
        WeNZMessageHub.ForceInitCrashSight();
        // ForceInitCrashSight leaves a marker file in the external Config directory.
        assertTrue(new File(app.getExternalFilesDir("Config"), "force_enable_crashsight.codm.dat").exists());
        try {
            WeNZMessageHub.WGThrowException("NullReference", "at Game.Update()\n");
            // fail() throws AssertionError, an Error the catch below does not take, so a call that
            // returns normally fails the test.
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("[C# Exception: NullReference]"));
            // The message wraps the exception name, and the first frame's file name is rewritten
            // to start with [SSGamePluginManager.java:.
            assertTrue(e.getStackTrace()[0].getFileName().startsWith("[SSGamePluginManager.java:"));
        }
    }

    @Test
    public void splashAndEmulatorPresets() {
        assertFalse(WeNZMessageHub.UseVideoSplash());
        assertFalse(WeNZMessageHub.IsSplashPlaying());
        WeNZMessageHub.Req3DTouchSupportedInfo();
        // The 3D touch query is answered by message, not by return value.
        assertEquals("GameClient.OnNativeMsgRecv(3DTouchSupported_NO)", lastMessage());
        assertEquals(1, WeNZMessageHub.GetEmulatorQualityLevel());
        assertEquals(1, WeNZMessageHub.GetEmulatorFrameRateLevel());
        assertTrue(WeNZMessageHub.GetEmulatorResolutionHeight() <= 720);
    }

    @Test
    public void headsetState() {
        // Starting the game started HeadsetMonitorService; setupService then runs it here, since
        // Robolectric does not run started services itself.
        assertEquals(HeadsetMonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        HeadsetMonitorService service = Robolectric.setupService(HeadsetMonitorService.class);
        assertEquals(AudioSetStatus.kStatusSpeaker, AudioSetStatus.GetAudioSetStatus());
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // Every looper Robolectric knows is idled so the plug broadcast is delivered wherever its
        // receiver runs.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        assertEquals(AudioSetStatus.kStatusWiredHeadphone, AudioSetStatus.GetAudioSetStatus());
        service.onDestroy();
    }
}
