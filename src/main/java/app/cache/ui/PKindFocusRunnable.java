/*
 * Posted when focus moves left from the child kinds: unblocks the parent-kind root's descendants,
 * then marks the selected parent row as focused with white text.
 */
package app.cache.ui;

import android.graphics.Color;
import android.view.ViewGroup;

import app.vod.search.PKindAdapter;

public final class PKindFocusRunnable 
implements Runnable {
	
	public final VodMainFragment.KindListener listener;

	public PKindFocusRunnable(VodMainFragment.KindListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		listener.fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		// The holder is null when the selected row has no laid-out view, for example when it is
		// scrolled off screen; then no color or focus change is applied.
		PKindAdapter.SideMenuViewHolder selectedHolder = (PKindAdapter.SideMenuViewHolder) listener.fragment.pKindAdapter.recyclerView.findViewHolderForAdapterPosition(listener.fragment.pKindAdapter.selectedIndex);
		if (selectedHolder != null) {
			selectedHolder.labelView.setTextColor(Color.WHITE);
			selectedHolder.handleFocus(true);
		}
	}
}
