package app.fonts;

import android.graphics.Typeface;

import compat.TypefaceHelper;
import font.TypefaceCallback;
import helper.DensityHelper;

public final class TypefaceReplyTask implements Runnable {

    public final Typeface typeface;

    public final DensityHelper callback;

    @Override
    public final void run() {

        TypefaceCallback fontCallback = ((TypefaceHelper.Holder) callback).fontCallback;

        if (fontCallback != null) {
            fontCallback.onTypefaceLoaded(typeface);
        }

    }

    public TypefaceReplyTask(DensityHelper callback,  Typeface typeface) {
        this.callback = callback;
        this.typeface = typeface;
    }

}
