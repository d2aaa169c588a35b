package app.vod.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.android.sotv.R;
import com.models.vod.datas.DetailsRvItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The episode grid of the detail page: the episodes of one page (pageStart up to the page end),
 * numbered from 1. Positions given to the listeners are relative to the page; the playing episode
 * (an episode index, -1 for none) is marked selected.
 */
public final class ContentPageAdapter extends ForwardingAdapter<ForwardingAdapter.LabelHolder> {

    public Context context;
    /** One item per episode on the page: key = its number, value = its episode index. */
    public List<DetailsRvItem> items;
    public int pageStart;
    public int playIndex = -1;
    /** The page position that has the focus. */
    public int focusIndex;

    public ContentPageAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /** Shows the episodes start (inclusive) to end (exclusive); playIndex marks the one playing. */
    public void setPageRange(int start, int end, int playIndex) {
        pageStart = start;
        this.playIndex = playIndex;
        items = new ArrayList<>();
        for (int i = start; i < end; i++) {
            // The key is the 1-based number shown and the value is the 0-based episode index. For
            // example, setPageRange(40, 80, 45) gives 40 items labelled "41" to "80", and the item
            // at position 5 is marked.
            items.add(new DetailsRvItem(String.valueOf(i + 1), String.valueOf(i), DetailsRvItem.TYPE_TEXT, null));
        }
        notifyDataSetChanged();
    }

    /** Marks the episode (an episode index) that plays. */
    public void setPlayIndex(int index) {
        playIndex = index;
        // refreshMarks updates the marks without rebinding, so the focused episode keeps the
        // focus.
        refreshMarks();
    }

    public void clearPlayIndex() {
        playIndex = -1;
        refreshMarks();
    }

    @Override
    protected void mark(LabelHolder holder, int position) {
        // The position is relative to the page and playIndex is an episode index, so pageStart is
        // added first. For example, with pageStart 40, position 5 is episode 45.
        boolean playing = pageStart + position == playIndex;
        holder.itemView.setSelected(playing);
        holder.label.setSelected(playing);
    }

    /** Focuses the episode at the page position (scrolling to it first when needed). */
    @Override
    protected void focus(LabelHolder holder, int position) {
        // focusIndex is a page position, not an episode index.
        focusIndex = position;
        super.focus(holder, position);
    }

    @Override
    public LabelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LabelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_detail_episode_item, parent, false), R.id.detail_episode_v);
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(LabelHolder holder, int position) {
        holder.label.setText(items.get(position).getKey());
        mark(holder, position);
        forward(holder.itemView);
    }
}
