/*
 * Loads one giveaway's details as XML from the server, shows them, lets the user pick a
 * three-level address, and submits an exchange request. onCreate starts LoadingGiveawayDetail,
 * whose background step runs getGiveawayDetail to build m_data and refill the shared
 * global.give_photolist. Its onPostExecute then wires the buttons, renders the data with
 * ShowGiveawayDetail and starts LoadingGiveawayPhoto, which downloads and appends one thumbnail
 * per run and relaunches itself until the list ends. The exchange button either sends a
 * "transportreq" message through LoadingDoExchange or opens a scanner whose result feeds
 * LoadingDoStore. The parse cursor mode, the three area positions and photoLoadingCnt are instance
 * state shared across these steps.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import brilalor.kakuYouHui.list.CompanyPhotoData;
import brilalor.kakuYouHui.list.GiveawayFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;


public class GiveawayDetailActivity extends Activity {
	/**
	 * Element names compared with the current tag in getGiveawayDetail; a TEXT event is routed by
	 * matching mode against these.
	 */
	private static final String GIVEAWAYNO = "giveawayno";
	private static final String GIVEAWAYIMG = "giveawayimg";
	private static final String GIVEAWAYDETAIL = "giveawaydetail";
	private static final String GIVEAWAYNAME = "giveawayname";
	private static final String CONDITION = "condition";
	private static final String REALPRICE = "realprice";
	private static final String DURATION = "duration";
	private static final String REQSTAMP = "reqstamp";
	private static final String MYSTAMPCNT = "mystampcount";
	private static final String MYNAME = "myname";
	private static final String LEFTDAYS = "leftdays";
	private static final String MYPHONE = "myphone";
	private static final String ADDRESS1 = "address1";
	private static final String ADDRESS2 = "address2";
	/**
	 * The server's tag is "mode", but its value is the delivery type stored with setMode, not the
	 * parser cursor field of the same name.
	 */
	private static final String TRANSMODE = "mode";
	/**
	 * Sentinel put into mode on every end tag, so whitespace or text between elements matches no
	 * field constant and is ignored.
	 */
	private static final String NONE = "none";
	
	/**
	 * Tags inside each item_pt element; their text goes into the CompanyPhotoData currently being
	 * built.
	 */
	private static final String PHOTOIMG = "photoimg";
	private static final String PHOTOSIMG = "photosimg";
	private static final String PHOTONAME = "photoname"; 
	
	GlobalState global;
	LoadingDialog mLoadingProgress;
	
	/**
	 * Read from the launching intent; 0 when the extra is absent. It is sent as giveawayno when
	 * loading and as gno when exchanging.
	 */
	int selectedGiveawayNo = 0;
	/**
	 * Null until a parse succeeds, and set back to null on failure or by removeVariables;
	 * onPostExecute uses null to skip rendering and listener setup.
	 */
	GiveawayFieldData m_data = null;
	
	private String mode;
	/**
	 * Index in give_photolist of the photo the next LoadingGiveawayPhoto run handles; it is only
	 * ever incremented.
	 */
	int photoLoadingCnt = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.giveawaydetail);
        
        // Sets the process-wide default handler, so uncaught exceptions on any thread go to a
        // handler built with this activity.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(GiveawayDetailActivity.this));
        
        global = (GlobalState)getApplication();
        
        selectedGiveawayNo = getIntent().getIntExtra("giveawayno", 0);
        
        mode = this.NONE;
        // Network and parsing must stay off the main thread, so loading runs in an AsyncTask that
        // shows a progress dialog meanwhile.
        new LoadingGiveawayDetail().execute();
	}
	
    /**
     * Runs on the background thread. It writes the form body, parses the XML response into m_data
     * and give_photolist, then downloads the main image. It returns false on any parse exception
     * or non-numeric integer field and true otherwise, even when no itemlist element appeared;
     * IOException from opening or writing the connection goes to the caller.
     */
    private boolean getGiveawayDetail() throws IOException {
    	URL url = new URL(GlobalState.XML_GIVEAWAYDETAIL_URL);
		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
    	httpURLCon.setDoInput(true);
    	httpURLCon.setDoOutput(true);
    	httpURLCon.setRequestMethod("GET");
    	httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
    	
    	StringBuffer sb = new StringBuffer();
    	
    	// With uno 12 and giveaway 5 the body is "uno=12&giveawayno=5"; neither value is
    	// URL-encoded.
    	sb.append("uno").append("=").append(GlobalState.uno).append("&");
    	sb.append("giveawayno").append("=").append(selectedGiveawayNo);

		PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
    	pw.write(sb.toString());
    	pw.flush();
		int photocnt = 0;
		CompanyPhotoData m_photoData = null;
    	// The photo list lives in the application object, so it is cleared first to drop photos
    	// left from an earlier giveaway.
    	if (global.give_photolist.size() > 0)
    		global.give_photolist.clear();
    	
    	try {
    		XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
		
    		XmlPullParser parser;
    	
    		parser = parserCreator.newPullParser();
		
    		if(httpURLCon.getInputStream() == null) {
    			Log.e("input stream", "is null");
    		}
    		// A null encoding makes the pull parser detect the encoding from the stream and XML
    		// declaration.
    		parser.setInput(httpURLCon.getInputStream(), null);
		
    		int parserEvent = parser.getEventType();

    		while (parserEvent != XmlPullParser.END_DOCUMENT) {
    			switch (parserEvent) {
    				case XmlPullParser.START_TAG:
    					// mode keeps the name of the latest start tag until the next end tag, so a
    					// TEXT event is attributed to the innermost open leaf element.
    					mode = parser.getName();
    					// Each itemlist starts a fresh record; if several appear, the last one
    					// wins.
    					if (mode.equals("itemlist")) {
    						if (m_data != null)
    							m_data = null;
    						m_data = new GiveawayFieldData(this);
    					} else if (mode.equals("item_pt")) {
    						m_photoData = m_data.newPhotoData();
    						m_photoData.setPhotoNo(photocnt);
    					} else if (mode.equals("item_photolist")) {
    						if(global.give_photolist.size() != 0)
    							global.give_photolist.clear();
    					}
    					break;
    				case XmlPullParser.TEXT:
    					// Integer fields need exact digits: "12" gives 12, while "12 " or an empty
    					// string makes parseInt throw and abandons the whole parse with false.
    					if (mode.equals(this.GIVEAWAYNO)) {
    						int temp_num;
			    			try {
			    				temp_num = Integer.parseInt(parser.getText());
			    			} catch (Exception e) {
			    				e.printStackTrace();
			    				return false;
			    			}
    						m_data.setGiveawayNo(temp_num);
    						   
    					} else if (mode.equals(this.GIVEAWAYNAME)) {
    						m_data.setGiveawayName(parser.getText());
    						   
    					} else if (mode.equals(this.REALPRICE)) {
    						m_data.setRealPrice(parser.getText());
    						   
    					} else if (mode.equals(this.REQSTAMP)) {
    						int temp_num;
			    			try {
			    				temp_num = Integer.parseInt(parser.getText());
			    			} catch (Exception e) {
			    				e.printStackTrace();
			    				return false;
			    			}
    						m_data.setReqStamp(temp_num);
    						
    					} else if (mode.equals(this.CONDITION)) {
    						int temp_num;
			    			try {
			    				temp_num = Integer.parseInt(parser.getText());
			    			} catch (Exception e) {
			    				e.printStackTrace();
			    				return false;
			    			}
    						m_data.setCondition(temp_num);
    						   
    					} else if (mode.equals(this.DURATION)) {
    						m_data.setDuration(parser.getText());
    						
    					} else if (mode.equals(this.LEFTDAYS)) {
    						m_data.setLeftDays(parser.getText());
    						
    					} else if (mode.equals(this.TRANSMODE)) {
    						int temp_num;
			    			try {
			    				temp_num = Integer.parseInt(parser.getText());
			    			} catch (Exception e) {
			    				e.printStackTrace();
			    				return false;
			    			}
    						m_data.setMode(temp_num);
    						
    					} else if (mode.equals(this.MYSTAMPCNT)) {
    						int temp_num;
			    			try {
			    				temp_num = Integer.parseInt(parser.getText());
			    			} catch (Exception e) {
			    				e.printStackTrace();
			    				return false;
			    			}
    						m_data.setMyStampCnt(temp_num);
    						
    					} else if (mode.equals(this.GIVEAWAYIMG)) {
    						m_data.setGiveawayImg(parser.getText());
    						   
    					} else if (mode.equals(this.GIVEAWAYDETAIL)) {
    						m_data.setGiveawayDetail(parser.getText());
    						
    					} else if (mode.equals(this.MYNAME)) {
    						m_data.setMyName(parser.getText());
    					
    					} else if (mode.equals(this.MYPHONE)) {
    						m_data.setMyPhone(parser.getText());
    					
    					} else if (mode.equals(this.ADDRESS1)) {
    						m_data.setAddress1(parser.getText());
    					
    					} else if (mode.equals(this.ADDRESS2)) {
    						m_data.setAddress2(parser.getText());

    					} else if (mode.equals(this.PHOTOIMG)) {
    						m_photoData.setPhotoImg(parser.getText());
    						   
    					} else if(mode.equals(this.PHOTOSIMG)) {
    						m_photoData.setPhotoSImg(parser.getText());

    					} else if(mode.equals(this.PHOTONAME)) {
    						m_photoData.setPhotoName(parser.getText());
    					}
    					break;	    							    						
    				case XmlPullParser.END_TAG:
    					mode = this.NONE;
    					// Photos are numbered by counting closed item_pt elements from 0, and each
    					// is appended as it closes.
    					if (parser.getName().equals("item_pt")) {
    						photocnt++;
    						global.give_photolist.add(m_photoData);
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
    	}
    	
    	// The thumb stays unset when the URL is empty or the download returns null, and
    	// ShowGiveawayDetail then draws the placeholder background.
    	if(m_data != null) {
    		if (!m_data.getGiveawayImg().equals("") && m_data.getGiveawayImg() != null) {
    			Bitmap bitmap = GlobalState.downloadImage( m_data.getGiveawayImg() );
    			if (bitmap != null)
    				m_data.setThumb(bitmap);
    		}
    	}
    	
    	return true;
    }
    
    /**
     * Runs on the UI thread and assumes m_data is non-null, which onPostExecute checks before
     * calling it. It fills the text views and prefills the contact form for delivery mode.
     */
    private void ShowGiveawayDetail() {
    	if(m_data.getThumb()!=null) ((ImageView)findViewById(R.id.imgThumb)).setImageBitmap(m_data.getThumb());
    	else ((ImageView)findViewById(R.id.imgThumb)).setBackgroundResource(R.drawable.list_bg_pic);
    	
    	((TextView)findViewById(R.id.txt_giveawaynamecontent)).setText(m_data.getGiveawayName());
    	((TextView)findViewById(R.id.txt_giveawayrealpricecontent)).setText(m_data.getRealPrice());
    	((TextView)findViewById(R.id.txt_giveawayreqstamp)).setText(getResources().getString(R.string.string_stamp) + " " + m_data.getReqStamp() + " " + getResources().getString(R.string.string_ge));
    	((TextView)findViewById(R.id.txt_giveawayconditioncontent)).setText(" " + getResources().getString(R.string.string_reqstamp) + " " + m_data.getMyStampCnt() + " " + getResources().getString(R.string.string_ge) + " ");
    	((TextView)findViewById(R.id.txt_giveawaydurationcontent)).setText(m_data.getDuration());
    	((TextView)findViewById(R.id.txt_giveawayleftdays)).setText("[" + m_data.getLeftDays() + "]");
    	// Mode 0 selects the shop label and any other value the transport label; only values above
    	// 0 also fill and keep the contact form.
    	if (m_data.getMode() == 0)
    		((TextView)findViewById(R.id.txt_giveawaymodecontent)).setText(getResources().getString(R.string.string_giveawaymodeshop));
    	else
    		((TextView)findViewById(R.id.txt_giveawaymodecontent)).setText(getResources().getString(R.string.string_giveawaymodetransport));
    	
    	((TextView)findViewById(R.id.txtgiveawayIntroContent)).setText(m_data.getGiveawayDetail());
    	
    	if (m_data.getMode() > 0) {
    		((EditText)findViewById(R.id.txtgiveawayMyName)).setText(m_data.getMyName());
    		((EditText)findViewById(R.id.txtgiveawayTelePhoneNo)).setText(m_data.getMyPhone());
    		
    		// The main address is "sheng shi xian" separated by spaces; split it from the end
    		String xian = "";
    		// Worked split: "A B C" gives xian "C", then shi "B" and sheng "A"; "B C" gives xian
    		// "C" with shi and sheng both "B"; "C" alone sets all three to "C"; in "A X B C" sheng
    		// becomes "A X".
    		String shi = "";
    		String sheng = "";
    		String address = m_data.getAddress1();
    		int pos = address.lastIndexOf(" ");
    		if (pos < 0) {
    			xian = address;
    		} else {
    			xian = address.substring(pos+1);
    			address = address.substring(0, pos);
    		}
    		pos = address.lastIndexOf(" ");
    		if (pos < 0) {
    			shi = address;
    			sheng = address;
    		} else {
    			shi = address.substring(pos+1);
    			sheng = address.substring(0, pos);
    		}

    		((Button)findViewById(R.id.btnLocationSheng)).setText(sheng);
			((Button)findViewById(R.id.btnLocationShi)).setText(shi);
			((Button)findViewById(R.id.btnLocationXian)).setText(xian);
			((EditText)findViewById(R.id.txtdetailaddress)).setText(m_data.getAddress2());
    	}
    	
    	// An empty description hides its whole section rather than showing a blank box.
    	if (m_data.getGiveawayDetail().equals("")) {
    		findViewById(R.id.giveawayIntroLayout).setVisibility(View.GONE);
       	}
    	
    	// Shop mode needs no contact details, so the form is hidden.
    	if (m_data.getMode() == 0) {
    		findViewById(R.id.giveawayContactInfoLayout).setVisibility(View.GONE);
       	}
       	
    	// An empty name is treated as no usable giveaway: the main info and the exchange button
    	// are both hidden.
    	if (m_data.getGiveawayName().equals("")) {
    		findViewById(R.id.mainInfoLayout).setVisibility(View.GONE);
       		
    		findViewById(R.id.btnGiveawayExchange).setVisibility(View.GONE);
       	}
    }
    
    /**
     * Refuses when stamps are short. In delivery mode it also requires non-empty name, phone and
     * detail address, stopping at the first empty one. It then asks for confirmation: delivery
     * mode sends the request directly, and other modes first scan a code.
     */
    public View.OnClickListener onGiveawayExchange = new View.OnClickListener() {
		public void onClick(View v) {
			// Example: 3 stamps against 5 required shows the alert; an equal count passes.
			if (m_data.getMyStampCnt() < m_data.getReqStamp()) {
				global.alertDialogWithClose(GiveawayDetailActivity.this, R.string.string_notenoughstamp);				
			} else {
				if (m_data.getMode() > 0) {
					if( ((EditText)findViewById(R.id.txtgiveawayMyName)).getText().toString().length() < 1 ) {
						global.alertDialogWithClose(GiveawayDetailActivity.this, R.string.string_plsinsertname);
						return;
					}
					if( ((EditText)findViewById(R.id.txtgiveawayTelePhoneNo)).getText().toString().length() < 1 ) {
						global.alertDialogWithClose(GiveawayDetailActivity.this, R.string.string_plsinsertphoneno);
						return;
					}
					if( ((EditText)findViewById(R.id.txtdetailaddress)).getText().toString().length() < 1 ) {
						global.alertDialogWithClose(GiveawayDetailActivity.this, R.string.string_plsinsertdetailaddress);
						return;
					}
				}

				final AlertDialog.Builder alertDialog = 
					new AlertDialog.Builder(GiveawayDetailActivity.this);
				alertDialog.setMessage(R.string.string_doyouwantexchange);
	
				alertDialog.setPositiveButton(R.string.string_yes, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (m_data.getMode() > 0) {
								new LoadingDoExchange().execute();
							} else {
								// If no app handles the scan action, the exception is swallowed
								// and nothing happens after the confirmation.
								Intent intent = new Intent("com.google.zxing.client.android.SCAN");
								try {
									// Request code 0 is the only code onActivityResult accepts as
									// a scan.
									startActivityForResult(intent, 0);
								} catch (ActivityNotFoundException e) {
									// no scanner app on the device
								}
							}
						}
					});
	
				alertDialog.setNegativeButton(R.string.string_no, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
	
    			alertDialog.show();
			}
			
		}
	};
	
	/**
	 * Indexes into the GlobalState area arrays: left picks the first level, middle the second
	 * within it, right the third within both. They start at 0 whatever address the server
	 * returned.
	 */
	int mLeftPos = 0;
	int mMiddlePos = 0;
	int mRightPos = 0;
	/**
	 * Maps each location button to its level, 1 to 3, for addrSelectDialog.
	 */
	public View.OnClickListener onAddressSelect = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnLocationSheng:
					addrSelectDialog(R.string.string_plsselectsheng, 1);
					break;
				case R.id.btnLocationShi:
					addrSelectDialog(R.string.string_plsselectshi, 2);
					break;
				case R.id.btnLocationXian:
					addrSelectDialog(R.string.string_plsselectxian, 3);
					break;
			}
		}
	};
	
	/**
	 * Shows a single-choice list for one level, taking its items from the area arrays at the
	 * current upper positions and pre-checking the current position. Tapping a row changes the
	 * positions at once, even if the dialog is then cancelled; only Ok updates the button texts.
	 */
	private void addrSelectDialog(int str_id, int which) {
		AlertDialog.Builder dlgSheng = new AlertDialog.Builder(this);
		dlgSheng.setTitle(str_id);

		String[] items = new String[0];
		int checkeditem = 0;
		if (which == 1) {
			items = new String[GlobalState.mAreaLeftNames.length];
			items = GlobalState.mAreaLeftNames;
			checkeditem = mLeftPos;
		} else if (which == 2) {
			items = new String[GlobalState.mAreaMiddleNames[mLeftPos].length];
			items = GlobalState.mAreaMiddleNames[mLeftPos];
			checkeditem = mMiddlePos;
		} else if (which == 3) {
			items = new String[GlobalState.mAreaRightNames[mLeftPos][mMiddlePos].length];
			items = GlobalState.mAreaRightNames[mLeftPos][mMiddlePos];
			checkeditem = mRightPos;
		}        

		dlgSheng.setSingleChoiceItems(items, checkeditem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Choosing a new first level resets the lower positions to 0 so later lookups stay
				// inside the new arrays; left 3, middle 7 followed by picking left 1 gives middle
				// 0.
				if (which == 1) {
					mLeftPos = whichButton;
					mMiddlePos = 0;
					mRightPos = 0;
				} else if (which == 2) {
	            	mMiddlePos = whichButton;
		            mRightPos = 0;
				} else if(which == 3) {
	            	mRightPos = whichButton;
				}
			}
		}).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			// Ok relabels this level's button and sets each lower button to its first entry,
			// matching the positions that were reset to 0.
			public void onClick(DialogInterface dialog, int whichButton) {
				if (which == 1) {
					((Button)findViewById(R.id.btnLocationSheng)).setText(GlobalState.mAreaLeftNames[mLeftPos]);
	            	((Button)findViewById(R.id.btnLocationShi)).setText(GlobalState.mAreaMiddleNames[mLeftPos][0]);
	            	((Button)findViewById(R.id.btnLocationXian)).setText(GlobalState.mAreaRightNames[mLeftPos][0][0]);
				} else if (which == 2) {
	            	((Button)findViewById(R.id.btnLocationShi)).setText(GlobalState.mAreaMiddleNames[mLeftPos][mMiddlePos]);
	            	((Button)findViewById(R.id.btnLocationXian)).setText(GlobalState.mAreaRightNames[mLeftPos][mMiddlePos][0]);
				} else if(which == 3) {
					((Button)findViewById(R.id.btnLocationXian)).setText(GlobalState.mAreaRightNames[mLeftPos][mMiddlePos][mRightPos]);
				}
            }
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
	  
		dlgSheng.show();
	}
	
    /**
     * Fetches and parses the details in the background with a progress dialog, then renders them
     * and starts the photo chain on the UI thread.
     */
    private class LoadingGiveawayDetail extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute(){
    		mLoadingProgress = new LoadingDialog(GiveawayDetailActivity.this);
    		// A ColorDrawable of 0 is fully transparent, so only the dialog's own content shows.
    		mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    		mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			boolean getCompanyDetailComp = false;
	    	try {
	    		getCompanyDetailComp = getGiveawayDetail();
			} catch (IOException e) {
				e.printStackTrace();
			}
    		// An IOException and a false result both end with m_data null, so onPostExecute leaves
    		// the buttons without listeners.
    		if(!getCompanyDetailComp) {
        		m_data = null;
        	}
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			if(m_data != null) {
				findViewById(R.id.btnGiveawayExchange).setOnClickListener(onGiveawayExchange);
				findViewById(R.id.btnLocationSheng).setOnClickListener(onAddressSelect);
				findViewById(R.id.btnLocationShi).setOnClickListener(onAddressSelect);
				findViewById(R.id.btnLocationXian).setOnClickListener(onAddressSelect);
	
				ShowGiveawayDetail();
			}
			// Photos start even when m_data is null, because the list may already hold entries
			// parsed before a failure.
			if (global.give_photolist.size() > 0)
				new LoadingGiveawayPhoto().execute();

			if(mLoadingProgress != null && mLoadingProgress.isShowing())
        		mLoadingProgress.dismiss();
		}
		
		@Override
		protected void onCancelled(){		
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
        		mLoadingProgress.dismiss();
		}
    }
    
    /**
     * Handles one photo per run: downloads its small image in the background, then appends an
     * ImageView and starts the next run.
     */
    private class LoadingGiveawayPhoto extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute(){
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any exception here is swallowed; the photo keeps no bitmap and gets the
				// placeholder background below.
				if (global.give_photolist.get(photoLoadingCnt) != null && !global.give_photolist.get(photoLoadingCnt).getPhotoSImg().equals("") && global.give_photolist.get(photoLoadingCnt).getPhotoSImg() != null ) {
					Bitmap bitmap = GlobalState.downloadImage( global.give_photolist.get(photoLoadingCnt).getPhotoSImg() );
					if (bitmap != null)
						global.give_photolist.get(photoLoadingCnt).setPhotoS(bitmap);
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			// Every run adds exactly one view, placeholder or image, so the strip keeps the list
			// order.
			LinearLayout giveawayPhotolist = (LinearLayout)findViewById(R.id.GiveawayPhotoList);
			ImageView photo = new ImageView(GiveawayDetailActivity.this);
			LinearLayout.LayoutParams photoParam = new LinearLayout.LayoutParams(
							(ViewGroup.MarginLayoutParams)new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			photoParam.setMargins(5, 5, 3, 5);
			
			if( global.give_photolist.get(photoLoadingCnt).getPhotoS() != null ) {
				// The tag carries the photo number so the click handler can pass it to
				// PhotoActivity.
				photo.setTag(new Integer(global.give_photolist.get(photoLoadingCnt).getPhotoNo()));
				photo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(GiveawayDetailActivity.this, PhotoActivity.class);
						intent.putExtra("photono", ((Integer)v.getTag()).intValue() );
						// m_data is null when the details failed after the photos had loaded.
						intent.putExtra("giveawayname", m_data != null ? m_data.getGiveawayName() : "");
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						overridePendingTransition(0, 0);
					}
				});
				photo.setImageBitmap(global.give_photolist.get(photoLoadingCnt).getPhotoS());
			} else photo.setBackgroundResource(R.drawable.list_bg_pic);
			
			giveawayPhotolist.addView(photo, photoParam);
			giveawayPhotolist.invalidate();
			
			// With 3 photos the runs handle indexes 0, 1 and 2; after index 2 the test 2 < 2 fails
			// and the chain stops.
			if (photoLoadingCnt < global.give_photolist.size() - 1) {
				photoLoadingCnt++;
				new LoadingGiveawayPhoto().execute();
			}
		}

		@Override
		protected void onCancelled() {		
		}
    }

    /**
     * Sends the delivery request with the form values and shows success or failure; success
     * finishes the activity once the dialog is closed.
     */
    private class LoadingDoExchange extends AsyncTask<Void, Void, Void> {
    	String result = "";

    	@Override
		protected void onPreExecute() {
    		mLoadingProgress = new LoadingDialog(GiveawayDetailActivity.this);
    		mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    		mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String name = ((EditText)findViewById(R.id.txtgiveawayMyName)).getText().toString();
			String phone = ((EditText)findViewById(R.id.txtgiveawayTelePhoneNo)).getText().toString();
			String addrMain = "";
			String sheng = ((Button)findViewById(R.id.btnLocationSheng)).getText().toString();
			String shi = ((Button)findViewById(R.id.btnLocationShi)).getText().toString();
			String xian = ((Button)findViewById(R.id.btnLocationXian)).getText().toString();
			// Rebuilds the space-separated address; equal first and second levels collapse to two
			// parts, so a two-part address from the server such as "B C" comes back as "B C".
			if (sheng.equals(shi))
				addrMain = shi + " " + xian;
			else
				addrMain = sheng + " " + shi + " " + xian;
				
			String addrSub = ((EditText)findViewById(R.id.txtdetailaddress)).getText().toString();

			try {
    			URL url = new URL(GlobalState.XML_UPMSG_URL);
    			HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
    			httpURLCon.setDefaultUseCaches(false);
    			httpURLCon.setDoInput(true);
    			httpURLCon.setDoOutput(true);
				httpURLCon.setRequestMethod("GET");
				httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
		    	
				StringBuffer sb = new StringBuffer();

				// Example body:
				// "mT=transportreq&gno=5&uno=12&name=...&phone=...&addrMain=...&addrSub=...&reqstamp=5";
				// the user-entered values are URL-encoded.
				sb.append("mT").append("=").append("transportreq").append("&");
				sb.append("gno").append("=").append(selectedGiveawayNo).append("&");
				sb.append("uno").append("=").append(GlobalState.uno).append("&"); 
				sb.append("name").append("=").append(java.net.URLEncoder.encode(name)).append("&"); 
				sb.append("phone").append("=").append(java.net.URLEncoder.encode(phone)).append("&"); 
				sb.append("addrMain").append("=").append(java.net.URLEncoder.encode(addrMain)).append("&");
				sb.append("addrSub").append("=").append(java.net.URLEncoder.encode(addrSub)).append("&"); 
				sb.append("reqstamp").append("=").append(m_data.getReqStamp()); 

				PrintWriter pw = new PrintWriter(new OutputStreamWriter(
				httpURLCon.getOutputStream(), "UTF-8"));
				pw.write(sb.toString());
				pw.flush();

				// Waits for the response status; HttpURLConnection.getInputStream throws
				// IOException for error statuses, leaving result empty.
				httpURLCon.getResponseCode();
				StringBuffer buff = new StringBuffer();
				BufferedReader bf = new BufferedReader(
				new InputStreamReader(httpURLCon.getInputStream(), "UTF-8"));
				String line;
				while ((line = bf.readLine()) != null) {
					buff.append(line);
				}
				// Lines are joined without separators, so only a body that reads exactly "SUCCESS"
				// counts as success.
				result = buff.toString();
			} catch (IOException ex) {
				global.alertDialogWithClose(GiveawayDetailActivity.this, R.string.string_exchangefail);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			if(result.equals("SUCCESS")) {
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(GiveawayDetailActivity.this);
				alertDialog.setMessage(R.string.string_transportregistersuccess);	
	
				alertDialog.setPositiveButton(R.string.string_closedialog, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(mLoadingProgress != null && mLoadingProgress.isShowing())
								mLoadingProgress.dismiss();
							removeVariables();
							finish();
						}
					});
	
	
				alertDialog.show();
			}
			else {
				global.alertDialogWithClose(GiveawayDetailActivity.this, R.string.string_transportregisterfail);
			}
			// The progress dialog closes here right after the result dialog opens, so the check in
			// the close handler usually finds it already gone.
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
        		mLoadingProgress.dismiss();

		}
		
		@Override
		protected void onCancelled(){
        	if(mLoadingProgress != null && mLoadingProgress.isShowing())
        		mLoadingProgress.dismiss();
		}
	}    
    /**
     * Holds the scanned text between onActivityResult and LoadingDoStore.
     */
    String qrcode = "";
    
    /**
     * Only request code 0 with RESULT_OK continues to storing; a cancelled scan or any other code
     * shows the failure alert.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                qrcode = intent.getStringExtra("SCAN_RESULT");
    			new LoadingDoStore().execute();
            } else {
    			global.alertDialogWithClose(GiveawayDetailActivity.this, R.string.string_exchangefail);
            }
        } else {
			global.alertDialogWithClose(GiveawayDetailActivity.this, R.string.string_exchangefail);
        }
    }

    /**
     * Sends the scanned code as a "prodchange_store" message, shows success or failure, and
     * finishes on success after the dialog is closed.
     */
    private class LoadingDoStore extends AsyncTask<Void, Void, Void> {
    	String result = "";

    	@Override
		protected void onPreExecute() {
    		mLoadingProgress = new LoadingDialog(GiveawayDetailActivity.this);
    		mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    		mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
    			URL url = new URL(GlobalState.XML_UPMSG_URL);
    			HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
    			httpURLCon.setDefaultUseCaches(false);
    			httpURLCon.setDoInput(true);
    			httpURLCon.setDoOutput(true);
				httpURLCon.setRequestMethod("GET");
				httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
		    	
				StringBuffer sb = new StringBuffer();

				sb.append("mT").append("=").append("prodchange_store").append("&");
				sb.append("uno").append("=").append(GlobalState.uno).append("&"); 
				sb.append("gno").append("=").append(selectedGiveawayNo).append("&");
				// Only the scanned code is URL-encoded; the numeric fields are appended as they
				// are.
				sb.append("qrcode").append("=").append(java.net.URLEncoder.encode(qrcode)).append("&"); 
				sb.append("reqstamp").append("=").append(m_data.getReqStamp()); 

				PrintWriter pw = new PrintWriter(new OutputStreamWriter(
				httpURLCon.getOutputStream(), "UTF-8"));
				pw.write(sb.toString());
				pw.flush();

				httpURLCon.getResponseCode();
				StringBuffer buff = new StringBuffer();
				BufferedReader bf = new BufferedReader(
				new InputStreamReader(httpURLCon.getInputStream(), "UTF-8"));
				String line;
				while ((line = bf.readLine()) != null) {
					buff.append(line);
				}
				result = buff.toString();
			} catch (IOException ex) {
				global.alertDialogWithClose(GiveawayDetailActivity.this, R.string.string_exchangefail);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			// Any body other than exactly "SUCCESS", including the empty default left by an
			// IOException, shows the failure alert.
			if(result.equals("SUCCESS")) {
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(GiveawayDetailActivity.this);
				alertDialog.setMessage(R.string.string_exchangesuccess);	
	
				alertDialog.setPositiveButton(R.string.string_closedialog, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(mLoadingProgress != null && mLoadingProgress.isShowing())
								mLoadingProgress.dismiss();
							removeVariables();
							finish();
						}
					});
	
	
				alertDialog.show();
			}
			else {
				global.alertDialogWithClose(GiveawayDetailActivity.this, R.string.string_exchangefail);
			}
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
        		mLoadingProgress.dismiss();

		}
		
		@Override
		protected void onCancelled(){
        	if(mLoadingProgress != null && mLoadingProgress.isShowing())
        		mLoadingProgress.dismiss();
		}
	}    
    /**
     * Drops the loaded record; every caller shown finishes the activity right after.
     */
    public void removeVariables() {
		if(m_data != null)
			m_data = null;
    }
        
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean b;

    	// Back clears the record and finishes; returning true stops the default back handling from
    	// running as well.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
			removeVariables();
    		GiveawayDetailActivity.this.finish();
    		b = true;
    	} else b = super.onKeyDown(keyCode, event);
    		
    	return b;
    }
}
