package app.vod.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;

import java.util.ArrayList;
import java.util.List;

import listener.ItemClickListener;

/**
 * The year row of the VOD filter window: "all" (allLabel) first, then currentYear, currentYear-1,
 * ... (itemCount entries in all), every item itemWidth wide. The chosen year (selectedPos) is
 * marked selected.
 */
public final class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> implements ItemForwarder.Host {

    public final int itemWidth;
    public RecyclerView recyclerView;
    public String allLabel = "";
    public int currentYear;
    public int itemCount;
    public int selectedPos;
    public FilterHolder selectedHolder;

    public ArrayList<ItemClickListener> listeners = new ArrayList<>();
    public final ItemForwarder handler = new ItemForwarder(this);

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

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public List<ItemClickListener> getItemListeners() {
        return listeners;
    }
}
