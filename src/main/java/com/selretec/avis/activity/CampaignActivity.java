/*
 * Shows web content in a WebView whose source is picked by the int extra under WEB_TYPE. The
 * partner case loads a fixed URL and shows back, forward, stop and reload controls. The campaign
 * case renders the HTML of the Campaign singleton with the controls hidden, and any other value
 * loads nothing. The chrome client drives the window progress bar and restores the title when a
 * load completes, while the view client toasts load errors and matches the navigation buttons to
 * the WebView history after each page.
 */
package com.selretec.avis.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lorviren.android.ru.R;
import com.selretec.avis.components.OrientationActivity;
import com.selretec.avis.model.Campaign;
import com.selretec.avis.utils.Tracking;

public class CampaignActivity extends OrientationActivity implements View.OnClickListener{
	
	private static final String TAG = "Avis.CampaignActivity";
	/**
	 * Intent extra key for one of the WEB_TYPE_* ints; a missing extra reads as WEB_TYPE_NONE.
	 */
	public static final String WEB_TYPE = "web.type";
	public static final int WEB_TYPE_NONE = -1;
	public static final int WEB_TYPE_PARTNER = 0;
	public static final int WEB_TYPE_CAMPAIGN = 1;
	
	/**
	 * Starts empty, so the title stays blank until a type case sets it; the progress callback
	 * reapplies it after every finished load.
	 */
	private String activityTitle = "";
	private WebView webView;
	private View goBack, goForward, cancel, reload;
	private ViewGroup webControls;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Activity activity = this;
		// Window features must be requested before setContentView or the framework throws, so this
		// call has to stay above it.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.web_view);

		webView = (WebView) findViewById(R.id.webView1);

		setTitle(activityTitle);
		
		webControls = (ViewGroup)findViewById(R.id.webControls);
		goBack = findViewById(R.id.web_back);
		goForward = findViewById(R.id.web_forward);
		cancel = findViewById(R.id.web_cancel);
		reload = findViewById(R.id.web_reload);
		
		goBack.setOnClickListener(this);
		goForward.setOnClickListener(this);
		cancel.setOnClickListener(this);
		reload.setOnClickListener(this);
		
		// Both start disabled because nothing is loaded yet; onPageFinished enables them once the
		// history allows.
		goBack.setEnabled(false);
		goForward.setEnabled(false);
		

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// WebView reports 0 to 100 while the window progress bar spans 0 to 10000, so 45
				// percent becomes 4500.
				activity.setProgress(progress * 100);
				if(progress == 100) {
					activity.setTitle(activityTitle);
				}
			}
		});
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();

			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				
				super.onPageFinished(view, url);
				
				// Runs after every finished page, so going back to the first page disables the
				// back button again.
				goBack.setEnabled(view.canGoBack());
				goForward.setEnabled(view.canGoForward());
			}
		});
		
		int type = getIntent().getIntExtra(WEB_TYPE, WEB_TYPE_NONE);
		switch (type) {
		case WEB_TYPE_PARTNER:
			Tracking.track(Tracking.OFFLINE_USAGE_TRACK_KEYS.PARTNER_ACTIVITY);
			webControls.setVisibility(View.VISIBLE);
			activityTitle = "HRS";
			setTitle(activityTitle);
			webView.loadUrl("http://mobile.hrs.com/avis");
			break;
		case WEB_TYPE_CAMPAIGN:
			Tracking.track(Tracking.OFFLINE_USAGE_TRACK_KEYS.CAMPAIGN_ACTIVITY);
			webControls.setVisibility(View.GONE);
			Campaign campaign = Campaign.getInstance();
			activityTitle = campaign.getName();
			setTitle(activityTitle);
			// loadData takes the HTML text itself rather than a URL, with the given MIME type and
			// encoding.
			webView.loadData(campaign.getHtml(), "text/html", "utf-8");
			break;
		default:
			break;
		}
	}
	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.web_back:
			// Checked again on click, so a press with no history does nothing.
			if(webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case R.id.web_forward:
			if(webView.canGoForward()) {
				webView.goForward();
			}
			break;
		case R.id.web_cancel:
			webView.stopLoading();
			break;
		case R.id.web_reload:
			webView.reload();
		}
		
	}
}
