package com.mp3.searcher.util;

import android.app.ActionBar;
import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;

import com.mp3.searcher.v1.R;

/**
 * The helper on API level 11 and up: it works on the platform action bar.
 */
public class ActionBarHelperHoneycomb extends ActionBarHelper {
	private Menu mOptionsMenu;

	protected ActionBarHelperHoneycomb(Activity activity) {
		super(activity);
	}

	@Override
	public void setupActionBar(boolean hasTitle) {
		ActionBar actionBar = mActivity.getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(hasTitle);
		}
	}

	/**
	 * A sub-screen shows its title and the up arrow on Home.
	 */
	@Override
	public void setupSubActivity() {
		ActionBar actionBar = mActivity.getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mOptionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shows a spinning progress in place of the refresh item while refreshing.
	 */
	@Override
	public void setRefreshActionItemState(boolean refreshing) {
		if (mOptionsMenu == null) {
			return;
		}
		MenuItem refreshItem = mOptionsMenu.findItem(R.id.menu_refresh);
		if (refreshItem != null) {
			refreshItem.setActionView(refreshing ? new ProgressBar(mActivity) : null);
		}
	}
}
