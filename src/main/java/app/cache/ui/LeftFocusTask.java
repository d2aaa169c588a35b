/*
 * Runnable bound to a VodDetailFragment.PageItemListener. It unblocks opRoot's descendants and
 * then makes the last focused view focusable, using jujiButton when no view was recorded.
 */
package app.cache.ui;

import android.view.ViewGroup;

import utils.ViewUtils;

public final class LeftFocusTask implements Runnable {
  public final VodDetailFragment.PageItemListener owner;

  public LeftFocusTask(VodDetailFragment.PageItemListener listener) {
    this.owner = listener;
  }
  
  @Override
  public final void run() {
    if (owner.owner.lastFocusView == null) {
      owner.owner.lastFocusView = owner.owner.jujiButton;
    }
    owner.owner.opRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    ViewUtils.setFocusable(owner.owner.lastFocusView, true, true);
  }
}
