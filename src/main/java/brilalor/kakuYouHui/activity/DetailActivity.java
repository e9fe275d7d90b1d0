/*
 * Shows one company. LoadingCompanyDetail runs getCompanyDetail off the UI thread, which posts the
 * request and parses the XML reply into m_data, its coupon, stamp and review lists and the shared
 * global.com_photolist, then downloads the thumbnail and reviewer pictures; ShowCompanyDetail then
 * fills the views. The photo thumbnails follow in a chain of LoadingCompanyPhoto tasks, one per
 * photo, which photoChain stops when a newer load starts. onNewIntent can reload the same screen
 * for another company. Button taps go through onClick, which does nothing until m_data is loaded,
 * and server actions go through LoadingUpMsg.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.db.DbAdapter;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;
import brilalor.kakuYouHui.list.CompanyFieldData;
import brilalor.kakuYouHui.list.CompanyPhotoData;
import brilalor.kakuYouHui.list.MyStampListFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The company detail: loads one company (XML_COMPANYDETAIL_URL) and shows it with its photos,
 * brief info, stamps, coupons and latest reviews, and leads on to the menu, map, photos, reviews,
 * dialer and share screens. Favourite, good and stamp download go through XML_UPMSG_URL.
 */
public class DetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Tag names in the detail XML reply, matched against mode.
	 */
	private static final String COMPANYNO = "companyno";
	private static final String COMPANY = "company";
	private static final String THUMB = "thumb";
	private static final String TYPE = "type";
	private static final String PHONE = "phone";
	private static final String ADDRESS1 = "address1";
	private static final String ADDRESS2 = "address2";
	private static final String GOODER = "gooder";
	private static final String GOODYN = "goodyn";
	private static final String INVESTOR = "investor";
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";
	private static final String COMPANYINTRO = "companyintro";
	private static final String COMPANYOTHERINFO = "companyotherinfo";
	private static final String DISTANCE = "distance";
	private static final String STAR = "star";
	private static final String TYPICALMENU = "typicalmenu";
	private static final String WORKTIME = "worktime";
	private static final String RESTTIME = "resttime";
	private static final String POSITION = "position";
	private static final String PARKING = "parking";
	private static final String SEAT = "seat";
	private static final String NOTICE = "notice";
	private static final String FACILITY = "facility";
	private static final String PHOTOIMG = "photoimg";
	private static final String PHOTOSIMG = "photosimg";
	private static final String PHOTONAME = "photoname";
	private static final String CPNO = "cpno";
	private static final String CONTENT = "content";
	private static final String USETIME = "usetime";
	private static final String CAUTION = "caution";
	private static final String STNO = "stno";
	private static final String STCONTENT = "stcontent";
	private static final String STCNT = "stcnt";
	private static final String STCAUTION = "stcaution";
	private static final String COMMIDX = "commidx";
	private static final String COMMTITLE = "commtitle";
	private static final String COMMTYPE = "commtype";
	private static final String COMMUNAME = "communame";
	private static final String COMMIMGURL = "commimgurl";
	private static final String COMMAVGCONPRICE = "commavgconprice";
	private static final String COMMPHONETYPE = "commphonetype";
	/**
	 * Value of mode while no tag is open; it matches no field name.
	 */
	private static final String NONE = "none";

	/**
	 * Label for the typical-menu row, indexed by the category (type / 100); a category of 6 or
	 * more would be outside the table.
	 */
	private static final int[] TYPICALMENU_LABEL = {
		R.string.string_typicalmenu_rest, R.string.string_typicalmenu_enter, R.string.string_typicalmenu_buty,
		R.string.string_typicalmenu_life, R.string.string_typicalmenu_educ, R.string.string_typicalmenu_shop
	};

	GlobalState global;
	LoadingDialog mLoadingProgress;

	/**
	 * Company number from the intent; 0 when the extra is missing.
	 */
	int selectedCompanyNo = 0;
	/**
	 * Loaded company; null before the first load ends, after a failed one and during a reload,
	 * which onClick checks.
	 */
	CompanyFieldData m_data = null;

	/**
	 * Name of the XML start tag whose text is being read.
	 */
	private String mode;
	/**
	 * Index into global.com_photolist of the photo the current LoadingCompanyPhoto task handles.
	 */
	int photoLoadingCnt = 0;
	/** Counts the loads; a photo task of an earlier load (before onNewIntent) shows nothing. */
	int photoChain = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);

		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(DetailActivity.this));

		global = (GlobalState)getApplication();

		// Read here and again in onNewIntent, so the same screen can show another company.
		selectedCompanyNo = getIntent().getIntExtra("companyno", 0);

		// All these buttons share onClick, which switches on the view id.
		findViewById(R.id.btnShowMode).setOnClickListener(this);
		findViewById(R.id.txtPosition).setOnClickListener(this);
		findViewById(R.id.btnFavor).setOnClickListener(this);
		findViewById(R.id.btnCall).setOnClickListener(this);
		findViewById(R.id.btnMenu).setOnClickListener(this);
		findViewById(R.id.btnGood).setOnClickListener(this);
		findViewById(R.id.btnShare).setOnClickListener(this);
		findViewById(R.id.btnShowMoreReview).setOnClickListener(this);
		findViewById(R.id.btnWrite).setOnClickListener(this);

		// Reset so no leftover tag name matches a field.
		mode = NONE;
		new LoadingCompanyDetail().execute();
	}

	/**
	 * The starters bring an open detail screen to the front (REORDER_TO_FRONT), so another company
	 * arrives here and is loaded in place of the shown one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so a later getIntent returns this one instead of the first.
		setIntent(intent);
		int companyno = intent.getIntExtra("companyno", 0);
		// Reloads for another company, and also for the same company when the last load failed and
		// left m_data null.
		if (companyno != selectedCompanyNo || m_data == null) {
			selectedCompanyNo = companyno;
			new LoadingCompanyDetail().execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);
	}

	/**
	 * Sends uno, companyno and the stored position, then parses the XML reply into m_data and
	 * global.com_photolist and downloads the thumbnail and the reviewers' pictures. Runs off the UI
	 * thread. False on any parse error.
	 */
	private boolean getCompanyDetail() throws IOException {
		// The last position is stored as ints scaled by 1E6, with fixed defaults when none is
		// stored.
		SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", MODE_PRIVATE);
		int lat_temp = pref.getInt("latitude", 24510000);
		int lon_temp = pref.getInt("longitude", 130680000);

		URL url = new URL(GlobalState.XML_COMPANYDETAIL_URL);
		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");
		httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");

		StringBuffer sb = new StringBuffer();
		sb.append("uno").append("=").append(GlobalState.uno).append("&");
		sb.append("companyno").append("=").append(selectedCompanyNo).append("&");
		// Divided back to decimal degrees, for example a stored 31230000 becomes 31.23.
		sb.append("mineLatitude").append("=").append(lat_temp / 1E6).append("&");
		sb.append("mineLongitude").append("=").append(lon_temp / 1E6);

		PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();
		// The writer is closed before reading because the body is complete.
		pw.close();

		int photocnt = 0;
		CompanyPhotoData m_photoData = null;
		CompanyFieldData.ComCouponList m_cpData = null;
		CompanyFieldData.ComStampList m_stData = null;
		CompanyFieldData.ComReplyList m_replyData = null;
		// com_photolist is shared through GlobalState, so photos of the company shown before go.
		global.com_photolist.clear();
		// Cleared so a reply without an itemlist element is reported as a failure below.
		m_data = null;

		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(httpURLCon.getInputStream(), null);

			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
					case XmlPullParser.START_TAG:
						// mode holds the tag name until its END_TAG, so the next TEXT event knows
						// which field it fills.
						mode = parser.getName();
						if (mode.equals("itemlist")) {
							// An itemlist start tag starts a fresh company and its empty coupon,
							// stamp and review lists.
							m_data = new CompanyFieldData(this);
						} else if (mode.equals("item_pt")) {
							m_photoData = m_data.newPhotoData();
							// The photo number is its index in com_photolist, as PhotoActivity reads it.
							m_photoData.setPhotoNo(photocnt);
						} else if (mode.equals("item_cp")) {
							// Coupon, stamp and review entries are created at their start tags and
							// filled by the following TEXT events.
							m_cpData = m_data.newCpData();
						} else if (mode.equals("item_st")) {
							m_stData = m_data.newStampData();
						} else if (mode.equals("item_reply")) {
							m_replyData = m_data.newReplyData();
						}
						break;
					case XmlPullParser.TEXT:
						String text = parser.getText();
						// Integer.parseInt and Double.parseDouble throw on bad text, which the
						// catch turns into a failed load.
						if (mode.equals(COMPANYNO)) {
							m_data.setCompanyNo(Integer.parseInt(text));
						} else if (mode.equals(COMPANY)) {
							m_data.setCompany(text);
						} else if (mode.equals(THUMB)) {
							m_data.setThumbName(text);
						} else if (mode.equals(TYPE)) {
							m_data.setType(Integer.parseInt(text));
						} else if (mode.equals(PHONE)) {
							m_data.setPhone(text);
						} else if (mode.equals(ADDRESS1)) {
							m_data.setAddress1(text);
						} else if (mode.equals(ADDRESS2)) {
							m_data.setAddress2(text);
						} else if (mode.equals(GOODER)) {
							m_data.setGooder(Integer.parseInt(text));
						} else if (mode.equals(GOODYN)) {
							m_data.setGoodYN(Integer.parseInt(text));
						} else if (mode.equals(INVESTOR)) {
							m_data.setInvestor(Integer.parseInt(text));
						} else if (mode.equals(LATITUDE)) {
							m_data.setLatitude(Double.parseDouble(text));
						} else if (mode.equals(LONGITUDE)) {
							m_data.setLongitude(Double.parseDouble(text));
						} else if (mode.equals(COMPANYINTRO)) {
							m_data.setCompanyIntro(text);
						} else if (mode.equals(COMPANYOTHERINFO)) {
							m_data.setCompanyOtherInfo(text);
						} else if (mode.equals(DISTANCE)) {
							m_data.setDistance(text);
						} else if (mode.equals(STAR)) {
							m_data.setStar(Integer.parseInt(text));
						} else if (mode.equals(TYPICALMENU)) {
							m_data.getCompanyBriefInfo().setTypicalMenu(text);
						} else if (mode.equals(WORKTIME)) {
							m_data.getCompanyBriefInfo().setWorkTime(text);
						} else if (mode.equals(RESTTIME)) {
							m_data.getCompanyBriefInfo().setRestTime(text);
						} else if (mode.equals(POSITION)) {
							m_data.getCompanyBriefInfo().setPosition(text);
						} else if (mode.equals(PARKING)) {
							m_data.getCompanyBriefInfo().setParking(text);
						} else if (mode.equals(SEAT)) {
							m_data.getCompanyBriefInfo().setSeat(text);
						} else if (mode.equals(NOTICE)) {
							m_data.getCompanyBriefInfo().setNotice(text);
						} else if (mode.equals(FACILITY)) {
							m_data.getCompanyBriefInfo().setFacility(text);
						} else if (mode.equals(PHOTOIMG)) {
							m_photoData.setPhotoImg(text);
						} else if (mode.equals(PHOTOSIMG)) {
							m_photoData.setPhotoSImg(text);
						} else if (mode.equals(PHOTONAME)) {
							m_photoData.setPhotoName(text);
						} else if (mode.equals(CPNO)) {
							m_cpData.setCpNo(Integer.parseInt(text));
						} else if (mode.equals(CONTENT)) {
							m_cpData.setContent(text);
						} else if (mode.equals(USETIME)) {
							m_cpData.setUseTime(text);
						} else if (mode.equals(CAUTION)) {
							m_cpData.setCaution(text);
						} else if (mode.equals(STNO)) {
							m_stData.setStNo(Integer.parseInt(text));
						} else if (mode.equals(STCONTENT)) {
							m_stData.setStContent(text);
						} else if (mode.equals(STCNT)) {
							m_stData.setStCnt(Integer.parseInt(text));
						} else if (mode.equals(STCAUTION)) {
							m_stData.setStCaution(text);
						} else if (mode.equals(COMMIDX)) {
							m_replyData.setCommIdx(Integer.parseInt(text));
						} else if (mode.equals(COMMTITLE)) {
							m_replyData.setCommTitle(text);
						} else if (mode.equals(COMMTYPE)) {
							m_replyData.setCommType(Integer.parseInt(text));
						} else if (mode.equals(COMMUNAME)) {
							m_replyData.setCommUname(text);
						} else if (mode.equals(COMMIMGURL)) {
							m_replyData.setCommImgUrl(text);
						} else if (mode.equals(COMMAVGCONPRICE)) {
							m_replyData.SetCommAvgConprice(text);
						} else if (mode.equals(COMMPHONETYPE)) {
							m_replyData.SetCommPhoneType(text);
						}
						break;
					case XmlPullParser.END_TAG:
						mode = NONE;
						// Each entry joins its list at its closing tag, after all its fields are set.
						if (parser.getName().equals("item_pt")) {
							photocnt++;
							global.com_photolist.add(m_photoData);
						} else if (parser.getName().equals("item_cp")) {
							m_data.getCpList().add(m_cpData);
						} else if (parser.getName().equals("item_st")) {
							m_data.getStampList().add(m_stData);
						} else if (parser.getName().equals("item_reply")) {
							m_data.getReplyList().add(m_replyData);
						}
						break;
					default:
						break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			httpURLCon.disconnect();
		}

		// A reply without itemlist parses cleanly but has no company, so it counts as a failure.
		if (m_data == null)
			return false;

		// Pictures are downloaded here, before ShowCompanyDetail, so they are ready when the rows
		// are built; a failed download leaves the field null and a placeholder is shown.
		if (!m_data.getThumbName().equals("")) {
			Bitmap bitmap = GlobalState.downloadImage(m_data.getThumbName());
			if (bitmap != null)
				m_data.setThumb(bitmap);
		}
		for (CompanyFieldData.ComReplyList reply : m_data.getReplyList()) {
			if (!reply.getCommImgUrl().equals("")) {
				// Reviewer pictures are fetched from the stored URL with "_" appended.
				Bitmap bitmap = GlobalState.downloadImage(reply.getCommImgUrl() + "_");
				if (bitmap != null)
					reply.setBitmap(bitmap);
			}
		}

		return true;
	}

	/**
	 * Call only on the UI thread after a successful load.
	 */
	private void ShowCompanyDetail() {
		// The type packs category and subcategory, for example 305 gives cate 3 and subcate 5,
		// which index the type label table.
		int cate = m_data.getType() / 100;
		int subcate = m_data.getType() % 100;

		((TextView)findViewById(R.id.txtCompany)).setText(m_data.getCompany());
		((TextView)findViewById(R.id.txtCpType)).setText(getResources().getString(GlobalState.CPN_TYPE_STRLIST[cate][subcate]));
		((TextView)findViewById(R.id.txtAddress1)).setText(m_data.getAddress1());
		((TextView)findViewById(R.id.txtAddress2)).setText(m_data.getAddress2());
		((RatingBar)findViewById(R.id.ratingBar)).setProgress(m_data.getStar());
		((TextView)findViewById(R.id.txtGood)).setText(m_data.getGooder() + "");
		((TextView)findViewById(R.id.txtInvitor)).setText(m_data.getInvestor() + "");
		// A company the user has already recommended shows the finished good button.
		if (m_data.getGoodYN() == 1)
			findViewById(R.id.btnGood).setBackgroundResource(R.drawable.btn_good_finish);

		if (m_data.getThumb() != null)
			findViewById(R.id.layoutImage).setBackgroundDrawable(new BitmapDrawable(getResources(), m_data.getThumb()));
		else
			findViewById(R.id.layoutImage).setBackgroundResource(R.drawable.list_bg_pic);

		((TextView)findViewById(R.id.txtCompanyIntroContent)).setText(m_data.getCompanyIntro());
		findViewById(R.id.CompanyIntroLayout).setVisibility(m_data.getCompanyIntro().equals("") ? View.GONE : View.VISIBLE);

		// The brief info: each label with its value, a row without a value hidden.
		CompanyFieldData.ComBriefInfo brief = m_data.getCompanyBriefInfo();
		((TextView)findViewById(R.id.txtTypicalMenu)).setText(TYPICALMENU_LABEL[cate]);
		// True when any brief row has a value; all rows empty hides the whole block.
		boolean bBrief = false;
		bBrief |= showBrief(R.id.txtTypicalMenu, R.id.txtTypicalMenuContent, brief.getTypicalMenu());
		bBrief |= showBrief(R.id.txtWorkTime, R.id.txtWorkTimeContent, brief.getWorkTime());
		bBrief |= showBrief(R.id.txtRestTime, R.id.txtRestTimeContent, brief.getRestTime());
		bBrief |= showBrief(R.id.txtPosition, R.id.txtPositionContent, brief.getPosition());
		bBrief |= showBrief(R.id.txtParking, R.id.txtParkingContent, brief.getParking());
		bBrief |= showBrief(R.id.txtSeat, R.id.txtSeatContent, brief.getSeat());
		bBrief |= showBrief(R.id.txtNotice, R.id.txtNoticeContent, brief.getNotice());
		bBrief |= showBrief(R.id.txtFacility, R.id.txtFacilityContent, brief.getFacility());
		findViewById(R.id.CompanyBriefInfoLayout).setVisibility(bBrief ? View.VISIBLE : View.GONE);

		((TextView)findViewById(R.id.txtCompanyOtherInfoContent)).setText(m_data.getCompanyOtherInfo());
		findViewById(R.id.CompanyOtherInfoLayout).setVisibility(m_data.getCompanyOtherInfo().equals("") ? View.GONE : View.VISIBLE);

		LayoutInflater inflater = getLayoutInflater();

		// Stamps: the content, and in the dropdown the count, the condition and the download.
		LinearLayout stampList = (LinearLayout)findViewById(R.id.StampList);
		// Rows are removed first because a reload through onNewIntent refills the same lists.
		stampList.removeAllViews();
		for (CompanyFieldData.ComStampList stamp : m_data.getStampList()) {
			View row = inflater.inflate(R.layout.row_stampdetaillist, stampList, false);
			((TextView)row.findViewById(R.id.txtCouponContent)).setText(stamp.getStContent());
			((TextView)row.findViewById(R.id.txtStCnt)).setText(getResources().getString(R.string.string_stamp) + " " + stamp.getStCnt() + " " + getResources().getString(R.string.string_ge));
			((TextView)row.findViewById(R.id.txtStCaution)).setText(stamp.getStCaution());
			// The dropdown starts in whatever visibility the row layout gives it; the arrow
			// toggles it.
			setDropdown(row);
			// The stamp itself is the tag, so onStampDown gets its number and texts without a
			// lookup.
			row.findViewById(R.id.dropdownStampDownBtn).setTag(stamp);
			row.findViewById(R.id.dropdownStampDownBtn).setOnClickListener(onStampDown);
			stampList.addView(row);
		}
		findViewById(R.id.CompanyStampListLayout).setVisibility(m_data.getStampList().size() > 0 ? View.VISIBLE : View.GONE);

		// Coupons: the content, and in the dropdown the use time, the caution and the download.
		LinearLayout couponList = (LinearLayout)findViewById(R.id.CouponsList);
		couponList.removeAllViews();
		for (CompanyFieldData.ComCouponList coupon : m_data.getCpList()) {
			View row = inflater.inflate(R.layout.row_cpdetaillist, couponList, false);
			((TextView)row.findViewById(R.id.txtCouponContent)).setText(coupon.getContent());
			((TextView)row.findViewById(R.id.dropdownUseTimeTxt)).setText(MakeUseTime(coupon.getUseTime()));
			((TextView)row.findViewById(R.id.dropdownCautionTxt)).setText(coupon.getCaution());
			setDropdown(row);
			// The coupon number is the tag that onCouponDown passes on.
			row.findViewById(R.id.dropdownCouponDownBtn).setTag(new Integer(coupon.getCpNo()));
			row.findViewById(R.id.dropdownCouponDownBtn).setOnClickListener(onCouponDown);
			couponList.addView(row);
		}
		findViewById(R.id.CompanyCpListLayout).setVisibility(m_data.getCpList().size() > 0 ? View.VISIBLE : View.GONE);

		// The latest reviews; a row opens the review.
		LinearLayout reviewList = (LinearLayout)findViewById(R.id.ReviewList);
		reviewList.removeAllViews();
		for (CompanyFieldData.ComReplyList reply : m_data.getReplyList()) {
			View row = inflater.inflate(R.layout.row_reviewdetaillist, reviewList, false);
			ImageView imgReviewCate = (ImageView)row.findViewById(R.id.imgReviewCate);
			// Review type 0 and 1 get their own icons; any other value gets the third.
			if (reply.getCommType() == 0)
				imgReviewCate.setBackgroundResource(R.drawable.icon_review);
			else if (reply.getCommType() == 1)
				imgReviewCate.setBackgroundResource(R.drawable.icon_question);
			else
				imgReviewCate.setBackgroundResource(R.drawable.icon_chatter);
			if (reply.getBitmap() != null)
				((ImageView)row.findViewById(R.id.imgThumb)).setImageBitmap(reply.getBitmap());
			else
				((ImageView)row.findViewById(R.id.imgThumb)).setImageResource(R.drawable.list_bg_pic);
			((TextView)row.findViewById(R.id.txtName)).setText(reply.getCommUname());
			((TextView)row.findViewById(R.id.txtReviewContent)).setText(reply.getCommTitle());
			((TextView)row.findViewById(R.id.txtMoneyPerPerson)).setText(reply.getCommAvgConprice());
			// The review is the tag that onReviewClick opens.
			row.setTag(reply);
			row.setOnClickListener(onReviewClick);
			reviewList.addView(row);
		}
	}

	/**
	 * Shows the label and its value, or hides both when there is no value. True when shown.
	 */
	private boolean showBrief(int labelId, int contentId, String content) {
		// An empty value hides both label and value; the text is set either way.
		int visibility = content.equals("") ? View.GONE : View.VISIBLE;
		((TextView)findViewById(contentId)).setText(content);
		findViewById(labelId).setVisibility(visibility);
		findViewById(contentId).setVisibility(visibility);
		return visibility == View.VISIBLE;
	}

	/**
	 * The row's arrow opens and closes its dropdown.
	 */
	private void setDropdown(final View row) {
		row.findViewById(R.id.btnDropdown).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				View dropdown = row.findViewById(R.id.dropdownLayout);
				// Each tap flips the dropdown and swaps the arrow picture to match.
				if (dropdown.getVisibility() == View.VISIBLE) {
					dropdown.setVisibility(View.GONE);
					v.setBackgroundResource(R.drawable.list_btn_dropdown_open);
				} else {
					dropdown.setVisibility(View.VISIBLE);
					v.setBackgroundResource(R.drawable.list_btn_dropdown_close);
				}
			}
		});
	}

	/**
	 * usetime is the expiry in unix seconds, shown as in the coupon lists.
	 */
	String MakeUseTime(String format) {
		long timestamp = 0;
		try {
			// Text that is not a whole number is shown unchanged.
			timestamp = Long.parseLong(format);
		} catch (Exception e) {
			return format;
		}
		// Seconds are turned into milliseconds for Date.
		Date time = new Date(timestamp * 1000);

		// Date counts years from 1900 and months from 0, hence the corrections.
		int year = time.getYear() + 1900;
		int month = time.getMonth() + 1;
		int day = time.getDate();

		return getResources().getString(R.string.string_until) + year + getResources().getString(R.string.string_year) + month + getResources().getString(R.string.string_month) + day + getResources().getString(R.string.string_date);
	}

	@Override
	public void onClick(View v) {
		// Nothing to act on until the company has loaded.
		if (m_data == null)
			return;

		Intent intent;
		switch (v.getId()) {
			// Both the map button and the position label open the map with the company's name,
			// address, category and coordinates.
			case R.id.btnShowMode:
			case R.id.txtPosition:
				intent = new Intent(this, DetailMapActivity.class);
				intent.putExtra("companyname", m_data.getCompany());
				intent.putExtra("address", m_data.getAddress1() + " " + m_data.getAddress2());
				intent.putExtra("position", m_data.getCompanyBriefInfo().getPosition());
				intent.putExtra("cate", m_data.getType() / 100);
				intent.putExtra("subcate", m_data.getType() % 100);
				intent.putExtra("latitude", m_data.getLatitude());
				intent.putExtra("longitude", m_data.getLongitude());
				intent.putExtra("distance", m_data.getDistance());
				startActivity(intent);
				overridePendingTransition(0, 0);
				break;
			case R.id.btnMenu:
				intent = new Intent(this, MenuActivity.class);
				intent.putExtra("companyno", m_data.getCompanyNo());
				intent.putExtra("companyname", m_data.getCompany());
				startActivity(intent);
				overridePendingTransition(0, 0);
				break;
			case R.id.btnCall:
				// No dial screen opens when the company has no phone number.
				if (!m_data.getPhone().equals("")) {
					intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + m_data.getPhone()));
					startActivity(intent);
				}
				break;
			case R.id.btnFavor:
				// The favourite, good, share and write actions need a login; without one the user
				// is sent to gotoLogin and nothing else happens.
				if (!GlobalState.checkLogin()) {
					global.gotoLogin(this);
					break;
				}
				new LoadingUpMsg("company_favor", 0).execute();
				break;
			case R.id.btnGood:
				if (!GlobalState.checkLogin()) {
					global.gotoLogin(this);
					break;
				}
				// A company already recommended gets a message and no request.
				if (m_data.getGoodYN() == 1)
					global.alertDialogWithClose(this, R.string.string_alreadyrecommended);
				else
					new LoadingUpMsg("company_good", 0).execute();
				break;
			case R.id.btnShare:
				if (!GlobalState.checkLogin()) {
					global.gotoLogin(this);
					break;
				}
				intent = new Intent(this, SelFriendListActivity.class);
				// The shared text is the share prefix followed by name, addresses and phone,
				// joined by spaces.
				intent.putExtra("content", getResources().getString(R.string.string_sharecontent) + m_data.getCompany() + " " + m_data.getAddress1() + " " + m_data.getAddress2() + " " + m_data.getPhone());
				startActivity(intent);
				overridePendingTransition(0, 0);
				break;
			case R.id.btnShowMoreReview:
				intent = new Intent(this, ReviewListActivity.class);
				// showmode 1 asks the review list for this company's reviews.
				intent.putExtra("showmode", 1);
				intent.putExtra("companyno", m_data.getCompanyNo());
				intent.putExtra("companyname", m_data.getCompany());
				startActivity(intent);
				overridePendingTransition(0, 0);
				break;
			case R.id.btnWrite:
				if (!GlobalState.checkLogin()) {
					global.gotoLogin(this);
					break;
				}
				intent = new Intent(this, ReviewWriteActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("cno", m_data.getCompanyNo());
				intent.putExtra("cname", m_data.getCompany());
				intent.putExtra("shop", true);
				intent.putExtra("ismodify", false);
				startActivity(intent);
				overridePendingTransition(0, 0);
				break;
		}
	}

	View.OnClickListener onCouponDown = new View.OnClickListener() {
		public void onClick(View v) {
			// The tag holds the coupon number set in ShowCompanyDetail.
			global.downloadCoupon(DetailActivity.this, ((Integer)v.getTag()).intValue());
		}
	};

	View.OnClickListener onReviewClick = new View.OnClickListener() {
		public void onClick(View v) {
			CompanyFieldData.ComReplyList reply = (CompanyFieldData.ComReplyList)v.getTag();
			Intent intent = new Intent(DetailActivity.this, ReviewDetailActivity.class);
			// The review number, writer name and type tell the review screen which review to show.
			intent.putExtra("reviewno", reply.getCommIdx());
			intent.putExtra("uname", reply.getCommUname());
			intent.putExtra("reviewtype", reply.getCommType());
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	};

	/**
	 * Asks, refuses a stamp already kept, then fetches the stamp's QR code from the server and keeps
	 * the stamp in STAMP_INFO, where MineActivity's stamp tab lists it.
	 */
	View.OnClickListener onStampDown = new View.OnClickListener() {
		public void onClick(View v) {
			final CompanyFieldData.ComStampList stamp = (CompanyFieldData.ComStampList)v.getTag();
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(DetailActivity.this);
			alertDialog.setMessage(R.string.string_doyouwantdownloadstamp);
			alertDialog.setPositiveButton(R.string.string_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A reload may have cleared m_data while the dialog was open; then nothing
						// happens.
						if (m_data == null)
							return;
						DbAdapter dbAdapter = new DbAdapter(DetailActivity.this);
						dbAdapter.open();
						// The local database is checked first, so a stamp already kept is never
						// downloaded again.
						boolean exist = dbAdapter.haveStampInfoCursorAt(stamp.getStNo());
						dbAdapter.close();

						if (exist)
							global.alertDialogWithClose(DetailActivity.this, R.string.string_stampalreadyexist);
						else
							new LoadingUpMsg("stamp_down", stamp.getStNo()).execute();
					}
				});
			alertDialog.setNegativeButton(R.string.string_no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			alertDialog.show();
		}
	};

	private class LoadingCompanyDetail extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// Starting a new load invalidates every photo task of the previous load.
			photoChain++;
			mLoadingProgress = new LoadingDialog(DetailActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			boolean getCompanyDetailComp = false;
			try {
				getCompanyDetailComp = getCompanyDetail();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// An IOException or a false return both leave m_data null, so nothing is shown.
			if (!getCompanyDetailComp) {
				m_data = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			// Photos of the previous company are removed even when this load fails.
			LinearLayout photoList = (LinearLayout)findViewById(R.id.CompanyPhotoList);
			photoList.removeAllViews();
			if (m_data != null) {
				ShowCompanyDetail();
				if (global.com_photolist.size() > 0) {
					// The photo chain restarts at the first photo of the new list.
					photoLoadingCnt = 0;
					new LoadingCompanyPhoto().execute();
				}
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
	 * Each task loads and shows one photo thumbnail, then starts the next one.
	 */
	private class LoadingCompanyPhoto extends AsyncTask<Void, Void, Void> {
		/**
		 * Taken when the task is created; it no longer matches once another load has started.
		 */
		final int chain = photoChain;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				CompanyPhotoData photo = global.com_photolist.get(photoLoadingCnt);
				if (!photo.getPhotoSImg().equals("")) {
					Bitmap bitmap = GlobalState.downloadImage(photo.getPhotoSImg());
					if (bitmap != null)
						photo.setPhotoS(bitmap);
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			// A task from an older load, or one whose index is past the end of a list shrunk by a
			// reload, stops here without adding a view or starting the next task.
			if (chain != photoChain || photoLoadingCnt >= global.com_photolist.size())
				return;
			LinearLayout companyPhotolist = (LinearLayout)findViewById(R.id.CompanyPhotoList);
			ImageView photo = new ImageView(DetailActivity.this);
			// Each photo wraps its content with margins of 5, 5, 3 and 5 pixels (left, top, right,
			// bottom).
			LinearLayout.LayoutParams photoParam = new LinearLayout.LayoutParams(
							(ViewGroup.MarginLayoutParams)new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			photoParam.setMargins(5, 5, 3, 5);

			// Only a downloaded photo can be tapped; its tag is the photo number PhotoActivity
			// uses as the list index.
			if (global.com_photolist.get(photoLoadingCnt).getPhotoS() != null) {
				photo.setTag(new Integer(global.com_photolist.get(photoLoadingCnt).getPhotoNo()));
				photo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(DetailActivity.this, PhotoActivity.class);
						intent.putExtra("photono", ((Integer)v.getTag()).intValue());
						intent.putExtra("companyname", m_data.getCompany());
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						overridePendingTransition(0, 0);
					}
				});
				photo.setImageBitmap(global.com_photolist.get(photoLoadingCnt).getPhotoS());
			} else photo.setBackgroundResource(R.drawable.list_bg_pic);

			companyPhotolist.addView(photo, photoParam);

			// The next task starts only after this photo is shown, so photos appear in list order;
			// with 3 photos, indexes 0, 1 and 2 are loaded and the chain stops.
			if (photoLoadingCnt < global.com_photolist.size() - 1) {
				photoLoadingCnt++;
				new LoadingCompanyPhoto().execute();
			}
		}
	}

	/**
	 * One action on XML_UPMSG_URL: mT=<action>&uno&companyno (&stno for stamp_down). Replies:
	 * company_favor and company_good "SUCCESS" (good: "ALREADY" when recommended before);
	 * stamp_down "SUCCESS_" + the stamp's QR code.
	 */
	private class LoadingUpMsg extends AsyncTask<Void, Void, Void> {
		String action;
		int stno;
		String result = "";

		LoadingUpMsg(String action, int stno) {
			this.action = action;
			this.stno = stno;
		}

		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(DetailActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpURLConnection httpURLCon = null;
			try {
				URL url = new URL(GlobalState.XML_UPMSG_URL);
				httpURLCon = (HttpURLConnection) url.openConnection();
				httpURLCon.setDefaultUseCaches(false);
				httpURLCon.setDoInput(true);
				httpURLCon.setDoOutput(true);
				httpURLCon.setRequestMethod("GET");
				httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");

				StringBuffer sb = new StringBuffer();
				sb.append("mT").append("=").append(action).append("&");
				sb.append("uno").append("=").append(GlobalState.uno).append("&");
				// m_data is read off the UI thread here; onClick started this task only while
				// m_data was set.
				sb.append("companyno").append("=").append(m_data.getCompanyNo());
				// Only a stamp download carries the stamp number, for example
				// mT=stamp_down&uno=5&companyno=7&stno=3.
				if (action.equals("stamp_down"))
					sb.append("&").append("stno").append("=").append(stno);

				PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
				pw.write(sb.toString());
				pw.flush();
				pw.close();

				// Completes the request before the reply is read.
				httpURLCon.getResponseCode();
				StringBuffer buff = new StringBuffer();
				BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "UTF-8"));
				String line;
				while ((line = bf.readLine()) != null) {
					buff.append(line);
				}
				bf.close();
				result = buff.toString();
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				if (httpURLCon != null)
					httpURLCon.disconnect();
			}

			// A downloaded stamp is kept with the company it belongs to and its QR code.
			if (action.equals("stamp_down") && result.startsWith("SUCCESS_")) {
				// Only the stamp whose number was downloaded is saved.
				for (CompanyFieldData.ComStampList stamp : m_data.getStampList()) {
					if (stamp.getStNo() != stno)
						continue;
					// The local record combines the company's data, the stamp's texts and the QR
					// code that follows the "SUCCESS_" prefix of the reply.
					MyStampListFieldData st_data = new MyStampListFieldData();
					st_data.setCompanyNo(m_data.getCompanyNo());
					st_data.setCompany(m_data.getCompany());
					st_data.setAddress(m_data.getAddress1());
					st_data.setCpType(m_data.getType());
					st_data.setQRCode(result.substring("SUCCESS_".length()));
					st_data.setStNo(stamp.getStNo());
					st_data.setStContent(stamp.getStContent());
					st_data.setStCnt(stamp.getStCnt());
					st_data.setStCaution(stamp.getStCaution());

					DbAdapter dbAdapter = new DbAdapter(DetailActivity.this);
					dbAdapter.open();
					// When the database write fails, result is cleared so the failure dialog is
					// shown.
					if (!dbAdapter.updateStampInfo(st_data))
						result = "";
					dbAdapter.close();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();

			// A favourite reply other than SUCCESS shows nothing.
			if (action.equals("company_favor")) {
				if (result.equals("SUCCESS"))
					global.alertDialogWithClose(DetailActivity.this, R.string.strSuccessFavor);
			} else if (action.equals("company_good")) {
				if (result.equals("SUCCESS")) {
					// The count shown is raised locally by one instead of reloading the company.
					m_data.setGooder(m_data.getGooder() + 1);
					m_data.setGoodYN(1);
					((TextView)findViewById(R.id.txtGood)).setText(m_data.getGooder() + "");
					findViewById(R.id.btnGood).setBackgroundResource(R.drawable.btn_good_finish);
					global.alertDialogWithClose(DetailActivity.this, R.string.string_dorecommended);
				} else if (result.equals("ALREADY")) {
					m_data.setGoodYN(1);
					findViewById(R.id.btnGood).setBackgroundResource(R.drawable.btn_good_finish);
					global.alertDialogWithClose(DetailActivity.this, R.string.string_alreadyrecommended);
				}
			} else if (action.equals("stamp_down")) {
				// Success requires the "SUCCESS_" prefix that survived the database step.
				if (result.startsWith("SUCCESS_"))
					global.alertDialogWithClose(DetailActivity.this, R.string.string_stampdownloadsuccess);
				else
					global.alertDialogWithClose(DetailActivity.this, R.string.string_stampdownloadfail);
			}
		}

		@Override
		protected void onCancelled() {
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}

	/**
	 * Drops the loaded company so later taps find nothing to act on.
	 */
	public void removeVariables() {
		if (m_data != null)
			m_data = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;

		// Back always finishes this screen after dropping m_data; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			removeVariables();
			DetailActivity.this.finish();
			b = true;
		} else b = super.onKeyDown(keyCode, event);

		return b;
	}
}
