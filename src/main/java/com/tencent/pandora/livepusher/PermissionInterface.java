package com.tencent.pandora.livepusher;

/**
 * An activity that needs runtime permissions: which, under what request code, and what to do
 * once they are answered.
 */
public interface PermissionInterface {
    /**
     * Must differ from the activity's other request codes, because PermissionHelper ignores
     * answers under any other code.
     */
    int getPermissionsRequestCode();

    String[] getPermissions();

    void requestPermissionsSuccess();

    void requestPermissionsFail();
}
