/*
 * Shows a top toast, built by AppMain.toSer from the channel's name and the fav_add text; FavTask
 * posts it to the UI thread after adding a channel to the favourites.
 */
package com.renbevia.live;

import com.android.sotv.R;
import com.vallarex.live.Chal;
import com.utils.AppMain;

public final class FavAddRunnable implements Runnable {

    public final Chal chal;

    public FavAddRunnable(Chal chal) {
        this.chal = chal;
    }

    @Override
    public final void run() {
        LiveAct.showToast(AppMain.toSer(chal.getName(),
                AppMain.res().getString(R.string.fav_add)));
    }
}
