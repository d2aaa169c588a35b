/*
 * Posted when focus leaves the movie grid's first column: unblocks the child-kind root's
 * descendants first, then restores focus in the child-kind list.
 */
package app.cache.ui;

import android.view.ViewGroup;

public final class MovieKindFocusRunnable 
implements Runnable {
	
	public final VodMainFragment.MovieListener listener;

	public MovieKindFocusRunnable(VodMainFragment.MovieListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		listener.fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		listener.fragment.kindAdapter.resumeFocus();
	}
}
