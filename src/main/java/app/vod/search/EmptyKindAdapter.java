package app.vod.search;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;

import java.util.List;

import utils.ViewUtils;

/**
 * Adapter of the favourites page's action list (right of the kinds): its one row, "empty data",
 * asks to clear the current kind. The selected row is highlighted while the focus is elsewhere.
 */
public final class EmptyKindAdapter extends ForwardingAdapter<EmptyKindAdapter.GridHolder> {

    public Fragment fragment;
    public List<String> items;
    public int count;
    public int selectedIndex;
    public GridHolder selectedHolder;
    public int highlightColor;

    public EmptyKindAdapter(RecyclerView recyclerView) {
        super(recyclerView);
        highlightColor = recyclerView.getContext().getResources().getColor(R.color.vod_main_kind_text_color);
        // This replaces the default forwarder so that a row that gains the focus also becomes the
        // selected row.
        handler = new ItemHandler(this);
    }

    /** Shows the selected row in the highlight colour, without the focus. */
    public void highlightSelected() {
        GridHolder holder = holderAt(selectedIndex);
        if (holder != null) {
            holder.label.setTextColor(highlightColor);
        }
    }

    /** The focus leaves the list: no row stays marked. */
    public void clearSelection() {
        GridHolder holder = holderAt(selectedIndex);
        if (holder != null) {
            holder.label.setTextColor(Color.WHITE);
        }
        // selectedIndex is kept, so a later reload returns the focus to the same row.
        selectedHolder = null;
    }

    /** Rebinds the rows, then gives the focus to the selected one after the layout. */
    public void reload() {
        notifyDataSetChanged();
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // A negative selectedIndex falls back to the first row. The call is posted so
                    // that it runs after the layout that notifyDataSetChanged asks for, once the
                    // rows have holders.
                    select(selectedIndex < 0 ? 0 : selectedIndex);
                }
            });
        }
    }

    /** Gives the focus to the first row. */
    public void requestFocusFirst() {
        select(0);
    }

    private void select(final int position) {
        // Rows are bounded by count, not by items.size(), so items must hold at least count
        // entries.
        if (position < 0 || position >= count || recyclerView == null) {
            return;
        }
        selectedHolder = holderAt(position);
        if (selectedHolder == null) {
            // The row is not laid out yet, so scroll to it and retry after the layout.
            // selectedIndex changes only once a holder is found.
            recyclerView.scrollToPosition(position);
            recyclerView.post(new SelectAfterLayoutTask(this, position));
        } else {
            selectedIndex = position;
            selectedHolder.handleFocus(true);
        }
    }

    @Override
    public GridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GridHolder(inflater.inflate(R.layout.vod_fav_history_kind_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public void onBindViewHolder(GridHolder holder, int position) {
        holder.label.setText(items.get(position));
        // A rebind resets every row to white, so a highlight from highlightSelected is lost until
        // it is called again.
        holder.label.setTextColor(Color.WHITE);
        forward(holder.itemView);
    }

    public static final class GridHolder extends LabelHolder {
        public GridHolder(View itemView) {
            super(itemView, R.id.fav_history_kind_name_v);
        }

        public void handleFocus(boolean hasFocus) {
            // The colour goes back to white before the focus, which undoes highlightSelected on
            // this row.
            label.setTextColor(Color.WHITE);
            ViewUtils.setFocusable(itemView, true, hasFocus);
        }
    }

    /** Forwards clicks, focus gains and key downs of the rows to the listeners; a focused row becomes the selected one. */
    public static final class ItemHandler extends ItemForwarder {
        public ItemHandler(EmptyKindAdapter adapter) {
            super(adapter);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int pos = position(v);
            // The selection follows the focus only while the adapter is not released and the view
            // has a position in the list.
            if (hasFocus && pos != RecyclerView.NO_POSITION && adapter.getItemListeners() != null) {
                ((EmptyKindAdapter) adapter).selectedIndex = pos;
            }
            super.onFocusChange(v, hasFocus);
        }
    }
}
