package com.mp3.searcher.util;

import android.app.Activity;

/**
 * The helper below API level 11, where there is no platform action bar: the title stays in the
 * window's title bar and every hook keeps ActionBarHelper's default.
 */
public class ActionBarHelperBase extends ActionBarHelper {

	protected ActionBarHelperBase(Activity activity) {
		super(activity);
	}

	@Override
	public void setRefreshActionItemState(boolean refreshing) {
	}
}
