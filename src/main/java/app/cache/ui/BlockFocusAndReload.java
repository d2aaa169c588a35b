/*
 * Runnable that restores descendant-first focus on the fragment's right root before reloading the
 * empty adapter, the reverse order of ReloadAndBlockFocus.
 */
package app.cache.ui;

import android.view.ViewGroup;

public final class BlockFocusAndReload implements Runnable {
	public final FavHistoryFragment.MovieListener holder;
	public BlockFocusAndReload(final FavHistoryFragment.MovieListener h){ holder = h; }
	@Override
	public void run(){
		// 讓子視圖可再取得焦點
		holder.fragment.kindRightRoot.setDescendantFocusability(
				ViewGroup.FOCUS_AFTER_DESCENDANTS);
		holder.fragment.emptyAdapter.reload();
	}
}
