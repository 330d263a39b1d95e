/*
 * A transparent floating panel whose only job is to request one runtime permission and report the
 * outcome to a listener. startActivity builds it on the main thread, shows it and hides it at
 * once, and keeps it in a static field. If the permission is missing on Android M or later,
 * onStart requests it through the game activity and onRequestPermissionsResult later reports the
 * outcome. If it is already granted, onStart reports a grant and finishes immediately. Results
 * arriving through onActivityResult or onFloatPanelResult only finish the panel.
 */
package com.rallaria.pandora.srp.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.LinearLayout;

import com.rallaria.pandora.srp.ui.component.FloatPanel;
import com.rallaria.pandora.srp.util.PermissionUtil;
import com.rallaria.pandora.srp.util.PermissionUtil.OnCheckPermissionListener;
import com.rallaria.pandora.srp.util.SRCommon;
import com.rallaria.pandora.srp.util.log.LogUtil;

public class RuntimePermissionDialog extends FloatPanel {
    private static final String TAG = "PSR RuntimePermissionDialog";

    /**
     * Static request code, incremented before each request, so codes in one process start at 2 and
     * differ from request to request.
     */
    private static int mRetCode = 1;
    private Context mContext;
    private OnCheckPermissionListener mPermissionListener;
    private String mPermission;
    /**
     * Holds the dialog most recently created by startActivity.
     */
    public static RuntimePermissionDialog mPermissionDialog;

    public RuntimePermissionDialog(Context context, final
                OnCheckPermissionListener listener, final String permission) {
        super(context);
        mContext = context;
        mPermissionListener = listener;
        mPermission = permission;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // If the permission is already granted, the panel closes without any UI; onStart, which
        // still runs, tells the listener.
        if (PermissionUtil.hasPermission(mContext, mPermission)) {
            finish();
            return;
        }
        LinearLayout view = new LinearLayout(mContext);
        setContentView(view);
        setBackgroundResource(android.R.color.transparent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        String[] permissions = null;
        // Below Android M there is no runtime prompt, so permissions stays null and the listener
        // is told the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtil.hasPermission(mContext, mPermission)) {
                permissions = new String[] { mPermission };
                mRetCode += 1;
                // The request goes through the game activity rather than through this panel.
                SRCommon.getGameActivity().requestPermissions(permissions, mRetCode);
            }
        }
        if (permissions == null) {
            if (mPermissionListener != null) {
                mPermissionListener.onResult(mPermission, true);
            }
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    protected void onFloatPanelResult(int requestCode, int resultCode, Intent data) {
        super.onFloatPanelResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                    String[] permissions,
                                    int[] grantResults) {
        LogUtil.w(TAG, "onRequestPermissionsResult is called");
        if (mPermissionListener != null) {
            // An empty result, such as a cancelled request, is reported to the listener as a
            // denial of the requested permission.
            if ((permissions.length > 0) && (grantResults.length > 0)) {
                // Only the first entry is reported, because exactly one permission is requested.
                mPermissionListener.onResult(permissions[0],
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED));
            } else {
                mPermissionListener.onResult(mPermission, false);
            }
        }
        finish();
    }

    public static void startActivity(final Context context,
            final OnCheckPermissionListener listener, final String permission) {
        SRCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                mPermissionDialog = new RuntimePermissionDialog (context, listener, permission);
                // Calling hide right after show keeps the panel from being seen while the system
                // permission prompt is up.
                mPermissionDialog.show();
                mPermissionDialog.hide();
            }
        });
    }
}
