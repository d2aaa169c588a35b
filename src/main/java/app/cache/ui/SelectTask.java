/*
 * Runnable that selects, in the fragment's menuAdapter, the index that
 * VodDetailFragment.findSubIndex computes for that fragment.
 */
package app.cache.ui;

public final class SelectTask implements Runnable {
  public final VodDetailFragment owner;

  public SelectTask(VodDetailFragment fragment) {
    this.owner = fragment;
  }
  
  @Override
  public final void run() {
    owner.menuAdapter.setSelection(VodDetailFragment.findSubIndex(owner));
  }
}
