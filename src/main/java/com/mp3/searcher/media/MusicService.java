/*
 * Plays one streamed track at a time as a started and bound service. onStartCommand dispatches
 * each action intent: the two load actions go through playLink, which prepares asynchronously so
 * that onPrepared starts playback and puts the service in the foreground, while play, pause, skip
 * and rewind act on the current player only in fitting states. Bound clients reach mState,
 * mPlayer, mSongTitle and mCurrentBufferPercentage through MediaControllerBinder. relaxResources
 * is the shared teardown, run on stop, completion, error, destruction and before each new track;
 * focus changes pause, duck or resume through the MusicFocusable callbacks.
 */
package com.mp3.searcher.media;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.mp3.searcher.downloader.FileParceable;
import com.mp3.searcher.util.L;
import com.mp3.searcher.v1.R;

/**
 * Streams one track at a time. Commands arrive as action intents through startService; the
 * player screen binds and reads mState, mPlayer, mSongTitle and mCurrentBufferPercentage.
 */
public class MusicService extends Service implements MusicFocusable,
		MediaPlayer.OnPreparedListener, OnCompletionListener, OnErrorListener,
		OnBufferingUpdateListener {

	private static final String LOG_TAG = MusicService.class.getName();
	private static final String ACTION_PARCEL = "com.mp3.searcher.media.action.PARCEL";
	private static final String ACTION_URL = "com.mp3.searcher.media.action.URL";
	private static final String ACTION_PLAY = "com.mp3.searcher.media.action.PLAY";
	private static final String ACTION_PAUSE = "com.mp3.searcher.media.action.PAUSE";
	private static final String ACTION_SKIP = "com.mp3.searcher.media.action.SKIP";
	private static final String ACTION_REWIND = "com.mp3.searcher.media.action.REWIND";
	private static final String ACTION_STOP = "com.mp3.searcher.media.action.STOP";
	/** Skip and Rewind move by this many ms. */
	static final int SEEK_STEP = 10000;
	static final int NOTIFICATION_ID = 1000;
	/**
	 * Volume for both channels while another app holds focus but lets this one duck; regaining
	 * focus sets it back to 1.0.
	 */
	static final float DUCK_VOLUME = 0.1f;

	public enum State { Stopped, Preparing, Playing, Paused, Error }

	/**
	 * Preparing lasts from prepareAsync until onPrepared, so commands that need a started player
	 * check for Playing or Paused instead.
	 */
	State mState = State.Stopped;
	/**
	 * Null when nothing is loaded; the focus callbacks return early in that case.
	 */
	MediaPlayer mPlayer;
	String mSongTitle;
	int mCurrentBufferPercentage;
	/** True while paused because another app took the audio focus; gaining it back resumes. */
	boolean mPausedByFocusLoss;
	private AudioManager mAudioManager;
	private final IBinder mBinder = new MediaControllerBinder();

	/** Maps the system's focus changes onto MusicFocusable. */
	private final AudioManager.OnAudioFocusChangeListener mFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			L.d(LOG_TAG, "Audio focus change: " + focusChange);
			// Permanent and transient losses are handled alike; only the can-duck loss keeps
			// playing, at DUCK_VOLUME.
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				onGainedAudioFocus();
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				onLostAudioFocus(false);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				onLostAudioFocus(true);
				break;
			}
		}
	};

	public class MediaControllerBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		L.d(LOG_TAG, "Action: " + action + " in state " + mState);
		if (ACTION_PARCEL.equals(action)) {
			// A PARCEL intent must carry a FileParceable under the "track" key; its link is played
			// and its title shown.
			FileParceable track = intent.getParcelableExtra("track");
			playLink(track.getmLink(), track.getmTitle());
		} else if (ACTION_URL.equals(action)) {
			Uri uri = intent.getData();
			// The last path segment becomes the title, so a URI ending in /songs/a.mp3 is shown as
			// a.mp3.
			playLink(uri.toString(), uri.getLastPathSegment());
		} else if (ACTION_PLAY.equals(action)) {
			if (mState == State.Paused) {
				// An explicit play clears the focus-loss mark, since the pause it recorded no
				// longer applies.
				mPausedByFocusLoss = false;
				mPlayer.start();
				mState = State.Playing;
			}
		} else if (ACTION_PAUSE.equals(action)) {
			if (mState == State.Playing) {
				mPlayer.pause();
				mState = State.Paused;
			}
		} else if (ACTION_SKIP.equals(action)) {
			seekBy(SEEK_STEP);
		} else if (ACTION_REWIND.equals(action)) {
			seekBy(-SEEK_STEP);
		} else if (ACTION_STOP.equals(action)) {
			processStop();
		}
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service to
		// repeat a command.
		return START_NOT_STICKY;
	}

	/** Drops any old player and prepares the link asynchronously; onPrepared starts it. */
	void playLink(String link, String title) {
		L.d(LOG_TAG, "Playing " + title + " from " + link);
		// Releasing first keeps at most one player and also drops the previous track's focus and
		// foreground state.
		relaxResources();
		mSongTitle = title;
		mCurrentBufferPercentage = 0;
		// Focus is asked for again for each track, because relaxResources has just abandoned it.
		mAudioManager.requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnBufferingUpdateListener(this);
		try {
			mPlayer.setDataSource(link);
			mPlayer.prepareAsync();
			// Preparing is set only after prepareAsync is issued; a setDataSource failure goes
			// straight to the catch.
			mState = State.Preparing;
		} catch (Exception e) {
			L.e(LOG_TAG, "Cannot play " + link + ": " + e);
			// A failed setup releases the half-built player and ends in Error, which play, pause,
			// skip and rewind all ignore.
			relaxResources();
			mState = State.Error;
		}
	}

	/** Moves within the track by ms, kept between 0 and the duration. */
	void seekBy(int ms) {
		if (mState != State.Playing && mState != State.Paused) {
			return;
		}
		// Clamped at both ends: at 5000 ms, rewinding gives max(0, -5000) = 0; at 55000 ms of a
		// 60000 ms track, skipping gives min(65000, 60000) = 60000.
		int pos = Math.max(0, Math.min(mPlayer.getCurrentPosition() + ms, mPlayer.getDuration()));
		L.d(LOG_TAG, "Seeking to " + pos);
		mPlayer.seekTo(pos);
	}

	/** Stops playback, releases everything and the service itself. */
	void processStop() {
		relaxResources();
		mState = State.Stopped;
		// stopSelf ends the started service; a client still bound keeps it alive until it unbinds.
		stopSelf();
	}

	/** Releases the player, the audio focus and the foreground notification. */
	void relaxResources() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPausedByFocusLoss = false;
		mAudioManager.abandonAudioFocus(mFocusListener);
		// Passing true also removes the notification that onPrepared posted.
		stopForeground(true);
	}

	/** The now-playing notification; tapping it opens the player screen. */
	Notification buildNotification() {
		Intent i = new Intent(getApplicationContext(), MediaControllerActivity.class);
		// These flags bring an existing player screen forward instead of stacking a new one.
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		return new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_stat_playing)
				.setContentTitle(getString(R.string.mp_notification_title))
				.setContentText(mSongTitle)
				.setContentIntent(pi)
				.setOngoing(true)
				.build();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		L.d(LOG_TAG, "Prepared: " + mSongTitle);
		mp.start();
		mState = State.Playing;
		// The service goes foreground only once sound plays; until then the notification is
		// absent.
		startForeground(NOTIFICATION_ID, buildNotification());
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		L.d(LOG_TAG, "Completed: " + mSongTitle);
		// A finished track ends the service altogether; nothing is queued after it.
		processStop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		L.e(LOG_TAG, "Player error " + what + "/" + extra);
		relaxResources();
		mState = State.Error;
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Percent of the stream buffered, 0 to 100; playLink resets it to 0 for each new track.
		mCurrentBufferPercentage = percent;
	}

	@Override
	public void onGainedAudioFocus() {
		if (mPlayer == null) {
			return;
		}
		mPlayer.setVolume(1.0f, 1.0f);
		// Only a pause caused by focus loss is undone; a pause the user asked for stays when focus
		// returns.
		if (mPausedByFocusLoss && mState == State.Paused) {
			mPlayer.start();
			mState = State.Playing;
		}
		mPausedByFocusLoss = false;
	}

	@Override
	public void onLostAudioFocus(boolean canDuck) {
		if (mPlayer == null) {
			return;
		}
		// Ducking only lowers the volume; other losses pause a playing track and mark it for
		// resume.
		if (canDuck) {
			mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
		} else if (mState == State.Playing) {
			mPlayer.pause();
			mState = State.Paused;
			mPausedByFocusLoss = true;
		}
	}

	@Override
	public void onDestroy() {
		L.d(LOG_TAG, "Destroyed");
		// Teardown also runs when the system destroys the service without a stop command, so focus
		// and the notification are released here too.
		relaxResources();
		mState = State.Stopped;
		super.onDestroy();
	}
}
