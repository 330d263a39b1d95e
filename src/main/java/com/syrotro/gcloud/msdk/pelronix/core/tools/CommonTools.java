package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.net.Uri;
import android.os.Bundle;

/**
 * Small helpers of the SDK's activities.
 */
public class CommonTools {
    /**
     * Each query parameter of uri as a string extra.
     */
    public static Bundle parseUriQuery2Bundle(Uri uri) {
        // A parameter that repeats in the query is put once, with its first value. A uri with no
        // query gives an empty bundle.
        Bundle bundle = new Bundle();
        for (String name : uri.getQueryParameterNames()) {
            bundle.putString(name, uri.getQueryParameter(name));
        }
        return bundle;
    }
}
