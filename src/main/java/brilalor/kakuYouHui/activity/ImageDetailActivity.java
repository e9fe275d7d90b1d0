/*
 * Shows one review's detail. onCreate reads the review number from the launching intent and starts
 * LoadingReviewDetailInfo. That task's background step calls getLoadingReviewDetail, which sends
 * the number to the review-detail URL, parses the XML reply into m_data and downloads its image.
 * onPostExecute then fills the title, content, price, thumbnail and rating views from m_data and
 * makes this activity their click listener. So onClick, which opens ReviewDetailActivity for the
 * same review, can run only once m_data exists. A loading dialog covers the load and is dismissed
 * when the task finishes or is cancelled.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;
import brilalor.kakuYouHui.list.ReviewDetailFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ImageDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Element names in the reply: each text event goes to the m_data setter whose tag matches the
	 * open element, and NONE marks that no element is open.
	 */
	private static final String AVGCONPRICE = "avgconprice";
	private static final String CADDRESS = "caddress";
	private static final String CNAME = "cname";
	private static final String CNO = "cno";
	private static final String COMIDX = "comidx";
	private static final String CONTENT = "content";
	private static final String CTYPE = "ctype";
	private static final String GOODCNT = "goodcnt";
	private static final String IMGPATH = "imgpath";
	private static final String MEMOCNT = "memocnt";
	private static final String NONE = "none";
	private static final String REGDATE = "regdate";
	private static final String STAR = "star";
	private static final String TYPE = "type";
	private static final String UIMGPATH = "uimgpath";
	private static final String UMEMO = "umemo";
	private static final String UNAME = "uname";
	private static final String UNO = "uno";
	private static final String VISITCNT = "visitcnt";

	/**
	 * Name of the element most recently opened by the parser, or NONE after any end tag; it
	 * decides which field a text event belongs to.
	 */
	private String mode;
	/**
	 * Review index from the launching intent, 0 if absent; it is sent as the idx parameter.
	 */
	int reviewno = 0;

	/**
	 * Written on the background thread and read on the UI thread by onPostExecute and onClick; it
	 * stays null if no itemlist element was parsed.
	 */
	ReviewDetailFieldData m_data = null;
	
	GlobalState global;
	LoadingDialog mLoadingProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagedetail);

		// Installs a process-wide default handler for uncaught exceptions, replacing any handler
		// set before, for threads that have none of their own.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(ImageDetailActivity.this)); // default ERROR Handler 셋팅
		global = (GlobalState) getApplication();
		
		Intent intent = getIntent();
		reviewno = intent.getIntExtra("reviewno", 0);
		overridePendingTransition(0, 0);
		
		new LoadingReviewDetailInfo().execute();
	}

	@Override
	protected void onResume() { super.onResume(); }
	
	/**
	 * Returns false when the reply cannot be parsed or a numeric field is not an integer, and
	 * rethrows when the request body cannot be written.
	 */
	public boolean getLoadingReviewDetail() throws IOException {
		int temp_num = 0;

		URL url = new URL(GlobalState.XML_REVIEWDETAIL_URL);

		// 서버와 접속하는 클라이언트 객체 생성
		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();

		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");
		httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");

		StringBuffer sb = new StringBuffer();
		// The form body is a single pair, e.g. reviewno 42 gives idx=42.
		sb.append("idx").append("=").append(reviewno);
		PrintWriter pw = null;
		InputStream is = null;
		try {
			pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
			pw.write(sb.toString());
			pw.flush();
		} catch (IOException e) {
			// Releases the connection before the exception leaves, because the later finally that
			// disconnects is not reached on this path.
			httpURLCon.disconnect();
			throw e;
		} finally {
			if (pw != null)
				pw.close();
		}

		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			is = httpURLCon.getInputStream();
			parser.setInput(is, null);

			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
					case XmlPullParser.START_TAG:
						// Every start tag updates mode, so a text event is matched against the
						// innermost open element.
						mode = parser.getName();
						// An itemlist element starts a fresh record, so if the reply holds
						// several, only the last one's fields remain.
						if (mode.equals("itemlist")) {
							if (m_data != null)
								m_data = null;
							
							m_data = new ReviewDetailFieldData(ImageDetailActivity.this);
						}
						break;
			
					case XmlPullParser.TEXT:
						// Numeric fields are parsed as int. One bad value, e.g. empty or decimal
						// text, ends the parse with false and keeps the fields already set in
						// m_data.
						if (mode.equals(COMIDX)) {
							try {
								temp_num = Integer.parseInt(parser.getText());
							} catch (Exception e) {
								e.printStackTrace();
								return false;
							}
							m_data.setComidx(temp_num);
						} else if (mode.equals(REGDATE)) {
							m_data.setRegdate(parser.getText());
						} else if (mode.equals(TYPE)) {
							try {
								temp_num = Integer.parseInt(parser.getText());
							} catch (Exception e) {
								e.printStackTrace();
								return false;
							}
							m_data.setType(temp_num);
						} else if (mode.equals(IMGPATH)) {
							m_data.setImgpath(parser.getText());
						} else if (mode.equals(CONTENT)) {
							m_data.setContent(parser.getText());
						} else if (mode.equals(GOODCNT)) {
							try {
								temp_num = Integer.parseInt(parser.getText());
							} catch (Exception e) {
								e.printStackTrace();
								return false;
							}
							m_data.setGoodcnt(temp_num);
						} else if (mode.equals(VISITCNT)) {
							try {
								temp_num = Integer.parseInt(parser.getText());
							} catch (Exception e) {
								e.printStackTrace();
								return false;
							}
							m_data.setVisitcnt(temp_num);
						} else if (mode.equals(MEMOCNT)) {
							try {
								temp_num = Integer.parseInt(parser.getText());
							} catch (Exception e) {
								e.printStackTrace();
								return false;
							}
							m_data.setMemocnt(temp_num);
						} else if (mode.equals(UNO)) {
							try {
								temp_num = Integer.parseInt(parser.getText());
							} catch (Exception e) {
								e.printStackTrace();
								return false;
							}
							m_data.setUno(temp_num);
						} else if (mode.equals(UNAME)) {
							m_data.setUname(parser.getText());
						} else if (mode.equals(UIMGPATH)) {
							m_data.setUimgpath(parser.getText());
						} else if (mode.equals(AVGCONPRICE)) {
							m_data.setAvgprice(parser.getText());
						} else if (mode.equals(UMEMO)) {
							m_data.setUmemo(parser.getText());
						} else if (mode.equals(CNO)) {
							try {
								temp_num = Integer.parseInt(parser.getText());
							} catch (Exception e) {
								e.printStackTrace();
								return false;
							}
							m_data.setCno(temp_num);
						} else if (mode.equals(CNAME)) {
							m_data.setCname(parser.getText());
						} else if (mode.equals(CADDRESS)) {
							m_data.setCaddress(parser.getText());
						} else if (mode.equals(CTYPE)) {
							try {
								temp_num = Integer.parseInt(parser.getText());
							} catch (Exception e) {
								e.printStackTrace();
								return false;
							}
							m_data.setCtype(temp_num);
						} else if (mode.equals(STAR)) {
							try {
								temp_num = Integer.parseInt(parser.getText());
							} catch (Exception e) {
								e.printStackTrace();
								return false;
							}
							m_data.setStar(temp_num);
						}
						break;
						
					case XmlPullParser.END_TAG:
						// Resets mode so that whitespace text between elements is not written into
						// the field that just closed.
						mode = NONE;
						break;
				}
				parserEvent = parser.next();
			}
	
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs after a complete parse and after every parse failure, closing the reply stream
			// first.
			httpURLCon.disconnect();
		}
		
		// The image is fetched here, still off the UI thread, so onPostExecute only sets a ready
		// bitmap. An empty path or a failed download leaves the thumbnail as laid out.
		if (m_data != null) {
			if (m_data.getImgpath() != null && !m_data.getImgpath().equals("")) {
				Bitmap bitmap = GlobalState.downloadImage(m_data.getImgpath());
				if (bitmap != null)
					m_data.setImgreview(bitmap);
			}
		}
		
		return true;
	}
	
	public void removeVariables() {}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			removeVariables();
			// Returning true consumes the back key, so the default back handling does not also
			// run.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Reached only after onPostExecute registered the listeners, which it does only when
		// m_data is non-null.
		final int reviewno = m_data.getComidx();
		final String uname = m_data.getUname();
		final int reviewtype = m_data.getType();
		
		Intent intent = new Intent(this, ReviewDetailActivity.class);
		intent.putExtra("reviewno", reviewno);
		intent.putExtra("uname", uname);
		intent.putExtra("reviewtype", reviewtype);
		// Brings an already running ReviewDetailActivity to the front instead of stacking a new
		// one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
	
	private class LoadingReviewDetailInfo extends AsyncTask<Void, Void, Void> {
		// preparing
		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(ImageDetailActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
		}
		
		// Doing in Background
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The boolean result is not checked. An IOException is printed and the task still
				// goes on to onPostExecute with m_data as it stands.
				getLoadingReviewDetail();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// With m_data null the views keep their layout defaults and only the dialog is
			// dismissed.
			if (m_data != null) {
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				// The square thumbnail's side is the display width less 20 pixels, e.g. a
				// 720-pixel-wide screen gives a 700 by 700 image.
				final int itemWidth = display.getWidth() - 20;

				((TextView) findViewById(R.id.txtTitleBar)).setText(m_data.getCname());
				((TextView) findViewById(R.id.txtContent)).setText(m_data.getContent());
				((TextView) findViewById(R.id.txtMoney)).setText(m_data.getAvgprice());
				
				if (m_data.getImgreview() != null)
					((ImageView) findViewById(R.id.imgThumb)).setImageBitmap(m_data.getImgreview());
				
				ImageView imgThumb = (ImageView) findViewById(R.id.imgThumb);
				imgThumb.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
				
				// Each shown view forwards taps to onClick, so a tap anywhere on the detail opens
				// the full review.
				findViewById(R.id.ratingBar).setOnClickListener(ImageDetailActivity.this);
				findViewById(R.id.txtTitleBar).setOnClickListener(ImageDetailActivity.this);
				findViewById(R.id.txtContent).setOnClickListener(ImageDetailActivity.this);
				findViewById(R.id.txtMoney).setOnClickListener(ImageDetailActivity.this);
				findViewById(R.id.imgThumb).setOnClickListener(ImageDetailActivity.this);
				findViewById(R.id.layoutEntire).setOnClickListener(ImageDetailActivity.this);				
				
				RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
				ratingBar.setProgress(m_data.getStar());
			}
			
			if (mLoadingProgress != null)
				if (mLoadingProgress.isShowing())
					mLoadingProgress.dismiss();
		}
		
		@Override
		protected void onCancelled() {
			// The dialog is shown in onPreExecute, so both ways the task ends must dismiss it.
			if (mLoadingProgress != null)
				if (mLoadingProgress.isShowing())
					mLoadingProgress.dismiss();
		}
	}
}
