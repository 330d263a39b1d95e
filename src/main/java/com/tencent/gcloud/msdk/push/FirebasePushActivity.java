/*
 * Activity opened with a pushFlag extra, which reports the notification's contents through
 * IT.onPluginRetCallback and then starts the game's Activity and finishes itself. Intents without
 * pushFlag set to true are closed at once with no report. The Activity to start is picked in this
 * order: the intent's targetActivity extra, then the value read for MSDK_GAME_ACTIVITY_CLASS_NAME,
 * then the package's launch intent.
 */
package com.tencent.gcloud.msdk.push;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.gcloud.msdk.api.push.MSDKPushRet;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.gcloud.msdk.tools.NDKHelper;

import org.json.JSONObject;

/**
 * MSDK Firebase推送显示的Activity
 */
public class FirebasePushActivity extends Activity {

    private static final String TAG = "FirebasePushActivity";

    static {
        // Runs once when the class is initialized, before any lifecycle method of an instance.
        NDKHelper.loadSO();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the newest Intent when an existing instance is reused.
        setIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            Log.e(TAG, "get null intent");
            finish();
            return;
        }
        try {
            String adjustedActivity = IT.Meta.readFromAppLN(this, "MSDK_GAME_ACTIVITY_CLASS_NAME", "");
            // Defaults to false, so any intent without this extra takes the finish-only branch
            // below.
            boolean fromFirebaseLocal = intent.getBooleanExtra("pushFlag", false);
            if (fromFirebaseLocal) {
                // 来自Firebase本地消息
                String extraSettings = intent.getExtras().getString("targetActivity");
                Log.d("SchemeActivity", "extraSetting is : " + extraSettings);
                // 若有配置，则显示游戏配置的Activity
                if (extraSettings != null && extraSettings.length() > 0) {
                    Log.d("handleCallback", "receive local push");
                    // A non-empty targetActivity from the intent overrides the configured class
                    // name.
                    adjustedActivity = extraSettings;
                }
                // The report is sent before the next Activity is started, and appStatus becomes 0
                // when the extra is absent.
                handleLocalCallback(intent, intent.getIntExtra("appStatus", 0));
            } else {
                // 来自其他地点消息
                finish();
                return;
            }

            Intent launchIntent;
            // setClassName does not check that the class exists, so a wrong name only fails in
            // startActivity and lands in the catch below.
            if (IT.isNonEmpty(adjustedActivity)) {
                MSDKLog.d("Use game's startActivity : " + adjustedActivity);
                launchIntent = new Intent();
                launchIntent.setClassName(this, adjustedActivity);
            } else {
                PackageManager packageManager = getPackageManager();
                String packageName = getPackageName();
                MSDKLog.d("Use packageName : " + packageName);
                // Falls back to the package's launcher entry. This can be null, in which case
                // nothing is started and the Activity still finishes.
                launchIntent = packageManager.getLaunchIntentForPackage(packageName);
            }
            if (launchIntent != null) {
                startActivity(launchIntent);
            }
            finish();
        } catch (Exception e) {
            MSDKLog.e("FirebasePushActivity startActivity exception: " + e.getMessage());
        }
    }

    /**
     * JSONObject.put with a null value removes the key, so extras that are missing simply do not
     * appear in the JSON.
     */
    private void handleLocalCallback(Intent originIntent, int appStatus) {

        // 构造返回游戏的数据
        String jsonString = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("title", originIntent.getStringExtra("title"));
            jsonObject.put("content", originIntent.getStringExtra("content"));
            jsonObject.put("activity", originIntent.getStringExtra("activity"));
            jsonObject.put("customContent", originIntent.getStringExtra("customContent"));
            jsonString = jsonObject.toString();
        } catch (Exception e) {
            MSDKLog.e("FirebasePushActivity handleLocalCallback exception: " + e.getMessage());
        }
        MSDKPushRet ret = new MSDKPushRet(0);
        ret.notification = originIntent.getStringExtra("content");
        ret.type = appStatus;
        ret.methodNameID = 519;
        // When all four extras are missing the object serializes to {}, and extraJson is then left
        // unassigned.
        if (!jsonString.equals("{}")) {
            ret.extraJson = jsonString;
        }
        // Uses a newly created sequence ID, since no caller seqID exists here, and 502 rather than
        // the 501 used by FirebasePush.
        IT.onPluginRetCallback(502, ret, IT.createSequenceId());
    }
}
