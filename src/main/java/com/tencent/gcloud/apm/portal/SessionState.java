/*
 * Process-wide session record, created lazily as a singleton with double-checked locking on a
 * volatile field. initSessionState stamps per-launch values (boot time, random seed, fresh session
 * UUID), loads or creates a device UUID that persists across launches in the "tri_cfg"
 * preferences, and then passes the whole set to the native layer in one call. Until
 * initSessionState runs, the session id getter returns "" and the universal id getter returns the
 * field default "". The CDN-URL flag is separate state that can only be switched on.
 */
package com.tencent.gcloud.apm.portal;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.gcloud.apm.jni.TApmNativeHelper;
import com.tencent.gcloud.apm.utils.TApmLogger;

import java.util.Random;
import java.util.UUID;

public class SessionState {
    private static volatile SessionState sInstance  = null;

    private long mBootTime = 0;
    private long mUUIDHigh = 0;
    private long mUUIDLow = 0;
    private String mSessionId = "";
    private String mUniversalSessionId = "";

    private String mAppId = "";
    private String mBundleId = "";
    private String mAppDistVersion= "";
    private int mAppBuildVersion = 0; // app build version
    private int mEngineType = 0; // app hosts which render engine
    private int mRandSeed = 0; // random seed for this boot.
    private boolean mDisableDomCDNURL = false;

    /**
     * Resets to "NA" and zero halves first, so a missing preferences object leaves those sentinel
     * values, and those are what reach native init.
     */
    private void initUUids(Context ctx) {
        mUniversalSessionId = "NA";
        mUUIDHigh = 0;
        mUUIDLow = 0;
        // read uuid str from sharedpreference first
        SharedPreferences spf = ctx.getSharedPreferences("tri_cfg", Context.MODE_PRIVATE);
        if (null == spf) {
            return;//not likely
        }
        mUUIDHigh = spf.getLong("tri_uuid_high", 0);
        mUUIDLow = spf.getLong("tri_uuid_low", 0);
        mUniversalSessionId = spf.getString("tri_uuid_str", "NA");

        // Any single missing part (a zero half or the "NA" string) regenerates all three, so the
        // stored halves and string always describe one UUID.
        if (mUUIDHigh == 0 || mUUIDLow == 0 || "NA".equals(mUniversalSessionId)) {
            //generate and store uuid.
            UUID uuid = UUID.randomUUID();
            mUUIDHigh = uuid.getMostSignificantBits();
            mUUIDLow = uuid.getLeastSignificantBits();
            mUniversalSessionId = uuid.toString();

            TApmLogger.d("perfsight did: " + mUniversalSessionId);
            SharedPreferences.Editor editor = spf.edit();
            if (null != editor) {
                editor.putLong("tri_uuid_high", mUUIDHigh);
                editor.putLong("tri_uuid_low", mUUIDLow);
                editor.putString("tri_uuid_str", mUniversalSessionId);
                // commit rather than apply writes to disk before returning, so the id is stored
                // before native init runs.
                editor.commit();//persist synchronously
            }
        }
    }

    public void initSessionState(Context context, String appId, String bundleId, String appVersion,
                                 int buildVersion, String domSDKName, boolean isInternalApp) {
        // fill global variable
        mAppId = appId;
        mBootTime = System.currentTimeMillis();
        // A new seed per call, unlike the device UUID, which is reused across launches.
        mRandSeed = new Random().nextInt();
        // This per-launch id differs from mUniversalSessionId, which is the persisted device UUID.
        mSessionId = UUID.randomUUID().toString();

        //init did, uid
        initUUids(context);
        mBundleId = bundleId;

        // app version
        mAppDistVersion= appVersion;

        // build version
        mAppBuildVersion = buildVersion;
        // engine type
        mEngineType = 8; //0:unity, otherwise 8
        // The match ignores case, so "Unity" or "UNITY" gives 0; any other name, including null,
        // keeps 8.
        if ("unity".equalsIgnoreCase(domSDKName)) {
            mEngineType = 0;
        }

        // Boot time goes over in whole seconds cast to int; for example 1700000000123 ms becomes
        // 1700000000.
        TApmNativeHelper.initNativeSession(mAppId,
                831,
                "8.0.29.2.2.19",
                mAppDistVersion,
                mAppBuildVersion,
                mEngineType,
                (int)(mBootTime / 1000),
                mRandSeed,
                mBundleId,
                mSessionId,
                mUniversalSessionId,
                mUUIDHigh,
                mUUIDLow,
                20240923,
                isInternalApp
        );
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static SessionState getInstance() {
        if (null == sInstance) {
            synchronized (SessionState.class) {
                if (null == sInstance) {
                    sInstance = new SessionState();
                }
            }
        }

        return sInstance;
    }

    /**
     * One-way switch; nothing here clears it.
     */
    public void disableDomCDNURL() {
        mDisableDomCDNURL = true;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getUniversalSessionId() {
        return mUniversalSessionId;
    }

    public boolean isDomCDNURLDiabled() {
        return mDisableDomCDNURL;
    }
}
