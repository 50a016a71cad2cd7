/*
 * Lists active downloads and saved songs in one sectioned list, and lets the user cancel a
 * download or open the options dialog for a saved song. On resume it builds a fresh sectioned
 * adapter. It then either binds to the running download service, whose queue becomes the
 * "Currently Downloading" section, or shows saved files only. A handler drives all rebuilds: while
 * the queue is non-empty it refreshes progress once a second; when the queue empties it drops it,
 * rebuilds with saved files only and unbinds. The connection, handler and adapter share the queue
 * reference mfdos and the bound flag.
 */
package com.mp3.searcher.downloader;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mp3.searcher.ads.SDKBannerAd;
import com.mp3.searcher.media.MediaControllerActivity;
import com.mp3.searcher.media.MediaControllerFragment;
import com.mp3.searcher.util.BaseActivity;
import com.mp3.searcher.util.DialogHelper;
import com.mp3.searcher.util.L;
import com.mp3.searcher.v1.MainListViewActivity;
import com.mp3.searcher.v1.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class FileDownloadListViewFragment extends ListFragment {

	private static final String LOG_TAG = FileDownloadListViewFragment.class
			.getName();

	/**
	 * Message codes for mHandler: 1 refreshes download progress, 2 shows saved files and sets the
	 * list adapter, and 3 and 4 both rebuild the whole list through fillListAdapter.
	 */
	private static final int FILL_LOCAL_ADAPTER_AND_SET = 2,
			REFRESH_DL_ADAPTER = 1,
			FILL_ADAPTER = 3,
			REFRESH_ADAPTER = 4;
	private FileDownloader mBoundService;
	/**
	 * Set only once the connection is made and cleared on unbind, so onResume skips rebuilding
	 * while bound and doUnbindService does nothing before a connection.
	 */
	private boolean mIsBound;
	private SectionedAdapter adapter;
	ArrayList<FileDownloadObject> mfdos;
	FileDownloadAdapter mAdapter;
	SDKBannerAd mBannerAd;

	private MediaControllerFragment mediaControllerFrag;

	private Handler mHandler = new Handler(){
    	
    	 @Override
         public void handleMessage(Message msg) {
    		 switch (msg.what) {
			case REFRESH_DL_ADAPTER:
				    L.d(LOG_TAG, "REFRESH ADAPTE CALLED");
	               
					// Progress is refreshed only while the service is bound and its queue is held;
					// with no queue the loop simply stops.
					if (mBoundService!=null){
	                adapter.notifyDataSetChanged();
	                if (mfdos!=null){
	                	if (mfdos.size()>0){
	                		//Update download progress every second
	                		sendMessageDelayed(obtainMessage(REFRESH_DL_ADAPTER), 1000);
	                	} else {
	                		// An empty queue ends the loop: with mfdos null, the FILL_ADAPTER
	                		// rebuild takes the saved-files-only branch, and the service is
	                		// unbound.
	                		mfdos.clear();
	                		mfdos = null;
	                		sendEmptyMessage(FILL_ADAPTER);
	                		doUnbindService();
	                		
	                	}
	                	
	                }
					}
				break;
			case FILL_LOCAL_ADAPTER_AND_SET:
				getLocalFiles(true);
				break;
			case FILL_ADAPTER:
				fillListAdapter();
				break;
			case REFRESH_ADAPTER:
				fillListAdapter();
				break;
			default:
				break;
			}
    	 }
    };
    
    private int mListSize = 0;

	/**
	 * With a queue, the sections are cleared and the download section is added before the
	 * saved-files section, so it appears first, and one refresh loop runs. Without one, the
	 * sections are cleared and only local files are shown.
	 */
	void fillListAdapter() {
		
		if (mfdos != null) {

			try {
				
				adapter.clear();
				mListSize = mfdos.size();
				mAdapter = new FileDownloadAdapter(getActivity(), R.layout.listview_download_item2, 
						mfdos);
				adapter.addSection("Currently Downloading", mAdapter);
				
				// Passing false adds the saved-files section without setting the adapter, since
				// setListAdapter follows once both sections are in place.
				getLocalFiles(false);
				
				setListAdapter(adapter);
				
				// Removing any queued refresh before sending a new one keeps repeated rebuilds
				// from stacking parallel once-a-second loops.
				mHandler.removeMessages(REFRESH_DL_ADAPTER);
				mHandler.sendEmptyMessage(REFRESH_DL_ADAPTER);

			} catch (Exception e) {
				L.e(LOG_TAG, "Fill List Adapter Error: " +e.getMessage());
			}
			
		} else {
			adapter.clear();
			adapter.notifyDataSetChanged();

			 getLocalFiles(true);
		} 
		
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			L.d(LOG_TAG, "SERVICE CONNECTED***************");
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service. Because we have bound to a explicit
			// service that we know is running in our own process, we can
			// cast its IBinder to a concrete class and directly access it.
			mBoundService = (FileDownloader) ((FileDownloadService.FileDownloadBinder) service)
					.getService();

			mIsBound = true;
			
			// The service's queue becomes mfdos, and FILL_ADAPTER then builds the two-section list
			// and starts the progress loop.
			mfdos = mBoundService.getCurrentDownloadQueue();
			mHandler.sendEmptyMessage(FILL_ADAPTER);
			

		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mBoundService = null;
			L.d(LOG_TAG, "SERVICE DISCONNECTED");
		}
		
	};

	void doUnbindService() {
		L.d(LOG_TAG, "UNBINDING: "+mIsBound);
		if (mIsBound) {
			getActivity().unbindService(mConnection);
			mIsBound = false;
		}
	}

	/**
	 * The banner is torn down before super. The unbind and the removal of pending refreshes come
	 * after.
	 */
	@Override
    public void onDestroy() {
		if (mBannerAd!=null){
			mBannerAd.destroyBannerAd();
		}
        super.onDestroy();
        doUnbindService();
        // Dropping every pending message stops the once-a-second refresh and any delayed
        // saved-files retry from touching a destroyed fragment.
        mHandler.removeCallbacksAndMessages(null);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The menu items inflated in onCreateOptionsMenu appear only because of this call.
		setHasOptionsMenu(true);
		
		  mBannerAd = new SDKBannerAd(getActivity());
	    	 mBannerAd.loadBanerAd();

	}
	
	 /**
	  * Every request code triggers a rebuild. The file dialog sends back its request code after a delete.
	  */
	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 switch (requestCode) {
			default:
	    	   mHandler.sendEmptyMessage(REFRESH_ADAPTER);
			}
	 }
	 
	 @Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			L.d(LOG_TAG, "ON CREWEATE CALLED");
			// Three menu resources are inflated in order: search, player and share.
			inflater.inflate(R.menu.search_menu_item, menu);
			inflater.inflate(R.menu.player_menu_item, menu);
			inflater.inflate(R.menu.share_menu_item, menu);
		}
	 
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	boolean returnFlag = false;
	    	L.d(LOG_TAG, "ITEM SELECTED: "+item.getItemId());
	        switch (item.getItemId()) {
	            case R.id.menu_search:
	            	openSearchActivity();
	            	returnFlag = true;
	                break;
	            case R.id.menu_player:
	            	openMediaPlayerActivity();
	            	returnFlag = true;
	            	break;
	            case R.id.menu_share:
	    			((BaseActivity)getActivity()).startShareAppIntent();
	    			returnFlag = true;
	    			break;
	            default:
	            	// Any item not matched falls back to the fragment default, which decides the
	            	// return value.
	            	returnFlag =super.onOptionsItemSelected(item);
	            	break;
	        }
	        
	        return returnFlag;
	    }
	 
	 void openSearchActivity(){
			Intent i = new Intent(getActivity(), MainListViewActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			((BaseActivity)getActivity()).openActivityOrFragment(i);
		}
		
		void openMediaPlayerActivity() {
			Intent intent = new Intent(getActivity(),
					MediaControllerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			((BaseActivity)getActivity()).openActivityOrFragment(intent);
		}
		
		 void hideShowMediaPlayer(){
			 ((BaseActivity)getActivity()).openActivityOrFragment(new Intent(getActivity(), MediaControllerActivity.class));
		        
		 }
	 
	 /**
	  * Reads the saved playlist, sorts it newest first by its "songSaved" date and adds it as the
	  * "Downloaded Files" section. With setAdapter true it also installs the sectioned adapter,
	  * for callers that do not set it themselves. When the playlist is null it retries after one
	  * second through FILL_LOCAL_ADAPTER_AND_SET, which calls back with setAdapter true.
	  */
	 public void getLocalFiles(boolean setAdapter) {
		 
		 SongsProvider sp = new SongsProvider();
			ArrayList<? extends Map<String, String>> al = sp
					.getPlayList();
			try {
				if (al != null) {
					FragmentActivity activity = getActivity();
					// A null pointer raised while sorting or building, such as from a date that
					// fails to parse, ends in the catch below, and no saved-files section is
					// added.
					Collections.sort(al, new MapComparator("songSaved"));
					try {
						activity = getActivity();
					} catch (Exception e) {
						L.d(LOG_TAG, "FRAGMENT ACTIVITY IS NULL???");
						L.e(LOG_TAG, e.getMessage());
						
						
					}
					
					if (al!=null){
						SongsProviderAdapter spAdapter = new SongsProviderAdapter(activity, R.layout.listview_download_item2, al);
						adapter.addSection("Downloaded Files", spAdapter);
						if (setAdapter){
							setListAdapter(adapter);
						}
					}
					
				} else {
					// Playlist not ready yet, try again shortly
					mHandler.sendEmptyMessageDelayed(FILL_LOCAL_ADAPTER_AND_SET, 1000);
				}
			} catch (NullPointerException ne) {
				L.e(LOG_TAG, "List is null for some reason");
			}
	 }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
    	
		View v = inflater.inflate(R.layout.fragment_listview_filedownload, container, false);
		
		return v;
	}
    

	/**
	 * Runs each time the screen comes to the front, so a screen brought back lists what is running
	 * and saved now. A bound screen is already refreshing.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mIsBound) {
			return;
		}
     
     
		// A new sectioned adapter each time means both sections are rebuilt from scratch; headers
		// with a null caption are hidden.
		adapter = new SectionedAdapter() {
	            protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
	                TextView result=(TextView)convertView;
	                
	                if (convertView==null) {
	                    result=(TextView)FileDownloadListViewFragment.this.getActivity().getLayoutInflater().inflate(R.layout.listview_header, null);
	                }
	                
	                if (caption != null){
	                result.setText(caption);
	                }  else {
	                	result.setVisibility(View.GONE);
	                }
	                
	                return result;
	            }
	        };
	         
	          
	         // If the downloader is running, binding leads to onServiceConnected and the download
	         // section; otherwise only saved files are shown.
	         if (isDownloaderRunning()){
	        	 L.d(LOG_TAG, "TRYING TO REBIND SERVICE");
	        	Intent intent = new Intent(getActivity(), FileDownloader.class);
	        	getActivity().bindService(intent, mConnection,
	     				Context.BIND_AUTO_CREATE);
	         } else {
	        	 mHandler.sendEmptyMessage(FILL_LOCAL_ADAPTER_AND_SET);
	         }
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the checked row, which is -1 when none is checked.
		outState.putInt(STATE_CHECKED_POSITION, mCheckedPosition);
	}

	private String STATE_CHECKED_POSITION = "STATE_CHECKED_POSITION";
	
	private int mCheckedPosition = -1;

	@Override
	public void onListItemClick(ListView listView, View v, int position, long id) {
		// Rows are told apart by the class name of their tag: a FileDownloadAdapter holder means
		// an active download, and a click cancels its task.
		if (v.getTag().getClass().toString().contains("FileDownloadAdapter")){
		FileDownloadObject fdo = (FileDownloadObject) adapter.getItem(position);
		L.d(LOG_TAG, fdo.getmTitle());
		fdo.getTask().cancel(true);
		}
		
		if (v.getTag().getClass().toString().contains("SongsProviderAdapter")) {

			SongsProviderAdapter.ViewHolder holder = (SongsProviderAdapter.ViewHolder) v
					.getTag();

			L.d(LOG_TAG, holder.item1.getText().toString());
			L.d(LOG_TAG, holder.item2.getText().toString());

			FileDirectoryHelper fdh = new FileDirectoryHelper();
			
			// The saved file path is the download folder plus the displayed title text, so the
			// title shown must equal the file name.
			String loc = fdh.getFileDirectory().toString()+"/"+holder.item1.getText();
			L.d(LOG_TAG, "LOC:" +loc);
			DialogHelper dh = new DialogHelper(new FileParceable(holder.item1.getText().toString(), loc,null));
			// The calling fragment is handed to the dialog helper, so a delete can call back into
			// onActivityResult and rebuild this list.
			dh.setCallingFrag(this);
			dh.setAsDownloaderParcelDialog();
			((BaseActivity)getActivity()).showDialog(dh);
		}
	}
	
	public void clearCheckedPosition(){
		 // A negative position means nothing is checked, so there is nothing to clear.
		 if (mCheckedPosition >= 0) {
		      getListView().setItemChecked(mCheckedPosition, false);
		      mCheckedPosition = -1;
		    }
	}

	@SuppressWarnings("unchecked")
	class MapComparator implements Comparator<Map<String, String>>{
	    private final String key;

	    public MapComparator(String key) {
	        this.key = key;
	    }

		public int compare(Map<String, String> first, Map<String, String> second) {
	    	// TODO: Null checking, both for maps and values
	        String firstValue = first.get(key);
	        String secondValue = second.get(key);
	        SimpleDateFormat sdf = null;
	        
	        Date d1 = null;
	        Date d2 = null;
	        
	        try {
	            sdf = new SimpleDateFormat("MM/dd/yyyy",Locale.getDefault());
	            d1 = sdf.parse(firstValue);
	            d2 = sdf.parse(secondValue);
	        } catch (ParseException e) {
				e.printStackTrace();
			}
	        
	        L.d(LOG_TAG, d2.toString()+":"+d1.toString());
	        // Comparing the second date to the first puts later saves ahead of earlier ones, so
	        // the newest song is listed first.
	        return d2.compareTo(d1);
	    }
	    
		public int compareDesc(Map<String, String> first, Map<String, String> second) {
	    	
	        String firstValue = first.get(key);
	        String secondValue = second.get(key);
	        SimpleDateFormat sdf = null;
	        
	        Date d1 = null;
	        Date d2 = null;
	        
	        try {
	            sdf = new SimpleDateFormat("MM/dd/yyyy",Locale.getDefault());
	            d1 = sdf.parse(firstValue);
	            d2 = sdf.parse(secondValue);
	        } catch (ParseException e) {
				e.printStackTrace();
	        }

	        return secondValue.compareTo(firstValue);
	    }
	}
	
	private boolean isDownloaderRunning(){
		boolean rValue = false;
		 ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		    // Scans every running service for the FileDownloader class name; the first match ends
		    // the loop.
		    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		        if (FileDownloader.class.getName().equals(service.service.getClassName())) {
		        	L.d(LOG_TAG, "ITS RUNNING");
		        	rValue = true;
		        	break;
		        }
		    }
		    
		    if (!rValue){
		    	L.d(LOG_TAG, "ITS NOT RUNNING");
		    }
		    
		    return rValue;
	}
}
