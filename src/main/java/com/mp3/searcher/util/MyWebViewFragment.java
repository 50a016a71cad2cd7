/*
 * A fragment whose whole view is one WebView, showing an HTML page that pulls in a script from an
 * ad server. newInstance stores a string under Constants.AD_LINK, and onCreate reads it into mUrl.
 * onCreateView inflates the WebView, configures it in setupBannerAd and then loads the page in
 * refreshBannerAd. A touch sets a flag, and the next matching resource request after it is opened
 * outside the app and clears the flag.
 */
package com.mp3.searcher.util;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.mp3.searcher.v1.Constants;
import com.mp3.searcher.v1.R;

public class MyWebViewFragment extends Fragment {
    private static String   LOG_TAG              = MyWebViewFragment.class.getName();
    /**
     * Inflated in onCreateView; setupBannerAd points bannerAd at this same object.
     */
    private WebView         mWebView;
    private boolean         mIsWebViewAvailable;
    private String          mUrl                 = null;
    /**
     * Set by any touch on the WebView and cleared once onLoadResource has picked a URL to hand to
     * an external viewer.
     */
    private boolean         clickedBannerAd      = false;
    private boolean         clickedInterstitialAd= false;
    /**
     * Pixel height chosen from the screen width in setupBannerAd.
     */
    private float           bannerAdHeight;
    private float           interstitialAdHeight;             
    private float           interstitialAdWidth; 
    private WebView         bannerAd;
    private WebView         interstitialAd;
    private String          bannerAdId;
    
    static MyWebViewFragment newInstance(String s) {
        MyWebViewFragment f = new MyWebViewFragment();
        Bundle args = new Bundle();
        args.putString(Constants.AD_LINK, s);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        L.d(LOG_TAG, "ON CREATE CALLED");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        BaseActivity.fragmentArgumentsToIntent(getArguments());

        // Without arguments the URL is the text "null"
        mUrl = getArguments() != null ? getArguments().getString(Constants.AD_LINK) : "null";

        L.d(LOG_TAG, "mUrl" + mUrl);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        L.d(LOG_TAG, "ON CREATE VIEW CALLED");
        // Inflated with a null root, so no parent layout params apply; the layout's root must be a
        // WebView or the cast fails.
        mWebView = (WebView) inflater.inflate(R.layout.ad_webview, null);
        // Order matters: setupBannerAd assigns bannerAd, which refreshBannerAd then loads into;
        // reversing the two calls leaves bannerAd null.
        setupBannerAd();
        refreshBannerAd();
        return mWebView;
    }

    private void addBannerAd(){
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int)bannerAdHeight);
        lp.topMargin = (int)(getResources().getDisplayMetrics().heightPixels - bannerAdHeight);
    }
    private void refreshBannerAd() {
        // The page has no content of its own; the script tag's source fills it once JavaScript,
        // enabled in setupBannerAd, runs.
        String ad = "<!DOCTYPE html>" +
                "<html><body style='margin:0;padding:0;'>" +
                "<script type='text/javascript' src='http://ad.leadboltads.net/show_app_ad.js?section_id=YOUR_SECTION_ID'>" +
                "</script>" +
                "</body></html>";
        
        bannerAd.loadData(ad, "text/html", "utf-8");
        
    }
    public void setupBannerAd() {
        
        // The height steps by screen width, checked from the widest down: 720 or more gives 90,
        // 640 to 719 gives 100, 460 to 639 gives 60, and below 460 it stays 50. A 700-pixel screen
        // gets 100.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        bannerAdId = "0000000000";
        bannerAdHeight = 50;

        if(screenWidth >= 720) {
            bannerAdId = "0000000000";
            bannerAdHeight = 90;
        } else if(screenWidth >= 640) {
            bannerAdId = "0000000000";
            bannerAdHeight = 100;
        } else if (screenWidth >= 460) {
            bannerAdId = "0000000000";
            bannerAdHeight = 60;
        }
        bannerAdId = "YOUR_SECTION_ID";
        
        bannerAd = mWebView;
        // Returning true consumes every key event, so the page never receives keyboard or D-pad
        // input.
        bannerAd.setOnKeyListener(new WebView.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return true;
            }
        });
        bannerAd.setOnTouchListener(new WebView.OnTouchListener() {
            @Override

            public boolean onTouch(View v, MotionEvent event) {
                if(!clickedBannerAd) {
                        clickedBannerAd = true;
                }
                // Only move events are consumed, which blocks dragging and scrolling; taps and
                // other actions still reach the WebView so its links can fire.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        

        bannerAd.setBackgroundColor(Color.BLACK);

        bannerAd.setPadding(0, 0, 0, 0);

        bannerAd.setFocusable(false);

        bannerAd.getSettings().setJavaScriptEnabled(true);

        bannerAd.getSettings().setBuiltInZoomControls(false);

        bannerAd.getSettings().setSupportZoom(false);

        bannerAd.getSettings().setLoadWithOverviewMode(true);

        bannerAd.setInitialScale(100);

        bannerAd.setHorizontalScrollBarEnabled(false);

        bannerAd.setVerticalScrollBarEnabled(false);

        bannerAd.setWebViewClient(new WebViewClient() {

            @Override

            public void onLoadResource(WebView view, String url) {

                // Runs for each resource the page requests. After a touch, the first http, https
                // or market URL that is neither the ad script nor a stylesheet is taken as the
                // click target. The flag is cleared even when the hit test then finds nothing.
                if(clickedBannerAd && !url.contains("show_app_ad.js") && !url.contains(".css") && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                    clickedBannerAd = false;
                    WebView.HitTestResult hr = bannerAd.getHitTestResult();
                    // A hit type above zero means the touch landed on a recognised element such as
                    // a link or an image. The URL is then opened in an external viewer and the
                    // in-page load is stopped.
                    if(hr != null && hr.getType() > 0) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        bannerAd.stopLoading();

                    }
                 }
            }

        });
    }
    
    /**
     * Returns false for the page's own host so the WebView loads it in place. Every other URL goes
     * to an external viewer, and returning true stops the WebView from loading it.
     */
    private class MyWebViewClient extends WebViewClient {

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean consumed = false;

            // If the URL is external, special handling is necessary to show the
            // page in our own Web browser, as is usually desired for content
            // links rather than interface/functionality links.
            Uri urlUri = Uri.parse(url);
            if (urlUri.getHost().equals("www.example.com")) {
                return consumed;
            }

            L.d(LOG_TAG, "this should be working");
            Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(linkIntent);
            consumed = true;
            return consumed;
        }
    }

}
