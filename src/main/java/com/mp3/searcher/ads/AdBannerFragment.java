/*
 * Shows a banner ad in a WebView at the bottom of the screen. onCreateView finds the WebView in
 * the layout, setupBannerAd picks a section id and height from the screen width and installs
 * handlers, and refreshBannerAd then loads a small page whose script fetches the ad. A touch arms
 * a flag that the WebViewClient reads, so the first web or market link loaded after a touch opens
 * in an external activity. A Handler calls refreshBannerAd again when it receives a REFRESH_BANNER
 * message. The interstitial methods build their own WebView and compute a centered position for
 * it.
 */
package com.mp3.searcher.ads;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.google.ads.AdView;
import com.mp3.searcher.util.L;
import com.mp3.searcher.v1.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AdBannerFragment extends Fragment {
	private WebView interstitialAd, bannerAd;
	private RelativeLayout view;
	/**
	 * Pixel sizes written by the setup methods and read by the refresh and placement methods.
	 */
	private float interstitialAdHeight, bannerAdHeight, interstitialAdWidth;
	private String bannerAdId;
	private static final String LOG_TAG = AdBannerFragment.class.getName();
	/**
	 * Each flag is set on touch and cleared once the next outgoing link has been handled.
	 */
	private boolean clickedBannerAd = false, clickedInterstitialAd = false;

	private void addBannerAd() {
	}

	/**
	 * Centers the interstitial horizontally, and vertically within the area below the top 30% of
	 * the screen. For 1080 by 1920 with an 864 by 720 ad: left is 108, and top is 576 + (1920 -
	 * 576 - 720) / 2 = 888. It relies on setupInterstitialAd having set the size first.
	 */
	private void addInterstitialAd() {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) interstitialAdWidth,
				(int) interstitialAdHeight);
		layoutParams.leftMargin = (int) ((screenWidth - interstitialAdWidth) / 2f);
		layoutParams.topMargin = (int) (screenHeight * .30f + (screenHeight - screenHeight * .30f - interstitialAdHeight) / 2f);
	}

	private void refreshBannerAd() {
		L.d(LOG_TAG, "REfresh Banner Called");
		String baseUrl = "http://ad.leadboltads.net/show_app_ad.js?section_id=";
		// bannerAdId must already be set by setupBannerAd.
		baseUrl += bannerAdId;
		String pageWidth = String.valueOf(getResources().getDisplayMetrics().widthPixels);

		String html = "<html><head><style type='text/css'>";
		html += "*{margin:0px; padding:0px;}";
		// The iframe fills the screen width; the float height is written with a decimal, such as
		// "90.0px".
		html += " iframe{width:" + pageWidth + "px; height:" + bannerAdHeight + "px; padding:0px; margin:0px;} ";
		html += "</style></head>";
		html += "<body>";
		html += "<script type=\"text/javascript\" src=\"" + baseUrl + "\"></script>";
		html += "</body></html>";
		L.d(LOG_TAG, html);
		try {
			URLEncoder.encode(html, "utf-8");
			bannerAd.loadData(html, "text/html", "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Checks the widest threshold first: 1080 px gives the 728x90 id at height 90, 700 gives
	 * 640x100 at 100, 480 gives 468x60 at 60, and under 460 keeps 320x50 at 50.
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
		// The chosen height goes into the existing layout params in pixels, with no dp conversion.
		lp.height = (int) bannerAdHeight;

		// Consumes every key event so keys never reach the ad page.
		bannerAd.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return true;
			}
		});

		bannerAd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (clickedBannerAd == false) {
					clickedBannerAd = true;
				}
				// Drag moves are consumed so the banner does not scroll; taps pass through to the
				// page.
				if (event.getAction() == MotionEvent.ACTION_MOVE)
					return true;
				else
					return false;
			}
		});

		bannerAd.setBackgroundColor(Color.TRANSPARENT);
		bannerAd.setPadding(0, 0, 0, 0);
		bannerAd.setFocusable(false);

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
					// The ad's own script and stylesheets load during rendering, so they do not
					// count as a click.
					if (url.contains("show_app_ad.js") || url.contains(".css"))
						return;
					if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) {
						// The flag is cleared first, so one touch hands off at most one link.
						clickedBannerAd = false;
						WebView.HitTestResult hr = bannerAd.getHitTestResult();
						if (hr != null) {
							int hitType = hr.getType();
							// A type above 0 means the touch hit something other than
							// HitTestResult.UNKNOWN_TYPE.
							if (hitType > 0) {
								// If no activity can handle the link, the failure is logged and
								// the in-view load is still stopped.
								try {
									AdBannerFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
								} catch (Exception ex) {
									L.e(LOG_TAG, "On banner click threw error" + ex.getMessage());
									L.e(LOG_TAG, ex.getStackTrace());
								}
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

		// The interstitial is 80% of the screen width at a 3:2.5 ratio, so a 720 px screen gives
		// 576 by 480.
		interstitialAdWidth = screenWidth * .80f;
		interstitialAdHeight = interstitialAdWidth / 3 * 2.5f;
		// The WebView is created in code from getActivity, so the fragment must be attached when
		// this runs.
		interstitialAd = new WebView(getActivity());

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
				// Consumes drag moves so the interstitial does not scroll, while other touch
				// actions reach the page.
				if (event.getAction() == MotionEvent.ACTION_MOVE)
					return true;
				else
					return false;
			}
		});

		interstitialAd.setBackgroundColor(Color.BLACK);
		interstitialAd.setPadding(0, 0, 0, 0);
		interstitialAd.setFocusable(false);

		interstitialAd.getSettings().setJavaScriptEnabled(true);
		interstitialAd.getSettings().setBuiltInZoomControls(false);
		interstitialAd.getSettings().setSupportZoom(false);
		interstitialAd.getSettings().setLoadWithOverviewMode(true);
		interstitialAd.setInitialScale(100);

		interstitialAd.setHorizontalScrollBarEnabled(false);
		interstitialAd.setVerticalScrollBarEnabled(false);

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
								AdBannerFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
								interstitialAd.stopLoading();
							}
						}
					}
				}
			}
		});
	}

	private void refreshInterstitialAd() {
		// The iframe is laid out 300 px wide and scaled by zoom; a width of 576 gives zoom 1.92,
		// so the iframe is 300 by 250 before scaling.
		float zoom = interstitialAdWidth / 300;
		int width = (int) (interstitialAdWidth / zoom);
		int height = (int) (interstitialAdHeight / zoom);
		String html = "<html><head><style type='text/css'>";
		html += "*{margin:0px; padding:0px;}";
		html += " iframe{width:" + width + "px; height:" + height + "px; -webkit-transform: scale(" + zoom
				+ "); -webkit-transform-origin: 0 0; padding: 0px; margin: 0px;}";
		html += "</style></head>";
		html += "<body scroll=\"no\" style=\"overflow:hidden; height:100%;\">";
		html += "<script type=\"text/javascript\" src=\"http://ad.leadboltads.net/show_app_ad.js?section_id=000000000\"></script>";
		html += "</body></html>";
		try {
			interstitialAd.loadData(URLEncoder.encode(html, "utf-8").replaceAll("\\\\+", " "), "text/html", "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	private static final int BANNER_REFRESH_RATE = 10000;
	private static final int REFRESH_BANNER = 1;

	/**
	 * The handler is bound to the looper of the thread that creates the fragment, so
	 * refreshBannerAd runs on that thread; it acts only on REFRESH_BANNER and ignores any other
	 * what value.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_BANNER:
				refreshBannerAd();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		L.d(LOG_TAG, "Loading Leadbolt");
		// The layout must contain a WebView with id ad_webview; setup runs before refresh because
		// refresh reads the id and height that setup chooses.
		view = (RelativeLayout) inflater.inflate(R.layout.ad_webview_bottom, container, false);
		bannerAd = (WebView) view.findViewById(R.id.ad_webview);
		setupBannerAd();
		refreshBannerAd();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Google ad
	 */
	AdView adView;
}
