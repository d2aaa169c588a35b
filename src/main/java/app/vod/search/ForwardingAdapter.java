package app.vod.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import listener.ItemClickListener;
import utils.ViewUtils;

/**
 * A VOD list adapter whose item views send their clicks, focus gains and key downs through handler
 * to its ItemClickListeners. It is built on its list (parent and inflater then come from it) or
 * takes the list it is attached to.
 */
public abstract class ForwardingAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements ItemForwarder.Host {

    public RecyclerView recyclerView;
    public ViewGroup parent;
    public LayoutInflater inflater;

    public ArrayList<ItemClickListener> listeners = new ArrayList<>();
    /**
     * Subclasses that do more on item events replace this in their constructor, before any view is
     * bound.
     */
    public ItemForwarder handler = new ItemForwarder(this);

    /**
     * Here recyclerView is set only on attach, and parent and inflater stay null. Subclasses built
     * this way inflate from the parent passed to onCreateViewHolder.
     */
    protected ForwardingAdapter() {
    }

    protected ForwardingAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The list must already sit in a ViewGroup. Without a parent, parent stays null.
        parent = (ViewGroup) recyclerView.getParent();
        inflater = LayoutInflater.from(recyclerView.getContext());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public void addRvItemListener(ItemClickListener listener) {
        // Duplicates are ignored. After release the list is null and additions are dropped.
        if (listener != null && listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void delRvItemListener(ItemClickListener listener) {
        if (listener != null && listeners != null) {
            listeners.remove(listener);
        }
    }

    /** Cuts the item views' listeners from this adapter; later events are dropped. */
    public void release() {
        if (handler != null) {
            // Views already bound still hold this forwarder. With its adapter cleared, their
            // events find no position and reach no listener.
            handler.adapter = null;
            handler = null;
        }
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    /** Sends the clicks, focus changes and key downs of a bound item view to handler. */
    protected void forward(View itemView) {
        // This is set on every bind, so a recycled view always uses the current forwarder.
        itemView.setOnClickListener(handler);
        itemView.setOnFocusChangeListener(handler);
        itemView.setOnKeyListener(handler);
    }

    /** The holder at position, null while it is not laid out (or without a list). */
    @SuppressWarnings("unchecked")
    protected VH holderAt(int position) {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        return recyclerView == null ? null : (VH) recyclerView.findViewHolderForAdapterPosition(position);
    }

    /** Focuses the item at position (scrolling to it first when needed). */
    public void setSelection(final int position) {
        if (position < 0 || position >= getItemCount() || recyclerView == null) {
            return;
        }
        VH holder = holderAt(position);
        if (holder == null) {
            // The lookup is posted so it runs after the scroll's layout. If the item still has no
            // holder, nothing is focused.
            recyclerView.scrollToPosition(position);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    VH h = holderAt(position);
                    if (h != null) {
                        focus(h, position);
                    }
                }
            });
        } else {
            focus(holder, position);
        }
    }

    /** Gives the item at position the focus; a list that keeps the focused position records it first. */
    protected void focus(VH holder, int position) {
        ViewUtils.setFocusable(holder.itemView, true, true);
    }

    /** Updates the marks of the items on screen without rebinding them (the focus stays put). */
    @SuppressWarnings("unchecked")
    protected void refreshMarks() {
        if (recyclerView == null) {
            // Without a list there are no children to walk, so everything is rebound.
            notifyDataSetChanged();
            return;
        }
        // Only attached children are walked. Items off screen get their marks when they are bound.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int pos = recyclerView.getChildAdapterPosition(child);
            // Children that are being removed or are not yet placed have no position and are
            // skipped.
            if (pos != RecyclerView.NO_POSITION) {
                mark((VH) recyclerView.getChildViewHolder(child), pos);
            }
        }
    }

    /** Sets the marks of the item at position, when it is bound and from refreshMarks. */
    protected void mark(VH holder, int position) {
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public List<ItemClickListener> getItemListeners() {
        return listeners;
    }

    /** An item with one label. */
    public static class LabelHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public LabelHolder(View itemView, int labelId) {
            super(itemView);
            label = itemView.findViewById(labelId);
        }
    }
}
