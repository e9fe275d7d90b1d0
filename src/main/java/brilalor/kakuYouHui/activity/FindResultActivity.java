/*
 * Shows coupon-offering companies for one category at a time, either as markers on a map or as a
 * paged list, with a swipeable category gallery above them. Picking a gallery item or pressing the
 * mode button starts LoadingFindResult. In the background it fetches XML over HTTP: pin-banner
 * companies (map mode only), then the category's companies. Back on the UI thread it either fills
 * the list and starts chained thumbnail downloads, or rebuilds the map overlays. Each category
 * keeps its own cached list, and m_localContList points at the current one; the parser, list
 * adapter, overlay and photo tasks all share it. Per-category page counters decide when a "more"
 * row appears, and tapping it loads the next page through LoadingFindResultMore.
 */
package brilalor.kakuYouHui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.gallay.GallayIndexAdapter;
import brilalor.kakuYouHui.gallay.cateGallery;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;
import brilalor.kakuYouHui.list.LocalListAdapter;
import brilalor.kakuYouHui.list.LocalListFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FindResultActivity extends MapActivity {
	/**
	 * XML element names read by the two parsers; an element's text goes to a setter when the most
	 * recent start tag matches one of these names.
	 */
	private static final String TYPE = "type";
	private static final String THUMB = "thumb";
	private static final String ADDRESS = "address";
	private static final String COMPANY = "company";
	private static final String COMPANYNO = "companyno";
	private static final String CPCNT = "cpcnt";
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";
	/**
	 * Value that mode is reset to on every end tag, so text between elements, such as whitespace
	 * between items, matches no field.
	 */
	private static final String NONE = "none";
	private static final String STAR = "star";
	private static final String DISTANCE = "distance";
	private static final String NOTICONT = "noticont";
	private static final String AVGCONPRICE = "avgconprice";
	private static final String STAMPCNT = "stampcnt";
	private static final String SPONSPIN = "sponspin";
	private static final String SALETYPE = "saletype";
	
	/**
	 * Element names read only by getPinBaner, from the pin-banner response.
	 */
	private static final String PBN_TYPE = "pbn_type";
	private static final String PBN_URL = "pbn_url";
	private static final String PBN_IMG = "pbn_img";
	private static final String PBN_SIMG = "pbn_simg";
	
	GlobalState global;
	MapView mMapView = null;
    MyLocationOverlay mLocationOverlay = null;
	View mPopView = null;
	ListView mListView;
	Button btnShowMode;
	LocalListAdapter adapter;
	/**
	 * True shows the list and false shows the map; btnShowMode flips it, and LoadingFindResult
	 * reads it to decide what to fetch and which view to show.
	 */
	boolean listmode = false;
	SpinnerAdapter gallayAdapter;
	cateGallery mGallery;
	/**
	 * Category index derived from the gallery position modulo GALLAY_CNT; it indexes pgindex and
	 * loadDataCnt and picks the category list in each switch.
	 */
	int mCurrentPosition;
	
	/**
	 * Name of the last start tag seen, or NONE after an end tag; both parsers share it and run on
	 * background threads.
	 */
	private String mode;
	
	/**
	 * One cached list per category, chosen by the switches on index 0 to 5. m_localContList is an
	 * alias for whichever list is current, so adding to or clearing it changes that category's
	 * cache; it stays null until a category is first chosen.
	 */
	List<LocalListFieldData> m_localContList,
							  m_localContList_rest = new ArrayList<LocalListFieldData>(),
							  m_localContList_enter = new ArrayList<LocalListFieldData>(),
							  m_localContList_buty = new ArrayList<LocalListFieldData>(),
							  m_localContList_life = new ArrayList<LocalListFieldData>(),
							  m_localContList_educ = new ArrayList<LocalListFieldData>(),
							  m_localContList_shop = new ArrayList<LocalListFieldData>();
	
	/**
	 * Pin-banner companies for the current category, replaced on each map-mode load;
	 * LoadingPbnPhoto downloads their images.
	 */
	public List<LocalListFieldData> m_pbnContList = new ArrayList<LocalListFieldData>();
	
	LoadingDialog mLoadingProgress = null;
	
	/**
	 * User position in integer microdegrees, reloaded from preferences; removeVariables sets it to
	 * null.
	 */
	GeoPoint curMySpot = null;
	String strMyShengName = "";
	
	/**
	 * Index of the list row whose thumbnail the running LoadingCompanyPhoto task downloads.
	 */
	int photoLoadingCnt = 0;
	/**
	 * Set when the gallery selection changes and cleared when the list is rebuilt; while it is
	 * set, pending thumbnail tasks do nothing and end their chain.
	 */
	boolean selectchanged = false;
	/**
	 * Per category: pgindex is the zero-based page to request. loadDataCnt counts items parsed
	 * since it was last zeroed and is reset when "more" is tapped; fill_ListData adds a "more" row
	 * only while it is non-zero.
	 */
	int[] pgindex = new int[GlobalState.GALLAY_CNT], loadDataCnt = new int[GlobalState.GALLAY_CNT];
	/**
	 * Index of the pin-banner item whose images the running LoadingPbnPhoto task downloads.
	 */
	int pbnLoadingCnt = 0;
	
	/**
	 * Sets up the map, popup, location overlay, gallery and buttons, then applies the category and
	 * mode carried by the launching intent.
	 */
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.findresult);
		
		// Installs a handler for uncaught exceptions on all threads, built with this activity.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		
		global = (GlobalState)this.getApplication();
		
		mode = "none";

		// The position has to exist before any fetch, because getFindCoupons sends its coordinates
		// and selectShowMode may trigger loading.
		reloadMyPosition();
		
		for(int i=0;i<GlobalState.GALLAY_CNT;i++){
			pgindex[i] = 0;
			loadDataCnt[i] = 0;
		}
		
		// The map manager lives in the application object and is created only once, so later
		// instances of this activity reuse it; it is started here and stopped and restarted in
		// onPause and onResume.
		if(global.mBMapMan == null){
			global.mBMapMan = new BMapManager(getApplication());
			global.mBMapMan.init(GlobalState.BAIDU_KEY, new GlobalState.MyGeneralListener());
		}
            
		global.mBMapMan.start();
       
		// Binds this MapActivity to the shared, started manager before the MapView is used.
		super.initMapActivity(global.mBMapMan);
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(false);
		mMapView.setDrawOverlayWhenZooming(true);

		// A single popup view is added to the map once and hidden; onTap later fills it and moves
		// it onto a marker.
		mPopView = super.getLayoutInflater().inflate(R.layout.popview1, null);
		mMapView.addView(mPopView, 
						   new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, 
												   MapView.LayoutParams.WRAP_CONTENT,
												   null,
												   MapView.LayoutParams.CENTER));
		mPopView.setVisibility(View.GONE);
		
		// Location and compass updates run only between onResume and onPause, which turn them on
		// and off again.
		mLocationOverlay = new MyLocationOverlay(this, mMapView);
		mLocationOverlay.enableMyLocation();
		mLocationOverlay.enableCompass();

		mGallery = (cateGallery)findViewById(R.id.gallaryThumb);
		mGallery.setSpacing(0);
		mGallery.setAnimationDuration(500);
		
		if(gallayAdapter != null){
			gallayAdapter = null;
		}

		gallayAdapter = new GallayIndexAdapter(this);
		mGallery.setAdapter(gallayAdapter);
		// Each selection clears the map overlays and reloads. The gallery repeats the categories,
		// so the modulo maps a position back to a category: if GALLAY_CNT were 6, position 14
		// would give category 2.
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	 		public void onItemSelected(AdapterView parent, View v, int position, long id) {
	 			mCurrentPosition = position % GlobalState.GALLAY_CNT;
	 			
	 			mMapView.getOverlays().clear();
	 			
	 			// Makes any pending thumbnail task return without downloading, so the old chain
	 			// stops writing into the list being left.
	 			selectchanged = true;
	 			new LoadingFindResult().execute();
	 		}
	 		
	 		public void onNothingSelected(AdapterView<?> parent) {}
	 	}); 
		
		btnShowMode = (Button)findViewById(R.id.btnShowMode);
		// Only toggles listmode and reloads; LoadingFindResult.onPostExecute switches the visible
		// view and the button label.
		btnShowMode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listmode) {
                    listmode = false;
            	}
            	else{
                    listmode = true;
            	}
            	
            	new LoadingFindResult().execute();
			}
		});
		
		// Applies the initial category and mode from the intent.
		selectShowMode(getIntent());
		
		// Rereads the stored position and fits the map around it together with the current
		// results, hiding any open popup.
		findViewById(R.id.btnMySpot).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reloadMyPosition();
				
				if (curMySpot != null) {
					mPopView.setVisibility(View.GONE);
					
					setMapRegionView_mine();						
				}
			}
		});
	}
    
	/**
	 * Reads the position as integer microdegrees and the region name from this app's private
	 * preferences, falling back to fixed defaults when nothing is stored; each call replaces
	 * curMySpot with a new point.
	 */
	private void reloadMyPosition(){
		SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", MODE_PRIVATE);
		int lat_temp = pref.getInt("latitude", 24510000);
		int lon_temp = pref.getInt("longitude", 130680000);
		strMyShengName = pref.getString("shengname", "北京");
		curMySpot = new GeoPoint(lat_temp, lon_temp);
	}
	
	/**
	 * Stops location, compass and the shared manager while the activity is in the background;
	 * onResume starts them again.
	 */
	protected void onPause() {
		if(global.mBMapMan != null) {
	        mLocationOverlay.disableMyLocation();
	        mLocationOverlay.disableCompass();
	        
			global.mBMapMan.stop();
		}
		
		super.onPause();
	}

	protected void onResume() {
		if(global.mBMapMan != null) {
	        mLocationOverlay.enableMyLocation();
	        mLocationOverlay.enableCompass();
	        
			global.mBMapMan.start();
		}
		
		super.onResume();
		// Zero for both animations turns off the transition animation.
		overridePendingTransition(0,0);
	}
	
	/**
	 * GALLAY_SIZE / 2 + catenum selects a position near the middle of the gallery, so it can be
	 * swiped both ways; if GALLAY_SIZE were 600, catenum 2 would give position 302. The view for
	 * the chosen mode is shown, and the button is labelled with the other mode.
	 */
	private void selectShowMode(Intent intent){
		mGallery.setSelection( GlobalState.GALLAY_SIZE / 2 + intent.getIntExtra("catenum", 0) );
		listmode = intent.getBooleanExtra("listmode", false);
		
		if (listmode) {
            findViewById(R.id.bmapView).setVisibility(View.INVISIBLE);
			findViewById(R.id.listCont).setVisibility(View.VISIBLE);
			btnShowMode.setText(R.string.string_map);
    	}
    	else{
    		findViewById(R.id.listCont).setVisibility(View.INVISIBLE);
            findViewById(R.id.bmapView).setVisibility(View.VISIBLE);
			btnShowMode.setText(R.string.string_list);
    	}
	}
	
	/**
	 * Points m_localContList at the category's cache and returns true straight away when isFirst
	 * is set and the cache already holds items. Otherwise it sends a request for page
	 * pgindex[catenum] of LIST_FINDCP_CNT items, with the user's position and any search extras,
	 * and appends each parsed item to the cache while counting it in loadDataCnt. It returns true
	 * only if the whole response was read; on a read or parse failure, items already added stay in
	 * the list.
	 */
	private boolean getFindCoupons(int catenum, boolean isFirst) throws IOException{
		LocalListFieldData m_data = null;
		boolean result = false;
		
		switch(catenum){
		case 0:
			m_localContList = m_localContList_rest;
			break;
		case 1:
			m_localContList = m_localContList_enter;
			break;
		case 2:
			m_localContList = m_localContList_buty;
			break;
		case 3:
			m_localContList = m_localContList_life;
			break;
		case 4:
			m_localContList = m_localContList_educ;
			break;
		case 5:
			m_localContList = m_localContList_shop;
			break;
		}
		
		// Reselecting a filled category reuses its cache; the paging call passes false so a new
		// page is always requested.
		if(isFirst && m_localContList.size() > 0 ){
			return true;
		}
		
		// The parameters are sent as form-encoded text in the request body.
		URL url = new URL(GlobalState.XML_FINDCP_URL);
		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");
		httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
        
		StringBuffer sb = new StringBuffer();
		sb.append(CPCNT).append("=").append(GlobalState.LIST_FINDCP_CNT).append("&");
		sb.append("pgindex").append("=").append(pgindex[catenum]).append("&");
		// Microdegrees are converted back to degrees for the server, so 24510000 becomes 24.51.
		sb.append("mineLatitude").append("=").append(curMySpot.getLatitudeE6() / 1E6).append("&");
		sb.append("mineLongitude").append("=").append(curMySpot.getLongitudeE6() / 1E6).append("&");
		sb.append("isignorecp").append("=").append(true).append("&");
		sb.append("catenum").append("=").append(catenum);
		
		// Optional filters are appended only when the launching intent carries them; text values
		// are URL-encoded as UTF-8.
		if(getIntent().hasExtra("xianno")){
			sb.append("&").append("xianno").append("=").append(getIntent().getIntExtra("xianno", 0));
		}
			
		if(getIntent().hasExtra("xianname")){
			sb.append("&").append("xianname").append("=").append(URLEncoder.encode(getIntent().getStringExtra("xianname"), "UTF-8"));
		}
		
		if(getIntent().hasExtra("schstr")){
			sb.append("&").append("schstr").append("=").append(URLEncoder.encode(getIntent().getStringExtra("schstr"), "UTF-8"));
		}
		
		// The body is written and flushed before the response stream is opened below.
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();

		try{
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			// A null encoding lets the parser take the encoding from the document itself.
			parser.setInput(httpURLCon.getInputStream(), null);

			int parserEvent = parser.getEventType();
			
			while(parserEvent != XmlPullParser.END_DOCUMENT){
				switch(parserEvent){
				case XmlPullParser.START_TAG:
					// Every start tag sets mode, and an item tag also begins a new record that
					// collects the field texts that follow.
					mode = parser.getName();
					if(mode.equals("item")){
						m_data = new LocalListFieldData();
					}
					break;
				case XmlPullParser.END_TAG:
					mode = NONE;
					// A finished item is stored only when a record exists; loadDataCnt counts the
					// items added.
					if(parser.getName().equals("item")){
						if(m_data != null){
							m_localContList.add(m_data);
							m_data = null;
							loadDataCnt[catenum]++;
						}
					}
					break;
				// Numeric fields go through parseInt or parseDouble; a malformed number throws,
				// which ends parsing and leaves result false.
				case XmlPullParser.TEXT:
					if(mode.equals(COMPANYNO)){
						int temp_num = Integer.parseInt(parser.getText());
						m_data.setCompanyNo(temp_num);
					}
					else if(mode.equals(COMPANY)){
						m_data.setCompany(parser.getText());
					}
					else if(mode.equals(ADDRESS)){
						m_data.setAddress(parser.getText());
					}
					else if(mode.equals(CPCNT)){
						int temp_num = Integer.parseInt(parser.getText());
						m_data.setCpCnt(temp_num);
					}
					else if(mode.equals(DISTANCE)){
						m_data.setCpDistance(parser.getText());
					}
					else if(mode.equals(SALETYPE)){
						int temp_num = Integer.parseInt(parser.getText());
						m_data.setSaletype(temp_num);
					}
					else if(mode.equals(SPONSPIN)){
						int temp_num = Integer.parseInt(parser.getText());
						m_data.setSponspin(temp_num);
					}
					else if(mode.equals(THUMB)){
						m_data.setThumbName(parser.getText());
					}
					else if(mode.equals(TYPE)){
						int temp_num = Integer.parseInt(parser.getText());
						m_data.setCpType(temp_num);
					}	
					else if(mode.equals(LATITUDE)){
						double temp = Double.parseDouble(parser.getText());
						m_data.setLatitude(temp);
					}	
					else if(mode.equals(LONGITUDE)){
						double temp = Double.parseDouble(parser.getText());
						m_data.setLongitude(temp);
					}	
					else if(mode.equals(STAMPCNT)){
						int temp_num = Integer.parseInt(parser.getText());
						m_data.setStampCnt(temp_num);
					}	
					else if(mode.equals(STAR)){
						int temp_num = Integer.parseInt(parser.getText());
						m_data.setStar(temp_num);
					}	
					else if(mode.equals(AVGCONPRICE)){
						m_data.setAvgconprice(parser.getText());
					}				
					else if(mode.equals(NOTICONT)){
						m_data.setNoticont(parser.getText());
					}				
					break;
				}
				
				parserEvent = parser.next();
			}
			
			// Reached only when the parser got to the end of the document.
			result = true;
		}catch(Exception e){
		}finally{
			// The writer and connection are released on success and on failure alike.
			pw.close();
			httpURLCon.disconnect();
		}
		
		return result;
	}
	
	/**
	 * Selects the current category's list and shows the empty layout when it has no items. It
	 * appends a "more" row when the list holds a whole number of pages and loadDataCnt is
	 * non-zero. With LIST_FINDCP_CNT at 10, 20 items get a "more" row but 17 do not, since a short
	 * last page means nothing is left.
	 */
	private void fill_ListData(){
		switch(mCurrentPosition){
		case 0:
			m_localContList = m_localContList_rest;
			break;
		case 1:
			m_localContList = m_localContList_enter;
			break;
		case 2:
			m_localContList = m_localContList_buty;
			break;
		case 3:
			m_localContList = m_localContList_life;
			break;
		case 4:
			m_localContList = m_localContList_educ;
			break;
		case 5:
			m_localContList = m_localContList_shop;
			break;
		}
		
		if(m_localContList.size() == 0){
			findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);
		}
		else{
			findViewById(R.id.emptyLayout).setVisibility(View.GONE);
		}
		
		// Zero items also divide evenly, so the loadDataCnt check keeps an empty list from showing
		// only a "more" row.
		if(m_localContList.size()%GlobalState.LIST_FINDCP_CNT == 0 && loadDataCnt[mCurrentPosition] != 0){
			LocalListFieldData m_data = new LocalListFieldData();
			m_data.setIsMoreBtn(true);
			m_localContList.add(m_data);
		}
	}

	/**
	 * Builds a new adapter over the current list. Tapping the "more" row removes it, advances the
	 * category's page and zeroes loadDataCnt. The adapter then gets a copy of the list, so it can
	 * redraw while LoadingFindResultMore appends to the original. Tapping any other row opens that
	 * company's detail.
	 */
	private void setAdapter(){
		mListView = (ListView)findViewById(R.id.listCont);
		mListView.setItemsCanFocus(false);
		mListView.setCacheColorHint(0);
		
		adapter = new LocalListAdapter(this);
		adapter.setListItems(m_localContList);
		mListView.setAdapter(adapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView parent, View v, int position, long id){
				LocalListFieldData m_data = m_localContList.get(position);
				
				if(m_data.isMoreBtn()){
					m_localContList.remove(position);
					pgindex[mCurrentPosition]++;
					loadDataCnt[mCurrentPosition] = 0;
					adapter.setListItems(new ArrayList<LocalListFieldData>(m_localContList));
					adapter.notifyDataSetChanged();
					new LoadingFindResultMore().execute();
				}
				else{
					int companyno = m_localContList.get(position).getCompanyNo();
					gotoCompanyDetail(companyno);
				}
			}
		});
	}
	
	/**
	 * Opens the detail screen for one company; REORDER_TO_FRONT brings an existing detail activity
	 * forward instead of stacking a new one.
	 */
	private void gotoCompanyDetail(int companyno){
		Intent intent = new Intent(FindResultActivity.this, DetailActivity.class);
		intent.putExtra("companyno", companyno);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(0,0);
	}
	
	/**
	 * Rebuilds the map for the current category: removes "more" rows, resets overlays and zoom,
	 * adds a position overlay and the company markers, hides the popup and fits the view to the
	 * results.
	 */
	private void showMapInfo(){
		switch(mCurrentPosition){
		case 0:
			m_localContList = m_localContList_rest;
			break;
		case 1:
			m_localContList = m_localContList_enter;
			break;
		case 2:
			m_localContList = m_localContList_buty;
			break;
		case 3:
			m_localContList = m_localContList_life;
			break;
		case 4:
			m_localContList = m_localContList_educ;
			break;
		case 5:
			m_localContList = m_localContList_shop;
			break;
		}
		
		// "More" rows are list entries only and must not become markers.
		for(int i=0;i<m_localContList.size();i++){
			if(m_localContList.get(i).isMoreBtn()){
				m_localContList.remove(i);
			}
		}
		
		mMapView.getOverlays().clear(); 
		mMapView.invalidate();
		mMapView.getController().setZoom(15);	

		// When the location overlay has no fix, MyOverlay draws the stored curMySpot instead.
		if(mLocationOverlay.getMyLocation() == null){
			mMapView.getOverlays().add(new MyOverlay());
		}
		else{
			mMapView.getOverlays().add(mLocationOverlay);
		}
		
		// OverItemT reads m_localContList and m_pbnContList while it is constructed, so both lists
		// must already be filled.
		mMapView.getOverlays().add(new OverItemT(null, this));	
		
		mPopView.setVisibility(View.GONE);
		
		setMapRegionView();
	}
	
	/**
	 * Centres on the user's position when there are no results and on the single result when there
	 * is one. Otherwise it centres on the midpoint of the results' bounding box, zooms to its
	 * span, then zooms out one level so markers at the edges stay visible. For example, latitudes
	 * 39.90 and 39.94 give bounds 39900000 and 39940000, a centre of 39920000 and a span of 40000.
	 */
	private void setMapRegionView(){
		if(m_localContList.size() == 0){//假如数据个数为零,反向定位到当前中心位置
			GeoPoint middlePoint = curMySpot; 
			mMapView.getController().animateTo(middlePoint);
			mMapView.getController().setZoom(15);
		}
		else if(m_localContList.size() == 1){//只有一个点时，以该点为中心
			GeoPoint middlePoint = new GeoPoint((int)(m_localContList.get(0).getLatitude() * 1E6), (int)(m_localContList.get(0).getLongitude() * 1E6)); 
			mMapView.getController().animateTo(middlePoint);
			mMapView.getController().setZoom(15);
		}
		else{
			//非一个数据时，按数据范围进行扩大和缩小 
			int maxLatSpan = (int) (m_localContList.get(0).getLatitude() * 1E6), 
				minLatSpan = (int) (m_localContList.get(0).getLatitude() * 1E6), 
				maxLonSpan = (int) (m_localContList.get(0).getLongitude() * 1E6), 
				minLonSpan = (int) (m_localContList.get(0).getLongitude() * 1E6);
			
			for (int i = 0; i < m_localContList.size(); i++) {
				maxLatSpan = (int) Math.max(maxLatSpan, m_localContList.get(i).getLatitude() * 1E6);
				maxLonSpan = (int) Math.max(maxLonSpan, m_localContList.get(i).getLongitude() * 1E6);
				minLatSpan = (int) Math.min(minLatSpan, m_localContList.get(i).getLatitude() * 1E6);
				minLonSpan = (int) Math.min(minLonSpan, m_localContList.get(i).getLongitude() * 1E6);
			}
			
			GeoPoint middlePoint = new GeoPoint(((maxLatSpan - minLatSpan) / 2) + minLatSpan, ((maxLonSpan - minLonSpan) / 2) + minLonSpan);
			mMapView.getController().animateTo(middlePoint);
			mMapView.getController().zoomToSpan(maxLatSpan - minLatSpan, maxLonSpan - minLonSpan);
			mMapView.getController().zoomOut();
		}
	}
	
	/**
	 * Same fitting as setMapRegionView, but the bounding box starts at curMySpot, so the user's
	 * position and every result stay in view; curMySpot must not be null.
	 */
	private void setMapRegionView_mine(){
		if(m_localContList.size() == 0){//假如数据个数为零,反向定位到当前中心位置
			GeoPoint middlePoint = curMySpot; 
			mMapView.getController().animateTo(middlePoint);
			mMapView.getController().setZoom(15);
		}
		else{
			//有数据时，按数据和当前位置的范围进行扩大和缩小 
			int maxLatSpan = curMySpot.getLatitudeE6(),
				minLatSpan = curMySpot.getLatitudeE6(),
				maxLonSpan = curMySpot.getLongitudeE6(),
				minLonSpan = curMySpot.getLongitudeE6();
			
			for (int i = 0; i < m_localContList.size(); i++) {
				maxLatSpan = (int) Math.max(maxLatSpan, m_localContList.get(i).getLatitude() * 1E6);
				maxLonSpan = (int) Math.max(maxLonSpan, m_localContList.get(i).getLongitude() * 1E6);
				minLatSpan = (int) Math.min(minLatSpan, m_localContList.get(i).getLatitude() * 1E6);
				minLonSpan = (int) Math.min(minLonSpan, m_localContList.get(i).getLongitude() * 1E6);
			}
			
			GeoPoint middlePoint = new GeoPoint(((maxLatSpan - minLatSpan) / 2) + minLatSpan, ((maxLonSpan - minLonSpan) / 2) + minLonSpan);
			mMapView.getController().animateTo(middlePoint);
			mMapView.getController().zoomToSpan(maxLatSpan - minLatSpan, maxLonSpan - minLonSpan);
			mMapView.getController().zoomOut();
		}
	}
	
	/**
	 * MapActivity asks whether a route is shown; this screen shows none.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}	

	/**
	 * Draws the position icon at curMySpot, shifted 15 pixels left and up from the projected
	 * point.
	 */
	public class MyOverlay extends Overlay{
		Paint paint = new Paint();
		
		public void draw(Canvas canvas, MapView mapView, boolean shadow){
			Point point = mMapView.getProjection().toPixels(curMySpot, null);
			canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mypos), 
								point.x - 15, 
								point.y - 15, 
								paint);
         }
	}
	
	/**
	 * Marker overlay built from a snapshot of the current results: ordinary companies first, then
	 * pin-banner companies. mGeoDataList is kept in step with mGeoList by index, so a tapped index
	 * finds its data. mCategoryCount marks where the pin-banner part starts and decides which
	 * marker style draw uses.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		private List<LocalListFieldData> mGeoDataList = new ArrayList<LocalListFieldData>();
		private int mCategoryCount = 0;
		
		/**
		 * No default marker is passed; draw gives each item its marker.
		 */
		public OverItemT(Drawable marker, Context context) {
			super(boundCenterBottom(null));
			double lat = 0,lng = 0;
	        GeoPoint p;
	        OverlayItem overitem;
	        
		    if (mGeoList.size() > 0) {
		    	mGeoList.clear();
		    	mGeoDataList.clear();
		    }
		    
		    // pin-banner companies are skipped here and added from m_pbnContList below
		    for (int i = 0; i < m_localContList.size(); i++) {
		    	boolean bFind = false;
		    	for(LocalListFieldData item : m_pbnContList){
		    		if(item.getCompanyNo() == m_localContList.get(i).getCompanyNo()){
		    			bFind = true;
		    			break;
		    		}
		    	}
		    	
		    	if(!bFind){
			    	lat = m_localContList.get(i).getLatitude();
			    	lng = m_localContList.get(i).getLongitude();
			    	
				    p = new GeoPoint((int)(lat * 1E6), (int)(lng * 1E6));
				    overitem = new OverlayItem(p, "", "");
				    mGeoList.add(overitem);    								    	
				    mGeoDataList.add(m_localContList.get(i));
		    	}
		    }
		    // Items before this index get category markers, and the rest get pin-banner markers.
		    mCategoryCount = mGeoList.size();
		    
		    for (int i = 0; i < m_pbnContList.size(); i++) {
		    	lat = m_pbnContList.get(i).getLatitude();
		    	lng = m_pbnContList.get(i).getLongitude();
		    	
			    p = new GeoPoint((int)(lat * 1E6), (int)(lng * 1E6));
			    overitem = new OverlayItem(p, "", "");
			    mGeoList.add(overitem);    								    	
			    mGeoDataList.add(m_pbnContList.get(i));
		    } 
		    
			// populate reads size and createItem, so it must run after mGeoList is complete.
			populate();
		}

		/**
		 * Markers are assigned on each draw from GlobalState, using the map view and, for category
		 * items, the current category. An exception skips drawing for that frame.
		 */
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			try{
				for (int i = 0; i < mGeoDataList.size(); i++) {
					Drawable marker;
					
					if(i < mCategoryCount){
						marker = global.getMarker(mGeoDataList.get(i), mapView, mCurrentPosition);
					}
					else{
						marker = global.getPbnMarker(mGeoDataList.get(i), mapView);
					}
		    		
					if(mGeoList.size() > i){
		    			mGeoList.get(i).setMarker(marker);
		    		}
				}
				
				super.draw(canvas, mapView, shadow);
			}catch(Exception e){				
			}
		}
		
		@Override
		protected OverlayItem createItem(int i) {
			return mGeoList.get(i);
		}

		@Override
		public int size() {
			return mGeoList.size();
		}

		/**
		 * Fills and opens the popup for the tapped marker when the popup is hidden, otherwise
		 * hides it; either way the tap is consumed.
		 */
		@Override
	    protected boolean onTap(int i) {
			if(mPopView.getVisibility() == View.GONE){	
				setFocus(mGeoList.get(i));	
		        
		        GeoPoint pt = mGeoList.get(i).getPoint();
		        String companyname = mGeoDataList.get(i).getCompany();
		        // The type value packs two indexes, hundreds for the row and the remainder for the
		        // column of CPN_TYPE_IDLIST, so 203 reads entry [2][3].
		        int imgtype = GlobalState.CPN_TYPE_IDLIST[mGeoDataList.get(i).getType() / 100][mGeoDataList.get(i).getType() % 100];
		        int companyno = mGeoDataList.get(i).getCompanyNo();
		        
		        ((TextView)mPopView.findViewById(R.id.txtCompany)).setText(companyname);
		        mPopView.findViewById(R.id.imgType).setBackgroundResource(imgtype);
		        // The company number is stored in the view's tag, so the click listener opens the
		        // company shown most recently.
		        mPopView.findViewById(R.id.popupViewLayout).setTag(companyno);
		        
		        String notiCont = mGeoDataList.get(i).getNoticont();
		        
		        // Without notice text the review line is hidden and the popup wraps its content;
		        // with text the popup is fixed at 250 pixels wide so the text wraps inside it.
		        if(notiCont.equals("")){
		        	((TextView)mPopView.findViewById(R.id.txtReview)).setVisibility(View.GONE);
		        	mPopView.findViewById(R.id.popupViewLayout).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		        }
		        else{
		        	((TextView)mPopView.findViewById(R.id.txtReview)).setVisibility(View.VISIBLE);
		        	((TextView)mPopView.findViewById(R.id.txtReview)).setText(notiCont);
        			mPopView.findViewById(R.id.popupViewLayout).setLayoutParams(new LinearLayout.LayoutParams(250, LinearLayout.LayoutParams.WRAP_CONTENT));
		        }
		        
		        mPopView.findViewById(R.id.popupViewLayout).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int companyno = (Integer)v.getTag();
						gotoCompanyDetail(companyno);
					}
				});
		        
		        // Anchors the popup's bottom centre at the marker's point.
		        mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT
		    			  		 										   , MapView.LayoutParams.WRAP_CONTENT
		    			  		 										   , pt
		    			  		 										   , MapView.LayoutParams.BOTTOM_CENTER));
		        mPopView.setVisibility(View.VISIBLE);
			}
			else
				mPopView.setVisibility(View.GONE);
			
			return true;
        }

        /**
         * Any map tap first hides the popup, and the superclass then passes hits on markers to
         * onTap(int), which then finds the popup hidden and opens it for that marker.
         */
        @Override
        public boolean onTap(GeoPoint pt, MapView mapView){
        	mPopView.setVisibility(View.GONE); 
	        return super.onTap(pt, mapView);
        }
    }
	
	/**
	 * Recycles the previous pin-banner bitmaps and clears the list. It then sends the region name
	 * (from the intent, else from preferences) with the current category and parses the reply into
	 * m_pbnContList. On a read or parse failure it returns false, keeping the items parsed so far.
	 * On success it resets pbnLoadingCnt and starts the chained image downloads.
	 */
	public boolean getPinBaner() throws IOException{
		LocalListFieldData m_data = null;
		boolean result = false;
		
		// Bitmaps are recycled before their items are dropped, so their memory is freed at once.
		if(m_pbnContList.size() > 0){
			for(LocalListFieldData item : m_pbnContList){
				if(item.getPbnImg() != null){
					item.getPbnImg().recycle();
					item.setPbnImg(null);
				}
				
				if(item.getPbnSImg() != null){
					item.getPbnSImg().recycle();
					item.setPbnSImg(null);
				}
			}
			
			m_pbnContList.clear();
		}
		
		URL url = new URL(GlobalState.XML_PINBANER_URL);
		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");
		httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
        
		StringBuffer sb = new StringBuffer();
		sb.append("islocale").append("=").append(false).append("&");
		
		// A region name in the intent takes precedence over the one stored with the user's
		// position.
		if(getIntent().hasExtra("shengname")){
			sb.append("shengname").append("=").append(URLEncoder.encode(getIntent().getStringExtra("shengname"), "UTF-8")).append("&");
		}
		else{
			sb.append("shengname").append("=").append(URLEncoder.encode(strMyShengName, "UTF-8")).append("&");
		}
		
		sb.append("isignorecp").append("=").append(true).append("&");
		sb.append("catenum").append("=").append(mCurrentPosition);
		
		Log.e("FinResultActivity", sb.toString());
		
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();

		try{
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(httpURLCon.getInputStream(), null);

			int parserEvent = parser.getEventType();
			
			while(parserEvent != XmlPullParser.END_DOCUMENT){
				switch(parserEvent){
				case XmlPullParser.START_TAG:
					mode = parser.getName();
					if(mode.equals("item")){
						m_data = new LocalListFieldData();
					}
					break;
				case XmlPullParser.END_TAG:
					mode = NONE;
					if(parser.getName().equals("item")){
						m_pbnContList.add(m_data);
						m_data = null;
					}
					break;
				case XmlPullParser.TEXT:
					if(mode.equals(COMPANYNO)){
						int temp_num = Integer.parseInt(parser.getText());
						m_data.setCompanyNo(temp_num);
					}
					else if(mode.equals(COMPANY)){
						m_data.setCompany(parser.getText());
					}
					else if(mode.equals(TYPE)){
						int temp_num = Integer.parseInt(parser.getText());
						m_data.setCpType(temp_num);
					}
					else if(mode.equals(LATITUDE)){
						double latitude = Double.parseDouble(parser.getText());
						m_data.setLatitude(latitude);
					}
					else if(mode.equals(LONGITUDE)){
						double longitude = Double.parseDouble(parser.getText());
						m_data.setLongitude(longitude);
					}
					else if(mode.equals(PBN_TYPE)){
						int temp_num = Integer.parseInt(parser.getText());
						m_data.setPbnType(temp_num);
					}
					else if(mode.equals(PBN_URL)){
						m_data.setUrl(parser.getText());
					}
					else if(mode.equals(PBN_IMG)){
						m_data.setPbnImgName(parser.getText());
					}
					else if(mode.equals(PBN_SIMG)){
						m_data.setPbnSImgName(parser.getText());
					}
					break;
				}
				
				parserEvent = parser.next();
			}
		}catch(Exception e){
			return result;
		}finally{
			pw.close();
			httpURLCon.disconnect();
		}
		
		// The image chain starts at the first pin-banner item.
		pbnLoadingCnt = 0;
		new LoadingPbnPhoto().execute();
		return true;
	}

	/**
	 * Back hides the popup and finishes the activity; other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean ret = false;
		
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			mPopView.setVisibility(View.GONE);
			finish();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		
		return ret;
	}
	
	/**
	 * Recycles every pin-banner image and every cached thumbnail in the six category lists, then
	 * empties the lists through removeVariables.
	 */
	public void onDestroy(){
		super.onDestroy();
		
		for(LocalListFieldData item : m_pbnContList){
			if(item.getPbnImg() != null){
				item.getPbnImg().recycle();
				item.setPbnImg(null);
			}
			
			if(item.getPbnSImg() != null){
				item.getPbnSImg().recycle();
				item.setPbnSImg(null);
			}
		}

		for(LocalListFieldData item : m_localContList_rest){
			if(item.getThumb() != null){
				item.getThumb().recycle();
				item.setThumb(null);
			}
		}

		for(LocalListFieldData item : m_localContList_enter){
			if(item.getThumb() != null){
				item.getThumb().recycle();
				item.setThumb(null);
			}
		}

		for(LocalListFieldData item : m_localContList_buty){
			if(item.getThumb() != null){
				item.getThumb().recycle();
				item.setThumb(null);
			}
		}

		for(LocalListFieldData item : m_localContList_life){
			if(item.getThumb() != null){
				item.getThumb().recycle();
				item.setThumb(null);
			}
		}

		for(LocalListFieldData item : m_localContList_educ){
			if(item.getThumb() != null){
				item.getThumb().recycle();
				item.setThumb(null);
			}
		}

		for(LocalListFieldData item : m_localContList_shop){
			if(item.getThumb() != null){
				item.getThumb().recycle();
				item.setThumb(null);
			}
		}
		
		removeVariables();
	}
	
	/**
	 * Empties every category cache and the pin-banner list and drops the dialog and position.
	 * Afterwards curMySpot is null, which LoadingFindResult.onPostExecute checks before drawing
	 * the map.
	 */
	public void removeVariables(){
		if(m_localContList_rest.size() > 0){
			m_localContList_rest.clear();
		}
		
		if(m_localContList_enter.size() > 0){
			m_localContList_enter.clear();
		}
		
		if(m_localContList_buty.size() > 0){
			m_localContList_buty.clear();
		}
		
		if(m_localContList_life.size() > 0){
			m_localContList_life.clear();
		}
		
		if(m_localContList_educ.size() > 0){
			m_localContList_educ.clear();
		}
		
		if(m_localContList_shop.size() > 0){
			m_localContList_shop.clear();
		}
		
		if(m_pbnContList.size() > 0){
			m_pbnContList.clear();
		}
		
		mLoadingProgress = null;
		curMySpot = null;
	}
	
	/**
	 * Shows a loading dialog, fetches data in the background, then updates the views on the UI
	 * thread. In map mode the pin-banners are fetched before the category, and a filled category
	 * cache is reused.
	 */
	private class LoadingFindResult extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute(){
			mLoadingProgress = new LoadingDialog(FindResultActivity.this);
            mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            mLoadingProgress.show();
		}

		protected Void doInBackground(Void... params) {	
			boolean getFindCouponsComp = false;

            try {

				if(!listmode){
					try {
						getPinBaner();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				getFindCouponsComp = getFindCoupons(mCurrentPosition, true);
			} catch (IOException e) {
				e.printStackTrace();
			}
            
            // A failed fetch empties the category, so the next selection requests it again instead
            // of reusing a partial list.
            if(!getFindCouponsComp){
            	if(m_localContList.size() > 0){
            		m_localContList.clear();
            	}
            }
            
			return null;
		}

		protected void onPostExecute(Void result) {
			// List mode rebuilds the rows and the adapter and restarts thumbnails from row 0;
			// clearing selectchanged first lets that chain run.
			if(listmode){
				findViewById(R.id.bmapView).setVisibility(View.GONE);
				findViewById(R.id.listCont).setVisibility(View.VISIBLE);
				btnShowMode.setText(R.string.string_map);
				
				fill_ListData();
				setAdapter();
				
				selectchanged = false;
				photoLoadingCnt = 0;
				new LoadingCompanyPhoto().execute();
			}
			else{
				findViewById(R.id.listCont).setVisibility(View.GONE);
	            findViewById(R.id.bmapView).setVisibility(View.VISIBLE);
				btnShowMode.setText(R.string.string_list);
				
				// curMySpot is null only after removeVariables, so the map is not rebuilt once the
				// activity is destroyed.
				if(curMySpot != null){
					showMapInfo();
				}
			}
			
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
		
		protected void onCancelled() {
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}
	
	/**
	 * Fetches the next page of the current category, always with a request, under the same loading
	 * dialog.
	 */
	private class LoadingFindResultMore extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute(){
			mLoadingProgress = new LoadingDialog(FindResultActivity.this);
            mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            mLoadingProgress.show();
		}

		protected Void doInBackground(Void... params) {	
			boolean getFindCouponsComp = false;

            try {
				getFindCouponsComp = getFindCoupons(mCurrentPosition, false);
			} catch (IOException e) {
				e.printStackTrace();
			}
            
            if(!getFindCouponsComp){
            	// drop the partially loaded page
            	if(m_localContList.size() > pgindex[mCurrentPosition] * GlobalState.LIST_FINDCP_CNT){
            		int i;
            		
            		// Removes every row past the complete pages; with pgindex 2 and
            		// LIST_FINDCP_CNT 10, rows from index 20 on are removed.
            		for(i=m_localContList.size()-1;i>=pgindex[mCurrentPosition] * GlobalState.LIST_FINDCP_CNT;i--){
            			m_localContList.remove(i);
            		}
            	}
            }
            
			return null;
		}

		/**
		 * fill_ListData adds a new "more" row when the page came back full. The adapter gets the
		 * real list back in place of the copy set when "more" was tapped, and thumbnails load
		 * again from row 0.
		 */
		protected void onPostExecute(Void result) {
			fill_ListData();
			adapter.setListItems(m_localContList);
			adapter.notifyDataSetChanged();
			
			photoLoadingCnt = 0;
			new LoadingCompanyPhoto().execute();
			
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
		
		protected void onCancelled() {
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}

	/**
	 * Downloads the thumbnail of one row, photoLoadingCnt, per task. onPostExecute refreshes the
	 * list and starts a task for the next row until the last one, so images arrive one after
	 * another. The chain stops as soon as selectchanged is set.
	 */
	private class LoadingCompanyPhoto extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute(){

		}

		protected Void doInBackground(Void... params) {	
			if(selectchanged){
				return null;
			}
			
			try {
				if(m_localContList.size() > 0){
					if(!m_localContList.get(photoLoadingCnt).isMoreBtn() && m_localContList.get(photoLoadingCnt) != null){
						// Rows with an empty thumbnail name download nothing, but the chain still
						// moves on to the next row.
						if(m_localContList.get(photoLoadingCnt).getThumbName().equals("") || m_localContList.get(photoLoadingCnt).getThumbName() == null){
						}
						else{
							Bitmap bitmap = GlobalState.downloadImage(m_localContList.get(photoLoadingCnt).getThumbName());
				
							// The size check covers a list that shrank while the image was
							// downloading.
							if(bitmap != null && m_localContList.size() > photoLoadingCnt){
								m_localContList.get(photoLoadingCnt).setThumb(bitmap);
							}
						}
					}
				}
			} catch (Exception e) {
			}
            
			return null;
		}

		protected void onPostExecute(Void result) {
			if(selectchanged){
				return;
			}
			
			adapter.notifyDataSetChanged();
			
			// load the thumbnails one after another
			if(photoLoadingCnt < m_localContList.size()-1){
			    photoLoadingCnt++;
			    new LoadingCompanyPhoto().execute();
			}
		}
		
		protected void onCancelled() {

		}
	}
	
	/**
	 * Same one-item-per-task chain for pin-banner items: it downloads the images named by
	 * getPbnImgName and getPbnSImgName when they are set, and refreshes no view.
	 */
	private class LoadingPbnPhoto extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute(){

		}

		protected Void doInBackground(Void... params) {	
			try {
				if(m_pbnContList.size() > 0){
					if(m_pbnContList.get(pbnLoadingCnt) != null && m_pbnContList.get(pbnLoadingCnt).getPbnImgName() != null && !m_pbnContList.get(pbnLoadingCnt).getPbnImgName().equals("")){
						Bitmap bitmap = GlobalState.downloadImage(m_pbnContList.get(pbnLoadingCnt).getPbnImgName());
				
						if(bitmap != null && m_pbnContList.size() > pbnLoadingCnt){
							m_pbnContList.get(pbnLoadingCnt).setPbnImg(bitmap);
						}
					}
					
					if(m_pbnContList.get(pbnLoadingCnt) != null && m_pbnContList.get(pbnLoadingCnt).getPbnSImgName() != null && !m_pbnContList.get(pbnLoadingCnt).getPbnSImgName().equals("")){
						Bitmap bitmap = GlobalState.downloadImage(m_pbnContList.get(pbnLoadingCnt).getPbnSImgName());
				
						if(bitmap != null && m_pbnContList.size() > pbnLoadingCnt){
							m_pbnContList.get(pbnLoadingCnt).setPbnSImg(bitmap);
						}
					}
				}
			} catch (Exception e) {
			}
            
			return null;
		}

		/**
		 * Each task starts the next one until pbnLoadingCnt reaches the last index.
		 */
		protected void onPostExecute(Void result) {
			if(pbnLoadingCnt < m_pbnContList.size()-1){
			    pbnLoadingCnt++;
			    new LoadingPbnPhoto().execute();
			}
		}
		
		protected void onCancelled() {

		}
	}
}
