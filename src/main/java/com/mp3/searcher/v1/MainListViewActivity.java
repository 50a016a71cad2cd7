/*
 * Single-pane activity hosting a new MainListViewFragment. After creation it sets up the action
 * bar as a sub-activity and titles the screen "Search".
 */
package com.mp3.searcher.v1;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mp3.searcher.util.BaseSinglePaneActivity;

public class MainListViewActivity extends BaseSinglePaneActivity {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Fragment onCreatePane() {
		return new MainListViewFragment();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getActionBarHelper().setupSubActivity();
		setTitle("Search");
	}

}
