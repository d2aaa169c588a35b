/*
 * Dialog button handler that shows an emptying progress message, then starts a favourite update
 * for the current kind through the shared VodDataManager instance, then dismisses the dialog.
 */
package app.cache.ui;

import android.content.DialogInterface;

import com.android.sotv.R;

import gallavio.VodDataManager;

public final class EmptyCacheClickListener implements DialogInterface.OnClickListener {

    public final FavHistoryFragment owner;

    public EmptyCacheClickListener(final FavHistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.owner.showProgress(this.owner.getString(R.string.emptying));
        // Completion is reported to the fragment's messageHandler, not to this listener.
        VodDataManager.getInstance().startFavUpdate(this.owner.getContext(),
                this.owner.kindAdapter.getCurrentKind(), null, false, false,
                this.owner.messageHandler);
        dialog.dismiss();
    }

}
