/*
 * Passes a row click and its adapter position to each listener in the SubMenuAdapter's list, in
 * the order they were added. An exception, such as a non-ItemClickListener entry, stops the loop
 * silently, so the later listeners miss that click.
 */
package app.vod.search;

import android.view.View;

import listener.ItemClickListener;

public final class SubMenuClickListener implements View.OnClickListener{
    public final SubMenuAdapter adapter;

    public SubMenuClickListener(SubMenuAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View v){

        try{
            int pos = adapter.recyclerView.getChildAdapterPosition(v);

            for(Object listener : adapter.listeners){
                ItemClickListener lr = (ItemClickListener) listener;
                lr.onItemClick(v, pos);
            }
        }catch (Exception e){}
    }
}
