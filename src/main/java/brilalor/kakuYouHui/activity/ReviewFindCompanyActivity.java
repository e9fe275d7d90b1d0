/*
 * Lets the user search for companies by text and by a category picked in a gallery, then returns
 * the chosen company's number and name to the calling activity as its result. The search button
 * clears the shared list m_contList and starts LoadingCompany. Its background step calls
 * getCompany, which sends paging, position, search and category parameters to the server and
 * parses the XML reply into list entries. onPostExecute rebuilds the adapter from a copy of the
 * list and may append a "more" entry that loads the next page into the same list; tapping a
 * company sets resultIntent and finishes.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.gallay.GallayIndexAdapter;
import brilalor.kakuYouHui.gallay.cateGallery;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;
import brilalor.kakuYouHui.list.ReviewComFindListAdapter;
import brilalor.kakuYouHui.list.ReviewComFindListFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReviewFindCompanyActivity extends Activity {
	/**
	 * Background loader for one page of results; a new instance is started for each search and for
	 * each "more" tap.
	 */
	private class LoadingCompany extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(ReviewFindCompanyActivity.this);
            // A ColorDrawable of 0 is fully transparent, so only the dialog's own content is
            // drawn.
            mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mLoadingProgress.show();
        }
		/**
		 * When getCompany returns false or throws IOException, the whole list is cleared, earlier
		 * pages included, so onPostExecute shows an empty list.
		 */
		protected Void doInBackground(Void... params) {
			boolean getCompanyComp = false;
			try {
				getCompanyComp = getCompany();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (!getCompanyComp) { if (m_contList.size() > 0) { m_contList.clear(); } }
			return null;
		}
		protected void onPostExecute(Void result)  {
			// a full page was loaded, so offer a "more" entry
			if (m_contList.size() > 0 && m_contList.size() % GlobalState.LIST_FINDCP_CNT == 0 && loadDataCnt != 0) {
        		// loadDataCnt counts the items parsed since it was last reset, so a request that
        		// adds nothing gets no new "more" entry. For example, with a page size of 10, 20
        		// entries give 20 % 10 == 0 and the entry is added, while 15 entries do not.
        		ReviewComFindListFieldData m_data = new ReviewComFindListFieldData();
        		m_data.setMoreBtn(true);
            	m_contList.add(m_data);
        	} 
			adapter = new ReviewComFindListAdapter(ReviewFindCompanyActivity.this);
			adapter.setListItems(new ArrayList<ReviewComFindListFieldData>(m_contList));
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView parent, View v, final int position, long id) {
					// The adapter is built on a copy of this list taken after loading, so the position indexes it directly.
					ReviewComFindListFieldData m_data = m_contList.get(position);
		        	if (m_data.isMoreBtn()) {
		        		// The sentinel is removed before loading so the next page's items follow
		        		// the existing ones and it is not counted in the page-size check.
		        		m_contList.remove(position);
		        		pgindex++;
		        		loadDataCnt = 0;
		    			new LoadingCompany().execute();
		        	} else {
		        		// extra is a single Bundle field, so each pick overwrites the cno and
		        		// cname values before they go into resultIntent.
		        		extra.putInt("cno", m_data.getCompanyno());
		        		extra.putString("cname", m_data.getCompanyname());
						resultIntent.putExtras(extra);
						setResult(Activity.RESULT_OK, resultIntent);
						finish();
					}
				}
			});
			// The dialog is dismissed only after the new adapter and click listener are in place.
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) { mLoadingProgress.dismiss(); }
		}
		protected void onCancelled() {
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) { mLoadingProgress.dismiss(); }
		}
	}
	/**
	 * Written by the background parse and read on the UI thread. It accumulates pages until a new
	 * search or a failed load clears it.
	 */
	List<ReviewComFindListFieldData> m_contList = new ArrayList<ReviewComFindListFieldData>();
    GlobalState global;
    LoadingDialog mLoadingProgress;
	ReviewComFindListAdapter adapter;
    Intent resultIntent;
	private static final String NONE = "none";
	private static final String DISTANCE = "distance";
	private static final String ADDRESS = "address";
	private static final String COMPANY = "company";
	private static final String COMPANYNO = "companyno";
	private static final String CPTYPE = "type";
    cateGallery mGallery;
	SpinnerAdapter gallayAdapter;
	private String mode;
	ListView mListView;
	Bundle extra;
	GeoPoint curMySpot = null;
	/**
	 * pgindex is the zero-based page sent to the server. loadDataCnt counts parsed items for the
	 * "more" check. mCurrentPosition is the category sent as catenum.
	 */
	int mCurrentPosition, pgindex = 0, loadDataCnt = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.reviewfindcompany);
        
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        global = (GlobalState) this.getApplication();
        
        extra = new Bundle();
        
        resultIntent = new Intent();

        
        reloadMyPosition();
        
        mode = NONE;
        // The gallery is a long strip whose positions repeat every GALLAY_CNT items, so the
        // category is always a position reduced modulo GALLAY_CNT.
        mCurrentPosition = (GlobalState.GALLAY_SIZE / 2) % GlobalState.GALLAY_CNT;
        mGallery = (cateGallery)findViewById(R.id.gallaryThumb);
        mGallery.setSpacing(0);
        mGallery.setAnimationDuration(500);
    	if (gallayAdapter != null) {
    		gallayAdapter = null;
    	}
        gallayAdapter = new GallayIndexAdapter( this);
        mGallery.setAdapter(gallayAdapter);
        // The starting selection index is half the strip size plus the initial category.
        mGallery.setSelection(mCurrentPosition + (GlobalState.GALLAY_SIZE / 2));
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	@Override
        	public void onItemSelected(AdapterView parent, View v, int position, long id) {
        		// Maps any strip position into 0..GALLAY_CNT-1; with 8 categories, position 17
        		// becomes category 1.
        		mCurrentPosition = (position % GlobalState.GALLAY_CNT);
        	}
        	@Override
        	public void onNothingSelected(AdapterView<?> parent) {}
        });
        
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// Only exactly empty text is rejected; whitespace-only text starts a search.
    			if(((EditText)findViewById(R.id.schStr)).getText().toString().equals("")) {
    				Toast.makeText(ReviewFindCompanyActivity.this, 
							getResources().getString(R.string.string_pleaseinputsearcher), Toast.LENGTH_LONG).show();
    			} else {
    				// A new search discards earlier results and restarts from page 0.
    				if (m_contList.size() > 0) { m_contList.clear(); }
    				pgindex = 0;
    				new LoadingCompany().execute();
    			}
    		}
    	});
        
        mListView = (ListView)findViewById(R.id.listSearch);
        mListView.setItemsCanFocus(false);
        mListView.setCacheColorHint(Color.TRANSPARENT);
	}
	
	public void onResume() {
		super.onResume();		
		// Passing 0 for both animations shows the activity without a transition animation.
		overridePendingTransition(0, 0);
	}
	
	private void reloadMyPosition() {
        SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", MODE_PRIVATE);
        // Stored values are integers in millionths of a degree, the unit GeoPoint expects; the
        // defaults apply when nothing has been saved.
        int lat_temp = pref.getInt("latitude", 24510000);
        int lon_temp = pref.getInt("longitude", 130680000);
        curMySpot = new GeoPoint(lat_temp, lon_temp);
	}
	
	private boolean getCompany() throws IOException {
		String schstr = ((EditText)findViewById(R.id.schStr)).getText().toString();
		// 接続先URLを構築
        URL url = new URL( GlobalState.XML_FINDCP_URL );
        // HTTP接続を開く
        HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
        // パラメータの設定
        httpURLCon.setDefaultUseCaches(false);
        httpURLCon.setDoInput(true);
        httpURLCon.setDoOutput(true);
        httpURLCon.setRequestMethod("GET");
        httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
        StringBuffer sb = new StringBuffer();
        // Builds a form-encoded body such as cpcnt=N&pgindex=0&...; only schstr is URL-encoded.
        // The E6 coordinates are divided by 1E6 into decimal degrees, so 35681234 is sent as
        // 35.681234.
        sb.append("cpcnt").append("=").append(GlobalState.LIST_FINDCP_CNT).append("&");
        sb.append("pgindex").append("=").append(pgindex).append("&");
        sb.append("mineLatitude").append("=").append(curMySpot.getLatitudeE6() / 1E6).append("&");
        sb.append("mineLongitude").append("=").append(curMySpot.getLongitudeE6() / 1E6).append("&");
        sb.append("schstr").append("=").append(URLEncoder.encode(schstr, "UTF-8")).append("&");
        sb.append("catenum").append("=").append(mCurrentPosition).append("&");
        sb.append("isignorecp").append("=").append(true);
        // パラメータを設定
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
        pw.write(sb.toString());
        pw.flush();
        pw.close();
        
		XmlPullParser parser;
        int temp_num;
        ReviewComFindListFieldData m_data = null;
        
        try {
        	//XMLフィールドの取得
            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            parser = parserCreator.newPullParser();
            
            //XMLの解析先をストリームで指定
            parser.setInput(httpURLCon.getInputStream(), null); //XMLを解析
            //解析の結果のステータス
            int parserEvent = parser.getEventType();
            
            //ｘｍｌの解析
            while(parserEvent != XmlPullParser.END_DOCUMENT){
                switch (parserEvent){
                    //開始タグ
                    case XmlPullParser.START_TAG:
                        // mode holds the name of the element being read so that TEXT events go to
                        // the matching field. It is reset to NONE at every end tag, so text
                        // between tags is ignored.
                        mode = parser.getName();
                        if (mode.equals("item")) {
                        	try {
                        		m_data = new ReviewComFindListFieldData();
                        	} catch (Exception e) {
                        		return false;
                        	}
                        }
                        break;
                    //終了タグ
                    case XmlPullParser.END_TAG:
                    	mode = NONE;
                        if(parser.getName().equals("item")){ 
                        	// An entry joins the list only at its item end tag, and each completed
                        	// item adds one to loadDataCnt.
                        	m_contList.add(m_data); 
                        	m_data = null; 
                        	loadDataCnt++;
                        }
                        break;
                    //テキストデータ
                    case XmlPullParser.TEXT:
                    	if ( mode.equals(COMPANYNO) ) {
                    		try {
                    			// A non-numeric companyno stops parsing with false, which makes
                    			// doInBackground clear the list, including items already added.
                    			temp_num = Integer.parseInt(parser.getText());
                    		} catch (Exception e) {
                    			return false;
                    		}
                    		m_data.setCompanyno(temp_num);
                    	} else if ( mode.equals(COMPANY) ) {
                    		// Text under tags other than the five field names is ignored.
                    		m_data.setCompanyname(parser.getText());
                    	} else if ( mode.equals(ADDRESS) ) {
                    		m_data.setAddress(parser.getText());
                    	} else if ( mode.equals(DISTANCE) ) {
                    		m_data.setDistance(parser.getText());
                    	} else if ( mode.equals(CPTYPE) ) {
                    		try {
                    			temp_num = Integer.parseInt(parser.getText());
                    		} catch (Exception e) {
                    			return false;
                    		}
                    		m_data.setCptype(temp_num);
                    	}
                        break;
                }
                parserEvent = parser.next();
            }
            // True only when the parser reached the end of the document.
            return true;
        } catch (Exception e){
        } finally {
        	// Disconnects on every exit path, including the early false returns.
        	httpURLCon.disconnect();
        }
        // Any other exception during parsing ends here and is reported as a failed load.
        return false;
	}
	
	public void removeVariables() {
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			// Back finishes without calling setResult, so the caller receives no company extras.
			removeVariables();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
