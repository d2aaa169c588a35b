/*
 * Posted by DelayedSelectTask after it scrolls an EmptyKindAdapter. It looks up the holder at
 * position again and, if one exists now, records position as selected and focuses it; otherwise
 * nothing changes.
 */
package app.vod.search;

public final class SelectAfterLayoutTask implements Runnable {

    public final EmptyKindAdapter owner;
    public final int position;

    public SelectAfterLayoutTask(EmptyKindAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void run() {
        owner.selectedHolder = (EmptyKindAdapter.GridHolder) owner.recyclerView.findViewHolderForAdapterPosition(position);
        if (owner.selectedHolder != null) {
            owner.selectedIndex = position;
            owner.selectedHolder.handleFocus(true);
        }
    }

}
