package com.mp3.searcher.media;

/**
 * The facts of one song of the search feed: title, link, bitrate, length and size, as the feed
 * gives them.
 */
public class AudioMetaHelper {
	private String title;
	private String link;
	private String bitrate;
	private String length;
	private String size;

	public AudioMetaHelper(String title, String link, String bitrate,
			String length, String size) {
		this.title = title;
		this.link = link;
		this.bitrate = bitrate;
		this.length = length;
		this.size = size;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}
}
