/*
 * Tests for MainActivity's first launch. On a first run it shows an agreement dialog. Accepting
 * keeps the app open and lets the dashboard buttons open the search, downloads and player screens
 * and share the app. Declining finishes the app. A second launch within the same test then shows
 * whether the choice was remembered.
 */
package com.mp3.searcher.v1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.mp3.searcher.Phone;
import com.mp3.searcher.downloader.FileDownloadListViewActivity;
import com.mp3.searcher.media.MediaControllerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void firstLaunchAsksForTheAgreementOnceAndTheDashboardOpensEachScreen() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(eula.isShowing());
		assertEquals(main.getString(R.string.eula_title),
				shadowOf(eula).getTitle().toString());
		// The positive button's handler runs only after the main looper is idled, so the finishing
		// check comes after idle().
		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());

		main.findViewById(R.id.home_btn_search).performClick();
		assertTrue(Phone.follow() instanceof MainListViewActivity);
		main.findViewById(R.id.home_btn_downloads).performClick();
		assertTrue(Phone.follow() instanceof FileDownloadListViewActivity);
		main.findViewById(R.id.home_btn_player).performClick();
		assertTrue(Phone.follow() instanceof MediaControllerActivity);
		main.findViewById(R.id.home_btn_share).performClick();
		// The share button starts a chooser; the send intent it wraps is read from EXTRA_INTENT.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(main.getString(R.string.share_app_url), share.getStringExtra(Intent.EXTRA_TEXT));

		// reset() clears the last recorded dialog, so a null here proves that the second launch
		// showed no agreement.
		ShadowAlertDialog.reset();
		Robolectric.setupActivity(MainActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void declineClosesTheApp() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		// After a decline, a new launch asks for the agreement again.
		ShadowAlertDialog.reset();
		Robolectric.setupActivity(MainActivity.class);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
