/*
 * Bridges the policy flow to an optional reporting library, reached only through reflection, so
 * the module runs whether or not that library is present. One static flag makes the TDM calls in
 * enableDeviceInfo, enableReport and reportEvent return early. The flag is set when the native
 * library fails to load, when the instance lookup fails, or from the
 * MSDK_POLICY_TDM_REPORT_DISABLE meta-data value during init. init initializes the library and
 * then turns reporting on. Each other call fetches the singleton afresh and invokes one method on
 * it, and reportEvent is further sampled by a per-process decision made once in willReport.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.syrotro.gcloud.msdk.core.policy.MSDKPolicyLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MSDKPolicyTDMHelper {

    // tdm 上报是否被禁用
    private static boolean tdmReportDisabled = false;
    private static final String MSDK_POLICY_TDM_REPORT_DISABLE = "MSDK_POLICY_TDM_REPORT_DISABLE";

    private static final String MSDK_SENSITIVE_CLASS_NAME = "com.tencent.gcloud.msdk.api.sensitive.MSDKSensitive";

    // tdm 上报事件名
    private static final String MSDK_POLICY_ACTIVITY_EVENT = "MSDK_POLICY_ACTIVITY_EVENT";

    // tdm 上报模板 key
    private static final String MSDK_POLICY_ACTIVITY_EVENT_KEY = "action";

    /**
     * Source id passed as the first argument of every reportEvent call to the library.
     */
    private static final int TDM_SRC_ID = 2003;
    private static final String TDM_CLASS_NAME = "com.tencent.tdm.MinoMex";

    // 决定是否上报的随机值，-1 表示尚未生成
    private static int willReport = -1;

    /**
     * Guards willReport so the random draw happens once per process; read and written only while
     * holding the class lock.
     */
    private static boolean hasGetReportFlag = false;

    static {
        // A failed native load throws an Error such as UnsatisfiedLinkError rather than an
        // Exception, so Throwable is caught here and reporting is disabled during class
        // initialization.
        try {
            System.loadLibrary("MinoMex");
        } catch (Throwable e) {
            Log.w("MSDKPolicy", "load TDM failed : " + e.getMessage());
            tdmReportDisabled = true;
        }
    }

    /**
     * Gets the singleton through the static getInstance method, invoked with a null receiver; on
     * any failure it logs, sets the disabled flag and returns null, so every caller must
     * null-check.
     */
    private static Object getTDMInstance() {
        Object tdm = null;
        try {
            Class<?> clazz = Class.forName(TDM_CLASS_NAME);
            Method getInstanceMethod = clazz.getMethod("getInstance");
            Object object = null;
            tdm = getInstanceMethod.invoke(object);
        } catch (Exception e) {
            MSDKPolicyLog.w("get TDM failed : " + e.getMessage());
            tdmReportDisabled = true;
        }

        return tdm;
    }

    public static void init(Context context) {
        // enableReport(true) runs only when initTDM returned true, i.e. after initialize was
        // actually invoked.
        boolean success = initTDM(context);
        if (success) {
            enableReport(true);
        }
    }

    /**
     * 初始化 TDM
     */
    private static boolean initTDM(Context context) {
        Bundle metaData = MSDKPolicyHelper.getMetaDataInActivity(context);
        // A true meta-data value returns false without touching the library; a missing key reads
        // as false from the Bundle.
        tdmReportDisabled = metaData.getBoolean(MSDK_POLICY_TDM_REPORT_DISABLE);
        MSDKPolicyLog.d(MSDK_POLICY_TDM_REPORT_DISABLE + " : " + tdmReportDisabled);
        if (tdmReportDisabled) {
            return false;
        } else {
            MSDKPolicyLog.i("initTDM start");

            try {
                Object tdm = getTDMInstance();
                if (tdm != null) {
                    // initialize takes no arguments; only reaching this call returns true, and
                    // every other path falls through to false.
                    Method initMethod = tdm.getClass().getMethod("initialize");
                    initMethod.invoke(tdm);
                    return true;
                } else {
                    MSDKPolicyLog.d(" tdm is null");
                }
            } catch (Exception e) {
                MSDKPolicyLog.w(e.getMessage() == null ? "failed with invocation of initialize" : e.getMessage());
            }

            return false;
        }
    }

    public static void enableDeviceInfo(boolean enable) {
        // 同步数据收集同意状态到 MSDKSensitive
        try {
            MSDKPolicyLog.i("enable device info : " + enable);
            // The MSDKSensitive sync runs before the disabled check, so it happens even when TDM
            // reporting is off; its failure is only logged.
            Class<?> clazz = Class.forName(MSDK_SENSITIVE_CLASS_NAME);
            Method method = clazz.getMethod("setCouldCollectSensitiveInfo", boolean.class);
            method.invoke(null, enable);
        } catch (Exception e) {
            MSDKPolicyLog.i("enable v3 device info failed : " + e.getMessage());
        }


        if (tdmReportDisabled) {
            return;
        }
        MSDKPolicyLog.i("enableDeviceInfo start with " + enable);
        try {
            Object tdm = getTDMInstance();
            if (tdm != null) {
                Method enableMethod = tdm.getClass().getMethod("enableDeviceInfo", boolean.class);
                enableMethod.invoke(tdm, enable);
            } else {
                MSDKPolicyLog.d(" tdm is null");
            }
        } catch (Exception e) {
            MSDKPolicyLog.w(e.getMessage() == null ? "failed with invocation of enableDeviceInfo" : e.getMessage());
        }
    }

    /**
     * 上报
     */
    public static void reportEvent(Map<String, String> eventInfo) {
        if (tdmReportDisabled) {
            return;
        }

        // Sampling: about 1 in 100 processes report, so most calls end here.
        if (!willReport()) {
            return;
        }

        MSDKPolicyLog.i("reportEvent start with " + "srcID: " + TDM_SRC_ID + " evenInfo: " + eventInfo.toString());

        try {
            Object tdm = getTDMInstance();
            if (tdm != null) {
                // The signature must match reportEvent(int, String, Map) exactly or getMethod
                // throws NoSuchMethodException, which is caught and logged.
                Method reportMethod = tdm.getClass().getMethod("reportEvent", int.class, String.class, Map.class);
                reportMethod.invoke(tdm, TDM_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT, eventInfo);
            } else {
                MSDKPolicyLog.d("tdm is null");
            }
        } catch (Exception e) {
            MSDKPolicyLog.w(e.getMessage() == null ? "failed with invocation of reportEvent" : e.getMessage());
        }
    }

    public static void enableReport(boolean enable) {
        if (tdmReportDisabled) {
            return;
        }

        MSDKPolicyLog.i("enableReport start with " + enable);

        try {
            Object tdm = getTDMInstance();
            if (tdm != null) {
                Method enableMethod = tdm.getClass().getMethod("enableReport", boolean.class);
                enableMethod.invoke(tdm, enable);
            } else {
                MSDKPolicyLog.d("tdm is null");
            }
        } catch (Exception e) {
            MSDKPolicyLog.w(e.getMessage() == null ? "failed with invocation of enableReport" : e.getMessage());
        }
    }

    /**
     * 构造上报事件数据
     */
    public static Map<String, String> getEventMap(String action) {
        // Builds a fresh single-entry map, e.g. getEventMap("showPolicyDialog") gives
        // {action=showPolicyDialog}.
        Map<String, String> data = new HashMap<>();
        data.put(MSDK_POLICY_ACTIVITY_EVENT_KEY, action);
        return data;
    }

    /**
     * 是否上报：约 1% 的概率上报，进程内首次决定后结果固定
     */
    public static boolean willReport() {
        // The class lock makes the draw and the flag change atomic, so concurrent first callers
        // all see one value.
        synchronized (MSDKPolicyTDMHelper.class) {
            if (!hasGetReportFlag) {
                hasGetReportFlag = true;

                Random random = new Random();
                // nextInt(100) yields 0 to 99 and only 1 counts, e.g. a draw of 1 reports for the
                // whole process and a draw of 57 never does.
                willReport = random.nextInt(100);
            }

            return willReport == 1;
        }
    }

}
