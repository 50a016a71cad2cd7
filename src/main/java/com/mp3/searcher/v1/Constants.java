/*
 * Holds app-wide string keys, URLs and small integer flags as static fields of a class that cannot
 * be instantiated, since its only constructor is private.
 */
package com.mp3.searcher.v1;

public class Constants {
	private Constants() {
	}

	public static final String MUSIC_DOWNLOAD_FOLDER = "/mp3searcher";

	/**
	 * SEARCH_PAGE ends in '?', so query parameters can be appended directly after it.
	 */
	public static final String SEARCH_DOMAIN = "http://mp3search.example/public_html/";
	public static final String SEARCH_PAGE = "search.php?";
	public static final String SEARCH_CLIENT = "c=a";

	public static final String RINGTONE_MATCHER = "http://www.ringtonematcher.com/go/?sid=YOUR_SID&search=";

	/**
	 * The value is this class's fully qualified name, a colon, then broadcast_progress. Prefixing
	 * the class name keeps this broadcast action apart from actions named elsewhere.
	 */
	public final static String BROADCAST_PROGRESS = Constants.class.getName()
			+ ":" + "broadcast_progress";

	public final static String LINK_STRING = "LINK_STRING";
	public final static String TITLE_STRING = "TITLE_STRING";
	public final static String SEARCH_STRING = "SEARCH_STRING";
	/**
	 * MainActivity.autocomplete appends "?q=" and the URL-encoded term to this address.
	 */
	public static final String SUGGESTED_URL = "http://www.mp3chief.com/suggestions";

	public static final int FD_CALLING_ACTIVITY = 10;

	public static final String EXTRA_SUBACTIVITY_ID = "subactivity_id";
	public static final String EXTRA_SUBACTIVITY_TITLE = "subactivity_title";
	public static final String EXTRA_SUBACTIVITY_BOOK = "subactivity_book";

	public static final String EXTRA_QUERY_TERM = "query_term";
	public static final String EXTRA_QUERY_URL = "query_url";
	public static final String EXTRA_SHOW_REFRESH = "show_refresh";
	public static final String EXTRA_SHOW_PROGRESS = "show_progress";
	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_TEXT = "extra_text";
	public static final String EXTRA_GROUPING = "extra_grouping";
	public static final String EXTRA_STATION_ID = "station_id";
	public static final String EXTRA_TOPIC_ID = "topic_id";
	public static final String EXTRA_STORY_ID = "story_id";
	public static final String EXTRA_DATE = "extra_date";
	public static final String EXTRA_LINK = "extra_link";
	public static final String EXTRA_DESCRIPTION = "extra_description";
	public static final String EXTRA_SIZE = "extra_size";

	public static final String AD_LINK = "ADD_LINK";

	/**
	 * Unlike the other flags, these two are not final, so any code can reassign them.
	 */
	public static int MP_STATE_DOWN = 1;
	public static int MP_STATE_UP = 0;

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
}
