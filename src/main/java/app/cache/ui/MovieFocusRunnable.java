/*
 * Posted when focus moves right from the child kinds: unblocks the movie grid root's descendants,
 * then selects the first movie, not the last selected one.
 */
package app.cache.ui;

import android.view.ViewGroup;

public final class MovieFocusRunnable 
implements Runnable {
	
	public final VodMainFragment.KindListener listener;

	public MovieFocusRunnable(VodMainFragment.KindListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		listener.fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		listener.fragment.movieAdapter.setSelection(0);
	}
}
