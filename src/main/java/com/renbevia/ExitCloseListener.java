/*
 * Dialog button listener that ends the whole process with exit status zero, whichever button or
 * dialog it is attached to.
 */
package com.renbevia;

import android.content.DialogInterface;

public final class ExitCloseListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface d, int i) {
        System.exit(0);
    }
}
