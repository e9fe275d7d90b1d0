/*
 * Shows a paged list of the user's friends near a stored position, lets the user tick some of
 * them, and sends the text from the "content" extra to the ticked ones as one message. onCreate
 * wires the send button and starts LoadingFriend, whose background step calls getFriends to fill
 * mLoadedList; its UI step merges that page into m_FriendList, adds a "more" placeholder when the
 * page came back full, and starts a LoadingFriendPhoto chain. The chain downloads one photo per
 * task at index photoLoadingCnt, and each task starts the next from its UI step. Tapping the
 * placeholder loads the next page, tapping a friend opens a profile, and an OK result from that
 * profile reloads from page 0. SendingMsg posts the selected numbers and closes the screen on a
 * success reply.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;
import brilalor.kakuYouHui.list.FriendListFieldData;
import brilalor.kakuYouHui.list.SelFriendListAdapter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SelFriendListActivity extends Activity {
	/**
	 * These constants are the XML element names that getFriends matches against mode to pick which
	 * field of the current entry gets the text.
	 */
	private static final String UNO = "uno";
	private static final String UID = "uid";
	private static final String UNAME = "uname";
	private static final String IMGPATH = "imgpath";
	private static final String MEMO = "memo";
	private static final String DISTANCE = "distance";
	private static final String FRITOCNT = "fritocnt";
	private static final String FRIFROMCNT = "frifromcnt";
	private static final String STAMPCNT = "stampcnt";
	private static final String SEX = "sex";
	private static final String LAT = "lat";
	private static final String LON = "lon";
	/**
	 * mode is set to this at every end tag, so text between elements matches no field name and is
	 * ignored.
	 */
	private static final String NONE = "none";
	/**
	 * Request code for the profile screen; onActivityResult does not compare it.
	 */
	public static int REFRESH = 3;
	GlobalState global;
	/**
	 * The list shown on screen, handed to the adapter by reference, so changes appear after
	 * notifyDataSetChanged; it may end with one "more" placeholder entry.
	 */
	public List<FriendListFieldData> m_FriendList = new ArrayList<FriendListFieldData>();
	/**
	 * Holds only the entries of the last fetched page; cleared at the start of each LoadingFriend
	 * background step and filled by getFriends.
	 */
	List<FriendListFieldData> mLoadedList = new ArrayList<FriendListFieldData>();
	LoadingDialog mLoadingProgress = null;
	int pageIndex = 0;
	String mContent = "";
	/**
	 * Index of the entry whose photo the next LoadingFriendPhoto task downloads.
	 */
	int photoLoadingCnt = 0;
	/**
	 * Name of the last start tag seen by the parser, used to route TEXT events.
	 */
	String mode = "";
	/**
	 * Comma-joined uno values of the selected friends, set just before SendingMsg runs.
	 */
	String mReceiverNos = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.myfriend);
    	// Applies to every thread in the process that has no handler of its own.
    	Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
    	global = (GlobalState)getApplication();
		mContent = getIntent().getStringExtra("content");
		
		findViewById(R.id.btnAdd).setVisibility(View.VISIBLE);
		Button btnAdd = (Button)findViewById(R.id.btnAdd);
		btnAdd.setText(R.string.strSend);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Joins the selected entries in list order; selecting entries with uno 5 and 9
				// gives unos "5,9".
				String unos = "", names = "";
				int cnt = 0;
				for(int i = 0; i < m_FriendList.size(); i++) {
					FriendListFieldData data = m_FriendList.get(i);
					if(data.isSelect()) {
						if(cnt == 0) {
							unos += data.getUno();
							names += data.getUid();
						} else {
							unos += "," + data.getUno();
							names += "," + data.getUid();
						}
						cnt++;
					}
				}
				// With nothing selected no request is made and no message is shown.
				if(cnt > 0) {
					mReceiverNos = unos;
					new SendingMsg().execute();
				}
			}
        });
		
		((TextView)findViewById(R.id.txtTitleBar)).setText(R.string.strMyFriend);
        new LoadingFriend().execute();
    }
    
    @Override
	protected void onPause() {
		super.onPause();
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		// Passing 0 and 0 turns off the transition animation when this screen comes back to the
		// front.
		overridePendingTransition(0, 0);
	}
    
	/**
	 * Fetches one page of friends for pageIndex near the stored position and appends them to
	 * mLoadedList. Returns true only when the whole response was parsed.
	 */
	private boolean getFriends() throws IOException {  
		FriendListFieldData m_data = null;
		SharedPreferences pref = SelFriendListActivity.this.getSharedPreferences("brilalor.kakuYouHui", MODE_PRIVATE);
		// The position is stored as integers in millionths of a degree and divided by 1e6 below,
		// so 24510000 becomes 24.51; the defaults apply when nothing is stored.
		int lat_temp = pref.getInt("latitude", 24510000);
		int lon_temp = pref.getInt("longitude", 130680000);
		double d_lat = (double)lat_temp / 1e6;
		double d_lon = (double)lon_temp / 1e6;
		URL url = new URL(GlobalState.XML_USERFIND_URL);
		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
	    httpURLCon.setDoInput(true);
	    httpURLCon.setDoOutput(true);
	    httpURLCon.setRequestMethod("GET");
	    httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
	    // The form body is built by hand with "&" after every pair, the last one included; cpcnt
	    // is the page size and pgindex the zero-based page.
	    StringBuffer sb = new StringBuffer();
	    sb.append("cpcnt").append("=").append(GlobalState.LIST_FINDCP_CNT).append("&");
 	    sb.append("pgindex").append("=").append(String.valueOf(pageIndex)).append("&");
 	    sb.append("lat").append("=").append(String.valueOf(d_lat)).append("&");
 	    sb.append("lon").append("=").append(String.valueOf(d_lon)).append("&");
 	    sb.append("schtype").append("=").append("frito").append("&");
 	    sb.append("uno").append("=").append(String.valueOf(GlobalState.uno)).append("&");
	    OutputStreamWriter osw = new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8");
	    PrintWriter pw = new PrintWriter(osw);
	    pw.write(sb.toString());
	    pw.flush();
	    try {
	    	// each <item> element of the response becomes one friend entry
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser(); 
			parser.setInput(httpURLCon.getInputStream(), null);
	        int parserEvent = parser.getEventType();  
	        // Pull loop: each event is handled by the switch and then parser.next() advances until
	        // the end of the document.
	        while(parserEvent != XmlPullParser.END_DOCUMENT) {
	            switch (parserEvent) {  
	            case XmlPullParser.START_TAG:
	            	mode = parser.getName();
	            	// Each item element starts a fresh entry. It is added to mLoadedList only at
	            	// its matching end tag.
	            	if(mode.equals("item")) {
	            		try {
	            			m_data = new FriendListFieldData();
	            		} catch(Exception e) { 
	            			return false;
	            		}
	            	}
	            	break;  
	        	case XmlPullParser.END_TAG:  
	                mode = NONE;
	                if(parser.getName().equals("item")) {
	                	if(m_data != null) {
	            			mLoadedList.add(m_data);
	            			m_data = null;
	            		}
	                }
	                break;
	            // Text goes to the field named by the enclosing start tag; text under any other
	            // tag is skipped.
	            case XmlPullParser.TEXT:
	            	if(mode.equals(UNO)) {
	            		m_data.setUno(parser.getText());
	            	} else if(mode.equals(UID)) {
	            		m_data.setUid(parser.getText());
	            	} else if(mode.equals(UNAME)) {
	            		m_data.setUname(parser.getText());
	            	} else if(mode.equals(IMGPATH)) {
	            		m_data.setImgpath(parser.getText());
	            	} else if(mode.equals(MEMO)) {
	            		m_data.setMemo(parser.getText());
	            	} else if(mode.equals(DISTANCE)) {
	            		m_data.setDistance(parser.getText());
	            	} else if(mode.equals(FRITOCNT)) {
	            		m_data.setFritocnt(parser.getText());
	            	} else if(mode.equals(FRIFROMCNT)) {
	            		m_data.setFrifromcnt(parser.getText());
	            	} else if(mode.equals(STAMPCNT)) {
	            		m_data.setStampcnt(parser.getText());
	            	} else if(mode.equals(SEX)) {
	            		int temp_num;
	            		try {
	            			// A non-numeric sex, lat or lon value stops parsing and returns false,
	            			// but entries already completed stay in mLoadedList and are still
	            			// shown.
	            			temp_num = Integer.parseInt(parser.getText());
	            		} catch(Exception e) { 
	            			return false;
	            		}
	            		m_data.setSex(temp_num);
	            	} else if(mode.equals(LAT)) {
	            		double temp_dou;
	            		try {
	            			temp_dou = Double.parseDouble(parser.getText());
	            		} catch(Exception e) { 
	            			return false;
	            		}
	            		m_data.setLat(temp_dou);
	            	} else if(mode.equals(LON)) {
	            		double temp_dou;
	            		try {
	            			temp_dou = Double.parseDouble(parser.getText());
	            		} catch(Exception e) { 
	            			return false;
	            		}
	            		m_data.setLon(temp_dou);
	            	}
	                break;
	            }  
	            parserEvent = parser.next();  
	        }
	        return true;
		} catch(Exception e) {}
		return false;
	}
	
	private void fill_ListData() {
		// Only called for page 0, so the empty view reflects the first page alone.
		if(m_FriendList.size() == 0) { // no data
			findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.emptyLayout).setVisibility(View.GONE);
		}
	}
	
	ListView mListView;
	SelFriendListAdapter adapter;
	/**
	 * Runs on each page-0 load and replaces the adapter; later pages reuse it through
	 * notifyDataSetChanged.
	 */
	private void setAdapter() {
		mListView = (ListView)findViewById(R.id.listCont);
		mListView.setItemsCanFocus(false);
		mListView.setCacheColorHint(0);
		adapter = new SelFriendListAdapter(this);
		adapter.setListItems(m_FriendList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				FriendListFieldData m_data = m_FriendList.get(position);
				// The placeholder carries no friend data, so it loads the next page instead of
				// opening a profile.
				if(m_data.isMoreBtn()) {
					pageIndex += 1;
					new LoadingFriend().execute();
				} else {
					gotoFriendDetail(m_FriendList.get(position).getUno());
				}
			}
		});
	}
	
	private void gotoFriendDetail(String uno) {
		try {
			Intent intent = new Intent(SelFriendListActivity.this, PersonProfileActivity.class);
			// A uno that is not a number throws here and the catch drops the tap without feedback.
			intent.putExtra("uno", Integer.parseInt(uno));
			intent.putExtra("masterUno", GlobalState.uno);
            startActivityForResult(intent, REFRESH);
            overridePendingTransition(0, 0);
		} catch(Exception e) {}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back closes this screen directly and consumes the key.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        	result = true;
        } else {
        	result = super.onKeyDown(keyCode, event);
        }
        return result;
	} 
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Recycling frees each downloaded bitmap's pixel memory before the list is cleared.
    	for(FriendListFieldData item : m_FriendList) {
    		if(item.getImgBitmap() != null) {
    			item.getImgBitmap().recycle();
    			item.setImgBitmap(null);
    		}
    	}
    	removeVariables();
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result triggers a full reload, whatever request code it came from.
		if(resultCode == RESULT_OK) {
			// The reload starts from the first page, and the photo chain from the first entry.
			pageIndex = 0;
			photoLoadingCnt = 0;
            new LoadingFriend().execute();
		}
	}
    
    public void removeVariables() {
		if(m_FriendList.size() > 0) {
			m_FriendList.clear();
		}
    }
    
    /**
     * Posts the message to the server and reports the outcome; it runs only from the send button,
     * after mReceiverNos is set.
     */
    private class SendingMsg extends AsyncTask<Void, Void, Void> {
    	/**
    	 * Stays empty when the request fails with an IOException, so onPostExecute reports
    	 * failure.
    	 */
    	String result = "";
		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(SelFriendListActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			String strContent = mContent;
	        try {
                URL url = new URL(GlobalState.XML_UPMSG_URL);
                HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
                httpURLCon.setDefaultUseCaches(false);
        	    httpURLCon.setDoInput(true);
        	    httpURLCon.setDoOutput(true);
        	    httpURLCon.setRequestMethod("GET");
        	    httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
        	    StringBuffer sb = new StringBuffer();
         	    sb.append("mT").append("=").append("send_message").append("&");
         	    sb.append("unofrom").append("=").append(String.valueOf(GlobalState.uno)).append("&");
         	    sb.append("unotos").append("=").append(String.valueOf(mReceiverNos)).append("&");
         	    // Only the message text is URL-encoded; the sender and receiver numbers are
         	    // appended as they are.
         	    sb.append("cont").append("=").append(URLEncoder.encode(String.valueOf(strContent), "UTF-8"));
        	    OutputStreamWriter osw = new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8");
        	    PrintWriter pw = new PrintWriter(osw);
        	    pw.write(sb.toString());
        	    pw.flush();
        	    // Waits for the status line so the request is sent before the body is read.
        	    httpURLCon.getResponseCode();
        	    StringBuffer buff = new StringBuffer();
        	    BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "UTF-8"));
        	    String line;
        	    // Lines are joined with no separator, which is enough for the substring test in
        	    // onPostExecute.
        	    while ((line = bf.readLine()) != null) {
        	      buff.append(line);
        	    }
        	    result = buff.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
			return null;
		}
	
		@Override
		protected void onPostExecute(Void unused) {
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
			
			// The screen closes once the server took the message; else it stays for another try.
			if(result.contains("SUCCESS")) {
				Toast.makeText(SelFriendListActivity.this, R.string.strSendOk, Toast.LENGTH_SHORT).show();
				SelFriendListActivity.this.finish();
				SelFriendListActivity.this.overridePendingTransition(0, 0);
			} else
				Toast.makeText(SelFriendListActivity.this, R.string.strSendFail, Toast.LENGTH_SHORT).show();
		}
	
		@Override
		protected void onCancelled() {
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}
	
	/**
	 * Loads the page at pageIndex in the background and merges it into the shown list on the UI
	 * thread.
	 */
	private class LoadingFriend extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(SelFriendListActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			// Clearing first keeps entries from an earlier page out of this merge.
			mLoadedList.clear();
			try {
				getFriends();
			} catch(IOException e) {}
			return null;
		}
	
		@Override
		protected void onPostExecute(Void unused) {
			// Page 0 starts from an empty list. On later pages the trailing "more" placeholder is
			// removed first, so the new page is appended after real entries and the size check
			// below counts only real entries. The shown list changes only here, on the UI thread.
			if(pageIndex == 0)
				removeVariables();
			if(m_FriendList.size() > 0) {
				FriendListFieldData m_data = m_FriendList.get(m_FriendList.size() - 1);
				if(m_data.isMoreBtn())
					m_FriendList.remove(m_FriendList.size() - 1);
			}
			m_FriendList.addAll(mLoadedList);
			// If LIST_FINDCP_CNT is 20, reaching exactly 40 real entries on page 1 means the page
			// was full and a placeholder is added; 33 entries mean this was the last page.
			if(m_FriendList.size() == GlobalState.LIST_FINDCP_CNT * (pageIndex + 1)) {
				FriendListFieldData m_data = new FriendListFieldData();
				m_data.setMoreBtn(true);
				m_FriendList.add(m_data);
			}
			if(pageIndex == 0) {
				fill_ListData();
				setAdapter();
			} else {
				adapter.notifyDataSetChanged();
			}
			
			// The photo chain continues from the current photoLoadingCnt, which is set back to 0
			// only in onActivityResult.
			new LoadingFriendPhoto().execute();
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	
		@Override
		protected void onCancelled() {
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}	
	}
	
	/**
	 * Downloads the photo of the single entry at photoLoadingCnt per task; tasks are chained one
	 * after another, not run side by side.
	 */
	private class LoadingFriendPhoto extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Skips the download when the index is past the end or the entry has no image
				// path.
				if(m_FriendList.size() > 0 && m_FriendList.size() > photoLoadingCnt &&
						m_FriendList.get(photoLoadingCnt) != null && 
						!m_FriendList.get(photoLoadingCnt).getImgpath().equals("") && 
						m_FriendList.get(photoLoadingCnt).getImgpath() != null) {
					Bitmap bitmap = GlobalState.downloadImage(m_FriendList.get(photoLoadingCnt).getImgpath());
					// The list size is checked again because the UI thread may have changed the
					// list during the download.
					if(bitmap != null && m_FriendList.size() > photoLoadingCnt) {
						m_FriendList.get(photoLoadingCnt).setImgBitmap(bitmap);
					}
				}
			} catch(Exception e) {}
			return null;
		}
	
		@Override
		protected void onPostExecute(Void unused) {
			// Redraws the rows so a photo just stored on its entry appears.
			adapter.notifyDataSetChanged();
			// With 3 entries, tasks run for indexes 0, 1 and 2, then one more at 3 that finds no
			// entry; its check 3 < 3 fails and the chain stops.
			if(photoLoadingCnt < m_FriendList.size()) {
				photoLoadingCnt++;
				new LoadingFriendPhoto().execute();
			}
		}
	
		@Override
		protected void onCancelled() {
		}
	}
}
