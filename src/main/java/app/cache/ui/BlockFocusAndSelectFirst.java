/*
 * Runnable that makes the fragment's content root offer focus to its descendants first, then
 * selects position zero in the movie adapter.
 */
package app.cache.ui;

import android.view.ViewGroup;

public final class BlockFocusAndSelectFirst implements Runnable {
	public final FavHistoryFragment.EmptyKindListener holder;
	public BlockFocusAndSelectFirst(final FavHistoryFragment.EmptyKindListener h){ holder = h; }
	@Override
	public void run(){
		holder.fragment.contentRoot.setDescendantFocusability(ViewGroup.
				FOCUS_AFTER_DESCENDANTS);// 讓子視圖可再取得焦點
		holder.fragment.movieAdapter.setSelection(0);
	}
}
