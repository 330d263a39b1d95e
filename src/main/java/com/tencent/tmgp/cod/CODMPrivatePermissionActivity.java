/*
 * Shows a permission prompt before the game starts. On creation it stores any deep-link parameter,
 * initialises the OBB checker and works out which permissions are still denied. If nothing needs
 * asking, or the SDK is outside 23–32, it goes straight to the OBB check and then starts the game
 * activity. Otherwise it shows either the first button group or the second group with a settings
 * button, depending on how stored rationale flags compare with the current rationale answer. The
 * confirm buttons call requestPerms, whose results come back through onRequestPermissionsResult
 * and return to the UI via HandlePermissionsResult. A ten-second timer posts to the handler to
 * switch the prompt to the second view.
 */
package com.tencent.tmgp.cod;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.ContextCompat;

import com.prilevel.library.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class CODMPrivatePermissionActivity extends Activity implements View.OnClickListener {
    private final String TAG = "CODMPrivatePermissionV";
    private final String REPORT_LOGIN_DETAIL_KEY = "ReportLoginFlowDetail";
    private LinearLayout firstBtnGroup;
    private LinearLayout secondBtnGroup;
    private TextView policyContentText;
    private RelativeLayout mainRelativeLayout;
    private Button confirmBtn;
    private Button confirmBtn2;
    /**
     * Set once the ten-second timer fires; after that, SetShowView ignores showfirst and always
     * shows the second group.
     */
    private boolean mRefreshUITimerFlag=false;
    private Context mCtx;
    private Resources mRes;
    private String mPackageName;
    /**
     * Assigned in processPerms before any prompt becomes visible; the confirm buttons pass exactly
     * this array to requestPerms.
     */
    private String[] deniedPermissions;

    private static final PreferencesUtils mPreferencesUtil = new PreferencesUtils();
    /**
     * These maps are static, so the rationale flags and per-permission rejection counts survive
     * across instances of this activity for the life of the process.
     */
    private static final HashMap<String, Boolean> mPermsStateMap = new HashMap<>();
    private static final HashMap<String, Integer> mPermsTimesMap = new HashMap<>();
    /**
     * Filled once per process by initializePermissionsMap with the values of the
     * Manifest.permission constants; getDeniedPermissions ignores any permission not in it.
     */
    private static final Set<String> mPermissions = new HashSet<String>(1);

    /**
     * Per-instance cache of the manifest's requested permissions, filled on the first
     * getManifestPermissions call that finds it empty.
     */
    private List<String> mPermsFromManifest = new ArrayList<>(1);
    private Timer mRefreshUITimer;
    /**
     * Receives the timer's what==1 message on the thread that created it, so the view change runs
     * there and not on the Timer thread.
     */
    private Handler handler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                // Setting the flag first makes SetShowView take the second-group branch even when
                // showfirst is true.
                mRefreshUITimerFlag=true;
                SetShowView(false,true);
            }
            super.handleMessage(msg);
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_codm_private_permission);

        mCtx = getApplicationContext();
        mRes = getResources();
        mPackageName = getPackageName();

        SetFullScreen(this);

        firstBtnGroup = findViewById(R.id.codm_policy_btn_layout1);
        secondBtnGroup = findViewById(R.id.codm_policy_btn_layout2);

        policyContentText = findViewById(R.id.codm_policy_content_tv);

        mainRelativeLayout = findViewById(R.id.codm_policy_content_relative);
        // Stays hidden until a branch of processPerms calls SetShowView, so launches that go
        // straight to the game never show the prompt.
        mainRelativeLayout.setVisibility(View.INVISIBLE);

        Button rejectBtn1 = findViewById(R.id.codm_policy_reject_btn1);
        rejectBtn1.setOnClickListener(this);
        confirmBtn = findViewById(R.id.codm_policy_confirm_btn1);
        confirmBtn.setOnClickListener(this);

        Button settingBtn2 = findViewById(R.id.codm_policy_setting_btn2);
        settingBtn2.setOnClickListener(this);

        Button rejectBtn2 = findViewById(R.id.codm_policy_reject_btn2);
        rejectBtn2.setOnClickListener(this);
        confirmBtn2 = findViewById(R.id.codm_policy_confirm_btn2);
        confirmBtn2.setOnClickListener(this);
        // Deep-link parameters are stored before processPerms, because processPerms may start the
        // game and finish this activity at once.
        HandlerStartGameParameter();

        processPerms();
    }

    private void SetShowView(boolean showfirst,boolean isEnabled){
        mainRelativeLayout.setVisibility(View.VISIBLE);
        // The second group is shown when showfirst is false or the timer has already fired; for
        // example, SetShowView(true,true) after the timeout still shows the second content.
        if(showfirst&&!mRefreshUITimerFlag) {
            firstBtnGroup.setVisibility(View.VISIBLE);
            secondBtnGroup.setVisibility(View.INVISIBLE);
            policyContentText.setText(R.string.codm_authority_first_content);
            confirmBtn.setEnabled(true);
            confirmBtn2.setEnabled(true);
        }
        else{
            firstBtnGroup.setVisibility(View.INVISIBLE);
            secondBtnGroup.setVisibility(View.VISIBLE);
            policyContentText.setText(R.string.codm_authority_second_content);
            // isEnabled is false on the settings route, which leaves only the settings and reject
            // buttons usable.
            if(isEnabled){
                confirmBtn.setEnabled(true);
                confirmBtn2.setEnabled(true);
            }else{
                confirmBtn.setEnabled(false);
                confirmBtn2.setEnabled(false);
            }

        }
    }


    private void StartRefreshUITimer(){
        // Cancelling any earlier timer ensures repeated calls never leave two pending switches.
        if(mRefreshUITimer!=null) {
            mRefreshUITimer.cancel();
        }

        mRefreshUITimer = new Timer();
        TimerTask timerTask=new TimerTask() {
            @Override
            public void run() {
                Message msg=new Message();
                msg.what=1;
                handler.sendMessage(msg);
            }
        };

        // Fires once: after ten seconds the prompt switches to the second view with the confirm
        // buttons enabled.
        mRefreshUITimer.schedule(timerTask, 10 * 1000);
    }
    private void StopRefreshUITimer(){
        // A cancelled Timer drops its pending task, so no switch message is posted after the
        // activity stops.
        if(mRefreshUITimer!=null) {
            mRefreshUITimer.cancel();
        }
    }
    private void HandlerStartGameParameter() {
        // Only a non-null result replaces the stored parameter string.
        String dlParams = WeNZMessageHub.resolveDLParam(getIntent(), TAG);
        if(dlParams != null) {
            WeNZMessageHub.SetDLParamString(dlParams);
        }
    }

    private void OnOpenUnityActivity(){
        // 进入unityActivity之前检查是否缺少OBB包
        int nObbCheckRet = ObbChecker.CheckOBBAndReport();
        // A missing OBB and a checksum mismatch both block the launch with a dialog that ends the
        // process; any other result starts the game.
        if ( nObbCheckRet == ObbChecker.OBB_NOT_EXIST || nObbCheckRet == ObbChecker.OBB_MD5_ERROR) {
            ShowOBBNotAlertDialog();
        }
        else {
            // 正常启动游戏
            // 立即拉起下一个Activity
            Intent intent = getIntent();
            // The launch intent is reused so its extras reach the game activity; a new intent is
            // created only when there is none.
            if (intent == null) {
                intent = new Intent();
            }
            // 设置启动模式
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // clear top
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The target class is looked up under the IMSDK_GAME_ACTIVITY_CLASSNAME key, with the
            // Unity native activity class as the default.
            String unityActivityName = WeNZMessageHub.readFromACT(this, "IMSDK_GAME_ACTIVITY_CLASSNAME", "com.unity3d.player.UnityPlayerNativeActivity");
            Log.i(TAG, "setClassName: UnityPlayerNativeActivity");

            intent.setClassName(mCtx, unityActivityName);
            // A data URI on the launch intent is forwarded with ACTION_VIEW so the game activity
            // receives it as a view request.
            if (getIntent() != null && getIntent().getData() != null) {
                intent.setData(getIntent().getData());
                intent.setAction(Intent.ACTION_VIEW);
                Log.i(TAG, "intent.setAction");
            }
            Log.i(TAG, "startActivity");
            startActivity(intent);
            // Finishing removes this screen from the back stack, so pressing back does not return
            // to it.
            finish();
        }
    }

    private void processPerms() {
        // Reads the login-flow reporting level from the app's .v2.playerprefs file, defaulting to
        // NOT_REPORT_LOGIN_DETAIL. It is passed to ObbChecker before any path below can reach its
        // CheckOBBAndReport call.
        SharedPreferences preferences = this.getSharedPreferences(getPackageName() + ".v2.playerprefs", MODE_PRIVATE);
        int nReportLoginFlowDetail = preferences.getInt(REPORT_LOGIN_DETAIL_KEY, ObbChecker.NOT_REPORT_LOGIN_DETAIL);
        ObbChecker.Init(getApplicationContext(), mPackageName, getAssets(), nReportLoginFlowDetail);

        // When this configured list is non-empty, it replaces the manifest list as the set
        // actually prompted for.
        String[] permissions  = getResources().getStringArray(R.array.itop_permission_granted_list);

        try {
            Log.i(TAG, "processPerms start, Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
            // Below API 23 there are no runtime permissions, and from API 33 this flow is skipped
            // as well; both cases go straight to the OBB check and launch.
            if (Build.VERSION.SDK_INT < 23 || Build.VERSION.SDK_INT >= 33 )
            {
                Log.i(TAG, "current sdk version is " + Build.VERSION.SDK_INT + ", no need to grant permission");
                OnOpenUnityActivity();
                return;
            }
            // getDeniedPermissions depends on this set, so it must be filled before the first
            // denial check.
            if (mPermissions.isEmpty()) { Log.i(TAG, "initializePermissionsMap");
                initializePermissionsMap(); }

            String[] manifestPermissions = getManifestPermissions();
            // If every manifest permission is already granted, the configured list is never
            // consulted.
            String[] permissionsNeedToCheck = getDeniedPermissions(manifestPermissions);
            if (permissionsNeedToCheck.length == 0) {
                Log.i(TAG, "all permissions have granted");
                OnOpenUnityActivity();
                return;
            }
            boolean isPreRationaleState = false;

            if( (permissions != null) && (permissions.length != 0) ){
                // Narrows the check to the configured list. For example, if CAMERA and
                // RECORD_AUDIO are denied in the manifest but the list holds only RECORD_AUDIO,
                // only RECORD_AUDIO is prompted for; if everything in the list is granted, the
                // game launches.
                permissionsNeedToCheck = getDeniedPermissions(permissions);
                Log.i(TAG, "permissions not null, len:"  + permissionsNeedToCheck.length);
                if(permissionsNeedToCheck.length<=0){
                    OnOpenUnityActivity();
                    return;
                }
            }else{
                Log.i(TAG, "permissions null list");
            }

            deniedPermissions = permissionsNeedToCheck;
            // The flag is overwritten on each pass, so after the loop it reflects only the last
            // denied permission's cached or stored rationale state.
            for (String perm: permissionsNeedToCheck) {
                isPreRationaleState = mPermsStateMap.containsKey(perm) ? mPermsStateMap.get(perm) : false;
                if (!isPreRationaleState) {
                    isPreRationaleState = mPreferencesUtil.getBoolean(mCtx, perm, false);
                }
            }

            // With no earlier rationale recorded, the first prompt is shown. Otherwise
            // shouldShowRationale chooses between the first prompt with the timer and the settings
            // view with the confirm buttons disabled.
            if (!isPreRationaleState) {
                SetShowView(true,true);
            } else{
                boolean showPermtRationale = shouldShowRationale(deniedPermissions);
                if (showPermtRationale) {
                    SetShowView(true,true);
                    StartRefreshUITimer();
                }else{
                    SetShowView(false,false);
                }
            }

        } catch (Exception e) {
            // Any exception in the permission flow falls back to the OBB check and the game
            // launch.
            Log.e(TAG, "Unknown error " + e.getMessage());
            OnOpenUnityActivity();
        }

    }

    @Override
    public void onClick(View v) {

        //拒绝权限按钮
        if (v.getId() == R.id.codm_policy_reject_btn1
                || v.getId() == R.id.codm_policy_reject_btn2 ){
            // Reject exits the app: the task is sent to the back and then the process is killed.
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
        //确认授权按钮
        if (v.getId() == R.id.codm_policy_confirm_btn1
                || v.getId() == R.id.codm_policy_confirm_btn2) {
            requestPerms(deniedPermissions);
        }
        //到系统设置打开权限按钮
        if(v.getId() == R.id.codm_policy_setting_btn2){
            // Opens this app's system details page in a new task so the user can grant permissions
            // by hand; this activity stays as it is.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void HandlePermissionsResult(int retCode) {
        Log.i(TAG, "HandlePermissionsResult code = " + retCode);
        // Code 12 comes from a denial that still allows a rationale: the first prompt is shown
        // again and the timer restarts. Code 13 comes from shouldShowRationale on the settings
        // route: the second view with the confirm buttons disabled.
        if (retCode == 12) {
            Log.i(TAG, "autoRetryRequestPerm::show()");
            SetShowView(true,true);
            StartRefreshUITimer();
        } else if (retCode == 13) {
            Log.i(TAG, "autoRetryRequestPerm::showGoToGrantedDialog");
            SetShowView(false,false);
        } else {
            Log.e(TAG, "retCode:" + retCode);
        }
    }

    /**
     * Handler for requesting permissions; uses application preferences
     * to track whether a denied permission should show
     * the user a rationale. If the rationale check passes, the system
     * permission request is launched. If nothing is denied,
     * the game is started.
     *
     * @param permissions The permission(s) to be requested.
     */
    public void requestPerms(String... permissions)
    {
        // Covers callers that reach this method without going through processPerms, since
        // getDeniedPermissions needs the set.
        if (mPermissions.isEmpty()) { initializePermissionsMap(); }

        if (Build.VERSION.SDK_INT < 23) {
            Log.w(TAG, "current sdk version is " + Build.VERSION.SDK_INT + ", no need to grant permission");
            OnOpenUnityActivity();
            return;
        }

        // Check if any permissions are needed first
        String[] permissionsNeedToCheck = getDeniedPermissions(permissions);
        // If denials remain, the system dialog is launched only when shouldShowRationale returns
        // true; otherwise that method has already switched to the settings view and nothing is
        // requested.
        if (permissionsNeedToCheck.length > 0) {
            if (shouldShowRationale(permissionsNeedToCheck)) {
                Log.i(TAG, "ActivityCompat.requestPermissions(this, permissions, 100001)");
                // The whole argument list is sent to the system, not only the denied subset; the
                // results arrive in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, permissions, 100001);
            }
        } else {
            Log.w(TAG, "current sdk version is \" + Build.VERSION.SDK_INT + \", all permissions granted");
            OnOpenUnityActivity();
        }
    }

    /**
     * For each permission, compares the earlier rationale flag (static cache first, then
     * PreferencesUtil) with the current shouldShowRequestPermissionRationale answer, and stores
     * any current true in preferences. isCurRationaleState is not reset between permissions.
     * Example: one permission stored true and now false gives settingsCount 1, and since pre
     * differs from cur, isChanged stays false, so the method reports code 13 and returns false.
     * Any permission whose pre equals cur sets isChanged, and the method returns true.
     */
    synchronized private boolean shouldShowRationale(String[] permList) {
        boolean isPreRationaleState = false;
        boolean isCurRationaleState = false;
        boolean isChanged = false;

        int settingsCount = 0;
        for (String perm: permList) {
            isPreRationaleState = mPermsStateMap.containsKey(perm) ? mPermsStateMap.get(perm) : false;
            if (!isPreRationaleState) {
                isPreRationaleState = mPreferencesUtil.getBoolean(mCtx, perm, false);
                mPermsStateMap.put(perm, isPreRationaleState); // note: cache
            }

            // Check to determine if the perspective user needs rationale
            boolean permRequiresRationale =
                    ActivityCompat.shouldShowRequestPermissionRationale(this, perm);

            // if the current state requires rationale, update state in prefs
            if (permRequiresRationale) {
                // update the perms rationale state, used to determine if rationale needs to shown on next request
                mPreferencesUtil.putBoolean(mCtx, perm, true);

                isCurRationaleState = true;
            }
            // Check to determine if there is a mismatch in rationale state
            if (isPreRationaleState && !isCurRationaleState) { settingsCount ++; }
            if (isPreRationaleState == isCurRationaleState) { isChanged = true; }

            Log.i("CODM", " isPreRationaleState " + isPreRationaleState + ", isCurRationaleState " + isCurRationaleState + " " + perm);
        }

        if (settingsCount != 0 && !isChanged) {
            Log.e(TAG, "check permissions by opening Settings");
            HandlePermissionsResult(13);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Below API 23 no result processing takes place.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }

        // If every permission passes both the grant check and the app-op check, the game launches;
        // otherwise the rationale comparison chooses code 12 or the settings view.
        if (hasPermission(permissions)) {
            OnOpenUnityActivity();
        } else {
            // check rationale
            boolean showPermtRationale = shouldShowRationale(permissions);

            if (showPermtRationale) {
                Log.e(TAG, "Denied permission:" + Arrays.deepToString(getDeniedPermissions(permissions)));
                HandlePermissionsResult(12);
            }
        }

        if(permissions != null){
            if(permissions.length>0){
                // grantResults is index-aligned with permissions, with one result per requested
                // permission.
                for(int i=0;i<permissions.length;i++){
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // Counts denials of this permission within the process, starting at 1.
                        int times = mPermsTimesMap.containsKey(permissions[i])?mPermsTimesMap.get(permissions[i])+1:1;
                        mPermsTimesMap.put(permissions[i], times);
                        // Builds a string resource name: for example, android.permission.CAMERA
                        // denied for the first time gives android_permission_camera_first_reject,
                        // and every later denial uses _second_.
                        String text = permissions[i].toLowerCase().replace('.', '_') + (times==1?("_first_"):("_second_")) + "reject";

                        Log.d(TAG, "Try get reject permisson alert text :" + text);

                        int textID = getResources().getIdentifier(text, "string", getApplicationContext().getPackageName());
                        // getIdentifier returns 0 when no such resource exists, so permissions
                        // without their own text show no toast.
                        if (textID != 0) {
                            String permText = getResources().getString(textID);
                            Toast.makeText(getApplicationContext(), permText, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    public boolean hasPermission(String... perms) {
        return hasPermission(Arrays.asList(perms));
    }

    /**
     * Returns true only when every permission is granted and, where the permission maps to an app
     * op, noteProxyOp returns MODE_ALLOWED; below API 23 everything counts as granted.
     */
    public boolean hasPermission(List<String> perms) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        for (String p : perms) {
            // First Check using the context wrapper
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }

            // Second check if noting op by pass
            String op = AppOpsManagerCompat.permissionToOp(p);
            // permissionToOp gives null for permissions without an op, which skips the op check.
            if (op != null && !op.isEmpty()) {
                // A permission can be granted and still fail here when its app op is not in the
                // allowed mode.
                if (AppOpsManagerCompat.noteProxyOp(this, op, mPackageName) != AppOpsManagerCompat.MODE_ALLOWED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Method that uses reflection to persist system permissions
     * within a defined set of permission associations.
     *
     */
    synchronized private void initializePermissionsMap() {
        Log.i(TAG, "initializePermissionsMap");
        // Collects the values of the public Manifest.permission constants, not their field names.
        Field[] fields = Manifest.permission.class.getFields();

        for (Field x : fields) {
            String name;
            try {
                // The receiver argument is ignored for static fields.
                name = (String) x.get("");
            } catch (IllegalAccessException | IllegalArgumentException e) {
                Log.e(TAG, "could not access field " + e.getMessage());
                name = null;
            }
            mPermissions.add(name);
        }
    }

    /**
     * Method that ensures that this.mPermsFromManifest contains
     * all permissions within the application manifest
     *
     * @return Returns a list of manifest permissions
     */
    synchronized private String[] getManifestPermissions() {
        // Collect all permissions in the AndroidManifest.xml
        if (this.mPermsFromManifest.isEmpty()) {
            PackageInfo info = null;
            try {
                Log.i(TAG, "this.mPackageName:" + this.mPackageName);
                // If the lookup fails, the cache stays empty and the next call tries again.
                info = mCtx.getPackageManager()
                        .getPackageInfo(this.mPackageName, PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException nnfe) {
                Log.e(TAG, "A problem occurred when retrieving permissions" + nnfe.toString());
            }
            if (info != null) {
                String[] permissions = info.requestedPermissions;
                if (permissions != null) {
                    Collections.addAll(this.mPermsFromManifest, permissions);
                }
            }

        }

        Log.i(TAG, "Manifest contained permission: " + Arrays.deepToString(this.mPermsFromManifest.toArray()));
        // An empty result leads processPerms to treat everything as granted and launch the game.
        return this.mPermsFromManifest.toArray(new String[this.mPermsFromManifest.size()]);
    }

    /**
     * Method that filters the given permissions down to those
     * that are not granted yet and are known system permissions.
     *
     * @param permArray A string array of permissions per Android API documentation.
     * @return Returns the permissions that are not granted.
     */
    private String[] getDeniedPermissions(String... permArray) {
        Context ctx = getApplicationContext();
        List<String> deniedList = new java.util.ArrayList<String>(1);

        // For example, a vendor-defined permission string is dropped even when it is not granted,
        // so it never blocks the launch.
        for (String perm : permArray) {
            int granted = ContextCompat.checkSelfPermission(ctx, perm);
            if (granted != PackageManager.PERMISSION_GRANTED) {
                if (mPermissions.contains(perm)) {
                    deniedList.add(perm);
                }
            }
        }

        Log.i(TAG, "permission not granted : " + Arrays.deepToString(deniedList.toArray()));
        return deniedList.toArray(new String[deniedList.size()]);
    }


    private void ShowOBBNotAlertDialog(){
        // The dialog cannot be cancelled, and its only button ends the process, so the game never
        // starts from here without a valid OBB.
        new AlertDialog.Builder(this, R.style.iTOPermissionTheme)
                .setPositiveButton(R.string.obb_not_exist_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        moveTaskToBack(true);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }
                })
                .setMessage(R.string.obb_not_exist)
                .setCancelable(false).show();
    }


    public void SetFullScreen(Activity act) {
        Window window = act.getWindow();
        //清除换行符状态栏标识5.0之后为SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //防止状态栏和导航栏隐藏后 activity显示效果发生变化
        window.getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Re-reads the window and replaces its layout params' systemUiVisibility, hiding the
        // navigation bar in immersive mode on top of the decor flags set above.
        window = act.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer here and in onStop prevents a pending switch from posting after the
        // activity has left the screen.
        StopRefreshUITimer();
        Log.i(TAG, "CODMPrivatePermissionActivity onDestroy");
    }

    @Override
    protected void onStop() {
        super.onStop();
        StopRefreshUITimer();
    }
}
