/*
 * A Runnable that adapters post to their RecyclerView after asking it to scroll, so a row is
 * focused later on the view's thread. The mode picks which adapter class the stored adapter is
 * cast to and which static focus helper runs.
 */
package com.vallarex;

import androidx.recyclerview.widget.RecyclerView;

import com.vallarex.live.RecomAdapter;

public final class AdapterFocusTask implements Runnable {
    public final int mode;
    public final RecyclerView.Adapter adapter;
    public final int position;

    public AdapterFocusTask(RecyclerView.Adapter adapter, int position, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void run() {
        // Mode 0 pairs with RecomImgAdapter and mode 1 with VodRecomImgAdapter. An adapter whose
        // real class does not match its mode throws ClassCastException.
        switch (mode) {
            case 0: {
                RecomImgAdapter.focusItem((RecomImgAdapter) adapter, position);
                break;
            }
            case 1: {
                VodRecomImgAdapter.focusItem((VodRecomImgAdapter) adapter, position);
                break;
            }
            case 2: {
                RecomAdapter.handleFocusAt((RecomAdapter) adapter, position);
                break;
            }
            default: {
                com.vallarex.live.RecomImgAdapter.requestFocusAt((com.vallarex.live.RecomImgAdapter) adapter, position);
            }
        }
    }
}
