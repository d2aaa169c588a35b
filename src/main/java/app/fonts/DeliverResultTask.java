/*
 * Delivers a stored result to a Consumer when run; CallableResultTask posts it to a Handler, so
 * delivery happens on that handler's thread.
 */
package app.fonts;

import androidx.core.util.Consumer;

public final class DeliverResultTask<T> implements Runnable {

    @SuppressWarnings("rawtypes")
    public final Consumer callback;

    public final Object result;

    public DeliverResultTask(Consumer callback, Object result) {
        this.callback = callback;
        this.result = result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void run() {
        callback.accept(result);

    }

}
