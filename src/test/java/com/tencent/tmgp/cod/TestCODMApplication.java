package com.tencent.tmgp.cod;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.tencent.tmgp.cod.gamepad.BluetoothLeService;

import org.robolectric.Robolectric;

/**
 * Robolectric runs this in place of CODMApplication (its "Test" prefix): the app as it is, on a
 * host without Sony's DS4 system service, so binding to it fails as on any other device; the app's
 * own bound service hands its binder over as Android does.
 */
public class TestCODMApplication extends CODMApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        shadowOf(this).declareComponentUnbindable(new ComponentName(WeNZDS4Service.BIND_PACKAGE, WeNZDS4Service.BIND_CLASS));
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(null));
    }
}
