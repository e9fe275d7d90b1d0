/*
 * Shows a paged list of one user's friends (friendmode 0) or fans (any other mode), read as XML
 * from the app server, and offers three ways to look for new friends. LoadingFriend fetches one
 * page on a background thread into mLoadedList. On the UI thread it then merges that page into
 * m_FriendList, adds a trailing "more" row when the page was full, and starts LoadingFriendPhoto.
 * LoadingFriendPhoto downloads row photos one at a time by advancing photoLoadingCnt. Tapping the
 * more row raises pageIndex and loads again, and any child activity that returns RESULT_OK reloads
 * from page zero.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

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
import brilalor.kakuYouHui.list.FriendListAdapter;
import brilalor.kakuYouHui.list.FriendListFieldData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MyFriendListActivity extends Activity{
	private final static String UNO = "uno";
	private final static String UID = "uid";
	private final static String UNAME = "uname";
	private final static String IMGPATH = "imgpath";
	private final static String MEMO = "memo";
	private final static String DISTANCE = "distance";
	private final static String FRITOCNT = "fritocnt";
	private final static String FRIFROMCNT = "frifromcnt";
	private final static String STAMPCNT = "stampcnt";
	private final static String SEX = "sex";
	private final static String LAT = "lat";
	private final static String LON = "lon";
	private final static String NONE = "none";
	/**
	 * Request code used for every child activity started here; onActivityResult does not check it,
	 * so it only labels the requests.
	 */
	public static int REFRESH = 3;
	
	GlobalState global;
	ListView mListView;
	
	/**
	 * Rows the adapter shows, in server order; when the last loaded page was full, the final entry
	 * is a more-button row with no user data.
	 */
	public List<FriendListFieldData> m_FriendList = new ArrayList<FriendListFieldData>();
	/**
	 * Staging list that getFriends fills on the background thread; onPostExecute moves its
	 * contents into m_FriendList and empties it.
	 */
	private List<FriendListFieldData> mLoadedList = new ArrayList<FriendListFieldData>();
	FriendListAdapter adapter;
	
	LoadingDialog mLoadingProgress = null;
	/**
	 * Zero-based page sent as pgindex; zero means the list and adapter are rebuilt, higher values
	 * mean rows are appended.
	 */
	int pageIndex = 0;
	/**
	 * Zero selects the friend list (schtype frito, add button shown); any other value selects fans
	 * (schtype frifrom, add button hidden).
	 */
	int mFriendMode = 0;
	
	/**
	 * User whose list is shown; zero or less makes getFriends fall back to the logged-in
	 * GlobalState.uno.
	 */
	int mUno = 0;
	int dlgpos = 0;
	
	/**
	 * Index in m_FriendList of the next row whose photo LoadingFriendPhoto will fetch.
	 */
	int photoLoadingCnt = 0;
	
	//Sina search friend by share key//
	Weibo mWeibo;
	String SINA_CONSUMER_KEY = "YOUR_SINA_APP_KEY";
	String SINA_CONSUMER_SECRET = "YOUR_SINA_APP_SECRET";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.myfriend);
		Thread.setDefaultUncaughtExceptionHandler( new UncaughtExceptionHandler(this)); //오류 발생시 리포팅을 위해//

		global = (GlobalState)getApplication();
		
		findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectDialog();
			}
		});
		
		Intent intent = getIntent();
		// A missing extra gives 0, which opens the friend list and not the fan list.
		mFriendMode = intent.getIntExtra("friendmode", 0);
		mUno = intent.getIntExtra("uno", 0);
		String userid = intent.getStringExtra("userid");
		
		if(mFriendMode == 0)
		{
			findViewById(R.id.btnAdd).setVisibility(View.VISIBLE);
			// The title is the plain "my friends" string only when the shown user is the logged-in
			// one; otherwise the passed userid is put in front of the "friend of" string.
			if(mUno == GlobalState.uno)
				((TextView)findViewById(R.id.txtTitleBar)).setText(R.string.strMyFriend);
			else
				((TextView)findViewById(R.id.txtTitleBar)).setText(userid+getResources().getString(R.string.strFriendOfSomeone));
			((TextView)findViewById(R.id.txtNoFriend)).setText(R.string.strNoFriend);
		}
		else
		{
			findViewById(R.id.btnAdd).setVisibility(View.INVISIBLE);
			if(mUno == GlobalState.uno)
				((TextView)findViewById(R.id.txtTitleBar)).setText(R.string.strMyFan);
			else
				((TextView)findViewById(R.id.txtTitleBar)).setText(userid+getResources().getString(R.string.strFanOfSomeone));
			((TextView)findViewById(R.id.txtNoFriend)).setText(R.string.strNoFan);
		}
		
		// The first page loads right away, with pageIndex still 0, so this load also builds the
		// adapter.
		new LoadingFriend().execute();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Passing 0 and 0 turns off the transition animation when this screen returns to the
		// front.
		overridePendingTransition(0, 0);
	}

	private void SelectDialog()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this); 
        
    	String[] items = {getResources().getString(R.string.strFindFriendByTel), getResources().getString(R.string.strFindFriendById), getResources().getString(R.string.strFindFriendBySns) }; 
		int checkeditem = 0; 
		dlgpos = checkeditem;
		  
		// dlgpos starts at the checked item and keeps the radio choice; the positive button acts
		// on it: 0 opens contacts, 1 asks for an id, 2 searches Sina followings.
		dialog.setSingleChoiceItems(items, checkeditem, new DialogInterface.OnClickListener() { 
		   public void onClick(DialogInterface dialog, int whichButton) { 
			   dlgpos = whichButton;
		  }
		 }) 
		 .setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() { 
		  public void onClick(DialogInterface dialog, int whichButton) { 
		   if(dlgpos == 0)
		   {
			   Intent intent = new Intent(MyFriendListActivity.this, ContactListActivity.class);
			   startActivityForResult(intent, REFRESH);
		   }
		   else if(dlgpos == 1)
		   {
				LayoutInflater li = LayoutInflater.from(MyFriendListActivity.this);
				View promptsView = li.inflate(R.layout.findfriendbyid, null);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyFriendListActivity.this);

				// set findfriendbyid layout to alertdialog builder
				alertDialogBuilder.setView(promptsView);
				alertDialogBuilder.setTitle(R.string.strAddFriend);

				final EditText userInput = (EditText) promptsView
						.findViewById(R.id.editTextDialogUserInput);

				// set dialog message
				alertDialogBuilder
					.setCancelable(false)
					.setPositiveButton(R.string.string_yes,
					  new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog,int id) {
							Intent intent = new Intent(MyFriendListActivity.this, FindFriendListActivity.class);
							intent.putExtra("findmode", 0);
							// The typed text is passed as is, so an empty entry still opens the
							// search with an empty id.
							intent.putExtra("id", userInput.getText().toString());
							startActivityForResult(intent, REFRESH);
					    }
					  })
					.setNegativeButton(R.string.string_no,
					  new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog,int id) {
					    	dialog.cancel();
					    }
					  });

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
		   }
		   else if(dlgpos == 2)
		   {
			  getFindBySina();
		   }
		  } 
		 }) 
		 .setNegativeButton(R.string.string_no, new DialogInterface.OnClickListener() { 
		  public void onClick(DialogInterface dialog, int whichButton) { 
		  } 
		 }); 
		    
		 dialog.show();
	}

	/**
	 * Name of the tag the parser is currently inside; TEXT events are routed by it, and it is set
	 * to NONE after each closing tag.
	 */
	String mode = "";
	/**
	 * Fetches one page of friends or fans and appends it to mLoadedList; runs on the background
	 * thread of LoadingFriend. Returns true when the whole response parsed, false on any
	 * exception.
	 */
	private boolean getFriends() throws IOException
	{
		FriendListFieldData m_data = null;
		
		SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", MODE_PRIVATE);
		int lat_temp = pref.getInt("latitude", 24510000);
		int lon_temp = pref.getInt("longitude", 130680000);
		
		double d_lat = ((double)lat_temp)/1e6;
		double d_lon = ((double)lon_temp)/1e6;
		
		URL url = new URL(GlobalState.XML_USERFIND_URL);
		HttpURLConnection httpURLCon = (HttpURLConnection )url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");
		httpURLCon.setRequestProperty("content-type",
									"application/x-www-form-urlencoded");

		// All query values are joined as key=value& pairs and written as a UTF-8 form body after
		// the headers are set.
		StringBuffer sb = new StringBuffer();
		
				sb.append("cpcnt").append("=").append(GlobalState.LIST_FINDCP_CNT).append("&");
				sb.append("pgindex").append("=").append(String.valueOf(pageIndex)).append("&");
				sb.append("lat").append("=").append(String.valueOf(d_lat)).append("&");
				sb.append("lon").append("=").append(String.valueOf(d_lon)).append("&");
				if(mFriendMode == 0)
					sb.append("schtype").append("=").append("frito").append("&");
				else
					sb.append("schtype").append("=").append("frifrom").append("&");
				
				// The shown user when one was passed in, otherwise the logged-in user.
				if(mUno > 0)
					sb.append("uno").append("=").append(String.valueOf(mUno)).append("&");
				else
					sb.append("uno").append("=").append(String.valueOf(GlobalState.uno)).append("&");
				
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();
		pw.close();
		
	    try {
	        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
	        parser.setInput(httpURLCon.getInputStream(), null);
	        
	        String name;
	        int parserEvent = parser.getEventType();
	        while (parserEvent != XmlPullParser.END_DOCUMENT) {
	            switch (parserEvent) {
	              case XmlPullParser.START_TAG:
		              mode = parser.getName();
		              // A fresh record begins at each item tag; field tags fill whatever record is
		              // current.
		              if (mode.equals("item"))
		            	  m_data = new FriendListFieldData();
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
		            	  // A non-numeric sex, lat or lon ends the loop with an exception, so the
		            	  // method returns false.
		            	  int temp_num =  Integer.parseInt(parser.getText());
		            	  m_data.setSex(temp_num);
		              }
		              else if(mode.equals(LAT))
		              {
		            	  double temp_dou =  Double.parseDouble(parser.getText());
		            	  m_data.setLat(temp_dou);
		              }
		              else if(mode.equals(LON))
		              {
		            	  double temp_dou =  Double.parseDouble(parser.getText());
		            	  m_data.setLon(temp_dou);
		              }
		              break;
		              
	              case XmlPullParser.END_TAG:
		              	// Clearing the tag name here means whitespace text between tags is not
		              	// written into the last field.
		              	mode = NONE;
					  	name = parser.getName();
						// A record is kept only when its item tag closes, so items parsed before a
						// failure stay in mLoadedList and are still shown.
						if(name.equals("item") && m_data != null)
						{
						    mLoadedList.add(m_data);
						    m_data = null;
						}
		              
	              break;
	            }
	            parserEvent = parser.next();
	        }
	        return true;
	      } catch (Exception e) {
	          //Error in network or parsing
	      } finally {
	    	  httpURLCon.disconnect();
	      }
	    // Reached only after the catch; disconnect has already run in the finally block.
	    return false;
	}
	
	private void fill_ListData()
	{
		// Checked after the more row may have been added, so a full first page never shows the
		// empty layout.
		if(m_FriendList.size() == 0)
			findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.emptyLayout).setVisibility(View.GONE);
	}
	
	private void setAdapter()
	{
		// A new adapter is bound to m_FriendList itself, so later changes to that list appear
		// after notifyDataSetChanged without rebinding.
		mListView = (ListView)findViewById(R.id.listCont);
		mListView.setItemsCanFocus(false);
		mListView.setCacheColorHint(0);
 
		adapter = new FriendListAdapter(this);
		adapter.setListItems(m_FriendList);
 
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				FriendListFieldData m_data = m_FriendList.get(position);
				// The more row loads the next page, which replaces it; every other row opens that
				// person's profile.
				if(m_data.isMoreBtn())
				{
					pageIndex ++;
					new LoadingFriend().execute();
				}	
				else
				{
					String uno = m_FriendList.get(position).getUno();
					gotoFriendDetail(uno);
				}
			}
		});
	}
	
	private void gotoFriendDetail(String uno)
	{
		try{
			Intent intent = new Intent(this, PersonProfileActivity.class);
			// An uno that does not parse as an integer throws here, the catch swallows it, and
			// nothing opens.
			intent.putExtra("uno", Integer.parseInt(uno));
			intent.putExtra("masterUno", mUno);
			startActivityForResult(intent, REFRESH);
			overridePendingTransition(0, 0);
		} catch (Exception e){
			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// Back reports RESULT_OK to the caller before closing; other keys get the default
	    	// handling.
	    	setResult(Activity.RESULT_OK);
	    	finish();
	    }
	    else
	    	result = super.onKeyDown(keyCode, event);
	    
	    return result;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();

		// Bitmaps of all rows are recycled and released before the rows are dropped, so their
		// memory is freed with the screen.
		for(FriendListFieldData item:m_FriendList)
		{
			if(item.getImgBitmap() != null)
			{
				item.getImgBitmap().recycle();
				item.setImgBitmap(null);
			}
		}
		removeVariables();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any child result of RESULT_OK reloads from the first page, whatever the request code, and
		// photo loading restarts from the first row.
		if(resultCode == RESULT_OK)
		{
			pageIndex = 0;
			photoLoadingCnt = 0;
			new LoadingFriend().execute();
		}	
	}
	
	public void removeVariables()
	{
		if(m_FriendList.size() > 0)
			m_FriendList.clear();
	}

	private void getFindBySina()
	{
		String redirctUri = "http://www.sina.com";
		
		// The shared Weibo instance is set up with the app key, secret and redirect URL before
		// authorize shows the login dialog, whose result goes to AuthDialogListener1.
		mWeibo = Weibo.getInstance();
		mWeibo.setupConsumerConfig(SINA_CONSUMER_KEY, SINA_CONSUMER_SECRET);
		mWeibo.setRedirectUrl(redirctUri);
		mWeibo.authorize(this, new AuthDialogListener1());
	}

	/**
	 * 登陆认证对话框监听器
	 */
	class AuthDialogListener1
 implements WeiboDialogListener 
	{
		/**
		 * 认证完成后回调(mWeibo.authorize接口需要处理认证结果时)
		 * 
		 * @param values
		 *            Bundle类型 返回认证后所得到的Code,Token,过期时间
		 */
		@Override
		public void onComplete(Bundle values)
		{
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String uid = values.getString("uid");
			
			AccessToken accessToken = new AccessToken(token,
					SINA_CONSUMER_SECRET);
			accessToken.setExpiresTime(expires_in);
			try
			{
				Weibo.getInstance().setAccessToken(accessToken);
				
				Weibo weibo = Weibo.getInstance();
				// Only the first 50 followed accounts are asked for (count 50, cursor 0); no
				// further cursor is requested.
				String url = Weibo.SERVER + "friendships/friends.json";
				WeiboParameters bundle = new WeiboParameters();
				bundle.add("uid", uid);
				bundle.add("access_token", token);
				bundle.add("count","50");
				bundle.add("cursor","0");
				
				String rlt = weibo.request(MyFriendListActivity.this, url, bundle, "GET", accessToken);
				JSONObject jsObject = null;
				// If the reply is not JSON, jsObject stays null, the getJSONArray call below
				// throws, the outer catch takes it, and no search is opened.
				try {
					jsObject  = new JSONObject(rlt);
					}
				catch (JSONException e) {
					e.printStackTrace();
					}
				
				StringBuilder names = new StringBuilder();
				try{
					// sina接口返回格式为{“users”：[{name:null,..},{}]}
					JSONArray array = jsObject.getJSONArray("users");  
					// Names are joined with commas and no spaces; users named A and B give "A,B",
					// and an empty or missing users array gives an empty string.
					if(array.length() > 0)
					{
						for (int i = 0; i < array.length(); i++) {
							String name = array.getJSONObject(i).getString("name");
							if(i == 0)
								names.append(name);
							else
							names.append(","+name);
							}
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				
				// findmode 1 passes the comma-joined names to FindFriendListActivity as its id
				// value.
				Intent intent = new Intent(MyFriendListActivity.this, FindFriendListActivity.class);
				intent.putExtra("findmode", 1);
				intent.putExtra("id", names.toString());
				startActivityForResult(intent, REFRESH);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onError(DialogError e)
		{
			Toast.makeText(getApplicationContext(), "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel()
		{
			Toast.makeText(getApplicationContext(), "Auth cancel",Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e)
		{
			Toast.makeText(getApplicationContext(),"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
		
	private class LoadingFriendPhoto extends AsyncTask<Void, Void, Void>
	{
		FriendListFieldData mItem = null;

		@Override
		protected void onPreExecute() {
			// The row is picked on the UI thread before the download; when the counter is past the
			// end, mItem stays null and the task only refreshes the list.
			if(m_FriendList.size() > photoLoadingCnt)
				mItem = m_FriendList.get(photoLoadingCnt);
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				if(mItem != null)
				{
			      	Bitmap imgBitmap = null;
			      	// Rows with an empty image path keep no bitmap, and a failed download leaves
			      	// the row unchanged.
			      	if(!mItem.getImgpath().equals("") && mItem.getImgpath() != null)
			      		imgBitmap = GlobalState.downloadImage(mItem.getImgpath());
			      	// The row is taken before the download, so a reload that replaces the list
			      	// while the image downloads cannot move the photo to another row.
			      	if(imgBitmap != null)
			      		mItem.setImgBitmap(imgBitmap);
				}
	      } catch (Exception e) {}

	      return null;
		}

		@Override
		protected void onPostExecute(Void unused)
		{
			// NOTE: You can call UI Element here.
			adapter.notifyDataSetChanged();
			
	        // The chain stops once the counter reaches the last row, where the next page begins
	        // when that row is the more row.
	        if(photoLoadingCnt < m_FriendList.size() - 1)
	        {
	        	photoLoadingCnt++;
		        new LoadingFriendPhoto().execute();
	        }
		}

		@Override
		protected void onCancelled() {}
	}

	private class LoadingFriend extends AsyncTask<Void, Void, Void>
	{
		boolean mLoaded = false;

		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(MyFriendListActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			mLoadingProgress.show();
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// The staging list is emptied before each fetch, so a page never carries rows left
				// over from an earlier call.
				mLoadedList.clear();
				mLoaded = getFriends();
				
	      } catch (IOException e) {}

	      return null;
		}

		@Override
		protected void onPostExecute(Void unused)
		{
			// A first-page load drops all existing rows and adds its own, which is why
			// onActivityResult sets pageIndex to 0 before reloading.
			if(pageIndex == 0)
				removeVariables();
			
			if(m_FriendList.size() > 0)
			{
				// The old more row is removed before the new rows are appended, so it never sits
				// in the middle of the list.
				FriendListFieldData m_data = m_FriendList.get(m_FriendList.size()-1);
				if(m_data.isMoreBtn())
					m_FriendList.remove(m_FriendList.size()-1);
			}
			m_FriendList.addAll(mLoadedList);
			mLoadedList.clear();
			// The toast shows even when some items were parsed before the failure; those items are
			// still added above.
			if(!mLoaded)
				Toast.makeText(getApplicationContext(), R.string.strConnectError, Toast.LENGTH_LONG).show();
			
			// A more row is added only when every page so far came back full; with a page size of
			// 10, page 1 gives 20 rows, 20 equals 10 × 2, and a more row follows. A short page
			// such as 17 rows gets none.
			if(m_FriendList.size() == GlobalState.LIST_FINDCP_CNT*(pageIndex+1))
			{
				FriendListFieldData m_data = new FriendListFieldData();
				m_data.setMoreBtn(true);
				m_FriendList.add(m_data);
			}
			
			if(pageIndex == 0)
			{
				fill_ListData();
				setAdapter();
			}
			else
			{
				adapter.notifyDataSetChanged();
			}
			// The photo chain restarts from the current photoLoadingCnt, so rows after the last
			// fetched index get their photos.
			new LoadingFriendPhoto().execute();
			
			// The dialog created in onPreExecute is closed only here or in onCancelled.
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
