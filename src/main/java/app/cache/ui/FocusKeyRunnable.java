package app.cache.ui;

import utils.ViewUtils;

public final class FocusKeyRunnable implements Runnable {
   public final SearchFragment.KeyItemListener owner;

   @Override
   public final void run() {
      // 262144 is FOCUS_AFTER_DESCENDANTS, which lets the tab row take focus again.
      this.owner.owner.keyRoot.setDescendantFocusability(262144);
      ViewUtils.setFocusable(this.owner.owner.keyRoot, true, true);
   }

   public FocusKeyRunnable(SearchFragment.KeyItemListener owner) {
      this.owner = owner;
   }
}
