/*
 * Runs whole downloads through the app: a search result or the song options start FileDownloader,
 * Phone.deliverStartedServices hands it the intent, and the file comes through the JVM proxy from
 * the stub server or from a local slowServer. Progress shows in notifications, which status reads
 * by title. Media stands in for the media store, so the scan and the values written back can be
 * checked. Because downloads run on other threads, waitFor sleeps and idles the main looper in
 * turns until a condition holds. setUp starts the stub server, reports storage as mounted,
 * registers Media and then launches the app, so each test begins on the main screen.
 */
package com.mp3.searcher.downloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mp3.searcher.Phone;
import com.mp3.searcher.media.MediaControllerActivity;
import com.mp3.searcher.util.DialogHelper;
import com.mp3.searcher.v1.MainActivity;
import com.mp3.searcher.v1.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

	/** The system's media store, as far as the scan goes: it records the scanned path and the values written back. */
	public static class Media extends ContentProvider {
		/**
		 * Static so the test can read what the app sent; setUp resets both fields before each
		 * test.
		 */
		static String scanned;
		static ContentValues written;
		/**
		 * The scan request: the path arrives as arg and is recorded, and the answer gives the app
		 * a content Uri for the scanned file.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/audio/media/1"));
			return b;
		}
		/**
		 * Keeps the values the app writes back and reports one row as updated.
		 */
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { written = v; return 1; }
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
	}

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Starts the stub server of stubs/songs only once per JVM and points the proxy at it, so
		// the search.example links reach it.
		Phone.serve();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Media.scanned = null;
		Media.written = null;
		// Registers Media under the media store's authority, so the app's resolver calls reach it.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		main = Phone.launch();
	}

	@Test
	public void aSearchedSongIsSavedScannedListedOpenedAndDeleted() throws Exception {
		main.findViewById(R.id.home_btn_search).performClick();
		downloadLoveSong(Phone.follow());
		// The Download choice started a FileDownloader; this creates it, starts it and returns it.
		FileDownloader service = Phone.deliverStartedServices();
		// Waits for both the Finished status and the media values, since the values are written
		// after the scan.
		waitFor(() -> "Finished".equals(status("Love Song")) && Media.written != null);

		// The saved name keeps the %20 of the link.
		File saved = new File(new FileDirectoryHelper().getFileDirectory(), "Love%20Song.mp3");
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/songs/Love Song.mp3")),
				Files.readAllBytes(saved.toPath()));
		// The scan is given the file's canonical path.
		assertEquals(saved.getCanonicalPath(), Media.scanned);
		assertEquals("Love Song", Media.written.getAsString(MediaStore.MediaColumns.TITLE));
		assertTrue(Media.written.getAsBoolean(MediaStore.Audio.Media.IS_MUSIC));
		assertFalse(Media.written.getAsBoolean(MediaStore.Audio.Media.IS_PODCAST));
		assertEquals(FileDownloadListViewActivity.class.getName(), shadowOf(
				notification("Love Song").contentIntent).getSavedIntent().getComponent().getClassName());
		// Settles stopped services first, so the running list is up to date for
		// getRunningServices.
		Phone.settle();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningServices(9).isEmpty());

		ListView list = openDownloads();
		assertRows(list.getAdapter(), "Downloaded Files", "Love%20Song.mp3");
		// Row 1 is the saved file (row 0 is the header), and tapping it opens its options.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		choose(2); // Delete
		assertFalse(saved.exists());
		assertRows(list.getAdapter(), "Downloaded Files");
	}

	@Test
	public void theDownloadsScreenBroughtBackByAMenuShowsTheDownloadStartedMeanwhile() throws Exception {
		ListView list = openDownloads();
		assertRows(list.getAdapter(), "Downloaded Files");
		android.app.Activity downloads = (android.app.Activity) list.getContext();
		// The downloads screen's Search item starts the search screen, which Phone.follow opens
		// next.
		assertTrue(shadowOf(downloads).clickMenuItem(R.id.menu_search));
		android.app.Activity search = Phone.follow();
		List<Runnable> held = new ArrayList<>();
		// Each AsyncTask's work is collected in held and not run, so the download is started but
		// makes no progress until the test runs it.
		ShadowPausedAsyncTask.overrideExecutor(held::add); // the download waits for the network
		downloadLoveSong(search);
		Phone.deliverStartedServices();
		assertTrue(shadowOf(search).clickMenuItem(R.id.menu_folder));
		// assertSame can pass only if the started intent carries REORDER_TO_FRONT, since only then
		// does Phone.follow bring back a screen that is still open.
		assertSame(downloads, Phone.follow());
		shadowOf(Looper.getMainLooper()).idle();
		// The adapter of the first list now shows the download started while the screen was
		// behind.
		assertRows(list.getAdapter(), "Currently Downloading", "Love Song", "Downloaded Files");

		// Runs the held download work on its own thread, since it reads from the network.
		new Thread(held.get(0)).start();
		waitFor(() -> "Finished".equals(status("Love Song")));
		// A second of clock lets the screen refresh its rows after the download ends.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertRows(list.getAdapter(), "Downloaded Files", "Love%20Song.mp3");
		Phone.settle();
	}

	@Test
	public void aDownloaderThatStoppedItselfButIsKeptAliveTakesTheNextDownload() throws Exception {
		download("Love Song", "http://search.example/songs/Love%20Song.mp3");
		FileDownloader service = Phone.deliverStartedServices();
		waitFor(() -> "Finished".equals(status("Love Song")));
		assertTrue(shadowOf(service).isStoppedBySelf());
		// a bound screen keeps it alive, so the system hands this instance the next download
		download("Night Drive", "http://search.example/songs/Night%20Drive.mp3");
		// Hands the intent to the same instance with start id 2, after the 1 that Phone used for
		// the first start.
		service.onStartCommand(shadowOf(main.getApplication()).getNextStartedService(), 0, 2);
		waitFor(() -> "Finished".equals(status("Night Drive")));
		assertTrue(new File(new FileDirectoryHelper().getFileDirectory(), "Night%20Drive.mp3").exists());
		Phone.settle();
	}

	/** A server that sends the first 40000 bytes of a 2 MB song, then waits for the release. */
	private static HttpServer slowServer(CountDownLatch release) throws Exception {
		// Port 0 picks a free port, which the tests read back from getAddress.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", x -> {
			// Announces 2 << 20 = 2097152 bytes, which the app shows as 2.0 MB.
			x.sendResponseHeaders(200, 2 << 20);
			x.getResponseBody().write(new byte[40000]);
			// The flush lets the client see the first 40000 bytes while the handler waits.
			x.getResponseBody().flush();
			try {
				// Waits at most 20 seconds; an interrupt is ignored, and the exchange is closed
				// either way.
				release.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			x.close();
		});
		// A cached pool serves each request on its own thread, so two slow downloads can be held
		// open at once.
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.start();
		return slow;
	}

	@Test
	public void aRunningDownloadIsListedAboveTheSavedFilesAndATapCancelsIt() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		HttpServer slow = slowServer(release);
		File old = new File(new FileDirectoryHelper().getFileDirectory(), "Old.mp3");
		Files.write(old.toPath(), new byte[1]);
		// A modification time of 0 puts Old.mp3 below the newer Slow.mp3 in the newest-first list.
		old.setLastModified(0);
		try {
			download("Slow Song", "http://127.0.0.1:" + slow.getAddress().getPort() + "/Slow.mp3");
			FileDownloader service = Phone.deliverStartedServices();
			// The total in the status comes from the announced length, so this holds once the
			// headers have arrived.
			waitFor(() -> String.valueOf(status("Slow Song")).endsWith(" / 2.0 MB"));
			// The partial file takes its name from the link's last segment.
			File partial = new File(new FileDirectoryHelper().getFileDirectory(), "Slow.mp3");
			assertTrue(partial.length() > 0);

			// a screen that is closed meanwhile refreshes no more (its unbinding, as on a phone,
			// tells it of no disconnection)
			shadowOf(main.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
			ActivityController<FileDownloadListViewActivity> closed = Robolectric
					.buildActivity(FileDownloadListViewActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idle();
			ListAdapter closedRows = ((ListView) closed.get().findViewById(android.R.id.list)).getAdapter();
			closed.pause().stop().destroy();
			// Counts onChanged calls on the adapter of the screen that was closed; after two
			// seconds of clock there must be none.
			int[] refreshes = {0};
			closedRows.registerDataSetObserver(new DataSetObserver() {
				@Override public void onChanged() { refreshes[0]++; }
			});
			shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
			assertEquals(0, refreshes[0]);

			ListView list = openDownloads();
			ListAdapter rows = list.getAdapter();
			assertRows(rows, "Currently Downloading", "Slow Song", "Downloaded Files", "Slow.mp3", "Old.mp3");
			TextView progress = rows.getView(1, null, list).findViewById(R.id.dl_progress);
			// The running row shows the same text as the notification.
			assertEquals(status("Slow Song"), progress.getText().toString());
			// headers take no taps, and the rows of the two sections are of different types
			assertFalse(rows.areAllItemsEnabled() || rows.isEnabled(0) || rows.isEnabled(2));
			assertTrue(rows.isEnabled(1) && rows.isEnabled(3));
			// Three view types: headers, running downloads and saved files.
			assertEquals(3, rows.getViewTypeCount());
			assertEquals(rows.getItemViewType(0), rows.getItemViewType(2));
			assertNotEquals(rows.getItemViewType(1), rows.getItemViewType(3));
			assertNotEquals(rows.getItemViewType(0), rows.getItemViewType(1));
			// deleting a saved file meanwhile lists each section once
			list.performItemClick(rows.getView(4, null, list), 4, 4);
			choose(2); // Delete
			assertRows(list.getAdapter(), "Currently Downloading", "Slow Song", "Downloaded Files", "Slow.mp3");

			list.performItemClick(rows.getView(1, null, list), 1, 1);
			// Releasing the server lets the held response end after the cancel, so the download
			// thread is not kept waiting on the network.
			release.countDown();
			waitFor(() -> "Cancelled By User".equals(status("Slow Song")));
			// Cancelling also deletes the partial file.
			assertFalse(partial.exists());
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
			assertRows(list.getAdapter(), "Downloaded Files");
			Phone.settle();
			assertTrue(shadowOf(service).isStoppedBySelf());
		} finally {
			// Releasing again in finally frees the handler thread even if an assertion failed; a
			// second countDown has no effect.
			release.countDown();
			slow.stop(0);
		}
	}

	@Test
	public void exitCancelsEveryRunningDownload() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		HttpServer slow = slowServer(release);
		try {
			String at = "http://127.0.0.1:" + slow.getAddress().getPort() + "/";
			download("Slow Song", at + "Slow.mp3");
			download("Slow Two", at + "Slow2.mp3");
			Phone.deliverStartedServices();
			waitFor(() -> String.valueOf(status("Slow Song")).endsWith(" / 2.0 MB")
					&& String.valueOf(status("Slow Two")).endsWith(" / 2.0 MB"));
			// Exit is chosen from the main screen while both downloads are held by the slow
			// server.
			shadowOf(main).clickMenuItem(R.id.menu_exit);
			// Settles after exit so that services stopped by the exit are destroyed before the
			// server is released.
			Phone.settle();
			release.countDown();
			waitFor(() -> "Cancelled By User".equals(status("Slow Song")) && "Cancelled By User".equals(status("Slow Two")));
			assertFalse(new File(new FileDirectoryHelper().getFileDirectory(), "Slow.mp3").exists());
			assertFalse(new File(new FileDirectoryHelper().getFileDirectory(), "Slow2.mp3").exists());
		} finally {
			release.countDown();
			slow.stop(0);
		}
	}

	@Test
	public void aLinkTheServerLacksFailsWhileAnotherDownloadFinishesUnderItsOwnNotification() throws Exception {
		// The stub server has no Missing.mp3, so this download fails while the other one finishes.
		download("Missing", "http://search.example/songs/Missing.mp3");
		download("Night Drive", "http://search.example/songs/Night%20Drive.mp3");
		FileDownloader service = Phone.deliverStartedServices();
		waitFor(() -> "Finished".equals(status("Night Drive"))
				&& String.valueOf(status("Missing")).startsWith("Failed"));
		// Each download keeps its own notification, so there are two.
		assertEquals(2, shadowOf(notificationManager()).getAllNotifications().size());
		assertFalse(new File(new FileDirectoryHelper().getFileDirectory(), "Missing.mp3").exists());
		Phone.settle();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void savedFilesAreListedNewestFirstByTheirDates() throws Exception {
		File dir = new FileDirectoryHelper().getFileDirectory();
		String[][] files = {{"a.mp3", "2023-12-31"}, {"b.mp3", "2024-01-02"}, {"c.mp3", "2024-01-01"}};
		for (String[] f : files) {
			File file = new File(dir, f[0]);
			Files.write(file.toPath(), new byte[1]);
			// Each date is parsed at 12 o'clock and set as the file's modification time.
			file.setLastModified(new java.text.SimpleDateFormat("yyyy-MM-dd HH")
					.parse(f[1] + " 12").getTime());
		}
		ListView list = openDownloads();
		// Newest first: b (Jan 2), c (Jan 1), a (Dec 31).
		assertRows(list.getAdapter(), "Downloaded Files", "b.mp3", "c.mp3", "a.mp3");
		// Row 3 is a.mp3, whose dl_progress view shows its date as month/day/year.
		TextView date = list.getAdapter().getView(3, null, list).findViewById(R.id.dl_progress);
		assertEquals("12/31/2023", date.getText().toString());

		// the options of a saved file: Share sends the audio file, Play opens the player with it
		File newest = new File(dir, "b.mp3");
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		choose(1);
		// Share starts an activity whose EXTRA_INTENT holds the actual send intent.
		Intent share = shadowOf(main.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("audio/*", share.getType());
		assertEquals(Uri.fromFile(newest), share.getParcelableExtra(Intent.EXTRA_STREAM));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		choose(0);
		assertEquals(MediaControllerActivity.class.getName(), shadowOf(main.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
		// Play also starts the player service, with the PARCEL action and the file as its track.
		Intent play = shadowOf(main.getApplication()).getNextStartedService();
		assertEquals("com.mp3.searcher.media.action.PARCEL", play.getAction());
		assertEquals(newest.getPath(), ((FileParceable) play.getParcelableExtra("track")).getmLink());
	}

	@Test
	public void sizesAreShownInBytesUpTo1024ThenKilobytesUpTo1024KilobytesThenMegabytes() {
		FileDownloader service = new FileDownloader();
		// A negative size stays in bytes.
		assertEquals("-1 B", service.getStringByteSize(-1));
		assertEquals("1024 B", service.getStringByteSize(1024));
		// 1025 bytes is just over 1024 and shows as 1025 / 1024 = 1.0 KB.
		assertEquals("1.0 KB", service.getStringByteSize(1025));
		assertEquals("1.5 KB", service.getStringByteSize(1536));
		// 1 << 20 = 1048576 bytes is not over 1024 KB, so it shows as 1024.0 KB.
		assertEquals("1024.0 KB", service.getStringByteSize(1 << 20));
		assertEquals("1.0 MB", service.getStringByteSize((1 << 20) + 1));
		// 5 << 19 = 2621440 bytes, 2.5 times 1048576, shows as 2.5 MB.
		assertEquals("2.5 MB", service.getStringByteSize(5 << 19));
	}

	/** Searches "love song" on the search screen as a user does, taps the result and chooses Download. */
	private static void downloadLoveSong(android.app.Activity search) {
		TextView field = search.findViewById(R.id.text_search);
		// The screen is given focus on the field before the text is typed.
		shadowOf(search).setCurrentFocus(field); // the user taps into the field
		field.setText("love song");
		search.findViewById(R.id.btn_search).performClick();
		((ListView) search.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		choose(1); // Download
	}

	/** Offers the download of a song through the song options, as a tapped search result does. */
	private void download(String title, String link) {
		// The same options dialog a tapped result shows, built directly from the title and link.
		main.showDialog(new DialogHelper(new FileParceable(title, link, null)));
		choose(1);
	}

	/** Taps an option of the dialog on top. */
	private static void choose(int option) {
		// The first idle lets a pending dialog show; the second runs the work the choice posted.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((ListView) shadowOf(dialog).getView()).performItemClick(null, option, option);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView openDownloads() throws Exception {
		main.findViewById(R.id.home_btn_downloads).performClick();
		FileDownloadListViewActivity screen = Phone.follow();
		shadowOf(Looper.getMainLooper()).idle();
		return screen.findViewById(android.R.id.list);
	}

	private static void assertRows(ListAdapter rows, String... texts) {
		assertEquals(texts.length, rows.getCount());
		for (int i = 0; i < texts.length; i++) {
			// Headers are plain TextViews; other rows carry their title in dl_title.
			android.view.View v = rows.getView(i, null, null);
			TextView t = v instanceof TextView ? (TextView) v : v.findViewById(R.id.dl_title);
			assertEquals(texts[i], t.getText().toString());
		}
	}

	private static Notification notification(String title) {
		for (Notification n : shadowOf(notificationManager()).getAllNotifications()) {
			if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
				return n;
			}
		}
		// Returns null when no notification has that title yet.
		return null;
	}

	private static String status(String title) {
		Notification n = notification(title);
		// Gives null while there is no notification; the callers wrap it in String.valueOf so that
		// their checks do not throw.
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	private static NotificationManager notificationManager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Idles the main looper until the condition holds, for at most 20 seconds. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 2000 rounds of 10 ms sleep give at most 20 seconds; the assert after the loop fails if
		// the condition still does not hold.
		for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
