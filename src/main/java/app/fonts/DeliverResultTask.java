package app.fonts;

import pool.Callback;

public final class DeliverResultTask<T> implements Runnable {

    @SuppressWarnings("rawtypes")
    public final Callback callback;

    public final Object result;

    public DeliverResultTask(Callback callback, Object result) {
        this.callback = callback;
        this.result = result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void run() {
        callback.accept(result);

    }

}
