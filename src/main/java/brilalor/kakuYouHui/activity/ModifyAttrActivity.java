/*
 * Lets the user edit one text of their own profile and store it on the server. onCreate picks the
 * field from the type extra and pre-fills the box from content. Save reads the box on the UI
 * thread, checks a nickname's length and starts SavingMyInfo, which posts the value in the
 * background. Only a reply that starts with SUCCESS sets RESULT_OK and closes the screen; any
 * other reply, or a request that threw, keeps the screen open with an error toast so the user can
 * retry.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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
 * Edits one text of the own profile: the nickname ("type" 0) or the status message ("type" 1),
 * given in "content". Save stores it on the server (mT=member_modify, as SelectAreaActivity
 * stores the area) and returns RESULT_OK, on which ProfileEditActivity reloads.
 */
public class ModifyAttrActivity extends Activity implements View.OnClickListener {
	/**
	 * Any type other than this one is handled as the status message, because the title, the length
	 * check and the form field name each test only for TYPE_NICKNAME.
	 */
	private static final int TYPE_NICKNAME = 0;

	LoadingDialog mLoadingProgress;
	EditText mTxtValue;
	int mType = TYPE_NICKNAME;
	/**
	 * This copy of the box's text is taken when Save is pressed. The background task sends it
	 * instead of reading the EditText off the UI thread.
	 */
	String mValue = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_attr);
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

		mType = getIntent().getIntExtra("type", TYPE_NICKNAME);
		String content = getIntent().getStringExtra("content");

		((TextView)findViewById(R.id.txtTitleBar)).setText(mType == TYPE_NICKNAME ? R.string.strRename : R.string.string_myintro);
		mTxtValue = (EditText)findViewById(R.id.txtValue);
		if (content != null)
			mTxtValue.setText(content);

		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnSave) {
			mValue = mTxtValue.getText().toString();
			// Only a nickname needs four or more characters; a status message may even be empty.
			// For example "abc" (3 characters) is refused with a toast and nothing is sent.
			if (mType == TYPE_NICKNAME && mValue.length() < 4) {
				Toast.makeText(this, R.string.strNickNameAllLen4, Toast.LENGTH_SHORT).show();
				return;
			}
			new SavingMyInfo().execute();
		} else if (v.getId() == R.id.btnBack) {
			finish();
			overridePendingTransition(0, 0);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without setting a result, so the caller sees a cancel and has
		// nothing to reload.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class SavingMyInfo extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays "" if the request throws, and onPostExecute treats that like any reply that does
		 * not start with SUCCESS.
		 */
		String result = "";

		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(ModifyAttrActivity.this);
			// ColorDrawable(0) is fully transparent, so only the dialog's content is drawn over
			// the screen.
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

				// The profile XML names the nickname "name" and the status message "memo".
				StringBuffer sb = new StringBuffer();
				sb.append("mT").append("=").append("member_modify").append("&");
				sb.append("uno").append("=").append(GlobalState.uno).append("&");
				// The value is URL-encoded so that characters such as & or = in the text do not
				// split the form. uno is a number and is sent as is.
				sb.append(mType == TYPE_NICKNAME ? "name" : "memo").append("=").append(URLEncoder.encode(mValue, "UTF-8"));

				PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
				pw.write(sb.toString());
				pw.flush();
				pw.close();
				// Reading the response code completes the exchange before the body is read.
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

			// startsWith is used, so a reply such as "SUCCESS" followed by more text still counts
			// as saved.
			if (result.startsWith("SUCCESS")) {
				Toast.makeText(ModifyAttrActivity.this, R.string.string_profileuploadsuccess, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(0, 0);
			} else {
				Toast.makeText(ModifyAttrActivity.this, R.string.strConnectError, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}
}
