// Stand-in for libmagt's natives of MAGTService (the chip vendor's native library, not to be had
// here): a Robolectric shadow. Debug mode stays off, so the loop-back service is never used.
package com.mediatek.magt;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MAGTService.class)
public class ShadowMAGTService {
    @Implementation
    protected static void nativeInit(int cVer) {
    }

    @Implementation
    protected static int nativeGetDebugMode() {
        return 0;
    }

    @Implementation
    protected static int getThreadId() {
        return android.os.Process.myTid();
    }

    @Implementation
    protected static int getProcessId() {
        return android.os.Process.myPid();
    }

    @Implementation
    protected static void updateFeatureCode(int featureCode) {
    }
}
