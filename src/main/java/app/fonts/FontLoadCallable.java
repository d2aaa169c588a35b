/*
 * Captures the arguments of one font fetch so that FontLoader.fetchTypeface can run later as a
 * Callable, for instance inside a CallableResultTask; the FontResult it returns holds either a
 * typeface or a failure code.
 */
package app.fonts;

import android.content.Context;

import java.util.concurrent.Callable;

public final class FontLoadCallable implements Callable<FontLoader.FontResult> {

    public final String cacheKey;
    public final Context context;
    public final FontRequest request;
    public final int style;

    @Override
    public final FontLoader.FontResult call() {

        return FontLoader.fetchTypeface(cacheKey, context, request, style);

    }

    public FontLoadCallable(String cacheKey, Context context,
            FontRequest request, int style) {
        this.cacheKey = cacheKey;
        this.context = context;
        this.request = request;
        this.style = style;
    }

}
