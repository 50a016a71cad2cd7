/*
 * Shows an option list for one saved song and runs the chosen action: play it through the media
 * controller, share the file, delete it, or open a ringtone search. The song comes as a
 * FileParceable passed in the fragment arguments. Each row click runs its action and then
 * dismisses the dialog. After a delete, the target fragment's onActivityResult is called so the
 * list that opened the dialog can rebuild itself. Download and play requests reach services by
 * intent, each carrying a FileParceable under the extra key "track".
 */
package com.mp3.searcher.downloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.mp3.searcher.media.MediaControllerActivity;
import com.mp3.searcher.util.BaseActivity;
import com.mp3.searcher.util.L;
import com.mp3.searcher.v1.R;

import java.io.File;
import java.util.ArrayList;

public class FileDownloadListDialogFragment extends DialogFragment {
	
	public interface FileDownloadListDialogFragmentListener {
        void onFinishChoosingOption(boolean choice);
    }

    private static final String LOG_TAG = FileDownloadListDialogFragment.class.getName();
	
    /*
     * Create a new instance of DialogFragment, providing the track parcel
     * as an argument.
     */
    public static FileDownloadListDialogFragment newInstance(Parcelable p) {
    	FileDownloadListDialogFragment f = new FileDownloadListDialogFragment();

        // Supply the parcel as an argument.
        Bundle args = new Bundle();
        // The parcel is stored under "data", the key onCreateDialog reads back and casts to
        // FileParceable.
        args.putParcelable("data", p);
        f.setArguments(args);
        return f;
    }
    
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

		getArguments().getInt("id");
		
		 FileParceable fp = (FileParceable) getArguments().getParcelable("data");
		 
		
        final String title = fp.getmTitle();
        final String link = fp.getmLink();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle("Choose an option");
       
        final ListView actionList = new ListView(getActivity());

        // The order of these four entries fixes the positions the click switch below handles: 0
        // play, 1 share, 2 delete, 3 ringtone.
        final ArrayList<String> actions = new ArrayList<String>();
        actions.add(getString(R.string.dialog_play));
        actions.add(getString(R.string.dialog_share));
        actions.add(getString(R.string.dialog_delete));
        actions.add(getString(R.string.dialog_ringtone));

        
        FileDownloadListDialogFragmentAdapter actionAdapter = new FileDownloadListDialogFragmentAdapter(getActivity(), R.layout.listview_dialog, actions);
        
        actionList.setAdapter(actionAdapter);

        dialogBuilder.setView(actionList);
        
        actionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					L.d(LOG_TAG, "PlayingTitle: "+title);
					L.d(LOG_TAG, "PlayingUrl: "+link);
					processPlayRequest(title, link);
					break;
				case 1:
					L.d(LOG_TAG, "ShareTitle: "+title);
					L.d(LOG_TAG, "ShareUrl: "+link);
					// The share text is the extra-text string, then the title, a period and a
					// space, then the app link string.
					startAudioShareIntent(getString(R.string.share_song_subject), 
							getString(R.string.share_song_extratext)+title+". "+getString(R.string.share_app_url), 
							getString(R.string.share_file_title), link);
					break;
				case 2:
					L.d(LOG_TAG, "ShareTitle: "+title);
					L.d(LOG_TAG, "ShareUrl: "+link);
					deleteFile(link);
					break;
				case 3:
					L.d(LOG_TAG, "Get A Ring tone" +title);
					startRingtoneIntent(title);
					break;
				default:
					break;
				}
				// Every position, including ones with no action, closes the dialog after the
				// switch.
				getDialog().dismiss();
			}
		});
        
        dialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() { 
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            }
        );
        return dialogBuilder.create();
    }
    
    private void deleteFile(String link) {
		File f = new File(link);
		// The boolean result of delete is not checked, so the refresh below runs whether or not
		// the file was removed.
		try {
			f.delete();
		} catch (Exception e) {
			L.e(LOG_TAG, "File not deleted"+e.toString());
		}
		
		// Ask the calling list to refresh
		try {
			// Passes the target request code back with RESULT_OK, and the list fragment rebuilds
			// on any request code. Exceptions here, such as when no target fragment was set, are
			// swallowed.
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
		} catch (Exception e) {
		}
		
   		 
   	 }
    
    public void startRingtoneIntent(String title){
    	try {
			// For a title "Artist - Song.mp3", spaces to plus gives "Artist+-+Song.mp3", dropping
			// ".mp3" gives "Artist+-+Song", and dashes to plus gives "Artist+++Song". Uri.encode
			// keeps the plus signs because they are listed as allowed.
			String newtitle = title.replace(" ", "+");
			newtitle = newtitle.replace(".mp3", "");
			newtitle = newtitle.replace("-", "+");
			L.d(LOG_TAG, "New title: "+newtitle);
			String url = "http://www.ringtonematcher.com/go/?sid=YOUR_SID_HERE&song="+Uri.encode(newtitle, "+");
			L.d(LOG_TAG, "URL: "+url);
			// The search page opens in whatever app handles VIEW for the URL; any failure is only
			// logged.
			Intent sendIntent = new Intent("android.intent.action.VIEW");
               	sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
               	sendIntent.setData(Uri.parse(url));
               	startActivity(sendIntent);
		} catch (Exception e) {
			L.e(LOG_TAG, "Send ringtone error: "+e.getMessage());
		}
    }
    
    public void startAudioShareIntent(String subject, String extraText, String title, String path){
    	try {
			File f = new File(path);
    		Intent emailIntent = new Intent(
    				android.content.Intent.ACTION_SEND);
    		emailIntent.setType("audio/*");
    		emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    		/* Send it off to the Activity-Chooser */
    		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,  subject);
    		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, extraText);
    		Uri uri = Uri.fromFile(f);
    		emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
    		startActivity(Intent.createChooser(emailIntent,  title));
		} catch (Exception e) {
			L.e(LOG_TAG, e.getMessage());
		}
    }
    
    void processDownload(String title, String link) {

		File f = new File(link);
		Uri uri;

		uri = Uri.parse(link);

		FileDirectoryHelper fdh = new FileDirectoryHelper();
		// Without writable external storage the download is not started and a long toast tells the
		// user.
		if (!fdh.isMediaWritable()) {
			Context context = getActivity().getApplicationContext();
			CharSequence text = "Can not read/write to the SD storage";
			int duration = Toast.LENGTH_LONG;

			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
		} else {
			// The destination is the mp3searcher folder under the public Music directory, plus the
			// last path segment of the link. getFileDirectory creates that folder if it is absent.
			String loc = fdh.getFileDirectory().toString()+"/"+f.getName();
			Intent i = new Intent("com.mp3.searcher.downloader.action.URL");
			i.putExtra("track", new FileParceable(title, uri.toString(), loc));
			getActivity().startService(i);
			L.d(LOG_TAG, "clicked downlaod");
		}
	}
    
    void processPlayRequest(String title, String link){
    	
		Intent intent = new Intent(getActivity(),
				MediaControllerActivity.class);
		// The player screen is brought forward, or reused if already open, before the track is
		// sent to the media service with its third FileParceable field left null.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		((BaseActivity) getActivity()).openActivityOrFragment(intent);
		
		//send the track to the media controller service
		Intent i2 = new Intent("com.mp3.searcher.media.action.PARCEL");
		i2.putExtra("track", new FileParceable(title, link, null));
		getActivity().startService(i2);
	
    }

}
