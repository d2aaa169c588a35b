/*
 * Passes focus gains on a SubMenuAdapter row, with the row's adapter position, to every listener
 * in the adapter's list. Losing focus produces no callback, and any exception during dispatch is
 * swallowed, so the listeners still waiting in the loop skip that event.
 */
package app.vod.search;

import android.view.View;

import listener.ItemClickListener;

public final class SubMenuFocusListener implements View.OnFocusChangeListener{
    public final SubMenuAdapter adapter;

    public SubMenuFocusListener(SubMenuAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        try{
            int pos = adapter.recyclerView.getChildAdapterPosition(v);

            if(hasFocus){

                for(Object l : adapter.listeners){
                    ItemClickListener lr = (ItemClickListener) l;
                    lr.onItemFocus(pos);
                }
            }
        }catch (Exception e){}
    }
}
