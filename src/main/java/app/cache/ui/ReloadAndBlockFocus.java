/*
 * Runnable that reloads the fragment's empty adapter first, and only afterwards lets the right
 * root pass focus to its descendants before itself.
 */
package app.cache.ui;

import android.view.ViewGroup;

public final class ReloadAndBlockFocus implements Runnable {
	public final FavHistoryFragment.KindSelectListener holder;
	public ReloadAndBlockFocus(final FavHistoryFragment.KindSelectListener h){ holder = h; }
	@Override
	public void run(){
		holder.fragment.emptyAdapter.reload();
		// 讓子視圖可再取得焦點
		holder.fragment.kindRightRoot.setDescendantFocusability(
				ViewGroup.FOCUS_AFTER_DESCENDANTS);
	}
}
