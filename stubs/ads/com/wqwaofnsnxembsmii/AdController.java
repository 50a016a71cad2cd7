/*
 * Stand-in for the ad SDK's controller (an ad service that can't be had here). It serves no ad:
 * a banner load reports loaded, an audio ad reports loaded and then finished, and destroy
 * releases the listener.
 */
package com.wqwaofnsnxembsmii;

import android.content.Context;

public class AdController {
	private AdListener listener;
	private AdAudioListener audioListener;

	public AdController(Context context, String sectionId, AdListener listener) {
		this.listener = listener;
	}

	public AdController(Context context, String sectionId, AdAudioListener audioListener) {
		this.audioListener = audioListener;
	}

	public void loadAd() {
		listener.onAdLoaded();
	}

	public void loadAudioAd() {
		audioListener.onAdLoaded();
		audioListener.onAdFinished();
	}

	public void destroyAd() {
		listener = null;
		audioListener = null;
	}
}
