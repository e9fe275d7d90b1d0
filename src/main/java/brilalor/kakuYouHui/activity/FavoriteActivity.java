/*
 * Shows a paged list of favourite coupon companies, either the signed-in user's or another user's
 * chosen by the "uno" extra. LoadingFavorite fetches one page in the background:
 * getFavoriteCoupons sends the page request, parses the XML reply into m_PageList, and
 * onPostExecute moves that page into m_FavoList on the main thread. A trailing "more" row triggers
 * the next page, and tapping any other row opens DetailActivity. After each page,
 * LoadingCompanyPhoto chains one task per row, using photoLoadingCnt as a shared cursor to
 * download thumbnails one by one.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import brilalor.kakuYouHui.list.LocalListAdapter;
import brilalor.kakuYouHui.list.LocalListFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FavoriteActivity extends Activity {
	
	/**
	 * XML element names the parser compares against; NONE is the value mode takes after any end
	 * tag, so no field matches it.
	 */
	private static final String NONE = "none";
	private static final String AVGCONPRICE = "avgconprice";
	private static final String NOTICONT = "noticont";
	private static final String ADDRESS = "address";
	private static final String COMPANYNO = "companyno";
	private static final String CPCNT = "cpcnt";
	private static final String COMPANY = "company";
	private static final String TYPE = "type";
	private static final String SALETYPE = "saletype";
	private static final String SPONSPIN = "sponspin";
	private static final String THUMB = "thumb";
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";
	private static final String STAR = "star";
	private static final String STAMPCNT = "stampcnt";
	private static final String DISTANCE = "distance";
	
	LocalListAdapter adapter;

	/**
	 * The rows the adapter shows, including the "more" row when present; changed only in
	 * main-thread callbacks.
	 */
	public List<LocalListFieldData> m_FavoList = new ArrayList<LocalListFieldData>();
	/**
	 * Holds one page of parsed items between doInBackground and onPostExecute.
	 */
	private List<LocalListFieldData> m_PageList = new ArrayList<LocalListFieldData>();
	ListView mListView;
	LoadingDialog mLoadingProgress = null;
	/**
	 * Zero-based page number sent as pgindex; zero means a fresh load that clears the list.
	 */
	int pageIndex = 0;
	int mUno = 0;
	GlobalState global;
	String mId = "";
	/**
	 * Index of the next row whose thumbnail should be fetched, shared by the chained photo tasks.
	 */
	int photoLoadingCnt = 0;
	/**
	 * Name of the most recent start tag; the parser uses it to know which field the following text
	 * belongs to.
	 */
	String mode = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);

		Thread.setDefaultUncaughtExceptionHandler(
				new UncaughtExceptionHandler(this));
		
		Intent intent = getIntent();
		mUno = intent.getIntExtra("uno", 0);
		global = (GlobalState)this.getApplication();		
		mId = intent.getStringExtra("id");
				
		// Shows the own-favourites title only when the requested user number equals the signed-in
		// one, otherwise the other user's id plus a suffix.
		if(mUno == GlobalState.uno){
			((TextView)findViewById(R.id.txtTitleBar)).setText(getResources().getString(R.string.strMyFavorite));
		}
		else{
			((TextView)findViewById(R.id.txtTitleBar)).setText(mId + getResources().getString(R.string.strOtherFavorite));
		}
				
		new LoadingFavorite().execute();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);
	}

	/**
	 * Returns false if parsing fails at any point, including a non-numeric value or a field tag
	 * outside an item (m_data is null). Items parsed before the failure stay in m_PageList. An
	 * IOException while connecting or writing propagates instead.
	 */
	private boolean getFavoriteCoupons() throws IOException{
		
		URL url;
		LocalListFieldData m_data = null;
		int temp_num;
		double temp;
		
		// The stored position is an int scaled by a million; with the defaults, 24510000 becomes
		// 24.51 and 130680000 becomes 130.68.
		SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", Activity.MODE_PRIVATE);
		int lat_temp = pref.getInt("latitude", 24510000);
		int lon_temp = pref.getInt("longitude", 130680000);
		
		double d_lat = lat_temp/1000000.0;
		double d_lon = lon_temp/1000000.0;
				
		url = new URL(GlobalState.XML_FINDCP_URL); 
    	
        HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();        
  		 
  		httpURLCon.setDefaultUseCaches(false);
  		httpURLCon.setDoInput(true); 
  		httpURLCon.setDoOutput(true);
  		httpURLCon.setRequestMethod("GET"); 
  		httpURLCon.setRequestProperty("content-type","application/x-www-form-urlencoded");
  		// Builds a form-encoded body with page size, page index, the favourites flag, the caller's
  		// position and the user number, each followed by "&".
  		StringBuffer sb = new StringBuffer();
  		sb.append("cpcnt").append("=").append(GlobalState.LIST_FINDCP_CNT).append("&");
  		sb.append("pgindex").append("=").append(String.valueOf(pageIndex)).append("&");
  		sb.append("isfavor").append("=").append("true").append("&");
  		sb.append("mineLatitude").append("=").append(String.valueOf(d_lat)).append("&");
  		sb.append("mineLongitude").append("=").append(String.valueOf(d_lon)).append("&");
  		// A positive user number from the intent selects that user; zero or a missing extra falls
  		// back to the signed-in user.
  		if(mUno > 0){
  			sb.append("uno").append("=").append(String.valueOf(mUno)).append("&");
  		}
  		else{
  			sb.append("uno").append("=").append(String.valueOf(GlobalState.uno)).append("&");
  		}
  		
  		
  		PrintWriter pw = new PrintWriter(	new OutputStreamWriter(httpURLCon.getOutputStream(),"UTF-8"));

        pw.write(sb.toString());
        pw.flush();
        InputStream in = null;
  		 		
  		try {  			
  			XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
  			XmlPullParser parser = factory.newPullParser();
  			in = httpURLCon.getInputStream();
  			parser.setInput(in, null); 
  			
  			// Walks the event stream once. A start tag sets mode, and the "item" tag opens a new
  			// record. Text events fill that record according to mode. The closing "item" tag
  			// appends it to the page.
  			int parserEvent = parser.getEventType();
  			
  			while(parserEvent != XmlPullParser.END_DOCUMENT){
  				switch(parserEvent){
  				case XmlPullParser.START_TAG:
  					
  					mode = parser.getName();
  					
  					if(mode.equals("item")){
  						m_data = new LocalListFieldData();
  					}  			
  					
  					break;
  					
  				case XmlPullParser.END_TAG:
  					
  					// Resetting mode makes whitespace text between elements fall through every
  					// branch instead of overwriting the last field.
  					mode = NONE;
  					
  					if(parser.getName().equals("item")){
  						if(m_data != null){
  							m_PageList.add(m_data);
  							m_data = null;
  						}
  					}
  					
  					break;
  					
  				case XmlPullParser.TEXT:
  					
  					if(mode.equals(COMPANYNO)){
  						temp_num = Integer.parseInt(parser.getText());
  						m_data.setCompanyNo(temp_num);
  					}
  					else if(mode.equals(COMPANY)){
  						m_data.setCompany(parser.getText());
  					}
  					else if(mode.equals(ADDRESS)){
  						m_data.setAddress(parser.getText());
  					}
  					else if(mode.equals(CPCNT)){
  						temp_num = Integer.parseInt(parser.getText());
						m_data.setCpCnt(temp_num);
  					}
  					else if(mode.equals(DISTANCE)){
  						m_data.setCpDistance(parser.getText());
  					}
  					else if(mode.equals(SALETYPE)){
  						temp_num = Integer.parseInt(parser.getText());
  						m_data.setSaletype(temp_num);
  					}
  					else if(mode.equals(SPONSPIN)){
  						temp_num = Integer.parseInt(parser.getText());
  						m_data.setSponspin(temp_num);
  					}
  					else if(mode.equals(THUMB)){
  						m_data.setThumbName(parser.getText());
  					}
  					else if(mode.equals(TYPE)){
  						temp_num = Integer.parseInt(parser.getText());
  						m_data.setCpType(temp_num);
  					}
  					else if(mode.equals(LATITUDE)){
  						temp = Double.parseDouble(parser.getText());
  						m_data.setLatitude(temp);
  					}
  					else if(mode.equals(LONGITUDE)){
  						temp = Double.parseDouble(parser.getText());
  						m_data.setLongitude(temp);
  					}
  					else if(mode.equals(STAMPCNT)){
  						temp_num = Integer.parseInt(parser.getText());
  						m_data.setStampCnt(temp_num);
  					}
  					else if(mode.equals(STAR)){
  						temp_num = Integer.parseInt(parser.getText());
  						m_data.setStar(temp_num);
  					}
  					else if(mode.equals(AVGCONPRICE)){
  						m_data.setAvgconprice(parser.getText());
  					}
  					else if(mode.equals(NOTICONT)){
  						m_data.setNoticont(parser.getText());
  					}

  					break;

  				}
  				parserEvent = parser.next();
  			}
  			
  			return true;
  		}
  		catch (Exception e) {
  			return false;
  		}
  		finally {
  			pw.close();
  			if(in != null){
  				try { in.close(); } catch (IOException e) {}
  			}
  			httpURLCon.disconnect();
  		}
	}
	
	/**
	 * The empty placeholder shows only when the list has no rows at all, so a lone "more" row
	 * would hide it.
	 */
	private void fill_ListData(){
		if(m_FavoList.size() == 0){
			findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);	
		}
		else{
			findViewById(R.id.emptyLayout).setVisibility(View.GONE);
		}
	}

	/**
	 * Called only after the first page, so the adapter is created once and later pages only notify
	 * it.
	 */
	private void setAdapter(){
		mListView = (ListView)findViewById(R.id.listCont);
		mListView.setItemsCanFocus(false);
		mListView.setCacheColorHint(0);
	
		adapter = new LocalListAdapter(this);
		adapter.setListItems(m_FavoList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			
			LocalListFieldData m_data = m_FavoList.get(position);
			// The "more" row advances pageIndex and loads the next page, whose pre-execute step
			// removes this row before appending.
			if(m_data.isMoreBtn() == true){
				pageIndex++;
				new LoadingFavorite().execute();
			}
			else{
				int companyno = m_FavoList.get(position).getCompanyNo();
				gotoCompanyDetail(companyno);
			}
			}
		});
	}
	
	private void gotoCompanyDetail(int companyno) {
		Intent intent = new Intent(this, DetailActivity.class);
	
		intent.putExtra("companyno", companyno);
		// Reorder-to-front brings an existing detail screen forward instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(0, 0);		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	/**
	 * Recycles every downloaded thumbnail and clears the reference, then empties the list.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		for(LocalListFieldData item : m_FavoList){
			if(item.getThumb()!= null ){
				item.getThumb().recycle();
				item.setThumb(null);
			}
		}
		
		removeVariables();
		
	}

	public void removeVariables(){
		if(m_FavoList.size() > 0){
			m_FavoList.clear();
		}
	}
	
	/**
	 * Shows a loading dialog and prepares the list, fetches a page off the main thread, then
	 * merges it and dismisses the dialog.
	 */
	private class LoadingFavorite extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {	
			mLoadingProgress = new LoadingDialog(FavoriteActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mLoadingProgress.show();			
			
			// For the first page the list is cleared, so any rows from an earlier load are
			// dropped.
			if(pageIndex == 0)
				removeVariables();
			
			// drop the trailing "more" item before appending the next page
			if(m_FavoList.size() > 0){
				LocalListFieldData m_data = m_FavoList.get(m_FavoList.size()-1);
				if(m_data.isMoreBtn() == true){
					m_FavoList.remove(m_FavoList.size()-1);
					if(photoLoadingCnt > m_FavoList.size())
						photoLoadingCnt = m_FavoList.size();
				}
			}
			if(adapter != null)
				adapter.notifyDataSetChanged();
			// Clearing here ensures onPostExecute appends only what this fetch parsed.
			m_PageList.clear();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// The shown list itself is only changed on the main thread.
						
			try {
				getFavoriteCoupons();
			} catch (IOException e) {
				
			}
						
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		
			// Moving the page here keeps every change to the displayed list on the main thread.
			m_FavoList.addAll(m_PageList);
			m_PageList.clear();
			
			// A full page suggests more may follow: with a page size of 10 and pageIndex 1,
			// exactly 20 rows adds a "more" row, while 17 does not.
			if(m_FavoList.size() == GlobalState.LIST_FINDCP_CNT*(pageIndex+1)){
				LocalListFieldData m_data = new LocalListFieldData();
				m_data.setIsMoreBtn(true);
				m_FavoList.add(m_data);	
			}			
						
			if(pageIndex == 0){
				fill_ListData();			
				setAdapter();
			}
			else{				
				adapter.notifyDataSetChanged();
			}
			
			// Each page restarts the thumbnail chain from the current photoLoadingCnt, so rows
			// already loaded are not fetched again.
			new LoadingCompanyPhoto().execute();			
			
			if(mLoadingProgress != null && mLoadingProgress.isShowing()){
				mLoadingProgress.dismiss();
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
	 * Downloads the thumbnail for the single row at photoLoadingCnt. Its onPostExecute advances
	 * the cursor and starts the next task.
	 */
	private class LoadingCompanyPhoto extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
						
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				// Requires the cursor to be inside the list and the row to have a non-empty
				// thumbnail name. Any exception, such as from a row with no name, is swallowed and
				// the chain moves on.
				if(m_FavoList.size() > 0 && m_FavoList.size() > photoLoadingCnt && m_FavoList.get(photoLoadingCnt) != null && m_FavoList.get(photoLoadingCnt).getThumbName().equals("") == false && m_FavoList.get(photoLoadingCnt).getThumbName() != null)
				{					
					Bitmap bitmap;
					
					bitmap = GlobalState.downloadImage(m_FavoList.get(photoLoadingCnt).getThumbName());
					
					// The size is checked again because the list may have shrunk during the
					// download.
					if(bitmap!=null && m_FavoList.size() > photoLoadingCnt){
						m_FavoList.get(photoLoadingCnt).setThumb(bitmap);
					}	
				}				
			} catch(Exception e) {
			} 	
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Refreshes the view so the newly set thumbnail appears.
			adapter.notifyDataSetChanged();
			
			// load thumbnails one item at a time
			if(photoLoadingCnt < m_FavoList.size()){																				
				// The chain stops once the counter reaches the list size. Removing the "more" row
				// brings it back to that row, so a later page continues with its first item.
				photoLoadingCnt++;
				new LoadingCompanyPhoto().execute();
			}			
		}

		@Override
		protected void onCancelled() {			
		}
	}
	
}
