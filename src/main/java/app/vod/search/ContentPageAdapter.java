package app.vod.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.models.vod.datas.DetailsRvItem;

import java.util.ArrayList;
import java.util.List;

import listener.ItemClickListener;
import utils.ViewUtils;

/**
 * The episode grid of the detail page: the episodes of one page (pageStart up to the page end),
 * numbered from 1. Positions given to the listeners are relative to the page; the playing episode
 * (an episode index, -1 for none) is marked selected.
 */
public final class ContentPageAdapter extends RecyclerView.Adapter<ContentPageAdapter.EpisodeHolder> implements ItemForwarder.Host {

    public Context context;
    public RecyclerView recyclerView;
    /** One item per episode on the page: key = its number, value = its episode index. */
    public List<DetailsRvItem> items;
    public int pageStart;
    public int playIndex = -1;
    /** The page position that has the focus. */
    public int focusIndex;

    public ArrayList<ItemClickListener> listeners = new ArrayList<>();
    public final ItemForwarder handler = new ItemForwarder(this);

    public ContentPageAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public void addRvItemListener(ItemClickListener listener) {
        if (listener != null && listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void delVodKindListener(ItemClickListener listener) {
        if (listener != null && listeners != null) {
            listeners.remove(listener);
        }
    }

    /** Shows the episodes start (inclusive) to end (exclusive); playIndex marks the one playing. */
    public void setPageRange(int start, int end, int playIndex) {
        pageStart = start;
        this.playIndex = playIndex;
        items = new ArrayList<>();
        for (int i = start; i < end; i++) {
            items.add(new DetailsRvItem(String.valueOf(i + 1), String.valueOf(i), DetailsRvItem.TYPE_TEXT, null));
        }
        notifyDataSetChanged();
    }

    /** Marks the episode (an episode index) that plays. */
    public void setPlayIndex(int index) {
        playIndex = index;
        refreshMarks();
    }

    public void clearPlayIndex() {
        playIndex = -1;
        refreshMarks();
    }

    /** Updates the marks of the episodes on screen without rebinding them (the focus stays put). */
    private void refreshMarks() {
        if (recyclerView == null) {
            notifyDataSetChanged();
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int pos = recyclerView.getChildAdapterPosition(child);
            if (pos != RecyclerView.NO_POSITION) {
                boolean playing = pageStart + pos == playIndex;
                child.setSelected(playing);
                ((EpisodeHolder) recyclerView.getChildViewHolder(child)).label.setSelected(playing);
            }
        }
    }

    /** Focuses the episode at the page position (scrolling to it first when needed). */
    public void setSelection(final int position) {
        if (position < 0 || position >= getItemCount() || recyclerView == null) {
            return;
        }
        EpisodeHolder holder = (EpisodeHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            recyclerView.scrollToPosition(position);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView == null) return;
                    EpisodeHolder h = (EpisodeHolder) recyclerView.findViewHolderForAdapterPosition(position);
                    if (h != null) {
                        focusIndex = position;
                        ViewUtils.requestFocus(h.itemView, true, true);
                    }
                }
            });
        } else {
            focusIndex = position;
            ViewUtils.requestFocus(holder.itemView, true, true);
        }
    }

    @Override
    public EpisodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EpisodeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_detail_episode_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(EpisodeHolder holder, int position) {
        holder.label.setText(items.get(position).getKey());
        holder.itemView.setSelected(pageStart + position == playIndex);
        holder.label.setSelected(pageStart + position == playIndex);
        holder.itemView.setOnClickListener(handler);
        holder.itemView.setOnFocusChangeListener(handler);
        holder.itemView.setOnKeyListener(handler);
    }

    public static final class EpisodeHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public EpisodeHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.detail_episode_v);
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
