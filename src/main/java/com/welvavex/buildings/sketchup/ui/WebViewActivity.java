/*
 * Shows a page in a WebView under a title, both taken from the launching intent's "URL" and
 * "TITLE" extras, and closes on back, on the close button, or when handleUINetworkFailure is
 * called. An SSL error is put to the user through an alert dialog: the error handler is held in a
 * static field until onActivityResult receives the dialog's answer under request code 124, then it
 * proceeds or cancels and the flag allowing a new prompt is cleared.
 */
package com.welvavex.buildings.sketchup.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.ConnectionFailureListener;
import com.welvavex.buildings.sketchup.common.Constants;
import com.welvavex.buildings.sketchup.common.Utils;

public class WebViewActivity extends SketchUpBaseActivity implements ConnectionFailureListener
{
	private final String LOG_TAG = "MMV_WebViewActivity";
	private WebView webview = null;
	
	private ProgressBar loadingSpinner = null;
	private static SslErrorHandler	handler;
	private boolean isSSLErrorCaughtBefore	= false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        // The theme is set before super.onCreate so the views inflated afterwards use it.
        if (Utils.isTablet(this)) {
            setTheme(R.style.tabTheme);
        }
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_webview);
		webview =(WebView)findViewById(R.id.wv_webview);
		TextView title = (TextView)findViewById(R.id.tv_webviewTitle);
		title.setTypeface(Constants.fontbold);
		loadingSpinner = (ProgressBar)findViewById(R.id.progressBar1);
		loadingSpinner.setVisibility(View.VISIBLE);
		
		Intent localBundleIntetnt = this.getIntent();
		// The intent must carry extras, since getExtras() is dereferenced without a check.
		String finalURL = localBundleIntetnt.getExtras().getString("URL");
		String titleText = localBundleIntetnt.getExtras().getString("TITLE");
		
		isNetworkCheckNeeded = true;
		
		registerConnectionFailureListener(this);
		isNetworkFailureToBeHandled = true;
		
		title.setText(titleText); 
		
		webview.getSettings().setJavaScriptEnabled(true);
 		webview.setWebViewClient(new MyWebViewClient());
		webview.loadUrl(finalURL);
	}
	
	@Override
	public void handleUINetworkFailure()
	{
		finish();
	}
	
	private class MyWebViewClient extends WebViewClient
	{
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			Log.d(LOG_TAG, "Page started with current URL" + url);
		}
		
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning false keeps link navigation inside this WebView rather than handing it
			// elsewhere.
			return false;
		}
		
		public void onPageFinished(WebView view, String url)
		{
			loadingSpinner.setVisibility(View.GONE);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			Log.d(LOG_TAG, "SSL Error recieved");
			// One prompt at a time: while a dialog is pending, further SSL errors are cancelled at
			// once.
			if (!isSSLErrorCaughtBefore)
			{
				WebViewActivity.handler = handler;
				isSSLErrorCaughtBefore = true;
				showAlertDialog(124, -1,
						R.string.ssl_cert_invalid_alert_message, R.string.Continue, R.string.Cancel);
			}
			else
			{
				handler.cancel();
			}
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Both the page and the spinner are hidden, leaving whatever the layout shows behind
			// them.
			webview.setVisibility(View.INVISIBLE);
			loadingSpinner.setVisibility(View.INVISIBLE);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		public void onReceivedLoginRequest(WebView view, String realm, String account, String args) 
	    {
	     }  
	}
	
	@Override
	public void onBackPressed()
	{
		finish();
	}
	
	public void onClosePressed(View v)
	{
		finish();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		isSSLErrorCaughtBefore = false;	// Reset the flag to false when the activity is destroyed
		// The handler is static, so it outlives this instance unless cleared here.
		handler = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 124)
		{
			// 200 continues past the certificate error; 201 cancels it and closes the page. Any
			// other result neither proceeds nor cancels, but the stored handler and flag are still
			// cleared.
			if (resultCode == 200)
			{
				if (handler != null) handler.proceed();
			}
			else if (resultCode == 201)
			{
				if (handler != null) handler.cancel();
				finish();
			}
			handler = null;
			isSSLErrorCaughtBefore = false;
		}
	}

}
