package com.renbevia;

import android.content.DialogInterface;

/**
 * Ends the process the same way ExitCloseListener does.
 */
public final class ExitConfirmListener implements DialogInterface.OnClickListener {
@Override
public void onClick(DialogInterface d, int i) {
        System.exit(0);
        }
        }
