/*
 * Lets the user pick an address from three linked lists and saves it to the server. A delayed
 * handler message fills the left list from GlobalState.mAreaLeftNames. Filling any list resets its
 * selection to 0 and then fills the next list, so a left choice rebuilds the middle and right
 * lists, and a middle choice rebuilds the right list. The three positions index
 * GlobalState.mAreaMiddleNames and mAreaRightNames, and onClick joins the chosen names into mAddr
 * before SavingMyInfo sends it. A reply that starts with SUCCESS closes the screen with RESULT_OK.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.gallay.cateGallery;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;
import brilalor.kakuYouHui.list.AreaListAdapter;

public class SelectAreaActivity extends Activity implements View.OnClickListener {
	cateGallery mGallery;
	ListView mListLeft, mListMiddle, mListRight;
	LoadingDialog mLoadingProgress;

	SpinnerAdapter gallayAdapter;
	AreaListAdapter leftAdapter, middleAdapter, rightAdapter;

	/**
	 * Current row in each list. mMiddlePos only has meaning for the current mLeftPos, and
	 * mRightPos for the current pair, which is why each show method resets its own position to 0
	 * before the lists below it are rebuilt.
	 */
	int mLeftPos = 0, mMiddlePos = 0, mRightPos = 0, mCurrentPosition;
	/**
	 * Any message to this handler builds the whole cascade. onCreate posts one 100 ms after
	 * setting up the views, so the lists are filled on the main thread after onCreate has
	 * returned.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			showLeftList();
		}
	};

	/**
	 * Built by onClick as the left, middle and right names joined by single spaces; for example,
	 * names A, B and C give "A B C".
	 */
	String mAddr = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectarea);
		// Replaces the process-wide default uncaught-exception handler with this package's
		// UncaughtExceptionHandler, built on this activity.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

		/* UIの初期化 */
		mListLeft = (ListView) findViewById(R.id.listLeft);
		mListMiddle = (ListView) findViewById(R.id.listmiddle);
		mListRight = (ListView) findViewById(R.id.listRight);

		// A cache color hint of 0 is transparent, so the lists do not paint a solid color behind
		// their rows while scrolling.
		mListLeft.setCacheColorHint(0);
		mListMiddle.setCacheColorHint(0);
		mListRight.setCacheColorHint(0);

		mHandler.sendEmptyMessageDelayed(1, 100);

		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Zero animation resources turn off the enter transition; the same call after each
		// finish() here turns off the exit transition.
		overridePendingTransition(0, 0);
	}

	/**
	 * Starts the cascade with a fresh adapter over the top-level names and the first row selected,
	 * then fills the middle column from that row. Each column passes its own constructor argument:
	 * 1, 2 or 3.
	 */
	public void showLeftList() {
		leftAdapter = new AreaListAdapter(this, 1);
		leftAdapter.setListItems(GlobalState.mAreaLeftNames);

		mLeftPos = 0;
		leftAdapter.setSelectPos(0);
		mListLeft.setAdapter(leftAdapter);

		mListLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap only moves the highlight and rebuilds the middle list, which in turn
				// rebuilds the right list. Nothing is saved until the save button is pressed.
				mLeftPos = position;
				leftAdapter.setSelectPos(mLeftPos);
				leftAdapter.notifyDataSetChanged();
				showMiddleList();
			}
		});
		showMiddleList();
	}

	public void showMiddleList() {
		middleAdapter = new AreaListAdapter(this, 2);
		// The second level is an array per left item, so mLeftPos must already be set; an index
		// past the array's end throws ArrayIndexOutOfBoundsException.
		middleAdapter.setListItems(GlobalState.mAreaMiddleNames[mLeftPos]);

		mMiddlePos = 0;
		middleAdapter.setSelectPos(0);
		mListMiddle.setAdapter(middleAdapter);

		mListMiddle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mMiddlePos = position;
				middleAdapter.setSelectPos(mMiddlePos);
				middleAdapter.notifyDataSetChanged();
				showRightList();
			}
		});

		showRightList();
	}

	public void showRightList() {
		rightAdapter = new AreaListAdapter(this, 3);
		// The third level is indexed by both upper positions; for example, left 2 and middle 1
		// read mAreaRightNames[2][1]. After a new left choice, mMiddlePos has just been reset to
		// 0, so the right list starts from that item's first middle entry.
		rightAdapter.setListItems(GlobalState.mAreaRightNames[mLeftPos][mMiddlePos]);

		mRightPos = 0;
		rightAdapter.setSelectPos(0);
		mListRight.setAdapter(rightAdapter);

		mListRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mRightPos = position;
				rightAdapter.setSelectPos(mRightPos);
				rightAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Save reads the names at the current positions, so the address always matches the highlighted
	 * rows. Cancel closes without calling setResult, which leaves the default cancelled result.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.btnSave) {
			mAddr = GlobalState.mAreaLeftNames[mLeftPos] + " "
					+ GlobalState.mAreaMiddleNames[mLeftPos][mMiddlePos] + " "
					+ GlobalState.mAreaRightNames[mLeftPos][mMiddlePos][mRightPos];
			new SavingMyInfo().execute();
		} else if (v.getId() == R.id.btnCancel) {
			finish();
			overridePendingTransition(0, 0);
		}
	}

	public void removeVariables() {
	}

	/**
	 * Back behaves like cancel: the screen closes with no result and no transition. Other keys get
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			removeVariables();
			finish();
			overridePendingTransition(0, 0);
			bRet = true;
		} else
			bRet = super.onKeyDown(keyCode, event);
		return bRet;
	}

	/**
	 * class name : <code>SavingMyInfo</code><br>
	 * class job : 自身の情報をサヴァーで変更
	 */
	private class SavingMyInfo extends AsyncTask<Void, Void, Void> {
		/**
		 * Raw reply body. It stays empty if the request fails, and onPostExecute then treats it as
		 * not successful.
		 */
		String result = "";

		protected void onPreExecute() {
			// Stored in the activity field so that onPostExecute and onCancelled can dismiss it.
			// ColorDrawable(0) gives the dialog window a transparent background.
			mLoadingProgress = new LoadingDialog(SelectAreaActivity.this);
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
				// Body is mT=member_modify&uno=<user>&addr=<address>&. The address is URL-encoded
				// because mAddr always contains spaces.
				sb.append("mT").append("=").append("member_modify").append("&");
				sb.append("uno").append("=").append(GlobalState.uno).append("&");
				sb.append("addr").append("=").append(URLEncoder.encode(mAddr, "UTF-8")).append("&");

				PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
				pw.write(sb.toString());
				pw.flush();
				pw.close();
				// Reading the status code sends the request before the reply is read.
				httpURLCon.getResponseCode();
				StringBuffer buff = new StringBuffer();
				BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "UTF-8"));

				// Lines are joined without separators, so a reply of several lines becomes one
				// string.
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
			// Only a reply starting with SUCCESS closes the screen. Any other reply, including an
			// empty one after a failure, leaves the lists as they were.
			if (result.startsWith("SUCCESS")) {
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(0, 0);
			}

			// This runs in both cases, so the loading dialog is dismissed whether or not the save
			// worked.
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}

		@Override
		protected void onCancelled() {
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}
}
