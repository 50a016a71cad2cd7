package com.mp3.searcher.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mp3.searcher.v1.R;

/**
 * A screen of one pane: the fragment that onCreatePane() makes, given the intent as its
 * arguments.
 */
public abstract class BaseSinglePaneActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_singlepane_empty);
		if (savedInstanceState == null) {
			Fragment fragment = onCreatePane();
			fragment.setArguments(intentToFragmentArguments(getIntent()));
			getSupportFragmentManager().beginTransaction().add(R.id.root_container, fragment)
					.commit();
		}
	}

	protected abstract Fragment onCreatePane();
}
