/*
 * Content provider used as an app start-up hook: the system calls attachInfo, which checks the
 * manifest authority and then runs onCreate. onCreate collects the app's package name, its first
 * signing signature and a fresh Binder into a shared SystemInit and hands that to native code.
 * State lives in static fields, so every instance in the process shares it; shutdown releases
 * whatever service and code are stored there. No data queries are served.
 */
package com.mediatek.magt;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;

public final class MAGTInitProvider extends ContentProvider {
    public static final String TAG = "MAGTInitProvider";

    /**
     * shutdown passes activeCode to this service's release, then clears both fields.
     */
    public static MAGTService activeService = null;
    public static int activeCode = 0;
    public static SystemInit MAGTInitData = new SystemInit();
    public static PackageManager packageManager;
    public static byte[] verifyPubKey = null;

    static {
        // Runs once when the class is initialized, before any onCreate, so NativeLib calls can
        // resolve; if the library is missing, class loading fails.
        System.loadLibrary("magt");
    }

    @Override
    public boolean onCreate() {
        Context context = this.getContext();
        boolean initialized = false;
        try {
            // This is checked only when Java assertions are enabled; otherwise a null context
            // throws at the next line, is caught below, and onCreate returns false.
            assert context != null;
            packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            MAGTInitData.packageName = packageName.toLowerCase();
            MAGTInitData.clientDeathListener = new Binder();
            // A mask with the low 28 bits set.
            MAGTInitData.featureReq = 0x0FFFFFFF;

            // GET_SIGNATURES fills packageInfo.signatures; only the first entry is kept, and
            // signature stays unset when the array is null or empty.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures != null && signatures.length > 0) {
                MAGTInitData.signature = signatures[0].toByteArray();
            }

            int retCode = NativeLib.initMAGTNativeData(MAGTInitData);
            // A native result of 0 counts as success and becomes onCreate's return value; any
            // other code, or a caught exception, yields false.
            initialized = (retCode == 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return initialized;
    }

    public void shutdown() {
        try {
            if (activeService != null) {
                // If release throws, both fields stay set, because they are cleared only after it
                // returns.
                activeService.release(activeCode);
                activeService = null;
                activeCode = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * The provider exposes no data: query returns null, and the other data calls return null or 0.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Validation runs before super.attachInfo, which invokes onCreate, so a bad manifest entry
        // stops start-up before native init.
        if (info == null) {
            throw new NullPointerException("MAGTInitProvider ProviderInfo cannot be null.");
        }
        // Rejects the bare class name as the authority; the message ties this to a missing
        // applicationId prefix.
        if ("com.mediatek.magt.MAGTInitProvider".equals(info.authority)) {
            throw new IllegalStateException("Incorrect provider authority in manifest. Most likely due to a "
                    + "missing applicationId variable in application's build.gradle.");
        }
        super.attachInfo(context, info);
    }

}
