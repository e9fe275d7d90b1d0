/*
 * Runs the admin screen: a WebView shows the page whose URL arrives in the "url" extra, and a
 * button starts an external scanner through the ZXing SCAN intent. A scanned code is stored in
 * mQrCode, confirmed in a dialog, then sent by the UploadingQrCode task together with
 * GlobalState.ano. The task shows a LoadingDialog while it runs and reports the reply in a toast.
 * Back does not leave at once: it asks first, and on yes clears GlobalState.ano and finishes.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;

/**
 * Admin mode after an admin login (LoginActivity): the admin web page at the "url" extra, and a
 * QR-code uploader that scans a code with the ZXing SCAN intent and sends it to the server for
 * the admin's shop. Back asks before leaving admin mode.
 */
public class AdminActivity extends Activity {
	/**
	 * Request code for the scanner; onActivityResult ignores results that carry any other code.
	 */
	private static final int QRCODE = 1;

	LoadingDialog mLoadingProgress;
	WebView mWebView;
	TextView mTextTitle;
	/**
	 * Last scanned code, set in onActivityResult before the upload task starts and read by that
	 * task off the UI thread.
	 */
	String mQrCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin);
		// Installs the handler for every thread that has none of its own, process-wide, not only
		// for this screen.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

		mTextTitle = (TextView)findViewById(R.id.txtTitle);
		mWebView = (WebView)findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Returning true after loading the URL here keeps links inside this WebView instead of
		// passing them to another app.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// The page title replaces the header text each time a page reports its title.
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				mTextTitle.setText(title);
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("url"));

		// When no app answers the SCAN action, the exception is swallowed and the tap does
		// nothing.
		findViewById(R.id.btnsLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				try {
					startActivityForResult(intent, QRCODE);
				} catch (ActivityNotFoundException e) {
					// no scanner app on the device
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled scan comes back with a result code other than RESULT_OK and is dropped
		// without a dialog.
		if (requestCode != QRCODE || resultCode != RESULT_OK)
			return;
		mQrCode = data.getStringExtra("SCAN_RESULT");

		// The scanned text becomes the dialog title, so the admin sees the exact code before
		// choosing to upload it.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(mQrCode);
		alertDialog.setMessage(R.string.string_doyouwantuploadqrcode);
		alertDialog.setPositiveButton(R.string.string_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new UploadingQrCode().execute();
					}
				});
		alertDialog.setNegativeButton(R.string.string_no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here; the activity finishes only from the yes button, and "no"
		// leaves admin mode on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage(R.string.string_doyouwantexitadminmode);
			alertDialog.setPositiveButton(R.string.string_yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Clears the admin's shop number that the upload sends as ano.
							GlobalState.ano = 0;
							finish();
							overridePendingTransition(0, 0);
						}
					});
			alertDialog.setNegativeButton(R.string.string_no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alertDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One upload per confirmed scan; result stays "" on any exception, which onPostExecute reports
	 * as a connection error.
	 */
	private class UploadingQrCode extends AsyncTask<Void, Void, Void> {
		String result = "";

		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(AdminActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpURLConnection httpURLCon = null;
			try {
				URL url = new URL(GlobalState.XML_UPMSG_URL);
				httpURLCon = (HttpURLConnection) url.openConnection();
				httpURLCon.setDefaultUseCaches(false);
				httpURLCon.setDoInput(true);
				httpURLCon.setDoOutput(true);
				httpURLCon.setRequestMethod("GET");
				httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");

				StringBuffer sb = new StringBuffer();
				// Form body, for example mT=qrcode_upload&ano=12&qrcode=<encoded>; only the
				// scanned code is URL-encoded, ano is a number.
				sb.append("mT").append("=").append("qrcode_upload").append("&");
				sb.append("ano").append("=").append(GlobalState.ano).append("&");
				sb.append("qrcode").append("=").append(URLEncoder.encode(mQrCode, "UTF-8"));

				PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
				pw.write(sb.toString());
				pw.flush();
				pw.close();
				// Asking for the response code completes the request before the reply body is
				// read.
				httpURLCon.getResponseCode();
				StringBuffer buff = new StringBuffer();
				BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "UTF-8"));
				while (true) {
					String line = bf.readLine();
					if (line == null)
						break;
					buff.append(line);
				}
				bf.close();
				result = buff.toString();
			} catch (Exception e) {
			} finally {
				if (httpURLCon != null)
					httpURLCon.disconnect();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();

			// Any reply beginning with SUCCESS counts as done; an empty or other reply shows the
			// connection-error toast.
			if (result.startsWith("SUCCESS"))
				Toast.makeText(AdminActivity.this, R.string.string_complete, Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(AdminActivity.this, R.string.strConnectError, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onCancelled() {
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}
}
