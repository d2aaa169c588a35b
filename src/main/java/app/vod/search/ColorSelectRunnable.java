/*
 * Applies a stored position to a PKindAdapter when run. If the adapter has items and its parent
 * blocks descendant focus, only that row's label is recolored; otherwise the adapter's
 * setSelection handles it. In every case, including an empty adapter, selectedIndex ends up equal
 * to position.
 */
package app.vod.search;

import android.view.ViewGroup;

public final class ColorSelectRunnable implements Runnable{
    public final int position;
    public final PKindAdapter owner;

    public ColorSelectRunnable(PKindAdapter adapter, int index){
        owner = adapter;
        position = index;
    }

    @Override
    public void run() {
        if(owner.itemCount > 0){
            if(owner.parent.getDescendantFocusability()==ViewGroup.FOCUS_BLOCK_DESCENDANTS){
                // While descendants are blocked, mark the selected item with the focus color.
                PKindAdapter.SideMenuViewHolder holder = (PKindAdapter.SideMenuViewHolder)
                        owner.recyclerView.findViewHolderForAdapterPosition(position);

                // The holder is null when the row has no laid-out view, for example after it
                // scrolls off screen, and then no color is applied.
                if(holder!=null){
                    holder.labelView.setTextColor(owner.focusColor);
                }
            }else{
                // Otherwise move the selection to the item.
                owner.setSelection(position);
            }
        }
        owner.selectedIndex = position;
    }
}
