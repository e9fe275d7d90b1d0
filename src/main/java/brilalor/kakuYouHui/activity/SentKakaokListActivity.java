/*
 * Shows the list of items the user has sent, fetched as XML from a server and displayed in a
 * ListView. onCreate wires two buttons and starts LoadingFriend, which calls getSentKakaoks on a
 * background thread to fill m_LoadedList, then on the UI thread merges it into m_FriendList
 * (replacing the rows when pageIndex is 0, appending otherwise) and binds or refreshes the
 * adapter. After each load, photoChainId is incremented and a chain of LoadingFriendPhoto tasks
 * downloads one row's image per task, each task starting the next from onPostExecute. A RESULT_OK
 * return from the new-item screen reloads the list, and onDestroy recycles the bitmaps and clears
 * the rows.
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
import brilalor.kakuYouHui.list.KakaokFriendListAdapter;
import brilalor.kakuYouHui.list.KakaokFriendListFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SentKakaokListActivity extends Activity{
	private static final String UNO = "uno";
	private static final String UNAME = "uname";
	private static final String UID = "uid";
	private static final String IMGPATH = "imgpath";	
	private static final String MEMO = "memo";	
	private static final String STAMPCNT = "cnt";	
	private static final String SEX = "sex";
	private static final String NONE = "none";
	/**
	 * Request code for the new-item screen; onActivityResult checks only resultCode, not this
	 * value.
	 */
	public static int REFRESH = 3;
	public List<KakaokFriendListFieldData> m_FriendList = new ArrayList<KakaokFriendListFieldData>();
	/**
	 * Replaced by a new list on each LoadingFriend run and filled by getSentKakaoks before being
	 * appended to m_FriendList.
	 */
	List<KakaokFriendListFieldData> m_LoadedList = new ArrayList<KakaokFriendListFieldData>();
	KakaokFriendListAdapter adapter;
	GlobalState global;
	ListView mListView;
	LoadingDialog mLoadingProgress = null;
	/**
	 * At 0, a load replaces all rows and rebuilds the adapter; clicking a "more" row increments it
	 * so the next load appends instead.
	 */
	int pageIndex = 0;
	
	int mFriendMode = 0;
	int mUno=0;
	/**
	 * Index of the row whose image the next LoadingFriendPhoto task fetches; reset to 0 on a
	 * page-0 reload.
	 */
	int photoLoadingCnt = 0;
	/**
	 * Generation counter: each completed list load increments it, so an older photo chain stops at
	 * its next onPostExecute.
	 */
	int photoChainId = 0;
	/**
	 * Name of the current XML start tag, reset to "none" at every end tag so text outside a known
	 * field tag matches no field.
	 */
	String mode = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.kakaok_sent);
    	
		// The default handler is process-wide, so it applies to every thread, not only this
		// activity's.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(SentKakaokListActivity.this));
    	
    	global = (GlobalState)getApplication();
    	// Falls back to 0 when the launching intent has no "uno" extra.
    	mUno = getIntent().getIntExtra("uno", 0);
    	
    	findViewById(R.id.btnNewKakaok).setOnClickListener(new View.OnClickListener() {
       	  
       	  	@Override
       	  	public void onClick(View v) {
       	  		Intent intent = new Intent(SentKakaokListActivity.this, MyFriendListActivity.class);
				// Sends the global user number, while the received-list button forwards this
				// screen's mUno.
				intent.putExtra("uno", GlobalState.uno);
				intent.putExtra("friendmode", 0);
				// REORDER_TO_FRONT brings an existing instance of the friend list forward instead
				// of stacking a new one.
				intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(intent, REFRESH);
    			overridePendingTransition(0,0); 
       	  	}
		});
       	
       	findViewById(R.id.btnReceived).setOnClickListener(new View.OnClickListener() {
		          	  
		          	  	@Override
		          	  	public void onClick(View v) {
		          	  		Intent intent = new Intent(SentKakaokListActivity.this, ReceivedKakaokListActivity.class);
		          	  		intent.putExtra("uno", mUno);
		          	  		startActivity(intent);
			    			overridePendingTransition(0,0);
		          	  		// Finishing here makes the sent and received screens replace each
		          	  		// other rather than pile up on the back stack.
		          	  		finish();
		          	  	}
				});
       	// First load runs with pageIndex 0, so it clears rows and creates the adapter.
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
    
    
	/**
	 * Sends unofrom=<mUno>& (mUno 12 gives "unofrom=12&") and appends each parsed item to
	 * m_LoadedList. Returns false on a non-numeric sex value or any read or parse error, keeping
	 * the items added before it.
	 */
	private boolean getSentKakaoks() throws IOException {
		URL url_ = new URL(GlobalState.XML_STAMP_TRANS_URL);
		KakaokFriendListFieldData m_data = null;
		
		HttpURLConnection httpURLCon = (HttpURLConnection) url_.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");
		httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
		StringBuffer sb = new StringBuffer();
		
		sb.append("unofrom").append("=").append(String.valueOf(mUno)).append("&");		
	
		// write out the data
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon
				.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		// Flushing pushes the form body out before getInputStream waits for the response.
		pw.flush();
		InputStream in = null;
		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();			
			in = httpURLCon.getInputStream();
			// A null encoding lets the parser take the encoding from the XML itself.
			parser.setInput(in, null);
			
			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
					case XmlPullParser.START_TAG:
						mode = parser.getName();
						// Each item start tag begins a fresh record; text for a field tag before
						// any item reaches a null record, and the resulting exception is turned
						// into false by the outer catch.
						if (mode.equals("item")) {
							try {
								m_data = new KakaokFriendListFieldData();
							} catch (Exception e) {
								return false;
							}
						}
						break;
					case XmlPullParser.TEXT:
						if(mode.equals(UNO)){
							m_data.setUno(parser.getText());
						}else if(mode.equals(UNAME)){
							m_data.setUname(parser.getText());
						}else if(mode.equals(UID)){
							m_data.setUid(parser.getText());
						}else if(mode.equals(IMGPATH)){
							m_data.setImgpath(parser.getText());
						}else if(mode.equals(MEMO)){
							m_data.setMemo(parser.getText());
						}else if(mode.equals(STAMPCNT)){
							m_data.setStampcnt(parser.getText());
						}else if(mode.equals(SEX)){
							int temp_num = 0;
							try {
								// "1" parses to 1, but "" or " 1" throws and ends parsing with
								// false.
								temp_num = Integer.parseInt(parser.getText());
							} catch (Exception e) {
								return false;
							}
							m_data.setSex(temp_num);
						}
						break;
					case XmlPullParser.END_TAG:
						mode = NONE;
						if(parser.getName().equals("item")) {
							if(m_data != null){
								// A record is added only at its closing item tag, so an item cut
								// off by an error is never listed.
								m_LoadedList.add(m_data);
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
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			pw.close();
			httpURLCon.disconnect();
		}
		
		return false;
	}
	
	private void fill_ListData() {
		// Shows the empty-state layout when no rows were loaded.
		if (m_FriendList.size() == 0) {
			findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.emptyLayout).setVisibility(View.GONE);
		}
	}
	
	private void setAdapter() {
		mListView = (ListView)findViewById(R.id.listCont);	
		mListView.setItemsCanFocus(false);
		mListView.setCacheColorHint(0);
		adapter = new KakaokFriendListAdapter(SentKakaokListActivity.this, false);
		adapter.setListItems(m_FriendList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				KakaokFriendListFieldData m_data = m_FriendList.get(position);
				// A "more" row triggers the next page; ordinary rows take no action beyond reading
				// their number.
				if(m_data.isMoreBtn()){
					pageIndex++;
					new LoadingFriend().execute();
				}else{
					m_FriendList.get(position).getUno();
				}
				
			}
		});
	}
    
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	boolean ret = false;
    	
    	if (keyCode == KeyEvent.KEYCODE_BACK) 
    	{
    		finish();
        	ret = true;
    	}
    	else
    	{
    		ret = super.onKeyDown(keyCode, event);
    	}
    	
    	return ret;
    }
    
    @Override
	public void onDestroy() {
    	super.onDestroy(); 
		
		// Bitmaps are recycled before removeVariables clears the list so their memory is released
		// with the rows.
		for(KakaokFriendListFieldData item : m_FriendList){
			if(item.getImgBitmap() != null){
				item.getImgBitmap().recycle();
				item.setImgBitmap(null);
			}
		}
		
    	removeVariables();
	}
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// Only RESULT_OK reloads; pageIndex is left unchanged, so after paging the reload appends
    	// rather than replaces.
    	if(resultCode == RESULT_OK){
    		photoLoadingCnt = 0;
    		new LoadingFriend().execute();
    		
    	}
		
	}
    
    public void removeVariables(){
		
		if(m_FriendList.size() > 0){
			m_FriendList.clear();
		}
		
	}
    
    private class LoadingFriend extends AsyncTask<Void, Void, Void> {
		private boolean failed = false;
		
    	@Override
		protected void onPreExecute() {
    		// A new dialog is created per task and stored in the shared field that onPostExecute
    		// and onCancelled dismiss.
    		mLoadingProgress = new LoadingDialog(SentKakaokListActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	        mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			m_LoadedList = new ArrayList<KakaokFriendListFieldData>();
			
			try {
				// failed is set when parsing returns false or opening or writing the connection
				// throws IOException.
				failed = !getSentKakaoks();
			} catch (IOException e) {
				failed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			
			// Even after a failure, items parsed before the error are still merged below.
			if(failed){
				Toast.makeText(SentKakaokListActivity.this, R.string.strConnectError, Toast.LENGTH_SHORT).show();
			}
			if(pageIndex == 0){
				removeVariables();
				photoLoadingCnt = 0;
			}
			m_FriendList.addAll(m_LoadedList);
			if(pageIndex == 0) {
				fill_ListData();
				setAdapter();
			} else {
				adapter.notifyDataSetChanged();
			}
			
			// Incrementing the id retires any running chain; the new one resumes at
			// photoLoadingCnt, e.g. after 20 rows are done (count 20) and 10 are appended, it
			// starts at row 20.
			photoChainId++;
			new LoadingFriendPhoto().execute();
			
			if(mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
			}
		}

		@Override
		protected void onCancelled() {
			if(mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
			}
		}
	}
    
    private class LoadingFriendPhoto extends AsyncTask<Void, Void, Void> {
		private final int chainId = photoChainId;
		/**
		 * Evaluated when the task is constructed on the UI thread, so the row and chain id are
		 * fixed then; null once the index reaches the end of the list.
		 */
		private final KakaokFriendListFieldData item = photoLoadingCnt < m_FriendList.size() ? m_FriendList.get(photoLoadingCnt) : null;
		
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				if(m_FriendList.size() > 0){
					// Rows with an empty path are skipped.
					if(item != null && !item.getImgpath().equals("") && item.getImgpath() != null){
						Bitmap bitmap = GlobalState.downloadImage(item.getImgpath());
						if(bitmap != null){
							// The bitmap goes to the row captured when this task was created.
							item.setImgBitmap(bitmap);
						}
					}
				}
			} catch (Exception e) {
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// A task from a retired chain neither refreshes the list nor starts a successor.
			if(chainId != photoChainId){
				return;
			}
			adapter.notifyDataSetChanged();
			// With 3 rows, tasks run for indexes 0, 1 and 2, then one more with a null item at
			// count 3, where 3 < 3 fails and the chain ends.
			if(photoLoadingCnt < m_FriendList.size()){
				photoLoadingCnt++;
				new LoadingFriendPhoto().execute();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
}
