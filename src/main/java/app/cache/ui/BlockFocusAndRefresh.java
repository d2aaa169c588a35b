/*
 * Runnable that makes the fragment's left kind root offer focus to its descendants before itself,
 * then refreshes the kind adapter.
 */
package app.cache.ui;

import android.view.ViewGroup;

public final class BlockFocusAndRefresh implements Runnable {
    public final FavHistoryFragment.EmptyKindListener holder;
    public BlockFocusAndRefresh(final FavHistoryFragment.EmptyKindListener h){ holder = h; }
    @Override
    public void run(){
        holder.fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.
            FOCUS_AFTER_DESCENDANTS);// 讓子視圖可再取得焦點
        holder.fragment.kindAdapter.refresh();
    }
}
