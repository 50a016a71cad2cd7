/*
 * Stand-in for the ad SDK's audio ad listener (an ad service that can't be had here): the
 * callbacks that the app's audio ad implements.
 */
package com.wqwaofnsnxembsmii;

public interface AdAudioListener {
	void onAdProgress();

	void onAdLoaded();

	void onAdClicked();

	void onAdClosed();

	void onAdFailed();

	void onAdFinished();
}
