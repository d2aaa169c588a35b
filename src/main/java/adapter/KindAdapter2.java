package adapter;

import android.view.KeyEvent;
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
public final class KindAdapter2 extends RecyclerView.Adapter<KindAdapter2.KindHolder> {

    public final int itemWidth;
    public RecyclerView recyclerView;
    public List<VODKind> kinds = new ArrayList<>();
    public int itemCount;
    public int selectedPos;
    public KindHolder selectedHolder;

    public ArrayList<ItemClickListener> listeners = new ArrayList<>();
    public final ItemHandler handler = new ItemHandler(this);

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

    /** Forwards clicks, focus gains and key downs of the items to the listeners. */
    public static final class ItemHandler implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
        public final KindAdapter2 adapter;

        public ItemHandler(KindAdapter2 adapter) {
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
