/*
 * Robolectric tests of the search screen, which is opened from the dashboard after Phone.serve()
 * for every test. Typing, the search button, Enter and a picked suggestion fill the song list. A
 * tapped row offers Play, Download, Share and Ringtone, and the tests check the service or
 * activity intents these produce. The @Before method stores the screen, its search field and its
 * list in fields, and JUnit makes a fresh instance for each test. type() and searchFor() drive
 * input, awaitSuggestions() runs the main looper by hand while suggestions load, and rows(),
 * tap(), options() and choose() read and work the list and the option dialog.
 */
package com.mp3.searcher.v1;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.mp3.searcher.Phone;
import com.mp3.searcher.downloader.FileParceable;
import com.mp3.searcher.media.MediaControllerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * The space in the title is encoded as %20; both the row's link and the track's link must
	 * match this exact string.
	 */
	private static final String LOVE_SONG = "http://search.example/songs/Love%20Song.mp3";
	/**
	 * Shadow of the main looper, not of MainActivity; each helper idles it after an action so that
	 * posted work runs.
	 */
	private final ShadowLooper main = shadowOf(Looper.getMainLooper());
	private MainListViewActivity search;
	private AutoCompleteTextView field;
	private ListView songs;

	@Before
	public void openSearchFromTheDashboard() throws Exception {
		Phone.serve();
		Phone.launch().findViewById(R.id.home_btn_search).performClick();
		search = Phone.follow();
		field = search.findViewById(R.id.text_search);
		songs = search.findViewById(android.R.id.list);
	}

	@Test
	public void typingOffersTheServersMatchingTitlesOrElseTheTermItself() throws Exception {
		type("love");
		// "love" matches two titles; "rain" matches none, so the drop-down holds only the typed
		// term itself.
		assertEquals(asList("Love Song", "Summer Love"), awaitSuggestions());
		type("rain");
		assertEquals(asList("rain"), awaitSuggestions());
	}

	@Test
	public void searchButtonListsTheServersSongsForATermOfSeveralWords() {
		searchFor("love song");
		// Both words must match, so only one row remains. Its length agrees with its size and
		// bitrate: 32600 bytes × 8 / 128000 bits per second is 2.04, shown as 2 whole seconds,
		// 0:02.
		assertEquals(asList("Love Song|" + LOVE_SONG + "|128|0:02|32600"), rows());
	}

	@Test
	public void enterAndAPickedSuggestionSearchTooButAnEmptyFieldSearchesNothing() throws Exception {
		type("love");
		// Enter searches the typed "love" and gives the same two rows as its suggestions.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		main.idle();
		assertEquals(2, rows().size());

		type("night");
		awaitSuggestions();
		field.showDropDown();
		// Clicking item 0 of the latest popup picks the first suggestion, as a tap on the
		// drop-down would.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(0);
		main.idle();
		// Picking a suggestion both puts it in the field and runs a search for it, leaving one
		// "Night Drive" row.
		assertEquals("Night Drive", field.getText().toString());
		assertEquals(1, rows().size());
		assertTrue(rows().get(0).startsWith("Night Drive|"));

		Adapter shown = songs.getAdapter();
		searchFor("");
		// An empty term leaves the very same adapter in place, so no search result replaced the
		// list.
		assertSame(shown, songs.getAdapter());
	}

	@Test
	public void playOnATappedSongOpensThePlayerAndSendsItTheTrack() throws Exception {
		searchFor("love");
		AlertDialog options = tap(0);
		// The options must appear in this order, since choose() picks an option by its index.
		assertEquals(asList("Play", "Download", "Share", "Ringtone"), options(options));
		choose(options, "Play");
		assertFalse(options.isShowing());
		assertTrue(Phone.follow() instanceof MediaControllerActivity);
		// Play starts the player screen and also starts a service. resolveService checks through
		// the manifest that the PARCEL action reaches MusicService.
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.mp3.searcher.media.action.PARCEL", play.getAction());
		assertEquals("com.mp3.searcher.media.MusicService", RuntimeEnvironment.getApplication()
				.getPackageManager().resolveService(play, 0).serviceInfo.name);
		FileParceable track = play.getParcelableExtra("track");
		assertEquals("Love Song", track.getmTitle());
		assertEquals(LOVE_SONG, track.getmLink());
	}

	@Test
	public void downloadWaitsForWritableStorageThenSendsTheTrackWithItsPlaceInMusic() throws Exception {
		searchFor("love");
		choose(tap(0), "Download");
		// Before the storage state is set to mounted, Download only shows this toast and starts no
		// service.
		assertEquals("Can not read/write to the SD storage", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		choose(tap(0), "Download");
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.mp3.searcher.downloader.action.URL", download.getAction());
		assertEquals("com.mp3.searcher.downloader.FileDownloader", RuntimeEnvironment.getApplication()
				.getPackageManager().resolveService(download, 0).serviceInfo.name);
		FileParceable track = download.getParcelableExtra("track");
		assertEquals("Love Song", track.getmTitle());
		assertEquals(LOVE_SONG, track.getmLink());
		// The save path is the public Music folder plus "mp3searcher/" and the link's last
		// segment, which keeps its %20.
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
				"mp3searcher/Love%20Song.mp3").getPath(), track.getmSaveLoc());
	}

	@Test
	public void shareOffersTheSongThroughAChooserAndRingtoneOpensTheRingtonePage() throws Exception {
		searchFor("summer");
		choose(tap(0), "Share");
		Intent chooser = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		// The actual text is given as the assertion message, so a failure shows it.
		assertTrue(text, text.startsWith("Listen to Summer Love found at ") && text.contains("/songs/Summer%20Love.mp3"));

		choose(tap(0), "Ringtone");
		Intent ringtone = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ringtone.getAction());
		// The title's space becomes '+' in the search parameter: "Summer Love" gives
		// "Summer+Love".
		assertEquals("http://www.ringtonematcher.com/go/?sid=YOUR_SID&search=Summer+Love",
				ringtone.getDataString());
	}

	/** Types into the search field as a user does: the field takes the focus, then the text. */
	private void type(String text) {
		field.requestFocus();
		// The shadow's current focus is set as well as the view's focus, so the activity also
		// reports the field as focused.
		shadowOf(search).setCurrentFocus(field);
		field.setText(text);
	}

	private void searchFor(String term) {
		type(term);
		search.findViewById(R.id.btn_search).performClick();
		// Runs the work posted by the click, so the list is filled before the caller reads it.
		main.idle();
	}

	/**
	 * Runs the main looper's tasks one by one while the suggestion filter works on its own
	 * thread, until the spinner has shown and hidden again; gives the drop-down's entries.
	 */
	private List<String> awaitSuggestions() throws InterruptedException {
		View spinner = search.findViewById(R.id.autocomplete_progress);
		boolean shown = false;
		// The 10-second limit is wall-clock time, because the filter runs on its own thread and
		// not on the looper.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			if (!main.isIdle()) {
				// Running one task at a time lets the spinner be checked between tasks, so its
				// short VISIBLE state is not missed.
				main.runOneTask();
			} else if (shown && spinner.getVisibility() == View.GONE) {
				List<String> entries = new ArrayList<>();
				for (int i = 0; i < field.getAdapter().getCount(); i++)
					entries.add((String) field.getAdapter().getItem(i));
				return entries;
			} else {
				// The queue is empty but the filter has not finished, so the loop waits 5 ms for
				// it to post its results.
				Thread.sleep(5);
			}
			shown |= spinner.getVisibility() == View.VISIBLE;
		}
		throw new AssertionError("suggestions with the spinner: none within 10 s");
	}

	/** The rows of the song list as shown: title|link|bitrate|length|size. */
	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < songs.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position.
			View row = songs.getAdapter().getView(i, null, songs);
			StringBuilder s = new StringBuilder();
			for (int id : new int[] {R.id.title, R.id.link, R.id.bitrate, R.id.length, R.id.size})
				s.append(s.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
			rows.add(s.toString());
		}
		return rows;
	}

	private AlertDialog tap(int position) {
		// Passes the row view, the position and the adapter's id, as a real tap would.
		songs.performItemClick(songs.getAdapter().getView(position, null, songs), position,
				songs.getAdapter().getItemId(position));
		main.idle();
		DialogFragment f = (DialogFragment) search.getSupportFragmentManager().findFragmentByTag("dialog");
		// The options are shown by a DialogFragment under the "dialog" tag, and its dialog must be
		// an AlertDialog.
		AlertDialog dialog = (AlertDialog) f.getDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static List<String> options(AlertDialog dialog) {
		// The shadow's getView gives the custom view set on the dialog, which here is a ListView.
		Adapter a = ((ListView) shadowOf(dialog).getView()).getAdapter();
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++)
			labels.add(((TextView) a.getView(i, null, null).findViewById(R.id.dialog_title)).getText().toString());
		return labels;
	}

	private void choose(AlertDialog dialog, String option) {
		ListView list = (ListView) shadowOf(dialog).getView();
		// The option must be one of the labels that options() returns; its index serves as both
		// the position and the id of the tap.
		int i = options(dialog).indexOf(option);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		main.idle();
	}
}
