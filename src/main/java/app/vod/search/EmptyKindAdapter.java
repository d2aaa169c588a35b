package app.vod.search;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;

import java.util.ArrayList;
import java.util.List;

import listener.ItemClickListener;
import utils.ViewUtils;

/**
 * Adapter of the favourites page's action list (right of the kinds): its one row, "empty data",
 * asks to clear the current kind. The selected row is highlighted while the focus is elsewhere.
 */
public final class EmptyKindAdapter extends RecyclerView.Adapter<EmptyKindAdapter.GridHolder> {

    public RecyclerView recyclerView;
    public ViewGroup parent;
    public Fragment fragment;
    public LayoutInflater inflater;
    public List<String> items;
    public int count;
    public int selectedIndex;
    public GridHolder selectedHolder;
    public int highlightColor;

    public ArrayList<ItemClickListener> listeners = new ArrayList<>();
    public ItemHandler handler;

    public EmptyKindAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        parent = (ViewGroup) recyclerView.getParent();
        inflater = LayoutInflater.from(recyclerView.getContext());
        highlightColor = recyclerView.getContext().getResources().getColor(R.color.vod_main_kind_text_color);
        handler = new ItemHandler(this);
    }

    public void addRvItemListener(ItemClickListener listener) {
        if (listener != null && listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void release() {
        if (handler != null) {
            handler.adapter = null;
            handler = null;
        }
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    private GridHolder holderAt(int position) {
        return recyclerView == null ? null : (GridHolder) recyclerView.findViewHolderForAdapterPosition(position);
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
        selectedHolder = null;
    }

    /** Rebinds the rows, then gives the focus to the selected one after the layout. */
    public void reload() {
        notifyDataSetChanged();
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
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
        if (position < 0 || position >= count || recyclerView == null) {
            return;
        }
        selectedHolder = holderAt(position);
        if (selectedHolder == null) {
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
        holder.label.setTextColor(Color.WHITE);
        holder.itemView.setOnClickListener(handler);
        holder.itemView.setOnFocusChangeListener(handler);
        holder.itemView.setOnKeyListener(handler);
    }

    public static final class GridHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public GridHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.fav_history_kind_name_v);
        }

        public void handleFocus(boolean hasFocus) {
            label.setTextColor(Color.WHITE);
            ViewUtils.requestFocus(itemView, true, hasFocus);
        }
    }

    /** Forwards clicks, focus gains and key downs of the rows to the listeners. */
    public static final class ItemHandler implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
        public EmptyKindAdapter adapter;

        public ItemHandler(EmptyKindAdapter adapter) {
            this.adapter = adapter;
        }

        private int position(View v) {
            return adapter.recyclerView == null ? RecyclerView.NO_POSITION : adapter.recyclerView.getChildAdapterPosition(v);
        }

        @Override
        public void onClick(View v) {
            if (adapter == null || adapter.listeners == null) return;
            int pos = position(v);
            if (pos == RecyclerView.NO_POSITION) return;
            for (ItemClickListener l : new ArrayList<>(adapter.listeners)) {
                l.onItemClick(v, pos);
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (adapter == null || adapter.listeners == null || !hasFocus) return;
            int pos = position(v);
            if (pos == RecyclerView.NO_POSITION) return;
            adapter.selectedIndex = pos;
            for (ItemClickListener l : new ArrayList<>(adapter.listeners)) {
                l.onItemFocus(pos);
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_UP && adapter != null && adapter.listeners != null) {
                int pos = position(v);
                if (pos != RecyclerView.NO_POSITION) {
                    for (ItemClickListener l : new ArrayList<>(adapter.listeners)) {
                        l.onItemKey(pos, keyCode);
                    }
                }
            }
            return false;
        }
    }
}
