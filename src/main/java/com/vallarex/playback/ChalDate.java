/*
 * Serializable pair of a weekday id and a date string; WeekAdapter maps ids 0 to 6 to Sunday
 * through Saturday and shows the date under the day name.
 */
package com.vallarex.playback;

import android.text.TextUtils;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ChalDate implements Serializable {
	private int weekId;
	private String date;
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ChalDate:[");
		sb.append("weekId=").append(this.weekId);
		sb.append(", date=").append(this.date);
		sb.append("]");
		return sb.toString();
	}
	
	public boolean dataOk() {
		// TextUtils.isEmpty is true for both null and an empty string, so either one makes the
		// date unusable.
		return !TextUtils.isEmpty(this.date);
	}
	
	public String getDate() {
		return date;
	}
	
	public int getWeekId() {
		return weekId;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public void setWeekId(int weekId) {
		this.weekId = weekId;
	}
}
