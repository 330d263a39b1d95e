/*
 * Bridges native code to Java. loadSO loads the native libraries through loadPluginByReflection
 * and records success in static flags, and checkSOLoaded gates many instance getters on those
 * flags. The instance methods read package, device and locale details, mostly through
 * MSDKDeviceInfo and the activity from MSDKPlatform. When the gate refuses, they return an empty
 * string, 0 or false. runOnUIThread hands a pair of native pointers to the UI thread and passes
 * them back to native code through runOnUiThreadHandler.
 */
package com.tencent.gcloud.msdk.tools;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.LocaleList;
import android.os.Looper;
import android.util.Log;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

public class NDKHelper {

    /**
     * Set only once MSDKCore loads and never cleared, so later loadSO calls skip loading.
     */
    protected static boolean mIsLoadedSO = false;
    private static boolean mIsLoadingSO = false;
    public static boolean loadSO() {
        // A successful load is reported again without reloading; after a failed load mIsLoadedSO
        // stays false, so the next call retries.
        if (mIsLoadedSO || mIsLoadingSO) {
            MSDKLog.d("MSDKCore.so have been loaded");
        } else {
            mIsLoadingSO = true;
            MSDKLog.d("try to load MSDKCore.so");
            // MinoMex is loaded first and its result is ignored. Only MSDKCore decides
            // mIsLoadedSO.
            NDKHelper.loadPluginByReflection("MinoMex");
            if (!NDKHelper.loadPluginByReflection("MSDKCore")) {
                Log.d("MSDK", "MSDKCore.so loading failed.");
            } else {
                mIsLoadedSO = true;
            }
        }
        mIsLoadingSO = false;
        return mIsLoadedSO;
    }

    public static boolean checkSOLoaded() {
        // Returns false only while a load is in progress and has not yet succeeded; when no load
        // was ever attempted it returns true, so the gate does not require loadSO to have run.
        if (!mIsLoadedSO && mIsLoadingSO) {
            Log.e("NDKHelper",
                    "--------------------------------------------\n.so has not been loaded."
                            + " To use JNI helper, please initialize with \n"
                            + "MSDKPlatform.initialize (Activity activity);\n"
                            + "--------------------------------------------\n");
            return false;
        }
        return true;
    }
    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public native void runOnUiThreadHandler(long callbackPtr, long argsPtr);

    /**
     * callbackPtr and argsPtr are passed untouched to the native handler on the UI thread; if the
     * gate refuses, the callback is never run.
     */
    public void runOnUIThread(final long callbackPtr, final long argsPtr) {
        if (NDKHelper.checkSOLoaded()) {
            MSDKPlatform.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThreadHandler(callbackPtr, argsPtr);
                }
            });
        }
    }

    public String getPackageName() {
        if (NDKHelper.checkSOLoaded()) {
            return MSDKDeviceInfo.getPackageName(MSDKPlatform.getActivity());
        } else {
            return "";
        }
    }

    public String getAppVersion() {
        if (NDKHelper.checkSOLoaded()) {
            return MSDKDeviceInfo.getAppVersion();
        } else {
            return "";
        }
    }

    /**
     * If getPackageName returns an empty string, getPackageInfo fails and the catch returns an
     * empty string, as it does for any other exception.
     */
    public String getGameVersionCode() {
        try {
            PackageInfo info = MSDKPlatform.getActivity().getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            return String.valueOf(info.versionCode);
        } catch (Exception e) {
            Log.e("getGameVersionCode fail", e.getMessage());
            return "";
        }
    }

    public String getGameVersionName() {
        try {
            PackageInfo info = MSDKPlatform.getActivity().getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            Log.e("getGameVersionName fail", e.getMessage());
            return "";
        }
    }

    public float getScreenDPI() {
        if (NDKHelper.checkSOLoaded()) {
            return MSDKDeviceInfo.getScreenDPI();
        } else {
            return 0;
        }
    }

    public String getScreenResolution() {
        if (NDKHelper.checkSOLoaded()) {
            return MSDKDeviceInfo.getScreenResolution();
        } else {
            return "";
        }
    }

    public String getBrand(){
        return MSDKDeviceInfo.getBrand();
    }

    public String getManufacturer(){
        return MSDKDeviceInfo.getManufacturer();
    }

    public String getModel() {
        return MSDKDeviceInfo.getModel();
    }

    public String getChannelExtra(){
        return MSDKDeviceInfo.getChannelExtra("");
    }

    public String getXForwardedFor(){
        return MSDKDeviceInfo.getXForwardedFor("");
    }

    public String getXid(){
        return MSDKDeviceInfo.getXid();
    }

    public String getAPN() {
        if (NDKHelper.checkSOLoaded()) {
            return MSDKDeviceInfo.getAPN();
        } else {
            return "";
        }
    }

    public String getRAMInfo() {
        if (NDKHelper.checkSOLoaded()) {
            return MSDKDeviceInfo.getRAMInfo();
        } else {
            return "";
        }
    }

    public String getROMInfo() {
        if (NDKHelper.checkSOLoaded()) {
            return MSDKDeviceInfo.getROMInfo();
        } else {
            return "";
        }
    }

    public String getCPUInfo() {
        if (NDKHelper.checkSOLoaded()) {
            return MSDKDeviceInfo.getCpuInfo();
        } else {
            return "";
        }
    }

    public String getCurrentLanguage(){
        Locale locale;
        // From API 24 the first entry of the user's locale list is used, and otherwise the default
        // locale; in both cases only the language code, such as en, is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            locale = LocaleList.getDefault().get(0);
        }
        else{
            locale = Locale.getDefault();
        }
        return locale.getLanguage();
    }

    public boolean isAppInstalled(String packageName) {
            if (NDKHelper.checkSOLoaded()) {
                return MSDKDeviceInfo.isAppInstalled(MSDKPlatform.getActivity(), packageName);
            }else {
                return false;
            }

    }

    /**
     * A fresh random UUID on every call, not a stable identifier.
     */
    public String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static boolean loadPluginByReflection(String libName) {
        boolean loaded = false;
        try {
            // Tries the plugin loader class first by reflection; if the class or method is absent
            // or the invoked call throws, it falls back to System.loadLibrary.
            Class pluginUtils = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
            Method loadMethod = pluginUtils.getDeclaredMethod("loadLibrary",new Class[]{String.class});
            loadMethod.invoke(pluginUtils, new Object[]{libName});
        } catch (Exception e) {
            // 插件加载方式不可用时直接加载
            try {
                System.loadLibrary(libName);
            } catch (Exception | UnsatisfiedLinkError e1) {
                // A missing library is reported as not loaded, as any other failure is.
                e1.printStackTrace();
                return loaded;
            }
        }
        // Reached when either loader succeeded.
        loaded = true;
        return loaded;
    }

    public static void JNIONLoad(){
        // Prints the stack trace of a new, unthrown exception to show which call path reached this
        // method; nothing happens unless IT.isDebug() returns true.
        if (IT.isDebug()) {
            new Exception("###### WHO INVOKE MSDKCore.SO ######").printStackTrace();
        }
    }
}
