/*
 * Fetches an XML list of coupon entries for a banner number from one of two server URLs, then
 * shows the company name, a top image scaled to the screen width, and one clickable text row per
 * coupon. LoadingPopCpList does the fetch and the image download in the background behind a
 * loading dialog, and builds the rows in onPostExecute. onNewIntent rereads the extras and
 * reloads, so a reused instance shows the new banner. Tapping a row or the show-all button opens
 * PopularCompanyList with either the coupon number or the banner number.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;
import brilalor.kakuYouHui.list.PopularCpFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PopularCpList extends Activity {
	
	/**
	 * Tag names matched against parser events in getPopularCpList.
	 */
	private static final String ITEM_COMPANY = "item_company"; 
	private static final String ITEM_TOPIMG = "item_topimg";
	private static final String ITEM_CP = "item_cp";
	private static final String CPNO = "cpno";
	private static final String CONTENT = "content";
	
	private static final String NONE = "none";
	/**
	 * Name of the tag most recently opened. It is reset to NONE at every end tag, so text is
	 * stored only while it sits directly inside one of the known tags.
	 */
	private String mode;
	
	GlobalState global;
	LoadingDialog mLoadingProgress;
	
	private int banerNo = 0;
	private int type = 0;
	
	boolean isTbaner = false;
	
	String company = null;
	String companyTopImg = null;
	List<PopularCpFieldData> m_popularCpList = new ArrayList<PopularCpFieldData>();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popular_cplist);
        
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        global = (GlobalState)getApplication();
        mode = NONE;
        
        banerNo = getIntent().getIntExtra("banerno", 0);
        type = getIntent().getIntExtra("type", 0);
        isTbaner = getIntent().getBooleanExtra("istbaner", false);
        // Type 2 forces the theme URL whatever the "istbaner" extra says.
        if (type == 2)
        {
        	isTbaner = true;
        }
        
        findViewById(R.id.btnShowAll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 tells gotoCompanyList to send the banner number instead of a coupon number.
				gotoCompanyList(-1);
			}
		});
        
        new LoadingPopCpList().execute();  
    }
    
    @Override
    public void onNewIntent(Intent intent) {

    	// Only these fields take the new values; getIntent() still returns the original intent.
    	banerNo = intent.getIntExtra("banerno", 0);
        type = intent.getIntExtra("type", 0);
        isTbaner = intent.getBooleanExtra("istbaner", false);
        if (type == 2)
        {
        	isTbaner = true;
        }
        
        new LoadingPopCpList().execute(); 
        super.onNewIntent(intent);
    }
    
	private class LoadingPopCpList  extends AsyncTask<Void, Void, Void>{
		/**
		 * Written in doInBackground and read in onPostExecute.
		 */
		Bitmap topBitmap = null;
		@Override
		protected void onPreExecute() {
              mLoadingProgress = new LoadingDialog( PopularCpList.this );
              mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
              mLoadingProgress.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			boolean getPopularCpListComp = false;
			// Cleared before the fetch so that a reload does not append to the old rows. company
			// and companyTopImg are not cleared, so they keep their earlier values if the new
			// response lacks those tags.
			m_popularCpList.clear();
			try {
				getPopularCpListComp = getPopularCpList();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If parsing failed partway, the partial list is dropped and no half-built rows are
			// shown.
			if ( !getPopularCpListComp && m_popularCpList.size() > 0  ){
				m_popularCpList.clear();
			}
			if( companyTopImg != null && !companyTopImg.equals("") ){
				topBitmap = global.downloadImage(companyTopImg);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if ( company != null ){
    			((TextView)findViewById(R.id.txtCompany)).setText(company);
    		}
			
			Bitmap bitmap = null;
			if( companyTopImg != null){
				if( !companyTopImg.equals("") ){
					bitmap = topBitmap;
					// The image width is the screen width minus 30, and the height is that width
					// times GlobalState.getImageSizeRate(bitmap). For example, a 480 screen and a
					// rate of 0.5 give 450x225.
					int screenWith = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
					LinearLayout.LayoutParams companyTopImgParams = new LinearLayout.LayoutParams(screenWith-30,(int) ((screenWith-30)*global.getImageSizeRate(bitmap)));
		    		((ImageView)findViewById(R.id.companyTopImg)).setLayoutParams(companyTopImgParams);
				}
			}
  
			// Falls back to the placeholder when there was no URL or the download returned null.
			if( bitmap != null ){
	    		((ImageView)findViewById(R.id.companyTopImg)).setImageBitmap(bitmap);
	    	}else{
	    		((ImageView)findViewById(R.id.companyTopImg)).setBackgroundResource(R.drawable.preloadimg);
	    	}
			
			ShowPopularCpList();
			if ( mLoadingProgress != null && mLoadingProgress.isShowing() ){
				  mLoadingProgress.dismiss();
			}
		}
		@Override
		protected void onCancelled() {
			if ( mLoadingProgress != null && mLoadingProgress.isShowing() ){
				  mLoadingProgress.dismiss();
		    }
		}				
	}
	
	private boolean getPopularCpList() throws IOException{
		URL url;
		PopularCpFieldData m_data = null;
		if( isTbaner ){
			url = new URL(global.XML_THEMECP_URL);
		}else{
			url = new URL(global.XML_POPCPLIST_URL);
		}
		
		// The URL is chosen by isTbaner; the request body is "banerno=<n>", written to the
		// connection's output stream as UTF-8.
		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();		  
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");  
		httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
		
		StringBuffer sb = new StringBuffer();
		sb.append("banerno").append("=").append(banerNo);
				
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(),"UTF-8"));
		pw.write(sb.toString());
		pw.flush();
	
		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput( httpURLCon.getInputStream(), null );
			
			int parserEvent = parser.getEventType();
	        
	        while (parserEvent != XmlPullParser.END_DOCUMENT)
	        {
	         // START_TAG on item_cp begins a new record, TEXT events fill it, and END_TAG on
	         // item_cp appends it. For example,
	         // <item_cp><cpno>7</cpno><content>X</content></item_cp> yields one entry with cpNo 7
	         // and content X.
	         switch(parserEvent){
	            case XmlPullParser.START_TAG:
	              mode = parser.getName();
	              if (mode.equals(ITEM_CP)){
	                 m_data = new PopularCpFieldData();
	              }
	              break;
				case XmlPullParser.TEXT:
					if(mode.equals(ITEM_COMPANY)){
						this.company = parser.getText();
					}else if(mode.equals(ITEM_TOPIMG)){
						this.companyTopImg = parser.getText();
					}

					else if(mode.equals(CPNO)){
						// Non-numeric text, or a cpno outside any item_cp (when m_data is null),
						// throws. This is caught below, so the method returns false and the list
						// is cleared.
						int temp_num = Integer.parseInt(parser.getText());
						m_data.setCpNo(temp_num);
					}else if(mode.equals(CONTENT)){
						m_data.setContent(parser.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					mode = NONE;
					if(parser.getName().equals(ITEM_CP)) {
						m_popularCpList.add(m_data);
						m_data = null;
					}
					break;
	         }
	         parserEvent = parser.next();
	        }
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			pw.close();
			httpURLCon.disconnect();
		}

	}
    
	private void ShowPopularCpList(){
		LinearLayout PopularCpListLayout;
		PopularCpListLayout = (LinearLayout) findViewById(R.id.CouponsList);
		// Removes the previous rows so that a reload does not show duplicates.
		PopularCpListLayout.removeAllViews();
		for(int i = 0; i < m_popularCpList.size(); i++){
			TextView contentTxtView = new TextView(this);	
			
			LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			
			contentTxtView.setTextColor(Color.BLACK);
			contentTxtView.setBackgroundResource(R.drawable.textview_color);
			
			contentTxtView.setTextSize(12);
			
			contentTxtView.setPadding(15, 15, 15, 15);

			contentTxtView.setText(m_popularCpList.get(i).getContent());
			contentTxtView.setClickable(true);
			contentTxtView.setFocusable(true);
			// The row index is stored in the tag and looked up when the row is clicked, to find
			// that coupon's number.
			contentTxtView.setTag(new Integer(i));
			contentTxtView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int cpno = m_popularCpList.get((Integer)v.getTag()).getCpNo();
					
					gotoCompanyList(cpno);
				}
			});
			
			PopularCpListLayout.addView(contentTxtView, contentParam);
			
			// A 1-pixel grey divider follows each row.
			ImageView divider = new ImageView(this);
			LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,1);
			
			divider.setBackgroundColor(0xffa9a9a9);
			
			PopularCpListLayout.addView(divider, dividerParam);
			
		}		
	}
	
	/**
	 * Sends the banner number when cpno is -1 and the coupon number otherwise; companyname may be
	 * null if the response had no company tag.
	 */
	private void gotoCompanyList(int cpno){
		
		Intent intent = new Intent(this, PopularCompanyList.class);

		if(cpno == -1){
			intent.putExtra("banerno", banerNo);
		}else{
			intent.putExtra("cpno", cpno);
		}
		intent.putExtra("companyname", company);
		if(isTbaner){
			intent.putExtra("istbaner", true);
		}
		
		// Brings an existing PopularCompanyList instance to the front instead of stacking a new
		// one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
		startActivity(intent);
		overridePendingTransition(0,0);
	}
}
