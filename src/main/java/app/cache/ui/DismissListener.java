/*
 * Dismisses the clicked dialog; the delete confirmation uses it for cancel.
 */
package app.cache.ui;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
