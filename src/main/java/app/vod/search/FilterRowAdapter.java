package app.vod.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sotv.R;

/**
 * A row of the VOD filter window: itemCount items side by side, all itemWidth wide, each showing
 * labelAt(position). The chosen item (selectedPos) is marked selected; selectedHolder is its
 * holder once bound or looked up.
 */
public abstract class FilterRowAdapter<VH extends FilterRowAdapter.RowHolder> extends ForwardingAdapter<VH> {

    public final int itemWidth;
    public int itemCount;
    /**
     * The first item is the chosen one until changed.
     */
    public int selectedPos;
    public VH selectedHolder;

    protected FilterRowAdapter(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    /** The text of the item at position. */
    public abstract String labelAt(int position);

    /** The holder of a new item view. */
    protected abstract VH newHolder(View itemView);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_filter_item, parent, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // The width is forced on every new view, so all items are itemWidth wide whatever the
        // layout file says.
        lp.width = itemWidth;
        view.setLayoutParams(lp);
        return newHolder(view);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.label.setText(labelAt(position));
        // Every bound item gets its mark set or cleared, because holders are reused across
        // positions.
        holder.setSelected(this, position == selectedPos);
        if (position == selectedPos) {
            selectedHolder = holder;
        }
        forward(holder.itemView);
    }

    public static class RowHolder extends LabelHolder {
        public RowHolder(View itemView) {
            super(itemView, R.id.vod_filter_item_v);
        }

        /** Marks (or unmarks) this item as the row's chosen one. */
        public void setSelected(FilterRowAdapter<?> adapter, boolean selected) {
            // The choice uses the activated state, so it stays independent of the focus.
            itemView.setActivated(selected);
            label.setActivated(selected);
        }
    }
}
