/*
 * Lets the user pick one of forty numbered check boxes in a grid and send that count to another
 * user. onCreate reads the receiver's number from the "uno" extra, wires the send and cancel
 * buttons, and builds the grid with loadCheckKakaok, which stores each box in mChkButtons at its
 * index. Tapping a box unchecks all the other boxes. The send button turns the first checked box
 * into a count and starts SendingKakaok. The reply then leads to one of three outcomes: a success
 * toast with RESULT_OK, a not-enough toast, or a failure toast.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;

public class SendKakaokActivity extends Activity {
	int mReceiverNo;
	/**
	 * Filled by loadCheckKakaok with 8 rows of 5, so index i*5+j holds the box labelled
	 * X(i*5+j+1). The send handler and the box listeners read every slot.
	 */
	CheckBox[] mChkButtons = new CheckBox[40];
	LoadingDialog mLoadingProgress;
	/**
	 * Count sent as cnt, from 1 to 40, set just before SendingKakaok starts.
	 */
	int mSelCnt;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendkakaok);
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

		// Receiver's user number; it is 0 when the extra is absent.
		mReceiverNo = getIntent().getIntExtra("uno", 0);

		findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The count is the 1-based index of the first checked box: the box labelled X7
				// sits at index 6 and gives a cnt of 7. A cnt of 0 means no box is checked, and a
				// toast is shown instead of sending.
				int cnt = 0;
				for (int i = 0; i < mChkButtons.length; i++) {
					if (mChkButtons[i].isChecked()) {
						cnt = i + 1;
						break;
					}
				}
				if (cnt == 0)
					Toast.makeText(SendKakaokActivity.this, R.string.strSelectKakaok, Toast.LENGTH_SHORT).show();
				else {
					mSelCnt = cnt;
					new SendingKakaok().execute();
				}
			}
		});

		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
				overridePendingTransition(0, 0);
			}
		});

		loadCheckKakaok();
	}

	/**
	 * Builds 8 weighted rows, each with 5 weighted cells holding one check box, so the grid
	 * stretches across the content layout.
	 */
	private void loadCheckKakaok() {
		LinearLayout layoutContent = (LinearLayout) findViewById(R.id.layoutContent);
		for (int i = 0; i < 8; ++i) {
			LinearLayout layoutRow = new LinearLayout(this);
			LinearLayout.LayoutParams layoutParamsRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsRow.weight = 1;
			layoutParamsRow.topMargin = 2;
			layoutParamsRow.bottomMargin = 2;
			layoutRow.setOrientation(LinearLayout.HORIZONTAL);
			layoutContent.addView(layoutRow, layoutParamsRow);

			for (int j = 0; j < 5; ++j) {
				LinearLayout layoutChild = new LinearLayout(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.weight = 1;
				layoutParams.leftMargin = 2;
				layoutParams.rightMargin = 2;
				layoutChild.setGravity(Gravity.CENTER);
				layoutChild.setOrientation(LinearLayout.HORIZONTAL);
				layoutChild.setPadding(3, 2, 4, 2);
				layoutRow.addView(layoutChild, layoutParams);

				CheckBox chkKakaok = new CheckBox(this);
				chkKakaok.setBackgroundResource(R.drawable.back_check_kakaok);
				chkKakaok.setPadding(47, 2, 3, 2);
				chkKakaok.setButtonDrawable(R.drawable.btn_check_kakaok);
				// Label and tag differ by one: at row 1, column 2 the tag is 7 and the label is
				// X8.
				chkKakaok.setText("X" + String.valueOf(i*5+j+1));
				chkKakaok.setTextSize(12);
				chkKakaok.setSingleLine(true);
				chkKakaok.setTag(new Integer(i*5+j));

				LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams1.leftMargin = 2;
				layoutChild.addView(chkKakaok, layoutParams1);
				chkKakaok.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The tag is this box's index, so every other box is unchecked. The tapped
						// box keeps the state its own click just gave it, so tapping a checked box
						// can leave no box checked.
						Integer no = (Integer) v.getTag();
						for (int i = 0; i < mChkButtons.length; i++) {
							if (i != no)
								mChkButtons[i].setChecked(false);
						}
					}
				});
				mChkButtons[i*5+j] = chkKakaok;
			}
		}
	}

	/**
	 * class name : <code>SendingKakaok</code><br>
	 * class job : カカオクを送る
	 */
	private class SendingKakaok extends AsyncTask<Void, Void, Void> {
		String result = "";

		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(SendKakaokActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpURLConnection httpURLCon = null;
			PrintWriter pw = null;
			BufferedReader bf = null;
			try {
				URL url = new URL(GlobalState.XML_UPMSG_URL);
				httpURLCon = (HttpURLConnection) url.openConnection();
				httpURLCon.setDefaultUseCaches(false);
				httpURLCon.setDoInput(true);
				httpURLCon.setDoOutput(true);
				httpURLCon.setRequestMethod("GET");
				httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");

				StringBuffer sb = new StringBuffer();
				// Body is mT=stamp_trans&unofrom=<sender>&unoto=<receiver>&cnt=<count>. All the
				// values are numbers, so none are URL-encoded.
				sb.append("mT").append("=").append("stamp_trans").append("&");
				sb.append("unofrom").append("=").append(String.valueOf(GlobalState.uno)).append("&");
				sb.append("unoto").append("=").append(String.valueOf(mReceiverNo)).append("&");
				sb.append("cnt").append("=").append(String.valueOf(mSelCnt));

				pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
				pw.write(sb.toString());
				pw.flush();
				// Reading the status code sends the request before the reply is read.
				httpURLCon.getResponseCode();
				StringBuffer buff = new StringBuffer();
				bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "UTF-8"));

				// Lines are joined without separators into one string.
				while (true) {
					String line = bf.readLine();
					if (line == null)
						break;
					buff.append(line);
				}
				result = buff.toString();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (pw != null)
					pw.close();
				if (bf != null) {
					try {
						bf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (httpURLCon != null)
					httpURLCon.disconnect();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			// The dialog is dismissed before the outcome branch, so it never stays over a toast or
			// a closed screen.
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();

			// contains is used rather than startsWith, so SUCCESS anywhere in the reply counts.
			// SUCCESS is checked first, so a reply holding both words is a success. An empty reply
			// falls through to the failure toast.
			if (result.contains("SUCCESS")) {
				Toast.makeText(SendKakaokActivity.this, R.string.strSendOk, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(0, 0);
			} else if (result.contains("NO_ENOUGH"))
				Toast.makeText(SendKakaokActivity.this, R.string.strNoEnoughKakaok, Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(SendKakaokActivity.this, R.string.strFailSendKakaok, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onCancelled() {
			// Dismissing here keeps the dialog from outliving a cancelled task.
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}
}
