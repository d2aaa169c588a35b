package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.models.vod.datas.VODKind;

import java.util.ArrayList;
import java.util.List;

import listener.ItemClickListener;

/**
 * One row of the VOD filter window (category, area or language): its kinds side by side, all
 * itemWidth wide. The chosen kind (selectedPos, "all" at 0 to begin with) is marked selected;
 * FilterWindow moves the mark and reads the kind with kindAt.
 */
public final class KindAdapter2 extends RecyclerView.Adapter<KindAdapter2.KindHolder> implements app.vod.search.ItemForwarder.Host {

    public final int itemWidth;
    public RecyclerView recyclerView;
    public List<VODKind> kinds = new ArrayList<>();
    public int itemCount;
    public int selectedPos;
    public KindHolder selectedHolder;

    public ArrayList<ItemClickListener> listeners = new ArrayList<>();
    public final app.vod.search.ItemForwarder handler = new app.vod.search.ItemForwarder(this);

    public KindAdapter2(int itemWidth) {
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

    /** Replaces the kinds; the mark goes back to the first ("all"). */
    public void setItems(List<VODKind> items) {
        kinds = items == null ? new ArrayList<VODKind>() : new ArrayList<>(items);
        itemCount = kinds.size();
        selectedPos = 0;
        selectedHolder = null;
        notifyDataSetChanged();
    }

    /** The kind at position, null outside the row. */
    public VODKind kindAt(int position) {
        return position >= 0 && position < kinds.size() ? kinds.get(position) : null;
    }

    @Override
    public KindHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_filter_item, parent, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = itemWidth;
        view.setLayoutParams(lp);
        return new KindHolder(view);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onBindViewHolder(KindHolder holder, int position) {
        VODKind kind = kinds.get(position);
        holder.label.setText(kind == null ? "" : kind.getName());
        holder.setSelected(this, position == selectedPos);
        if (position == selectedPos) {
            selectedHolder = holder;
        }
        holder.itemView.setOnClickListener(handler);
        holder.itemView.setOnFocusChangeListener(handler);
        holder.itemView.setOnKeyListener(handler);
    }

    public static final class KindHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public KindHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.vod_filter_item_v);
        }

        /** Marks (or unmarks) this item as the row's chosen one. */
        public void setSelected(KindAdapter2 adapter, boolean selected) {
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
