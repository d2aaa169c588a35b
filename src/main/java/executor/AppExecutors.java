/*
 * Lazily builds one shared set of executors. Disk work runs on a single daemon thread, so queued
 * reads run one at a time in submit order. Network work gets two daemon threads, and a main-thread
 * executor posts tasks to the main Looper.
 */
package executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads of the subtitle widget: diskIO reads local subtitle files, networkIO fetches
 * remote ones and mainThread hands results to the views.
 */
public class AppExecutors {

    private static AppExecutors instance;

    public final ExecutorService diskIO;
    public final ExecutorService networkIO;
    public final Executor mainThread;

    private AppExecutors() {
        diskIO = Executors.newSingleThreadExecutor(daemon("subtitle-disk"));
        networkIO = Executors.newFixedThreadPool(2, daemon("subtitle-net"));
        mainThread = new MainThreadExecutor();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    private static java.util.concurrent.ThreadFactory daemon(final String name) {
        return new java.util.concurrent.ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                // Daemon threads never keep the JVM from exiting.
                t.setDaemon(true);
                return t;
            }
        };
    }

    private static final class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // post queues the task for later, even when called on the main thread.
            handler.post(command);
        }
    }
}
