/*
 * Shows an on-screen keyboard from the keys array in a RecyclerView; the entries "del" and "empty"
 * appear as drawables and every other entry as text. Click, focus-gain and key-down events on each
 * key view go to the registered ItemClickListener objects with the key's adapter position.
 * fullKeyboard picks the layout for every key, and that layout id is handed to RecyclerView as the
 * view type. One instance of each listener is shared by all key views, and itemCount, not
 * keys.length, sets the size the list reports.
 */
package app.vod.search;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.coorchice.library.SuperTextView;

import java.util.ArrayList;

import listener.ItemClickListener;
import utils.ViewUtils;

public final class KeyAdapter extends RecyclerView.Adapter {

    public RecyclerView recyclerView;
    public KeyHolder selectedHolder;
    public LayoutInflater inflater;
    /**
     * Selects the full or the T9 key layout for every position; see getItemViewType.
     */
    public boolean fullKeyboard;
    public int selectedIndex;
    /**
     * Reported to RecyclerView; it must not exceed keys.length or onBindViewHolder throws
     * ArrayIndexOutOfBoundsException.
     */
    public int itemCount;

    public KeyClickListener clickListener;
    public KeyFocusListener focusListener;
    public KeyKeyListener keyListener;

    public ArrayList listeners;
    public int listenerCount;

    /**
     * Key labels by position; "del" and "empty" are matched exactly as special keys.
     */
    public String[] keys;

    public KeyAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        inflater = LayoutInflater.from(recyclerView.getContext());
        if (clickListener != null) {
            clickListener.adapter = null;
            clickListener = null;
        }
        if (keyListener != null) {
            keyListener.adapter = null;
            keyListener = null;
        }
        if (focusListener != null) {
            focusListener.adapter = null;
            focusListener = null;
        }
        clickListener = new KeyClickListener(this);
        keyListener = new KeyKeyListener(this);
        focusListener = new KeyFocusListener(this);
        listeners = new ArrayList();
    }


    /**
     * Forwards a click on a key view to each listener; an exception is swallowed and ends dispatch
     * for that click.
     */
    public static final class KeyClickListener implements View.OnClickListener {

        public KeyAdapter adapter;

        public KeyClickListener(KeyAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onClick(View v) {
            if (this.adapter == null) {
                return;
            }
            try {
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                int length = adapter.listenerCount;
                for (int i = 0; i < length; i ++) {
                    ((ItemClickListener) adapter.listeners.get(i)).onItemClick(v, position);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Notifies listeners only when a key gains focus.
     */
    public static final class KeyFocusListener implements View.OnFocusChangeListener {

        public KeyAdapter adapter;

        public KeyFocusListener(KeyAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            if (adapter == null) {
                return;
            }
            if (hasFocus) {
                try {
                    int position = adapter.recyclerView.getChildAdapterPosition(v);
                    int length = adapter.listenerCount;
                    for (int i = 0; i < length; i ++) {
                        ((ItemClickListener) adapter.listeners.get(i)).onItemFocus(position);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    public static final class KeyKeyListener implements View.OnKeyListener {

        public KeyAdapter adapter;

        public KeyKeyListener(KeyAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_UP && this.adapter != null) {
                try {
                    int position = adapter.recyclerView.getChildAdapterPosition(v);
                    int length = adapter.listenerCount;
                    for (int i = 0; i < length; i ++) {
                        ((ItemClickListener) adapter.listeners.get(i)).onItemKey(position, keyCode);
                    }
                } catch (Exception e) {
                }
            }
            // Never consumes the event, so the framework's own key handling, such as moving focus,
            // still runs after the listeners.
            return false;
        }
    }

    /**
     * Plain holder; binding casts itemView to SuperTextView, so both key layouts need a
     * SuperTextView at their root.
     */
    public static final class KeyHolder extends RecyclerView.ViewHolder {

        public KeyHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Ignores null and duplicate listeners, so listenerCount stays equal to the list size.
     */
    public void addRvItemListener(ItemClickListener listener) {
        if (listener == null || listeners == null) {
            return;
        }
        if (listeners.indexOf(listener) < 0) {
            listeners.add(listener);
            listenerCount ++;
        }
    }

    /**
     * Removes a listener only if present, so listenerCount cannot be decremented twice for one
     * listener.
     */
    public void delRvItemListener(ItemClickListener listener) {
        if (listener == null || listeners == null) {
            return;
        }
        if (listeners.indexOf(listener) >= 0) {
            listeners.remove(listener);
            listenerCount --;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType, so it is inflated
        // directly.
        return new KeyHolder(inflater.inflate(viewType, parent, false));
    }

    @Override
    public final int getItemCount() {
        return itemCount;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        KeyHolder holder = (KeyHolder) viewHolder;
        String key = keys[position];
        SuperTextView stv = (SuperTextView) holder.itemView;
        // Example: keys {"1", "del"} bind "1" as text with the drawable hidden and "del" with the
        // backspace drawable shown.
        if (key.equals("del")) {
            stv.setShowState(true);
            stv.setDrawable(R.drawable.search_backspace);
        } else if (key.equals("empty")) {
            stv.setShowState(true);
            stv.setDrawable(R.drawable.search_clear);
        } else {
            // The drawable must be hidden again because a recycled holder may have shown one for a
            // special key.
            stv.setShowState(false);
            stv.setText(key);
        }
        // Listeners are set on every bind because holders move between positions; the position is
        // resolved when an event arrives.
        holder.itemView.setOnClickListener(clickListener); holder.itemView.setOnFocusChangeListener(focusListener);
        holder.itemView.setOnKeyListener(keyListener);
    }

    @Override
    public final int getItemViewType(int position) {
        // Returns the same layout id for every position; switching fullKeyboard produces a
        // different type, so holders inflated with the other layout are not reused for it.
        return fullKeyboard ? R.layout.vod_search_key_full_item : R.layout.vod_search_key_t9_item;
    }

    /**
     * Works on the first key when the list is not empty. If that key has no holder, the list
     * scrolls there and SelectKeyTask retries after a post; selectedIndex is set only once a
     * holder is found.
     */
    public final void setSelection(int position) {
        if (itemCount > 0) {
            selectedHolder = (KeyHolder) recyclerView.findViewHolderForAdapterPosition(0);
            if (selectedHolder == null) {
                recyclerView.scrollToPosition(0);
                recyclerView.post(new SelectKeyTask(this));
            } else {
                selectedIndex = 0;
                ViewUtils.setFocusable(selectedHolder.itemView, true, true);
            }
        }
    }
}
