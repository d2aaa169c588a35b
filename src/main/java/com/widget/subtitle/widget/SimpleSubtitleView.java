package com.widget.subtitle.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import model.Subtitle;
import subtitle.SubtitleController;
import subtitle.SubtitleListeners;
import subtitle.SubtitleLoadCallback;
import subtitle.SubtitleLoader;
import subtitle.SubtitleTickHandler;

/**
 * Shows the subtitle cue of the current playback position. Give the player to
 * {@code engine.player}, then load a file with {@link #loadSubtitle(String, String)}: once parsed,
 * a tick thread follows the player's position and the view shows the cue of that moment (and
 * nothing between cues). Parsed files are kept per path, so showing one again needs no parsing.
 */
public class SimpleSubtitleView extends TextView
        implements SubtitleListeners.OnSubtitleChangeListener, SubtitleListeners.OnSubtitlePreparedListener {

    /** Tick message of the engine's handler. */
    public static final int MSG_TICK = 2184;

    /**
     * The engine holds the cues, the per-path cache, the tick thread and its handler.
     */
    public final SubtitleController engine;
    /** The background the user chose, kept while the shown background is hidden. */
    public Drawable backupBackground;

    public SimpleSubtitleView(Context context) {
        this(context, null);
    }

    public SimpleSubtitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleSubtitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        engine = new SubtitleController();
        engine.setOnSubtitlePreparedListener(this);
        engine.setOnSubtitleChangeListener(this);
        // A view made in code is centred; one from a layout keeps the gravity the XML gives.
        if (attrs == null) {
            setGravity(Gravity.CENTER);
        }
    }

    /**
     * Loads the subtitle file at path (a local file or an http(s) URL) in the given language and
     * starts showing it; an empty path only clears the view.
     */
    public void loadSubtitle(String path, String language) {
        // The old cues are cleared first, so they never show while a new file loads. An empty path
        // leaves the view cleared.
        setSubtitles(null);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        List<Subtitle> cached;
        synchronized (engine.cache) {
            cached = engine.cache.get(path);
        }
        SubtitleLoadCallback callback = new SubtitleLoadCallback(engine, path);
        // A cached list goes through the same callback as a fresh load, so both paths end the same
        // way.
        if (cached != null) {
            callback.onSuccess(cached);
        } else {
            SubtitleLoader.loadSubtitle(path, language, callback);
        }
    }

    /** Replaces the cues (null or empty shows nothing) and clears the line shown. */
    public void setSubtitles(List<Subtitle> subtitles) {
        // The copy keeps later changes to the caller's list away from the ticking engine.
        engine.subtitles = subtitles == null ? null : new ArrayList<>(subtitles);
        // The line stays empty until the next tick finds a cue.
        setText("");
    }

    /** Starts (or restarts) following the player's position. */
    public void start() {
        // The thread is made once; a restart only sends the tick again.
        if (engine.thread == null) {
            engine.thread = new HandlerThread("SubtitleTickThread");
            engine.thread.start();
            engine.handler = new Handler(engine.thread.getLooper(), new SubtitleTickHandler(engine));
        }
        if (engine.handler != null) {
            // The pending tick is removed before sending, so only one tick chain runs.
            engine.handler.removeMessages(MSG_TICK);
            engine.handler.sendEmptyMessage(MSG_TICK);
        }
    }

    /** Stops following the player and ends the tick thread. */
    public void stop() {
        Handler handler = engine.handler;
        // The field is cleared before the thread quits, so a later start() makes a fresh thread
        // and handler.
        engine.handler = null;
        if (handler != null) {
            handler.removeMessages(MSG_TICK);
        }
        if (engine.thread != null) {
            // quitSafely handles messages already due and drops delayed ones.
            engine.thread.quitSafely();
            engine.thread = null;
        }
    }

    /** Shows a cue; null shows nothing. */
    public void onSubtitleChanged(Subtitle subtitle) {
        String text = subtitle == null || subtitle.content == null ? "" : subtitle.content;
        // setText runs only on a change, so ticks within one cue cause no relayout.
        if (!TextUtils.equals(getText(), text)) {
            setText(text);
        }
    }

    public void setBackupBackground(Drawable drawable) {
        this.backupBackground = drawable;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ticking ends when the view leaves the window; start() is needed again after it comes
        // back.
        stop();
        super.onDetachedFromWindow();
    }
}
