/*
 * Carries an exception to a loader callback when run. The parse tasks post it to the main-thread
 * executor so the error reaches the callback there.
 */
package subtitle;

public final class ErrorDispatchRunnable implements Runnable {
    public final SubtitleLoader.Callback callback;
    public final Exception error;
    public final int kind;

    public ErrorDispatchRunnable(SubtitleLoader.Callback callback, Exception error, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final void run() {
        // Both branches cast the callback to SubtitleLoadCallback and call onError, so kind does
        // not change the outcome, and any other callback type throws ClassCastException.
        switch (kind) {
            case 0:
                ((SubtitleLoadCallback) this.callback).onError(this.error);
                return;
            default:
                ((SubtitleLoadCallback) this.callback).onError(this.error);
        }
    }
}
