/*
 * Holds on/off collection switches keyed by the ordinal of StrategyType and passes each accepted
 * change on to native code. All flags start enabled and are volatile, so reads from other threads
 * see the latest setter call.
 */
package com.tencent.gcloud.apm.apm;

import com.tencent.gcloud.apm.jni.TApmNativeHelper;
import com.tencent.gcloud.apm.utils.TApmLogger;

public class ApmLocalStrategy {
    private static final ApmLocalStrategy INSTANCE = new ApmLocalStrategy();
    private volatile boolean mMainSwitch = true;
    private volatile boolean mCollectMem = true;
    private volatile boolean mCollectNet = true;
    private volatile boolean mCollectPower = true;

    public enum StrategyType {
        kMain,
        kFps,
        kMem,
        kCpu,
        kNet,
        kPower
    }

    private ApmLocalStrategy() {}

    public void SetLocalStrategy(int type, boolean enable) {
        StrategyType[] strategyTypeArr = StrategyType.values();
        TApmLogger.i("SetLocalStrategy call: " + type + " " + enable + " ");
        // An out-of-range type is logged and then dropped, so it never reaches native code.
        if(type >= 0 && type < strategyTypeArr.length) {
            StrategyType realType = strategyTypeArr[type];

            // kFps and kCpu have no local flag but still fall through to the native call below.
            switch (realType) {
                case kMain: this.mMainSwitch = enable; break;
                case kMem:  this.mCollectMem = enable; break;
                case kNet:  this.mCollectNet = enable; break;
                case kPower: this.mCollectPower = enable; break;
            }
            // Native code is told only after the local flag has been updated, and with the same
            // raw integer type.
            TApmNativeHelper.setLocalStrategy(type, enable);
        }
    }

    public boolean CollectMem() {
        return mCollectMem;
    }

    public boolean CollectNet() { return mCollectNet; }

    public boolean IsPerfSightEnable() {
        return mMainSwitch;
    }

    public static ApmLocalStrategy getInstance() { return INSTANCE; }

    public boolean CollectPower() {
        return mCollectPower;
    }
}
