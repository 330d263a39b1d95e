/*
 * Runs the screen-recording service end to end under Robolectric. Each test launches the game
 * activity and asks RecordControllerActivity for a start. It then feeds the controller a consent
 * result and builds the service from the start intent that the controller issued. The service's
 * listener and the RecordStatus observer append to two lists, which the tests poll with
 * TestCODMApplication.waitFor until the expected "type code message" string appears. Stop, pause
 * and resume go through the same controller helper. The settings a test changes are reset
 * afterwards because DefaultSettings is one shared instance.
 */
package com.rallaria.pandora.srp.media.record;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;

import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.event.EventCenter;
import com.rallaria.pandora.srp.sdk.ShadowMMCodecSdk;
import com.rallaria.pandora.srp.util.RecordControllerActivity;
import com.tencent.tmgp.cod.CODMainActivity;
import com.tencent.tmgp.cod.TestCODMApplication;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/** The recording service as RecordControllerActivity drives it, encoding the screen and sound into an MP4. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordServiceTest {
    private Application app;
    private CODMainActivity game;
    /**
     * Results are strings of the form "type code message", for example "2 1000 {json}". The
     * listener appends them while the test thread polls, and a copy-on-write list lets that
     * polling iterate safely while items are added.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Holds the ids of RecordStatus events in arrival order. Tests only check whether an id is
     * present.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private ServiceController<ScreenRecordService> service;

    @Before
    public void launchGame() {
        // Sets a landscape mdpi screen 1280 by 720 dp, so that pixel and dp sizes are equal in
        // this test.
        RuntimeEnvironment.setQualifiers("w1280dp-h720dp-land-mdpi");
        app = RuntimeEnvironment.getApplication();
        game = TestCODMApplication.startGame().get();
        // Grants the microphone up front so the recording includes sound.
        // recordingInTheForegroundToAnMp4 checks this by asserting that event 1004 never arrives.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ScreenRecordService.setScreenRecordListener((type, code, msg) -> results.add(type + " " + code + " " + msg));
        EventCenter.addObserver("RecordStatus", event -> events.add(event.id));
    }

    @After
    public void restoreSettings() {
        // Zero and false are the values these tests expect on entry. Resetting them keeps one
        // test's minimum duration or game-music switch from leaking into the next test.
        DefaultSettings.getInstance().setFreeRecordMinDuration(0);
        DefaultSettings.getInstance().setSupportMusicInGame(false);
    }

    /** The controller as the recorder's UI calls it; the system starts and binds the service it asks for. */
    private RecordControllerActivity control(int code) {
        // recordHandler only asks the game to start the controller. The helper picks that intent
        // up as the game's next started activity and runs the controller through create, start and
        // resume.
        RecordControllerActivity.recordHandler(code, game);
        RecordControllerActivity controller = Robolectric.buildActivity(RecordControllerActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // Every request except start must close the controller at once. The start controller stays
        // open because it is still waiting for the consent result.
        assertTrue(controller.isFinishing() || code == RecordControllerActivity.CODE_START);
        return controller;
    }

    private void start(int consent) {
        RecordControllerActivity controller = control(RecordControllerActivity.CODE_START);
        // The start controller asks for consent with startActivityForResult. Replying to that same
        // request is what lets it go on.
        ShadowActivity.IntentForResult request = shadowOf(controller).getNextStartedActivityForResult();
        shadowOf(controller).receiveResult(request.intent, consent, new Intent());
        assertTrue(controller.isFinishing());
        Intent started = shadowOf(app).getNextStartedService();
        // The game and the controller may start other services first. Only the start intent
        // carrying EXTRA_RESULT_CODE is the one that launches recording, so the loop skips the
        // rest. The loop fails with a NullPointerException if no such intent was queued.
        while (!started.hasExtra(ScreenRecordService.EXTRA_RESULT_CODE)) { // past other services and bindings
            started = shadowOf(app).getNextStartedService();
        }
        // startCommand(0, 1) delivers the captured intent with no flags and start id 1, as the
        // first start would be numbered.
        service = Robolectric.buildService(ScreenRecordService.class, started).create().startCommand(0, 1);
        // From now on, any bindService for this component gets this instance's binder. A later
        // stop or pause request through the controller therefore reaches the service that is
        // already recording, not a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenRecordService.class), service.get().onBind(null));
    }

    private String recordFor(long ms) throws Exception {
        results.clear();
        start(Activity.RESULT_OK);
        // The test waits for the type-1 result with code 1002 before timing the recording, so the
        // sleep measures recorded time and not start-up.
        TestCODMApplication.waitFor(() -> results.stream().anyMatch(r -> r.startsWith("1 1002 ")));
        Thread.sleep(ms);
        control(RecordControllerActivity.CODE_STOP);
        TestCODMApplication.waitFor(() -> results.stream().anyMatch(r -> r.startsWith("2 ")));
        // The first type-2 result is the final report of this run. results was cleared at the
        // start, so no earlier run can supply it.
        return results.stream().filter(r -> r.startsWith("2 ")).findFirst().get();
    }

    @Test
    public void recordingInTheForegroundToAnMp4() throws Exception {
        // The minimum is 1000 ms and the recording runs for 1500 ms, so the minimum-duration check
        // passes.
        DefaultSettings.getInstance().setFreeRecordMinDuration(1000);
        String done = recordFor(1500);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(app.getResources().getIdentifier("psr_notification_content", "string", app.getPackageName())),
                notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(done, done.startsWith("2 1000 "));
        // The prefix "2 1000 " is seven characters long, so index 7 is where the JSON body starts.
        JSONObject file = new JSONObject(done.substring(7));
        assertEquals(2, file.getInt("type"));
        // A successful finish moves the file out of the TMP folder, so the reported path must not
        // contain TMP.
        assertFalse(file.getString("dest").contains("TMP"));
        assertTrue(new File(file.getString("dest")).length() > 0);
        assertTrue(events.contains(1002));
        assertTrue(events.contains(1000));
        assertFalse(events.contains(1004)); // the microphone's sound was recorded
    }

    @Test
    public void recordingStaysWhereItIsWhenItCannotBeMoved() throws Exception {
        DefaultSettings.getInstance().setFreeRecordMinDuration(1000);
        File tmp = new File(app.getExternalFilesDir("GameJoyRecorder"), "TMP");
        // The listing is taken before starting, so the new recording can be told apart from files
        // that earlier tests left in TMP.
        List<File> before = tmp.isDirectory() ? Arrays.asList(tmp.listFiles()) : Collections.emptyList();
        results.clear();
        start(Activity.RESULT_OK);
        TestCODMApplication.waitFor(() -> results.stream().anyMatch(r -> r.startsWith("1 1002 ")));
        File recording = Arrays.stream(tmp.listFiles()).filter(f -> !before.contains(f)).findFirst().get();
        // A directory with the recording's name now sits where the file would be moved to. The
        // move cannot complete, and the service has to report the file where it is.
        new File(tmp.getParentFile(), recording.getName()).mkdir(); // a folder in the way
        Thread.sleep(1500);
        control(RecordControllerActivity.CODE_STOP);
        TestCODMApplication.waitFor(() -> results.stream().anyMatch(r -> r.startsWith("2 ")));
        String done = results.stream().filter(r -> r.startsWith("2 ")).findFirst().get();
        // The reported dest is the file's original path inside TMP.
        assertEquals(recording.getPath(), new JSONObject(done.substring(7)).getString("dest"));
        assertTrue(recording.length() > 0);
    }

    @Test
    public void tooShortThenAFailedStart() throws Exception {
        // recordFor(0) stops right after the 1002 start result. The stop is refused with code -18,
        // and the message is compared word for word.
        assertEquals("2 -18 duration less than 2000ms", recordFor(0));
        // A refused consent after a good start: reported and torn down.
        results.clear();
        start(Activity.RESULT_CANCELED);
        // A refused consent gives the type-1 result with code 1003 and an empty message. That is
        // why the expected string ends in a space.
        assertTrue(results.toString(), results.contains("1 1003 "));
    }

    @Test
    public void gameSoundThroughTheAudioTapAndPause() throws Exception {
        DefaultSettings.getInstance().setSupportMusicInGame(true);
        DefaultSettings.getInstance().setFreeRecordMinDuration(1000);
        // The shadow codec counts its reads across tests, so the test compares against the value
        // before the run rather than against zero.
        long before = ShadowMMCodecSdk.reads;
        results.clear();
        start(Activity.RESULT_OK);
        TestCODMApplication.waitFor(() -> results.stream().anyMatch(r -> r.startsWith("1 1002 ")));
        // Pause and resume each go through their own short-lived controller. Each must finish at
        // once, as control asserts.
        control(RecordControllerActivity.CODE_PAUSE);
        control(RecordControllerActivity.CODE_RESUME);
        Thread.sleep(1500);
        control(RecordControllerActivity.CODE_STOP);
        TestCODMApplication.waitFor(() -> results.stream().anyMatch(r -> r.startsWith("2 ")));
        // A higher read count shows that game sound was pulled through the codec tap during this
        // recording.
        assertTrue(ShadowMMCodecSdk.reads > before);
        assertFalse(events.contains(1004));
    }
}
