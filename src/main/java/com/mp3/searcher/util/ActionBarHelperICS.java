package com.mp3.searcher.util;

import android.app.ActionBar;
import android.app.Activity;

/**
 * The helper on API level 14 and up, where Home must be enabled before it can be tapped.
 */
public class ActionBarHelperICS extends ActionBarHelperHoneycomb {

	protected ActionBarHelperICS(Activity activity) {
		super(activity);
	}

	@Override
	public void setupSubActivity() {
		super.setupSubActivity();
		ActionBar actionBar = mActivity.getActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
		}
	}
}
