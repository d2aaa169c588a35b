/*
 * Delivers one cue, or null when none applies, to the change listener, which must be a
 * SimpleSubtitleView. The tick handler reuses one instance and sets currentSubtitle before each
 * post.
 */
package subtitle;

import com.widget.subtitle.widget.SimpleSubtitleView;

import model.Subtitle;

public final class SubtitleShowRunnable implements Runnable {
    public SubtitleListeners.OnSubtitleChangeListener listener;
    public Subtitle currentSubtitle;

    public SubtitleShowRunnable(SubtitleListeners.OnSubtitleChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (listener != null) {
            Subtitle subtitle = currentSubtitle;
            ((SimpleSubtitleView)listener).onSubtitleChanged(subtitle);
        }
    }
}
