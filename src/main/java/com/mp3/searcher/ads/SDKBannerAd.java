/*
 * Loads a banner through an ad SDK controller, using an ad id chosen from the screen width. The
 * constructor stores the Activity. loadBanerAd measures the default display, picks one of four
 * ids, creates a controller with a listener that only logs its callbacks, and starts loading.
 * destroyBannerAd does nothing until loadBanerAd has created a controller.
 */
package com.mp3.searcher.ads;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.mp3.searcher.util.L;
import com.wqwaofnsnxembsmii.AdController;
import com.wqwaofnsnxembsmii.AdListener;

public class SDKBannerAd {

	private static final String LOG_TAG = SDKBannerAd.class.getName();

	Activity activity;
	private AdController mBannerController;
	private final String BANNER_320x50 = "YOUR_SDK_BANNER_320x50_ID";
	private final String BANNER_468x60 = "YOUR_SDK_BANNER_468x60_ID";
	private final String BANNER_640x100 = "YOUR_SDK_BANNER_640x100_ID";
	private final String BANNER_728x90 = "YOUR_SDK_BANNER_728x90_ID";

	public SDKBannerAd(Activity activity) {
		this.activity = activity;
	}

	public void loadBanerAd() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int screenWidth = displaymetrics.widthPixels;
		// The widest threshold is checked first: 800 px gives the 728x90 id, 660 gives 640x100,
		// 500 gives 468x60, and under 468 keeps the 320x50 default.
		String myAdId = BANNER_320x50;
		if (screenWidth >= 720)
			myAdId = BANNER_728x90;
		else if (screenWidth >= 640)
			myAdId = BANNER_640x100;
		else if (screenWidth >= 468)
			myAdId = BANNER_468x60;
		// Every listener callback only writes a log line; none of them changes this object's
		// state.
		mBannerController = new AdController(activity, myAdId, new AdListener() {

			@Override
			public void onAdAlreadyCompleted() {
				L.d(LOG_TAG, "onAdAlreadyCompleted");
			}

			@Override
			public void onAdClicked() {
				L.d(LOG_TAG, "onAdClicked");
			}

			@Override
			public void onAdClosed() {
				L.d(LOG_TAG, "onAdClosed");
			}
			@Override
			public void onAdCompleted() {
				L.d(LOG_TAG, "onAdCompleted");
			}

			@Override
			public void onAdFailed() {
				L.d(LOG_TAG, "onAdFailed");
			}

			public void onAdHidden() {
				L.d(LOG_TAG, "onAdHidden");
			}

			@Override
			public void onAdLoaded() {
				L.d(LOG_TAG, "onAdLoaded");
			}

			@Override
			public void onAdPaused() {
				L.d(LOG_TAG, "onAdPaused");
			}

			@Override
			public void onAdProgress() {
				L.d(LOG_TAG, "onAdProgress");
			}

			@Override
			public void onAdResumed() {
				L.d(LOG_TAG, "onAdResumed");
			}

		});
		mBannerController.loadAd();
	}

	/**
	 * The null check covers a call that comes before loadBanerAd.
	 */
	public void destroyBannerAd() {
		if (mBannerController != null)
			mBannerController.destroyAd();
	}
}
