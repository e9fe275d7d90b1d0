/*
 * Lets the user write a text message to one other user, after first asking the server whether
 * sending to that user is allowed. onCreate reads the receiver's number and name from the "uno"
 * and "uname" extras, shows the name, and at once starts AvaliableSendingMsg. If that reply lacks
 * TRUE, a non-cancelable alert leads to closing the screen. The send button starts SendingMsg only
 * for non-empty text, and a SUCCESS reply closes the screen with RESULT_OK. Both tasks store their
 * loading dialog in the one mLoadingProgress field.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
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
 * class name : <code>SendMsgActivity</code><br>
 * class job : SNS message send activity
 */
public class SendMsgActivity extends Activity {
	/**
	 * Receiver name and number from the starting intent. The number is 0 when its extra is
	 * missing.
	 */
	String mReceiverName;
	int mReceiverNo;
	EditText editContent;
	LoadingDialog mLoadingProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendmsg);
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

		mReceiverNo = getIntent().getIntExtra("uno", 0);
		mReceiverName = getIntent().getStringExtra("uname");

		TextView txtReceiver = (TextView) findViewById(R.id.txtReceiver);
		String strTitle = getResources().getString(R.string.strReceiver);
		// The name is appended directly to the title string, so a missing "uname" extra shows as
		// the text "null".
		txtReceiver.setText(strTitle + mReceiverName);

		editContent = (EditText) findViewById(R.id.editContent);
		findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String strContent = editContent.getText().toString();
				// Only an empty string is rejected; text made only of spaces is still sent.
				if (strContent.length() > 0)
					new SendingMsg().execute();
				else
					Toast.makeText(SendMsgActivity.this, R.string.strInputMsg, Toast.LENGTH_SHORT).show();
			}
		});

		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
				overridePendingTransition(0, 0);
			}
		});

		// The permission check starts as soon as the screen is built, while its loading dialog
		// covers the screen.
		new AvaliableSendingMsg().execute();
	}

	/**
	 * class name : <code>AvaliableSendingMsg</code><br>
	 * class job : 送信先へのメッセージ送信可否をチェック
	 */
	private class AvaliableSendingMsg extends AsyncTask<Void, Void, Void> {
		/**
		 * Raw reply body; it stays empty if the request throws an IOException.
		 */
		String result = "";

		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(SendMsgActivity.this);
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
				// Body is mT=check_msgsendusr&uno=<sender>&toUno=<receiver>&, with only numeric
				// values.
				sb.append("mT").append("=").append("check_msgsendusr").append("&");
				sb.append("uno").append("=").append(String.valueOf(GlobalState.uno)).append("&");
				sb.append("toUno").append("=").append(String.valueOf(mReceiverNo)).append("&");

				PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
				pw.write(sb.toString());
				pw.flush();
				pw.close();
				// Reading the status code sends the request before the reply is read.
				httpURLCon.getResponseCode();
				StringBuffer buff = new StringBuffer();
				BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "UTF-8"));

				// Lines are joined without separators into one string.
				while (true) {
					String line = bf.readLine();
					if (line == null)
						break;
					buff.append(line);
				}
				bf.close();
				result = buff.toString();
			} catch (IOException e) {
				e.printStackTrace();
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

			// Any reply without TRUE is treated as blocked, including the empty string left by a
			// network failure. The alert cannot be cancelled, so its confirm button is the only
			// way out, and that button finishes the activity.
			if (result.contains("TRUE") == false) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SendMsgActivity.this);
				builder.setTitle(R.string.strBlockErrorTitle);
				builder.setMessage(R.string.strBlockErrorContent).setCancelable(false)
						.setPositiveButton(R.string.strConfirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								SendMsgActivity.this.finish();
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}

		@Override
		protected void onCancelled() {
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}

	/**
	 * class name : <code>SendingMsg</code><br>
	 * class job : Message転送
	 */
	private class SendingMsg extends AsyncTask<Void, Void, Void> {
		/**
		 * Raw reply body; it stays empty if sending fails.
		 */
		String result = "";

		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(SendMsgActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The text is read again here rather than passed from the click handler, so it is
			// whatever the field holds when the task runs.
			String strContent = editContent.getText().toString();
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
				// Body is mT=send_message&unofrom=<sender>&unotos=<receiver>&cont=<text>. Only
				// cont needs encoding, because the other values are numbers.
				sb.append("mT").append("=").append("send_message").append("&");
				sb.append("unofrom").append("=").append(String.valueOf(GlobalState.uno)).append("&");
				sb.append("unotos").append("=").append(String.valueOf(mReceiverNo)).append("&");
				// user text is encoded so '&' or '=' cannot inject parameters
				sb.append("cont").append("=").append(URLEncoder.encode(strContent, "UTF-8"));

				PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
				pw.write(sb.toString());
				pw.flush();
				pw.close();
				// Reading the status code sends the request before the reply is read.
				httpURLCon.getResponseCode();
				StringBuffer buff = new StringBuffer();
				BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "UTF-8"));

				// Lines are joined without separators into one string.
				while (true) {
					String line = bf.readLine();
					if (line == null)
						break;
					buff.append(line);
				}
				bf.close();
				result = buff.toString();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (httpURLCon != null)
					httpURLCon.disconnect();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			// The dialog is dismissed before either outcome, so it never stays over the toast.
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();

			// SUCCESS anywhere in the reply counts. Otherwise, including an empty reply after an
			// IOException, the screen stays open with the text still in the field, so the user can
			// press send again.
			if (result.contains("SUCCESS")) {
				Toast.makeText(SendMsgActivity.this, R.string.strSendOk, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(0, 0);
			} else
				Toast.makeText(SendMsgActivity.this, R.string.strSendFail, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onCancelled() {
			// Dismissing here keeps the dialog from outliving a cancelled send.
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}
}
