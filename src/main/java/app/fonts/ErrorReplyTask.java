package app.fonts;

import compat.TypefaceHelper;
import font.TypefaceCallback;
import helper.DensityHelper;

public final class ErrorReplyTask implements Runnable {

    public final DensityHelper callback;

    @Override
    public final void run() {

        TypefaceCallback fontCallback = ((TypefaceHelper.Holder) callback).fontCallback;

    }

    public ErrorReplyTask(DensityHelper callback, int resultCode) {
        this.callback = callback;
    }

}
