/*
 * Shows a paged list of recommended users near the stored location and lets the user open a
 * profile or send a friend request. LoadingFriend runs getFriends on a background thread, which
 * sends the page index, coordinates and the user's number and parses the XML reply into
 * mLoadedList. Its onPostExecute then merges that buffer into m_FriendList on the UI thread, adds
 * a trailing "more" row after a full page, and builds or refreshes the adapter. After a load,
 * LoadingFriendPhoto fetches one row image per task and chains the next task until the list end.
 * pageIndex, photoLoadingCnt and photoLoading are shared by the click handlers and these tasks, so
 * clicks and returned results set them before starting a load.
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
import brilalor.kakuYouHui.list.RecomFriendListAdapter;
import brilalor.kakuYouHui.list.RecomFriendListFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RecomFriendListActivity extends Activity  implements View.OnClickListener{
	/**
	 * Element names matched against the XML reply; LAT and LON also name request parameters, and
	 * UNO names the detail intent extra.
	 */
	private static final String UNO = "uno";
	private static final String UID = "uid";
	private static final String UNAME = "uname";
	private static final String IMGPATH = "imgpath"; 
	private static final String FRIFROMCNT = "frifromcnt";
	private static final String FRITOCNT = "fritocnt";
	private static final String LAT = "lat";
	private static final String LON = "lon";
	private static final String DISTANCE = "distance";
	private static final String MEMO = "memo";
	private static final String STAMPCNT = "stampcnt";
	private static final String SEX = "sex";
	private static final String ALREADY = "already";

	/**
	 * Request code for the detail screen; onActivityResult does not check it.
	 */
	public static int REFRESH = 3;

	/**
	 * Rows backing the adapter, possibly ending with a "more" marker row; the background photo
	 * task only sets bitmaps on existing rows.
	 */
	public List<RecomFriendListFieldData> m_FriendList = new ArrayList<RecomFriendListFieldData>();
	/**
	 * Buffer filled by getFriends off the UI thread and drained in onPostExecute, so rows are only
	 * added to m_FriendList on the UI thread.
	 */
	List<RecomFriendListFieldData> mLoadedList = new ArrayList<RecomFriendListFieldData>();
	/**
	 * True while a chain of LoadingFriendPhoto tasks runs, so a later page load does not start a
	 * second chain.
	 */
	boolean photoLoading = false;
	RecomFriendListAdapter adapter;
	ListView mListView;
	GlobalState global;
	
	LoadingDialog mLoadingProgress = null;
	
	private final static String NONE = "none";
	/**
	 * Zero-based page to request; 0 means replace the list and rebuild the adapter.
	 */
	int pageIndex = 0;
	int mFriendMode = 0;

	int mUno = 0;
	/**
	 * Index of the row whose image the next photo task downloads.
	 */
	int photoLoadingCnt = 0;
	RecomFriendListFieldData mSelData;
	
	/**
	 * Name of the latest start tag, read on TEXT events; reset to NONE on every end tag so
	 * whitespace between elements is not stored into the previous field.
	 */
	String mode = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recomfriend);
		
		// Installs the default handler for uncaught exceptions on any thread, built with this
		// activity.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		
		global = (GlobalState)getApplication();
		
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
	
				overridePendingTransition(0, 0);
			} 
		});
		

		// pageIndex is 0 here, so onPostExecute creates the adapter.
		new LoadingFriend().execute(); // 최초 갱신. 
	}
	@Override
    protected void onPause() {
    	super.onPause();
    }
    
 
	@Override
	protected void onResume() {
		super.onResume();
		
		// Passing 0, 0 turns off the transition animation.
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Runs on the background thread. Returns true only if the request and the whole parse succeed;
	 * items finished before a parse failure stay in mLoadedList and are still shown.
	 */
	private boolean getFriends() throws IOException {
		RecomFriendListFieldData m_data = null;
		
		SharedPreferences pref = getSharedPreferences( "brilalor.kakuYouHui", Activity.MODE_PRIVATE );
		int lat_temp = pref.getInt( "latitude", 24510000 );
		int lon_temp = pref.getInt( "longitude", 130680000 );
		// Coordinates are stored as integer millionths of a degree, so 24510000 becomes 24.51.
		double d_lat = ((double)lat_temp) / 1E06;
		double d_lon = ((double)lon_temp) / 1E06;
		
		URL url = new URL( GlobalState.XML_USERFIND_URL );
		HttpURLConnection httpURLCon = (HttpURLConnection)url.openConnection();
		httpURLCon.setDefaultUseCaches( false );
		httpURLCon.setDoInput( true );
		httpURLCon.setDoOutput( true );
		httpURLCon.setRequestMethod ( "GET" );
		httpURLCon.setRequestProperty( "content-type", "application/x-www-form-urlencoded" );
		
		// Form-encoded key=value pairs joined by "&", written as UTF-8 before the response is
		// read.
		StringBuffer sb = new StringBuffer();
		sb.append( "cpcnt" ).append( "=" ).append(GlobalState.LIST_FINDCP_CNT).append( "&" ); // 한번에 가져오는 항목의 갯수. 
		sb.append( "pgindex" ).append( "=" ).append(String.valueOf(pageIndex)).append( "&" ); // 현재 페이지의 인덱스 
		sb.append( LAT ).append( "=" ).append(String.valueOf(d_lat)).append( "&" ); // 현재 주소의 lat
		sb.append( LON ).append( "=" ).append(String.valueOf(d_lon)).append( "&" ); // 현재 주소의 lon
		sb.append( "schtype" ).append( "=" ).append("invitesms").append( "&" );
		sb.append( "uno" ).append( "=" ).append(String.valueOf(GlobalState.uno)).append( "&" );
		
		PrintWriter pw = new PrintWriter( new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8") );
		pw.write( sb.toString() );
		pw.flush();
		pw.close();
		
		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();

			// A null encoding lets the parser detect it from the stream.
			parser.setInput( httpURLCon.getInputStream(), null );
			int parserEvent = parser.getEventType();

			while ( parserEvent != XmlPullParser.END_DOCUMENT ) {
				switch ( parserEvent ) {
				case XmlPullParser.START_TAG:
					mode = parser.getName();

					// A field tag outside any item leaves m_data null, so its text throws and the
					// outer catch returns false.
					if ( mode.equals( "item" ) ) {
						try{
							m_data = new RecomFriendListFieldData();
						}catch(Exception e){ return false; }
					} 
					break;
				case XmlPullParser.TEXT:
					if ( mode.equals( UNO ) ) {
						m_data.setUno( parser.getText() );
					} else if (mode.equals( UID ) ) {
						m_data.setUid( parser.getText() );
					} else if ( mode.equals( ALREADY ) ) {
						m_data.setAlready( parser.getText() );
					} else if ( mode.equals( UNAME ) ) {
						m_data.setUname( parser.getText() );
					} else if ( mode.equals( IMGPATH ) ) {
						m_data.setImgpath( parser.getText() );
					} else if ( mode.equals( MEMO ) ) {
						m_data.setMemo( parser.getText() );
					} else if ( mode.equals( SEX ) ) {
						int temp_num = 0;
						try{
							// A non-numeric value aborts the whole parse with false, not only this
							// item.
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e){ return false; }
						m_data.setSex( temp_num );
					} 
					break;
				case XmlPullParser.END_TAG:
					mode = NONE;
					if ( parser.getName().equals( "item" ) ) {
						if(m_data != null){
							mLoadedList.add( m_data ); // 만들어진 list item을 datalist에 넣어준다. 
							m_data = null;
						}
					}					
					break;
				}// end switch

				parserEvent = parser.next();
			}// end while
		} catch ( Exception e ) {
			return false;
		} finally {
			// Runs on success and on parse failure; exceptions thrown before this try propagate as
			// IOException, which LoadingFriend swallows.
			httpURLCon.disconnect();
		} 

		return true;
	}

	
	/**
	 * Called only for page 0, so the count can include a "more" row.
	 */
	private void fill_ListData() {
		if(m_FriendList.size() == 0){
			findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE); 
		}else{
			findViewById(R.id.emptyLayout).setVisibility(View.GONE); 
		}
	}

	/**
	 * A new adapter wraps the same m_FriendList object, so later in-place changes appear after
	 * notifyDataSetChanged.
	 */
	private void setAdapter() { 
		
		
		mListView = (ListView) findViewById(R.id.listCont);
		mListView.setItemsCanFocus( false );
		mListView.setCacheColorHint(0);
		
		adapter = new RecomFriendListAdapter(this); 
		adapter.setListItems(m_FriendList);
		mListView.setAdapter(adapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				
				RecomFriendListFieldData m_data = m_FriendList.get(position);
				// Example: with 20 rows the "more" row sits at position 20, and 20 is where the
				// first new row lands once onPostExecute removes that row; a running photo chain
				// keeps its own counter.
				if(m_data.isMoreBtn()){
					pageIndex++;
					if(!photoLoading) photoLoadingCnt = position;
					new LoadingFriend().execute();
				}
				else{
					String uno = m_FriendList.get(position).getUno();
					gotoFriendDetail(uno);
				}
			}
		});
		
	}
	
	/**
	 * The result returns through onActivityResult; exceptions while starting the screen are
	 * ignored.
	 */
	private void gotoFriendDetail(String uno){
		try{//상세 페이지로 이동한다. 
			Intent intent = new Intent(RecomFriendListActivity.this, PersonDetailActivity.class);
			intent.putExtra(UNO, uno);
			startActivityForResult(intent, REFRESH);
			
			overridePendingTransition(0, 0);
		}catch(Exception e){}
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		boolean flag;

		// Reports RESULT_OK to the caller, whereas btnBack finishes with the default result.
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			setResult( Activity.RESULT_OK ); // 부모 엑티비티로 복귀하는 결과값. 
			
			finish();
			
			flag = true;
		}else{
			flag = super.onKeyDown( keyCode, event );
		}
		
		return flag;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// recycle frees each bitmap's pixel memory before the rows are dropped.
		for(RecomFriendListFieldData item : m_FriendList){
			if(item.getBitmap() != null){
				item.getBitmap().recycle(); 
				item.setBitmap(null);
			}
		}
		
		removeVariables();
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// -1 is Activity.RESULT_OK. Reloading from the first page and restarting photo loading
		// from 0 covers the reloaded rows.
		if( resultCode == RESULT_OK ){ // 정상적으로 리스트가 변경 되었을경우에만 새로고침이 된다. 
			pageIndex = 0;
			photoLoadingCnt = 0;
			new LoadingFriend().execute();
		}
		
	}
	
	public void removeVariables(){
		if(m_FriendList.size() > 0) m_FriendList.clear(); 
	}
	@Override
	public void onClick(View v) { 
		// The activity is the listener for views whose tag holds a row; an untagged view is
		// ignored and any other tag type makes the cast throw.
		mSelData = (RecomFriendListFieldData)(v.getTag());
		if(mSelData != null)
			new LoadingAddFriend().execute();
	}
	
	/**
	 * Sends an add-friend request for mSelData; only a success removes that row, and a failure
	 * just closes the dialog.
	 */
	private class LoadingAddFriend extends AsyncTask<Void,Void,Void>{
		boolean isSuccess = false;
		@Override
		protected void onPreExecute() {
			 
			mLoadingProgress = new LoadingDialog(RecomFriendListActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
		}
		@Override
		protected Void doInBackground(Void... params) {

			try{
				
				URL url = new URL( GlobalState.XML_UPMSG_URL );
				HttpURLConnection httpURLCon = (HttpURLConnection)url.openConnection();
				httpURLCon.setDefaultUseCaches( false );
				httpURLCon.setDoInput( true );
				httpURLCon.setDoOutput( true );
				httpURLCon.setRequestMethod ( "GET" );
				httpURLCon.setRequestProperty( "content-type", "application/x-www-form-urlencoded" );
				
				StringBuffer sb = new StringBuffer();
				sb.append( "mT" ).append( "=" ).append( "addfriend" ).append( "&" );
				sb.append( UNO ).append( "=" ).append( String.valueOf(GlobalState.uno) ).append( "&" );
				sb.append( "unoto" ).append( "=" ).append( mSelData.getUno() );
				
				PrintWriter pw = new PrintWriter( new OutputStreamWriter( httpURLCon.getOutputStream(), "UTF-8" ) );
				pw.write( sb.toString() );
				pw.flush();
				pw.close();
				
				// Asking for the response stream sends the request and waits for the reply; the
				// body is discarded.
				httpURLCon.getInputStream().close();
				httpURLCon.disconnect();
				 
				isSuccess = true;
				 
		 	}catch(Exception e){
		 	}
			return null;
		}
		@Override
		protected void onPostExecute(Void result){
			if((mLoadingProgress != null) && (mLoadingProgress.isShowing())) mLoadingProgress.dismiss();
			 
			if(isSuccess){
				m_FriendList.remove(mSelData);
				adapter.notifyDataSetChanged();
			}
		}
		@Override
		protected void onCancelled(){
			if((mLoadingProgress != null) && (mLoadingProgress.isShowing())) mLoadingProgress.dismiss();
			
		}
	}

	/**
	 * Each task handles the single row at photoLoadingCnt, then onPostExecute starts the next.
	 */
	private class LoadingFriendPhoto extends AsyncTask<Void,Void,Void>{
		

		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected Void doInBackground(Void... params) {

			try{
				// A row with an empty image path, or any exception during the download, is
				// skipped.
				if(	(m_FriendList.size() > 0) &&
					(m_FriendList.size() > photoLoadingCnt ) &&
					(m_FriendList.get(photoLoadingCnt) != null) && (!m_FriendList.get(photoLoadingCnt).getImgpath().equals(""))&&
					(m_FriendList.get(photoLoadingCnt).getImgpath() != null)){
					
					Bitmap bitmap = GlobalState.downloadImage(m_FriendList.get(photoLoadingCnt).getImgpath());
					// Size is checked again because the list can shrink during the download, for
					// example after a friend is added or the list reloads.
					if((bitmap != null) && (m_FriendList.size() > photoLoadingCnt )){						 
						m_FriendList.get(photoLoadingCnt).setBitmap(bitmap);
					}					
				}

			}catch(Exception e){
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result){
			
			adapter.notifyDataSetChanged();
			
			// Example with 3 rows: tasks load indices 0, 1 and 2, the task at index 3 does
			// nothing, and its onPostExecute sees 3 < 3 false and ends the chain.
			if(photoLoadingCnt < m_FriendList.size()){
				photoLoadingCnt++;
				new LoadingFriendPhoto().execute();
			}
			else photoLoading = false;
		}
		@Override
		protected void onCancelled(){
			
		}
	}
	
	/**
	 * Loads page pageIndex and merges it into the visible list.
	 */
	private class LoadingFriend extends AsyncTask<Void,Void,Void>{
		/**
		 * Stays false when getFriends throws, which triggers the connection-error toast.
		 */
		boolean mLoaded = false;
		@Override
		protected void onPreExecute() {
			 
			mLoadingProgress = new LoadingDialog(RecomFriendListActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
		}
		@Override
		protected Void doInBackground(Void... params) {

			try {
				mLoaded = getFriends();
				
			} catch (IOException e) {}

			return null;
		}
		@Override
		protected void onPostExecute(Void result){
			
			// Runs before the new rows are added, so a failed first-page load leaves the list empty.
			if(pageIndex == 0) removeVariables(); // 첫 페이지일경우에만 데이터를 지워준다. 
			else{// 다음 페이지일때 마지막 더보기 버튼을 지운다.
				if(m_FriendList.size() > 0){ 
					RecomFriendListFieldData m_data = m_FriendList.get(m_FriendList.size() - 1);
					if(m_data.isMoreBtn()){
						m_FriendList.remove(m_FriendList.size() - 1); // 버튼을 지워준다. 
					}
				}
			}
			// On page 0 this fills the cleared list; on later pages new rows follow the old ones.
			m_FriendList.addAll(mLoadedList);
			mLoadedList.clear();
			if(!mLoaded) Toast.makeText(getApplicationContext(), R.string.strConnectError, Toast.LENGTH_LONG).show();
			
			// A full page means more rows may exist, so a "more" row is appended. Example: with 20
			// per page, 40 rows after the second page (pageIndex 1) adds the button. This only
			// holds because the previous "more" row is removed before the new rows are added.
			if(m_FriendList.size() == (GlobalState.LIST_FINDCP_CNT * (pageIndex+1))){
				//next데이터가 있을 가능성이 있다면 버튼을 셋업하도록 한다. 
				RecomFriendListFieldData m_data = new RecomFriendListFieldData();
				m_data.setMoreBtn(true); 
				m_FriendList.add(m_data);
			}
			
			// Page 0 rebuilds the empty state and adapter; later pages only notify.
			if(pageIndex == 0){//첫 페이지일때 만들어주고 아닐경우 업데이트!
				fill_ListData(); //count/message  
								
				setAdapter(); 
			 	
			}else{
				adapter.notifyDataSetChanged();
			}
			
			// A running chain is left alone; it reaches the new rows because it compares against
			// the current list size.
			if(!photoLoading){
				photoLoading = true;
				new LoadingFriendPhoto().execute(); // 사진 가져오는 first task
			}
			
			if((mLoadingProgress != null) && (mLoadingProgress.isShowing())) mLoadingProgress.dismiss();
			
		}
		@Override
		protected void onCancelled(){
			if((mLoadingProgress != null) && (mLoadingProgress.isShowing())) mLoadingProgress.dismiss();
			
		}
	}
}
