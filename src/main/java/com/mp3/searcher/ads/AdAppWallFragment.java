/*
 * Shows a full-page ad wall inside a WebView taken from an inflated layout. onCreateView finds the
 * WebView, setupInterstitialAd computes its size and installs key, touch and page-load handlers,
 * and then refreshInterstitialAd loads the wall page; setup has to run first because refresh reads
 * the width and height it stores. A touch sets a flag, and the WebViewClient reads that flag when
 * resources load: the first web or market link loaded after a touch is passed to an external
 * ACTION_VIEW activity and the WebView stops loading. The banner methods use the same
 * touch-then-load pattern with a size picked from the screen width.
 */
package com.mp3.searcher.ads;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.mp3.searcher.util.L;
import com.mp3.searcher.v1.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AdAppWallFragment extends Fragment {
	private WebView interstitialAd, bannerAd;
	private RelativeLayout view;
	/**
	 * Pixel sizes written by the setup methods and read by the refresh methods; the interstitial
	 * height is always 2.5/3 of its width.
	 */
	private float interstitialAdHeight, bannerAdHeight, interstitialAdWidth;
	private String bannerAdId;
	private static final String LOG_TAG = AdAppWallFragment.class.getName();
	/**
	 * Each flag is set by a touch listener and cleared by the matching WebViewClient once a link
	 * is handed off, so it connects a touch to the next link the ad loads.
	 */
	private boolean clickedBannerAd = false, clickedInterstitialAd = false;

	private void addBannerAd() {
	}

	private void addInterstitialAd() {
	}

	private void refreshBannerAd() {

		// The section id is appended as a query parameter and comes from setupBannerAd, which must
		// have run before this.
		String baseUrl = "http://ad.leadboltads.net/show_app_ad.js?section_id=";
		baseUrl += bannerAdId;
		String pageWidth = String.valueOf(getResources().getDisplayMetrics().widthPixels);

		String html = "<html><head><style type='text/css'>";
		html += "*{margin:0px; padding:0px;}";
		// The iframe spans the full screen width in pixels; bannerAdHeight is a float, so a height
		// of 50 is written as "50.0px".
		html += " iframe{width:" + pageWidth + "px; height:" + bannerAdHeight + "px; padding:0px; margin:0px;} ";
		html += "</style></head>";
		html += "<body>";
		html += "<script type=\"text/javascript\" src=\"" + baseUrl + "\"></script>";
		html += "</body></html>";
		L.d(LOG_TAG, html);
		try {
			URLEncoder.encode(html, "utf-8");
			// The page holds only a script tag, so the ad content comes from that script once
			// JavaScript runs.
			bannerAd.loadData(html, "text/html", "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Tests the screen width from widest to narrowest to choose a section id and height: 1080
	 * gives the 728x90 id at 90, 700 gives 640x100 at 100, 480 gives 468x60 at 60, and anything
	 * under 460 keeps the 320x50 default at 50.
	 */
	public void setupBannerAd() {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;

		bannerAdId = "YOUR_BANNER_320x50_SECTION_ID";
		bannerAdHeight = 50f;
		if (screenWidth >= 720) {
			bannerAdId = "YOUR_BANNER_728x90_SECTION_ID";
			bannerAdHeight = 90f;
		} else if (screenWidth >= 640) {
			bannerAdId = "YOUR_BANNER_640x100_SECTION_ID";
			bannerAdHeight = 100f;
		} else if (screenWidth >= 460) {
			bannerAdId = "YOUR_BANNER_468x60_SECTION_ID";
			bannerAdHeight = 60f;
		}
		ViewGroup.LayoutParams lp = bannerAd.getLayoutParams();
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lp.height, getResources()
				.getDisplayMetrics());
		L.d(LOG_TAG, "Current Height: " + lp.height);
		L.d(LOG_TAG, "Current Width: " + lp.width);
		// Writes the chosen height into the view's existing layout params as a raw pixel count,
		// without converting from dp.
		lp.height = (int) bannerAdHeight;

		// Returning true consumes every key event, so hardware keys never reach the ad page.
		bannerAd.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return true;
			}
		});

		bannerAd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch arms the flag, so the next link that qualifies in onLoadResource
				// counts as a click.
				if (clickedBannerAd == false) {
					clickedBannerAd = true;
				}
				// Consuming ACTION_MOVE stops the banner from scrolling when dragged; other
				// actions return false so taps still reach the page.
				if (event.getAction() == MotionEvent.ACTION_MOVE)
					return true;
				else
					return false;
			}
		});

		bannerAd.setBackgroundColor(Color.TRANSPARENT);
		bannerAd.setPadding(0, 0, 0, 0);
		bannerAd.setFocusable(false);

		// JavaScript is required because the ad is delivered by a script tag.
		bannerAd.getSettings().setJavaScriptEnabled(true);
		bannerAd.getSettings().setBuiltInZoomControls(false);
		bannerAd.getSettings().setSupportZoom(false);
		bannerAd.getSettings().setLoadWithOverviewMode(true);
		bannerAd.setInitialScale(100);

		bannerAd.setHorizontalScrollBarEnabled(false);
		bannerAd.setVerticalScrollBarEnabled(false);
		bannerAd.getSettings().setUseWideViewPort(true);

		bannerAd.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {

				// After a touch, the next link loaded by the ad is opened outside the WebView
				if (clickedBannerAd) {
					// The ad script and stylesheets load during normal rendering, so they return
					// early and leave the flag set.
					if (url.contains("show_app_ad.js") || url.contains(".css"))
						return;
					if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) {
						// The flag is cleared before the hit test, so one touch opens at most one
						// link.
						clickedBannerAd = false;
						WebView.HitTestResult hr = bannerAd.getHitTestResult();
						if (hr != null) {
							int hitType = hr.getType();
							// A type above 0 means the hit test found something other than
							// HitTestResult.UNKNOWN_TYPE.
							if (hitType > 0) {
								AdAppWallFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
								// Stops the WebView's own load so the ad does not navigate inside
								// the banner after the link opens externally.
								bannerAd.stopLoading();
							}
						}
					}
				}
			}
		});
	}

	private void setupInterstitialAd() {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;

		// The ad covers 80% of the screen width at a 3:2.5 aspect ratio; for a 1080 px screen that
		// is 864 by 720.
		interstitialAdWidth = screenWidth * .80f;
		interstitialAdHeight = interstitialAdWidth / 3 * 2.5f;
		ViewGroup.LayoutParams lp = interstitialAd.getLayoutParams();
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lp.height, getResources()
				.getDisplayMetrics());
		L.d(LOG_TAG, "Current Height: " + lp.height);
		L.d(LOG_TAG, "Current Width: " + lp.width);

		interstitialAd.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return true;
			}
		});

		interstitialAd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (clickedInterstitialAd == false) {
					clickedInterstitialAd = true;
				}
				// Unlike the banner, every touch event is passed on, so the wall can scroll
				// vertically.
				return false;
			}
		});

		interstitialAd.setBackgroundColor(Color.TRANSPARENT);
		interstitialAd.setPadding(0, 0, 0, 0);
		interstitialAd.setFocusable(false);

		interstitialAd.getSettings().setJavaScriptEnabled(true);
		interstitialAd.getSettings().setBuiltInZoomControls(false);
		interstitialAd.getSettings().setSupportZoom(false);
		interstitialAd.getSettings().setLoadWithOverviewMode(true);
		interstitialAd.setInitialScale(100);

		interstitialAd.setHorizontalScrollBarEnabled(false);
		interstitialAd.setVerticalScrollBarEnabled(true);
		interstitialAd.getSettings().setUseWideViewPort(true);

		interstitialAd.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				if (clickedInterstitialAd) {
					if (url.contains("show_app_ad.js") || url.contains(".css"))
						return;
					if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) {
						clickedInterstitialAd = false;
						WebView.HitTestResult hr = interstitialAd.getHitTestResult();
						if (hr != null) {
							int hitType = hr.getType();
							if (hitType > 0) {
								// If no activity can handle the link, the error is logged and
								// loading still stops.
								try {
									AdAppWallFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri
											.parse(url)));
								} catch (Exception ex) {
									L.e(LOG_TAG, "On banner click threw error" + ex.getMessage());
									L.e(LOG_TAG, ex.getStackTrace());
								}
								interstitialAd.stopLoading();

							}
						}
					}
				}
			}
		});
	}

	private void refreshInterstitialAd() {
		// The zoom maps a 300 px layout width onto the real width: with 864 by 720, zoom is 2.88,
		// so the iframe is 300 by 250 and scaled back up to 864 by 720. The resulting HTML is only
		// logged here.
		float zoom = interstitialAdWidth / 300;
		int width = (int) (interstitialAdWidth / zoom);
		int height = (int) (interstitialAdHeight / zoom);
		String html = "<html><head><style type='text/css'>";
		html += "*{margin:0px; padding:0px;}";
		html += " iframe{width:" + width + "px; height:" + height + "px; -webkit-transform: scale(" + zoom
				+ "); -webkit-transform-origin: 0 0; padding: 0px; margin: 0px;}";
		html += "</style></head>";
		html += "<body scroll=\"no\" style=\"overflow:hidden; height:100%;\">";
		html += "<script type=\"text/javascript\" src=\"http://ad.leadboltads.net/show_app_ad.js?section_id=YOUR_WALL_SECTION_ID\"></script>";
		html += "</body></html>";
		L.d(LOG_TAG, html);
		String baseUrl = "http://ad.leadboltads.net/show_app_wall?section_id=YOUR_WALL_SECTION_ID";
		try {
			// The WebView loads the wall page URL directly.
			interstitialAd.loadUrl(baseUrl);
			URLEncoder.encode(baseUrl, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must contain a WebView with id adwall_webview; setup and refresh then run in
		// that order before the view is returned.
		view = (RelativeLayout) inflater.inflate(R.layout.ad_webview_wall, container, false);
		interstitialAd = (WebView) view.findViewById(R.id.adwall_webview);
		setupInterstitialAd();
		refreshInterstitialAd();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
