package com.tencent.tmgp.cod;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.mediatek.magt.IMagtService;
import com.mediatek.magt.UnlicensedMagtService;
import com.tencent.tmgp.cod.gamepad.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;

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
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        shadowOf(this).declareComponentUnbindable(new ComponentName(WeNZDS4Service.BIND_PACKAGE, WeNZDS4Service.BIND_CLASS));
        ShadowServiceManager.addBinderService("magt", IMagtService.class, new UnlicensedMagtService());
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(null));
    }
}
