/*
 * Single-pane activity hosting a new ListViewDetailFragment. The action bar is set up as a
 * sub-activity once creation finishes, and the title is left unchanged.
 */
package com.mp3.searcher.v1;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mp3.searcher.util.BaseSinglePaneActivity;

public class ListViewDetailActivity extends BaseSinglePaneActivity {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Fragment onCreatePane() {
		return new ListViewDetailFragment();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getActionBarHelper().setupSubActivity();
	}

}
