/*
 * Fetches a typeface for a font request and style, backed by a 16-entry LRU cache and a single
 * worker thread. fetchTypeface checks the cache, queries the font provider, folds its status into
 * one result code and, on success, builds and caches the typeface. The package's other classes run
 * this call and route the FontResult: waiting consumers are kept per key in pendingRequests, which
 * is shared under lock, and replies are posted to a Handler.
 */
package app.fonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import androidx.core.provider.FontsContractCompat.FontRequestCallback;
import androidx.core.util.Consumer;

import compat.TypefaceHelper;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class FontLoader {

    /**
     * Maps each cache key to the consumers waiting on its result; PendingCallbackRelay reads and
     * removes an entry while holding lock.
     */
    public final static SimpleArrayMap<String, ArrayList<Consumer<FontResult>>> pendingRequests;

    public final static LruCache<String, Typeface> typefaceCache;

    public final static Object lock;

    public final static ThreadPoolExecutor executor;

    static {

        lock = new Object();

        typefaceCache = new LruCache<>(16);

        pendingRequests = new SimpleArrayMap<>();

        ThreadFactory factory = new PriorityThreadFactory();

        // With core size 0, maximum 1 and an unbounded queue, the executor starts one thread when
        // none is alive and queues every other task, so fetches run one at a time in submission
        // order; the thread exits after 10 seconds idle.
        executor = new ThreadPoolExecutor
                (0, 1, 10000L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingDeque(), factory);

        executor.allowCoreThreadTimeOut(true);

    }

    public final static class FontResult {

        public final Typeface typeface;

        public final int resultCode;

        public FontResult(int resultCode) {

            typeface = null;

            this.resultCode = resultCode;
        }

        @SuppressLint("WrongConstant")
        public FontResult(Typeface typeface) {
            this.typeface = typeface;
            resultCode = 0;
        }
    }

    /**
     * Joins the query and the style with a hyphen, so query "abc" with style 2 gives "abc-2";
     * requests that differ only in style get separate cache entries.
     */
    public static String createCacheKey(FontRequest request, int style) {

        StringBuilder sb = new StringBuilder();

        sb.append(request.query);

        sb.append('-');

        sb.append(style);

        return sb.toString();
    }

    public static FontResult fetchTypeface(String cacheKey, Context context,
            FontRequest request, int style) {

        // A cache hit returns at once without contacting the provider.
        Typeface typeface = typefaceCache.get(cacheKey);

        if (typeface != null) {
            return new FontResult(typeface);
        }

        FontFamilyResult providerResult;

        try {

            providerResult = FontProvider.query(context, request);

        } catch (PackageManager.NameNotFoundException e1) {

            return new FontResult(FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND);
        }

        int resultCode = resultCodeFromProviderResult(providerResult);

        if (resultCode != 0) {
            return new FontResult(resultCode);
        }

        FontInfo[] fonts = providerResult.entries;

        typeface = TypefaceHelper.loader.build(context, fonts, style);

        if (typeface != null) {

            typefaceCache.put(cacheKey, typeface);

            return new FontResult(typeface);
        }

        // A null typeface from the builder is reported as a load error and is not cached, so the
        // next call queries the provider again.
        return new FontResult(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);

    }

    // Folds the provider status and the per-font result codes into one result code.
    private static int resultCodeFromProviderResult(FontFamilyResult providerResult) {

        int resultCode;

        switch (providerResult.statusCode) {

            case 0:

                FontInfo[] fonts = providerResult.entries;

                if (fonts == null || fonts.length == 0) {

                    return FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND;

                }
                for (FontInfo font : fonts) {

                    resultCode = font.resultCode;

                    if (resultCode != 0) {

                        // The first non-zero font code wins: positive codes pass through and
                        // negative ones become FONT_LOAD_ERROR, so codes [0, 3, -1] give 3 and [0,
                        // -2] give FONT_LOAD_ERROR.
                        return (resultCode > 0) ? resultCode : FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR;

                    }
                }
                return 0;

            case 1:

                return FontRequestCallback.FAIL_REASON_WRONG_CERTIFICATES;

            default:

                return FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR;

        }
    }
}
