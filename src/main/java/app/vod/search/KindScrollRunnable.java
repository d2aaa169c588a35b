package app.vod.search;

import adapter.KindAdapter2;
import utils.ViewUtils;

/**
 * Posted after a filter row was scrolled to its chosen kind: focuses that kind once it is laid
 * out (dropped when it still is not).
 */
public final class KindScrollRunnable implements Runnable {

    public final KindAdapter2 adapter;
    public final int position;

    public KindScrollRunnable(KindAdapter2 adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        if (adapter.recyclerView == null) {
            return;
        }
        adapter.selectedHolder = (KindAdapter2.KindHolder) adapter.recyclerView.findViewHolderForAdapterPosition(position);
        if (adapter.selectedHolder != null) {
            ViewUtils.updateFocus(adapter.selectedHolder.itemView, true, true);
        }
    }
}
