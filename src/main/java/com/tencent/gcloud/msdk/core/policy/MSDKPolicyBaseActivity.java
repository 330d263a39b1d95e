/*
 * Builds a screen that reads the required permission list from resources, asks for the permissions
 * it is given that are not yet held, and then starts the activity named in its manifest meta-data
 * before closing itself. Both the nothing-missing path and the answer callback end in
 * navigateTargetActivity. MSDKPolicyHelper supplies the meta-data.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.core.policy.MSDKPolicyLog;
import com.syrotro.gcloud.msdk.pelronix.core.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A policy screen: asks for the SDK's permissions (the array msdk_permission_list) and then moves
 * on to the activity its meta-data MSDK_POLICY_TARGET_ACTIVITY names, whatever the answers.
 */
public class MSDKPolicyBaseActivity extends Activity {
    private static final String MSDK_POLICY_TARGET_ACTIVITY = "MSDK_POLICY_TARGET_ACTIVITY";
    private static final int PERMISSION_REQUEST_CODE = 1001;

    protected Collection<String> requiredPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arrays.asList gives a fixed-size list backed by the resource array, so adding to or
        // removing from requiredPermissions throws UnsupportedOperationException.
        requiredPermissions = Arrays.asList(getResources().getStringArray(R.array.msdk_permission_list));
    }

    /**
     * Asks for those of permissions not yet granted; with none left, moves on at once.
     */
    protected void requestPermissions(String[] permissions) {
        // An empty input array also counts as nothing missing.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            navigateTargetActivity();
        } else {
            // This calls the platform's two-argument requestPermissions, not this one-argument
            // overload. The answer returns in onRequestPermissionsResult under
            // PERMISSION_REQUEST_CODE.
            requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this screen's own request code moves on. Grant results are logged but not checked,
        // so a denial still reaches the target.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            MSDKPolicyLog.i("permissions answered : " + Arrays.toString(grantResults));
            navigateTargetActivity();
        }
    }

    protected void navigateTargetActivity() {
        String target = MSDKPolicyHelper.getMetaDataInActivity(this).getString(MSDK_POLICY_TARGET_ACTIVITY);
        // Without a target, the error is logged and the screen still finishes, so no next activity
        // is started from here.
        if (target == null || target.isEmpty()) {
            MSDKPolicyLog.e(MSDK_POLICY_TARGET_ACTIVITY + " is not set");
        } else {
            // Copying the current intent carries its extras, data and flags over to the target,
            // and only the component changes.
            Intent intent = new Intent(getIntent());
            intent.setClassName(this, target);
            startActivity(intent);
        }
        // Finishing removes this screen from the back stack in both branches.
        finish();
    }
}
