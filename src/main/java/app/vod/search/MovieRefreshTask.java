package app.vod.search;

import android.view.ViewGroup;

/**
 * Posted after a favourites/history page is set: the first movie is selected, and takes the focus
 * when the grid's pane may hold it.
 */
public final class MovieRefreshTask implements Runnable {

    public final FavHistoryMovieAdapter adapter;
    public final int position;

    public MovieRefreshTask(FavHistoryMovieAdapter adapter) {
        this.adapter = adapter;
        this.position = 0;
    }

    @Override
    public void run() {
        // selectedIndex is reset to the first movie even when the grid is empty, detached or
        // blocked; only the focus is skipped then.
        adapter.selectedIndex = position;
        if (adapter.count > 0 && adapter.parent != null
                && adapter.parent.getDescendantFocusability() != ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
            adapter.setSelection(position);
        }
    }
}
