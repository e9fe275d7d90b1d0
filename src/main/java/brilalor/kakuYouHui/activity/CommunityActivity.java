/*
 * Runs the community screen, which has four tabs: recent reviews, favourites, nearby places with
 * reviews, and nearby users on a Baidu map. A tab click, the refresh button or onResume first
 * calls changeContentLayout to empty that tab's list and reset its paging counters, then starts
 * the matching Loading task. That task posts form parameters to a server URL, parses the XML reply
 * with a pull parser into row objects, appends them to the tab's list on the UI thread and
 * rebuilds the adapter. A chained photo task then downloads one thumbnail per run, stepping a
 * per-tab index field through the list. Paging uses per-tab pgindex and loadDataCnt fields and a
 * synthetic "more" row at the end of the list. Push-notification extras on the launch intent or on
 * a later intent are routed to other screens by showPushMsg.
 */
package brilalor.kakuYouHui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;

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
import brilalor.kakuYouHui.list.FriendListFieldData;
import brilalor.kakuYouHui.list.ReviewListAdapter;
import brilalor.kakuYouHui.list.ReviewListFieldData;
import brilalor.kakuYouHui.list.ReviewLocaleListAdapter;
import brilalor.kakuYouHui.list.ReviewLocaleListFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 커뮤니티 화면 액티비티
 * 
 */
public class CommunityActivity extends MapActivity implements View.OnClickListener{
	/**
	 * XML element names matched against the current tag in the parsers below; each maps one
	 * element's text to a setter on a row object.
	 */
	private static final String UNO = "uno";
	private static final String UID = "uid";
	private static final String UNAME = "uname";
	private static final String IMGPATH = "imgpath";
	private static final String GOODCNT = "goodcnt";
	private static final String VISITCNT = "visitcnt";
	private static final String MEMOCNT = "memocnt";
	/**
	 * Tab identifiers kept in showMode. RECENT and FAVOR are also sent as the "ord" parameter of
	 * the review-list request.
	 */
	static final int RECENT = 0;
	static final int FAVOR = 1;
	static final int LOCALE = 2;
	static final int NEIGH = 3;
	
	/**
	 * Name of the XML element whose start tag was read most recently. TEXT events use it to pick a
	 * field, and each end tag resets it to NONE. All four parsers share this one field.
	 */
	private String mode;
	/**
	 * List views are looked up again on every load; these fields only keep the latest reference.
	 */
	ListView mListViewRecent;
	ListView mListViewFavor;
	ListView mListViewLocale;

	GlobalState global;
	/**
	 * Current tab; onResume and the refresh button use it to decide which loader to run.
	 */
	int showMode;
	
	//맵 관련 정보 시작
	static MapView mMapView = null;
	static View mPopView = null;
	/**
	 * Baidu's device-location layer. It is enabled in onCreate and onResume and disabled in
	 * onPause, and showMapInfo uses it only when it has a fix.
	 */
	MyLocationOverlay mLocationOverlay = null;
	/**
	 * Saved position as integer microdegrees, read from preferences by reloadMyPosition.
	 * getLocale, MyOverlay and the map-framing methods read it.
	 */
	GeoPoint curMySpot = null;
	private static final String UIMGPATH = "uimgpath";
	private static final String CNAME = "cname";
	private static final String CTYPE = "ctype";

	private static final String COMIDX = "comidx";
	private static final String COMTITLE = "comtitle";
	private static final String REGDATE = "regdate";
	private static final String CPTYPE = "type";
	private static final String STAR = "star";
	private static final String COMPANYNO = "companyno";
	private static final String COMPANY = "company";
	private static final String ADDRESS = "address";
	private static final String DISTANCE = "distance";
	private static final String THUMB = "thumb";
	/**
	 * Placeholder for mode between elements, so that whitespace text after an end tag matches no
	 * field name.
	 */
	private static final String NONE = "none";
	/**
	 * The place-list reply carries its review count under this tag; getLocale stores it with
	 * setReviewcnt.
	 */
	private static final String NOTICECNT = "noticecnt";
	//LBS
	private static final String LAT = "lat";
	private static final String LON = "lon";
	private static final String FRITOCNT = "fritocnt";
	private static final String FRIFROMCNT = "frifromcnt";
	private static final String STAMPCNT = "stampcnt";
	private static final String SEX = "sex";
	private static final String MEMO = "memo";
	//맵 관련 정보 끝
	
	//최근 플레이팅 그룹
	List<ReviewListFieldData> m_contList_recent = new ArrayList<ReviewListFieldData>();
	/**
	 * Created again after every load; the photo tasks call notifyDataSetChanged on whichever
	 * instance is current.
	 */
	ReviewListAdapter adapter_recent;
	/**
	 * Index of the next row whose thumbnail LoadingRecentPhoto downloads. It goes back to 0 after
	 * each list load.
	 */
	int photoLoadingCnt_recent = 0;
	/**
	 * Zero-based page number sent to the server. It is reset to 0 by changeContentLayout and
	 * incremented each time the "more" row is tapped.
	 */
	int pgindex_recent = 0;
	int loadDataCnt_recent = 0;	//이번 호출에서 읽어온 개수, 0이면 더보기 버튼을 보여주지 않는다.
	
	//즐겨찾기 그룹
	List<ReviewListFieldData> m_contList_favor = new ArrayList<ReviewListFieldData>();
	ReviewListAdapter adapter_favor;
	/**
	 * Index of the next favourite row whose thumbnail is fetched; works like
	 * photoLoadingCnt_recent.
	 */
	int photoLoadingCnt_favor = 0;
	/**
	 * Page number for the favourites request; reset and incremented the same way as
	 * pgindex_recent.
	 */
	int pgindex_favor = 0;
	int loadDataCnt_favor = 0;	//이번 호출에서 읽어온 개수, 0이면 더보기 버튼을 보여주지 않는다.
	
	//추천 친구 개수
	int mCommFriends = 0;
	
	//지역 추천 그룹
	List<ReviewLocaleListFieldData> m_contList_locale = new ArrayList<ReviewLocaleListFieldData>();
	ReviewLocaleListAdapter adapter_locale;
	/**
	 * Index of the next place row whose thumbnail is fetched.
	 */
	int photoLoadingCnt_locale = 0;
	/**
	 * Page number for the nearby-places request.
	 */
	int pgindex_locale = 0;
	int loadDataCnt_locale = 0;	//이번 호출에서 읽어온 개수, 0이면 더보기 버튼을 보여주지 않는다.
	
	//Map
	//이웃 그룹
	List<FriendListFieldData> m_contList_neigh = new ArrayList<FriendListFieldData>();
	/**
	 * Index of the next neighbour whose avatar LoadingNeighPhoto downloads. The neighbour tab has
	 * no paging, so it has no pgindex or loadDataCnt fields.
	 */
	int photoLoadingCnt_neigh = 0;

	/**
	 * One dialog slot shared by all four list loaders. Each loader dismisses any dialog still
	 * showing before it stores and shows its own.
	 */
	LoadingDialog mLoadingProgress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community);
		
		// Replaces the process-wide default handler for uncaught exceptions with one built around
		// this activity.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));		
		
		global = (GlobalState) this.getApplication();
		// Publishes this instance through a static field of GlobalState so that code outside the
		// activity can reach it.
		GlobalState.community = this;
		
		// curMySpot has to be set before any loader runs, because getLocale reads its coordinates
		// without a null check.
		reloadMyPosition();
		
		mode = NONE;
		
		showMode = RECENT;
		findViewById(R.id.btnSubRecent).setOnClickListener(onTabClickListener);
		findViewById(R.id.btnSubFavor).setOnClickListener(onTabClickListener);
		findViewById(R.id.btnSubLocale).setOnClickListener(onTabClickListener);
		findViewById(R.id.btnSubNeigh).setOnClickListener(onTabClickListener);
		// A disabled tab button is how the selected tab is shown; see setTabBtnSelected.
		setTabBtnSelected(R.id.btnSubRecent);

		findViewById(R.id.btnPopular).setOnClickListener(this);
		findViewById(R.id.btnFind).setOnClickListener(this);
		findViewById(R.id.btnMine).setOnClickListener(this);
		findViewById(R.id.btnLocal).setOnClickListener(this);
		// Highlights this screen's button in the bottom bar. It gets no click listener, so tapping
		// it does nothing.
		findViewById(R.id.btnHelp).setSelected(true);
		// Writing a review requires a login; a logged-out user is sent to the login flow instead
		// of the editor.
		findViewById(R.id.btnWrite).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(GlobalState.checkLogin() == false){
					global.gotoLogin(CommunityActivity.this);
				}else{
					Intent intent = new Intent(CommunityActivity.this, ReviewWriteActivity.class);
					// Opens the editor in create mode with type 2; ReviewWriteActivity reads both
					// extras.
					intent.putExtra("type", 2);
					intent.putExtra("ismodify", false);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			}
		});
		
		// Refresh empties the current tab and loads it again from page 0, so any extra pages
		// loaded earlier are dropped.
		findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeContentLayout(showMode);	
				switch(showMode){
				case RECENT:
					new LoadingRecent().execute();
					break;
				case FAVOR:
					new LoadingFavor().execute();
					break;
				case LOCALE:
					new LoadingLocale().execute();
					break;
				case NEIGH:
					new LoadingNeigh().execute();
					break;
				}
			}
		});
		
		// The map manager lives in application state so that map screens share it. It is created
		// and initialised once and started on every onCreate.
		if (global.mBMapMan == null) {
			global.mBMapMan = new BMapManager(getApplication());
			global.mBMapMan.init(GlobalState.BAIDU_KEY, new GlobalState.MyGeneralListener());
		}
		global.mBMapMan.start();
		
		// 如果使用地图SDK，请初始化地图Activity
		super.initMapActivity(global.mBMapMan);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(false);
		mMapView.setDrawOverlayWhenZooming(true);
		// The popup is attached at the map centre with no geo point and stays hidden until a
		// marker tap gives it a position.
		mPopView = super.getLayoutInflater().inflate(R.layout.popview2, null);
		mMapView.addView(mPopView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.CENTER));
		mPopView.setVisibility(View.GONE);
		
        // 添加定位图层
        mLocationOverlay = new MyLocationOverlay(this, mMapView);
        // Location and compass run while the screen is visible; onPause turns them off and
        // onResume turns them on again.
        mLocationOverlay.enableMyLocation();
        mLocationOverlay.enableCompass();
        
        // Rereads the saved position and re-frames the map so it covers both this user and every
        // loaded neighbour. Any open popup is closed first.
        findViewById(R.id.btnMySpot).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				reloadMyPosition();
				if(curMySpot != null){
					mPopView.setVisibility(View.GONE);
					setMapRegionView_mine();
				}
			}
        });
        
        // Shows the nearby users as a list in a separate screen.
        findViewById(R.id.btnNeighList).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CommunityActivity.this, NeighFriendListActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});
		// A push notification that launched this activity carries its routing extras on the
		// starting intent.
		showPushMsg(getIntent());
	}//end onCreate
	
    /**
     * Stops location updates, the compass and the shared map manager while the screen is hidden.
     * The null check covers a manager that was never created.
     */
    @Override
    protected void onPause() {
    	if (global.mBMapMan != null) {
    		mLocationOverlay.disableMyLocation();
    		mLocationOverlay.disableCompass(); // 关闭指南针
    		global.mBMapMan.stop();
    	}
    	super.onPause();
    }
    
    /**
     * Handles intents delivered to the running instance, for example when it is brought to the
     * front, so their push extras are routed too.
     */
    @Override
    public void onNewIntent(Intent intent){
    	super.onNewIntent(intent);
    	showPushMsg(intent);
    }
    
    /**
     * Picks a target screen from the push extras, checked in this order. Type 5 opens MineActivity
     * in profile mode and finishes this screen. Types 6, 7 and 8 open RecomFriendListActivity, but
     * only when logged in (uno > 0). Otherwise the extras "url", "id" or "companyId" choose the
     * target, and with none of them nothing happens. For example, type 3 with id 42 opens
     * ReviewDetailActivity with reviewno 42 and type 3.
     */
    private void showPushMsg(Intent pintent){
    	Intent intent = null;
    	
    	int type = pintent.getIntExtra("type", -1);
    	if(type == 5){
			// 마이페이지로 바로 들어간다
			intent = new Intent(this, MineActivity.class);
			intent.putExtra("myprofile", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
			return;
		}else if(type == 6){
			// When logged out, this branch leaves intent null and the null check below ends the
			// method without opening anything.
			if(GlobalState.uno > 0){
				intent = new Intent(this, RecomFriendListActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				return;
			}
		}else if(type == 7 || type == 8){
			if(GlobalState.uno > 0){
				intent = new Intent(this, RecomFriendListActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				return;
			}
		}else if(pintent.hasExtra("url")){
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", pintent.getStringExtra("url"));
		}else if(pintent.hasExtra("id")){
			// Type 3 treats id as a review number, and a missing or negative id opens nothing. Any
			// other type treats id as a banner number and passes it to PopularCpList even when it
			// is -1.
			if(type == 3){
				int id = pintent.getIntExtra("id", -1);
				if(id>=0){
					intent = new Intent(this, ReviewDetailActivity.class);
					intent.putExtra("reviewno", id);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}
			}else{
				int banerNo = pintent.getIntExtra("id", -1);
				intent = new Intent(this, PopularCpList.class);
				intent.putExtra("banerno", banerNo);
			}
			
		}else if(pintent.hasExtra("companyId")){
			intent = new Intent(this, DetailActivity.class);
			int no = 0;
			try{
				// companyId arrives as a string. A missing or non-numeric value is caught, and
				// DetailActivity then receives company number 0.
				no = Integer.parseInt(pintent.getStringExtra("companyId"));
			}catch(Exception e) {}
			intent.putExtra("companyno", no);
		}else{
			return;
		}
		// Reached when a type 6, 7 or 8 push arrives while logged out, or when a type-3 push has a
		// negative id.
		if(intent == null){
			return;
		}
		// The push type is forwarded so that the target screen can tell how it was opened.
		intent.putExtra("type", pintent.getIntExtra("type", -1));
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(0, 0);
    }

    /**
     * Restarts location and the map manager, then reloads the current tab from page 0 every time
     * the screen returns to the foreground. Coming back from a detail screen therefore refreshes
     * the list and drops any extra pages.
     */
    @Override
    protected void onResume() {
    	if (global.mBMapMan != null) {
    		mLocationOverlay.enableMyLocation();
    		mLocationOverlay.enableCompass(); // 打开指南针
    		global.mBMapMan.start();
    	}
    	super.onResume();
    	
    	// animation disable; 
    	overridePendingTransition(0, 0);
    	
    	changeContentLayout(showMode);
	    switch(showMode){
	    case RECENT:
	    	new LoadingRecent().execute();
	    	break;
	    case FAVOR:
	    	new LoadingFavor().execute();
	    	break;
	    case LOCALE:
	    	new LoadingLocale().execute();
			break;
	    case NEIGH:
	    	new LoadingNeigh().execute();
			break;
		}
    }
    
	/**
	 * 현재 저장된 내 위치를 가져온다.
	 */
	private void reloadMyPosition(){
		// Position is stored as integers in microdegrees. The defaults apply only when no position
		// has been saved yet.
		SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", MODE_PRIVATE);
		int lat_temp = pref.getInt("latitude", 24510000);
		int lon_temp = pref.getInt("longitude", 130680000);
		
		curMySpot = new GeoPoint(lat_temp, lon_temp);
	}
    
	/**
	 * Loads one page of recent reviews. It posts the page size, pgindex_recent and ord=RECENT to
	 * the review-list URL, and each item element becomes one ReviewListFieldData appended to page.
	 * Returns false when an integer field does not parse or the stream or parser fails. An
	 * IOException from opening the connection or its output stream propagates to the caller.
	 */
	private boolean getRecent(List<ReviewListFieldData> page)  throws IOException{
		// xml 파서 생성
		boolean getComplete = false;
		
		ReviewListFieldData m_data = null;
		
		URL url = new URL(GlobalState.XML_REVIEWLIST_URL);
		
		// Caching is disabled so every page is fetched fresh. doOutput is set because the
		// parameters go in the request body.
		HttpURLConnection httpURLCon = (HttpURLConnection)url.openConnection();
        httpURLCon.setDefaultUseCaches(false);
        httpURLCon.setDoInput(true);
        httpURLCon.setDoOutput(true);
        httpURLCon.setRequestMethod("GET");
        httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
		
        StringBuffer sb = new StringBuffer();
		// The body is a form string; for page 2 it reads "cpcnt=<page size>&pgindex=2&ord=0".
		sb.append("cpcnt").append("=").append(GlobalState.LIST_FINDCP_CNT).append("&");
		sb.append("pgindex").append("=").append(pgindex_recent).append("&");
		sb.append("ord").append("=").append(RECENT);
		
		// The body is written in UTF-8 and flushed before the reply is read, because
		// getInputStream sends the request.
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();
		
		try{
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			// A null encoding lets the parser take the encoding from the XML declaration or the
			// stream.
			parser.setInput(httpURLCon.getInputStream(), null);
			
			int parserEvent = parser.getEventType();
			
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// Remembering the open element lets the TEXT case know which field the
					// following text belongs to.
					mode = parser.getName();
					if(mode.equals("item")){
						// Each item element starts a new row, and the field setters below write
						// into it until the item's end tag.
						m_data = new ReviewListFieldData();
					}
					break;
				case XmlPullParser.TEXT:
					if(mode.equals(COMIDX)){
						int temp_num = 0;
						try{
							// Non-numeric text in a numeric field ends the parse with false. The
							// finally block still closes the writer and the connection.
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e) {
							return false;
						}
						m_data.setComidx(temp_num);
					}else if(mode.equals(COMTITLE)){
						String temp_text = parser.getText();
						m_data.setComtitle(temp_text);
					}else if(mode.equals(REGDATE)){
						String temp_text = parser.getText();
						m_data.setRegdate(temp_text);
					}else if(mode.equals(CPTYPE)){
						int temp_num = 0;
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e) {
							return false;
						}
						m_data.setType(temp_num);
					}else if(mode.equals(GOODCNT)){
						int temp_num = 0;
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e) {
							return false;
						}
						m_data.setGoodcnt(temp_num);
					}else if(mode.equals(VISITCNT)){
						int temp_num = 0;
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e) {
							return false;
						}
						m_data.setVisitcnt(temp_num);
					}else if(mode.equals(MEMOCNT)){
						int temp_num = 0;
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e) {
							return false;
						}
						m_data.setMemocnt(temp_num);
					}else if(mode.equals(UNAME)){
						String temp_text = parser.getText();
						m_data.setUname(temp_text);
					}else if(mode.equals(UIMGPATH)){
						String temp_text = parser.getText();
						m_data.setUimgpath(temp_text);
					}else if(mode.equals(CNAME)){
						String temp_text = parser.getText();
						m_data.setCname(temp_text);
					}else if(mode.equals(CTYPE)){
						int temp_num = 0;
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e) {
							return false;
						}
						m_data.setCtype(temp_num);
					}
					break;
				case XmlPullParser.END_TAG:
					// Resetting mode here matters: otherwise the whitespace between elements would
					// be parsed as the previous field's value and fail the integer parse.
					mode = NONE;
					if(parser.getName().equals("item")){
						// The row is added to the caller's page list rather than to
						// m_contList_recent. LoadingRecent merges it on the UI thread.
						page.add(m_data);
						m_data = null;
						// Counts the rows from this request only; the count was reset before the
						// request. A zero count stops LoadingRecent from adding a "more" row.
						loadDataCnt_recent++;
					}
					break;
				}
				parserEvent = parser.next();
			}
			getComplete = true;
		}catch (Exception e){
			getComplete = false;
		}finally{
			pw.close();
			httpURLCon.disconnect();
		}
		
		return getComplete;
	}

	/**
	 * Fetches up to 1000 recommended users near the saved position (schtype=invitesms) and counts
	 * the item elements into mCommFriends. Only the first uid is kept, as one header row whose
	 * comidx is -1 and whose uname is that uid. For example, a reply with three items sets
	 * mCommFriends to 3 and adds one row.
	 */
	private boolean getRecentRecomm(List<ReviewListFieldData> page) throws IOException {
		boolean getComplete = false;
		boolean isFirst = false;
		// Reset before each request so the count reflects only this reply, even when the request
		// fails partway.
		mCommFriends = 0;
		
		SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", MODE_PRIVATE);
		int lat_temp = pref.getInt("latitude", 24510000);
		int lon_temp = pref.getInt("longitude", 130680000);
		
		// Converts integer microdegrees to decimal degrees, for example 37123456 to 37.123456.
		double d_lat = ((double)lat_temp)/1E6;
		double d_lon = ((double)lon_temp)/1E6;
		
		URL url = new URL(GlobalState.XML_USERFIND_URL);
		HttpURLConnection httpURLCon = (HttpURLConnection)url.openConnection();
        httpURLCon.setDefaultUseCaches(false);
        httpURLCon.setDoInput(true);
        httpURLCon.setDoOutput(true);
        httpURLCon.setRequestMethod("GET");
        httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
		
        StringBuffer sb = new StringBuffer();
		// A fixed page size of 1000 from page 0, so one request returns the full count.
		sb.append("cpcnt").append("=").append(1000).append("&");
		sb.append("pgindex").append("=").append(0).append("&");
		sb.append("lat").append("=").append(String.valueOf(d_lat)).append("&");
		sb.append("lon").append("=").append(String.valueOf(d_lon)).append("&");
		sb.append("uno").append("=").append(GlobalState.uno).append("&");
		sb.append("schtype").append("=").append("invitesms");
		
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();
		
		try{
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(httpURLCon.getInputStream(), null);
			int parserEvent = parser.getEventType();
			
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					mode = parser.getName();
					if(mode.equals("item")){
						mCommFriends++;
					}
					break;
				case XmlPullParser.TEXT:
					if(mode.equals(UID)){
						// isFirst limits the header to one row, however many uid elements follow.
						if(!isFirst){
							String temp_text = parser.getText();
							ReviewListFieldData data = new ReviewListFieldData();
							data.setUname(temp_text);
							// comidx -1 marks this row as the recommendation header. LoadingRecent
							// checks for it to show a badge, adjust the paging check and route
							// clicks.
							data.setComidx(-1);
							page.add(data);
							isFirst = true;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					mode = NONE;
					break;
				}
				parserEvent = parser.next();
			}
			getComplete = true;
		}catch (Exception e){
			getComplete = false;
		}finally{
			pw.close();
			httpURLCon.disconnect();
		}
		
		return getComplete;
	}
	
	/**
	 * Same request and parse as getRecent, but with pgindex_favor and ord=FAVOR; rows found are
	 * counted in loadDataCnt_favor.
	 */
	private boolean getFavor(List<ReviewListFieldData> page)  throws IOException{
		// xml 파서 생성
		boolean getComplete = false;
		
		ReviewListFieldData m_data = null;
		
		URL url = new URL(GlobalState.XML_REVIEWLIST_URL);
		
		HttpURLConnection httpURLCon = (HttpURLConnection)url.openConnection();
        httpURLCon.setDefaultUseCaches(false);
        httpURLCon.setDoInput(true);
        httpURLCon.setDoOutput(true);
        httpURLCon.setRequestMethod("GET");
        httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
		
        StringBuffer sb = new StringBuffer();
		sb.append("cpcnt").append("=").append(GlobalState.LIST_FINDCP_CNT).append("&");
		// Asks the server for the page that the favourites tab's "more" row last advanced to.
		sb.append("pgindex").append("=").append(pgindex_favor).append("&");
		sb.append("ord").append("=").append(FAVOR);
		
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();
		
		try{
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(httpURLCon.getInputStream(), null);
			
			int parserEvent = parser.getEventType();
			
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					mode = parser.getName();
					if(mode.equals("item")){
						m_data = new ReviewListFieldData();
					}
					break;
				case XmlPullParser.TEXT:
					if(mode.equals(COMIDX)){
						int temp_num = 0;
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e) {
							return false;
						}
						m_data.setComidx(temp_num);
					}else if(mode.equals(COMTITLE)){
						String temp_text = parser.getText();
						m_data.setComtitle(temp_text);
					}else if(mode.equals(REGDATE)){
						String temp_text = parser.getText();
						m_data.setRegdate(temp_text);
					}else if(mode.equals(CPTYPE)){
						int temp_num = 0;
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e) {
							return false;
						}
						m_data.setType(temp_num);
					}else if(mode.equals(GOODCNT)){
						int temp_num = 0;
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e) {
							return false;
						}
						m_data.setGoodcnt(temp_num);
					}else if(mode.equals(VISITCNT)){
						int temp_num = 0;
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e) {
							return false;
						}
						m_data.setVisitcnt(temp_num);
					}else if(mode.equals(MEMOCNT)){
						int temp_num = 0;
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e) {
							return false;
						}
						m_data.setMemocnt(temp_num);
					}else if(mode.equals(UNAME)){
						String temp_text = parser.getText();
						m_data.setUname(temp_text);
					}else if(mode.equals(UIMGPATH)){
						String temp_text = parser.getText();
						m_data.setUimgpath(temp_text);
					}else if(mode.equals(CNAME)){
						String temp_text = parser.getText();
						m_data.setCname(temp_text);
					}else if(mode.equals(CTYPE)){
						int temp_num = 0;
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e) {
							return false;
						}
						m_data.setCtype(temp_num);
					}
					break;
				case XmlPullParser.END_TAG:
					mode = NONE;
					if(parser.getName().equals("item")){
						page.add(m_data);
						m_data = null;
						loadDataCnt_favor++;
					}
					break;
				}
				parserEvent = parser.next();
			}
			getComplete = true;
		}catch (Exception e){
			getComplete = false;
		}finally{
			pw.close();
			httpURLCon.disconnect();
		}
		
		return getComplete;
	}
	
	/**
	 * Loads one page of places near curMySpot that have reviews (isreview=true) from the
	 * place-search URL. Each item becomes a ReviewLocaleListFieldData. The notice count goes into
	 * reviewcnt and the thumbnail name into imgname, which LoadingLocalePhoto later downloads.
	 */
	private boolean getLocale(List<ReviewLocaleListFieldData> page)  throws IOException{
		// xml 파서 생성
		boolean getComplete = false;
		
		ReviewLocaleListFieldData m_data = null;
		
		URL url = new URL(GlobalState.XML_FINDCP_URL);
		
		HttpURLConnection httpURLCon = (HttpURLConnection)url.openConnection();
        httpURLCon.setDefaultUseCaches(false);
        httpURLCon.setDoInput(true);
        httpURLCon.setDoOutput(true);
        httpURLCon.setRequestMethod("GET");
        httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
		
        StringBuffer sb = new StringBuffer();
		sb.append("cpcnt").append("=").append(GlobalState.LIST_FINDCP_CNT).append("&");
		sb.append("pgindex").append("=").append(pgindex_locale).append("&");
		// curMySpot must be non-null here; it is set in onCreate and cleared only in onDestroy.
		// Coordinates are sent in degrees.
		sb.append("mineLatitude").append("=").append(((double)curMySpot.getLatitudeE6())/1E6).append("&");
		sb.append("mineLongitude").append("=").append(((double)curMySpot.getLongitudeE6())/1E6).append("&");
		sb.append("isreview").append("=").append(true);
		
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();
		
		try{
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(httpURLCon.getInputStream(), null);
			
			int parserEvent = parser.getEventType();
			
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					mode = parser.getName();
					if(mode.equals("item")){
						m_data = new ReviewLocaleListFieldData();
					}
					break;
				case XmlPullParser.TEXT:
					// Integer fields (company number, type, star, notice count) fail the whole
					// page on bad text, the same way as in getRecent.
					if(mode.equals(COMPANYNO)){
						int temp_num = 0;
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e) {
							return false;
						}
						m_data.setCompanyno(temp_num);
					}else if(mode.equals(COMPANY)){
						String temp_text = parser.getText();
						m_data.setCompanyname(temp_text);
					}else if(mode.equals(ADDRESS)){
						String temp_text = parser.getText();
						m_data.setAddress(temp_text);
					}else if(mode.equals(DISTANCE)){
						String temp_text = parser.getText();
						m_data.setDistance(temp_text);
					}else if(mode.equals(THUMB)){
						String temp_text = parser.getText();
						m_data.setImgname(temp_text);
					}else if(mode.equals(CPTYPE)){
						int temp_num = 0;
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e) {
							return false;
						}
						m_data.setCptype(temp_num);
					}else if(mode.equals(STAR)){
						int temp_num = 0;
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e) {
							return false;
						}
						m_data.setStar(temp_num);
					}else if(mode.equals(NOTICECNT)){
						int temp_num = 0;
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e) {
							return false;
						}
						m_data.setReviewcnt(temp_num);
					}
					break;
				case XmlPullParser.END_TAG:
					mode = NONE;
					if(parser.getName().equals("item")){
						page.add(m_data);
						m_data = null;
						loadDataCnt_locale++;
					}
					break;
				}
				parserEvent = parser.next();
			}
			getComplete = true;
		}catch (Exception e){
			getComplete = false;
		}finally{
			pw.close();
			httpURLCon.disconnect();
		}
		
		return getComplete;
	}
	
	// 이웃리스트 가져온다.
	private boolean getNeigh()  throws IOException{
		// xml 파서 생성
		boolean getComplete = false;
		// Fetches one page of nearby users from the user-search URL (schtype=locale) for the saved
		// position. Each item is appended directly to m_contList_neigh, so
		// changeContentLayout(NEIGH) has to empty that list first. Rows added before a failure
		// stay in the list.
		FriendListFieldData m_data = null;
		
		SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", MODE_PRIVATE);
		int lat_temp = pref.getInt("latitude", 24510000);
		int lon_temp = pref.getInt("longitude", 130680000);
		
		double d_lat = ((double)lat_temp)/1E6;
		double d_lon = ((double)lon_temp)/1E6;
		
		URL url = new URL(GlobalState.XML_USERFIND_URL);
		HttpURLConnection httpURLCon = (HttpURLConnection)url.openConnection();
        httpURLCon.setDefaultUseCaches(false);
        httpURLCon.setDoInput(true);
        httpURLCon.setDoOutput(true);
        httpURLCon.setRequestMethod("GET");
        httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
		
        StringBuffer sb = new StringBuffer();
		sb.append("cpcnt").append("=").append(GlobalState.LIST_FINDCP_CNT).append("&");
		// Always page 0; the map tab has no "more" row.
		sb.append("pgindex").append("=").append(String.valueOf(0)).append("&");
		sb.append("lat").append("=").append(String.valueOf(d_lat)).append("&");
		sb.append("lon").append("=").append(String.valueOf(d_lon)).append("&");
		sb.append("schtype").append("=").append("locale").append("&");
		sb.append("uno").append("=").append(String.valueOf(GlobalState.uno)).append("&");
		
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();
		
		try{
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(httpURLCon.getInputStream(), null);						
			int parserEvent = parser.getEventType();			
			
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					mode = parser.getName();
					if(mode.equals("item")){
						m_data = new FriendListFieldData();
					}
					break;
				case XmlPullParser.TEXT:
					if(mode.equals(UNO)){
						String temp_text = parser.getText();
						// The user number is kept as a string; gotoUserDetail parses it when the
						// popup is tapped.
						m_data.setUno(temp_text);
					}else if(mode.equals(UID)){
						String temp_text = parser.getText();
						m_data.setUid(temp_text);
					}else if(mode.equals(UNAME)){
						String temp_text = parser.getText();
						m_data.setUname(temp_text);
					}else if(mode.equals(IMGPATH)){
						String temp_text = parser.getText();
						m_data.setImgpath(temp_text);
					}else if(mode.equals(MEMO)){
						String temp_text = parser.getText();
						m_data.setMemo(temp_text);
					}else if(mode.equals(DISTANCE)){
						String temp_text = parser.getText();
						m_data.setDistance(temp_text);
					}else if(mode.equals(FRITOCNT)){
						String temp_text = parser.getText();
						m_data.setFritocnt(temp_text);
					}else if(mode.equals(FRIFROMCNT)){
						String temp_text = parser.getText();
						m_data.setFrifromcnt(temp_text);
					}else if(mode.equals(STAMPCNT)){
						String temp_text = parser.getText();
						m_data.setStampcnt(temp_text);
					}else if(mode.equals(SEX)){
						int temp_num = 0;
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e) {
							return false;
						}
						m_data.setSex(temp_num);
					}else if(mode.equals(LAT)){
						// Latitude and longitude arrive in decimal degrees; OverItemT and the
						// framing methods multiply them by 1E6.
						double temp_dou = 0;
						try{
							temp_dou = Double.parseDouble(parser.getText());
						}catch(Exception e) {
							return false;
						}
						m_data.setLat(temp_dou);
					}else if(mode.equals(LON)){
						double temp_dou = 0;
						try{
							temp_dou = Double.parseDouble(parser.getText());
						}catch(Exception e) {
							return false;
						}
						m_data.setLon(temp_dou);
					}
					break;
				case XmlPullParser.END_TAG:
					mode = NONE;
					// The null check skips an item end tag that had no matching start.
					if(parser.getName().equals("item") && m_data != null){
						m_contList_neigh.add(m_data);
						m_data = null;
					}
					break;
				}
				parserEvent = parser.next();
			}
			getComplete = true;
		}catch (Exception e){
			getComplete = false;
		}finally{
			pw.close();
			httpURLCon.disconnect();
		}
		
		return getComplete;
	}
	
	/**
	 * Hides all four content views, then empties the list for the chosen tab, resets its page, row
	 * count and photo index, and shows only that tab's view. Callers run it before starting a
	 * loader, so the loader asks for page 0 and appends to an empty list.
	 */
	private void changeContentLayout(int mode){
		findViewById(R.id.listContRecent).setVisibility(View.GONE);
		findViewById(R.id.listContFavor).setVisibility(View.GONE);
		findViewById(R.id.listContLocale).setVisibility(View.GONE);
		findViewById(R.id.bmapView).setVisibility(View.GONE);
		switch(mode){
		case RECENT:
			//최근 플레이팅 그룹 메인 데이타 초기화
			if(m_contList_recent.size() > 0){
				m_contList_recent.clear();
			}
			// The existing adapter is told the list is empty now; otherwise the ListView would
			// keep a stale count until the new adapter is set.
			if(adapter_recent != null){
				adapter_recent.notifyDataSetChanged();
			}
			pgindex_recent = 0;
			loadDataCnt_recent = 0;
			photoLoadingCnt_recent = 0;
			findViewById(R.id.listContRecent).setVisibility(View.VISIBLE);
			break;
		case FAVOR:
			//즐겨찾기 그룹 메인 데이타 초기화
			if(m_contList_favor.size() > 0){
				m_contList_favor.clear();
			}
			if(adapter_favor != null){
				adapter_favor.notifyDataSetChanged();
			}
			pgindex_favor = 0;
			loadDataCnt_favor = 0;
			photoLoadingCnt_favor = 0;
			findViewById(R.id.listContFavor).setVisibility(View.VISIBLE);
			break;
		case LOCALE:
			//지역 추천 그룹 메인 데이타 초기화
			if(m_contList_locale.size() > 0){
				m_contList_locale.clear();
			}
			if(adapter_locale != null){
				adapter_locale.notifyDataSetChanged();
			}
			pgindex_locale = 0;
			loadDataCnt_locale = 0;
			photoLoadingCnt_locale = 0;
			findViewById(R.id.listContLocale).setVisibility(View.VISIBLE);
			break;
		case NEIGH:
			//이웃 추천 그룹 메인 데이타 초기화
			if(m_contList_neigh.size() > 0){
				m_contList_neigh.clear();
			}
			photoLoadingCnt_neigh = 0;
			// The neighbour tab shows the map instead of a list. Markers are redrawn in
			// showMapInfo once loading ends.
			findViewById(R.id.bmapView).setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * 게시판 4종 탭 컨트롤
	 * @param viewid - tab
	 */
	private void setTabBtnSelected(int viewid){
		// Enables all four tab buttons and then disables the chosen one. This marks it as selected
		// and ignores further taps on it.
		findViewById(R.id.btnSubRecent).setEnabled(true);
		findViewById(R.id.btnSubFavor).setEnabled(true);
		findViewById(R.id.btnSubLocale).setEnabled(true);
		findViewById(R.id.btnSubNeigh).setEnabled(true);
		findViewById(viewid).setEnabled(false);	
	}
	
	/**
	 * Switches tabs. Each branch stores the mode, resets that tab's data and view, and starts its
	 * loader from page 0.
	 */
	public View.OnClickListener onTabClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			setTabBtnSelected(v.getId());
		    switch(v.getId()){
		    case R.id.btnSubRecent:
		    	showMode = RECENT;
		    	changeContentLayout(showMode);
		    	new LoadingRecent().execute();
		    	break;
		    case R.id.btnSubFavor:
		    	showMode = FAVOR;
		    	changeContentLayout(showMode);
		    	new LoadingFavor().execute();
		    	break;
		    case R.id.btnSubLocale:
		    	showMode = LOCALE;
		    	changeContentLayout(showMode);
		    	new LoadingLocale().execute();
		    	break;
		    case R.id.btnSubNeigh:
		    	showMode = NEIGH;
		    	changeContentLayout(showMode);
		    	new LoadingNeigh().execute();
		    	break;
		    }
		}//end onClick
	}; 
	
	/**
	 * Bottom-bar navigation. It opens the chosen top-level screen with no animation and finishes
	 * this one. Only the four buttons registered in onCreate use this listener.
	 */
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()){
		case R.id.btnPopular:
			intent = new Intent(this, PopularActivity.class);
			break;
		case R.id.btnFind:
			intent = new Intent(this, FindActivity.class);
			break;
		case R.id.btnLocal:
			intent = new Intent(this, LocalActivity.class);
			break;
		case R.id.btnMine:
			intent = new Intent(this, MineActivity.class);
			break;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}
	
	public void removeVariables(){
		
	}
	
	/**
	 * 하드웨어 back키를 처리한다.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){  

		// Back is consumed and handed to GlobalState.finishApp instead of just closing this
		// screen; other keys get the default handling.
		boolean result;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			global.finishApp(this);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	/**
	 * 이미지 뷰 리소스 해제 및 변수초기화
	 */
	@Override
    public void onDestroy(){
		// Recycles every thumbnail and avatar bitmap held by the four lists, then empties the
		// lists. Rows keep no recycled bitmap because each reference is set to null afterwards.
		super.onDestroy();
		for(ReviewListFieldData item : m_contList_recent){
			if(item.getThumb() != null){
				item.getThumb().recycle();
				item.setThumb(null);
			}
		}
		for(ReviewLocaleListFieldData item : m_contList_locale){
			if(item.getThumb() != null){
				item.getThumb().recycle();
				item.setThumb(null);
			}
		}
		for(ReviewListFieldData item : m_contList_favor){
			if(item.getThumb() != null){
				item.getThumb().recycle();
				item.setThumb(null);
			}
		}
		for(FriendListFieldData item : m_contList_neigh){
			if(item.getImgBitmap() != null){
				item.getImgBitmap().recycle();
				item.setImgBitmap(null);
			}
		}
		if(m_contList_favor.size() > 0){
			m_contList_favor.clear();
		}
		if(m_contList_locale.size() > 0){
			m_contList_locale.clear();
		}
		if(m_contList_recent.size() > 0){
			m_contList_recent.clear();
		}
		if(m_contList_neigh.size() > 0){
			m_contList_neigh.clear();
		}
		curMySpot = null;
	}
	
	/** 
	 * 최신 플레이팅 리스트 로딩
	 *
	 */
	private class LoadingRecent extends AsyncTask<Void, Void, Void> {
		/**
		 * Set in the background when the request or the parse fails; read in onPostExecute on the
		 * UI thread.
		 */
		boolean mFailed = false;
		// Rows read in the background; onPostExecute moves them into m_contList_recent.
		List<ReviewListFieldData> mPage = new ArrayList<ReviewListFieldData>();
		
		@Override
		protected void onPreExecute() {
			// All four loaders share this one field. A dialog still showing from an earlier task is
			// dismissed first; each task then stores its own dialog here and, when it finishes,
			// dismisses whichever dialog the field holds at that moment.
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
			}
			mLoadingProgress = new LoadingDialog(CommunityActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mLoadingProgress.show();
		}
		
		/**
		 * On page 0 the recommendation header is fetched first, so it sits at index 0 of mPage
		 * ahead of the reviews. A failure there is only logged and does not set mFailed.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			boolean getComplete;
			if(pgindex_recent == 0){
				try {
					//추천 친구 개수
					getRecentRecomm(mPage);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				//메인 무한로딩 스크롤
				getComplete = getRecent(mPage);
			} catch (IOException e) {
				getComplete = false;
				e.printStackTrace();
			}
			if(getComplete == false){
				mFailed = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void eResult) {
			// A failed page empties the whole list, so pages loaded earlier disappear as well.
			if(mFailed){
				if(m_contList_recent.size() > 0){
					m_contList_recent.clear();
				}
			}else{
				m_contList_recent.addAll(mPage);
			}
			// The header's goodcnt is used as a badge showing how many recommendations are new
			// since the user last opened them. For example, 5 found with 3 stored gives 2, and 5
			// found with 7 stored gives 0 because of Math.max.
			if(mCommFriends > 0
					&& m_contList_recent.size() > 0
					&& m_contList_recent.get(0).getComidx() == -1){
				SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", MODE_PRIVATE);
				int recommCnt = pref.getInt("recomms", 0);
				m_contList_recent.get(0).setGoodcnt(Math.max(0, mCommFriends - recommCnt));
			}
			
			// An empty result hides the list view.
			if(m_contList_recent.size() <= 0){
				findViewById(R.id.listContRecent).setVisibility(View.GONE);
			}
			mListViewRecent = (ListView)findViewById(R.id.listContRecent);
			mListViewRecent.setItemsCanFocus(false);
			mListViewRecent.setCacheColorHint(Color.TRANSPARENT);
		
			// moreCnt accounts for the header row in the full-page check. With LIST_FINDCP_CNT at
			// 10, the header plus 10 reviews gives 11, and 11 % 10 == 1 == moreCnt. The next page
			// brings the total to 21, which passes the check again.
			int moreCnt = 0;
			if(m_contList_recent.size() > 0
					&& m_contList_recent.get(0).getComidx() == -1){
				moreCnt = 1;
			}
			// A full page suggests more rows may follow. loadDataCnt_recent counts only this
			// request, so an empty reply never adds a "more" row even when the modulo happens to
			// match.
			if(m_contList_recent.size() % GlobalState.LIST_FINDCP_CNT == moreCnt
					&& loadDataCnt_recent != 0){	//이번에 읽어온 데이터가 있는 경우
				ReviewListFieldData m_data = new ReviewListFieldData();
				m_data.setMoreBtn(true);
				m_contList_recent.add(m_data);
			}

			// A new adapter is built on every load over the same shared list; the second argument
			// is passed to ReviewListAdapter unchanged.
			adapter_recent = new ReviewListAdapter(CommunityActivity.this, true);
			adapter_recent.setListItems(m_contList_recent);
			mListViewRecent.setAdapter(adapter_recent);
			mListViewRecent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					// Rows are of three kinds: the recommendation header (comidx -1), the "more"
					// row, and ordinary reviews that open ReviewDetailActivity.
					ReviewListFieldData m_data = m_contList_recent.get(position);
					if (m_data.getComidx() == -1) {
						//추천친구 보여준다.
						SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						// Storing the current count makes the badge read 0 on the next load until
						// the server reports more recommendations.
						editor.putInt("recomms", mCommFriends);
						editor.commit();
						
						Intent intent = new Intent(CommunityActivity.this, RecomFriendListActivity.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
					}else if(m_data.isMoreBtn()){
						// The "more" row is removed before the next page loads so new rows follow
						// the last review directly. loadDataCnt is reset so the next page's row
						// count starts from zero.
						m_contList_recent.remove(position);
						adapter_recent.notifyDataSetChanged();
						pgindex_recent++;
						loadDataCnt_recent = 0;
						new LoadingRecent().execute();
					}else{
						int reviewno = m_contList_recent.get(position).getComidx();
						String uname = m_contList_recent.get(position).getUname();
						int reviewtype = m_contList_recent.get(position).getType();
						Intent intent = new Intent(CommunityActivity.this, ReviewDetailActivity.class);
						intent.putExtra("reviewno", reviewno);
						intent.putExtra("uname", uname);
						intent.putExtra("reviewtype", reviewtype);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						overridePendingTransition(0, 0);
					}
				}
			});
			
			// The photo chain restarts at row 0, so rows from earlier pages are downloaded again.
			photoLoadingCnt_recent = 0;
			new LoadingRecentPhoto().execute();
			
			// Dismisses whichever dialog the shared field holds now, which may belong to a loader
			// started later.
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
			}
		}
		
		@Override
    	protected void onCancelled() {
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
			}
       	}
	}
	
	/** 
	 * 최신 플레이팅 사진 연동
	 *
	 */
	private class LoadingRecentPhoto extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}
		
		/**
		 * Handles one row per task, the one at photoLoadingCnt_recent. It skips the "more" row and
		 * rows with an empty image path, appends "_" to the path and stores the downloaded bitmap
		 * as the row's thumbnail. Any exception is swallowed so the chain still moves on to the
		 * next row.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				if(m_contList_recent.size() > 0 
						&& !m_contList_recent.get(photoLoadingCnt_recent).isMoreBtn()	//더 보기가 아닌경우
						&& m_contList_recent.get(photoLoadingCnt_recent) != null
						&& !m_contList_recent.get(photoLoadingCnt_recent).getUimgpath().equals("")
						&& m_contList_recent.get(photoLoadingCnt_recent).getUimgpath() != null){
					//이미지 패스가 있는 경우만,,
					Bitmap bitmap = GlobalState.downloadImage(m_contList_recent.get(photoLoadingCnt_recent).getUimgpath() + "_");
					if(bitmap != null){
						m_contList_recent.get(photoLoadingCnt_recent).setThumb(bitmap);
					}
				}
			}catch(Exception e){
				
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void eResult) {
			// Redraws the list with the new thumbnail, then starts the next task until the last
			// index is done. With 4 rows, tasks run for indexes 0 to 3.
			adapter_recent.notifyDataSetChanged();
			
			if(photoLoadingCnt_recent < m_contList_recent.size() - 1){
				photoLoadingCnt_recent++;
				new LoadingRecentPhoto().execute();
			}
		}
		
		@Override
    	protected void onCancelled() {
       	}
	}
	
	/** 
	 * 즐겨찾기 리스트 로딩
	 *
	 */
	private class LoadingFavor extends AsyncTask<Void, Void, Void> {
		/**
		 * Set in the background when getFavor fails; read on the UI thread.
		 */
		boolean mFailed = false;
		// Rows read in the background; onPostExecute moves them into m_contList_favor.
		List<ReviewListFieldData> mPage = new ArrayList<ReviewListFieldData>();
		
		@Override
		protected void onPreExecute() {
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
			}
			mLoadingProgress = new LoadingDialog(CommunityActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mLoadingProgress.show();
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// The favourites tab has no header row, so only the page request runs.
			boolean getComplete = false;
			try {
				getComplete = getFavor(mPage);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(getComplete == false){
				mFailed = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void eResult) {
			// A failed page empties the whole favourites list.
			if(mFailed){
				if(m_contList_favor.size() > 0){
					m_contList_favor.clear();
				}
			}else{
				m_contList_favor.addAll(mPage);
			}
			if(m_contList_favor.size() <= 0){
				findViewById(R.id.listContFavor).setVisibility(View.GONE);
			}
			mListViewFavor = (ListView)findViewById(R.id.listContFavor);
			mListViewFavor.setItemsCanFocus(false);
			mListViewFavor.setCacheColorHint(Color.TRANSPARENT);

			// Here a full page means the size is an exact multiple of the page size. For example,
			// with LIST_FINDCP_CNT at 10 and 10 new rows, 10 % 10 == 0, so a "more" row is
			// appended.
			if(m_contList_favor.size() % GlobalState.LIST_FINDCP_CNT == 0
					&& loadDataCnt_favor != 0){	//이번에 읽어온 데이터가 있는 경우
				ReviewListFieldData m_data = new ReviewListFieldData();
				m_data.setMoreBtn(true);
				m_contList_favor.add(m_data);
			}
			

			adapter_favor = new ReviewListAdapter(CommunityActivity.this, true);
			adapter_favor.setListItems(m_contList_favor);
			mListViewFavor.setAdapter(adapter_favor);
			
			mListViewFavor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					// The "more" row loads the next page; any other row opens that review's detail
					// screen with its number, author name and type.
					ReviewListFieldData m_data = m_contList_favor.get(position);
					if (m_data.isMoreBtn()) {
						// Removes the "more" row, advances the page and clears the per-request
						// count before loading again.
						m_contList_favor.remove(position);
						adapter_favor.notifyDataSetChanged();
						pgindex_favor++;
						loadDataCnt_favor = 0;
						new LoadingFavor().execute();
					}else{
						int reviewno = m_contList_favor.get(position).getComidx();
						String uname = m_contList_favor.get(position).getUname();
						int reviewtype = m_contList_favor.get(position).getType();
						Intent intent = new Intent(CommunityActivity.this, ReviewDetailActivity.class);
						intent.putExtra("reviewno", reviewno);
						intent.putExtra("uname", uname);
						intent.putExtra("reviewtype", reviewtype);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						overridePendingTransition(0, 0);
					}
				}
			});
			
			// Thumbnails are fetched again from the first favourite row.
			photoLoadingCnt_favor = 0;
			new LoadingFavorPhoto().execute();
			
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
			}
		}
		
		@Override
    	protected void onCancelled() {
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
			}
       	}
	}
	
	/** 
	 * 즐겨찾기 사진 연동
	 *
	 */
	private class LoadingFavorPhoto extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}
		
		/**
		 * Same one-row step as LoadingRecentPhoto, but for the favourites list and its index
		 * field.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				if(m_contList_favor.size() > 0 
						&& !m_contList_favor.get(photoLoadingCnt_favor).isMoreBtn()	//더 보기가 아닌경우
						&& m_contList_favor.get(photoLoadingCnt_favor) != null
						&& !m_contList_favor.get(photoLoadingCnt_favor).getUimgpath().equals("")
						&& m_contList_favor.get(photoLoadingCnt_favor).getUimgpath() != null){
					//이미지 패스가 있는 경우만,,
					
					Bitmap bitmap = GlobalState.downloadImage(m_contList_favor.get(photoLoadingCnt_favor).getUimgpath() + "_");
					if(bitmap != null){
						m_contList_favor.get(photoLoadingCnt_favor).setThumb(bitmap);
					}
				}
			}catch(Exception e){
				
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void eResult) {
			// Redraws, then moves on to the next row until the index reaches the last position.
			adapter_favor.notifyDataSetChanged();
			
			if(photoLoadingCnt_favor < m_contList_favor.size() - 1){
				photoLoadingCnt_favor++;
				new LoadingFavorPhoto().execute();
			}
		}
		
		@Override
    	protected void onCancelled() {
       	}
	}

	/** 
	 * 지역 추천 리스트 로딩
	 *
	 */
	private class LoadingLocale extends AsyncTask<Void, Void, Void> {
		/**
		 * Set when getLocale fails.
		 */
		boolean mFailed = false;
		// Rows read in the background; onPostExecute moves them into m_contList_locale.
		List<ReviewLocaleListFieldData> mPage = new ArrayList<ReviewLocaleListFieldData>();
		
		@Override
		protected void onPreExecute() {
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
			}
			mLoadingProgress = new LoadingDialog(CommunityActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mLoadingProgress.show();
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			boolean getComplete = false;
			try {
				getComplete = getLocale(mPage);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(getComplete == false){
				mFailed = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void eResult) {
			// A failure empties the whole list of places.
			if(mFailed){
				if(m_contList_locale.size() > 0){
					m_contList_locale.clear();
				}
			}else{
				m_contList_locale.addAll(mPage);
			}
			if(m_contList_locale.size() <= 0){
				findViewById(R.id.listContLocale).setVisibility(View.GONE);
			}
			mListViewLocale = (ListView)findViewById(R.id.listContLocale);
			mListViewLocale.setItemsCanFocus(false);
			mListViewLocale.setCacheColorHint(Color.TRANSPARENT);

			// Adds a "more" row when the list size is a multiple of the page size and this request
			// returned rows.
			if(m_contList_locale.size() % GlobalState.LIST_FINDCP_CNT == 0
					&& loadDataCnt_locale != 0){	//이번에 읽어온 데이터가 있는 경우
				ReviewLocaleListFieldData m_data = new ReviewLocaleListFieldData();
				m_data.setMoreBtn(true);
				m_contList_locale.add(m_data);
			}
			

			adapter_locale = new ReviewLocaleListAdapter(CommunityActivity.this);
			adapter_locale.setListItems(m_contList_locale);
			mListViewLocale.setAdapter(adapter_locale);
			
			mListViewLocale.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					// The "more" row loads the next page. Any other row opens that place's review
					// list (showmode 1) with its company number and name.
					ReviewLocaleListFieldData m_data = m_contList_locale.get(position);
					if (m_data.isMoreBtn()) {
						m_contList_locale.remove(position);
						adapter_locale.notifyDataSetChanged();
						pgindex_locale++;
						loadDataCnt_locale = 0;
						new LoadingLocale().execute();
					}else{
						int companyno = m_contList_locale.get(position).getCompanyno();
						String companyname = m_contList_locale.get(position).getCompanyname();
						Intent intent = new Intent(CommunityActivity.this, ReviewListActivity.class);
						intent.putExtra("showmode", 1);
						intent.putExtra("companyno", companyno);
						intent.putExtra("companyname", companyname);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						overridePendingTransition(0, 0);
					}
				}
			});
			
			// Place thumbnails are fetched again from the first row.
			photoLoadingCnt_locale = 0;
			new LoadingLocalePhoto().execute();
			
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
			}
		}
		
		@Override
    	protected void onCancelled() {
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
			}
       	}
	}
	
	/** 
	 * 지역 추천 사진 연동
	 *
	 */
	private class LoadingLocalePhoto extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}
		
		/**
		 * Downloads the place image by its name as given, with no "_" suffix, unlike the avatar
		 * downloads.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				if(m_contList_locale.size() > 0 
						&& !m_contList_locale.get(photoLoadingCnt_locale).isMoreBtn()	//더 보기가 아닌경우
						&& m_contList_locale.get(photoLoadingCnt_locale) != null
						&& !m_contList_locale.get(photoLoadingCnt_locale).getImgname().equals("")
						&& m_contList_locale.get(photoLoadingCnt_locale).getImgname() != null){
					//이미지 패스가 있는 경우만,,
					
					Bitmap bitmap = GlobalState.downloadImage(m_contList_locale.get(photoLoadingCnt_locale).getImgname());
					if(bitmap != null){
						m_contList_locale.get(photoLoadingCnt_locale).setThumb(bitmap);
					}
				}
			}catch(Exception e){
				
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void eResult) {
			// Redraws, then moves on to the next place until the index reaches the last position.
			adapter_locale.notifyDataSetChanged();
			
			if(photoLoadingCnt_locale < m_contList_locale.size() - 1){
				photoLoadingCnt_locale++;
				new LoadingLocalePhoto().execute();
			}
		}
		
		@Override
    	protected void onCancelled() {
       	}
	}
	
	/** 
	 * 내 주변 친구 추천 리스트 로딩
	 *
	 */
	private class LoadingNeigh extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
			}
			mLoadingProgress = new LoadingDialog(CommunityActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mLoadingProgress.show();
		}
		
		/**
		 * The result of getNeigh is not checked. Whatever rows were added, even partially, are
		 * drawn.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				getNeigh();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void eResult) {
			// Shows a short toast when no neighbours were found; the map is still drawn, centred
			// on this user's saved position.
			if(m_contList_neigh.size() == 0){
				Toast.makeText(CommunityActivity.this, R.string.strEmptyFriend, Toast.LENGTH_SHORT).show();
			}	
			//이웃 위치 그리기
			if(curMySpot != null){
				showMapInfo();
			}

			// Avatar downloads start after the markers are placed; onTap reads the bitmap at the
			// moment a popup opens.
			photoLoadingCnt_neigh = 0;
			new LoadingNeighPhoto().execute();
						
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
			}
		}
	}

	// 친구 추천 사진 연동
	private class LoadingNeighPhoto extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}
		
		/**
		 * Downloads the avatar of the neighbour at photoLoadingCnt_neigh, with "_" appended to its
		 * path. Errors, including an index past the end, are swallowed.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				if(m_contList_neigh.size() > 0 
						&& m_contList_neigh.get(photoLoadingCnt_neigh) != null
						&& !m_contList_neigh.get(photoLoadingCnt_neigh).getImgpath().equals("")
						&& m_contList_neigh.get(photoLoadingCnt_neigh).getImgpath() != null){
					//이미지 패스가 있는 경우만,,
					
					Bitmap bitmap = GlobalState.downloadImage(m_contList_neigh.get(photoLoadingCnt_neigh).getImgpath() + "_");
					if(bitmap != null){
						m_contList_neigh.get(photoLoadingCnt_neigh).setImgBitmap(bitmap);
					}
				}
			}catch(Exception e){
				
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void eResult) {
			// No adapter refresh is needed here. The chain advances the index and starts again
			// until the index reaches the list size.
			if(photoLoadingCnt_neigh < m_contList_neigh.size()){
				photoLoadingCnt_neigh++;
				new LoadingNeighPhoto().execute();
			}
		}
		
		@Override
    	protected void onCancelled() {
       	}
	}

	/**
	 * Fallback marker for this user, used when the location layer has no fix. It draws the mypos
	 * bitmap at the projection of curMySpot, shifted 15 pixels left and up. The bitmap is decoded
	 * on every draw.
	 */
	public class MyOverlay extends Overlay
	   {
	    Paint paint = new Paint();
	    
	    @Override
	    public void draw(Canvas canvas, MapView mapView, boolean shadow){
	    Point point = mMapView.getProjection().toPixels(curMySpot, null);
	    canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mypos), point.x - 15, point.y - 15, paint);
	    }
	     
	   }

	/**
	 * Neighbour markers built from m_contList_neigh at construction time. mGeoList and
	 * mGeoDataList are filled together, so index i links a marker to its user. A later reload
	 * needs a new instance, which showMapInfo creates.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		private List<FriendListFieldData> mGeoDataList = new ArrayList<FriendListFieldData>();
		private int mCategoryCount = 0;

		
		public OverItemT(Drawable marker, Context context) {
			super(boundCenterBottom(context.getResources().getDrawable(R.drawable.startpos)));
			
			if (mGeoList.size() > 0) {
				mGeoList.clear();
				mGeoDataList.clear();
			}
			
			for(int i=0; i<m_contList_neigh.size(); i++){
					double latitude = m_contList_neigh.get(i).getLat();
					double longitude = m_contList_neigh.get(i).getLon();
					// Degrees are converted to integer microdegrees by truncation, for example
					// 37.1234567 becomes 37123456.
					GeoPoint point = new GeoPoint((int) (latitude * 1E6),
							(int) (longitude * 1E6));
					
					OverlayItem overitem = new OverlayItem(point, "", "");
		            // Each marker is anchored at its centre, while the constructor's default
		            // marker is anchored at the bottom centre.
		            overitem.setMarker(boundCenter(context.getResources().getDrawable(R.drawable.startpos)));
		            
		            mGeoList.add(overitem);
		            mGeoDataList.add(m_contList_neigh.get(i));
			}
			// populate must run after the list is filled; the overlay then reads size() and
			// createItem(i) to build its items.
			populate();
		}
		
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow){
			super.draw(canvas, mapView, shadow);
		}
	
		@Override
		protected OverlayItem createItem(int i) {
			
			// Returns the prebuilt item; the overlay calls this for each index below size().
			return mGeoList.get(i);
		}
	
		@Override
		public int size() {
			// The item count is fixed once the constructor has run.
			return mGeoList.size();
		}

		/**
		 * Toggles the popup. When hidden, it fills the popup with the user's id, avatar (or a
		 * default image) and memo, stores the user number as the tag, anchors the popup at the
		 * bottom centre of the marker point and shows it. When shown, any tap just hides it.
		 */
		@Override
		protected boolean onTap(int i) {
			if(mPopView.getVisibility() == View.GONE){
				setFocus(mGeoList.get(i));
				String name;
				String notiCont;
				String no;
				GeoPoint pt = mGeoList.get(i).getPoint();
				
				// The popup shows the user's id as the name; the user number is passed on through
				// the tag.
				name = mGeoDataList.get(i).getUid();
				no = mGeoDataList.get(i).getUno();
				
				((TextView)mPopView.findViewById(R.id.txtCompany)).setText(name);
				if(mGeoDataList.get(i).getImgBitmap() != null){
					((ImageView)mPopView.findViewById(R.id.imgType)).setImageBitmap(mGeoDataList.get(i).getImgBitmap());
				}else{
					((ImageView)mPopView.findViewById(R.id.imgType)).setImageResource(R.drawable.profile_default_man);
				}
				mPopView.findViewById(R.id.popupViewLayout).setTag(no);
				
				// An empty memo hides the text line and lets the popup wrap its content. A
				// non-empty memo gets a fixed width of 250 so long text wraps.
				notiCont = mGeoDataList.get(i).getMemo();
				if(notiCont.equals("")){
					((TextView)mPopView.findViewById(R.id.txtReview)).setVisibility(View.GONE);
					mPopView.findViewById(R.id.popupViewLayout).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}else{
					((TextView)mPopView.findViewById(R.id.txtReview)).setVisibility(View.VISIBLE);
					((TextView)mPopView.findViewById(R.id.txtReview)).setText(notiCont);
					mPopView.findViewById(R.id.popupViewLayout).setLayoutParams(new LinearLayout.LayoutParams(250, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				
				mPopView.findViewById(R.id.popupViewLayout).setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						// Reads the user number from the tag set above and opens that profile.
						String uno = (String) v.getTag();
						gotoUserDetail(uno);
					}
			    });

				mMapView.updateViewLayout(mPopView,
							new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
							MapView.LayoutParams.WRAP_CONTENT, pt,
							MapView.LayoutParams.BOTTOM_CENTER));
	
				mPopView.setVisibility(View.VISIBLE);
			}else{
				mPopView.setVisibility(View.GONE);
			}
			
			return true;
		}
	
		@Override
		public boolean onTap(GeoPoint arg0, MapView arg1) {
			// Any tap on the map closes the popup first; a tap on a marker then reaches onTap(int)
			// through the default handling.
			mPopView.setVisibility(View.GONE);
			return super.onTap(arg0, arg1);
		}
	}
	
	// 지도에 내 위치와 이웃 위치를 표시한다.
    private void showMapInfo(){
       
    	// Removes all overlays, including a previous marker set and the location layer, sets zoom
    	// 15, and adds them again in this order: own position, then neighbours.
    	mMapView.getOverlays().clear();
        mMapView.invalidate();
        mMapView.getController().setZoom(15);
        
        // getMyLocation is null until the location layer has a fix, so the saved position is drawn
        // by MyOverlay instead.
        if(mLocationOverlay.getMyLocation() == null){
        	mMapView.getOverlays().add(new MyOverlay());
        }else{
            mMapView.getOverlays().add(mLocationOverlay);	//添加定位图层
        }

    	mMapView.getOverlays().add(new OverItemT(null, CommunityActivity.this));

		// Hides the popup because its markers have just been replaced.
		mPopView.setVisibility(View.GONE); //先隐藏掉这个mPopView
		
		// The map is centred and zoomed after the overlays are added.
		setMapRegionView();
    }
    
    /**
     * No neighbours: centres on the saved position at zoom 15. One neighbour: centres on that
     * user. Otherwise it centres on the middle of the users' bounding box, zooms to fit the box,
     * then zooms out one level so edge markers are not clipped. For example, latitudes 37100000
     * and 37300000 give a centre of 37200000 and a span of 200000.
     */
    private void setMapRegionView(){
		if(m_contList_neigh.size() == 0){
			GeoPoint middlePoint = curMySpot;
			mMapView.getController().animateTo(middlePoint);
	        mMapView.getController().setZoom(15);
		}else if(m_contList_neigh.size() == 1){
			GeoPoint middlePoint = new GeoPoint((int)(m_contList_neigh.get(0).getLat()*1E6), (int)(m_contList_neigh.get(0).getLon()*1E6));
			mMapView.getController().animateTo(middlePoint);
	        mMapView.getController().setZoom(15);
		}else{
	    	int maxLatSpan = (int)(m_contList_neigh.get(0).getLat() * 1E6);
			int minLatSpan = (int)(m_contList_neigh.get(0).getLat() * 1E6);
			int maxLonSpan = (int)(m_contList_neigh.get(0).getLon() * 1E6);
			int minLonSpan = (int)(m_contList_neigh.get(0).getLon() * 1E6);
			
			// Starting the loop at index 0 again is harmless, because the box was seeded from that
			// same user.
			for(int i=0; i<m_contList_neigh.size(); i++){
				maxLatSpan = (int)Math.max(maxLatSpan, m_contList_neigh.get(i).getLat() * 1E6);
				maxLonSpan = (int)Math.max(maxLonSpan, m_contList_neigh.get(i).getLon() * 1E6);
				minLatSpan = (int)Math.min(minLatSpan, m_contList_neigh.get(i).getLat() * 1E6);
				minLonSpan = (int)Math.min(minLonSpan, m_contList_neigh.get(i).getLon() * 1E6);
			}
			
			// The midpoint is min + (max - min) / 2 in integer microdegrees.
			GeoPoint middlePoint = new GeoPoint(((maxLatSpan - minLatSpan) / 2) + minLatSpan, ((maxLonSpan - minLonSpan) / 2) + minLonSpan);
			mMapView.getController().animateTo(middlePoint);
			mMapView.getController().zoomToSpan(maxLatSpan - minLatSpan, maxLonSpan - minLonSpan);
	        mMapView.getController().zoomOut();
		}
    }
    
    /**
     * Like setMapRegionView, but the bounding box is seeded with this user's own position, so the
     * framed area always contains it as well as every neighbour.
     */
    private void setMapRegionView_mine(){
    	if(m_contList_neigh.size() == 0){
			GeoPoint middlePoint = curMySpot;
			mMapView.getController().animateTo(middlePoint);
	        mMapView.getController().setZoom(15);
		}else{
	    	int maxLatSpan = curMySpot.getLatitudeE6();
			int minLatSpan = curMySpot.getLatitudeE6();
			int maxLonSpan = curMySpot.getLongitudeE6();
			int minLonSpan = curMySpot.getLongitudeE6();
			
			for(int i=0; i<m_contList_neigh.size(); i++){
				maxLatSpan = (int)Math.max(maxLatSpan, m_contList_neigh.get(i).getLat() * 1E6);
				maxLonSpan = (int)Math.max(maxLonSpan, m_contList_neigh.get(i).getLon() * 1E6);
				minLatSpan = (int)Math.min(minLatSpan, m_contList_neigh.get(i).getLat() * 1E6);
				minLonSpan = (int)Math.min(minLonSpan, m_contList_neigh.get(i).getLon() * 1E6);
			}
			
			GeoPoint middlePoint = new GeoPoint(((maxLatSpan - minLatSpan) / 2) + minLatSpan, ((maxLonSpan - minLonSpan) / 2) + minLonSpan);
			mMapView.getController().animateTo(middlePoint);
			mMapView.getController().zoomToSpan(maxLatSpan - minLatSpan, maxLonSpan - minLonSpan);
	        mMapView.getController().zoomOut();
		}
    }
    
    /**
     * Opens the profile of the given user; Integer.parseInt throws NumberFormatException if uno is
     * not numeric. masterUno is passed as the string "0".
     */
    public void gotoUserDetail(String uno){
    	Intent intent = new Intent(this, PersonProfileActivity.class);
		intent.putExtra("uno", Integer.parseInt(uno));
		intent.putExtra("masterUno", "0");
		startActivity(intent);
		overridePendingTransition(0, 0);
    }
	
    /**
     * MapActivity requires this; it returns false because this screen draws no route.
     */
    @Override
    protected boolean isRouteDisplayed() {
    	return false;
    }
}
