package com.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.module.AppGlideModule;
import com.rendara.listeners.OnSimpleActListener;

import app.link.LinkManager;

/**
 * The app's Glide module and the image-loading state the home screen keeps: the link it listens
 * to, the application context, the request manager of that context and whether its requests are
 * paused. The home screen clears all of it when it shuts down. (No annotation processor runs here,
 * so Glide does not pick this module up by itself; the static state is what the app uses.)
 */
public final class MGlideModule extends AppGlideModule {

    public static LinkManager linkManager;
    public static Context appContext;
    /** The loader of the current image requests (the request manager's owner), if any. */
    public static Object loader;
    public static RequestManager requestManager;
    public static boolean paused;

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from reading module entries out of the manifest.
        return false;
    }

    /**
     * Resumes the image requests of the application context, unless paused. Runs on the main
     * thread (Glide's rule); from another thread it is posted there.
     */
    public static void resumeRequests() {
        // RequestManager calls belong on the main thread. The method posts itself there, so the
        // checks below always run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    resumeRequests();
                }
            });
            return;
        }
        // The static fields are read and set together under the class lock, so resumes from
        // several posts see one consistent state.
        synchronized (MGlideModule.class) {
            if (paused || appContext == null) {
                return;
            }
            // The request manager is made on first use, and loader is set with it so loader always
            // names the owner of requestManager.
            if (requestManager == null) {
                requestManager = Glide.with(appContext);
                loader = appContext;
            }
            requestManager.resumeRequests();
        }
    }

    /**
     * Link events for the image loader: once a valid token is there (after each heartbeat) the
     * requests, which the server may refuse without one, are resumed.
     */
    public static final class LinkActListener extends OnSimpleActListener {

        public Object owner;

        public LinkActListener(Object owner) {
            this.owner = owner;
        }

        @Override
        public void onToken() {
            // Token events may come from any thread; resumeRequests moves itself to the main
            // thread.
            resumeRequests();
        }
    }
}
