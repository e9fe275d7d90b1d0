/*
 * Shows a paged list of reviews for the item whose number arrives in the "lno" extra. onResume
 * clears the list and starts LoadingReviewList. That task parses one XML page into m_pageList on a
 * background thread through getReviewList, then on the UI thread moves it into m_contList,
 * rebuilds the adapter and may append a "more" marker row. Tapping the marker fetches the next
 * page, and tapping a review opens its detail screen. After every page, LoadingCompanyPhoto walks
 * m_contList one row per task, using photoLoadingCnt as a shared cursor, and downloads the
 * thumbnails. The back key recycles those bitmaps before finishing.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import brilalor.kakuYouHui.list.AuctionReviewListAdapter;
import brilalor.kakuYouHui.list.AuctionReviewListFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 경매 후기 리스트.
 */
public class AuctionReviewListActivity extends Activity {
	ListView mListView;
	LoadingDialog mLoadingProgress;
	AuctionReviewListAdapter adapter;
	/**
	 * Rows the adapter displays; click positions index straight into this list because the adapter
	 * is given the same list object.
	 */
	List<AuctionReviewListFieldData> m_contList = new ArrayList<AuctionReviewListFieldData>();
	/**
	 * Staging list filled by the background parse and drained into m_contList only in
	 * onPostExecute, so the displayed list is not appended to during parsing.
	 */
	List<AuctionReviewListFieldData> m_pageList = new ArrayList<AuctionReviewListFieldData>();

	private static final String REVIEW_ITEM = "item_me";
	private static final String REVIEW_COMIDX = "comidx";
	private static final String REVIEW_COMCONT = "comcont";
	private static final String REVIEW_REGDATE = "regdate";
	private static final String REVIEW_PRICE = "price";
	private static final String REVIEW_PHONETYPE = "phonetype";
	private static final String REVIEW_UNAME = "uname";
	private static final String REVIEW_UIMGPATH = "uimgpath";
	
	String mLno, mLname;
    /**
     * Index of the m_contList row whose thumbnail the current LoadingCompanyPhoto task handles.
     */
    int photoLoadingCnt = 0;
    /**
     * pgindex is the page number sent to the server; loadDataCnt counts the items parsed in the
     * latest fetch only.
     */
    int pgindex = 0, loadDataCnt = 0;
    /**
     * Assigned to Tag after each closing tag so that whitespace text between elements matches no
     * field name.
     */
    String NONE = "";
    
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.auctionreviewlist);
        // Installs the handler as the default for all threads of the process, not just this
        // activity.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        
        mLno = this.getIntent().getStringExtra("lno");
        mLname = this.getIntent().getStringExtra("lname");
        ((TextView)this.findViewById(R.id.txtTitleBar)).setText(mLname + this.getResources().getString(R.string.string_of) + this.getResources().getString(R.string.string_review));
    }
	
	@Override 
	protected void onResume(){
		// Resuming, for example on return from the detail screen, reloads from page 0; without the
		// clear, the rows would be duplicated.
		if(m_contList.size() > 0)
			m_contList.clear();
		
		photoLoadingCnt = 0;
        pgindex = 0;
        loadDataCnt = 0;
        
		new LoadingReviewList().execute();
		
		overridePendingTransition(0, 0);
		super.onResume();
	}
	
	private class LoadingReviewList extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute(){
			mLoadingProgress = new LoadingDialog(AuctionReviewListActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			boolean getReviewListComp = false;
			try {
				// An IOException while opening or writing the connection leaves the flag false,
				// just like a parse failure.
				getReviewListComp = getReviewList();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(getReviewListComp == false){
				// A failed fetch may have parsed some items before the error; dropping them means
				// only complete pages reach the screen.
				if(m_pageList.size() > 0)
					m_pageList.clear();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
			m_contList.addAll(m_pageList);
			m_pageList.clear();
			mListView = (ListView) findViewById(R.id.listCont);
			mListView.setItemsCanFocus(false);
			mListView.setCacheColorHint(0);
			
			// With a page size of 10, a first page of 10 rows gives 10 % 10 == 0, so a marker is
			// added; a page of 7 rows gives 17 % 10 != 0, so none is added. A fetch that parsed
			// nothing leaves loadDataCnt at 0 and adds no marker, even when the total is a
			// multiple.
			if(m_contList.size() % GlobalState.LIST_FINDCP_CNT == 0 && loadDataCnt != 0){
				AuctionReviewListFieldData m_data = new AuctionReviewListFieldData();
				m_data.setMoreBtn(true);
				m_contList.add(m_data);
			}
			adapter = new AuctionReviewListAdapter(AuctionReviewListActivity.this);
			adapter.setListItems(m_contList);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView parent, View view, int position, long id){
					AuctionReviewListFieldData m_data = m_contList.get(position);
					if(m_data.isMoreBtn()){
						// The marker is removed before the next page loads so it never stays in
						// the middle of the list; loadDataCnt is reset so that the count reflects
						// only the new page.
						m_contList.remove(position);
						adapter.notifyDataSetChanged();
						pgindex++;
						loadDataCnt = 0;
						new LoadingReviewList().execute();
					}
					else{
			            try{
							// A comidx that does not parse as an integer throws, and the empty
							// catch simply skips navigation.
							int reviewno = Integer.parseInt(m_contList.get(position).getComidx());
							
			                Intent intent = new Intent(AuctionReviewListActivity.this, AuctionReviewDetailActivity.class);
			                intent.putExtra("reviewno", reviewno);
			                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			                startActivity(intent);
			                overridePendingTransition(0, 0);
			            }catch(Exception e){
			            }
			        }
				}
			});
			
			// The thumbnail chain restarts at row 0 and covers every row, including rows from
			// earlier pages.
			photoLoadingCnt = 0;
	        new LoadingCompanyPhoto().execute();
				
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
		@Override
		protected void onCancelled(){
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}
	private class LoadingCompanyPhoto extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute(){
			
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try{
				// Marker rows have no image and are skipped, but the chain still advances past
				// them in onPostExecute.
				if(m_contList.size() > 0 && !m_contList.get(photoLoadingCnt).isMoreBtn())
				{
					if(m_contList.get(photoLoadingCnt) != null && !m_contList.get(photoLoadingCnt).getUimgpath().equals("") && m_contList.get(photoLoadingCnt).getUimgpath() != null)
					{
						Bitmap bitmap = GlobalState.downloadImage(m_contList.get(photoLoadingCnt).getUimgpath() + "_");
						if(bitmap != null)
							m_contList.get(photoLoadingCnt).setThumb(bitmap);
					}
        		}
			}catch(Exception e){}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
			adapter.notifyDataSetChanged();
			
			// Each task starts the next one, so only one download runs at a time; with 3 rows the
			// cursor goes 0, 1, 2 and stops because 2 < 2 is false.
			if(photoLoadingCnt < m_contList.size()-1){
				photoLoadingCnt++;
				new LoadingCompanyPhoto().execute();
			}
		}
		@Override
		protected void onCancelled(){}
	}
	
	/**
	 * 후기 리스트를 가져오는 함수.
	 * 후기 상세 번호, 내용, 등록 날짜, 금액, 기종, 이름, 프로파일 사진 등을 가져옴.
	 * 
	 * @return 후기 리스트를 가져왔는지 여부.
	 */
	private boolean getReviewList() throws IOException {
		// Holds the name of the most recent start tag, so each TEXT event knows which field it
		// belongs to.
		String Tag = NONE;
		AuctionReviewListFieldData m_reviewdata = null;
				
		URL url = new URL(GlobalState.XML_AUCTIONREVIEWLIST_URL);			
		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
        httpURLCon.setDoInput(true);
        httpURLCon.setDoOutput(true);
        httpURLCon.setRequestMethod("GET");
        httpURLCon.setRequestProperty( "content-type", "application/x-www-form-urlencoded");
        StringBuffer sb = new StringBuffer();

        // The form body holds the page size, the page index and the item number; it is written to
        // the connection's output stream before the response is read.
        sb.append("cpcnt").append("=").append(GlobalState.LIST_FINDCP_CNT).append("&");
        sb.append("pgindex").append("=").append(pgindex).append("&");
        sb.append("lno").append("=").append(mLno).append("&");
        
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
        pw.write(sb.toString());
        pw.close();
        
        try{
			XmlPullParser parser;
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			parser = parserCreator.newPullParser();
			// A null encoding lets the parser detect the encoding from the XML itself.
			parser.setInput(httpURLCon.getInputStream(), null);

			int parserEvent = parser.getEventType();
			
			while(parserEvent != XmlPullParser.END_DOCUMENT){
				switch(parserEvent){
				case XmlPullParser.START_TAG:
					Tag = parser.getName();
					if(Tag.equals("item")){
						try{
							// Each item start tag begins a fresh record; the null checks below
							// ignore field text that appears outside an item.
							m_reviewdata = new AuctionReviewListFieldData();
						}catch(Exception e){	// 예외 발생 시 false 반환
							return false;
						}
					}
					 
					break;
				case XmlPullParser.TEXT:
					if(Tag.equals(REVIEW_COMIDX))
					{
						if(m_reviewdata != null) m_reviewdata.setComidx(parser.getText());
					}
					else if(Tag.equals(REVIEW_COMCONT))
					{
						if(m_reviewdata != null) m_reviewdata.setComcont(parser.getText());
					}
					else if(Tag.equals(REVIEW_REGDATE))
					{
						if(m_reviewdata != null) m_reviewdata.setRegdate(parser.getText());
					}
					else if(Tag.equals(REVIEW_PRICE))
					{
						if(m_reviewdata != null) m_reviewdata.setPrice(parser.getText());
					}
					else if(Tag.equals(REVIEW_PHONETYPE))
					{
						if(m_reviewdata != null) m_reviewdata.setPhonetype(parser.getText());
					}
					else if(Tag.equals(REVIEW_UNAME))
					{
						if(m_reviewdata != null) m_reviewdata.setUname(parser.getText());
					}
					else if(Tag.equals(REVIEW_UIMGPATH))
					{
						if(m_reviewdata != null) m_reviewdata.setUimgpath(parser.getText());
					} 
					break;
				case XmlPullParser.END_TAG:
					Tag = NONE;							
					// The record is committed only at the item's closing tag, and loadDataCnt
					// counts it for the marker decision in onPostExecute.
					if(parser.getName().equals("item")){
						m_pageList.add(m_reviewdata);
						m_reviewdata = null;
						loadDataCnt++;
					}
					break;
				}
				parserEvent = parser.next();
			}
		} catch(Exception e){
			// 예외 발생 시 false 반환
			return false;
		} finally {
			httpURLCon.disconnect();
		}
        return true;
	}
	
	/**
	 * Recycles every thumbnail to release its pixel memory before the rows are cleared; called
	 * from the back-key handler.
	 */
	public void removeVariables(){
		for(AuctionReviewListFieldData item : m_contList){
			if(item.getThumb() != null){
				item.getThumb().recycle();
				item.setThumb(null);
			}
		}
		if(m_contList.size() > 0)
			m_contList.clear();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
    		removeVariables();
    		// The caller receives RESULT_OK whenever the user leaves this screen with the back
    		// key.
    		this.setResult(RESULT_OK);
    		finish();
    		
    		return true;
    	}
    	
        return super.onKeyDown(keyCode, event);
    }
}
