/*
 * Finishes the upward hand-off from the top key row that KeyItemListener starts. It runs later on
 * the row's message queue, reopens focus inside the row and makes the row focusable.
 */
package app.cache.ui;

import android.view.ViewGroup;

import utils.ViewUtils;

public final class FocusKeyRunnable implements Runnable {
   public final SearchFragment.KeyItemListener owner;

   @Override
   public final void run() {
      // Lets the tab row take focus again.
      this.owner.owner.keyRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
      ViewUtils.setFocusable(this.owner.owner.keyRoot, true, true);
   }

   public FocusKeyRunnable(SearchFragment.KeyItemListener owner) {
      this.owner = owner;
   }
}
