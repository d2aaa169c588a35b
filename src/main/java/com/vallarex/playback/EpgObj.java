package com.vallarex.playback;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One programme of a channel's guide: its title, the clock times shown ("HH:mm") and the start and
 * end as unix seconds (strings, as the guide gives them), which select the programme's part of the
 * channel's stream. Two entries are equal when title, start and end are.
 */
@SuppressWarnings("serial")
public class EpgObj implements Serializable {
	private String title;
	private String showPlayTime;
	private String showEndTime;
	/**
	 * End minus start gives the programme's length in seconds; for example, a gap of 3600 is one
	 * hour.
	 */
	private String playTimestamp;
	private String endTimestamp;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShowPlayTime() {
		return showPlayTime;
	}

	public void setShowPlayTime(String showPlayTime) {
		this.showPlayTime = showPlayTime;
	}

	public String getShowEndTime() {
		return showEndTime;
	}

	public void setShowEndTime(String showEndTime) {
		this.showEndTime = showEndTime;
	}

	public String getPlayTimestamp() {
		return playTimestamp;
	}

	public void setPlayTimestamp(String playTimestamp) {
		this.playTimestamp = playTimestamp;
	}

	public String getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(String endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	@Override
	public boolean equals(Object o) {
		// Same instance: no need to compare the fields.
		if (this == o) {
			return true;
		}
		if (!(o instanceof EpgObj)) {
			return false;
		}
		EpgObj other = (EpgObj) o;
		// The shown clock times are left out, so entries with the same title, start and end are
		// equal even if their "HH:mm" texts differ. Timestamps compare as text: "0100" and "100"
		// differ.
		return TextUtils.equals(title, other.title)
				&& TextUtils.equals(playTimestamp, other.playTimestamp)
				&& TextUtils.equals(endTimestamp, other.endTimestamp);
	}

	@Override
	public int hashCode() {
		// Uses exactly the three fields that equals compares; the two methods must change
		// together.
		int h = title == null ? 0 : title.hashCode();
		h = 31 * h + (playTimestamp == null ? 0 : playTimestamp.hashCode());
		return 31 * h + (endTimestamp == null ? 0 : endTimestamp.hashCode());
	}

	@Override
	public String toString() {
		return "EpgObj:[title=" + title + ", " + showPlayTime + "-" + showEndTime
				+ ", playTimestamp=" + playTimestamp + ", endTimestamp=" + endTimestamp + "]";
	}
}
