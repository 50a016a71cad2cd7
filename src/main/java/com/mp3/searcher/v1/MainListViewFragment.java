/*
 * Shows song search results from a remote feed in a list, with a search box that suggests terms
 * from a second web service. The search term in the fragment arguments fills the list in onCreate.
 * Later searches come from the button, the Enter key or a picked suggestion, and all of them go
 * through processClickRequest to fillList, which swaps in a cursor adapter over the XML feed.
 * Suggestions are fetched on the filter's worker thread by autocomplete, and the progress bar is
 * toggled by messages posted to mHandler. Row taps and menu items are passed to the host activity,
 * which is cast to BaseActivity.
 */
package com.mp3.searcher.v1;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.mp3.searcher.ads.SDKBannerAd;
import com.mp3.searcher.downloader.FileDownloadListViewActivity;
import com.mp3.searcher.downloader.FileParceable;
import com.mp3.searcher.media.AudioMetaHelper;
import com.mp3.searcher.media.MediaControllerActivity;
import com.mp3.searcher.media.MediaControllerFragment;
import com.mp3.searcher.util.BaseActivity;
import com.mp3.searcher.util.DialogHelper;
import com.mp3.searcher.util.L;
import com.mp3.searcher.xml.Adapters;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MainListViewFragment extends ListFragment {

    /**
     * Message codes for ListViewHandlerCallback: SHOW_PROGRESS is sent when a suggestion lookup
     * starts, HIDE_PROGRESS when results are published.
     */
    private static final int HIDE_PROGRESS = 2;
    private static final int SHOW_PROGRESS = 1;
    private static final String LOG_TAG = MainListViewFragment.class.getName();

    AutoCompleteTextView mSearch;
    ImageButton mSearchBtn;
    private ProgressBar mLoadingIndicator;
    /**
     * -1 means no row is checked; clearCheckedPosition only touches the list when this is 0 or
     * more.
     */
    private int mCheckedPosition = -1;
    /**
     * Handler() with a callback binds to the looper of the thread that constructs the fragment, so
     * messages sent from the filter's worker thread are handled on that thread.
     */
    Handler mHandler = new Handler(new ListViewHandlerCallback());

    CursorAdapter mAdapter = null;
    String mSearchTerm;
    MediaControllerFragment mediaController;
    SDKBannerAd mBannerAd;

    /**
     * Puts the term in the arguments bundle so onCreate can read it back under
     * Constants.SEARCH_STRING.
     */
    static MainListViewFragment newInstance(String searchTerm) {
        MainListViewFragment f = new MainListViewFragment();
        Bundle args = new Bundle();
        args.putString(Constants.SEARCH_STRING, searchTerm);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        L.d(LOG_TAG, "ON CREATE CALLED");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        BaseActivity.fragmentArgumentsToIntent(getArguments());
        // With no arguments the term becomes the four-letter text "null" rather than a null
        // reference, so fillList still builds a feed URL and loads it.
        mSearchTerm = getArguments() != null ? getArguments().getString(Constants.SEARCH_STRING) : "null";
        L.d(LOG_TAG, "mSearchTerm" + mSearchTerm);
        // The list is filled here, before onCreateView runs; setListAdapter holds the adapter
        // until the list view exists.
        fillList(mSearchTerm);
        mBannerAd = new SDKBannerAd(getActivity());
        mBannerAd.loadBanerAd();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        L.d(LOG_TAG, "ON CREWEATE OPTIONS MENU CALLED");
        // Three menu resources are inflated into one menu, and their order here is the order their
        // items are added.
        inflater.inflate(R.menu.folder_menu_item, menu);
        inflater.inflate(R.menu.player_menu_item, menu);
        inflater.inflate(R.menu.share_menu_item, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        L.d(LOG_TAG, "ITEM SELECTED: " + Integer.toString(item.getItemId()));
        boolean activate = false;
        switch (item.getItemId()) {
            case R.id.menu_folder:
                openDownloadFolder();
                activate = true;
                break;

            case R.id.menu_player:
                openMediaPlayer();
                activate = true;
                break;

            case R.id.menu_share: 
                ((BaseActivity) getActivity()).startShareAppIntent();
                activate = true;
                break;

            // Ids not handled above go to the superclass, whose result becomes the return value.
            default:
                activate = super.onOptionsItemSelected(item);
        }
        return activate;
    }

    void openDownloadFolder() {
        Intent intent = new Intent(getActivity(), FileDownloadListViewActivity.class);
        // SINGLE_TOP together with REORDER_TO_FRONT brings an existing instance of the activity
        // forward instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ((BaseActivity) getActivity()).openActivityOrFragment(intent);
    }

    public void startShareIntent(String subject, String extraText, String title) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, extraText);
            // The chooser lets the user pick the target app, with title as its heading; any
            // exception thrown while building or starting it is dropped.
            startActivity(Intent.createChooser(shareIntent, title));
        } catch (Exception e) {
        }
    }

    void openMediaPlayer() {
        Intent intent = new Intent(getActivity(), MediaControllerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ((BaseActivity) getActivity()).openActivityOrFragment(intent);
    }

    @Override
    public void onResume() {
        L.d(LOG_TAG, "ON RESUME IS CALLED");
        super.onResume();
    }

    boolean isPaused = false;

    @Override
    public void onPause() {
        super.onPause();
        this.isPaused = true;
    }

    @Override
    public void onDestroy() {
        // The banner is released before the superclass tears down the fragment; the null check
        // covers a destroy without a finished onCreate.
        if (mBannerAd != null)
            mBannerAd.destroyBannerAd();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        L.d(LOG_TAG, "onActivityCreated");

        // Views are looked up here because getView() is only set once onCreateView has returned.
        mSearch = (AutoCompleteTextView) getView().findViewById(R.id.text_search);
        mSearch.setAdapter(new TracksAutoCompleteAdapter(getActivity(),
                R.layout.autocomplete_textview));
        mLoadingIndicator = (ProgressBar) getView().findViewById(R.id.autocomplete_progress);

        mSearchBtn = (ImageButton) getView().findViewById(R.id.btn_search);
        mSearchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                processClickRequest();
            }
        });

        mSearch.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter starts a search and is consumed, so one key press
                // searches once; every other key passes through to the text field.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    processClickRequest();
                    return true;
                }
                return false;
            }
        });

        mSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    String str = (String) adapterView.getItemAtPosition(position);
                    processClickRequest();
                    L.d(LOG_TAG, str);
                } catch (Exception e) {
                    L.e(LOG_TAG, "on Click error" + e.toString());
                }
            }
        });
        L.d(LOG_TAG, "CursorAdapter");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.d(LOG_TAG, "ON CREATE VIEW CALLED");
        // Inflating with a null root ignores the layout's root layout parameters and returns the
        // inflated root view itself.
        View view = inflater.inflate(R.layout.fragment_listview, null);
        return view;
    }

    void processClickRequest() {
        if (mSearch != null) {
            String search = mSearch.getText().toString();
            // Empty text only logs and leaves the current list as it is.
            if (search.length() <= 0) {
                L.d(LOG_TAG, "NO TEXT");
            } else {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                // The keyboard is hidden using the window token of whichever view has focus,
                // before the list reload starts.
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                fillList(search);
            }
        }
    }

    // Filling List with songs
    public void fillList(String searchTerm) {
        if(searchTerm != null) 
            {
        	// Detaching the old adapter first clears the list while the new one is built.
        	setListAdapter(null);
            L.d(LOG_TAG, "Fill List Called with  " + searchTerm);

            // The & and = are encoded too, so the s parameter stays inside the url value of the
            // content URI. For the term "a b" the tail becomes c=a%26s%3Da%20b.
            String FEED_URI = "http://search.example/public_html/search.php?c=a"
                    + Uri.encode("&s=") + Uri.encode(searchTerm);

            L.d(LOG_TAG, FEED_URI);

            // 1. Use Loader Helper to get cursor adapter
            mAdapter = Adapters.loadCursorAdapter(getActivity(), R.xml.song_feed,
                    "content://mp3searcher1xmldocument/?url=" + FEED_URI);
            // 2. associate ListView with the MediaList adapter
            setListAdapter(mAdapter);
            // getCount is read right after the loader returns, so it logs how many rows the feed
            // gave.
            L.d(LOG_TAG, "adapter Count: " + mAdapter.getCount());
        }

    }

    public void clearList() {
        L.d(LOG_TAG, "CLEAR LIST CALLED");
        setListAdapter(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        L.d(LOG_TAG, "on Save INStanse State");
    }

    /**
     * Looks up each column by its name, which starts with a slash. If any lookup or read throws,
     * the trace is printed and null is returned, and that null is passed on as it is.
     */
    private AudioMetaHelper populateMetaData(Cursor cursor) {
        AudioMetaHelper audioData = null;
        try {
            String title = cursor.getString(cursor.getColumnIndex("/title"));
            String link = cursor.getString(cursor.getColumnIndex("/link"));
            String bitrate = cursor.getString(cursor.getColumnIndex("/bitrate"));
            String length = cursor.getString(cursor.getColumnIndex("/length"));
            String size = cursor.getString(cursor.getColumnIndex("/size"));
            audioData = new AudioMetaHelper(title, link, bitrate, length, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return audioData;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // The cursor is shared by the adapter, so moving it here changes the row that
        // populateMetaData reads.
        Cursor cursor = ((CursorAdapter) l.getAdapter()).getCursor();
        cursor.moveToPosition(position);
        AudioMetaHelper amh = populateMetaData(cursor);

        ((BaseActivity) getActivity()).showDialog(new DialogHelper(new FileParceable(amh)));
    }

    public void clearCheckedPosition() {
        // A negative value means nothing is checked, so the list view is only fetched when there
        // is a row to uncheck.
        if (mCheckedPosition >= 0) {
            getListView().setItemChecked(mCheckedPosition, false);
            mCheckedPosition = -1;
        }
    }

    /**
     * Runs a blocking HTTP request, so it is only called from performFiltering off the main
     * thread. It returns null when the URL is bad or the connection fails.
     */
    private ArrayList<String> autocomplete(String input) {
        ArrayList<String> resultList = null;

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            String s = "?q=" + URLEncoder.encode(input, "utf8");
            URL url = new URL(Constants.SUGGESTED_URL + s);
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            // The reply is read in 1024-character chunks until read returns -1. Only the chars
            // actually read are appended, so a short last chunk adds nothing stale.
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            L.e(LOG_TAG, "Error processing autocomplete URL", e);
            return resultList;
        } catch (IOException e) {
            L.e(LOG_TAG, "Error connecting to autocomplete url", e);
            return resultList;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONArray predsJsonArray = new JSONArray(jsonResults.toString());
            // Index 0 of the reply array is skipped. Each later element either ends the method
            // with the typed text as the only suggestion, if it is "[]", or replaces resultList,
            // so the last element decides the result.
            for (int i = 1; i < predsJsonArray.length(); i++) {
                String suggestions = predsJsonArray.getString(i);

                // No suggestions: offer the typed text itself
                if (suggestions.equals("[]")) {
                    resultList = new ArrayList<String>(1);
                    resultList.add(input);
                    return resultList;
                } else {
                    L.d(LOG_TAG, suggestions);
                    // The element is treated as text: the outer [" and "] are removed and the rest
                    // is split on ",". For example ["a b","c"] becomes the two suggestions a b and
                    // c.
                    suggestions = suggestions.replace("[\"", "");
                    suggestions = suggestions.replace("\"]", "");
                    String[] jsonText = suggestions.split("\",\"");

                    resultList = new ArrayList<String>(jsonText.length);
                    for (int j = 0; j < jsonText.length; j++) {
                        L.d(LOG_TAG, jsonText[j]);
                        resultList.add(jsonText[j]);
                    }
                }
            }
        } catch (JSONException e) {
            // A reply that is not a JSON array is logged, and resultList stays null unless an
            // earlier element was parsed.
            L.e(LOG_TAG, "Cannot process JSON results", e);
        }

        return resultList;
    }

    /**
     * Holds its own suggestion list instead of the ArrayAdapter's storage, so getCount and getItem
     * are overridden to read resultList.
     */
    private class TracksAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
        private ArrayList<String> resultList;

        public TracksAutoCompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            // Returns 0 before the first filtering has finished, when resultList is still null.
            return resultList == null ? 0 : resultList.size();
        }

        @Override
        public String getItem(int index) {
            return resultList.get(index);
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // A null constraint skips the lookup, so the results keep count 0 and no
                    // values.
                    if (constraint != null) {
                        mHandler.sendEmptyMessage(SHOW_PROGRESS);
                        // The list is only handed on here, on the filter thread. publishResults
                        // puts it in resultList on the main thread, where getCount and getItem
                        // read it.
                        ArrayList<String> suggestions = autocomplete(constraint.toString());
                        filterResults.values = suggestions;
                        filterResults.count = suggestions.size();
                    }
                    return filterResults;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The hide message is sent on every publish, so the progress bar goes away
                    // even when nothing was found.
                    mHandler.sendEmptyMessage(HIDE_PROGRESS);
                    // For a null constraint the previous suggestions stay in resultList.
                    if (constraint != null) {
                        resultList = (ArrayList<String>) results.values;
                    }

                    // Results with rows refresh the drop-down; an empty result invalidates the
                    // data set instead.
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }
    }

    class ListViewHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Any other message code is ignored but still counted as handled, since true is always
            // returned.
            switch (msg.what) {
                case SHOW_PROGRESS:
                    mLoadingIndicator.setVisibility(View.VISIBLE);
                    break;
                case HIDE_PROGRESS:
                    mLoadingIndicator.setVisibility(View.GONE);
                    break;
            }
            return true;
        }

    }
}
