/*
 * Runs tasks on the Android main thread by posting each one to a Handler bound to the main Looper;
 * RequestChain delivers responses through it.
 */
package app.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class CallbackExecutor {

    public MainThreadExecutor executor;

    public static final class MainThreadExecutor implements Executor {

        public final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public final void execute(Runnable r) {
            handler.post(r);
        }
    }

    public CallbackExecutor() {
        executor = new MainThreadExecutor();
    }

}
