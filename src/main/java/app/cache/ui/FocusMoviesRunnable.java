/*
 * Runs after MovieItemListener hands focus left out of the movie grid. It reopens focus inside the
 * key frame and selects the first key, which completes the move into the key grid.
 */
package app.cache.ui;

import android.view.ViewGroup;

public final class FocusMoviesRunnable implements Runnable {
   public final SearchFragment.MovieItemListener owner;

   @Override
   public final void run() {
      this.owner.owner.keyRootFrame.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
      this.owner.owner.keyAdapter.setSelection(0);
   }

   public FocusMoviesRunnable(SearchFragment.MovieItemListener owner) {
      this.owner = owner;
   }
}
