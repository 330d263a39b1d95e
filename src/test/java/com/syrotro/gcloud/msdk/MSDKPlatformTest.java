/*
 * Checks how the SDK platform ties itself to the game activity and how the deep-link activity
 * routes its URIs. deepLink first confirms that the manifest resolves a VIEW intent for the URI to
 * SchemeActivity, then runs that activity, which hands its query on to the game and finishes. The
 * second test registers a listener with the lifecycle dispatcher and drives the game through a
 * result, a new intent, a permission answer and shutdown. It then checks that each of these
 * reached the listener.
 */
package com.syrotro.gcloud.msdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleDispatcher;
import com.tencent.tmgp.cod.CODMainActivity;
import com.tencent.tmgp.cod.TestCODMApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The SDK platform joined to the game activity, and the deep-link activity. */
@RunWith(RobolectricTestRunner.class)
public class MSDKPlatformTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity deepLink(String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // This is the manifest's intent filter at work. The test fails here if the scheme no
        // longer resolves to SchemeActivity.
        assertEquals(SchemeActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return Robolectric.buildActivity(SchemeActivity.class, view).setup().get();
    }

    @Test
    public void deepLinkStartsTheGameWithTheQuery() {
        // Each query parameter becomes a string extra under its own name: room=42 gives "42" and
        // mode=tdm gives "tdm".
        Activity scheme = deepLink("itopmsdk://open?room=42&mode=tdm");
        Intent next = shadowOf(scheme).getNextStartedActivity();
        assertEquals(CODMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("42", next.getStringExtra("room"));
        assertEquals("tdm", next.getStringExtra("mode"));
        // The game gets a marker extra holding the string "true", showing that the start came
        // through the scheme activity.
        assertEquals("true", next.getStringExtra(SchemeActivity.FROM_MSDK_SCHEME_ACTIVITY));
        assertTrue(scheme.isFinishing());

        // A VIEW intent with no data starts nothing, but the activity still finishes.
        Activity noData = Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW)).setup().get();
        assertNull(shadowOf(noData).getNextStartedActivity());
        assertTrue(noData.isFinishing());
    }

    @Test
    public void gameActivityInitializesThePlatformAndForwardsItsEvents() {
        ActivityController<CODMainActivity> controller = TestCODMApplication.startGame();
        CODMainActivity game = controller.get();
        // Creating the game activity alone is enough for the platform to record an activity of
        // that class.
        assertTrue(MSDKPlatform.getActivity() instanceof CODMainActivity);
        // The SDK's statics outlive a test (one process); this test's game activity is handed over.
        MSDKPlatform.registerMSDKLifeCycle(game);
        assertSame(game, MSDKPlatform.getActivityCur());

        final List<String> events = new ArrayList<>();
        // The listener is registered after the activity was created and resumed, so "create" and
        // "resume" are not expected. Only the later events are asserted.
        MSDKPIXLifeCycleDispatcher.getInstance().registerLifeCycle(new ILifeCycle() {
            public void onCreate(Activity activity, Intent intent) { events.add("create"); }
            public void onResume(Activity activity) { events.add("resume"); }
            public void onPause(Activity activity) { events.add("pause"); }
            public void onDestroy(Activity activity) { events.add("destroy"); }
            public void onActivityResult(int requestCode, int resultCode, Intent data) { events.add("result " + requestCode); }
            public void onNewIntent(Intent intent) { events.add("intent " + intent.getData()); }
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { events.add("permissions " + requestCode); }
        });
        Intent pick = new Intent("pick");
        game.startActivityForResult(pick, 5);
        // The result is matched to request code 5 from the line above, and the dispatcher must
        // pass that code on.
        shadowOf(game).receiveResult(pick, Activity.RESULT_OK, null);
        // The new intent's data URI is part of the recorded string, so the assertion checks that
        // the exact intent was forwarded.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("itopmsdk://again")));
        game.onRequestPermissionsResult(7, new String[0], new int[0]);
        // Stop is driven too because pause and destroy must go through the normal lifecycle order.
        controller.pause().stop().destroy();
        // The whole event list is the failure message, so a missing event shows what did arrive.
        assertTrue(events.toString(), events.contains("intent itopmsdk://again"));
        assertTrue(events.contains("permissions 7"));
        assertTrue(events.contains("pause"));
        assertTrue(events.contains("destroy"));
        assertTrue(events.contains("result 5"));
    }
}
