package app.vod.search;

import utils.ViewUtils;

/**
 * Posted after a filter row (kinds or years) was scrolled to its chosen item: focuses that item
 * once it is laid out (dropped when it still is not).
 */
public final class KindScrollRunnable<VH extends FilterRowAdapter.RowHolder> implements Runnable {

    public final FilterRowAdapter<VH> adapter;
    public final int position;

    public KindScrollRunnable(FilterRowAdapter<VH> adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // The adapter may have been detached from its list before this posted run.
        if (adapter.recyclerView == null) {
            return;
        }
        // Null when the row is still not laid out; selectedHolder is then overwritten with null
        // and nothing is focused.
        adapter.selectedHolder = (VH) adapter.recyclerView.findViewHolderForAdapterPosition(position);
        if (adapter.selectedHolder != null) {
            ViewUtils.setFocusable(adapter.selectedHolder.itemView, true, true);
        }
    }
}
