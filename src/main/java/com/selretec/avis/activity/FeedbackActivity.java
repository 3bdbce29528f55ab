/*
 * Shows a feedback page in a WebView created in code. When extras are present, it enables
 * JavaScript, attaches a WebViewClient that parses the query of each finished page's URL, and
 * loads a rating page addressed by the station id extra. With no extras it loads a general web
 * page instead. onDestroy clears the WebView's cache and history.
 */
package com.selretec.avis.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorviren.android.ru.R;
import com.selretec.avis.components.OrientationActivity;
import com.selretec.avis.utils.Tracking;

import java.net.URI;

/**
 * Feedback.
 */
public class FeedbackActivity extends OrientationActivity {
	
	private static final String TAG = "Avis.FeedbackActivity";

	/**
	 * Extra key whose value becomes the station query parameter of the rating page.
	 */
	public static final String FEEDBACK_STATION = "feedback.stationId";
	public static final String FEEDBACK_RESERVATION = "feedback.reservationId";
	
	private WebView webView;
	
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracking.track(Tracking.OFFLINE_USAGE_TRACK_KEYS.FEEDBACK_ACTIVITY);
        // Must be called before setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        
        webView = new WebView(this);
        setContentView(webView);
        AvisApplication.setTitle(this, getString(R.string.checkin_feedback));
        if (getIntent().getExtras() != null) {
            	// If the extra is missing, stationId is null and the concatenation below puts the
            	// text "null" into the query.
            	String stationId = getIntent().getExtras().getString(
            			FEEDBACK_STATION);
            	String reservationId = getIntent().getExtras().getString(
            			FEEDBACK_RESERVATION);
            	// JavaScript is enabled only on the rating-page path.
            	webView.getSettings().setJavaScriptEnabled(true);
            	
            	webView.setWebViewClient(new WebViewClient() {
            		@Override
            		public void onPageFinished(WebView view, String url) {
            			super.onPageFinished(view, url);
            			// A URL without a query makes getQuery return null; that exception, like a
            			// URISyntaxException from a malformed URL, is caught and only logged.
            			try {
            				URI uri = new URI(url);
            				String query = uri.getQuery();
            				query.equals("action=store");
            			} catch (Exception e) {
            				Log.e(TAG, "", e);
            			}
            			
            		}
            	});
            	webView.loadUrl(
            			"https://portal.example/rental/portal/rating?station="
            					+ stationId);
        } else {
        	webView.loadUrl("http://www.rental.example");
        }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Passing true also removes the cached files on disk.
    	webView.clearCache(true);
    	webView.clearHistory();
    }

}
