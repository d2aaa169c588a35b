/*
 * Shows TitleData rows as image-and-title items in a RecyclerView using the vod item layout.
 * Shared listener objects turn each item's click, long click, focus gain and key-down into calls
 * on registered OnAdapterItemListener objects, each call carrying the view's adapter position.
 * loadDatas swaps the rows and then focuses a chosen one. If that row has no holder, setSelection
 * scrolls to it and posts AdapterFocusTask in mode 1 to try again later. release empties the data
 * and cuts the listeners off from the adapter.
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

public class VodRecomImgAdapter extends RecyclerView.Adapter<VodRecomImgAdapter.MVHolder> {
    private static final String TAG = VodRecomImgAdapter.class.getSimpleName();
    /**
     * A negative value means no selection; loadDatas skips focusing for it and getSelIndex reports
     * it as 0.
     */
    private int selIndex;
    /**
     * Used for position lookup, holder lookup and scrolling. It comes from the constructor and is
     * nulled by release.
     */
    private RecyclerView recyclerView;
    private List<TitleData> chals = new ArrayList<>();
    private List<OnAdapterItemListener> onAdapterItemListeners = new ArrayList<>();
    /**
     * All item views share these four instances, which are wired to each view in
     * initAdapterListener.
     */
    private MOnClickListener mOnClickListener = new MOnClickListener(this);
    private MOnFocusChangeListener mOnFocusChangeListener = new MOnFocusChangeListener(this);
    private MOnKeyListener mOnKeyListener = new MOnKeyListener(this);
    private MOnLongClickListener mOnLongClickListener = new MOnLongClickListener(this);

    public int getSelIndex() {
        // Clamps negative values, so -1 reads back as 0.
        return Math.max(selIndex, 0);
    }

    public void setSelIndex(int selIndex) {
        this.selIndex = selIndex;
    }

    /**
     * Runs from a posted AdapterFocusTask through focusItem. A row that is still unbound is simply
     * not focused.
     */
    private void focusAt(int position) {
        MVHolder mVHolder = getViewHolder(position);
        if (mVHolder != null)
            mVHolder.handleFocus(true);
    }

    private void sendEvent(RecyclerViewAdapterItemEvent recyclerViewAdapterItemEvent
            , View v, KeyEvent keyEvent, int keyCode) {
        int size = onAdapterItemListeners == null ? 0 : onAdapterItemListeners.size();
        for (int position = 0; position < size; position++) {
            OnAdapterItemListener listener = onAdapterItemListeners.get(position);
            // Each listener receives the position read from the view at dispatch time, so it
            // matches where the row sits now.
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
        // Duplicates, judged by equals, are not added, so a listener is called once per event.
        if (!onAdapterItemListeners.contains(adapterItemListener))
            onAdapterItemListeners.add(adapterItemListener);
    }

    public void delAdapterItemListener(OnAdapterItemListener adapterItemListener) {
        if (adapterItemListener == null)
            return;
        if (onAdapterItemListeners == null)
            return;
        // List.remove(Object) drops the first equal entry and does nothing if none is present.
        onAdapterItemListeners.remove(adapterItemListener);
    }

    public static class MOnClickListener implements View.OnClickListener {
        private VodRecomImgAdapter hostCls;

        public MOnClickListener(VodRecomImgAdapter mCls) {
            this.hostCls = mCls;
        }

        @Override
        public void onClick(View v) {
            MLog.d(TAG, "onClick");
            // A released listener only logs the click.
            if (hostCls == null)
                return;
            hostCls.sendEvent(RecyclerViewAdapterItemEvent.CLICK, v, null, -1);
        }

        public void release() {
            hostCls = null;
        }
    }

    public static class MOnFocusChangeListener implements View.OnFocusChangeListener {
        private VodRecomImgAdapter hostCls;

        public MOnFocusChangeListener(VodRecomImgAdapter mCls) {
            this.hostCls = mCls;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hostCls == null)
                return;
            // The item root is cast to ViewGroup, and its second child's selected state follows
            // focus. Losing focus updates that child but sends no event.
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
        private VodRecomImgAdapter hostCls;

        public MOnKeyListener(VodRecomImgAdapter mCls) {
            this.hostCls = mCls;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (hostCls == null)
                return false;
            // Forwarding only ACTION_DOWN keeps key-up events away from the listeners. The false
            // return leaves the key to the view's normal handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                hostCls.sendEvent(RecyclerViewAdapterItemEvent.KEYCODE, v, event, keyCode);
            return false;
        }

        public void release() {
            hostCls = null;
        }
    }

    public static class MOnLongClickListener implements View.OnLongClickListener {
        private VodRecomImgAdapter hostCls;

        public MOnLongClickListener(VodRecomImgAdapter mCls) {
            this.hostCls = mCls;
        }

        @Override
        public boolean onLongClick(View v) {
            MLog.d(TAG, "onLongClick " + v);
            // The long press is consumed with true whether or not the listener was released, so no
            // click follows it.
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
        // The removal of all old rows from 0 is announced before the new list is copied in.
        int lastCnt = getItemCount();
        this.chals.clear();
        notifyItemRangeRemoved(0, lastCnt);
        // A null list leaves the adapter empty.
        if (chals != null)
            this.chals.addAll(chals);
        getItemCount();
        this.selIndex = selIndex;
        // After the range removal, notifyDataSetChanged asks the RecyclerView to rebind every row
        // instead of announcing specific insertions.
        notifyDataSetChanged();
        // Only a non-negative index is focused, and the argument is returned unchanged.
        if (this.selIndex >= 0)
            setSelection(this.selIndex);
        return selIndex;
    }

    @Override
    public VodRecomImgAdapter.MVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MVHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vod_recom_img_vertical_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return chals == null ? 0 : chals.size();
    }

    @Override
    public void onBindViewHolder(MVHolder holder, int position) {
        // Listeners are set on every bind so that recycled views keep pointing at this adapter's
        // shared instances.
        holder.setData(chals.get(position));
        holder.initAdapterListener(this);
    }

    public void release() {
        // Once the lists are nulled getItemCount returns 0, and released listeners ignore later
        // events from views that still hold them.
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

    public VodRecomImgAdapter(Context context, RecyclerView rvCnr) {
        super();
        this.recyclerView = rvCnr;
    }

    public MVHolder getViewHolder(int position) {
        if (recyclerView == null)
            return null;
        // Returns null when no holder is currently bound at that position.
        return (MVHolder) recyclerView.findViewHolderForAdapterPosition(position);
    }

    public void setSelection(int position) {
        MVHolder mVHolder = getViewHolder(position);
        // For an unbound row, this scrolls and posts mode 1 of AdapterFocusTask; that runs focusAt
        // once, after the currently queued work.
        if (mVHolder == null) {
            if (recyclerView == null)
                return;
            recyclerView.scrollToPosition(position);
            recyclerView.post(new AdapterFocusTask(this, position, 1));
            return;
        }
        mVHolder.handleFocus(true);
    }

    public TitleData getItemObject(int position) {
        // Returns null for any position below 0 or at or beyond the item count.
        return position < 0 || getItemCount() <= position ? null : chals.get(position);
    }

    public static class MVHolder extends RecyclerView.ViewHolder {
        private TextView nameV;
        private ImageView imgV;

        public MVHolder(View itemView) {
            super(itemView);
            nameV = itemView.findViewById(R.id.vod_recom_img_item_textv);
            imgV = itemView.findViewById(R.id.vod_recom_img_img_textv);
        }

        public void initAdapterListener(VodRecomImgAdapter hostCls) {
            itemView.setOnClickListener(hostCls.mOnClickListener);
            itemView.setOnFocusChangeListener(hostCls.mOnFocusChangeListener);
            itemView.setOnKeyListener(hostCls.mOnKeyListener);
            itemView.setOnLongClickListener(hostCls.mOnLongClickListener);
        }

        public void setData(TitleData data) {
            // A null row leaves the holder's existing text and image as they were.
            if (data == null)
                return;
            nameV.setText(data.getSrcText());
            // A non-empty image path is appended to the current data host, so "h/" plus "a.jpg"
            // becomes "h/a.jpg". An empty path uses a fixed fallback URL, and both results are
            // passed through HostUtil.mapHost.
            String url = !TextUtils.isEmpty(data.getImg())
                    ? String.format("%s%s", HostUtil.Ins().getCurDataHost(), data.getImg())
                    : "http://www.baidu.com/unknown.jpg";
            // The linkvod drawable serves both as the loading placeholder and as the error image.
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
     * Gives AdapterFocusTask access to the private focusAt.
     */
    public static void focusItem(VodRecomImgAdapter adapter, int position) {
        adapter.focusAt(position);
    }
}
