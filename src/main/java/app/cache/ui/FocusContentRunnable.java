/*
 * Posted on the movie list when the key grid hands focus right, it reopens focus inside the movie
 * frame and selects the first movie.
 */
package app.cache.ui;

import android.view.ViewGroup;

public final class FocusContentRunnable implements Runnable {
   public final SearchFragment.KeyItemListener owner;

   @Override
   public final void run() {
      this.owner.owner.moviesRootFrame.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
      this.owner.owner.movieAdapter.setSelection(0);
   }

   public FocusContentRunnable(SearchFragment.KeyItemListener owner) {
      this.owner = owner;
   }
}
