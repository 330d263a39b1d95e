/*
 * Static helpers link the Unity-hosted activity to Android services. They keep the screen in
 * landscape, forward launch or new-intent URIs to a Unity scene object as "type|data" messages,
 * open store and settings screens with fallbacks, report notification permission and the operator
 * name, and guess whether the device is an emulator. Every helper reaches the activity through
 * UnityPlayer.currentActivity, so it must be set before any call. The only shared state is the
 * cached awake intent: new intents overwrite it, and the launch-scheme getter fills it lazily from
 * the activity.
 */
package com.tencent.codm.launcher;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import com.unity3d.player.UnityPlayer;

public class Utils {
  /**
   * Last intent delivered to the activity. It stays null until SendOnNewIntentEvent runs or
   * getLaunchURLScheme falls back to the activity's own launch intent.
   */
  static Intent awakeIntent;

  /**
   * Requests landscape only when the configuration is not already landscape, so a call while in
   * landscape does nothing.
   */
  public static void restoreOrientation() {
    if (!isCorrectOrientation()) {
      UnityPlayer.currentActivity.setRequestedOrientation(
          ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
  }

  // True when the current configuration is landscape.
  public static boolean isCorrectOrientation() {
    Configuration config = UnityPlayer.currentActivity.getResources().getConfiguration();
    return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  /**
   * Stores the intent before building the event, so getLaunchURLScheme reads this intent rather
   * than the original launch intent. If the intent has no data, the payload is "ON_SCHEME_CALL|".
   */
  public static void SendOnNewIntentEvent(Intent intent) {
    Utils.awakeIntent = intent;
    print("SendOnNewIntentEvent");
    SendUnityEvent("ON_SCHEME_CALL", getLaunchURLScheme());
  }

  private static void SendUnityEvent(String eventType, String eventData) {
    if (eventType == null || eventType.equals("")) return;

    UnityPlayer.UnitySendMessage(
        "AndroidAndIPhoneEventObserver",
        "onReceiveEvent",
        String.format("%s|%s", eventType, eventData == null ? "" : eventData));
  }

    private static String getURLSchemeFromIntent(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            String uri = data.toString().replace("?", "&");
            print(String.format("urlscheme %s", uri));
            return uri;
        }
        return null;
    }

    /**
     * Once filled, the cached intent is reused by later calls until SendOnNewIntentEvent replaces
     * it.
     */
    public static String getLaunchURLScheme() {
        if (awakeIntent == null) {
            awakeIntent = UnityPlayer.currentActivity.getIntent();
        }
        return getURLSchemeFromIntent(awakeIntent);
    }

  /**
   * Tries the market: scheme first. If no app handles it, ActivityNotFoundException leads to the
   * https store page for the same package. The second start is not wrapped, so an exception from
   * it reaches the caller.
   */
  public static void installPlayService() {
    Activity context = UnityPlayer.currentActivity;
    try {
      String url = String.format("market://details?id=%s", "com.google.android.gms");
      print(String.format("[gms] start intent %s", url));
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    } catch (android.content.ActivityNotFoundException ex) {
      String url =
          String.format("https://play.google.com/store/apps/details?id=%s", "com.google.android.gms");
      print(String.format("[gms] start intent %s", "com.google.android.gms"));
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
  }

  /**
   * Returns true if any build-property check matches, if the network operator name equals
   * "android" ignoring case, or if no activity resolves a dial intent. Each check is logged first,
   * then the same expressions are evaluated again in a short-circuit chain. The logged
   * canResolveIntent line prints the negated value, so true there means no dialer was found.
   */
  public static boolean isEmulator() {
    Activity context = UnityPlayer.currentActivity;
    Intent dial = new Intent();
    dial.setData(Uri.parse("tel:123456"));
    dial.setAction(Intent.ACTION_DIAL);
    boolean canResolveIntent = (dial.resolveActivity(context.getPackageManager()) != null);
    print(String.format("generic:%b", Build.FINGERPRINT.startsWith("generic")));
    print(String.format("vbox:%b", Build.FINGERPRINT.toLowerCase().contains("vbox")));
    print(String.format("test-keys:%b", Build.FINGERPRINT.toLowerCase().contains("test-keys")));
    print(String.format("google_sdk:%b", Build.MODEL.contains("google_sdk")));
    print(String.format("Emulator:%b", Build.MODEL.contains("Emulator")));
    print(String.format("android:%b", Build.SERIAL.equalsIgnoreCase("android")));
    print(String.format("x86:%b", Build.MODEL.contains("Android SDK built for x86")));
    print(String.format("Genymotion:%b", Build.MANUFACTURER.contains("Genymotion")));
    print(String.format("BRAND generic:%b", Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")));
    print(String.format("google_sdk product:%b", "google_sdk".equals(Build.PRODUCT)));
    print(String.format("TelephonyManager:%b", ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName().toLowerCase().equals("android")));
    print(String.format("canResolveIntent:%b", !canResolveIntent));
    return Build.FINGERPRINT.startsWith("generic")
        || Build.FINGERPRINT.toLowerCase().contains("vbox")
        || Build.FINGERPRINT.toLowerCase().contains("test-keys")
        || Build.MODEL.contains("google_sdk")
        || Build.MODEL.contains("Emulator")
        || Build.SERIAL.equalsIgnoreCase("android")
        || Build.MODEL.contains("Android SDK built for x86")
        || Build.MANUFACTURER.contains("Genymotion")
        || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
        || "google_sdk".equals(Build.PRODUCT)
        || ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName().toLowerCase().equals("android")
        || !canResolveIntent;
  }

  /**
   * Pairs each availability state with an integer code; value() returns it, for example -2 for
   * MISSING.
   */
  enum GoogleServiceState {
    INVALID(-3),
    MISSING(-2),
    DISABLED(-1),
    AVAILABLE(0),
    UPDATE_REQUIRED(1),
    UPDATING(2);

    private final int value;

    private GoogleServiceState(int v) {
      this.value = v;
    }

    public int value() {
      return value;
    }
  }

  enum MobileNetworkType {
    TYPE_UNKNOWN,
    TYPE_2G,
    TYPE_3G,
    TYPE_4G,
    TYPE_WiFi
  }

    static Activity getContext()
    {
        return UnityPlayer.currentActivity;
    }

    /**
     * A null or empty operator name is replaced by "Unknown". The SIM operator name is only
     * logged, never returned.
     */
    public static String getNetworkOperatorName() {
        Activity mainActivity = Utils.getContext();
        TelephonyManager telephoneManager = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = telephoneManager.getNetworkOperatorName();
        if (operatorName == null || operatorName.length() == 0) {
            operatorName = "Unknown";
        }
        print(String.format("operator_name<%s> sim_operator_name<%s>", operatorName, telephoneManager.getSimOperatorName()));
        return operatorName;
    }

  public static boolean isUserNotificationEnabled() {
    print("CALL isUserNotificationEnabled");
    boolean areNotificationsEnabled;
    // From API level N onward the notification manager answers.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      areNotificationsEnabled = ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
    } else {
      // Below N the reflective op check is used, and it yields false on any reflection failure.
      areNotificationsEnabled = isUserNotificationEnabled_lower();
    }
    print(String.format(">> isUserNotificationEnabled = %s", areNotificationsEnabled));
    return areNotificationsEnabled;
  }

  // Queries the hidden AppOpsManager notification op through reflection.
  private static boolean isUserNotificationEnabled_lower() {
    print("CALL isUserNotificationEnabled_lower");
    AppOpsManager ops = (AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE);
    try {
      // Looks up the hidden checkOpNoThrow(int, int, String) method and the static
      // OP_POST_NOTIFICATION field. For a static field, field.get ignores its argument.
      Class appOpsClass = Class.forName(AppOpsManager.class.getName());
      Method method = appOpsClass.getMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
      Field field = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
      int value = (int) field.get(Integer.class);
      // Checks the op for this app's uid and package name; only MODE_ALLOWED counts as enabled.
      int mode = ((Integer) method.invoke(ops, value, getContext().getApplicationInfo().uid, getContext().getPackageName()));
      return mode == AppOpsManager.MODE_ALLOWED;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Opens the notification settings screen with package and uid extras. If no activity handles
   * that action, it falls back to the application details screen for this package.
   */
  public static void openAppSettings() {
    print("CALL openAppSettings");
    try {
      Intent intent = new Intent();
      intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
      intent.putExtra("app_package", getContext().getPackageName());
      intent.putExtra("app_uid", getContext().getApplicationInfo().uid);
      getContext().startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
      intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
      getContext().startActivity(intent);
    }
  }

  /**
   * Every log line goes out at info level under the tag "Utils".
   */
  private static void print(String txt) {
    String tag = "Utils";
    Log.i(tag, txt);
  }
}
