package com.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.garnonix.db.utils.TransUtils;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * The Application: gives the app context and resources to code without a context of its own, shows
 * toasts from any thread, and holds the player and language helpers the screens share.
 */
public class AppMain extends Application {
    private static AppMain instance;
    /**
     * Created on the first toast, under the class lock.
     */
    private static Handler mainHandler;
    /** The live channel shown as playing in the voice result lists. */
    public static com.vallarex.live.Chal curChal;

    @Override
    public void onCreate() {
        super.onCreate();
        // The only place instance is set. Before it runs, ctx() gives null and res() throws.
        instance = this;
    }

    /** The application context (null before the Application is created). */
    public static Context ctx() {
        return instance;
    }

    public static Resources res() {
        return instance.getResources();
    }

    /** Shows a short toast on the main thread. */
    public static void showToast(final String text) {
        // Read once into a local so the check and the Runnable use the same context.
        final Context context = instance;
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        synchronized (AppMain.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        // Posting lets any thread call this; the toast itself is shown on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The language texts are translated into and data is asked for: the context's locale as a language code
     * ("en", "fr", ...), with the region for Chinese ("zh-CN", "zh-TW" for traditional script).
     */
    public static String getDstLang(Context context) {
        return TransUtils.getDstLang(context != null ? context : instance, "");
    }

    /** Puts the name into the text: the text's %s when it has one, else after the name. */
    public static String toSer(String name, String text) {
        if (text == null) {
            return name;
        }
        // Only one %s is filled, and any other format specifier in the text makes String.format
        // throw; a literal percent sign must be written %%. Examples: ("BBC", "Play %s") gives
        // "Play BBC", and ("BBC", "playing") gives "BBC playing".
        return text.contains("%s") ? String.format(text, name) : name + " " + text;
    }

    /** Whether the player uses extension renderers (none are bundled). */
    public static boolean useExtensionRenderers() {
        return false;
    }

    /** The player's data source factory (HTTP and local), reporting transfers to the listener. */
    public static DataSource.Factory buildDataSourceFactory(TransferListener listener) {
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent("sotv")
                .setAllowCrossProtocolRedirects(true)
                .setTransferListener(listener);
        // DefaultDataSourceFactory reads file, asset and content URIs itself and hands http(s) to
        // httpFactory. The listener is given to both.
        return new DefaultDataSourceFactory(instance, listener, httpFactory);
    }
}
