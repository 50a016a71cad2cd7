/*
 * Robolectric tests walk the app's screens through the dashboard, the options menus and the up
 * arrow, and check the intents, stopped services, dialogs and fragments that result. Every test
 * starts with Phone.launch(). The menu tests reach each sub-screen with pick(), which taps an item
 * and returns what Phone.follow() gives, and check that screen with screen(). The template tests
 * build ListViewActivity or ListMultiPaneActivity directly with template() and give their empty
 * list rows with fill(). The tests call idle() before looking fragments up by tag or id, so that
 * pending work on the main looper has run.
 */
package com.mp3.searcher.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.widget.*;

import com.mp3.searcher.Phone;
import com.mp3.searcher.downloader.*;
import com.mp3.searcher.media.*;
import com.mp3.searcher.ui.templates.*;
import com.mp3.searcher.util.*;
import com.mp3.searcher.util.ProgressDialogFragment.DialogStyle;
import com.mp3.searcher.v1.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Test
	public void mainMenuFolderOpensDownloadsAndExitStopsBothServicesAndCloses() throws Exception {
		MainActivity main = Phone.launch();
		// items() keeps the menu's order, so the main screen must offer exactly these two items,
		// folder first.
		assertEquals(asList(R.id.menu_folder, R.id.menu_exit), items(main));
		shadowOf(main).clickMenuItem(R.id.menu_folder);
		// peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity, so it
		// is still there when Phone.follow() is called next.
		assertEquals("com.mp3.searcher.downloader.action.LIST_VIEW",
				shadowOf(main).peekNextStartedActivity().getAction());
		assertTrue(Phone.follow() instanceof FileDownloadListViewActivity);
		shadowOf(main).clickMenuItem(R.id.menu_exit);
		Set<String> stopped = new HashSet<>();
		// The stopped-service queue is drained until it gives null, and the class names are
		// collected into a set, so the order of stopping does not matter.
		for (Intent i; (i = shadowOf(main.getApplication()).getNextStoppedService()) != null;) {
			stopped.add(i.getComponent().getClassName());
		}
		// Exactly these two services must be stopped; any other stopped service makes the sets
		// differ.
		assertEquals(Set.of(FileDownloader.class.getName(), MusicService.class.getName()), stopped);
		assertTrue(main.isFinishing());
	}

	@Test
	public void subScreenMenusOpenTheOtherScreensAndShareAndHomeClosesOnlySubScreens() throws Exception {
		Phone.serve();
		MainActivity main = Phone.launch();
		// The main screen shows no up arrow, yet the next two lines show that a home click is
		// still consumed without closing it.
		assertEquals(0, main.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
		assertTrue(shadowOf(main).clickMenuItem(android.R.id.home));
		assertFalse(main.isFinishing());

		main.findViewById(R.id.home_btn_search).performClick();
		// The sub-screens are chained search, then downloads, then player, and each one's title,
		// up arrow and menu order are checked on the way.
		Activity search = screen(Phone.follow(), "Search", R.id.menu_folder, R.id.menu_player, R.id.menu_share);
		Activity downloads = screen(pick(search, R.id.menu_folder), "Downloads", R.id.menu_search,
				R.id.menu_player, R.id.menu_share);
		Activity player = screen(pick(downloads, R.id.menu_player), "Player", R.id.menu_search,
				R.id.menu_folder, R.id.menu_share);
		// These four picks cover the remaining pairs, so each sub-screen is shown to reach both of
		// the other two.
		assertTrue(pick(search, R.id.menu_player) instanceof MediaControllerActivity);
		assertTrue(pick(downloads, R.id.menu_search) instanceof MainListViewActivity);
		assertTrue(pick(player, R.id.menu_search) instanceof MainListViewActivity);
		assertTrue(pick(player, R.id.menu_folder) instanceof FileDownloadListViewActivity);
		for (Activity a : asList(search, downloads, player)) {
			assertTrue(shadowOf(a).clickMenuItem(R.id.menu_share));
			// getNextStartedActivity consumes the intent, so each loop pass reads only the chooser
			// started by its own screen.
			assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
			// Unlike the main screen, every sub-screen finishes when home is clicked.
			assertTrue(shadowOf(a).clickMenuItem(android.R.id.home));
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void showDialogShowsEachKindOfDialog() throws Exception {
		MainActivity main = Phone.launch();
		for (DialogStyle style : DialogStyle.values()) {
			// Each style gets the same title and message. idle() lets the fragment work posted to
			// the main looper run before the lookup by tag.
			main.showDialog(new DialogHelper("Wait", "Loading", style));
			idle();
			DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
			Dialog progress = f.getDialog();
			assertEquals("Wait", shadowOf(progress).getTitle().toString());
			progress.onBackPressed();
			// A back press should close every style except NON_CANCELABLE, which stays showing.
			assertEquals(style == DialogStyle.NON_CANCELABLE, progress.isShowing());
			// Dismissing the fragment and idling clears the "dialog" tag before the next style is
			// shown under the same tag.
			f.dismiss();
			idle();
		}
		// With only a title, the helper gives an AlertDialog that can be read back without idle().
		main.showDialog(new DialogHelper("Bad Link, Try Again"));
		assertEquals("Bad Link, Try Again", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// With a layout id, the dialog shows that layout, so its detail_text view can be found.
		main.showDialog(new DialogHelper(R.layout.fragment_listview_detail));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.detail_text));
		// With a FileParceable, the helper shows a ListDialogFragment under the "dialog" tag,
		// after idle().
		main.showDialog(new DialogHelper(new FileParceable("Love Song", "http://songs.example/Love.mp3", null)));
		idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ListDialogFragment);
	}

	@Test
	public void listTemplateOpensTheTappedRowsDetailAndKeepsTheRowChecked() throws Exception {
		Phone.launch();
		ListViewActivity screen = template(ListViewActivity.class);
		assertEquals(asList(R.id.menu_refresh, R.id.menu_search, R.id.menu_share), items(screen));
		// On this template the search item is handled but starts no activity.
		assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_search));
		assertNull(shadowOf(screen).getNextStartedActivity());
		// The list in root_container starts empty; fill() gives it the rows "First" and "Second".
		ListView rows = fill(screen.getSupportFragmentManager().findFragmentById(R.id.root_container));
		// Position 1 is tapped with id 1. The detail then reads "Item 1" and not "Second", so its
		// text comes from the position and not from the row's label.
		rows.performItemClick(null, 1, 1);
		assertEquals("com.mp3.searcher.v1.action.DETAIL_VIEW", shadowOf(screen).peekNextStartedActivity().getAction());
		ListViewDetailActivity detail = Phone.follow();
		assertEquals("Item 1", ((TextView) detail.findViewById(R.id.detail_text)).getText().toString());
		// The tapped row stays checked after the detail screen opens.
		assertEquals(1, rows.getCheckedItemPosition());
		assertTrue(shadowOf(detail).clickMenuItem(android.R.id.home));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void multiPaneOpensListAndDetailInItsPaneAndTheGenericTemplateAsAScreen() throws Exception {
		Phone.launch();
		ListMultiPaneActivity screen = template(ListMultiPaneActivity.class);
		FragmentManager pane = screen.getSupportFragmentManager();
		idle();
		// Without any tap, the multi-pane screen already shows the detail for "Item 1", in a
		// ListViewDetailFragment tagged "session_detail".
		assertEquals("Item 1", ((TextView) screen.findViewById(R.id.detail_text)).getText().toString());
		assertTrue(pane.findFragmentByTag("session_detail") instanceof ListViewDetailFragment);
		// A ListViewActivity intent is opened inside this screen, and its list is then found under
		// the "sessions" tag.
		screen.openActivityOrFragment(new Intent(screen, ListViewActivity.class));
		idle();
		fill(pane.findFragmentByTag("sessions")).performItemClick(null, 0, 0);
		idle();
		assertTrue(pane.findFragmentById(R.id.fragment_container_listview_detail) instanceof ListViewDetailFragment);
		// Tapping row 0 places a new detail fragment in the detail container and starts no
		// activity.
		assertNull(shadowOf(screen).getNextStartedActivity());
		// A GenericActivity intent is not taken into a pane; it starts its own screen, which holds
		// a GenericFragment.
		screen.openActivityOrFragment(new Intent(screen, GenericActivity.class));
		GenericActivity generic = Phone.follow();
		assertTrue(generic.getSupportFragmentManager().findFragmentById(R.id.root_container) instanceof GenericFragment);
		assertEquals(asList(R.id.menu_refresh, R.id.menu_search, R.id.menu_share), items(generic));
		assertTrue(shadowOf(generic).clickMenuItem(android.R.id.home));
		assertTrue(generic.isFinishing());
	}

	/** Checks a sub-screen's title, up arrow and menu items. */
	private static Activity screen(Activity a, String title, Integer... menu) {
		// getTitle returns a CharSequence, so it is turned into a String before the comparison.
		assertEquals(title, a.getTitle().toString());
		// The DISPLAY_HOME_AS_UP bit must be set, unlike on the main screen.
		assertTrue((a.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		assertEquals(asList(menu), items(a));
		return a;
	}

	/** Taps a menu item that opens a screen brought to front, and opens it. */
	private static Activity pick(Activity a, int item) throws Exception {
		assertTrue(shadowOf(a).clickMenuItem(item));
		// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the screen forward instead
		// of stacking a new one. The intent is only peeked so that Phone.follow() can still use
		// it.
		assertTrue((shadowOf(a).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		return Phone.follow();
	}

	/**
	 * Gives the ids of the options menu that the activity built, in the menu's order.
	 */
	private static List<Integer> items(Activity a) {
		Menu menu = shadowOf(a).getOptionsMenu();
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++)
			ids.add(menu.getItem(i).getItemId());
		return ids;
	}

	private static <A extends Activity> A template(Class<A> type) {
		// setup() takes the activity through create, start and resume and makes it visible; the
		// intent names the same class.
		return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** Gives the template's list the rows that a screen built on it would. */
	private static ListView fill(Fragment list) {
		((ListFragment) list).setListAdapter(new ArrayAdapter<>(list.getActivity(),
				android.R.layout.simple_list_item_1, new String[] { "First", "Second" }));
		// The fragment must be a ListFragment, or the cast throws.
		return ((ListFragment) list).getListView();
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, including posted fragment transactions and
		// click handlers.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
