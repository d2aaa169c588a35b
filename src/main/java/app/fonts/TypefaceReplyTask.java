/*
 * Delivers a loaded typeface on the handler's thread by casting the callback to
 * TypefaceHelper.Holder and calling its fontCallback.
 */
package app.fonts;

import android.graphics.Typeface;

import androidx.core.provider.FontsContractCompat.FontRequestCallback;

import compat.TypefaceHelper;
import font.TypefaceCallback;

public final class TypefaceReplyTask implements Runnable {

    public final Typeface typeface;

    public final FontRequestCallback callback;

    @Override
    public final void run() {

        TypefaceCallback fontCallback = ((TypefaceHelper.Holder) callback).fontCallback;

        // A Holder without a fontCallback gets nothing; a callback that is not a Holder makes the
        // cast throw ClassCastException.
        if (fontCallback != null) {
            fontCallback.onTypefaceLoaded(typeface);
        }

    }

    public TypefaceReplyTask(FontRequestCallback callback,  Typeface typeface) {
        this.callback = callback;
        this.typeface = typeface;
    }

}
