/*
 * Calls the LiveVideo statics the way the engine does and checks their answers, which come back as
 * return values or as UnityPlayer.messages lines of the form Object.Method(code#text). Local
 * recording needs screen-capture consent, so answerConsent plays the player's part after each
 * start, and only then is there a recording to stop. Live push runs against a TXLivePusher that
 * counts screen captures. The image helpers work on files written into the game's files directory.
 */
package com.tencent.pandora.livepusher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Looper;

import com.tencent.rtmp.TXLivePusher;
import com.tencent.tmgp.cod.CODMainActivity;
import com.tencent.tmgp.cod.TestCODMApplication;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The engine's pandora_* statics: local recording, storage, live push and the image helpers. */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CODMainActivity game;

    @Before
    public void launchGame() {
        game = TestCODMApplication.startGame().get();
        // Drops messages sent while the game started, so lastMessage reflects only this test's
        // calls.
        UnityPlayer.messages.clear();
    }

    private String lastMessage() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    /** The consent screen ScreenCapture opens: the player allows the microphone, then answers the capture consent. */
    private void answerConsent(int resultCode) {
        // The consent screen is the next activity started on the application after
        // pandora_live_start_record.
        Intent started = shadowOf(app).getNextStartedActivity();
        ScreenCapture.PermissionActivity consent = Robolectric.buildActivity(ScreenCapture.PermissionActivity.class, started).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(consent).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // new int[n] is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
            // requested permission is answered as granted.
            consent.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        }
        ShadowActivity.IntentForResult capture = shadowOf(consent).getNextStartedActivityForResult();
        // Robolectric records requestPermissions as an activity started for result with
        // ACTION_REQUEST_PERMISSIONS; that entry is passed over to reach the capture consent
        // intent.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(capture.intent.getAction())) {
            capture = shadowOf(consent).getNextStartedActivityForResult();
        }
        // Only an accepted consent carries a data intent; a cancelled one gets null, as the system
        // gives.
        shadowOf(consent).receiveResult(capture.intent, resultCode, resultCode == Activity.RESULT_OK ? new Intent() : null);
        // Runs the work the result posted to the main thread before checking that the consent
        // screen finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(consent.isFinishing());
    }

    @Test
    public void localRecordingToFileThumbnailAndGallery() throws Exception {
        String video = new File(game.getFilesDir(), "match.mp4").getPath();
        String thumb = new File(game.getFilesDir(), "match.png").getPath();

        // Refused consent: the start fails.
        LiveVideo.pandora_live_set_record_microphone(false);
        // True although consent is refused afterwards: the return tells only that the request
        // started.
        assertTrue(LiveVideo.pandora_live_start_record(video, thumb, 1280, 720, 30, 4000000, "LiveObj", "OnLive"));
        answerConsent(Activity.RESULT_CANCELED);
        assertEquals("LiveObj.OnLive(-1#onActivityResultCallback error)", lastMessage());
        LiveVideo.pandora_live_stop_record();
        // Nothing is recording after the refusal, so stop answers with a report instead of doing
        // nothing.
        assertEquals("LiveObj.OnLive(-2#is not recording)", lastMessage());

        LiveVideo.pandora_live_set_record_microphone(true);
        LiveVideo.pandora_live_start_record(video, thumb, 1280, 720, 30, 4000000, "LiveObj", "OnLive");
        answerConsent(Activity.RESULT_OK);
        assertEquals("LiveObj.OnLive(1#)", lastMessage());
        // Lets the clock move so the current record time read next is above zero.
        Thread.sleep(50);
        assertTrue(LiveVideo.pandora_live_GetCurRecordTime() > 0);
        // The projection is read from ScreenCapture's private field so a callback can show that
        // stopping the recording also stops the capture.
        MediaProjection projection = ReflectionHelpers.getField(ScreenCapture.getInstance(), "m_mediaProjection");
        boolean[] captureEnded = new boolean[1];
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                captureEnded[0] = true;
            }
        }, null);
        LiveVideo.pandora_live_stop_record();
        assertEquals("LiveObj.OnLive(2#)", lastMessage());
        assertTrue(captureEnded[0]);
        assertEquals(0f, LiveVideo.pandora_live_GetCurRecordTime(), 0f);
        assertTrue(new File(video).isFile());
        // The thumbnail keeps the requested width of 1280.
        assertEquals(1280, BitmapFactory.decodeFile(thumb).getWidth());
        assertTrue(LiveVideo.pandora_live_GetVideFileTotalTime(video) > 0);
        // A missing file gives 0 rather than an error.
        assertEquals(0f, LiveVideo.pandora_live_GetVideFileTotalTime(video + ".missing"), 0f);

        String cover = new File(game.getFilesDir(), "cover.png").getPath();
        assertEquals(LiveVideo.kEnumSaveThumbNailSuccess, LiveVideo.pandora_live_SaveVideoThumbnail(cover, video, 0f));
        assertEquals(LiveVideo.kEnumWriteThumbNailFailed, LiveVideo.pandora_live_SaveVideoThumbnail(cover, video + ".missing", 0f));
        LiveVideo.pandora_live_RefreshList(game.getFilesDir().getPath());
        // RefreshList sends a media scan request; the newest broadcast is the one checked.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        LiveVideo.pandora_save_video_to_photo_gallery(video, "Game");
        // The success message carries the content URI of the new media store entry; a missing
        // source gets -4 instead.
        assertTrue(lastMessage(), lastMessage().startsWith("LiveObj.OnLive(3#content://media/external/video/media/"));
        LiveVideo.pandora_save_video_to_photo_gallery(video + ".missing", "Game");
        assertTrue(lastMessage().startsWith("LiveObj.OnLive(-4#"));

        // A recording the decoder can't read: no thumbnail, the stop still ends the recording.
        LiveVideo.pandora_live_start_record(video, thumb, 1280, 720, 30, 4000000, "LiveObj", "OnLive");
        answerConsent(Activity.RESULT_OK);
        // Registered after consent but before stop, so the thumbnail read at stop time throws; the
        // -7 report is not the last message, hence contains.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(video), new IllegalArgumentException("unreadable"));
        LiveVideo.pandora_live_stop_record();
        assertEquals("LiveObj.OnLive(2#)", lastMessage());
        assertTrue(UnityPlayer.messages.contains("LiveObj.OnLive(-7#SaveVideoThumb Exception)"));
        // A new start after that failure reaches 1#, so the failed thumbnail left no recording
        // state behind; the final stop releases the capture.
        LiveVideo.pandora_live_start_record(video, thumb, 1280, 720, 30, 4000000, "LiveObj", "OnLive");
        answerConsent(Activity.RESULT_OK);
        assertEquals("LiveObj.OnLive(1#)", lastMessage());
        LiveVideo.pandora_live_stop_record();
    }

    @Test
    public void storage() {
        float all = LiveVideo.pandora_live_GetAllStorage();
        float free = LiveVideo.pandora_live_GetCurFreeStorage();
        assertTrue(all > 0);
        // Free space must lie in the range (0, all].
        assertTrue(free > 0 && free <= all);
    }

    @Test
    public void livePushAnswersTheEngine() throws Exception {
        assertFalse(LiveVideo.pandora_live_is_publishing());
        LiveVideo.pandora_live_set_option("videoWidth", 960);
        LiveVideo.pandora_live_init_push();
        // No streaming server here: the port is closed, and the pusher says so.
        assertEquals(0, LiveVideo.pandora_live_start_push(" rtmp://127.0.0.1:1/live/example ", "LiveObj", "OnPush"));
        // TXLivePusher.screenCaptures counts running screen captures: one after start, back to
        // zero after stop.
        assertEquals(1, TXLivePusher.screenCaptures);
        // The unreachable-server answer is asynchronous, so the test waits for a first message.
        TestCODMApplication.waitFor(() -> !UnityPlayer.messages.isEmpty());
        assertTrue(lastMessage(), lastMessage().startsWith("LiveObj.OnPush(-1#server unreachable"));
        assertFalse(LiveVideo.pandora_live_is_publishing());
        // Pause, resume and volume after the failed push must not throw.
        LiveVideo.pandora_live_pause_push();
        LiveVideo.pandora_live_resume_push();
        LiveVideo.pandora_set_mic_volume(0.5f);
        LiveVideo.pandora_live_stop_push();
        assertEquals(0, TXLivePusher.screenCaptures);
        assertFalse(LiveVideo.pandora_live_is_publishing());
    }

    @Test
    public void imageHelpersAndMessages() throws Exception {
        File source = new File(game.getFilesDir(), "shot.png");
        Bitmap shot = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // A solid opaque colour fills the 400×200 bitmap, saved as a lossless PNG source.
        shot.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(source)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File jpeg = new File(game.getFilesDir(), "shot.jpg");
        assertEquals(0, LiveVideo.pandora_copressImage(source.getPath(), jpeg.getPath(), 500));
        assertEquals(400, BitmapFactory.decodeFile(jpeg.getPath()).getWidth());
        assertEquals(-1, LiveVideo.pandora_copressImage(source.getPath() + ".missing", jpeg.getPath(), 50));
        File small = new File(game.getFilesDir(), "small.png");
        assertEquals(0, LiveVideo.pandora_imageSizeCompres(source.getPath(), small.getPath(), 100, 50));
        // Resizing to 100 by 50 halves both sides of the 400×200 source, keeping its 2:1 ratio.
        assertEquals(100, BitmapFactory.decodeFile(small.getPath()).getWidth());
        // A file that is no image: nothing is written, and the engine's call returns.
        File text = new File(game.getFilesDir(), "notes.txt");
        Files.write(text.toPath(), "not an image".getBytes());
        // A non-image still returns 0, unlike a missing file's -1; the next check shows no JPEG is
        // left at the output path.
        assertEquals(0, LiveVideo.pandora_copressImage(text.getPath(), jpeg.getPath(), 50));
        assertFalse(jpeg.exists());
        assertEquals(0, LiveVideo.pandora_imageSizeCompres(text.getPath(), small.getPath(), 100, 50));

        LiveVideo.pandora_saveImageToAlbum(source.getPath());
        LiveVideo.pandora_saveVideoToAlbum(source.getPath());
        // One scan broadcast each for the image save and the video save, whatever the file's type.
        assertEquals(2, shadowOf(app).getBroadcastIntents().stream().filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).count());
        assertEquals(Build.VERSION.SDK_INT, LiveVideo.pandora_get_android_sdk_version());
        LiveVideo.pandora_send_unity_message(7, "hello");
        // The object and method are chosen by the bridge; only the code#text part is checked.
        assertTrue(lastMessage().endsWith("(7#hello)"));
    }
}
