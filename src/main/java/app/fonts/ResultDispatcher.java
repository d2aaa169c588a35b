/*
 * Posts a font result to the handler's thread, as a TypefaceReplyTask when the result code is zero
 * and otherwise as an ErrorReplyTask carrying that code.
 */
package app.fonts;

import android.os.Handler;

import androidx.core.provider.FontsContractCompat.FontRequestCallback;

public final class ResultDispatcher {

    public final FontRequestCallback callback;
    public final Handler handler;

    public ResultDispatcher(FontRequestCallback callback,
            Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }
    public final void dispatch(FontLoader.FontResult result) {

        // Zero is the code FontResult sets when it is built from a typeface.
        if (result.resultCode == 0) {

            handler.post(new TypefaceReplyTask(callback, result.typeface));

        } else {

            handler.post(new ErrorReplyTask(callback, result.resultCode));

        }
    }
}
