/*
 * Stand-in for the ad SDK's banner listener (an ad service that can't be had here): the callbacks
 * that the app's banner implements.
 */
package com.wqwaofnsnxembsmii;

public interface AdListener {
	void onAdAlreadyCompleted();

	void onAdClicked();

	void onAdClosed();

	void onAdCompleted();

	void onAdFailed();

	void onAdLoaded();

	void onAdPaused();

	void onAdProgress();

	void onAdResumed();
}
