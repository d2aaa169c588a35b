/*
 * Makes item 0 of an EmptyKindAdapter the selection. It records position 0 and then either
 * highlights the item, when the parent blocks descendant focus, or focuses it; if the item has no
 * holder yet it scrolls and defers to SelectAfterLayoutTask.
 */
package app.vod.search;

import android.view.ViewGroup;

public final class DelayedSelectTask implements Runnable {

    public final EmptyKindAdapter owner;
    public final int position;

    public DelayedSelectTask(EmptyKindAdapter owner) {
        this.owner = owner;
        this.position = 0;
    }

    @Override
    public final void run() {
        owner.selectedIndex = position;
        if (owner.count > 0) {
            // While descendant focus is blocked the item cannot take focus, so only
            // highlightSelected is applied.
            if (owner.parent.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                owner.highlightSelected();
            } else if (position >= 0 && position < owner.count) {
                // select the item, scrolling it into view first when it has no holder yet
                EmptyKindAdapter.GridHolder holder = (EmptyKindAdapter.GridHolder) owner.recyclerView.findViewHolderForAdapterPosition(position);
                owner.selectedHolder = holder;
                if (holder == null) {
                    owner.recyclerView.scrollToPosition(position);
                    owner.recyclerView.post(new SelectAfterLayoutTask(owner, position));
                } else {
                    owner.selectedIndex = position;
                    holder.handleFocus(true);
                }
            }
        }
    }

}
