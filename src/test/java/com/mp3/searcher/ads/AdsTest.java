/*
 * Tests the app's ads under Robolectric, with the ad SDK's AdController shadowed by SDK so that
 * each test can see which ad ids the app creates and destroys. forgetAds empties those records
 * before every test. The helpers act as a user and a page would: host puts an ad fragment into
 * MainActivity's content container and returns its WebView, touch sets what the finger hit and
 * sends a press, load reports a resource request to the WebView's client, and assertOpened takes
 * the next started activity and expects an ACTION_VIEW of that url.
 */
package com.mp3.searcher.ads;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.*;
import android.os.*;
import android.support.v4.app.Fragment;
import android.view.*;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;

import com.mp3.searcher.Phone;
import com.mp3.searcher.util.MyLinearLayout;
import com.mp3.searcher.util.MyWebViewFragment;
import com.mp3.searcher.v1.MainActivity;
import com.mp3.searcher.v1.R;
import com.wqwaofnsnxembsmii.*;

import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.wqwaofnsnxembsmii", shadows = AdsTest.SDK.class)
public class AdsTest {
	/**
	 * The audio ad's id; the launch loop records for each launch whether an ad with this id was
	 * made.
	 */
	private static final String AUDIO = "YOUR_AUDIO_AD_ID";

	/** Records which ads the app makes in the ad SDK and which it destroys. */
	@Implements(AdController.class)
	public static class SDK {
		/**
		 * Static, because Robolectric makes one shadow per AdController while the test reads the
		 * records across all of them.
		 */
		static final List<String> made = new ArrayList<>(), destroyed = new ArrayList<>();
		/**
		 * The AdController being shadowed, which make needs so that it can run the real
		 * constructor on it.
		 */
		@RealObject AdController real;
		/**
		 * Kept so that destroyAd can record which ad was destroyed.
		 */
		String id;

		@Implementation
		protected void __constructor__(Context c, String id, AdListener l) {
			make(c, id, AdListener.class, l);
		}

		@Implementation
		protected void __constructor__(Context c, String id, AdAudioListener l) {
			make(c, id, AdAudioListener.class, l);
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		private void make(Context c, String id, Class listener, Object l) {
			// Records the id and keeps it on this shadow before the real constructor runs.
			made.add(this.id = id);
			// Runs the real AdController constructor with the same arguments, so the SDK works as
			// it would without the shadow apart from the recording.
			Shadow.invokeConstructor(AdController.class, real, from(Context.class, c), from(String.class, id),
					from(listener, l));
		}

		@Implementation
		protected void destroyAd() {
			// Only records the id; the real destroyAd is not called.
			destroyed.add(id);
		}
	}

	@Before
	public void forgetAds() {
		// Both lists are static and would otherwise carry records over from the previous test.
		SDK.made.clear();
		SDK.destroyed.clear();
	}

	@Test
	public void bannerLoadsAndGoesWithItsScreenAndTheAudioAdPlaysOnOneLaunchInSix() {
		Phone.launch();
		// The first launch makes exactly one ad, the 320x50 banner, and no audio ad.
		assertEquals(asList("YOUR_SDK_BANNER_320x50_ID"), SDK.made);
		List<Boolean> played = new ArrayList<>();
		// Seven launches; the expected list has true at launches 0 and 6 only, so the audio ad
		// comes on the first launch and then again six launches later.
		for (int launch = 0; launch < 7; launch++) {
			SDK.made.clear();
			var main = Robolectric.buildActivity(MainActivity.class).setup();
			played.add(SDK.made.contains(AUDIO));
			if (launch == 0) { // it finished during the launch, a few frames ago
				// After 2900 ms of clock the audio ad is still alive, and by 3000 ms it has been
				// destroyed.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
				assertFalse(SDK.destroyed.contains(AUDIO));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				assertEquals(asList(AUDIO), SDK.destroyed);
				main.pause().stop().destroy();
				// Destroying the screen destroys its banner, which is recorded after the audio ad.
				assertEquals(asList(AUDIO, "YOUR_SDK_BANNER_320x50_ID"), SDK.destroyed);
			}
		}
		assertEquals(asList(true, false, false, false, false, false, true), played);
	}

	@Test
	public void bannersFollowTheScreenWidth() {
		Phone.launch();
		// Each row holds the screen width in dp, the size named in the expected banner id, and the
		// expected height; at 459 dp the 320x50 banner is 50 high, at 460 dp it keeps that id but
		// is 60 high.
		Object[][] widths = { { 459, "320x50", 50 }, { 460, "320x50", 60 }, { 468, "468x60", 60 },
				{ 640, "640x100", 100 }, { 720, "728x90", 90 } };
		for (Object[] w : widths) {
			// The qualifier is set before the activity is built, so that the new screen and its
			// fragment see the new width.
			RuntimeEnvironment.setQualifiers("w" + w[0] + "dp");
			SDK.made.clear();
			WebView banner = host(Robolectric.setupActivity(MainActivity.class), new AdBannerFragment(), R.id.ad_webview);
			assertEquals("YOUR_SDK_BANNER_" + w[1] + "_ID", SDK.made.get(0));
			assertEquals(w[2], banner.getLayoutParams().height);
		}
	}

	@Test
	public void eachWebAdLoadsItsPageAndAfterATouchOpensTheNextLinkOutside() {
		MainActivity main = Phone.launch();
		WebView banner = host(main, new AdBannerFragment(), R.id.ad_webview);
		// The banner's page is loaded as data, so the check looks for the section id inside that
		// HTML.
		assertTrue(shadowOf(banner).getLastLoadData().data.contains("section_id=YOUR_BANNER_320x50_SECTION_ID"));
		WebView wall = host(main, new AdAppWallFragment(), R.id.adwall_webview);
		assertEquals("http://ad.leadboltads.net/show_app_wall?section_id=YOUR_WALL_SECTION_ID",
				shadowOf(wall).getLastLoadedUrl());
		MyWebViewFragment page = new MyWebViewFragment();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		// The fragment's view is a group whose first child is the WebView.
		WebView plain = (WebView) ((ViewGroup) page.getView()).getChildAt(0);
		assertTrue(shadowOf(plain).getLastLoadData().data.contains("section_id=YOUR_SECTION_ID"));
		// Each of the three web views behaves the same: a touch on a link arms it, and the next
		// resource it loads is opened outside.
		for (WebView ad : asList(banner, wall, plain)) {
			touch(ad, HitTestResult.SRC_ANCHOR_TYPE);
			assertOpened(main, load(ad, "http://ads.example/offer"));
		}
	}

	@Test
	public void onlyTheFirstLinkAfterATouchOnAnElementOpensOutside() {
		MainActivity main = Phone.launch();
		WebView ad = host(main, new AdBannerFragment(), R.id.ad_webview);
		load(ad, "http://ads.example/untouched");
		touch(ad, HitTestResult.SRC_ANCHOR_TYPE);
		load(ad, "http://ad.leadboltads.net/show_app_ad.js?section_id=1");
		load(ad, "http://ads.example/style.css");
		load(ad, "javascript:void(0)");
		// Loads before any touch, and the script, stylesheet and javascript: loads after it,
		// started no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertOpened(main, load(ad, "market://details?id=app"));
		load(ad, "http://ads.example/second");
		// A touch on an unknown element arms nothing, so neither this load nor the next one opens
		// anything.
		touch(ad, HitTestResult.UNKNOWN_TYPE);
		load(ad, "http://ads.example/unknown");
		load(ad, "http://ads.example/after");
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void myLinearLayoutMeasuresItself300PixelsSmallerThanItsRoom() {
		MyLinearLayout layout = new MyLinearLayout(RuntimeEnvironment.getApplication());
		layout.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
		// With 500 exact by at most 400, the layout measures 200 by 100, each 300 less than its
		// room.
		assertEquals(200, layout.getMeasuredWidthAndState());
		assertEquals(100, layout.getMeasuredHeightAndState());
	}

	/** Adds the fragment to the screen's content container, as a screen hosts it. */
	private static WebView host(MainActivity main, Fragment ad, int webView) {
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ad).commit();
		// Runs the commit at once, so the fragment's view exists when findViewById is called.
		main.getSupportFragmentManager().executePendingTransactions();
		return (WebView) ad.getView().findViewById(webView);
	}

	private static void touch(WebView ad, int hitType) {
		// The hit test result must be set before the press, because the touch handling reads it to
		// decide what was touched.
		shadowOf(ad).setHitTestResult(ShadowWebView.createHitTestResult(hitType, null));
		ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private static String load(WebView ad, String url) {
		// Calls the client's onLoadResource directly, as the WebView would for each resource; it
		// returns the url so that the caller can pass it on to assertOpened.
		shadowOf(ad).getWebViewClient().onLoadResource(ad, url);
		return url;
	}

	private static void assertOpened(MainActivity main, String url) {
		// getNextStartedActivity consumes the intent, so each call checks a single start.
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
	}
}
