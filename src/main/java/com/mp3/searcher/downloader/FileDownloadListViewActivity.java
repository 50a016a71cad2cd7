/*
 * Hosts the downloads list fragment as a single-pane screen. After creation it sets the screen up
 * as a sub-activity in the action bar and titles it Downloads.
 */
package com.mp3.searcher.downloader;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mp3.searcher.util.BaseSinglePaneActivity;

public class FileDownloadListViewActivity extends BaseSinglePaneActivity {
    
	@Override
    protected Fragment onCreatePane() {
        return new FileDownloadListViewFragment();
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);	
		getActionBarHelper().setupSubActivity();
		setTitle("Downloads");
    }
}
