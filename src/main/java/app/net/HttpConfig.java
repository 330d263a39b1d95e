/*
 * Holds a client's shared setup: three ordered interceptor lists that RequestChain runs, a
 * listener hub, a five-thread pool, a main-thread callback executor and a set of tasks currently
 * running. The constructor puts the hub into the core list, which is the one list asynchronous
 * chains run.
 */
package app.net;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class HttpConfig {

    public final ArrayList<RequestExecutor> preInterceptors = new ArrayList<>();
    public final ArrayList<RequestExecutor> coreInterceptors = new ArrayList<>();
    public final ArrayList<RequestExecutor> postInterceptors = new ArrayList<>();

    public CallbackExecutor callbackExecutor;
    public HttpExecutor listenerHub;
    public ThreadPoolHolder threadPool;

    public int maxRetries = 2;
    public int connectTimeout = 15000;
    public int readTimeout = 15000;

    public final ConcurrentLinkedQueue<Object> pendingTasks = new ConcurrentLinkedQueue<>();

    public HttpConfig() {
        this.listenerHub = new HttpExecutor(this);
        this.coreInterceptors.add(this.listenerHub);
        this.threadPool = new ThreadPoolHolder();
        this.callbackExecutor = new CallbackExecutor();
    }


    public final void addInterceptor(RequestExecutor interceptor) {
        synchronized (this) {
            preInterceptors.add(interceptor);
        }
    }

    /**
     * Listeners go into the hub's own list, not into any of the chain lists.
     */
    public final void addListener(Interceptor listener) {
        listenerHub.interceptors.add(listener);
    }
}
