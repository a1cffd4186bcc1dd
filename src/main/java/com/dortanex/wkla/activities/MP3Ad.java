/*
 * Shows a web page in a WebView, taking the address from the "url" extra of the launching intent;
 * without one it opens MP3Loader and closes at once. setup() configures the WebView and its
 * clients, then reload() checks connectivity before loading. reload() shows the progress bar and
 * the WebViewClient's onPageFinished hides it again. The close menu item stops MP3PlayerService
 * and finishes the activity.
 */
package com.dortanex.wkla.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dortanex.utils.Utils;
import com.dortanex.wkla.MP3PlayerService;
import com.dortanex.wkla.R;

public class MP3Ad	extends Activity {

	public final static String TAG = "MP3Ad";
	/**
	 * The same id is used to add the close item and to recognise it in onOptionsItemSelected.
	 */
	private static final int   MENU_ITEM_CLOSE  = 320;

	private WebView     mWeb;
	private ProgressBar mProgress;
	private String      url = null;

	@Override
	protected void onCreate(Bundle instance) {
		super.onCreate(instance);

		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		setContentView(R.layout.ad);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			url = bundle.getString("url");
		}
		// A missing or empty address sends the user straight on to the app; the return keeps the
		// WebView setup below from running on an activity that is finishing.
		if (url == null || url.length() == 0) {
			startApp();
			finish();
			return;
		}

		mProgress = (ProgressBar) findViewById(R.id.progress);
		mProgress.setVisibility(View.INVISIBLE);

		mWeb = (WebView) findViewById(R.id.web);

		/* Initialize and Reload */
		setup();
		// setup() has to come first so the WebViewClient is in place when the first page finishes
		// and can hide the progress bar.
		reload();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(Menu.NONE, MENU_ITEM_CLOSE, Menu.NONE, R.string.close)
			.setIcon(R.drawable.ic_menu_close);

		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		
		switch (item.getItemId()) {
		
			case MENU_ITEM_CLOSE:
				close();
			break;

			default :
				ret = super.onOptionsItemSelected(item);
			break;
		
		}
		
		return ret;
	}

	/**
	 * Stops the player service before finishing, so closing from here also ends playback.
	 */
	public void close() {

		Intent intent = new Intent(this, MP3PlayerService.class);

		stopService(intent);

		finish();

	}

	private void setup() {

		mWeb.setBackgroundColor(0xff777777);
		mWeb.getSettings().setDomStorageEnabled(true);
		mWeb.getSettings().setLoadsImagesAutomatically(true);
		mWeb.getSettings().setDefaultTextEncodingName("UTF-8");
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.getSettings().setAllowFileAccess(true);
		// With LOAD_NO_CACHE each load is fetched from the network rather than served from the
		// WebView cache.
		mWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWeb.setVerticalScrollBarEnabled(true);
		mWeb.setHorizontalScrollBarEnabled(false);
		mWeb.getSettings().setBuiltInZoomControls(true);
		mWeb.getSettings().setUseWideViewPort(true);
		mWeb.setInitialScale(100);

		mWeb.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {

			}
		});

		mWeb.setWebViewClient(new WebViewClient() {

			/** Keeps navigation inside this WebView **/
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Loading the link into this same view and returning true keeps followed links
				// inside the activity instead of handing them to another app.
				view.loadUrl(url);

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);

				// Hides the bar shown by reload(); this also runs for each page reached through a
				// followed link.
				mProgress.setVisibility(View.INVISIBLE);

			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			}

		});

	}

	private void reload() {

		// When offline only an alert is shown; the progress bar stays hidden and nothing is
		// loaded.
		if (!Utils.isOnline(this)) {

			Utils.alert(this,
						getResources().getString(R.string.error),
						getResources().getString(R.string.error_connection));

		} else {

			mWeb.clearView();
			mProgress.setVisibility(View.VISIBLE);
			mWeb.loadUrl(url);

		}

	}
	
	/**
	 * Opens MP3Loader in place of this screen, finishing this activity and using a fade
	 * transition.
	 */
	private void startApp() {
		
		Intent mp3 = new Intent(this, MP3Loader.class);
		
		startActivity(mp3);
		finish();

		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		
	}

}
