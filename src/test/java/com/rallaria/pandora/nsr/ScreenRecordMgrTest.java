/*
 * Before each test the screen is set to 1280 by 720 landscape, and the game activity is started
 * and given a recorder. The recorder's listener turns each callback into a "type code message"
 * string in results, which the tests slice by prefix length to reach the JSON part. record() runs
 * one whole manual session through consent, start, pause, resume and stop, and returns the saved
 * video's path. Clip editing, info, covers and saving to the gallery all work on that file. The
 * last test drives the static recording flags and the engine message queue directly.
 */
package com.rallaria.pandora.nsr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.rallaria.pandora.srp.RecorderTypeMgr;
import com.rallaria.pandora.srp.UnitySendMessageFilter;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.event.EventCenter;
import com.tencent.tmgp.cod.CODMainActivity;
import com.tencent.tmgp.cod.TestCODMApplication;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The native screen recorder as the engine drives it, with the game activity up. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordMgrTest {
    private Application app;
    private CODMainActivity game;
    private ScreenRecordMgr recorder;
    /**
     * Copy-on-write because some callbacks arrive off the test thread, where waitFor polls this
     * list.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void launchGameAndRecorder() {
        // Set before the application and activity exist, so the screen is 1280 by 720 pixels at
        // mdpi; the size check on the video depends on it.
        RuntimeEnvironment.setQualifiers("w1280dp-h720dp-land-mdpi");
        app = RuntimeEnvironment.getApplication();
        game = TestCODMApplication.startGame().get();
        recorder = new ScreenRecordMgr(game);
        // For example, a stop with code 1000 arrives as "2 1000 " followed by JSON.
        recorder.setRecordListener((type, code, msg) -> results.add(type + " " + code + " " + msg));
    }

    /** The player answers the screen-capture consent the recorder asked for. */
    private void answerConsent(int resultCode) {
        // The recorder asks for consent with startActivityForResult and request code 111.
        ShadowActivity.IntentForResult consent = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(111, consent.requestCode);
        // receiveResult calls the game activity's onActivityResult, which is how the answer
        // reaches the recorder.
        shadowOf(game).receiveResult(consent.intent, resultCode, new Intent());
    }

    private String record() throws Exception {
        recorder.prepareRecordEnv(RecorderTypeMgr.TYPE_MANUAL);
        answerConsent(Activity.RESULT_OK);
        recorder.startRecord();
        recorder.pauseRecord();
        recorder.resumeRecord();
        recorder.stopRecord();
        String last = results.get(results.size() - 1);
        // The session must end with a type 2 callback carrying code 1000.
        assertTrue(last, last.startsWith("2 1000 "));
        // The seven characters of "2 1000 " are dropped, leaving the JSON whose dest field is the
        // saved file.
        return new JSONObject(last.substring(7)).getString("dest");
    }

    @Test
    public void recordWithConsentAtTheQualitysSize() throws Exception {
        List<Integer> events = new ArrayList<>();
        EventCenter.addObserver("RecordStatus", event -> events.add(event.id));
        UserSettings.setInt(100001, 3); // 1080p does not fit this 1280x720 screen: the next level does
        String video = record();
        // Put back to 2 once the recording is made.
        UserSettings.setInt(100001, 2);
        // The first callback is the start, type 1 with code 1002, whose JSON begins with an rts
        // field.
        assertTrue(results.get(0), results.get(0).startsWith("1 1002 {\"rts\":"));
        // One 1002 event for the start, then two 1000 events.
        assertEquals(Arrays.asList(1002, 1000, 1000), events);
        assertTrue(new File(video).isFile());
        // The path handed back is not one containing TMP.
        assertFalse(video.contains("TMP"));
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(video);
        assertEquals("1280", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        assertEquals("720", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

        // Refused consent.
        results.clear();
        recorder.prepareRecordEnv(RecorderTypeMgr.TYPE_MANUAL);
        answerConsent(Activity.RESULT_CANCELED);
        // A refused consent gives a single callback, -15 with its message, and nothing more.
        assertEquals(Arrays.asList("1 -15 user cancel permission request"), results);
    }

    @Test
    public void clipEditingOnARecording() throws Exception {
        String video = record();
        String clip = new File(new File(video).getParent(), "clip.mp4").getPath();
        results.clear();
        // Two segments, 0 to 4500 ms and 5000 to 6000 ms, at 1.5 times speed, with a cover
        // requested.
        recorder.generateMomentVideo(7, "[{\"srcVideo\":\"" + video + "\",\"destVideo\":\"" + clip + "\",\"speed\":1.5,\"cover\":1,"
                + "\"timestamps\":[{\"start\":0,\"end\":4500},{\"start\":5000,\"end\":6000}]}]");
        // A progress callback, type 7 code 1 at speed 100, comes before the result.
        assertEquals("7 1 {\"speed\":100}", results.get(0));
        assertTrue(results.get(1).startsWith("7 0 "));
        // substring(4) drops "7 0 ", leaving a JSON array with one entry per edited video.
        JSONObject info = new JSONArray(results.get(1).substring(4)).getJSONObject(0);
        assertEquals(clip, info.getString("localVideoPath"));
        assertEquals(3.0, info.getDouble("duration"), 0.001); // 4.5 s of clip at 1.5 times speed
        assertEquals(1, info.getJSONArray("trueTimeStamp").length()); // the 1 s clip is too short to keep
        assertEquals(200, BitmapFactory.decodeFile(info.getString("cover")).getWidth());
        // The md5 covers the first 512 bytes only; copyOf pads with zeros if the file is shorter.
        byte[] head = Arrays.copyOf(Files.readAllBytes(new File(clip).toPath()), 512);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(head)) md5.append(String.format("%02x", b));
        assertEquals(md5.toString(), info.getString("md5"));

        results.clear();
        recorder.generateVideoInfoJson(5, "{\"paths\":[\"" + clip + "\"]}", false);
        // The info JSON for an existing clip gives back its path.
        assertEquals(clip, new JSONArray(results.get(0).substring(4)).getJSONObject(0).getString("localVideoPath"));
        recorder.generateMomentVideo(8, "not json");
        // Input that is not JSON is answered with -1; it is the second callback, after the info
        // result at index 0.
        assertEquals("8 -1 video edit info invalid", results.get(1));

        // Covers for a batch in which one path has no video: the others are still delivered.
        results.clear();
        recorder.generatePandoraJson(6, "{\"paths\":[\"" + video + "\",\"" + video + ".missing\"]}", true);
        // Covers are delivered asynchronously, so the test polls until the callback arrives.
        TestCODMApplication.waitFor(() -> !results.isEmpty());
        assertTrue(results.get(0), results.get(0).startsWith("6 0 "));
        // The missing path is left out, so one entry remains.
        assertEquals(1, new JSONArray(results.get(0).substring(4)).length());

        // Saving to the gallery: asked for the storage permission first, through the game activity.
        List<Object> saved = new CopyOnWriteArrayList<>();
        recorder.scanSavedMediaFile(9, clip, "Game", (path, uri) -> saved.add(uri));
        // Runs the permission request that the save call posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // -1 is PERMISSION_DENIED, which the recorder answers with -17.
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        assertEquals("9 -17 WRITE_EXTERNAL_STORAGE denied", results.get(results.size() - 1));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted, no request is made and the file is scanned straight into
        // the media store.
        recorder.scanSavedMediaFile(9, clip, "Game", (path, uri) -> saved.add(uri));
        TestCODMApplication.waitFor(() -> !saved.isEmpty());
        assertTrue(String.valueOf(saved.get(0)).startsWith("content://media/external/video/media/"));
    }

    @Test
    public void recordingStateAndEngineMessageQueue() throws Exception {
        // Ending first puts the static flags in a known state, whatever state an earlier test
        // left.
        RecorderTypeMgr.toggleVideoEnd();
        assertTrue(RecorderTypeMgr.toggleVideoStart());
        // Starting succeeds only once until the video is ended or the status goes back to idle.
        assertFalse(RecorderTypeMgr.toggleVideoStart());
        RecorderTypeMgr.updateRecordStatus(1, 1002);
        assertTrue(RecorderTypeMgr.isRecording());
        RecorderTypeMgr.updateRecordStatus(2, 1000);
        assertFalse(RecorderTypeMgr.isRecording());
        assertTrue(RecorderTypeMgr.toggleVideoStart());
        // A type 1 status with -15, the code sent for refused consent, returns the state to idle.
        RecorderTypeMgr.updateRecordStatus(1, -15);
        assertEquals(RecorderTypeMgr.TYPE_RECORD_IDLE, RecorderTypeMgr.mCurVideoStatus);

        // The static list of messages sent to the engine is cleared, so it holds only this test's
        // messages.
        UnityPlayer.messages.clear();
        UnitySendMessageFilter.setCurSignal(UnitySendMessageFilter.SIG_ENQUEUE);
        // While enqueuing, the message is held back and true is returned.
        assertTrue(UnitySendMessageFilter.dealMsgWithSignal("first"));
        assertTrue(UnityPlayer.messages.isEmpty());
        UnitySendMessageFilter.setCurSignal(UnitySendMessageFilter.SIG_DEQUEUE);
        // Dequeuing flushes the held message as an onRecordResult call, and only "first" shows up
        // in the list.
        assertFalse(UnitySendMessageFilter.dealMsgWithSignal("second"));
        assertEquals(Arrays.asList("SRMessageReceiver.onRecordResult(first)"), UnityPlayer.messages);
        UnitySendMessageFilter.setCurSignal(UnitySendMessageFilter.SIG_NONE);
        // With no signal set, false is returned.
        assertFalse(UnitySendMessageFilter.dealMsgWithSignal("third"));
    }
}
