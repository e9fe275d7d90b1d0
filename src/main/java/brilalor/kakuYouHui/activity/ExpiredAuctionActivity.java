/*
 * Loads one expired auction's summary and its member rows from an XML feed and shows them.
 * onCreate reads the auction number and name from the intent and starts LoadingExpiredAuctionInfo.
 * That task shows a loading dialog, runs getExpiredAuction off the UI thread, and then fills the
 * header text views and the list adapter. getExpiredAuction sends the auction number as a form
 * body, pull-parses the reply, sets the four header strings directly, and appends one
 * ExpiredAuctionListFieldData per item_mem element to m_contList.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;
import brilalor.kakuYouHui.list.ExpiredAuctionListAdapter;
import brilalor.kakuYouHui.list.ExpiredAuctionListFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ExpiredAuctionActivity extends Activity {

	private static final String NONE = "none";
	private static final String ID = "id";
	private static final String PRICE = "price";
	private static final String STATE = "state";
	private static final String AUCTIONPRICE = "auctionprice";
	private static final String MEMBERCNT = "membercnt";
	private static final String MEMBEROKCNT = "memberokcnt";
	private static final String MEMBERNOCNT = "membernocnt";
	
	/*************************************************************************************
	 * 전역변수	
	 ************************************************************************************/
	private String mode;
	/**
	 * Written only in doInBackground and read in onPostExecute, which AsyncTask runs after the
	 * background work ends. The list is cleared on a failed load and on back.
	 */
	List<ExpiredAuctionListFieldData> m_contList = new ArrayList<ExpiredAuctionListFieldData>();	
	
	int selectedAuctionNo = 0;
	String selectedAuctionName = "";
	/**
	 * Header values are kept as the raw strings from the reply and stay empty if their tags never
	 * appear.
	 */
	String auctionPrice = "";
	String auctionMember = "";
	String auctionOkMember = "";
	String auctionNoMember = "";

	ListView mListView;
	LoadingDialog mLoadingProgress;		
	ExpiredAuctionListAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expired_auction); 
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		
		selectedAuctionNo = getIntent().getIntExtra("auctionno", 0);
		selectedAuctionName = getIntent().getStringExtra("auctionname");
		mode = NONE;
		((TextView)findViewById(R.id.txtTitleBar)).setText(selectedAuctionName);
		
		new LoadingExpiredAuctionInfo().execute();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition (0, 0);
    }	
	/**
	 * 모든 콘트롤에 값을 보요주는 스레드 처리 부분
	 */
	private class LoadingExpiredAuctionInfo extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(ExpiredAuctionActivity.this);
			// A transparent window background leaves only the dialog's own content visible.
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mLoadingProgress.show();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			boolean getExpiredAuctionComp = false;
			try {
				getExpiredAuctionComp = getExpiredAuction();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// On failure the rows are dropped so that a partly parsed list is never shown, but any
			// header values already set are kept.
			if(!getExpiredAuctionComp) {
				if(m_contList.size()>0) m_contList.clear();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			((TextView)findViewById(R.id.txt_auctionpricecontent)).setText(auctionPrice);
			((TextView)findViewById(R.id.txt_auctionmembercontent))
						.setText(auctionMember + getResources().getString(R.string.string_ren));
			((TextView)findViewById(R.id.txt_auctionokmembercontent))
						.setText(auctionOkMember + getResources().getString(R.string.string_ren));
			((TextView)findViewById(R.id.txt_auctionnomembercontent))
						.setText(auctionNoMember + getResources().getString(R.string.string_ren));
			
			// The views are bound here on the UI thread even after a failed load, so they may show
			// empty or partial values.
			mListView = (ListView) findViewById(R.id.listCont);
			mListView.setItemsCanFocus(false);
			mListView.setCacheColorHint(0);
			
			adapter = new ExpiredAuctionListAdapter(ExpiredAuctionActivity.this);
			adapter.setListItems(m_contList);

			mListView.setAdapter(adapter);
 
			// The dialog is dismissed only if it exists and is still showing, both here and in
			// onCancelled.
			if(mLoadingProgress != null && mLoadingProgress.isShowing()) mLoadingProgress.dismiss();
		}
		@Override
		protected void onCancelled() {
			if(mLoadingProgress != null && mLoadingProgress.isShowing()) mLoadingProgress.dismiss();
		}
	}	
	private boolean getExpiredAuction() throws IOException{
		boolean reval = true;
		ExpiredAuctionListFieldData m_data = null;		
		URL url = new URL(GlobalState.XML_EXPIREDAUCTION_URL);
		HttpURLConnection httpURLCon = (HttpURLConnection)url.openConnection();
		httpURLCon.setDefaultUseCaches(false); httpURLCon.setDoInput(true); 
		httpURLCon.setDoOutput(true); httpURLCon.setRequestMethod("GET");
		httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
		StringBuffer sb = new StringBuffer();
		// The body is auctionno=<n>, for example auctionno=12. It is written as UTF-8 and closed
		// before the response is read.
		sb.append("auctionno").append("=").append(selectedAuctionNo);
		
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();	
		pw.close();
		InputStream is = null;
		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			is = httpURLCon.getInputStream();
			parser.setInput(is, null);
			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch(parserEvent){
					case XmlPullParser.START_TAG:
						// Each start tag becomes the current mode, and an item_mem tag also starts
						// a new row.
						mode = parser.getName();
						if(mode.equals("item_mem")) {
							try { m_data = new ExpiredAuctionListFieldData(); }
							catch(Exception e) { return false; }
						}
						break;
					case XmlPullParser.TEXT:
						// Text is routed by the name of the enclosing tag, and whitespace between
						// tags arrives while mode is NONE, so it matches nothing. Example:
						// <item_mem><id>7</id><price>100</price><state>1</state></item_mem> yields
						// one row holding those three values.
						if(mode.equals(AUCTIONPRICE)) 
							auctionPrice = parser.getText();
						else if(mode.equals(MEMBERCNT)) 
							auctionMember = parser.getText();
						else if(mode.equals(MEMBEROKCNT))
							auctionOkMember = parser.getText();
						else if(mode.equals(MEMBERNOCNT))
							auctionNoMember = parser.getText();
						else if (mode.equals(ID))
							m_data.setId(parser.getText());
						else if (mode.equals(PRICE))
							m_data.setPrice(parser.getText());
						else if (mode.equals(STATE))
							m_data.setState(parser.getText());
						break;
					case XmlPullParser.END_TAG:
						// Closing any tag resets mode, and closing item_mem commits the row. This
						// case then falls through into default, which only breaks.
						mode = NONE;
						if (parser.getName().equals("item_mem")){
							m_contList.add(m_data);
							m_data = null;
						}
					default :
						break;
					}
				parserEvent = parser.next();
			}
		} catch (Exception e) { reval = false; }
		finally {
			// The stream and connection are released whether or not parsing succeeds. Any
			// exception inside the parse block turns into a false result rather than propagating.
			if(is != null) try { is.close(); } catch(IOException e) { }
			httpURLCon.disconnect();
		}
		return reval;
	}
	public void removeVariables() {
		if(m_contList.size()>0) m_contList.clear();
	}	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the list, finishes the activity and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			removeVariables();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	
}
