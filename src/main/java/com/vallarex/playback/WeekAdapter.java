/*
 * Shows a row of date buttons, each a weekday name above a date taken from a
 * SparseArray<ChalDate>, and links them to PlaybackAct. onAttachedToRecyclerView stores the
 * RecyclerView, and until then the three listeners set in onBindViewHolder do nothing. On focus,
 * click or key press, each listener records its row's position in weekSelIndex. It then acts
 * through the registered PlaybackAct.AdapterItemListener, either selecting that week and
 * refreshing the programme list or moving focus out of the row. markCurDate, unmarkCurDate and
 * selectCurDate share mvHolder to track the marked row, and release() drops the list, the data and
 * the listeners' back-references.
 */
package com.vallarex.playback;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.rendara.utils.MLog;
import com.renbevia.playback.FocusDownTask;
import com.renbevia.playback.FocusLeftTask;
import com.renbevia.playback.PlaybackAct;
import com.utils.AppMain;

import com.rendara.listeners.OnAdapterItemListener;
import ui.FocusUtils;

public class WeekAdapter extends RecyclerView.Adapter<WeekAdapter.MVHolder> {
	private static final String TAG = "WeekAdapter";
	/**
	 * Plain holder; the item view itself is the Button that receives the text and the listeners.
	 */
	public static class MVHolder extends RecyclerView.ViewHolder {

		public MVHolder(View itemView) {
			super(itemView);
		}
		
	}
	
	public static class MOnKeyListener implements View.OnKeyListener {
		/**
		 * Back-reference to the adapter; release() clears it, after which onKey returns false at
		 * once.
		 */
		private WeekAdapter hostCls;
		
		public MOnKeyListener(WeekAdapter hostCls) {
			this.hostCls = hostCls;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (this.hostCls == null || this.hostCls.rv == null) {
				return false;
			}

			// Only key-down events act, so one press is handled once; holding a key sends repeated
			// down events and repeats the action.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				return false;
			}

			// The position is recorded before the listener check, so weekSelIndex follows the key
			// press even when no listener is registered.
			this.hostCls.weekSelIndex = this.hostCls.rv.getChildAdapterPosition(v);
			if (this.hostCls.onAdapterItemListener != null) {
				int index = this.hostCls.weekSelIndex;
				// The cast assumes the registered listener is always a
				// PlaybackAct.AdapterItemListener; any other type throws ClassCastException.
				PlaybackAct.AdapterItemListener listener = (PlaybackAct.AdapterItemListener) this.hostCls.onAdapterItemListener;
				PlaybackAct act = listener.activity;
				if (act != null) {
					// leave the week list and hand focus to the neighbouring area
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_UP:
						FocusUtils.clearFocus(PlaybackAct.getWeekList(act));
						// Blocking descendant focus after clearing it keeps focus searches from
						// landing back on a date button once focus has moved away.
						PlaybackAct.getWeekList(act).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
						FocusUtils.requestFocus(PlaybackAct.getUpFocusView(act), true);
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						FocusUtils.clearFocus(PlaybackAct.getWeekList(act));
						PlaybackAct.getWeekList(act).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
						// The selected date is marked before focus leaves downward, so the row
						// keeps an activated date while none of its buttons has focus.
						PlaybackAct.getWeekAdapter(act).markCurDate(PlaybackAct.getWeekAdapter(act).getWeekSelIndex());
						FocusUtils.requestFocus(PlaybackAct.getDownFocusView(act), true);
						// Posted, so FocusDownTask runs on a later pass of the view's message
						// queue, after this focus change.
						PlaybackAct.getDownFocusView(act).post(new FocusDownTask(listener));
						break;
					case KeyEvent.KEYCODE_DPAD_LEFT:
						// Only the first date leaves the row to the left; at other positions
						// nothing is done here, and because onKey returns false the event goes on
						// to default handling.
						if (index == 0) {
							PlaybackAct.getWeekAdapter(act).markCurDate(PlaybackAct.getWeekAdapter(act).getWeekSelIndex());
							FocusUtils.clearFocus(PlaybackAct.getWeekList(act));
							PlaybackAct.getWeekList(act).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
							FocusUtils.requestFocus(PlaybackAct.getLeftFocusView(act), false);
							PlaybackAct.getLeftFocusView(act).post(new FocusLeftTask(listener));
						}
						break;
					default:
						break;
					}
				}
			}
			
			// Always false, so the key event is never consumed here.
			return false;
		}
		
		public void release() {
			this.hostCls = null;
		}
	}
	
	public static class MOnClickListener implements View.OnClickListener {
		private WeekAdapter hostCls;
		
		public MOnClickListener(WeekAdapter hostCls) {
			this.hostCls = hostCls;
		}
		
		@Override
		public void onClick(View v) {
			if (this.hostCls == null || this.hostCls.rv == null) {
				return;
			}

			this.hostCls.weekSelIndex = this.hostCls.rv.getChildAdapterPosition(v);
			if (this.hostCls.onAdapterItemListener != null) {
				int index = this.hostCls.weekSelIndex;
				PlaybackAct.AdapterItemListener listener = (PlaybackAct.AdapterItemListener) this.hostCls.onAdapterItemListener;
				PlaybackAct act = listener.activity;
				if (act != null) {
					// The earlier mark is cleared before the clicked row is marked and the week
					// and programme list are updated.
					PlaybackAct.getWeekAdapter(act).unmarkCurDate();
					PlaybackAct.getWeekAdapter(act).setWeekSelIndex(index);
					PlaybackAct.getWeekAdapter(act).markCurDate(index);
					act.selectWeek(index);
					PlaybackAct.refreshEpg(act, null);
				}
			}
		}
		
		public void release() {
			this.hostCls = null;
		}
	}
	
	public static class MOnFocusChangeListener implements View.OnFocusChangeListener {
		private WeekAdapter hostCls;
		
		public MOnFocusChangeListener(WeekAdapter hostCls) {
			this.hostCls =  hostCls;
		}
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (this.hostCls == null || this.hostCls.rv == null) {
				return;
			}

			// Losing focus does nothing. Gaining it selects the week and refreshes the programmes
			// but, unlike a click, leaves the activated mark where it is.
			if (hasFocus) {
				this.hostCls.weekSelIndex = this.hostCls.rv.getChildAdapterPosition(v);
				if (this.hostCls.onAdapterItemListener != null) {
					int index = this.hostCls.weekSelIndex;
					PlaybackAct.AdapterItemListener listener = (PlaybackAct.AdapterItemListener) this.hostCls.onAdapterItemListener;
					MLog.d("TV_BACK", "onItemSelected " + index);
					PlaybackAct act = listener.activity;
					if (act != null) {
						PlaybackAct.getWeekAdapter(act).setWeekSelIndex(index);
						act.selectWeek(index);
						PlaybackAct.refreshEpg(act, null);
					}
				}
			}
		}
		
		public void release() {
			this.hostCls = null;
		}
	}
	
	private SparseArray<ChalDate> dateArr;
	private int size;
	/**
	 * Starts at -1 until setWeekCurIndex is called; this class only stores and returns it.
	 */
	private int weekCurIndex = -1;
	private int weekSelIndex;
	private Context context;
	
	private RecyclerView rv;
	/**
	 * The last row marked by markCurDate or found by selectCurDate; unmarkCurDate deactivates
	 * whichever row this holds.
	 */
	private MVHolder mvHolder;
	
	/**
	 * One instance of each listener is shared by every bound row, and each finds its row through
	 * getChildAdapterPosition(v).
	 */
	private MOnFocusChangeListener mOnFocusChangeListener = new MOnFocusChangeListener(this);
	private MOnClickListener mOnClickListener = new MOnClickListener(this);
	private MOnKeyListener mOnKeyListener = new MOnKeyListener(this);
	
	private OnAdapterItemListener onAdapterItemListener;
	
	public WeekAdapter(Context context) {
		this.context = context;
	}
	
	private void clearDatas() {
		if (this.dateArr != null) {
			this.dateArr.clear();
			this.dateArr = null;
		}
	}

	/**
	 * Deactivates the row marked before and activates the row at position. If its view holder is
	 * not bound yet, the list first scrolls to it and the marking is posted to run after layout;
	 * if the holder is still missing then, nothing is marked.
	 */
	public void markCurDate(final int position) {
		if (this.rv == null || position < 0)
			return;
		
		unmarkCurDate();
		// mvHolder keeps the last marked row so unmarkCurDate() can deactivate it later.
		this.mvHolder = (MVHolder)this.rv.findViewHolderForAdapterPosition(position);
		if (this.mvHolder == null) {
			this.rv.scrollToPosition(position);
			this.rv.post(new Runnable() {
				@Override
				public void run() {
					// rv is checked again because release() may run before this posted task does.
					if (WeekAdapter.this.rv != null) {
						mvHolder = (MVHolder)WeekAdapter.this.rv.findViewHolderForAdapterPosition(position);
					}

					if (mvHolder != null) {
						mvHolder.itemView.setActivated(true);
					}	
				}
			});
		} else if (this.mvHolder != null) {
			this.mvHolder.itemView.setActivated(true);
		}
	}

	/**
	 * The only place rv is set; the listeners and the mark and select methods return early while
	 * it is null.
	 */
	public void onAttachedToRecyclerView(RecyclerView rv) {
		super.onAttachedToRecyclerView(rv);
		this.rv = rv;
	}

	/**
	 * Clearing each listener's hostCls makes listeners still attached to buttons return at once,
	 * and dropping rv and mvHolder leaves posted mark or select tasks with nothing to change.
	 */
	public void release() {
		clearDatas();
		this.rv = null;
		this.mvHolder = null;
		this.onAdapterItemListener = null;
		if (this.mOnKeyListener != null) {
			this.mOnKeyListener.release();
			this.mOnKeyListener = null;
		}
		
		if (this.mOnClickListener != null) {
			this.mOnClickListener.release();
			this.mOnClickListener = null;
		}
		
		if (this.mOnFocusChangeListener != null) {
			this.mOnFocusChangeListener.release();
			this.mOnFocusChangeListener = null;
		}
	}
	
	/**
	 * Only the row held in mvHolder is deactivated; mvHolder itself is kept.
	 */
	public void unmarkCurDate() {
		if (this.mvHolder != null) {
			this.mvHolder.itemView.setActivated(false);
		}
	}
	
	/**
	 * Works like markCurDate but sets the row selected and requests focus, without clearing any
	 * earlier selected state. It also replaces mvHolder, so a later unmarkCurDate deactivates this
	 * row.
	 */
	public void selectCurDate(final int position) {
		MLog.d(TAG, "position " + position);
		if (this.rv == null || position < 0)
			return;
		
		this.mvHolder = (MVHolder)this.rv.findViewHolderForAdapterPosition(position);
		if (this.mvHolder == null) {
			this.rv.scrollToPosition(position);
			this.rv.post(new Runnable() {
				
				@Override
				public void run() {
					if (WeekAdapter.this.rv != null) {
						mvHolder = (MVHolder)WeekAdapter.this.rv.findViewHolderForAdapterPosition(position);
					}

					if (mvHolder != null) {
						mvHolder.itemView.setSelected(true);
						FocusUtils.requestFocus(mvHolder.itemView, true);
					}
				}
			});
		} else if (this.mvHolder  != null) {
			this.mvHolder.itemView.setSelected(true);
			FocusUtils.requestFocus(mvHolder.itemView, true);
		}
	}

	/**
	 * The previous array is emptied before being replaced, so a caller must not keep using the
	 * array it passed in earlier; the same array passed again is kept. The row is then rebound.
	 */
	public void setDatas(SparseArray<ChalDate> dateArr) {
		if (this.dateArr != dateArr) {
			clearDatas();
		}
		this.dateArr = dateArr;
		this.size = null == dateArr ? 0 : dateArr.size();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Styles the first weekName.length() characters large and coloured, then the text after the
	 * newline small. With "Mon" and "Mon\n12-05" the large span is 0..3 and the small span is 4..9.
	 */
	public SpannableString spannableWeek(String weekName, String weekStr) {
		Resources resources = this.context.getResources();
		Log.i("getWeekId",weekStr);
		SpannableString spannableString = new SpannableString(weekStr);
		AbsoluteSizeSpan spbigweek = new AbsoluteSizeSpan((int)resources.getDimension(R.dimen.playback_week_big_textsize));
		// setSpan throws IndexOutOfBoundsException if weekStr is shorter than weekName; the small
		// span below also assumes exactly one separator character after the name.
		spannableString.setSpan(spbigweek, 0, weekName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan weekColorSpan = new ForegroundColorSpan(resources.getColor(R.color.week_text_color));
		spannableString.setSpan(weekColorSpan, 0, weekName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		AbsoluteSizeSpan spsmalldate = new AbsoluteSizeSpan((int)resources.getDimension(R.dimen.playback_week_small_textsize));
		spannableString.setSpan(spsmalldate, weekName.length() + 1, weekStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}
	
	public void onBindViewHolder(MVHolder holder, int position) {
		// With no data nothing is bound, and the row keeps its earlier text and listeners.
		if (this.size <= 0) {
			return;
		}

		// The cast requires the root view of week_item to be a Button.
		Button tv = (Button)holder.itemView;
		// Listeners are set on every bind because holders are reused between positions.
		tv.setOnClickListener(this.mOnClickListener);
		tv.setOnKeyListener(this.mOnKeyListener);
		tv.setOnFocusChangeListener(this.mOnFocusChangeListener);
		ChalDate chalDate = this.dateArr.get(position);
		Resources resources = this.context.getResources();
		
		// Week ids 0 to 6 map to Sunday through Saturday; any other id sets no text, so a reused
		// button keeps its previous label. Each case formats name, newline, date, which matches
		// the span offsets spannableWeek expects.
		switch (chalDate.getWeekId()) {
		case 0: {
			tv.setText(spannableWeek(resources.getString(R.string.Sunday), String.format("%1$s\n%2$s", resources.getString(R.string.Sunday),chalDate.getDate())));
		}
		break;
		case 1: {
			tv.setText(spannableWeek(resources.getString(R.string.Monday), String.format("%1$s\n%2$s", resources.getString(R.string.Monday),chalDate.getDate())));
		}
		break;
		case 2: {
			tv.setText(spannableWeek(resources.getString(R.string.Tuesday), String.format("%1$s\n%2$s", resources.getString(R.string.Tuesday),chalDate.getDate())));
		}
		break;
		case 3: {
			tv.setText(spannableWeek(resources.getString(R.string.Wednesday), String.format("%1$s\n%2$s", resources.getString(R.string.Wednesday),chalDate.getDate())));
		}
		break;
		case 4: {
			tv.setText(spannableWeek(resources.getString(R.string.Thursday), String.format("%1$s\n%2$s", resources.getString(R.string.Thursday),chalDate.getDate())));
		}
		break;
		case 5: {
			tv.setText(spannableWeek(resources.getString(R.string.Friday), String.format("%1$s\n%2$s", resources.getString(R.string.Friday),chalDate.getDate())));
		}
		break;
		case 6: {
			tv.setText(spannableWeek(resources.getString(R.string.Saturday), String.format("%1$s\n%2$s", resources.getString(R.string.Saturday),chalDate.getDate())));
		}
		break;
		}
	}

	public MVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated with the application context from AppMain rather than the parent's context.
		return new MVHolder(LayoutInflater.from(AppMain.ctx()).inflate(R.layout.week_item, parent, false));
	}

	public int getItemCount() {
		return this.size;
	}

	public ChalDate getSelDate(int pos) {
		// Null when no data is set or pos is at or past the cached size.
		return this.dateArr != null && pos < this.size ? this.dateArr.get(pos) : null;
	}

	public int getWeekCurIndex() {
		return this.weekCurIndex;
	}

    public int getWeekSelIndex() {
		return this.weekSelIndex;
	}

    public void setOnAdapterItemListener(OnAdapterItemListener listener) {
		this.onAdapterItemListener = listener;
	}

	public void setWeekCurIndex(int weekCurIndex) {
		this.weekCurIndex = weekCurIndex;
	}

	public void setWeekSelIndex(int weekSelIndex) {
		this.weekSelIndex = weekSelIndex;
	}
}
