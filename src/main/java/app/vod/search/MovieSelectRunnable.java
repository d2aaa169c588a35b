/*
 * Selects the first movie when run, because position is always 0. selectedPosition is set
 * unconditionally, and setSelection is called only when items exist and the parent does not block
 * descendant focus.
 */
package app.vod.search;

import android.view.ViewGroup;

public final class MovieSelectRunnable implements Runnable{
    public final int position;
    public final MainMovieAdapter owner;

    public MovieSelectRunnable(MainMovieAdapter adapter){
        owner = adapter;
        position = 0;
    }

    @Override
    public void run() {
        owner.selectedPosition = position;

        if(owner.itemCount > 0 && owner.parent.getDescendantFocusability()!=ViewGroup.FOCUS_BLOCK_DESCENDANTS){
            owner.setSelection(position);
        }
    }
}
