/*
 * Supplies the rows of the saved-file options dialog; all behaviour, one row per action showing
 * its text, comes from ListDialogFragmentAdapter.
 */
package com.mp3.searcher.downloader;

import android.content.Context;

import com.mp3.searcher.util.ListDialogFragmentAdapter;

import java.util.ArrayList;

/**
 * The action rows of the saved-file options dialog.
 */
public class FileDownloadListDialogFragmentAdapter extends ListDialogFragmentAdapter {

	public FileDownloadListDialogFragmentAdapter(Context context, int layoutResourceId,
			ArrayList<String> actions) {
		super(context, layoutResourceId, actions);
	}
}
