/*
 * Posted by ChildKindAdapter.resumeFocus; it calls handleFocus on the captured holder once the
 * queue reaches it.
 */
package app.vod.search;

public final class HandleFocusTask implements Runnable {

    public final ChildKindAdapter.KindHolder holder;

    public HandleFocusTask(ChildKindAdapter.KindHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.handleFocus(true);
    }

}
