/*
 * Shows one venue on a map next to the user's last saved position, and plans driving, transit or
 * walking routes between the two. The venue's name, address, latitude and longitude (in degrees)
 * arrive as intent extras. onCreate reads the extras and the saved position, starts the map
 * manager kept on the application object, adds a hidden popup, wires the buttons and then calls
 * showMapInfo. showMapInfo centres the map on the venue, adds the markers and creates the MKSearch
 * whose listener draws each route result. A route button clears every overlay, re-adds the markers
 * and starts one search, while the venue marker's tap handler fills in and places the popup.
 */
package brilalor.kakuYouHui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;

import java.util.ArrayList;
import java.util.List;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;

public class DetailMapActivity extends MapActivity implements View.OnClickListener {
    /**
     * These are static, so they always point at the views of the most recently created instance of
     * this activity, until its onDestroy clears them.
     */
    static View mPopView = null;    
    static MapView mMapView = null;  
	GlobalState global;

    Button  mBtnDrive = null; 
    Button  mBtnTransit = null; 
    Button  mBtnWalk = null;
	
	MyLocationOverlay mLocationOverlay = null;
	
	/**
	 * Both points are in microdegrees (degrees times 1E6). curMySpot comes from shared preferences
	 * and curCompanySpot from the intent.
	 */
	GeoPoint curMySpot = null;
	GeoPoint curCompanySpot = null;
	
	MKSearch mMKSearch = null;
	/**
	 * City name from reverse-geocoding curMySpot. The transit search is the only one that uses it,
	 * and it stays empty until onGetAddrResult succeeds.
	 */
	String curMyCity = "";
	
	/**
	 * cate picks the marker drawable from a six-entry array, so it must be 0 to 5. Together with
	 * subcate it also indexes GlobalState.CPN_TYPE_IDLIST for the popup icon.
	 */
	int cate = 0;
	int subcate = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailmap);
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		
		global = (GlobalState) this.getApplication();

		reloadMyPosition();

		String company = getIntent().getStringExtra("companyname");
		String address = getIntent().getStringExtra("address");
		String position = getIntent().getStringExtra("position");
		cate = getIntent().getIntExtra("cate", 0);
		subcate = getIntent().getIntExtra("subcate", 0);

		double latitude = getIntent().getDoubleExtra("latitude", 0);
		double longitude = getIntent().getDoubleExtra("longitude", 0);
		// Degrees become integer microdegrees, and the cast truncates toward zero, so 37.5665351
		// becomes 37566535. Missing extras give the point 0, 0.
		curCompanySpot = new GeoPoint((int) (latitude * 1E6),
				(int) (longitude * 1E6));

		GlobalState app = (GlobalState) this.getApplication();
		// The map manager lives on the application object, so it is created and initialised only
		// once and reused by later instances. It is started here before initMapActivity is given
		// it.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(this.getApplication());	
			app.mBMapMan.init(GlobalState.BAIDU_KEY,
					new GlobalState.MyGeneralListener());
		}
        app.mBMapMan.start();
        super.initMapActivity(app.mBMapMan);
		mMapView = (MapView) findViewById(R.id.bmapView);				 
		mMapView.setBuiltInZoomControls(false);
		mMapView.setDrawOverlayWhenZooming(true);

		// The popup is first added with no point at TOP_LEFT and hidden. OverItemT.onTap later
		// re-anchors it at the venue with BOTTOM_CENTER.
		mPopView = super.getLayoutInflater().inflate(R.layout.popview, null);
        mMapView.addView(mPopView,
                new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, 
                        MapView.LayoutParams.WRAP_CONTENT,
                        null,
                        MapView.LayoutParams.TOP_LEFT
                ));
		mPopView.setVisibility(View.GONE);   

		mLocationOverlay = new MyLocationOverlay(this, mMapView);
            
        mBtnDrive = (Button)findViewById(R.id.btnByCar);
        mBtnTransit = (Button)findViewById(R.id.btnByBus);
        mBtnWalk = (Button)findViewById(R.id.btnByWalk);
        // All three route buttons share this listener, and SearchButtonProcess tells them apart by
        // comparing the clicked view.
        View.OnClickListener clickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                SearchButtonProcess(v);
            }
        };
        mBtnDrive.setOnClickListener(clickListener);
        mBtnTransit.setOnClickListener(clickListener);
        mBtnWalk.setOnClickListener(clickListener);

		findViewById(R.id.btnMySpot).setOnClickListener(this);
		findViewById(R.id.btnCompanySpot).setOnClickListener(this);
		findViewById(R.id.btnRoadClose).setOnClickListener(this);

		((TextView) findViewById(R.id.txtCompany)).setText(company);
		((TextView) findViewById(R.id.txtAddress)).setText(address);
		((TextView) findViewById(R.id.txtPosition)).setText(position);

		// An empty position string hides both its label row and its value row.
		if(position.length() == 0) {
			findViewById(R.id.temp0).setVisibility(View.GONE);
			findViewById(R.id.txtPosition).setVisibility(View.GONE);
		}
		
		showMapInfo();
	}

	private void reloadMyPosition() {
		SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", MODE_PRIVATE);
		// Last saved position in microdegrees, with fixed fallback values when nothing has been
		// stored yet.
		int lat_temp = pref.getInt("latitude", 24510000);  
		int lon_temp = pref.getInt("longitude", 130680000);
		curMySpot = new GeoPoint(lat_temp, lon_temp);
	}

    @Override
    protected void onPause() {
    	GlobalState app = (GlobalState)this.getApplication();
        if (app.mBMapMan!=null) {
        	// Location and compass updates stop together with the manager while paused and restart
        	// in onResume. onResume runs after onCreate has built mLocationOverlay.
        	mLocationOverlay.disableMyLocation();
        	mLocationOverlay.disableCompass();
            app.mBMapMan.stop();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
    	GlobalState app = (GlobalState)this.getApplication();
        if (app.mBMapMan!=null) {
        	mLocationOverlay.enableMyLocation();
        	mLocationOverlay.enableCompass();
            app.mBMapMan.start();
        }
        super.onResume();
		// Passing 0, 0 turns off the transition animation when the activity comes back.
		overridePendingTransition(0, 0);
    }
	
	private void addMineAndCompanySpot() {
		// Without a live location fix, MyOverlay draws the saved curMySpot in place of the
		// location overlay.
		if(mLocationOverlay.getMyLocation() == null)
			mMapView.getOverlays().add(new MyOverlay());
		else
			mMapView.getOverlays().add(mLocationOverlay);
		
		Resources r= getResources();
		// marker drawable chosen by category index
		Drawable markBlue = r.getDrawable(new int[] {R.drawable.rest_spon_l, R.drawable.enter_spon_l,
				R.drawable.buty_spon_l, R.drawable.life_spon_l, R.drawable.educ_spon_l, R.drawable.shop_spon_l}[cate]);
		// The venue marker is anchored at curCompanySpot and carries the popup's tap handling.
		mMapView.getOverlays().add(new OverItemT(markBlue, this));
	}

    private void showMapInfo(){	
		MapController mMapController = mMapView.getController();
		// Zoom 15 is also the level that btnCompanySpot returns to.
		mMapController.setCenter(curCompanySpot);
		mMapController.setZoom(15);

        addMineAndCompanySpot();

        // Results arrive through the listener below. Each route callback returns early on a
        // nonzero error, a null result, or a map already nulled by onDestroy.
        mMKSearch = new MKSearch();
        GlobalState app = (GlobalState)this.getApplication();
        mMKSearch.init(app.mBMapMan, new MKSearchListener(){
            @Override
            public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
                if (error != 0 || res == null || mMapView == null) {
                    return;
                }
                RouteOverlay routeOverlay = new RouteOverlay(DetailMapActivity.this, mMapView);
                // Only the first plan's first route is drawn. The item at size()-1 takes the
                // getMarker(1) drawable of the item before it, so the route needs at least two
                // items.
                routeOverlay.setData(res.getPlan(0).getRoute(0));
                routeOverlay.getItem(routeOverlay.size() - 1).setMarker(
                		routeOverlay.getItem(routeOverlay.size()-2).getMarker(1));
                mMapView.getOverlays().add(routeOverlay);
                mMapView.invalidate();

                // After drawing, the map pans to the route's start point.
                mMapView.getController().animateTo(res.getStart().pt);
            } 
            @Override
            public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
                if (error != 0 || res == null || mMapView == null) {
                    return;
                }
                TransitOverlay routeOverlay = new TransitOverlay(DetailMapActivity.this, mMapView);
                // Transit results are drawn from the whole plan rather than from a single route.
                routeOverlay.setData(res.getPlan(0));
                routeOverlay.getItem(routeOverlay.size() - 1).setMarker(
                		routeOverlay.getItem(routeOverlay.size()-2).getMarker(1));
                mMapView.getOverlays().add(routeOverlay);
                mMapView.invalidate();

                mMapView.getController().animateTo(res.getStart().pt);
            }        	
            @Override
            public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
                if (error != 0 || res == null || mMapView == null) {
                    return;
                }
                RouteOverlay routeOverlay = new RouteOverlay(DetailMapActivity.this, mMapView);
                routeOverlay.setData(res.getPlan(0).getRoute(0));
                routeOverlay.getItem(routeOverlay.size() - 1).setMarker(
                		routeOverlay.getItem(routeOverlay.size()-2).getMarker(1));
                mMapView.getOverlays().add(routeOverlay);
                mMapView.invalidate();

                mMapView.getController().animateTo(res.getStart().pt);
            }
            @Override
            public void onGetAddrResult(MKAddrInfo res, int error) {
            	if (error == 0 && res != null && res.addressComponents.city != null)
            		curMyCity = res.addressComponents.city;
            }            
            @Override
            public void onGetPoiResult(MKPoiResult res, int arg1, int arg2) {}
        });
        // Reverse geocoding starts here, so curMyCity can be filled before any transit search is
        // made.
        mMKSearch.reverseGeocode(curMySpot);
    }
    void SearchButtonProcess(View v){
        // search route policy
        if(curMySpot != null) {
            // The start node is the saved position and the end node is the venue.
            MKPlanNode start = new MKPlanNode();
            start.pt = curMySpot;
            MKPlanNode end = new MKPlanNode();
            end.pt = curCompanySpot;
            mMKSearch.setDrivingPolicy(0);
            // Every press wipes all overlays, including an earlier route, and then restores the
            // two markers. So pressing an already selected button just deselects it and leaves a
            // map with only the markers.
            mMapView.getOverlays().clear();
            mMapView.invalidate();
            
            addMineAndCompanySpot();
            
            // The three branches keep at most one button selected. Selecting one clears the other
            // two, and pressing the selected one clears it without searching.
            if(mBtnDrive.equals(v)) {
            	if(mBtnDrive.isSelected()) {
            		mBtnDrive.setSelected(false);
            	} else {
                    mMKSearch.drivingSearch(null, start, null, end); 
                    mBtnDrive.setSelected(true);
                    mBtnTransit.setSelected(false);
                    mBtnWalk.setSelected(false);
            	}
                
            } else if(mBtnTransit.equals(v)) {
            	if(mBtnTransit.isSelected()) {
            		mBtnTransit.setSelected(false);
            	} else {
                    // curMyCity is empty until reverse geocoding has returned a city.
                    mMKSearch.transitSearch(curMyCity, start, end);
                    mBtnTransit.setSelected(true);
                    mBtnDrive.setSelected(false);
                    mBtnWalk.setSelected(false);
            	}
            	
            } else if(mBtnWalk.equals(v)) {
            	if(mBtnWalk.isSelected()) {
            		mBtnWalk.setSelected(false);
            	} else {
                    mMKSearch.walkingSearch(null, start, null, end);
                    mBtnWalk.setSelected(true);
                    mBtnDrive.setSelected(false);
                    mBtnTransit.setSelected(false);
            	}
            }
        }
	}  

	/**
	 * Fallback marker for the saved position, drawn with the bitmap's top-left corner 15 px left
	 * of and 15 px above the projected pixel point.
	 */
	public class MyOverlay extends Overlay{
	 	Paint paint = new Paint();
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {	
			Point myPot = mMapView.getProjection().toPixels(curMySpot, null);
			// The bitmap is decoded from resources again on every draw call.
			canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mypos),
					myPot.x - 15, myPot.y - 15, paint);
		}
	}  
	
	/**
	 * Overlay holding a single item at curCompanySpot, whose tap toggles the popup.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
		public OverItemT(Drawable marker, Context context) {
			// boundCenterBottom anchors the marker's bottom centre on the geographic point.
			super(boundCenterBottom(marker));
			GeoList.add(new OverlayItem(curCompanySpot,"",""));
			populate(); //createItem(int) is invoked 
		}
		@Override
		protected OverlayItem createItem(int i){
			return GeoList.get(i);
		}	
		@Override
		public int size(){ return GeoList.size(); }
		@Override
		protected boolean onTap(int i){
			// A tap while the popup is hidden shows the route panel, fills the popup from intent
			// extras and anchors it at the venue. A tap while the popup is shown hides it.
			// Returning true marks the tap as handled.
			if (mPopView.getVisibility() == View.GONE) {
				findViewById(R.id.MapRoadLayout).setVisibility(View.VISIBLE);
				setFocus(GeoList.get(i));
				GeoPoint pt = GeoList.get(i).getPoint(); 
				mMapView.getController().animateTo(pt);
				((TextView)mPopView.findViewById(R.id.txtCompany)).setText(getIntent().getStringExtra("companyname"));
				mPopView.findViewById(R.id.imgType).setBackgroundResource(GlobalState.CPN_TYPE_IDLIST[cate][subcate]);
		
				((TextView)mPopView.findViewById(R.id.txtDistance)).setText(getIntent().getStringExtra("distance") + " " + "km");
				mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, 
						MapView.LayoutParams.WRAP_CONTENT, pt, MapView.LayoutParams.BOTTOM_CENTER));
				mPopView.setVisibility(View.VISIBLE);
			} else {
				mPopView.setVisibility(View.GONE);	       
			}
			return true;
		}
        @Override
        public boolean onTap(GeoPoint p, MapView map){
        	// Any map tap hides the popup first, and then the base class handles the tap.
        	mPopView.setVisibility(View.GONE);
            return super.onTap(p, map);
        }
	}
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	@Override
	public void onClick(View v){
		GeoPoint middlePoint = null;
		switch(v.getId()){
			case R.id.btnMySpot:		
				reloadMyPosition();
				if(curMySpot != null) {
			        findViewById(R.id.MapRoadLayout).setVisibility(View.GONE);
					// The midpoint is the smaller coordinate plus half the absolute difference,
					// and the zoom span is that half doubled. Example: latitudes 37,500,000 and
					// 37,400,000 give 37,400,000 + 50,000 = 37,450,000 and a span of 100,000. With
					// a difference of 100,001, integer halving gives 50,000, so the span drops one
					// microdegree.
					int min_lat = Math.min(curCompanySpot.getLatitudeE6(),curMySpot.getLatitudeE6());
					int min_lon = Math.min(curCompanySpot.getLongitudeE6(),curMySpot.getLongitudeE6());
					middlePoint = new GeoPoint(min_lat + Math.abs((curCompanySpot.getLatitudeE6()-curMySpot.getLatitudeE6())/2), 
										min_lon + Math.abs((curCompanySpot.getLongitudeE6()-curMySpot.getLongitudeE6())/2));
					mMapView.getController().animateTo(middlePoint);
					mMapView.getController().zoomToSpan(
											Math.abs((curCompanySpot.getLatitudeE6()-curMySpot.getLatitudeE6())/2)*2,
											Math.abs((curCompanySpot.getLongitudeE6()-curMySpot.getLongitudeE6())/2)*2);
				}
				break;
			case R.id.btnCompanySpot:
				// btnCompanySpot recentres on the venue at zoom 15 and shows the route panel,
				// while btnRoadClose only hides the panel.
				mMapView.getController().animateTo(curCompanySpot);
				mMapView.getController().setZoom(15);
		        findViewById(R.id.MapRoadLayout).setVisibility(View.VISIBLE);
				break;
			case R.id.btnRoadClose:
		        findViewById(R.id.MapRoadLayout).setVisibility(View.GONE);
				break;
		}
	}
	public void removeVariables() {	
	}
	@Override
	protected void onDestroy() {
		// The static views are cleared only when they belong to this instance. An older instance
		// being destroyed therefore leaves a newer instance's map in place.
		if (mMapView != null && mMapView.getContext() == this) {
			mMapView = null;
			mPopView = null;
		}
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, then still passes the key to the base class and returns its
		// result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			removeVariables();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
