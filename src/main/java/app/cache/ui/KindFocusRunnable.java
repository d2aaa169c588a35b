/*
 * Posted when focus moves right from the parent kinds: restores focus in the child-kind list, then
 * unblocks the child-kind root's descendants.
 */
package app.cache.ui;

import android.view.ViewGroup;

public final class KindFocusRunnable 
implements Runnable {
	
	public final VodMainFragment.PKindListener listener;

	public KindFocusRunnable(VodMainFragment.PKindListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		listener.fragment.kindAdapter.resumeFocus();;
		listener.fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	}
}
