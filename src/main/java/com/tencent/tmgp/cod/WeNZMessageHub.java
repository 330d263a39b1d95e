/*
 * Bridges game code to Android through static methods. Many of them forward to the CODMainActivity
 * stored by InitActivity, while others query the platform, /proc and /sys files, package meta-data
 * or assets directly, and two report failure back with UnityPlayer.UnitySendMessage. InitActivity
 * must run first, because many methods dereference that activity without a null check. Deep-link
 * and install parameters are kept in static strings, filled by the AppsFlyer listener or
 * SetDLParamString, while resolveDLParam builds one from an intent. A device whitelist asset is
 * parsed into whiteList for RankDevice, display-mode methods choose and post a preferred refresh
 * rate, and a sampling decision is computed once and cached.
 */
package com.tencent.tmgp.cod;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WeNZMessageHub {
    private static final String TAG = "MessageHub";
    /**
     * Single shared instance created when the class loads; its only instance field is
     * mCurrentActivity, so every static method reaches the activity through it.
     */
    private static WeNZMessageHub sInstance = new WeNZMessageHub();

    /**
     * Returns the text "true" or "false" rather than a boolean; "false" means no activity has been
     * registered through InitActivity, and nothing is shown.
     */
    public static String ShowLoadingAnim() {
        Log.i(TAG, "ShowLoadingAnim");
        if (sInstance.mCurrentActivity != null) {
            Log.i(TAG, "ShowLoadingAnim true");
            sInstance.mCurrentActivity.showLoadingAnim();
            return "true";
        } else {
            return "false";
        }
    }

    /**
     * Mirror of ShowLoadingAnim with the same string results and the same dependence on a
     * registered activity.
     */
    public static String HideLoadingAnim() {
        Log.i(TAG, "HideLoadingAnim");
        if (sInstance.mCurrentActivity != null) {
            Log.i(TAG, "HideLoadingAnim true");
            sInstance.mCurrentActivity.hideLoadingAnim();
            return "true";
        } else {
            return "false";
        }
    }


    /**
     * No code here clears these flags once they are set, so only the first callback of each kind
     * fills its string; ClearDLParamString resets the strings but leaves the flags alone.
     */
    private static boolean mParamDLSetFlag = false;
    private static boolean mParamInstallSetFlag = false;
    /**
     * Both strings stay null until a callback or SetDLParamString stores one, and they are read
     * back through GetDLParamString and GetInstallParamString.
     */
    private static String mDeepLinkParamStr = null;
    private static String mInstallParamStr = null;

    /**
     * Selects which string SetParamString and SetParamStringFromObj fill; any other value leaves
     * all state unchanged.
     */
    private static final int PARAM_TYPE_DL = 0;
    private static final int PARAM_TYPE_INSTALL = 1;

    /**
     * Keeps only the "codmtype" and "param" keys with non-empty values. Each is emitted as
     * key=value followed by "&". For example {codmtype:"2", param:"x"} gives "codmtype=2&param=x&"
     * or the reverse order, because map iteration order is not fixed. An empty result means
     * neither key was usable. A null value for one of those keys throws here, unlike the Object
     * variant.
     */
    private static String BuildParamString(Map<String, String> data) {
        String paramStr = "";
        for (String attrName : data.keySet()) {
            String value = data.get(attrName);
            if ((attrName.equals(DL_TYPE_KEY) ||
                    attrName.equals("param") ) && value.length() != 0) {
                paramStr = paramStr + attrName + "=";
                paramStr = paramStr + data.get(attrName) + "&";
            }
        }

        return paramStr;
    }

    /**
     * Uses the same key filter as BuildParamString, but each value comes from toString(), and a
     * null value counts as empty and is skipped, so null entries never throw here. Example:
     * {codmtype:5, param:null, media_source:"x"} gives "codmtype=5&".
     */
    private static String BuildParamStringFromObj(Map<String, Object> data) {
        String paramStr = "";
        for (String attrName : data.keySet()) {
            Object oVal = data.get(attrName);
            String value = (oVal != null ? oVal.toString() : "");
            if ((attrName.equals(DL_TYPE_KEY) ||
                    attrName.equals("param") ) && value.length() != 0) {
                paramStr = paramStr + attrName + "=";
                paramStr = paramStr + value + "&";
            }
        }

        return paramStr;
    }

    /**
     * Stores the built string and raises the matching flag even when the string is empty, so an
     * empty first callback still blocks later ones. Deep-link strings get every whitespace
     * character replaced by "+", so "param=a b&" becomes "param=a+b&", while install strings are
     * stored unchanged.
     */
    private static void SetParamStringFromObj(Map<String, Object> data, int type){
        String paramStr = BuildParamStringFromObj(data);
        if (type == PARAM_TYPE_INSTALL) {
            mParamInstallSetFlag = true;
            mInstallParamStr = paramStr;
            Log.d(TAG, "Constructed InstallParamStr From AF: " + mInstallParamStr);
        } else if (type == PARAM_TYPE_DL) {
            mParamDLSetFlag = true;
            mDeepLinkParamStr = paramStr.replaceAll("\\s", "+");
            Log.d(TAG, "Constructed DeepLinkParamStr From AF: " + mDeepLinkParamStr);
        }
    }

    /**
     * String-map twin of SetParamStringFromObj with the same flag and whitespace handling. It goes
     * through BuildParamString, so a null value for codmtype or param throws before any state
     * changes.
     */
    private static void SetParamString(Map<String, String> data, int type){
        String paramStr = BuildParamString(data);
        if (type == PARAM_TYPE_INSTALL) {
            mParamInstallSetFlag = true;
            mInstallParamStr = paramStr;
            Log.d(TAG, "Constructed InstallParamStr From AF: " + mInstallParamStr);
        } else if (type == PARAM_TYPE_DL){
            mParamDLSetFlag = true;
            mDeepLinkParamStr = paramStr.replaceAll("\\s","+");
            Log.d(TAG, "Constructed DeepLinkParamStr From AF: " + mDeepLinkParamStr);
        }
    }

    /**
     * Overwrites the deep-link string as given, with no whitespace rewrite and without touching
     * mParamDLSetFlag. While that flag is clear, a later onAppOpenAttribution can still replace
     * this value.
     */
    public static void SetDLParamString(String param){
        mDeepLinkParamStr = param;
        Log.d(TAG, "Obtained DeepLinkParamStr From Intent: " + mDeepLinkParamStr);
    }

    /**
     * Nulls both strings but leaves the flags as they are, so a kind whose callback has already
     * fired will not be refilled by later callbacks.
     */
    public static void ClearDLParamString(){
        Log.d(TAG, "Clear InstallParamStr and DeepLinkParamStr");
        mDeepLinkParamStr = null;
        mInstallParamStr = null;
    }

    /**
     * Public AppsFlyer listener. Install conversion data goes to the install string and app-open
     * attribution goes to the deep-link string, each only while its flag is still clear.
     */
    public static AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {

        @Override
        public void onConversionDataSuccess(Map<String, Object> data) {
            Log.d(TAG, "onConversionDataSuccess invoked");
            if(!mParamInstallSetFlag){
                SetParamStringFromObj(data, PARAM_TYPE_INSTALL);
            }
        }

        // A failure leaves the install string and flag untouched, so a later success can still
        // fill them.
        @Override
        public void onConversionDataFail(String errorMessage) {

        }

        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {
            Log.d(TAG, "onAppOpenAttribution invoked");
            if (!mParamDLSetFlag){
                SetParamString(attributionData, PARAM_TYPE_DL);
            }
        }

        // Only logs; the deep-link state stays as it was.
        @Override
        public void onAttributionFailure(String errorMessage) {
            Log.d(TAG, "onAttributionFailure");
        }
    };

    /**
     * Serves both as a map key kept by the BuildParamString methods and as the URI query parameter
     * read by resolveDLParam.
     */
    public static final String DL_TYPE_KEY = "codmtype";
    public static final String DL_TYPE_UNKNOWN = "-1";
    public static final String DL_TYPE_TEAM_INVITE = "0";
    public static final String DL_TYPE_OTHER = "1";
    public static final String DL_TYPE_BATTLE_PASS = "2";
    public static final String DL_TYPE_EVENT = "3";
    public static final String DL_TYPE_LUCKY_DRAW = "4";
    public static final String DL_TYPE_ROOM = "5";
    public static final String UNITY_DL_MSG_INVITE = "DeepLink_TeamInvite";
    public static final String UNITY_DL_MSG_BATTLEPASS = "DeepLink_BattlePass";
    public static final String UNITY_DL_MSG_EVENT = "DeepLink_Event";
    public static final String UNITY_DL_MSG_LUCKYDRAW = "DeepLink_LuckyDraw";
    public static final String UNITY_DL_MSG_ROOM = "DeepLink_Room";

    /**
     * Set by the first ConnectToGamePad call and never cleared, so it marks that the first call
     * has happened rather than tracking a live connection.
     */
    private static boolean gamePadConnected = false;

    /**
     * Set only by InitActivity. Methods that dereference it without a null check throw
     * NullPointerException if they are called before that.
     */
    CODMainActivity mCurrentActivity;


    /**
     * Filled by parseXML and set back to null by RankDevice on each exit, so it holds data only
     * between a LoadWhiteList call and the end of the next RankDevice call.
     */
    static ArrayList<DeviceRank> whiteList;

    /**
     * One <device> entry of the whitelist. rank is 0 for high, 1 for low or unrecognised text, and
     * 2 for verylow, and it stays at the int default 0 when the entry has no devicerank tag.
     */
    static class DeviceRank{
        public String brand;
        public String model;
        public String hardware;
        public int rank;
        public boolean acceptAutoAdjust;
    }

    public static void WGCheckNeedUpdate() {}

    public static void WGStartSaveUpdate(boolean bSaveUseOBBGame) {}

    /**
     * Always throws a RuntimeException whose message wraps the given type and stack text between
     * begin and end banner lines. The top stack frame keeps its class and method names, but its
     * file name becomes a fixed bracketed label that holds the real line number, and its line
     * number becomes a random value from 0 to 99999.
     */
    public static void WGThrowException(String type, String message) throws Exception {
        message = "[C# Exception: " + type + "]\n" + "---------------C# Crash Stack Begin-------------\n" + message + "---------------C# Crash Stack End-------------\n";


        RuntimeException ex = new RuntimeException(message);
        StackTraceElement[] elements = ex.getStackTrace();

        // elements[0] is the frame of this method itself, because the exception was created just
        // above.
        elements[0] = new StackTraceElement( elements[0].getClassName(), elements[0].getMethodName(), String.format("[SSGamePluginManager.java:%d]" , elements[0].getLineNumber() ), (int)( Math.random() * 100000 ) );

        ex.setStackTrace(elements);
        throw ex;
    }

    /**
     * Reads a string from the calling activity's own manifest meta-data. A context that is not an
     * Activity, absent meta-data, a missing key or a failed lookup all yield defVal.
     */
    public static String readFromACT(Context context, String key, String defVal) {
        PackageManager packageManager = context.getPackageManager();
        if(context instanceof Activity) {
            ComponentName componentName = ((Activity) context).getComponentName();
            try {
                ActivityInfo ai = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
                if(ai.metaData != null) {
                    return ai.metaData.getString(key, defVal);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return defVal;
    }

    /**
     * Reads a boolean from the application-level meta-data of this package. Unlike the int
     * overload, it needs a non-null context, and each caught exception is logged and gives defVal.
     */
    public static boolean readFromAppLN(Context context, String key, boolean defVal) {
        PackageManager packageManager = context.getPackageManager();
        if(packageManager != null) {
            try {
                ApplicationInfo ai = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if(ai.metaData != null) {
                    return ai.metaData.getBoolean(key, defVal);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, e.getMessage());
            } catch (ClassCastException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return  defVal;
    }

    /**
     * Accepts a null context and returns defVal for it; any exception from the lookup is logged
     * and also yields defVal.
     */
    public static int readFromAppLN(Context context, String key, int defVal) {
        if(context != null) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                try {
                    ApplicationInfo ai = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (ai.metaData != null) {
                        return ai.metaData.getInt(key, defVal);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, e.getMessage());
                } catch(Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        return defVal;
    }

    /**
     * The activity must be stored first, because LoadWhiteList opens its asset through
     * mCurrentActivity. The ConnectToGamePad call made here is the first one, which only sets
     * gamePadConnected without connecting.
     */
    public static void InitActivity(CODMainActivity mainActivity) {
        sInstance.mCurrentActivity = mainActivity;

        Log.i(TAG, "CODM --- Loading device white list...");
        LoadWhiteList();
        Log.i(TAG, "InitActiviy");
        ConnectToGamePad();
    }

    public static void SetOpenIdToXG(String openId){
        Log.i(TAG, "Set openId to XG, OpenId:"+openId);
    }

    /**
     * Has no null check, so it throws if called before InitActivity.
     */
    public static void InitUnityInput() {
        sInstance.mCurrentActivity.InitInput();
    }

    /**
     * Parse failures are swallowed. whiteList can then be null, or a partial list up to the
     * failing element.
     */
    private static void LoadWhiteList() {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser pullParser = factory.newPullParser();
            // The asset is opened through the registered activity, so this step fails with
            // NullPointerException, which is not caught here, when no activity is stored.
            InputStream stream = sInstance.mCurrentActivity.getApplicationContext().getAssets().open("DeviceWhiteList.xml");
            // With namespace processing off, getName returns tag names exactly as written in the
            // file, prefixes included.
            pullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the stream itself.
            pullParser.setInput(stream, null);
            parseXML(pullParser);
        } catch (IOException | XmlPullParserException e) {

        }
    }

    /**
     * Walks the parser events once. START_DOCUMENT creates the list, a device start tag opens a
     * record with acceptAutoAdjust true, child tags fill its fields, and the device end tag
     * appends it. Tag and value comparisons ignore case, and child tags outside a device are
     * ignored.
     */
    private static void parseXML(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Cleared first, so a parse that fails early leaves null rather than the list from an
        // earlier load.
        whiteList = null;
        int event = parser.getEventType();
        DeviceRank currentDevice = null;

        while (event != XmlPullParser.END_DOCUMENT) {
            String name = null;
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    whiteList = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase("device")) {
                        currentDevice = new DeviceRank();
                        currentDevice.acceptAutoAdjust = true;
                    } else if (currentDevice != null) {
                        if (name.equalsIgnoreCase("brand")) {
                            // nextText reads the element's text and moves the parser to its end
                            // tag, so END_TAG below never sees the brand, model, hardware,
                            // devicerank or acceptautoadjust end tags.
                            currentDevice.brand = parser.nextText();

                        } else if (name.equalsIgnoreCase("model")) {
                            currentDevice.model = parser.nextText();

                        } else if (name.equalsIgnoreCase("hardware")) {
                            currentDevice.hardware = parser.nextText();

                        } else if (name.equalsIgnoreCase("devicerank")) {
                            // Example: "High" gives 0, "VeryLow" gives 2, and "medium" falls back
                            // to 1.
                            String deviceRank = parser.nextText();
                            if (deviceRank.equalsIgnoreCase("high")) {
                                currentDevice.rank = 0;
                            } else if (deviceRank.equalsIgnoreCase("low")) {
                                currentDevice.rank = 1;
                            } else if (deviceRank.equalsIgnoreCase("verylow")) {
                                currentDevice.rank = 2;
                            } else {
                                currentDevice.rank = 1;
                            }
                        } else if (name.equalsIgnoreCase("acceptautoadjust")) {
                            String adjust = parser.nextText();

                            // Only "no" or "false", in any case, turn auto-adjust off; any other
                            // text, including an empty element, leaves it on.
                            if (adjust.equalsIgnoreCase("no") ||
                                    adjust.equalsIgnoreCase("false")) {
                                currentDevice.acceptAutoAdjust = false;
                            } else {
                                currentDevice.acceptAutoAdjust = true;
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // whiteList is non-null here, because the parser reports START_DOCUMENT before
                    // any tag. A device end tag with no open record is ignored.
                    if (name.equalsIgnoreCase("device") && currentDevice != null) {
                        whiteList.add(currentDevice);
                        currentDevice = null;
                    }
                    break;
                default:
                    break;
            }
            event = parser.next();
        }
    }

    /**
     * Reloads the list on every call and matches brand and model case-insensitively, ignoring
     * hardware. A match also sets acceptAutoAdjustGraphicsSettings. With no match, or no list, the
     * function returns 1 and the auto-adjust flag is left unchanged.
     */
    public static int RankDevice() {
        // A reload is needed because this method clears whiteList on both exits, so each call
        // parses the asset afresh.
        LoadWhiteList();
        String brand = Build.BRAND;
        String model = Build.MODEL;
        Log.i(TAG, "WeNZMessageHub.RankDevice device brand: " + Build.BRAND + ", model: " + Build.MODEL);

        for (int i = 0; whiteList != null && i < whiteList.size(); i++) {
            DeviceRank deviceRank = whiteList.get(i);
            // Every record must carry both brand and model, since a null field throws here. The
            // first matching record wins, so later duplicates for the same device are never used.
            if (deviceRank.brand.equalsIgnoreCase(brand) &&
                    deviceRank.model.equalsIgnoreCase(model)) {
                whiteList = null;
                acceptAutoAdjustGraphicsSettings = deviceRank.acceptAutoAdjust;
                Log.i(TAG, "WeNZMessageHub.RankDevice returned " + deviceRank.rank + ".");
                return deviceRank.rank;
            }
        }
        whiteList = null;
        Log.i(TAG, "RankDevice returned 1.");
        return 1;
    }

    /**
     * Debug.getPss reports kilobytes, so dividing by 1024 gives whole megabytes; for example,
     * 524800 KB becomes 512.
     */
    public static int GetPss() {
        return (int) (Debug.getPss() / 1024);
    }


    /**
     * Rereads the file through CacheMaxCPUFreq on every call and returns the field that call just
     * set.
     */
    public static String GetMaxCPUFreq() {
        CacheMaxCPUFreq();

        return mMaxCPUFreq;
    }

    /**
     * Empty until CacheMaxCPUFreq runs; after that it holds either the trimmed file text or "N/A".
     */
    private static String mMaxCPUFreq = "";

    /**
     * Reads up to 128 characters of cpu0's cpuinfo_max_freq in a single read. The kernel reports
     * this value in kHz. Any open or read failure stores "N/A".
     */
    public static void CacheMaxCPUFreq() {
        FileReader fr = null;
        BufferedReader br = null;

        try {
            fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            br = new BufferedReader(fr);
            // When ready() is false, nothing could be read without blocking, and the result is
            // "N/A" rather than a wait.
            if(br.ready()) {
                char[] str = new char[128];
                br.read(str, 0, 128);
                mMaxCPUFreq = new String(str);
                // trim also strips the NUL characters left in the unused part of the 128-char
                // buffer, along with the trailing newline.
                mMaxCPUFreq = mMaxCPUFreq.trim();
            }
            else
                mMaxCPUFreq = "N/A";
        } catch (FileNotFoundException e) {
            mMaxCPUFreq = "N/A";
            e.printStackTrace();
        } catch (IOException e) {
            mMaxCPUFreq = "N/A";
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Returns the current refresh rate of the activity's default display, not the highest
     * supported one (see GetMaxRefreshRate), and needs a registered activity.
     */
    public static float getFrameRate() {
        Display display = sInstance.mCurrentActivity.getWindowManager().getDefaultDisplay();
        return display.getRefreshRate();
    }

    /**
     * Parses only the first line of /proc/meminfo, which the kernel writes as MemTotal, and
     * converts kB to whole MB. Example: "MemTotal:  7812345 kB" gives "7629". Any failure,
     * including an empty file, returns null.
     */
    public static String getRamSize() {
        String result = null;
        FileReader fr = null;
        BufferedReader br = null;

        try {
            fr = new FileReader("/proc/meminfo");
            br = new BufferedReader(fr, 8192);
            String line = br.readLine();
            // Splits at the colon and the whitespace after it into at most two parts, leaving
            // "7812345 kB" in fields[1].
            String[] fields = line.split(":\\s+", 2);

            String memTotal = fields[1].toLowerCase().replace("kb", "").trim();

            // to readable data
            result = "" + ((Long.parseLong(memTotal)) / 1024);
        } catch (Throwable e) {
            Log.e(TAG, "getFreeMem error!");
            e.printStackTrace();
        } finally {
            try {
                if (br != null)
                    br.close();
                if (fr != null)
                    fr.close();
            } catch (Throwable e) {
                Log.e(TAG, "getFreeMem error!");
                e.printStackTrace();
            }
        }

        return result;
    }


    /**
     * True only when the default display is larger than 1280x720 in both dimensions, in either
     * orientation, and screenHeight is below 2000000. For example, 1920x1080 with screenHeight
     * 1080 returns true, while 1280x720 returns false whatever screenHeight is.
     */
    private static boolean IsScreenTooLarge(int screenHeight) {
        WindowManager wm = (WindowManager) sInstance.mCurrentActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        if ((width > 1280 && height > 720) || (width > 720 && height > 1280))
            return (screenHeight < 2000000);
        else
            return false;
    }

    /**
     * Gives the physical diagonal in inches: pixel counts are divided by the x and y dots per
     * inch, then combined by Pythagoras. Example: 1080x2400 at 400 dpi both ways gives sqrt(2.7² +
     * 6²) ≈ 6.58.
     */
    private static float GetAndroidScreenSize() {

        Display display = ((WindowManager) sInstance.mCurrentActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);

        return (float) Math.sqrt(x + y);
    }

    /**
     * Returns the fixed text "Unkwnown" when no activity is registered, otherwise whatever the
     * activity reports.
     */
    public static String GetTelecomInfo() {
        String name = "Unkwnown";
        CODMainActivity mainActivity = sInstance.mCurrentActivity;
        if (mainActivity != null) {
            name = mainActivity.GetNetworkOperatorName();
        }
        return name;
    }

    /**
     * -1 means no activity is registered. IsUsingWifi compares the value with
     * ConnectivityManager.TYPE_WIFI.
     */
    public static int GetNetworkType() {
        int type = -1;
        CODMainActivity mainActivity = sInstance.mCurrentActivity;
        if (mainActivity != null) {
            type = mainActivity.GetNetworkType();
        }
        return type;
    }

    /**
     * With no activity registered, it reports failure at once by sending "Screenshot_NO" to the
     * GameClient object's OnNativeMsgRecv; otherwise the activity takes the bytes.
     */
    public static void SaveImageIntoAlbum(byte [] array)
    {
        Log.i(TAG, "SaveImageIntoAlbum");
        CODMainActivity mainActivity  = sInstance.mCurrentActivity;
        if (mainActivity != null) {
            mainActivity.saveImageIntoAlbum(array);
        }else {
            UnityPlayer.UnitySendMessage( "GameClient", "OnNativeMsgRecv", "Screenshot_NO" );
        }
    }

    /**
     * Same pattern as SaveImageIntoAlbum, but the failure message is "SaveMediaAlbum_NO".
     */
    public static void SaveVideoIntoAlbum(String fileName)
    {
        Log.i(TAG, "SaveVideoIntoAlbum");
        CODMainActivity mainActivity  = sInstance.mCurrentActivity;
        if (mainActivity != null) {
            mainActivity.saveVideoIntoAlbum(fileName);
        }else
            UnityPlayer.UnitySendMessage( "GameClient", "OnNativeMsgRecv", "SaveMediaAlbum_NO" );
    }

    /**
     * -1 means no activity is registered; otherwise the activity's value is returned unchanged.
     */
    public static int GetBrightness()
    {
        int result = -1;

        if(sInstance.mCurrentActivity != null) {
            Log.i(TAG, "getScreenBrightness true");
            result = sInstance.mCurrentActivity.getScreenBrightness();
            return result;
        }

        return result;
    }

    /**
     * true only means the level was handed to the activity, not that it took effect.
     */
    public static boolean SetBrightness(int level)
    {
        if(sInstance.mCurrentActivity != null) {
            Log.i(TAG, "SetBrightness true");

            sInstance.mCurrentActivity.SetBrightness(level);
            return true;
        }

        return false;
    }

    public static boolean SetClipboard(String text){
        if(sInstance.mCurrentActivity != null) {
            Log.i(TAG, "setclipboard enter");
            return sInstance.mCurrentActivity.SetClipboard(text);
        }else{
            Log.i(TAG, "setclipboard escaped");
            return false;
        }
    }

    /**
     * Returns null when no activity is registered.
     */
    public static String GetClipboard(){
        if (sInstance.mCurrentActivity != null){
            Log.i(TAG, "setclipboard enter");
            return sInstance.mCurrentActivity.GetTextFromClipboard();
        } else{
            Log.i(TAG, "setclipboard escaped");
            return null;
        }
    }

    /**
     * Takes permission names joined by ';'; for example,
     * "android.permission.CAMERA;android.permission.RECORD_AUDIO" becomes two entries. A trailing
     * ';' adds no entry because split drops trailing empty strings, but ";;" in the middle leaves
     * an empty one.
     */
    public static void RequestDynamicPermissions(String premissions){

        if(sInstance.mCurrentActivity != null && premissions != null && premissions.length() > 0) {
            Log.i(TAG, "RequestDynamicPermissions enter");
            String[] premissionsArray = premissions.split(";");
            sInstance.mCurrentActivity.RequestDynamicPermissions(premissionsArray);
        }else{
            Log.i(TAG, "RequestDynamicPermissions escaped");
        }
    }

    /**
     * The pattern string goes to the activity unparsed; false means no activity is registered or
     * the activity reported false.
     */
    public static boolean DeviceVibrate(String pattern){
        if(sInstance.mCurrentActivity != null) {
            Log.i(TAG, "DeviceVibrate enter");
            return sInstance.mCurrentActivity.DeviceVibrate(pattern);
        }else{
            Log.i(TAG, "DeviceVibrate escaped");
            return false;
        }
    }

    /**
     * Returns false for a null or empty url or when no activity is registered. An exception thrown
     * by the activity is printed and also gives false.
     */
    public static boolean OpenAppStorePage(String url){

        boolean bOpenSuccess = false;
        if (url == null || url.isEmpty())
            return bOpenSuccess;

        try{
            if(sInstance.mCurrentActivity != null) {
                Log.i(TAG, "OpenAppStorePage");
                return sInstance.mCurrentActivity.OpenAppStorePage(url);
            }else{
                Log.i(TAG, "Not Activity Found when OpenAppStorePage");
                return bOpenSuccess;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return bOpenSuccess;
    }


    /**
     * Returns 0 only when the activity was asked to connect. Because InitActivity makes the first
     * call, only later calls can connect, and on API 31 (S) or newer every later call returns -1
     * without connecting.
     */
    public static int ConnectToGamePad() {
        Log.i(TAG, "Connect To GamePad.");

        // The first call is skipped
        if (!gamePadConnected) {
            gamePadConnected = true;
            return -1;
        }

        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.S) {
            return -1;
        }

        Log.i(TAG, "Connect To GamePad.");
        CODMainActivity mainActivity  = sInstance.mCurrentActivity;
        if (mainActivity != null) {
            mainActivity.ConnectToGamePad();
            return 0;
        }

        return -1;
    }

    /**
     * Has neither the first-call skip nor the API-level gate of ConnectToGamePad; 0 means the
     * activity was asked to disconnect.
     */
    public static int DisconnectToGamePad() {
        Log.i(TAG, "Disconnect To GamePad.");
        CODMainActivity mainActivity  = sInstance.mCurrentActivity;
        if (mainActivity != null) {
            mainActivity.DisconnectToGamePad();
            return 0;
        }

        return -1;
    }

    /**
     * Uses the same 0/-1 convention as DisconnectToGamePad.
     */
    public static int VibrateGamePad() {
        Log.i(TAG, "Vibrate GamePad.");
        CODMainActivity mainActivity  = sInstance.mCurrentActivity;
        if (mainActivity != null) {
            mainActivity.VibrateGamePad();
            return 0;
        }

        return -1;
    }

    /**
     * Returns the activity's result, or -1 when no activity is registered or the call throws
     * ClassCastException. The delay is passed through unchanged.
     */
    public static int addNotification(String text, int delay){
        Log.i(TAG,
                String.format( "Entering SSGamePluginManager.addNotification(%s, %d)...", text, delay ) );
        Log.i(TAG, "addNotification");
        int ret = -1;
        try
        {
            CODMainActivity mainActivity  = sInstance.mCurrentActivity;
            if (mainActivity != null) {
                ret = mainActivity.AddDelayedNotification(text, delay);
                return ret;
            }
        }
        catch ( ClassCastException e )
        {
            //do nothing
        }
        return ret;
    }
    public static void RemoveNotification(int nID)
    {
        Log.i(TAG, "Entering WeNZMessageHub.RemoveNotification() :" + nID);
    }
    public static void RemoveAllNotifications()
    {
        Log.i(TAG,  "Entering WeNZMessageHub.RemoveAllNotifications()...");
    }
    /**
     * Copies each ':'-separated asset name to destPath followed by that same name, so destPath
     * needs its trailing separator. For example, "a.bnk:b.bnk" with "/data/x/" writes
     * /data/x/a.bnk and /data/x/b.bnk. Empty names are skipped, and the first IOException stops
     * the remaining copies while earlier files stay written. Nothing happens without a registered
     * activity.
     */
    public static void CopyBankFromApk(String srcFiles, String destPath){

        Log.i(TAG, "CopyBankFromApk called.srcFile:" + srcFiles + " toDir:" + destPath);

        if (sInstance.mCurrentActivity != null) {
            String[] srcFileArray = srcFiles.split(":");

            Log.i(TAG, "Calling FileCopyRunable Begin");
            try {
                final int BUFFER = 8192;
                // One 8 KB buffer is reused for every file in the list.
                byte data[] = new byte[BUFFER];

                for (int i = 0; i < srcFileArray.length; i++) {
                    if (srcFileArray[i].isEmpty())
                        continue;

                    InputStream myInput = null;
                    myInput = sInstance.mCurrentActivity.getResources().getAssets().open(srcFileArray[i]);
                    BufferedInputStream origin = new BufferedInputStream(myInput);

                    // The path is plain concatenation, so any subdirectories named in the asset
                    // path must already exist under destPath.
                    String strDestFile = destPath + srcFileArray[i];
                    Log.i(TAG, "Calling FileCopyRunable ScrFile=" + srcFileArray[i] + " strDestFile:" + strDestFile);

                    FileOutputStream fos = new FileOutputStream(strDestFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos);

                    int count = 0;
                    while ((count = origin.read(data)) > 0) {
                        dest.write(data, 0, count);
                    }
                    dest.close();
                    fos.close();
                    origin.close();
                    myInput.close();

                }
                Log.i(TAG, "FileCopyRunable.Run finish");
            } catch (IOException e) {

                Log.e(TAG, "FileCopyRunable IOException" + e.toString());
            }
        }
    }

    /**
     * True only when the device has both an accelerometer and a magnetic field sensor, the pair
     * needed to derive a compass heading. It needs a registered activity.
     */
    public static boolean CheckCompass(){
        SensorManager mSensorManager = (SensorManager)sInstance.mCurrentActivity.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager == null)
        {
            return false;
        }

        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic_filed = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer == null || magnetic_filed == null)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * System.gc only requests a collection, and the runtime may ignore the request.
     */
    public static void ForceGC() {
        Log.i(TAG, "ForceGC");
        System.gc();
    }

    /**
     * Uses getImei on API 26 and above and getDeviceId below that. A SecurityException or a
     * missing telephony service gives "" rather than null. It needs a registered activity.
     */
    public static String getIMEI() {
        String deviceIMEI = null;
        try {
            TelephonyManager telephonyMgr = (TelephonyManager) sInstance.mCurrentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyMgr != null && Build.VERSION.SDK_INT >= 26)
                deviceIMEI = telephonyMgr.getImei();
            else if (telephonyMgr != null) {
                deviceIMEI = telephonyMgr.getDeviceId();
            }
        }
        catch (SecurityException e) {
            Log.i(TAG, "getIMEI fail: " + e.toString());
        }

        if (deviceIMEI == null) {
            deviceIMEI = "";
        }

        return deviceIMEI;
    }

    /**
     * Scans this process's UDP socket table and returns true once retry_max lines show at least
     * drops_min dropped packets on the given port. Only lines with 13 whitespace-separated fields
     * count, which skips the header, and at most 500 lines are read.
     */
    public static boolean IsUdpAbnormal(int port, int drops_min, int retry_max) {
        String udpFilePath = "/proc/pid/net/udp";
        int pid = android.os.Process.myPid();
        // Example: pid 1234 turns the template into /proc/1234/net/udp.
        udpFilePath = udpFilePath.replace("pid", Integer.toString(pid));
        FileReader fr = null;
        try {
            fr = new FileReader(udpFilePath);
        } catch (FileNotFoundException e) {
            Log.i(TAG, "IsUdpAbnormal Could not read " + udpFilePath);
            fr = null;
        }
        boolean outRet = false;
        if(fr != null) {
            try {
                int retry = 0;
                BufferedReader br = new BufferedReader(fr);
                String line = null;
                int line_count = 0;
                while ((line = br.readLine()) != null) {
                    ++line_count;
                    line = line.trim();
                    String[] parts = line.split("\\s+");
                    // ips + matrix + drops = 13 elements
                    if(parts.length == 13) {
                        // parts[1] is the local address as hex ip:port, so port 7000 matches
                        // "00000000:1B58" after base-16 parsing.
                        String localport_str = parts[1].split(":")[1];
                        int local_port = 0;
                        try {
                            local_port = Integer.parseInt(localport_str, 16);
                        }catch(NumberFormatException e) {
                            Log.i(TAG,"IsUdpAbnormal failed to parse local port:" + localport_str);
                            local_port = 0;
                        }

                        String drops_str = parts[12];
                        int drops_curr = 0;
                        try {
                            drops_curr = Integer.parseInt(drops_str);
                        } catch (NumberFormatException e) {
                            Log.i(TAG,"IsUdpAbnormal failed to parse drops:" + drops_str);
                            drops_curr = 0;
                        }
                        // Only the given port is checked; 0 means any port.
                        if((port == 0 || local_port == port) && (drops_curr >= drops_min)) {
                            ++retry;
                        }
                    }

                    // With retry_max of 0 or less this is true after the first line, whatever it
                    // holds, and a drops_min of 0 makes every matching line count.
                    if(retry >= retry_max) {
                        outRet = true;
                        break;
                    }

                    if(line_count >= 500) // Worst scenario.
                        break;
                }
                fr.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return outRet;
    }

    /**
     * Returns this process's whole UDP table as text, with "\n" after each line, or "N/A" if the
     * file cannot be opened. A read error part-way also leaves "N/A", since result is set only
     * after the loop.
     */
    public static String GetUdpInfo() {
        String result = "N/A";
        String udpFilePath = "/proc/pid/net/udp";
        int pid = android.os.Process.myPid();
        Log.i(TAG, "GetUdpInfo pid " + pid);

        udpFilePath = udpFilePath.replace("pid", Integer.toString(pid));
        FileReader fr = null;
        try {
            fr = new FileReader(udpFilePath);
        } catch (FileNotFoundException e) {
            Log.i(TAG, "GetUdpInfo Could not read " + udpFilePath);
            fr = null;
        }

        if(fr != null) {
            try {
                BufferedReader br = new BufferedReader(fr);
                String line = null;
                StringBuffer buf = new StringBuffer();
                while ((line = br.readLine()) != null) {
                    buf.append(line + "\n");
                }
                result = buf.toString();
                fr.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Starts true and is overwritten only when a whitelist entry matches in RankDevice.
     */
    static boolean acceptAutoAdjustGraphicsSettings = true;
    /**
     * 256 is one more than the largest number CrashSightGetRandomNumber can return, so with this
     * default every draw falls below the threshold and every user is selected.
     */
    private static int kCrashSightDefaultThresholdNumber = 256;

    /**
     * Compares the activity's network type with ConnectivityManager.TYPE_WIFI; it returns false
     * when no activity is registered.
     */
    public static boolean IsUsingWifi() {
        CODMainActivity mainActivity = sInstance.mCurrentActivity;
        return mainActivity != null && mainActivity.GetNetworkType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Total size in bytes of the filesystem holding path, from StatFs.getTotalBytes. A path StatFs
     * cannot query makes its constructor throw IllegalArgumentException.
     */
    public static long GetTotalDiskSpaceInBytes(String path) {
        StatFs st = new StatFs(path);

        return getTotalDiskSpaceInBytes_Api18(st);
    }

    /**
     * Both factors are widened to long before the multiplication, so large volumes do not overflow
     * int; for example, 4096-byte blocks times 30,000,000 blocks is 122,880,000,000 bytes.
     */
    @SuppressWarnings("deprecation")
    protected static long getTotalDiskSpaceInBytes_Api4(StatFs st){
        return (long) st.getBlockSize() * (long) st.getBlockCount();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected static long getTotalDiskSpaceInBytes_Api18(StatFs st) {
        return st.getTotalBytes();
    }

    /**
     * Bytes free and available to apps on the filesystem holding path, which excludes blocks
     * reserved for the system.
     */
    public static long GetAvailableDiskSpaceInBytes(String path) {
        StatFs st = new StatFs(path);

        return getAvailableDiskSpaceInBytes_Api18(st);
    }

    /**
     * Uses the same long widening as the total-space variant, but with the available block count.
     */
    @SuppressWarnings("deprecation")
    protected static long getAvailableDiskSpaceInBytes_Api4(StatFs st) {
        return (long) st.getBlockSize() * (long) st.getAvailableBlocks();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected static long getAvailableDiskSpaceInBytes_Api18(StatFs st){
        return st.getAvailableBytes();
    }

    /**
     * Has no return value and does nothing when no activity is registered.
     */
    public static void Req3DTouchSupportedInfo() {
        Log.i(TAG, "Req3DTouchSupportedInfo...");
        CODMainActivity mainActivity  = sInstance.mCurrentActivity;
        if (mainActivity != null){
            mainActivity.Req3DTouchSupportedInfo();
        }
    }

    /**
     * These emulator getters fall back to 0, 0 and 720 respectively when no activity is
     * registered.
     */
    public static int GetEmulatorQualityLevel(){
        Log.i(TAG, "GetEmulatorQualityLevel...");
        CODMainActivity mainActivity  = sInstance.mCurrentActivity;
        if (mainActivity != null){
            return mainActivity.GetEmulatorQualityLevel();
        }
        return 0;
    }
    public static int GetEmulatorFrameRateLevel(){
        Log.i(TAG, "GetEmulatorFrameRateLevel...");
        CODMainActivity mainActivity  = sInstance.mCurrentActivity;
        if (mainActivity != null){
            return mainActivity.GetEmulatorFrameRateLevel();
        }
        return 0;
    }
    public static int GetEmulatorResolutionHeight(){
        Log.i(TAG, "GetEmulatorResolutionHeight...");
        CODMainActivity mainActivity  = sInstance.mCurrentActivity;
        if (mainActivity != null){
            return mainActivity.GetEmulatorResolutionHeight();
        }
        return 720;
    }
    /**
     * Returns null when no activity is registered or the library returns no id.
     */
    public static String GetAppsflyerUID(){
        Log.i(TAG, "GetAppsflyerUID...");
        if (sInstance.mCurrentActivity != null) {
            if (AppsFlyerLib.getInstance() != null) {
                String appsflyerUid = AppsFlyerLib.getInstance().getAppsFlyerUID(sInstance.mCurrentActivity);
                if (appsflyerUid != null)
                    return appsflyerUid;
            }
        }
        return null;
    }

    /**
     * Sizes the buffer from available() and reads until it is full or the stream ends. Any
     * exception, including a missing asset, returns null, and if the stream ends early the unread
     * tail of the buffer stays zero.
     */
    public static byte[] ReadAllBytes(String file)
    {
        CODMainActivity mainActivity  = sInstance.mCurrentActivity;
        if (mainActivity == null){
            return null;
        }

        byte[] buf = null;
        try {
            AssetManager assets = mainActivity.getResources().getAssets();
            InputStream in_s = assets.open(file);
            int size = in_s.available();
            buf = new byte[size];
            int offset = 0;
            // read may return fewer bytes than requested, so offset advances and size shrinks
            // until the buffer is full; for example, 10000 bytes can arrive as 8192 and then 1808.
            while ((size > 0))
            {
                int count = in_s.read(buf, offset, size);
                if (count == -1)
                    break;

                offset += count;
                size -= count;
            }
        } catch (Exception e) {
            return null;
        }

        return buf;
    }

    /**
     * Prefers the "ObbVer" integer from the application meta-data and falls back to the package
     * versionCode when that is 0 or absent. Any exception, including having no registered
     * activity, gives 0.
     */
    public static int GetObbVersion()
    {
        try
        {
            int obbver = WeNZMessageHub.readFromAppLN(sInstance.mCurrentActivity, "ObbVer", 0);
            if(obbver == 0)
            {
                String pkgName = sInstance.mCurrentActivity.getPackageName();
                int versionCode = sInstance.mCurrentActivity.getPackageManager().getPackageInfo(pkgName, 0).versionCode;

                Log.i(TAG, "ObbVer is 0, so get versionCode using android api " + versionCode);
                return versionCode;
            }

            Log.i(TAG, "ObbVer is " + obbver);
            return obbver;

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns false when no activity is registered.
     */
    public static boolean IsSplashPlaying()
    {
        CODMainActivity mainActivity  = sInstance.mCurrentActivity;

        if (mainActivity != null){
            return mainActivity.IsSplashPlaying();
        }

        return false;
    }

    public static boolean UseVideoSplash()
    {
        CODMainActivity mainActivity  = sInstance.mCurrentActivity;

        if (mainActivity != null){
            return mainActivity.UseVideoSplash();
        }

        return false;
    }

    /**
     * A result of 2 also covers a permission that has never been requested, because the rationale
     * check returns false in that case too. The method needs a registered activity.
     */
    public static int CheckPermissionState(String permission)
    {
        Context context = sInstance.mCurrentActivity.getApplicationContext();
        Log.i(TAG, "CheckPermissions permission:" + permission);

        int checkSelfPermission = ContextCompat.checkSelfPermission(context, permission);

        if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
            return 0; // Granted
        }
        else {
            boolean bTips = ActivityCompat.shouldShowRequestPermissionRationale(sInstance.mCurrentActivity,permission);
            return (bTips == true) ? 1: 2; // 1 - Denied; 2 - 'Never ask again'
        }
    }


    /**
     * Returns one flag per name in input order, true only for PERMISSION_GRANTED. Unlike
     * CheckPermissionState, it does not tell denied apart from never-ask-again.
     */
    public static boolean[] CheckPermissionsState(String[] premissions)
    {
        boolean[] outbGranted = new boolean[premissions.length];
        Context context = sInstance.mCurrentActivity.getApplicationContext();

        for(int i = 0; i < premissions.length; ++i)
        {
            Log.i(TAG, "CheckPermissions permission:" + premissions[i]);

            int checkSelfPermission = ContextCompat.checkSelfPermission(context, premissions[i]);

            if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
                outbGranted[i] = true;
            }
            else
            {
                outbGranted[i] = false;
            }
        }

        return outbGranted;
    }


    /**
     * Opens this app's system details page; the permission argument is only logged.
     */
    public static void gotoPermission(String premission) {
        Log.i(TAG, "gotoPermission permission:" + premission);

        Context context = sInstance.mCurrentActivity.getApplicationContext();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // NEW_TASK is required because the intent is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks only the GPS provider, so a device with only network location enabled reports false.
     */
    public static boolean isLocationServiceEnable() {
        boolean result = false;
        Context context = sInstance.mCurrentActivity.getApplicationContext();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (gps)
        {
            result = true;
        }
        return result;
    }


    /**
     * Any exception from the activity is caught and dropped without logging.
     */
    public static void SetDS4Vibrate(int ntype, int level) {
        CODMainActivity mainActivity  = sInstance.mCurrentActivity;
        if(mainActivity == null)
            return;

        try {
            mainActivity.SetDS4Vibrate(ntype, level);
        } catch (Exception e){}
    }

    /**
     * Returns false when the check throws, including when no activity is registered.
     */
    public static boolean isGooglePlayServicesAvailable() {
        try {
            return sInstance.mCurrentActivity.isGooglePlayServicesAvailable();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    /**
     * Reports the app-wide notification switch and needs a registered activity.
     */
    public static boolean AreNotificationsEnabled()
    {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(sInstance.mCurrentActivity.getApplicationContext());
        return notificationManagerCompat.areNotificationsEnabled();
    }

    /**
     * Returns 0 when no activity is registered; otherwise the activity's value.
     */
    public static long GetFirstInstallTime() {
        CODMainActivity mainActivity  = sInstance.mCurrentActivity;

        if (mainActivity == null) {
            return 0;
        }

        return mainActivity.GetFirstInstallTime();
    }

    /**
     * On API 23 and above it picks the highest refresh rate among the display's supported modes;
     * below that, or with no modes, it returns the current rate. 0.0 signals a missing window
     * manager or display, or any exception. Example: modes at 60, 90 and 120 Hz give 120.
     */
    public static float GetMaxRefreshRate()
    {
        try
        {
            WindowManager activityWinManager = sInstance.mCurrentActivity.getWindowManager();
            if (activityWinManager == null)
            {
                Log.i(TAG, "GetMaxRefreshRate failed. WindowManager is null.");
                return 0.0f;
            }

            Display display = activityWinManager.getDefaultDisplay();
            if (display == null)
            {
                Log.i(TAG, "GetMaxRefreshRate failed. Display is null.");
                return 0.0f;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Display.Mode [] modes = display.getSupportedModes();

                if (modes.length >= 1)
                {
                    // The strict < keeps the earlier mode on ties, so the first listed mode with
                    // the top rate wins.
                    Display.Mode maxMode = modes[0];

                    for (int i = 1; i < modes.length; ++i)
                    {
                        Display.Mode timeMod = modes[i];
                        if (maxMode.getRefreshRate() < timeMod.getRefreshRate())
                        {
                            maxMode = timeMod;
                        }
                    }

                    float refreshRate = maxMode.getRefreshRate();
                    Log.i(TAG, "MaxRefreshRate:" + refreshRate);
                    return refreshRate;
                }
            }

            float refreshRate = display.getRefreshRate();
            Log.i(TAG, "RefreshRate:" + refreshRate);
            return refreshRate;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Log.i(TAG, "GetMaxRefreshRate failed.");
        return 0.0f;
    }


    /**
     * Makes the window prefer the first supported mode with the highest refresh rate. The id is
     * written into the window's current LayoutParams here, but the window only changes when
     * setAttributes runs on the UI thread. Below API 23 nothing is done.
     */
    public static void ModifyPreferredDisplayModeMax()
    {
        try
        {
            // only available for android 6.0, for < 6.0, you set it whatever you want, but it won't take effort
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                WindowManager activityWinManager = sInstance.mCurrentActivity.getWindowManager();
                if (activityWinManager == null) {
                    return;
                }

                Display display = activityWinManager.getDefaultDisplay();

                Display.Mode [] modes = display.getSupportedModes();

                if (modes.length >= 1)
                {
                    Display.Mode maxMode = modes[0];

                    for (int i = 1; i < modes.length; ++i)
                    {
                        Display.Mode timeMod = modes[i];
                        if (maxMode.getRefreshRate() < timeMod.getRefreshRate())
                        {
                            maxMode = timeMod;
                        }
                    }
                    float refreshRate = maxMode.getRefreshRate();
                    Log.i(TAG, "PreferredDisplayMode RefreshRate:" + refreshRate);

                    Window currentWindow = sInstance.mCurrentActivity.getWindow();
                    if (currentWindow == null) {
                        return;
                    }

                    WindowManager.LayoutParams winPara = currentWindow.getAttributes();
                    if (winPara == null) {
                        return;
                    }

                    // Returning early when the id already matches skips a redundant UI-thread
                    // post.
                    if(winPara.preferredDisplayModeId == maxMode.getModeId())
                        return;

                    WeNZMessageHubApiHelper.setPreferredDisplayModeId(winPara, maxMode.getModeId());
                    final Window window = currentWindow;
                    final WindowManager.LayoutParams params = winPara;
                    // Window attributes are applied on the UI thread, so the call is posted rather
                    // than made on the caller's thread.
                    sInstance.mCurrentActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                window.setAttributes(params);
                                Log.i(TAG, "PreferredDisplayMode RefreshRate Success!");
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Chooses the slowest mode whose rate exceeds minRequiredFrameRate - 1, or the fastest mode if
     * none does, then applies it as ModifyPreferredDisplayModeMax does. Example: with modes at 60,
     * 90 and 120 and a target of 90, the threshold is 89 and 90 is chosen; with a target of 144,
     * none qualify and 120 is chosen.
     */
    public static void ModifyPreferredDisplayMode(int minRequiredFrameRate)
    {
        try {
            Log.i(TAG, "PreferredDisplayMode TargetRefreshRate:" + minRequiredFrameRate);
            // only available for android 6.0, for < 6.0, you set it whatever you want, but it won't take effort
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                WindowManager activityWinManager = sInstance.mCurrentActivity.getWindowManager();
                if (activityWinManager == null) {
                    return;
                }

                Display display = activityWinManager.getDefaultDisplay();

                Display.Mode [] modes = display.getSupportedModes();

                if (modes.length >= 1)
                {
                    Display.Mode selectMode = modes[0];

                    for (int i = 1; i < modes.length; ++i)
                    {
                        float mode1Rate = selectMode.getRefreshRate();
                        float mode2Rate = modes[i].getRefreshRate();
                        // With this 1 Hz slack, a mode reported at 59.94 Hz still counts as
                        // meeting a target of 60.
                        float refreshRate = ((float)minRequiredFrameRate) - 1.0f;

                        if (mode1Rate > refreshRate)
                        {
                            if(mode2Rate > refreshRate && modes[i].getRefreshRate() < selectMode.getRefreshRate())
                            {
                                selectMode = modes[i];
                            }
                        }
                        else
                        {
                            if (modes[i].getRefreshRate() > selectMode.getRefreshRate())
                            {
                                selectMode = modes[i];
                            }
                        }
                    }

                    Log.i(TAG, "PreferredDisplayMode RefreshRate:" + selectMode.getRefreshRate());

                    Window currentWindow = sInstance.mCurrentActivity.getWindow();
                    if (currentWindow == null) {
                        return;
                    }

                    WindowManager.LayoutParams winPara = currentWindow.getAttributes();
                    if (winPara == null) {
                        return;
                    }

                    if(winPara.preferredDisplayModeId == selectMode.getModeId())
                        return;

                    WeNZMessageHubApiHelper.setPreferredDisplayModeId(winPara, selectMode.getModeId());

                    final Window window = currentWindow;
                    final WindowManager.LayoutParams params = winPara;
                    sInstance.mCurrentActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            try{
                                if (window != null)
                                {
                                    window.setAttributes(params);
                                    Log.i(TAG, "PreferredDisplayMode RefreshRate Success!");
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the refresh rate of the mode the window currently prefers. It gives 0.0 below API
     * 23, when the preferred id matches no supported mode, or on any failure.
     */
    public static float GetPreferredRefreshRate()
    {
        try {
            // only available for android 6.0, for < 6.0, you set it whatever you want, but it won't take effort
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                WindowManager activityWinManager = sInstance.mCurrentActivity.getWindowManager();
                if (activityWinManager == null) {
                    return 0.0f;
                }

                Display display = activityWinManager.getDefaultDisplay();
                Display.Mode [] modes = display.getSupportedModes();
                Window currentWindow = sInstance.mCurrentActivity.getWindow();
                if (currentWindow == null) {
                    return 0.0f;
                }

                WindowManager.LayoutParams winPara = currentWindow.getAttributes();
                if (winPara == null)
                {
                    return 0.0f;
                }

                // Looks the id up among the supported modes, since LayoutParams stores only the id
                // and not the rate.
                int modeId = winPara.preferredDisplayModeId;
                for (int i = 0; i < modes.length; ++i)
                {
                    if (modeId == modes[i].getModeId())
                    {
                        return modes[i].getRefreshRate();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0.0f;
    }

    /**
     * Returns what PackageManager reports for packageName, which can be null; "" comes back only
     * when the call throws, for example with no registered activity.
     */
    public static String getInstallerPackageName(String packageName)
    {
        String result = "";

        try {
            result = sInstance.mCurrentActivity.getPackageManager()
                    .getInstallerPackageName(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    /**
     * Any exception from the PackageManager call, including having no registered activity, is
     * printed and ignored.
     */
    public static void setInstallerPackageName(String targetPackage, String installerPackageName)
    {
        try {
            sInstance.mCurrentActivity.getPackageManager()
                    .setInstallerPackageName(targetPackage, installerPackageName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return;
    }
    /**
     * Builds "codmtype=T&param=P" from a VIEW intent's URI, with extsite, isdouble and autoconvert
     * appended when present. Only extsite is URI-encoded. Whitespace in param becomes "+", so a
     * '+' decoded to a space turns back into '+'. It returns null unless both codmtype and param
     * are present.
     */
    public static String resolveDLParam(Intent intent, String tag)
    {
        if(intent == null)
            return null;

        String action = intent.getAction();
        Uri data = intent.getData();
        // Only ACTION_VIEW intents with a data URI count, so a plain launcher start returns null.
        if(!Intent.ACTION_VIEW.equals(action) || data == null){
            Log.d(tag, "Not action_view or uri data is null");
            return null;
        }

        String dlType = data.getQueryParameter(DL_TYPE_KEY);
        String dlParam = data.getQueryParameter("param");
        if(dlParam==null || dlType == null){
            Log.w(tag, "dlParam or dlType is null");
            return null;
        }
        String toModify = "codmtype=" + dlType + "&" + "param=" + dlParam.replaceAll("\\s","+");

        dlParam = data.getQueryParameter("extsite");
        if(dlParam != null) {
            // Re-encoding keeps any '&' or '=' inside extsite from splitting the result, so "a&b"
            // becomes "a%26b"; isdouble and autoconvert are appended in decoded form.
            toModify += "&" + "extsite=" +
                    android.net.Uri.encode(dlParam);
        }
        dlParam = data.getQueryParameter("isdouble");
        if(dlParam != null) {
            toModify += "&" + "isdouble=" + dlParam;
        }

        dlParam = data.getQueryParameter("autoconvert");
        if(dlParam != null) {
            toModify += "&" + "autoconvert=" + dlParam;
        }

        Log.w(tag, "result is " + toModify);
        return toModify;
    }

    public static String resolveDomain(String args)
    {
        return null;
    }

    /**
     * This getter and getPackageName dereference the activity directly and throw when none is
     * registered.
     */
    public static PackageManager getPackageManager()
    {
       return sInstance.mCurrentActivity.getPackageManager();
    }

    public static String getPackageName()
    {
       return sInstance.mCurrentActivity.getApplicationContext().getPackageName();
    }

    /**
     * Any lookup failure yields null, which getPackageVersionCode turns into 0.
     */
    public static PackageInfo getPackageInfo()
    {
        PackageManager pm = getPackageManager();
        String pkgName = getPackageName();

        try {
            return pm.getPackageInfo(pkgName, 0);
        } catch (Exception e) {}

        return null;
    }

    public static int getPackageVersionCode()
    {
        PackageInfo pi = getPackageInfo();

        return (pi != null) ? pi.versionCode: 0;
    }

    /**
     * These cellular helpers do nothing, or return false or 0, when no activity is registered;
     * otherwise they pass their arguments and results straight through.
     */
    public static void registerMobileSocket()
    {
        CODMainActivity mainActivity = sInstance.mCurrentActivity;
        if(mainActivity == null)
            return;

        mainActivity.registerMobileSocket();
    }

    public static boolean BindCellularNetwork(boolean enable)
    {
        CODMainActivity mainActivity = sInstance.mCurrentActivity;
        if(mainActivity == null)
            return false;

        return mainActivity.BindCellularNetwork(enable);
    }

    public static void UnregisterMobileSocket()
    {
        CODMainActivity mainActivity  = sInstance.mCurrentActivity;
        if(mainActivity == null)
            return;

        mainActivity.UnregisterMobileSocket();
    }

    public static int GetCellularOperatorsType()
    {
        CODMainActivity mainActivity = sInstance.mCurrentActivity;
        if(mainActivity == null)
            return 0;

        return mainActivity.GetCellularOperatorsType();
    }

    /**
     * The calendar helpers return 0, false and -1 respectively when no activity is registered.
     */
    public static long AddCalendarEvent(String tittle, String hours, long timeOfMillisecond, long allDay, int minusTime)
    {
        CODMainActivity mainActivity  = sInstance.mCurrentActivity;
        if(mainActivity == null)
            return 0;

        return mainActivity.AddCalendarEvent(tittle, hours, timeOfMillisecond, allDay, minusTime);
    }

    public static boolean DeleteCalendarEvent(int eventId)
    {
        CODMainActivity mainActivity  = sInstance.mCurrentActivity;
        if(mainActivity == null)
            return false;

        return mainActivity.DeleteCalendarEvent(eventId);
    }

    public static int QueryCalendarEvents(String tittle, String description)
    {
        CODMainActivity mainActivity  = sInstance.mCurrentActivity;
        if(mainActivity == null)
            return -1;

        return mainActivity.QueryCalendarEvents(tittle, description);
    }

    // Range 0 - 255
    private static int CrashSightGetRandomNumber() {
        int randomNumber = 0;

        try
        {
            Random randomGenerator = new Random();
            // nextInt(256) draws uniformly from 0 to 255, so a threshold t selects a user with
            // chance t/256; for example, 64 gives 25%.
            randomNumber = randomGenerator.nextInt(256);

            Log.i(TAG, "CrashSightGetRandomNumber: " + randomNumber);
        }
        catch (Exception e)
        {
            Log.e(TAG, "CrashSightGetRandomNumber Exception. " + e.toString());
            return 0;
        }
        return randomNumber;
    }

    private static final String kCrashSightUserWhitelistString = "CRASH_SIGHT_USER_WHITELIST";

    /**
     * Reads an int from the "<package>.v2.playerprefs" shared preferences, using
     * UnityPlayer.currentActivity rather than the activity from InitActivity. Any non-zero value
     * whitelists the user, and any failure counts as not whitelisted.
     */
    private static boolean CrashSightUserWhitelist()
    {
        int whitelist = 0;

        try
        {
            Context ctx = UnityPlayer.currentActivity.getApplicationContext();

            String prk_2 = ctx.getPackageName()+".v2.playerprefs";
            SharedPreferences sharedPreferences2 =  ctx.getSharedPreferences(prk_2, Context.MODE_PRIVATE);

            whitelist = sharedPreferences2.getInt(kCrashSightUserWhitelistString, 0);
            Log.i(TAG, "CrashSightUserWhitelist:" + whitelist);
        }
        catch (Exception e)
        {
            Log.e(TAG, "CrashSightUserWhitelist Exception. " + e.toString());

            return false;
        }

        return (whitelist != 0);
    }

    private static final String kCrashSightForceEnableFilePath = "force_enable_crashsight.codm.dat";
    /**
     * True only when external storage is mounted and the marker file exists in the app's external
     * "Config" files directory; any exception gives false.
     */
    private static boolean CrashSightForceEnableFile()
    {
        boolean result = false;
        File file = null;

        try
        {
            String extStorageState = Environment.getExternalStorageState();
            Context ctx = UnityPlayer.currentActivity.getApplicationContext();

            if (Environment.MEDIA_MOUNTED.equals(extStorageState))
            {
                File extDataDir = ctx.getExternalFilesDir("Config");
                String extDataPath = extDataDir.getAbsolutePath();
                String fullPath = extDataPath + File.separator + kCrashSightForceEnableFilePath;

                file = new File(fullPath);
                if(file.exists())
                {
                    result = true;
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "CrashSightForceEnableFile Exception. " + e.toString());
            return false;
        }

        return result;
    }

    private static final String kCrashSightThresholdNumberString = "CRASH_SIGHT_THRESHOLD_NUMBER";

    /**
     * Reads the threshold from the same preferences file. It falls back to 256 when the key is
     * missing or the read throws, for example when the key holds a non-int value.
     */
    private static int CrashSightGetThresholdNumber()
    {
        int thresholdNumber = kCrashSightDefaultThresholdNumber;

        try
        {
            Context ctx = UnityPlayer.currentActivity.getApplicationContext();

            String prk_2 = ctx.getPackageName()+".v2.playerprefs";
            SharedPreferences sharedPreferences2 =  ctx.getSharedPreferences(prk_2, Context.MODE_PRIVATE);

            thresholdNumber = sharedPreferences2.getInt(kCrashSightThresholdNumberString, kCrashSightDefaultThresholdNumber);
        }
        catch (Exception e)
        {
            Log.e(TAG, "CrashSightGetThresholdNumber Exception. " + e.toString());
        }

        return thresholdNumber;
    }
    /**
     * -1 means undecided, then 1 or 0. The decision is made on the first call and reused, so
     * repeated calls agree despite the random draw.
     */
    private static int m_CrashSightIsTargetUserState = -1;

    public static boolean GetCrashSightIsTargetUser()
    {
        if (m_CrashSightIsTargetUserState < 0)
        {
            m_CrashSightIsTargetUserState = (GetCrashSightIsTargetUserInternal() == true) ? 1 :0;
        }
        return (m_CrashSightIsTargetUserState == 0) ? false : true;
    }

    /**
     * Whitelisted users are always targets. Otherwise a draw below the threshold selects the user:
     * with threshold 128, a draw of 127 gives true and 128 gives false. Calling this directly
     * skips the cache and draws again.
     */
    public static boolean GetCrashSightIsTargetUserInternal()
    {
        if (CrashSightUserWhitelist()) {
            return true;
        }

        int randomNumber = CrashSightGetRandomNumber();

        int thresholdNumber = CrashSightGetThresholdNumber();

        Log.i(TAG, "[GetCrashSightIsTargetUserInternal] RandomNumber:" + randomNumber +
                "  ThresholdNumber:" + thresholdNumber);
        return (randomNumber >= thresholdNumber) ? false : true;
    }

    /**
     * These three forward without a null check and need a registered activity.
     */
    public static void ForceInitCrashSight() {
        sInstance.mCurrentActivity.forceInitCrashSight();
    }

    public static boolean IsUsingVPN() {
       return sInstance.mCurrentActivity.IsUsingVPN();
    }

    public static boolean isFoldableDevice() { return sInstance.mCurrentActivity.isFoldableDevice(); }

    /**
     * Runs a one-shot vibration of durationMs at amplitude, using context from
     * UnityPlayer.currentActivity. VibrationEffect accepts an amplitude of 1 to 255 or
     * DEFAULT_AMPLITUDE, and a value it rejects throws IllegalArgumentException, which is logged
     * here.
     */
    public static void VibrateDeviceAndroid(int durationMs, int amplitude) {
        try
        {
            Context ctx = UnityPlayer.currentActivity.getApplicationContext();

            // On API 31 and above the default vibrator comes from VibratorManager; API 26 to 30
            // use VIBRATOR_SERVICE, and below 26 nothing happens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                VibratorManager vibratorManager = (VibratorManager) ctx.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                if (vibratorManager == null) {
                    return;
                }

                Vibrator _vibrator = vibratorManager.getDefaultVibrator();
                if (_vibrator == null) {
                    return;
                }

                VibrationEffect effect = VibrationEffect.createOneShot(durationMs, amplitude);
                _vibrator.vibrate(effect);
            } else {
                Vibrator _vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
                if (_vibrator != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        VibrationEffect effect = VibrationEffect.createOneShot(durationMs, amplitude);
                        _vibrator.vibrate(effect);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "VibrateDeviceAndroid Exception. " + e.toString());
        }
    }

    /**
     * Null until a deep-link string is set, and null again after ClearDLParamString.
     */
    public static String GetDLParamString() {
        return mDeepLinkParamStr;
    }

    /**
     * Null until the first install conversion callback, and null again after ClearDLParamString.
     */
    public static String GetInstallParamString() {
        return mInstallParamStr;
    }

}
