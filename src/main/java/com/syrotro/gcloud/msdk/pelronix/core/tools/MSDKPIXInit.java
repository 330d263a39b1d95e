package com.syrotro.gcloud.msdk.pelronix.core.tools;

import java.util.ArrayList;
import java.util.Iterator;

public class MSDKPIXInit {
    private static volatile boolean loadLibDone = false;
    /**
     * Both lists hold listeners registered before loading completed and are read only by
     * executeCallbacks; they are never cleared there.
     */
    private static ArrayList<LibLoadListener>  listeners = new ArrayList<LibLoadListener>();  // low priority
    private static ArrayList<LibLoadListener>  highPriorityListeners = new ArrayList<LibLoadListener>(); // high priority
    private static Object lock = new Object();

    /**
     * All high-priority listeners run before any low-priority one, under the lock; a listener that
     * registers another from inside its callback runs on this thread while holding the lock.
     */
    public static void  executeCallbacks() {
        synchronized (lock) {
            Iterator<LibLoadListener> iterator =  highPriorityListeners.iterator();
            while (iterator.hasNext()) {
                LibLoadListener listener = iterator.next();
                if(listener != null) {
                    listener.onLibLoaded();
                }
            }

            // 执行低优先级的回调
            iterator =  listeners.iterator();
            while (iterator.hasNext()) {
                LibLoadListener listener = iterator.next();
                if(listener != null) {
                    listener.onLibLoaded();
                }
            }

        }
    }

    public static void registerLibLoadListener(LibLoadListener libLoadListener) {
        if(libLoadListener == null) return;
        // After loading, a listener runs at once on the caller's thread and is not stored.
        // The flag is read under the lock, so a listener is either queued before the callbacks
        // run or called here.
        synchronized (lock) {
            if(!loadLibDone) {
                listeners.add(libLoadListener);
                return;
            }
        }
        libLoadListener.onLibLoaded();

    }

    public static void registerHighPriorityLibLoadListener(LibLoadListener libLoadListener) {
        if(libLoadListener == null) return;
        // The flag is read under the lock, so a listener is either queued before the callbacks
        // run or called here.
        synchronized (lock) {
            if(!loadLibDone) {
                highPriorityListeners.add(libLoadListener);
                return;
            }
        }
        libLoadListener.onLibLoaded();
    }

    public static boolean isLoadLibDone() {
        return loadLibDone;
    }

    /**
     * Only sets the flag; it does not run the queued listeners, which needs a separate
     * executeCallbacks call.
     */
    public static void jsDidLoadExtJavaLib() {
        loadLibDone = true;
    }

    public interface LibLoadListener {
        void onLibLoaded();
    }
}
