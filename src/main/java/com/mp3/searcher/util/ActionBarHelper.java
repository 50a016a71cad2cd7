/*
 * Base for the per-platform action bar helpers. createInstance picks one of three subclasses from
 * the running API level, and activities forward their lifecycle and menu callbacks to it. Most
 * hooks here do nothing or return true, so a subclass overrides only what its platform needs. The
 * only behaviour implemented here is the Home button, which finishes the activity unless it is
 * MainActivity.
 */
package com.mp3.searcher.util;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.mp3.searcher.v1.MainActivity;

/**
 * ActionBarHelper provides ActionBar-related functionality in a
 * backwards-compatible manner: it delegates to ActionBarHelperICS on API
 * level 14+, to ActionBarHelperHoneycomb on API level 11-13 and to
 * ActionBarHelperBase otherwise.
 * 
 * To get an instance of this class, call the {@link #createInstance(Activity)}
 * static method.
 */
public abstract class ActionBarHelper {
    /**
     * The activity passed to createInstance; goBack finishes it.
     */
    protected Activity mActivity;

    public static ActionBarHelper createInstance(Activity activity) {
        // Checked from the highest level down: API 14 or higher gets the ICS helper before the
        // Honeycomb check is reached, so an API 15 device never gets the Honeycomb helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new ActionBarHelperICS(activity);
        } else if (UIUtils.isHoneycomb()) {
            return new ActionBarHelperHoneycomb(activity);
        } else {
            return new ActionBarHelperBase(activity);
        }
    }

    protected ActionBarHelper(Activity activity) {
        mActivity = activity;
    }

    public void setupActionBar(boolean hasTitle) {
    }

    public void setupSubActivity() {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    /**
     * Returning true lets the menu be shown; subclasses that add items override this.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    protected void onTitleChanged(CharSequence title, int color) {
    }

    /**
     * By default hands back the activity's own inflater unchanged; subclasses may return a wrapped
     * one.
     */
    public MenuInflater getMenuInflater(MenuInflater superMenuInflater) {
        return superMenuInflater;
    }
    
    
    /**
     * Consumes only android.R.id.home; any other item id returns false so the activity can handle
     * it.
     */
    public boolean onOptionsItemSelected(MenuItem item){
        L.d("SUPER ON OPTIONS ITEM", "Tapped Home...");
        boolean consumed = false;
        switch (item.getItemId()){
          case android.R.id.home:
              L.d("DEBUGGING", "Tapped Home...");
              goBack();
              consumed = true;
              break;
        }
        return consumed;
    }
    /**
     * Navigate back
     */
    public void goBack() {
        // MainActivity is never finished here, so Home does nothing on it; any other activity is
        // closed, returning to whatever is beneath it in the task.
        if (!(mActivity instanceof MainActivity)) {
            mActivity.finish();
        }
    }

    /**
     * Each subclass must show or hide its refresh indicator for the given state.
     */
    public abstract void setRefreshActionItemState(boolean refreshing);
}
