/*
 * Gives every screen the same base: each lifecycle and menu hook is passed to the ActionBarHelper
 * made for this activity, alongside the platform's own handling. Service intents get this package
 * set before they are started or bound. Fragment arguments and intents convert into each other,
 * keeping the intent's data under one key so a pane can be rebuilt from what opened it. showDialog
 * picks a dialog by the DialogHelper's type and shows the fragment-based kinds through the support
 * fragment manager under one tag.
 */
package com.mp3.searcher.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.mp3.searcher.downloader.FileDownloadListDialogFragment;
import com.mp3.searcher.v1.Constants;
import com.mp3.searcher.v1.R;

/**
 * The base of every screen: it wires the ActionBarHelper into the activity's hooks, opens other
 * screens and shows the app's dialogs.
 */
public class BaseActivity extends FragmentActivity {
	private static final String DIALOG_TAG = "dialog";
	private static final String ARGUMENT_URI = "_uri";
	/**
	 * Made when the activity is constructed, before onCreate, so every hook below can use it.
	 */
	final ActionBarHelper mActionBarHelper = ActionBarHelper.createInstance(this);

	public ActionBarHelper getActionBarHelper() {
		return mActionBarHelper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBarHelper.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mActionBarHelper.onPostCreate(savedInstanceState);
	}

	@Override
	public MenuInflater getMenuInflater() {
		return mActionBarHelper.getMenuInflater(super.getMenuInflater());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean shown = mActionBarHelper.onCreateOptionsMenu(menu);
		// The non-short-circuit | makes both the helper and the platform build their menus; the
		// menu shows if either asks for it.
		return super.onCreateOptionsMenu(menu) | shown;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return mActionBarHelper.onPrepareOptionsMenu(menu) | super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// With ||, an item the helper handles is not passed on to the platform.
		return mActionBarHelper.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		mActionBarHelper.onTitleChanged(title, color);
		super.onTitleChanged(title, color);
	}

	/**
	 * The app's services are named by action alone; the platform only starts or binds a service
	 * intent that names its package.
	 */
	@Override
	public ComponentName startService(Intent service) {
		// setPackage changes the caller's own intent before passing it on.
		return super.startService(service.setPackage(getPackageName()));
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection conn, int flags) {
		return super.bindService(service.setPackage(getPackageName()), conn, flags);
	}

	public void openActivityOrFragment(Intent intent) {
		startActivity(intent);
	}

	/**
	 * The intent's data goes under "_uri", its extras as they are.
	 */
	public static Bundle intentToFragmentArguments(Intent intent) {
		Bundle arguments = new Bundle();
		if (intent == null) {
			return arguments;
		}
		if (intent.getData() != null) {
			// An intent with a data URI and an extra "id" gives a bundle holding both "_uri" and
			// "id".
			arguments.putParcelable(ARGUMENT_URI, intent.getData());
		}
		if (intent.getExtras() != null) {
			arguments.putAll(intent.getExtras());
		}
		return arguments;
	}

	public static Intent fragmentArgumentsToIntent(Bundle arguments) {
		Intent intent = new Intent();
		if (arguments == null) {
			return intent;
		}
		Uri data = arguments.getParcelable(ARGUMENT_URI);
		if (data != null) {
			intent.setData(data);
		}
		intent.putExtras(arguments);
		// putExtras copies "_uri" back as an extra, so it is removed again; the round trip returns
		// the original data and extras.
		intent.removeExtra(ARGUMENT_URI);
		return intent;
	}

	public void startShareAppIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app_subject));
		shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_url));
		startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
	}

	/**
	 * Shows the dialog that the helper describes, by its type.
	 */
	public void showDialog(DialogHelper dh) {
		DialogFragment fragment = null;
		switch (dh.getType()) {
		case ProgressDialog:
			ProgressDialogFragment progress = ProgressDialogFragment.newInstance(dh.title,
					dh.message);
			progress.setDialogStyle(dh.style);
			fragment = progress;
			break;
		case AlertDialog:
			// Alert and custom dialogs are shown directly rather than as fragments, so fragment
			// stays null for them.
			new AlertDialog.Builder(this).setTitle(dh.title)
					.setPositiveButton(android.R.string.ok, null).show();
			break;
		case CustomDialog:
			Dialog dialog = new Dialog(this);
			dialog.setContentView(dh.viewID);
			dialog.show();
			break;
		case ParcelDialog:
			fragment = ListDialogFragment.newInstance(dh.parcel);
			break;
		case DownloaderParcelDialog:
			fragment = FileDownloadListDialogFragment.newInstance(dh.parcel);
			// The calling fragment becomes the target, so the dialog can report its choice back to
			// it with the request code FD_CALLING_ACTIVITY.
			fragment.setTargetFragment(dh.getCallingFrag(), Constants.FD_CALLING_ACTIVITY);
			break;
		}
		if (fragment != null) {
			// Every fragment dialog is shown under the same tag, "dialog".
			fragment.show(getSupportFragmentManager(), DIALOG_TAG);
		}
	}
}
