/*
 * Runs a search screen where the user picks a category from a looping gallery and types a term.
 * Each search is saved to the local database and opens FindResultActivity with the term and the
 * category index. The list shows either recent searches read from the database or popular terms
 * fetched as XML from a server. Half a second after creation, a handler message fills the popular
 * list and then shows the recent list. The click handler reads from whichever list isPopular marks
 * as shown.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.db.DbAdapter;
import brilalor.kakuYouHui.gallay.GallayIndexAdapter;
import brilalor.kakuYouHui.gallay.cateGallery;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.list.SchStrListAdapter;
import brilalor.kakuYouHui.list.SchStrListFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FindByNameActivity extends Activity implements View.OnClickListener {
	private DbAdapter mDbAdapter = null;
	cateGallery mGallery;
	SpinnerAdapter gallayAdapter;
	/**
	 * Category index from 0 to GALLAY_CNT - 1, taken as the gallery position modulo GALLAY_CNT; it
	 * is passed as the category when the search button is used.
	 */
	int mCurrentPosition;
	ListView mListView;
	SchStrListAdapter adapter;

	List<SchStrListFieldData> m_recentSchList = new ArrayList<SchStrListFieldData>();
	List<SchStrListFieldData> m_popularSchList = new ArrayList<SchStrListFieldData>();
	private final static String NONE = "none";
	private final static String SCHSTR = "schstr";
	private final static String CATE = "cate";
	/**
	 * Name of the most recent start tag while parsing; END_TAG resets it to NONE, so text is only
	 * stored when it sits directly inside schstr or cate.
	 */
	private String mode;
	/**
	 * Records which list backs mListView; item clicks index into that list, so it must change
	 * together with the adapter.
	 */
	boolean isPopular = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findbyname);

		 Thread.setDefaultUncaughtExceptionHandler(
		 new UncaughtExceptionHandler(this));

		mDbAdapter = new DbAdapter(this);
		mDbAdapter.open();

		// For example, if GALLAY_SIZE were 1000 and GALLAY_CNT 6, the start index would be 500 % 6
		// = 2.
		mCurrentPosition = GlobalState.GALLAY_SIZE / 2
				% GlobalState.GALLAY_CNT;
		mGallery = (cateGallery) findViewById(R.id.gallaryThumb);
		mGallery.setSpacing(0);
		mGallery.setAnimationDuration(500);
		if (gallayAdapter != null)
			gallayAdapter = null;
		gallayAdapter = new GallayIndexAdapter(this);
		mGallery.setAdapter(gallayAdapter);
		// The gallery opens at an offset of GALLAY_SIZE / 2. Because onItemSelected reduces every
		// position modulo GALLAY_CNT, any scrolled position maps back to a valid category index.
		mGallery.setSelection(mCurrentPosition + (GlobalState.GALLAY_SIZE / 2));
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View v, int position, long id) {
				mCurrentPosition = position % GlobalState.GALLAY_CNT;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		findViewById(R.id.btnDelHistory).setOnClickListener(this);
		findViewById(R.id.btnRecentStr).setOnClickListener(this);
		findViewById(R.id.btnPopularStr).setOnClickListener(this);
		findViewById(R.id.btnSearch).setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.listSearch);
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				String str;
				int cate;
				// Position refers to whichever list the current adapter was given, so the choice
				// follows isPopular.
				if (isPopular) {
					str = m_popularSchList.get(position).getSchStr();
					cate = m_popularSchList.get(position).getCate();
				} else {
					str = m_recentSchList.get(position).getSchStr();
					cate = m_recentSchList.get(position).getCate();
				}
				Search(str,cate);
			}
		});

		// What = 1 triggers the first load; onDestroy removes pending messages with that code
		// before the database is closed.
		mHandler.sendEmptyMessageDelayed(1, 500);
	}
	@Override
	public void onDestroy() {
		mHandler.removeMessages(1);
		mDbAdapter.close();
		mDbAdapter = null;
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A network failure is only logged, and the recent list is still shown. The message is
			// sent only once, so popular items are appended a single time.
			try {
				getSchPopular();
			} catch (IOException e) {
				e.printStackTrace();
			}
			showSchRecent();
		}
	};
	private void showSchRecent() {
		findViewById(R.id.btnRecentStr).setSelected(true);
		findViewById(R.id.btnPopularStr).setSelected(false);
		findViewById(R.id.btnDelLayout).setVisibility(View.VISIBLE);

		// Cleared first so that each call rebuilds the list from the database without duplicates.
		m_recentSchList.clear();
		isPopular = false;
		Cursor cursor = mDbAdapter.getSchInfoCursor();
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				// Reads the schstr and schcate columns row by row, stopping after the last row.
				for (;;) {
					SchStrListFieldData data = new SchStrListFieldData();
					data.setSchStr(cursor.getString(cursor.getColumnIndex("schstr")));
					data.setCate(cursor.getInt(cursor.getColumnIndex("schcate")));
					m_recentSchList.add(data);
					if (cursor.isLast()) {
						cursor.close();
						break;
					}
					cursor.moveToNext();
				}
			}
		}
		
		// A fresh adapter is made on each call, which also switches the ListView back from the
		// popular list.
		adapter = new SchStrListAdapter(this);
		adapter.setListItems(m_recentSchList);
		mListView.setAdapter(adapter);
	}

	/**
	 * Sends strcnt=15 as the request body, then parses item elements with schstr and cate children
	 * into m_popularSchList. It returns false on a non-integer cate or any parse error; items
	 * added before that point stay in the list.
	 */
	private boolean getSchPopular() throws IOException {
		SchStrListFieldData m_data = null;

		URL url = new URL(GlobalState.XML_POPSCHSTR_URL);

		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);

		httpURLCon.setRequestMethod("GET");
		httpURLCon.setRequestProperty("content-type",
				"application/x-www-form-urlencoded");

		StringBuffer sb = new StringBuffer();
		sb.append("strcnt").append("=").append(15);

		PrintWriter pw = new PrintWriter(new OutputStreamWriter(
				httpURLCon.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();

		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory
					.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();

			parser.setInput(httpURLCon.getInputStream(), null);

			int parserEvent = parser.getEventType();
            while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					mode = parser.getName();
					if (mode.equals("item")) {
						// A new entry is started for each item element and is filled by the TEXT
						// events that follow.
						m_data = new SchStrListFieldData();
					}
					break;
				case XmlPullParser.TEXT:
					if (mode.equals(SCHSTR)) {
						m_data.setSchStr(parser.getText());
					} else if (mode.equals(CATE)) {
						int temp_num = 0;
						try {
							temp_num = Integer.parseInt(parser.getText());
						} catch (Exception e) {
							// A cate value that is not an integer stops parsing as a whole, not
							// just the current item.
							return false;
						}
						m_data.setCate(temp_num);
					}
					break;
				case XmlPullParser.END_TAG:
					// Resetting here keeps whitespace text between tags from overwriting the
					// fields.
					mode = NONE;
					String name = parser.getName();
					if (name.equals("item")) {
						// The entry is added only when its item element closes.
						m_popularSchList.add(m_data);
						m_data = null;
					}
					break;
				default:
					break;
				}

				parserEvent = parser.next();
			}

		} catch (Exception e) {
			return false;
		}

		return (true);
	}
	private void showSchPopular() {
		findViewById(R.id.btnPopularStr).setSelected(true);
		findViewById(R.id.btnRecentStr).setSelected(false);
		// The delete-history controls are hidden because only recent searches can be deleted.
		findViewById(R.id.btnDelLayout).setVisibility(View.GONE);


		// The list is not reloaded here; it shows whatever getSchPopular collected at startup.
		isPopular = true;
		adapter = new SchStrListAdapter(this);
		adapter.setListItems(m_popularSchList);
		mListView.setAdapter(adapter);
	}

	private void Search(String str,int cate) {
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(findViewById(R.id.schStr).getWindowToken(),
				0);

		// Stores the term and category, then refreshes the recent list so it is up to date when
		// the user comes back.
		mDbAdapter.updateschcate(str,cate);// insert db
		showSchRecent();

		final Intent intent = new Intent(FindByNameActivity.this,
				FindResultActivity.class);
		// FindResultActivity receives the list mode, the category index and the search term.
		intent.putExtra("listmode", true);
		intent.putExtra("catenum", cate);
		intent.putExtra("schstr", str);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSearch:
			EditText schStr = (EditText) findViewById(R.id.schStr);
			// An empty field shows a prompt instead of searching; the field is cleared in both
			// cases.
			if (schStr.getText().toString().equals("")) {
				Toast.makeText(this, R.string.string_pleaseinputsearcher,Toast.LENGTH_SHORT).show();
			} else {
				Search(schStr.getText().toString(),mCurrentPosition);
			}
			schStr.setText("");
			break;
		case R.id.btnRecentStr:
			showSchRecent();
			break;
		case R.id.btnPopularStr:
			showSchPopular();
			break;
		// Asks for confirmation first; only the positive button deletes all saved searches and
		// reloads the now empty recent list.
		case R.id.btnDelHistory:
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage(R.string.string_recentseacheralldelete);
			alertDialog.setPositiveButton(R.string.string_yes,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mDbAdapter.deleteschcate();
					showSchRecent();
				}
			});
			alertDialog.setNegativeButton(R.string.string_no,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
			break;
		}
	}

	/**
	 * Empties both in-memory lists; the saved searches in the database are left untouched.
	 */
	public void removeVariables() {
		if (m_recentSchList.size() > 0) {
			m_recentSchList.clear();
		}
		if (m_popularSchList.size() > 0) {
			m_popularSchList.clear();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		// Back clears both lists, finishes the activity and returns true to consume the key; other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			removeVariables();
			ret = true;
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
