/*
 * Logs every focus change in the window as the old view, then the new view, both formatted by
 * VodDetailFragment.describeView, under the SubMenuFocus tag.
 */
package app.cache.ui;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

public final class GlobalFocusLogger implements ViewTreeObserver.OnGlobalFocusChangeListener {
  @Override
  public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
    Log.d("SubMenuFocus", "onGlobalFocusChange: " + VodDetailFragment.describeView(oldFocus) + " -> " + VodDetailFragment.describeView(newFocus));
  }
}
