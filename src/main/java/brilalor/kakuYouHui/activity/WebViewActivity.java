/*
 * Displays the page named by the "url" intent extra in a WebView, keeping followed links inside
 * the view and copying each page title to the title bar. While this screen lives, it installs
 * UncaughtExceptionHandler as the process default and remembers the handler it replaced. onDestroy
 * gives the old handler back only if its own is still installed. The buttons step back or forward
 * when history allows, reload, or pass the current URL to an ACTION_VIEW intent.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import brilalor.kakuYouHui.R;

/**
 * Shows the page at the "url" extra (banners, notices, pushes) with back, forward, refresh and
 * open-in-browser buttons; the page's title goes to the title bar.
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

	WebView mWebView;
	TextView mTextTitle;
	private Thread.UncaughtExceptionHandler mPrevHandler;
	private Thread.UncaughtExceptionHandler mCrashHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		// Kept so onDestroy can put it back.
		mPrevHandler = Thread.getDefaultUncaughtExceptionHandler();
		mCrashHandler = new UncaughtExceptionHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(mCrashHandler);

		mTextTitle = (TextView)findViewById(R.id.txtTitle);
		mWebView = (WebView)findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this view
				// instead of opening another app.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Called as each loaded page reports its title, so the bar follows navigation.
				mTextTitle.setText(title);
			}
		});

		findViewById(R.id.btnWebViewBack).setOnClickListener(this);
		findViewById(R.id.btnWebViewForward).setOnClickListener(this);
		findViewById(R.id.btnWebViewRefresh).setOnClickListener(this);
		findViewById(R.id.btnWebViewGoto).setOnClickListener(this);

		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Suppresses the transition animation when the screen comes into view; onKeyDown does the
		// same on leaving.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		// The old handler is restored only when ours is still the default, so a handler another
		// screen installed later is left in place.
		if (Thread.getDefaultUncaughtExceptionHandler() == mCrashHandler)
			Thread.setDefaultUncaughtExceptionHandler(mPrevHandler);
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnWebViewBack:
			if (mWebView.canGoBack())
				mWebView.goBack();
			break;
		case R.id.btnWebViewForward:
			if (mWebView.canGoForward())
				mWebView.goForward();
			break;
		case R.id.btnWebViewRefresh:
			mWebView.reload();
			break;
		case R.id.btnWebViewGoto:
		{
			// Opens the current page in whichever app handles ACTION_VIEW for its URL.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mWebView.getUrl()));
			startActivity(intent);
		}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key closes the screen rather than stepping back through page history,
		// which only the back button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
