/*
 * Static helpers that each build one platform object or make one platform call and hand back the
 * result unchanged. They share no state and need no call order, so each can be called on its own.
 */
package androidx.tracing;

import android.adservices.topics.GetTopicsRequest;
import android.app.Notification;
import android.app.job.JobInfo;
import android.net.Uri;
import android.security.keystore.KeyGenParameterSpec;

import androidx.work.impl.foreground.SystemForegroundService;

import dalvik.system.DelegateLastClassLoader;

import java.util.concurrent.CompletableFuture;

// Outlined calls to platform APIs that are only present on newer API levels.
public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static GetTopicsRequest.Builder m() {
        return new GetTopicsRequest.Builder();
    }

    public static JobInfo.TriggerContentUri m(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    public static KeyGenParameterSpec.Builder m(String keystoreAlias, int purposes) {
        return new KeyGenParameterSpec.Builder(keystoreAlias, purposes);
    }

    /**
     * The returned loader looks in dexPath before delegating to parent, so classes there win over
     * same-named parent classes.
     */
    public static DelegateLastClassLoader m(String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }

    /**
     * The future starts incomplete, so the caller must complete it.
     */
    public static CompletableFuture m_3() {
        return new CompletableFuture();
    }

    public static void m_4() {
    }

    /**
     * The three-argument startForeground overload also passes the foreground service type with the
     * notification.
     */
    public static void m(SystemForegroundService systemForegroundService, int id, Notification notification, int foregroundServiceType) {
        systemForegroundService.startForeground(id, notification, foregroundServiceType);
    }

    public static void m$2() {
    }

    public static void m$1() {
    }

    public static void m$3() {
    }
}
