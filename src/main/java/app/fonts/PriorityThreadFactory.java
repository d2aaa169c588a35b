/*
 * Creates threads named "fonts-androidx" that lower themselves to Android's background priority
 * when they start; FontLoader's executor uses this factory.
 */
package app.fonts;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public final class PriorityThreadFactory implements ThreadFactory {

    public String threadName;
    public int priority;

    public PriorityThreadFactory() {

        threadName = "fonts-androidx";

        priority = Process.THREAD_PRIORITY_BACKGROUND;

    }

    @Override
    public final Thread newThread(Runnable runnable) {

        return new PriorityThread(runnable, threadName, priority);

    }

    public final static class PriorityThread extends Thread {
        public final int priority;

        public PriorityThread(Runnable runnable, String name, int priority) {

            super(runnable, name);

            this.priority = priority;
        }

        @Override
        public final void run() {
            // Process.setThreadPriority(int) acts on the calling thread, so it has to run here on
            // the new thread rather than in the constructor.
            Process.setThreadPriority(priority);
            super.run();
        }
    }
}
