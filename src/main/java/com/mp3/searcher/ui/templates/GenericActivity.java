package com.mp3.searcher.ui.templates;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

import com.mp3.searcher.util.BaseSinglePaneActivity;
import com.mp3.searcher.v1.R;

/**
 * A single-pane activity hosting a GenericFragment. You should extend this
 * class and override onCreatePane() to return another fragment of your choice.
 */
public class GenericActivity extends BaseSinglePaneActivity {

    /**
     * The pane is the fragment this activity hosts. Subclasses change which fragment is shown by
     * overriding this.
     */
    @Override
    protected Fragment onCreatePane() {
        return new GenericFragment();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after super.onPostCreate so the base activity has finished its own setup before the
        // sub-activity action bar is configured.
        getActionBarHelper().setupSubActivity();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Three menu resources are merged into one menu, in this order, before the base class sees
        // it.
        inflater.inflate(R.menu.default_menu_item,menu);
        inflater.inflate(R.menu.search_menu_item,menu);
        inflater.inflate(R.menu.share_menu_item,menu);
        return super.onCreateOptionsMenu(menu);
    }
    
}
