/*
 * Lists discount companies for one of six categories, either as a scrollable list or as markers on
 * a Baidu map, with a gallery choosing the category. Selecting a category, resuming, or toggling
 * the mode starts LoadingFindResult. In the background it fetches pin banners (map mode only) and
 * one page of coupon items over HTTP, parsing the XML into a cached list for that category. Back
 * on the UI thread it fills either the list adapter or the map overlays. Thumbnails and banner
 * images then download one item per AsyncTask, each task starting the next, until bExit or
 * selectchanged stops the chain.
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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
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

/**
 * Extending MapActivity lets the Baidu MapView be bound through initMapActivity in onCreate. The
 * OnClickListener side handles only the bottom tab buttons registered there.
 */
public class LocalActivity extends MapActivity implements OnClickListener
{

    cateGallery mGallery;
    Button btnShowMode;
    /**
     * Holds the name of the XML start tag last seen by either parser. TEXT events are matched
     * against it, and it is reset to NONE at every end tag so text after a closing tag is not
     * assigned to a field.
     */
    private String mode;

    /**
     * Tag names matched by the two XML parsers. Only the tags listed in each parser's TEXT branch
     * are stored; any other tag's text is ignored.
     */
    private static final String COMPANY = "company";
    private static final String COMPANYNO = "companyno";
    private static final String TYPE = "type";
    private static final String THUMB = "thumb";
    private static final String SPONSPIN = "sponspin";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String DISTANCE = "distance";
    private static final String CPCNT = "cpcnt";
    private static final String ADDRESS = "address";
    private static final String NOTICONT = "noticont";
    private static final String SALETYPE = "saletype";
    private static final String STAR = "star";
    private static final String STAMPCNT = "stampcnt";
    private static final String AVGCONPRICE = "avgconprice";
    private static final String PBN_TYPE = "pbn_type";
    private static final String PBN_URL = "pbn_url";
    private static final String PBN_IMG = "pbn_img";
    private static final String PBN_SIMG = "pbn_simg";

    /**
     * Value of mode outside any field tag; it matches none of the tag constants, so stray text is
     * dropped.
     */
    private static final String NONE = "none";

    /**
     * Static, so the map and its popup are reachable from the nested overlay classes without an
     * instance reference. The popup is added as a child of the map view and repositioned on each
     * marker tap.
     */
    static MapView mMapView = null;
    static View mPopView = null;
    MyLocationOverlay mLocationOverlay = null;
    /**
     * True shows the ListView, false shows the map. onResume overwrites it from GlobalState, and
     * the mode button flips it.
     */
    boolean listmode = false;
    /**
     * Chooses between the m_localContList_* and m_categoryContList_* caches. It also decides which
     * request parameters are sent and which title is shown.
     */
    boolean islocale = true;
    /**
     * Set when this screen is left through a tab or Back; both photo download chains check it and
     * stop.
     */
    boolean bExit = false;
    /**
     * Starting at -1 means the first onResume sees a difference from any non-negative stored
     * category and goes through mGallery.setSelection.
     */
    int mCurrentPosition = -1;
    GlobalState global;

    /**
     * Not a list of its own. The loaders and fill_ListData point it at one of the twelve cached
     * lists below, so items added through it land in that cache.
     */
    List<LocalListFieldData> m_localContList;
    SpinnerAdapter gallayAdapter;
    LocalListAdapter adapter;
    ListView mListView;

    /**
     * One cache per category for each islocale value. A category already loaded is shown again
     * without a network request, because getLocalCoupons returns early when isFirst is true and
     * the list is non-empty.
     */
    List<LocalListFieldData> m_localContList_rest = new ArrayList<LocalListFieldData>();
    List<LocalListFieldData> m_localContList_enter = new ArrayList<LocalListFieldData>();
    List<LocalListFieldData> m_localContList_buty = new ArrayList<LocalListFieldData>();
    List<LocalListFieldData> m_localContList_life = new ArrayList<LocalListFieldData>();
    List<LocalListFieldData> m_localContList_educ = new ArrayList<LocalListFieldData>();
    List<LocalListFieldData> m_localContList_shop = new ArrayList<LocalListFieldData>();
    List<LocalListFieldData> m_categoryContList_rest = new ArrayList<LocalListFieldData>();
    List<LocalListFieldData> m_categoryContList_enter = new ArrayList<LocalListFieldData>();
    List<LocalListFieldData> m_categoryContList_buty = new ArrayList<LocalListFieldData>();
    List<LocalListFieldData> m_categoryContList_life = new ArrayList<LocalListFieldData>();
    List<LocalListFieldData> m_categoryContList_educ = new ArrayList<LocalListFieldData>();
    List<LocalListFieldData> m_categoryContList_shop = new ArrayList<LocalListFieldData>();

    /**
     * Pin banner items for the current map request. getPinBaner refills it, and OverItemT leaves
     * out any coupon company whose companyno appears here so that no company gets two markers.
     */
    public List<LocalListFieldData> m_pbnContList = new ArrayList<LocalListFieldData>();

    LoadingDialog mLoadingProgress = null;
    GeoPoint curMySpot = null;
    String strMyShengName = "";
    int photoLoadingCnt = 0;    // The number of loaded company photos.
    boolean selectchanged = false;  // Select Category Changed
    /**
     * Indexed by category only, so the local and category caches of the same category share one
     * page counter.
     */
    int[] pgindex = new int[GlobalState.GALLAY_CNT];    // the page number loaded in every category.
    /**
     * Reset to 0 just before a More load and counted up per parsed item. fill_ListData offers a
     * More entry only when this is non-zero.
     */
    int[] loadDataCnt = new int[GlobalState.GALLAY_CNT];    // loaded data count in every category.
    int pbnLoadingCnt = 0;  // loaded count of pinbaner info.

    /**
     * Binds the map, gallery and buttons. It does not load data itself; the first load comes from
     * onResume, either through setSelection and onItemSelected or directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local);

        // Routes uncaught exceptions from every thread to this app's UncaughtExceptionHandler,
        // built with this activity.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        global = (GlobalState) getApplication();
        mode = NONE;
        // Publishes this instance through a static field in GlobalState so other code can reach
        // the running screen.
        GlobalState.local = this;

        // curMySpot must be set before any request, since both request builders read its E6
        // coordinates.
        reloadMyPosition();
        // Explicitly zeroes the per-category page index and loaded count for a fresh instance.
        for (int i = 0; i < GlobalState.GALLAY_CNT; i++) {
            pgindex[i] = 0;
            loadDataCnt[i] = 0;
        }

        // Set up Baidu MapView for map information.
        if (global.mBMapMan == null) {
            // The BMapManager lives in GlobalState and is created and initialised with the app key
            // only once. Later instances of this activity reuse it and only call start.
            global.mBMapMan = new BMapManager(getApplication());
            global.mBMapMan.init(GlobalState.BAIDU_KEY, new GlobalState.MyGeneralListener());
        }
        global.mBMapMan.start();
        // Binds this MapActivity to the started manager before the MapView from the layout is
        // used.
        super.initMapActivity(global.mBMapMan);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.setBuiltInZoomControls(false);
        mMapView.setDrawOverlayWhenZooming(true);
        // The popup is inflated once and added to the map at center, then hidden. OverItemT.onTap
        // later fills it and moves it to the tapped marker with updateViewLayout.
        mPopView = super.getLayoutInflater().inflate(R.layout.popview1, null);
        mMapView.addView(mPopView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, null, Gravity.CENTER));
        mPopView.setVisibility(View.GONE);
        // Tracks the device position and compass; onPause and onResume switch both on and off with
        // the map manager.
        mLocationOverlay = new MyLocationOverlay(this, mMapView);
        mLocationOverlay.enableMyLocation();
        mLocationOverlay.enableCompass();

        mGallery = (cateGallery) findViewById(R.id.gallaryThumb);
        mGallery.setSpacing(0);		// setting the distance of items. 
        mGallery.setAnimationDuration(500);

        if (gallayAdapter != null)
            gallayAdapter = null;
        gallayAdapter = new GallayIndexAdapter(this);
        mGallery.setAdapter(gallayAdapter);

        // Runs for every selection, including the one triggered from onResume.
        mGallery.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView parent, View v, int position, long id)
            {
                // The gallery repeats the categories, so the position is reduced modulo
                // GALLAY_CNT. For example, if GALLAY_CNT is 6, position 500 gives 500 % 6 = 2, the
                // third category.
                mCurrentPosition = position % GlobalState.GALLAY_CNT;
                mMapView.getOverlays().clear();
                // Signals any running thumbnail chain for the previous list to stop. The list
                // branch of LoadingFindResult.onPostExecute sets it back to false before starting
                // a new chain.
                selectchanged = true;
                changeTitle();
                new LoadingFindResult().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        findViewById(R.id.btnPopular).setOnClickListener(this);
        findViewById(R.id.btnFind).setOnClickListener(this);
        findViewById(R.id.btnMine).setOnClickListener(this);
        findViewById(R.id.btnHelp).setOnClickListener(this);
        findViewById(R.id.btnLocal).setSelected(true);

        btnShowMode = (Button) findViewById(R.id.btnShowMode);
        // Toggles between list and map and reloads. For a cached category the coupon request is
        // skipped, but switching into map mode still refetches pin banners.
        btnShowMode.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //show mode changed.
                if (listmode)
                    listmode = false;
                else
                    listmode = true;
                new LoadingFindResult().execute();
            }
        });

        // Rereads the stored position and hides any open popup. It then frames the map around the
        // user's spot together with all listed companies.
        findViewById(R.id.btnMySpot).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                reloadMyPosition();
                if (curMySpot != null) {
                    mPopView.setVisibility(View.GONE);
                    setMapRegionView_mine();
                }
            }
        });
    }// end of onCreate(Bundle)

    /**
     * Fills curMySpot and strMyShengName from the app's private preferences. The stored latitude
     * and longitude are in millionths of a degree, as GeoPoint expects.
     */
    private void reloadMyPosition()
    {
        SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", Context.MODE_PRIVATE);
        // If no position has been stored, these fallback values are used so curMySpot is never
        // left null by this method.
        int lat_temp = pref.getInt(LATITUDE, 24510000);
        int lon_temp = pref.getInt(LONGITUDE, 130680000);
        curMySpot = new GeoPoint(lat_temp, lon_temp);
        // Falls back to a built-in default string when no shengname has been stored; getPinBaner
        // sends this value when islocale is false.
        strMyShengName = pref.getString("shengname", "\u5317\u4eac");
    }

    /**
     * Stops location, compass and the shared map manager while the screen is hidden. The null
     * check covers the case where the manager was never created.
     */
    @Override
    protected void onPause()
    {
        if (global.mBMapMan != null) {
            mLocationOverlay.disableMyLocation();
            mLocationOverlay.disableCompass();
            global.mBMapMan.stop();
        }
        super.onPause();
    }

    /**
     * Restarts the map services, then reloads using the list mode, islocale flag and category
     * stored in GlobalState. Other screens can therefore choose what this screen shows before
     * returning to it.
     */
    @Override
    protected void onResume()
    {
        if (global.mBMapMan != null) {
            mLocationOverlay.enableMyLocation();
            mLocationOverlay.enableCompass();
            global.mBMapMan.start();
        }
        super.onResume();
        // Zero animation resources suppress the transition, the same as after each startActivity
        // here.
        overridePendingTransition(0, 0);

        listmode = global.local_listmode;
        islocale = global.local_islocal;
        int catenum = global.local_catnum;
        // If the category differs, setSelection makes onItemSelected perform the reload. If the
        // category is unchanged no selection event would fire, so the else branch repeats the same
        // steps itself.
        if (mCurrentPosition != catenum)
            mGallery.setSelection(GlobalState.GALLAY_SIZE / 2 + catenum);
        else {
            // Uses the same modulo that onItemSelected applies to gallery position GALLAY_SIZE / 2
            // + catenum, so both paths derive the category identically.
            mCurrentPosition = (GlobalState.GALLAY_SIZE / 2 + catenum) % GlobalState.GALLAY_CNT;
            changeTitle();
            mMapView.getOverlays().clear();
            selectchanged = true;
            new LoadingFindResult().execute();
        }
        Log.e("LocalActivity", "Activity onResume(), islocale = " + islocale);
    }// end of onResume()

    /**
     * With islocale false the title is the category name plus a shared suffix string. With
     * islocale true a single local-coupon title is used whatever the category. A position outside
     * 0 to 5 leaves the title unchanged.
     */
    private void changeTitle()
    {
        TextView tvTitle = (TextView) findViewById(R.id.txtTitleBar);
        if (!islocale) {
            switch (mCurrentPosition) {
                case 0:
                    tvTitle.setText(getResources().getString(R.string.string_rest) + getResources().getString(R.string.string_youhui));
                    break;
                case 1:
                    tvTitle.setText(getResources().getString(R.string.string_enter) + getResources().getString(R.string.string_youhui));
                    break;
                case 2:
                    tvTitle.setText(getResources().getString(R.string.string_buty) + getResources().getString(R.string.string_youhui));
                    break;
                case 3:
                    tvTitle.setText(getResources().getString(R.string.string_life) + getResources().getString(R.string.string_youhui));
                    break;
                case 4:
                    tvTitle.setText(getResources().getString(R.string.string_educ) + getResources().getString(R.string.string_youhui));
                    break;
                case 5:
                    tvTitle.setText(getResources().getString(R.string.string_shop) + getResources().getString(R.string.string_youhui));
                    break;
            }
        } else
            tvTitle.setText(R.string.string_localcoupon);
    }// end of changeTitle()

    /**
     * @param catenum : the search category.
     * @param isFirst : is it first loading?
     * @return true if the data was already loaded or the response was parsed completely.
     * @throws IOException if the connection fails.
     */
    private boolean getLocalCoupons(int catenum, boolean isFirst) throws IOException
    {
        boolean ret = false;
        LocalListFieldData m_data = null;

        // Points m_localContList at the cache for this category and islocale, so parsed items are
        // appended directly to that cache.
        if (islocale) {
            switch (catenum) {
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
        } else {
            switch (catenum) {
                case 0:
                    m_localContList = m_categoryContList_rest;
                    break;
                case 1:
                    m_localContList = m_categoryContList_enter;
                    break;
                case 2:
                    m_localContList = m_categoryContList_buty;
                    break;
                case 3:
                    m_localContList = m_categoryContList_life;
                    break;
                case 4:
                    m_localContList = m_categoryContList_educ;
                    break;
                case 5:
                    m_localContList = m_categoryContList_shop;
                    break;
            }
        }
        // A first load of a category that already has items is answered from the cache. A More
        // load (isFirst false) always goes to the network.
        if (isFirst && m_localContList.size() > 0)
            ret = true;
        else {
            URL url = new URL(GlobalState.XML_FINDCP_URL);
            HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
            // Output is enabled because the parameters are written to the connection body below
            // instead of being appended to the URL.
            httpURLCon.setDefaultUseCaches(false);
            httpURLCon.setDoInput(true);
            httpURLCon.setDoOutput(true);
            httpURLCon.setRequestMethod("GET");
            httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");

            StringBuffer sb = new StringBuffer();
            // Sends the page size, the category's page index and the user's position in degrees.
            // The E6 values are divided by 1E6, so 24510000 becomes 24.51.
            sb.append("cpcnt").append("=").append(GlobalState.LIST_FINDCP_CNT).append("&");
            sb.append("pgindex").append("=").append(pgindex[catenum]).append("&");
            sb.append("mineLatitude").append("=").append(curMySpot.getLatitudeE6() / 1E6).append("&");
            sb.append("mineLongitude").append("=").append(curMySpot.getLongitudeE6() / 1E6).append("&");
            sb.append("isignorecp").append("=").append("true").append("&");
            // islocale=true is only sent in local mode; in category mode the parameter is omitted.
            if (islocale) {
                sb.append("islocale").append("=").append(true).append("&");
            }
            sb.append("catenum").append("=").append(catenum);
            Log.e("LocalActivity", sb.toString());
            // The parameters are written as UTF-8 and flushed before the response stream is
            // opened; getInputStream below then reads the reply.
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
            pw.write(sb.toString());
            pw.flush();
            try
            {
                XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
                XmlPullParser parser = parserCreator.newPullParser();

                // A null encoding lets the pull parser determine the encoding from the XML itself.
                parser.setInput(httpURLCon.getInputStream(), null);
                int parserEvent = parser.getEventType();
                while (parserEvent != XmlPullParser.END_DOCUMENT) {
                    switch (parserEvent) {
                        case XmlPullParser.START_TAG:
                            // Any start tag replaces mode. An item tag also begins a new record,
                            // which stays unattached until its end tag.
                            mode = parser.getName();
                            if (mode.equals("item")) {
                                m_data = new LocalListFieldData();
                            }
                            break;
                        // Whitespace between an item tag and its first field arrives while mode is
                        // "item", which matches no field, so it is ignored. A number that fails to
                        // parse throws and ends parsing through the catch below.
                        case XmlPullParser.TEXT:
                            int temp_num;
                            if (mode.equals(COMPANYNO)) {
                                temp_num = Integer.parseInt(parser.getText());
                                m_data.setCompanyNo(temp_num);
                            } else if (mode.equals(COMPANY)) {
                                m_data.setCompany(parser.getText());
                            } else if (mode.equals(ADDRESS)) {
                                m_data.setAddress(parser.getText());
                            } else if (mode.equals(CPCNT)) {
                                temp_num = Integer.parseInt(parser.getText());
                                m_data.setCpCnt(temp_num);
                            } else if (mode.equals(DISTANCE)) {
                                m_data.setCpDistance(parser.getText());
                            } else if (mode.equals(NOTICONT)) {
                                m_data.setNoticont(parser.getText());
                            } else if (mode.equals(SALETYPE)) {
                                temp_num = Integer.parseInt(parser.getText());
                                m_data.setSaletype(temp_num);
                            } else if (mode.equals(SPONSPIN)) {
                                temp_num = Integer.parseInt(parser.getText());
                                m_data.setSponspin(temp_num);
                            } else if (mode.equals(THUMB)) {
                                m_data.setThumbName(parser.getText());
                            } else if (mode.equals(TYPE)) {
                                temp_num = Integer.parseInt(parser.getText());
                                m_data.setCpType(temp_num);
                            } else if (mode.equals(LATITUDE)) {
                                double temp = Double.parseDouble(parser.getText());
                                m_data.setLatitude(temp);
                            } else if (mode.equals(LONGITUDE)) {
                                double temp = Double.parseDouble(parser.getText());
                                m_data.setLongitude(temp);
                            } else if (mode.equals(STAMPCNT)) {
                                temp_num = Integer.parseInt(parser.getText());
                                m_data.setStampCnt(temp_num);
                            } else if (mode.equals(STAR)) {
                                temp_num = Integer.parseInt(parser.getText());
                                m_data.setStar(temp_num);
                            } else if (mode.equals(AVGCONPRICE)) {
                                m_data.setAvgconprice(parser.getText());
                            }
                            break;

                        case XmlPullParser.END_TAG:

                            // Resetting mode on every end tag keeps text after a closing tag from
                            // overwriting the field just read.
                            mode = NONE;
                            if (parser.getName().equals("item")) {
                                if (m_data != null) {
                                    // A record joins the list only at its closing item tag. Each
                                    // one counts toward loadDataCnt, which later decides whether a
                                    // More entry is shown.
                                    m_localContList.add(m_data);
                                    m_data = null;
                                    loadDataCnt[catenum]++;
                                }
                            }
                            break;

                    }
                    parserEvent = parser.next();
                }
                // Reached only after END_DOCUMENT, so true here means the whole response was
                // parsed.
                ret = true;
            } catch (Exception e)
            {
                // Items added before the failure stay in the list. LoadingFindResult clears the
                // list and LoadingFindResultMore trims the partial page. An IOException from
                // opening or writing the connection is not caught here and reaches the caller.
                ret = false;
            }
        }
        return ret;
    }// end of getLocalCoupons(int, boolean)

    /**
     * Selects the current category's list, toggles the empty-state layout and appends a More
     * placeholder when another page may exist.
     */
    private void fill_ListData()
    {
        if (islocale) {
            switch (mCurrentPosition) {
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
        } else {
            switch (mCurrentPosition) {
                case 0:
                    m_localContList = m_categoryContList_rest;
                    break;
                case 1:
                    m_localContList = m_categoryContList_enter;
                    break;
                case 2:
                    m_localContList = m_categoryContList_buty;
                    break;
                case 3:
                    m_localContList = m_categoryContList_life;
                    break;
                case 4:
                    m_localContList = m_categoryContList_educ;
                    break;
                case 5:
                    m_localContList = m_categoryContList_shop;
                    break;
            }
        }
        if (m_localContList.size() == 0)
            findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.emptyLayout).setVisibility(View.GONE);
        // A More entry is added when the size is a whole number of pages and the last request
        // returned items. With a page size of 10, 20 items after loading 10 gets a More entry and
        // 17 does not. An existing More entry makes the size one past a multiple, so it is never
        // added twice.
        if ((m_localContList.size() % GlobalState.LIST_FINDCP_CNT == 0) && (loadDataCnt[mCurrentPosition] != 0)) {
            LocalListFieldData m_data = new LocalListFieldData();
            m_data.setIsMoreBtn(true);
            m_localContList.add(m_data);
        }
    }// end of fill_ListData()

    /**
     * Creates a fresh adapter over the current alias each time. LoadingFindResultMore later relies
     * on this adapter still being bound when it calls notifyDataSetChanged.
     */
    private void setAdapter()
    {
        mListView = (ListView) findViewById(R.id.listCont);
        mListView.setItemsCanFocus(false);
        // A cache color hint of 0 (transparent) avoids a solid background while scrolling.
        mListView.setCacheColorHint(0);

        adapter = new LocalListAdapter(this);
        adapter.setListItems(m_localContList);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id)
            {
                // The More placeholder is removed before the next page is requested, advancing
                // that category's page index and resetting its count. Any other row opens the
                // company detail screen.
                LocalListFieldData m_data = m_localContList.get(position);
                if (m_data.isMoreBtn()) {
                    m_localContList.remove(position);
                    pgindex[mCurrentPosition]++;
                    loadDataCnt[mCurrentPosition] = 0;
                    new LoadingFindResultMore().execute();
                } else {
                    int companyno = m_localContList.get(position).getCompanyNo();
                    gotoCompanyDetail(companyno);
                }
            }
        });
    }// end of setAdapter()

    /**
     * Passes the company number as the companyno extra. REORDER_TO_FRONT brings an existing
     * DetailActivity in the task forward instead of stacking a new one.
     */
    private void gotoCompanyDetail(int companyno)
    {
        Intent intent = new Intent(LocalActivity.this, DetailActivity.class);
        intent.putExtra("companyno", companyno);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Prepares the current category's list for the map, rebuilds the overlays and frames the view
     * around the results.
     */
    private void showMapInfo()
    {
        if (islocale) {
            switch (mCurrentPosition) {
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
        } else {
            switch (mCurrentPosition) {
                case 0:
                    m_localContList = m_categoryContList_rest;
                    break;
                case 1:
                    m_localContList = m_categoryContList_enter;
                    break;
                case 2:
                    m_localContList = m_categoryContList_buty;
                    break;
                case 3:
                    m_localContList = m_categoryContList_life;
                    break;
                case 4:
                    m_localContList = m_categoryContList_educ;
                    break;
                case 5:
                    m_localContList = m_categoryContList_shop;
                    break;
            }
        }
        // More placeholders carry no coordinates, so they are taken out before markers and the map
        // bounds are computed from the list.
        for (int i = 0; i < m_localContList.size(); i++) {
            if (m_localContList.get(i).isMoreBtn()) {
                // delete <exploration-more> data from data-set.
                m_localContList.remove(i);
            }
        }

        // Overlays are cleared and rebuilt from scratch so markers from a previous category or
        // mode never remain.
        mMapView.getOverlays().clear();
        mMapView.invalidate();
        mMapView.getController().setZoom(15);
        // Until the location overlay has a fix, MyOverlay draws the stored curMySpot instead.
        if (mLocationOverlay.getMyLocation() == null)
            mMapView.getOverlays().add(new MyOverlay());
        else
            mMapView.getOverlays().add(mLocationOverlay);
        // The company and banner markers are added after the position overlay, so they sit above
        // it.
        mMapView.getOverlays().add(new OverItemT(null, this));
        mPopView.setVisibility(View.GONE);
        setMapRegionView();
    }// end of showMapInfo().

    /**
     * Centers and zooms the map on the loaded companies, falling back to the user's spot when
     * there are none.
     */
    private void setMapRegionView()
    {
        if (m_localContList.size() == 0) {
            // Move center to current mySpot.
            GeoPoint middlePoint = curMySpot;
            mMapView.getController().animateTo(middlePoint);
            mMapView.getController().setZoom(15);
        } else if (m_localContList.size() == 1) {
            // A single company is centered at zoom 15, since a zero span cannot be used for
            // zoomToSpan.
            GeoPoint middlePoint = new GeoPoint((int) (m_localContList.get(0).getLatitude() * 1E6), (int) (m_localContList.get(0).getLongitude() * 1E6));
            mMapView.getController().animateTo(middlePoint);
            mMapView.getController().setZoom(15);
        } else {
            int maxLatSpan, minLatSpan, maxLonSpan, minLonSpan;
            maxLatSpan = (int) (m_localContList.get(0).getLatitude() * 1E6);
            minLatSpan = (int) (m_localContList.get(0).getLatitude() * 1E6);
            maxLonSpan = (int) (m_localContList.get(0).getLongitude() * 1E6);
            minLonSpan = (int) (m_localContList.get(0).getLongitude() * 1E6);

            for (int i = 0; i < m_localContList.size(); i++) {
                maxLatSpan = Math.max(maxLatSpan, (int) (m_localContList.get(i).getLatitude() * 1E6));
                maxLonSpan = Math.max(maxLonSpan, (int) (m_localContList.get(i).getLongitude() * 1E6));
                minLatSpan = Math.min(minLatSpan, (int) (m_localContList.get(i).getLatitude() * 1E6));
                minLonSpan = Math.min(minLonSpan, (int) (m_localContList.get(i).getLongitude() * 1E6));
            }
            // Centers on the midpoint of the bounding box in E6 units. For latitudes 39.90 and
            // 39.96 the bounds are 39900000 and 39960000, so the center is 60000 / 2 + 39900000 =
            // 39930000. The view is zoomed to the span and then out one more level, leaving a
            // margin around the outermost markers.
            GeoPoint middlePoint = new GeoPoint((maxLatSpan - minLatSpan) / 2 + minLatSpan,
                    (maxLonSpan - minLonSpan) / 2 + minLonSpan);
            mMapView.getController().animateTo(middlePoint);
            mMapView.getController().zoomToSpan((maxLatSpan - minLatSpan),
                    (maxLonSpan - minLonSpan));
            mMapView.getController().zoomOut();
        }
    }// end of setMapRegionView()

    /**
     * Same framing as setMapRegionView, but the bounding box starts from curMySpot, so the user's
     * position is always inside the view with the companies.
     */
    private void setMapRegionView_mine()
    {
        if (m_localContList.size() == 0) {
            //Move to my Spot.
            GeoPoint middlePoint = curMySpot;
            mMapView.getController().animateTo(middlePoint);
            mMapView.getController().setZoom(15);
        } else {
            int maxLatSpan, minLatSpan, maxLonSpan, minLonSpan;
            maxLatSpan = curMySpot.getLatitudeE6();
            minLatSpan = curMySpot.getLatitudeE6();
            maxLonSpan = curMySpot.getLongitudeE6();
            minLonSpan = curMySpot.getLongitudeE6();

            for (int i = 0; i < m_localContList.size(); i++) {
                maxLatSpan = Math.max(maxLatSpan, (int) (m_localContList.get(i).getLatitude() * 1E6));
                maxLonSpan = Math.max(maxLonSpan, (int) (m_localContList.get(i).getLongitude() * 1E6));
                minLatSpan = Math.min(minLatSpan, (int) (m_localContList.get(i).getLatitude() * 1E6));
                minLonSpan = Math.min(minLonSpan, (int) (m_localContList.get(i).getLongitude() * 1E6));
            }
            GeoPoint middlePoint = new GeoPoint((maxLatSpan - minLatSpan) / 2 + minLatSpan,
                    (maxLonSpan - minLonSpan) / 2 + minLonSpan);
            mMapView.getController().animateTo(middlePoint);
            mMapView.getController().zoomToSpan((maxLatSpan - minLatSpan),
                    (maxLonSpan - minLonSpan));
            mMapView.getController().zoomOut();
        }
    }// end of setMapRegionView_mine().

    /**
     * Starts the tab's activity and finishes this one. Setting bExit first stops any photo chain
     * still running for this screen.
     */
    @Override
    public void onClick(View v)
    {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btnPopular:
                intent = new Intent(this, PopularActivity.class);
                break;
            case R.id.btnFind:
                intent = new Intent(this, FindActivity.class);
                break;
            case R.id.btnMine:
                intent = new Intent(this, MineActivity.class);
                break;
            case R.id.btnHelp:
                intent = new Intent(this, CommunityActivity.class);
                break;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        overridePendingTransition(0, 0);
        bExit = true;
        finish();
    }

    /**
     * Back hides the popup, flags exit and hands app shutdown to GlobalState. It consumes the
     * event so the default Back handling does not also run. Other keys go to the default handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mPopView.setVisibility(View.GONE);
            bExit = true;
            global.finishApp(this);
            ret = true;
        } else
            ret = super.onKeyDown(keyCode, event);
        return ret;
    }

    /**
     * Required by MapActivity; this screen never draws routes.
     */
    @Override
    protected boolean isRouteDisplayed()
    {
        return false;
    }

    /**
     * Fallback marker for the stored user position, used while MyLocationOverlay has no fix.
     */
    public class MyOverlay extends Overlay
    {
        Paint paint = new Paint();

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow)
        {
            Point pMyPoint = mMapView.getProjection().toPixels(curMySpot, null);
            // Projects curMySpot to screen pixels and draws the mypos image shifted 15 px left and
            // up from that point. The bitmap is decoded on every draw.
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mypos), pMyPoint.x - 15, pMyPoint.y - 15, paint);
        }
    } // end of MyOverlay.

    /**
     * Markers for the current category followed by pin-banner markers. mGeoList and mGeoDataList
     * are parallel, so index i in one always matches index i in the other.
     */
    class OverItemT extends ItemizedOverlay<OverlayItem>
    {

        private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
        private List<LocalListFieldData> mGeoDataList = new ArrayList<LocalListFieldData>();
        /**
         * Boundary between the two marker kinds: indices below it are coupon companies, and the
         * rest are pin banners.
         */
        private int mCategoryCount = 0;

        /**
         * Builds the items from m_localContList and m_pbnContList as they are at construction. A
         * later change to either list needs a new OverItemT.
         */
        public OverItemT(Drawable marker, Context context)
        {
            // No default marker is given; draw sets a marker on each item before the default
            // drawing runs.
            super(boundCenterBottom(null));
            if (mGeoList.size() > 0) {
                mGeoList.clear();
                mGeoDataList.clear();
            }
            // A company that also has a pin banner is left out here and appears only once, among
            // the banner items appended below.
            for (int i = 0; i < m_localContList.size(); i++) {
                boolean bFind = false;
                for (LocalListFieldData item : m_pbnContList)
                    if (item.getCompanyNo() == m_localContList.get(i).getCompanyNo()) {
                        bFind = true;
                        break;
                    }
                if (!bFind) {
                    double latitude = m_localContList.get(i).getLatitude();
                    double longitude = m_localContList.get(i).getLongitude();
                    // Degrees become integer millionths, truncated by the cast. For example 39.9
                    // becomes 39900000.
                    GeoPoint point = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
                    OverlayItem overitem = new OverlayItem(point, "", "");
                    mGeoList.add(overitem);
                    mGeoDataList.add(m_localContList.get(i));
                }
            }
            mCategoryCount = mGeoList.size();

            for (int i = 0; i < m_pbnContList.size(); i++) {
                double latitude = m_pbnContList.get(i).getLatitude();
                double longitude = m_pbnContList.get(i).getLongitude();
                GeoPoint point = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
                OverlayItem overitem = new OverlayItem(point, "", "");
                mGeoList.add(overitem);
                mGeoDataList.add(m_pbnContList.get(i));
            }
            // populate must run after both lists are complete, because it reads size and
            // createItem to build the overlay's items.
            populate();
        }

        /**
         * Chooses each item's marker every frame: companies get a category-dependent marker from
         * GlobalState, banners a banner marker. An exception skips this frame's drawing instead of
         * ending the app.
         */
        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow)
        {
            try
            {
                Drawable marker;
                for (int i = 0; i < mGeoDataList.size(); i++) {
                    if (i < mCategoryCount)
                        marker = global.getMarker(mGeoDataList.get(i), mapView, mCurrentPosition);
                    else
                        marker = global.getPbnMarker(mGeoDataList.get(i), mapView);
                    if (mGeoList.size() > i)
                        mGeoList.get(i).setMarker(marker);
                }
                super.draw(canvas, mapView, shadow);
            } catch (Exception ex)
            {

            }
        }

        @Override
        protected OverlayItem createItem(int i)
        {
            return mGeoList.get(i);
        }

        @Override
        public int size()
        {
            return mGeoList.size();
        }

        /**
         * Tapping a marker while the popup is hidden fills and shows the popup for that item;
         * tapping while it is visible hides it. Returning true marks the tap as handled.
         */
        @Override
        protected boolean onTap(int i)
        {
            try
            {
                if (mPopView.getVisibility() == View.GONE) {
                    setFocus(mGeoList.get(i));
                    GeoPoint pt = mGeoList.get(i).getPoint();
                    String companyname = mGeoDataList.get(i).getCompany();
                    // The type value splits into a row (hundreds) and a column (remainder) of
                    // CPN_TYPE_IDLIST. For example, type 203 selects row 2, column 3.
                    int imgtype = GlobalState.CPN_TYPE_IDLIST[mGeoDataList.get(i).getType() / 100][mGeoDataList.get(i).getType() % 100];
                    int companyno = mGeoDataList.get(i).getCompanyNo();
                    ((TextView) mPopView.findViewById(R.id.txtCompany)).setText(companyname);
                    mPopView.findViewById(R.id.imgType).setBackgroundResource(imgtype);
                    // The company number is stored as the layout's tag, and the click listener
                    // below reads it back to open the detail screen.
                    mPopView.findViewById(R.id.popupViewLayout).setTag(companyno);

                    String notiCont = mGeoDataList.get(i).getNoticont();

                    // Without notice text the review line is hidden and the popup wraps its
                    // content. With notice text the popup is fixed at 250 px wide so long text
                    // wraps inside it.
                    if (notiCont.equals("")) {
                        ((TextView) mPopView.findViewById(R.id.txtReview)).setVisibility(View.GONE);
                        mPopView.findViewById(R.id.popupViewLayout).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    } else {
                        ((TextView) mPopView.findViewById(R.id.txtReview)).setVisibility(View.VISIBLE);
                        ((TextView) mPopView.findViewById(R.id.txtReview)).setText(notiCont);
                        mPopView.findViewById(R.id.popupViewLayout).setLayoutParams(new LinearLayout.LayoutParams(250, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                    mPopView.findViewById(R.id.popupViewLayout).setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            int companyno = (Integer) v.getTag();
                            gotoCompanyDetail(companyno);
                        }
                    });
                    // Anchors the popup at the marker's GeoPoint with bottom-center gravity, so it
                    // appears above the marker.
                    mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, pt, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
                    mPopView.setVisibility(View.VISIBLE);
                } else
                    mPopView.setVisibility(View.GONE);
            } catch (Exception exp)
            {

            }
            return true;
        }

        /**
         * Any tap on the map first hides the popup. If the default handling then reports a hit to
         * onTap(int), that method sees the popup as gone and shows it for the newly tapped marker.
         */
        @Override
        public boolean onTap(GeoPoint point, MapView mapView)
        {
            mPopView.setVisibility(View.GONE);
            return super.onTap(point, mapView);
        }
    }//OverItemT ends.

    /**
     * Loads the current category's first page (from the cache when possible) and shows it in the
     * active mode behind a loading dialog.
     */
    private class LoadingFindResult extends AsyncTask<Void, Void, Void>
    {
        boolean getLocalCouponsComp = false;

        @Override
        protected void onPreExecute()
        {
            // A new dialog is created for each load. Its window background is made transparent so
            // only the dialog's own content shows.
            mLoadingProgress = new LoadingDialog(LocalActivity.this);
            mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mLoadingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try
            {
                // Pin banners are loaded only for the map view. They are fetched before the
                // coupons so OverItemT can skip companies that have a banner. A failed banner
                // request still lets the coupons load.
                if (!listmode)
                    try {
                        getPinBaner();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                // isFirst is true, so a category that already has items is not requested again.
                getLocalCouponsComp = getLocalCoupons(mCurrentPosition, true);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // After any failure the list is emptied instead of keeping a partial page. The empty
            // cache makes the next load of this category request it again.
            if (!getLocalCouponsComp && m_localContList.size() > 0)
                m_localContList.clear();
            return null;
        }//end of AsyncTask-LoadingFindResult-doInBackground(Void...)

        /**
         * Shows the list or the map to match listmode and updates the toggle button's label to
         * name the other mode.
         */
        @Override
        protected void onPostExecute(Void result)
        {
            Log.e("LocalActivity", "PostExecuted getLocalCoupons(), listmode = " + listmode);
            if (listmode) {
                findViewById(R.id.bmapView).setVisibility(View.GONE);
                findViewById(R.id.listCont).setVisibility(View.VISIBLE);
                btnShowMode.setText(R.string.string_map);
                fill_ListData();
                setAdapter();
                // Clearing selectchanged before starting the thumbnail chain lets the chain run.
                // Starting at index 0 downloads from the top of the list.
                selectchanged = false;
                photoLoadingCnt = 0;
                new LoadingCompanyPhoto().execute();
            } else {
                findViewById(R.id.listCont).setVisibility(View.GONE);
                findViewById(R.id.bmapView).setVisibility(View.VISIBLE);
                btnShowMode.setText(R.string.string_list);
                // removeVariables sets curMySpot to null, so the map is only shown while a
                // position is known.
                if (curMySpot != null)
                    showMapInfo();
            }
            if (mLoadingProgress != null && mLoadingProgress.isShowing())
                mLoadingProgress.dismiss();
        }// end of AsyncTask-LoadingFindResult-onPostExecute(Void)

        @Override
        protected void onCancelled()
        {
            if (mLoadingProgress != null && mLoadingProgress.isShowing())
                mLoadingProgress.dismiss();
        }
    }//end of LoadingFindResult

    /**
     * Appends the next page for the current category to the already bound list. pgindex was
     * advanced by the More click.
     */
    private class LoadingFindResultMore extends AsyncTask<Void, Void, Void>
    {
        boolean getFindCouponsComp = false;

        @Override
        protected void onPreExecute()
        {
            mLoadingProgress = new LoadingDialog(LocalActivity.this);
            mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mLoadingProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // isFirst is false, so a request is always made even though the list already has
                // items.
                getFindCouponsComp = getLocalCoupons(mCurrentPosition, false);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (!getFindCouponsComp && m_localContList.size() > pgindex[mCurrentPosition] * GlobalState.LIST_FINDCP_CNT) {
                // drop the partially loaded page.
                int start = pgindex[mCurrentPosition] * GlobalState.LIST_FINDCP_CNT;
                // Removes everything from the start of the requested page onward. With page index
                // 2 and page size 10, start is 20, so items from index 20 on are removed and the
                // first two pages remain.
                while (m_localContList.size() > start)
                    m_localContList.remove(start);
            }
            return null;
        }//end of AsyncTask-LoadingFindResultMore-doInBackground(Void...)

        @Override
        protected void onPostExecute(Void result)
        {
            // Re-evaluates the More entry and refreshes the existing adapter, then restarts
            // thumbnail loading from the top of the list.
            fill_ListData();
            adapter.notifyDataSetChanged();
            photoLoadingCnt = 0;
            new LoadingCompanyPhoto().execute();
            if (mLoadingProgress != null && mLoadingProgress.isShowing())
                mLoadingProgress.dismiss();
        }// end of AsyncTask-LoadingFindResultMore-onPostExecute(Void)

        @Override
        protected void onCancelled()
        {
            if (mLoadingProgress != null && mLoadingProgress.isShowing())
                mLoadingProgress.dismiss();
        }
    }//end of LoadingFindResultMore

    /**
     * Downloads one thumbnail per task, for index photoLoadingCnt. Each finished task starts the
     * next until the last index is reached or the chain is stopped.
     */
    private class LoadingCompanyPhoto extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // A category change or leaving the screen stops the download before it starts.
            if (!selectchanged && !bExit) {
                try {
                    if (m_localContList.size() > 0) {
                        if (!m_localContList.get(photoLoadingCnt).isMoreBtn() && m_localContList.get(photoLoadingCnt) != null && !m_localContList.get(photoLoadingCnt).getThumbName().equals("") && m_localContList.get(photoLoadingCnt).getThumbName() != null) {
                            Bitmap bitmap = GlobalState.downloadImage(m_localContList.get(photoLoadingCnt).getThumbName());
                            // The size is checked again because the list may have shrunk while the
                            // image was downloading.
                            if (bitmap != null && m_localContList.size() > photoLoadingCnt)
                                m_localContList.get(photoLoadingCnt).setThumb(bitmap);
                        }
                    }
                } catch (Exception exp) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Refreshes the list so the new thumbnail appears, then moves on. With 11 rows (10
            // items plus More), indices 0 to 10 are visited and the chain stops after 10. The More
            // row is skipped by the isMoreBtn check.
            if (!selectchanged && !bExit) {
                adapter.notifyDataSetChanged();
                if (photoLoadingCnt < m_localContList.size() - 1) {
                    photoLoadingCnt++;
                    new LoadingCompanyPhoto().execute();
                }
            }
        }

        @Override
        protected void onCancelled()
        {
        }
    }// end of AsyncTask-LoadingCompanyPhoto

    /**
     * This function is to load PinBaner info, if needed.
     */
    public boolean getPinBaner() throws IOException
    {
        boolean bRet = false;

        if (listmode)
            bRet = true;
        else {
            //Remove previous pbn data.
            if (m_pbnContList.size() > 0) {
                // Recycles the previous banners' bitmaps before they are dropped, since nothing
                // draws them once the list is cleared.
                for (LocalListFieldData item : m_pbnContList) {
                    if (item.getPbnImg() != null) {
                        item.getPbnImg().recycle();
                        item.setPbnImg(null);
                    }
                    if (item.getPbnSImg() != null) {
                        item.getPbnSImg().recycle();
                        item.setPbnSImg(null);
                    }
                }
                m_pbnContList.clear();
            }
            LocalListFieldData m_data = null;

            URL url = new URL(GlobalState.XML_PINBANER_URL);
            HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
            httpURLCon.setDefaultUseCaches(false);
            httpURLCon.setDoInput(true);
            httpURLCon.setDoOutput(true);
            httpURLCon.setRequestMethod("GET");
            httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");

            StringBuffer sb = new StringBuffer();
            // Local mode sends the user's position. Category mode instead sends islocale=false and
            // the stored shengname. Both send the current category.
            if (islocale) {
                sb.append("mineLatitude").append("=").append(curMySpot.getLatitudeE6() / 1E6).append("&");
                sb.append("mineLongitude").append("=").append(curMySpot.getLongitudeE6() / 1E6).append("&");
                sb.append("islocale").append("=").append(true).append("&");
            } else {
                sb.append("islocale").append("=").append(false).append("&");
                sb.append("shengname").append("=").append(strMyShengName).append("&");
            }
            sb.append("isignorecp").append("=").append("true").append("&");
            sb.append("catenum").append("=").append(mCurrentPosition);

            Log.e("LocalActivity", sb.toString());
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
            pw.write(sb.toString());
            pw.flush();
            try {
                XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
                XmlPullParser parser = parserCreator.newPullParser();

                parser.setInput(httpURLCon.getInputStream(), null);
                int parserEvent = parser.getEventType();
                while (parserEvent != XmlPullParser.END_DOCUMENT) {
                    switch (parserEvent) {
                        case XmlPullParser.START_TAG:
                            mode = parser.getName();
                            // Starts a new banner record on each item tag; fields of a tag outside
                            // an item cannot be stored.
                            if (mode.equals("item")) m_data = new LocalListFieldData();
                            break;

                        case XmlPullParser.TEXT:
                            int temp_num;
                            if (mode.equals(COMPANYNO)) {
                                temp_num = Integer.parseInt(parser.getText());
                                m_data.setCompanyNo(temp_num);
                            } else if (mode.equals(COMPANY)) {
                                m_data.setCompany(parser.getText());
                            } else if (mode.equals(TYPE)) {
                                temp_num = Integer.parseInt(parser.getText());
                                m_data.setCpType(temp_num);
                            } else if (mode.equals(LATITUDE)) {
                                double latitude = Double.parseDouble(parser.getText());
                                m_data.setLatitude(latitude);
                            } else if (mode.equals(LONGITUDE)) {
                                double longitude = Double.parseDouble(parser.getText());
                                m_data.setLongitude(longitude);
                            } else if (mode.equals(PBN_TYPE)) {
                                temp_num = Integer.parseInt(parser.getText());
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
                                // Banner records are added at their closing tag. Unlike coupon
                                // items, they do not count toward loadDataCnt.
                                m_pbnContList.add(m_data);
                                m_data = null;
                            }
                            break;
                    }
                    parserEvent = parser.next();
                }
            } catch (Exception e) {
                // On a parse failure the banners parsed so far are kept, but their images are not
                // downloaded.
                return false;
            }
            //Image load for pin-banner.
            pbnLoadingCnt = 0;
            // The image chain starts at index 0 and continues through
            // LoadingPbnPhoto.onPostExecute.
            new LoadingPbnPhoto().execute();
            bRet = true;
        }
        return bRet;
    }// end of getPinBaner()

    /**
     * Recycles every banner bitmap and every cached thumbnail in all twelve lists, then clears the
     * lists through removeVariables.
     */
    @Override
    public void onDestroy()
    {

        super.onDestroy();
        for (LocalListFieldData item : m_pbnContList) {
            if (item.getPbnImg() != null) {
                item.getPbnImg().recycle();
                item.setPbnImg(null);
            }
            if (item.getPbnSImg() != null) {
                item.getPbnSImg().recycle();
                item.setPbnSImg(null);
            }
        }

        for (LocalListFieldData item : m_localContList_rest) {
            if (item.getThumb() != null) {
                item.getThumb().recycle();
                item.setThumb(null);

            }
        }
        for (LocalListFieldData item : m_localContList_enter) {
            if (item.getThumb() != null) {
                item.getThumb().recycle();
                item.setThumb(null);

            }
        }
        for (LocalListFieldData item : m_localContList_buty) {
            if (item.getThumb() != null) {
                item.getThumb().recycle();
                item.setThumb(null);

            }
        }
        for (LocalListFieldData item : m_localContList_life) {
            if (item.getThumb() != null) {
                item.getThumb().recycle();
                item.setThumb(null);
            }
        }
        for (LocalListFieldData item : m_localContList_educ) {
            if (item.getThumb() != null) {
                item.getThumb().recycle();
                item.setThumb(null);
            }
        }
        for (LocalListFieldData item : m_localContList_shop) {
            if (item.getThumb() != null) {
                item.getThumb().recycle();
                item.setThumb(null);
            }
        }

        for (LocalListFieldData item : m_categoryContList_rest) {
            if (item.getThumb() != null) {
                item.getThumb().recycle();
                item.setThumb(null);
            }
        }
        for (LocalListFieldData item : m_categoryContList_enter) {
            if (item.getThumb() != null) {
                item.getThumb().recycle();
                item.setThumb(null);
            }
        }
        for (LocalListFieldData item : m_categoryContList_buty) {
            if (item.getThumb() != null) {
                item.getThumb().recycle();
                item.setThumb(null);
            }
        }
        for (LocalListFieldData item : m_categoryContList_life) {
            if (item.getThumb() != null) {
                item.getThumb().recycle();
                item.setThumb(null);
            }
        }
        for (LocalListFieldData item : m_categoryContList_educ) {
            if (item.getThumb() != null) {
                item.getThumb().recycle();
                item.setThumb(null);
            }
        }
        for (LocalListFieldData item : m_categoryContList_shop) {
            if (item.getThumb() != null) {
                item.getThumb().recycle();
                item.setThumb(null);
            }
        }
        removeVariables();
    }// end of onDestroy()

    /**
     * Empties every cache and the banner list and drops the dialog reference. curMySpot is set to
     * null, which LoadingFindResult checks before showing the map.
     */
    public void removeVariables()
    {
        if (m_localContList_rest.size() > 0) m_localContList_rest.clear();
        if (m_localContList_enter.size() > 0) m_localContList_enter.clear();
        if (m_localContList_buty.size() > 0) m_localContList_buty.clear();
        if (m_localContList_life.size() > 0) m_localContList_life.clear();
        if (m_localContList_educ.size() > 0) m_localContList_educ.clear();
        if (m_localContList_shop.size() > 0) m_localContList_shop.clear();
        if (m_categoryContList_rest.size() > 0) m_categoryContList_rest.clear();
        if (m_categoryContList_enter.size() > 0) m_categoryContList_enter.clear();
        if (m_categoryContList_buty.size() > 0) m_categoryContList_buty.clear();
        if (m_categoryContList_life.size() > 0) m_categoryContList_life.clear();
        if (m_categoryContList_educ.size() > 0) m_categoryContList_educ.clear();
        if (m_categoryContList_shop.size() > 0) m_categoryContList_shop.clear();
        if (m_pbnContList.size() > 0) m_pbnContList.clear();

        mLoadingProgress = null;
        curMySpot = null;
    }

    /**
     * Downloads the large and small images of one banner per task, for index pbnLoadingCnt, and
     * chains to the next banner until the last one or until bExit is set.
     */
    private class LoadingPbnPhoto extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            if (!bExit) {
                try {
                    if (m_pbnContList.size() > 0) {
                        // The large image is fetched only when the banner has a non-empty image
                        // name; the result is stored only if the list still reaches this index.
                        if (m_pbnContList.get(pbnLoadingCnt) != null && m_pbnContList.get(pbnLoadingCnt).getPbnImgName() != null && !m_pbnContList.get(pbnLoadingCnt).getPbnImgName().equals("")) {
                            Bitmap bitmap = GlobalState.downloadImage(m_pbnContList.get(pbnLoadingCnt).getPbnImgName());
                            if (bitmap != null && m_pbnContList.size() > pbnLoadingCnt)
                                m_pbnContList.get(pbnLoadingCnt).setPbnImg(bitmap);
                        }
                        // The small image is handled the same way and independently, so one image
                        // can load even when the other is missing.
                        if (m_pbnContList.get(pbnLoadingCnt) != null && m_pbnContList.get(pbnLoadingCnt).getPbnSImgName() != null && !m_pbnContList.get(pbnLoadingCnt).getPbnSImgName().equals("")) {
                            Bitmap bitmap = GlobalState.downloadImage(m_pbnContList.get(pbnLoadingCnt).getPbnSImgName());
                            if (bitmap != null && m_pbnContList.size() > pbnLoadingCnt)
                                m_pbnContList.get(pbnLoadingCnt).setPbnSImg(bitmap);
                        }
                    }
                } catch (Exception exp) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (!bExit) {
                // Advances to the next banner until the last index. For 3 banners, indices 0, 1
                // and 2 are loaded and the chain stops after 2.
                if (pbnLoadingCnt < m_pbnContList.size() - 1) {
                    pbnLoadingCnt++;
                    new LoadingPbnPhoto().execute();
                }
            }
        }

        @Override
        protected void onCancelled()
        {
        }
    }// end of AsyncTask-LoadingPbnPhoto
}// end of LocalActivity
