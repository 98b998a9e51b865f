/*
 * In-app browser for the URL in the intent: links stay in the same WebView, the title bar takes
 * each page's title, and back walks the page history before closing.
 */
package com.belnotec.base;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belnotec.activity.R;
import com.belnotec.tools.WcIntent;

/**
 * Shows the web page whose URL arrives as the "Info" extra; links open in the same view, and back
 * goes back through the page history first.
 */
public class WebViewActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.core_webview);
		final TextView title = (TextView) findViewById(R.id.title);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.core_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this view
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String t) {
				// Called with the title of each page that loads.
				title.setText(t);
			}
		});
		webView.loadUrl(WcIntent.getStringInfo(this));
	}

	@Override
	public void onBackPressed() {
		// Back first steps through pages visited here; on the first page it closes the screen.
		if (webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}
}
