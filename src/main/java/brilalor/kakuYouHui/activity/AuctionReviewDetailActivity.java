/*
 * Shows one auction review, identified by the index passed in the launching intent. On every
 * resume a background task sends that index to the server, parses the returned XML into a single
 * AuctionReviewListFieldData, downloads the author's thumbnail and fills the views. The edit
 * button appears only when the review's author number matches the logged-in user. Choosing delete
 * and confirming sends a second request and closes the screen when the server answers HTTP 200.
 * Both tasks share m_data, reviewno and the one loading dialog field.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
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
import brilalor.kakuYouHui.list.AuctionReviewListFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AuctionReviewDetailActivity extends Activity {
	/**
	 * Value given to mode on every closing tag, so text between elements matches none of the field
	 * tags below.
	 */
	private static final String NONE = "none";
	/**
	 * Tag names in the detail XML; the text inside each is copied into the matching setter of
	 * m_data.
	 */
	private static final String NOTITALKCNT = "notitalkcnt";
	private static final String NOTISHOPCNT = "notishopcnt";    
	private static final String FRIFROMCNT = "frifromcnt";
	private static final String FRITOCNT = "fritocnt";
	private static final String UNAME = "uname";
	private static final String UNO = "uno";
	private static final String UIMGPATH = "uimgpath";
	private static final String LNAME = "lname";
	private static final String PRICE = "price";
	private static final String COMCONT = "comcont";
	private static final String PHONETYPE = "phonetype";
	private static final String REGDATE  = "regdate";
	private static final String COMIDX  = "comidx";
	/**
	 * Read from the intent extra "reviewno", 0 when absent; sent as idx in both the load and
	 * delete requests.
	 */
	int reviewno = 0;
	/**
	 * Name of the most recent start tag; TEXT events are routed to a field by this value.
	 */
	private String mode;
	/**
	 * Null until an itemlist element is parsed, and set back to null on any parse failure;
	 * onPostExecute treats null as nothing to show.
	 */
	AuctionReviewListFieldData m_data = null;
	GlobalState global;
	
	/**
	 * Shared by both tasks; each onPreExecute replaces it with a new dialog.
	 */
	LoadingDialog mLoadingProgress;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auctionreviewdetail);
    	Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
    	
        global = (GlobalState)getApplication();
        reviewno = getIntent().getIntExtra("reviewno", 0);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
        overridePendingTransition(0, 0);
        // Runs on every resume, so returning to this screen reloads the review from the server.
        new LoadingReviewDetailInfo().execute((Void[])null);
    }
    
	/**
	 * Only the first list item leads to the confirmation dialog; the second item just closes the
	 * list.
	 */
	private void ShowDialog() {
		final String[] items = {getResources().getString(R.string.string_deletemyreview), 
					getResources().getString(R.string.string_no)};
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AuctionReviewDetailActivity.this);
					alertDialog.setMessage(R.string.string_doyouwantdeletereview);
					
					alertDialog.setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The delete request is sent only after this second confirmation.
							new LoadingDoDelReview().execute((Void[])null);
						}
					});

					alertDialog.setNegativeButton(R.string.string_no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					alertDialog.show();
				}
			}	
		});
		
		dlg.show();
	}
	
	private class LoadingReviewDetailInfo extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
	        
			mLoadingProgress = new LoadingDialog(AuctionReviewDetailActivity.this);
			// Transparent window background so only the dialog's own content is drawn.
			mLoadingProgress.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			mLoadingProgress.show();
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
	        try {
				// An IOException here is only logged; on the first load m_data stays null, on a
				// later resume the previously loaded review stays in place.
				getLoadingReviewDetail();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
	    protected void onPostExecute(Void result) {
			// Null means nothing was parsed or parsing failed, so only the dialog is dismissed and
			// the views keep their current content.
			if(m_data == null){
				if(mLoadingProgress != null && mLoadingProgress.isShowing()){
					mLoadingProgress.dismiss();    	
				}
			}
			else{
				// The edit button is shown only to the review's author, compared by user number.
				if(m_data.getUno() == global.uno){
					findViewById(R.id.btnEdit).setVisibility(View.VISIBLE);
				}
				else{
					findViewById(R.id.btnEdit).setVisibility(View.GONE);
				}
				TextView txtName = (TextView)findViewById(R.id.txtName);
				TextView txtTime = (TextView)findViewById(R.id.txtTime);
		    	TextView txtReivewCnt = (TextView)findViewById(R.id.txtReviewCnt);
		    	TextView txtFriendCnt = (TextView)findViewById(R.id.txtFriendCnt);
		    	TextView txtFanCnt = (TextView)findViewById(R.id.txtFanCnt);
		    	TextView txtReviewContent = (TextView)findViewById(R.id.txtReviewContent);
		    	TextView txtMoneyPerPerson = (TextView)findViewById(R.id.txtMoneyPerPerson);
				ImageView imgThumb = (ImageView)findViewById(R.id.imgThumb);

				txtName.setText(m_data.getUname());
				txtTime.setText(m_data.getRegdate());
				txtReviewContent.setText(m_data.getComcont());
		    	TextView txtTitle = (TextView)findViewById(R.id.txtTitleBar);
		    	// The title is the lname value followed by two string resources.
		    	txtTitle.setText(m_data.getLname()+getResources().getString(R.string.string_of)+getResources().getString(R.string.string_review));
				if (m_data.getThumb() != null){
					imgThumb.setImageBitmap(m_data.getThumb());
				} else{
					// Fallback when no thumbnail was downloaded or the path was empty.
					imgThumb.setBackgroundResource(R.drawable.profile_default_man);
				}
				txtMoneyPerPerson.setText(m_data.getPrice());
				// The friend count shows fritocnt, the fan count frifromcnt and the review count
				// notitalkcnt.
				txtFriendCnt.setText(m_data.getFritocnt());
				txtFanCnt.setText(m_data.getFrifromcnt());
				txtReivewCnt.setText(m_data.getNotitalkcnt());
				
				findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ShowDialog();
					}
				});
				if(mLoadingProgress != null && mLoadingProgress.isShowing()){
	    			mLoadingProgress.dismiss();    	
	    		}
			}
		}
		
	    @Override
	    protected void onCancelled() {
	      if(mLoadingProgress != null && mLoadingProgress.isShowing()){
			mLoadingProgress.dismiss();    	
	      }
	    }
	}
	
	private class LoadingDoDelReview extends AsyncTask<Void, Void, Void>{
		/**
		 * Stays false unless the server answers 200; an IOException leaves it false, so the screen
		 * stays open.
		 */
		private boolean deleted = false;

		@Override
		protected void onPreExecute() {
	        
			mLoadingProgress = new LoadingDialog(AuctionReviewDetailActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			mLoadingProgress.show();
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			HttpURLConnection httpURLCon = null;
	        try{
				String DEL_ACTION = "auction_memodel";
				URL url = new URL(GlobalState.XML_UPMSG_URL);

				httpURLCon = (HttpURLConnection) url.openConnection();
				httpURLCon.setDefaultUseCaches(false);
				httpURLCon.setDoInput(true);
				httpURLCon.setDoOutput(true);
				httpURLCon.setRequestMethod("GET");
				httpURLCon.setRequestProperty("content-type","application/x-www-form-urlencoded");

				StringBuffer sb = new StringBuffer();
				// Builds a body such as "mT=auction_memodel&idx=42&uno=7" for review 42 and user
				// 7.
				sb.append("mT").append("=").append(DEL_ACTION).append("&");
				sb.append("idx").append("=").append(reviewno).append("&");
				sb.append("uno").append("=").append(GlobalState.uno);
				PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(),"UTF-8"));
				pw.write(sb.toString());
				pw.flush();
				pw.close();

				// Reading the response code completes the exchange with the server.
				deleted = httpURLCon.getResponseCode() == HttpURLConnection.HTTP_OK;
			}catch(IOException e){
				e.printStackTrace();
			}finally{
				// Runs after both success and failure.
				if(httpURLCon != null){
					httpURLCon.disconnect();
				}
			}
			return null;
		}
		
	    @Override
	    protected void onPostExecute(Void result) {
			if(mLoadingProgress != null && mLoadingProgress.isShowing()){
				mLoadingProgress.dismiss();    	
			}
			// On failure the dialog is closed but the activity remains.
			if(deleted){
				finish();
			}
		}
		
	    @Override
	    protected void onCancelled() {
	    	if(mLoadingProgress != null && mLoadingProgress.isShowing()){
	    		mLoadingProgress.dismiss();    	
	    	}
	    }
	}

	/**
	 * Runs on the background thread. Returns false with m_data null when parsing throws or the uno
	 * text is not an integer, and true otherwise, even when no itemlist element appeared. An
	 * IOException while opening or writing the connection propagates to the caller.
	 */
	public boolean getLoadingReviewDetail() throws IOException {

		//LINK connection
		URL url = new URL(GlobalState.XML_AUCTIONREVIEWDETAIL_URL);
		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");
		httpURLCon.setRequestProperty("content-type","application/x-www-form-urlencoded");

		//SET VALUES
		StringBuffer sb = new StringBuffer();
		// The body is just the review index, for example "idx=42".
		sb.append("idx").append("=").append(reviewno);
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(),"UTF-8"));
		pw.write(sb.toString());
		pw.flush();
		pw.close();

		//PARSING XML
		InputStream is = null;
		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			is = httpURLCon.getInputStream();
			// A null encoding lets the parser take the encoding from the document itself.
			parser.setInput(is, null);

			int parserEvent = parser.getEventType();
			
			while (parserEvent != XmlPullParser.END_DOCUMENT) {

				switch (parserEvent) {
					case XmlPullParser.START_TAG:
						mode = parser.getName();
						// Each itemlist start tag begins a new object, so with several items only
						// the last one is kept.
						if( mode.equals("itemlist") ){
							if(m_data != null){
								m_data = null;
							}
							m_data = new AuctionReviewListFieldData();
						}
						break;
					case XmlPullParser.TEXT:
						// Text under tags not listed here is ignored.
						if(mode.equals(COMIDX)){
							m_data.setComidx(parser.getText());
						}
						else if(mode.equals(REGDATE)){
							m_data.setRegdate(parser.getText());
						}
						else if(mode.equals(PHONETYPE)){
							m_data.setPhonetype(parser.getText());
						}
						else if(mode.equals(COMCONT)){
							m_data.setComcont(parser.getText());
						}
						else if(mode.equals(PRICE)){
							m_data.setPrice(parser.getText());
						}
						else if(mode.equals(LNAME)){
							m_data.setLname(parser.getText());
						}
						else if(mode.equals(UIMGPATH)){
							m_data.setUimgpath(parser.getText());
						}
						else if(mode.equals(UNO)){
							int temp_num = 0;

							try{
								// Non-numeric text such as "abc" throws here, which drops the
								// whole result and returns false; the finally block still closes
								// the stream.
								temp_num = Integer.parseInt(parser.getText());
							}catch (Exception e) {
								e.printStackTrace();
								m_data = null;
								return false;
							}
							m_data.setUno(temp_num);
						}
						else if(mode.equals(UNAME)){
							m_data.setUname(parser.getText());
						}
						else if(mode.equals(FRITOCNT)){
							m_data.setFritocnt(parser.getText());
						}
						else if(mode.equals(FRIFROMCNT)){
							m_data.setFrifromcnt(parser.getText());
						}
						else if(mode.equals(NOTISHOPCNT)){
							m_data.setNotishopcnt(parser.getText());
						}
						else if(mode.equals(NOTITALKCNT)){
							m_data.setNotitalkcnt(parser.getText());
						}
						break;
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.END_TAG:
						// Without this reset, whitespace text after a closing tag would overwrite
						// the field that was just read.
						mode = NONE;
						break;
					default:
						break;
				}

				parserEvent = parser.next();
			}

		} catch (Exception e) {
			// Any failure while reading or parsing discards the partial result.
			e.printStackTrace();
			m_data = null;
			return false;
		} finally {
			// The stream is closed and the connection dropped on every path, including the early
			// return for a bad uno.
			try {
				if(is != null){
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			httpURLCon.disconnect();
		}

		// download the profile thumbnail
		if(m_data != null){
			// The download is skipped when the image path is null or empty.
			if( (m_data.getUimgpath() != null) && (!( m_data.getUimgpath().equals("") )) ){
				// Requests the path with "_" appended; a null bitmap leaves thumb unset, so the
				// default picture is shown.
				Bitmap bitmap = GlobalState.downloadImage(m_data.getUimgpath() + "_");
				if(bitmap != null){
					m_data.setThumb(bitmap);
				}
			}
		}
		
		return true;
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
    	// Back closes the screen directly and consumes the event; other keys get the default
    	// handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		removeVariables();
    		finish();
    		result = true;
    	}
    	else{
    		result = super.onKeyDown(keyCode, event);
    	}
    	
    	return result;
    }
    
    public void removeVariables(){
    }
}
