/*
 * Searches for other users on a server, shows the results page by page in a list, lets the user
 * send an add-friend request, and loads each result's photo in the background. onCreate reads the
 * search mode and search text from the Intent and starts LoadingFriend. That task fills m_PageList
 * through getFindById or getFindBySina, which parse the XML reply, then merges it into
 * m_FriendList on the UI thread and adds a "more" row when the page came back full. Tapping the
 * "more" row raises pageIndex and repeats the load, while a chain of LoadingFriendPhoto tasks
 * walks m_FriendList through photoLoadingCnt and fills in bitmaps one entry at a time. A click
 * handled by onClick sends an add request through LoadingAddFriend and sets isModify, so the back
 * key returns RESULT_OK.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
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
import brilalor.kakuYouHui.list.FindFriendListAdapter;
import brilalor.kakuYouHui.list.FindFriendListFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FindFriendListActivity extends Activity implements View.OnClickListener
{
	/**
	 * Request code passed to startActivityForResult when a profile is opened from this list.
	 */
	public static int REFRESH = 3;
	
	/**
	 * Entries bound to the adapter; after each merge it may end with exactly one entry flagged as
	 * the "more" button, and the photo task reads it from a background thread.
	 */
	public List<FindFriendListFieldData> m_FriendList = new ArrayList<FindFriendListFieldData>();
	/**
	 * Staging list filled by the fetch methods on the background thread; it is cleared before each
	 * fetch and again after its contents are merged into m_FriendList.
	 */
	List<FindFriendListFieldData> m_PageList = new ArrayList<FindFriendListFieldData>();
	
	ListView 					mListView;
	FindFriendListAdapter 		adapter;
	/**
	 * Shared by all tasks; each onPreExecute creates a new dialog and overwrites this field.
	 */
	LoadingDialog	 			mLoadingProgress = null;
	GlobalState 				global;
	
	/**
	 * Set from the clicked view's tag; LoadingAddFriend reads it both to build the request and to
	 * find the entry to mark afterwards.
	 */
	private String 				mSelUno;
	/**
	 * Zero-based page sent as pgindex; 0 means a fresh search that replaces the list and builds
	 * the adapter.
	 */
	int pageIndex = 0;
	/**
	 * 0 (also the default when the extra is missing) selects getFindById, and any other value
	 * selects getFindBySina.
	 */
	int mFriendMode = 0;
	String mSearchId = "";
	/**
	 * Index of the next m_FriendList entry whose photo the chain handles; it only increases, so
	 * later pages resume where the chain stopped.
	 */
	int photoLoadingCnt = 0;
	/**
	 * True while a photo chain is running, so a newly loaded page does not start a second chain
	 * over the same index.
	 */
	boolean mPhotoLoading = false;
	
	//XML_INFO
/*	<ll>
	<item>
		<uno></uno>
		<uid></uid>
		<imgpath></imgpath>
		<uname></uname>
		<memo></memo>
		<distance></distance>
		<fritocnt></fritocnt>
		<frifromcnt></frifromcnt>
		<stampcnt></stampcnt>
		<sex></sex>
		<lat></lat>
		<lon></lon>
		<already></already>
	</item>
		...
	</ll>
	*/
		private static final String UNO 		= "uno";
		/**
		 * XML element names, compared with mode when a TEXT event arrives to pick which field of
		 * the current record receives the text.
		 */
		private static final String UID			= "uid";
		private static final String IMGPATH		= "imgpath";
		private static final String UNAME		= "uname";
		private static final String MEMO		= "memo";
		private static final String DISTANCE	= "distance";
		private static final String FRITOCNT	= "fritocnt";
		private static final String FRIFROMCNT	= "frifromcnt";
		private static final String STAMPCNT	= "stampcnt";
		private static final String SEX			= "sex";
		private static final String LAT			= "lat";
		private static final String LON			= "lon";
		private static final String ALREADY = "already";
	
	/**
	 * Stored in mode on every end tag, so whitespace text between elements matches no field name
	 * and is ignored.
	 */
	private static final String NONE 		= "none";
	/**
	 * Name of the most recent start tag, shared by both parsers and used by the following TEXT
	 * event.
	 */
	String mode = "";
	/**
	 * Set after a successful add request; the back key then reports RESULT_OK to the caller.
	 */
	boolean isModify = false;
	
	/** Called when the activity is first created. */
	@Override	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findfriendlist);
		// Installs an app-defined handler as the default for every thread in the process that has
		// no handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		
		global = (GlobalState)getApplication();
		findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
			}
		});
		Intent intent = getIntent();
		mFriendMode = intent.getIntExtra("findmode", 0);
		// A missing extra leaves this null, and String.valueOf later sends it as the text "null".
		mSearchId = intent.getStringExtra("id");
		
		((TextView)findViewById(R.id.txtTitleBar)).setText(R.string.strAddFriend);
		((TextView)findViewById(R.id.txtNoFriend)).setText(R.string.strNoFindFriend);
		
		// First load runs with pageIndex 0, so its onPostExecute performs the empty-state check
		// and creates the adapter.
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
		// Disables the transition animation when the screen comes back.
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Runs a name search with the fixed search parameters below and appends each parsed item to
	 * m_PageList. It returns false on any parse or read failure, leaving items completed so far in
	 * m_PageList. IOExceptions from building the URL or opening the connection or its output
	 * stream propagate.
	 */
	private boolean getFindBySina() throws IOException
	{
		FindFriendListFieldData m_data = null;
		SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", Activity.MODE_PRIVATE);
		int lat_temp = pref.getInt("latitude", 24510000);
		int lon_temp = pref.getInt("longitude", 130680000);
		// Preferences hold coordinates as ints scaled by one million, so the default 24510000
		// becomes 24.51.
		double d_lat = lat_temp / 1E6;
		double d_lon = lon_temp / 1E6;
		
		URL url = new URL(GlobalState.XML_USERFIND_URL);
		HttpURLConnection httpURLCon = (HttpURLConnection)url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");
		httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
		
		// Form body such as "cpcnt=<LIST_FINDCP_CNT>&pgindex=0&lat=24.51&...&schstr=<text>"; only
		// schstr is URL-encoded, because the other values are numbers or fixed words.
		StringBuffer sb = new StringBuffer();
		sb.append("cpcnt").append("=").append(GlobalState.LIST_FINDCP_CNT).append("&");
		sb.append("pgindex").append("=").append(String.valueOf(pageIndex)).append("&");
		sb.append("lat").append("=").append(String.valueOf(d_lat)).append("&");
		sb.append("lon").append("=").append(String.valueOf(d_lon)).append("&");
		// These three fixed parameters, together with schfld, are what this request sends instead
		// of the uno that getFindById sends.
		sb.append("schtype").append("=").append("locale").append("&");
		sb.append("ismulti").append("=").append("true").append("&");
		sb.append("schfld").append("=").append("name").append("&");
		sb.append("schstr").append("=").append(URLEncoder.encode(String.valueOf(mSearchId), "UTF-8"));
		
		PrintWriter pw;
		try
		{
			// The try/finally below has not started yet, so a failure here must disconnect on its
			// own before rethrowing.
			pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
		}
		catch (IOException ex)
		{
			httpURLCon.disconnect();
			throw ex;
		}
		pw.write(sb.toString());
		// Flushing pushes the body out; the writer is closed only in the finally block, after the
		// reply has been read.
		pw.flush();
		InputStream is = null;
		try
		{
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserFactory.newPullParser();
			is = httpURLCon.getInputStream();
			// A null encoding lets the parser detect the encoding from the stream itself.
			parser.setInput(is, null);
			
			int parserEvent = parser.getEventType();
			while(parserEvent != XmlPullParser.END_DOCUMENT)
			{
				switch (parserEvent) {
					case XmlPullParser.START_TAG:
						// Remembers which element is open so that the TEXT event that follows
						// knows which field it belongs to.
						mode = parser.getName();
						if(mode.equals("item"))
						{
							try{
								m_data = new FindFriendListFieldData();
							} catch (Exception ex) {
								return false;
							}
						}
						break;
					case XmlPullParser.TEXT:
						// Text inside one of these fields but outside any item finds m_data null,
						// and the exception ends up in the outer catch, which returns false.
						if(mode.equals(UNO))
							m_data.setUno(parser.getText());
		            	else if(mode.equals(UID))
		            		m_data.setUid(parser.getText());
		            	else if(mode.equals(UNAME))
		            		m_data.setUname(parser.getText());
		            	else if(mode.equals(IMGPATH))
		            		m_data.setImgpath(parser.getText());
		            	else if(mode.equals(MEMO))
		            		m_data.setMemo(parser.getText());
		            	else if(mode.equals(DISTANCE))
		            		m_data.setDistance(parser.getText());
		            	else if(mode.equals(FRITOCNT))
		            		m_data.setFritocnt(parser.getText());
		            	else if(mode.equals(FRIFROMCNT))
		            		m_data.setFrifromcnt(parser.getText());
		            	else if(mode.equals(STAMPCNT))
		            		m_data.setStampcnt(parser.getText());
		            	else if(mode.equals(SEX))
		            	{
		            		// Non-numeric sex text returns false at once, which stops parsing and
		            		// drops the half-built record.
		            		int temp_num = 0;
		            		try {
		            			temp_num = Integer.parseInt(parser.getText());
		            		} catch (Exception ex)	{
		            			return false;
		            		}
		            		m_data.setSex(temp_num);
		            	}
		            	else if(mode.equals(LAT))
		            	{
		            		double temp_dou = 0;
		            		try {
		            			temp_dou = Double.parseDouble(parser.getText());
		            		} catch (Exception ex) {
		            			return false;
		            		}
		            		m_data.setLat(temp_dou);
		            	}
		            	else if(mode.equals(LON))
		            	{
		            		double temp_dou = 0;
		            		try {
		            			temp_dou = Double.parseDouble(parser.getText());
		            		} catch (Exception ex) {
		            			return false;
		            		}
		            		m_data.setLon(temp_dou);
		            	}
		            	else if(mode.equals(ALREADY))
		            	{
		            		// Only the exact text "1" marks the entry as already added; any other
		            		// text marks it as not added.
		            		if(parser.getText().equals("1"))
		            			m_data.setIsadded(true);
		            		else
		            			m_data.setIsadded(false);
		            	}
		                break;
		            case XmlPullParser.START_DOCUMENT:
		            	break;
		            case XmlPullParser.END_TAG:
		            	mode = NONE;
		                if(parser.getName().equals("item"))
		                {
		                	// The finished record is stored on its end tag and m_data is cleared,
		                	// so the next item starts with a new object.
		                	if(m_data != null)
		                	{
		                		m_PageList.add(m_data);
		                		m_data = null;
		                	}
		                }
		                break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception ex) {
			// Any failure while reading or parsing yields false; LoadingFriend ignores the result
			// and shows whatever reached m_PageList.
			return false;
		} finally {
			// This block runs on every exit, including the early returns inside the loop.
			closeQuietly(pw);
			closeQuietly(is);
			httpURLCon.disconnect();
		}
		return true;
	}
	
	/**
	 * Performs the same request and parse as getFindBySina, but sends the current user's uno from
	 * GlobalState in place of the fixed schtype, ismulti and schfld parameters.
	 */
	private boolean getFindById() throws IOException
	{
		FindFriendListFieldData m_data = null;
		SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", Activity.MODE_PRIVATE);
		int lat_temp = pref.getInt("latitude", 24510000);
		int lon_temp = pref.getInt("longitude", 130680000);
		double d_lat = lat_temp / 1E6;
		double d_lon = lon_temp / 1E6;
		
		URL url = new URL(GlobalState.XML_USERFIND_URL);
		HttpURLConnection httpURLCon = (HttpURLConnection)url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");
		httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
		
		StringBuffer sb = new StringBuffer();
		sb.append("cpcnt").append("=").append(GlobalState.LIST_FINDCP_CNT).append("&");
		sb.append("pgindex").append("=").append(String.valueOf(pageIndex)).append("&");
		sb.append("lat").append("=").append(String.valueOf(d_lat)).append("&");
		sb.append("lon").append("=").append(String.valueOf(d_lon)).append("&");
		sb.append("uno").append("=").append(GlobalState.uno).append("&");
		sb.append("schstr").append("=").append(URLEncoder.encode(String.valueOf(mSearchId), "UTF-8"));
		
		Log.e("special msg", "-----------------------");
		// Writes the whole query string to the log before it is sent.
		Log.e("special msg", sb.substring(0));
		PrintWriter pw;
		try
		{
			pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
		}
		catch (IOException ex)
		{
			httpURLCon.disconnect();
			throw ex;
		}
		pw.write(sb.toString());
		pw.flush();
		InputStream is = null;
		try
		{
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserFactory.newPullParser();
			is = httpURLCon.getInputStream();
			parser.setInput(is, null);
			
			int parserEvent = parser.getEventType();
			while(parserEvent != XmlPullParser.END_DOCUMENT)
			{
				switch (parserEvent) {
					case XmlPullParser.START_TAG:
						mode = parser.getName();
						if(mode.equals("item"))
						{
							try {
								m_data = new FindFriendListFieldData();
							} catch (Exception ex) {
								return false;
							}
						}
						break;
					case XmlPullParser.TEXT:
						if(mode.equals(UNO))
							m_data.setUno(parser.getText());
		            	else if(mode.equals(UID))
		            		m_data.setUid(parser.getText());
		            	else if(mode.equals(UNAME))
		            		m_data.setUname(parser.getText());
		            	else if(mode.equals(IMGPATH))
		            		m_data.setImgpath(parser.getText());
		            	else if(mode.equals(MEMO))
		            		m_data.setMemo(parser.getText());
		            	else if(mode.equals(DISTANCE))
		            		m_data.setDistance(parser.getText());
		            	else if(mode.equals(FRITOCNT))
		            		m_data.setFritocnt(parser.getText());
		            	else if(mode.equals(FRIFROMCNT))
		            		m_data.setFrifromcnt(parser.getText());
		            	else if(mode.equals(STAMPCNT))
		            		m_data.setStampcnt(parser.getText());
		            	else if(mode.equals(SEX))
		            	{
		            		int temp_num = 0;
		            		try {
		            			temp_num = Integer.parseInt(parser.getText());
		            		} catch (Exception ex)	{
		            			return false;
		            		}
		            		m_data.setSex(temp_num);
		            	}
		            	else if(mode.equals(LAT))
		            	{
		            		double temp_dou = 0;
		            		try {
		            			temp_dou = Double.parseDouble(parser.getText());
		            		} catch (Exception ex) {
		            			return false;
		            		}
		            		m_data.setLat(temp_dou);
		            	}
		            	else if(mode.equals(LON))
		            	{
		            		double temp_dou = 0;
		            		try {
		            			temp_dou = Double.parseDouble(parser.getText());
		            		} catch (Exception ex) {
		            			return false;
		            		}
		            		m_data.setLon(temp_dou);
		            	}
		            	else if(mode.equals(ALREADY))
		            	{
		            		if(parser.getText().equals("1"))
		            			m_data.setIsadded(true);
		            		else
		            			m_data.setIsadded(false);
		            	}
		                break;
		            case XmlPullParser.START_DOCUMENT:
		            	break;
		            case XmlPullParser.END_TAG:
		            	mode = NONE;
		                if(parser.getName().equals("item"))
		                {
		                	if(m_data != null)
		                	{
		                		m_PageList.add(m_data);
		                		m_data = null;
		                	}
		                }
		                break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception ex) {
			return false;
		} finally {
			closeQuietly(pw);
			closeQuietly(is);
			httpURLCon.disconnect();
		}
		return true;
	}
	
	/**
	 * Shows the empty-state layout only when no entries arrived; it is called only for page 0,
	 * because later pages never shrink the list.
	 */
	private void fill_ListData()
	{
		if(m_FriendList.size()==0)
			findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.emptyLayout).setVisibility(View.GONE);
	}
	
	/**
	 * Binds a new adapter over m_FriendList. Tapping a normal row opens that user's profile, and
	 * tapping the "more" row loads the next page into the same list.
	 */
	private void setAdapter()
	{
		mListView = (ListView) findViewById(R.id.listCont);
		mListView.setItemsCanFocus(false);
		mListView.setCacheColorHint(0);
		adapter = new FindFriendListAdapter(FindFriendListActivity.this);
		adapter.setListItems(m_FriendList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView parent, View v, int position, long id) 
			{
				FindFriendListFieldData m_data = m_FriendList.get(position);
				if(!m_data.isMoreBtn())
				{
					String uno = m_FriendList.get(position).getUno();
					gotoFriendDetail(uno);
				}
				else
				{
					// The next LoadingFriend sends the increased pgindex and appends its page
					// instead of replacing the list.
					pageIndex++;
					new LoadingFriend().execute();
				}
			}
		});
	}
	
	private void gotoFriendDetail(String uno)
	{
		try
		{
			Intent myIntent = new Intent(this, PersonProfileActivity.class);
			// A uno that is null or not numeric throws here, and the empty catch drops the tap
			// without opening anything.
			myIntent.putExtra("uno", Integer.parseInt(uno));
			myIntent.putExtra("masterUno", 0);
			startActivityForResult(myIntent, REFRESH);
			overridePendingTransition(0,0);
		}
		catch(Exception ex)
		{
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean isCatched = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The result must be set before finish so the caller sees RESULT_OK only after at
			// least one successful add.
			if(isModify)
				setResult(RESULT_OK);
			finish();
			isCatched = true;
		}
		else
			isCatched = super.onKeyDown(keyCode, event);
		return isCatched;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Recycles each downloaded bitmap before the list is cleared.
		for(FindFriendListFieldData item : m_FriendList)
		{
			if(item.getImgBitmap()!=null)
			{
				item.getImgBitmap().recycle();
				item.setImgBitmap(null);
			}
		}
		removeVariables();
	}
	
	public void removeVariables()
	{
		if(m_FriendList.size()>0)
			m_FriendList.clear();
	}
	
	/**
	 * Accepts null so callers can pass streams that were never opened; errors from close are
	 * discarded.
	 */
	private static void closeQuietly(Closeable c)
	{
		if(c == null)
			return;
		try {
			c.close();
		} catch (IOException ex) {
		}
	}
	
	public void onClick(View v)
	{
		// Expects the clicked view's tag to hold the target uno as a String; a tag of another type
		// throws ClassCastException here.
		mSelUno = (String) v.getTag();
		new LoadingAddFriend().execute();
	}
	
	/**
	 * Sends one add-friend request for mSelUno. When the request succeeds it marks the matching
	 * entry as added and refreshes the list.
	 */
	private class LoadingAddFriend extends AsyncTask<Void, Void, Void> 
	{
		boolean isSuccess = false;
		
		@Override
		protected void onPreExecute()
		{
			mLoadingProgress = new LoadingDialog(FindFriendListActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			HttpURLConnection httpURLCon = null;
			PrintWriter pw = null;
			InputStream is = null;
			try
			{
				URL url = new URL(GlobalState.XML_UPMSG_URL);
				httpURLCon = (HttpURLConnection)url.openConnection();
				httpURLCon.setDefaultUseCaches(false);
				httpURLCon.setDoInput(true);
				httpURLCon.setDoOutput(true);
				httpURLCon.setRequestMethod("GET");
				httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
				
				StringBuffer sb = new StringBuffer();
				// Body such as "mT=addfriend&uno=<own uno>&unoto=<mSelUno>".
				sb.append("mT").append("=").append("addfriend").append("&");
				sb.append("uno").append("=").append(String.valueOf(GlobalState.uno)).append("&");
				sb.append("unoto").append("=").append(mSelUno);
				pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
				pw.write(sb.toString());
				pw.flush();
				is = httpURLCon.getInputStream();
				// Success only means the reply stream opened without an exception; the reply body
				// is never read or checked.
				isSuccess = true;
				isModify = true;
			}
			catch (Exception ez){
			}
			finally
			{
				closeQuietly(pw);
				closeQuietly(is);
				if(httpURLCon != null)
					httpURLCon.disconnect();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) 
		{			
			if(mLoadingProgress != null && mLoadingProgress.isShowing()){
				mLoadingProgress.dismiss();
			}
			if(isSuccess)
			{
				// Only the first entry whose uno matches is marked, and the adapter is refreshed
				// once before returning.
				for(FindFriendListFieldData m_data : m_FriendList)
				{
					if(mSelUno.equals(m_data.getUno()))
					{
						m_data.setIsadded(true);
						adapter.notifyDataSetChanged();
						return;
					}
				}
			}
		}
		@Override
		protected void onCancelled(){
			if(mLoadingProgress != null && mLoadingProgress.isShowing()){
				mLoadingProgress.dismiss();
			}
		}
	}
	
	/**
	 * Loads one page in the background, then on the UI thread merges it into m_FriendList, handles
	 * the "more" row, and starts or continues photo loading.
	 */
	private class LoadingFriend extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected void onPreExecute()
		{
			mLoadingProgress = new LoadingDialog(FindFriendListActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			// Clears leftovers before the fetch; IOExceptions are swallowed, so onPostExecute
			// still runs and merges whatever the fetch stored.
			m_PageList.clear();
			try
			{
				if(mFriendMode==0){
					getFindById();
				}
				else {
					getFindBySina();
				}
			}catch (IOException ez){
			}
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) 
		{
			// Page 0 is a fresh search, so any earlier results are cleared before the new page is added.
			if(pageIndex == 0)
				removeVariables();
			// drop the trailing "more" entry before appending the next page
			if(m_FriendList.size()>0)
			{
				FindFriendListFieldData m_data = m_FriendList.get(m_FriendList.size()-1);
				if(m_data.isMoreBtn())
					m_FriendList.remove(m_FriendList.size()-1);
			}
			m_FriendList.addAll(m_PageList);
			m_PageList.clear();
			// The "more" row is appended only when every page so far came back full. For example,
			// if LIST_FINDCP_CNT were 20, then on pageIndex 1 the list must hold exactly 40
			// entries. The old "more" row was already removed above, so it is not
			// counted here.
			if(m_FriendList.size() == GlobalState.LIST_FINDCP_CNT*(pageIndex+1))
			{
				FindFriendListFieldData m_data = new FindFriendListFieldData();
				m_data.setMoreBtn(true);
				m_FriendList.add(m_data);
			}
			
			// The adapter keeps m_FriendList, so later pages only need a refresh, while page 0
			// builds the adapter and checks for the empty state.
			if(pageIndex==0){
				fill_ListData();
				setAdapter();
			}
			else
				adapter.notifyDataSetChanged();
			
			// Photo loading starts after every page, because new entries may have image paths,
			// unless a chain is still running and will reach them.
			if(!mPhotoLoading){
				mPhotoLoading = true;
				new LoadingFriendPhoto().execute();
			}
			
			// Dismissed last, after the list has been updated.
			if(mLoadingProgress != null && mLoadingProgress.isShowing()){
				mLoadingProgress.dismiss();
			}
		}
		@Override
		protected void onCancelled(){
			if(mLoadingProgress != null && mLoadingProgress.isShowing()){
				mLoadingProgress.dismiss();
			}
		}
	}
	
	/**
	 * Downloads the photo for the single entry at photoLoadingCnt, then chains a new task for the
	 * next index. Any exception, such as a null image path, is swallowed, and the chain still
	 * continues.
	 */
	private class LoadingFriendPhoto extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			try{
				if(m_FriendList.size()>0 && m_FriendList.size()>photoLoadingCnt && m_FriendList.get(photoLoadingCnt) !=null && !m_FriendList.get(photoLoadingCnt).getImgpath().equals("") && m_FriendList.get(photoLoadingCnt).getImgpath() !=null)
				{
					Bitmap mImg = GlobalState.downloadImage(m_FriendList.get(photoLoadingCnt).getImgpath());
					// The list size is checked again after the download before the bitmap is
					// stored.
					if(mImg != null && m_FriendList.size()>photoLoadingCnt)
					{
						m_FriendList.get(photoLoadingCnt).setImgBitmap(mImg);
					}
				}
			}catch (Exception ez){
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			// Refreshes after each step, so each photo appears as soon as it arrives.
			adapter.notifyDataSetChanged();
			// load the photos one at a time, chaining the next task
			if(photoLoadingCnt < m_FriendList.size() && !m_FriendList.get(photoLoadingCnt).isMoreBtn()){
				photoLoadingCnt++;
				new LoadingFriendPhoto().execute();
			}
			else
				mPhotoLoading = false;
		}
		
		@Override
		protected void onCancelled(){
		}
	}
}
