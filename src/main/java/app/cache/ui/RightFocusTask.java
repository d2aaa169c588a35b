/*
 * Runnable bound to a PageItemListener. It unblocks downRoot's descendants, then applies
 * downAdapter's focusIndex as the selection.
 */
package app.cache.ui;

import android.view.ViewGroup;

public final class RightFocusTask implements Runnable {
  public final VodDetailFragment.PageItemListener owner;

  public RightFocusTask(VodDetailFragment.PageItemListener listener) {
    this.owner = listener;
  }
  
  @Override
  public final void run() {
    // Unblocked first, so the selection below can land inside downRoot.
    owner.owner.downRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    owner.owner.downAdapter.setSelection(owner.owner.downAdapter.focusIndex);
  }
}
