// Stand-in for libmagt, the chip vendor's native library (not to be had here): a Robolectric
// shadow of NativeLib's natives. It keeps no licence data and computes no licence: the blob it
// hands back is the digest it was given.
package com.mediatek.magt;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLib.class)
public class ShadowNativeLib {
    @Implementation
    protected static int initMAGTNativeData(SystemInit init) {
        return init != null && init.packageName != null ? 0 : MAGTService.BAD_ARGS;
    }

    @Implementation
    protected static byte[] loadMAGTNativeLicData(SystemInit sysMsg, byte[] data) {
        return data.clone();
    }
}
