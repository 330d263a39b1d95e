/*
 * Owns a fixed pool of five threads built by NetworkThreadFactory, created once per holder in the
 * constructor.
 */
package app.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPoolHolder {

    public ExecutorService threadPool;

    public ThreadPoolHolder() {
        synchronized (this) {
            if (threadPool == null) {
                threadPool = Executors.newFixedThreadPool(5, new NetworkThreadFactory());
            }
        }
    }

}
