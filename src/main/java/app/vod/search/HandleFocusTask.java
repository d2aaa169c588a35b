package app.vod.search;

/**
 * Posted so that focus is requested after the current frame, once the label is ready to take it.
 */
public final class HandleFocusTask implements Runnable {

    public final KindAdapter2.KindHolder holder;

    public HandleFocusTask(KindAdapter2.KindHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.handleFocus(true);
    }

}
