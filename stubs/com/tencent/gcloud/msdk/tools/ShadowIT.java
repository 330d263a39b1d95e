// Stand-in for the SDK's native core (libMSDKCore, not to be had here): a Robolectric shadow of
// the native to which IT hands each plug-in result. It prints the observer id, the sequence id and
// the result, and keeps each line for whoever plays the core's part.
package com.tencent.gcloud.msdk.tools;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IT.class)
public class ShadowIT {
    public static final List<String> results = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void onPluginRetCallbackNative(int observerId, String retJson, String seqID) {
        String line = observerId + " " + seqID + " " + retJson;
        results.add(line);
        System.out.println("[MSDKCore] " + line);
    }
}
