/*
 * Shows the conversation between the logged-in member (GlobalState.uno) and the member given in
 * the uno extra, and offers reply, block and delete. LoadingMsg parses the message XML on a
 * background thread into its own list, then swaps it into m_MsgList on the UI thread and scrolls
 * to the last message. It also downloads the partner's picture once. Reply opens SendMsgActivity
 * for a result and reloads on RESULT_OK, while block and delete go through LoadingDoAction. Each
 * of these that succeeds sets isChanged, which goBack turns into RESULT_OK for the caller.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;
import brilalor.kakuYouHui.list.MsgContentListAdapter;
import brilalor.kakuYouHui.list.MsgListFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The messages between the user and one other member (extras uno, name, imgpath), oldest first,
 * with reply, block and delete. Sets RESULT_OK when one of them changed something.
 */
public class MsgContentListActivity extends Activity {

	/**
	 * Request code for SendMsgActivity. onActivityResult reloads only for this code together with
	 * RESULT_OK.
	 */
	public static int REPLY = 1;

	private static final String UID = "uid";					// 보낸 유저 아이디
	private static final String UNO = "uno"; 					// 보낸 User No
	private static final String MEMO = "cont";
	private static final String DATE = "date";
	private static final String MSGTYPE = "msgtype";			// 0: 받은 메시지
	/**
	 * mode takes this value after every end tag, so whitespace text between elements matches no
	 * field name.
	 */
	private static final String NONE = "none";

	/**
	 * Backs the adapter. Only UI-thread code changes it: LoadingMsg.onPostExecute and onDestroy.
	 */
	public List<MsgListFieldData> m_MsgList = new ArrayList<MsgListFieldData>();

	ListView mListView;
	MsgContentListAdapter adapter;
	GlobalState global;
	LoadingDialog mLoadingProgress = null;

	int mToUno = 0;
	String mName = "";
	String mImgPath = "";
	/**
	 * Downloaded at most once per activity, reused across reloads, and recycled in onDestroy.
	 */
	Bitmap mProfileBitmap = null;
	/**
	 * Set by a reply that was sent, or by a block or delete the server confirmed. Only goBack
	 * reads it.
	 */
	boolean isChanged = false;
	/**
	 * Name of the element the parser is inside. getMsgContent's START_TAG case sets it and its
	 * TEXT case reads it to choose the field.
	 */
	String mode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_content);

		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(MsgContentListActivity.this));

		global = (GlobalState) getApplication();
		mToUno = getIntent().getIntExtra("uno", 0);
		mName = getIntent().getStringExtra("name");
		mImgPath = getIntent().getStringExtra("imgpath");
		// Missing extras become "", so the title never gets null and LoadingMsg's mImgPath.equals
		// check cannot throw.
		if (mName == null)
			mName = "";
		if (mImgPath == null)
			mImgPath = "";

		((TextView) findViewById(R.id.txtUserName)).setText(mName);

		mListView = (ListView) findViewById(R.id.listCont);
		mListView.setItemsCanFocus(false);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		adapter = new MsgContentListAdapter(this);
		adapter.setListItems(m_MsgList);
		mListView.setAdapter(adapter);

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		// 답장
		findViewById(R.id.btnTool1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MsgContentListActivity.this, SendMsgActivity.class);
				intent.putExtra("uno", mToUno);
				intent.putExtra("uname", mName);
				startActivityForResult(intent, REPLY);
				overridePendingTransition(0, 0);
			}
		});

		// 차단
		findViewById(R.id.btnTool2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MsgContentListActivity.this);
				alertDialog.setMessage(getResources().getString(R.string.strBlockConfirm1) + mName
						+ getResources().getString(R.string.strBlockConfirm2));
				alertDialog.setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The block request is sent only after the user confirms. The no button
						// just closes the dialog.
						new LoadingDoAction("msg_block").execute();
					}
				});
				alertDialog.setNegativeButton(R.string.string_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
			}
		});

		// 대화 삭제
		findViewById(R.id.btnTool3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete asks no question. When it succeeds, LoadingDoAction closes this screen.
				new LoadingDoAction("msg_delete").execute();
			}
		});

		// First load. Later loads start only from onActivityResult after a reply was sent.
		new LoadingMsg().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);
	}

	/*****************************/
	/*    uno : 사용자 번호
	/*	  touno : 상대방 번호
	/*****************************/
	private boolean getMsgContent(List<MsgListFieldData> list) throws IOException {
		// Adds one MsgListFieldData to list for each item element, filling it from child elements
		// by name. It returns true once the whole document is parsed and false when parsing
		// throws; list then keeps the items completed before the failure. An IOException while
		// writing the request propagates to the caller instead.
		MsgListFieldData m_data = null;
		URL url = new URL(GlobalState.XML_MSG_CONTENT_URL);
		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");
		httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");

		StringBuffer sb = new StringBuffer();
		sb.append("uno").append("=").append(String.valueOf(GlobalState.uno)).append("&");
		// Asks for the messages between the user (uno) and the partner (touno).
		sb.append("touno").append("=").append(String.valueOf(mToUno)).append("&");

		PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();
		pw.close();
		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			// A null encoding lets the parser take the encoding from the XML itself.
			parser.setInput(httpURLCon.getInputStream(), null);
			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
					case XmlPullParser.START_TAG:
						mode = parser.getName();
						if (mode.equals("item")) {
							// A new object for each item; the TEXT case fills whichever object is
							// current.
							m_data = new MsgListFieldData();
						}
						break;

					case XmlPullParser.TEXT:
						if (mode.equals(UNO)) {
							m_data.setUno(parser.getText());
						} else if (mode.equals(UID)) {
							m_data.setUid(parser.getText());
						} else if (mode.equals(MEMO)) {
							m_data.setMemo(parser.getText());
						} else if (mode.equals(DATE)) {
							m_data.setDate(parser.getText());
						} else if (mode.equals(MSGTYPE)) {
							// Only the exact text "0" marks the message as received; "1", or "0"
							// with spaces around it, gives false.
							m_data.setRecv(parser.getText().equals("0"));
						}
						break;

					case XmlPullParser.END_TAG:
						// Reset so that whitespace after a closing tag is not stored into the
						// field that was just closed.
						mode = NONE;
						if (parser.getName().equals("item")) {
							if (m_data != null) {
								// Items are kept in document order. The screen shows them in that
								// order and scrolls to the last.
								list.add(m_data);
								m_data = null;
							}
						}
						break;
				}
				parserEvent = parser.next();
			}
			return true;
		} catch (Exception e) {
		} finally {
			// Runs on both paths; the return value has already been chosen when this executes.
			httpURLCon.disconnect();
		}
		return false;
	}

	private void goBack() {
		// Without a change the result keeps its default, so the caller has no reason to reload.
		if (isChanged)
			setResult(RESULT_OK);
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (requestCode == REPLY && resultCode == RESULT_OK) {
			isChanged = true;
			new LoadingMsg().execute();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The view gets a resource first, so it no longer draws the bitmap that recycle() makes
		// unusable.
		if (mProfileBitmap != null) {
			((ImageView) findViewById(R.id.imgUserProfile)).setImageResource(R.drawable.profile_default_man);
			mProfileBitmap.recycle();
			mProfileBitmap = null;
		}
		m_MsgList.clear();
	}

	private class LoadingMsg extends AsyncTask<Void, Void, Void> {
		/**
		 * Filled on the background thread and read only in onPostExecute, which AsyncTask runs
		 * after doInBackground has finished.
		 */
		List<MsgListFieldData> loaded;

		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(MsgContentListActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// 목록은 UI 쓰레드에서 바꾼다; 여기서는 따로 모은다.
			loaded = new ArrayList<MsgListFieldData>();
			try {
				// The boolean is ignored. A failed or partial load shows whatever was read, and an
				// empty list brings up the empty layout.
				getMsgContent(loaded);
			} catch (IOException e) {
			}
			// The picture is fetched at most once: later loads reuse mProfileBitmap, and an empty
			// path means no download.
			if (mProfileBitmap == null && !mImgPath.equals(""))
				mProfileBitmap = GlobalState.downloadImage(mImgPath);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The list is replaced whole, so a reload after a reply shows the fresh conversation
			// instead of appending to the old one.
			m_MsgList.clear();
			m_MsgList.addAll(loaded);
			adapter.notifyDataSetChanged();
			if (m_MsgList.size() == 0) {
				findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.emptyLayout).setVisibility(View.GONE);
				// Jumps to the newest message; for example, with 10 messages it selects position
				// 9.
				mListView.setSelection(m_MsgList.size() - 1);
			}
			if (mProfileBitmap != null)
				((ImageView) findViewById(R.id.imgUserProfile)).setImageBitmap(mProfileBitmap);

			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}

		@Override
		protected void onCancelled() {
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}

	/**
	 * msg_block (the other member may no longer write to the user) or msg_delete (the conversation
	 * goes) to XML_UPMSG_URL with uno and touno; the reply contains SUCCESS when done.
	 */
	private class LoadingDoAction extends AsyncTask<Void, Void, Void> {
		String action;
		String result = "";

		LoadingDoAction(String action) {
			this.action = action;
		}

		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(MsgContentListActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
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
				// The body looks like mT=msg_block&uno=12&touno=34.
				sb.append("mT").append("=").append(action).append("&");
				sb.append("uno").append("=").append(String.valueOf(GlobalState.uno)).append("&");
				sb.append("touno").append("=").append(String.valueOf(mToUno));
				PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
				pw.write(sb.toString());
				pw.flush();
				pw.close();

				httpURLCon.getResponseCode();
				StringBuffer buff = new StringBuffer();
				BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "UTF-8"));
				String line;
				while ((line = bf.readLine()) != null)
					buff.append(line);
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
		protected void onPostExecute(Void unused) {
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();

			// contains is used, so SUCCESS anywhere in the reply counts as done.
			boolean ok = result.contains("SUCCESS");
			if (action.equals("msg_block")) {
				Toast.makeText(MsgContentListActivity.this, ok ? R.string.strBlockSuccess : R.string.strBlockFail,
						Toast.LENGTH_SHORT).show();
				if (ok)
					isChanged = true;
			} else {
				Toast.makeText(MsgContentListActivity.this, ok ? R.string.strDeleteSuccess : R.string.strDeleteFail,
						Toast.LENGTH_SHORT).show();
				if (ok) {
					isChanged = true;
					// After a delete the conversation no longer exists, so the screen closes at
					// once with RESULT_OK. A block keeps the screen open.
					goBack();
				}
			}
		}

		@Override
		protected void onCancelled() {
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}
}
