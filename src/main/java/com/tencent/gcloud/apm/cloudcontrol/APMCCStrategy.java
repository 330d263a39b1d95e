/*
 * Holds the cloud-control switches and collection intervals that the APM modules consult before
 * turning features on. The constructor passes this instance to native code first, then optionally
 * logs every declared field by reflection and logs three of the intervals. Callers query features
 * by string key through isFeatureEnabled, which maps each key to a flag or a fixed answer.
 * Intervals are read through the getters. Two methods adjust flags afterwards: one can only clear
 * the Qualcomm graphics flag, and the other arms the API half of the step-event switch.
 */
package com.tencent.gcloud.apm.cloudcontrol;

import android.content.Context;

import com.tencent.gcloud.apm.jni.TApmNativeHelper;
import com.tencent.gcloud.apm.template.CCStrategyTemplate;
import com.tencent.gcloud.apm.utils.TApmLogger;

import java.lang.reflect.Field;

public class APMCCStrategy extends CCStrategyTemplate {

    /**
     * Read only by checkModuleEnabled; no feature key maps to it.
     */
    private boolean mEnabledModule = false;
    private boolean mEnabledInitFunc = false;
    private boolean mEnabledLevelFunc = false;
    private boolean mEnabledDCLSFunc = false;
    private boolean mEnabledDyeingEventFunc = false;
    private boolean mEnabledStepEventFunc = false;
    private boolean mEnabledPostValueXXFunc = false;
    private boolean mEnabledTagFunc = false;
    private boolean mEnabledExtTagFunc = false;
    private boolean mEnabledPostFrameFunc = false;
    private boolean mEnabledDebugModeFunc = false;
    private boolean mEnabledExternalFlashFunc = false;
    private boolean mEnabledLifeCycle = false;
    private boolean mEnabledBroadcastReceiver = false;
    private boolean mEnabledLaunchMsg = false;
    private boolean mEnableLocalSettle = false;
    private boolean mExnableArchx86 = false;
    private boolean mEnabledLowMemStateReport = false;
    private boolean mEnabledProcessAliveMonitor = false;
    private boolean mEnabledThermalStatusChange = false;
    private boolean mEnabledQualcommGfx = false;
    private boolean mEnableJankStackTrace = false;
    private boolean mEnabledBatteryEnergy = false;
    private boolean mEnabledBatterySaveMode = false;
    private boolean mEnabledDisplayListener = false;
    /**
     * Second half of the POST_STEP_EVENT check, set only by enableApmStepEvent, so that key stays
     * off until that call even if mEnabledStepEventFunc is true.
     */
    private boolean mEnableStepEventFuncByApi = false;
    /**
     * Defaults returned by the getters; the constructor logs the first three as they stand after
     * the native call.
     */
    private int mPssIntervals = 8;
    private int mBatteryIntervals = 2;
    private int mNetTrafficIntervals = 1;
    private int mOomMemFactorIntervals = 2;
    private int mFreshRateIntervals = 10;
    private int mScanInterval = 10;

    public APMCCStrategy(boolean logFields, Context context) {
        // Runs before logging, so the logged values are those present after the native call
        // returns.
        TApmNativeHelper.initNativeCCStrategy(this);

        if (logFields) {
            Field[] fields = APMCCStrategy.class.getDeclaredFields();
            if (fields != null) {
                for (Field item : fields) {
                    try {
                        // Field.get boxes each value, so toString works for the boolean and int
                        // fields alike, and private fields are readable without setAccessible
                        // because the reflecting code is in the same class.
                        TApmLogger.d("CC VLAUE: " + item.getName() + "  " + item.get(this).toString());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        TApmLogger.i(String.format("intervals:  %d %d %d  ", mPssIntervals, mBatteryIntervals, mNetTrafficIntervals));
    }

    @Override
    public boolean isFeatureEnabled(String value) {
        // A string switch throws NullPointerException on a null key; several keys share one flag,
        // some keys are fixed to true or false, and an unknown key is logged and treated as
        // disabled.
        switch (value) {
            case "INIT": return mEnabledInitFunc;
            case "MARK_LEVEL_FIN":
            case "MARK_LEVEL_LOAD_COMPLETED":
            case "MARK_LEVEL_LOAD": return mEnabledLevelFunc;
            case "FEATURE_CHECK_DECLS_BY_STRING":
            case "CHECK_DECLS_BY_QCC":
            case "CHECK_DECLS_BY_QCC_SYNC": return mEnabledDCLSFunc;
            case "POST_EVENT": return mEnabledDyeingEventFunc;
            // Non-short-circuit AND of two booleans: true only when both the configured flag and
            // the API flag are set.
            case "POST_STEP_EVENT": return mEnabledStepEventFunc & mEnableStepEventFuncByApi;
            case "LOCAL_SETTLE": return mEnableLocalSettle;
            case "POST_VALUE_XX": return mEnabledPostValueXXFunc;
            case "TAG_FUNC": return mEnabledTagFunc;
            case "SET_OPENID":
            case "SET_VERSION_IDEN":
            case "SET_QUALITY":
            case "DEF_DCLS":
            case "POST_TRACK_STATE":
            case "POST_NETWORK_LATENCY": return true;
            case "SET_SERVERINFO":
            case "DETECH_IN_TIMEOUT": return false;
            case "EXTERNAL_FLASH": return mEnabledExternalFlashFunc;
            case "EXT_TAG_FUNC": return mEnabledExtTagFunc;
            case "POST_FRAME": return mEnabledPostFrameFunc;
            case "ENABLED_DEBUG_MODE":return mEnabledDebugModeFunc;
            case "LIFECYCLE":return mEnabledLifeCycle;
            case "BOARDCAST_RECEIVER": return mEnabledBroadcastReceiver;
            case "LAUNCH_MSG": return mEnabledLaunchMsg;
            case "LOW_MEM_STATE_REPORT": return mEnabledLowMemStateReport;
            case "X86_OPEN_COLLECT": return mExnableArchx86;
            case "PROCESS_ALIVE_MONITOR": return mEnabledProcessAliveMonitor;
            case "THERMAL_STATUS_CHANGE": return mEnabledThermalStatusChange;
            case "QUALCOMM_GFX": return mEnabledQualcommGfx;
            case "TRACE_THREAD": return mEnableJankStackTrace;
            case "BATTERY_ENERGY": return mEnabledBatteryEnergy;
            case "BATTERY_SAVE_MODE": return mEnabledBatterySaveMode;
            case "DISPLAY_LISTENER": return mEnabledDisplayListener;
            default: {
                TApmLogger.e("cannot find target rule: " + value);
                return false;
            }
        }
    }

    @Override
    public boolean checkModuleEnabled() {
        return mEnabledModule;
    }

    public int getPssIntervals() {
        return mPssIntervals;
    }
    public int getBatteryIntervals() {return mBatteryIntervals;}
    public int getNetTrafficIntervals() { return mNetTrafficIntervals;}
    public int getOomMemFactorIntervals() {return mOomMemFactorIntervals;}
    public int getFreshRateIntervals() {return mFreshRateIntervals;}

    public void resetEnabledQualcommGfx(boolean isCccEnabled) {
        // Can only clear the flag: true and false gives false, and a flag that is already false
        // stays false whatever is passed.
        mEnabledQualcommGfx = (isCccEnabled & mEnabledQualcommGfx);
    }

    public void enableApmStepEvent() {
        mEnableStepEventFuncByApi = true;
    }

    public int getWifiScanInterval() {
        return mScanInterval;
    }
}
