// Stand-in for the login SDK's popup library (loaded by name, not to be had here): it shows the
// privacy-policy dialog while the player has not agreed (kept in preferences) and passes on the
// player's choice. The remote popup config has no server here, so none is fetched.
package com.syrotro.gcloud.msdk.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class MSDKPopup {
    private static final String TAG = "MSDKPopup";
    private static final String PREFS = "msdk_popup";
    private static SharedPreferences sPrefs;

    public static void init(Context context) {
        sPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean havePopupWindow(Context context, int sceneType) {
        return !sPrefs.getBoolean("agreed_" + sceneType, false);
    }

    public static void showDialogs(Activity activity, final int sceneType, final IMSDKPopupWindowCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy Policy")
                .setMessage("Please read and agree to the Privacy Policy and the Terms of Service to play.")
                .setCancelable(false)
                .setPositiveButton("Agree", (dialog, which) -> {
                    sPrefs.edit().putBoolean("agreed_" + sceneType, true).apply();
                    callback.onComplete(IMSDKPopupWindowCallback.Action.COMMIT, "");
                })
                .setNegativeButton("Reject", (dialog, which) -> callback.onComplete(IMSDKPopupWindowCallback.Action.CANCEL, ""))
                .show();
    }

    public static void requestRemoteConfig(String url, String gameId, String sdkKey) {
        Log.i(TAG, "no remote popup config server for '" + url + "' (game " + gameId + ")");
    }
}
