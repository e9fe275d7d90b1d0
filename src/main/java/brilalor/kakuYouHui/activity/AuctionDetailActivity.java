/*
 * Shows one auction and takes a bid on it. onCreate reads auctionno and starts
 * LoadingAuctionDetail, whose background step getAuctionDetail posts the request and fills m_data
 * and the shared global.auction_photolist from the XML reply. When m_data survives, onPostExecute
 * binds the button listeners, fills the views through ShowAuctionDetail and starts a chain of
 * LoadingAuctionPhoto tasks, one per photo. The bid listener validates the form and, after a yes,
 * LoadingDoEnter sends it to XML_UPMSG_URL. The mode field carries the name of the open XML tag
 * between parser events.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;
import brilalor.kakuYouHui.list.AuctionFieldData;
import brilalor.kakuYouHui.list.CompanyPhotoData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One auction: its details and photos, the bid with phone and QQ number, the result of an expired
 * auction, and its reviews. Started from the auction list with the int extra auctionno.
 */
public class AuctionDetailActivity extends Activity {
	/**
	 * Tag names in the detail XML reply, matched against mode.
	 */
	private static final String AUCTIONNO = "auctionno";
	private static final String AUCTIONNAME = "auctionname";
	private static final String REALPRICE = "realprice";
	private static final String PRICERANGE1 = "pricerange1";
	private static final String PRICERANGE2 = "pricerange2";
	private static final String REQSTAMP = "reqstamp";
	private static final String CONDITION = "condition";
	private static final String DURATION = "duration";
	private static final String LEFTTIME = "lefttime";
	private static final String GIVEAWAYCNT = "giveawaycnt";
	private static final String MEMBERCNT = "membercnt";
	private static final String AUCTIONDETAIL = "auctiondetail";
	private static final String NOTICETRANSPORT = "noticetransport";
	private static final String NOTICEOTHER = "noticeother";
	private static final String ENTERUNIT = "enterunit";
	private static final String ENTERMONEY = "entermoney";
	private static final String AUCTIONIMG = "auctionimg";
	private static final String TYPE = "type";
	private static final String MYPHONE = "myphone";
	private static final String MYQQNO = "myqqno";
	private static final String MYSTAMPCNT = "mystampcount";
	private static final String EXPIRED = "expired";
	private static final String AUCTIONPRICE = "auctionprice";
	/**
	 * Value of mode outside any tag; it equals no field name, so text between tags is ignored.
	 */
	private static final String NONE = "none";

	/**
	 * Photo fields, read only inside an item_pt element into the photo entry created at its start
	 * tag.
	 */
	private static final String PHOTOIMG = "photoimg";
	private static final String PHOTOSIMG = "photosimg";
	private static final String PHOTONAME = "photoname";

	GlobalState global;
	LoadingDialog mLoadingProgress;

	/**
	 * Auction number from the launching intent; 0 when the extra is missing.
	 */
	int selectedAuctionNo = 0;
	/**
	 * The loaded auction; stays null after a failed load, and the listeners that dereference it
	 * are bound only once it is set.
	 */
	AuctionFieldData m_data = null;

	/**
	 * Name of the XML start tag whose text the parser is reading.
	 */
	private String mode;
	/**
	 * Index into global.auction_photolist of the photo the current LoadingAuctionPhoto task
	 * handles.
	 */
	int photoLoadingCnt = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auctiondetail);

		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(AuctionDetailActivity.this));

		global = (GlobalState)getApplication();

		selectedAuctionNo = getIntent().getIntExtra("auctionno", 0);

		// Reset before loading so no leftover tag name can match a field.
		mode = NONE;
		new LoadingAuctionDetail().execute();
	}

	/**
	 * Sends uno and auctionno, then parses the reply into m_data and global.auction_photolist and
	 * downloads the thumbnail. Returns false on any parse error, a number that does not parse included.
	 */
	private boolean getAuctionDetail() throws IOException {
		URL url = new URL(GlobalState.XML_AUCTIONDETAIL_URL);
		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");
		httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");

		// Body, for example uno=5&auctionno=42.
		StringBuffer sb = new StringBuffer();
		sb.append("uno").append("=").append(GlobalState.uno).append("&");
		sb.append("auctionno").append("=").append(selectedAuctionNo);

		// The writer stays open through parsing and is closed in the finally block together with
		// the connection.
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();
		int photocnt = 0;
		CompanyPhotoData m_photoData = null;
		// The photo list lives in GlobalState, shared with other screens, so the previous
		// auction's photos are dropped first.
		if (global.auction_photolist.size() > 0)
			global.auction_photolist.clear();

		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(httpURLCon.getInputStream(), null);

			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
					case XmlPullParser.START_TAG:
						// mode keeps the tag name until the matching END_TAG, so the following
						// TEXT event knows which field it fills.
						mode = parser.getName();
						if (mode.equals("itemlist")) {
							// An itemlist start tag begins a fresh auction, replacing any earlier
							// m_data.
							m_data = new AuctionFieldData(this);
						} else if (mode.equals("item_pt")) {
							// A new photo entry numbered by its position; photocnt rises only when
							// the entry is added at </item_pt>, so the number equals its index in
							// the list.
							m_photoData = m_data.newPhotoData();
							m_photoData.setPhotoNo(photocnt);
						} else if (mode.equals("item_photolist")) {
							// Clearing again at item_photolist means only photos inside that block
							// stay in the list.
							if (global.auction_photolist.size() != 0)
								global.auction_photolist.clear();
						}
						break;
					case XmlPullParser.TEXT:
						// Each numeric field goes through Integer.parseInt, so text such as "12a"
						// throws, is caught below and makes the whole load fail.
						String text = parser.getText();
						if (mode.equals(AUCTIONNO)) {
							m_data.setauctionNo(Integer.parseInt(text));
						} else if (mode.equals(AUCTIONNAME)) {
							m_data.setauctionName(text);
						} else if (mode.equals(REALPRICE)) {
							m_data.setRealPrice(text);
						} else if (mode.equals(PRICERANGE1)) {
							m_data.setPriceRange1(Integer.parseInt(text));
						} else if (mode.equals(PRICERANGE2)) {
							m_data.setPriceRange2(Integer.parseInt(text));
						} else if (mode.equals(REQSTAMP)) {
							m_data.setReqStamp(Integer.parseInt(text));
						} else if (mode.equals(CONDITION)) {
							m_data.setCondition(Integer.parseInt(text));
						} else if (mode.equals(DURATION)) {
							m_data.setDuration(text);
						} else if (mode.equals(LEFTTIME)) {
							m_data.setLeftTime(text);
						} else if (mode.equals(GIVEAWAYCNT)) {
							m_data.setGiveawayCnt(Integer.parseInt(text));
						} else if (mode.equals(MEMBERCNT)) {
							m_data.setMemberCnt(Integer.parseInt(text));
						} else if (mode.equals(AUCTIONDETAIL)) {
							m_data.setauctionDetail(text);
						} else if (mode.equals(NOTICETRANSPORT)) {
							m_data.setNoticeTransport(text);
						} else if (mode.equals(NOTICEOTHER)) {
							m_data.setNoticeOther(text);
						} else if (mode.equals(ENTERUNIT)) {
							m_data.setEnterUnit(Integer.parseInt(text));
						} else if (mode.equals(ENTERMONEY)) {
							m_data.setEnterMoney(Integer.parseInt(text));
						} else if (mode.equals(AUCTIONIMG)) {
							m_data.setauctionImg(text);
						} else if (mode.equals(TYPE)) {
							m_data.setType(Integer.parseInt(text));
						} else if (mode.equals(MYPHONE)) {
							m_data.setMyPhone(text);
						} else if (mode.equals(MYQQNO)) {
							m_data.setMyQQNo(text);
						} else if (mode.equals(MYSTAMPCNT)) {
							m_data.setMyStampCnt(Integer.parseInt(text));
						} else if (mode.equals(EXPIRED)) {
							m_data.setExpired(Integer.parseInt(text));
						} else if (mode.equals(AUCTIONPRICE)) {
							m_data.setAuctionPrice(text);
						} else if (mode.equals(PHOTOIMG)) {
							m_photoData.setPhotoImg(text);
						} else if (mode.equals(PHOTOSIMG)) {
							m_photoData.setPhotoSImg(text);
						} else if (mode.equals(PHOTONAME)) {
							m_photoData.setPhotoName(text);
						}
						break;
					case XmlPullParser.END_TAG:
						// Resetting mode means whitespace after a closing tag is not taken as that
						// field's text.
						mode = NONE;
						// A photo joins the list only at its closing tag, after all its fields are
						// set.
						if (parser.getName().equals("item_pt")) {
							photocnt++;
							global.auction_photolist.add(m_photoData);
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
			pw.close();
			httpURLCon.disconnect();
		}

		// The thumbnail is fetched after the connection is closed, still off the UI thread; a null
		// bitmap leaves the thumb unset and the placeholder is shown.
		if (m_data != null && !m_data.getauctionImg().equals("")) {
			Bitmap bitmap = GlobalState.downloadImage(m_data.getauctionImg());
			if (bitmap != null)
				m_data.setThumb(bitmap);
		}
		return true;
	}

	/**
	 * Call only on the UI thread after a successful load.
	 */
	private void ShowAuctionDetail() {
		// Without a downloaded thumbnail the placeholder is set as background instead of as the
		// image.
		if (m_data.getThumb() != null) ((ImageView)findViewById(R.id.imgThumb)).setImageBitmap(m_data.getThumb());
		else ((ImageView)findViewById(R.id.imgThumb)).setBackgroundResource(R.drawable.list_bg_pic);

		// Unit strings appended to the amounts, for example a range of 100 to 500 reads 100 + won
		// + " ~ " + 500 + won.
		String won = getResources().getString(R.string.string_won);
		String ge = getResources().getString(R.string.string_ge);
		((TextView)findViewById(R.id.txt_auctionnamecontent)).setText(m_data.getauctionName());
		((TextView)findViewById(R.id.txt_auctionrealpricecontent)).setText(m_data.getRealPrice());
		((TextView)findViewById(R.id.txt_auctionpricerangecontent)).setText(m_data.getPriceRange1() + won + " ~ " + m_data.getPriceRange2() + won);
		((TextView)findViewById(R.id.txt_auctionreqstamp)).setText(getResources().getString(R.string.string_stamp) + " " + m_data.getReqStamp() + " " + ge);
		((TextView)findViewById(R.id.txt_auctionconditioncontent)).setText(" (" + getResources().getString(R.string.string_reqstamp) + " " + m_data.getMyStampCnt() + " " + ge + ")");
		((TextView)findViewById(R.id.txt_auctiondurationcontent)).setText(m_data.getDuration());
		// As in the auction list: days left while running, else "expired".
		if (m_data.getExpried() == 0)
			((TextView)findViewById(R.id.txt_auctionleftdayscontent)).setText(m_data.getLeftTime() + getResources().getString(R.string.string_days));
		else
			((TextView)findViewById(R.id.txt_auctionleftdayscontent)).setText(R.string.string_auctionexpired);

		// The final price and the result screen belong to an expired auction only.
		if (m_data.getExpried() == 0) {
			findViewById(R.id.txt_auctionprice).setVisibility(View.GONE);
			findViewById(R.id.txt_auctionpricecontent).setVisibility(View.GONE);
			findViewById(R.id.btnShowExpiredAuction).setVisibility(View.GONE);
		} else {
			((TextView)findViewById(R.id.txt_auctionpricecontent)).setText(m_data.getAuctionPrice() + won);
		}

		((TextView)findViewById(R.id.txtItemCount)).setText(m_data.getGiveawayCnt() + " " + ge);
		((TextView)findViewById(R.id.txtMembers)).setText(m_data.getMemberCnt() + " " + getResources().getString(R.string.string_ren));

		((TextView)findViewById(R.id.txtAuctionIntroContent)).setText(m_data.getauctionDetail());
		((TextView)findViewById(R.id.txtTransportContent)).setText(m_data.getNoticeTransport());
		((TextView)findViewById(R.id.txtOtherContent)).setText(m_data.getNoticeOther());

		((TextView)findViewById(R.id.txtAuctionEnterUnitContent)).setText(m_data.getEnterUnit() + won);
		// A member who has bid sees the bid made.
		if (m_data.getType() == 1)
			((EditText)findViewById(R.id.txtAuctionEnterPriceContent)).setText("" + m_data.getEnterMoney());
		((EditText)findViewById(R.id.txtAuctionTelePhoneNo)).setText(m_data.getMyPhone());
		((EditText)findViewById(R.id.txtAuctionQQNo)).setText(m_data.getMyQQNo());

		// An empty description hides the intro block.
		if (m_data.getauctionDetail().equals("")) {
			findViewById(R.id.AuctionIntroLayout).setVisibility(View.GONE);
		}

		// An empty name hides the main info and the bid button, so no bid can be made.
		if (m_data.getauctionName().equals("")) {
			findViewById(R.id.mainInfoLayout).setVisibility(View.GONE);
			findViewById(R.id.btnAuctionEnter).setVisibility(View.GONE);
		}
	}

	/**
	 * Checks in the order: expired, already bid, stamps, the amount, its unit, its range, phone, QQ
	 * number; then asks and sends the bid.
	 */
	public View.OnClickListener onAuctionEnter = new View.OnClickListener() {
		public void onClick(View v) {
			// Checks run in order and stop at the first failure, so only one dialog shows per tap.
			if (m_data.getExpried() != 0) {
				global.alertDialogWithClose(AuctionDetailActivity.this, R.string.string_alreadyexpired);
				return;
			}
			if (m_data.getType() == 1) {
				global.alertDialogWithClose(AuctionDetailActivity.this, R.string.string_alreadychamyoed);
				return;
			}
			if (m_data.getMyStampCnt() < m_data.getReqStamp()) {
				global.alertDialogWithClose(AuctionDetailActivity.this, R.string.string_notenoughstamp);
				return;
			}
			String money = ((EditText)findViewById(R.id.txtAuctionEnterPriceContent)).getText().toString();
			if (money.length() < 1) {
				global.alertDialogWithClose(AuctionDetailActivity.this, R.string.string_plsinsertentermoney);
				return;
			}
			int entermoney;
			try {
				// Text that is not an int, such as "12.5" or a value past Integer.MAX_VALUE, gets
				// the range message.
				entermoney = Integer.parseInt(money);
			} catch (NumberFormatException e) {
				global.alertDialogWithClose(AuctionDetailActivity.this, R.string.string_plsinsertentermoneydoesnotmatchrange);
				return;
			}
			// A unit of 0 or less skips this check and avoids a division by zero; with unit 100 an
			// amount of 250 fails (250 % 100 = 50) while 300 passes.
			if (m_data.getEnterUnit() > 0 && entermoney % m_data.getEnterUnit() != 0) {
				global.alertDialogWithClose(AuctionDetailActivity.this, R.string.string_plsinsertenterunitdoesnotmatch);
				return;
			}
			// Both bounds are inclusive: with a range of 100 to 500, both 100 and 500 are
			// accepted.
			if (entermoney < m_data.getPriceRange1() || entermoney > m_data.getPriceRange2()) {
				global.alertDialogWithClose(AuctionDetailActivity.this, R.string.string_plsinsertentermoneydoesnotmatchrange);
				return;
			}
			if (((EditText)findViewById(R.id.txtAuctionTelePhoneNo)).getText().toString().length() < 1) {
				global.alertDialogWithClose(AuctionDetailActivity.this, R.string.string_plsinsertphoneno);
				return;
			}
			if (((EditText)findViewById(R.id.txtAuctionQQNo)).getText().toString().length() < 1) {
				global.alertDialogWithClose(AuctionDetailActivity.this, R.string.string_plsinsertqqno);
				return;
			}

			// Nothing is sent until the user confirms; "no" just closes the dialog.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(AuctionDetailActivity.this);
			alertDialog.setMessage(R.string.string_doyouwantchamyo);
			alertDialog.setPositiveButton(R.string.string_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new LoadingDoEnter().execute();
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

	/**
	 * Opens the result screen of the auction with its number and name.
	 */
	public View.OnClickListener onShowExpiredAuction = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(AuctionDetailActivity.this, ExpiredAuctionActivity.class);
			intent.putExtra("auctionno", selectedAuctionNo);
			intent.putExtra("auctionname", m_data.getauctionName());
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	};

	/**
	 * The review list reads lno as a String.
	 */
	public View.OnClickListener onShowReviewList = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(AuctionDetailActivity.this, AuctionReviewListActivity.class);
			intent.putExtra("lno", "" + selectedAuctionNo);
			intent.putExtra("lname", m_data.getauctionName());
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	};

	public View.OnClickListener onWriteReview = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(AuctionDetailActivity.this, AuctionReviewWriteActivity.class);
			// The review writer takes cno as an int, unlike the review list's String lno.
			intent.putExtra("cno", selectedAuctionNo);
			intent.putExtra("cname", m_data.getauctionName());
			intent.putExtra("ismodify", false);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	};

	/**
	 * Loads the auction under a LoadingDialog and fills the screen on success.
	 */
	private class LoadingAuctionDetail extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(AuctionDetailActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			boolean getAuctionDetailComp = false;
			try {
				getAuctionDetailComp = getAuctionDetail();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// An IOException or a false return both null m_data, so a partly parsed auction is
			// never shown.
			if (!getAuctionDetailComp) {
				m_data = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			// On failure the listeners stay unbound, so taps on the buttons do nothing and the
			// screen stays empty.
			if (m_data != null) {
				findViewById(R.id.btnAuctionEnter).setOnClickListener(onAuctionEnter);
				findViewById(R.id.btnShowExpiredAuction).setOnClickListener(onShowExpiredAuction);
				findViewById(R.id.btnShowMoreReview).setOnClickListener(onShowReviewList);
				findViewById(R.id.AuctionReviewLayout).setOnClickListener(onWriteReview);

				ShowAuctionDetail();

				// Starts the photo chain at photoLoadingCnt, which is 0 on the first load.
				if (global.auction_photolist.size() > 0)
					new LoadingAuctionPhoto().execute();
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
	 * Each task loads and shows one photo, then starts the next one.
	 */
	private class LoadingAuctionPhoto extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// get throws when the index is out of range; the catch then leaves the photo
				// without a bitmap.
				CompanyPhotoData photo = global.auction_photolist.get(photoLoadingCnt);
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
			LinearLayout auctionPhotolist = (LinearLayout)findViewById(R.id.AuctionPhotoList);
			ImageView photo = new ImageView(AuctionDetailActivity.this);
			// Each photo wraps its content with margins of 5, 5, 3 and 5 pixels (left, top, right,
			// bottom).
			LinearLayout.LayoutParams photoParam = new LinearLayout.LayoutParams(
							(ViewGroup.MarginLayoutParams)new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			photoParam.setMargins(5, 5, 3, 5);

			// Only a downloaded photo gets a tap handler; a failed one shows the placeholder and
			// cannot be opened.
			if (global.auction_photolist.get(photoLoadingCnt).getPhotoS() != null) {
				// The photo number carried in the tag tells the photo screen which list entry to
				// open.
				photo.setTag(Integer.valueOf(global.auction_photolist.get(photoLoadingCnt).getPhotoNo()));
				photo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(AuctionDetailActivity.this, PhotoActivity.class);
						intent.putExtra("photono", ((Integer)v.getTag()).intValue());
						intent.putExtra("auctionname", m_data.getauctionName());
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						overridePendingTransition(0, 0);
					}
				});
				photo.setImageBitmap(global.auction_photolist.get(photoLoadingCnt).getPhotoS());
			} else photo.setBackgroundResource(R.drawable.list_bg_pic);

			auctionPhotolist.addView(photo, photoParam);

			// Starts the next task only after this photo is shown, so photos appear in list order;
			// with 3 photos the tasks run for indexes 0, 1 and 2 and stop.
			if (photoLoadingCnt < global.auction_photolist.size() - 1) {
				photoLoadingCnt++;
				new LoadingAuctionPhoto().execute();
			}
		}
	}

	/**
	 * Sends the bid (mT=auction_chamyo); a plain SUCCESS reply asks the auction list to reload.
	 */
	private class LoadingDoEnter extends AsyncTask<Void, Void, Void> {
		String result = "";
		String money, phone, qqno;

		@Override
		protected void onPreExecute() {
			// Field values are copied on the UI thread because doInBackground must not read views.
			money = ((EditText)findViewById(R.id.txtAuctionEnterPriceContent)).getText().toString();
			phone = ((EditText)findViewById(R.id.txtAuctionTelePhoneNo)).getText().toString();
			qqno = ((EditText)findViewById(R.id.txtAuctionQQNo)).getText().toString();
			mLoadingProgress = new LoadingDialog(AuctionDetailActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpURLConnection httpURLCon = null;
			PrintWriter pw = null;
			BufferedReader bf = null;
			try {
				URL url = new URL(GlobalState.XML_UPMSG_URL);
				httpURLCon = (HttpURLConnection) url.openConnection();
				httpURLCon.setDefaultUseCaches(false);
				httpURLCon.setDoInput(true);
				httpURLCon.setDoOutput(true);
				httpURLCon.setRequestMethod("GET");
				httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");

				StringBuffer sb = new StringBuffer();
				// Body, for example
				// mT=auction_chamyo&lno=42&uno=5&entermoney=300&phone=...&qqno=...; phone and QQ
				// number are URL-encoded.
				sb.append("mT").append("=").append("auction_chamyo").append("&");
				sb.append("lno").append("=").append(selectedAuctionNo).append("&");
				sb.append("uno").append("=").append(GlobalState.uno).append("&");
				// The amount is sent as typed; the enter listener has already parsed it as an int.
				sb.append("entermoney").append("=").append(money).append("&");
				sb.append("phone").append("=").append(java.net.URLEncoder.encode(phone, "UTF-8")).append("&");
				sb.append("qqno").append("=").append(java.net.URLEncoder.encode(qqno, "UTF-8"));

				pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
				pw.write(sb.toString());
				pw.flush();

				// Completes the request before the reply is read.
				httpURLCon.getResponseCode();
				StringBuffer buff = new StringBuffer();
				bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "UTF-8"));
				String line;
				while ((line = bf.readLine()) != null) {
					buff.append(line);
				}
				result = buff.toString();
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				// Each resource is closed separately, so a failed close of the reader still lets
				// the writer and connection close.
				if (bf != null) {
					try {
						bf.close();
					} catch (IOException e) {
					}
				}
				if (pw != null)
					pw.close();
				if (httpURLCon != null)
					httpURLCon.disconnect();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();

			// Only the exact reply SUCCESS counts; anything else, including an empty reply after
			// an IOException, shows the failure dialog.
			if (result.equals("SUCCESS")) {
				// Flag for the auction list to reload so it reflects the new bid.
				GlobalState.auctionNeedReload = true;
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(AuctionDetailActivity.this);
				alertDialog.setMessage(R.string.string_auctionchamyosuccess);
				alertDialog.setPositiveButton(R.string.string_closedialog,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The screen closes only when the user dismisses the success dialog.
							removeVariables();
							finish();
						}
					});
				alertDialog.show();
			} else {
				global.alertDialogWithClose(AuctionDetailActivity.this, R.string.string_auctionchamyofail);
			}
		}

		@Override
		protected void onCancelled() {
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}

	/**
	 * Drops the loaded auction so a late listener call finds nothing.
	 */
	public void removeVariables() {
		if (m_data != null)
			m_data = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes this screen after dropping m_data.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			removeVariables();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
