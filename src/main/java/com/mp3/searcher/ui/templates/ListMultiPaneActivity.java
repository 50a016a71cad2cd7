/*
 * Keeps the list and its detail on one screen. It inflates a layout with a detail container and
 * asks for the detail of item "1" on first creation. It answers activity-launch requests with a
 * fragment class, a tag and a container to use in place of the activity. Launches of
 * ListViewActivity and ListViewDetailActivity both map to the same container id, and any other
 * activity name gets null back.
 */
package com.mp3.searcher.ui.templates;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;

import com.mp3.searcher.util.BaseMultiPaneActivity;
import com.mp3.searcher.util.L;
import com.mp3.searcher.v1.ListViewActivity;
import com.mp3.searcher.v1.ListViewDetailActivity;
import com.mp3.searcher.v1.ListViewDetailFragment;
import com.mp3.searcher.v1.ListViewFragment;
import com.mp3.searcher.v1.R;

/**
 * A multi-pane activity that shows the list view and list detail fragments in
 * the detail container instead of launching their activities.
 */
public class ListMultiPaneActivity extends BaseMultiPaneActivity {
    private static final String LOG_TAG = ListMultiPaneActivity.class.getName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listmultipane);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getActionBarHelper().setupSubActivity();
        
        // The white background is applied only when this layout has the detail container and it
        // already holds at least one child view; an absent or empty container is left unchanged.
        ViewGroup fg = (ViewGroup) findViewById(R.id.fragment_container_listview_detail);
        if (fg != null && fg.getChildCount() > 0) {
            findViewById(R.id.fragment_container_listview_detail).setBackgroundColor(
                    Color.WHITE);
        }
        // Only on first creation: after recreation savedInstanceState is non-null, so the detail
        // request is not issued a second time. The extra "id" is the string "1", not an int.
        if (savedInstanceState == null) {
            Intent intent = new Intent(this, ListViewDetailActivity.class);
            intent.putExtra("id", "1");
            openActivityOrFragment(intent);
        }
    }

    /**
     * Returns null for every class name other than the two matched below, and the caller receives
     * that null unchanged.
     */
    @Override
    public FragmentReplaceInfo onSubstituteFragmentForActivityLaunch(String activityClassName) {
        L.d(LOG_TAG, "WHO CALLS ME:"+activityClassName );
        FragmentReplaceInfo fri = null;
        if (ListViewActivity.class.getName().equals(activityClassName)) {
            // The list goes into the same container id as the detail, under the tag "sessions".
            fri = new FragmentReplaceInfo(ListViewFragment.class, "sessions",
                    R.id.fragment_container_listview_detail);

        } else if (ListViewDetailActivity.class.getName().equals(activityClassName)) {
            L.d(LOG_TAG, "WHO CAasdfdsfLLS ME:"+activityClassName );
            findViewById(R.id.fragment_container_listview_detail);
            
            // using two-pane layout, so replace the <placeholder_detail> with
            // a DetailFragment
            fri = new FragmentReplaceInfo(ListViewDetailFragment.class,
                    "session_detail", R.id.fragment_container_listview_detail);
        }

        return fri;
    }
}
