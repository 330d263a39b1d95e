/*
 * Drives the app's start chain in Robolectric, beginning from the package's launch intent. The
 * policy activity shows an agree or reject dialog and asks for the notification permission, then
 * starts the permission gate, which in turn starts the game activity. The helpers launch and
 * follow each move one step along the chain: they read the intent the previous activity queued and
 * build the next activity from it, so every step runs on the intent Android would hand on. The
 * tests cover a normal start, rejection, a second start after agreeing, a deep link carried to the
 * game, a missing expansion file, and the gate's permission screens below API 33.
 */
package com.tencent.tmgp.cod;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.prilevel.library.R;
import com.tencent.gcloud.msdk.api.sensitive.MSDKSensitive;
import com.tencent.gcloud.msdk.core.policy.MSDKPolicyV2Activity;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The start chain as the manifest joins it: the privacy-policy screen, the permission gate, the game activity. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
    /**
     * Robolectric's application for this test; the tests reach the package manager, system
     * services and strings through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent launchIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The privacy-policy screen on a first start: the player agrees and allows its permissions. */
    private CODMPrivatePermissionActivity launch(Intent intent) {
        // setup runs create, start and resume, so the policy dialog is already showing when its
        // positive button is clicked.
        MSDKPolicyV2Activity policy = Robolectric.buildActivity(MSDKPolicyV2Activity.class, intent).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper, so the permission request exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(policy).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        // Robolectric records the permission request as a started activity with this action;
        // taking it off the queue here leaves the gate's intent as the next started activity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(policy).getNextStartedActivity().getAction());
        // Feeds a grant back as the system dialog would; the policy activity must then start the
        // gate and finish itself.
        policy.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent gate = shadowOf(policy).getNextStartedActivity();
        assertEquals(CODMPrivatePermissionActivity.class.getName(), gate.getComponent().getClassName());
        assertTrue(policy.isFinishing());
        return Robolectric.buildActivity(CODMPrivatePermissionActivity.class, gate).setup().get();
    }

    /**
     * Takes the intent the given activity queued, checks that it targets the game activity and
     * builds that activity from it.
     */
    private CODMainActivity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(CODMainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CODMainActivity.class, next).setup().get();
    }

    @Test
    public void appStartGoesThroughTheGateToTheGameActivity() {
        assertTrue(app instanceof CODMApplication);
        assertEquals(MSDKPolicyV2Activity.class.getName(), launchIntent().getComponent().getClassName());
        CODMPrivatePermissionActivity gate = launch(launchIntent());
        assertTrue(gate.isFinishing());
        CODMainActivity game = follow(gate);
        // The game activity has to register itself as Unity's current activity once it is set up.
        assertSame(game, UnityPlayer.currentActivity);
        assertEquals("true", WeNZMessageHub.ShowLoadingAnim());
    }

    @Test
    public void appStartsWhenItsProcessIsNotListed() {
        // With an empty process list the application cannot find its own process; the test passes
        // as long as attachBaseContext throws nothing.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
        new CODMApplication().attachBaseContext(app.getBaseContext());
    }

    @Test
    public void policyRejectedEndsTheStart() {
        // The flag is cleared first, so the check on the next lines shows that merely showing the
        // dialog does not set it.
        MSDKSensitive.setCouldCollectSensitiveInfo(false);
        MSDKPolicyV2Activity policy = Robolectric.buildActivity(MSDKPolicyV2Activity.class, launchIntent()).setup().get();
        assertFalse(MSDKSensitive.getCouldCollectSensitiveInfo()); // not before the player agrees
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(policy.isFinishing());
        // Rejecting finishes the policy activity without queuing the gate.
        assertNull(shadowOf(policy).getNextStartedActivity());
    }

    @Test
    public void onceAgreedTheStartGoesStraightToTheGate() {
        launch(launchIntent());
        ShadowAlertDialog.reset();
        MSDKPolicyV2Activity policy = Robolectric.buildActivity(MSDKPolicyV2Activity.class, launchIntent()).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(CODMPrivatePermissionActivity.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(policy.isFinishing());
    }

    @Test
    public void deepLinkOnTheLaunchIntentReachesTheGame() {
        Intent intent = launchIntent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("game://open?codmtype=2&param=a b&isdouble=1"));
        CODMainActivity game = follow(launch(intent));
        assertEquals("codmtype=2&param=a+b&isdouble=1", WeNZMessageHub.GetDLParamString());
        assertEquals(Intent.ACTION_VIEW, game.getIntent().getAction());

        // Cleared so that index 0 is the message sent by onNewIntent.
        UnityPlayer.messages.clear();
        game.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?codmtype=5&param=x")));
        assertEquals("codmtype=5&param=x", WeNZMessageHub.GetDLParamString());
        assertEquals("AndroidAndIPhoneEventObserver.onReceiveEvent(ON_SCHEME_CALL|game://open&codmtype=5&param=x)", UnityPlayer.messages.get(0));
    }

    @Test
    public void missingExpansionFileShowsTheBlockingDialog() throws Exception {
        // The metadata the gate reads: UseObb true, version 7 and one file make it look for an
        // expansion file that does not exist here.
        android.os.Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putBoolean("UseObb", true);
        meta.putInt("ObbVer", 7);
        meta.putInt("ObbNum", 1);
        CODMPrivatePermissionActivity gate = launch(launchIntent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.obb_not_exist), shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(R.string.obb_not_exist_confirm), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The blocking dialog holds the gate, so no game activity is started.
        assertNull(shadowOf(gate).getNextStartedActivity());
    }

    @Test
    public void permissionGateBeforeSdk33() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        String audio = Manifest.permission.RECORD_AUDIO;
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        CODMPrivatePermissionActivity gate = launch(launchIntent());
        // layout1 is the first-ask screen; layout2, the settings screen, is INVISIBLE rather than
        // GONE.
        assertEquals(View.VISIBLE, gate.findViewById(R.id.codm_policy_btn_layout1).getVisibility());
        assertEquals(View.INVISIBLE, gate.findViewById(R.id.codm_policy_btn_layout2).getVisibility());
        assertNull(shadowOf(gate).getNextStartedActivity());

        // Confirm asks for the denied permissions.
        gate.findViewById(R.id.codm_policy_confirm_btn1).performClick();
        assertArrayEquals(new String[]{audio, storage}, shadowOf(gate).getLastRequestedPermission().requestedPermissions);

        // A denial with a rationale due shows the retry screen and the per-permission toast.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(audio, true);
        // With a rationale still due, the player can be asked again, so the gate stays on the
        // first screen and shows the first-reject toast.
        gate.onRequestPermissionsResult(100001, new String[]{audio}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.android_permission_record_audio_first_reject), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, gate.findViewById(R.id.codm_policy_btn_layout1).getVisibility());

        // Denied again with "don't ask again": the settings screen, and the second toast.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(audio, false);
        // A denial with no rationale reads as "don't ask again": the gate switches to the settings
        // screen and disables its confirm button.
        gate.onRequestPermissionsResult(100001, new String[]{audio}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.android_permission_record_audio_second_reject), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, gate.findViewById(R.id.codm_policy_btn_layout2).getVisibility());
        assertFalse(gate.findViewById(R.id.codm_policy_confirm_btn2).isEnabled());

        gate.findViewById(R.id.codm_policy_setting_btn2).performClick();
        Intent settings = shadowOf(gate).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The "package:" data URI points the settings action at this app's own details page.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // All granted: on to the game.
        shadowOf(app).grantPermissions(audio, storage);
        gate.onRequestPermissionsResult(100001, new String[]{audio, storage}, new int[]{0, 0});
        follow(gate);

        // A granted permission that maps to no app-op passes.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // INTERNET maps to no app-op, yet a granted permission of that kind must still count as
        // held.
        assertTrue(gate.hasPermission(Collections.singletonList(Manifest.permission.INTERNET)));
    }
}
