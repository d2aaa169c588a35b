/*
 * Feeds a list of titles into a RecyclerView as image-and-name items and relays item events to
 * registered listeners. Each bound item gets the adapter's four shared listener objects; they
 * forward click, long-click, focus-gain and key-down events to sendEvent. sendEvent resolves the
 * item's adapter position and calls every registered OnAdapterItemListener. loadDatas replaces the
 * list and looks up the current channel, then posts a TaskRunnable that calls back into
 * scrollToSelection. release empties the state and detaches the listeners from the adapter, so
 * later callbacks do nothing.
 */
package com.vallarex.live;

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
import com.vallarex.AdapterFocusTask;
import com.rendara.listeners.OnAdapterItemListener;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.RecyclerViewAdapterItemEvent;
import com.rendara.utils.Utils;
import com.utils.AppMain;
import com.melmeria.db.datas.TitleData;

import java.util.ArrayList;
import java.util.List;

public class RecomImgAdapter extends RecyclerView.Adapter<RecomImgAdapter.MVHolder>{
	private static final String TAG = RecomImgAdapter.class.getSimpleName();
	/**
	 * Backing list for the items; it is null after release, and getItemCount then reports 0.
	 */
	private List<TitleData> chals;
	/**
	 * Index of the selected item, or -1 when there is none; getSelIndex reports -1 as 0.
	 */
	private int selIndex;
	private List<OnAdapterItemListener> onAdapterItemListeners;
	/**
	 * One instance of each listener kind serves every item; onBindViewHolder attaches them through
	 * initAdapterListener.
	 */
	private MOnClickListener mOnClickListener;
	private MOnFocusChangeListener mOnFocusChangeListener;
	private MOnKeyListener mOnKeyListener;
	private MOnLongClickListener mOnLongClickListener;

	/**
	 * Set only in onAttachedToRecyclerView. getViewHolder and setSelection check it for null;
	 * sendEvent, loadDatas and scrollToSelectedItem use it directly.
	 */
	private RecyclerView recyclerView;

	public RecomImgAdapter(Context context){
		chals = new ArrayList<>();
		onAdapterItemListeners = new ArrayList<>();
    	mOnClickListener = new MOnClickListener(this);
    	mOnFocusChangeListener = new MOnFocusChangeListener(this);
    	mOnKeyListener = new MOnKeyListener(this);
    	mOnLongClickListener = new MOnLongClickListener(this);
	}

	/**
	 * Builds no data of its own: it turns the item view into an adapter position and calls the
	 * matching callback on each listener in order. keyEvent is null and keyCode is -1 for all
	 * events but KEYCODE.
	 */
	private void sendEvent(RecyclerViewAdapterItemEvent event, View view, KeyEvent keyEvent, int keyCode){
        int size = onAdapterItemListeners == null ? 0 : onAdapterItemListeners.size();
        OnAdapterItemListener listener;
		int position;
        for(int i=0; i<size; i++){
			listener = onAdapterItemListeners.get(i);
			// getChildAdapterPosition gives RecyclerView.NO_POSITION (-1) for a view that is no
			// longer bound, so listeners can get -1.
			position = recyclerView.getChildAdapterPosition(view);
			switch (event) {
			case SELECTED:
				listener.onItemSelected(view, position);
				break;
			case CLICK:
				listener.onItemClick(view, position);
				break;
			case LONG_CLICK:
				listener.onItemLongClick(view, position);
				break;
			case KEYCODE:
				listener.onItemKeyCode(view, keyCode, keyEvent, position);
				break;
			default:
				break;
			}
		}
    }

    /**
     * Null and duplicate listeners are ignored. After release the list is null, so adding does
     * nothing.
     */
    public void addAdapterItemListener(OnAdapterItemListener listener){
    	if(listener != null && onAdapterItemListeners != null){
    		if(!onAdapterItemListeners.contains(listener)){
				onAdapterItemListeners.add(listener);
			}
		}
	}

	public void delAdapterItemListener(OnAdapterItemListener listener){
		if(listener != null && onAdapterItemListeners != null){
			onAdapterItemListeners.remove(listener);
		}
	}

	public MVHolder getViewHolder(int position){
    	if(recyclerView == null){
    		return null;
		}

    	return (MVHolder) recyclerView.findViewHolderForAdapterPosition(position);
	}

	/**
	 * Replaces the items, finds the current channel's index by equals, and returns it, or -1 when
	 * it is not found. For example, 5 titles with the current channel third returns 2 and
	 * schedules a scroll to item 2.
	 */
	public int loadDatas(List<TitleData> list, int selectIndex){
		int lastSize = getItemCount();
		chals.clear();
		// The old count is read before clearing so the removal notice covers every item that was
		// shown.
		notifyItemRangeRemoved(0, lastSize);
		chals.addAll(list);
		int size = getItemCount();
		int selIdx = -1;
		// The lookup runs only for a negative selectIndex on a non-empty list.
		if(selectIndex < 0 && size > 0){
			Chal chal = AppMain.curChal;
			if(chal != null) {
				selIdx = chals.indexOf(chal);
			}
		}
		selIndex = selIdx;
		notifyDataSetChanged();

		if(selIndex >= 0){
			// Posted so the scroll runs after the RecyclerView has processed the data change; task
			// type 1 routes to scrollToSelection.
			recyclerView.post(new TaskRunnable(this, 1));
		}

		return selIndex;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView){
    	super.onAttachedToRecyclerView(recyclerView);

    	this.recyclerView = recyclerView;
	}

	/**
	 * The listener objects may still be set on item views. Clearing their host makes every later
	 * callback return early instead of reaching this adapter.
	 */
	public void release(){
		if(chals != null){
			chals.clear();
			chals = null;
		}

		if(onAdapterItemListeners != null){
			onAdapterItemListeners.clear();
			onAdapterItemListeners = null;
		}

		if(mOnKeyListener != null){
			mOnKeyListener.release();
			mOnKeyListener = null;
		}
		
		if(mOnFocusChangeListener != null){
			mOnFocusChangeListener.release();
			mOnFocusChangeListener = null;
		}
		
		if(mOnClickListener != null){
			mOnClickListener.release();
			mOnClickListener = null;
		}
		
		if(mOnLongClickListener != null){
			mOnLongClickListener.release();
			mOnLongClickListener = null;
		}
	}

	/**
	 * A bound item is focused at once. Otherwise the list scrolls first, and the posted
	 * AdapterFocusTask focuses the item after layout.
	 */
	public void setSelection(int position){
		MVHolder holder = getViewHolder(position);
		if(holder == null){
			if(recyclerView == null){
				return;
			}

			// scroll the item into view first, then focus it once laid out
			recyclerView.scrollToPosition(position);
			recyclerView.post(new AdapterFocusTask(this, position, 3));
		}else{
			holder.handleFocus(true);
		}
	}

	/**
	 * Forwards a click as a CLICK event.
	 */
	public static class MOnClickListener implements View.OnClickListener {
		private RecomImgAdapter hostCls;

		public MOnClickListener(RecomImgAdapter hostCls){
			this.hostCls = hostCls;
		}

		@Override
		public void onClick(View view) {
			MLog.d(TAG, "onClick");
			if (hostCls == null) {
				return;
			}

			hostCls.sendEvent(RecyclerViewAdapterItemEvent.CLICK, view, null, -1);
		}

		public void release() {
			hostCls = null;
		}
    }

	public static class MOnFocusChangeListener implements View.OnFocusChangeListener {
		private RecomImgAdapter hostCls;

		public MOnFocusChangeListener(RecomImgAdapter hostCls) {
			this.hostCls = hostCls;
		}

		@Override
		public void onFocusChange(View view, boolean focus) {
			if (hostCls == null) {
				return;
			}

			// The item root must be a ViewGroup with at least two children; the second child's
			// selected state follows the focus. Only focus gain is reported to listeners.
			ViewGroup viewGroup = (ViewGroup) view;
			viewGroup.getChildAt(1).setSelected(focus);
			if (focus) {
				hostCls.sendEvent(RecyclerViewAdapterItemEvent.SELECTED, view, null,
						-1);
			}
		}

		public void release() {
			hostCls = null;
		}
	}

	public static class MOnKeyListener implements View.OnKeyListener {
		private RecomImgAdapter hostCls;

		public MOnKeyListener(RecomImgAdapter hostCls){
			this.hostCls = hostCls;
		}

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
			do{
				if(hostCls == null){
					break;
				}

				// Only key-down is forwarded, so each press is reported once and not again on
				// key-up.
				if(keyEvent.getAction() != KeyEvent.ACTION_DOWN){
					break;
				}

				hostCls.sendEvent(RecyclerViewAdapterItemEvent.KEYCODE, view, keyEvent,
						keyCode);
			}while (false);

			// Returning false leaves the key unconsumed, so default handling such as focus
			// movement still runs.
			return false;
		}

		public void release(){
			hostCls = null;
		}
	}

	public static class MOnLongClickListener implements View.OnLongClickListener {
    	private RecomImgAdapter hostCls;

		public MOnLongClickListener(RecomImgAdapter hostCls){
			this.hostCls = hostCls;
		}

		@Override
		public boolean onLongClick(View view) {
			MLog.d(TAG, "onLongClick "+view);
			do{
				if(hostCls == null){
					break;
				}

				hostCls.sendEvent(RecyclerViewAdapterItemEvent.LONG_CLICK, view, null, -1);
			}while (false);

			// Returning true consumes the long press, so no click follows it.
			return true;
		}

		public void release() {
			hostCls = null;
		}
	}
	
	public static class MVHolder extends RecyclerView.ViewHolder {
    	private TextView nameV;
    	private ImageView imgV;

		public MVHolder(View itemV){
			super(itemV);
			nameV = itemV.findViewById(R.id.recom_img_item_textv);
			imgV = itemV.findViewById(R.id.recom_img_img_textv);
		}

		/**
		 * Runs on every bind; the same shared instances are set again each time.
		 */
		public void initAdapterListener(RecomImgAdapter adapter){
			itemView.setOnClickListener(adapter.mOnClickListener);
			itemView.setOnFocusChangeListener(adapter.mOnFocusChangeListener);
			itemView.setOnKeyListener(adapter.mOnKeyListener);
			itemView.setOnLongClickListener(adapter.mOnLongClickListener);
		}

		/**
		 * Null data leaves the recycled view showing its previous name and image.
		 */
		public void setData(TitleData data){
			if(data != null){
				nameV.setText(data.getShowName());

                String url = data.getImg();
				if(!TextUtils.isEmpty(url)) {
					// Relative image paths are prefixed with the current data host. An empty path
					// clears the image (and any load still pending) of the item shown before.
					String urlStr = String.format("%s%s", HostUtil.Ins().getCurDataHost(), url);
					MLog.d(TAG, "img="+urlStr);
					Glide.with(imgV.getContext()).load(HostUtil.mapHost(urlStr)).into(imgV);
				} else {
					Glide.with(imgV.getContext()).clear(imgV);
				}
			}
		}

		public void handleFocus(boolean focus){
			Utils.changeViewFocus(itemView, focus, focus);
		}
	}

    @Override
    public MVHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemV = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recom_img_vertical_item, viewGroup, false);
        return new MVHolder(itemV);
    }

    /**
     * Does nothing when the item at pos is not bound to a view, such as when it is off-screen.
     */
    private void handleFocusAt(int pos){
    	do{
    		MVHolder holder = getViewHolder(pos);
    		if(holder == null){
    			break;
			}

    		holder.handleFocus(true);
		}while (false);
	}

    // entry point for the posted focus task
    public static void requestFocusAt(RecomImgAdapter adapter, int pos){
		adapter.handleFocusAt(pos);
	}

    @Override
    public void onBindViewHolder(MVHolder viewHolder, int i) {
        TitleData data = chals.get(i);
        viewHolder.setData(data);
		viewHolder.initAdapterListener(this);
    }

	// entry point for the posted scroll task
	public static void scrollToSelection(RecomImgAdapter adapter){
		adapter.scrollToSelectedItem();
	}

	/**
	 * Reached through TaskRunnable type 1, which loadDatas posts only when selIndex is 0 or more.
	 */
	private void scrollToSelectedItem(){
		recyclerView.scrollToPosition(selIndex);
	}

    @Override
    public int getItemCount() {
        return chals == null ? 0 : chals.size();
    }

    /**
     * Returns null for a negative or too-large position, or after release.
     */
    public TitleData getItemObject(int position){
		if(position >= 0 && getItemCount() > position){
			return chals.get(position);
		}

		return null;
	}

	public int getSelIndex(){
		return Math.max(selIndex, 0);
	}

	/**
	 * The value is stored without a range check; getSelIndex still reports any negative value as
	 * 0.
	 */
	public void setSelIndex(int selIndex){
		this.selIndex = selIndex;
	}
}
