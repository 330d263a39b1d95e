package com.mediatek.magt;

import static org.junit.Assert.*;

import android.app.Application;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chip vendor's SDK as the app starts it and the game calls it, on a device that refuses it. */
@RunWith(RobolectricTestRunner.class)
public class MAGTTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartRunsTheInitProvider() {
        assertEquals(app.getPackageName(), MAGTInitProvider.MAGTInitData.packageName);
        assertEquals(0x0FFFFFFF, MAGTInitProvider.MAGTInitData.featureReq);
        assertNotNull(MAGTInitProvider.MAGTInitData.clientDeathListener);
    }

    private static byte[] wellFormedKey() throws Exception {
        byte[] body = "AL@{game-key-0001}".getBytes(StandardCharsets.US_ASCII);
        byte[] digest = MessageDigest.getInstance("MD5").digest(body);
        byte[] key = new byte[body.length + 16];
        System.arraycopy(body, 0, key, 0, body.length);
        System.arraycopy(digest, 0, key, body.length, 16);
        return key;
    }

    @Test
    public void initWithoutALicenceIsRefused() throws Exception {
        byte[] malformed = wellFormedKey();
        malformed[5] ^= 1;
        assertEquals(1, MAGTService.verifyLicense(malformed));
        assertEquals(-8, new MAGTService().init(60, 1, 4, 0, malformed));

        assertEquals(0, MAGTService.verifyLicense(wellFormedKey()));
        assertEquals(UnlicensedMagtService.REFUSED, new MAGTService().init(60, 1, 4, 0, wellFormedKey()));
        assertEquals(UnlicensedMagtService.REFUSED, new MAGTService().init(60, 1, 4, 0, null));
        assertEquals(-1, MAGTService.verifyLicense("plain-key".getBytes()));
        assertNull(MAGTInitProvider.activeService);
    }

    @Test
    public void callsBehindTheLicenceAnswerNotInitialised() {
        MAGTService service = new MAGTService();
        assertEquals(MAGTService.SYSTEM_NOT_READY, service.initGameConfig(1));
        assertEquals(MAGTService.SYSTEM_NOT_READY, service.registerCriticalThreads(1));
        assertEquals(MAGTService.SYSTEM_NOT_READY, service.querySystemIndices(0, 0, 2));
        assertEquals(MAGTService.SYSTEM_NOT_READY, service.getPerfReport(new PerfReport()));
        assertEquals(MAGTService.SYSTEM_NOT_READY, service.predictWorkload(60, 1, 0));
        assertEquals(MAGTService.SYSTEM_NOT_READY, service.startService(1));
        assertEquals(MAGTService.SYSTEM_NOT_READY, service.stopService(1));
        assertEquals(MAGTService.SYSTEM_NOT_READY, service.GetOption(1));
        assertEquals(0, service.QueryServiceVersion(0));
        assertEquals(MAGTService.SYSTEM_NOT_READY, service.checkServiceInitialization());
    }

    @Test
    public void objectPoolReservesAndLends() {
        MAGTService service = new MAGTService();
        assertNull(service.setupGameConfigData(0));
        assertEquals(3, service.setupGameConfigDataSize(3));
        GameConfig first = service.setupGameConfigData(0);
        assertNotNull(first);
        assertNotNull(service.setupGameConfigData(2));
        assertNull(service.setupGameConfigData(3));
        assertEquals(3, service.setupGameConfigDataSize(3));
        assertSame(first, service.setupGameConfigData(0));
        // The bounds check is against what was reserved.
        service.connect(new LocalMAGTService.LocalBinder());
        assertEquals(MAGTService.BAD_ARGS, service.initGameConfig(4));
        assertEquals(MAGTService.GAME_CONFIG_MAX, service.setupGameConfigDataSize(100));
    }

    @Test
    public void stopServiceClearsOnlyTheStoppedTasks() {
        MAGTService service = new MAGTService();
        service.connect(new LocalMAGTService.LocalBinder());
        service.startService(0b111);
        service.stopService(0b010);
        assertEquals(0b101, service.mState.taskCount);
    }
}
