/*
 * Fans each ILifeCycle event out to the registered channels, in registration order, through one
 * shared instance. It is itself an ILifeCycle, so callers can treat it like any single channel.
 */
package com.syrotro.gcloud.msdk.pelronix.core.lifecycle;

import android.app.Activity;
import android.content.Intent;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes each lifecycle event of the game activity on to every registered channel.
 */
public class MSDKPIXLifeCycleDispatcher implements ILifeCycle {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final MSDKPIXLifeCycleDispatcher sInstance = new MSDKPIXLifeCycleDispatcher();
    /**
     * Copy-on-write lets a channel register while an event is being dispatched: the loop walks a
     * snapshot, so the new channel first hears the next event and no
     * ConcurrentModificationException occurs.
     */
    private final List<ILifeCycle> mLifeCycles = new CopyOnWriteArrayList<>();

    public static MSDKPIXLifeCycleDispatcher getInstance() {
        return sInstance;
    }

    public void registerLifeCycle(ILifeCycle lifeCycle) {
        // Duplicates are found by equals and skipped, so a channel registered twice still hears
        // each event once.
        if (!mLifeCycles.contains(lifeCycle)) {
            mLifeCycles.add(lifeCycle);
        }
    }

    @Override
    public void onCreate(Activity activity, Intent intent) {
        for (ILifeCycle lifeCycle : mLifeCycles) {
            // A channel that throws ends the loop, and the channels after it miss this event.
            lifeCycle.onCreate(activity, intent);
        }
    }

    @Override
    public void onResume(Activity activity) {
        for (ILifeCycle lifeCycle : mLifeCycles) {
            lifeCycle.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        for (ILifeCycle lifeCycle : mLifeCycles) {
            lifeCycle.onPause(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        for (ILifeCycle lifeCycle : mLifeCycles) {
            lifeCycle.onDestroy(activity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ILifeCycle lifeCycle : mLifeCycles) {
            lifeCycle.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (ILifeCycle lifeCycle : mLifeCycles) {
            lifeCycle.onNewIntent(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ILifeCycle lifeCycle : mLifeCycles) {
            lifeCycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
