package app.cache.ui;

public final class FocusMoviesRunnable implements Runnable {
   public final SearchFragment.MovieItemListener owner;

   @Override
   public final void run() {
      // Lets the key grid take focus again, then selects the first key.
      this.owner.owner.keyRootFrame.setDescendantFocusability(262144);
      this.owner.owner.keyAdapter.setSelection(0);
   }

   public FocusMoviesRunnable(SearchFragment.MovieItemListener owner) {
      this.owner = owner;
   }
}
