/*
 * Posted by KeyAdapter.setSelection after scrolling. It looks up the holder at position 0 again
 * and, if one is found, records it as selected and passes its view to ViewUtils.setFocusable;
 * otherwise the selection stays as it was.
 */
package app.vod.search;

import utils.ViewUtils;

public final class SelectKeyTask implements Runnable {

    public final KeyAdapter adapter;
    public final int position;

    @Override
    public final void run() {
        adapter.selectedHolder = (KeyAdapter.KeyHolder) adapter.recyclerView.findViewHolderForAdapterPosition(position);
        if (adapter.selectedHolder != null) {
            adapter.selectedIndex = position;
            ViewUtils.setFocusable(adapter.selectedHolder.itemView, true, true);
        }
    }

    public SelectKeyTask(KeyAdapter adapter) {
        this.adapter = adapter;
        position = 0;
    }
}
