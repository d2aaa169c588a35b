/*
 * Binds a list of TitleData rows into a RecyclerView of image-and-title items. It relays clicks,
 * long clicks, focus gains and key-down events from those items to registered
 * OnAdapterItemListener objects. Every bound item view gets the same four shared listener objects,
 * and each one calls back into sendEvent with the view. loadDatas replaces the rows and focuses a
 * chosen position; setSelection falls back to scrolling plus a posted AdapterFocusTask when that
 * row has no holder yet. release empties the adapter and detaches the shared listeners from it,
 * after which they ignore events.
 */
package com.vallarex;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.bumptech.glide.Glide;
import com.rendara.listeners.OnAdapterItemListener;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.RecyclerViewAdapterItemEvent;
import com.rendara.utils.Utils;
import com.melmeria.db.datas.TitleData;

import java.util.ArrayList;
import java.util.List;

public class RecomImgAdapter extends RecyclerView.Adapter<RecomImgAdapter.MVHolder> {
    private static final String TAG = RecomImgAdapter.class.getSimpleName();
    /**
     * The selected row as last stored. A negative value means no selection to loadDatas, and
     * getSelIndex reports it as 0.
     */
    private int selIndex;
    /**
     * Maps item views to adapter positions, finds holders and scrolls. It is set by the
     * constructor and nulled by release.
     */
    private RecyclerView recyclerView;
    private List<TitleData> chals = new ArrayList<>();
    private List<OnAdapterItemListener> onAdapterItemListeners = new ArrayList<>();
    /**
     * One instance of each listener is shared by every item view. Each instance holds this adapter
     * only until its own release is called.
     */
    private RecomImgAdapter.MOnClickListener mOnClickListener = new RecomImgAdapter.MOnClickListener(this);
    private RecomImgAdapter.MOnFocusChangeListener mOnFocusChangeListener = new RecomImgAdapter.MOnFocusChangeListener(this);
    private RecomImgAdapter.MOnKeyListener mOnKeyListener = new RecomImgAdapter.MOnKeyListener(this);
    private RecomImgAdapter.MOnLongClickListener mOnLongClickListener = new RecomImgAdapter.MOnLongClickListener(this);

    public int getSelIndex() {
        // Negative values clamp to zero, so a stored -1 reads back as 0.
        return Math.max(selIndex, 0);
    }

    public void setSelIndex(int selIndex) {
        this.selIndex = selIndex;
    }

    /**
     * Reached through focusItem from a posted AdapterFocusTask. If the row still has no bound
     * holder, the request is dropped without another retry.
     */
    private void focusAt(int position) {
        RecomImgAdapter.MVHolder mVHolder = getViewHolder(position);
        if (mVHolder != null)
            mVHolder.handleFocus(true);
    }

    private void sendEvent(RecyclerViewAdapterItemEvent recyclerViewAdapterItemEvent
            , View v, KeyEvent keyEvent, int keyCode) {
        int size = onAdapterItemListeners == null ? 0 : onAdapterItemListeners.size();
        for (int position = 0; position < size; position++) {
            OnAdapterItemListener listener = onAdapterItemListeners.get(position);
            // The position is read from the view when the event is dispatched rather than stored
            // at bind time, so it follows the row's current adapter position.
            int pos = recyclerView.getChildAdapterPosition(v);
            switch (recyclerViewAdapterItemEvent) {
                case SELECTED:
                    listener.onItemSelected(v, pos);
                    break;
                case CLICK:
                    listener.onItemClick(v, pos);
                    break;
                case LONG_CLICK:
                    listener.onItemLongClick(v, pos);
                    break;
                case KEYCODE:
                    listener.onItemKeyCode(v, keyCode, keyEvent, pos);
                    break;
            }
        }
    }

    public void addAdapterItemListener(OnAdapterItemListener adapterItemListener) {
        if (adapterItemListener == null)
            return;
        if (onAdapterItemListeners == null)
            return;
        // Listeners are matched with equals, and one already present is not added again, so each
        // listener is notified at most once per event.
        int position = onAdapterItemListeners.indexOf(adapterItemListener);
        if (position < 0)
            onAdapterItemListeners.add(adapterItemListener);
    }

    public void delAdapterItemListener(OnAdapterItemListener adapterItemListener) {
        if (adapterItemListener == null)
            return;
        if (onAdapterItemListeners == null)
            return;
        // A listener that was never added is ignored.
        int position = onAdapterItemListeners.indexOf(adapterItemListener);
        if (position >= 0)
            onAdapterItemListeners.remove(adapterItemListener);
    }

    public static class MOnClickListener implements View.OnClickListener {
        private RecomImgAdapter hostCls;

        public MOnClickListener(RecomImgAdapter mCls) {
            this.hostCls = mCls;
        }

        @Override
        public void onClick(View v) {
            MLog.d(TAG, "onClick");
            // After release, clicks are still logged but are no longer forwarded.
            if (hostCls == null)
                return;
            hostCls.sendEvent(RecyclerViewAdapterItemEvent.CLICK, v, null, -1);
        }

        public void release() {
            hostCls = null;
        }
    }

    public static class MOnFocusChangeListener implements View.OnFocusChangeListener {
        private RecomImgAdapter hostCls;

        public MOnFocusChangeListener(RecomImgAdapter mCls) {
            this.hostCls = mCls;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hostCls == null)
                return;
            // The item root must be a ViewGroup with at least two children; its second child's
            // selected state mirrors focus. Only gaining focus is forwarded, as SELECTED.
            ViewGroup vv = (ViewGroup) v;
            vv.getChildAt(1).setSelected(hasFocus);
            if (hasFocus)
                hostCls.sendEvent(RecyclerViewAdapterItemEvent.SELECTED, v, null, -1);
        }

        public void release() {
            hostCls = null;
        }
    }

    public static class MOnKeyListener implements View.OnKeyListener {
        private RecomImgAdapter hostCls;

        public MOnKeyListener(RecomImgAdapter mCls) {
            this.hostCls = mCls;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (hostCls == null)
                return false;
            // Only ACTION_DOWN is forwarded, so a key's ACTION_UP never reaches the listeners.
            // Returning false lets the view's default key handling still run.
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                hostCls.sendEvent(RecyclerViewAdapterItemEvent.KEYCODE, v, event, keyCode);
            return false;
        }

        public void release() {
            hostCls = null;
        }
    }

    public static class MOnLongClickListener implements View.OnLongClickListener {
        private RecomImgAdapter hostCls;

        public MOnLongClickListener(RecomImgAdapter mCls) {
            this.hostCls = mCls;
        }

        @Override
        public boolean onLongClick(View v) {
            MLog.d(TAG, "onLongClick " + v);
            // Returning true consumes the long press, even after release, so the view does not
            // also deliver a click for it.
            if (hostCls == null)
                return true;
            hostCls.sendEvent(RecyclerViewAdapterItemEvent.LONG_CLICK, v, null, -1);
            return true;
        }

        public void release() {
            hostCls = null;
        }
    }

    public int loadDatas(List<TitleData> chals, int selIndex) {
        // The old rows are announced as removed and the new rows as inserted, both starting at 0.
        // For example, 5 old rows and 3 new ones notify removal of 0..4, then insertion of 0..2.
        int lastCnt = getItemCount();
        this.chals.clear();
        notifyItemRangeRemoved(0, lastCnt);
        if (chals != null)
            this.chals.addAll(chals);
        lastCnt = getItemCount();
        this.selIndex = selIndex;
        notifyItemRangeInserted(0, lastCnt);
        // A negative selIndex skips focusing. The caller's value is returned as given, not the
        // clamped one.
        if (this.selIndex >= 0)
            setSelection(this.selIndex);
        return selIndex;
    }

    @Override
    public RecomImgAdapter.MVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecomImgAdapter.MVHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recom_img_vertical_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return chals == null ? 0 : chals.size();
    }

    @Override
    public void onBindViewHolder(RecomImgAdapter.MVHolder holder, int position) {
        // Listeners are reattached on every bind so that recycled views always carry this
        // adapter's shared listener objects.
        holder.setData(chals.get(position));
        holder.initAdapterListener(this);
    }

    public void release() {
        // Nulling the lists makes getItemCount return 0. Releasing each shared listener makes
        // views that still hold it ignore further events.
        recyclerView = null;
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

    public RecomImgAdapter(Context context, RecyclerView rvCnr) {
        super();
        this.recyclerView = rvCnr;
    }

    public RecomImgAdapter.MVHolder getViewHolder(int position) {
        if (recyclerView == null)
            return null;
        // Returns null when the position has no bound holder, for example a row that is off
        // screen.
        return (RecomImgAdapter.MVHolder) recyclerView.findViewHolderForAdapterPosition(position);
    }

    public void setSelection(int position) {
        RecomImgAdapter.MVHolder mVHolder = getViewHolder(position);
        // With no holder, the row is scrolled toward and mode 0 is posted so that focusAt tries
        // once more after the currently queued work.
        if (mVHolder == null) {
            if (recyclerView == null)
                return;
            recyclerView.scrollToPosition(position);
            recyclerView.post(new AdapterFocusTask(this, position, 0));
            return;
        }
        mVHolder.handleFocus(true);
    }

    public TitleData getItemObject(int position) {
        // Positions out of range, including -1, yield null instead of throwing.
        return position < 0 || getItemCount() <= position ? null : chals.get(position);
    }

    public static class MVHolder extends RecyclerView.ViewHolder {
        private TextView nameV;
        private ImageView imgV;

        public MVHolder(View itemView) {
            super(itemView);
            nameV = itemView.findViewById(R.id.recom_img_item_textv);
            imgV = itemView.findViewById(R.id.recom_img_img_textv);
        }

        public void initAdapterListener(RecomImgAdapter hostCls) {
            itemView.setOnClickListener(hostCls.mOnClickListener);
            itemView.setOnFocusChangeListener(hostCls.mOnFocusChangeListener);
            itemView.setOnKeyListener(hostCls.mOnKeyListener);
            itemView.setOnLongClickListener(hostCls.mOnLongClickListener);
        }

        public void setData(TitleData data) {
            // A null row returns early and leaves the holder's previous text and image unchanged.
            if (data == null)
                return;
            nameV.setText(data.getSrcText());
            // With a non-empty path, the current data host is prefixed directly, so host "h/" and
            // path "a.jpg" give "h/a.jpg". A null or empty path uses a fixed fallback URL instead,
            // and either result then goes through HostUtil.mapHost.
            String url = !TextUtils.isEmpty(data.getImg())
                    ? String.format("%s%s", HostUtil.Ins().getCurDataHost(), data.getImg())
                    : "http://www.baidu.com/unknown.jpg";
            // The linkvod drawable shows while the image loads and again if the load fails.
            Glide.with(imgV.getContext())
                    .load(HostUtil.mapHost(url))
                    .error(R.drawable.linkvod)
                    .placeholder(R.drawable.linkvod)
                    .into(imgV);
        }

        public void handleFocus(boolean hasFocus) {
            Utils.changeViewFocus(itemView, hasFocus, hasFocus);
        }
    }

    /**
     * A static bridge that lets AdapterFocusTask reach the private focusAt.
     */
    public static void focusItem(RecomImgAdapter adapter, int position) {
        adapter.focusAt(position);
    }
}
