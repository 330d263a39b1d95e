/*
 * Keeps the latest battery and memory readings in one process-wide instance and answers integer
 * queries about them by metric code. The setters normalise raw battery values before storing them.
 * getInfo either returns stored values or fetches fresh ones from the memory fetcher, battery
 * manager, native helper or device helper. Voltage and status come only from their setters, and
 * cached memory figures only from setCacheMemInfo, so they read as zero until those are called.
 */
package com.tencent.gcloud.apm.apm;

import android.content.Context;
import android.os.Build;

import com.tencent.gcloud.apm.jni.TApmNativeHelper;
import com.tencent.gcloud.apm.receiver.BatteryMgr;
import com.tencent.gcloud.apm.utils.DeviceInfoHelper;

public class ApmInfoMgr {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ApmInfoMgr sApmInfoMgr = null;
    private int mVoltage = 0;
    private int mCurrentNow = 0;
    private boolean mStatus = false;
    private int mBatteryTemp = 0;

    private int mCacheSwap = 0;
    private int mCachePss = 0;

    private enum ApmInfoType {
        Unknown,
        Pss,
        CurrentNow,
        Voltage,
        Status,
        BatteryTemperature,
        CpuTemperature,
        IOSThermalState,
        WifiFreqEnable5G,
        Swap,
        MonoReserved
    }

    /**
     * Takes the absolute value, then divides by ten until it is at most 100; for example, -352
     * becomes 352 and then 35.
     */
    public void setBatteryTemp(int temp) {
        int battery_temp = temp;
        if(battery_temp < 0) battery_temp *= -1;

        while(battery_temp > 100) {
            battery_temp /= 10;
        }

        this.mBatteryTemp = battery_temp;
    }

    /**
     * Uses the same scaling with a limit of 2000: 150000 becomes 15000 and then 1500.
     */
    public void setCurrentNow(int current) {
        int _current = current;
        if(_current < 0) _current *= -1;
        while(_current > 2000) {
            _current /= 10;
        }

        this.mCurrentNow = _current;
    }

    private ApmInfoMgr() {
    }

    public static ApmInfoMgr getInstance() {
        if(sApmInfoMgr == null) {
            synchronized (ApmInfoMgr.class) {
                if(sApmInfoMgr == null) {
                    sApmInfoMgr = new ApmInfoMgr();
                }
            }
        }

        return sApmInfoMgr;
    }

    public void setCacheMemInfo(MemInfoFetcher.PssInfo info) {
        mCacheSwap = info.mSwap;
        mCachePss = info.mPss;
    }

    /**
     * Matches the caller's integer against enum ordinals, so reordering ApmInfoType changes which
     * metric each code means; codes outside 0..10 map to Unknown.
     */
    private ApmInfoType getApmInfoType(int type) {
        for(ApmInfoType infoType : ApmInfoType.values()) {
            if (infoType.ordinal() == type) {
                return infoType;
            }
        }

        return ApmInfoType.Unknown;
    }

    /**
     * UseCache picks the stored value over a fresh read for Pss, Swap and CurrentNow; the other
     * cases ignore it. Types without a case (Unknown, CpuTemperature, IOSThermalState,
     * MonoReserved) return -2.
     */
    public int getInfo(Context context, int type, boolean UseCache) {
        ApmInfoType infoType = getApmInfoType(type);
        switch (infoType) {
            case Pss:
                MemInfoFetcher.PssInfo pssInfo ;
                if(UseCache) {
                    // Shifting right by 10 divides the KB figure by 1024.
                    return (mCachePss >> 10);
                } else {
                    //Unit: KB
                    pssInfo = MemInfoFetcher.getPssMemorySize(context, false);

                    return pssInfo.mPss >> 10;
                }
            case Voltage:
                return mVoltage;
            case CurrentNow:
                if (!UseCache) {
                    int current = BatteryMgr.getBatteryCurrent(context);
                    setCurrentNow(current);
                }

                return mCurrentNow;
            case Status:
                return (mStatus ? 1 : 0);
            case BatteryTemperature:
                int temp = TApmNativeHelper.getNativeBatteryTemp();
                // A native reading of 0 leaves the previous temperature in place.
                if(temp != 0) {
                    setBatteryTemp(temp);
                }
                return (mBatteryTemp);
            case WifiFreqEnable5G:
                return (DeviceInfoHelper.isWifiEnable5GHz(context) ? 1 : 0);
            case Swap:
                if(UseCache) {
                    return (mCacheSwap >> 10);
                } else {
                    //Unit: KB
                    pssInfo = MemInfoFetcher.getPssMemorySize(context, false);
                    return pssInfo.mSwap >> 10;
                }
            default:
                return -2;
        }
    }

    public int getsPssCache() {
        return mCachePss;
    }

    /**
     * Before API 26 any non-zero status counts as true; from API 26 on, only codes 3 and 4 count
     * as false.
     */
    public void setStatus(int status) {
        if(Build.VERSION.SDK_INT < 26) {
            this.mStatus = !(status == 0);
        } else {
            this.mStatus = !(status == 3 || status == 4);
        }
    }

    /**
     * Divides by ten until the value is at most 10, then stores thousandths; for example, 3850
     * becomes 3.85 and is stored as 3850, and 4 is stored as 4000.
     */
    public void setVoltage(int voltage) {
        float mvoltage = voltage;
        while(mvoltage > 10.0) {
            mvoltage /= 10.0f;
        }

        this.mVoltage = (int)(mvoltage * 1000);
    }
}
