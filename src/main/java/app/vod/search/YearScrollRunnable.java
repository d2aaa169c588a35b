package app.vod.search;

import utils.ViewUtils;

/**
 * Posted after the year row was scrolled to its chosen year: focuses that year once it is laid
 * out (dropped when it still is not).
 */
public final class YearScrollRunnable implements Runnable {

    public final FilterAdapter adapter;
    public final int position;

    public YearScrollRunnable(FilterAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        if (adapter.recyclerView == null) {
            return;
        }
        adapter.selectedHolder = (FilterAdapter.FilterHolder) adapter.recyclerView.findViewHolderForAdapterPosition(position);
        if (adapter.selectedHolder != null) {
            ViewUtils.updateFocus(adapter.selectedHolder.itemView, true, true);
        }
    }
}
