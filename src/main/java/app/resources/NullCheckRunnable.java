/*
 * Runnable whose run only calls Objects.requireNonNull on the stored callback, throwing
 * NullPointerException if it was built with null.
 */
package app.resources;

import java.util.Objects;

import font.TypefaceCallback;

public final class NullCheckRunnable implements Runnable {
    public final TypefaceCallback callback;

    public NullCheckRunnable(TypefaceCallback typefaceCallback) {
        this.callback = typefaceCallback;
    }

    @Override
    public final void run() {
        Objects.requireNonNull(this.callback);
    }
}
