/*
 * Records position 0 as the MovieAdapter's selection and then, when the list is not empty and its
 * parent allows descendant focus, focuses that item through setSelection. While focus is blocked,
 * only selectedIndex changes.
 */
package app.vod.search;

import android.view.ViewGroup;

public final class SetSelectionTask implements Runnable {

    public final MovieAdapter adapter;
    public final int position;

    public SetSelectionTask(MovieAdapter adapter) {
        this.adapter = adapter;
        this.position = 0;
    }

    @Override
    public final void run() {
        adapter.selectedIndex = position;
        if (adapter.itemCount > 0) {
            if (adapter.parent.getDescendantFocusability() != ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                adapter.setSelection(position);
            }
        }
    }

}
