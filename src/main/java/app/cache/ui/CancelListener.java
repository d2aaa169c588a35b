/*
 * Dismisses the dialog on click; the clear-kind confirmation uses it for cancel.
 */
package app.cache.ui;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnClickListener {
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
