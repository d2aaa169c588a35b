package app.vod.search;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.models.vod.datas.VODKind;

import java.util.Collections;
import java.util.List;

import listener.ItemClickListener;
import utils.ViewUtils;

/**
 * Adapter of the top-level kind list (left side of the VOD main page). items must hold at least
 * itemCount entries. The focused kind is white; while the focus is in another pane the selected
 * kind keeps the highlight colour. Item events go to itemListener: a focus selects the kind.
 */
public final class PKindAdapter extends ForwardingAdapter<PKindAdapter.SideMenuViewHolder> {

    public List<VODKind> items;
    public int itemCount;
    public int selectedIndex;
    public SideMenuViewHolder selectedHolder;
    public ItemClickListener itemListener;
    /** Colour of the selected kind while the list has no focus. */
    public int unfocusedTextColor;
    /** The same colour, used when the selection is restored without focus. */
    public int focusColor;

    public PKindAdapter(RecyclerView recyclerView) {
        super(recyclerView);
        // Both colours come from the same resource and start equal.
        unfocusedTextColor = recyclerView.getContext().getResources().getColor(R.color.vod_main_kind_text_color);
        focusColor = unfocusedTextColor;
        // The adapter's own forwarder: it turns a focused kind white, then passes the event on.
        handler = new ItemHandler(this);
        selectedIndex = 0;
    }

    @Override
    public void addRvItemListener(ItemClickListener listener) {
        // Only one listener is kept: a later non-null one replaces the earlier; null is ignored.
        if (listener != null) {
            itemListener = listener;
        }
    }

    @Override
    public void release() {
        super.release();
        itemListener = null;
    }

    /** Focuses the kind at position (scrolling to it first when it is not laid out). */
    @Override
    protected void focus(SideMenuViewHolder holder, int position) {
        // selectedHolder and selectedIndex are recorded before the item is asked to take the
        // focus.
        selectedHolder = holder;
        selectedIndex = position;
        holder.labelView.setTextColor(Color.WHITE);
        holder.handleFocus(true);
    }

    public VODKind getKind(int position) {
        // Returns null, instead of throwing, for a position outside items or when items is null.
        try {
            return items.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public SideMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SideMenuViewHolder(inflater.inflate(R.layout.vod_main_pkind_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onBindViewHolder(SideMenuViewHolder holder, int position) {
        // A null kind shows an empty label.
        VODKind kind = items.get(position);
        holder.labelView.setText(kind == null ? "" : kind.getName());
        // a recycled view may still carry the highlight colour
        holder.labelView.setTextColor(Color.WHITE);
        forward(holder.itemView);
    }

    public static final class SideMenuViewHolder extends RecyclerView.ViewHolder {

        public TextView labelView;

        public SideMenuViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.main_pkind_name_v);
            // Falls back to the item view itself when the layout is a bare TextView; otherwise
            // labelView stays null and binding will throw.
            if (labelView == null && itemView instanceof TextView) {
                labelView = (TextView) itemView;
            }
        }

        /** Gives the item the focus. */
        public void handleFocus(boolean hasFocus) {
            ViewUtils.setFocusable(itemView, true, hasFocus);
        }
    }

    /** The one listener, as the list the item events go to. */
    @Override
    public List<ItemClickListener> getItemListeners() {
        // Returns null, not an empty list, when no listener is set.
        return itemListener == null ? null : Collections.singletonList(itemListener);
    }

    /** Forwards clicks, focus gains and key downs of the items to the adapter's listener; a focused kind turns white. */
    public static final class ItemHandler extends ItemForwarder {

        public ItemHandler(PKindAdapter adapter) {
            super(adapter);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only a gain recolours here; a loss leaves the colour as it is.
            if (adapter != null && hasFocus) {
                ((SideMenuViewHolder) adapter.getRecyclerView().getChildViewHolder(v)).labelView.setTextColor(Color.WHITE);
            }
            super.onFocusChange(v, hasFocus);
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Listeners get every key, MENU included, before the return value is decided.
            super.onKey(v, keyCode, event);
            // MENU opens the page menu here, so it is not passed on to the activity's voice key.
            return keyCode == KeyEvent.KEYCODE_MENU;
        }
    }
}
