/*
 * Creates the threads for ThreadPoolHolder's pool, each at maximum priority and not a daemon.
 */
package app.net;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NetworkThreadFactory implements ThreadFactory {

    public final String namePrefix;
    public final boolean daemon;
    public AtomicInteger threadCount;

    public NetworkThreadFactory() {
        this.namePrefix = "Network Thread";
        this.daemon = false;
        this.threadCount = new AtomicInteger(0);
    }

    @Override
    public final Thread newThread(Runnable r) {
        // The counter is appended straight after the prefix with no separator, so threads are
        // named Network Thread0, Network Thread1 and so on.
        Thread thread = new Thread(r, namePrefix + this.threadCount.getAndIncrement());
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.setDaemon(this.daemon);
        return thread;
    }

}
