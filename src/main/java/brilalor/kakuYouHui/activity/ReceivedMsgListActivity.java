/*
 * Shows the user's received messages as a paged list loaded from an XML web service. LoadingFriend
 * runs getMessages off the UI thread, which sends the page index, page size and user number and
 * parses each item element into mLoadedList. Its onPostExecute then appends them to m_FriendList,
 * adds a trailing more row when the page came back full, and binds or refreshes the adapter.
 * Tapping the more row loads the next page, tapping a message opens its conversation, and a
 * RESULT_OK return from a child screen reloads from page zero. After every load a
 * LoadingFriendPhoto chain downloads item images one at a time, indexed by the shared
 * photoLoadingCnt.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;
import brilalor.kakuYouHui.list.MsgListAdapter;
import brilalor.kakuYouHui.list.MsgListFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReceivedMsgListActivity extends Activity {
	
	/**
	 * Request code used when opening a conversation; onActivityResult does not check the code, so
	 * any RESULT_OK return reloads the list.
	 */
	public static int REFRESH = 100;
	
	/**
	 * XML element names whose text getMessages copies into the matching MsgListFieldData field.
	 */
	private static final String UID = "uid";					// 유저 아이디
	private static final String UNO = "uno"; 					// upload User No
	private static final String UNAME = "uname"; 			// 유저명
	private static final String IMGPATH = "imgpath"; 			// 유저 이미지
	private static final String SEX = "sex";
	private static final String MEMO = "cont";
	private static final String DATE = "date";				// 게시일자 
	private static final String MSGTYPE = "msgtype";				// 0: 받은 메시지
	private static final String NONE = "none";
	
	/**
	 * Items shown by the adapter in server order, with at most one more-button row kept last.
	 */
	public List<MsgListFieldData> m_FriendList = new ArrayList<MsgListFieldData>();
	/**
	 * Holds one parsed page until onPostExecute appends it to m_FriendList.
	 */
	List<MsgListFieldData> mLoadedList = new ArrayList<MsgListFieldData>();
	
	ListView mListView;
	MsgListAdapter adapter;
	GlobalState global;
	LoadingDialog mLoadingProgress = null;

	/**
	 * Zero-based page requested next; page 0 clears the list and builds a new adapter.
	 */
	int pageIndex = 0;
	int mFriendMode = 0;
	int mUno = 0;
	/**
	 * Index of the list item whose image the current LoadingFriendPhoto task loads.
	 */
	int photoLoadingCnt = 0;
	LoadingFriendPhoto mPhotoTask = null;
	/**
	 * Name of the last start tag, reset to none at each end tag so whitespace text between
	 * elements is not assigned to a field.
	 */
	String mode = "";
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.msg_received);
        
        // Sets the process-wide default handler for uncaught exceptions, built with this activity.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(ReceivedMsgListActivity.this));
        
        global = (GlobalState)getApplication();
        mUno = GlobalState.uno;

    	findViewById(R.id.btnSetting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReceivedMsgListActivity.this, MsgSettingActivity.class);
                startActivityForResult(intent, 1);
	    		overridePendingTransition(0,0);
			}
		});
        // First page load; pageIndex is 0 here, so the adapter is created when it finishes.
        new LoadingFriend().execute();
    }
    @Override
    protected void onPause() {
    	super.onPause();
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	overridePendingTransition(0,0);
    }
    
    /*****************************/
	/*    pgindex : 요청 페이지 번호
	/*	  cpcnt : 요청 페이지 당 항목 개수
	/*	  uno : 사용자 번호
	/*****************************/
    private boolean getMessages() throws IOException {
    	// Requests one page and parses every item element into mLoadedList. Returns true only when
    	// the parser reaches the end of the document; any exception returns false, and items
    	// completed before it stay in mLoadedList.
    	MsgListFieldData m_data = null;
    	URL url = new URL(GlobalState.XML_MSG_TRANS_URL);
    	HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
        httpURLCon.setDefaultUseCaches(false);
        httpURLCon.setDoInput(true);
        httpURLCon.setDoOutput(true);
        httpURLCon.setRequestMethod("GET");
        httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
    	
    	StringBuffer sb = new StringBuffer();
		// Parameters go out as a form-encoded body ending in an ampersand, e.g.
		// cpcnt=LIST_FINDCP_CNT, pgindex=2 and uno=7 for page 2 of user 7.
		sb.append("cpcnt").append("=").append(GlobalState.LIST_FINDCP_CNT).append("&");
		sb.append("pgindex").append("=").append(String.valueOf(pageIndex)).append("&");
		sb.append("uno").append("=").append(String.valueOf(GlobalState.uno)).append("&");
		
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
        pw.write(sb.toString());
        pw.flush();
        try {
        	XmlPullParserFactory parserCreator;
			parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			// A null encoding lets the parser detect the encoding from the stream.
			parser.setInput(httpURLCon.getInputStream(), null);
			int parserEvent = parser.getEventType();
			while(parserEvent != XmlPullParser.END_DOCUMENT) {
				switch(parserEvent) {
					case XmlPullParser.START_TAG:
						mode = parser.getName();
						try {
							if(mode.equals("item")){
								m_data = new MsgListFieldData();
							}
						} catch(Exception e) {
							return false;
						}
						break;
						
					case XmlPullParser.TEXT:
						if(mode.equals(UNO)) {
							m_data.setUno(parser.getText());
						} else if(mode.equals(UNAME)) {
							m_data.setUname(parser.getText());
						} else if(mode.equals(UID)) {
							m_data.setUid(parser.getText());
						} else if(mode.equals(IMGPATH)) {
							m_data.setImgpath(parser.getText());
						} else if(mode.equals(MEMO)) {
							m_data.setMemo(parser.getText());
						} else if(mode.equals(DATE)) {
							m_data.setDate(parser.getText());
						} else if(mode.equals(MSGTYPE)) {
							if(parser.getText().equals("0")) {
								m_data.setRecv(true);
							} else {
								m_data.setRecv(false);
							}
						} else if(mode.equals(SEX)) {
							int temp_num = 0;
							try {
								// A non-numeric sex value stops the whole parse and returns false.
								// Items already read are still added to the list.
								temp_num = Integer.parseInt(parser.getText());
							} catch(Exception e) {
								return false;
							}
							m_data.setSex(temp_num);
						}
						break;
						
					case XmlPullParser.END_TAG:
						mode = NONE;
						// An item is added only at its closing tag, so an item cut off mid-stream
						// is never added.
						if(parser.getName().equals("item")) {
							if(m_data != null) {
								mLoadedList.add(m_data);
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
        	// Runs on both the success and failure returns, closing the writer and the connection.
        	pw.close();
        	httpURLCon.disconnect();
        }
		return false;
    }

    private void fill_ListData() {
        // Called only for page 0, after the more row may have been added, so the empty view shows
        // only when nothing came back.
        if(m_FriendList.size() == 0) {
        	findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);
        } else {
        	findViewById(R.id.emptyLayout).setVisibility(View.GONE);
        }
    }
    
	private void setAdapter() {
    	// Builds a new adapter over m_FriendList on every page-0 load, replacing any previous one.
    	mListView = (ListView) findViewById(R.id.listCont);
        mListView.setItemsCanFocus(false);
        mListView.setCacheColorHint(Color.TRANSPARENT);
		adapter = new MsgListAdapter(this);
		adapter.setListItems(m_FriendList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				MsgListFieldData m_data = m_FriendList.get(position);
				// The more row carries no message; tapping it fetches the next page, and the
				// loader removes this row before appending.
				if(m_data.isMoreBtn()) {
					pageIndex++;
					new LoadingFriend().execute();
				} else {
					String uno = m_FriendList.get(position).getUno();
					String name = m_FriendList.get(position).getUid();
					String imgPath = m_FriendList.get(position).getImgpath();
					gotoMsgDetail(uno, name, imgPath);
				}
			}
        });
	}
	
	private void gotoMsgDetail(String uno, String name, String imgPath) {
		try {
			Intent intent = new Intent(ReceivedMsgListActivity.this, MsgContentListActivity.class);
			// A uno that is not a number throws here and the exception is swallowed, so no screen
			// opens.
			intent.putExtra("uno", Integer.parseInt(uno));
			intent.putExtra("name", name);
			intent.putExtra("imgpath", imgPath);
			startActivityForResult(intent, REFRESH);
			overridePendingTransition(0,0);
		} catch(Exception e) {}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
	    boolean bPressed = false;
	    switch(keyCode) {
		    case KeyEvent.KEYCODE_BACK:
		    	// Back always closes this screen and reports the key as handled.
		    	finish();
		    	bPressed = true;
		    	break;
		    default:
		    	bPressed = super.onKeyDown(keyCode, event);
		    	break;
	    }
	    return bPressed;
    }
    
    @Override
	public void onDestroy() {
    	super.onDestroy();
    	
    	// Recycles each downloaded bitmap before removeVariables clears the list.
    	for(MsgListFieldData item : m_FriendList) {
    		if(item.getImgBitmap() != null) {
    			item.getImgBitmap().recycle();
    			item.setImgBitmap(null);
    		}
    	}
    	removeVariables();
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if(resultCode == RESULT_OK) {
			// The list is reloaded from the first page, so the image chain restarts from the first
			// item.
			pageIndex = 0;
			photoLoadingCnt = 0;
			new LoadingFriend().execute();
		}
	}

    public void removeVariables() {
    	if(m_FriendList.size() > 0) { m_FriendList.clear(); }
    }
    
    
    
    /*****************************
     * 리스트에 나오는 사진 가져오기
     */
	private class LoadingFriendPhoto extends AsyncTask<Void, Void, Void> { 
		@Override
		protected void onPreExecute() { }
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Bounds are checked first because the list can be cleared between tasks; the last
				// task of a chain, run with photoLoadingCnt equal to the list size, loads nothing.
				if( (m_FriendList.size() > 0) && 
					(m_FriendList.size() > photoLoadingCnt) && 
					(m_FriendList.get(photoLoadingCnt) != null) ) {
					if((!m_FriendList.get(photoLoadingCnt).getImgpath().equals(""))
					&& (m_FriendList.get(photoLoadingCnt).getImgpath() != null)) {
						Bitmap bitmap = GlobalState.downloadImage(m_FriendList.get(photoLoadingCnt).getImgpath());
						// Size is checked again because the list may have been cleared while the
						// download ran.
						if((bitmap != null) && (m_FriendList.size() > photoLoadingCnt)) {
							m_FriendList.get(photoLoadingCnt).setImgBitmap(bitmap);
						}
					}
				}
			} catch(Exception e) {
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			adapter.notifyDataSetChanged();
			// Example: with three items, tasks run for indexes 0, 1, 2 and 3; after index 3 the
			// check 3 < 3 fails and the chain stops.
			if(photoLoadingCnt < m_FriendList.size()){ 
				photoLoadingCnt ++;
				mPhotoTask = new LoadingFriendPhoto();
				mPhotoTask.execute();
			}
		}

		@Override
		protected void onCancelled() { }
	}

    
    
	private class LoadingFriend extends AsyncTask<Void, Void, Void> { 
		private boolean loaded = false;
		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(ReceivedMsgListActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
			// A first page starts from an empty list; later pages keep the existing items.
			if(pageIndex == 0)
				removeVariables();
			if(m_FriendList.size() > 0){ 					//1page 아닌 경우
				// Removes the more row so the next page follows the last real item and the
				// full-page count below excludes it.
				MsgListFieldData m_data = m_FriendList.get(m_FriendList.size()-1);
				if(m_data.isMoreBtn()) {
					m_FriendList.remove(m_FriendList.size()-1);
				}
			}
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			// Items are read into mLoadedList here and moved into the list in onPostExecute.
			mLoadedList = new ArrayList<MsgListFieldData>();
			try {
				loaded = getMessages();
			} catch (IOException e) {
				loaded = false;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// A failed load still appends whatever was parsed before the failure.
			if(!loaded)
				Toast.makeText(ReceivedMsgListActivity.this, R.string.strConnectError, Toast.LENGTH_SHORT).show();
			m_FriendList.addAll(mLoadedList);
			// A full page implies more may remain: if LIST_FINDCP_CNT were 10, after pageIndex 1 a
			// list of 20 items gets a more row, while 17 items means the last page and no row.
			if(m_FriendList.size() == (GlobalState.LIST_FINDCP_CNT)*(pageIndex+1)) {
				MsgListFieldData m_data = new MsgListFieldData();
				m_data.setMoreBtn(true);
				m_FriendList.add(m_data);
			}
			// Page 0 replaces the adapter; later pages only refresh it.
			if(pageIndex == 0){ 
				fill_ListData();
				setAdapter();
			} else {
				adapter.notifyDataSetChanged();
			}

			// Starts a chain that loads one image per task at photoLoadingCnt. Each onPostExecute
			// advances the counter and starts the next task until the counter reaches the list
			// size. A chain still running is cancelled first so only one chain advances the counter.
			if(mPhotoTask != null)
				mPhotoTask.cancel(false);
			// cancel(false) lets the old download finish but, as AsyncTask does for cancelled
			// tasks, skips its onPostExecute, so it starts no further task. photoLoadingCnt is not
			// reset here, so after a next-page load the new chain resumes at the old index.
			mPhotoTask = new LoadingFriendPhoto();
			mPhotoTask.execute();
			
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
		@Override
		protected void onCancelled() { 
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}




}
