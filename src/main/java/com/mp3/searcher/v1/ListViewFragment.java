/*
 * List fragment that keeps at most one row checked, opens a detail view when a row is tapped, and
 * adds default, search and share items to the action bar. The checked row index lives in
 * mCheckedPosition. It is saved across recreation and can be cleared by the host through
 * clearCheckedPosition.
 */
package com.mp3.searcher.v1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.mp3.searcher.util.BaseActivity;
import com.mp3.searcher.util.L;

public class ListViewFragment extends ListFragment {

	private static final String LOG_TAG = ListViewFragment.class.getName();

	private String STATE_CHECKED_POSITION = "STATE_CHECKED_POSITION";
	/**
	 * Index of the checked row, where -1 means none. clearCheckedPosition relies on this value to
	 * leave the ListView alone when nothing is checked.
	 */
	private int mCheckedPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * Fill the menu with the default, search and share options
	 * 
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu items for use in the action bar
		super.onCreateOptionsMenu(menu, inflater);
		L.d(LOG_TAG, "ON CREWEATE CALLED");
		inflater.inflate(R.menu.default_menu_item, menu);
		inflater.inflate(R.menu.search_menu_item, menu);
		inflater.inflate(R.menu.share_menu_item, menu);
	}

	/**
	 * Handle the search menu option, other items go to the superclass
	 * 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		L.d(LOG_TAG, "ITEM SELECTED: " + item.getItemId());
		switch (item.getItemId()) {
		// The search item is consumed here by returning true, so it never reaches the superclass.
		case R.id.menu_search:
			L.d(LOG_TAG, "ITEM SELECTED: " + R.id.menu_search);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		if (savedInstanceState != null) {
			// Only the field is restored here. The ListView's checked state is not re-applied from
			// it.
			mCheckedPosition = savedInstanceState.getInt(STATE_CHECKED_POSITION, -1);

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_CHECKED_POSITION, mCheckedPosition);

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Every tap sends the same implicit action with id "1", whichever row was chosen. The host
		// activity's openActivityOrFragment decides how it is opened.
		Intent i = new Intent("com.mp3.searcher.v1.action.DETAIL_VIEW");
		i.putExtra("id", "1");
		((BaseActivity) getActivity()).openActivityOrFragment(i);
		mCheckedPosition = position;
		getListView().setItemChecked(position, true);
	}

	public void clearCheckedPosition() {
		if (mCheckedPosition >= 0) {
			getListView().setItemChecked(mCheckedPosition, false);
			mCheckedPosition = -1;
		}
	}
}
