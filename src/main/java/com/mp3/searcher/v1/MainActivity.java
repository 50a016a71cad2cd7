/*
 * Runs the home screen. It checks the EULA, may start an audio ad, loads a banner ad, and wires
 * four buttons that open the search list, the download list, the player, or a share intent. How
 * often the audio ad plays is kept as a launch counter in shared preferences. Creating and
 * destroying the ad and the autocomplete progress spinner all go through one main-thread Handler.
 * A suggestion lookup fetches JSON over HTTP and feeds an ArrayAdapter through a Filter.
 */
package com.mp3.searcher.v1;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;

import com.mp3.searcher.ads.SDKBannerAd;
import com.mp3.searcher.downloader.FileDirectoryHelper;
import com.mp3.searcher.downloader.FileDownloadListViewActivity;
import com.mp3.searcher.downloader.FileDownloader;
import com.mp3.searcher.downloader.FileParceable;
import com.mp3.searcher.media.MediaControllerActivity;
import com.mp3.searcher.media.MediaControllerFragment;
import com.mp3.searcher.media.MusicService;
import com.mp3.searcher.util.BaseActivity;
import com.mp3.searcher.util.EulaHelper;
import com.mp3.searcher.util.L;
import com.wqwaofnsnxembsmii.AdAudioListener;
import com.wqwaofnsnxembsmii.AdController;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This is the main screen of application. If the End user license agreement
 * has not been accepted yet it is shown first. The screen offers options of
 * opening the Search activity, Download activity or Music Controller Activity,
 * or sharing the app.
 * 
 */
public class MainActivity extends BaseActivity {
	private static final String LOG_TAG = MainActivity.class.getName();
	AutoCompleteTextView mSearch;

	MainListViewFragment listFrag;
	MediaControllerFragment mediaControllerFrag;
	SDKBannerAd mBannerAd;

	private AdController audioAd;
	private static final String AUDIO_AD_ID = "YOUR_AUDIO_AD_ID";

	private static final String AUDIO_AD_COUNTER = "AudioAdCounter";
	private static final String AUDIO_AD_COUNT = "AudioAdCount";
	/**
	 * startAudioAd resets the count only when it exceeds this value, so stored counts run 0
	 * through 5. The ad therefore plays once every six launches where the EULA was already
	 * accepted.
	 */
	private static final int AUDIO_AD_NEXT_COUNTER = 4;
	private Button mSearchBtn;
	private Button mDownloadsBtn;
	private Button mPlayerBtn;
	private Button mShareBtn;

	private static final int SHOW_PROGRESS = 1;
	private static final int HIDE_PROGRESS = 2;
	private static final int DESTROY_AUDIO_AD = 3;
	/**
	 * Delay in milliseconds: 3*1000 gives three seconds between the ad finishing and its
	 * destruction.
	 */
	private static final int DESTROY_AUDIO_AD_TIME = 3*1000;

	private static final int CREATE_AUDIO_AD = 4;
	private ProgressBar mLoadingIndicator;

	/**
	 * This Handler is created on the main thread with no looper given, so it runs its messages
	 * there. The filter's worker thread and the ad callback reach the views and the ad through it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				mLoadingIndicator.setVisibility(View.VISIBLE);
				break;
			case HIDE_PROGRESS:
				mLoadingIndicator.setVisibility(View.GONE);
				break;
			case DESTROY_AUDIO_AD:
				L.d(LOG_TAG, "DESTORYING THE AUDIO AD");
				if (audioAd != null) {
					audioAd.destroyAd();
				}
				break;

			case CREATE_AUDIO_AD:
				createAudioAd();
				break;

			}
		}

	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		getActionBarHelper().setupActionBar(true);
		// Show the EULA
		if (EulaHelper.hasAcceptedEula(this) == false) {
			EulaHelper.showEula(false, this);

		} else {
			startAudioAd();
		}
		// The banner loads on every creation, whichever EULA branch ran, and is released in
		// onDestroy.
		mBannerAd = new SDKBannerAd(this);
		mBannerAd.loadBanerAd();
		

		setupView();
	}

	private void setupView() {
		mSearchBtn = (Button) findViewById(R.id.home_btn_search);
		mDownloadsBtn = (Button) findViewById(R.id.home_btn_downloads);
		mPlayerBtn = (Button) findViewById(R.id.home_btn_player);
		mShareBtn = (Button) findViewById(R.id.home_btn_share);
		
		// Each button builds an explicit Intent from the base context and hands it to
		// openActivityOrFragment. That is the BaseActivity helper the menu also uses.
		mSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivityOrFragment(new Intent(MainActivity.this.getBaseContext(),
						MainListViewActivity.class));
			}
		});

		mDownloadsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivityOrFragment(new Intent(MainActivity.this.getBaseContext(),
						FileDownloadListViewActivity.class));

			}
		});

		mPlayerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivityOrFragment(new Intent(MainActivity.this.getBaseContext(),
						MediaControllerActivity.class));

			}
		});
		
		mShareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startShareAppIntent();

			}
		});
	}

	@Override
	public void onDestroy() {
		if (mBannerAd != null) {
			mBannerAd.destroyBannerAd();
		}
		super.onDestroy();
	}

	void testDialog() {
	}

	void processDownload() {
		Uri uri = Uri
				.parse("http://buymixtapes.com/upload/flamplayer_main/flamplayer53/mp3/01 Gucci Mane-Livin The Life Of A Trapstar  Over Live Your Life.mp3");
		FileDirectoryHelper fdh = new FileDirectoryHelper();
		String loc = fdh.getFileDirectory().toString() + "/test2.mp3";
		Intent i = new Intent("com.mp3.searcher.downloader.action.URL");
		i.putExtra("student", new FileParceable("Song", uri.toString(), loc));
		startService(i);
		L.d(LOG_TAG, "clicked downlaod");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.exit_menu_item, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both handled items still fall through to the superclass call below, so its return value
		// is what the menu system receives.
		switch (item.getItemId()) {
		case R.id.menu_exit:
			exitApplication();
			break;
		case R.id.menu_folder:
			openDownloaderFrag();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	void openDownloaderFrag() {
		// Opens the download list through an implicit action string rather than a class, with id
		// "1" as its only extra.
		Intent i = new Intent("com.mp3.searcher.downloader.action.LIST_VIEW");
		i.putExtra("id", "1");
		openActivityOrFragment(i);
	}

	/**
	 * Stops the download and music services and finishes the activity
	 * 
	 */
	void exitApplication() {
		// Both background services are stopped before finish, because finishing the activity alone
		// would leave started services running.
		stopService(new Intent(getBaseContext(), FileDownloader.class));
		stopService(new Intent(getBaseContext(), MusicService.class));
		finish();
	}

	/**
	 * Reads the launch counter from private shared preferences, decides whether this launch plays
	 * the audio ad, and writes the next value back. Trace: a stored 0 schedules the ad and saves
	 * 1. A stored 1 to 4 saves 2 to 5. A stored 5 is greater than AUDIO_AD_NEXT_COUNTER and saves
	 * 0, so the ad returns on the launch after that.
	 */
	private void startAudioAd() {

		int counter = 0;
		SharedPreferences prefs = getApplicationContext()
				.getSharedPreferences(AUDIO_AD_COUNTER, MODE_PRIVATE);
		counter = prefs.getInt(AUDIO_AD_COUNT, 0);
		L.d(LOG_TAG, "Current app open counts " + counter);
		int counterToBeSaved;
		if (counter == 0) {
			L.d(LOG_TAG, "Creating Audio Ad");
			counterToBeSaved = ++counter;
			// Posting instead of calling createAudioAd directly defers the ad until onCreate has
			// returned and the main loop picks up the message.
			mHandler.sendEmptyMessage(CREATE_AUDIO_AD);
		} else {
			if (counter > AUDIO_AD_NEXT_COUNTER) {
				counterToBeSaved = 0;
			} else {
				counterToBeSaved = ++counter;
			}
		}

		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt(AUDIO_AD_COUNT, counterToBeSaved);
		// commit writes synchronously, so the new count is stored before this method returns.
		prefsEditor.commit();


	}

	/**
	 * Builds the audio ad with a listener whose callbacks only log, except onAdFinished, which
	 * queues DESTROY_AUDIO_AD for three seconds later. Loading starts right after construction.
	 */
	private void createAudioAd() {

		audioAd = new AdController(MainActivity.this, AUDIO_AD_ID,
				new AdAudioListener() {

					@Override
					public void onAdProgress() {
						L.d(LOG_TAG, "onAdProgress");

					}

					@Override
					public void onAdLoaded() {
						L.d(LOG_TAG, "onAdLoaded");

					}

					@Override
					public void onAdClicked() {
						L.d(LOG_TAG, "onAdClicked");

					}

					@Override
					public void onAdClosed() {
						L.d(LOG_TAG, "onAdClosed");

					}

					@Override
					public void onAdFailed() {
						L.d(LOG_TAG, "onAdFailed");

					}

					@Override
					public void onAdFinished() {
						L.d(LOG_TAG, "onAdFinished");
						mHandler.sendEmptyMessageDelayed(DESTROY_AUDIO_AD,DESTROY_AUDIO_AD_TIME);

					}
				});
		audioAd.loadAudioAd();

	}
	
	/**
	 * Used to retrieve the Suggested Queries from the suggestion service
	 * 
	 * @param term
	 *            Partial user typed string for which suggestions are required
	 * @return The list of suggestions. Will Return query as its the only
	 *         element if there are no suggestions
	 */
	private ArrayList<String> autocomplete(String term) {
		// Fetches SUGGESTED_URL with "?q=" and the encoded term, buffers the whole body, then
		// parses it as a JSON array. Returns null on a bad URL, an I/O error, or an array with
		// fewer than two elements.
		HttpURLConnection conn = null;
		ArrayList<String> resultList = null;

		StringBuilder jsonResults = new StringBuilder();
		try {
			// URLEncoder turns spaces into '+' and escapes reserved characters, so "lil wayne"
			// becomes "lil+wayne".
			String str = "?q=" + URLEncoder.encode(term, "utf8");
			URL url = new URL(Constants.SUGGESTED_URL + str);
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			// Load the results into a StringBuilder
			int read;
			// Reads 1024 characters at a time and appends only the count actually read, so a short
			// final chunk adds no stale characters.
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
			// The connection is closed on every path, including the early error returns. The
			// parsing below works only on the buffered text.
			if (conn != null) {
				conn.disconnect();
			}
		}

		try {
			// Create a JSON object hierarchy from the results
			JSONArray predsJsonArray = new JSONArray(jsonResults.toString());

			String[] jsonText = null;
			// Element 0 is skipped. Each later element replaces resultList, so only the last
			// element's suggestions are returned.
			for (int i = 1; i < predsJsonArray.length(); i++) {

				String suggestions = predsJsonArray.getString(i);
				// An empty nested array means no suggestions, so the typed term itself becomes the
				// single result.
				if (suggestions.equals("[]")) {
					resultList = new ArrayList<String>(1);
					resultList.add(term);
					return resultList;
				}

				L.d(LOG_TAG, suggestions);
				// getString on a nested array yields its JSON text. Stripping the outer [" and "]
				// and then splitting on "," turns ["abc","abcd"] into abc and abcd.
				suggestions = suggestions.replace("[\"", "");
				suggestions = suggestions.replace("\"]", "");

				jsonText = suggestions.split("\",\"");

				resultList = new ArrayList<String>(jsonText.length);
				for (int j = 0; j < jsonText.length; j++) {
					L.d(LOG_TAG, jsonText[j]);
					resultList.add(jsonText[j]);
				}
			}
		} catch (JSONException e) {
			// On a parse error, whatever list was built so far is returned, which may be null.
			L.e(LOG_TAG, "Cannot process JSON results", e);
		}
		return resultList;
	}
	
	/**
	 * Adapter used to show the Auto completer suggestion for search
	 * 
	 */
	private class TracksAutoCompleteAdapter extends
			ArrayAdapter<String> implements Filterable {
		/**
		 * getCount and getItem read this list, which performFiltering replaces on each query. The
		 * ArrayAdapter's own storage is not used.
		 */
		private ArrayList<String> resultList;

		public TracksAutoCompleteAdapter(Context context,
				int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public int getCount() {
			return resultList.size();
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
					// performFiltering runs on the Filter's worker thread. That keeps the network
					// call in autocomplete off the main thread, and the spinner is shown through
					// mHandler.
					FilterResults filterResults = new FilterResults();
					if (constraint != null) {
						mHandler.sendEmptyMessage(SHOW_PROGRESS);
						// Retrieve the autocomplete results.
						resultList = autocomplete(constraint.toString());

						// Assign the data to the FilterResults
						filterResults.values = resultList;
						filterResults.count = resultList.size();
					}
					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					// publishResults runs on the main thread. The spinner is hidden whatever the
					// outcome, then a positive count refreshes the dropdown and anything else
					// invalidates it.
					mHandler.sendEmptyMessage(HIDE_PROGRESS);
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
}
