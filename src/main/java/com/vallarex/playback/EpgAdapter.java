/*
 * Backs a list of programme rows from a SparseArray<EpgObj>, each shown as start time, end time
 * and title next to a badge. The row equal to curEpg gets the onplay badge and a fixed suffix, but
 * only while the attached ChalAdapter reports its selected and current indexes as equal. Every
 * other row gets the huikan badge and text. next and prev step from curEpgIndex, which callers
 * set, and clamp at the ends of the list instead of wrapping.
 */
package com.vallarex.playback;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.sotv.R;
import com.utils.AppMain;

public class EpgAdapter extends BaseAdapter {
	public static class ViewHolder {
		public TextView title;
		public TextView badge;
	}
	
	private ChalAdapter chalAdapter;
	private SparseArray<EpgObj> epgList;
	private int epgNum;
	
	private EpgObj curEpg;
	private int selEpgIndex;
	private int curEpgIndex;
	
	/**
	 * One builder is reused for every row, so getView resets it to length zero before building
	 * each title.
	 */
	private StringBuilder stringBuilder = new StringBuilder();
	private LayoutInflater layoutInflater = LayoutInflater.from(AppMain.ctx());

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = convertView;
		final ViewHolder holder;
		if (null == convertView) {
			ret = layoutInflater.inflate(R.layout.epgitem, parent, false);
			holder = new ViewHolder();
			holder.title = ret.findViewById(R.id.epgitem);
			holder.badge = ret.findViewById(R.id.epgImg);
			ret.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		EpgObj epgObj = this.epgList.get(position);
		this.stringBuilder.setLength(0);
		
		boolean showName = true;
		
		this.stringBuilder.append(epgObj.getShowPlayTime()).
			append("-").
			append(epgObj.getShowEndTime()).
			append(" ").
			append(epgObj.getTitle());
		
		// Without an attached ChalAdapter, no row is ever marked as playing.
		if (this.chalAdapter != null && this.chalAdapter.isSameChal()) {
			if (this.curEpg != null && this.curEpg.equals(epgObj)) {
				holder.badge.setBackgroundResource(R.drawable.onplay);
				holder.badge.setText(AppMain.ctx().getString(R.string.onplay));
				this.stringBuilder.append("(再次点击全屏)");
				holder.title.setText(this.stringBuilder);
				showName = false;
			}
		} 
				
		// A reused row that was the playing one passes through here too, so the badge background
		// and text are reset here rather than left over from the earlier binding.
		if (showName) {
			holder.title.setText(this.stringBuilder);
			holder.badge.setBackgroundResource(R.drawable.huikan);
			holder.badge.setText(AppMain.ctx().getString(R.string.huikan));
		}
		
		return ret;
	}
	
	public void setDatas(SparseArray<EpgObj> epgList) {
		this.epgList = epgList;
		this.epgNum = null == epgList ? 0 : epgList.size();
		this.notifyDataSetChanged();
	}

	public EpgObj next() {
		// Clamps to the last entry: with 5 entries and curEpgIndex 4, index 5 becomes 4 and the
		// current entry comes back again. With no entries the index becomes -1, a key
		// SparseArray.get does not find, so the result is null.
		int index = this.curEpgIndex + 1;
		if (index >= this.epgNum)
			index = this.epgNum - 1;
		return this.epgList == null ? null : this.epgList.get(index);
	}
	
	public EpgObj prev() {
		// Clamps to the first entry: curEpgIndex 0 gives -1, which becomes 0, so the first entry
		// itself is returned.
		int index = this.curEpgIndex - 1;
		if (index < 0) {
			index = 0;
		}
		return this.epgList == null ? null : this.epgList.get(index);
	}

	
    public void attachChalAdapter(ChalAdapter chalAdapter) {
		this.chalAdapter = chalAdapter;
	}

	public int getCount() {
		return this.epgNum;
	}

	public EpgObj getCurEpg() {
		return curEpg;
	}

	public int getCurEpgIndex() {
		return this.curEpgIndex;
	}

	@Override
	public Object getItem(int position) {
		return this.epgList != null && position < this.epgNum ? this.epgList.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public int getSelEpgIndex() {
		return selEpgIndex;
	}

    public void setCurEpg(EpgObj curEpg) {
		this.curEpg = curEpg;
	}

	public void setCurEpgIndex(int index) {
		this.curEpgIndex = index;
	}

	public void setSelEpgIndex(int selEpgIndex) {
		this.selEpgIndex = selEpgIndex;
	}
}
