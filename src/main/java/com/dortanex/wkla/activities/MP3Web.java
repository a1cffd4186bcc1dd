/*
 * Shows a web page in a WebView, with the title and URL taken from the "title" and "url" extras of
 * the starting intent. onCreate reads the extras, configures the WebView through setup() and then
 * calls reload(). reload() checks for a connection before loading, and the menu's reload item
 * calls it again. Links opened in the page load in the same WebView, and the progress bar that
 * reload() shows is hidden when a page finishes.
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
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dortanex.utils.Utils;
import com.dortanex.wkla.MP3PlayerApp;
import com.dortanex.wkla.R;

public class MP3Web extends Activity implements View.OnClickListener
{
    public static final String		TAG						= "MP3Web";
    private static final int		MENU_ITEM_RELOAD		= 1;
    private static final int    	MENU_ITEM_CLOSE			= 2;
	private AdView					mAd						= null;
	private TextView 				mTitle;
    private WebView 				mWeb;
    private ProgressBar 			mProgress;
    /**
     * Filled from the intent extras; both stay null when the intent has no extras.
     */
    private String					title, url;
	//---------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	    setContentView(R.layout.web);
		//---------------------------------------------------------
	    Intent intent = getIntent();
	    Bundle b = intent.getExtras();
		if (b != null)
		{
			title = b.getString("title");
			url = b.getString("url");
		}
		//---------------------------------------------------------
		mProgress = (ProgressBar)findViewById(R.id.progress);
		mProgress.setVisibility(View.INVISIBLE);
	    //---ADMOB-----------------------------------------------------------------
	    mAd = (AdView)this.findViewById(R.id.admob);
	    mAd.loadAd(new AdRequest.Builder().build());
		//---------------------------------------------------------
		mTitle = (TextView)findViewById(R.id.title);
		mTitle.setText(title.toUpperCase());
		//---------------------------------------------------------
	    mWeb = (WebView)findViewById(R.id.web);
	    // setup() runs before the first reload() so the WebViewClient that hides the progress bar
	    // is already in place.
	    setup();
		reload();
	}
	//---------------------------------------------------------
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	//---------------------------------------------------------
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mAd != null) mAd.destroy();
	}
	//---------------------------------------------------------
	@Override
	public void onBackPressed()
	{
		// Back handling is handed to the parent activity that embeds this one.
		this.getParent().onBackPressed();
	}
	//---------------------------------------------------------
	@Override
	public void onClick(View v)
	{
	}
	//---------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    super.onCreateOptionsMenu(menu);
	    menu.add(0, MENU_ITEM_RELOAD, 0, R.string.reload).setIcon(R.drawable.ic_menu_refresh);
	    menu.add(0, MENU_ITEM_CLOSE, 0, R.string.close).setIcon(R.drawable.ic_menu_close);
		return true;
	}
	//---------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case MENU_ITEM_RELOAD:
				reload();
				return true;
			case MENU_ITEM_CLOSE:
				MP3PlayerApp.close(this);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
   //----------------------------------------------------------------------------------------------------------
    private void setup()
    {
		// An opaque gray background shows behind the page while it loads.
		mWeb.setBackgroundColor(0xff777777);
        mWeb.getSettings().setDomStorageEnabled(true);
        mWeb.getSettings().setLoadsImagesAutomatically(true);
        mWeb.getSettings().setDefaultTextEncodingName("UTF-8");
        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.getSettings().setAllowFileAccess(true);
        // With LOAD_NO_CACHE every load and reload goes to the network for fresh content.
        mWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWeb.setVerticalScrollBarEnabled(true);
		mWeb.setHorizontalScrollBarEnabled(false);
		//
		mWeb.getSettings().setBuiltInZoomControls(true);
		mWeb.getSettings().setUseWideViewPort(true);
		// Starts the page at 100 percent scale.
		mWeb.setInitialScale(100);
		//
	    mWeb.setWebChromeClient(new WebChromeClient()
	    {
	          @Override
	          public void onProgressChanged(WebView view, int progress)
	          {
	          }
		});
	    //
	    mWeb.setWebViewClient(new WebViewClient()
	    {
	      @Override
	      public boolean shouldOverrideUrlLoading(WebView view, String url)
	      {
	    	  // Loading each link here and returning true keeps navigation inside this WebView
	    	  // instead of passing it to another app.
	    	  view.loadUrl(url);
				return true;
	      }

	      @Override
	      public void onPageFinished(WebView view, String url)
	      {
	        super.onPageFinished(view, url);
	        // Hides the progress bar that reload() showed.
	        mProgress.setVisibility(View.INVISIBLE);
	      }

	      @Override
	      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
	      {
	      }
	    });
    }
    //----------------------------------------------------------------------------------------------------------
	private void reload()
	{
		// When offline an alert is shown and the current page stays as it is; the progress bar is
		// not shown.
		if(!Utils.isOnline(this))
		{
			Utils.alert(this, getResources().getString(R.string.error), getResources().getString(R.string.error_connection));
			return;
		}
		else
		{
		    // Blanks the previous page before the new load starts.
		    mWeb.clearView();
		    mProgress.setVisibility(View.VISIBLE);
		    mWeb.loadUrl(url);
		}
	}
}
