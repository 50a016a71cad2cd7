package com.mp3.searcher.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.mp3.searcher.v1.R;

/**
 * The end user license agreement: shown until it is accepted, and the acceptance is stored.
 */
public class EulaHelper {
	private static final String PREF_ACCEPTED_EULA = "accepted_eula";

	public static boolean hasAcceptedEula(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				PREF_ACCEPTED_EULA, false);
	}

	/**
	 * Accept stores the acceptance; Decline closes the activity. Read only, it offers just a
	 * button that closes the agreement.
	 */
	public static void showEula(boolean readOnly, final FragmentActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(R.string.eula_title).setMessage(R.string.eula_text)
				.setCancelable(readOnly);
		if (readOnly) {
			builder.setPositiveButton(android.R.string.ok, null);
		} else {
			builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					PreferenceManager.getDefaultSharedPreferences(activity).edit()
							.putBoolean(PREF_ACCEPTED_EULA, true).commit();
				}
			});
			builder.setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			});
		}
		builder.show();
	}
}
