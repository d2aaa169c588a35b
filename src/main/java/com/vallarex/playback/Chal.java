package com.vallarex.playback;

import java.io.Serializable;

/**
 * A catch-up channel: its number as shown in the list (id), name, stream URL (absolute or relative
 * to the data host) and the id of its guide files (channelId).
 */
@SuppressWarnings("serial")
public class Chal implements Serializable {
	/**
	 * A string here, unlike the int number of the live channel.
	 */
	private String id;
	private String name;
	private String url;
	private String channelId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	@Override
	public String toString() {
		// There is no equals override, so two instances with the same fields are still different
		// objects in collections.
		return "Chal:[id=" + id + ", name=" + name + ", url=" + url + ", channelId=" + channelId + "]";
	}
}
