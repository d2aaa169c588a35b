/*
 * Carries a parsed cue list, possibly null, to a loader callback when run. The parse tasks post it
 * to the main-thread executor.
 */
package subtitle;

import java.util.List;

public final class SuccessDispatchRunnable implements Runnable {
    public final SubtitleLoader.Callback callback;
    public final int kind;
    public final List subtitles;

    public SuccessDispatchRunnable(SubtitleLoader.Callback callback, List subtitles, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.subtitles = subtitles;
    }

    @Override
    public final void run() {
        // Both branches cast to SubtitleLoadCallback and call onSuccess, so kind does not change
        // the outcome, and any other callback type throws ClassCastException.
        switch (kind) {
            case 0:
                ((SubtitleLoadCallback) this.callback).onSuccess(this.subtitles);
                return;
            default:
                ((SubtitleLoadCallback) this.callback).onSuccess(this.subtitles);
        }
    }
}
