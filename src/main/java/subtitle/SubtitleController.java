/*
 * Holds the state the subtitle pipeline shares. This covers the loaded cue list, the player whose
 * position is polled, the handler and its thread that drive polling, the reusable show runnable, a
 * cache of loaded lists by key, and the two listeners. SubtitleLoadCallback fills the list and the
 * cache, and SubtitleTickHandler reads the player and the list on each tick.
 */
package subtitle;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;


import com.widget.subtitle.widget.SimpleSubtitleView;

import java.util.HashMap;
import java.util.List;

import model.Subtitle;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public final class SubtitleController implements SubtitleListeners {
    public static final int DEFAULT_STATE;
    public Handler handler;
    public HandlerThread thread;
    public List<Subtitle> subtitles;
    public SubtitleShowRunnable showRunnable;
    public IMediaPlayer player;
    public HashMap<String, List<Subtitle>> cache;
    public OnSubtitlePreparedListener preparedListener;
    public OnSubtitleChangeListener changeListener;

    static {
        DEFAULT_STATE = 0;
    }

    public SubtitleController() {
        // The initial capacity is 6, and the map grows as more keys are added.
        this.cache = new HashMap<>(6);
    }

    public final void notifySubtitlesPrepared() {
        OnSubtitlePreparedListener listener = this.preparedListener;
        if (listener != null) {
            List<Subtitle> subtitles = this.subtitles;
            // The prepared listener must be a SimpleSubtitleView, and its start() is what gets
            // called.
            SimpleSubtitleView view= (SimpleSubtitleView) listener;
            // This reads subtitles.size(), so the list must be set before the call;
            // SubtitleLoadCallback sets it just beforehand.
            Log.e("SimpleSubtitleView", "onSubtitlePrepared subtitles===>" + subtitles.size());
            view.start();
        }
    }

    @Override
    public void setOnSubtitleChangeListener(OnSubtitleChangeListener listener) {
        this.changeListener = listener;
    }

    @Override
    public void setOnSubtitlePreparedListener(OnSubtitlePreparedListener listener) {
        this.preparedListener = listener;
    }
}
