package app.vod.search;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.models.vod.datas.VODKind;

import java.util.ArrayList;
import java.util.List;

import listener.ItemClickListener;
import utils.ViewUtils;

/**
 * Adapter of the favourites/history kind list (left side of the favourites page). The selected
 * kind is the current one; when the focus leaves the list the selection is frozen (kept in the
 * highlight colour) and unfrozen when the focus comes back.
 */
public final class KindAdapter3 extends RecyclerView.Adapter<KindAdapter3.KindHolder> implements ItemForwarder.Host {

    public RecyclerView recyclerView;
    public ViewGroup parent;
    public Fragment fragment;
    public LayoutInflater inflater;
    public List<VODKind> kinds;
    public int count;
    public int selectedIndex;
    public boolean frozen;
    public int frozenColor;

    public ArrayList<ItemClickListener> listeners = new ArrayList<>();
    public ItemForwarder handler;

    public KindAdapter3(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        parent = (ViewGroup) recyclerView.getParent();
        inflater = LayoutInflater.from(recyclerView.getContext());
        frozenColor = recyclerView.getContext().getResources().getColor(R.color.vod_main_kind_text_color);
        handler = new ItemForwarder(this);
        // the favourites kind is the current one until another is chosen
        selectedIndex = 0;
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

    /** The kind now shown, null when there is none at the selected index. */
    public VODKind getCurrentKind() {
        try {
            return kinds.get(selectedIndex);
        } catch (Exception e) {
            return null;
        }
    }

    private KindHolder holderAt(int position) {
        return recyclerView == null ? null : (KindHolder) recyclerView.findViewHolderForAdapterPosition(position);
    }

    /** The focus leaves the list: the selected kind keeps the highlight colour. */
    public void freezeSelection() {
        frozen = true;
        KindHolder holder = holderAt(selectedIndex);
        if (holder != null) {
            holder.label.setTextColor(frozenColor);
        }
    }

    /** The list takes the focus again: the selected kind goes back to the normal colour. */
    public void unfreezeSelection() {
        frozen = false;
        KindHolder holder = holderAt(selectedIndex);
        if (holder != null) {
            holder.label.setTextColor(Color.WHITE);
        }
    }

    /** Gives the focus back to the selected kind (scrolling to it when needed). */
    public void refresh() {
        unfreezeSelection();
        setSelection(selectedIndex);
    }

    public void setSelection(final int position) {
        if (position < 0 || position >= count || recyclerView == null) {
            return;
        }
        KindHolder holder = holderAt(position);
        if (holder == null) {
            recyclerView.scrollToPosition(position);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    KindHolder h = holderAt(position);
                    if (h != null) {
                        selectedIndex = position;
                        ViewUtils.requestFocus(h.itemView, true, true);
                    }
                }
            });
        } else {
            selectedIndex = position;
            ViewUtils.requestFocus(holder.itemView, true, true);
        }
    }

    @Override
    public KindHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new KindHolder(inflater.inflate(R.layout.vod_fav_history_kind_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public void onBindViewHolder(KindHolder holder, int position) {
        VODKind kind = kinds.get(position);
        holder.label.setText(kind == null ? "" : kind.getName());
        holder.label.setTextColor(frozen && position == selectedIndex ? frozenColor : Color.WHITE);
        holder.itemView.setOnClickListener(handler);
        holder.itemView.setOnFocusChangeListener(handler);
        holder.itemView.setOnKeyListener(handler);
    }

    public static final class KindHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public KindHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.fav_history_kind_name_v);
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
