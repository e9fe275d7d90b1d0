package brilalor.kakuYouHui.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MapView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.activity.CommunityActivity;
import brilalor.kakuYouHui.activity.FindActivity;
import brilalor.kakuYouHui.activity.LocalActivity;
import brilalor.kakuYouHui.activity.LoginActivity;
import brilalor.kakuYouHui.activity.MineActivity;
import brilalor.kakuYouHui.activity.PopularActivity;
import brilalor.kakuYouHui.db.DbAdapter;
import brilalor.kakuYouHui.list.CompanyPhotoData;
import brilalor.kakuYouHui.list.LocalListFieldData;
import brilalor.kakuYouHui.list.MyCpListFieldData;

/**
 * The application object (the manifest's android:name): server addresses, shared tables and the
 * state the screens hand to each other, plus the helpers every screen calls.
 */
public class GlobalState extends Application {

	//================================================
	// Server addresses
	//================================================
	/**
	 * Base address of the server, from the system property kaku.server. It ends in "/".
	 */
	public static final String SERVER = System.getProperty("kaku.server", "http://localhost:8080/");

	// Each address is SERVER plus the lower-case name. XML_UPMSG_URL takes mT=<action> in its body.
	public static final String XML_UPMSG_URL				= SERVER + "upmsg";
	public static final String XML_FINDCP_URL				= SERVER + "findcp";
	public static final String XML_USERFIND_URL				= SERVER + "userfind";
	public static final String XML_REVIEWLIST_URL			= SERVER + "reviewlist";
	public static final String XML_REVIEWDETAIL_URL			= SERVER + "reviewdetail";
	public static final String XML_MYPROFILE_URL			= SERVER + "myprofile";
	public static final String XML_IMAGEUPLOAD_URL			= SERVER + "imageupload";
	public static final String XML_PINBANER_URL				= SERVER + "pinbaner";
	public static final String XML_GBANERLV2_URL			= SERVER + "gbanerlv2";
	public static final String XML_COMPFIND_URL				= SERVER + "compfind";
	public static final String XML_STAMP_TRANS_URL			= SERVER + "stamp_trans";
	public static final String XML_MSG_TRANS_URL			= SERVER + "msg_trans";
	public static final String XML_MSG_CONTENT_URL			= SERVER + "msg_content";
	public static final String XML_AUCTIONLIST_URL			= SERVER + "auctionlist";
	public static final String XML_AUCTIONDETAIL_URL		= SERVER + "auctiondetail";
	public static final String XML_AUCTIONREVIEWLIST_URL	= SERVER + "auctionreviewlist";
	public static final String XML_AUCTIONREVIEWDETAIL_URL	= SERVER + "auctionreviewdetail";
	public static final String XML_EXPIREDAUCTION_URL		= SERVER + "expiredauction";
	public static final String XML_BESTCP_URL				= SERVER + "bestcp";
	public static final String XML_NEWCP_URL				= SERVER + "newcp";
	public static final String XML_THEMECP_URL				= SERVER + "themecp";
	public static final String XML_POPCPLIST_URL			= SERVER + "popcplist";
	public static final String XML_COUPONDETAIL_URL			= SERVER + "coupondetail";
	public static final String XML_GIVEAWAYLIST_URL			= SERVER + "giveawaylist";
	public static final String XML_GIVEAWAYDETAIL_URL		= SERVER + "giveawaydetail";
	public static final String XML_HOMEPAGE_URL				= SERVER + "homepage";
	public static final String XML_CHECK_PHONE_URL			= SERVER + "check_phone";
	public static final String XML_COMPANYMENU_URL			= SERVER + "companymenu";
	public static final String XML_COMPANYDETAIL_URL		= SERVER + "companydetail";
	public static final String XML_POPSCHSTR_URL			= SERVER + "popschstr";

	/**
	 * Callers append "&ano=N", so the address already holds a query.
	 */
	public static final String ADMIN_URL	= SERVER + "admin?page=main";
	public static final String HELP_URL		= SERVER + "help";
	public static final String POLICE_URL	= SERVER + "policy";

	/**
	 * Handed to BMapManager.init. The map SDK here is a stand-in that takes any key; a build against
	 * the real SDK needs the key Baidu issues for the app.
	 */
	public static final String BAIDU_KEY = "kakuYouHui-map-key";

	/**
	 * Shared external storage, because the camera app writes its EXTRA_OUTPUT here. Ends in a
	 * separator; onCreate makes the folder.
	 */
	public static final String CACHE_DIR = Environment.getExternalStorageDirectory().getPath() + "/kakuYouHui/";

	//================================================
	// Categories and list sizes
	//================================================
	/**
	 * Number of categories: 0 rest, 1 enter, 2 buty, 3 life, 4 educ, 5 shop.
	 */
	public static final int GALLAY_CNT = 6;
	/**
	 * Item count of the endless category galleries. They start at GALLAY_SIZE/2 + category and read
	 * the category back as position % GALLAY_CNT, so GALLAY_SIZE/2 is a multiple of GALLAY_CNT.
	 */
	public static final int GALLAY_SIZE = 1200;

	/**
	 * Page sizes sent as cpcnt.
	 */
	public static final int LIST_FINDCP_CNT = 10;
	public static final int LIST_BESTCP_CNT = 10;
	public static final int LIST_NEWCP_CNT = 10;

	/**
	 * Indexed [cptype / 100][cptype % 100]. Subtypes are 1-based like the icon numbers (1 is
	 * rest01, 203 is buty03); column 0, a coupon with no subtype, shows the category's first icon
	 * and the category's name.
	 */
	public static final int[][] CPN_TYPE_IDLIST = {
		{	R.drawable.cpn_list_icon_rest01,
			R.drawable.cpn_list_icon_rest01, R.drawable.cpn_list_icon_rest02, R.drawable.cpn_list_icon_rest03,
			R.drawable.cpn_list_icon_rest04, R.drawable.cpn_list_icon_rest05, R.drawable.cpn_list_icon_rest06,
			R.drawable.cpn_list_icon_rest07, R.drawable.cpn_list_icon_rest08, R.drawable.cpn_list_icon_rest09	},
		{	R.drawable.cpn_list_icon_enter01,
			R.drawable.cpn_list_icon_enter01, R.drawable.cpn_list_icon_enter02, R.drawable.cpn_list_icon_enter03,
			R.drawable.cpn_list_icon_enter04, R.drawable.cpn_list_icon_enter05, R.drawable.cpn_list_icon_enter06,
			R.drawable.cpn_list_icon_enter07	},
		{	R.drawable.cpn_list_icon_buty01,
			R.drawable.cpn_list_icon_buty01, R.drawable.cpn_list_icon_buty02, R.drawable.cpn_list_icon_buty03,
			R.drawable.cpn_list_icon_buty04, R.drawable.cpn_list_icon_buty05	},
		{	R.drawable.cpn_list_icon_life01,
			R.drawable.cpn_list_icon_life01, R.drawable.cpn_list_icon_life02, R.drawable.cpn_list_icon_life03,
			R.drawable.cpn_list_icon_life04, R.drawable.cpn_list_icon_life05, R.drawable.cpn_list_icon_life06	},
		{	R.drawable.cpn_list_icon_educ01,
			R.drawable.cpn_list_icon_educ01, R.drawable.cpn_list_icon_educ02, R.drawable.cpn_list_icon_educ03,
			R.drawable.cpn_list_icon_educ04, R.drawable.cpn_list_icon_educ05, R.drawable.cpn_list_icon_educ06,
			R.drawable.cpn_list_icon_educ07, R.drawable.cpn_list_icon_educ08	},
		{	R.drawable.cpn_list_icon_shop01,
			R.drawable.cpn_list_icon_shop01, R.drawable.cpn_list_icon_shop02, R.drawable.cpn_list_icon_shop03,
			R.drawable.cpn_list_icon_shop04, R.drawable.cpn_list_icon_shop05, R.drawable.cpn_list_icon_shop06,
			R.drawable.cpn_list_icon_shop07, R.drawable.cpn_list_icon_shop08, R.drawable.cpn_list_icon_shop09	}
	};

	/**
	 * Names of the subtypes, indexed like CPN_TYPE_IDLIST.
	 */
	public static final int[][] CPN_TYPE_STRLIST = {
		{	R.string.string_rest,
			R.string.string_cpntype01, R.string.string_cpntype02, R.string.string_cpntype03,
			R.string.string_cpntype04, R.string.string_cpntype05, R.string.string_cpntype06,
			R.string.string_cpntype07, R.string.string_cpntype08, R.string.string_cpntype09	},
		{	R.string.string_enter,
			R.string.string_cpntype10, R.string.string_cpntype11, R.string.string_cpntype12,
			R.string.string_cpntype13, R.string.string_cpntype14, R.string.string_cpntype15,
			R.string.string_cpntype16	},
		{	R.string.string_buty,
			R.string.string_cpntype17, R.string.string_cpntype18, R.string.string_cpntype19,
			R.string.string_cpntype20, R.string.string_cpntype21	},
		{	R.string.string_life,
			R.string.string_cpntype22, R.string.string_cpntype23, R.string.string_cpntype24,
			R.string.string_cpntype25, R.string.string_cpntype26, R.string.string_cpntype27	},
		{	R.string.string_educ,
			R.string.string_cpntype28, R.string.string_cpntype29, R.string.string_cpntype30,
			R.string.string_cpntype31, R.string.string_cpntype32, R.string.string_cpntype33,
			R.string.string_cpntype34, R.string.string_cpntype35	},
		{	R.string.string_shop,
			R.string.string_cpntype36, R.string.string_cpntype37, R.string.string_cpntype38,
			R.string.string_cpntype39, R.string.string_cpntype40, R.string.string_cpntype41,
			R.string.string_cpntype42, R.string.string_cpntype43, R.string.string_cpntype44	}
	};

	/**
	 * Category names in category order.
	 */
	public static final int[] CATEGORY_ID_LIST = {
		R.string.string_rest,
		R.string.string_enter,
		R.string.string_buty,
		R.string.string_life,
		R.string.string_educ,
		R.string.string_shop
	};

	//================================================
	// Areas (province -> city -> county)
	//================================================
	/**
	 * Provinces by the two-character name that LogoActivity keeps as shengname.
	 */
	public static final String[] mAreaLeftNames = { "北京", "上海", "广东", "辽宁" };

	public static final String[][] mAreaMiddleNames = {
		{ "北京市" },
		{ "上海市" },
		{ "广州市", "深圳市" },
		{ "沈阳市", "大连市" }
	};

	public static final String[][][] mAreaRightNames = {
		{ { "东城区", "西城区", "朝阳区", "海淀区" } },
		{ { "黄浦区", "徐汇区", "浦东新区" } },
		{ { "越秀区", "天河区", "海珠区" }, { "福田区", "罗湖区", "南山区" } },
		{ { "和平区", "沈河区" }, { "中山区", "西岗区" } }
	};

	// Markers by category. Sponsored companies get the large pin, with the discount variant that
	// LocalListView's badges use for saletype 1 to 4 (30, 50, 70, free).
	private static final int[] MARKER_NORMAL = {
		R.drawable.rest_normal_n, R.drawable.enter_normal_n, R.drawable.buty_normal_n,
		R.drawable.life_normal_n, R.drawable.educ_normal_n, R.drawable.shop_normal_n
	};

	private static final int[][] MARKER_SPON = {
		{ R.drawable.rest_spon_l, R.drawable.rest_spon_l30, R.drawable.rest_spon_l50, R.drawable.rest_spon_l70, R.drawable.rest_spon_lfr },
		{ R.drawable.enter_spon_l, R.drawable.enter_spon_l30, R.drawable.enter_spon_l50, R.drawable.enter_spon_l70, R.drawable.enter_spon_lfr },
		{ R.drawable.buty_spon_l, R.drawable.buty_spon_l30, R.drawable.buty_spon_l50, R.drawable.buty_spon_l70, R.drawable.buty_spon_lfr },
		{ R.drawable.life_spon_l, R.drawable.life_spon_l30, R.drawable.life_spon_l50, R.drawable.life_spon_l70, R.drawable.life_spon_lfr },
		{ R.drawable.educ_spon_l, R.drawable.educ_spon_l30, R.drawable.educ_spon_l50, R.drawable.educ_spon_l70, R.drawable.educ_spon_lfr },
		{ R.drawable.shop_spon_l, R.drawable.shop_spon_l30, R.drawable.shop_spon_l50, R.drawable.shop_spon_l70, R.drawable.shop_spon_lfr }
	};

	//================================================
	// Shared state
	//================================================
	/** Logged-in user number; 0 means nobody. */
	public static int uno = 0;
	/** Admin number after an admin login; 0 means none. */
	public static int ano = 0;
	/** True while the host reports no network connection. */
	public static boolean isOffline = false;
	public static boolean auctionNeedReload = false;
	public static boolean myprofileNeedReload = false;
	/** The device id, sent with mT=phoneid. */
	public static String phoneid = "";

	/** The tab screens, so that finishApp can close them all. */
	public static PopularActivity popular = null;
	public static MineActivity mine = null;
	public static LocalActivity local = null;
	public static CommunityActivity community = null;
	public static FindActivity find = null;

	/** One map manager per process, made by the first screen that needs it. */
	public BMapManager mBMapMan = null;

	/** Photos of the open giveaway, company and auction; PhotoActivity shows them by index. */
	public ArrayList<CompanyPhotoData> give_photolist = new ArrayList<CompanyPhotoData>();
	public ArrayList<CompanyPhotoData> com_photolist = new ArrayList<CompanyPhotoData>();
	public ArrayList<CompanyPhotoData> auction_photolist = new ArrayList<CompanyPhotoData>();

	/** How PopularActivity asks LocalActivity to open: map or list, near me or by category. */
	public boolean local_listmode = false;
	public boolean local_islocal = true;
	public int local_catnum = 0;

	@Override
	public void onCreate() {
		super.onCreate();

		// LogoActivity only makes the last folder, so the parents are made here.
		new File(CACHE_DIR).mkdirs();

		TelephonyManager telephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		phoneid = telephonyMgr.getDeviceId();

		// isOffline follows the host's connection state.
		checkNetwork();
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				checkNetwork();
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void checkNetwork() {
		ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		isOffline = (info == null || !info.isConnected());
	}

	//================================================
	// Static helpers
	//================================================
	/**
	 * Fetches SERVER + "img" + path (path starts with "/"; path + "_" is the thumbnail). Any failure
	 * gives null.
	 */
	public static Bitmap downloadImage(String path) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(SERVER + "img" + path);
			HttpURLConnection httpURLCon = (HttpURLConnection)url.openConnection();
			httpURLCon.setDefaultUseCaches(false);
			httpURLCon.setDoInput(true);
			httpURLCon.setRequestMethod("GET");

			InputStream is = httpURLCon.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			Log.e("GlobalState", "downloadImage " + path + " : " + e.toString());
		} catch (OutOfMemoryError e) {
			Log.e("GlobalState", "downloadImage " + path + " : " + e.toString());
		}
		return bitmap;
	}

	/**
	 * Height over width, so a caller gets the height for a given width. 0 for no bitmap.
	 */
	public static float getImageSizeRate(Bitmap bitmap) {
		if (bitmap == null || bitmap.getWidth() == 0)
			return 0;
		return (float)bitmap.getHeight() / (float)bitmap.getWidth();
	}

	public static boolean checkLogin() {
		return uno > 0;
	}

	/**
	 * Splits a phone number into { index into the country arrays, national number }. A "+" number
	 * takes its country from country_hp; any other number is national and takes the SIM's country
	 * (country_codes). The index is "" when unknown; the national number loses its trunk 0 and is ""
	 * when nothing usable is left.
	 */
	public static String[] getSplitTelphone(Context context, String phone) {
		String[] tels = { "", "" };
		String[] codes = context.getResources().getStringArray(R.array.country_codes);
		String[] hps = context.getResources().getStringArray(R.array.country_hp);

		String number = phone.replaceAll("[^0-9+]", "");
		if (number.startsWith("+")) {
			number = number.replace("+", "");
			boolean bFind = false;
			for (int i = 0; i < hps.length; i++) {
				if (number.startsWith(hps[i])) {
					tels[0] = String.valueOf(i);
					number = number.substring(hps[i].length());
					bFind = true;
					break;
				}
			}
			if (!bFind)
				return tels;
		} else {
			TelephonyManager telephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String iso = telephonyMgr.getSimCountryIso();
			for (int i = 0; i < codes.length; i++) {
				if (codes[i].equalsIgnoreCase(iso)) {
					tels[0] = String.valueOf(i);
					break;
				}
			}
		}

		if (number.startsWith("0"))
			number = number.substring(1);
		tels[1] = number;
		return tels;
	}

	//================================================
	// Screen helpers
	//================================================
	/**
	 * A message with one close button. Callers on worker threads get it on the UI thread.
	 */
	public void alertDialogWithClose(final Context context, final int msgId) {
		Runnable show = new Runnable() {
			public void run() {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
				alertDialog.setMessage(msgId);
				alertDialog.setPositiveButton(R.string.string_closedialog,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alertDialog.show();
			}
		};

		if (Looper.myLooper() == Looper.getMainLooper())
			show.run();
		else
			new Handler(Looper.getMainLooper()).post(show);
	}

	public void gotoLogin(Activity activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * Asks, then closes the tab screens and the calling one and stops the map manager.
	 */
	public void finishApp(final Activity activity) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setMessage(R.string.string_exitapp);
		alertDialog.setPositiveButton(R.string.string_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (popular != null)	popular.finish();
						if (find != null)		find.finish();
						if (local != null)		local.finish();
						if (community != null)	community.finish();
						if (mine != null)		mine.finish();
						popular = null;
						find = null;
						local = null;
						community = null;
						mine = null;

						activity.finish();
						activity.overridePendingTransition(0, 0);

						if (mBMapMan != null)
							mBMapMan.stop();
					}
				});
		alertDialog.setNegativeButton(R.string.string_no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.show();
	}

	/**
	 * The map marker of a company in the given category (0-5), its bottom centre on the point.
	 */
	public Drawable getMarker(LocalListFieldData item, MapView mapView, int category) {
		int resId;
		if (item.getSponspin() > 0) {
			int saletype = item.getSaletype();
			if (saletype >= 1 && saletype <= 4)
				resId = MARKER_SPON[category][saletype];
			else
				resId = MARKER_SPON[category][0];
		} else {
			resId = MARKER_NORMAL[category];
		}

		Drawable marker = mapView.getResources().getDrawable(resId);
		return boundCenterBottom(marker);
	}

	/**
	 * The pin-banner image of a company as its marker, or its normal marker while the image is not
	 * loaded.
	 */
	public Drawable getPbnMarker(LocalListFieldData item, MapView mapView) {
		Bitmap pbn = item.getPbnImg();
		if (pbn == null)
			pbn = item.getPbnSImg();
		if (pbn == null)
			return getMarker(item, mapView, item.getType() / 100);

		return boundCenterBottom(new BitmapDrawable(mapView.getResources(), pbn));
	}

	private static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	//================================================
	// Coupon download
	//================================================
	/**
	 * Asks, then stores coupon cpno in CP_INFO with its thumbnail in CACHE_DIR. A coupon already
	 * stored is refused.
	 */
	public void downloadCoupon(final Activity activity, final int cpno) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setMessage(R.string.string_askcpdown);
		alertDialog.setPositiveButton(R.string.string_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DbAdapter dbAdapter = new DbAdapter(activity);
						dbAdapter.open();
						boolean exist = dbAdapter.haveCpInfoCursorAt(cpno);
						dbAdapter.close();

						if (exist)
							alertDialogWithClose(activity, R.string.string_cpalreadyexist);
						else
							new DownloadCoupon(activity).execute(cpno);
					}
				});
		alertDialog.setNegativeButton(R.string.string_no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.show();
	}

	private class DownloadCoupon extends AsyncTask<Integer, Void, Boolean> {
		Activity mActivity;
		LoadingDialog mLoadingProgress = null;

		DownloadCoupon(Activity activity) {
			mActivity = activity;
		}

		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(mActivity);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			MyCpListFieldData m_data = getCouponDetail(params[0]);
			if (m_data == null)
				return false;

			// The thumbnail is kept under the last segment of its path, where CouponActivity reads it.
			if (!m_data.getThumb().equals("")) {
				Bitmap thumb = downloadImage(m_data.getThumb());
				if (thumb != null) {
					String filename = m_data.getThumb().substring(m_data.getThumb().lastIndexOf("/") + 1);
					try {
						FileOutputStream out = new FileOutputStream(CACHE_DIR + filename);
						thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					thumb.recycle();
				}
			}

			DbAdapter dbAdapter = new DbAdapter(mActivity);
			dbAdapter.open();
			boolean bRet = dbAdapter.updateCpInfo(m_data);
			dbAdapter.close();
			return bRet;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mLoadingProgress != null) {
				if (mLoadingProgress.isShowing())
					mLoadingProgress.dismiss();
			}

			if (result)
				alertDialogWithClose(mActivity, R.string.string_cpdownsuccessful);
			else
				alertDialogWithClose(mActivity, R.string.string_cpdownfailed);
		}
	}

	/**
	 * Body cpno=N. Reply, one coupon:
	 * <itemlist><cpno/><companyno/><company/><addr1/><addr2/><phone/><content/><cptype/>
	 * <usetime/><caution/><cpserno/><thumb/><qrcode/></itemlist>
	 * cpno, companyno and cptype are numbers, usetime is the expiry in unix seconds, thumb an image
	 * path. Null when the request or the reply fails, or the reply is not coupon cpno.
	 */
	private MyCpListFieldData getCouponDetail(int cpno) {
		MyCpListFieldData m_data = new MyCpListFieldData();
		m_data.setCpNo(-1);
		String mode = "";

		HttpURLConnection httpURLCon = null;
		try {
			URL url = new URL(XML_COUPONDETAIL_URL);
			httpURLCon = (HttpURLConnection)url.openConnection();
			httpURLCon.setDefaultUseCaches(false);
			httpURLCon.setDoInput(true);
			httpURLCon.setDoOutput(true);
			httpURLCon.setRequestMethod("GET");
			httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");

			StringBuffer sb = new StringBuffer();
			sb.append("cpno").append("=").append(cpno);

			PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
			pw.write(sb.toString());
			pw.flush();
			pw.close();

			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			InputStream is = httpURLCon.getInputStream();
			parser.setInput(is, "UTF-8");

			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
					case XmlPullParser.START_TAG:
						mode = parser.getName();
						break;
					case XmlPullParser.TEXT:
						String text = parser.getText();
						if (mode.equals("cpno")) {
							m_data.setCpNo(Integer.parseInt(text));
						} else if (mode.equals("companyno")) {
							m_data.setCompanyNo(Integer.parseInt(text));
						} else if (mode.equals("company")) {
							m_data.setCompany(text);
						} else if (mode.equals("addr1")) {
							m_data.setAddress1(text);
						} else if (mode.equals("addr2")) {
							m_data.setAddress2(text);
						} else if (mode.equals("phone")) {
							m_data.setPhone(text);
						} else if (mode.equals("content")) {
							m_data.setContent(text);
						} else if (mode.equals("cptype")) {
							m_data.setCpType(Integer.parseInt(text));
						} else if (mode.equals("usetime")) {
							m_data.setUseTime(text);
						} else if (mode.equals("caution")) {
							m_data.setCaution(text);
						} else if (mode.equals("cpserno")) {
							m_data.setCpSerNo(text);
						} else if (mode.equals("thumb")) {
							m_data.setThumb(text);
						} else if (mode.equals("qrcode")) {
							m_data.setQrCode(text);
						}
						break;
					case XmlPullParser.END_TAG:
						mode = "";
						break;
				}
				parserEvent = parser.next();
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (httpURLCon != null)
				httpURLCon.disconnect();
		}

		if (m_data.getCpNo() != cpno)
			return null;
		return m_data;
	}

	//================================================
	// Offline queues
	//================================================
	/**
	 * Sends the stamp checks queued while offline (pref checkedstampcnt, "companyno:" once per
	 * stamp, see MineActivity) as one stamp_reserve per company with cnt = its stamps. Sent ones
	 * leave the queue. True when any were sent.
	 */
	public boolean checkOfflineStamp() {
		SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", MODE_PRIVATE);
		String checkedstampcnt = pref.getString("checkedstampcnt", "");
		if (checkedstampcnt.equals(""))
			return false;

		Map<String, Integer> stamps = new LinkedHashMap<String, Integer>();
		for (String companyno : checkedstampcnt.split(":")) {
			if (companyno.equals(""))
				continue;
			Integer cnt = stamps.get(companyno);
			stamps.put(companyno, cnt == null ? 1 : cnt + 1);
		}

		boolean bSent = false;
		String left = "";
		for (Map.Entry<String, Integer> entry : stamps.entrySet()) {
			StringBuffer sb = new StringBuffer();
			sb.append("mT").append("=").append("stamp_reserve").append("&");
			sb.append("uno").append("=").append(uno).append("&");
			sb.append("companyno").append("=").append(entry.getKey()).append("&");
			sb.append("cnt").append("=").append(entry.getValue());

			if (sendUpMsg(sb.toString()).equals("SUCCESS")) {
				bSent = true;
			} else {
				for (int j = 0; j < entry.getValue(); j++)
					left += entry.getKey() + ":";
			}
		}

		SharedPreferences.Editor editor = pref.edit();
		editor.putString("checkedstampcnt", left);
		editor.commit();
		return bSent;
	}

	/**
	 * Sends the coupon uses queued while offline or unanswered (pref offline_cp, "12:15", see
	 * CouponActivity) as coupon_reserve, one per coupon. Sent ones leave the queue.
	 */
	public void checkOfflineCoupon() {
		SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", MODE_PRIVATE);
		String cpnos = pref.getString("offline_cp", "");
		if (cpnos.equals(""))
			return;

		int cpuno = -1;
		if (checkLogin())
			cpuno = uno;

		String left = "";
		for (String cpno : cpnos.split(":")) {
			if (cpno.equals(""))
				continue;

			StringBuffer sb = new StringBuffer();
			sb.append("mT").append("=").append("coupon_reserve").append("&");
			sb.append("uno").append("=").append(cpuno).append("&");
			sb.append("cpno").append("=").append(cpno);

			if (!sendUpMsg(sb.toString()).startsWith("SUCCESS")) {
				if (left.equals(""))
					left = cpno;
				else
					left = left + ":" + cpno;
			}
		}

		SharedPreferences.Editor editor = pref.edit();
		editor.putString("offline_cp", left);
		editor.commit();
	}

	/**
	 * Posts a form body to XML_UPMSG_URL and returns the reply text, "" on failure.
	 */
	private String sendUpMsg(String body) {
		StringBuffer buff = new StringBuffer();
		HttpURLConnection httpURLCon = null;
		try {
			URL url = new URL(XML_UPMSG_URL);
			httpURLCon = (HttpURLConnection)url.openConnection();
			httpURLCon.setDefaultUseCaches(false);
			httpURLCon.setDoInput(true);
			httpURLCon.setDoOutput(true);
			httpURLCon.setRequestMethod("GET");
			httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");

			PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
			pw.write(body);
			pw.flush();
			pw.close();

			httpURLCon.getResponseCode();

			BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "UTF-8"));
			String line = null;
			while ((line = bf.readLine()) != null) {
				buff.append(line);
			}
			bf.close();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (httpURLCon != null)
				httpURLCon.disconnect();
		}
		return buff.toString();
	}

	/**
	 * Handed to BMapManager.init by every map screen and KakuService. The map SDK's stand-in
	 * reports nothing to it.
	 */
	public static class MyGeneralListener implements MKGeneralListener {
	}
}
