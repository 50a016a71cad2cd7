/*
 * Player screen that starts and binds to MusicService and mirrors its playback in the buttons,
 * seek bar and time labels. playURL posts PLAY_SONG, and handlerPlayerStart then starts the
 * service with the track and binds to it. onServiceConnected posts GET_PLAYER, which polls once a
 * second until the service is Playing or Paused, takes its MediaPlayer and starts a chain of
 * SHOW_PROGRESS ticks. Dragging the seek bar halts the ticks and seeks the shared player, and the
 * buttons send action intents to the service. All handler work, listeners and lifecycle callbacks
 * share mBoundService, mPlayer, mIsBound and mDragging.
 */
package com.mp3.searcher.media;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mp3.searcher.downloader.FileDownloadListViewActivity;
import com.mp3.searcher.downloader.FileParceable;
import com.mp3.searcher.util.BaseActivity;
import com.mp3.searcher.util.DialogHelper;
import com.mp3.searcher.util.L;
import com.mp3.searcher.v1.Constants;
import com.mp3.searcher.v1.MainListViewActivity;
import com.mp3.searcher.v1.R;

import java.util.Formatter;
import java.util.Locale;

public class MediaControllerFragment extends Fragment implements View.OnClickListener  {

	/**
	 * Message codes for mHandler: GET_PLAYER polls the service for its player, SHOW_PROGRESS
	 * refreshes the bar and clock, PLAY_SONG starts the track stored by playURL.
	 */
	private static final int SHOW_PROGRESS = 2;
	private static final int GET_PLAYER = 1;
	private static final int PLAY_SONG = 3;
	/**
	 * Non-null only while connected; each handler case and the seek listener check it before
	 * reading the service's fields.
	 */
	private MusicService mBoundService;
	/**
	 * The service's player as last taken by GET_PLAYER; SHOW_PROGRESS compares it with the
	 * service's current player to notice a new track.
	 */
	private MediaPlayer mPlayer = null;
	private ViewGroup mRootView;
	/**
	 * Set on connection and cleared only by doUnbindService; it guards unbindService and picks the
	 * rebind path in onResume and onClick.
	 */
	private boolean mIsBound;
	/**
	 * mFormatter writes into this builder, so stringForTime empties it before each format and one
	 * buffer serves both time labels.
	 */
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	private final static String LOG_TAG = MediaControllerFragment.class.getName();
	final String SUGGESTED_URL="http://media.lakewood.org.edgesuite.net/JOM/podcast/mp3_audio/533-Audio-Podcast.mp3";
	/**
	 * Static, so shared by every instance: MP_STATE_UP after onPause or onSaveInstanceState,
	 * MP_STATE_DOWN at first and after onDestroy.
	 */
	public static int mIsUpOrDown = Constants.MP_STATE_DOWN; 
	private ProgressBar mProgress;
	private TextView mEndTime, mCurrentTime;
	/**
	 * True while the user drags the bar; it stops the tick chain and makes setProgress return 0
	 * without touching the views.
	 */
	private boolean mDragging;
	private int mBoundServiceCount;
	TextView mNowPlaying;
	Button mPauseButton;
	Button mSkipButton;
	Button mRewindButton;
	Button mStopButton;
	/**
	 * Written by playURL and read later by handlerPlayerStart when PLAY_SONG is handled.
	 */
	String mSongUrl=null;
	String mSongTitle=null;

  
   /**
    * The single connection object used by every bindService and unbindService call in this class.
    */
   private ServiceConnection mConnection = new ServiceConnection() {
  
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			L.d(LOG_TAG, "SERVICE CONNECTED***************");
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service. Because we have bound to a explicit
			// service that we know is running in our own process, we can
			// cast its IBinder to a concrete class and directly access it.
			mBoundService = ((MusicService.MediaControllerBinder)service).getService();
			mIsBound=true;
			  // The poll, not this callback, takes the player, since the service may not be
			  // Playing or Paused yet.
			  mHandler.sendEmptyMessage(GET_PLAYER);
	
		}
  
		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			// Because it is running in our same process, we should never
			// see this happen.
			mBoundService = null;
			L.d(LOG_TAG, "Media Player Service Disconnected");
		}
  
	};
	
	
	/**
	 * Created with no looper argument, so it uses the looper of the thread that builds the
	 * fragment and runs polls, ticks and play requests one at a time between UI callbacks.
	 */
	private Handler mHandler = new Handler(){
		@Override
	    public void handleMessage(Message msg) {
		    switch (msg.what) {
	          case GET_PLAYER:
	        	  // Without a service the poll is dropped; the next onServiceConnected posts it
	        	  // again.
	        	  if(mBoundService!=null){
	        		  // Playing and Paused both adopt the service's player and start ticks; Error
	        		  // shows a dialog and disables the controls.
	        		  if(mBoundService.mState==MusicService.State.Playing){
	        			  mPlayer = mBoundService.mPlayer;
	        			  setUpButtons(true);
	        			  sendEmptyMessage(SHOW_PROGRESS);
	        		  }else if(mBoundService.mState==MusicService.State.Error){
	        			  L.d(LOG_TAG, "THER WAS AN ERRRROR");
	        			  ((BaseActivity)getActivity()).showDialog(new DialogHelper("Bad Link, Try Again"));
	        			  setUpButtons(false);
	        		  }else if(mBoundService.mState==MusicService.State.Paused){
	        			  mPlayer = mBoundService.mPlayer;
	        			  setUpButtons(true);
	        			  sendEmptyMessage(SHOW_PROGRESS);
	        		  }else{
	        			  // Any other state is checked again in 1000 ms, so while a track is still
	        			  // loading the screen checks once a second until it plays or fails.
	        			  sendMessageDelayed(obtainMessage(GET_PLAYER), 1000);
	        		  }
	        	  }
	              break;
	          case SHOW_PROGRESS:
	        	  // Each track gets a new player in the service, so a player that is no longer
	        	  // the service's is dropped like a missing one.
	        	  if(mBoundService!=null&&mPlayer!=null&&mPlayer==mBoundService.mPlayer){
	        		  // setProgress returns 0 while dragging, which the check below skips anyway
	        		  // by not rescheduling.
	        		  int pos = setProgress();
	        		  if (!mDragging) {
	        			  msg = obtainMessage(SHOW_PROGRESS);
	        			  // Aligns the next tick to the next whole second of playback: at pos 2350
	        			  // ms the delay is 650 ms, so the clock refreshes at 3000 ms. Ticks
	        			  // continue while not dragging, paused too, so a new track is seen.
	        			  sendMessageDelayed(msg, 1000 - (pos % 1000));
	        		  }
	        		  // An error seen during ticks disables the controls but the tick chain goes
	        		  // on.
	        		  if(mBoundService.mState==MusicService.State.Error){
	                	  L.d(LOG_TAG, "THER WAS AN ERRRROR");
	                	  setUpButtons(false);
	                  }
	        		  
	           	  
	        	  } else {
	        		  // Clearing queued ticks first keeps a single chain; GET_PLAYER starts a new
	        		  // one once the service offers a playing or paused player.
	        		  mHandler.removeMessages(SHOW_PROGRESS);
	        		  setUpButtons(false);
	        		  sendEmptyMessage(GET_PLAYER);
	        	  }
	              break;
	          case PLAY_SONG:
	        	  handlerPlayerStart();
	        	  break;
		    }
		}  
	};
	 /**
	  * Works on the 0..1000 scale that onCreateView sets as the bar's maximum.
	  */
	 private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
         public void onStartTrackingTouch(SeekBar bar) {
                 mDragging = true;
                 // Removing the queued ticks keeps them from moving the thumb under the finger.
                 mHandler.removeMessages(SHOW_PROGRESS);
         }

         public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

                 if (!fromuser) {
                         // We're not interested in programmatically generated changes to
                         // the progress bar's position.
                         return;
                 }
                 L.d(LOG_TAG, "SDF"+mBoundService);
                 if(mBoundService!=null&&mPlayer!=null){
                 	try{
	                	 long duration = mPlayer.getDuration();
	                     // Scales the bar to milliseconds in long arithmetic: progress 250 of a
	                     // 200000 ms track seeks to 200000 * 250 / 1000 = 50000 ms.
	                     long newposition = (duration * progress) / 1000L;
	                     mPlayer.seekTo( (int) newposition);
	                     if (mCurrentTime != null)
	                             mCurrentTime.setText(stringForTime((int) newposition));
                 	}catch(IllegalStateException ise){
                 		L.e(LOG_TAG, "Illegal state exception in player"+ise.getMessage());
                 	}
                 }
         }

         public void onStopTrackingTouch(SeekBar bar) {
                 mDragging = false;
                 if(mBoundService!=null&&mPlayer!=null){
                	 // Restarts the tick chain that onStartTrackingTouch removed.
                	 mHandler.sendEmptyMessage(SHOW_PROGRESS);
                 }
                
         }
	};


	/**
	 * Only a bound fragment unbinds, drops its service and player and resets the controls; queued
	 * ticks are removed in both cases.
	 */
	void doUnbindService() {
		L.d(LOG_TAG, "UNBINDING: "+mIsBound);
		if (mIsBound) {
			
      		// Detach our existing connection.
			getActivity().unbindService(mConnection);
			mIsBound = false;
			mPlayer=null;
			mBoundService=null;
			setUpButtons(false);
			resetProgressBar();
    	}
		mHandler.removeMessages(SHOW_PROGRESS);
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    doUnbindService();
	    mIsUpOrDown=Constants.MP_STATE_DOWN;
	}
	/**
	 * onPause and onSaveInstanceState both set MP_STATE_UP; only onDestroy sets it back to
	 * MP_STATE_DOWN.
	 */
	@Override
	public void onPause() {
		L.d(LOG_TAG,"I AM PAUSED");
		super.onPause();
		mIsUpOrDown=Constants.MP_STATE_UP;
	}
	 
	@Override
	 public void onSaveInstanceState(Bundle outState) {
		   super.onSaveInstanceState(outState);
		   mIsUpOrDown=Constants.MP_STATE_UP;
	 }
	
	/**
	 * Formats milliseconds with two-digit fields, adding hours only when nonzero: 3725000 ms is
	 * 3725 s and gives 1:02:05, while 65000 ms gives 01:05. mFormatter must exist, so this needs
	 * onCreateView to have run.
	 */
	private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        // The Formatter appends to the shared builder, so earlier output must be cleared first.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
                return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
                return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
	}
	/**
	 * Puts both bar layers on the 0..1000 scale: at 30000 of 120000 ms the bar is 1000 * 30000 /
	 * 120000 = 250, and 40 percent buffered gives a secondary value of 400. The position in ms is
	 * returned for tick timing, or 0 when skipped.
	 */
	private int setProgress(){
		L.d(LOG_TAG,"Called SEt Progress");
		 int position = 0;
        if (mPlayer == null || mDragging) {
                return position;
        }
        try{
        	position = mPlayer.getCurrentPosition();
	        int duration = mPlayer.getDuration();
	        if (mProgress != null) {
	                // A duration of zero or less leaves the main bar where it is but the labels
	                // are still set.
	                if (duration > 0) {
	                        // use long to avoid overflow
	                        long pos = 1000L * position / duration;
	                        mProgress.setProgress( (int) pos);
	                }
	                int percent = mBoundService.mCurrentBufferPercentage;
	                mProgress.setSecondaryProgress(percent * 10);
	        }
	
	        if (mEndTime != null)
	                mEndTime.setText(stringForTime(duration));
	        if (mCurrentTime != null)
	                mCurrentTime.setText(stringForTime(position));
        }catch(IllegalStateException ise){
        	L.d(LOG_TAG,"Caught and error"+ise.toString());
        	setUpButtons(false);
        }
		return position;
	}
	enum ButtonState {Pause, Play};
	
	// Factory method
   public static MediaControllerFragment newInstance(AudioMetaHelper amh){
       
       MediaControllerFragment f = new MediaControllerFragment();
      
       // Supply link and title as arguments.
       Bundle args = new Bundle();
       args.putString(Constants.LINK_STRING, amh.getLink());
       args.putString(Constants.TITLE_STRING, amh.getTitle());
       f.setArguments(args);
       return f;
   }
    public void playURL(AudioMetaHelper amh) {
    	
        // Decode any percent-encoding in the link
    	mSongUrl = Uri.decode(amh.getLink());
    	mSongTitle = amh.getTitle();
    	// handlerPlayerStart runs later from the handler, after the current callback returns, and
    	// reads the two fields set above.
    	mHandler.sendEmptyMessage(PLAY_SONG);

    }
    /**
     * The same action intent both starts the service with the track parcel and binds to it, so the
     * service keeps running after an unbind until it is stopped. When already bound, GET_PLAYER
     * polls at once so the new track is found.
     */
    public void handlerPlayerStart(){
        Intent i = new Intent("com.mp3.searcher.media.action.PARCEL");
     	i.putExtra("track",new FileParceable(mSongTitle,mSongUrl,null));  
        Uri uri= Uri.parse(mSongUrl);
        mNowPlaying.setText(mSongTitle);
        getActivity().startService(i);
        L.d(LOG_TAG, "Started SErvie: "+uri);
        L.d(LOG_TAG, "Started SErvie: "+mSongUrl);
        setUpButtons(true);
        if(mIsBound)
        	mHandler.sendEmptyMessage(GET_PLAYER);
        getActivity().bindService(i, mConnection,Context.BIND_AUTO_CREATE);
    }
    /**
     * Matches running services by MusicService's class name. It lets a resumed screen rebind to
     * playback that is already running.
     */
    private boolean isPlayerRunning() {
       ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
       // Integer.MAX_VALUE asks for every running service the system reports.
       for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
          if (MusicService.class.getName().equals(service.service.getClassName())) {
          	L.d(LOG_TAG,"ITS RUNNING");
              return true;
          }
      }
      L.d(LOG_TAG,"ITS NOT RUNNING");
      return false;
    }
    
   
	/**
	 * A link argument from newInstance starts playback at once; without one the screen relies on
	 * onResume to find a running player.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		 String mp3URL =null;
		 if (getArguments() != null) {
			 mp3URL = getArguments().getString(Constants.LINK_STRING);
		 }
		 String title =null;
		 if (getArguments() != null) {
			 title = getArguments().getString(Constants.TITLE_STRING);
		 }
		L.d(LOG_TAG,"mp3URL"+mp3URL);
		   AudioMetaHelper amh = new AudioMetaHelper(title,mp3URL,null,null,null);
		 if(mp3URL!=null)playURL(amh);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
		L.d(LOG_TAG, "ON CREWEATE CALLED");
		// Three menu resources go into one menu; onOptionsItemSelected handles their folder,
		// search and share items.
		inflater.inflate(R.menu.search_menu_item, menu);
		inflater.inflate(R.menu.folder_menu_item, menu);
		inflater.inflate(R.menu.share_menu_item, menu);

	}
    @Override
	public boolean onOptionsItemSelected(MenuItem item){
        L.d(LOG_TAG, "ITEM SELECTED: " +item.getItemId());
       
        boolean result;
      	switch(item.getItemId()){
            case R.id.menu_folder:
                openFileDownloadActivity();
                result = true;
                break;
            case R.id.menu_search:
                openSearchActivity();
                result = true;
                break;	
            case R.id.menu_share:
                ((BaseActivity) getActivity()).startShareAppIntent();
                result = true;
                break;	
    		
            // Ids not handled here go to the superclass.
            default: result = super.onOptionsItemSelected(item);
                break;
            
      	}
        return result;
        
    } 
    void openSearchActivity(){
    	Intent i = new Intent(getActivity(),MainListViewActivity.class);
    	// These flags bring an existing search screen forward in place of stacking a new copy.
    	i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	((BaseActivity) getActivity()).openActivityOrFragment(i);
    }
    void openFileDownloadActivity(){
    	Intent i = new Intent(getActivity(),FileDownloadListViewActivity.class);
    	i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	((BaseActivity) getActivity()).openActivityOrFragment(i);
    }
	/**
	 * Wires the four buttons to onClick and the bar to mSeekListener; the controls start disabled
	 * until GET_PLAYER finds a playing or paused player.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mRootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_media_controller_fullscreen_ad, null);

		mPauseButton = ((Button) mRootView.findViewById(R.id.pausebutton));
		mSkipButton = ((Button) mRootView.findViewById(R.id.skipbutton));
		mRewindButton = ((Button) mRootView.findViewById(R.id.rewindbutton));
		mStopButton = ((Button) mRootView.findViewById(R.id.stopbutton));
		mPauseButton.setOnClickListener(this);
		mSkipButton.setOnClickListener(this);
		mRewindButton.setOnClickListener(this);
		mStopButton.setOnClickListener(this);
		mProgress = (ProgressBar)mRootView.findViewById(R.id.mediacontroller_progress);
        if (mProgress != null) {
            // Only a SeekBar takes drags; a plain ProgressBar still shows progress.
            if (mProgress instanceof SeekBar) {
                    SeekBar seeker = (SeekBar) mProgress;
                    seeker.setOnSeekBarChangeListener(mSeekListener);
            }
            // setProgress and onProgressChanged both assume this 1000 maximum.
            mProgress.setMax(1000);
	    }
	    mEndTime = (TextView)mRootView.findViewById(R.id.time);
	    mCurrentTime = (TextView)mRootView.findViewById(R.id.time_current);
	    mNowPlaying = (TextView)mRootView.findViewById(R.id.now_playing_text);
	    mFormatBuilder = new StringBuilder();
	    mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		setUpButtons(false);
		return mRootView;
	}
	/**
	 * New or brought back, the screen binds to a running player, or asks a bound service again in
	 * place of its pending ticks and polls.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(mIsBound){
			// Removing both message kinds before one GET_PLAYER leaves a single poll and, after
			// it, a single tick chain.
			mHandler.removeMessages(SHOW_PROGRESS);
			mHandler.removeMessages(GET_PLAYER);
			mHandler.sendEmptyMessage(GET_PLAYER);
		}else if(isPlayerRunning()){
			L.d(LOG_TAG,"TRYING TO REBIND SERVICE");
			Intent intent = new Intent(getActivity(), MusicService.class);
			// Binds without starting, so this only reattaches to the service that is already
			// running.
			getActivity().bindService(intent, mConnection,Context.BIND_AUTO_CREATE);
		}
	}
    /**
     * Clears both bar layers and the time labels; doUnbindService calls it after disabling the
     * controls.
     */
    private void resetProgressBar(){
    	if(mProgress!=null){
	    	mProgress.setProgress(0);
	        mProgress.setSecondaryProgress(0);
    	}
    	if (mEndTime != null)
    		mEndTime.setText("");
        if (mCurrentTime != null)
            mCurrentTime.setText("");
    }


	/**
	 * Enables or disables the four buttons and the bar together, refreshing the title from the
	 * service when connected. Disabling also clears the labels and the main bar but leaves the
	 * secondary bar.
	 */
	private void setUpButtons(boolean set){

		if(mBoundService!=null){
			mNowPlaying.setText(mBoundService.mSongTitle);
		}
		mPauseButton.setEnabled(set);
		mSkipButton.setEnabled(set);
		mRewindButton.setEnabled(set);
		mStopButton.setEnabled(set);
		mProgress.setEnabled(set);
        if(!set){
        	if (mEndTime != null)
        		mEndTime.setText("");
	        if (mCurrentTime != null)
	            mCurrentTime.setText("");
	        mProgress.setProgress(0);
        }
	}
	@Override
	public void onClick(View target) {
		
		Intent i = null;
		if (target == mPauseButton) {
			L.d(LOG_TAG,"Target is mpausebutton");
			L.d(LOG_TAG,"Mboud SErvife: "+mBoundService);
			// The one button toggles between two actions: Playing sends PAUSE, any other state, or
			// no service yet, sends PLAY. The button image then shows the next available action.
			if(mBoundService!=null&&mBoundService.mState==MusicService.State.Playing){
				L.d(LOG_TAG,"Pausing");
				i = new Intent("com.mp3.searcher.media.action.PAUSE");
				updatePausePlay(ButtonState.Pause);
			}else{
				i = new Intent("com.mp3.searcher.media.action.PLAY");
				updatePausePlay(ButtonState.Play);
			}
			getActivity().startService(i);
		} else if (target == mSkipButton) {
			i = new Intent("com.mp3.searcher.media.action.SKIP");
			getActivity().startService(i);
		} else if (target == mRewindButton) {
			i = new Intent("com.mp3.searcher.media.action.REWIND");
			getActivity().startService(i);
		}
		// Each of the three actions binds when not yet bound, so onServiceConnected can then poll
		// for the player.
		if(i!=null){
			if(!mIsBound){
				getActivity().bindService(i, mConnection,Context.BIND_AUTO_CREATE);
			}
		}
        
        // Stop sends the STOP action and then unbinds, which disables the controls and clears the
        // bar.
        if (target == mStopButton) {
            Intent i1 = new Intent("com.mp3.searcher.media.action.STOP");
            getActivity().startService(i1);
            doUnbindService();
	    }

	}
	/**
	 * After a pause the button shows the play image, and after a play it shows the pause image.
	 */
	private void updatePausePlay( ButtonState state){

		if(mPauseButton!=null){
			switch(state){
				case Pause:
					mPauseButton.setBackgroundResource(R.drawable.btn_play);
					break;
				case Play:
					mPauseButton.setBackgroundResource(R.drawable.btn_pause);
					break;
			}
		}
	}
	/**
	 * Sends the typed text, prefilled with SUGGESTED_URL, to the service as the data of a URL
	 * action; cancelling sends nothing.
	 */
	void showUrlDialog() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
		alertBuilder.setTitle("Manual Input");
		alertBuilder.setMessage("Enter a URL (must be http://)");
	
		// Set an EditText view to get user input 
		final EditText input = new EditText(getActivity());
		alertBuilder.setView(input);
		input.setText(SUGGESTED_URL);
	
		alertBuilder.setPositiveButton("Play!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int whichButton) {
				Intent i = new Intent("com.mp3.searcher.media.action.URL");
				Uri uri= Uri.parse(input.getText().toString());
				i.setData(uri);
				getActivity().startService(i);
			}
		});
	
		alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int whichButton) {
				// Do nothing.
			}
		});
	
		alertBuilder.show();
	}

  


}
