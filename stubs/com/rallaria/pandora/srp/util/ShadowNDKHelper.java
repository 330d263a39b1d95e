// Stand-in for the native screen recorder library (libnsr, not to be had here): a Robolectric
// shadow of NDKHelper's native, which hands the library the app's folders.
package com.rallaria.pandora.srp.util;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NDKHelper.class)
public class ShadowNDKHelper {
    public static String fileDir;
    public static String extFileDir;

    @Implementation
    protected void nativeSetSystemPath(Activity activity, String fileDir, String extFileDir) {
        ShadowNDKHelper.fileDir = fileDir;
        ShadowNDKHelper.extFileDir = extFileDir;
    }
}
