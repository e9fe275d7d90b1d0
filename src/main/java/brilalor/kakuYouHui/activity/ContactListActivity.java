/*
 * Contact picker that matches the phone's contacts against server accounts. LoadingFriend runs on
 * creation and after a RESULT_OK return from a detail screen. Each run builds a fresh m_FriendList
 * in getContacts: it reads phone rows sorted by display name, splits each number with
 * GlobalState.getSplitTelphone and sends them comma-joined to the check URL. It then copies uno
 * and already from each returned item onto the contact at the same position. Back on the UI
 * thread, fill_ListData toggles the empty notice and setAdapter binds the list, whose row taps
 * open an invite or person screen.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;
import brilalor.kakuYouHui.list.ContactListAdapter;
import brilalor.kakuYouHui.list.ContactListFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ContactListActivity extends Activity {
	ListView mListView; // 친구 목록 리스트
	ContactListAdapter adapter; // 친구 목록용 어댑터
	GlobalState global; // 전역상태변수

	/** 진행 Dialog **/
	LoadingDialog mLoadingProgress = null;

	/**
	 * Rows in the adapter are indexed by position in this list, so the server items must arrive in
	 * the same order as the contacts were added.
	 */
	public List<ContactListFieldData> m_FriendList = new ArrayList<ContactListFieldData>();

	String mUno = "";
	/**
	 * Holds the name of the last start tag while parsing; it is reset to "" at every end tag, so
	 * text between elements is ignored.
	 */
	String mode = "";
	String mSelPhone = "";

	// SMS 요청 코드
	public static int REQUEST_SMS = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);

		// The default handler is process-wide, so it also covers the background thread of
		// LoadingFriend.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

		/** 전역상태변수 정의 부분 **/
		global = (GlobalState) getApplication();

		/** 목록 불러오는 프로세스 시작 **/
		new LoadingFriend().execute();

		// 닫기
		View btnCancel = findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closing reports RESULT_OK to the caller, the same as the back key.
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(0, 0);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/*===================================================
	 * 연락처를 읽어 서버에 가입 여부를 조회한다.
	 * 전화번호 파라메터가 7000자를 넘으면 그만 읽는다.
	===================================================*/
	private boolean getContacts() throws IOException {

		Uri uContactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String strProjection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
		// With a null projection all columns come back; sorting by display name fixes the order
		// shared by the list and the server reply.
		Cursor c = getContentResolver().query(uContactsUri, null, null, null,
				strProjection);

		String parameters = "";
		int j = 0;

		if (c != null) {
			c.getCount();

			if (c.moveToFirst()) {
				int displayIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
				int phoneIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				int idIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
				do {
					String strPhoneNumber = c.getString(phoneIdx);

					String strPerson = c.getString(displayIdx);

					String[] act_stat = GlobalState.getSplitTelphone(this,strPhoneNumber);

					long id = c.getLong(idIdx);

					// Rows whose split number at index 1 is empty get no list entry and no slot in
					// the request.
					if (!act_stat[1].equals("") && !act_stat[1].equals("")) {

						ContactListFieldData data = new ContactListFieldData();
						data.setUname(strPerson);
						data.setTel(act_stat[1]);
						data.setContactId(id);

						// Numbers A and B produce "A,B"; the first entry gets no leading comma.
						if (j > 0)
							parameters += "," + act_stat[1];
						else
							parameters += act_stat[1];

						j++;

						m_FriendList.add(data);

						// Checked after appending, so the contact that crosses the limit is kept:
						// at 6995 characters, adding ",0101234567" gives 7006, so it is added and
						// reading stops.
						if (parameters.length() > 7000)
							break;
					}
				} while (c.moveToNext());
			}
			c.close();
		}
		// j is reused as the index of the contact that receives the next server item.
		j = 0;

		// The request is sent even with no contacts, in which case phones is empty.
		URL url = new URL(GlobalState.XML_CHECK_PHONE_URL);
		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");
		httpURLCon.setRequestProperty("content-type","application/x-www-form-urlencoded");

		// 파라메터 인코딩
		StringBuffer sb = new StringBuffer();
		sb.append("uno").append("=").append(GlobalState.uno).append("&");
		sb.append("phones").append("=").append(parameters);

		// 파라메터 전송
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();
		pw.close();

		// One object is reused for every item, so a field missing from an item keeps the previous
		// item's value.
		ContactListFieldData m_data = new ContactListFieldData();
		boolean result = false;
		InputStream is = null;

		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			is = httpURLCon.getInputStream();
			// A null encoding lets the parser detect the encoding from the stream.
			parser.setInput(is, null);
			int parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG: // 태그 시작 부분일 때
					mode = parser.getName();
					if (mode.equals("item")) {
					}
					break;
				case XmlPullParser.TEXT: // 태그 값을 읽을 때
					if (mode.equals("uno")) {
						m_data.setUno(parser.getText());
					} else if (mode.equals("phone")) {
						m_data.setTel(parser.getText());
					} else if (mode.equals("already")) {
						m_data.setAlready(parser.getText());
					}
					break;
				case XmlPullParser.END_TAG: // 태그 종료 부분일 때
					mode = "";
					// item이 끝나면 같은 순서의 연락처에 결과를 넣는다.
					if (parser.getName().equals("item")) {
						// Items beyond the number of contacts are ignored; if there are fewer
						// items, the remaining contacts keep their values unchanged.
						if (m_data != null && j < m_FriendList.size()) {

							ContactListFieldData data = m_FriendList.get(j);

							data.setUno(m_data.getUno());
							data.setAlready(m_data.getAlready());

							j++;
						}
					}
					break;
				}
				parserEvent = parser.next();
			}
			// Reached only if the whole document parsed; any exception returns false, but contacts
			// already updated keep their server values.
			result = true;
		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			// Disconnected in finally for both the parse and the error paths.
			httpURLCon.disconnect();
		}

		return result;
	}

	private void fill_ListData() {
		/** 데이터 수에 따라 안내 문구를 넣어줌. **/
		int size = m_FriendList.size();
		// The empty notice is shown only when no contact was added, even if the server call
		// failed.
		if (size == 0)
			findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);

		else
			findViewById(R.id.emptyLayout).setVisibility(View.GONE);
	}

	/*===================================================
	 * 친구 목록
	===================================================*/
	private void setAdapter() {

		mListView = (ListView) findViewById(R.id.listCont);
		mListView.setItemsCanFocus(false);
		mListView.setCacheColorHint(0);

		// A new adapter is made on each load, so it always wraps the list built by that run.
		adapter = new ContactListAdapter(this);
		adapter.setListItems(m_FriendList);
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id){
				ContactListFieldData m_data = m_FriendList.get(position);
				String uno = m_FriendList.get(position).getUno();
				// 이미 친구가 아닐 경우에만
				if (!m_FriendList.get(position).getAlready().equals("1")) {

					// uno "0" opens the invite screen with the contact id. Any other value opens
					// the person screen with request code 1, and its RESULT_OK return reloads the
					// list.
					if (uno.equals("0")) {
						long cid = m_data.getContactId();
						Intent intent = new Intent(ContactListActivity.this,InviteDetailActivity.class);
						intent.putExtra("id", cid);
						startActivity(intent);
					} else {
						long cid = m_data.getContactId();
						Intent intent = new Intent(ContactListActivity.this,PersonDetailActivity.class);
						intent.putExtra("id", cid);
						intent.putExtra("uno", m_data.getUno());
						startActivityForResult(intent, 1);
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		switch (keyCode) {
		// Back behaves like the close button: RESULT_OK, finish, no animation.
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(0, 0);
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the list after the activity is torn down.
		removeVariables();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked; this screen starts only PersonDetailActivity for a result.
		if (resultCode == RESULT_OK){
			new LoadingFriend().execute();
		}
	}

	/** 변수 해제를 위한 함수 **/
	public void removeVariables() {
		if (m_FriendList.size() > 0)
			m_FriendList.clear();
	}

	/*===================================================
	 * 목록 불러오는 프로세스
	===================================================*/
	private class LoadingFriend extends AsyncTask<Void, Void, Void> {

		/**
		 * Set on the background thread and read in onPostExecute, which runs after doInBackground
		 * finishes.
		 */
		private boolean mLoadFailed = false;

		/** 프로세스 전처리 함수 **/
		@Override
		protected void onPreExecute() {
			// 진행 다이얼로그 창 시작
			mLoadingProgress = new LoadingDialog(ContactListActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
		}

		/** 프로세스 중간 함수 **/
		@Override
		protected Void doInBackground(Void... args) {

			// A new list for each load, so a reload after onActivityResult rebuilds the list
			// instead of appending to it, and the shown adapter keeps its list until setAdapter.
			m_FriendList = new ArrayList<ContactListFieldData>();

			try {
				// A false return or an IOException both lead to the connection toast, while
				// contacts gathered so far are still shown.
				if (!getContacts())
					mLoadFailed = true;
			} catch (IOException e) {
				mLoadFailed = true;
			}

			return null;
		}

		/** 프로세스 후처리 함수 **/
		@Override
		protected void onPostExecute(Void v) {
			// 친구 목록을 만든다.
			fill_ListData();
			// Runs after fill_ListData so the notice and the adapter both reflect the list built
			// by this run.
			setAdapter();

			// The toast comes after the list is bound, so partial results stay visible beneath it.
			if (mLoadFailed)
				Toast.makeText(ContactListActivity.this, R.string.strConnectError, Toast.LENGTH_SHORT).show();

			// 진행 다이얼로그 창 종료
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}

		/** 프로세스 취소 함수 **/
		@Override
		protected void onCancelled() {
			// 진행 다이얼로그가 있는 상황에서 취소가 되었을 경우 다이얼로그 창을 종료.
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}
}
