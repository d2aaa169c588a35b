/*
 * Makes item 0 of a ChildKindAdapter the selection: it highlights the item when the parent blocks
 * descendant focus and otherwise focuses it through setSelection. On an empty adapter only
 * selectedIndex is reset to 0.
 */
package app.vod.search;

import android.view.ViewGroup;

public final class FocusOrSelectTask implements Runnable {

    public final ChildKindAdapter adapter;
    public final int position;

    public FocusOrSelectTask(ChildKindAdapter adapter) {
        this.adapter = adapter;
        this.position = 0;
    }

    @Override
    public final void run() {
        adapter.selectedIndex = position;
        if (adapter.itemCount > 0) {
            if (adapter.parent.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                adapter.highlightSelected();
            } else {
                adapter.setSelection(position);
            }
        }
    }

}
