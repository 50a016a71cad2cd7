/*
 * Shows the action picker for one track. newInstance stores a Parcelable under "data", and
 * onCreateDialog reads it back as a FileParceable to get the title and the link. Those feed four
 * actions listed in a ListView inside an AlertDialog. Each row index maps to one helper that
 * starts an activity or a service with that title and link, and then the dialog is dismissed. Play
 * and download go to services through intent actions that carry a new FileParceable; share and
 * ringtone go out as implicit intents.
 */
package com.mp3.searcher.util;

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

import com.mp3.searcher.downloader.FileDirectoryHelper;
import com.mp3.searcher.downloader.FileParceable;
import com.mp3.searcher.media.MediaControllerActivity;
import com.mp3.searcher.v1.Constants;
import com.mp3.searcher.v1.R;

import java.io.File;
import java.util.ArrayList;

public class ListDialogFragment extends DialogFragment {
    private static final String LOG_TAG = ListDialogFragment.class.getName();
    /**
     * The parcel must be a FileParceable, because onCreateDialog reads it back as one.
     */
    public static ListDialogFragment newInstance(Parcelable parcel) {
        ListDialogFragment f = new ListDialogFragment();

        Bundle args = new Bundle();        
        args.putParcelable("data", parcel);
        f.setArguments(args);
        return f;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        getArguments().getInt("id");
        FileParceable fp = getArguments().getParcelable("data");
        final String title = fp.getmTitle();
        final String link = fp.getmLink();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose an option");
        ListView actionList = new ListView(getActivity());
        // Row order here is the contract for the position switch below: 0 play, 1 download, 2
        // share, 3 ringtone. Reordering these strings without the cases sends taps to the wrong
        // action.
        ArrayList<String> actions = new ArrayList<String>();
        actions.add(getString(R.string.dialog_play));
        actions.add(getString(R.string.dialog_download));
        actions.add(getString(R.string.dialog_share));
        actions.add(getString(R.string.dialog_ringtone));

        ListDialogFragmentAdapter actionAdapter = new ListDialogFragmentAdapter(getActivity(),
                R.layout.listview_dialog, actions);
        actionList.setAdapter(actionAdapter);
        builder.setView(actionList);

        actionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position outside 0 to 3 matches no case and only dismisses the dialog.
                switch (position) {
                    case 0:
                        L.d(LOG_TAG, "PlayingTitle: " + title);
                        L.d(LOG_TAG, "PlayingUrl: " + link);
                        processPlayRequest(title, link);
                        break;
                    case 1:
                        L.d(LOG_TAG, "DownloadTitle: " + title);
                        L.d(LOG_TAG, "DownloadUrl: " + link);
                        processDownload(title, link);
                        getDialog().dismiss();
                        break;
                    case 2:
                        L.d(LOG_TAG, "ShareTitle: " + title);
                        L.d(LOG_TAG, "ShareUrl: " + link);
                        // The body joins the extra text, the title, the link and the app URL
                        // string into one sentence, so a null title or link shows up as the text
                        // null.
                        startShareIntent(getString(R.string.share_song_subject), getString(R.string.share_song_extratext) + title
                                + " found at this link:" + link + ".  " + getString(R.string.share_app_url),
                                getString(R.string.share_link_title));
                        break;
                    case 3:
                        L.d(LOG_TAG, "Get A Ring tone" + title);
                        startRingtoneIntent(title);
                        break;
                }
                getDialog().dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // cancel() rather than dismiss(), so any cancel listener on the dialog is
                // notified.
                dialog.cancel();
            }
        });
        return builder.create();
    }

    /**
     * Wraps the send intent in a chooser titled with the third argument. Any exception from
     * building or starting it is swallowed with no message.
     */
    public void startShareIntent(String subject, String extraText, String title) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The launched target is cleared from this app's task when the task is next reset from
            // the launcher.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, extraText);
            startActivity(Intent.createChooser(shareIntent, title));
        } catch (Exception ex) {
            // IGNORE THE ERROR
        }

    }

    public void startRingtoneIntent(String title) {
        try {
            // Turns the title into search terms. For example, "My Song - Live.mp3" becomes
            // "My+Song+-+Live.mp3", then "My+Song+-+Live", then "My+Song+++Live". Uri.encode then
            // escapes the rest but leaves '+'.
            String newTitle = title.replace(" ", "+").replace(".mp3", "").replace("-", "+");
            L.d(LOG_TAG, "New title: " + newTitle);
            // Only '+' is left unescaped, so the spaces already turned into '+' survive as
            // separators, while characters such as '&' are percent-encoded before being appended
            // to RINGTONE_MATCHER.
            String linkToGetRingTone = Constants.RINGTONE_MATCHER + Uri.encode(newTitle, "+");

            L.d(LOG_TAG, "URL: " + linkToGetRingTone);
            final Intent i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            i.setData(Uri.parse(linkToGetRingTone));
            startActivity(i);
        } catch (Exception ex) {
            // Any failure, such as a null title or no app for the URL, is only logged, and L
            // writes nothing while ENABLE_LOGGING is false.
            L.e(LOG_TAG, "Send ringtone error: " + ex.getMessage());
        }
    }

    /**
     * Builds the target path from the last path segment of the link: for a link ending in
     * a/b/song.mp3, loc is the download directory plus /song.mp3. If storage is not writable, only
     * a long toast is shown. Otherwise the download service receives a FileParceable with the
     * title, the link and the target path under the extra "track".
     */
    void processDownload(String title, String link) {
        File f = new File(link);
        Uri uri = Uri.parse(link);
        FileDirectoryHelper fdh = new FileDirectoryHelper();
        String loc = fdh.getFileDirectory().toString() + "/" + f.getName();

        if (!fdh.isMediaWritable()) {
            Context context = getActivity().getApplicationContext();
            CharSequence text = "Can not read/write to the SD storage";
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        } else {
            // Implicit action string, so only a service whose intent filter declares this action
            // receives it.
            Intent i = new Intent("com.mp3.searcher.downloader.action.URL");
            i.putExtra("track", new FileParceable(title, uri.toString(), loc));
            getActivity().startService(i);
            L.d(LOG_TAG, "clicked downlaod");
        }
    }

    /**
     * Opens the media controller first, bringing an existing instance to the front instead of
     * stacking a new one. It then hands the track to the player service with a null location,
     * since nothing is saved to storage.
     */
    void processPlayRequest(String title, String link) {
        final Intent intent = new Intent(getActivity(), MediaControllerActivity.class);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        ((BaseActivity) getActivity()).openActivityOrFragment(intent);
        final Intent i = new Intent("com.mp3.searcher.media.action.PARCEL");
        i.putExtra("track", new FileParceable(title, link, null));
        getActivity().startService(i);

    }

}
