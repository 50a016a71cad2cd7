package com.mp3.searcher.util;

import android.os.Build;

public class UIUtils {

	/**
	 * True from API level 11 (Honeycomb) on.
	 */
	public static boolean isHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
