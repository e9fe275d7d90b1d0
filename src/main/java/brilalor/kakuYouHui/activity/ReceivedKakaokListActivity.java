/*
 * Shows the entries received by the user whose number arrives in the "uno" extra, read from an XML
 * service and then given photos. A load runs on an AsyncTask: the background step parses the
 * response into mLoadedList, and the UI step moves those entries into m_FriendList, which the list
 * adapter shows. Photos are then fetched one entry at a time by a chain of tasks that share
 * photoLoadingCnt and mPhotoGeneration with the activity. Tapping an entry marked as a "more"
 * button raises pageIndex and loads again, adding to the list instead of replacing it.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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
import brilalor.kakuYouHui.list.KakaokFriendListAdapter;
import brilalor.kakuYouHui.list.KakaokFriendListFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReceivedKakaokListActivity extends Activity {

	
	/**
	 * Backs the list adapter; the loading task replaces or extends it, and the photo task sets
	 * bitmaps on its entries by index.
	 */
	public List<KakaokFriendListFieldData> m_FriendList     = new ArrayList<KakaokFriendListFieldData>();
	
    ListView mListView;
    KakaokFriendListAdapter adapter;
    GlobalState global;
    
    LoadingDialog mLoadingProgress = null;
    
    /**
     * At 0 a load replaces the list and builds a new adapter; higher values add to the list and
     * reuse the adapter.
     */
    int pageIndex = 0;
    int mFriendMode = 0;
    int mUno = 0;
    /**
     * Index of the entry whose photo the next photo task loads.
     */
    int photoLoadingCnt = 0;
    /**
     * Raised after each finished load; a photo task keeps the value it saw when it was created and
     * goes on only while the two still match.
     */
    int mPhotoGeneration = 0;
    /**
     * Filled on the background thread and emptied at the start of each load.
     */
    List<KakaokFriendListFieldData> mLoadedList = new ArrayList<KakaokFriendListFieldData>();
    
    static public int REFRESH = 3;
    
    /**
     * Name of the latest start tag; it is set back to NONE at each end tag so that text between
     * elements is not put into a field.
     */
    String mode = "";
    private final static String NONE = "none";
    
	private final static String UNO = "uno";
	private final static String UID = "uid";
	private final static String UNAME = "uname";
	private final static String IMGPATH = "imgpath";
	private final static String MEMO = "memo";
	private final static String STAMPCNT = "cnt";
	private final static String SEX = "sex";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.kakaok_received);
        
        //----------------------------------------------------------------------------
		// 아직 분석하지 않았던 버그는 모두 막기위한 코드
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		//----------------------------------------------------------------------------

        global = (GlobalState)getApplication();
        // Defaults to 0 when the extra is missing; it is sent as the unoto parameter and passed on
        // to the sent list.
        mUno = getIntent().getIntExtra("uno", 0);
        
        findViewById(R.id.btnNewKakaok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReceivedKakaokListActivity.this, MyFriendListActivity.class);
				intent.putExtra("uno", GlobalState.uno);
				intent.putExtra("friendmode", 0);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// onActivityResult does not check this request code; any RESULT_OK reloads.
				startActivityForResult(intent, REFRESH);
				overridePendingTransition(0, 0);
				
			}
		});
        
        findViewById(R.id.btnSent).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReceivedKakaokListActivity.this, SentKakaokListActivity.class);
				intent.putExtra("uno", mUno);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// Finishing here makes the sent list replace this screen instead of stacking on
				// top of it.
				finish();
			}
		});
        
        // pageIndex is still 0, so this load builds the adapter.
        new LoadingFriend().execute();
        
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    }
    @Override
    protected void onResume()
    {
    	super.onResume();
    	overridePendingTransition(0, 0);
    }
	/**
	 * Sends the form body and parses the XML reply. Each item start tag creates an entry, text
	 * inside uno, uid, uname, imgpath, memo, cnt or sex sets the matching field, and the item end
	 * tag adds the entry to mLoadedList. For example, <item><uno>7</uno></item> gives one entry
	 * with uno "7". Returns false when parsing fails, true otherwise.
	 */
	private boolean getReceivedKakaoks() throws IOException {        
		KakaokFriendListFieldData m_data = null; 
		
        URL url = new URL(GlobalState.XML_STAMP_TRANS_URL);
    	HttpURLConnection httpURLCon  = (HttpURLConnection) url.openConnection();
    	httpURLCon.setDefaultUseCaches(false);
        httpURLCon.setDoInput(true);
        httpURLCon.setDoOutput(true);
        httpURLCon.setRequestMethod("GET");
        httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded"); //HTTP HEADER 설절
        
        //파라메터 정보를 구성한다.
        StringBuffer sb = new StringBuffer();
        // For mUno 12 the body is "unoto=12&".
        sb.append("unoto").append("=").append(String.valueOf(mUno)).append("&");
        
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(),"UTF-8"));
        pw.write(sb.toString());
        pw.flush();
        pw.close();
        
        XmlPullParserFactory parserCreator;
        
		try {
			parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
				
			// A null encoding lets the parser work out the encoding from the stream.
			parser.setInput(httpURLCon.getInputStream(), null);
			
			int parserEvent = parser.getEventType();
			
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
					case XmlPullParser.START_TAG:
						mode = parser.getName();
						
						if(mode.equals("item")) {
							try {
								m_data = new KakaokFriendListFieldData();
								
							} catch(Exception e) {
								return false;
							}
						    
						}

						break;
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
						} else if(mode.equals(STAMPCNT)) {
							m_data.setStampcnt(parser.getText());
						} else if(mode.equals(SEX)) {
							try {
								// sex must be an integer. Any other text ends the whole parse with
								// false, and the items already read are still added to m_FriendList.
								int temp_num =  Integer.parseInt(parser.getText());
								
								m_data.setSex(temp_num);
								
							} catch(Exception e) {
								return false;
							}
							
						} 
						break;
					case XmlPullParser.END_TAG:
						mode = NONE;
						// The null check keeps an item end tag without a matching start from
						// adding anything.
						if(parser.getName().equals("item") && m_data != null) {
							mLoadedList.add(m_data);
							m_data = null;
						}
						break;
				}
				parserEvent = parser.next();
			}
		} catch(Exception e) {
			return false;
		} finally {
			// Runs on every exit, including the early returns inside the try.
			httpURLCon.disconnect();
		}
		return true;
	}
	
    /**
     * Shows the empty view when the list has no entries and hides it otherwise.
     */
    private void fill_ListData() {
    	if(m_FriendList.size() == 0) {
			findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.emptyLayout).setVisibility(View.GONE);
		}
    }
	private void setAdapter() {
	    mListView = (ListView) findViewById(R.id.listCont);
	    mListView.setItemsCanFocus(false);
	    mListView.setCacheColorHint(0);
	    
	    adapter = new KakaokFriendListAdapter(this,  true);
	    adapter.setListItems(m_FriendList);
	    mListView.setAdapter(adapter);
	    
	    mListView.setOnItemClickListener(new ListView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View v, int position, long id) 
	    	{
	    		KakaokFriendListFieldData  m_data = m_FriendList.get(position);
	    		
	    		if(m_data.isMoreBtn()) {
	    			//more 버튼이 눌려졌을때
	    			
	    			pageIndex++;
	    			new LoadingFriend().execute();
	    			
	    		} else {
	    			//친구 항목
	    			m_FriendList.get(position).getUno();
	    		}
	    	}
	    });
	}
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes the activity directly.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    public void onDestroy() {
    	super.onDestroy();
    	 // Bitmaps are recycled before the list is cleared so their pixel memory is freed right
    	 // away.
    	 for(KakaokFriendListFieldData item : m_FriendList) {
    	    	if(item.getImgBitmap() != null) {
    	    		item.getImgBitmap().recycle();
    	    		item.setImgBitmap(null);
    	    	}
    	    }
    	removeVariables();
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if(resultCode == RESULT_OK) {
			// Restarts photo loading from the first entry; pageIndex is left as it is.
			photoLoadingCnt = 0;
			new LoadingFriend().execute();
		}
	}
	
    public void removeVariables()
	{
        if(m_FriendList.size() > 0) {
        	m_FriendList.clear();
        }
	}
    
    
    private class LoadingFriendPhoto extends AsyncTask<Void, Void, Void> {
		/**
		 * Set when the task is created on the UI thread, before any later load can raise
		 * mPhotoGeneration.
		 */
		private final int generation = mPhotoGeneration;
		
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				
				// Skips the download when the index is past the end of the list or the entry has
				// no image path.
				if(m_FriendList.size() > 0
						&& m_FriendList.size() > photoLoadingCnt
						&& m_FriendList.get(photoLoadingCnt) != null
						&& !m_FriendList.get(photoLoadingCnt).getImgpath().equals("")
						&& m_FriendList.get(photoLoadingCnt).getImgpath() != null) {

					// The download runs on the background thread.
					Bitmap bitmap  = GlobalState.downloadImage(m_FriendList.get(photoLoadingCnt).getImgpath());;
					
					// The size is checked again because the list may have been cleared while the
					// download ran.
					if(bitmap != null && m_FriendList.size() > photoLoadingCnt) {
						m_FriendList.get(photoLoadingCnt).setImgBitmap(bitmap);
					}
				}

			} catch (Exception e) {

			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Redraws the rows so that a newly set bitmap appears.
			adapter.notifyDataSetChanged();

			// Photos load one at a time, one task per entry, each task starting the next. The last
			// task runs with photoLoadingCnt equal to the list size. The size check in
			// doInBackground skips it, and the chain stops. A chain started by a later load ends
			// this one.
			if(generation == mPhotoGeneration && photoLoadingCnt < m_FriendList.size()) {
				photoLoadingCnt++;
				new LoadingFriendPhoto().execute();
			}

		}

		@Override
		protected void onCancelled() {
			
		}
    }

    /*
     * 
     * 非同期タスク
     * 
    */

	private class LoadingFriend extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			mLoadingProgress = new LoadingDialog(ReceivedKakaokListActivity.this);

			mLoadingProgress.getWindow().setBackgroundDrawable(
					new ColorDrawable(0));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Entries are read into mLoadedList here and moved into the list in onPostExecute.
			mLoadedList.clear();

			try {

				getReceivedKakaoks();

			} catch (IOException e) {

			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Page 0 starts over from an empty list and photo index 0. Later pages keep the index:
			// if 10 entries are loaded and their chain stopped at photoLoadingCnt 10, a page of 5
			// more starts the new chain at index 10, so it loads only the new photos.
			if(pageIndex == 0) {
				removeVariables();
				photoLoadingCnt = 0;
			}
			m_FriendList.addAll(mLoadedList);
			// Raising the generation makes any photo chain that is still running stop after its
			// current task.
			mPhotoGeneration++;

			// The empty view and the adapter are set up only for page 0. Later pages reuse the
			// adapter and notify it here.
			if(pageIndex == 0) {
				fill_ListData();
				setAdapter();
			} else {
				adapter.notifyDataSetChanged();
			}
			
			// Starts a new photo chain at photoLoadingCnt.
			new LoadingFriendPhoto().execute();

			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
			}

		}

		@Override
		protected void onCancelled() {
			// Dismisses the dialog when the task is cancelled as well, since onPostExecute will
			// not run.
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
			}
		}
	}
    
}
