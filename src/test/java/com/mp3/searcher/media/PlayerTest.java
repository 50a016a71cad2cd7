/*
 * Plays songs through the app and checks MusicService's state and player against what
 * MediaControllerActivity shows. play follows a user's path: search on the stub server, tap a
 * result, choose Play. Phone.deliverStartedServices then creates and binds the service and
 * Phone.follow opens the player screen. The main looper's clock is advanced with idle, which moves
 * the player's position, the screen's clock and its refreshes. tap clicks a button, delivers
 * whatever service intents it started and idles. track must be called before the service opens a
 * link, or that link fails. The fields hold the screens and the service the current test works on.
 */
package com.mp3.searcher.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mp3.searcher.Phone;
import com.mp3.searcher.v1.Constants;
import com.mp3.searcher.v1.MainActivity;
import com.mp3.searcher.v1.MainListViewActivity;
import com.mp3.searcher.v1.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * MusicService and the player screen. Robolectric's MediaPlayer stands for the phone's: a
 * link plays once it is given the media's facts (addMediaInfo); an unknown link fails to open.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * The link of the first "love" search result on the stub server.
	 */
	static final String LOVE_SONG = "http://search.example/songs/Love%20Song.mp3";
	MainActivity main;
	MainListViewActivity search;
	MusicService service;
	MediaControllerActivity screen;

	/**
	 * Advances the main looper's clock by ms and runs the tasks that fall due.
	 */
	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void track(int duration) {
		track(LOVE_SONG, duration);
	}

	static void track(String link, int duration) {
		// Registers the duration in ms, with 500 ms of preparation, for the link's data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link),
				new ShadowMediaPlayer.MediaInfo(duration, 500));
	}

	/** Searches "love", taps the first result (Love Song), chooses Play; the system starts the service, the screen opens. */
	void play() throws Exception {
		Phone.serve();
		main = Phone.launch();
		main.findViewById(R.id.home_btn_search).performClick();
		search = Phone.follow();
		AutoCompleteTextView field = search.findViewById(R.id.text_search);
		field.setText("love");
		shadowOf(search).setCurrentFocus(field);
		search.findViewById(R.id.btn_search).performClick();
		playRow(0);
		// The Play choice started MusicService; this creates it, hands it the intent and binds it.
		service = Phone.deliverStartedServices();
		screen = Phone.follow();
		// One second covers the 500 ms preparation, so the song is playing and the screen has
		// refreshed.
		idle(1000);
	}

	/** Taps a result of the search screen and chooses Play in its options. */
	void playRow(int row) {
		((ListView) search.findViewById(android.R.id.list)).performItemClick(null, row, row);
		// Runs the posted click work, so the options dialog fragment tagged "dialog" exists.
		idle(0);
		AlertDialog options = (AlertDialog) ((DialogFragment) search.getSupportFragmentManager()
				.findFragmentByTag("dialog")).getDialog();
		((ListView) shadowOf(options).getView()).performItemClick(null, 0, 0);
	}

	String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	void tap(int id) throws Exception {
		screen.findViewById(id).performClick();
		// The button may start service intents, which reach the service only when delivered.
		Phone.deliverStartedServices();
		idle(0);
	}

	@Test
	public void userPlaysPausesResumesAndStopsASong() throws Exception {
		track(200000);
		play();
		assertEquals(MusicService.State.Playing, service.mState);
		assertEquals("Love Song", text(R.id.now_playing_text));
		// 200000 ms is 3 minutes 20 seconds, shown as 03:20.
		assertEquals("03:20", text(R.id.time));
		Notification n = shadowOf(service).getLastForegroundNotification();
		assertEquals("Love Song", n.extras.getString(Notification.EXTRA_TEXT));
		idle(2000);
		assertEquals("00:02", text(R.id.time_current));

		tap(R.id.pausebutton);
		assertEquals(MusicService.State.Paused, service.mState);
		assertFalse(service.mPlayer.isPlaying());
		assertEquals(R.drawable.btn_play, shadowOf(screen.findViewById(R.id.pausebutton).getBackground()).getCreatedFromResId());
		idle(2000);
		// While paused, two more seconds leave the clock at 00:02.
		assertEquals("00:02", text(R.id.time_current));
		tap(R.id.pausebutton);
		assertTrue(service.mPlayer.isPlaying());
		idle(2000);
		// After resuming, two seconds move it from 00:02 to 00:04.
		assertEquals("00:04", text(R.id.time_current));
		assertEquals(R.drawable.btn_pause, shadowOf(screen.findViewById(R.id.pausebutton).getBackground()).getCreatedFromResId());

		tap(R.id.stopbutton);
		assertEquals(MusicService.State.Stopped, service.mState);
		// Stop releases the player and stops the service, and the screen clears the total and
		// disables Pause.
		assertNull(service.mPlayer);
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals("", text(R.id.time));
		assertFalse(screen.findViewById(R.id.pausebutton).isEnabled());
	}

	/** The player's Search item and a result's Play; the service has the track when the same screen comes back. */
	void playNext(int row) throws Exception {
		assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_search));
		assertSame(search, Phone.follow());
		playRow(row);
		service = Phone.deliverStartedServices();
		// The same player screen comes back instead of a new one.
		assertSame(screen, Phone.follow());
		idle(1000);
	}

	/** The screen shows the song with a moving clock, and its Pause and Stop act on it. */
	void assertControls(String title, String total) throws Exception {
		assertEquals(title, text(R.id.now_playing_text));
		assertEquals(total, text(R.id.time));
		String at = text(R.id.time_current);
		idle(2000);
		assertNotEquals(at, text(R.id.time_current));
		// The player is kept first because Stop sets mPlayer to null.
		MediaPlayer player = service.mPlayer;
		tap(R.id.pausebutton);
		assertFalse(player.isPlaying());
		tap(R.id.stopbutton);
		assertEquals(MusicService.State.Stopped, service.mState);
	}

	@Test
	public void aSongPlayedFromTheSearchScreenTakesOverThePlayerScreenStillOpen() throws Exception {
		track(200000);
		// 100000 ms is 01:40.
		track("http://search.example/songs/Summer%20Love.mp3", 100000);
		play();
		tap(R.id.pausebutton);
		assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_search));
		assertSame(search, Phone.follow());
		playRow(1); // Summer Love
		assertSame(screen, Phone.follow());
		idle(0); // the screen is back and has asked the service before the service has the track
		// The same service instance gets the new track, since Phone keeps the one that is running.
		assertSame(service, Phone.deliverStartedServices());
		idle(2000);
		MediaPlayer player = service.mPlayer;
		int pos = player.getCurrentPosition();
		tap(R.id.skipbutton);
		// Skip moves 10000 ms forward.
		assertEquals(pos + 10000, player.getCurrentPosition());
		assertControls("Summer Love", "01:40");
	}

	@Test
	public void thePlayerScreenBroughtBackAfterABadLinkOrAStopTakesTheNextSong() throws Exception {
		track("http://search.example/songs/Summer%20Love.mp3", 100000);
		play(); // Love Song has no media yet: a bad link
		// Closes the Bad Link dialog before the next song is chosen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		playNext(1);
		assertControls("Summer Love", "01:40");
		// Love Song gets its media only now, so the second try at the same link plays.
		track(200000);
		playNext(0);
		assertControls("Love Song", "03:20");
	}

	@Test
	public void pauseOnAScreenOpenedWithALinkBeforeTheServiceAnswersSendsPlay() throws Exception {
		Phone.launch();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.declareActionUnbindable("com.mp3.searcher.media.action.PARCEL"); // no connection yet
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MediaControllerActivity.class)
				.putExtra(Constants.LINK_STRING, LOVE_SONG).putExtra(Constants.TITLE_STRING, "Love Song");
		// A screen opened with the link and title in its intent, not through the service.
		screen = Robolectric.buildActivity(MediaControllerActivity.class, open).setup().get();
		assertEquals("Love Song", text(R.id.now_playing_text));
		screen.findViewById(R.id.pausebutton).performClick();
		assertEquals("com.mp3.searcher.media.action.PARCEL", app.getNextStartedService().getAction());
		// Both intents are consumed in the order they were started: PARCEL first, then PLAY.
		assertEquals("com.mp3.searcher.media.action.PLAY", app.getNextStartedService().getAction());
	}

	@Test
	public void skipRewindAndTheSeekBarMoveWithinTheTrack() throws Exception {
		track(3725000);
		play();
		// 3725000 ms is 3725 s = 1 h 2 min 5 s, so hours appear in the total.
		assertEquals("1:02:05", text(R.id.time));
		MediaPlayer player = service.mPlayer;
		int at = player.getCurrentPosition();
		tap(R.id.skipbutton);
		assertEquals(at + 10000, player.getCurrentPosition());
		tap(R.id.rewindbutton);
		// Rewind moves the 10000 ms back.
		assertEquals(at, player.getCurrentPosition());

		SeekBar bar = screen.findViewById(R.id.mediacontroller_progress);
		SeekBar.OnSeekBarChangeListener finger = shadowOf(bar).getOnSeekBarChangeListener();
		finger.onStartTrackingTouch(bar);
		finger.onProgressChanged(bar, 17, true);
		// Progress 17 on the bar maps to 3725000 * 17 / 1000 = 63325 ms, shown as 01:03 while the
		// finger is on it.
		assertEquals("01:03", text(R.id.time_current));
		finger.onStopTrackingTouch(bar);
		idle(0);
		// The player is moved to 63325 ms, within 50 ms, once the finger lifts.
		assertEquals(63325, player.getCurrentPosition(), 50);
		service.onBufferingUpdate(player, 45);
		idle(1000);
		assertEquals(17, bar.getProgress());
		// Buffering of 45 percent shows as 450, and the bar keeps 17, since its scale is
		// thousandths of the track.
		assertEquals(450, bar.getSecondaryProgress());
	}

	@Test
	public void aLinkThePlayerCannotOpenSaysBadLink() throws Exception {
		play();
		// No media was registered for the link, so the player fails to open it.
		assertEquals(MusicService.State.Error, service.mState);
		assertEquals("Bad Link, Try Again", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(screen.findViewById(R.id.pausebutton).isEnabled());
		// The service is still listed as running after the error.
		assertEquals(1, ((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(9).size());
	}

	@Test
	public void aTrackSentAsAUrlPlaysThePlayerScreenBindsToItAndExitStopsIt() throws Exception {
		track(200000);
		main = Phone.launch();
		// A URL intent with the link as its data; the screen later shows the decoded file name as
		// the title.
		main.startService(new Intent("com.mp3.searcher.media.action.URL", Uri.parse(LOVE_SONG)));
		service = Phone.deliverStartedServices();
		main.findViewById(R.id.home_btn_player).performClick();
		screen = Phone.follow();
		idle(1000);
		assertEquals("Love Song.mp3", text(R.id.now_playing_text));
		assertEquals("03:20", text(R.id.time));
		assertTrue(screen.findViewById(R.id.skipbutton).isEnabled());

		shadowOf(main).clickMenuItem(R.id.menu_exit);
		// Settles so that the stop from exit removes the service from the running list.
		Phone.settle();
		assertTrue(main.isFinishing());
		assertEquals(MusicService.State.Stopped, service.mState);
		assertNull(service.mPlayer);
		assertTrue(((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(9).isEmpty());
	}

	@Test
	public void audioFocusLossPausesOrDucksAndGainRestores() throws Exception {
		track(200000);
		play();
		AudioManager.OnAudioFocusChangeListener system = shadowOf(
				(AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
		MediaPlayer player = service.mPlayer;
		// A transient loss pauses, and the gain after it resumes.
		system.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(MusicService.State.Paused, service.mState);
		assertFalse(player.isPlaying());
		system.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(player.isPlaying());
		system.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertTrue(player.isPlaying());
		// Ducking keeps the song playing at volume 0.1, and the gain that follows restores 1.
		assertEquals(0.1f, shadowOf(player).getLeftVolume(), 0);
		system.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(1f, shadowOf(player).getLeftVolume(), 0);

		tap(R.id.pausebutton);
		system.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		system.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		// A song the user paused stays paused through a loss and the gain that follows.
		assertEquals(MusicService.State.Paused, service.mState);
	}
}
