/*
 * Shows a paged list of nearby users fetched from the app server for the stored location, and
 * offers a two-way friend search. onCreate starts LoadingFriend, whose background step calls
 * getFriends to parse one XML page into m_LoadedList; its onPostExecute then merges that page into
 * m_FriendList on the UI thread, adds a "more" row when every page so far was full, binds or
 * refreshes the adapter and starts LoadingFriendPhoto. LoadingFriendPhoto fetches one row's image
 * per run and chains itself through the list by advancing photoLoadingCnt. pageIndex and
 * photoLoadingCnt are shared by these tasks, the row click handler and onActivityResult, which
 * reloads from page 0 whenever a started screen returns RESULT_OK.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import java.util.Iterator;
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

public class NeighFriendListActivity extends Activity {

	/**
	 * Rows bound to the adapter: loaded users plus at most one trailing "more" row, so list
	 * indexes match row positions.
	 */
	public List<FriendListFieldData> m_FriendList = new ArrayList<FriendListFieldData>();
	/**
	 * One parsed page; each background load replaces it with a fresh list, and only onPostExecute
	 * appends it to m_FriendList.
	 */
	List<FriendListFieldData> m_LoadedList = new ArrayList<FriendListFieldData>();
	
    FriendListAdapter adapter;
    ListView mListView;
    LoadingDialog mLoadingProgress = null;
    
    GlobalState global;
    /**
     * Zero-based page sent as pgindex; 0 means the next load replaces the list instead of
     * extending it.
     */
    int pageIndex = 0;
    /**
     * Sent as masterUno when a profile screen is opened.
     */
    int mUno = 0;
    /**
     * Choice picked in SelectDialog, 0 for search by id and 1 for the Weibo search; it is a field
     * because the radio listener and the positive button are separate callbacks.
     */
    int dlgpos = 0;
    /**
     * Index of the row whose image LoadingFriendPhoto fetches next.
     */
    int photoLoadingCnt = 0;

    /**
     * Name of the most recent start tag while parsing; text events are routed by it, and each end
     * tag sets it to NONE so whitespace between elements is not stored in the previous field.
     */
    String mode = "";
    
	/**
	 * Element names read inside each item of the server's XML; NONE matches none of them.
	 */
	private static final String NONE = "none";    
    private static final String UNO = "uno";    
    private static final String UID = "uid";
    private static final String UNAME = "uname";
    private static final String IMGPATH = "imgpath";
    private static final String MEMO = "memo";
    private static final String DISTANCE = "distance";
    private static final String SEX = "sex";
    private static final String LAT = "lat";
    private static final String LON = "lon";
    private static final String FRITOCNT = "fritocnt";
    private static final String FRIFROMCNT = "frifromcnt";    
    private static final String STAMPCNT = "stampcnt";

    String SINA_CONSUMER_KEY = "YOUR_SINA_APP_KEY"; 
    String SINA_CONSUMER_SECRET = "YOUR_SINA_APP_SECRET"; 

    /**
     * Request code for every screen started here; onActivityResult does not check it.
     */
    public static int REFRESH = 3;
    Weibo mWeibo;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.myfriend);
        
        // Installs a process-wide default handler for exceptions uncaught on any thread.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        global = (GlobalState)getApplication();
        
        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	SelectDialog();
            }
        });
        // The button is wired to SelectDialog but hidden, so the search dialog has no visible
        // entry on this screen.
        findViewById(R.id.btnAdd).setVisibility(View.GONE);
        
        ((TextView) findViewById(R.id.txtTitleBar)).setText(R.string.strMyNeighFriend);
        ((TextView) findViewById(R.id.txtNoFriend)).setText(R.string.strNoNeighFriend);
        
        // The first load runs with pageIndex 0, so its onPostExecute creates and binds the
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
        // Passing 0 for both animations removes the transition when this screen comes back.
        overridePendingTransition(0, 0);
    }
    
    /**
     * Asks how to search, then either prompts for an id and opens FindFriendListActivity with
     * findmode 0, or starts Weibo authorization, whose listener opens the same screen with
     * findmode 1.
     */
    private void SelectDialog(){
    	AlertDialog.Builder dialog  = new AlertDialog.Builder(this);
    	final String[] items = {getResources().getString(R.string.strFindFriendById), getResources().getString(R.string.strFindFriendBySns)};
    	int checkeditem = 0;
    	dialog.setSingleChoiceItems(items, checkeditem, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			dlgpos = whichButton;
    		}
    	}).setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			if(dlgpos == 0){
    				LayoutInflater li = LayoutInflater.from(NeighFriendListActivity.this);
        	 		View promptsView = li.inflate(R.layout.findfriendbyid, null);
 
	   	 			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NeighFriendListActivity.this);
	   	 			alertDialogBuilder.setView(promptsView);
	   	 			alertDialogBuilder.setTitle(R.string.strAddFriend);
	   	 			final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

	   	 			alertDialogBuilder
	   	 				.setCancelable(false)
	   	 				.setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() {
	   	 					public void onClick(DialogInterface dialog,int id) {    		   
	   	 						Intent intent = new Intent(NeighFriendListActivity.this, FindFriendListActivity.class);
	   	 						intent.putExtra("findmode", 0);
	   	 						intent.putExtra("id", userInput.getText().toString());
	   	 						startActivityForResult(intent, REFRESH);
	   	 					}
   	 					}).setNegativeButton(R.string.string_no, new DialogInterface.OnClickListener() {
	   	 						public void onClick(DialogInterface dialog,int id) {
	   	 							dialog.cancel();
	   	 						}
   	 					});

	   	 				AlertDialog alertDialog = alertDialogBuilder.create();
	   	 				alertDialog.show();   		
    			}else if(dlgpos == 1){
    				// The result arrives asynchronously in AuthDialogListener1.onComplete.
    				getFindBySina();
    			}
    		}     	
    	}).setNegativeButton(R.string.string_no, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {}
    	});
    	dialog.show();
    }
    
    /**
     * Requests one page of nearby users and parses it into m_LoadedList; blocking network work, so
     * it runs from doInBackground. Returns true only when the whole document parsed. A non-numeric
     * sex, lat or lon, or any parser error, returns false, but items already closed stay in
     * m_LoadedList. IOException from opening or writing the connection goes to the caller.
     */
    private boolean getFriends() throws IOException{

    	FriendListFieldData m_data = null;
    	
    	SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", MODE_PRIVATE);
    	// Without a stored location the fixed default coordinates are used.
    	int lat_temp = pref.getInt("latitude", 24510000);
    	int lon_temp =  pref.getInt("longitude", 130680000);
    	
    	// Coordinates are stored as integer millionths of a degree. The default 24510000 becomes
    	// 24.51.
    	double d_lat = (double)lat_temp / 1E6;
    	double d_lon = (double)lon_temp / 1E6;
    	    	
		URL url = new URL(GlobalState.XML_USERFIND_URL);
		HttpURLConnection httpURLCon = null;
		
		httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
	    httpURLCon.setDoInput(true); 
	    httpURLCon.setDoOutput(true); 
	    httpURLCon.setRequestMethod("GET");
	    httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
	    
	    // This builds form-style pairs such as
	    // "cpcnt=N&pgindex=<page>&lat=..&lon=..&schtype=locale&uno=..", written as the request body.
	    StringBuffer sb = new StringBuffer();
	    sb.append("cpcnt").append("=").append(GlobalState.LIST_FINDCP_CNT).append("&");
	    sb.append("pgindex").append("=").append(String.valueOf(pageIndex)).append("&");
	    sb.append("lat").append("=").append(String.valueOf(d_lat)).append("&");
	    sb.append("lon").append("=").append(String.valueOf(d_lon)).append("&");
	    sb.append("schtype").append("=").append("locale").append("&"); 
	    // The current user's number, so the server can identify the requester.
	    sb.append("uno").append("=").append(GlobalState.uno);
	      
	    // Closing the writer ends the request body before the response stream is opened.
	    PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream()	, "UTF-8"));      
	    pw.write(sb.toString());      
	    pw.flush();	   
	    pw.close();
	    
	    try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserFactory.newPullParser();		
			// A null encoding lets the parser take it from the XML declaration.
			parser.setInput(httpURLCon.getInputStream(), null);
			
			int parserEvent = parser.getEventType();			
			
		    while (parserEvent != XmlPullParser.END_DOCUMENT) {
		        switch (parserEvent) {
		            case XmlPullParser.START_TAG: 
		            	mode = parser.getName();
		            	// Each item start begins a fresh record; a record that was never closed is
		            	// dropped.
		            	if(mode.equals("item")){
		            		try{
		            			m_data = new FriendListFieldData();   
		            		}catch(Exception e){
		            			return false;
		            		}		            		
		            	 }
		                break;
		                
		            case XmlPullParser.TEXT:		            	
		                // Text is stored in whichever known field tag is open; text under other
		                // tags is ignored.
		                if(mode.equals(UNO))			{m_data.setUno(parser.getText());}
		                else if(mode.equals(UID))   	{m_data.setUid(parser.getText());}
		                else if(mode.equals(UNAME))   	{m_data.setUname(parser.getText());}
		                else if(mode.equals(IMGPATH))  	{m_data.setImgpath(parser.getText());}
		                else if(mode.equals(MEMO))		{m_data.setMemo(parser.getText());}
		                else if(mode.equals(DISTANCE))    {m_data.setDistance(parser.getText());}
		                else if(mode.equals(FRITOCNT))    {m_data.setFritocnt(parser.getText());}
		                else if(mode.equals(FRIFROMCNT))    {m_data.setFrifromcnt(parser.getText());}
		                else if(mode.equals(STAMPCNT))    {m_data.setStampcnt(parser.getText());}		                
		                else if(mode.equals(SEX)){
		                	try{
		                		// For example "1" becomes 1, while "x" throws and aborts the whole
		                		// load with false.
		                		int temp_num = Integer.parseInt(parser.getText());
		                    	m_data.setSex(temp_num);
		                	}catch(Exception e){
		                		return false;
		                	}		                
		                }else if(mode.equals(LAT)){
		                	try{
		                		double temp_dou = Double.parseDouble(parser.getText());
		                		m_data.setLat(temp_dou);	
		                	}catch(Exception e){
		                		return false;
		                	}		                	
		                }else if(mode.equals(LON)){
		                	try{
		                		double temp_dou = Double.parseDouble(parser.getText());
		                		m_data.setLon(temp_dou);	
		                	}catch(Exception e){
		                		return false;
		                	}		                		                	
		                }
		                
		                break;
		                
		            case XmlPullParser.END_TAG:
		            	mode = NONE;
		            	// Only a closing item tag commits the record; resetting m_data to null
		            	// stops a repeated closing tag from adding it twice.
		            	if(parser.getName().equals("item") == true){
		            		if(m_data != null){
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
			httpURLCon.disconnect();
		}
		
	    // Reached when the parse block threw; the finally clause disconnects on both paths.
	    return false;
    }
    
    private void fill_ListData(){
    	// The "more" row counts as content, so a list holding only that row does not show the
    	// empty layout.
    	if(m_FriendList.size() == 0){
    		findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);
    	}else{
			findViewById(R.id.emptyLayout).setVisibility(View.GONE);
    	}  	
    }
    
    /**
     * Builds a new adapter over m_FriendList itself, so later pages only need
     * notifyDataSetChanged; it is called only for page 0 loads.
     */
    private void setAdapter(){
        mListView = (ListView) findViewById(R.id.listCont);
        mListView.setItemsCanFocus(false);
		mListView.setCacheColorHint(0);
        adapter = new FriendListAdapter(this);
        adapter.setListItems(m_FriendList);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                FriendListFieldData m_data = m_FriendList.get(position);
    			// The "more" row loads the next page, and LoadingFriend removes it before
    			// appending the new items.
    			if(m_data.isMoreBtn()){
                    pageIndex++;
                    new LoadingFriend().execute();
    			}else{		        	
					String uno = m_FriendList.get(position).getUno();
					gotoFriendDetail(uno);
    			}    			
    		}
        });        
    }
    
	private void gotoFriendDetail(String uno){
		
		try{
			Intent intent = new Intent(NeighFriendListActivity.this, PersonProfileActivity.class);
			// A null or non-numeric uno throws here; the catch swallows it and no profile opens.
			intent.putExtra("uno", Integer.parseInt(uno));
			intent.putExtra("masterUno", mUno);
			startActivityForResult(intent, REFRESH);
			overridePendingTransition(0, 0);
		}catch(Exception e) {}
	}    
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean bReturnValue = false;
        switch (keyCode) {

        case KeyEvent.KEYCODE_BACK:

            // Back is consumed and closes the screen at once.
            bReturnValue = true;
            finish();
            break;

        default:
            bReturnValue = super.onKeyDown(keyCode, event);
        }
        return bReturnValue;
    } 
        
	public void onDestroy()
	{
		super.onDestroy();		

		// Bitmaps are recycled to free their memory, and each item's reference is cleared so no
		// row keeps a recycled bitmap.
		for (Iterator<FriendListFieldData> iterator = m_FriendList.iterator(); iterator.hasNext();) {
			FriendListFieldData item = iterator.next();
			if(item.getImgBitmap() != null){
				item.getImgBitmap().recycle();
				item.setImgBitmap(null);
			}
	    }
		
		removeVariables();
	}
	
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Any screen returning RESULT_OK triggers a full reload, whatever the request code.
        if ( resultCode == Activity.RESULT_OK ) {
        	// The reload starts again from the first page, and photo loading from the first row,
        	// because it replaces the list.
        	pageIndex = 0;
        	photoLoadingCnt = 0;
        	new LoadingFriend().execute();
        }
    }	
	    
    /**
     * Empties the displayed rows; used for page-0 reloads and on destroy.
     */
    public void removeVariables(){
    
		if(m_FriendList.size() > 0){
			m_FriendList.clear();
		}
    }
    
    /**
     * Configures the shared Weibo instance with the app key, secret and redirect, then opens its
     * authorization dialog with AuthDialogListener1 as callback.
     */
    private void getFindBySina()
    {
		mWeibo = Weibo.getInstance();
		mWeibo.setupConsumerConfig(SINA_CONSUMER_KEY, SINA_CONSUMER_SECRET);
		
		mWeibo.setRedirectUrl("http://www.sina.com");

		mWeibo.authorize(this, new AuthDialogListener1());
    }
    /**
     * Receives the authorization result. onComplete builds a token from the returned bundle,
     * fetches one page of followed accounts (count 50, cursor 0), joins their names with commas
     * and opens FindFriendListActivity with findmode 1 and the names as id. If the response is not
     * JSON, jsObject stays null and the outer catch ends the method without opening the search
     * screen.
     */
    class AuthDialogListener1 implements WeiboDialogListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String uid = values.getString("uid");         
            
			AccessToken accessToken = new AccessToken(token,
					SINA_CONSUMER_SECRET);
			accessToken.setExpiresTime(expires_in);
			try {

				Weibo.getInstance().setAccessToken(accessToken);
				Weibo weibo = Weibo.getInstance();
				
					String url = Weibo.SERVER + "friendships/friends.json";
					WeiboParameters bundle = new WeiboParameters();
					bundle.add("uid", uid);
					bundle.add("access_token", token);
					// Only the first 50 followed accounts are requested.
					bundle.add("count", "50");
					bundle.add("cursor", "0");
					String rlt = weibo.request(NeighFriendListActivity.this, url, 
							bundle, "GET", accessToken);
	                
                    JSONObject jsObject = null;
					try {
						jsObject = new JSONObject(rlt);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					StringBuilder str = new StringBuilder();
					String names = "";
					try {
						JSONArray array = jsObject.getJSONArray("users");
						if(array.length() > 0){
							for (int i = 0;i<array.length();i++){
								JSONObject item = array.getJSONObject(i);
								String name =  item.getString("name");
								// Commas go only between names: "a", "b", "c" give "a,b,c"; an
								// empty array leaves names empty, and the search still opens.
								if(i == 0){
									names = names + name;
								}else{
									names = names + "," + name;
								}								
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}					

   	 					Intent intent = new Intent(NeighFriendListActivity.this, FindFriendListActivity.class);
   	 					intent.putExtra("findmode", 1);
   	 					intent.putExtra("id", names);
   	 					startActivityForResult(intent, REFRESH);				
                
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onError(DialogError e) {
			// The remaining callbacks only show a toast; no search is started.
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}
		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
    
	/**
	 * Fetches the image of row photoLoadingCnt, then onPostExecute refreshes the rows and starts
	 * the next task, so images load one at a time. Rows without an image path, including the
	 * "more" row, download nothing; any exception is swallowed and the chain still advances.
	 */
	private class LoadingFriendPhoto extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {	
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try{
				if(m_FriendList.size() > 0){
					if((m_FriendList.size() > photoLoadingCnt) && (m_FriendList.get(photoLoadingCnt) != null) 
																	&& !m_FriendList.get(photoLoadingCnt).getImgpath().equals("")
																	&& m_FriendList.get(photoLoadingCnt).getImgpath() != null){
																		
						Bitmap bitmap = GlobalState.downloadImage(m_FriendList.get(photoLoadingCnt).getImgpath());
						// The size is checked again because the UI thread can shrink the list
						// during the download.
						if((bitmap != null) && (m_FriendList.size() > photoLoadingCnt)) {
							m_FriendList.get(photoLoadingCnt).setImgBitmap(bitmap);
						}
					}
				}		    		    									
			}catch(Exception e) {}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			adapter.notifyDataSetChanged();
			
			// With 3 rows, indexes 0, 1 and 2 are fetched; the count then reaches 3, the next run
			// finds no row 3, and 3 < 3 ends the chain.
			if(photoLoadingCnt < m_FriendList.size()){
				photoLoadingCnt++;
					new LoadingFriendPhoto().execute();
			}
		}

		@Override
		protected void onCancelled() {}
	}    
    
	/**
	 * Shows a loading dialog, fetches one page off the UI thread and merges it on the UI thread.
	 */
	private class LoadingFriend extends AsyncTask<Void, Void, Void> {
		boolean mLoaded = false;

		protected void onPreExecute() {	
			mLoadingProgress = new LoadingDialog(NeighFriendListActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();		
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A fresh list keeps items of an earlier run from being appended a second time.
			m_LoadedList = new ArrayList<FriendListFieldData>();
		    try {
				// An IOException leaves mLoaded false, so onPostExecute shows the connection error
				// toast; items parsed before a failure are still added.
				mLoaded = getFriends();
			} catch (IOException e) {}						
						
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {    		
			// A page-0 load replaces everything shown.
			if(pageIndex == 0){
				removeVariables();
			}			
						
			// Drop the trailing "more" placeholder before adding, so the next page's items
			// follow the real entries and no stale button is left in the middle.
			if(m_FriendList.size() > 0){
   				FriendListFieldData m_data;
    			m_data = m_FriendList.get(m_FriendList.size()-1);
    			if(m_data.isMoreBtn()){
    				m_FriendList.remove(m_FriendList.size()-1);
    			}    			    			
    		}
			// Keeps the photo index inside the list after the "more" row is removed, so the next
			// chain starts at the first new row: 20 rows plus "more" leave the index at 21, and it
			// is clamped to 20.
			if(photoLoadingCnt > m_FriendList.size()){
				photoLoadingCnt = m_FriendList.size();
			}
			m_FriendList.addAll(m_LoadedList);
			if(!mLoaded){
				Toast.makeText(getApplicationContext(), R.string.strConnectError, Toast.LENGTH_LONG).show();
			}
			
	        // Adds "more" only while every page was full: with a page size of 10 and pageIndex 1,
	        // 20 rows add it and 17 do not.
	        if(m_FriendList.size() == (GlobalState.LIST_FINDCP_CNT * (pageIndex + 1))){
	    		FriendListFieldData m_data = new FriendListFieldData();
	    		m_data.setMoreBtn(true);	    			
	    		m_FriendList.add(m_data);
	    	}	        		    	
	    	
	    	// The first page binds a new adapter; later pages only notify the existing one.
	    	if(pageIndex == 0){
		        fill_ListData();
				setAdapter();
	    	}else{
	    		adapter.notifyDataSetChanged();
	    	}    
	    	// Starts a new photo chain at photoLoadingCnt for the merged rows.
	    	new LoadingFriendPhoto().execute();
			
	    	if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();            	
		}

		@Override
		protected void onCancelled() {
			// A cancelled load only closes the loading dialog; the list is left as it was.
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) 
				mLoadingProgress.dismiss();    			
		}
	}
}
