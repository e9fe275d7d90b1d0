/*
 * Shows the app's popular screen. It downloads one XML home feed of notices and three kinds of
 * banners, lays the banners out in a column, and rotates the banner images and notice titles on
 * two Handler timers. It also offers eight tabs, and each tab except the first swaps in a list
 * layout and starts an AsyncTask. That task fetches a server list in the background, parses it
 * with an XmlPullParser into field-data objects, binds them to an adapter, and then starts a chain
 * of tasks that download one thumbnail each. The parsers share the mode field to know which
 * element's text they are reading. The completion flags, page indexes and "more" sentinel rows
 * decide whether a tab refetches, appends a page or reuses what it already holds. Startup runs
 * onCreate, then LoadingPopularPage, then LoadingLv2, which builds the banners and starts the
 * timers; onDestroy recycles every bitmap it can reach and stops both timers.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;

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
import brilalor.kakuYouHui.list.AuctionListAdapter;
import brilalor.kakuYouHui.list.AuctionListFieldData;
import brilalor.kakuYouHui.list.BanerFieldData;
import brilalor.kakuYouHui.list.BestListAdapter;
import brilalor.kakuYouHui.list.BestListFieldData;
import brilalor.kakuYouHui.list.BestStampListAdapter;
import brilalor.kakuYouHui.list.BestStampListFieldData;
import brilalor.kakuYouHui.list.GiveawayGridViewAdapter;
import brilalor.kakuYouHui.list.GiveawayListAdapter;
import brilalor.kakuYouHui.list.GiveawayListFieldData;
import brilalor.kakuYouHui.list.MerchantListAdapter;
import brilalor.kakuYouHui.list.MerchantListFieldData;
import brilalor.kakuYouHui.list.NewListAdapter;
import brilalor.kakuYouHui.list.NewListFieldData;
import brilalor.kakuYouHui.list.NoticeFieldData;
import brilalor.kakuYouHui.list.StampListAdapter;
import brilalor.kakuYouHui.list.StampListFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Handles clicks for the bottom navigation buttons and the six category buttons, which
 * showPopularTab1 registers with this activity as listener; leaving for another section also
 * finishes this activity.
 */
public class PopularActivity extends Activity implements OnClickListener {
	
	// XML tag names
	private static final String ADDRESS = "address";
	private static final String AUCTIONIMG = "auctionimg";
	private static final String AUCTIONNAME = "auctionname";
	private static final String AUCTIONNO = "auctionno";
	private static final String BN_IMG = "bn_img";
	private static final String BN_NO = "bn_no";
	private static final String BN_SIMG = "bn_simg";
	private static final String BN_TYPE = "bn_type";
	private static final String BN_URL = "bn_url";
	private static final String CAUTION = "caution";
	private static final String COMPANY = "company";
	private static final String COMPANYNO = "companyno";
	private static final String CONTENT = "content";
	private static final String CPNO = "cpno";
	private static final String DISTANCE = "distance";
	/**
	 * The constant's name and its tag text differ: this matches the catenum element, which only
	 * getGenBanerLv2 reads into the banner's category number.
	 */
	private static final String GBN_CATE = "catenum";
	private static final String GBN_IMG = "gbn_img";
	private static final String GBN_NO = "gbn_no";
	private static final String GBN_TYPE = "gbn_type";
	private static final String GBN_URL = "gbn_url";
	private static final String GIVEAWAYIMG = "giveawayimg";
	private static final String GIVEAWAYNAME = "giveawayname";
	private static final String GIVEAWAYNO = "giveawayno";
	private static final String HOT = "hot";
	private static final String ISEXPIRED = "isexpired";
	private static final String LEFTDAYS = "leftdays";
	/**
	 * The MERCHANT_ constants repeat some tag strings used by the coupon and stamp parsers
	 * (address, company, companyno, distance, stampcnt, star, thumb, type), so either constant
	 * matches the same element.
	 */
	private static final String MERCHANT_ADDRESS = "address";
	private static final String MERCHANT_AVGCONPRICE = "avgconprice";
	private static final String MERCHANT_COMPANY = "company";
	private static final String MERCHANT_COMPANYNO = "companyno";
	private static final String MERCHANT_CPCNT = "cpcnt";
	private static final String MERCHANT_DISTANCE = "distance";
	private static final String MERCHANT_ISHOTSTAMP = "ishotstamp";
	private static final String MERCHANT_LATITUDE = "latitude";
	private static final String MERCHANT_LONGITUDE = "longitude";
	private static final String MERCHANT_NOTICECNT = "noticecnt";
	private static final String MERCHANT_SALETYPE = "saletype";
	private static final String MERCHANT_STAMPCNT = "stampcnt";
	private static final String MERCHANT_STAR = "star";
	private static final String MERCHANT_STDOWNCNT = "stdowncnt";
	private static final String MERCHANT_THUMB = "thumb";
	private static final String MERCHANT_TYPE = "type";
	/**
	 * Holds the same text the parsers assign to mode on every end tag; they write the literal
	 * "none" rather than this constant.
	 */
	private static final String NONE = "none";
	private static final String NOTICONT = "noticont";
	private static final String NTC_NO = "ntc_no";
	private static final String NTC_TIT = "ntc_tit";
	private static final String NTC_URL = "ntc_url";
	private static final String PRICERANGE = "pricerange";
	private static final String REALPRICE = "realprice";
	private static final String REQSTAMP = "reqstamp";
	private static final String STAMPCNT = "stampcnt";
	/**
	 * Shares the ishotstamp tag with MERCHANT_ISHOTSTAMP; getStamp uses this name and stores the
	 * parsed int as the stamp's hot flag.
	 */
	private static final String STAMPHOT = "ishotstamp";
	private static final String STAR = "star";
	private static final String TBN_IMG = "tbn_img";
	private static final String TBN_NO = "tbn_no";
	private static final String TBN_TYPE = "tbn_type";
	private static final String TBN_URL = "tbn_url";
	private static final String THUMB = "thumb";
	private static final String THUMBIMG = "thumbimg";
	/**
	 * Matches the element named mode inside a giveaway item, parsed as an int into the item; it is
	 * unrelated to the mode field below, which tracks the current tag.
	 */
	private static final String TRANSMODE = "mode";
	private static final String TYPE = "type";
	private static final String USETIME = "usetime";
	
	/**
	 * Created only in LoadingLv2.onPostExecute, so it stays null until the home feed has loaded;
	 * removeVariables checks for null before removing callbacks.
	 */
	Handler banerHandler;
	/**
	 * Posts eventRunnable; like banerHandler it is created on the UI thread in
	 * LoadingLv2.onPostExecute.
	 */
	Handler eventHandler;
	
	/**
	 * Name of the most recent start tag while any parser loop runs. The TEXT branch uses it to
	 * pick the field to fill, and every end tag resets it to "none", so whitespace text between
	 * items matches no field.
	 */
	private String mode;
	/**
	 * Tells the shared click handlers which field-data type a view's tag holds; onResume also uses
	 * it to reload auctions only while that tab is showing.
	 */
	int listmode;
	/**
	 * One value per tab, set by onTabClickListener: tab 1 NONELIST, 2 GIVEAWAYLIST, 3 AUCTIONLIST,
	 * 4 BESTLIST, 5 NEWLIST, 6 STAMPLIST, 7 MERCHANTLIST, 8 BESTSTAMPLIST.
	 */
	static final int NONELIST = 0;
	static final int GIVEAWAYLIST = 1;
	static final int AUCTIONLIST = 2;
	static final int BESTLIST = 3;
	static final int NEWLIST = 4;
	static final int STAMPLIST = 5;
	static final int MERCHANTLIST = 6;
	static final int BESTSTAMPLIST = 7;

	/**
	 * Container inside R.layout.main whose only child is the view most recently inflated by
	 * changeContentLayout.
	 */
	LinearLayout contentLayout;
	
	/**
	 * Notice title line found in main_popular by showPopularTab1; eventRunnable rewrites its text
	 * on every tick.
	 */
	TextView eventTxt;
	/**
	 * Starts at -1 so the first tick advances it to 0 and shows the first notice. It is also the
	 * index onEventClickListener reads, so a click made before the first tick is ignored.
	 */
	int curEventNo = -1;
	/**
	 * Set to true just before this activity leaves, whether by navigating to another section in
	 * onClick or by the back key in onKeyDown.
	 */
	boolean bExist = false;
	
	/**
	 * One dialog field shared by every loading task. Each onPreExecute replaces it with a new
	 * dialog, and each finishing task dismisses whichever dialog it currently points to, if that
	 * dialog is showing.
	 */
	LoadingDialog mLoadingProgress;
	
	/**
	 * The Application object cast to GlobalState, used here for login redirects, coupon downloads,
	 * finishing the app and the shared settings read by LocalActivity.
	 */
	GlobalState global;
	
	/**
	 * Root of the layout most recently inflated by changeContentLayout; showPopularTab1 and
	 * several loaders look up their views under it.
	 */
	View m_contentView;
	
	/**
	 * Vertical column in main_popular that showPopularTab1 fills with banner views. Its margin of
	 * btnListLayout_margin on each side sets the width every banner is sized to.
	 */
	LinearLayout btnListLayout;
	
	ImageView bnImgView;  // 배너 이미지
	/**
	 * Sized to the whole genre banner list so that showPopularTab1 can fill the leading part in
	 * its first pass and the rest in its second.
	 */
	ImageView[] gbnImgView;  // 장르배너 이미지
	
	/**
	 * Two horizontal rows, each holding up to two of the first four top banners.
	 */
	LinearLayout tbnGrp1Layout;
	LinearLayout tbnGrp2Layout;
	ImageView tbnImgView1;  // 2개씩 4개의 이미지
	ImageView tbnImgView2;
	ImageView tbnImgView3;
	ImageView tbnImgView4;
	
	/**
	 * Two horizontal rows holding the small images of the main banners; banerRunnable cycles the
	 * four views inside them.
	 */
	LinearLayout sbnGrp1Layout;
	LinearLayout sbnGrp2Layout;
	ImageView sbnImgView1;  // 2개씩 4개의 이미지
	ImageView sbnImgView2;
	ImageView sbnImgView3;
	ImageView sbnImgView4;
	
	/**
	 * Tab strip that setScrollViewCenter scrolls so the tapped tab sits near the middle of the
	 * screen.
	 */
	HorizontalScrollView tabScrollView;
	
	/**
	 * Reassigned by whichever list tab finished loading last, since each list layout has its own
	 * listCont view.
	 */
	ListView mListView;
	/**
	 * Used only by the giveaway tab's grid mode in changeGiveawayListGird.
	 */
	GridView mGridView;
	
	// contlist
	List<GiveawayListFieldData> m_giveawayContList = new ArrayList<GiveawayListFieldData>();
	/**
	 * Rebuilt by LoadingAuction0 each time the combined auction list is rebuilt; LoadingAuctionImg
	 * refreshes it after each thumbnail.
	 */
	AuctionListAdapter auction_adapter;
	ListView mListViewForAuctionType1;
	/**
	 * Rows shown in the auction tab: a header row, the type-1 items, a second header row, the
	 * type-0 items, and an optional more row. LoadingAuction0 rebuilds it from the two lists
	 * below.
	 */
	List<AuctionListFieldData> m_auctionContList = new ArrayList<AuctionListFieldData>();
	/**
	 * Items from getAuction(0); pages accumulate here as the more row is tapped.
	 */
	List<AuctionListFieldData> m_auctionContList0 = new ArrayList<AuctionListFieldData>();
	/**
	 * Items from getAuction(1); the more row never loads another page into this list.
	 */
	List<AuctionListFieldData> m_auctionContList1 = new ArrayList<AuctionListFieldData>();
	/**
	 * Each of these lists is filled by its own get method on a background thread and read by an
	 * adapter on the UI thread.
	 */
	List<BestListFieldData> m_bestContList = new ArrayList<BestListFieldData>();
	List<NewListFieldData> m_newContList = new ArrayList<NewListFieldData>();
	List<StampListFieldData> m_stampContList = new ArrayList<StampListFieldData>();
	List<MerchantListFieldData> m_merchantContList = new ArrayList<MerchantListFieldData>();
	List<BestStampListFieldData> m_bestStampContList = new ArrayList<BestStampListFieldData>();
	
	/**
	 * Notices from the home feed; eventRunnable shows their titles in turn and
	 * onEventClickListener opens the URL of the one shown.
	 */
	public List<NoticeFieldData> m_ntcContList = new ArrayList<NoticeFieldData>();
	/**
	 * Main banners from the home feed. Each carries a large image for bnImgView and a small one
	 * for the four sbn views, and both rotate on banerRunnable.
	 */
	public List<BanerFieldData> m_bnContList = new ArrayList<BanerFieldData>();
	/**
	 * Top banners from the home feed; showPopularTab1 shows at most the first four, two per row.
	 */
	public List<BanerFieldData> m_tbnContList = new ArrayList<BanerFieldData>();
	
	/**
	 * Genre banners from the home feed. showPopularTab1 places about two thirds of them above the
	 * top banner rows and the rest below.
	 */
	public List<BanerFieldData> m_gbnContList = new ArrayList<BanerFieldData>();
	/**
	 * Filled by getGenBanerLv2 with its images downloaded; LoadingLv2 clears it when that fetch
	 * fails, and onDestroy recycles its images.
	 */
	public List<BanerFieldData> m_gbnContListLv2 = new ArrayList<BanerFieldData>();
	
	// contlist 완료
	boolean getBestCouponsComp = false;
	/**
	 * Set when the matching get method succeeds. While one is true its loader skips the network,
	 * so returning to a tab rebinds the list already held instead of appending the same items
	 * again; a more row tap or onResume clears it to load again.
	 */
	boolean getNewCouponsComp = false;
	boolean getGiveawayComp = false;
	boolean getAuctionComp0 = false;
	boolean getAuctionComp1 = false;
	boolean getStampComp = false;
	boolean getMerchant = false;
	boolean getBestStamp = false;
	
	/**
	 * True shows the giveaway list, false the grid. Seek bar progress 0 sets it true and any other
	 * value sets it false, so the tab first opens as a grid.
	 */
	boolean isGrivwayList = false;
	
	/**
	 * Each adapter is created anew when its tab finishes loading; the thumbnail chains call
	 * notifyDataSetChanged on the one held here.
	 */
	BestListAdapter best_adapter;
	StampListAdapter stamp_adapter;
	GiveawayListAdapter giveaway_adapter;
	GiveawayGridViewAdapter giveawaygrid_adapter;
	NewListAdapter new_adapter;
	MerchantListAdapter merchant_adapter;
	BestStampListAdapter beststamp_adapter;
	
	/**
	 * Set by reloadMyPosition in onCreate and read by getStamp to send the user's coordinates with
	 * the stamp request.
	 */
	GeoPoint curMySpot = null;	
	/**
	 * Margin in pixels on each side of btnListLayout. On a 480 px wide screen a full banner is 480
	 * - 2 * 15 = 450 px wide.
	 */
	int btnListLayout_margin = 15;
	/**
	 * Page requested by getGiveaway; a more row tap adds one, and a failed load resets it to 0.
	 */
	int giveawayPgIndex = 0;
	/**
	 * Items parsed by the last giveaway request; a value of 0 keeps changeGiveawayListGird from
	 * adding a more row.
	 */
	int giveawayLoadDataCnt = 0;
	/**
	 * Total count text taken from the itemcnt element and shown in txtAllCnt; it stays "0" until a
	 * response supplies one.
	 */
	String mGiveawayCnt = "0";
	
	/**
	 * Index of the next giveaway thumbnail to download; the chain leaves it on the list's last
	 * index when it stops.
	 */
	int imgLoadingGiveawayCnt = 0;
	/**
	 * Page sent by getAuction for both types, although only type-0 items are counted toward the
	 * more row.
	 */
	int auctionPgIndex = 0;
	/**
	 * Counts only type-0 items from the last request, so the more row depends on the type-0 list
	 * alone.
	 */
	int auctionLoadDataCnt = 0;
	int imgLoadingAuctionCnt = 0;
	int imgLoadingBestCnt = 0;
	int imgLoadingNewCnt = 0;
	/**
	 * Paging state for the stamp tab, used the same way as the giveaway counters above.
	 */
	int stampPgIndex = 0;
	int stampLoadDataCnt = 0;
	int imgLoadingStampCnt = 0;
	
	/**
	 * Index of the main banner that bnImgView shows on the next tick of banerRunnable.
	 */
	int curBnIndex = 0;
	/**
	 * The four small-banner indexes start one apart, so the four views show consecutive banners
	 * and each moves forward by one per tick. With 5 banners the first tick shows 0, 1, 2, 3 and
	 * leaves the indexes at 1, 2, 3, 4.
	 */
	int cursBnIndex1 = 0;
	int cursBnIndex2 = 1;
	int cursBnIndex3 = 2;
	int cursBnIndex4 = 3;
	
	/**
	 * Drops references to views built by showPopularTab1 and resets the parse and tab state.
	 * Lists, counters and completion flags are left as they are.
	 */
	private void init_variables(){
		eventTxt = null;
		btnListLayout = null;
		bnImgView = null;
		gbnImgView = null;
		tbnGrp1Layout = null;
		tbnGrp2Layout = null;
		tbnImgView1 = null;
		tbnImgView2 = null;
		tbnImgView3 = null;
		tbnImgView4 = null;
		sbnGrp1Layout = null;
		sbnGrp2Layout = null;
		sbnImgView1 = null;
		sbnImgView2 = null;
		sbnImgView3 = null;
		sbnImgView4 = null;
		mListView = null;
		// Uses the same "none" text that the parsers write after each end tag.
		mode = "none";
		listmode = NONELIST;
	}
	
	/**
	 * Reads the user's last saved position from this app's private preferences. The coordinates
	 * are stored as integer millionths of a degree, the form GeoPoint takes and getStamp divides
	 * by 1E6.
	 */
	private void reloadMyPosition(){
		SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", MODE_PRIVATE);

		// The literals are the coordinates used when no position has been saved yet.
		int lat_temp = pref.getInt("latitude", 24510000);
		int lon_temp = pref.getInt("longitude", 130680000);
		
		this.curMySpot = new GeoPoint(lat_temp, lon_temp);
	}
	
	/**
	 * Replaces the screen's content area with a fresh copy of the given layout. Views held from
	 * the previous layout are no longer on screen afterwards, so each tab looks up its views again
	 * after calling this.
	 */
	private void changeContentLayout(int layoutid){
		m_contentView = LayoutInflater.from(PopularActivity.this).inflate(layoutid, null);
		
		contentLayout = (LinearLayout)findViewById(R.id.mainContentLayout);
		// The check keeps this to at most one child, so layouts never stack on top of one another.
		if(contentLayout.getChildCount() > 0){
			contentLayout.removeAllViews();
		}
		// Explicit fill-parent parameters are passed because inflating with a null root drops the
		// layout's own root layout parameters.
		contentLayout.addView(m_contentView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
	
	/**
	 * Enables all eight tab buttons and then disables the tapped one, so the current tab shows its
	 * disabled state and can't be tapped again until another tab is chosen.
	 */
	private void setTabBtnSelected(int viewid){
		this.findViewById(R.id.popularTabBtn1).setEnabled(true);
		this.findViewById(R.id.popularTabBtn2).setEnabled(true);
		this.findViewById(R.id.popularTabBtn3).setEnabled(true);
		this.findViewById(R.id.popularTabBtn4).setEnabled(true);
		this.findViewById(R.id.popularTabBtn5).setEnabled(true);
		this.findViewById(R.id.popularTabBtn6).setEnabled(true);
		this.findViewById(R.id.popularTabBtn7).setEnabled(true);
		this.findViewById(R.id.popularTabBtn8).setEnabled(true);
		
		// The id must be one of the eight tab buttons; findViewById returns null for any other id.
		this.findViewById(viewid).setEnabled(false);
	}
	
	/**
	 * Sets up the shell screen, then starts the home feed load. Banner views are built later by
	 * LoadingLv2 once the lists exist, because showPopularTab1 sizes each banner from its
	 * downloaded bitmap.
	 */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // Installs a process-wide default handler for uncaught exceptions, built with this
        // activity.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        
        global = (GlobalState)getApplication();
        // Stores this instance in a static field of GlobalState where other classes can reach it.
        GlobalState.popular = this;
        
        // Must run before any stamp load, since getStamp reads curMySpot without a null check.
        reloadMyPosition();
        
        tabScrollView = (HorizontalScrollView)findViewById(R.id.tabScrollView);
        // Removes the faded edges of the tab strip.
        tabScrollView.setFadingEdgeLength(0);
    	
    	findViewById(R.id.popularTabBtn1).setOnClickListener(onTabClickListener);
    	findViewById(R.id.popularTabBtn2).setOnClickListener(onTabClickListener);
    	findViewById(R.id.popularTabBtn3).setOnClickListener(onTabClickListener);
    	findViewById(R.id.popularTabBtn4).setOnClickListener(onTabClickListener);
    	findViewById(R.id.popularTabBtn5).setOnClickListener(onTabClickListener);
    	findViewById(R.id.popularTabBtn6).setOnClickListener(onTabClickListener);
    	findViewById(R.id.popularTabBtn7).setOnClickListener(onTabClickListener);
    	findViewById(R.id.popularTabBtn8).setOnClickListener(onTabClickListener);
    	
        // Marks this section's own bottom button as selected; it gets no click listener here.
        findViewById(R.id.btnPopular).setSelected(true);
    	findViewById(R.id.btnFind).setOnClickListener(this);
    	findViewById(R.id.btnLocal).setOnClickListener(this);
		findViewById(R.id.btnMine).setOnClickListener(this);
		findViewById(R.id.btnHelp).setOnClickListener(this);
		
		// Inflates the banner page before any data exists; showPopularTab1 fills it after the
		// feeds arrive.
		changeContentLayout(R.layout.main_popular);
        
    	// Runs after changeContentLayout; no view it clears has been created yet at this point.
    	init_variables();
    	
    	setTabBtnSelected(R.id.popularTabBtn1);
        
        // Starts the chain LoadingPopularPage, then LoadingLv2, then showPopularTab1 and the two
        // timers.
        new LoadingPopularPage().execute();
    }
    
    /**
     * The new intent is not passed to setIntent, so getIntent keeps returning the one that started
     * this activity.
     */
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
    }
    
    /**
     * Fetches the second-level genre banner feed with no request body and appends each item_gbn
     * element to m_gbnContListLv2. It then downloads each banner image on the calling thread, so
     * it must be called from a background task, as LoadingLv2 does. It returns false on the first
     * parse or number error and leaves any items already appended; the caller clears them.
     */
    public boolean getGenBanerLv2() throws IOException{
    	// Opening the connection here is outside the try, so a failure to open it propagates as
    	// IOException to the task instead of returning false.
    	URL url = new URL(GlobalState.XML_GBANERLV2_URL);

		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");

		httpURLCon.setRequestProperty("content-type",
				"application/x-www-form-urlencoded");

		// The finally block disconnects on every return below, including the early false returns.
		try {
		int temp_num;
		BanerFieldData m_data = null;

		XmlPullParserFactory parserCreator = null;
		XmlPullParser parser = null;
		
		try {
			parserCreator = XmlPullParserFactory.newInstance();
			parser = parserCreator.newPullParser();
			// A null encoding lets the pull parser detect the charset from the XML declaration.
			parser.setInput(httpURLCon.getInputStream(), null);
		} catch (Exception e) {
			return false;
		}
		
		int parserEvent;
		
		try {
			parserEvent = parser.getEventType();
		} catch(Exception e){
			return false;
		}

		try {
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					// Remembers the element name so the TEXT event that follows knows which setter
					// to call.
					mode = parser.getName();
					if (mode.equals("item_gbn")) {
						try{
							m_data = new BanerFieldData();
						} catch(Exception e){
							return false;
						}
					}
					break;

				case XmlPullParser.TEXT:
					// A gbn_no, gbn_type or catenum text that isn't an int ends the whole parse
					// with false, not just this item.
					if (mode.equals(GBN_NO)) {
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e){
							return false;
						}
						
						m_data.setNo(temp_num);
					} else if (mode.equals(GBN_IMG)) {
						m_data.setImgName(parser.getText());
					} else if (mode.equals(GBN_TYPE)) {
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e){
							return false;
						}
						
						m_data.setType(temp_num);
					} else if (mode.equals(GBN_URL)) {
						m_data.setUrl(parser.getText());
					}  else if (mode.equals(GBN_CATE)) {
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e){
							return false;
						}
						
						m_data.setCateNum(temp_num);
					}

					break;

				case XmlPullParser.END_TAG:
					// Reset before the name check so that whitespace text after any closing tag
					// matches no field.
					mode = "none";
					if (parser.getName().equals("item_gbn")) {
						m_gbnContListLv2.add(m_data);
						m_data = null;
					}
					break;
				}

				try{
					parserEvent = parser.next(); 
				} catch(Exception e){
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
		
		// Runs only after the whole document parsed. Entries with a null or empty image name are
		// skipped, and a null download result leaves the entry's image unset.
		for(int i = 0; i < m_gbnContListLv2.size(); i++){
        	if(m_gbnContListLv2.get(i) != null && m_gbnContListLv2.get(i).getImgName() != null && !m_gbnContListLv2.get(i).getImgName().equals("")){
        		Bitmap bitmap = GlobalState.downloadImage(m_gbnContListLv2.get(i).getImgName());
        		if(bitmap != null){
        			m_gbnContListLv2.get(i).setImg(bitmap);
        		}
        	}
        }

		return true;
		} finally {
			// Closes the connection once this method returns.
			httpURLCon.disconnect();
		}
    }
    
    /**
     * Reloads the auction tab when GlobalState.auctionNeedReload was set while this activity was
     * in the background and the auction tab is the one showing.
     */
    public void onResume(){
    	super.onResume();
    	
    	// Zero animation resources turn off the transition animation when returning to this
    	// screen.
    	this.overridePendingTransition(0, 0);
    	
    	// Both conditions are needed: the flag alone would rebuild auction rows into whatever
    	// layout the current tab shows.
    	if(GlobalState.auctionNeedReload && listmode == AUCTIONLIST){
    		if(m_auctionContList0.size() > 0)
    			m_auctionContList0.clear();
    		if(m_auctionContList1.size() > 0)
    			m_auctionContList1.clear();
    		
        	// The flags and counters go back to their start values so that both fetches run again
        	// from page 0; otherwise the loaders would skip the network and show the cleared
        	// lists.
        	getAuctionComp0 = false;
    		getAuctionComp1 = false;
    		auctionPgIndex = 0;
    		auctionLoadDataCnt = 0;
    		imgLoadingAuctionCnt = 0;
    		
    		// Cleared before loading so that a later resume doesn't reload again unless the flag
    		// is set anew.
    		GlobalState.auctionNeedReload = false;
    		new LoadingAuction1().execute();
    	}
    }
    
 // Handler Runnable Baner
    private final Runnable banerRunnable = new Runnable() {
		// Advances every banner view one step per tick. It reposts itself first, so it keeps
		// running every 2000 ms even while the list is empty, until removeVariables removes it.
		public void run() {
			// Posting before the work keeps the cycle alive even if the code below throws.
			banerHandler.postDelayed(banerRunnable,2000);
			
			if(m_bnContList.size() > 0){
				bnImgView.setImageBitmap(m_bnContList.get(curBnIndex).getImg());
				// The tag records the index just shown, so onBanerClickListener opens the banner
				// the user sees even though the index has already moved on.
				bnImgView.setTag(new Integer(curBnIndex));
				
				// Wraps to the start after the last banner: with 3 banners the index goes 0, 1, 2,
				// 0.
				if(curBnIndex >= (m_bnContList.size() - 1))
					curBnIndex = 0;
				else
					curBnIndex++;
			}
			
			// Each small view is touched only when the list has enough banners for its slot,
			// matching the conditions under which showPopularTab1 created it.
			if(m_bnContList.size() > 0){
				sbnImgView1.setImageBitmap(m_bnContList.get(cursBnIndex1).getsImg());
				sbnImgView1.setTag(new Integer(cursBnIndex1));
				
				if(cursBnIndex1 >= (m_bnContList.size() - 1))
					cursBnIndex1 = 0;
				else
					cursBnIndex1++;
			}
			
			if(m_bnContList.size() > 1){
				sbnImgView2.setImageBitmap(m_bnContList.get(cursBnIndex2).getsImg());
				sbnImgView2.setTag(new Integer(cursBnIndex2));
				
				if(cursBnIndex2 >= (m_bnContList.size() - 1))
					cursBnIndex2 = 0;
				else
					cursBnIndex2++;
			}
			
			if(m_bnContList.size() > 2){
				sbnImgView3.setImageBitmap(m_bnContList.get(cursBnIndex3).getsImg());
				sbnImgView3.setTag(new Integer(cursBnIndex3));
				
				if(cursBnIndex3 >= (m_bnContList.size() - 1))
					cursBnIndex3 = 0;
				else
					cursBnIndex3++;
			}
			
			if(m_bnContList.size() > 3){
				sbnImgView4.setImageBitmap(m_bnContList.get(cursBnIndex4).getsImg());
				sbnImgView4.setTag(new Integer(cursBnIndex4));
				
				if(cursBnIndex4 >= (m_bnContList.size() - 1))
					cursBnIndex4 = 0;
				else
					cursBnIndex4++;
			}
        }
    };
    
    

    // Handler Runnable Event text list
    private final Runnable eventRunnable = new Runnable() {
		// Advances to the next notice and reposts itself every 3000 ms. If the list is empty when
		// it runs, it doesn't repost, so the notice cycle stops for good.
		public void run() {
			
			// With 3 notices curEventNo runs -1, 0, 1, 2, 0, so the first tick (posted 100 ms
			// after setup) shows the first notice.
			if(m_ntcContList.size() > 0){
				if(curEventNo >= (m_ntcContList.size() - 1))
					curEventNo = 0;
				else
					curEventNo++;
				
				eventTxt.setText(m_ntcContList.get(curEventNo).getTitle());
				// Reposting only inside this branch is what ends the cycle when there are no
				// notices.
				eventHandler.postDelayed(eventRunnable,3000);
			}
        }
    };
    
 // Baner Click Listener
    View.OnClickListener onBanerClickListener = new OnClickListener() {
		// Shared by the large banner and the four small banner views; each view's tag is an index
		// into m_bnContList.
		public void onClick(View v) {
			int banerNo = m_bnContList.get((Integer)v.getTag()).getNo();
			int type = m_bnContList.get((Integer)v.getTag()).getType();
			String url = m_bnContList.get((Integer)v.getTag()).getUrl();
			
			Intent intent;
			// Type 0 opens PopularCpList with the banner number; any other type opens the banner's
			// URL in WebViewActivity.
			if (type == 0){
				// 상호 리스트
				intent = new Intent(PopularActivity.this, PopularCpList.class);
				intent.putExtra("banerno",banerNo);
			} else {
				intent = new Intent(PopularActivity.this, WebViewActivity.class);
				intent.putExtra("url",url);
			}
			
			// Brings an existing instance of the target activity to the front instead of stacking
			// a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
    };
    
    // tBaner Click Listener
    View.OnClickListener ontBanerClickListener = new OnClickListener() {
		// Same routing as onBanerClickListener, but the tags index m_tbnContList.
		public void onClick(View v) {
			int banerNo = m_tbnContList.get((Integer)v.getTag()).getNo();
			int type = m_tbnContList.get((Integer)v.getTag()).getType();
			String url = m_tbnContList.get((Integer)v.getTag()).getUrl();
			
			Intent intent;
			if (type == 0){
				// 상호 리스트
				intent = new Intent(PopularActivity.this, PopularCpList.class);
				intent.putExtra("banerno",banerNo);
				// The only difference from the other two banner listeners is this extra.
				intent.putExtra("istbaner", true);
			} else {
				intent = new Intent(PopularActivity.this, WebViewActivity.class);
				intent.putExtra("url",url);
			}
			
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
    };
    
 // gBaner Click Listener
    View.OnClickListener ongBanerClickListener = new OnClickListener() {
		// Tags are indexes into m_gbnContList, set the same way by both passes in showPopularTab1.
		public void onClick(View v) {
			int banerNo = m_gbnContList.get((Integer)v.getTag()).getNo();
			int type = m_gbnContList.get((Integer)v.getTag()).getType();
			String url = m_gbnContList.get((Integer)v.getTag()).getUrl();
			
			Intent intent;
			if (type == 0){
				// 상호 리스트
				intent = new Intent(PopularActivity.this, PopularCpList.class);
				intent.putExtra("banerno",banerNo);
			} else {
				intent = new Intent(PopularActivity.this, WebViewActivity.class);
				intent.putExtra("url",url);
			}
			
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
    };
    
 // EventText Click Listener
    View.OnClickListener onEventClickListener = new OnClickListener() {
		// The range check also covers a click before the first notice tick and an empty notice
		// list.
		public void onClick(View v) {
			if(curEventNo < 0 || curEventNo >= m_ntcContList.size())
				return;
			Intent intent = new Intent(PopularActivity.this, WebViewActivity.class);
			intent.putExtra("url",m_ntcContList.get(curEventNo).getUrl());
			
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
    };
    
    /**
     * Swaps the content area for the tapped tab and starts its loader. listmode is set first,
     * because the shared click handlers and onResume read it to decide how to treat the views in
     * the new layout.
     */
    public OnClickListener onTabClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Runs for every tab, including the one already showing, though that one's button is
			// disabled and can't be tapped.
			setTabBtnSelected(v.getId());
			
			switch(v.getId()){
	    		case R.id.popularTabBtn1:
	    			listmode = NONELIST;
	    			changeContentLayout(R.layout.main_popular);
	    			
	    			// Rebuilds the banner page from the lists loaded at startup without
	    			// refetching. banerRunnable and eventRunnable read the view fields reassigned
	    			// here, so the rotation carries on in the new views.
	    			showPopularTab1();
	    			break;
	    		case R.id.popularTabBtn2:
	    			listmode = GIVEAWAYLIST;
	    			changeContentLayout(R.layout.main_giveawaylist);
	    			
	    			new LoadingGiveaway().execute();
	    			break;
	    		case R.id.popularTabBtn3:
	    			listmode = AUCTIONLIST;
	    			changeContentLayout(R.layout.main_list);
	    			
	    			new LoadingAuction1().execute();
	    			break;
	    		case R.id.popularTabBtn7:
	    			listmode = MERCHANTLIST;
	    			changeContentLayout(R.layout.main_list);
	    			
	    			new LoadingMerchant().execute();
	    			break;
	    		case R.id.popularTabBtn8:
	    			listmode = BESTSTAMPLIST;
	    			changeContentLayout(R.layout.main_list);
	    			
	    			new LoadingBestStamp().execute();
	    			break;
	    		case R.id.popularTabBtn4:
	    			listmode = BESTLIST;
	    			changeContentLayout(R.layout.main_list);
	    			
	    			new LoadingBestCp().execute();
	    			break;
	    		case R.id.popularTabBtn5:
        			listmode = NEWLIST;
        			changeContentLayout(R.layout.main_list);
        			
        			new LoadingNewCp().execute();
	    			break;
	    		case R.id.popularTabBtn6:
	    			listmode = STAMPLIST;
	    			changeContentLayout(R.layout.main_list);
	    			
	    			new LoadingStamp().execute();
	    			break;
	    		default:
	    			break;
			}
			
			// Runs after the layout swap, while the tab strip itself is unchanged, so the tapped
			// button's position is still valid.
			setScrollViewCenter(v.getId());
		}
	};
	
	/**
	 * Dispatches by view id and listmode, casting the view's tag to the current tab's field-data
	 * type. The tag must match listmode or the cast throws.
	 */
	public OnClickListener onOtherClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			BestListFieldData best_item;
			NewListFieldData new_item;
			int item_no, item_cpno;
			
			switch(v.getId()){
				case R.id.thumbRelativeLayout:
					// On the best and new tabs a tap expands or collapses the row; on the merchant
					// and best stamp tabs it opens the company's detail page.
					if(listmode == BESTLIST){
						gotoBestListDetailPage((BestListFieldData)v.getTag());
					} else if(listmode == NEWLIST){
						gotoNewListDetailPage((NewListFieldData)v.getTag());
					} else if(listmode == MERCHANTLIST){
						item_no = ((MerchantListFieldData)v.getTag()).getCompanyno();
						
						Intent intent = new Intent(PopularActivity.this, DetailActivity.class);
						intent.putExtra("companyno", item_no);
						
						startActivity(intent);
						overridePendingTransition(0, 0);
					} else if(listmode == BESTSTAMPLIST){
						item_no = ((BestStampListFieldData)v.getTag()).getCompanyno();
						
						Intent intent = new Intent(PopularActivity.this, DetailActivity.class);
						intent.putExtra("companyno", item_no);
						
						startActivity(intent);
						overridePendingTransition(0, 0);
					}
					
					break;
				case R.id.dropdownCouponDownBtn:
					// -1 reaches downloadCoupon when the tab is neither best nor new.
					item_cpno = -1;
					if(listmode == BESTLIST){
						best_item = (BestListFieldData)v.getTag();
						item_cpno = best_item.getCpNo();
					} else if(listmode == NEWLIST){
						new_item = (NewListFieldData)v.getTag();
						item_cpno = new_item.getCpNo();
					}
					
					// The coupon download is left to GlobalState, which receives this activity and
					// the coupon number.
					global.downloadCoupon(PopularActivity.this, item_cpno);
					break;
			}
		}
	};
    
    /**
     * Fills btnListLayout in this order: main banner, the first part of the genre banners, two
     * rows of top banners, the remaining genre banners, and two rows of small main banners. It
     * appends without removing anything, so each call must follow a fresh inflate of main_popular,
     * as both of its callers do.
     */
    private void showPopularTab1(){
    	m_contentView.findViewById(R.id.btnRest).setOnClickListener(this);
		m_contentView.findViewById(R.id.btnEnter).setOnClickListener(this);
		m_contentView.findViewById(R.id.btnButy).setOnClickListener(this);
		m_contentView.findViewById(R.id.btnLife).setOnClickListener(this);
		m_contentView.findViewById(R.id.btnEduc).setOnClickListener(this);
		m_contentView.findViewById(R.id.btnShop).setOnClickListener(this);
		
		// The margins set here must equal the btnListLayout_margin subtracted in every width
		// below, or banners would overflow the column.
		btnListLayout = (LinearLayout)m_contentView.findViewById(R.id.BtnListLayout);
		LinearLayout.LayoutParams btnListLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Replacing the layout parameters discards any margins the XML layout gave this column.
		btnListLayoutParams.setMargins(btnListLayout_margin, btnListLayout_margin, btnListLayout_margin, btnListLayout_margin);
		
		btnListLayout.setLayoutParams(btnListLayoutParams);
		
        
        // Width of the default display in pixels, the base of every banner size below.
        int screenWith = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int i;
        
        if(m_bnContList.size() > 0){
	        bnImgView = new ImageView(this);
	        // Width is the column width and height is that width times
	        // GlobalState.getImageSizeRate of the bitmap. On a 480 px screen the width is 450.
	        LinearLayout.LayoutParams bnImgViewParams = new LinearLayout.LayoutParams(screenWith - btnListLayout_margin * 2, (int)((screenWith - btnListLayout_margin * 2) * GlobalState.getImageSizeRate(m_bnContList.get(0).getImg())));
	        bnImgViewParams.setMargins(0, 0, 0, 10);
	        
	        bnImgView.setLayoutParams(bnImgViewParams);
	        bnImgView.setClickable(true);
	        bnImgView.setImageBitmap(m_bnContList.get(0).getImg());
	        bnImgView.setOnClickListener(onBanerClickListener);
	        bnImgView.setTag(new Integer(0));
	        
	        bnImgView.setAdjustViewBounds(true);
	        bnImgView.setScaleType(ScaleType.FIT_CENTER);
			
			btnListLayout.addView(bnImgView);
        }
        
        if(m_gbnContList.size() > 0){
	        // The array spans the whole list, but this loop fills only indexes below size / 3 * 2.
	        // With 5 banners that is 5 / 3 * 2 = 2, so indexes 0 and 1 come here and 2 to 4 come
	        // in the second pass; with 2 banners this loop adds nothing.
	        gbnImgView = new ImageView[m_gbnContList.size()];
	        // Integer division happens before the multiplication: with 6 banners the split is 4,
	        // with 7 it is 4 as well.
	        for(i = 0; i < m_gbnContList.size() / 3 * 2; i++){
	        	gbnImgView[i] = new ImageView(this);
	        	LinearLayout.LayoutParams gbnImgViewParams = new LinearLayout.LayoutParams(screenWith - btnListLayout_margin * 2, (int)((screenWith - btnListLayout_margin * 2) * GlobalState.getImageSizeRate(m_gbnContList.get(i).getImg())));
	        	
	        	gbnImgView[i].setLayoutParams(gbnImgViewParams);
	        	gbnImgView[i].setClickable(true);
	        	gbnImgView[i].setImageBitmap(m_gbnContList.get(i).getImg());
	        	gbnImgView[i].setOnClickListener(ongBanerClickListener);
	        	gbnImgView[i].setTag(new Integer(i));
	        	
	        	gbnImgView[i].setAdjustViewBounds(true);
	        	gbnImgView[i].setScaleType(ScaleType.FIT_CENTER);
	        	
	        	btnListLayout.addView(gbnImgView[i]);
	        }
        }
        
        // Both rows are built whenever any top banner exists. With one or two top banners the
        // second row is added empty and contributes only its margins.
        if(m_tbnContList.size() > 0){
        	tbnGrp1Layout = new LinearLayout(this);
        	LinearLayout.LayoutParams tbnGrp1LayoutParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        	tbnGrp1LayoutParam.setMargins(0, 10, 0, 0);
        	
        	tbnGrp1Layout.setOrientation(LinearLayout.HORIZONTAL);
        	tbnGrp1Layout.setLayoutParams(tbnGrp1LayoutParam);
        	
        	if(m_tbnContList.size() > 0){
        		tbnImgView1 = new ImageView(this);
        		// Half width leaves a 10 px gap between the pair: on a 480 px screen (480 - 30 -
        		// 10) / 2 = 220 px each.
        		LinearLayout.LayoutParams tbnImgView1Param = new LinearLayout.LayoutParams((screenWith - btnListLayout_margin * 2 - 10) / 2, (int)((screenWith - btnListLayout_margin * 2 - 10) / 2 * GlobalState.getImageSizeRate(m_tbnContList.get(0).getImg())));
        		// The right margin on the left image of each pair is the 10 px gap subtracted
        		// above.
        		tbnImgView1Param.setMargins(0, 0, 10, 0);
                
        		tbnImgView1.setLayoutParams(tbnImgView1Param);
        		tbnImgView1.setClickable(true);
        		tbnImgView1.setImageBitmap(m_tbnContList.get(0).getImg());
        		tbnImgView1.setOnClickListener(ontBanerClickListener);
        		tbnImgView1.setTag(new Integer(0));
        		
        		tbnImgView1.setAdjustViewBounds(true);
        		tbnImgView1.setScaleType(ScaleType.FIT_CENTER);
        		
            	tbnGrp1Layout.addView(tbnImgView1);
        	}
        	
        	if(m_tbnContList.size() > 1){
        		tbnImgView2 = new ImageView(this);
            	LinearLayout.LayoutParams tbnImgView2Param = new LinearLayout.LayoutParams((screenWith - btnListLayout_margin * 2 - 10) / 2, (int)((screenWith - btnListLayout_margin * 2 - 10) / 2 * GlobalState.getImageSizeRate(m_tbnContList.get(1).getImg())));
            	tbnImgView2Param.setMargins(0, 0, 0, 0);
                
            	tbnImgView2.setLayoutParams(tbnImgView2Param);
            	tbnImgView2.setClickable(true);
            	tbnImgView2.setImageBitmap(m_tbnContList.get(1).getImg());
            	tbnImgView2.setOnClickListener(ontBanerClickListener);
            	tbnImgView2.setTag(new Integer(1));
            	
            	tbnImgView2.setAdjustViewBounds(true);
            	tbnImgView2.setScaleType(ScaleType.FIT_CENTER);
            	
                tbnGrp1Layout.addView(tbnImgView2);
        	}
        	
        	btnListLayout.addView(tbnGrp1Layout);
        	
        	// The second row has a bottom margin as well, separating the top banners from the
        	// genre banners below.
        	tbnGrp2Layout = new LinearLayout(this);
        	LinearLayout.LayoutParams tbnGrp2LayoutParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        	tbnGrp2LayoutParam.setMargins(0, 10, 0, 10);
        	
        	tbnGrp2Layout.setOrientation(LinearLayout.HORIZONTAL);
        	tbnGrp2Layout.setLayoutParams(tbnGrp2LayoutParam);
        	
        	if(m_tbnContList.size() > 2){
        		tbnImgView3 = new ImageView(this);
        		LinearLayout.LayoutParams tbnImgView3Param = new LinearLayout.LayoutParams((screenWith - btnListLayout_margin * 2 - 10) / 2, (int)((screenWith - btnListLayout_margin * 2 - 10) / 2 * GlobalState.getImageSizeRate(m_tbnContList.get(2).getImg())));
        		tbnImgView3Param.setMargins(0, 0, 10, 0);
                
        		tbnImgView3.setLayoutParams(tbnImgView3Param);
        		tbnImgView3.setClickable(true);
        		tbnImgView3.setImageBitmap(m_tbnContList.get(2).getImg());
        		tbnImgView3.setOnClickListener(ontBanerClickListener);
        		tbnImgView3.setTag(new Integer(2));
        		
        		tbnImgView3.setAdjustViewBounds(true);
        		tbnImgView3.setScaleType(ScaleType.FIT_CENTER);
        		
                tbnGrp2Layout.addView(tbnImgView3);
        	}
        	
        	if(m_tbnContList.size() > 3){
	        	tbnImgView4 = new ImageView(this);
	        	LinearLayout.LayoutParams tbnImgView4Param = new LinearLayout.LayoutParams((screenWith - btnListLayout_margin * 2 - 10) / 2, (int)((screenWith - btnListLayout_margin * 2 - 10) / 2 * GlobalState.getImageSizeRate(m_tbnContList.get(3).getImg())));
	        	tbnImgView4Param.setMargins(0, 0, 0, 0);
	            
	        	tbnImgView4.setLayoutParams(tbnImgView4Param);
	        	tbnImgView4.setClickable(true);
	        	tbnImgView4.setImageBitmap(m_tbnContList.get(3).getImg());
	        	tbnImgView4.setOnClickListener(ontBanerClickListener);
	        	tbnImgView4.setTag(new Integer(3));
	        	
	        	tbnImgView4.setAdjustViewBounds(true);
	        	tbnImgView4.setScaleType(ScaleType.FIT_CENTER);
	        	
	            tbnGrp2Layout.addView(tbnImgView4);
        	}
        	
        	btnListLayout.addView(tbnGrp2Layout);
        }
        
        if(m_gbnContList.size() > 0){
	        // Starts exactly where the first pass stopped, so every genre banner is shown once.
	        for(i = m_gbnContList.size() / 3 * 2; i < m_gbnContList.size(); i++){
	        	gbnImgView[i] = new ImageView(this);
	        	LinearLayout.LayoutParams gbnImgViewParams = new LinearLayout.LayoutParams(screenWith - btnListLayout_margin * 2, (int)((screenWith - btnListLayout_margin * 2) * GlobalState.getImageSizeRate(m_gbnContList.get(i).getImg())));
	        	
	        	gbnImgView[i].setLayoutParams(gbnImgViewParams);
	        	gbnImgView[i].setClickable(true);
	        	gbnImgView[i].setImageBitmap(m_gbnContList.get(i).getImg());
	        	gbnImgView[i].setOnClickListener(ongBanerClickListener);
	        	gbnImgView[i].setTag(new Integer(i));
	        	
	        	gbnImgView[i].setAdjustViewBounds(true);
	        	gbnImgView[i].setScaleType(ScaleType.FIT_CENTER);
	        	
	        	btnListLayout.addView(gbnImgView[i]);
	        }
        }
        
        // The small images use the same indexes 0 to 3 that cursBnIndex1 to cursBnIndex4 start
        // from, so the first rotation tick moves each view on from here.
        if(m_bnContList.size() > 0){
        	sbnGrp1Layout = new LinearLayout(this);
        	LinearLayout.LayoutParams sbnGrp1LayoutParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        	sbnGrp1LayoutParam.setMargins(0, 10, 0, 0);
        	
        	sbnGrp1Layout.setOrientation(LinearLayout.HORIZONTAL);
        	sbnGrp1Layout.setLayoutParams(sbnGrp1LayoutParam);
        	
        	if(m_bnContList.size() > 0){
        		sbnImgView1 = new ImageView(this);
        		// Sizes from the small bitmap (getsImg), not the large one used by bnImgView.
        		LinearLayout.LayoutParams sbnImgView1Param = new LinearLayout.LayoutParams((screenWith - btnListLayout_margin * 2 - 10) / 2, (int)((screenWith - btnListLayout_margin * 2 - 10) / 2 * GlobalState.getImageSizeRate(m_bnContList.get(0).getsImg())));
        		sbnImgView1Param.setMargins(0, 0, 10, 0);
                
        		sbnImgView1.setLayoutParams(sbnImgView1Param);
        		sbnImgView1.setClickable(true);
        		sbnImgView1.setImageBitmap(m_bnContList.get(0).getsImg());
        		sbnImgView1.setOnClickListener(onBanerClickListener);
        		sbnImgView1.setTag(new Integer(0));
        		
        		sbnImgView1.setAdjustViewBounds(true);
        		sbnImgView1.setScaleType(ScaleType.FIT_CENTER);
        		
            	sbnGrp1Layout.addView(sbnImgView1);
        	}
        	
        	if(m_bnContList.size() > 1){
	        	sbnImgView2 = new ImageView(this);
	        	LinearLayout.LayoutParams sbnImgView2Param = new LinearLayout.LayoutParams((screenWith - btnListLayout_margin * 2 - 10) / 2, (int)((screenWith - btnListLayout_margin * 2 - 10) / 2 * GlobalState.getImageSizeRate(m_bnContList.get(1).getsImg())));
	        	sbnImgView2Param.setMargins(0, 0, 0, 0);
	            
	        	sbnImgView2.setLayoutParams(sbnImgView2Param);
	        	sbnImgView2.setClickable(true);
	        	sbnImgView2.setImageBitmap(m_bnContList.get(1).getsImg());
	        	sbnImgView2.setOnClickListener(onBanerClickListener);
	        	sbnImgView2.setTag(new Integer(1));
	        	
	        	sbnImgView2.setAdjustViewBounds(true);
	        	sbnImgView2.setScaleType(ScaleType.FIT_CENTER);
	        	
	            sbnGrp1Layout.addView(sbnImgView2);
        	}
        	
        	btnListLayout.addView(sbnGrp1Layout);
        	
        	sbnGrp2Layout = new LinearLayout(this);
        	LinearLayout.LayoutParams sbnGrp2LayoutParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        	sbnGrp2LayoutParam.setMargins(0, 10, 0, 0);
        	
        	sbnGrp2Layout.setOrientation(LinearLayout.HORIZONTAL);
        	sbnGrp2Layout.setLayoutParams(sbnGrp2LayoutParam);
        	
        	if(m_bnContList.size() > 2){
        		sbnImgView3 = new ImageView(this);
        		LinearLayout.LayoutParams sbnImgView3Param = new LinearLayout.LayoutParams((screenWith - btnListLayout_margin * 2 - 10) / 2, (int)((screenWith - btnListLayout_margin * 2 - 10) / 2 * GlobalState.getImageSizeRate(m_bnContList.get(2).getsImg())));
        		sbnImgView3Param.setMargins(0, 0, 10, 0);
                
        		sbnImgView3.setLayoutParams(sbnImgView3Param);
        		sbnImgView3.setClickable(true);
        		sbnImgView3.setImageBitmap(m_bnContList.get(2).getsImg());
        		sbnImgView3.setOnClickListener(onBanerClickListener);
        		sbnImgView3.setTag(new Integer(2));
        		
        		sbnImgView3.setAdjustViewBounds(true);
        		sbnImgView3.setScaleType(ScaleType.FIT_CENTER);
        		
                sbnGrp2Layout.addView(sbnImgView3);
        	}
        	
        	if(m_bnContList.size() > 3){
	        	sbnImgView4 = new ImageView(this);
	        	LinearLayout.LayoutParams sbnImgView4Param = new LinearLayout.LayoutParams((screenWith - btnListLayout_margin * 2 - 10) / 2, (int)((screenWith - btnListLayout_margin * 2 - 10) / 2 * GlobalState.getImageSizeRate(m_bnContList.get(3).getsImg())));
	        	sbnImgView4Param.setMargins(0, 0, 0, 0);
	            
	        	sbnImgView4.setLayoutParams(sbnImgView4Param);
	        	sbnImgView4.setClickable(true);
	        	sbnImgView4.setImageBitmap(m_bnContList.get(3).getsImg());
	        	sbnImgView4.setOnClickListener(onBanerClickListener);
	        	sbnImgView4.setTag(new Integer(3));
	        	
	        	sbnImgView4.setAdjustViewBounds(true);
	        	sbnImgView4.setScaleType(ScaleType.FIT_CENTER);
	        	
	            sbnGrp2Layout.addView(sbnImgView4);
        	}
        	
        	btnListLayout.addView(sbnGrp2Layout);
        }
        
    	// The text stays empty until eventRunnable's next tick fills it.
    	eventTxt = (TextView)m_contentView.findViewById(R.id.eventTxt);
		eventTxt.setOnClickListener(onEventClickListener);
    }
    
    /**
     * Requests one page of giveaways and appends each item element to m_giveawayContList without
     * clearing it, so successive pages accumulate. It counts the items in giveawayLoadDataCnt and
     * reads the total from itemcnt. Thumbnails are left to LoadingGiveawayImg.
     */
    private boolean getGiveaway() throws IOException{
    	URL url = new URL(GlobalState.XML_GIVEAWAYLIST_URL);

		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");

		httpURLCon.setRequestProperty("content-type",
				"application/x-www-form-urlencoded");

		try {
		int temp_num;
		GiveawayListFieldData m_data = null;
		
		StringBuffer sb = new StringBuffer();
		// For a page size of 10 and page index 2 the body reads cpcnt=10&pgindex=2.
		sb.append("cpcnt").append("=").append(GlobalState.LIST_FINDCP_CNT).append("&");
		sb.append("pgindex").append("=").append(giveawayPgIndex);
		
		// 보낼 데이터가 있을 경우 전송
		PrintWriter pw = new PrintWriter(
				new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();
		// The body is written and closed before getInputStream, which sends the request and waits
		// for the reply.
		pw.close();

		XmlPullParserFactory parserCreator = null;
		XmlPullParser parser = null;
		
		try {
			parserCreator = XmlPullParserFactory.newInstance();
			parser = parserCreator.newPullParser();
			parser.setInput(httpURLCon.getInputStream(), null);
		} catch (Exception e) {
			return false;
		}
		
		int parserEvent;
		
		try {
			parserEvent = parser.getEventType();
		} catch(Exception e){
			return false;
		}
		
		try {
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					mode = parser.getName();
					if (mode.equals("item")) {
						try{
							m_data = new GiveawayListFieldData();
						} catch(Exception e){
							return false;
						}
					}
					break;

				case XmlPullParser.TEXT:
					if (mode.equals(GIVEAWAYNO)) {
						try {
							temp_num = Integer.parseInt(parser.getText());
						} catch (Exception e) {
							return false;
						}

						m_data.setGiveawayNo(temp_num);
					} else if (mode.equals(GIVEAWAYNAME)) {
						m_data.setGiveawayName(parser.getText());
					} else if (mode.equals(GIVEAWAYIMG)) {
						m_data.setGiveawayImg(parser.getText());
					} else if (mode.equals(REQSTAMP)) {
						try {
							temp_num = Integer.parseInt(parser.getText());
						} catch (Exception e) {
							return false;
						}

						m_data.setReqStamp(temp_num);
					} else if (mode.equals(TRANSMODE)) {
						try {
							temp_num = Integer.parseInt(parser.getText());
						} catch (Exception e) {
							return false;
						}

						m_data.setMode(temp_num);
					} else if (mode.equals(REALPRICE)){
						m_data.setRealPrice(parser.getText());
					} else if (mode.equals(LEFTDAYS)){
						m_data.setLeftDays(parser.getText());
					} else if (mode.equals("itemcnt")){
						// itemcnt holds the total across all pages and is kept as text, not an
						// item field.
						mGiveawayCnt = parser.getText();
					}

					break;

				case XmlPullParser.END_TAG:
					mode = "none";
					// Only closing item tags add an entry and count it; other closing tags just
					// reset mode.
					if (parser.getName().equals("item")) {
						m_giveawayContList.add(m_data);
						m_data = null;
						
						giveawayLoadDataCnt++;
					}
					break;
				}

				try{
					parserEvent = parser.next(); 
				} catch(Exception e){
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
		
		// Reaching the end of the document without an error is the only way this returns true.
		return true;
		} finally {
			httpURLCon.disconnect();
		}
    }
    
    /**
     * Brings the giveaway tab in line with isGrivwayList. It sets the seek bar and toggle icons,
     * shows the empty notice or hides it, shows the total count, and binds the list into either
     * the ListView or the GridView. It is called after each load and again on each seek bar
     * change.
     */
    private void changeGiveawayListGird(){
    	SeekBar seekBar = (SeekBar)findViewById(R.id.seek);
		// Progress 0 means list and 1 means grid, the same mapping the seek bar listener uses.
		if(isGrivwayList){
			seekBar.setProgress(0);
			
			findViewById(R.id.imgShowList).setEnabled(false);
			findViewById(R.id.imgShowGrid).setEnabled(true);
		} else {
			seekBar.setProgress(1);
			
			findViewById(R.id.imgShowList).setEnabled(true);
			findViewById(R.id.imgShowGrid).setEnabled(false);
		}
		
		// Checked before any more row is added, so an empty result isn't hidden by the sentinel.
		if(m_giveawayContList.size() == 0){
			findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);
			
			TextView emptyText = (TextView)findViewById(R.id.txtEmpty);
			emptyText.setText(R.string.string_meiyougiveawaylistdata);
		} else
			findViewById(R.id.emptyLayout).setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.txtAllCnt)).setText(mGiveawayCnt);
		
		if(isGrivwayList){
			findViewById(R.id.listCont).setVisibility(View.VISIBLE);
			findViewById(R.id.gridCont).setVisibility(View.GONE);
			
			mListView = (ListView)findViewById(R.id.listCont);
    		
    		mListView.setItemsCanFocus(false);
			mListView.setCacheColorHint(0);
			mListView.setDrawSelectorOnTop(false);
    		
    		// A more row is added when the list fills whole pages and the last request returned
    		// items. With a page size of 10, a first page of 10 gives 10 % 10 == 0 and a row; 7
    		// items give no row. A second call sees 11 rows including the sentinel, so it adds no
    		// second one.
    		if(m_giveawayContList.size() % GlobalState.LIST_FINDCP_CNT == 0 && giveawayLoadDataCnt != 0){
    			GiveawayListFieldData m_data = new GiveawayListFieldData();
    			m_data.setIsMoreBtn(true);
    			m_giveawayContList.add(m_data);
    		}
    		
    		giveaway_adapter = new GiveawayListAdapter(this);
    		giveaway_adapter.setListItems(m_giveawayContList);
    		mListView.setAdapter(giveaway_adapter);
    		
    		// A tap on the more row loads the next page; a tap on any other row opens that
    		// giveaway, but only for a logged-in user.
    		mListView.setOnItemClickListener(new ListView.OnItemClickListener(){
    			public void onItemClick(AdapterView parent, View v, int position, long id){
    				GiveawayListFieldData m_data = m_giveawayContList.get(position);
    				if(m_data.isMoreBtn()){
    					// The sentinel is removed before loading so the next page is appended
    					// right after the last real item.
    					m_giveawayContList.remove(position);
    					giveawayPgIndex++;
    					giveawayLoadDataCnt = 0;
    					getGiveawayComp = false;
    					new LoadingGiveaway().execute();
    				} else {
    					// Users who are not logged in are sent to login instead of the detail
    					// page.
    					if(!GlobalState.checkLogin())
    						global.gotoLogin(PopularActivity.this);
    					else {
							int gno = m_data.getGiveawayNo();
					 		
					 		Intent intent = new Intent(PopularActivity.this, GiveawayDetailActivity.class);
							intent.putExtra("giveawayno", gno);
							
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
							overridePendingTransition(0, 0);
    					}
    				}
    			}
    		});
		} else {
			findViewById(R.id.listCont).setVisibility(View.GONE);
			findViewById(R.id.gridCont).setVisibility(View.VISIBLE);
			
			mGridView = (GridView)findViewById(R.id.gridCont);
			
			if(m_giveawayContList.size() % GlobalState.LIST_FINDCP_CNT == 0 && giveawayLoadDataCnt != 0){
				GiveawayListFieldData m_data = new GiveawayListFieldData();
				m_data.setIsMoreBtn(true);
				m_giveawayContList.add(m_data);
    		}
			
			Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Three columns share the display width less 6 px: a 480 px screen gives (480 - 6) / 3
			// = 158 px per item.
			int itemWidth = (display.getWidth() - 6) / 3;
			
    		giveawaygrid_adapter = new GiveawayGridViewAdapter(this, itemWidth);
    		giveawaygrid_adapter.setListItems(m_giveawayContList);
    		mGridView.setAdapter(giveawaygrid_adapter);
    		
    		// Same behaviour as the list listener above, so both modes page and open items the
    		// same way.
    		mGridView.setOnItemClickListener(new GridView.OnItemClickListener(){
    			public void onItemClick(AdapterView parent, View v, int position, long id){
    				GiveawayListFieldData m_data = m_giveawayContList.get(position);
    				if(m_data.isMoreBtn()){
    					m_giveawayContList.remove(position);
    					giveawayPgIndex++;
    					giveawayLoadDataCnt = 0;
    					getGiveawayComp = false;
    					new LoadingGiveaway().execute();
    				} else {
    					if(!GlobalState.checkLogin())
    						global.gotoLogin(PopularActivity.this);
    					else {
							int gno = m_data.getGiveawayNo();
					 		
					 		Intent intent = new Intent(PopularActivity.this, GiveawayDetailActivity.class);
							intent.putExtra("giveawayno", gno);
							
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
							overridePendingTransition(0, 0);
    					}
    				}
    			}
    		});
		}
    }
    
    /**
     * Requests one page of auctions of the given type and appends type-0 items to
     * m_auctionContList0, counting them in auctionLoadDataCnt, and all other items to
     * m_auctionContList1. Both types send the same auctionPgIndex.
     */
    private boolean getAuction(int type) throws IOException{
    	URL url = new URL(GlobalState.XML_AUCTIONLIST_URL);

		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");

		httpURLCon.setRequestProperty("content-type",
				"application/x-www-form-urlencoded");

		try {
		int temp_num;
		AuctionListFieldData m_data = null;
		
		StringBuffer sb = new StringBuffer();
		// For type 1, a page size of 10 and page 0 the body reads uno=<user
		// number>&type=1&cpcnt=10&pgindex=0.
		sb.append("uno").append("=").append(GlobalState.uno).append("&");
		sb.append("type").append("=").append(type).append("&");
		sb.append("cpcnt").append("=").append(GlobalState.LIST_FINDCP_CNT).append("&");
		sb.append("pgindex").append("=").append(auctionPgIndex);
		
		// 보낼 데이터가 있을 경우 전송
		PrintWriter pw = new PrintWriter(
				new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();
		pw.close();

		XmlPullParserFactory parserCreator = null;
		XmlPullParser parser = null;
		
		try {
			parserCreator = XmlPullParserFactory.newInstance();
			parser = parserCreator.newPullParser();
			parser.setInput(httpURLCon.getInputStream(), null);
		} catch (Exception e) {
			return false;
		}
		
		int parserEvent;
		
		try {
			parserEvent = parser.getEventType();
		} catch(Exception e){
			return false;
		}
		
		try {
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					mode = parser.getName();
					if (mode.equals("item")) {
						try{
							m_data = new AuctionListFieldData();
						} catch(Exception e){
							return false;
						}
					}
					break;

				case XmlPullParser.TEXT:
					if (mode.equals(AUCTIONNO)) {
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e){
							return false;
						}
						
						m_data.setAuctionNo(temp_num);
					} else if (mode.equals(AUCTIONNAME)) {
						m_data.setAuctionName(parser.getText());
					} else if (mode.equals(AUCTIONIMG)) {
						m_data.setAuctionImg(parser.getText());
					} else if (mode.equals(REQSTAMP)) {
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e){
							return false;
						}

						m_data.setReqStamp(temp_num);
					} else if (mode.equals(TYPE)) {
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e){
							return false;
						}

						m_data.setType(temp_num);
					} else if(mode.equals(LEFTDAYS)){
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e){
							return false;
						}
						
						m_data.setLeftDays(temp_num);
					} else if(mode.equals(ISEXPIRED)){
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e){
							return false;
						}
						
						m_data.setExpired(temp_num);
					} else if(mode.equals(PRICERANGE)){
						m_data.setPriceRange(parser.getText());
					} else if(mode.equals(REALPRICE)){
						m_data.setRealPrice(parser.getText());
					}

					break;

				case XmlPullParser.END_TAG:
					mode = "none";
					if (parser.getName().equals("item")) {
						// The type argument, not any parsed field, picks the target list, so one
						// response goes entirely into one list.
						if(type == 0){
							m_auctionContList0.add(m_data);
							auctionLoadDataCnt++;
						} else
							m_auctionContList1.add(m_data);
						
						m_data = null;
					}
					break;
				}
				
				try{
					parserEvent = parser.next(); 
				} catch(Exception e){
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
		
		return true;
		} finally {
			httpURLCon.disconnect();
		}
    }
    
    /**
     * Fetches the best coupon list in one request without paging and numbers the items by document
     * order.
     */
    private boolean getBestCoupons() throws IOException{
    	URL url = new URL(GlobalState.XML_BESTCP_URL);

		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");

		httpURLCon.setRequestProperty("content-type",
				"application/x-www-form-urlencoded");

		try {
		// rank starts at 1 and rises on each closing item tag, so the third item parsed gets rank
		// 3.
		int temp_num, rank = 1;
		BestListFieldData m_data = null;
		
		StringBuffer sb = new StringBuffer();
		sb.append("cpcnt").append("=").append(GlobalState.LIST_BESTCP_CNT);
		
		// 보낼 데이터가 있을 경우 전송
		PrintWriter pw = new PrintWriter(
				new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();
		pw.close();
		
		XmlPullParserFactory parserCreator = null;
		XmlPullParser parser = null;
		
		try {
			parserCreator = XmlPullParserFactory.newInstance();
			parser = parserCreator.newPullParser();
			parser.setInput(httpURLCon.getInputStream(), null);
		} catch (Exception e) {
			return false;
		}
		
		int parserEvent;
		
		try {
			parserEvent = parser.getEventType();
		} catch(Exception e){
			return false;
		}
		
		try {
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					mode = parser.getName();
					if (mode.equals("item")) {
						try{
							m_data = new BestListFieldData();
						} catch(Exception e){
							return false;
						}
					}
					break;

				case XmlPullParser.TEXT:
					if (mode.equals(CPNO)) {
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e){
							return false;
						}
						
						m_data.setCpNo(temp_num);
					} else if (mode.equals(COMPANYNO)) {
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e){
							return false;
						}

						m_data.setCompanyNo(temp_num);
					} else if (mode.equals(COMPANY)) {
						m_data.setCpCompany(parser.getText());
					} else if (mode.equals(ADDRESS)) {
						m_data.setCpAddress(parser.getText());
					} else if (mode.equals(CONTENT)) {
						m_data.setCpContent(parser.getText());
					} else if (mode.equals(USETIME)) {
						m_data.setCpUseTime(parser.getText());
					} else if (mode.equals(CAUTION)){
						m_data.setCpCaution(parser.getText());
					} else if (mode.equals(THUMBIMG)){
						m_data.setThumbName(parser.getText());
					} else if (mode.equals(TYPE)){
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e){
							return false;
						}

						m_data.setCpType(temp_num);
					}

					break;

				case XmlPullParser.END_TAG:
					mode = "none";
					if (parser.getName().equals("item")) {
						// The rank is set when the item closes, after all its fields were read.
						m_data.setRank(rank);
						rank++;
						m_bestContList.add(m_data);
						m_data = null;
					}
					break;
				}
				
				try{
					parserEvent = parser.next(); 
				} catch(Exception e){
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
		} finally {
			httpURLCon.disconnect();
		}
    }
    
    /**
     * Fetches the first page of new coupons; there is no more row for this tab.
     */
    private boolean getNewCoupons() throws IOException{
    	URL url = new URL(GlobalState.XML_NEWCP_URL);

		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");

		httpURLCon.setRequestProperty("content-type",
				"application/x-www-form-urlencoded");

		try {
		int temp_num;
		NewListFieldData m_data = null;
		// Fixed at 0, so every request asks for the first page.
		int pgindex = 0;
		
		StringBuffer sb = new StringBuffer();
		sb.append("cpcnt").append("=").append(GlobalState.LIST_NEWCP_CNT).append("&");
		sb.append("pgindex").append("=").append(pgindex);
		
		// 보낼 데이터가 있을 경우 전송
		PrintWriter pw = new PrintWriter(
				new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();
		pw.close();
		
		XmlPullParserFactory parserCreator = null;
		XmlPullParser parser = null;
		
		try {
			parserCreator = XmlPullParserFactory.newInstance();
			parser = parserCreator.newPullParser();
			parser.setInput(httpURLCon.getInputStream(), null);
		} catch (Exception e) {
			return false;
		}
		
		int parserEvent;
		
		try {
			parserEvent = parser.getEventType();
		} catch(Exception e){
			return false;
		}
		
		try {
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					mode = parser.getName();
					if (mode.equals("item")) {
						try{
							m_data = new NewListFieldData();
						} catch(Exception e){
							return false;
						}
					}
					break;

				case XmlPullParser.TEXT:
					if (mode.equals(CPNO)) {
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e){
							return false;
						}
						
						m_data.setCpNo(temp_num);
					} else if (mode.equals(COMPANYNO)) {
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e){
							return false;
						}

						m_data.setCompanyNo(temp_num);
					} else if (mode.equals(COMPANY)) {
						m_data.setCpCompany(parser.getText());
					} else if (mode.equals(ADDRESS)) {
						m_data.setCpAddress(parser.getText());
					} else if (mode.equals(CONTENT)) {
						m_data.setCpContent(parser.getText());
					} else if (mode.equals(USETIME)) {
						m_data.setCpUseTime(parser.getText());
					} else if (mode.equals(CAUTION)){
						m_data.setCpCaution(parser.getText());
					} else if (mode.equals(THUMBIMG)){
						m_data.setThumbName(parser.getText());
					} else if (mode.equals(TYPE)){
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e){
							return false;
						}
						
						m_data.setCpType(temp_num);
					} else if (mode.equals(HOT)){
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e){
							return false;
						}
						
						m_data.setHot(temp_num);
					}

					break;

				case XmlPullParser.END_TAG:
					mode = "none";
					if (parser.getName().equals("item")) {
						m_newContList.add(m_data);
						m_data = null;
					}
					break;
				}
				
				try{
					parserEvent = parser.next(); 
				} catch(Exception e){
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
		} finally {
			httpURLCon.disconnect();
		}
    }
    
    /**
     * Requests one page of stamp shops near the user and appends them to m_stampContList, counting
     * them in stampLoadDataCnt for the more row.
     */
    private boolean getStamp() throws IOException{
    	URL url = new URL(GlobalState.XML_FINDCP_URL);

		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");

		httpURLCon.setRequestProperty("content-type",
				"application/x-www-form-urlencoded");

		try {
		int temp_num;
		StampListFieldData m_data = null;
		
		StringBuffer sb = new StringBuffer();
		sb.append("cpcnt").append("=").append(GlobalState.LIST_FINDCP_CNT).append("&");
		sb.append("pgindex").append("=").append(stampPgIndex).append("&");
		// The stored millionths of a degree are sent as decimal degrees: 37500000 becomes 37.5.
		sb.append("mineLatitude").append("=").append(((double)curMySpot.getLatitudeE6()) / 1E6).append("&");
		sb.append("mineLongitude").append("=").append(((double)curMySpot.getLongitudeE6()) / 1E6).append("&");
		sb.append("isstamp").append("=").append(true);
		
		// 보낼 데이터가 있을 경우 전송
		PrintWriter pw = new PrintWriter(
				new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();
		pw.close();
		
		XmlPullParserFactory parserCreator = null;
		XmlPullParser parser = null;
		
		try {
			parserCreator = XmlPullParserFactory.newInstance();
			parser = parserCreator.newPullParser();
			parser.setInput(httpURLCon.getInputStream(), null);
		} catch (Exception e) {
			return false;
		}
		
		int parserEvent;
		
		try {
			parserEvent = parser.getEventType();
		} catch(Exception e){
			return false;
		}
		
		try {
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					mode = parser.getName();
					if (mode.equals("item")) {
						try{
							m_data = new StampListFieldData();
						} catch(Exception e){
							return false;
						}
					}
					break;

				case XmlPullParser.TEXT:
					if (mode.equals(COMPANYNO)) {
						try {
							temp_num = Integer.parseInt(parser.getText());
						} catch (Exception e) {
							return false;
						}
						
						m_data.setCompanyNo(temp_num);
					} else if (mode.equals(COMPANY)) {
						m_data.setCompany(parser.getText());
					} else if (mode.equals(ADDRESS)) {
						m_data.setAddress(parser.getText());
					} else if (mode.equals(NOTICONT)){
						m_data.setNotiCont(parser.getText());
					} else if (mode.equals(STAR)){
						try {
							temp_num = Integer.parseInt(parser.getText());
						} catch (Exception e) {
							return false;
						}
						
						m_data.setStar(temp_num);
					} else if (mode.equals(STAMPCNT)){
						try {
							temp_num = Integer.parseInt(parser.getText());
						} catch (Exception e) {
							return false;
						}
						
						m_data.setStampCnt(temp_num);
					} else if (mode.equals(DISTANCE)) {
						m_data.setCpDistance(parser.getText());
					} else if (mode.equals(STAMPHOT)){
						try {
							temp_num = Integer.parseInt(parser.getText());
						} catch (Exception e) {
							return false;
						}
						
						m_data.setStampHot(temp_num);
					} else if (mode.equals(THUMB)) {
						m_data.setThumbName(parser.getText());
					} else if (mode.equals(TYPE)) {
						try{
							temp_num = Integer.parseInt(parser.getText());
						}catch(Exception e){
							return false;
						}

						m_data.setCpType(temp_num);
					}

					break;

				case XmlPullParser.END_TAG:
					mode = "none";
					if (parser.getName().equals("item")) {
						// Unlike the other parsers, this one checks for a missing item object
						// before adding.
						if(m_data != null){
							m_stampContList.add(m_data);
							m_data = null;
							
							stampLoadDataCnt++;
						}
					}
					break;
				}
				
				try{
					parserEvent = parser.next(); 
				} catch(Exception e){
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
		} finally {
			httpURLCon.disconnect();
		}
    }

	/**
	 * Opens DetailActivity for the given company, reusing an existing instance if there is one.
	 */
	private void gotoCompanyDetail(int companyno){		
		Intent intent = new Intent(PopularActivity.this, DetailActivity.class);
		intent.putExtra("companyno",companyno);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Expands the tapped best-coupon row and collapses every other row, or collapses the tapped
	 * row if it was already open, then redraws the list.
	 */
	public void gotoBestListDetailPage(BestListFieldData item){
		for(int i = 0; i < m_bestContList.size(); i++){
			BestListFieldData data = m_bestContList.get(i);
			// Rows are compared by reference, so only the tapped object keeps its state for the
			// toggle below.
			if(data != item){
				data.setbShow(false);
			}
		}
		
		// Tapping the open row leaves no row expanded.
		if(item.isbShow()){
			item.setbShow(false);
		} else {
			item.setbShow(true);
		}
		
		best_adapter.notifyDataSetChanged();
	}
	
	/**
	 * Same toggle as gotoBestListDetailPage, applied to the new-coupon list and its adapter.
	 */
	public void gotoNewListDetailPage(NewListFieldData item){
		for(int i = 0; i < m_newContList.size(); i++){
			NewListFieldData data = m_newContList.get(i);
			if(data != item){
				data.setbShow(false);
			}
		}
		
		if(item.isbShow()){
			item.setbShow(false);
		} else {
			item.setbShow(true);
		}
		
		new_adapter.notifyDataSetChanged();
	}
	
	/**
	 * Scrolls the tab strip so the given tab moves toward the centre of the screen.
	 */
	public void setScrollViewCenter(int viewid){
		// calculate scrollview center_x than set center
		View v = findViewById(viewid);
		
		int[] xypos = new int[2];
		v.getLocationOnScreen(xypos);
		int posX = xypos[0];
		
		int halfWidth = (int)(v.getWidth() * 0.5f);
		
		int screenWith = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		int halfScreenWidth = (int)(screenWith * 0.5f);
		
		// A tab at x = 400 and 100 px wide on a 480 px screen gives 400 + 50 - 240 = 210, a scroll
		// of 210 px to the right; a negative result scrolls left.
		final int scroll = posX + halfWidth - halfScreenWidth;
		
		// The offset is computed now and only the scroll is delayed by 100 ms; the scroll view
		// limits it to its range.
		tabScrollView.postDelayed(new Runnable() {
			public void run() {
				// Do a smooth scroll along the x-axis.
				tabScrollView.smoothScrollBy(scroll, 0);
			}
		}, 100);
	}
	
	/**
	 * Fetches the home feed, which mixes four item kinds (item_ntc, item_bn, item_tbn, item_gbn),
	 * into the four public lists. It then downloads the large and small main banner images and the
	 * top and genre banner images on the calling thread.
	 */
	public boolean getPopularPage() throws IOException{
		URL url = new URL(GlobalState.XML_HOMEPAGE_URL);

		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");

		httpURLCon.setRequestProperty("content-type",
				"application/x-www-form-urlencoded");

		try {
		int temp_num;
		// One pending object per kind, so items of different kinds can interleave in the document
		// without overwriting each other.
		NoticeFieldData m_ntcData = null;
		BanerFieldData m_bnData = null;
		BanerFieldData m_tbnData = null;
		BanerFieldData m_gbnData = null;
		
		XmlPullParserFactory parserCreator = null;
		XmlPullParser parser = null;
		
		try {
			parserCreator = XmlPullParserFactory.newInstance();
			parser = parserCreator.newPullParser();
			parser.setInput(httpURLCon.getInputStream(), null);
		} catch (Exception e) {
			return false;
		}
		
		int parserEvent;
		
		try {
			parserEvent = parser.getEventType();
		} catch(Exception e){
			return false;
		}
		
		try {
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					mode = parser.getName();
					if (mode.equals("item_ntc")) {
						m_ntcData = new NoticeFieldData();
					} else if (mode.equals("item_bn")){
						m_bnData = new BanerFieldData();
					} else if (mode.equals("item_tbn")){
						m_tbnData = new BanerFieldData();
					} else if (mode.equals("item_gbn")){
						m_gbnData = new BanerFieldData();
					}
					break;

				case XmlPullParser.TEXT:
					if (mode.equals(NTC_NO)) {
						// These parses have no local catch: a non-numeric value throws to the
						// outer catch, which returns false and keeps the items already added.
						temp_num = Integer.parseInt(parser.getText());
						m_ntcData.setNo(temp_num);
					} else if (mode.equals(NTC_TIT)) {
						m_ntcData.setTitle(parser.getText());
					} else if (mode.equals(NTC_URL)) {
						m_ntcData.setUrl(parser.getText());
					} else if (mode.equals(BN_NO)) {
						temp_num = Integer.parseInt(parser.getText());
						m_bnData.setNo(temp_num);
					} else if (mode.equals(BN_IMG)) {
						m_bnData.setImgName(parser.getText());
					} else if (mode.equals(BN_SIMG)){
						m_bnData.setImgsName(parser.getText());
					} else if (mode.equals(BN_TYPE)){
						temp_num = Integer.parseInt(parser.getText());
						m_bnData.setType(temp_num);
					} else if (mode.equals(BN_URL)){
						m_bnData.setUrl(parser.getText());
					} else if (mode.equals(TBN_NO)){
						temp_num = Integer.parseInt(parser.getText());
						m_tbnData.setNo(temp_num);
					} else if (mode.equals(TBN_IMG)){
						m_tbnData.setImgName(parser.getText());
					} else if (mode.equals(TBN_TYPE)){
						temp_num = Integer.parseInt(parser.getText());
						m_tbnData.setType(temp_num);
					} else if (mode.equals(TBN_URL)){
						m_tbnData.setUrl(parser.getText());
					} else if (mode.equals(GBN_NO)){
						temp_num = Integer.parseInt(parser.getText());
						m_gbnData.setNo(temp_num);
					} else if (mode.equals(GBN_IMG)){
						m_gbnData.setImgName(parser.getText());
					} else if (mode.equals(GBN_TYPE)){
						temp_num = Integer.parseInt(parser.getText());
						m_gbnData.setType(temp_num);
					} else if (mode.equals(GBN_URL)){
						m_gbnData.setUrl(parser.getText());
					}

					break;

				// Each closing tag adds the pending object of its own kind and clears that
				// variable only.
				case XmlPullParser.END_TAG:
					mode = "none";
					if (parser.getName().equals("item_ntc")) {
						m_ntcContList.add(m_ntcData);
						m_ntcData = null;
					} else if (parser.getName().equals("item_bn")){
						m_bnContList.add(m_bnData);
						m_bnData = null;
					} else if (parser.getName().equals("item_tbn")){
						m_tbnContList.add(m_tbnData);
						m_tbnData = null;
					} else if (parser.getName().equals("item_gbn")){
						m_gbnContList.add(m_gbnData);
						m_gbnData = null;
					}
					break;
				}
				
				try{
					parserEvent = parser.next(); 
				} catch(Exception e){
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
		
		// Both images of a main banner are optional; an empty or null name, or a failed download,
		// leaves that image unset.
		for(int i = 0; i < m_bnContList.size(); i++){
        	if(m_bnContList.get(i) != null && m_bnContList.get(i).getImgName() != null && !m_bnContList.get(i).getImgName().equals("")){
        		Bitmap bitmap = GlobalState.downloadImage(m_bnContList.get(i).getImgName());
        		if(bitmap != null){
        			m_bnContList.get(i).setImg(bitmap);
        		}
        	}
        	
        	if(m_bnContList.get(i) != null && m_bnContList.get(i).getImgsName() != null && !m_bnContList.get(i).getImgsName().equals("")){
        		Bitmap bitmap = GlobalState.downloadImage(m_bnContList.get(i).getImgsName());
        		if(bitmap != null){
        			m_bnContList.get(i).setsImg(bitmap);
        		}
        	}
        }
		
		for(int i = 0; i < m_tbnContList.size(); i++){
        	if(m_tbnContList.get(i) != null && m_tbnContList.get(i).getImgName() != null && !m_tbnContList.get(i).getImgName().equals("")){
        		Bitmap bitmap = GlobalState.downloadImage(m_tbnContList.get(i).getImgName());
        		if(bitmap != null){
        			m_tbnContList.get(i).setImg(bitmap);
        		}
        	}
        }
		
		for(int i = 0; i < m_gbnContList.size(); i++){
        	if(m_gbnContList.get(i) != null && m_gbnContList.get(i).getImgName() != null && !m_gbnContList.get(i).getImgName().equals("")){
        		Bitmap bitmap = GlobalState.downloadImage(m_gbnContList.get(i).getImgName());
        		if(bitmap != null){
        			m_gbnContList.get(i).setImg(bitmap);
        		}
        	}
        }
		
		// LoadingPopularPage ignores this result; any parsed items stay in the lists either way.
		return true;
		} finally {
			httpURLCon.disconnect();
		}
	}
	
	/**
	 * Bottom navigation and category buttons start another section and then finish this activity.
	 * The detail button opens DetailActivity and returns early, so this screen stays underneath.
	 */
	public void onClick(View v) {
		Intent intent = null;
		
		switch(v.getId()){
			case R.id.btnFind:
				intent = new Intent(PopularActivity.this, FindActivity.class);
				break;
				
			// The GlobalState fields are set before starting LocalActivity for it to read there.
			case R.id.btnLocal:
				intent = new Intent(PopularActivity.this, LocalActivity.class);
				
				global.local_listmode = false;
				global.local_islocal = true;
				global.local_catnum = 0;
				break;
				
			case R.id.btnMine:
				intent = new Intent(PopularActivity.this, MineActivity.class);
				break;
				
			case R.id.btnHelp:
				intent = new Intent(PopularActivity.this, CommunityActivity.class);
				break;
				
			// The six category buttons set list mode with category numbers 0 to 5 in order:
			// btnRest, btnEnter, btnButy, btnLife, btnEduc, btnShop.
			case R.id.btnRest:
				intent = new Intent(PopularActivity.this, LocalActivity.class);
				
				global.local_listmode = true;
				global.local_islocal = false;
				global.local_catnum = 0;
				break;
				
			case R.id.btnEnter:
				intent = new Intent(PopularActivity.this, LocalActivity.class);
				
				global.local_listmode = true;
				global.local_islocal = false;
				global.local_catnum = 1;
				break;
				
			case R.id.btnButy:
				intent = new Intent(PopularActivity.this, LocalActivity.class);
				
				global.local_listmode = true;
				global.local_islocal = false;
				global.local_catnum = 2;
				break;
				
			case R.id.btnLife:
				intent = new Intent(PopularActivity.this, LocalActivity.class);
				
				global.local_listmode = true;
				global.local_islocal = false;
				global.local_catnum = 3;
				break;
				
			case R.id.btnEduc:
				intent = new Intent(PopularActivity.this, LocalActivity.class);
				
				global.local_listmode = true;
				global.local_islocal = false;
				global.local_catnum = 4;
				break;
				
			case R.id.btnShop:
				intent = new Intent(PopularActivity.this, LocalActivity.class);
				
				global.local_listmode = true;
				global.local_islocal = false;
				global.local_catnum = 5;
				break;
				
			// Reads the company number from the row tag on the best and new tabs; other tabs pass
			// 0.
			case R.id.dropdownDetailBtn: {
				int item_no;
				if(listmode == BESTLIST){
					BestListFieldData best_item = (BestListFieldData)v.getTag();
					item_no = best_item.getCompanyNo();
				} else if(listmode == NEWLIST){
					NewListFieldData new_item = (NewListFieldData)v.getTag();
					item_no = new_item.getCompanyNo();
				} else
					item_no = 0;
				
				Intent detailIntent = new Intent(PopularActivity.this, DetailActivity.class);
				detailIntent.putExtra("companyno", item_no);
				
				startActivity(detailIntent);
				overridePendingTransition(0, 0);
				// Returning here skips the finish below.
				return;
			}
		}
		
		// Every path that reaches this line has set intent in one of the cases above.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(0, 0);
		
		// The activity finishes right after starting the next screen, so onDestroy recycles its
		// bitmaps.
		bExist = true;
		finish();
		System.gc();
	}
	
	/**
	 * Routes the back key to GlobalState.finishApp and passes every other key to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean retValue = true;
    	
    	// 4 is KeyEvent.KEYCODE_BACK.
    	if(keyCode == 4){
    		bExist = true;
    		
    		global.finishApp(PopularActivity.this);
    	}
    	else 
    		retValue = super.onKeyDown(keyCode, event);
    	
    	// true consumes the back key, so the default back behaviour doesn't also run.
    	return retValue;
	}
	
	/**
	 * Recycles every thumbnail and banner bitmap the lists hold and clears each reference, then
	 * empties the lists and stops the timers through removeVariables.
	 */
	public void onDestroy(){
		super.onDestroy();
		
		for(GiveawayListFieldData item : m_giveawayContList){
			if(item.getThumb() != null){
				item.getThumb().recycle();
				item.setThumb(null);
			}
		}
		
		// The combined auction list holds the same objects as the two per-type lists, and
		// LoadingAuctionImg sets thumbnails through it, so this pass reaches the auction
		// thumbnails.
		for(AuctionListFieldData item : m_auctionContList){
			if(item.getThumb() != null){
				item.getThumb().recycle();
				item.setThumb(null);
			}
		}
		
		for(BestListFieldData item : m_bestContList){
			if(item.getThumb() != null){
				item.getThumb().recycle();
				item.setThumb(null);
			}
		}
		
		for(NewListFieldData item : m_newContList){
			if(item.getThumb() != null){
				item.getThumb().recycle();
				item.setThumb(null);
			}
		}
		
		for(StampListFieldData item : m_stampContList){
			if(item.getThumb() != null){
				item.getThumb().recycle();
				item.setThumb(null);
			}
		}
		
		for(MerchantListFieldData item : m_merchantContList){
			if(item.getThumb() != null){
				item.getThumb().recycle();
				item.setThumb(null);
			}
		}
		
		for(BestStampListFieldData item : m_bestStampContList){
			if(item.getThumb() != null){
				item.getThumb().recycle();
				item.setThumb(null);
			}
		}
		
		// Main banners hold two bitmaps each, the large and the small one, and both are recycled.
		for(BanerFieldData item : m_bnContList){
			if(item.getImg() != null){
				item.getImg().recycle();
				item.setImg(null);
			}
			
			if(item.getsImg() != null){
				item.getsImg().recycle();
				item.setsImg(null);
			}
		}
		
		for(BanerFieldData item : m_tbnContList){
			if(item.getImg() != null){
				item.getImg().recycle();
				item.setImg(null);
			}
		}
		
		for(BanerFieldData item : m_gbnContList){
			if(item.getImg() != null){
				item.getImg().recycle();
				item.setImg(null);
			}
		}
		
		for(BanerFieldData item : m_gbnContListLv2){
			if(item.getImg() != null){
				item.getImg().recycle();
				item.setImg(null);
			}
		}
		
		// Runs last, so the timers can't post into views whose bitmaps have just been recycled.
		removeVariables();
	}
	
	/**
	 * Clears the feed and list data and stops both timers. It is called from onDestroy and can run
	 * before the handlers exist.
	 */
	public void removeVariables(){
		init_variables();
		
		if(m_ntcContList.size() > 0) m_ntcContList.clear();
		if(m_bnContList.size() > 0) m_bnContList.clear();
		if(m_tbnContList.size() > 0) m_tbnContList.clear();
		if(m_gbnContList.size() > 0) m_gbnContList.clear();
		if(m_gbnContListLv2.size() > 0) m_gbnContListLv2.clear();
		
		if(m_bestContList.size() > 0) m_bestContList.clear();
		if(m_newContList.size() > 0) m_newContList.clear();
		if(m_giveawayContList.size() > 0) m_giveawayContList.clear();
		if(m_auctionContList.size() > 0) m_auctionContList.clear();
		if(m_merchantContList.size() > 0) m_merchantContList.clear();
		if(m_bestStampContList.size() > 0) m_bestStampContList.clear();
		
		// Both runnables repost themselves, so without this they would keep firing after the
		// activity is gone.
		if(banerHandler != null) banerHandler.removeCallbacks(banerRunnable);
		if(eventHandler != null) eventHandler.removeCallbacks(eventRunnable);
	}
	
	/**
	 * Requests the first merchant page with isignorecp=true and type=0 and numbers the items by
	 * rank. getBestStamp sends the same request with type=1.
	 */
	private boolean getMerchant() throws IOException{
    	URL url = new URL(GlobalState.XML_COMPFIND_URL);

		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");

		httpURLCon.setRequestProperty("content-type",
				"application/x-www-form-urlencoded");

		try {
		int temp_num, rank = 1;
		MerchantListFieldData m_data = null;
		
		StringBuffer sb = new StringBuffer();
		// With a page size of 20 the body reads cpcnt=20&pgindex=0&isignorecp=true&type=0.
		sb.append("cpcnt").append("=").append(GlobalState.LIST_BESTCP_CNT).append("&");
		sb.append("pgindex").append("=").append(0).append("&");
		sb.append("isignorecp").append("=").append("true").append("&");
		sb.append("type").append("=").append("0");
  		
		// 보낼 데이터가 있을 경우 전송
		PrintWriter pw = new PrintWriter(
				new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();
		pw.close();


		XmlPullParserFactory parserCreator = null;
		XmlPullParser parser = null;
		
		try {
			parserCreator = XmlPullParserFactory.newInstance();
			parser = parserCreator.newPullParser();
			parser.setInput(httpURLCon.getInputStream(), null);
		} catch (Exception e) {
			return false;
		}
		
		int parserEvent;
		
		try {
			parserEvent = parser.getEventType();
		} catch(Exception e){
			return false;
		}

		try {
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					mode = parser.getName();
					if (mode.equals("item")) {
						try{
							m_data = new MerchantListFieldData();
						} catch(Exception e){
							return false;
						}
					}
					break;

				case XmlPullParser.TEXT:
					if (mode.equals(MERCHANT_COMPANYNO)) {
						try {
							temp_num = Integer.parseInt(parser.getText());
						} catch (Exception e) {
							return false;
						}
						
						m_data.setCompanyno(temp_num);
					} else if (mode.equals(MERCHANT_COMPANY)) {
						m_data.setCompany(parser.getText());
					} else if (mode.equals(MERCHANT_ADDRESS)) {
						m_data.setAddress(parser.getText());
					} else if (mode.equals(MERCHANT_DISTANCE)){
						m_data.setDistance(parser.getText());
					} else if (mode.equals(MERCHANT_THUMB)) {
						m_data.setThumbname(parser.getText());
					} else if (mode.equals(NOTICONT)) {
						m_data.setNoticont(parser.getText());
					} else if (mode.equals(MERCHANT_SALETYPE)) {
						try {
							temp_num = Integer.parseInt(parser.getText());
						} catch (Exception e) {
							return false;
						}
						
						m_data.setSaletype(temp_num);
					} else if (mode.equals(MERCHANT_TYPE)) {
						try {
							temp_num = Integer.parseInt(parser.getText());
						} catch (Exception e) {
							return false;
						}
						
						m_data.setType(temp_num);
					} else if (mode.equals(MERCHANT_LATITUDE)) {
						// Coordinates arrive as decimal text and are kept as float; text that
						// isn't a number fails the whole parse.
						float temp_float;
						try {
							temp_float = Float.parseFloat(parser.getText());
						} catch (Exception e) {
							return false;
						}
						
						m_data.setLatitude(temp_float);
					} else if (mode.equals(MERCHANT_LONGITUDE)) {
						float temp_float;
						try {
							temp_float = Float.parseFloat(parser.getText());
						} catch (Exception e) {
							return false;
						}
						
						m_data.setLongitude(temp_float);
					}else if (mode.equals(MERCHANT_ISHOTSTAMP)) {
						try {
							temp_num = Integer.parseInt(parser.getText());
						} catch (Exception e) {
							return false;
						}
						
						m_data.setIshotstamp(temp_num);
					} else if(mode.equals(MERCHANT_NOTICECNT)){
						try {
							temp_num = Integer.parseInt(parser.getText());
						} catch (Exception e) {
							return false;
						}
						
						m_data.setNoticecnt(temp_num);
					} else if(mode.equals(MERCHANT_STAR)){
						try {
							temp_num = Integer.parseInt(parser.getText());
						} catch (Exception e) {
							return false;
						}
						
						m_data.setStar(temp_num);
					} else if(mode.equals(MERCHANT_STDOWNCNT)){
						try {
							temp_num = Integer.parseInt(parser.getText());
						} catch (Exception e) {
							return false;
						}
						
						m_data.setStdowncnt(temp_num);
					} else if(mode.equals(MERCHANT_AVGCONPRICE)){
						m_data.setAvgconprice(parser.getText());
					}

					break;

				case XmlPullParser.END_TAG:
					mode = "none";
					if (parser.getName().equals("item")) {
						// Ranks run 1, 2, 3 in document order, as in getBestCoupons.
						m_data.setRank(rank);
						rank++;
						
						m_merchantContList.add(m_data);
						m_data = null;
					}
					break;
				}
				
				try{
					parserEvent = parser.next(); 
				} catch(Exception e){
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
		} finally {
			httpURLCon.disconnect();
		}
    }
	
	/**
	 * Same request, fields and ranking as getMerchant, sent with type=1 and collected into
	 * m_bestStampContList.
	 */
	private boolean getBestStamp() throws IOException{
    	URL url = new URL(GlobalState.XML_COMPFIND_URL);

		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");

		httpURLCon.setRequestProperty("content-type",
				"application/x-www-form-urlencoded");

		try {
		int temp_num, rank = 1;
		BestStampListFieldData m_data = null;
		
		StringBuffer sb = new StringBuffer();
		sb.append("cpcnt").append("=").append(GlobalState.LIST_BESTCP_CNT).append("&");
		sb.append("pgindex").append("=").append(0).append("&");
		sb.append("isignorecp").append("=").append("true").append("&");
		// This value is the only difference in the request from getMerchant.
		sb.append("type").append("=").append("1");
		
  		// 보낼 데이터가 있을 경우 전송
		PrintWriter pw = new PrintWriter(
				new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();
		pw.close();

		XmlPullParserFactory parserCreator = null;
		XmlPullParser parser = null;
		
		try {
			parserCreator = XmlPullParserFactory.newInstance();
			parser = parserCreator.newPullParser();
			parser.setInput(httpURLCon.getInputStream(), null);
		} catch (Exception e) {
			return false;
		}
		
		int parserEvent;
		
		try {
			parserEvent = parser.getEventType();
		} catch(Exception e){
			return false;
		}

		try {
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					mode = parser.getName();
					if (mode.equals("item")) {
						try{
							m_data = new BestStampListFieldData();
						} catch(Exception e){
							return false;
						}
					}
					break;

				case XmlPullParser.TEXT:
					if (mode.equals(MERCHANT_COMPANYNO)) {
						try {
							temp_num = Integer.parseInt(parser.getText());
						} catch (Exception e) {
							return false;
						}
						
						m_data.setCompanyno(temp_num);
					} else if (mode.equals(MERCHANT_COMPANY)) {
						m_data.setCompany(parser.getText());
					} else if (mode.equals(MERCHANT_ADDRESS)) {
						m_data.setAddress(parser.getText());
					} else if (mode.equals(MERCHANT_DISTANCE)){
						m_data.setDistance(parser.getText());
					} else if (mode.equals(MERCHANT_THUMB)) {
						m_data.setThumbname(parser.getText());
					} else if (mode.equals(NOTICONT)) {
						m_data.setNoticont(parser.getText());
					} else if (mode.equals(MERCHANT_SALETYPE)) {
						try {
							temp_num = Integer.parseInt(parser.getText());
						} catch (Exception e) {
							return false;
						}
						
						m_data.setSaletype(temp_num);
					} else if (mode.equals(MERCHANT_TYPE)) {
						try {
							temp_num = Integer.parseInt(parser.getText());
						} catch (Exception e) {
							return false;
						}
						
						m_data.setType(temp_num);
					} else if (mode.equals(MERCHANT_LATITUDE)) {
						float temp_float;
						try {
							temp_float = Float.parseFloat(parser.getText());
						} catch (Exception e) {
							return false;
						}
						
						m_data.setLatitude(temp_float);
					} else if (mode.equals(MERCHANT_LONGITUDE)) {
						float temp_float;
						try {
							temp_float = Float.parseFloat(parser.getText());
						} catch (Exception e) {
							return false;
						}
						
						m_data.setLongitude(temp_float);
					} else if (mode.equals(MERCHANT_ISHOTSTAMP)) {
						try {
							temp_num = Integer.parseInt(parser.getText());
						} catch (Exception e) {
							return false;
						}
						
						m_data.setIshotstamp(temp_num);
					} else if(mode.equals(MERCHANT_NOTICECNT)){
						try {
							temp_num = Integer.parseInt(parser.getText());
						} catch (Exception e) {
							return false;
						}
						
						m_data.setNoticecnt(temp_num);
					} else if(mode.equals(MERCHANT_STAR)){
						try {
							temp_num = Integer.parseInt(parser.getText());
						} catch (Exception e) {
							return false;
						}
						
						m_data.setStar(temp_num);
					} else if(mode.equals(MERCHANT_STDOWNCNT)){
						try {
							temp_num = Integer.parseInt(parser.getText());
						} catch (Exception e) {
							return false;
						}
						
						m_data.setStdowncnt(temp_num);
					} else if(mode.equals(MERCHANT_AVGCONPRICE)){
						m_data.setAvgconprice(parser.getText());
					}

					break;

				case XmlPullParser.END_TAG:
					mode = "none";
					if (parser.getName().equals("item")) {
						m_data.setRank(rank);
						rank++;
						
						m_bestStampContList.add(m_data);
						m_data = null;
					}
					break;
				}
				
				try{
					parserEvent = parser.next(); 
				} catch(Exception e){
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
		} finally {
			httpURLCon.disconnect();
		}
    }
	
	/**
	 * Loads the giveaway tab. It shows a dialog on the UI thread, fetches in the background unless
	 * a page is already complete, binds the result and starts the thumbnail chain.
	 */
	private class LoadingGiveaway extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(PopularActivity.this);
        	mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        	mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Skipping the fetch when the flag is set keeps a second visit to the tab from
				// appending a duplicate page.
				if(!getGiveawayComp)
					getGiveawayComp = getGiveaway();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// A failure empties the list and resets paging and the thumbnail index, so the next
			// attempt starts again from page 0.
			if(!getGiveawayComp){
				if(m_giveawayContList != null){
					m_giveawayContList.clear();
					
					giveawayPgIndex = 0;
					giveawayLoadDataCnt = 0;
					imgLoadingGiveawayCnt = 0;
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Binding happens before the listener below is installed, so the setProgress call
			// inside changeGiveawayListGird fires no listener on this first pass.
			changeGiveawayListGird();
    		
			SeekBar seekBar = (SeekBar)findViewById(R.id.seek);
			// Progress 0 switches to the list and any other value to the grid; either way the view
			// is rebound from the same data.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if(progress == 0){
						isGrivwayList = true;
						
						changeGiveawayListGird();
					} else {
						isGrivwayList = false;
						
						changeGiveawayListGird();
					}
				}
				
				public void onStartTrackingTouch(SeekBar seekBar) {}
				
				public void onStopTrackingTouch(SeekBar seekBar) {}});
			
			// The chain resumes at imgLoadingGiveawayCnt. With 10 items plus a more row it stops
			// at 10; after a tap page two fills 10 to 19, so the next chain starts at the first
			// new item.
			new LoadingGiveawayImg().execute();
			
			// Dismissed after the image chain starts, since that chain runs with no dialog of its
			// own.
			if(mLoadingProgress != null){
				if(mLoadingProgress.isShowing() == true)
					mLoadingProgress.dismiss();
			}
		}
		
		@Override
		protected void onCancelled(){
			if(mLoadingProgress != null){
				if(mLoadingProgress.isShowing() == true)
					mLoadingProgress.dismiss();
			}
		}
	}
	
	/**
	 * Downloads the thumbnail at imgLoadingGiveawayCnt, then from onPostExecute starts a new task
	 * for the next index. Images therefore load one at a time in list order, and each one
	 * refreshes the visible view.
	 */
	private class LoadingGiveawayImg extends AsyncTask<Void,Void,Void>{
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(Void... params){
			try{
				// Any exception while fetching is swallowed, so one failed image doesn't stop the
				// chain.
				if(m_giveawayContList.size() > 0 && m_giveawayContList.get(imgLoadingGiveawayCnt) != null && !m_giveawayContList.get(imgLoadingGiveawayCnt).getGiveawayImg().equals("") && m_giveawayContList.get(imgLoadingGiveawayCnt).getGiveawayImg() != null){
					Bitmap bitmap = GlobalState.downloadImage(m_giveawayContList.get(imgLoadingGiveawayCnt).getGiveawayImg());
					if(bitmap != null)
						m_giveawayContList.get(imgLoadingGiveawayCnt).setThumb(bitmap);
				}
			} catch(Exception e){}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Refreshes whichever adapter matches the current mode, the one bound by the last
			// changeGiveawayListGird.
			if(isGrivwayList)
				giveaway_adapter.notifyDataSetChanged();
			else
				giveawaygrid_adapter.notifyDataSetChanged();
			
			// Stops after the last index, leaving the counter there for the next page's chain.
			if(imgLoadingGiveawayCnt < (m_giveawayContList.size() - 1)){
					imgLoadingGiveawayCnt++;
					new LoadingGiveawayImg().execute();
			}
		}
		
		@Override
		protected void onCancelled(){
			
		}
	}
	
	/**
	 * Loads type-0 auctions, then rebuilds the combined list from both per-type lists with a
	 * header before each. It always follows LoadingAuction1 and also handles the more row's next
	 * pages.
	 */
	private class LoadingAuction0 extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(PopularActivity.this);
        	mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        	mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A completed type-0 load is skipped, so a later tab visit shows the pages already
				// held.
				if(getAuctionComp0 == false)
					getAuctionComp0 = getAuction(0); 
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Failure empties the type-0 list and restarts its paging; the type-1 list is left
			// alone.
			if(!getAuctionComp0){
				if(m_auctionContList0 != null){
					m_auctionContList0.clear();
					
					auctionPgIndex = 0;
					auctionLoadDataCnt = 0;
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			// The empty notice appears only when both types are empty, but both header rows are
			// still added below.
			if(m_auctionContList1.size() == 0 && m_auctionContList0.size() == 0){
				findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);
				
				TextView emptyText = (TextView)findViewById(R.id.txtEmpty);
				emptyText.setText(R.string.string_meiyouauctionlistdata);
			} else 
				findViewById(R.id.emptyLayout).setVisibility(View.GONE);
			
			// Header text is built from string resources, the list's size and one more resource:
			// the first header counts the type-1 items and the second the type-0 items, with 3
			// items the number shown is 3.
			AuctionListFieldData m_data = new AuctionListFieldData();
			m_data.setIsCate(true);
			m_data.setCateTxt(getResources().getString(R.string.string_chamyo) + " " + getResources().getString(R.string.string_auction) + m_auctionContList1.size() + getResources().getString(R.string.string_ge));
			
			AuctionListFieldData m_data1 = new AuctionListFieldData();
			m_data1.setIsCate(true);
			m_data1.setCateTxt(getResources().getString(R.string.string_bichamyo) + " " + getResources().getString(R.string.string_auction) + m_auctionContList0.size() + getResources().getString(R.string.string_ge));
			
	    	mListView = (ListView)findViewById(R.id.listCont);
			
			mListView.setItemsCanFocus(false);
			mListView.setCacheColorHint(0);
			mListView.setDrawSelectorOnTop(false);
			
			// The combined list is rebuilt from scratch each time, so headers and old sentinels
			// don't pile up across pages.
			if(m_auctionContList.size() > 0)
				m_auctionContList.clear();
			
			// Order on screen: first header, type-1 items, second header, type-0 items, then the
			// optional more row.
			m_auctionContList.add(m_data);
			m_auctionContList.addAll(m_auctionContList1);
			m_auctionContList.add(m_data1);
			m_auctionContList.addAll(m_auctionContList0);
			
			// Only type-0 data decides the more row: 20 type-0 items with a page size of 10 and a
			// non-zero last count add one.
			if(m_auctionContList0.size() % GlobalState.LIST_FINDCP_CNT == 0 && auctionLoadDataCnt != 0){
    			AuctionListFieldData m_data2 = new AuctionListFieldData();
    			m_data2.setIsMoreBtn(true);
    			m_auctionContList.add(m_data2);
    		}
			
			auction_adapter = new AuctionListAdapter(PopularActivity.this);
			auction_adapter.setListItems(m_auctionContList);
			mListView.setAdapter(auction_adapter);
			
			// Header rows ignore taps. The more row loads the next type-0 page through
			// LoadingAuction0 alone, and other rows open the auction for logged-in users.
			mListView.setOnItemClickListener(new ListView.OnItemClickListener(){
    			public void onItemClick(AdapterView parent, View v, int position, long id){
    				AuctionListFieldData m_data = m_auctionContList.get(position);
    				
    				// Header rows are skipped first, since they carry no auction number.
    				if(!m_data.isCate()){
	    				if(m_data.isMoreBtn()){
	    					// Removing the sentinel is harmless here because LoadingAuction0
	    					// rebuilds the combined list anyway.
	    					m_auctionContList.remove(position);
	    					auctionPgIndex++;
	    					auctionLoadDataCnt = 0;
	    					getAuctionComp0 = false;
	    					new LoadingAuction0().execute();
	    				} else {
	    					if(!GlobalState.checkLogin())
	    						global.gotoLogin(PopularActivity.this);
	    					else {
	    						int lno = m_data.getAuctionNo();
	    					 		
	    				 		Intent intent = new Intent(PopularActivity.this, AuctionDetailActivity.class);
	    						intent.putExtra("auctionno", lno);
	    							
	    						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    						startActivity(intent);
	    						overridePendingTransition(0, 0);
	    					}
	    				}
    				}
    			}
    		});
			
			if(mLoadingProgress != null){
				if(mLoadingProgress.isShowing() == true)
					mLoadingProgress.dismiss();
			}
			
			// Restarts from row 0 because the rebuild shifts every position, including the two
			// header rows.
			imgLoadingAuctionCnt = 0;
			new LoadingAuctionImg().execute();
		}
		
		@Override
		protected void onCancelled(){
			if(mLoadingProgress != null){
				if(mLoadingProgress.isShowing() == true)
					mLoadingProgress.dismiss();
			}
		}
	}
	
	/**
	 * Loads type-1 auctions, then always hands over to LoadingAuction0, so the combined list is
	 * built only after both types are loaded.
	 */
	private class LoadingAuction1 extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(PopularActivity.this);
        	mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        	mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if(getAuctionComp1 == false)
					getAuctionComp1 = getAuction(1); 
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Only the list is cleared; type-1 loads have no paging counters of their own.
			if(!getAuctionComp1){
				if(m_auctionContList1 != null)
					m_auctionContList1.clear();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
    		if(mLoadingProgress != null){
				if(mLoadingProgress.isShowing() == true)
					mLoadingProgress.dismiss();
			}
    		
    		// The dialog is dismissed first because LoadingAuction0 shows its own.
    		new LoadingAuction0().execute();
		}
		
		@Override
		protected void onCancelled(){
			if(mLoadingProgress != null){
				if(mLoadingProgress.isShowing() == true)
					mLoadingProgress.dismiss();
			}
		}
	}
	
	/**
	 * Downloads one auction thumbnail per task through the combined list and chains to the next
	 * row, as LoadingGiveawayImg does.
	 */
	private class LoadingAuctionImg extends AsyncTask<Void,Void,Void>{
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(Void... params){
			try{
				// Header and more rows are skipped by their flags, and the size check keeps a
				// stale index from reading past a shorter rebuilt list.
				if(m_auctionContList.size() > imgLoadingAuctionCnt && !m_auctionContList.get(imgLoadingAuctionCnt).isCate() && !m_auctionContList.get(imgLoadingAuctionCnt).isMoreBtn()
						&& m_auctionContList.get(imgLoadingAuctionCnt) != null && !m_auctionContList.get(imgLoadingAuctionCnt).getAuctionImg().equals("") && m_auctionContList.get(imgLoadingAuctionCnt).getAuctionImg() != null){
					Bitmap bitmap = GlobalState.downloadImage(m_auctionContList.get(imgLoadingAuctionCnt).getAuctionImg());
					if(bitmap != null)
						m_auctionContList.get(imgLoadingAuctionCnt).setThumb(bitmap);
				}
			} catch(Exception e){}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			auction_adapter.notifyDataSetChanged();
			
			// Moves on to the next row, including header rows, which the check above skips.
			if(imgLoadingAuctionCnt < (m_auctionContList.size() - 1)){
					imgLoadingAuctionCnt++;
					new LoadingAuctionImg().execute();
			}
		}
		
		@Override
		protected void onCancelled(){
			
		}
	}
	
	/**
	 * Loads the best coupon list once, binds it and starts its thumbnail chain.
	 */
	private class LoadingBestCp extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(PopularActivity.this);
        	mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        	mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if(getBestCouponsComp == false)
					getBestCouponsComp = getBestCoupons();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// A failure leaves the list empty, which shows the empty notice below.
			if(!getBestCouponsComp){
				if(m_bestContList != null)
					m_bestContList.clear();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(m_bestContList.size() == 0){
				findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);
				
				TextView emptyText = (TextView)findViewById(R.id.txtEmpty);
				emptyText.setText(R.string.string_meiyoubestcplistdata);
			} else 
				findViewById(R.id.emptyLayout).setVisibility(View.GONE);
			
			// The ListView is found under m_contentView, the list layout inflated for this tab.
			mListView = (ListView)m_contentView.findViewById(R.id.listCont);
			
			mListView.setItemsCanFocus(false);
			mListView.setCacheColorHint(0);
			mListView.setDrawSelectorOnTop(false);
			
			best_adapter = new BestListAdapter(PopularActivity.this);
			best_adapter.setListItems(m_bestContList);
			mListView.setAdapter(best_adapter);
			
			// imgLoadingBestCnt isn't reset here, so a later visit resumes at the index where the
			// chain stopped; thumbnails already stored on the items stay.
			new LoadingBestCpImg().execute();
			
			if(mLoadingProgress != null){
				if(mLoadingProgress.isShowing() == true)
					mLoadingProgress.dismiss();
			}
		}
		
		@Override
		protected void onCancelled(){
			if(mLoadingProgress != null){
				if(mLoadingProgress.isShowing() == true)
					mLoadingProgress.dismiss();
			}
		}
	}
	
	/**
	 * Downloads one best-coupon thumbnail per task and chains to the next, refreshing the list
	 * after each.
	 */
	private class LoadingBestCpImg extends AsyncTask<Void,Void,Void>{
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(Void... params){
			try{
				if(m_bestContList.size() > 0 && m_bestContList.get(imgLoadingBestCnt) != null && !m_bestContList.get(imgLoadingBestCnt).getThumbName().equals("") && m_bestContList.get(imgLoadingBestCnt).getThumbName() != null){
					Bitmap bitmap = GlobalState.downloadImage(m_bestContList.get(imgLoadingBestCnt).getThumbName());
					if(bitmap != null)
						m_bestContList.get(imgLoadingBestCnt).setThumb(bitmap);
				}
			} catch(Exception e){}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			best_adapter.notifyDataSetChanged();
			
			// The chain ends at the list's last index; an empty list ends it at once.
			if(imgLoadingBestCnt < (m_bestContList.size() - 1)){
					imgLoadingBestCnt++;
					new LoadingBestCpImg().execute();
			}
		}
		
		@Override
		protected void onCancelled(){
			
		}
	}
	
	/**
	 * Loads the first page of new coupons, binds it and starts its thumbnail chain.
	 */
	private class LoadingNewCp extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(PopularActivity.this);
        	mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        	mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if(getNewCouponsComp == false)
					getNewCouponsComp = getNewCoupons();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(!getNewCouponsComp){
				if(m_newContList != null)
					m_newContList.clear();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(m_newContList.size() == 0){
				findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);
				
				TextView emptyText = (TextView)findViewById(R.id.txtEmpty);
				emptyText.setText(R.string.string_meiyounewcplistdata);
			} else 
				findViewById(R.id.emptyLayout).setVisibility(View.GONE);
			
			// Looked up in the whole window; the only listCont on screen is in the list layout
			// just inflated.
			mListView = (ListView)findViewById(R.id.listCont);
			
			mListView.setItemsCanFocus(false);
			mListView.setCacheColorHint(0);
			mListView.setDrawSelectorOnTop(false);
    		
			new_adapter = new NewListAdapter(PopularActivity.this);
    		new_adapter.setListItems(m_newContList);
    		mListView.setAdapter(new_adapter);
    		
    		new LoadingNewCpImg().execute();
    		
    		if(mLoadingProgress != null){
				if(mLoadingProgress.isShowing() == true)
					mLoadingProgress.dismiss();
			}
		}
		
		@Override
		protected void onCancelled(){
			if(mLoadingProgress != null){
				if(mLoadingProgress.isShowing() == true)
					mLoadingProgress.dismiss();
			}
		}
	}
	
	/**
	 * Downloads one new-coupon thumbnail per task and chains to the next, refreshing the list
	 * after each.
	 */
	private class LoadingNewCpImg extends AsyncTask<Void,Void,Void>{
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(Void... params){
			try{
				if(m_newContList.size() > 0 && m_newContList.get(imgLoadingNewCnt) != null && !m_newContList.get(imgLoadingNewCnt).getThumbName().equals("") && m_newContList.get(imgLoadingNewCnt).getThumbName() != null){
					Bitmap bitmap = GlobalState.downloadImage(m_newContList.get(imgLoadingNewCnt).getThumbName());
					if(bitmap != null)
						m_newContList.get(imgLoadingNewCnt).setThumb(bitmap);
				}
			} catch(Exception e){}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			new_adapter.notifyDataSetChanged();
			
			if(imgLoadingNewCnt < (m_newContList.size() - 1)){
					imgLoadingNewCnt++;
					new LoadingNewCpImg().execute();
			}
		}
		
		@Override
		protected void onCancelled(){
			
		}
	}
	
	/**
	 * Loads one page of nearby stamp shops, adds a more row when a full page arrived, and opens a
	 * shop's detail page on tap.
	 */
	private class LoadingStamp extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(PopularActivity.this);
        	mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        	mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if(!getStampComp)
					getStampComp = getStamp();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Failure empties the list and restarts paging from page 0.
			if(!getStampComp){
				if(m_stampContList != null){
					m_stampContList.clear();
					
					stampPgIndex = 0;
					stampLoadDataCnt = 0;
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(m_stampContList.size() == 0){
				findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);
				
				TextView emptyText = (TextView)findViewById(R.id.txtEmpty);
				emptyText.setText(R.string.string_meiyoustamplistdata);
			} else 
				findViewById(R.id.emptyLayout).setVisibility(View.GONE);
			
			mListView = (ListView)findViewById(R.id.listCont);
			
			mListView.setItemsCanFocus(false);
			mListView.setCacheColorHint(0);
			mListView.setDrawSelectorOnTop(false);
			
			// With a page size of 10, 20 shops and a non-zero last count add a more row; 15 shops
			// add none.
			if(m_stampContList.size() % GlobalState.LIST_FINDCP_CNT == 0 && stampLoadDataCnt != 0){
    			StampListFieldData m_data = new StampListFieldData();
    			m_data.setIsMoreBtn(true);
    			m_stampContList.add(m_data);
    		}
			
    		stamp_adapter = new StampListAdapter(PopularActivity.this);
    		stamp_adapter.setListItems(m_stampContList);
    		mListView.setAdapter(stamp_adapter);
    		
    		// The more row fetches the next page; any other row opens that company's detail page.
    		mListView.setOnItemClickListener(new ListView.OnItemClickListener(){
    			public void onItemClick(AdapterView parent, View v, int position, long id){
    				StampListFieldData m_data = m_stampContList.get(position);
    				
    				if(m_data.isMoreBtn()){
    					m_stampContList.remove(position);
    					stampPgIndex++;
    					stampLoadDataCnt = 0;
    					getStampComp = false;
    					new LoadingStamp().execute();
    				} else {
    					int companyno = m_data.getCompanyNo();
    					gotoCompanyDetail(companyno);
    				}
    			}
    		});
    		
    		// Resumes at imgLoadingStampCnt, so after a more row tap the chain continues at the
    		// first newly appended shop.
    		new LoadingStampImg().execute();
    		
    		if(mLoadingProgress != null){
				if(mLoadingProgress.isShowing() == true)
					mLoadingProgress.dismiss();
			}
		}
		
		@Override
		protected void onCancelled(){
			if(mLoadingProgress != null){
				if(mLoadingProgress.isShowing() == true)
					mLoadingProgress.dismiss();
			}
		}
	}
	
	/**
	 * Downloads one stamp thumbnail per task and chains to the next, refreshing the list after
	 * each.
	 */
	private class LoadingStampImg extends AsyncTask<Void,Void,Void>{
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(Void... params){
			try{
				if(m_stampContList.size() > 0 && m_stampContList.get(imgLoadingStampCnt) != null && !m_stampContList.get(imgLoadingStampCnt).getThumbName().equals("") && m_stampContList.get(imgLoadingStampCnt).getThumbName() != null){
					Bitmap bitmap = GlobalState.downloadImage(m_stampContList.get(imgLoadingStampCnt).getThumbName());
					if(bitmap != null)
						m_stampContList.get(imgLoadingStampCnt).setThumb(bitmap);
				}
			} catch(Exception e){}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			stamp_adapter.notifyDataSetChanged();
			
			// Each step starts only after the previous one reached onPostExecute, so at most one
			// of these tasks runs at a time.
			if(imgLoadingStampCnt < (m_stampContList.size() - 1)){
					imgLoadingStampCnt++;
					new LoadingStampImg().execute();
			}
		}
	}
	
	/**
	 * First stage of startup: shows the loading dialog and fetches the home feed. The dialog stays
	 * up until LoadingLv2 finishes.
	 */
	private class LoadingPopularPage extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(PopularActivity.this);
        	mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        	mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The result is ignored; whatever was parsed before any failure is used by
				// showPopularTab1.
				getPopularPage();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Chained here rather than run in parallel, so banners are built only after both feeds
			// have finished.
			new LoadingLv2().execute();
		}
		
		@Override
		protected void onCancelled(){
			if(mLoadingProgress != null){
				if(mLoadingProgress.isShowing() == true)
					mLoadingProgress.dismiss();
			}
		}
	}
	
	/**
	 * Second stage of startup: fetches the level-two genre banners, then builds the banner page
	 * and starts both timers.
	 */
	private class LoadingLv2 extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			boolean getGenBaner2Comp = false;
			
			try {
				getGenBaner2Comp = getGenBanerLv2();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// A failed fetch may have appended part of a feed, so the list is emptied.
			if(!getGenBaner2Comp && m_gbnContListLv2.size() > 0)
				m_gbnContListLv2.clear();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after both feeds are in memory, since it sizes views from the
			// downloaded bitmaps.
			showPopularTab1();
			
			// Handlers created here attach to the UI thread's looper, so the runnables can update
			// views.
			banerHandler = new Handler();
			eventHandler = new Handler();
			
			// The first banner change comes 2 s after the initial images; the first notice appears
			// after 100 ms.
			banerHandler.postDelayed(banerRunnable, 2000);
			eventHandler.postDelayed(eventRunnable, 100);
			
			// Dismisses the dialog opened by LoadingPopularPage.
			if(mLoadingProgress != null){
				if(mLoadingProgress.isShowing() == true)
					mLoadingProgress.dismiss();
			}
		}
		
		@Override
		protected void onCancelled(){
			if(mLoadingProgress != null){
				if(mLoadingProgress.isShowing() == true)
					mLoadingProgress.dismiss();
			}
		}
	}
	
	/**
	 * Loads the merchant ranking once, binds it and starts its thumbnail chain.
	 */
	private class LoadingMerchant extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(PopularActivity.this);
        	mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        	mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The getMerchant flag shares its name with the method it stores the result of.
				if(!getMerchant)
					getMerchant = getMerchant();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(!getMerchant){
				if(m_merchantContList != null)
					m_merchantContList.clear();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(m_merchantContList.size() == 0){
				findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);
				
				TextView emptyText = (TextView)findViewById(R.id.txtEmpty);
				emptyText.setText(R.string.string_meiyoumercantlistdata);
			} else 
				findViewById(R.id.emptyLayout).setVisibility(View.GONE);
			
			// The ListView is found under m_contentView, the list layout inflated for this tab.
			mListView = (ListView)m_contentView.findViewById(R.id.listCont);
			
			mListView.setItemsCanFocus(false);
			mListView.setCacheColorHint(0);
			mListView.setDrawSelectorOnTop(false);
			
			merchant_adapter = new MerchantListAdapter(PopularActivity.this);
			merchant_adapter.setListItems(m_merchantContList);
			mListView.setAdapter(merchant_adapter);
			
			new LoadingMerchantImg().execute();
			
			if(mLoadingProgress != null){
				if(mLoadingProgress.isShowing() == true)
					mLoadingProgress.dismiss();
			}
		}
		
		@Override
		protected void onCancelled(){
			if(mLoadingProgress != null){
				if(mLoadingProgress.isShowing() == true)
					mLoadingProgress.dismiss();
			}
		}
	}

	/**
	 * Loads the best stamp ranking once, binds it and starts its thumbnail chain, in the same way
	 * as LoadingMerchant.
	 */
	private class LoadingBestStamp extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(PopularActivity.this);
        	mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        	mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if(!getBestStamp)
					getBestStamp = getBestStamp();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(!getBestStamp){
				if(m_bestStampContList != null)
					m_bestStampContList.clear();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(m_bestStampContList.size() == 0){
				findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);
				
				TextView emptyText = (TextView)findViewById(R.id.txtEmpty);
				emptyText.setText(R.string.string_meiyoubeststamplistdata);
			} else 
				findViewById(R.id.emptyLayout).setVisibility(View.GONE);
			
			mListView = (ListView)m_contentView.findViewById(R.id.listCont);
			
			mListView.setItemsCanFocus(false);
			mListView.setCacheColorHint(0);
			mListView.setDrawSelectorOnTop(false);
			
			beststamp_adapter = new BestStampListAdapter(PopularActivity.this);
			beststamp_adapter.setListItems(m_bestStampContList);
			mListView.setAdapter(beststamp_adapter);
			
			new LoadingBestStampImg().execute();
			
			if(mLoadingProgress != null){
				if(mLoadingProgress.isShowing() == true)
					mLoadingProgress.dismiss();
			}
		}
		
		@Override
		protected void onCancelled(){
			if(mLoadingProgress != null){
				if(mLoadingProgress.isShowing() == true)
					mLoadingProgress.dismiss();
			}
		}
	}
	
	/**
	 * Downloads one merchant thumbnail per task and chains to the next, refreshing the list after
	 * each.
	 */
	private class LoadingMerchantImg extends AsyncTask<Void,Void,Void>{
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(Void... params){
			try{
				// Any failure is swallowed so the chain keeps going.
				if(m_merchantContList.size() > 0 && m_merchantContList.get(imgLoadingMerchantCnt) != null && !m_merchantContList.get(imgLoadingMerchantCnt).getThumbname().equals("") && m_merchantContList.get(imgLoadingMerchantCnt).getThumbname() != null){
					Bitmap bitmap = GlobalState.downloadImage(m_merchantContList.get(imgLoadingMerchantCnt).getThumbname());
					if(bitmap != null)
						m_merchantContList.get(imgLoadingMerchantCnt).setThumb(bitmap);
				}
			} catch(Exception e){}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			merchant_adapter.notifyDataSetChanged();
			
			if(imgLoadingMerchantCnt < (m_merchantContList.size() - 1)){
					imgLoadingMerchantCnt++;
					new LoadingMerchantImg().execute();
			}
		}
		
		@Override
		protected void onCancelled(){
			
		}
	}
	
	/**
	 * Downloads one best stamp thumbnail per task and chains to the next, refreshing the list
	 * after each.
	 */
	private class LoadingBestStampImg extends AsyncTask<Void,Void,Void>{
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(Void... params){
			try{
				if(m_bestStampContList.size() > 0 && m_bestStampContList.get(imgLoadingBestStampCnt) != null && !m_bestStampContList.get(imgLoadingBestStampCnt).getThumbname().equals("") && m_bestStampContList.get(imgLoadingBestStampCnt).getThumbname() != null){
					Bitmap bitmap = GlobalState.downloadImage(m_bestStampContList.get(imgLoadingBestStampCnt).getThumbname());
					if(bitmap != null)
						m_bestStampContList.get(imgLoadingBestStampCnt).setThumb(bitmap);
				}
			} catch(Exception e){}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			beststamp_adapter.notifyDataSetChanged();
			
			// Ends at the last index; the counter stays there afterwards.
			if(imgLoadingBestStampCnt < (m_bestStampContList.size() - 1)){
					imgLoadingBestStampCnt++;
					new LoadingBestStampImg().execute();
			}
		}
		
		@Override
		protected void onCancelled(){
			
		}
	}
	
	/**
	 * Thumbnail positions for the merchant and best stamp chains; they start at 0 and are only
	 * ever increased.
	 */
	int imgLoadingMerchantCnt = 0;
	int imgLoadingBestStampCnt = 0;
}
