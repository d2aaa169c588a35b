/*
 * Runnable that ResultDispatcher posts for a non-zero font result; run casts the stored callback
 * to TypefaceHelper.Holder, so a callback of any other type throws ClassCastException.
 */
package app.fonts;

import androidx.core.provider.FontsContractCompat.FontRequestCallback;

import compat.TypefaceHelper;
import font.TypefaceCallback;

public final class ErrorReplyTask implements Runnable {

    public final FontRequestCallback callback;

    @Override
    public final void run() {

        TypefaceCallback fontCallback = ((TypefaceHelper.Holder) callback).fontCallback;

    }

    public ErrorReplyTask(FontRequestCallback callback, int resultCode) {
        this.callback = callback;
    }

}
