package com.tencent.tmgp.cod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;

import com.mediatek.magt.IMagtService;
import com.mediatek.magt.UnlicensedMagtService;
import com.tencent.tmgp.cod.gamepad.BluetoothLeService;

import device.CalendarProvider;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Robolectric runs this in place of CODMApplication (its "Test" prefix): the app as it is, its
 * providers created first as Android creates them, on a
 * host without Sony's DS4 system service, so binding to it fails as on any other device, and
 * whose "magt" system service refuses this unlicensed app; the app's own bound service hands its
 * binder over as Android does.
 */
public class TestCODMApplication extends CODMApplication {
    @Override
    public void onCreate() {
        // As Android does before the application's onCreate: name the process after the package
        // (Robolectric leaves it unnamed, so WorkManager would not run work here), and create the
        // manifest's providers.
        getApplicationInfo().processName = getPackageName();
        try {
            // A provider class that cannot be loaded stops start-up here, with the cause attached,
            // rather than failing at first use.
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The providers exist before the application's own onCreate, the order Android uses.
        super.onCreate();
        // The device's storage figures, which Robolectric lacks: those of the disk the app's files
        // are on, for the data directory and the app's own data and external files directories.
        File disk = getFilesDir();
        for (File dir : new File[]{Environment.getDataDirectory(), getDataDir(), getExternalFilesDir(null)}) {
            // Counts are in 4096-byte blocks, cast to int. 64 GiB gives 16,777,216 blocks; a disk
            // of 8 TiB or more overflows.
            ShadowStatFs.registerStats(dir, (int) (disk.getTotalSpace() / 4096),
                    (int) (disk.getFreeSpace() / 4096), (int) (disk.getUsableSpace() / 4096));
        }
        // The device's calendar.
        Robolectric.buildContentProvider(CalendarProvider.class).create(CalendarContract.AUTHORITY);
        // Binding to the DS4 component returns false.
        shadowOf(this).declareComponentUnbindable(new ComponentName(WeNZDS4Service.BIND_PACKAGE, WeNZDS4Service.BIND_CLASS));
        ShadowServiceManager.addBinderService("magt", IMagtService.class, new UnlicensedMagtService());
        // The device's encoders (Robolectric's fake codecs, passing the data through).
        for (String mime : new String[]{MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_AUDIO_AAC}) {
            // 64 KiB input and output buffers; each buffer is copied through unchanged.
            ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in)));
        }
        // The device's screen-capture consent screen.
        shadowOf(getPackageManager()).addActivityIfNotPresent(
                getSystemService(MediaProjectionManager.class).createScreenCaptureIntent().getComponent());
        // The service is set up once, here, and every bind to it gets that instance's binder.
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(null));
    }

    /** The game activity, as the gate starts it once the player has agreed to the privacy policy. */
    public static ActivityController<CODMainActivity> startGame() {
        Application app = RuntimeEnvironment.getApplication();
        // The gate is built with no extras. The returned controller lets callers drive the rest of
        // the lifecycle.
        CODMPrivatePermissionActivity gate = Robolectric.buildActivity(CODMPrivatePermissionActivity.class,
                new Intent(app, CODMPrivatePermissionActivity.class)).setup().get();
        // If the gate started nothing, the intent is null and building the activity fails.
        return Robolectric.buildActivity(CODMainActivity.class, shadowOf(gate).getNextStartedActivity()).setup();
    }

    /** Lets the main looper and the clock run, 20 ms at a time for up to 15 s, until done holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 750 × 20 ms = 15 s. Real time passes too, so background threads move on while the looper
        // clock advances.
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checked once more after the loop, so a condition reached in the last step still passes.
        if (!done.getAsBoolean()) {
            throw new AssertionError("still waiting after 15 s");
        }
    }
}
