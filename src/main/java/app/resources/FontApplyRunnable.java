/*
 * Wraps one typeface delivery so it can be posted as a Runnable; running it hands the stored
 * Typeface to the callback's onTypefaceLoaded.
 */
package app.resources;

import android.graphics.Typeface;

import font.TypefaceCallback;

public final class FontApplyRunnable implements Runnable {
    public final TypefaceCallback callback;
    public final Typeface typeface;

    public FontApplyRunnable(TypefaceCallback typefaceCallback, Typeface typeface) {
        this.callback = typefaceCallback;
        this.typeface = typeface;
    }

    @Override
    public final void run() {
        callback.onTypefaceLoaded(typeface);
    }
}
