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

    protected int position(View v) {
        RecyclerView rv = adapter.getRecyclerView();
        return rv == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(v);
    }

    private List<ItemClickListener> listeners(View v) {
        if (adapter == null || adapter.getItemListeners() == null || position(v) == RecyclerView.NO_POSITION) {
            return new ArrayList<>();
        }
        return new ArrayList<>(adapter.getItemListeners());
    }

    @Override
    public void onClick(View v) {
        for (ItemClickListener l : listeners(v)) {
            l.onItemClick(v, position(v));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) return;
        for (ItemClickListener l : listeners(v)) {
            l.onItemFocus(position(v));
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_UP) {
            for (ItemClickListener l : listeners(v)) {
                l.onItemKey(position(v), keyCode);
            }
        }
        return false;
    }
}
