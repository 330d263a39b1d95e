/*
 * Resolves layout and view ids by name in the app's own package at run time, without generated R
 * fields; 0 means no match.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.content.Context;

/**
 * Looks up the policy screens' resources by name.
 */
public class MSDKPolicyResourceUtil {
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
