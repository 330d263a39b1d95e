/*
 * Handles a tap on a local-push notification: it reports the push fields from the intent extras as
 * JSON to a static FirebasePushInterface, starts the game's activity and finishes itself. The
 * class to launch comes from the MSDK_GAME_ACTIVITY_CLASS_NAME meta-data, is replaced by a
 * non-empty targetActivity extra, and falls back to the package's launch intent when both are
 * empty.
 */
package com.syrotro.gcloud.msdk.pelronix.firebase.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.syrotro.gcloud.msdk.pelronix.core.NDKHelper;
import com.tencent.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import org.json.JSONObject;

public class FirebasePushActivity extends Activity {

    private static final String CUSTOM_MAIN_ACTIVITY = "MSDK_GAME_ACTIVITY_CLASS_NAME";

    static {
        // Runs NDKHelper.loadSO once, when the class is first loaded, before any instance is
        // created.
        NDKHelper.loadSO();
    }

    /**
     * Shared by all instances and null until setFirebasePushActivityInterface is called; while
     * null, the JSON is built but nothing is sent.
     */
    private static FirebasePushInterface msdkFirebasePushInterface;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() returning the newest intent instead of the one the activity was
        // created with.
        this.setIntent(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = this.getIntent();
        if (intent == null) {
            Log.e("FirebasePushActivity", "get null intent");
            this.finish();
            return;
        }
        try {
            String launchClassName = readFromAppLN(this, CUSTOM_MAIN_ACTIVITY, "");
            // Only intents carrying pushFlag=true, as LocalPushWorker sets, are handled; any other
            // intent just finishes the activity.
            boolean getLocalPush = intent.getBooleanExtra("pushFlag", false);
            if (getLocalPush) {
                Bundle extras = intent.getExtras();
                String extraSetting = extras.getString("targetActivity");
                Log.d("SchemeActivity", "extraSetting is : " + extraSetting);
                if (extraSetting != null && extraSetting.length() > 0) {
                    Log.d("handleCallback", "receive local push");
                    launchClassName = extraSetting;
                }
                // appStatus is 0 when the extra is absent; LocalPushWorker sends -1, 2 or 3.
                this.handleLocalCallback(intent, intent.getIntExtra("appStatus", 0));

                Intent customIntent = null;
                if (IT.isNonEmpty(launchClassName)) {
                    MSDKLog.d("", "Use game's startActivity : " + launchClassName);
                    customIntent = new Intent();
                    customIntent.setClassName(this, launchClassName);
                } else {
                    PackageManager pm = this.getPackageManager();
                    String pkgName = this.getPackageName();
                    MSDKLog.d("", "Use packageName : " + pkgName);
                    customIntent = pm.getLaunchIntentForPackage(pkgName);
                }
                if (customIntent != null) {
                    startActivity(customIntent);
                }
            }
            this.finish();
        } catch (Exception e) {
            MSDKLog.e("", "FirebasePushActivity startActivity exception: " + e.getMessage());
        }
    }

    /**
     * Returns the named string from the application's manifest meta-data, or fallback when there
     * is no meta-data bundle, no such key, or the lookup throws one of the two caught exceptions.
     */
    private String readFromAppLN(Context context, String name, String fallback) {
        PackageManager pm = context.getPackageManager();

        if (pm != null) {
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                if (appInfo.metaData != null) {
                    return appInfo.metaData.getString(name, fallback);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("WeChatAgentActivity", e.getMessage());
            } catch (ClassCastException e) {
                Log.d("WeChatAgentActivity", e.getMessage());
            }
        }

        return fallback;
    }

    /**
     * Puts the title, content, activity and customContent extras into JSON, repeats content under
     * notification and adds appStatus as type; org.json leaves out a key whose value is null, so
     * missing extras are absent. It is sent with code 519, where LocalPushWorker sends 518 when it
     * posts.
     */
    private void handleLocalCallback(Intent intent, int appStatus) {
        JSONObject jsonObject = new JSONObject();
        try {
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            String activity = intent.getStringExtra("activity");
            String customContent = intent.getStringExtra("customContent");
            jsonObject.put("title", title);
            jsonObject.put("content", content);
            jsonObject.put("activity", activity);
            jsonObject.put("customContent", customContent);
            jsonObject.put("notification", content);
            jsonObject.put("type", appStatus);
        } catch (Exception e) {
            MSDKLog.e("", "FirebasePushActivity handleLocalCallback exception: " + e.getMessage());
        }
        if (msdkFirebasePushInterface != null) {
            msdkFirebasePushInterface.onLocalPushCallback(jsonObject.toString(), 519);
        }
    }

    public static void setFirebasePushActivityInterface(FirebasePushInterface callback) {
        msdkFirebasePushInterface = callback;
    }

}
