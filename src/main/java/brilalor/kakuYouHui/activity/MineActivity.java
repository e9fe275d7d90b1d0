/*
 * Runs the user's personal screen as four tabs: coupons, stamps, profile and a help web page. Each
 * tab change sets showMode, inflates that tab's layout into contentLayout through
 * changeContentLayout and starts an AsyncTask; the task's onPostExecute finds the new views,
 * attaches their listeners and fills them. Coupon and stamp rows come from the local DbAdapter
 * tables, while the profile, the checked-stamp count and stamp reservations go to the server over
 * HttpURLConnection. onActivityResult reads showMode to decide whether a QR scan, photo pick, crop
 * or refresh result applies, so those results only count while the matching tab is showing.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.db.DbAdapter;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;
import brilalor.kakuYouHui.global.MakeHttpPost;
import brilalor.kakuYouHui.list.MyCpListAdapter;
import brilalor.kakuYouHui.list.MyCpListFieldData;
import brilalor.kakuYouHui.list.MyStampListAdapter;
import brilalor.kakuYouHui.list.MyStampListFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Acts as its own OnClickListener for the bottom navigation buttons; the tab buttons use
 * onTabClickListener instead.
 */
public class MineActivity extends Activity implements OnClickListener{
	/**
	 * Values for showMode; onResume and onActivityResult switch on them, so they must stay
	 * distinct from one another.
	 */
	final static int COUPON				 = 0;
	final static int STAMP				 = 1;
	final static int MYINFO				 = 2;
	final static int MORE				 = 3;
	
	/**
	 * Request code for the child screens opened from the profile tab; the five request codes (0 to
	 * 4) must stay distinct because onActivityResult switches on requestCode.
	 */
	private final static int REFRESH				 = 4;
	
	/**
	 * Request code whose result is matched against the QR code of the stamp row whose number is in
	 * QRscanedStNo.
	 */
	private final static int QRCODE				 = 0;
	
	private final static int PICK_FROM_CAMERA	 = 1;
	private final static int PICK_FROM_ALBUM	 = 2;
	private final static int CROP_FROM_CAMERA	 = 3;
	
	/**
	 * Marker for "not inside a known element" while getMyInfo parses XML; ID and NAME are element
	 * names of the profile response.
	 */
	private static final String NONE  = "none" ;
	private static final String ID	  = "id"   ;
	private static final String NAME  = "name" ;
	
	/**
	 * Element names in the profile XML; getMyInfo compares the current start-tag name against each
	 * one to pick the field that receives the text.
	 */
	private static final String IMGPATH  = "imgpath" ;
	
	private static final String SUGCNT			= "sugcnt"		;
	private static final String CHATCNT			= "chatcnt"		;
	private static final String IMGCNT			= "imgcnt"		;
	private static final String FAVCNT			= "favcnt"		;
	private static final String FRITOCNT			= "fritocnt"		;
	private static final String FRIFROMCNT		= "frifromcnt"		;
	private static final String NEWMSGCNT		= "newmsgcnt" 	;
	private static final String STAMPCNT			= "stampcnt" 	;

	private static final String MEMO	= "memo"	;
	private static final String SEX	  	= "sex"		;

    /**
     * Width and height in pixels of the cropped profile picture, which is requested as a 1:1
     * square.
     */
    private static final int IMGSIZE = 300;
    /**
     * JPEG quality on Bitmap.compress's 0 to 100 scale, used when the photo is turned into upload
     * bytes.
     */
    private static final int COMPRESSRATE = 100;
	
	/**
	 * Opened in onCreate and closed and set to null in onDestroy; every list load and delete goes
	 * through it in between.
	 */
	private DbAdapter mDbAdapter = null;
	
	/**
	 * Name of the XML element the parser is inside; reset to NONE at each end tag so text between
	 * elements is not stored in a field.
	 */
	private String mode;
	
	/**
	 * The Application object, used for shared dialogs, login redirection and finishing the app.
	 */
	GlobalState global;
	/**
	 * Current tab; onResume reloads according to it and onActivityResult ignores results that
	 * don't belong to it.
	 */
	int showMode;
	TextView mTextTitle;
	
	/**
	 * Rebuilt in setAdapterCp on every list refresh; the select-all and row-tap handlers call
	 * notifyDataSetChanged on it.
	 */
	MyCpListAdapter adapter;
	ListView mListViewCp;
	/**
	 * Stamp rows in cursor order; list positions index straight into this list.
	 */
	List<MyStampListFieldData> mContList_stamp = new ArrayList<MyStampListFieldData>();	
	/**
	 * Flat coupon list shown on screen: for each non-empty category one header row (cate mode
	 * true) followed by that category's coupons. The six lists below are per-category buckets that
	 * showMyCpList clears and refills on each call.
	 */
	List<MyCpListFieldData> mContList = new ArrayList<MyCpListFieldData>();
	List<MyCpListFieldData> mContList_rest = new ArrayList<MyCpListFieldData>();
	List<MyCpListFieldData> mContList_enter = new ArrayList<MyCpListFieldData>();
	List<MyCpListFieldData> mContList_buty = new ArrayList<MyCpListFieldData>();
	List<MyCpListFieldData> mContList_life = new ArrayList<MyCpListFieldData>();
	List<MyCpListFieldData> mContList_educ = new ArrayList<MyCpListFieldData>();
	List<MyCpListFieldData> mContList_shop = new ArrayList<MyCpListFieldData>();

	/**
	 * Assigned only when the More tab loads; onKeyDown touches it only while showMode is MORE.
	 */
	WebView companyWebView;
	String currentUrl = null;
	
	/**
	 * When true, taps toggle row selection instead of opening details; the value is copied into
	 * each row's edit mode when the list is rebuilt.
	 */
	boolean isEditModeCp = false;
	boolean isEditModeStamp = false;
	
	MyStampListAdapter stamp_adapter;
	ListView mListViewStamp;
	
	/**
	 * Container that holds the current tab's inflated layout, and the layout view itself.
	 */
	LinearLayout contentLayout;
	View m_contentView;
    HorizontalScrollView tabScrollView;
    
    /**
     * Stamp number the next QR result is checked against; -1 means none, and a QR result is
     * ignored while it is -1.
     */
    public int QRscanedStNo = -1;
    
    /**
     * File Uri the camera writes to, or the content Uri of an album pick; the crop step reads it
     * and the temp file is deleted after the crop result.
     */
    private Uri mImageCaptureUri;
    private ImageView mPhotoImageView;
    /**
     * Size of the profile image view at crop time, used to scale the cropped bitmap to fit it.
     */
    int imgwidth = 0;
    int imgheight = 0;
    /**
     * Current profile bitmap, from the server download or the crop; null shows the default
     * picture, and LoadingUpload compresses it for upload.
     */
    Bitmap photo = null;
    LoadingDialog mLoadingProgress;
    
    /**
     * Values filled by getMyInfo from the profile XML; the "0" and empty defaults remain when an
     * element is absent from the response.
     */
    String mProfileImageUrl;
    String nickname = "";
    String userid = "";
    String passwd = "";
    String sugcnt = "0";
    String chatcnt = "0";
    String imgcnt = "0";
    String favcnt = "0";
    String fritocnt = "0";
    String frifromcnt = "0";
    String myintro = "";
    String imgname = "";
    String stampcnt = "0";
	String msgcnt = "0";
    /**
     * 0 shows the female icon, any other value the male icon; a non-numeric value in the XML
     * becomes 0.
     */
    int sex = 0;
	/**
	 * Index last chosen in SelectDialog's list: 0 camera, 1 album, 2 remove picture.
	 */
	int dlgpos = 0;
	/**
	 * Consecutive QR mismatches; reset on a match or after the third mismatch message.
	 */
	int qrcheckfail_cnt = 0;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.mine);
        
        // Installs this app's handler as the default for uncaught exceptions on every thread.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        
        global = (GlobalState)getApplication();
        // Static reference to this instance kept in GlobalState.
        GlobalState.mine = MineActivity.this;
        
        mDbAdapter = new DbAdapter(this);
        // Must be open before onResume starts any loader, since the coupon and stamp lists query
        // it.
        mDbAdapter.open();
		
		// Gives getMyInfo's text branch a non-null value to compare before the first start tag.
		this.mode = NONE;
		
		// Opens on the coupon tab; onResume loads the content for this mode.
		this.showMode				= COUPON;
		
		tabScrollView = (HorizontalScrollView)findViewById(R.id.tabScrollView);
		tabScrollView.setFadingEdgeLength(0);
		findViewById(R.id.btnCoupon    ).setOnClickListener(onTabClickListener);
		findViewById(R.id.btnStamp		).setOnClickListener(onTabClickListener);
		findViewById(R.id.btnMore      ).setOnClickListener(onTabClickListener);
		findViewById(R.id.btnMyInfo    ).setOnClickListener(onTabClickListener);
		// Disabling the button is what marks it as the current tab.
		setTabBtnSelected(R.id.btnCoupon);
		
		findViewById(R.id.btnPopular) .setOnClickListener(this);
		findViewById(R.id.btnFind) 	  .setOnClickListener(this);
		// This screen's own navigation button is only shown as selected; the other four open their
		// screens through onClick.
		findViewById(R.id.btnMine) 	  .setSelected(true);
		findViewById(R.id.btnHelp)    .setOnClickListener(this);
		findViewById(R.id.btnLocal)   .setOnClickListener(this);
		
		//오프라인이면 버튼등 비활성화
		if(GlobalState.isOffline)
		{
			// Offline, the profile and help tabs are hidden and the bottom navigation is disabled,
			// since those parts need the server; coupons and stamps still read the local database.
			findViewById(R.id.btnMore).setVisibility(View.GONE);
			findViewById(R.id.btnMyInfo).setVisibility(View.GONE);
			findViewById(R.id.btnPopular).setEnabled(false);
	        findViewById(R.id.btnFind)   .setEnabled(false);
	        findViewById(R.id.btnHelp)   .setEnabled(false);
	        findViewById(R.id.btnLocal)  .setEnabled(false);
		}
		
	}

	/**
	 * Does not call setIntent, so getIntent() in onResume keeps returning the intent that first
	 * started this activity and its "myprofile" extra.
	 */
	public void onNewIntent (Intent intent){
		super.onNewIntent(intent);
	}
    /**
     * Runs on each return to this screen, so the current tab is reloaded and changes made in child
     * screens show up. The More tab is not reloaded, so its web page keeps its place.
     */
    @Override
    protected void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);
		
		// A "myprofile" extra forces the profile tab whatever tab was showing before.
		if(getIntent().getBooleanExtra("myprofile", false))
		{
			setTabBtnSelected(R.id.btnMyInfo);
			showMode = MYINFO;
			changeContentLayout(R.layout.mine_myprofile);
			new LoadingMyInfo().execute();
			// The profile has just been reloaded, so the shared reload flag is cleared.
			GlobalState.myprofileNeedReload = false;
		}
		else
		{
			switch(showMode)
			{
				case COUPON:
					changeContentLayout(R.layout.mine_cp);
					new LoadingCoupon().execute();
					break;
				case STAMP:
					changeContentLayout(R.layout.mine_stamp);
					new LoadingStamp().execute();
					break;
			}
			
			// MYINFO is not in the switch above, so it is handled here; for MORE neither branch
			// runs.
			if(showMode == MYINFO)
			{
				changeContentLayout(R.layout.mine_myprofile);
				new LoadingMyInfo().execute();
				GlobalState.myprofileNeedReload = false;
			}
		}
	}
	@Override
	public void onDestroy() {
		
		// Closed first; after this the lists are only cleared, with no more database access.
		mDbAdapter.close();
		mDbAdapter = null;
		if(mContList.size() > 0)
		{
			mContList.clear();
		}
		if(mContList_buty.size() > 0)
		{
			mContList_buty.clear();
		}
		if(mContList_educ.size() > 0)
		{
			mContList_educ.clear();
		}
		if(mContList_enter.size() > 0)
		{
			mContList_enter.clear();
		}
		if(mContList_life.size() > 0)
		{
			mContList_life.clear();
		}
		if(mContList_rest.size() > 0)
		{
			mContList_rest.clear();
		}
		if(mContList_shop.size() > 0)
		{
			mContList_shop.clear();
		}
		if(mContList_stamp.size() > 0)
		{
			mContList_stamp.clear();
		}
		super.onDestroy();
	}

	/**
	 * Brings each coupon's stored status in line with today's date: a status-0 coupon whose day
	 * count has run out becomes 2, and a status-2 coupon with days left goes back to 0. Other rows
	 * are not written. showMyCpList calls this before reading the table so the statuses it shows
	 * are current.
	 */
	private void CpUseTimeCheck()
	{
		Cursor cursor = mDbAdapter.getCpInfoCursor();
		if(cursor != null && cursor.getCount() != 0)
		{
			cursor.moveToFirst();
    		while(true)
            {
    			String usetime = cursor.getString(cursor.getColumnIndex("usetime"));
    			// An unparsable usetime leaves 0 here, giving a large negative day count, so the
    			// coupon is treated as expired.
    			long tempL = 0;
    			try
    			{
    				tempL = Long.parseLong(usetime);
    			}catch(Exception e)
    			{
    				e.printStackTrace();
    			}
    			
    			// usetime is in epoch seconds and the difference is cut to whole days by integer
    			// division. Example: now 1,000,000 and usetime 1,172,800 gives 172,800/3600 = 48,
    			// /24 = 2 days left; usetime 1,050,000 gives 50,000/3600 = 13, /24 = 0, so a
    			// coupon with about 14 hours left already counts as expired.
    			int lefttime = (int)((tempL - (System.currentTimeMillis()/1000L))/3600/24);
    			int status = cursor.getInt(cursor.getColumnIndex("status"));
    			int cpno = cursor.getInt(cursor.getColumnIndex("cpno"));
    			// Only the coupon number and status are set on this object before it goes to
    			// updateCpInfo; the status 2 here is replaced in the branches below, and rows
    			// matching neither branch are not written.
    			MyCpListFieldData m_data = new MyCpListFieldData();
                m_data.setCpNo(cpno);
                m_data.setCpStatus(2);
               
                //사용일 지났으면 리스트에서 not available로
    			if(lefttime <= 0 && status == 0)
    			{
    				m_data.setCpStatus(2);
    				mDbAdapter.updateCpInfo(m_data);
    			}
    			
    			if(lefttime>0 && status == 2)
    			{
    				m_data.setCpStatus(0);
    				mDbAdapter.updateCpInfo(m_data);
    			}
    			
    			// The loop ends on isLast rather than on moveToNext's return value, and the cursor
    			// is closed only at that point.
    			if(cursor.isLast())
    			{
    				cursor.close();
    				break;
    			}
    			cursor.moveToNext();
    		}
		}
		
		return;
	}
	/*
	 *  쿠폰 리스트를 그린다
	 *  카테고리별로 카테고리명과 쿠폰 타이틀이 붙은 리스트 구현
	 */
    private void showMyCpList()
	{
    	// Status refresh comes first so the status column read below matches the current date.
    	CpUseTimeCheck();
    	// The rows are rebuilt as new objects, so the select-all checkbox starts cleared.
    	findViewById(R.id.imgCheck_mine_cp).setSelected(false);
    	MyCpListFieldData data;

		// Clearing every list lets this run repeatedly (edit toggles, deletes, QR handling)
		// without duplicating rows.
		mContList.clear();
		mContList_rest.clear();
		mContList_enter.clear();
		mContList_buty.clear();
		mContList_life.clear();
		mContList_educ.clear();
		mContList_shop.clear();
		
		Cursor cursor = mDbAdapter.getCpInfoCursor();
		// No rows: show the empty message and return without rebinding the adapter.
		if(cursor == null || cursor.getCount() == 0)
		{
			((TextView)findViewById(R.id.txtEmpty_mine_cp)).setText(getResources().getString(R.string.string_meiyoucoupon));
			findViewById(R.id.emptyLayout_mine_cp).setVisibility(View.VISIBLE);
			return;
		}else
		{
			findViewById(R.id.emptyLayout_mine_cp).setVisibility(View.GONE);
		}
		
		//모든 쿠폰을 cp타입으로 카테고리 분석해서 각각의 array list에 보관한다
		cursor.moveToFirst();
    	while(true)
        {
            data = new MyCpListFieldData();
            
            data.setCpNo(cursor.getInt(cursor.getColumnIndex("cpno")));	
        	data.setCompany(cursor.getString(cursor.getColumnIndex("company")));
        	data.setAddress1(cursor.getString(cursor.getColumnIndex("addr1")));
        	data.setContent(cursor.getString(cursor.getColumnIndex("content")));
        	data.setUseTime(cursor.getString(cursor.getColumnIndex("usetime")));
    		data.setCpStatus(cursor.getInt(cursor.getColumnIndex("status")));
    		data.setQrCode(cursor.getString(cursor.getColumnIndex("qrcode")));
    		data.setCateMode(false);
    		// Each row copies the current edit flag, so toggling edit mode needs a full rebuild to
    		// take effect.
    		if(isEditModeCp)
    		{
    			data.setEditMode(true);
    		}else
    		{
    			data.setEditMode(false);
    		}

			data.setCpType(cursor.getInt(cursor.getColumnIndex("cptype")));
			// The hundreds digit of cptype picks the bucket: for example 315/100 = 3 puts the
			// coupon in the life list, and 0 to 99 goes to the first list. Any other quotient ends
			// the method at once, before the adapter is set.
			switch(data.getCpType()/100)
			{
				case 0:
					mContList_rest.add(data);
					break;
				case 1:
					mContList_enter.add(data);
					break;
				case 2:
					mContList_buty.add(data);
					break;
				case 3:
					mContList_life.add(data);
					break;
				case 4:
					mContList_educ.add(data);
					break;
				case 5:
					mContList_shop.add(data);
					break;
				default:
					return;
			}	
		
    		if(cursor.isLast())
			{
    			cursor.close();
				break;
			}
		
			cursor.moveToNext();
        }
    	
    	// Headers are built in fixed category order 0 to 5. Example: two coupons in bucket 0 and
    	// one in bucket 2 give [header(2), c1, c2, header(1), c3]. Each header text is the
    	// category name from CATEGORY_ID_LIST, the coupon word, the count and the unit string.
    	if(mContList_rest.size() > 0)
    	{
    		data = new MyCpListFieldData();
    		data.setListCate(getResources().getString(GlobalState.CATEGORY_ID_LIST[0]) + getResources().getString(R.string.string_coupon) + " " + mContList_rest.size() + getResources().getString(R.string.string_ge));
    		data.setCateMode(true);
    		mContList.add(data);
    		mContList.addAll(mContList_rest);
    	}
    	
    	if(mContList_enter.size() > 0)
    	{
    		data = new MyCpListFieldData();
    		data.setListCate(getResources().getString(GlobalState.CATEGORY_ID_LIST[1]) + getResources().getString(R.string.string_coupon) + " " + mContList_enter.size() + getResources().getString(R.string.string_ge));
    		data.setCateMode(true);
    		mContList.add(data);
    		mContList.addAll(mContList_enter);
    	}
    	
    	if(mContList_buty.size() > 0)
    	{
    		data = new MyCpListFieldData();
    		data.setListCate(getResources().getString(GlobalState.CATEGORY_ID_LIST[2]) + getResources().getString(R.string.string_coupon) + " " + mContList_buty.size() + getResources().getString(R.string.string_ge));
    		data.setCateMode(true);	
    		mContList.add(data);
    		mContList.addAll(mContList_buty);
    	}
    	
    	if(mContList_life.size() > 0)
    	{
    		data = new MyCpListFieldData();
    		data.setListCate(getResources().getString(GlobalState.CATEGORY_ID_LIST[3]) + getResources().getString(R.string.string_coupon) + " " + mContList_life.size() + getResources().getString(R.string.string_ge));
    		data.setCateMode(true);
    		mContList.add(data);
    		mContList.addAll(mContList_life);
    	}
    	
    	if(mContList_educ.size() > 0)
    	{
    		data = new MyCpListFieldData();
    		data.setListCate(getResources().getString(GlobalState.CATEGORY_ID_LIST[4]) + getResources().getString(R.string.string_coupon) + " " + mContList_educ.size() + getResources().getString(R.string.string_ge));
    		data.setCateMode(true);
    		mContList.add(data);
    		mContList.addAll(mContList_educ);
    	}
    	
    	if(mContList_shop.size() > 0)
    	{
    		data = new MyCpListFieldData();
    		data.setListCate(getResources().getString(GlobalState.CATEGORY_ID_LIST[5]) + getResources().getString(R.string.string_coupon) + " " + mContList_shop.size() + getResources().getString(R.string.string_ge));
    		data.setCateMode(true);
    		mContList.add(data);
    		mContList.addAll(mContList_shop);
    	}
    	
    	setAdapterCp();
	}
    
    /**
     * A new adapter is built on every refresh. List positions index mContList directly, so header
     * rows hold positions too and the tap handler has to skip them.
     */
    private void setAdapterCp()
    {
    	adapter = new MyCpListAdapter(this);
    	adapter.setListItems(mContList);
      	mListViewCp.setAdapter(adapter);
    	mListViewCp.setOnItemClickListener(new OnItemClickListener()
    	{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				final MyCpListFieldData mdata = mContList.get(position);
				
				// In edit mode a tap toggles selection on coupon rows; a tap on a header changes
				// nothing but still triggers a redraw.
				if(isEditModeCp)
				{
					if(!mdata.isCateMode())
					{
						if(!mdata.isSelected())
						{
							mContList.get(position).setSelected(true);
							// After a selection the select-all box is ticked only when every
							// coupon row is selected; the loop stops at the first unselected one.
							// Example: three coupons with two selected, tapping the third sets it
							// to true.
							boolean temp = false;
							for(int i = 0 ; i < mContList.size() ; i++)
							{
								if(!mContList.get(i).isCateMode())
								{
									if(!mContList.get(i).isSelected())
									{
										temp = false;
										break;
									}else
									{
										temp = true;
									}
								}
							}
							findViewById(R.id.imgCheck_mine_cp).setSelected(temp);
						}else
						{
							// Deselecting any row means not all are selected, so the box is
							// cleared.
							mContList.get(position).setSelected(false);
							findViewById(R.id.imgCheck_mine_cp).setSelected(false);
						}
					}
					adapter.notifyDataSetChanged();
				}else
				{
					if(!mdata.isCateMode())
					{
						// Outside edit mode a coupon row opens its detail screen by cpno;
						// REORDER_TO_FRONT brings back an existing instance instead of stacking a
						// new one.
						Intent intent = new Intent(MineActivity.this, CouponActivity.class);
						intent.putExtra("cpno", mdata.getCpNo());
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						overridePendingTransition(0, 0);
					}	
				}
				
			}
		});
    }
    /*
     * 서버한테 현재 예약한 스탬프 개수 물어보고 실질적인 스탬프 개수 계산
     */
    private void showMyStampList()
    {
    	// Online, the checked count is asked from the server; offline the label shows the offline
    	// text, and the category layout that LoadingStamp hid stays hidden.
    	int myStampCheckedCnt = 0;
    	if(GlobalState.isOffline)
    	{
    		((TextView)findViewById(R.id.txtCheckedStamp_mine_stamp)).setText(getResources().getString(R.string.string_checkedstampcnt) + " " + getResources().getString(R.string.string_offline));
    	}else
    	{
			try
			{
			    URL url = new URL(GlobalState.XML_UPMSG_URL);
			    HttpURLConnection httpURLCon = (HttpURLConnection)url.openConnection();
			    httpURLCon.setDefaultUseCaches(false);
			    httpURLCon.setDoInput(true);
			    httpURLCon.setDoOutput(true);
			    httpURLCon.setRequestMethod("GET");
			    httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
			    
			    StringBuffer sb = new StringBuffer();
				// The body is "mT=stampcount&uno=<user number>", written as UTF-8.
				sb.append("mT").append("=").append("stampcount").append("&");
				sb.append("uno").append("=").append(GlobalState.uno);
				PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(),"UTF-8"));
				pw.write(sb.toString());
				pw.flush();
				
				{
					// The whole response body is read, with its lines joined without separators,
					// before being parsed as the count.
					httpURLCon.getResponseCode();
					StringBuffer buff = new StringBuffer();
					BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(),"UTF-8"));
					while(true)
					{
						String line = bf.readLine();
						if(line == null) 
						{
							// An empty body counts as 0 checked stamps; otherwise the body must
							// hold only the number.
							if(buff.toString().equals(""))
							{
	                    		myStampCheckedCnt = 0;
							}
							else
							{
								myStampCheckedCnt = Integer.parseInt(buff.toString());
							}
		                    break;
						}
						buff.append(line);
					}
				}
			}catch (IOException e)
			{
				// On a network error the count stays 0 and the labels below are still set.
				e.printStackTrace();
			}
			
			((TextView)findViewById(R.id.txtCheckedStamp_mine_stamp)).setText(getResources().getString(R.string.string_checkedstampcnt) + " " + myStampCheckedCnt + getResources().getString(R.string.string_ge));
			((TextView)findViewById(R.id.txtDownloadedStamp_mine_stamp)).setText(getResources().getString(R.string.string_downloadedstampcnt) + " (" + 0 + getResources().getString(R.string.string_ge) + ")");
			// Only the online path makes the count layout visible again.
			findViewById(R.id.stampCateLayout_mine_stamp).setVisibility(View.VISIBLE);
    	}
    	// Rows are rebuilt as new objects, so the select-all box starts cleared.
    	findViewById(R.id.imgCheck_mine_stamp).setSelected(false);
    	mContList_stamp.clear();
		MyStampListFieldData data;
		int myStampDownloadedCnt = 0;
		Cursor cursor = mDbAdapter.getStampInfoCursor();
		// An empty table shows the empty layout and leaves the downloaded label at 0.
		if(cursor == null || cursor.getCount() == 0)
		{
			findViewById(R.id.emptyLayout_mine_stamp).setVisibility(View.VISIBLE);
			return;
		}else
		{
			findViewById(R.id.emptyLayout_mine_stamp).setVisibility(View.GONE);
		}
		
		cursor.moveToFirst();
        while(true)
        {
        	data = new MyStampListFieldData();
        	data.setCompanyNo(cursor.getInt(cursor.getColumnIndex("companyno")));
        	data.setCompany(cursor.getString(cursor.getColumnIndex("company")));
        	data.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        	data.setCpType(cursor.getInt(cursor.getColumnIndex("cptype")));
        	data.setQRCode(cursor.getString(cursor.getColumnIndex("qrcode")));
        	data.setStNo(cursor.getInt(cursor.getColumnIndex("stno")));
        	data.setStContent(cursor.getString(cursor.getColumnIndex("stcontent")));
        	data.setStCnt(cursor.getInt(cursor.getColumnIndex("stcnt")));
        	data.setStCaution(cursor.getString(cursor.getColumnIndex("stcaution")));
			if(isEditModeStamp)
			{
				data.setEditMode(true);
			}else
			{
				data.setEditMode(false);
			}

			mContList_stamp.add(data);
			// The downloaded total sums each row's stamp count: rows with 3 and 5 give 8.
			myStampDownloadedCnt += data.getStCnt();
			
    		if(cursor.isLast())
    		{
    			cursor.close();
    			break;
    		}
    		cursor.moveToNext();
		}

    	//쌓인 총 스탬프 개수 보여준다
    	((TextView)findViewById(R.id.txtDownloadedStamp_mine_stamp)).setText(getResources().getString(R.string.string_downloadedstampcnt) + " (" + myStampDownloadedCnt + getResources().getString(R.string.string_ge) + ")");
		setAdapterStamp();
    }
    
    /**
     * Works like setAdapterCp, but with no header rows every position is a stamp row.
     */
    private void setAdapterStamp()
    {
    	stamp_adapter = new MyStampListAdapter(this);
    	stamp_adapter.setListItems(mContList_stamp);
      	mListViewStamp.setAdapter(stamp_adapter);
      	mListViewStamp.setOnItemClickListener(new OnItemClickListener()
    	{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				final MyStampListFieldData mdata = mContList_stamp.get(position);
    			
				if(isEditModeStamp)
				{
					if(!mdata.isSelected())
					{
						mContList_stamp.get(position).setSelected(true);
						boolean temp = false;
						// The select-all box is ticked only when every stamp row is now selected;
						// the loop stops at the first unselected row.
						for(int i = 0 ; i < mContList_stamp.size() ; i++)
						{
							if(!mContList_stamp.get(i).isSelected())
							{
								temp = false;
								break;
							}else
							{
								temp = true;
							}
						}
						findViewById(R.id.imgCheck_mine_stamp).setSelected(temp);
					}else
					{
						mContList_stamp.get(position).setSelected(false);
						findViewById(R.id.imgCheck_mine_stamp).setSelected(false);
					}
					stamp_adapter.notifyDataSetChanged();
				}else
				{
					// Outside edit mode a row opens the company detail screen by company number.
					Intent intent = new Intent(MineActivity.this, DetailActivity.class);
					intent.putExtra("companyno", mdata.getCompanyNo());
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			}
		});
    }


    /**
     * Offers camera, album or removing the picture. Tapping a list item only records its index in
     * dlgpos; OK then acts on that index.
     */
    private void SelectDialog()
    {
    	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		String temp[] = {getResources().getString(R.string.string_fromcamera), getResources().getString(R.string.string_fromalbum), getResources().getString(R.string.string_imgdelete)};
		int checkeditem = 0;
		dialog.setSingleChoiceItems(temp, checkeditem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dlgpos = whichButton;
			}
		}).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				if(dlgpos == 0)
				{
					doTakePhotoAction();	
				}else if(dlgpos == 1)
				{
					doTakeAlbumAction();
				}else if(dlgpos == 2)
				{
					// Removing the picture resets the view and local fields only; nothing is sent
					// to the server here.
					imgname = "";
					mPhotoImageView.setImageResource(R.drawable.profile_default_man);
					photo = null;
				}
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		});
		dialog.show();
    }
    
	private void doTakePhotoAction()
	{
		// The camera writes into a timestamped temp jpg in GlobalState.CACHE_DIR; its Uri is kept
		// for the crop step and for deletion afterwards.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		mImageCaptureUri = Uri.fromFile(new File(GlobalState.CACHE_DIR, url));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PICK_FROM_CAMERA);
	}
	
	private void doTakeAlbumAction()
	{
		// The chosen image's content Uri comes back in onActivityResult under PICK_FROM_ALBUM.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
		startActivityForResult(intent, PICK_FROM_ALBUM);
	}
	
	/**
	 * Sends "uno=<user number>" to the profile URL, pull-parses the XML reply into the profile
	 * fields and then downloads the picture. Returns false only when parsing throws; connection
	 * errors before parsing are thrown to the caller. LoadingMyInfo runs it in doInBackground and
	 * cancels itself on false.
	 */
	public boolean getMyInfo() throws IOException
	{
		boolean result = true;
		URL url = new URL(GlobalState.XML_MYPROFILE_URL);
	    HttpURLConnection httpURLCon = (HttpURLConnection)url.openConnection();
	    httpURLCon.setDefaultUseCaches(false);
	    httpURLCon.setDoInput(true);
	    httpURLCon.setDoOutput(true);
	    httpURLCon.setRequestMethod("GET");
	    httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");

		StringBuffer sb = new StringBuffer();
		sb.append("uno").append("=").append(GlobalState.uno);
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(),"UTF-8"));
		pw.write(sb.toString());
		pw.flush();
		
		try
		{
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();

            parser.setInput(httpURLCon.getInputStream(), null);
            int parserEvent = parser.getEventType();
            
            while (parserEvent != XmlPullParser.END_DOCUMENT) 
            {
                switch (parserEvent) 
                {
					// The start tag's name becomes the current mode and the end tag resets it, so
					// for an element such as name containing "abc" only the text inside it reaches
					// the nickname field.
					case XmlPullParser.START_TAG:
					    
					    mode = parser.getName();
					
					    break;
			
					case XmlPullParser.END_TAG:
					    
					    mode = NONE;
					
					    break;
			
					case XmlPullParser.TEXT:
					    
					    if(mode.equals(NAME))
					    {
					    	nickname = parser.getText();
					    }else if(mode.equals(ID))
					    {
					    	userid = parser.getText();
					    }else if(mode.equals(MEMO))
					    {
					    	myintro = parser.getText();
					    }else if(mode.equals(IMGPATH))
	                    {
					    	imgname = parser.getText();
	                    	// The image name is kept in two fields: imgname for the download and
	                    	// later uploads, mProfileImageUrl for the photo dialog.
	                    	mProfileImageUrl = imgname;
	                    }
					    else if(mode.equals(SUGCNT))
					    {
					    	sugcnt  = parser.getText();
					    }
					    else if(mode.equals(CHATCNT))
					    {
					    	chatcnt = parser.getText();
					    }
					    else if(mode.equals(IMGCNT))
					    {
					    	imgcnt = parser.getText();
					    }
					    else if(mode.equals(FAVCNT))
					    {
					    	favcnt = parser.getText();
					    }
					    else if(mode.equals(FRITOCNT))
					    {
					    	fritocnt = parser.getText();
					    }
					    else if(mode.equals(FRIFROMCNT))
					    {
					    	frifromcnt = parser.getText();
					    }
					    else if(mode.equals(NEWMSGCNT))
					    {
					    	msgcnt = parser.getText();
					    }
					    else if(mode.equals(STAMPCNT))
					    {
					    	stampcnt = parser.getText();
					    }
					    	
					    else if(mode.equals(SEX))
					    {
							try
							{
								sex = Integer.parseInt(parser.getText());
							} 
							catch (Exception e)
							{
								sex = 0;
							}
					    }
				}
				
				parserEvent = parser.next();
			}
		}
		catch (Exception e)
		{
			return false;
		}
		
		// A non-empty image name triggers a download of the name with "_" appended; a null bitmap
		// leaves the previous photo in place.
		if(!imgname.equals("") && imgname != null)
		{
			Bitmap bitmap = GlobalState.downloadImage(imgname + "_");
			if(bitmap != null)
			{
				photo = bitmap;
			}
		}
		
		return result;
	}
	/**
	 * Encodes the bitmap as JPEG at COMPRESSRATE quality into memory for upload.
	 */
	public byte[] bitmapToByteArray(Bitmap bitmap)
    {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESSRATE, stream);
		return stream.toByteArray();
    }
	/**
	 * Bottom navigation; this listener is attached only to the four buttons in onCreate, each of
	 * which has a case that sets the intent.
	 */
	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		
		switch(v.getId())
		{
			case R.id.btnPopular:
				intent = new Intent(this, PopularActivity.class);
				break;
			case R.id.btnFind:
				intent = new Intent(this, FindActivity.class);
				break;
			case R.id.btnLocal:
				intent = new Intent(this, LocalActivity.class);
				break;
			case R.id.btnHelp:
				intent = new Intent(this, CommunityActivity.class);
				break;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(0,0);
	
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result code 2019 from any child screen makes this activity finish as well, with no
		// animation.
		if(resultCode == 2019)
		{
			finish();
			overridePendingTransition(0,0);
		}else if(resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
				// A scan counts only on the stamp tab with a stamp number set; the row is looked
				// up by that number, and if none matches m_data stays a new empty object.
				case QRCODE:
				{
					if(showMode != STAMP || QRscanedStNo == -1)
					{
						return;
					}

					MyStampListFieldData m_data = new MyStampListFieldData();
					for(int i = 0 ; i < mContList_stamp.size() ; i++)
					{
						if(mContList_stamp.get(i).getStNo() == QRscanedStNo)
						{
							m_data = mContList_stamp.get(i);
							break;
						}
					}

					if(m_data.getQRCode() == null)
					{
						return;
					}
					// The scanner's text is read from the SCAN_RESULT extra and must equal the
					// stored code exactly.
					String contents = data.getStringExtra("SCAN_RESULT");

					if(contents == null)
					{
						return;
					}
					
					if(m_data.getQRCode().equals(contents))
					{
						global.alertDialogWithClose(this, R.string.string_qrcodesuccess);

						//서버로 스탬프 예약정보 전송
						boolean isSuccess = false;
						// Online, a stamp_reserve request sends user number, company number, stamp
						// count and stamp number; only a body of exactly "SUCCESS" counts as
						// success, and a network error leaves isSuccess false.
						if(!GlobalState.isOffline)
						{
							try
							{
							    URL url = new URL(GlobalState.XML_UPMSG_URL);
							    HttpURLConnection httpURLCon = (HttpURLConnection)url.openConnection();
							    httpURLCon.setDefaultUseCaches(false);
							    httpURLCon.setDoInput(true);
							    httpURLCon.setDoOutput(true);
							    httpURLCon.setRequestMethod("GET");
							    httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
							    
							    StringBuffer sb = new StringBuffer();
								sb.append("mT").append("=").append("stamp_reserve").append("&");
								sb.append("uno").append("=").append(GlobalState.uno).append("&");
								sb.append("companyno").append("=").append(m_data.getCompanyNo()).append("&");
								sb.append("cnt").append("=").append(m_data.getStCnt()).append("&");
								sb.append("stno").append("=").append(m_data.getStNo());
								
								PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(),"UTF-8"));
								pw.write(sb.toString());
								pw.flush();
								

								StringBuffer buff = new StringBuffer();
								BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(),"UTF-8"));
								while(true)
								{
									String line = bf.readLine();
									if(line == null)
									{
										if(buff.toString().equals("SUCCESS"))
										{
											isSuccess = true;
										}
										else
										{
											isSuccess = false;
										}

										break;
									}
									buff.append(line);
								}
							}catch (IOException e)
							{
							}
						}
						
						//실패했으면 단말에 저장하자
						if(!isSuccess)
						{
							// The company number plus ":" is appended once per stamp to the
							// "checkedstampcnt" preference; for company 12 with 3 stamps the
							// string grows by "12:12:12:".
							SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", MODE_PRIVATE);
							String checkedstampcnt = "";
							for(int j = 0 ; j < m_data.getStCnt() ; j++)
							{
								checkedstampcnt += m_data.getCompanyNo() + ":";
							}
							SharedPreferences.Editor editor = pref.edit();
							editor.putString("checkedstampcnt", pref.getString("checkedstampcnt", "") + checkedstampcnt);
							editor.commit();
						}

						//예약 정보 삭제
 						mDbAdapter.deleteStampInfoRecord(m_data.getStNo());
 						
 						//다시 보여주기 실행히면 총 스탬프 갯수 변경 예약한 스탬프 데이터 삭제됨
 						showMyStampList();
 						qrcheckfail_cnt = 0;
 						return;
					}else
					{
						// A mismatch shows a message and counts toward the three-strike limit
						// below.
						qrcheckfail_cnt++;
						global.alertDialogWithClose(this, R.string.string_qrcodenotmatch);
					}
					
					//3번 실패시 실패 알림 후 횟수 초기화
					if(qrcheckfail_cnt > 2)
					{
						global.alertDialogWithClose(this, R.string.string_qrcodefail);
						qrcheckfail_cnt = 0;
					}
				}
				break;

				// The album's content Uri replaces the camera Uri, and with no break the code
				// falls through to the camera case so both sources go through the same crop step.
				case PICK_FROM_ALBUM:
				{
					if(showMode != MYINFO)
					{
						return;
					}

					mImageCaptureUri = data.getData();
				}
				
				case PICK_FROM_CAMERA:
				{
					if(showMode != MYINFO)
					{
						return;
					}
					
					// Asks the system crop activity for a 300 by 300 square, returned as a bitmap
					// under the "data" extra.
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(mImageCaptureUri, "image/*");
					intent.putExtra("outputX", IMGSIZE);
					intent.putExtra("outputY", IMGSIZE);
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("scale", true);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, CROP_FROM_CAMERA);
				}
				break;
				case CROP_FROM_CAMERA:
				{
					if(showMode != MYINFO)
					{
						return;
					}

					// The cropped bitmap is scaled to the image view's current size, shown, and
					// then uploaded by LoadingUpload, which reads the photo field.
					final Bundle extras = data.getExtras();

					if(extras != null)
					{
						photo = extras.getParcelable("data");
						Bitmap bm = photo;
						imgwidth = mPhotoImageView.getWidth();
						imgheight = mPhotoImageView.getHeight();
						bm = Bitmap.createScaledBitmap(bm, imgwidth, imgheight, true);
						mPhotoImageView.setImageBitmap(bm);
						new LoadingUpload().execute();
					}

					// Deletes the temp file at the capture Uri's path, if one exists, once the
					// crop result is handled.
					File f = new File(mImageCaptureUri.getPath());
					if(f.exists())
					{
						f.delete();
					}
				}
				break;

				// Nothing is done here; returning from a child screen triggers onResume, which
				// reloads the profile while showMode is MYINFO.
				case REFRESH:
					if(showMode != MYINFO)
					{
						return;
					}

					break;
					}
		}
	}



	//한개의 액티비티를 사용하면서 showMode가 변경되면 맨 하단에 보여줄 layout을 바꿔야한다
    private void changeContentLayout(int layoutid)
    {
		try
		{
			// Inflated with no parent, then added at full width and height.
			m_contentView    = LayoutInflater.from(this).inflate(layoutid, null);
			contentLayout = (LinearLayout)findViewById(R.id.contentLayout_mine);
			if(contentLayout.getChildCount()>0)
			{
				contentLayout.removeAllViews();
			}
			contentLayout.addView(m_contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}catch (Exception e) {}
	}
    
    /** event listener **/
    public OnClickListener onTabClickListener = new OnClickListener()
    {
         public void onClick(View v) 
         {
        	 setTabBtnSelected(v.getId());
        	 
         	switch (v.getId()) 
         	{
				case R.id.btnCoupon:
				{
					showMode = COUPON;
					changeContentLayout(R.layout.mine_cp);
					new LoadingCoupon().execute();
					break;
				}

				case R.id.btnStamp:
				{
					showMode = STAMP;
					changeContentLayout(R.layout.mine_stamp);
					new LoadingStamp().execute();
					break;
				}

				case R.id.btnMyInfo:
				{
					showMode = MYINFO;
					changeContentLayout(R.layout.mine_myprofile);
					new LoadingMyInfo().execute();
					break;
				}

				case R.id.btnMore:
				{
					showMode = MORE;
					changeContentLayout(R.layout.mine_more);
					new LoadingMore().execute();
					break;
				}
         	}
         	setScrollViewCenter(v.getId());
         }
    };
    
    /**
     * All four tab buttons are enabled and only the current one disabled, which both marks it and
     * ignores repeat taps on it.
     */
    private void setTabBtnSelected(int viewid)
    {
		findViewById(R.id.btnCoupon).setEnabled(true);
		findViewById(R.id.btnStamp).setEnabled(true);
		findViewById(R.id.btnMyInfo).setEnabled(true);
    	findViewById(R.id.btnMore).setEnabled(true);
    	
    	findViewById(viewid).setEnabled(false);
    	return;
    }
    
    /**
     * Scroll distance is the button center minus the screen center: a button at x 500 with width
     * 120 on a 720 px screen gives 500 + 60 - 360 = 200 px to the right, and a negative value
     * scrolls left.
     */
    public void setScrollViewCenter(int viewid)
    {
    	//클릭된 버튼의 x위치를 구한다
    	View v = findViewById(viewid);
    	int[] xypos = new int[2];
    	v.getLocationOnScreen(xypos);
    	int posX = xypos[0];
    	
    	int halfWidth = (int)(v.getWidth() * 0.5f);
    	
    	//화면의 중심을 구한다
    	int screenWith = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		int halfScreenWidth = (int)(screenWith * 0.5f);
    	
    	//최종적으로 움직여야할 거리를 체크한다
    	final int scroll = posX+halfWidth-halfScreenWidth;
    	
    	// Delayed by 100 ms before scrolling.
    	tabScrollView.postDelayed(new Runnable(){public void run(){tabScrollView.smoothScrollBy(scroll, 0);}},100);
    }
    
    public void removeVariables()
    {

    }
    /**
     * Back steps through web history on the More tab when possible; otherwise it finishes the app
     * through GlobalState. Other keys get the default handling.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		
		if(keyCode ==  KeyEvent.KEYCODE_BACK)
		{
			if(showMode == MORE && companyWebView.canGoBack())
			{
				companyWebView.goBack();	
			}else
			{
				global.finishApp(this);
			}
		}else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}	
	
	/**
	 * doInBackground does no work, so all setup runs in onPostExecute on the UI thread while the
	 * loading dialog shows.
	 */
	private class LoadingMore extends AsyncTask<Void, Void, Void> 
    {
    	@Override
		protected void onPreExecute() 
		{
    		mLoadingProgress = new LoadingDialog(MineActivity.this);
    		mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result)
		{
			// The help page is the start page and currentUrl then follows each page load.
			currentUrl		= GlobalState.HELP_URL;
			
			mTextTitle = (TextView)findViewById(R.id.txtTitleBar_mine_more);
			companyWebView		= (WebView)findViewById(R.id.companyWebView_mine_more); 
			companyWebView.getSettings().setJavaScriptEnabled(true); 
			companyWebView.getSettings().setPluginsEnabled(true); 
			companyWebView.getSettings().setLoadsImagesAutomatically(true); 
			companyWebView.getSettings().setAllowFileAccess(true);
			companyWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			companyWebView.getSettings().setSupportMultipleWindows(true); 
			companyWebView.setVerticalScrollBarEnabled(false);
			companyWebView.setHorizontalScrollBarEnabled(false);
			companyWebView.setVerticalScrollbarOverlay(false);
			companyWebView.setHorizontalScrollbarOverlay(false);
			// The client set here decides how links are handled; see Callback below.
			companyWebView.setWebViewClient(new Callback());
			
			companyWebView.loadUrl(currentUrl); 
			
			// Shows the page title in the title bar and turns JavaScript alert and confirm into
			// native dialogs titled with it. Returning true means this code handles the dialog, so
			// confirm or cancel must be called on the JsResult or the page waits.
			companyWebView.setWebChromeClient(new WebChromeClient()
			{
				@Override
				public void onProgressChanged(WebView view, int progress)
				{
				}
				@Override
				public void onReceivedTitle(WebView view, String title) 
				{ 
					mTextTitle.setText(title);
				}
				
				@Override
				public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
				}
				
				@Override
				public boolean onJsAlert(WebView view, String url, String message, final JsResult result) 
				{
					new AlertDialog.Builder(view.getContext())
						.setTitle(mTextTitle.getText()) 
						.setMessage(message) 
						.setPositiveButton(android.R.string.ok, 
							new AlertDialog.OnClickListener() 
							{ 
								@Override 
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								} 
							}) 
						.setCancelable(true) 
						.create() 
						.show();
					
					return true;
				}
						
				@Override
				public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) 
				{ 
					new AlertDialog.Builder(view.getContext()) 
						.setTitle(mTextTitle.getText()) 
						.setMessage(message) 
						.setPositiveButton(android.R.string.ok, 
							new AlertDialog.OnClickListener() 
							{ 
								@Override 
								public void onClick(DialogInterface dialog, int which) { 
									result.confirm(); 
								} 
							}) 
						.setNegativeButton(android.R.string.cancel, 
							new AlertDialog.OnClickListener() 
							{ 
								@Override 
								public void onClick(DialogInterface dialog, int which) { 
									result.cancel(); 
								} 
							}) 
						.create() 
						.show(); 
					
					return true;
				}
			});
			
			// The dialog is dismissed only after the web view is set up and the first load has
			// started.
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
			{
				mLoadingProgress.dismiss();
			}
		}
	
		@Override 
		protected void onCancelled()
		{
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
			{
				mLoadingProgress.dismiss();
			}
		}
		
		/**
		 * tel: links open the dialer, login: links are ignored, and any other link loads in the
		 * same view; returning true for all of them means the web view never loads a link on its
		 * own.
		 */
		class Callback extends WebViewClient 
		{
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (url.startsWith("tel:"))
				{ 
		          Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url)); 
		          startActivity(intent); 
				}
				else if (url.startsWith("login:"))
				{
					//login: 스킴은 무시한다
				}
				else
				{
					view.loadUrl(url);
				}    
		        return true; 
			}
			
			@Override
			public void onPageFinished(WebView vidw, String url)
			{
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{ 
				// Records the page being loaded as it starts.
				currentUrl = url;
			}
		}
	}
	
	/**
	 * Like LoadingMore, all work is in onPostExecute: reset the labels, attach the delete,
	 * select-all and edit handlers, find the list view, then build the list.
	 */
	private class LoadingStamp extends AsyncTask<Void, Void, Void> 
    {
    	@Override
		protected void onPreExecute() 
		{
    		mLoadingProgress = new LoadingDialog(MineActivity.this);
    		mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result)
		{
			// Hidden here; showMyStampList makes it visible again only when online.
			findViewById(R.id.stampCateLayout_mine_stamp).setVisibility(View.GONE);
			((TextView)findViewById(R.id.txtCheckedStamp_mine_stamp)).setText(getResources().getString(R.string.string_checkedstampcnt) + " (" + 0 + getResources().getString(R.string.string_ge) + ")");
			((TextView)findViewById(R.id.txtDownloadedStamp_mine_stamp)).setText(getResources().getString(R.string.string_downloadedstampcnt) + " (" + 0 + getResources().getString(R.string.string_ge) + ")");
			// Deletes the table row of each selected stamp by stamp number after confirmation,
			// then rebuilds the list from the table.
			findViewById(R.id.btnDeleteSelected_mine_stamp).setOnClickListener(new OnClickListener()
	    	{
				@Override
				public void onClick(View v)
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(MineActivity.this);
					 
					alertDialog.setMessage(R.string.string_askselectedcpdelete);
			        alertDialog.setPositiveButton(R.string.string_yes, 
			        		new DialogInterface.OnClickListener() 
			        {
			            public void onClick(DialogInterface dialog, int which) 
			            {
			            	if(mContList_stamp == null)
			            	{
			            		return;
			            	}
							for(int i = 0 ; i < mContList_stamp.size() ; i++)
							{
								if(mContList_stamp.get(i).isSelected())
								{
									mDbAdapter.deleteStampInfoRecord(mContList_stamp.get(i).getStNo());
								}
							}
							showMyStampList();
			            }

			        });
			        alertDialog.setNegativeButton(R.string.string_no, new DialogInterface.OnClickListener() 
			        {
			            public void onClick(DialogInterface dialog, int which) 
			            {
			            }
			        });
			        alertDialog.show();
				}
	    	});
			
			findViewById(R.id.imgCheck_mine_stamp).setSelected(false);
			// Toggles the select-all box and sets every row to match; with no rows nothing
			// happens.
			findViewById(R.id.selectAll_mine_stamp).setOnClickListener(new OnClickListener()
	    	{
				@Override
				public void onClick(View v)
				{
					if(mContList_stamp.size() == 0)
					{
						return;
					}
					
					if(findViewById(R.id.imgCheck_mine_stamp).isSelected())
					{
						findViewById(R.id.imgCheck_mine_stamp).setSelected(false);
						if(mContList_stamp == null)
						{
							return;
						}
						for(int i = 0 ; i < mContList_stamp.size() ; i++)
						{
							mContList_stamp.get(i).setSelected(false);
						}
					}else
					{
						findViewById(R.id.imgCheck_mine_stamp).setSelected(true);
						if(mContList_stamp == null)
						{
							return;
						}
						for(int i = 0 ; i < mContList_stamp.size() ; i++)
						{
							mContList_stamp.get(i).setSelected(true);
						}
					}
					stamp_adapter.notifyDataSetChanged();
				}
	    	});

			// Edit and done swap the two button layouts, set the flag and rebuild the list so each
			// row picks up the new edit mode.
			final Button btnEdit = (Button)findViewById(R.id.btnEdit_mine_stamp);
			btnEdit.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					//isEditMode를 true로 바꾸고 보여지는 이미지가 버튼-->완료버튼이 보이고 수정 버튼 안보인다
					findViewById(R.id.editLayout_mine_stamp).setVisibility(View.VISIBLE);
					findViewById(R.id.staticLayout_mine_stamp).setVisibility(View.GONE);
					isEditModeStamp = true;
					showMyStampList();
				}
			});
			final Button btnEditComp = (Button)findViewById(R.id.btnEditComp_mine_stamp);
			btnEditComp.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					//isEditMode를 false로 바꾸고 보여지는 이미지가 편집사용-->수정버튼이보이고 완료버튼이 안보인다
					findViewById(R.id.editLayout_mine_stamp).setVisibility(View.GONE);
					findViewById(R.id.staticLayout_mine_stamp).setVisibility(View.VISIBLE);
					isEditModeStamp = false;
					showMyStampList();
				}
			});	
			
			// Must be found before showMyStampList, because setAdapterStamp binds to it.
			mListViewStamp = (ListView)findViewById(R.id.listContStamp_mine_stamp);
			mListViewStamp.setItemsCanFocus(false);
			mListViewStamp.setCacheColorHint(0);
		
			// The layout is freshly inflated, so the edit or normal buttons are restored from the
			// flag kept across tab changes.
			if(isEditModeStamp)
			{
				findViewById(R.id.editLayout_mine_stamp).setVisibility(View.VISIBLE);
				findViewById(R.id.staticLayout_mine_stamp).setVisibility(View.GONE);
			}else
			{
				findViewById(R.id.editLayout_mine_stamp).setVisibility(View.GONE);
				findViewById(R.id.staticLayout_mine_stamp).setVisibility(View.VISIBLE);
			}
		
			showMyStampList();

			if(mLoadingProgress != null && mLoadingProgress.isShowing())
			{
				mLoadingProgress.dismiss();
			}
		}
	
		@Override 
		protected void onCancelled()
		{
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
			{
				mLoadingProgress.dismiss();
			}
		}
	}
	/**
	 * Checks login before loading; when not logged in it redirects to login and cancels, so
	 * AsyncTask runs onCancelled instead of onPostExecute and the profile views are not filled.
	 */
	private class LoadingMyInfo extends AsyncTask<Void, Void, Void> 
    {
		protected void onPreExecute() 
		{
			mLoadingProgress = new LoadingDialog(MineActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
			if(!GlobalState.checkLogin())
			{
				global.gotoLogin(MineActivity.this);
				cancel(true);
				if(mLoadingProgress != null && mLoadingProgress.isShowing())
				{
					mLoadingProgress.dismiss();
				}
			}
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			boolean getMyInfoComp = false;
			
			try
			{
				// A parse failure or a connection error both lead to cancel, which again skips
				// onPostExecute.
				getMyInfoComp = getMyInfo();
			} catch (IOException e1)
			{
				e1.printStackTrace();
			}
			if(!getMyInfoComp)
			{
				cancel(true);
				if(mLoadingProgress != null && mLoadingProgress.isShowing())
				{
					mLoadingProgress.dismiss();
				}
			}

			
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result)
		{
			// Runs on the UI thread with the fields getMyInfo filled.
			ImageView imgSex = (ImageView)findViewById(R.id.imgSex);
			if(sex == 0)//여자
			{
				imgSex.setImageResource(R.drawable.contact_female);
			}
			else
			{
				imgSex.setImageResource(R.drawable.contact_male);
			}		
			((TextView)findViewById(R.id.txtNickName_mine_myinfo)).setText(nickname);
			((TextView)findViewById(R.id.txtUserStatusMessage)).setText(myintro);
			((TextView)findViewById(R.id.txtUserId)).setText(userid);
			
			((TextView)findViewById(R.id.txtDetail1)).setText(sugcnt);
			((TextView)findViewById(R.id.txtDetail2)).setText(chatcnt);
			((TextView)findViewById(R.id.txtDetail3)).setText(imgcnt);
			((TextView)findViewById(R.id.txtDetail4)).setText(favcnt);
			((TextView)findViewById(R.id.txtDetail5)).setText(fritocnt);
			((TextView)findViewById(R.id.txtDetail6)).setText(frifromcnt);
			((TextView)findViewById(R.id.txtDetail7)).setText(stampcnt);
			((TextView)findViewById(R.id.txtDetail8)).setText(msgcnt);
			
			// With a photo, it is scaled to the view's size and a tap opens the photo dialog with
			// the image URL; without one the default picture is shown and no tap handler is set
			// here.
			mPhotoImageView = (ImageView)findViewById(R.id.imgThumb_mine_myinfo);
			if(photo != null)
			{
				final int width = mPhotoImageView.getWidth();
				final int height = mPhotoImageView.getHeight();
				photo = Bitmap.createScaledBitmap(photo, width, height, true);
				
				mPhotoImageView.setImageBitmap(photo);
				mPhotoImageView.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						PhotoDialog dlg = new PhotoDialog(MineActivity.this, mProfileImageUrl);
						dlg.show();
					}
				});
				
			}else
			{
				mPhotoImageView.setImageResource(R.drawable.profile_default_man);
			}

			// Each detail row opens its list screen with the REFRESH request code, so returning
			// goes through onActivityResult and onResume. The showmode, type and friendmode extras
			// pick what the child screen shows.
			findViewById(R.id.layoutDetail1).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(MineActivity.this, ReviewListActivity.class);
					intent.putExtra("showmode", 0);
					intent.putExtra("type", 0);
					intent.putExtra("uno", GlobalState.uno);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivityForResult(intent, REFRESH);
					overridePendingTransition(0,0);
				}
			});
			
			findViewById(R.id.layoutDetail2).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(MineActivity.this, ReviewListActivity.class);
					intent.putExtra("showmode", 0);
					intent.putExtra("type", 2);
					intent.putExtra("uno", GlobalState.uno);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivityForResult(intent, REFRESH);
					overridePendingTransition(0,0);
				}
			});
			findViewById(R.id.layoutDetail3).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(MineActivity.this, ReviewImageListActivity.class);
					intent.putExtra("uno", GlobalState.uno);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivityForResult(intent, REFRESH);
					overridePendingTransition(0,0);
				}
			});
			findViewById(R.id.layoutDetail4).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(MineActivity.this, FavoriteActivity.class);
					intent.putExtra("uno", GlobalState.uno);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivityForResult(intent, REFRESH);
					overridePendingTransition(0,0);
				}
			});
			findViewById(R.id.layoutDetail5).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(MineActivity.this, MyFriendListActivity.class);
					intent.putExtra("uno", GlobalState.uno);
					intent.putExtra("friendmode", 0);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivityForResult(intent, REFRESH);
					overridePendingTransition(0,0);
				}
			});
			findViewById(R.id.layoutDetail6).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(MineActivity.this, MyFriendListActivity.class);
					intent.putExtra("uno", GlobalState.uno);
					intent.putExtra("friendmode", 1);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivityForResult(intent, REFRESH);
					overridePendingTransition(0,0);
				}
			});
			findViewById(R.id.layoutDetail7).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(MineActivity.this, SentKakaokListActivity.class);
					intent.putExtra("uno", GlobalState.uno);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivityForResult(intent, REFRESH);
					overridePendingTransition(0,0);
				}
			});

			findViewById(R.id.layoutDetail8).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(MineActivity.this, ReceivedMsgListActivity.class);
					startActivityForResult(intent, REFRESH);
					overridePendingTransition(0,0);
				}
			});

			// The profile area and this button both open the profile editor.
			findViewById(R.id.layoutMyInfo).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(MineActivity.this, ProfileEditActivity.class);
					startActivityForResult(intent, REFRESH);
					overridePendingTransition(0,0);
				}
			});

			findViewById(R.id.btnDelFriend).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(MineActivity.this, ProfileEditActivity.class);
					startActivityForResult(intent, REFRESH);
					overridePendingTransition(0,0);
				}
			});

			if(mLoadingProgress != null && mLoadingProgress.isShowing())
			{
				mLoadingProgress.dismiss();
			}
		}
	
		@Override 
		protected void onCancelled()
		{
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
			{
				mLoadingProgress.dismiss();
			}
		}
	}
	
	/*
	 * 플래그에 따라서 처리한다
	 */
	private class LoadingCoupon extends AsyncTask<Void, Void, Void> 
    {
		protected void onPreExecute() 
		{
			mLoadingProgress = new LoadingDialog(MineActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result)
		{
			findViewById(R.id.btnDeleteSelected_mine_cp).setOnClickListener(new OnClickListener()
	    	{
				@Override
				public void onClick(View v)
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(MineActivity.this);
					 
					alertDialog.setMessage(R.string.string_askselectedcpdelete);
			        alertDialog.setPositiveButton(R.string.string_yes, 
			        		new DialogInterface.OnClickListener() 
			        {
			            public void onClick(DialogInterface dialog, int which) 
			            {
			            	if(mContList == null)
			            	{
			            		return;
			            	}
							// Only coupon rows can be deleted; header rows are skipped, and each
							// selected coupon is removed by cpno before the list is rebuilt.
							for(int i = 0 ; i < mContList.size() ; i++)
							{
								if(!mContList.get(i).isCateMode())
								{
									if(mContList.get(i).isSelected())
									{
										mDbAdapter.deleteCpInfoRecord(mContList.get(i).getCpNo());
									}
								}
							}
							showMyCpList();
			            }

			        });
			        alertDialog.setNegativeButton(R.string.string_no, new DialogInterface.OnClickListener() 
			        {
			            public void onClick(DialogInterface dialog, int which) 
			            {
			            	return;
			            }
			        });
			        alertDialog.show();
				}
	    	});
			findViewById(R.id.btnDeleteExpired_mine_cp).setOnClickListener(new OnClickListener()
	    	{
				@Override
				public void onClick(View v)
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(MineActivity.this);
					 
					alertDialog.setMessage(R.string.string_askexpiredcpdelete);
			        alertDialog.setPositiveButton(R.string.string_yes, 
			        		new DialogInterface.OnClickListener() 
			        {
			            public void onClick(DialogInterface dialog, int which) 
			            {
							// The expired-coupon button passes -1 to deleteCpInfoRecord instead of
							// a coupon number, then rebuilds the list.
							mDbAdapter.deleteCpInfoRecord(-1);
							showMyCpList();
			            }

			        });
			        alertDialog.setNegativeButton(R.string.string_no, new DialogInterface.OnClickListener() 
			        {
			            public void onClick(DialogInterface dialog, int which) 
			            {
			            }
			        });
			        alertDialog.show();
				}
	    	});
			findViewById(R.id.imgCheck_mine_cp).setSelected(false);
			findViewById(R.id.selectAll_mine_cp).setOnClickListener(new OnClickListener()
	    	{
				@Override
				public void onClick(View v)
				{
					if(mContList.size() == 0)
					{
						return;
					}
					
					if(findViewById(R.id.imgCheck_mine_cp).isSelected())
					{
						findViewById(R.id.imgCheck_mine_cp).setSelected(false);
						if(mContList == null)
						{
							return;
						}
						// Select-all sets or clears every coupon row and leaves header rows alone.
						for(int i = 0 ; i < mContList.size() ; i++)
						{
							if(!mContList.get(i).isCateMode())
							{
								mContList.get(i).setSelected(false);
							}
						}
					}else
					{
						findViewById(R.id.imgCheck_mine_cp).setSelected(true);
						if(mContList == null)
						{
							return;
						}
						for(int i = 0 ; i < mContList.size() ; i++)
						{
							if(!mContList.get(i).isCateMode())
							{
								mContList.get(i).setSelected(true);
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
	    	});
			
			final Button btnEdit = (Button)findViewById(R.id.btnEdit_mine_cp);
			btnEdit.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					//isEditMode를 true로 바꾸고 보여지는 이미지가 버튼-->완료버튼이 보이고 수정 버튼 안보인다
					findViewById(R.id.editLayout_mine_cp).setVisibility(View.VISIBLE);
					findViewById(R.id.staticLayout_mine_cp).setVisibility(View.GONE);
					isEditModeCp = true;
					showMyCpList();
				}
			});
			final Button btnEditComp = (Button)findViewById(R.id.btnEditComp_mine_cp);
			btnEditComp.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					//isEditMode를 false로 바꾸고 보여지는 이미지가 편집사용-->수정버튼이보이고 완료버튼이 안보인다
					findViewById(R.id.editLayout_mine_cp).setVisibility(View.GONE);
					findViewById(R.id.staticLayout_mine_cp).setVisibility(View.VISIBLE);
					isEditModeCp = false;
					showMyCpList();
				}
			});	
			
			// Must be found before showMyCpList, because setAdapterCp binds to it.
			mListViewCp = (ListView)findViewById(R.id.listContCp_mine_cp);
			mListViewCp.setItemsCanFocus(false);
			mListViewCp.setCacheColorHint(0);
		
			// The freshly inflated layout gets its edit or normal buttons back from the flag kept
			// across tab changes.
			if(isEditModeCp)
			{
				findViewById(R.id.editLayout_mine_cp).setVisibility(View.VISIBLE);
				findViewById(R.id.staticLayout_mine_cp).setVisibility(View.GONE);
			}else
			{
				findViewById(R.id.editLayout_mine_cp).setVisibility(View.GONE);
				findViewById(R.id.staticLayout_mine_cp).setVisibility(View.VISIBLE);
			}
		
			showMyCpList();
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
			{
				mLoadingProgress.dismiss();
			}
		}
	
		@Override 
		protected void onCancelled()
		{
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
			{
				mLoadingProgress.dismiss();
			}
		}
	}
	
	/**
	 * Uploads the current photo. The work runs in onPostExecute on the UI thread while the loading
	 * dialog is shown.
	 */
	private class LoadingUpload extends AsyncTask<Void, Void, Void> 
    {
		protected void onPreExecute() 
		{
			mLoadingProgress = new LoadingDialog(MineActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			return null;
		}
	
		@Override 
		protected void onPostExecute(Void result)
		{
	        String url = GlobalState.XML_IMAGEUPLOAD_URL;
	       
	        try
	        {
				MakeHttpPost makeHttpPost = new MakeHttpPost();
				// The server-side name is a timestamped path sent in the "fn" field, and imgname
				// is updated to it before the upload result is known.
				imgname = "/usr/mem/" + System.currentTimeMillis() + ".jpg";
			
				makeHttpPost.AddBodyField("fn", imgname);
				// The JPEG bytes of photo are sent as a file part named "sample.jpg".
				makeHttpPost.getFileHttpPost(url, "sample.jpg", bitmapToByteArray(photo), bitmapToByteArray(photo).length);
	        		
				// An "OK" reply has no branch body, and any exception is only printed, so the
				// screen looks the same whether the upload worked or not.
				if(makeHttpPost.downloadText().equals("OK"))
				{
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}

			if(mLoadingProgress != null && mLoadingProgress.isShowing())
			{
				mLoadingProgress.dismiss();
			}
		}
		
		@Override 
		protected void onCancelled()
		{
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
			{
				mLoadingProgress.dismiss();
			}
		}
	}

}
