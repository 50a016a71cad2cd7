/*
 * Hosts a MediaControllerFragment as its single pane and, after creation, sets the action bar up
 * as a sub-activity bar titled "Player".
 */
package com.mp3.searcher.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mp3.searcher.util.BaseSinglePaneActivity;

public class MediaControllerActivity extends BaseSinglePaneActivity  {
	 
	@Override
	protected Fragment onCreatePane() {
		 
		return new MediaControllerFragment();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getActionBarHelper().setupSubActivity();	
		this.setTitle("Player");
	}
	  

}
