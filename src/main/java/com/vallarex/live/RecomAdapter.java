/*
 * Drives a RecyclerView of TitleData rows, each showing the title's show name. It turns item
 * clicks, focus gains, key presses and long clicks into calls on registered
 * OnAdapterItemListeners. One instance of each listener class is created per adapter and attached
 * to every bound item view. Each forwards to sendEvent, which looks up the view's adapter position
 * and calls the matching listener method. The RecyclerView is captured in onAttachedToRecyclerView
 * and is dereferenced without a null check by scrolling, selection posting and event dispatch, so
 * the adapter must be attached first. loadDatas replaces the data and picks selIndex; release()
 * drops the data, listeners and back references.
 */
package com.vallarex.live;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.vallarex.AdapterFocusTask;
import com.rendara.listeners.OnAdapterItemListener;
import com.rendara.utils.MLog;
import com.rendara.utils.RecyclerViewAdapterItemEvent;
import com.rendara.utils.Utils;
import com.utils.AppMain;
import com.melmeria.db.datas.TitleData;

import java.util.ArrayList;
import java.util.List;

public class RecomAdapter extends RecyclerView.Adapter<RecomAdapter.MVHolder> {
    private static final String TAG = "RecomAdapter";

    private List<TitleData> chals = new ArrayList<>();
    /**
     * Index of the row to select after loadDatas, or -1 for none; getSelIndex reports -1 as 0.
     */
    private int selIndex;

    private RecyclerView recyclerView;


    /**
     * Set to null by release(); add, delete and sendEvent all treat null as an empty list.
     */
    private List<OnAdapterItemListener> onAdapterItemListeners = new ArrayList<>();
    /**
     * One shared instance of each listener serves all item views; each holds this adapter until
     * its own release() is called.
     */
    private MOnClickListener mOnClickListener = new MOnClickListener(this);
    private MOnFocusChangeListener mOnFocusChangeListener = new MOnFocusChangeListener(this);
    private MOnKeyListener mOnKeyListener = new MOnKeyListener(this);
    private MOnLongClickListener mOnLongClickListener = new MOnLongClickListener(this);

    public RecomAdapter(Context context) {
    }

    /**
     * 让指定位置的子项获得焦点
     */
    public static void handleFocusAt(RecomAdapter adapter, int position) {
        adapter.focusItem(position);
    }

    /**
     * 滚动到当前选中项
     */
    public static void scrollToSelection(RecomAdapter adapter) {
        adapter.scrollToSelectionInternal();
    }

    /**
     * Acts only when a holder for position is currently laid out; otherwise nothing happens.
     */
    private void focusItem(int position) {
        MVHolder myViewHolder = getViewHolder(position);
        if (myViewHolder != null) {
            myViewHolder.handleFocus(true);
        }
    }

    /**
     * Needs the adapter attached, because recyclerView is only set in onAttachedToRecyclerView.
     */
    private void scrollToSelectionInternal() {
        recyclerView.scrollToPosition(selIndex);
    }

    /**
     * 外部可以调用方法强制让子项获得焦点
     *
     * @param position
     */
    public void setSelection(int position) {
        // A holder exists only for positions currently laid out. For an off-screen position the
        // list scrolls there first, and the focus step is posted to the RecyclerView as an
        // AdapterFocusTask so it runs after the work already queued. Before attach nothing
        // happens.
        MVHolder viewHolder = getViewHolder(position);
        if (viewHolder == null) {
            if (recyclerView == null) {
                return;
            }
            recyclerView.scrollToPosition(position);
            recyclerView.post(new AdapterFocusTask(this, position, 2));
        } else {
            viewHolder.handleFocus(true);
        }
    }

    public int getSelIndex() {
        // Clamps the -1 left by loadDatas to 0, so "no current channel found" reads as the first
        // row.
        return Math.max(selIndex, 0);
    }

    public void setSelIndex(int selIndex) {
        this.selIndex = selIndex;
    }

    /**
     * Called by the four listener classes; keyEvent and keyCode matter only for KEYCODE. The
     * position comes from getChildAdapterPosition, which gives RecyclerView.NO_POSITION for a view
     * not tied to an adapter position, and listeners receive that value as is.
     */
    private void sendEvent(RecyclerViewAdapterItemEvent event, View view, KeyEvent keyEvent, int keyCode) {
        List<OnAdapterItemListener> adapterItemListeners = onAdapterItemListeners;
        int size = adapterItemListeners == null ? 0 : adapterItemListeners.size();
        OnAdapterItemListener listener = null;
        int position;
        for (int i = 0; i < size; i++) {
            listener = onAdapterItemListeners.get(i);
            position = recyclerView.getChildAdapterPosition(view);
            switch (event) {
                case SELECTED:
                    listener.onItemSelected(view, position);
                    break;
                case LONG_CLICK:
                    listener.onItemLongClick(view, position);
                    break;
                case CLICK:
                    listener.onItemClick(view, position);
                    break;
                case KEYCODE:
                    listener.onItemKeyCode(view, keyCode, keyEvent, position);
                    break;
            }
        }

    }

    /**
     * Ignores null and a listener already registered, so each is called at most once per event;
     * after release() this does nothing.
     */
    public void addAdapterItemListener(OnAdapterItemListener onAdapterItemListener) {
        if (onAdapterItemListeners != null) {
            if (onAdapterItemListener != null && !onAdapterItemListeners.contains(onAdapterItemListener)) {
                onAdapterItemListeners.add(onAdapterItemListener);
            }
        }
    }

    public void delAdapterItemListener(OnAdapterItemListener onAdapterItemListener) {
        if (onAdapterItemListeners != null) {
            if (onAdapterItemListener != null) {
                onAdapterItemListeners.remove(onAdapterItemListener);
            }
        }
    }

    public MVHolder getViewHolder(int position) {
        // Null before attach, and for any position without a laid-out holder, such as one scrolled
        // off screen.
        return recyclerView == null ? null : (MVHolder) recyclerView.findViewHolderForAdapterPosition(position);
    }

    /**
     * 主要处理逻辑，接口数据加载，默认获得焦点
     */
    public int loadDatas(List<TitleData> titles, int index) {
        // The old count is read before clearing so the removal notice covers every row that was
        // shown.
        int oldCount = getItemCount();
        chals.clear();
        notifyItemRangeRemoved(0, oldCount);
        // titles must not be null; its elements are added to the adapter's own list, so later
        // changes to the titles list itself do not show here.
        chals.addAll(titles);
        int itemCount = getItemCount();
        // Only a negative index selects anything. With rows present and a current channel set,
        // selIndex becomes that channel's position found by equals, or -1 if it is not in the
        // list; any index of 0 or more gives -1. For example, index -1 with curChal at position 4
        // gives 4.
        if (index < 0 && itemCount > 0 && AppMain.curChal != null) {
              selIndex = chals.indexOf(AppMain.curChal);
        } else {
            selIndex = -1;
        }
        notifyDataSetChanged();
        // The selection step is posted so it runs after the messages already queued on the
        // RecyclerView, behind the refresh just requested; it needs the adapter attached.
        if (selIndex >= 0) {
            // 这个地方刷新数据的时候选择对应的子项
            recyclerView.post(new TaskRunnable(this, 0));
        }
        return selIndex;
    }

    @Override
    public int getItemCount() {
        return chals == null ? 0 : chals.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Afterwards getItemCount returns 0, events are no longer forwarded, and views bound later get
     * null listeners. addAdapterItemListener can no longer register anything, so the adapter is
     * not reused.
     */
    public void release() {
        if (chals != null) {
            chals.clear();
            chals = null;
        }

        if (onAdapterItemListeners != null) {
            onAdapterItemListeners.clear();
            onAdapterItemListeners = null;
        }

        if (mOnKeyListener != null) {
            mOnKeyListener.release();
            mOnKeyListener = null;
        }

        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.release();
            mOnFocusChangeListener = null;
        }

        if (mOnClickListener != null) {
            mOnClickListener.release();
            mOnClickListener = null;
        }

        if (mOnLongClickListener != null) {
            mOnLongClickListener.release();
            mOnLongClickListener = null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MVHolder myViewHolder, int i) {
        myViewHolder.setData(chals.get(i));
        // Listeners are set on every bind, not only at creation, so a recycled view always carries
        // this adapter's current listener instances.
        myViewHolder.initAdapterListener(RecomAdapter.this);
    }

    @NonNull
    @Override
    public MVHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MVHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recom_item, viewGroup, false));
    }

    /**
     * Holds only the text view; focus styling goes through Utils.changeViewFocus on the whole item
     * view.
     */
    public static class MVHolder extends RecyclerView.ViewHolder {
        private TextView nameV;

        public MVHolder(@NonNull View itemView) {
            super(itemView);
            nameV = itemView.findViewById(R.id.recom_item_textv);
        }

        /**
         * 初始化子项监听事件，将子项逻辑处理都放置的Adapter
         */
        public void initAdapterListener(RecomAdapter adapter) {

            itemView.setOnClickListener(adapter.mOnClickListener);
            itemView.setOnFocusChangeListener(adapter.mOnFocusChangeListener);
            itemView.setOnKeyListener(adapter.mOnKeyListener);
            itemView.setOnLongClickListener(adapter.mOnLongClickListener);

        }

        /**
         * 只处理UI焦点
         */
        public void handleFocus(boolean hasFocus) {
            Utils.changeViewFocus(itemView, hasFocus, hasFocus);
        }

        public void setData(TitleData title) {
            if (title != null) {
                nameV.setText(title.getShowName());
            }
        }
    }

    /**
     * 子项所有点击事件都放置在外部类，方便在Adapter管理
     */
    public static class MOnClickListener implements View.OnClickListener {
        /**
         * Back reference cleared by release(); a click after that is logged and dropped.
         */
        private RecomAdapter hostCls;

        public MOnClickListener(RecomAdapter recomAdapter) {
            hostCls = recomAdapter;
        }

        @Override
        public void onClick(View v) {
            MLog.d(TAG, "onClick");
            if (hostCls == null) {
                return;
            }
            hostCls.sendEvent(RecyclerViewAdapterItemEvent.CLICK, v, null, -1);

        }

        public void release() {
            hostCls = null;
        }
    }

    /**
     * 子项所有获得焦点事件都放置在外部类，方便在Adapter管理
     */
    public static class MOnFocusChangeListener implements View.OnFocusChangeListener {

        private RecomAdapter hostCls;

        public MOnFocusChangeListener(RecomAdapter recomAdapter) {
            hostCls = recomAdapter;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hostCls == null) {
                return;
            }
            // Requires the recom_item root to be a ViewGroup with at least one child; that child's
            // selected state mirrors the focus. Only gaining focus is reported, as SELECTED.
            ViewGroup parent = (ViewGroup) v;
            View childAt = parent.getChildAt(0);
            childAt.setSelected(hasFocus);
            if (hasFocus) {
                hostCls.sendEvent(RecyclerViewAdapterItemEvent.SELECTED, v, null, -1);
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    /**
     * 子项所有按键事件都放置在外部类，方便在Adapter管理
     */
    public static class MOnKeyListener implements View.OnKeyListener {

        private RecomAdapter hostCls;

        public MOnKeyListener(RecomAdapter recomAdapter) {
            hostCls = recomAdapter;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (hostCls == null) {
                return false;
            }
            // Only ACTION_DOWN is forwarded, so one press is reported once and not again on key
            // up. Returning false leaves the event unconsumed, so normal focus movement still
            // happens.
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                hostCls.sendEvent(RecyclerViewAdapterItemEvent.KEYCODE, v, event, keyCode);
            }
            return false;
        }

        public void release() {
            hostCls = null;
        }
    }

    /**
     * 子项所有长点击事件都放置在外部类，方便在Adapter管理
     */
    public static class MOnLongClickListener implements View.OnLongClickListener {

        private RecomAdapter hostCls;

        public MOnLongClickListener(RecomAdapter recomAdapter) {
            hostCls = recomAdapter;
        }

        @Override
        public boolean onLongClick(View v) {
            MLog.d(TAG, "onLongClick " + v);
            if (hostCls != null) {
                hostCls.sendEvent(RecyclerViewAdapterItemEvent.LONG_CLICK, v, null, -1);
            }
            // Returns true even after release, consuming the long press so no click follows it.
            return true;
        }

        public void release() {
            hostCls = null;
        }
    }

    /**
     * Bounds-checked: with 3 rows, indexes 0 to 2 return titles while -1 and 3 return null; after
     * release() every index returns null.
     */
    public TitleData getItemObject(int index) {
        return index >= 0 && getItemCount() > index ? chals.get(index) : null;
    }


}
