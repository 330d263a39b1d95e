/*
 * Drives the floating record UI through SrpUIController on top of a Robolectric game activity. A
 * real ScreenRecordMgr is wired in, and its listener writes "type code message" strings into
 * results. UI changes are posted to the main looper, so every step is followed by idle() before
 * views are inspected. The record button is checked by its status, by the colour drawn at its
 * centre, and by its status text, across the init, recording, encoding and preview states. The
 * controller is one shared instance for all tests, so teardown dismisses both dialogs and clears
 * the lock to leave it blank for the next test.
 */
package com.rallaria.pandora.srp.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rallaria.pandora.nsr.ScreenRecordMgr;
import com.rallaria.pandora.srp.RecorderTypeMgr;
import com.rallaria.pandora.srp.ui.dialog.ExpandDialog;
import com.rallaria.pandora.srp.ui.dialog.RecordDialog;
import com.rallaria.pandora.srp.util.PermissionUtil;
import com.rallaria.pandora.srp.util.SRCommon;
import com.tencent.tmgp.cod.CODMainActivity;
import com.tencent.tmgp.cod.TestCODMApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The recorder's floating UI over the game, as the engine drives SrpUIController. */
@RunWith(RobolectricTestRunner.class)
public class SrpUIControllerTest {
    private Application app;
    private CODMainActivity game;
    private ScreenRecordMgr recorder;
    /**
     * getInstance gives the same controller in every test. Its dialogs, lock and saved position
     * carry over unless the teardown clears them.
     */
    private final SrpUIController ui = SrpUIController.getInstance();
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void launchGame() {
        RuntimeEnvironment.setQualifiers("w1280dp-h720dp-land-mdpi");
        app = RuntimeEnvironment.getApplication();
        game = TestCODMApplication.startGame().get();
        recorder = new ScreenRecordMgr(game);
        recorder.setRecordListener((type, code, msg) -> results.add(type + " " + code + " " + msg));
        // Each test gets a fresh manager bound to its own game activity, replacing the one the
        // singleton held from the previous test.
        ui.SetRecordManager(recorder);
    }

    @After
    public void dismiss() {
        ui.dismissRecordDialog();
        ui.dismissExpandDialog();
        // The lock is cleared because lockUnlockAndKeptPosition sets it, and a locked singleton
        // would block drags in later tests.
        ui.unLockManualRecorderDialog();
        idle();
    }

    private static void idle() {
        // Runs every task already queued on the main looper. The controller's show, update and
        // dismiss calls take effect only once those tasks have run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(RecordDialog dialog, String name) {
        // Views are found by resource name at run time and always searched inside the dialog's own
        // container.
        return dialog.getViewContainer().findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    /** The pixel at the centre of the record button as it is drawn. */
    private int centre(RecordDialog dialog) {
        View button = view(dialog, "record_layout");
        // The bitmap takes the button's laid-out size. Bitmap.createBitmap throws for a zero width
        // or height, so the dialog must be shown and idled before this is called.
        Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));
        // For a 64 by 64 button this reads pixel (32, 32). That is where the red disc or the white
        // square is drawn.
        return bitmap.getPixel(button.getWidth() / 2, button.getHeight() / 2);
    }

    private void screenshot(RecordDialog dialog, String name) throws Exception {
        View panel = dialog.getViewContainer();
        Bitmap bitmap = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(bitmap));
        // The path is relative to the test's working directory. mkdirs creates target/screens the
        // first time.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Sends a full gesture straight to the dialog: down at (100, 100), a move by (dx, dy) 50 ms
     * later, and up at the same point 100 ms after the down. All three share the same down time t.
     */
    private void drag(RecordDialog dialog, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        dialog.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        dialog.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        dialog.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    @Test
    public void recordButtonThroughItsStates() throws Exception {
        ui.showRecordDialog(game, true);
        idle();
        RecordDialog dialog = ui.getRecordDialog();
        assertEquals(RecordDialog.Status.INIT, dialog.getStatus());
        // The colour is compared as an exact ARGB int, so any change to the drawable's colour or
        // shape at the centre will fail this line.
        assertEquals(0xFFE53935, centre(dialog)); // the red disc: ready
        // When the record dialog is first shown it runs a progress count-down. The screenshot is
        // taken only after that bar is gone.
        TestCODMApplication.waitFor(() -> view(dialog, "pb_progress").getVisibility() == View.GONE); // the count-down ran out
        screenshot(dialog, "record-button-ready");

        ui.showRecordDialogForRecording(game);
        // The red dot is a separate flag from the recording state. It is set explicitly before
        // checking that red_dot is visible.
        ui.updateRecordRedDot(true);
        idle();
        assertEquals(RecordDialog.Status.RECORDING, dialog.getStatus());
        assertEquals(View.VISIBLE, view(dialog, "red_dot").getVisibility());
        assertEquals(0xFFFFFFFF, centre(dialog)); // the white square: recording
        // The status text shows elapsed time as mm:ss. Waiting for "00:01" proves the timer ticks
        // in real time.
        TestCODMApplication.waitFor(() -> "00:01".equals(((TextView) view(dialog, "txt_status")).getText().toString()));
        ui.updateRecordDialogPause();
        ui.updateRecordDialogResume();
        // A warning replaces the timer in the status text. The next line waits for it because the
        // update is posted.
        ui.updateRecordDialogWarn("Low storage", 3);
        TestCODMApplication.waitFor(() -> "Low storage".equals(((TextView) view(dialog, "txt_status")).getText().toString()));
        screenshot(dialog, "record-button-recording");

        ui.showRecordDialogForEncoding();
        idle();
        assertEquals(RecordDialog.Status.ENCODING, dialog.getStatus());
        assertEquals(app.getString(app.getResources().getIdentifier("psr_encoding_tips", "string", app.getPackageName())),
                ((TextView) view(dialog, "txt_status")).getText().toString());

        ui.showRecordDialogForPreview("/videos/match.mp4");
        idle();
        assertEquals(RecordDialog.Status.PREVIEW, dialog.getStatus());
        // The preview path is kept in a private field mFilePath of the dialog's private mUI, so
        // the test reads it by reflection. Renaming either field breaks this line.
        assertEquals("/videos/match.mp4", ReflectionHelpers.getField(ReflectionHelpers.getField(dialog, "mUI"), "mFilePath"));
        // After preview the dialog returns to INIT on its own, so this waits instead of asserting
        // at once.
        TestCODMApplication.waitFor(() -> dialog.getStatus() == RecordDialog.Status.INIT); // the preview opened, the button is ready again
        assertTrue(ui.dismissRecordDialog());
        assertFalse(ui.isShowed());
    }

    @Test
    public void expandedMenuReachesTheRecorder() throws Exception {
        ui.showRecordDialog(game, false);
        idle();
        // In the ready state a tap on the button swaps the record dialog for the expand menu. That
        // is why getRecordDialog returns null afterwards.
        view(ui.getRecordDialog(), "record_layout").performClick(); // tapping the ready button opens the menu
        idle();
        assertNull(ui.getRecordDialog());
        // The menu is reached only through the private field mExpandDialog.
        ExpandDialog menu = ReflectionHelpers.getField(ui, "mExpandDialog");
        ui.updateRecordRedDot(true);
        idle();
        View dot = menu.getViewContainer().findViewById(app.getResources().getIdentifier("expand_red_dot", "id", app.getPackageName()));
        assertEquals(View.VISIBLE, dot.getVisibility());

        // A manual recording needs the environment prepared and the consent intent answered before
        // startRecord is called. The menu's stop button then acts on a recording that is actually
        // running.
        recorder.prepareRecordEnv(RecorderTypeMgr.TYPE_MANUAL);
        ShadowActivity.IntentForResult consent = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        recorder.startRecord();
        menu.getViewContainer().findViewById(app.getResources().getIdentifier("expand_stop", "id", app.getPackageName())).performClick();
        idle();
        // Only the last result is checked. Earlier ones come from the start.
        assertTrue(results.get(results.size() - 1).startsWith("2 1000 "));
        assertTrue(menu.isFinishing());

        // The menu closed itself on stop, so it is shown again and re-read from the field to get
        // the new instance.
        ui.showExpandDialog(game);
        idle();
        menu = ReflectionHelpers.getField(ui, "mExpandDialog");
        menu.getViewContainer().findViewById(app.getResources().getIdentifier("expand_preview", "id", app.getPackageName())).performClick();
        idle();
        // The preview button is reported to the manager's listener as type 2 with code 0 and the
        // message "preview".
        assertEquals("2 0 preview", results.get(results.size() - 1));
        assertFalse(ui.dismissExpandDialog());
    }

    @Test
    public void lockUnlockAndKeptPosition() throws Exception {
        // Positions are fractions of the screen from 0 to 1. Here the button is placed a quarter
        // across and half way down.
        ui.showRecordDialog(game, false, 0.25f, 0.5f);
        idle();
        RecordDialog dialog = ui.getRecordDialog();
        PointF at = ui.getRecorderCurPosition();
        assertEquals(0.25f, at.x, 0.01f);
        assertEquals(0.5f, at.y, 0.01f);
        // 1.5 is outside the 0 to 1 range, so the call is ignored and x stays 0.25.
        ui.setRecorderPosition(1.5f, 0.5f); // out of range: ignored
        assertEquals(0.25f, ui.getRecorderCurPosition().x, 0.01f);

        ui.lockManualRecorderDialog();
        // While the lock is set, a 128-pixel drag leaves the position unchanged.
        drag(dialog, 128, 0);
        assertEquals(0.25f, ui.getRecorderCurPosition().x, 0.01f);
        ui.unLockManualRecorderDialog();
        drag(dialog, 128, 0);
        // With the lock released, 128 px on the 1280-px-wide screen set in launchGame is 0.1 of
        // the width, so x goes from 0.25 to 0.35.
        assertEquals(0.35f, ui.getRecorderCurPosition().x, 0.01f);

        // The place is kept: a new record button comes back where this one was.
        ui.dismissRecordDialog();
        idle();
        ui.showRecordDialog(game, false);
        idle();
        // A button shown without a position reuses the one the controller saved, here 0.35.
        assertEquals(0.35f, ui.getRecorderCurPosition().x, 0.01f);
    }

    @Test
    public void recordButtonComesBackAfterItWasClosed() {
        ui.showRecordDialog(game, false);
        idle();
        RecordDialog closed = ui.getRecordDialog();
        // Finishing the dialog on its own, not through the controller, must not leave a stale
        // reference. The next show has to build a new dialog.
        closed.finish();
        idle();
        ui.showRecordDialog(game, false);
        idle();
        RecordDialog dialog = ui.getRecordDialog();
        assertNotSame(closed, dialog);
        // The new dialog's view must really be attached to a window, not just created.
        assertTrue(dialog.getViewContainer().isAttachedToWindow());

        // Before the game activity is there, the button goes to the system's window manager.
        ui.dismissRecordDialog();
        // SRCommon is initialised with null to take the game activity away for this case. The
        // finally block puts it back so later tests in the same process find it again.
        SRCommon.init(null);
        try {
            ui.showRecordDialog(game, false);
            idle();
            assertTrue(ui.getRecordDialog().getViewContainer().isAttachedToWindow());
        } finally {
            SRCommon.init(game);
        }
    }

    @Test
    public void runtimePermissionAskedThroughTheGameAndAnsweredOnce() throws Exception {
        List<Boolean> answers = new CopyOnWriteArrayList<>();
        // The permission is not yet granted here, so the check goes through the game activity's
        // request rather than answering at once.
        PermissionUtil.checkSystemPermission(game, (permission, granted) -> answers.add(granted), Manifest.permission.RECORD_AUDIO);
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // The grant is recorded in the shadow before the result is delivered, so any re-check of
        // the permission inside the callback sees it as granted.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED.
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        idle();
        // Exactly one answer, true, must have been delivered for the one request.
        assertEquals(List.of(true), answers);

        answers.clear();
        PermissionUtil.checkSystemPermission(game, (permission, granted) -> answers.add(granted), Manifest.permission.RECORD_AUDIO);
        idle();
        assertEquals(List.of(true), answers); // already granted: told once
    }
}
