/*
 * Runnable bound to an EpisodeItemListener. It unblocks upRoot's descendants, then reapplies
 * upAdapter's current selectedIndex as the selection.
 */
package app.cache.ui;

import android.view.ViewGroup;

public final class PageFocusTask implements Runnable {
  public final VodDetailFragment.EpisodeItemListener owner;

  public PageFocusTask(VodDetailFragment.EpisodeItemListener listener) {
    this.owner = listener;
  }
  
  @Override
  public final void run() {
    // Focus is allowed back into upRoot before the selection is set, so the selected item can take
    // it.
    owner.owner.upRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    owner.owner.upAdapter.setSelection(owner.owner.upAdapter.selectedIndex);
  }
}
