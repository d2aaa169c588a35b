/*
 * Binds a list of VODKind entries to a RecyclerView of SuperTextView labels and routes each item's
 * click, focus-gain and key-down events to the registered ItemClickListener objects, together with
 * the item's adapter position. The constructor creates one click, one focus and one key listener,
 * and every bound item shares them; each holds a back-reference to the adapter and does nothing
 * once releaseListeners clears it. selectedIndex tracks the selected item: setSelection moves
 * focus to it, scrolling first when it has no holder; highlightSelected recolours it with
 * focusColor; resumeFocus restores white text and focuses it again on a posted task. Callers must
 * keep itemCount and kinds in step, because RecyclerView sizes the list from itemCount while
 * binding reads kinds.
 */
package app.vod.search;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.coorchice.library.SuperTextView;
import com.rendara.utils.MLog;
import com.models.vod.datas.VODKind;

import java.util.ArrayList;
import java.util.List;

import listener.ItemClickListener;
import utils.ViewUtils;

public final class ChildKindAdapter extends RecyclerView.Adapter {

    public RecyclerView recyclerView;
    /**
     * Parent of the RecyclerView, read once in the constructor; FocusOrSelectTask checks its
     * descendant focusability to choose between highlighting and focusing.
     */
    public ViewGroup parent;
    /**
     * Holder found by the last setSelection lookup; it is null when the item had no laid-out view
     * at that moment.
     */
    public KindHolder selectedHolder;
    public LayoutInflater inflater;
    /**
     * Adapter position read by highlightSelected and resumeFocus; setSelection updates it only
     * once it finds a holder for the position.
     */
    public int selectedIndex;
    /**
     * Size reported to RecyclerView, set by callers and never derived from kinds here; it must not
     * exceed kinds.size() or binding throws.
     */
    public int itemCount;
    /**
     * Text colour applied by highlightSelected, resolved once from resources.
     */
    public int focusColor;

    public KindClickListener clickListener;
    public KindFocusListener focusListener;
    public KindKeyListener keyListener;

    /**
     * Registered ItemClickListener objects; addRvItemListener rejects duplicates.
     */
    public ArrayList listeners;
    /**
     * Equals listeners.size() as long as the list is changed only through addRvItemListener and
     * delRvItemListener; the dispatch loops run up to this count.
     */
    public int listenerCount;

    public List<VODKind> kinds;

    public ChildKindAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The cast needs the RecyclerView's parent to be a ViewGroup; a null parent is stored as
        // null and only fails later, when a task reads its focusability.
        parent = (ViewGroup) recyclerView.getParent();
        inflater = LayoutInflater.from(this.recyclerView.getContext());
        releaseListeners();
        // One instance of each listener is shared by every item view this adapter binds.
        clickListener = new KindClickListener(this);
        keyListener = new KindKeyListener(this);
        focusListener = new KindFocusListener(this);
        listeners = new ArrayList();
        focusColor = this.recyclerView.getContext().getResources().getColor(R.color.vod_main_kind_text_color);
    }


    /**
     * Forwards a click on an item view to each registered listener, with the view and its adapter
     * position.
     */
    public static final class KindClickListener implements View.OnClickListener {

        public ChildKindAdapter adapter;

        public KindClickListener(ChildKindAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onClick(View v) {
            // adapter is null after releaseListeners, which turns this listener into a no-op for
            // views that still hold it.
            if (adapter == null) {
                return;
            }
            // Any exception thrown by a listener is swallowed and skips the remaining listeners
            // for this event.
            try {
                // A view that is no longer attached to the adapter yields RecyclerView.NO_POSITION
                // (-1), which is passed on unchanged.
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
     * Notifies listeners only when an item gains focus; losing focus is ignored.
     */
    public static final class KindFocusListener implements View.OnFocusChangeListener {

        public ChildKindAdapter adapter;

        public KindFocusListener(ChildKindAdapter adapter) {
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

    public static final class KindKeyListener implements View.OnKeyListener {

        public ChildKindAdapter adapter;

        public KindKeyListener(ChildKindAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            // Key-up events are not forwarded. Returning false leaves keys unconsumed so focus can
            // still move; MENU opens the page menu here, so it is not passed on to the voice key.
            if (event.getAction() != KeyEvent.ACTION_UP && adapter != null) {
                try {
                    int position = adapter.recyclerView.getChildAdapterPosition(v);
                    int length = adapter.listenerCount;
                    for (int i = 0; i < length; i ++) {
                        ((ItemClickListener) adapter.listeners.get(i)).onItemKey(position, keyCode);
                    }
                } catch (Exception e) {
                }
            }
            // Both the down and the up event of KEYCODE_MENU are consumed; every other key returns
            // false.
            return keyCode == KeyEvent.KEYCODE_MENU;
        }
    }

    /**
     * The item's root view is itself the SuperTextView label, so the item layout must have a
     * SuperTextView at its root.
     */
    public static final class KindHolder extends RecyclerView.ViewHolder {

        public SuperTextView label;

        public KindHolder(View itemView) {
            super(itemView);
            label = (SuperTextView) itemView;
        }

        /**
         * Hands the label to ViewUtils.setFocusable with both flags true; setSelection and
         * HandleFocusTask call it to put focus on the item.
         */
        public final void handleFocus(boolean hasFocus) {
            ViewUtils.setFocusable(label, true, true);
        }
    }

    /**
     * Adds a listener unless it is null or already present by equals, so adding the same listener
     * twice leaves one entry and listenerCount stays equal to the list size.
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
     * Removes a listener that is present and decrements listenerCount; an absent or null listener
     * changes nothing, so the count is never decremented twice.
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

    /**
     * Recolours the label at selectedIndex with focusColor without moving focus; FocusOrSelectTask
     * uses it while the parent blocks descendant focus. Nothing happens if that position has no
     * holder, for example when it is scrolled off screen.
     */
    public final void highlightSelected() {
        MLog.d("b", "marketFocusV selIndex " + selectedIndex);
        KindHolder holder = (KindHolder) recyclerView.findViewHolderForAdapterPosition(selectedIndex);
        if (holder != null) {
            holder.label.setTextColor(focusColor);
        }
    }

    public final void releaseListeners() {
        //移除监听器,控制监听方法空转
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
    }

    /**
     * Resets the selected label to white and focuses it through a posted HandleFocusTask, so the
     * focus call runs after the current message has finished rather than inside it.
     */
    public final void resumeFocus() {
        MLog.d("b", "resumeFocusV selIndex " + selectedIndex);
        KindHolder holder = (KindHolder) recyclerView.findViewHolderForAdapterPosition(selectedIndex);
        if (holder != null) {
            holder.label.setTextColor(Color.WHITE);
            holder.label.post(new HandleFocusTask(holder));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView attaches the view itself.
        return new KindHolder(inflater.inflate(R.layout.vod_main_ckind_item, parent, false));
    }

    @Override
    public final int getItemCount() {
        return itemCount;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        KindHolder holder = (KindHolder) viewHolder;
        String name = kinds.get(position).getName();
        holder.label.setText(name);
        // Every rebind resets the colour to white, so a highlight from highlightSelected lasts
        // only until the holder is bound again.
        holder.label.setTextColor(Color.WHITE);
        if (holder.itemView != null) {
            // Listeners are set on each bind because holders are recycled between positions; the
            // shared listeners look up the position when an event arrives, so no position is
            // captured here.
            holder.itemView.setOnClickListener(clickListener);
            holder.itemView.setOnFocusChangeListener(focusListener);
            holder.itemView.setOnKeyListener(keyListener);
        }
    }

    /**
     * Positions outside 0..itemCount-1 are ignored. If the item has no view yet, the list scrolls
     * to it and a posted runnable repeats the lookup; selectedIndex changes only when a holder is
     * found, so it keeps its old value if the retry finds none too. Example: with 20 items of
     * which 0–7 are laid out, setSelection(12) scrolls the list and focuses item 12 inside the
     * runnable.
     */
    public final void setSelection(int position) {
        if (position < 0 || position >= itemCount) {
            return;
        }
        selectedHolder = (KindHolder) this.recyclerView.findViewHolderForAdapterPosition(position);
        if (selectedHolder == null) {
            recyclerView.scrollToPosition(position);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    selectedHolder = (KindHolder) recyclerView.findViewHolderForAdapterPosition(position);
                    if (selectedHolder != null) {
                        selectedIndex = position;
                        selectedHolder.handleFocus(true);
                    }
                }
            });
        } else {
            selectedIndex = position;
            selectedHolder.handleFocus(true);
        }
    }

    /**
     * Returns null instead of throwing when kinds is null or the position is out of range, because
     * every exception is caught.
     */
    public final VODKind getKind(int position) {
        try {
            return kinds.get(position);
        } catch (Exception e) {
            return null;
        }
    }
}
