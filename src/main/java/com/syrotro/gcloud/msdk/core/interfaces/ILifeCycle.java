/*
 * Callbacks a channel implements; the dispatcher calls each of them in registration order as the
 * game activity's events arrive.
 */
package com.syrotro.gcloud.msdk.core.interfaces;

import android.app.Activity;
import android.content.Intent;

/**
 * A channel's hooks into the game activity's lifecycle.
 */
public interface ILifeCycle {
    void onCreate(Activity activity, Intent intent);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestroy(Activity activity);

    /**
     * These last three carry no activity, so an implementer that needs one has to keep the
     * activity given to onCreate.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
