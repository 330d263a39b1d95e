/*
 * Drives the push channel that the SDK core loads by class name, with the game activity started
 * under Robolectric. It covers registration and topic calls, local notifications scheduled through
 * WorkManager and posted to the shade, the tap that reopens the game, and a remote message given
 * to the messaging service. Every answer is appended to ShadowIT.results as a line with a prefix
 * code and the caller's tag, followed by a JSON object. The tests read those lines by index in
 * call order, so the list is cleared first and calls are made in a fixed order.
 */
package com.tencent.gcloud.msdk.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.tencent.gcloud.msdk.api.push.MSDKLocalNotification;
import com.tencent.gcloud.msdk.core.push.PushInterface;
import com.tencent.gcloud.msdk.push.localpush.LocalPushWorker;
import com.tencent.gcloud.msdk.tools.MSDKModules;
import com.tencent.gcloud.msdk.tools.ShadowIT;
import com.tencent.tmgp.cod.CODMainActivity;
import com.tencent.tmgp.cod.TestCODMApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push channel as the SDK core loads it, its local notifications and the FCM service. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CODMainActivity game;
    private PushInterface push;

    @Before
    public void launchGame() {
        game = TestCODMApplication.startGame().get();
        // The SDK's statics outlive a test (one process); each test's game activity is handed over.
        MSDKPlatform.registerMSDKLifeCycle(game);
        // The channel is found through MSDKModules by its class name, the lookup the core uses,
        // not built with new; the cast holds only if that class implements PushInterface.
        push = (PushInterface) MSDKModules.getInstance().getChannelInstance(PushInterface.class, "com.tencent.gcloud.msdk.push.FirebasePush");
        // Cleared after the lookup so reports from startup or an earlier test cannot shift the
        // indexes the assertions read.
        ShadowIT.results.clear();
    }

    /**
     * Parses the JSON that starts at the line's first '{', skipping a prefix such as "501 p1 ". A
     * line without '{' makes indexOf return -1 and substring throw, and an index past the end
     * throws from List.get.
     */
    private JSONObject result(int index) throws Exception {
        String line = ShadowIT.results.get(index);
        return new JSONObject(line.substring(line.indexOf('{')));
    }

    private List<WorkInfo> localPushWork() throws Exception {
        // Returns all work tagged with LocalPushWorker's class name, in any state; get() blocks
        // until the query's future completes.
        return WorkManager.getInstance(app).getWorkInfosByTag(LocalPushWorker.class.getName()).get();
    }

    /**
     * Only the calendar day of when, as yyyyMMdd, plus the hour string decide the time, at minute
     * 00. Today with "00" is midnight just past, so it is due at once; two days ahead with "12"
     * stays pending.
     */
    private static MSDKLocalNotification notification(Date when, String hour) {
        MSDKLocalNotification n = new MSDKLocalNotification();
        n.date = new SimpleDateFormat("yyyyMMdd").format(when);
        n.hour = hour;
        n.min = "00";
        n.title = "Season 5";
        n.content = "The new season is live";
        n.vibrate = 1;
        return n;
    }

    @Test
    public void registerAndTopicsReportOnObserver501() throws Exception {
        // The tag p1 returns in the report's prefix, which is how each answer is matched to its
        // call.
        push.registerPush("Firebase", "p1");
        // FCM's server can't be reached: the token request fails and that is reported.
        TestCODMApplication.waitFor(() -> ShadowIT.results.size() == 1);
        assertTrue(ShadowIT.results.get(0).startsWith("501 p1 "));
        assertEquals(511, result(0).getInt("methodNameID"));
        assertEquals(9999, result(0).getInt("retCode"));
        push.setTag("season5", "p2");
        push.deleteTag("season5", "p3");
        push.setTag("", "p4");
        push.setAccount("open-1", "p5");
        push.deleteAccount("open-1", "p6");
        push.unregisterPush("p7");
        // These are read without waiting, so each call must append its answer before returning:
        // index 1 is setTag p2, 2 deleteTag p3, 3 the empty-tag setTag p4, 4 setAccount, 5
        // deleteAccount, 6 unregisterPush.
        assertEquals(513, result(1).getInt("methodNameID"));
        assertEquals(0, result(1).getInt("retCode"));
        assertEquals(514, result(2).getInt("methodNameID"));
        assertEquals(11, result(3).getInt("retCode"));
        assertEquals(520, result(4).getInt("methodNameID"));
        assertEquals(521, result(5).getInt("methodNameID"));
        assertEquals(512, result(6).getInt("methodNameID"));
        // Not registered: a local notification is refused.
        push.addLocalNotification(notification(new Date(), "00"), "p8");
        // Index 7, the eighth report: the token request failed and enableLocalPush was not called
        // in this test.
        assertEquals(17, result(7).getInt("retCode"));
    }

    @Test
    public void localNotificationIsPostedAndItsTapOpensTheGame() throws Exception {
        LocalPushHelper.enableLocalPush(app, true); // as a registration that got its token does
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        push.addLocalNotification(notification(new Date(), "00"), "l1"); // already past: posted at once
        TestCODMApplication.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        // The channel id and its name "Game" show the channel creates its own notification channel
        // before posting.
        assertEquals("game_local_push", posted.getChannelId());
        assertEquals("Game", manager.getNotificationChannel("game_local_push").getName());
        assertEquals("Season 5", posted.extras.getString(Notification.EXTRA_TITLE));
        TestCODMApplication.waitFor(() -> ShadowIT.results.size() == 1);
        assertTrue(ShadowIT.results.get(0).startsWith("502 "));
        assertEquals(518, result(0).getInt("methodNameID"));
        assertEquals("The new season is live", result(0).getString("notification"));

        // The saved intent behind the notification's PendingIntent is replayed into
        // FirebasePushActivity, which reports the tap, starts the game activity and finishes.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        Activity trampoline = Robolectric.buildActivity(FirebasePushActivity.class, tap).setup().get();
        assertEquals(519, result(1).getInt("methodNameID"));
        assertEquals(CODMainActivity.class.getName(), shadowOf(trampoline).getNextStartedActivity().getComponent().getClassName());
        assertTrue(trampoline.isFinishing());

        // A later notification keeps the first one's tap to the first one's content.
        Thread.sleep(1000);
        MSDKLocalNotification next = notification(new Date(), "00");
        next.content = "Double XP weekend";
        push.addLocalNotification(next, "l2");
        TestCODMApplication.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 2);
        // The first notification's PendingIntent is read again after the second post; extras
        // overwritten by that post would show "Double XP weekend" here.
        assertEquals("The new season is live", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("content"));
    }

    @Test
    public void malformedTimeIsRefusedAndPendingOnesAreCleared() throws Exception {
        LocalPushHelper.enableLocalPush(app, true);
        // Any work already present is counted, so the check below proves only that the two
        // malformed requests added none.
        int before = localPushWork().size();
        push.addLocalNotification(notification(new Date(), "123"), "c1");
        MSDKLocalNotification badDate = notification(new Date(), "00");
        // Read as yyyyMMdd this is month 13, day 40.
        badDate.date = "20261340";
        push.addLocalNotification(badDate, "c2");
        assertEquals(before, localPushWork().size());

        // 2 × 86,400,000 ms puts the date two days ahead, so 12:00 that day is still future and
        // its work stays ENQUEUED.
        push.addLocalNotification(notification(new Date(System.currentTimeMillis() + 2 * 86400000L), "12"), "c3");
        TestCODMApplication.waitFor(() -> {
            try {
                return localPushWork().stream().anyMatch(w -> w.getState() == WorkInfo.State.ENQUEUED);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        push.clearLocalNotifications("c4");
        TestCODMApplication.waitFor(() -> {
            try {
                // WorkInfo.State.isFinished is true for SUCCEEDED, FAILED and CANCELLED, so
                // cancelled pending work ends this wait.
                return localPushWork().stream().allMatch(w -> w.getState().isFinished());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void remoteMessageThroughTheRegisteredService() throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        assertEquals(FirebasePushReceiver.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        Bundle data = new Bundle();
        data.putString("from", "104857600001");
        data.putString("google.message_id", "m1");
        data.putString("room", "42");
        // The message is built from a Bundle and given straight to onMessageReceived; the report
        // is read without waiting, so handling is synchronous.
        Robolectric.setupService(FirebasePushReceiver.class).onMessageReceived(new RemoteMessage(data));
        assertTrue(ShadowIT.results.get(0).startsWith("502 "));
        assertEquals(517, result(0).getInt("methodNameID"));
        // The custom data key room arrives inside extraJson, a string that is itself JSON.
        assertEquals("42", new JSONObject(result(0).getString("extraJson")).getString("room"));
    }
}
