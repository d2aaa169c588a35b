/*
 * Backs a list of Chal rows from a SparseArray and shows each entry's id and name in a recycled
 * chalitem view. It tracks two positions. The current one is set by setCurChalIndex, which also
 * moves the selection onto it. The selected one can be moved alone by setSelChalIndex. isSameChal
 * compares the two, and EpgAdapter reads it to decide whether a programme row may show as playing.
 */
package com.vallarex.playback;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.sotv.R;

public class ChalAdapter extends BaseAdapter {
	/**
	 * Holds the two TextViews found once per inflated row; it is stored as the view's tag so
	 * reused rows skip findViewById.
	 */
	public static class ViewHolder {
		public TextView idTextV;
		public TextView nameTextV;
	}
	
	private SparseArray<Chal> chals;
	private int chalNum;
	private Chal curChal;
	private int curChalIndex;
	private int selChalIndex;
	private Chal selChal;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View ret = convertView;
		if (null == convertView) {
			holder = new ViewHolder();
			ret = LayoutInflater.from(parent.getContext()).inflate(R.layout.chalitem, parent, false);
			holder.idTextV = ret.findViewById(R.id.chalitem_order);
			holder.nameTextV = ret.findViewById(R.id.chalitem);
			ret.setTag(holder);
		} else
			holder = (ViewHolder)convertView.getTag();
		
		// SparseArray.get looks up by key, so rows line up with positions only when the array is
		// keyed 0 to size-1.
		Chal chal = chals.get(position);
		holder.idTextV.setText(chal.getId());
		holder.nameTextV.setText(chal.getName());
		
		return ret;
	}

	public void setCurChalIndex(int index) {
		this.curChalIndex = index;
		// Moving the current index also moves the selection, so isSameChal is true right after
		// this call.
		this.selChalIndex = curChalIndex;
		this.curChal = (Chal)getItem(index);
		this.selChal = curChal;
	}
	
	public void setDatas(SparseArray<Chal> chals) {
		this.chals = chals;
		// The size is cached here and getCount and getItem read the cached value, so after the
		// array changes it must be passed in again.
		this.chalNum = null == chals ? 0 : chals.size();
		this.notifyDataSetChanged();
	}

	public void setSelChalIndex(int index) {
		this.selChalIndex = index;
		this.selChal = (Chal)getItem(index);
	}
	
	public int getCount() {
		return this.chalNum;
	}

	public Chal getCurChal() {
		return curChal;
	}

	@Override
	public Object getItem(int position) {
		// Gives null when no data is set or position is at or past chalNum; with 3 entries,
		// position 3 gives null.
		return this.chals != null && position < this.chalNum ? this.chals.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public Chal getSelChal() {
		return selChal;
	}

	public int getSelChalIndex() {
		return selChalIndex;
	}

	public boolean isSameChal() {
		return this.selChalIndex == this.curChalIndex;
	}
	
    public void setCurChal(Chal curChal) {
		this.curChal = curChal;
	}

	public void setSelChal(Chal selChal) {
		this.selChal = selChal;
	}
}
