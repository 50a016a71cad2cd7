/*
 * Single-pane activity whose content is a new ListViewFragment. After creation it sets up the
 * action bar as a sub-activity and sets the title to an empty string.
 */
package com.mp3.searcher.v1;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mp3.searcher.util.BaseSinglePaneActivity;

public class ListViewActivity extends BaseSinglePaneActivity {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Fragment onCreatePane() {
		return new ListViewFragment();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getActionBarHelper().setupSubActivity();
		setTitle("");
	}

}
