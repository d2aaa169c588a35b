package app.vod.search;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;

import java.util.ArrayList;

import listener.ItemClickListener;

/**
 * The year row of the VOD filter window: "all" (allLabel) first, then currentYear, currentYear-1,
 * ... (itemCount entries in all), every item itemWidth wide. The chosen year (selectedPos) is
 * marked selected.
 */
public final class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

    public final int itemWidth;
    public RecyclerView recyclerView;
    public String allLabel = "";
    public int currentYear;
    public int itemCount;
    public int selectedPos;
    public FilterHolder selectedHolder;

    public ArrayList<ItemClickListener> listeners = new ArrayList<>();
    public final ItemHandler handler = new ItemHandler(this);

    public FilterAdapter(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public void addRvItemListener(ItemClickListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The text of the item at position: allLabel, then the years counting down. */
    public String labelAt(int position) {
        return position == 0 ? allLabel : String.valueOf(currentYear - position + 1);
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_filter_item, parent, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = itemWidth;
        view.setLayoutParams(lp);
        return new FilterHolder(view);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, int position) {
        holder.label.setText(labelAt(position));
        holder.setSelected(this, position == selectedPos);
        if (position == selectedPos) {
            selectedHolder = holder;
        }
        holder.itemView.setOnClickListener(handler);
        holder.itemView.setOnFocusChangeListener(handler);
        holder.itemView.setOnKeyListener(handler);
    }

    public static final class FilterHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public FilterHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.vod_filter_item_v);
        }

        public void setSelected(FilterAdapter adapter, boolean selected) {
            itemView.setActivated(selected);
            label.setActivated(selected);
        }
    }

    /** Forwards clicks, focus gains and key downs of the items to the listeners. */
    public static final class ItemHandler implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
        public final FilterAdapter adapter;

        public ItemHandler(FilterAdapter adapter) {
            this.adapter = adapter;
        }

        private int position(View v) {
            return adapter.recyclerView == null ? RecyclerView.NO_POSITION : adapter.recyclerView.getChildAdapterPosition(v);
        }

        @Override
        public void onClick(View v) {
            int pos = position(v);
            if (pos == RecyclerView.NO_POSITION) return;
            for (ItemClickListener l : new ArrayList<>(adapter.listeners)) {
                l.onItemClick(v, pos);
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) return;
            int pos = position(v);
            if (pos == RecyclerView.NO_POSITION) return;
            for (ItemClickListener l : new ArrayList<>(adapter.listeners)) {
                l.onItemFocus(pos);
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_UP) {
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
