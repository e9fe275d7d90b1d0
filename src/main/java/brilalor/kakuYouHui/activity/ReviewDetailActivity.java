/*
 * Shows one post with its author, company, rating, counters and replies. A logged-in user can
 * reply with an optional emoticon, recommend the post, or delete their own replies. Every onResume
 * starts LoadingReviewDetailInfo, which calls getLoadingReviewDetail off the UI thread to parse
 * the XML into a new ReviewDetailFieldData and download its pictures. showReview then rebuilds the
 * screen from m_data. Every action goes through LoadingDoAction and ends by starting another load,
 * so the counts and replies shown afterwards come from the server. The field mode is parser state
 * that tells the TEXT case which element it is inside.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;
import brilalor.kakuYouHui.list.ReviewDetailFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One review, question or chat post with its replies. Started with reviewno, uname and reviewtype
 * from the lists, or reviewno and type 3 from a push.
 */
public class ReviewDetailActivity extends Activity {

	/**
	 * Element names in the detail XML. The TEXT case matches the current element against them to
	 * choose the setter.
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
	// 댓글 (one <reply> per reply, after the review's own fields)
	private static final String REPLY = "reply";
	private static final String MEMOIDX = "memoidx";
	private static final String MEMOUNO = "memouno";
	private static final String MEMOUNAME = "memouname";
	private static final String MEMOUIMGPATH = "memouimgpath";
	private static final String MEMOREGDATE = "memoregdate";
	private static final String MEMOCONTENT = "memocontent";
	private static final String MEMOIMOT = "memoimot";

	/**
	 * Picker view i stands for emoticon i+1. IMOT_SMALL[i] is the small image shown on a reply
	 * whose memoimot is i+1.
	 */
	private static final int[] IMOT_IDS = { R.id.imgImot1, R.id.imgImot2, R.id.imgImot3, R.id.imgImot4, R.id.imgImot5 };
	private static final int[] IMOT_SMALL = { R.drawable.imo_small1, R.drawable.imo_small2, R.drawable.imo_small3,
			R.drawable.imo_small4, R.drawable.imo_small5 };

	/**
	 * Name of the element being parsed. It is reset to NONE after each end tag.
	 */
	private String mode;
	int reviewno = 0;
	int reviewtype = 0;
	String uname = "";
	// 0: no emoticon, 1..5: imgImot1..5
	int memoimot = 0;

	/**
	 * Null until a load has produced data, and showReview is not called while it is null. A load
	 * replaces it only if an itemlist element was seen.
	 */
	ReviewDetailFieldData m_data = null;

	GlobalState global;
	LoadingDialog mLoadingProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reviewdetail);
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		global = (GlobalState) getApplication();

		Intent intent = getIntent();
		reviewno = intent.getIntExtra("reviewno", 0);
		reviewtype = intent.getIntExtra("reviewtype", 0);
		uname = intent.getStringExtra("uname");
		// A title from the extras shows before the load finishes, and showReview later replaces it
		// with server data. A start without uname keeps the layout's title until then.
		if (uname != null)
			((TextView) findViewById(R.id.txtTitleBar)).setText(uname + getResources().getString(R.string.string_of)
					+ getResources().getString(typeString(reviewtype)));

		for (int i = 0; i < IMOT_IDS.length; i++) {
			// A final copy per iteration, so button i selects emoticon i+1.
			final int imot = i + 1;
			findViewById(IMOT_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 한번 더 누르면 취소
					setImot(memoimot == imot ? 0 : imot);
				}
			});
		}

		findViewById(R.id.btnMake).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replying needs a login. Without one the user is sent to login and nothing is
				// posted.
				if (!GlobalState.checkLogin()) {
					global.gotoLogin(ReviewDetailActivity.this);
					return;
				}
				String reply = ((EditText) findViewById(R.id.txtReply)).getText().toString();
				// Replies made only of whitespace are refused, but accepted text is sent
				// untrimmed.
				if (reply.trim().equals("")) {
					Toast.makeText(ReviewDetailActivity.this, R.string.string_plsinputreply, Toast.LENGTH_SHORT).show();
					return;
				}
				// Yields for example idx=57&imot=0&cont=hi with the text URL-encoded.
				// LoadingDoAction adds mT and uno around it.
				new LoadingDoAction("comm_memo", "idx=" + reviewno + "&imot=" + memoimot + "&cont=" + encode(reply)).execute();
			}
		});

		findViewById(R.id.imgHeart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!GlobalState.checkLogin()) {
					global.gotoLogin(ReviewDetailActivity.this);
					return;
				}
				// Recommending also needs a login. The server decides whether the user has already
				// recommended the post.
				new LoadingDoAction("comm_good", "idx=" + reviewno).execute();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);
		// Loads on every resume, so returning from the editor or from sending a message shows
		// current data.
		new LoadingReviewDetailInfo().execute();
	}

	/**
	 * Maps 1 to question and 2 to chat. Any other value, 0 included, reads as a review.
	 */
	private int typeString(int type) {
		if (type == 1)
			return R.string.string_question;
		if (type == 2)
			return R.string.string_chat;
		return R.string.string_review;
	}

	/**
	 * URLEncoder.encode declares UnsupportedEncodingException, which is an IOException; the catch
	 * turns it into "".
	 */
	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Highlights the button at index imot-1 and clears the others. 0 clears all five; e.g. 3
	 * highlights imgImot3 only.
	 */
	private void setImot(int imot) {
		memoimot = imot;
		for (int i = 0; i < IMOT_IDS.length; i++)
			findViewById(IMOT_IDS[i]).setBackgroundColor(i + 1 == imot ? 0xFFFFCC66 : Color.TRANSPARENT);
	}

	private void ShowEditDialog() {
		// Choosing item 0 opens the editor, and item 1 just closes the list.
		final String[] items = { getResources().getString(R.string.string_modifymyreview),
				getResources().getString(R.string.string_no) };
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent intent = new Intent(ReviewDetailActivity.this, ReviewWriteActivity.class);
					intent.putExtra("ismodify", true);
					intent.putExtra("reviewno", m_data.getComidx());
					intent.putExtra("type", m_data.getType());
					intent.putExtra("imgpath", m_data.getImgpath());
					intent.putExtra("content", m_data.getContent());
					intent.putExtra("cno", m_data.getCno());
					intent.putExtra("cname", m_data.getCname());
					intent.putExtra("star", m_data.getStar());
					// REORDER_TO_FRONT reuses a running editor instead of stacking a second one.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			}
		});
		dlg.show();
	}

	/**
	 * Fills the screen from m_data, the replies included.
	 */
	private void showReview() {
		// On one's own post only Edit shows; on anyone else's only Send message shows.
		boolean mine = m_data.getUno() == GlobalState.uno;

		((TextView) findViewById(R.id.txtTitleBar)).setText(m_data.getUname() + getResources().getString(R.string.string_of)
				+ getResources().getString(typeString(m_data.getType())));
		((TextView) findViewById(R.id.txtName)).setText(m_data.getUname());
		((TextView) findViewById(R.id.txtTime)).setText(m_data.getRegdate());
		((TextView) findViewById(R.id.txtReviewType)).setText(typeString(m_data.getType()));
		ImageView imgThumb = (ImageView) findViewById(R.id.imgThumb);
		if (m_data.getImguser() != null)
			imgThumb.setImageBitmap(m_data.getImguser());
		else
			imgThumb.setImageResource(R.drawable.profile_default_man);

		findViewById(R.id.btnEdit).setVisibility(mine ? View.VISIBLE : View.GONE);
		findViewById(R.id.btnSendMsg).setVisibility(mine ? View.GONE : View.VISIBLE);

		// 업체 (a chat has none)
		if (m_data.getCno() > 0) {
			findViewById(R.id.companyInfoLayout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txtCompanyName)).setText(m_data.getCname());
		} else {
			findViewById(R.id.companyInfoLayout).setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.txtReviewContent)).setText(m_data.getContent());
		ImageView companyPhoto = (ImageView) findViewById(R.id.companyPhoto);
		if (m_data.getImgreview() != null) {
			companyPhoto.setImageBitmap(m_data.getImgreview());
			companyPhoto.setVisibility(View.VISIBLE);
		} else {
			companyPhoto.setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.txtMoneyPerPerson)).setText(m_data.getAvgprice());
		RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		// Stars show for reviews (0) and questions (1) whose star is 0 or more. Chats, or a
		// negative star, hide the bar.
		if (m_data.getType() < 2 && m_data.getStar() >= 0) {
			ratingBar.setVisibility(View.VISIBLE);
			ratingBar.setRating(m_data.getStar());
		} else {
			ratingBar.setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.txtGood)).setText(String.valueOf(m_data.getGoodcnt()));
		((TextView) findViewById(R.id.txtVisitCnt)).setText(String.valueOf(m_data.getVisitcnt()));
		((TextView) findViewById(R.id.txtReplyCnt)).setText(String.valueOf(m_data.getMemocnt()));

		LinearLayout replyLayout = (LinearLayout) findViewById(R.id.replyContentLayout);
		// Cleared first because showReview runs after every load; without this each reload would
		// append the replies again.
		replyLayout.removeAllViews();
		LayoutInflater factory = LayoutInflater.from(this);
		for (final ReviewDetailFieldData.ReplyList reply : m_data.getReplylist()) {
			View row = factory.inflate(R.layout.row_reviewreply, null);
			ImageView imgReplyThumb = (ImageView) row.findViewById(R.id.imgReplyThumb);
			if (reply.getImguser() != null)
				imgReplyThumb.setImageBitmap(reply.getImguser());
			else
				imgReplyThumb.setImageResource(R.drawable.profile_default_man);
			((TextView) row.findViewById(R.id.txtReplyName)).setText(reply.getUname());
			((TextView) row.findViewById(R.id.txtReplyTime)).setText(reply.getRegdate());
			((TextView) row.findViewById(R.id.txtReplyContent)).setText(reply.getContent());
			ImageView imgMemoImot = (ImageView) row.findViewById(R.id.imgMemoImot);
			// memoimot 1 to 5 picks IMOT_SMALL[memoimot-1], e.g. 3 shows imo_small3. 0 or a value
			// outside that range hides the image.
			if (reply.getMemoimot() >= 1 && reply.getMemoimot() <= IMOT_SMALL.length) {
				imgMemoImot.setImageResource(IMOT_SMALL[reply.getMemoimot() - 1]);
				imgMemoImot.setVisibility(View.VISIBLE);
			} else {
				imgMemoImot.setVisibility(View.GONE);
			}
			View btnDelReply = row.findViewById(R.id.btnDelReply);
			// 내 댓글만 삭제
			if (GlobalState.checkLogin() && reply.getUno() == GlobalState.uno) {
				btnDelReply.setVisibility(View.VISIBLE);
				btnDelReply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// reply is final for each row, so each button deletes its own memoidx.
						new LoadingDoAction("comm_memodel", "memoidx=" + reply.getMemoidx()).execute();
					}
				});
			} else {
				btnDelReply.setVisibility(View.GONE);
			}
			replyLayout.addView(row);
		}

		// Listeners are set again on every load and replace the earlier ones. They read m_data
		// when clicked, so they use the latest load.
		View.OnClickListener gotoUser = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReviewDetailActivity.this, ReviewUserDetailActivity.class);
				intent.putExtra("uname", m_data.getUname());
				intent.putExtra("umemo", m_data.getUmemo());
				intent.putExtra("uimgpath", m_data.getUimgpath());
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		};
		findViewById(R.id.UserLayout).setOnClickListener(gotoUser);
		imgThumb.setOnClickListener(gotoUser);

		findViewById(R.id.btnSendMsg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!GlobalState.checkLogin()) {
					global.gotoLogin(ReviewDetailActivity.this);
					return;
				}
				Intent intent = new Intent(ReviewDetailActivity.this, SendMsgActivity.class);
				intent.putExtra("uno", m_data.getUno());
				intent.putExtra("uname", m_data.getUname());
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});

		View.OnClickListener gotoCompany = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReviewDetailActivity.this, DetailActivity.class);
				intent.putExtra("companyno", m_data.getCno());
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		};
		findViewById(R.id.companyInfoLayout).setOnClickListener(gotoCompany);
		findViewById(R.id.btnShowDetail).setOnClickListener(gotoCompany);

		findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowEditDialog();
			}
		});
	}

	/**
	 * Loads the review and its replies from XML_REVIEWDETAIL_URL, then their pictures. Returns
	 * false if a number does not parse or the XML breaks off; m_data keeps what was read.
	 */
	public boolean getLoadingReviewDetail() throws IOException {
		// The reply being read. The memo fields' TEXT writes into it, and its end tag appends it
		// to the list.
		ReviewDetailFieldData.ReplyList reply = null;
		int temp_num = 0;

		URL url = new URL(GlobalState.XML_REVIEWDETAIL_URL);
		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");
		httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");

		StringBuffer sb = new StringBuffer();
		// The post number is the only field sent.
		sb.append("idx").append("=").append(reviewno);
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();
		pw.close();

		ReviewDetailFieldData data = null;
		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(httpURLCon.getInputStream(), null);

			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
					case XmlPullParser.START_TAG:
						mode = parser.getName();
						// Each load starts a new object, so replies from an earlier load are not
						// carried over into this one.
						if (mode.equals("itemlist")) {
							data = new ReviewDetailFieldData(ReviewDetailActivity.this);
						} else if (mode.equals(REPLY)) {
							// Reply objects come from data.newReplyData(), which relies on
							// itemlist having come before any reply element.
							reply = data.newReplyData();
						}
						break;

					case XmlPullParser.TEXT:
						String text = parser.getText();
						try {
							if (mode.equals(COMIDX)) {
								data.setComidx(Integer.parseInt(text));
							} else if (mode.equals(REGDATE)) {
								data.setRegdate(text);
							} else if (mode.equals(TYPE)) {
								data.setType(Integer.parseInt(text));
							} else if (mode.equals(IMGPATH)) {
								data.setImgpath(text);
							} else if (mode.equals(CONTENT)) {
								data.setContent(text);
							} else if (mode.equals(GOODCNT)) {
								data.setGoodcnt(Integer.parseInt(text));
							} else if (mode.equals(VISITCNT)) {
								data.setVisitcnt(Integer.parseInt(text));
							} else if (mode.equals(MEMOCNT)) {
								data.setMemocnt(Integer.parseInt(text));
							} else if (mode.equals(UNO)) {
								data.setUno(Integer.parseInt(text));
							} else if (mode.equals(UNAME)) {
								data.setUname(text);
							} else if (mode.equals(UIMGPATH)) {
								data.setUimgpath(text);
							} else if (mode.equals(AVGCONPRICE)) {
								data.setAvgprice(text);
							} else if (mode.equals(UMEMO)) {
								data.setUmemo(text);
							} else if (mode.equals(CNO)) {
								data.setCno(Integer.parseInt(text));
							} else if (mode.equals(CNAME)) {
								data.setCname(text);
							} else if (mode.equals(CADDRESS)) {
								data.setCaddress(text);
							} else if (mode.equals(CTYPE)) {
								data.setCtype(Integer.parseInt(text));
							} else if (mode.equals(STAR)) {
								data.setStar(Integer.parseInt(text));
							} else if (mode.equals(MEMOIDX)) {
								reply.setMemoidx(Integer.parseInt(text));
							} else if (mode.equals(MEMOUNO)) {
								reply.setUno(Integer.parseInt(text));
							} else if (mode.equals(MEMOUNAME)) {
								reply.setUname(text);
							} else if (mode.equals(MEMOUIMGPATH)) {
								reply.setUimgpath(text);
							} else if (mode.equals(MEMOREGDATE)) {
								reply.setRegdate(text);
							} else if (mode.equals(MEMOCONTENT)) {
								reply.setContent(text);
							} else if (mode.equals(MEMOIMOT)) {
								reply.setMemoimot(Integer.parseInt(text));
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
							// Returning here still runs the finally block first, so pictures are
							// downloaded and the fields read so far go into m_data.
							return false;
						}
						break;

					case XmlPullParser.END_TAG:
						// Reset so that whitespace between elements is never taken as a value; for
						// a number field, parseInt would reject it.
						mode = NONE;
						if (parser.getName().equals(REPLY) && reply != null) {
							data.getReplylist().add(reply);
							reply = null;
						}
						break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			return false;
		} finally {
			// Pictures are fetched here, while still on the background thread, so showReview only
			// sets bitmaps.
			httpURLCon.disconnect();
			// 사진 다운로드 (still off the UI thread)
			if (data != null) {
				if (!data.getImgpath().equals("")) {
					Bitmap bitmap = GlobalState.downloadImage(data.getImgpath());
					if (bitmap != null)
						data.setImgreview(bitmap);
				}
				if (!data.getUimgpath().equals("")) {
					// User pictures are requested with "_" appended to the stored path, while the
					// post picture uses its path unchanged.
					Bitmap bitmap = GlobalState.downloadImage(data.getUimgpath() + "_");
					if (bitmap != null)
						data.setImguser(bitmap);
				}
				for (ReviewDetailFieldData.ReplyList r : data.getReplylist()) {
					if (!r.getUimgpath().equals("")) {
						Bitmap bitmap = GlobalState.downloadImage(r.getUimgpath() + "_");
						if (bitmap != null)
							r.setImguser(bitmap);
					}
				}
			}
			// Without an itemlist element m_data keeps the earlier load, so the screen keeps
			// showing it.
			if (data != null)
				m_data = data;
		}
		return true;
	}

	private class LoadingReviewDetailInfo extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// If a dialog is already showing, no second one is made; the next dismiss closes the
			// one that is showing.
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				return;
			mLoadingProgress = new LoadingDialog(ReviewDetailActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The boolean is ignored, and onPostExecute shows whatever m_data holds.
				getLoadingReviewDetail();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (m_data != null)
				showReview();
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
	 * Sends one action on the review (comm_memo: a reply, comm_good: recommend, comm_memodel:
	 * delete one's reply) to XML_UPMSG_URL with uno, then reloads the review.
	 */
	private class LoadingDoAction extends AsyncTask<Void, Void, Void> {
		String action;
		String params;
		String result = "";

		LoadingDoAction(String action, String params) {
			this.action = action;
			this.params = params;
		}

		@Override
		protected void onPreExecute() {
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				return;
			mLoadingProgress = new LoadingDialog(ReviewDetailActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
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
				// params already holds encoded key=value pairs joined by &, e.g. memoidx=8.
				sb.append(params).append("&");
				sb.append("uno").append("=").append(GlobalState.uno);
				PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
				pw.write(sb.toString());
				pw.flush();
				pw.close();

				httpURLCon.getResponseCode();
				StringBuffer buff = new StringBuffer();
				BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "UTF-8"));
				String line;
				while ((line = bf.readLine()) != null)
					buff.append(line);
				bf.close();
				result = buff.toString();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (httpURLCon != null)
					httpURLCon.disconnect();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();

			if (action.equals("comm_good")) {
				// Only an exact SUCCESS gets the recommended toast. Any other reply, including ""
				// after a failed request, gets the already-recommended toast.
				Toast.makeText(ReviewDetailActivity.this, result.equals("SUCCESS") ? R.string.string_dorecommendedreview
						: R.string.string_alreadyrecommended, Toast.LENGTH_SHORT).show();
			} else if (action.equals("comm_memo") && result.equals("SUCCESS")) {
				((EditText) findViewById(R.id.txtReply)).setText("");
				// After a reply is sent, the emoticon choice is cleared along with the text. If
				// sending fails, both stay so the user can retry.
				setImot(0);
			}
			// Reloads after every action, whether it succeeded or not, so counts and replies match
			// the server.
			new LoadingReviewDetailInfo().execute();
		}

		@Override
		protected void onCancelled() {
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}

	/**
	 * Has an empty body; onKeyDown calls it before finishing.
	 */
	public void removeVariables() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			removeVariables();
			// Back finishes without overridePendingTransition, unlike the other screen changes in
			// this class.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
