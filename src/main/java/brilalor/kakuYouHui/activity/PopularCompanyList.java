/*
 * Shows companies fetched from a server, either as a paged list with thumbnails or as markers on a
 * map, and switches between the two with one button. onCreate reads the intent extras and the
 * stored position, sets up the map, then starts LoadingCompanyList. That task parses the company
 * XML into m_localContList in the background; in map mode it first fetches the pin banners into
 * m_pbnContList, so the marker overlay can leave out companies that a banner already shows. On the
 * UI thread it then either rebinds the list and starts a chain of one-thumbnail-per-task
 * downloads, or rebuilds the overlays and frames the map. Both parsers share the mode field, and
 * pgindex and loadDataCnt together decide when a fresh page is requested.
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
import android.widget.ListView;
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
import java.util.ArrayList;
import java.util.List;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;
import brilalor.kakuYouHui.list.LocalListAdapter;
import brilalor.kakuYouHui.list.LocalListFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Extends the map library's activity base, so the MapView from the layout can be used once
 * initMapActivity has been called with the shared manager.
 */
public class PopularCompanyList extends MapActivity {

	// MAP 관련 (open api)
	static View mPopView = null;
	static MapView mMapView = null;
	MyLocationOverlay mLocationOverlay = null; // 현재 위치 표시

	GlobalState global; // Global 변수처리 클럭스

	// List 관련 변수 및 상수
	ListView mListView; // 쇼업결과 리스트 각 field
	LocalListAdapter adapter;				// Adapter 
	// XML Parsing 관련 변수 및 상수
	private static final String NONE = "none";
	private static final String COMPANYNO = "companyno";
	private static final String COMPANY = "company";
	private static final String ADDRESS = "address";
	private static final String CPCNT = "cpcnt";
	private static final String DISTANCE = "distance";
	private static final String SALETYPE = "saletype";
	private static final String SPONSPIN = "sponspin";
	private static final String THUMB = "thumb";
	private static final String TYPE = "type";
	private static final String LONGITUDE = "longitude";
	private static final String LATITUDE = "latitude";
	private static final String STAMPCNT = "stampcnt";
	private static final String STAR = "star";
	private static final String AVGCONPRICE = "avgconprice";
	private static final String PBN_IMG = "pbn_img";
	private static final String PBN_SIMG = "pbn_simg";
	private static final String PBN_URL = "pbn_url";
	private static final String PBN_TYPE = "pbn_type";
	
	/**
	 * Name of the tag last opened; TEXT events are routed to a field by it and it is reset to NONE
	 * at every end tag. Both parsers write it, and they run one after the other in the same
	 * background step.
	 */
	private String mode; // XML 파서 구분자
	
	// 변수

	LoadingDialog mLoadingProgress;			// Loading 중임을 표시한다.
	/**
	 * Decides whether the banerno extra is sent to the server as tbanerno or as banerno.
	 */
	boolean isTbaner = false;
	/**
	 * True shows the list and false shows the map; it selects what LoadingCompanyList fetches and
	 * how the result is rendered.
	 */
	boolean listmode = false;					// list mode ui boolean값
	/**
	 * Set by removeVariables; the thumbnail chain checks it so that no further downloads start
	 * after exit.
	 */
	boolean bExit = false;						// 종료되었는지 boolean값
	
	/**
	 * Companies in load order, plus at most one trailing "more" placeholder in list mode; the
	 * adapter is given this same list instance, so edits appear after notifyDataSetChanged.
	 */
	List<LocalListFieldData> m_localContList = new ArrayList<LocalListFieldData>();			// localCont array list
	/**
	 * Pin banners; getPinBaner fills this once and returns early while it is non-empty.
	 */
	public List<LocalListFieldData> m_pbnContList = new ArrayList<LocalListFieldData>();	// pbn array list
	Button btnShowMode;						// 지도 - 리스트 전환 버튼
	
	
	int cpno = -1;						// 넘어온 업체 번호
	String company = null;				// 넘어온 업체명
	GeoPoint curMySpot = null;			// 현재위치 GeoPoint 
	String strMyShengName = "";			// 현재 성(省) 이름
	/**
	 * Index of the row whose thumbnail the current LoadingCompanyPhoto task handles; it is reset
	 * to 0 after each list load.
	 */
	int photoLoadingCnt = 0;			// 썸네일 로딩 인덱스
	/**
	 * Page number sent to the server; the more row increments it and a failed fetch resets it to
	 * 0.
	 */
	int pgindex = 0;					// 페이지 인덱스
	/**
	 * Items parsed since the last reset; 0 means getPopularCompany must fetch again, and it also
	 * keeps fill_ListData from adding a more row to an empty result.
	 */
	int loadDataCnt = 0;				//loaddata counter
	/**
	 * Index of the banner whose images the current LoadingPbnPhoto task downloads; nothing resets
	 * it, which matches the banners being fetched only once.
	 */
	int pbnLoadingCnt = 0;				// 핀배너 이미지 로딩 인덱스
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.popular_companylist);

		// 기본 예외 처리기 설정
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(
				PopularCompanyList.this));

		global = (GlobalState) getApplication(); // Global변수 사용하기 위한 init

		mode = NONE;

		// Has to run before the first load, because getPopularCompany sends curMySpot as the
		// request position.
		reloadMyPosition(); //현재 위치 정보 갱신

		// 변수들 초기화
		pgindex = 0;
		loadDataCnt = 0;
		
		cpno = getIntent().getIntExtra("cpno", -1);	// 전단에서 넘어온 cpno 세팅
		company = getIntent().getStringExtra("companyname");	// 넘어온 Companyname 세팅
		isTbaner = getIntent().getBooleanExtra("istbaner", false);
		((TextView) findViewById(R.id.txtTitleBar)).setText(company);	// TitleBar에 넘어온 company이름 셋팅
	
		// One map manager is kept in GlobalState for the whole application and is created only on
		// first use; start here is paired with stop in onPause.
		GlobalState app = (GlobalState)this.getApplication();	// map Manager init
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(this.getApplication());
			app.mBMapMan.init(GlobalState.BAIDU_KEY, new GlobalState.MyGeneralListener());
		}
		app.mBMapMan.start();
		// 如果使用地图的Activity在MapTabActivity中，此方法可以不必调用
		super.initMapActivity(app.mBMapMan); 
	
		// Popup View 생성
		mMapView = (MapView)findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(false);   //设置启用内置的缩放控件
		mMapView.setDrawOverlayWhenZooming(true);  //多点触摸放大缩小时是否刷新Overlay
		mPopView = super.getLayoutInflater().inflate(R.layout.popview1, null);	//按 마커 했을때 뜨는 탭
		// The popup is added to the map once with no geo point; onTap later anchors it to a marker
		// with updateViewLayout.
		mMapView.addView(mPopView,new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT,null,MapView.LayoutParams.CENTER));	// map 에 넣어줌
		mPopView.setVisibility(View.GONE);
		
		// 현재위치 가져와서 셋팅
		mLocationOverlay = new MyLocationOverlay(this, mMapView);
		mLocationOverlay.enableMyLocation();	// GPS 활성화
		mLocationOverlay.enableCompass();		// 나침반 활성화
		
		btnShowMode = (Button)findViewById(R.id.btnShowMode);
		
		// Flips the visible view and reloads. If data is already loaded, getPopularCompany skips
		// the network, so a toggle mostly re-renders. Switching to the map also fetches the
		// banners if they are still missing.
		btnShowMode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listmode) { // map restore
					listmode = false;
					findViewById(R.id.listCont).setVisibility(View.INVISIBLE);
					findViewById(R.id.bmapView).setVisibility(View.VISIBLE);
					btnShowMode.setText(R.string.string_list);
				} else {		// list restore
					findViewById(R.id.bmapView).setVisibility(View.INVISIBLE);
					findViewById(R.id.listCont).setVisibility(View.VISIBLE);
					btnShowMode.setText(R.string.string_map);
					listmode = true;
				}
				new LoadingCompanyList().execute();
			}
		});

		// default 값 활성화
		listmode = true;
		findViewById(R.id.listCont).setVisibility(View.VISIBLE);
		btnShowMode.setText(R.string.string_map);


		// 현재 위치로 이동 버튼
		findViewById(R.id.btnMySpot).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reloadMyPosition();	// 현재위치값 , 도시
				if(curMySpot != null) {
					mPopView.setVisibility(View.GONE); //맵의 탭 안보이게 화면 숨김
					setMapRegionView_mine();
				}
			}
		});

		new LoadingCompanyList().execute();	//업체 정보 가져오기
	}

	/*
	 * 현재 위치 좌표 갱신
	 * 현재 도시 갱신
	 */
	private void reloadMyPosition() {
		SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", MODE_PRIVATE);
		int lat_temp = pref.getInt("latitude", 24510000);
		int lon_temp = pref.getInt("longitude", 130680000);
		curMySpot = new GeoPoint(lat_temp, lon_temp);
		strMyShengName = pref.getString("shengname", "北京");
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Stops location tracking, the compass and the map manager while paused; onResume restarts
	 * them, and both skip this when no manager exists.
	 */
	@Override
	protected void onPause() {
		GlobalState app = (GlobalState)this.getApplication();	// app init 해줌
        if (app.mBMapMan != null) {
        	mLocationOverlay.disableMyLocation(); // 사업장 찾는 GPS 비활성화
        	mLocationOverlay.disableCompass();	// 나침반 비활성화
            app.mBMapMan.stop();
        }
        super.onPause();
	}
	
	@Override
	protected void onResume() {	// 현재 location 
		GlobalState app = (GlobalState)this.getApplication();
		if (app.mBMapMan != null) {
			mLocationOverlay.enableMyLocation();
			mLocationOverlay.enableCompass();
            app.mBMapMan.start();
        }
		super.onResume();
		// Passing 0 for both animations removes the transition animation.
		overridePendingTransition(0, 0);
	}
	
	//	유명품 + 체인점 들을 들고온다.
	private boolean getPopularCompany() throws IOException {
		LocalListFieldData m_data = null;
		// Fetches while the list is empty or a next page was requested (loadDataCnt reset to 0);
		// otherwise the list is kept as is and reported as success.
		if (m_localContList.size() > 0 && loadDataCnt != 0) {
			return true;
		}
		// Parameters are form-encoded and written to the connection's output stream rather than
		// appended to the URL.
		URL url = new URL(GlobalState.XML_FINDCP_URL); // parsing했던 xml file
		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");
		httpURLCon.setRequestProperty("content-type",
				"application/x-www-form-urlencoded");

		// Sends page size, page index and position. The position is turned from E6 into degrees,
		// e.g. a stored latitude of 37500000 is sent as 37.5.
		StringBuffer sb = new StringBuffer();
		sb.append(CPCNT).append("=").
					append(GlobalState.LIST_FINDCP_CNT).append("&");
		sb.append("pgindex").append("=").append(pgindex).append("&");
		sb.append("mineLatitude").append("=").
			append((double)curMySpot.getLatitudeE6() / 1e6).append("&");
		sb.append("mineLongitude").append("=").
			append((double)curMySpot.getLongitudeE6() / 1e6);

		// default 값 셋팅
		if(getIntent().hasExtra("banerno")) {
			if(isTbaner) {
				sb.append("&").append("tbanerno").append("=").
					append(getIntent().getIntExtra("banerno", 0));
			} else {
				sb.append("&").append("banerno").append("=").
								append(getIntent().getIntExtra("banerno", 0));
			}
		}
		if(getIntent().hasExtra("cpno")) {
			sb.append("&").append("cpno").append("=").
								append(getIntent().getIntExtra("cpno", 0));
		}
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon
				.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();

		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory
					.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			// A null encoding lets the parser detect the charset from the stream.
			parser.setInput(httpURLCon.getInputStream(), null);
			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					mode = parser.getName(); // 현재 paring하고 있는 tag xml에서 읽어옴

					// Each item start tag begins a new record; all other tags only set mode.
					if (mode.equals("item")) { //item 을 읽었을때
						m_data = new LocalListFieldData();	// m_data newing
					}
					break;

				case XmlPullParser.TEXT:

					// Numeric fields go through parseInt or parseDouble. A malformed value, or a
					// field's text arriving before any item, throws into the catch below, and the
					// whole call then returns false.
					if (mode.equals(COMPANYNO)) {	//companyno 일때
						int temp_num = Integer.parseInt(parser.getText());
						m_data.setCompanyNo(temp_num);	// 해당부분을 m_data에 set
					} else if (mode.equals(COMPANY)) {	// company 일때
						m_data.setCompany(parser.getText());	// xml에서 읽은 값 setting
					} else if (mode.equals(ADDRESS)) {
						m_data.setAddress(parser.getText());
					} else if (mode.equals(CPCNT)) {
						int temp_num = Integer.parseInt(parser.getText());
						m_data.setCpCnt(temp_num);
					} else if (mode.equals(DISTANCE)) {
						m_data.setCpDistance(parser.getText());
					} else if (mode.equals(SALETYPE)) {
						int temp_num = Integer.parseInt(parser.getText());
						m_data.setSaletype(temp_num);
					} else if (mode.equals(SPONSPIN)) {
						int temp_num = Integer.parseInt(parser.getText());
						m_data.setSponspin(temp_num);
					} else if (mode.equals(THUMB)) {
						m_data.setThumbName(parser.getText());
					} else if (mode.equals(TYPE)) {
						int temp_num = Integer.parseInt(parser.getText());
						m_data.setCpType(temp_num);
					} else if (mode.equals(LATITUDE)) {
						double temp = Double.parseDouble(parser.getText());
						m_data.setLatitude(temp);
					} else if (mode.equals(LONGITUDE)) {
						double temp = Double.parseDouble(parser.getText());
						m_data.setLongitude(temp);
					} else if (mode.equals(STAMPCNT)) {
						int temp_num = Integer.parseInt(parser.getText());
						m_data.setStampCnt(temp_num);
					} else if (mode.equals(STAR)) {
						int temp_num = Integer.parseInt(parser.getText());
						m_data.setStar(temp_num);
					} else if (mode.equals(AVGCONPRICE)) {
						m_data.setAvgconprice(parser.getText());
					}

					break;

				case XmlPullParser.END_TAG:
					mode = NONE;

					// A finished record is appended and counted, so loadDataCnt becomes the number
					// of items this fetch added to the list.
					if (parser.getName().equals("item")) {
						if (m_data != null) {
							m_localContList.add(m_data); // item 하나가 완성되면
														// Array list에 붙인다.
							m_data = null;
							loadDataCnt++;
						}
					}
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			return false;
		} finally {
			// The writer and the connection are closed on both the success and the failure path.
			pw.close();
			httpURLCon.disconnect();
		}
		return true;
	}
	
	/**
	 * Adds the more placeholder only when the list is a whole number of pages and this load added
	 * items. With a page size of 10, 20 items get a more row and 17 do not, because a short last
	 * page means nothing follows. An empty list also divides evenly, but loadDataCnt is then 0, so
	 * no lone more row appears.
	 */
	private void fill_ListData() {
		//페이지 나누기
		if (m_localContList.size() % GlobalState.LIST_FINDCP_CNT == 0
				&& loadDataCnt != 0) {
			LocalListFieldData m_data = new LocalListFieldData();
			m_data.setIsMoreBtn(true);	// 더보기 버튼
			m_localContList.add(m_data);
		}
	}


	
	
	/**
	 * Builds a new adapter over m_localContList after every load and reattaches the click
	 * handling.
	 */
	private void setAdapter() {
		mListView = (ListView) findViewById(R.id.listCont);   //리스트 popularcompanylis로 설정
		mListView.setItemsCanFocus(false);	// 아이템 포커스
		mListView.setCacheColorHint(0);	// 캐시 색상 힌트 투명
		adapter = new LocalListAdapter(this);
		adapter.setListItems(m_localContList);
		mListView.setAdapter(adapter);
		//리스트 아이템 클릭 시 상세화면으로 이동
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView arg0, View v, int position,
					long id) {
				LocalListFieldData m_data = m_localContList.get(position);
				// The more row is removed, the page is advanced and loadDataCnt is reset, so the
				// next load really fetches and appends the next page to the same list.
				if (m_data.isMoreBtn()) {
					m_localContList.remove(position);
					pgindex++;
					loadDataCnt = 0;
					new LoadingCompanyList().execute();
				} else {
					int companyno = m_localContList.get(position).getCompanyNo();
					gotoCompanyDetail(companyno);
				}
			}
		});
	}
	
	/**
	 * REORDER_TO_FRONT brings an existing detail activity forward instead of stacking a new one.
	 */
	private void gotoCompanyDetail(final int companyno) {
		Intent intent = new Intent(PopularCompanyList.this,
				DetailActivity.class);
		intent.putExtra("companyno", companyno);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Runs both network fetches off the UI thread; the loading dialog is shown before and
	 * dismissed after, or on cancel.
	 */
	private class LoadingCompanyList extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(PopularCompanyList.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Stays false when an IOException comes out of either fetch, so that case also empties
			// the list below.
			boolean getPopularCompanyComp = false;
			try {
				if (!listmode)
					getPinBaner();
				getPopularCompanyComp = getPopularCompany();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// On a failed fetch the whole list is emptied, so partial results from a broken
			// response are never shown.
			// The paging restarts with it, so the next load fetches the first page again.
			if (!getPopularCompanyComp && m_localContList.size() > 0) {
				m_localContList.clear();
				pgindex = 0;
				loadDataCnt = 0;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// In list mode the paging row is added, the list is rebound and the thumbnail chain
			// restarts at row 0; in map mode the markers are rebuilt instead.
			if (listmode) {
				fill_ListData();
				setAdapter();
				photoLoadingCnt = 0;
				new LoadingCompanyPhoto().execute();
			} else {
				if (curMySpot != null)
					showMapInfo();
			}
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}

		@Override
		protected void onCancelled() {
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}
	
	/**
	 * One task per row: it downloads the thumbnail at photoLoadingCnt, and onPostExecute refreshes
	 * the list and starts the next task. For 3 rows tasks run for 0, 1 and 2, and at 2 the test 2
	 * < 2 stops the chain, so thumbnails arrive one at a time in list order.
	 */
	private class LoadingCompanyPhoto extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Skips the download after exit, past the end of the list, on the more row, or
				// when no thumbnail name is set; exceptions are swallowed, so one failed row does
				// not stop the chain.
				if ((!bExit) && (m_localContList.size() > 0)
						&& (m_localContList.size() > photoLoadingCnt)
						&& (!m_localContList.get(photoLoadingCnt)
								.isMoreBtn())
						&& (m_localContList.get(photoLoadingCnt) != null)
						&& (!m_localContList.get(photoLoadingCnt).getThumbName()
								.equals(""))
						&& (m_localContList.get(photoLoadingCnt).getThumbName() != null)) {
					Bitmap bitmap = GlobalState
							.downloadImage(m_localContList.get(photoLoadingCnt)
									.getThumbName());
					if ((bitmap != null)
							&& (m_localContList.get(photoLoadingCnt) != null)) {
						m_localContList.get(photoLoadingCnt).setThumb(bitmap);
					}
				}
			} catch (Exception e) {}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			adapter.notifyDataSetChanged();
			if (photoLoadingCnt < (m_localContList.size() - 1)) {
				photoLoadingCnt++;
				new LoadingCompanyPhoto().execute();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Same chained pattern over the banners, fetching both the large and the small image of each
	 * one; nothing on screen is refreshed here.
	 */
	private class LoadingPbnPhoto extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (m_pbnContList.size() > 0) {
					// pbn 이미지 photo download
					if ((m_pbnContList.get(pbnLoadingCnt) != null)
							&& (m_pbnContList.get(pbnLoadingCnt)
									.getPbnImgName() != null)
							&& (!m_pbnContList.get(pbnLoadingCnt)
							.getPbnImgName().equals(""))) {
						Bitmap bitmap = GlobalState
								.downloadImage(m_pbnContList.get(pbnLoadingCnt)
										.getPbnImgName());
						if (bitmap != null)
							m_pbnContList.get(pbnLoadingCnt).setPbnImg(bitmap);
					}
					if ((m_pbnContList.get(pbnLoadingCnt) != null)
							&& (m_pbnContList.get(pbnLoadingCnt)
									.getPbnSImgName() != null)
							&& (!m_pbnContList.get(pbnLoadingCnt)
							.getPbnSImgName().equals(""))) {
						Bitmap bitmap = GlobalState
								.downloadImage(m_pbnContList.get(pbnLoadingCnt)
										.getPbnSImgName());
						if (bitmap != null)
							m_pbnContList.get(pbnLoadingCnt).setPbnSImg(bitmap);
					}
				}
			} catch (Exception e) {}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (pbnLoadingCnt < (m_pbnContList.size() - 1)) {
				pbnLoadingCnt++;
				new LoadingPbnPhoto().execute();
			}
		}

		@Override
		protected void onCancelled() {

		}
	}
	
	/**
	 * Drops the more placeholders so they get no marker, then rebuilds every overlay from scratch
	 * so repeated calls do not stack them: the location marker first, then the company and banner
	 * markers.
	 */
	private void showMapInfo() {
		// 더보기 버튼 항목 삭제
		for (int i = 0; i < m_localContList.size(); i++) {
			if(m_localContList.get(i).isMoreBtn())
				m_localContList.remove(i);
		}
		mMapView.getOverlays().clear();
		mMapView.invalidate();
		mMapView.getController().setZoom(15);
		if(mLocationOverlay.getMyLocation() == null) {
			mMapView.getOverlays().add(new MyOverlay());
		} else {
			mMapView.getOverlays().add(mLocationOverlay);
		}
        mMapView.getOverlays().add(new OverItemT(null, this));
        
		mPopView.setVisibility(View.GONE);
		setMapRegionView();
	}	

	/**
	 * No companies centres on the stored position at zoom 15, and one company centres on it. For
	 * more, it centres on the bounding box and zooms to fit it: latitudes 37.50 and 37.52 give
	 * 37500000 and 37520000, a span of 20000 and a centre of 37510000. zoomOut then adds one level
	 * of margin.
	 */
	private void setMapRegionView() {
		if(m_localContList.size() == 0) {
			GeoPoint middlePoint;
			middlePoint = curMySpot;
			mMapView.getController().animateTo(middlePoint);
			mMapView.getController().setZoom(15);
		} else if (m_localContList.size() == 1) {
			GeoPoint middlePoint;
			middlePoint = new GeoPoint(
					(int) (m_localContList.get(0).getLatitude() * 1E6),
					(int) (m_localContList.get(0).getLongitude() * 1E6));
			mMapView.getController().animateTo(middlePoint);
			mMapView.getController().setZoom(15);
		} else {
			int maxLatSpan = 0;
			int maxLonSpan = 0;
			// Minimums start above any E6 coordinate, so the first company replaces them.
			int minLatSpan = 1000000000;
			int minLonSpan = 1000000000;
			for (int i = 0; i < m_localContList.size(); i++) {
				maxLatSpan = (int) Math.max(maxLatSpan,
						(m_localContList.get(i).getLatitude() * 1E6));
				maxLonSpan = (int) Math.max(maxLonSpan,
						(m_localContList.get(i).getLongitude() * 1E6));
				minLatSpan = (int) Math.min(minLatSpan,
						(m_localContList.get(i).getLatitude() * 1E6));
				minLonSpan = (int) Math.min(minLonSpan,
						(m_localContList.get(i).getLongitude() * 1E6));
			}
			GeoPoint middlePoint;
			middlePoint = new GeoPoint((maxLatSpan - minLatSpan) / 2
					+ minLatSpan, (maxLonSpan - minLonSpan) / 2 + minLonSpan);
			mMapView.getController().animateTo(middlePoint);
			mMapView.getController().zoomToSpan((maxLatSpan - minLatSpan),
					(maxLonSpan - minLonSpan));
			mMapView.getController().zoomOut();
		}
	}
	
	/**
	 * Like setMapRegionView, but the box is seeded with the own position, so that position is
	 * always inside the frame, even when only one company is loaded.
	 */
	private void setMapRegionView_mine() {
		if(m_localContList.size() == 0) {
			GeoPoint middlePoint;
			middlePoint = curMySpot;
			mMapView.getController().animateTo(middlePoint);
			mMapView.getController().setZoom(15);
		} else {
			int maxLatSpan = curMySpot.getLatitudeE6();
			int minLatSpan = curMySpot.getLatitudeE6();
			int maxLonSpan = curMySpot.getLongitudeE6();
			int minLonSpan = curMySpot.getLongitudeE6();
			for (int i = 0; i < m_localContList.size(); i++) {
				maxLatSpan = (int) Math.max(maxLatSpan,
						(m_localContList.get(i).getLatitude() * 1E6));
				maxLonSpan = (int) Math.max(maxLonSpan,
						(m_localContList.get(i).getLongitude() * 1E6));
				minLatSpan = (int) Math.min(minLatSpan,
						(m_localContList.get(i).getLatitude() * 1E6));
				minLonSpan = (int) Math.min(minLonSpan,
						(m_localContList.get(i).getLongitude() * 1E6));
			}
			GeoPoint middlePoint;
			middlePoint = new GeoPoint((maxLatSpan - minLatSpan) / 2
					+ minLatSpan, (maxLonSpan - minLonSpan) / 2 + minLonSpan);
			mMapView.getController().animateTo(middlePoint);
			mMapView.getController().zoomToSpan((maxLatSpan - minLatSpan),
					(maxLonSpan - minLonSpan));
			mMapView.getController().zoomOut();
		}
	}

	/**
	 * Draws the mypos bitmap at the stored position, shifted 15 px left and up from the projected
	 * point.
	 */
	public class MyOverlay extends Overlay {
		Paint paint = new Paint();
	
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			Point point = mMapView.getProjection().toPixels(curMySpot, null);
			canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mypos), point.x-15, point.y-15, paint);
		}
	}
	
	/**
	 * Markers for the map. The first mCategoryCount entries are companies with no banner of the
	 * same company number; the banners follow. mGeoList and mGeoDataList share indexes, so a
	 * tapped index maps to its record. With companies A, B and C and a banner for B, the order is
	 * A, C, then B as a banner.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
	    private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	    private List<LocalListFieldData>mGeoDataList = new ArrayList<LocalListFieldData>();
	    private int mCategoryCount = 0;

	    public OverItemT(Drawable marker, Context context) {
	        // No default marker is given; draw assigns a marker to every item before the base
	        // drawing runs.
	        super(boundCenterBottom(null));
	        if (mGeoList.size() > 0) {
	        	mGeoList.clear();
	        	mGeoDataList.clear();
	        }
	        
	        for(int i = 0; i < m_localContList.size(); i++) {
	        	boolean bFind = false;
	        	for(LocalListFieldData item : m_pbnContList) {
	        		if(item.getCompanyNo() == m_localContList.get(i).getCompanyNo()) {
	        			bFind = true;
	        			break;
	        		}
	        	}
	        	if(!bFind) {
					double latitude 	= m_localContList.get(i).getLatitude();
					double longitude 	= m_localContList.get(i).getLongitude();
					GeoPoint point 		= new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		        	OverlayItem overitem = new OverlayItem(point, "", "");
		        	mGeoList.add(overitem);
		        	mGeoDataList.add(m_localContList.get(i));
	        	}
	        }
	        mCategoryCount = mGeoList.size();
	        for(int i = 0; i < m_pbnContList.size(); i++) {
				double latitude 	= m_pbnContList.get(i).getLatitude();
				double longitude 	= m_pbnContList.get(i).getLongitude();
				GeoPoint point 		= new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	        	OverlayItem overitem = new OverlayItem(point, "", "");
	        	mGeoList.add(overitem);
	        	mGeoDataList.add(m_pbnContList.get(i));
	        }
	        // Must follow the filling, so that size and createItem see the finished list.
	        populate();
	    }
	    
	    /**
	     * Sets the markers again on every draw: companies use a category marker chosen by type /
	     * 100, and banners use the banner marker. An exception skips the drawing for that pass.
	     */
	    @Override
		public void draw(android.graphics.Canvas canvas, MapView mapView, boolean shadow){
	    	Drawable marker = null;
	    	try {
	    		for(int i = 0; i < mGeoDataList.size(); i++) {
			        if (i < mCategoryCount){
			        	marker = global.getMarker(mGeoDataList.get(i), mapView, mGeoDataList.get(i).getType()/100);
			        } else{
			        	marker = global.getPbnMarker(mGeoDataList.get(i), mapView);
			        }
			        if(mGeoList.size() > i)
			        	mGeoList.get(i).setMarker(marker);
	    		}
			super.draw(canvas, mapView, shadow);
	    	} catch (Exception e) {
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
	     * Toggles the popup. When it is hidden, it fills in name, type icon and company number
	     * (kept in the tag for the click), anchors it above the marker and shows it. When it is
	     * shown, the tap only hides it.
	     */
	    @Override
	    protected boolean onTap(int i) {
	    	if(mPopView.getVisibility() == View.GONE) {
	    		setFocus(mGeoList.get(i));
	            GeoPoint pt = mGeoList.get(i).getPoint();
	            String companyname = mGeoDataList.get(i).getCompany();
	            // The type holds a category in the hundreds and a subtype below them, e.g. 203
	            // selects row 2, column 3 of CPN_TYPE_IDLIST.
	            int imgtype = GlobalState.CPN_TYPE_IDLIST[mGeoDataList.get(i).getType() / 100][mGeoDataList.get(i).getType() % 100];
	            int companyno = mGeoDataList.get(i).getCompanyNo();
	    		((TextView) mPopView.findViewById(R.id.txtCompany)).setText(companyname);
	    		mPopView.findViewById(R.id.imgType).setBackgroundResource(imgtype);
	    		mPopView.findViewById(R.id.popupViewLayout).setTag(companyno);
	    		mPopView.findViewById(R.id.popupViewLayout).setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						int companyno = (Integer)v.getTag();
						gotoCompanyDetail(companyno);
					}
	    		});
	    		mMapView.updateViewLayout( mPopView,
	                    new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
	                    		MapView.LayoutParams.WRAP_CONTENT,
	                                    pt, MapView.LayoutParams.BOTTOM_CENTER));

	    		mPopView.setVisibility(View.VISIBLE);
	    		
	    	} else {
	    		mPopView.setVisibility(View.GONE);
	    	}
			return true;
	    }
	    /**
	     * Every map tap hides the popup first; the base handling then dispatches taps on markers
	     * to onTap(int).
	     */
	    @Override
	    public boolean onTap(GeoPoint p, MapView mapView){
	    	mPopView.setVisibility(View.GONE);
	    	return super.onTap(p, mapView);
	    }
	}

	/**
	 * Same tag-driven parsing as getPopularCompany, but for banner fields and with no request
	 * parameters. It does nothing once banners exist, and only after a complete parse does it
	 * start the LoadingPbnPhoto chain.
	 */
	public boolean getPinBaner() throws IOException {
		Log.e("PopularCompanyListActivity", "getPinBanner start");
		LocalListFieldData m_data = null;

		if (m_pbnContList.size() > 0)
			return true;

		URL url = new URL(GlobalState.XML_PINBANER_URL);
		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");
		httpURLCon.setRequestProperty("content-type",
				"application/x-www-form-urlencoded");
		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory
					.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(httpURLCon.getInputStream(), null);
			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					mode = parser.getName(); // 현재 paring하고 있는 tag xml에서 읽어옴

					if (mode.equals("item")) { //item 시작 태그일때
						m_data = new LocalListFieldData();
					}
					break;

				case XmlPullParser.TEXT:

					if (mode.equals(COMPANYNO)) {
						int temp_num = Integer.parseInt(parser.getText());
						m_data.setCompanyNo(temp_num);
					} else if (mode.equals(COMPANY)) {
						m_data.setCompany(parser.getText());
					} else if (mode.equals(TYPE)) {
						int temp_num = Integer.parseInt(parser.getText());
						m_data.setCpType(temp_num);
					} else if (mode.equals(LATITUDE)) {
						double latitude = Double.parseDouble(parser.getText());
						m_data.setLatitude(latitude);
					} else if (mode.equals(LONGITUDE)) {
						double longitude = Double.parseDouble(parser.getText());
						m_data.setLongitude(longitude);
					} else if (mode.equals(PBN_TYPE)) {
						int temp_num = Integer.parseInt(parser.getText());
						m_data.setPbnType(temp_num);
					} else if (mode.equals(PBN_URL)) {
						m_data.setUrl(parser.getText());
					} else if (mode.equals(PBN_IMG)) {
						m_data.setPbnImgName(parser.getText());
					} else if (mode.equals(PBN_SIMG)) {
						m_data.setPbnSImgName(parser.getText());
					}

					break;

				case XmlPullParser.END_TAG:
					mode = NONE;

					if (parser.getName().equals("item")) {
						//배너 array에 넣음
						// 현재것까지 쓰고, 새 지점 뜨니까 초기화
						m_pbnContList.add(m_data);
						m_data = null;
					}
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			return false;
		} finally {
			httpURLCon.disconnect();
		}
		new LoadingPbnPhoto().execute();
		return true;
	}
	
	
	
	/**
	 * Empties both lists and sets bExit, so a running thumbnail chain downloads nothing more.
	 */
	public void removeVariables() {
		if (m_localContList.size() > 0)
			m_localContList.clear();
		if (m_pbnContList.size() > 0)
			m_pbnContList.clear();
		bExit = true;
	}

	/**
	 * Back clears the data, hides the popup and finishes; the key is consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			removeVariables();
			mPopView.setVisibility(View.GONE);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Recycles every downloaded bitmap and clears its reference before removeVariables empties the
	 * lists, because after that the records holding the bitmaps can no longer be reached from
	 * here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		for (LocalListFieldData item : m_pbnContList) {
			if(item.getPbnImg() != null) {
				item.getPbnImg().recycle();
				item.setPbnImg(null);
			}
			if(item.getPbnSImg() != null) {
				item.getPbnSImg().recycle();
				item.setPbnSImg(null);
			}
		}
		for(LocalListFieldData item : m_localContList) {
			if(item.getThumb() != null) {
				item.getThumb().recycle();
				item.setThumb(null);
			}
		}
		removeVariables();
		System.gc();
	}
}
