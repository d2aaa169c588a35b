package app.vod.search;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import listener.ItemClickListener;

/**
 * Forwards clicks, focus gains and key downs of a list's items to the list's ItemClickListeners.
 * A list that does more on an item event extends it and calls on to it.
 */
public class ItemForwarder implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
    /** The list whose item events are forwarded; null once it is released. */
    public interface Host {
        RecyclerView getRecyclerView();

        List<ItemClickListener> getItemListeners();
    }

    public Host adapter;

    public ItemForwarder(Host adapter) {
        this.adapter = adapter;
    }

    /** The item's position in the list; NO_POSITION once released or when the view is not in it. */
    protected int position(View v) {
        RecyclerView rv = adapter == null ? null : adapter.getRecyclerView();
        // A released forwarder, or a view outside the list, gives NO_POSITION, and then no
        // listener is told.
        return rv == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(v);
    }

    /** A copy of the listeners to tell of an event at pos; none without a position. */
    private List<ItemClickListener> listeners(int pos) {
        if (adapter == null || adapter.getItemListeners() == null || pos == RecyclerView.NO_POSITION) {
            return new ArrayList<>();
        }
        // A copy is used so that a listener may add or remove listeners while the event is being
        // sent.
        return new ArrayList<>(adapter.getItemListeners());
    }

    @Override
    public void onClick(View v) {
        int pos = position(v);
        for (ItemClickListener l : listeners(pos)) {
            l.onItemClick(v, pos);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only focus gains are forwarded, never losses.
        if (!hasFocus) return;
        int pos = position(v);
        for (ItemClickListener l : listeners(pos)) {
            l.onItemFocus(pos);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Downs and key repeats are forwarded, so a held key calls onItemKey again on each repeat.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            int pos = position(v);
            for (ItemClickListener l : listeners(pos)) {
                l.onItemKey(pos, keyCode);
            }
        }
        // The key is never consumed, so the view and the activity still handle it.
        return false;
    }
}
