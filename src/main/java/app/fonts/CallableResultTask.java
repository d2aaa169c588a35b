/*
 * Runs a Callable on the executing thread and posts a DeliverResultTask, so the callback gets the
 * result on the handler's thread.
 */
package app.fonts;

import android.os.Handler;

import java.util.concurrent.Callable;

import androidx.core.util.Consumer;

public final class CallableResultTask<T> implements Runnable {

    public Callable<T> callable;

    public Consumer<T> callback;

    public Handler handler;

    @Override
    public final void run() {

        T result;

        try {
            result = callable.call();

        } catch (Exception e) {

            // An exception becomes a null result, which is still posted, so the callback must
            // accept null.
            result = null;
        }

        handler.post(new DeliverResultTask<>(callback, result));

    }

    public CallableResultTask(Handler handler, Callable<T> callable, Consumer<T> callback) {
        this.callable = callable;
        this.callback = callback;
        this.handler = handler;
    }
}
