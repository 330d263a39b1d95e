/*
 * Checks that starting the app fills the init provider's static data, and that init with a missing
 * or malformed key is refused and leaves no active service. It also checks that the calls behind
 * init answer not ready on a fresh service, and that the config object pool grants a capped size
 * and lends the same objects again. All of these use fresh MAGTService instances, apart from the
 * provider's static fields, which the app start fills.
 */
package com.mediatek.magt;

import static org.junit.Assert.*;

import android.app.Application;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chip vendor's SDK as the app starts it and the game calls it, on a device that refuses it. */
@RunWith(RobolectricTestRunner.class)
public class MAGTTest {
    /**
     * Robolectric builds this from the manifest before each test; the first test relies on the
     * providers that start with it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartRunsTheInitProvider() {
        assertEquals(app.getPackageName(), MAGTInitProvider.MAGTInitData.packageName);
        assertEquals(0x0FFFFFFF, MAGTInitProvider.MAGTInitData.featureReq);
        assertNotNull(MAGTInitProvider.MAGTInitData.clientDeathListener);
    }

    @Test
    public void initWithoutALicenceIsRefused() {
        // Each key form gets its own refusal: this one gets -8, while null and an unmarked key get
        // REFUSED.
        byte[] malformed = "AL@{game-key-0001}0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        assertEquals(-8, new MAGTService().init(60, 1, 4, 0, malformed));
        assertEquals(UnlicensedMagtService.REFUSED, new MAGTService().init(60, 1, 4, 0, null));
        assertEquals(UnlicensedMagtService.REFUSED, new MAGTService().init(60, 1, 4, 0, "plain-key".getBytes(StandardCharsets.US_ASCII)));
        // None of the refused inits leaves a service behind.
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
        // The version query answers 0 instead of the not-ready code.
        assertEquals(0, service.QueryServiceVersion(0));
        assertEquals(MAGTService.SYSTEM_NOT_READY, service.checkServiceInitialization());
    }

    @Test
    public void objectPoolReservesAndLends() {
        MAGTService service = new MAGTService();
        // Before any size is reserved, every index lends null.
        assertNull(service.setupGameConfigData(0));
        // Returns the size granted; asking for 3 gets 3, lending indexes 0 to 2.
        assertEquals(3, service.setupGameConfigDataSize(3));
        GameConfig first = service.setupGameConfigData(0);
        assertNotNull(first);
        assertNotNull(service.setupGameConfigData(2));
        assertNull(service.setupGameConfigData(3));
        // Asking again for the same size keeps the existing entries, so the next line gets back
        // the very same object.
        assertEquals(3, service.setupGameConfigDataSize(3));
        assertSame(first, service.setupGameConfigData(0));
        // A request above the cap, here 100, is cut to GAME_CONFIG_MAX.
        assertEquals(MAGTService.GAME_CONFIG_MAX, service.setupGameConfigDataSize(100));
    }
}
