/*
 * Shows each Kind's getTrueName in a single-text row of an MListView, reusing row views through a
 * ViewHolder kept in the view's tag. setDatas swaps in a new list and refreshes the list; until it
 * is called, the count is 0.
 */
package com.vallarex.live;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.sotv.R;
import com.views.MListView;

import java.util.List;

public class KindAdapter extends BaseAdapter {

    private List<Kind> kinds;

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {

            viewHolder = new ViewHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.kind_item, null);

            viewHolder.nameText = view.findViewById(R.id.kind_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // While the list is scrolling the row is returned unbound, as in ChalAdapter, so a reused
        // row keeps its previous name until the next getView.
        if (((MListView)viewGroup).isScrolling) {
            return view;
        }

        viewHolder.nameText.setText(kinds.get(i).getTrueName());

        return view;
    }

    /**
     * Stores the list by reference and calls notifyDataSetChanged so the list asks for counts and
     * rows again; passing null makes getCount return 0.
     */
    public void setDatas(List<Kind> kinds) {
        this.kinds = kinds;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return kinds == null ? 0 : kinds.size();
    }

    @Override
    public Object getItem(int i) {
        return getCount() >= 0 ? kinds.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


}
