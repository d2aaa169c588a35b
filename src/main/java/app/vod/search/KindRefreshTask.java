package app.vod.search;

import android.view.ViewGroup;

/**
 * Posted after the favourites/history kinds are set: the first kind becomes the current one and
 * takes the focus, unless the list's pane is blocked, where it is only kept highlighted.
 */
public final class KindRefreshTask implements Runnable {

    public final FavHistoryKindAdapter adapter;
    public final int position;

    public KindRefreshTask(FavHistoryKindAdapter adapter) {
        this.adapter = adapter;
        this.position = 0;
    }

    @Override
    public void run() {
        // selectedIndex is reset to the first kind even when the list is empty or detached, so a
        // later focus starts from there.
        adapter.selectedIndex = position;
        // With no items or no parent view there is nothing to focus or highlight.
        if (adapter.count > 0 && adapter.parent != null) {
            if (adapter.parent.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                adapter.freezeSelection();
            } else {
                adapter.setSelection(position);
            }
        }
    }
}
