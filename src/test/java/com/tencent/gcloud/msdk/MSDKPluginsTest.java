/*
 * Loads the SDK's plug-in channels by class name through MSDKModules and runs them against the
 * Robolectric game activity. Each channel reports through ShadowIT.results as lines of method id,
 * sequence id and JSON. result() parses the JSON after the first brace, and tests address lines by
 * their arrival index. serve() starts a local HTTP server, which GET requests read a fixed body
 * from and POST requests get their own body echoed back from. The server feeds both the
 * image-share download and the MSDKHttp checks. Because the SDK's statics live for the whole
 * process, each test re-registers its game activity and clears the results.
 */
package com.tencent.gcloud.msdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.sun.net.httpserver.HttpServer;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.api.sensitive.MSDKSensitive;
import com.tencent.gcloud.msdk.core.Report.ReportInterface;
import com.tencent.gcloud.msdk.core.crash.CrashInterface;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.tools.MSDKDeviceInfo;
import com.tencent.gcloud.msdk.tools.MSDKHttp;
import com.tencent.gcloud.msdk.tools.MSDKModules;
import com.tencent.gcloud.msdk.tools.NDKHelper;
import com.tencent.gcloud.msdk.tools.ShadowIT;
import com.tencent.tmgp.cod.CODMainActivity;
import com.tencent.tmgp.cod.TestCODMApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The login SDK's plug-ins, loaded by class name through MSDKModules as its core loads them. */
@RunWith(RobolectricTestRunner.class)
public class MSDKPluginsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CODMainActivity game;
    private HttpServer server;

    @Before
    public void launchGame() {
        game = TestCODMApplication.startGame().get();
        // The SDK's statics outlive a test (one process); each test's game activity is handed over.
        MSDKPlatform.registerMSDKLifeCycle(game);
        // Results are indexed from 0 in each test, so lines left by the previous test must be
        // removed first.
        ShadowIT.results.clear();
    }

    @After
    public void stopServer() {
        // Tests that start no server, or that clear server themselves, leave it null.
        if (server != null) server.stop(0);
    }

    private <T> T channel(Class<T> iface, String name, String seqID) {
        // iface.cast lets a null from the loader pass through unchanged. A class of the wrong type
        // throws ClassCastException here.
        return iface.cast(MSDKModules.getInstance().getChannelInstance(iface, name, seqID, true));
    }

    private JSONObject result(int index) throws Exception {
        String line = ShadowIT.results.get(index);
        // For a line such as "201 s1 {\"retCode\":0}", the text from the first '{' on is parsed as
        // the JSON object.
        return new JSONObject(line.substring(line.indexOf('{')));
    }

    private String serve(byte[] body) throws Exception {
        // Port 0 lets the system pick a free port. The address is read back below to build the
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // POST requests get their own body echoed back, and any other method gets the fixed
            // body. That is how httpGetAndPostAgainstALocalServer tells the two apart.
            byte[] answer = exchange.getRequestMethod().equals("POST") ? exchange.getRequestBody().readAllBytes() : body;
            // The exact length is sent as the content length before the body is written.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private Intent sharedIntent() {
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The system share opens a chooser, and the actual share intent is wrapped in its
        // EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void systemShareOfTextFileUrlAndVideo() throws Exception {
        IFriend system = channel(IFriend.class, "com.tencent.gcloud.msdk.friend.SystemFriend", "s1");
        system.share(new MSDKFriendReqInfo("{\"type\":10000,\"desc\":\"join me\"}"), "s1", 201);
        assertEquals("join me", sharedIntent().getStringExtra(Intent.EXTRA_TEXT));
        // The result line starts with the method id 201 and the sequence id passed in.
        assertTrue(ShadowIT.results.get(0).startsWith("201 s1 "));
        assertEquals(0, result(0).getInt("retCode"));

        File video = new File(game.getFilesDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        system.share(new MSDKFriendReqInfo("{\"type\":10005,\"mediaPath\":\"" + video + "\"}"), "s2", 201);
        Uri uri = sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        // On current API levels a local file is shared through the content provider with this
        // authority. The three bytes written above are read back through it.
        assertEquals("com.tencent.tmgp.kr.codm.system.provider", uri.getAuthority());
        assertEquals(3, app.getContentResolver().openInputStream(uri).readAllBytes().length);

        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xFFFF0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The image is served from the local server, so the channel has to download it before
        // sharing.
        String url = serve(png.toByteArray()) + "pic.png";
        system.share(new MSDKFriendReqInfo("{\"type\":10002,\"imagePath\":\"" + url + "\"}"), "s3", 201);
        // The download is asynchronous, so the test waits until the third result is in before
        // reading it.
        TestCODMApplication.waitFor(() -> ShadowIT.results.size() == 3);
        assertEquals(0, result(2).getInt("retCode"));
        assertEquals("image/*", sharedIntent().getType());

        // Below API 23 local files go by their file URI.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        system.share(new MSDKFriendReqInfo("{\"type\":10005,\"mediaPath\":\"" + video + "\"}"), "s4", 201);
        assertEquals(Uri.fromFile(video), sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareErrorsAndOtherChannels() throws Exception {
        IFriend system = channel(IFriend.class, "com.tencent.gcloud.msdk.friend.SystemFriend", "e1");
        // These four calls are expected to produce results in order: type 10000 without desc, an
        // image path that does not exist, type 10003, and a null message request.
        system.share(new MSDKFriendReqInfo("{\"type\":10000}"), "e1", 201);
        system.share(new MSDKFriendReqInfo("{\"type\":10002,\"imagePath\":\"/no/such.png\"}"), "e2", 201);
        system.share(new MSDKFriendReqInfo("{\"type\":10003}"), "e3", 201);
        system.sendMessage(null, "e4", 201);
        assertEquals(11, result(0).getInt("retCode"));
        assertEquals(11, result(1).getInt("retCode"));
        assertEquals(7, result(2).getInt("retCode"));
        // The null sendMessage is only checked by its methodNameID of 212, not by its return code.
        assertEquals(212, result(3).getInt("methodNameID"));
        // None of the four failed calls started an activity.
        assertNull(shadowOf(game).getNextStartedActivity());

        IFriend sms = channel(IFriend.class, "com.tencent.gcloud.msdk.friend.SMSFriend", "e5");
        sms.sendMessage(new MSDKFriendReqInfo("{\"type\":10000,\"desc\":\"gg\"}"), "e5", 201);
        Intent text = shadowOf(game).getNextStartedActivity();
        // The SMS intent targets "smsto:" with no number and carries the text in sms_body.
        assertEquals(Uri.parse("smsto:"), text.getData());
        assertEquals("gg", text.getStringExtra("sms_body"));
        assertEquals(0, result(4).getInt("retCode"));
        // With activity checking on, starting an intent that nothing resolves throws, as on a
        // device with no SMS app. The channel reports that as retCode 15.
        shadowOf(app).checkActivities(true); // a device with no SMS app
        sms.sendMessage(new MSDKFriendReqInfo("{\"type\":10000,\"desc\":\"gg\"}"), "e5", 201);
        assertEquals(15, result(5).getInt("retCode"));
        // Checking is switched off again so later starts in this test are not affected.
        shadowOf(app).checkActivities(false);

        // Instagram is not installed: refused before any intent.
        IFriend instagram = channel(IFriend.class, "com.tencent.gcloud.msdk.friend.InstagramFriend", "e6");
        instagram.share(new MSDKFriendReqInfo("{\"type\":10000,\"desc\":\"gg\"}"), "e6", 201);
        assertEquals(15, result(6).getInt("retCode"));
        assertNull(shadowOf(game).getNextStartedActivity());

        // The loader returns null for the LineFriend name. It also returns null for a report class
        // requested as IFriend.
        assertNull(MSDKModules.getInstance().getChannelInstance(IFriend.class, "com.tencent.gcloud.msdk.friend.LineFriend", "e7", true));
        assertNull(MSDKModules.getInstance().getChannelInstance(IFriend.class, "com.tencent.gcloud.msdk.report.FirebaseReport", "e7", true));
    }

    @Test
    public void reportChannels() {
        // The report channel takes its user id from the current login result, so a login with open
        // id "open-1" is set first.
        MSDKLogin.setLoginRet(new MSDKLoginRet(101, 0, "open-1"));
        ReportInterface appsFlyer = channel(ReportInterface.class, "com.tencent.gcloud.msdk.report.AppsFlyerReport", "");
        appsFlyer.init();
        // The AppsFlyer user id is set in a posted task, so the main looper is idled before
        // reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("open-1", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
        MSDKLogin.setLoginRet(new MSDKLoginRet(101, 0, "open-2"));
        // Reporting an event picks up the new login, so the user id changes to "open-2" without
        // calling init again.
        appsFlyer.reportEvent("r1", "match_end", new HashMap<>(), false, "");
        assertEquals("open-2", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));

        ReportInterface facebook = channel(ReportInterface.class, "com.tencent.gcloud.msdk.report.FacebookReport", "");
        facebook.init();
        // The Facebook app id comes from the app's configuration, and this line pins its exact
        // value.
        assertEquals("1048576000010001", FacebookSdk.getApplicationId());
        facebook.reportEvent("r2", "match_end", null, false, "");

        ReportInterface firebase = channel(ReportInterface.class, "com.tencent.gcloud.msdk.report.FirebaseReport", "");
        firebase.init();
        // An empty event name and a push token must be accepted without throwing. Nothing further
        // is asserted here.
        firebase.reportEvent("r3", "", null, false, "");
        firebase.setPushToken("r3", "token");
    }

    @Test
    public void appsFlyerEnableIsReadWhereItIsWritten() throws Exception {
        Object appsFlyer = channel(ReportInterface.class, "com.tencent.gcloud.msdk.report.AppsFlyerReport", "");
        // enableReport is called by reflection, since the test holds the channel only as its
        // interface or Object.
        appsFlyer.getClass().getMethod("enableReport", boolean.class).invoke(appsFlyer, false);
        assertTrue(AppsFlyerLib.getInstance().isStopped());
        appsFlyer.getClass().getMethod("enableReport", boolean.class).invoke(appsFlyer, true);
        assertFalse(AppsFlyerLib.getInstance().isStopped());
        // Enabling writes the switch to the msdk_report_sp preferences under
        // MSDK_APPSFLYER_REPORT_ENABLE. The false default makes the assertion fail if the value
        // was never written.
        assertTrue(app.getSharedPreferences("msdk_report_sp", Context.MODE_PRIVATE).getBoolean("MSDK_APPSFLYER_REPORT_ENABLE", false));
    }

    @Test
    public void crashChannelThroughCrashlytics() {
        CrashInterface crash = channel(CrashInterface.class, "com.tencent.gcloud.msdk.crash.FirebaseCrash", "");
        crash.init();
        // Crashlytics keeps its switch in the prefs of the context the default Firebase app started with.
        assertTrue(FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("com.google.firebase.crashlytics", Context.MODE_PRIVATE)
                .getBoolean("firebase_crashlytics_collection_enabled", false));
        // The logging and reporting calls are checked only for running without an exception.
        crash.logInfo(1, "match", "round 1");
        crash.setUserValue("map", "crash");
        crash.setUserId("open-1");
        crash.reportException(1, "boom", "", "", new HashMap<>());
    }

    @Test
    public void extendMethodsCalledByName() throws Exception {
        // Asking for Object.class accepts any loaded class, so the extend channel's methods are
        // called by name.
        Object extend = MSDKModules.getInstance().getChannelInstance(Object.class, "com.tencent.gcloud.msdk.extend.FirebaseExtend", "x1", true);
        extend.getClass().getMethod("setFirebaseUserId", String.class, String.class).invoke(extend, "{\"userId\":\"open-1\"}", "x1");
        // The synchronous call reports at once, with extendMethodName set to the method called.
        assertEquals("setFirebaseUserId", result(0).getString("extendMethodName"));
        extend.getClass().getMethod("getInstanceIDAsync", String.class, String.class).invoke(extend, "", "x2");
        // getInstanceIDAsync answers later, so the test waits for the second result. It should
        // carry method id 1101 and sequence id x2.
        TestCODMApplication.waitFor(() -> ShadowIT.results.size() == 2);
        assertTrue(ShadowIT.results.get(1).startsWith("1101 x2 "));
        assertTrue(result(1).getString("extraJson").contains("instanceID"));
    }

    @Test
    public void deviceFactsFollowTheSensitiveSwitches() {
        NDKHelper helper = new NDKHelper();
        MSDKSensitive.setCouldCollectSensitiveInfo(false);
        // With sensitive collection off, the brand must not be the device's real Build.BRAND.
        // Under Robolectric that value is "robolectric".
        assertNotEquals("robolectric", helper.getBrand());
        MSDKSensitive.setCouldCollectSensitiveInfo(true);
        assertEquals("robolectric", helper.getBrand());
        assertEquals("com.tencent.tmgp.kr.codm", helper.getPackageName());
        // The package name and version code are compared as exact strings, including the version
        // code "12788".
        assertEquals("12788", helper.getGameVersionCode());
        assertTrue(helper.getScreenResolution().contains("*"));
        // Switching off the "AndroidID" key affects only that key. "Imei" is still allowed.
        MSDKSensitive.setCollectSensitiveInfo("AndroidID", false);
        assertFalse(MSDKDeviceInfo.getPermissionCollectSensitive("AndroidID"));
        assertTrue(MSDKDeviceInfo.getPermissionCollectSensitive("Imei"));
        // The switch is a process-wide static, so it is turned off again for later tests.
        MSDKSensitive.setCouldCollectSensitiveInfo(false);
    }

    @Test
    public void httpGetAndPostAgainstALocalServer() throws Exception {
        String url = serve("pong".getBytes(StandardCharsets.UTF_8));
        // Headers and options are passed as JSON strings. The options here give a left_timeout of
        // 5.
        MSDKHttp.ResponseResult get = MSDKHttp.HttpGet(url, "{\"X-Seq\":\"1\"}", "{\"left_timeout\":5}");
        assertEquals(0, get.libCode);
        assertEquals(200, get.httpCode);
        assertEquals("pong", new String(get.data, StandardCharsets.UTF_8));
        MSDKHttp.ResponseResult post = MSDKHttp.HttpPost(url, "ping".getBytes(StandardCharsets.UTF_8), "", "");
        assertEquals("ping", new String(post.data, StandardCharsets.UTF_8));
        // An empty URL fails before any request is made, with libCode -1.
        assertEquals(-1, MSDKHttp.HttpGet("", "", "").libCode);
        server.stop(0);
        // With the server stopped, the connection fails and gives libCode -2.
        assertEquals(-2, MSDKHttp.HttpGet(url, "", "").libCode);
        // The server was already stopped above, so the field is cleared to keep the teardown from
        // stopping it a second time.
        server = null;
    }
}
