/*
 * Runs a runtime-permission request for an activity. requestPermissions asks only for the
 * interface's permissions that are not yet held. The activity must forward its
 * onRequestPermissionsResult to requestPermissionsResult, and the interface's request code ties
 * the two calls together. Each round ends in one call to the interface's success or fail method.
 */
package com.tencent.pandora.livepusher;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions a PermissionInterface names and tells it whether all were granted.
 */
public class PermissionHelper {
    private final Activity mActivity;
    private final PermissionInterface mPermissionInterface;

    public PermissionHelper(Activity activity, PermissionInterface permissionInterface) {
        mActivity = activity;
        mPermissionInterface = permissionInterface;
    }

    public void requestPermissions() {
        List<String> missing = new ArrayList<>();
        // If every permission is already held, success is reported at once without a system
        // prompt.
        for (String permission : mPermissionInterface.getPermissions()) {
            if (!PermissionUtil.hasPermission(mActivity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            mPermissionInterface.requestPermissionsSuccess();
        } else {
            // The answer arrives later in the activity's onRequestPermissionsResult, which has to
            // pass it on to requestPermissionsResult.
            mActivity.requestPermissions(missing.toArray(new String[0]), mPermissionInterface.getPermissionsRequestCode());
        }
    }

    /**
     * Handles the answer to its own request (true), leaving any other to the activity (false).
     */
    public boolean requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matching on the interface's code keeps answers to other requests from triggering success
        // or fail.
        if (requestCode != mPermissionInterface.getPermissionsRequestCode()) {
            return false;
        }
        // A single denial means fail. An empty grantResults finds no denial and is reported as
        // success.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                mPermissionInterface.requestPermissionsFail();
                return true;
            }
        }
        mPermissionInterface.requestPermissionsSuccess();
        return true;
    }
}
