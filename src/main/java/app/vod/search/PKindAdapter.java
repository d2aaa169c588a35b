package app.vod.search;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.models.vod.datas.VODKind;

import java.util.List;

import listener.ItemClickListener;
import utils.ViewUtils;

/**
 * Adapter of the top-level kind list (left side of the VOD main page). items must hold at least
 * itemCount entries. The focused kind is white; while the focus is in another pane the selected
 * kind keeps the highlight colour. Item events go to itemListener: a focus selects the kind.
 */
public final class PKindAdapter extends RecyclerView.Adapter<PKindAdapter.SideMenuViewHolder> {

    public RecyclerView recyclerView;
    public ViewGroup parent;
    public LayoutInflater inflater;
    public List<VODKind> items;
    public int itemCount;
    public int selectedIndex;
    public SideMenuViewHolder selectedHolder;
    public ItemClickListener itemListener;
    /** Colour of the selected kind while the list has no focus. */
    public int unfocusedTextColor;
    /** The same colour, used when the selection is restored without focus. */
    public int focusColor;

    public ItemHandler handler;

    public PKindAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        parent = (ViewGroup) recyclerView.getParent();
        inflater = LayoutInflater.from(recyclerView.getContext());
        unfocusedTextColor = recyclerView.getContext().getResources().getColor(R.color.vod_main_kind_text_color);
        focusColor = unfocusedTextColor;
        handler = new ItemHandler(this);
        selectedIndex = 0;
    }

    public void addRvItemListener(ItemClickListener listener) {
        if (listener != null) {
            itemListener = listener;
        }
    }

    /** Cuts the item views' listeners from this adapter; later events are dropped. */
    public void release() {
        if (handler != null) {
            handler.adapter = null;
            handler = null;
        }
        itemListener = null;
    }

    /** Focuses the kind at position (scrolling to it first when it is not laid out). */
    public void setSelection(final int position) {
        if (position < 0 || position >= itemCount || recyclerView == null) {
            return;
        }
        selectedHolder = (SideMenuViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (selectedHolder == null) {
            recyclerView.scrollToPosition(position);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView == null) {
                        return;
                    }
                    selectedHolder = (SideMenuViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                    if (selectedHolder != null) {
                        selectedIndex = position;
                        selectedHolder.labelView.setTextColor(Color.WHITE);
                        selectedHolder.handleFocus(true);
                    }
                }
            });
        } else {
            selectedIndex = position;
            selectedHolder.labelView.setTextColor(Color.WHITE);
            selectedHolder.handleFocus(true);
        }
    }

    public VODKind getKind(int position) {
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
        VODKind kind = items.get(position);
        holder.labelView.setText(kind == null ? "" : kind.getName());
        // a recycled view may still carry the highlight colour
        holder.labelView.setTextColor(Color.WHITE);
        holder.itemView.setOnClickListener(handler);
        holder.itemView.setOnFocusChangeListener(handler);
        holder.itemView.setOnKeyListener(handler);
    }

    public static final class SideMenuViewHolder extends RecyclerView.ViewHolder {

        public TextView labelView;

        public SideMenuViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.main_pkind_name_v);
            if (labelView == null && itemView instanceof TextView) {
                labelView = (TextView) itemView;
            }
        }

        /** Gives the item the focus. */
        public void handleFocus(boolean hasFocus) {
            ViewUtils.requestFocus(itemView, true, hasFocus);
        }
    }

    /** Forwards clicks, focus gains and key downs of the items to the adapter's listener. */
    public static final class ItemHandler implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

        public PKindAdapter adapter;

        public ItemHandler(PKindAdapter adapter) {
            this.adapter = adapter;
        }

        private int position(View v) {
            return adapter.recyclerView == null ? RecyclerView.NO_POSITION : adapter.recyclerView.getChildAdapterPosition(v);
        }

        @Override
        public void onClick(View v) {
            if (adapter == null || adapter.itemListener == null) {
                return;
            }
            int pos = position(v);
            if (pos != RecyclerView.NO_POSITION) {
                adapter.itemListener.onItemClick(v, pos);
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (adapter == null) {
                return;
            }
            if (hasFocus) {
                ((SideMenuViewHolder) adapter.recyclerView.getChildViewHolder(v)).labelView.setTextColor(Color.WHITE);
                int pos = position(v);
                if (pos != RecyclerView.NO_POSITION && adapter.itemListener != null) {
                    adapter.itemListener.onItemFocus(pos);
                }
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_UP && adapter != null && adapter.itemListener != null) {
                int pos = position(v);
                if (pos != RecyclerView.NO_POSITION) {
                    adapter.itemListener.onItemKey(pos, keyCode);
                }
            }
            // MENU opens the page menu here, so it is not passed on to the activity's voice key.
            return keyCode == KeyEvent.KEYCODE_MENU;
        }
    }
}
