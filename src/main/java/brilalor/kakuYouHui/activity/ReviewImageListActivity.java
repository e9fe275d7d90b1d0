/*
 * Shows a three-column grid of image thumbnails for one user's items, fetched page by page as XML
 * from a server. LoadingReviewList shows a dialog and calls getReviewList on a background thread,
 * which appends the parsed items to m_contList. Back on the UI thread it builds a new adapter from
 * a copy of that list, adds a "more" entry when a full page arrived, and starts
 * LoadingCompanyPhoto. LoadingCompanyPhoto downloads one thumbnail per run and then starts a new
 * run for the next index. Both tasks share photoLoadingCnt, pgindex and loadDataCnt, and every
 * full reload resets all three together.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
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
import brilalor.kakuYouHui.list.ImageGridViewAdapter;
import brilalor.kakuYouHui.list.ReviewListFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReviewImageListActivity extends Activity {

	ImageGridViewAdapter adapter;
	LoadingDialog mLoadingProgress;
	
	/**
	 * Shared by both tasks, the click handler and removeVariables. The adapter gets a shallow
	 * copy, so it holds the same item objects in the same order, and a clicked position indexes
	 * this list.
	 */
	List<ReviewListFieldData> m_contList = new ArrayList<ReviewListFieldData>();
	/**
	 * Name of the latest start tag. TEXT events use it to pick which field of the current item
	 * gets the text, and END_TAG resets it to NONE so text between tags is ignored.
	 */
	private String mode;
	
	int showmode = 0;
	/**
	 * Sent as the type request parameter; the button switches it between 0 and 2.
	 */
	int type = 0;
	// Selected Company No
	int selectedCompanyNo = 0;
	// Selected Company Name
	String selectedCompanyName = "";
	
	private boolean isRefresh = false;
	/**
	 * User number from the intent. When it is zero or less, both the title and the uno parameter
	 * use GlobalState.uno instead.
	 */
	int mUno = 0;
	String mId = "";
	
	private static final int MINE = 0;
	private static final int COMPANY = 1;
	
	/**
	 * Index of the item whose thumbnail the current photo run is loading.
	 */
	int photoLoadingCnt = 0;
	LoadingCompanyPhoto mPhotoTask;
	/**
	 * Zero-based page number sent to the server; the "more" entry increments it.
	 */
	int pgindex = 0;
	
	/**
	 * Number of items parsed by the latest request, or zero after a failed one, so a failed load
	 * never adds a "more" entry.
	 */
	int loadDataCnt = 0;
	
	private static final String COMPANYLISTITEM = "item";
	private static final String COMIDX = "comidx"; // int
	private static final String COMTITLE = "comtitle";
	private static final String REGDATE = "regdate";
	private static final String TYPE = "type"; // int
	private static final String GOODCNT = "goodcnt"; // int
	private static final String VISITCNT = "visitcnt"; // int
	private static final String MEMOCNT = "memocnt"; // int
	private static final String UNAME = "uname";
	private static final String UIMGPATH = "cimgpath";
	private static final String CNAME = "cname";
	private static final String CTYPE = "ctype"; // int
	private static final String NONE = "none";
	
	GridView mListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagelist);
		
		// Sets the process-wide default handler for uncaught exceptions, built with this activity.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		
		Intent intent = getIntent();
		mUno = intent.getIntExtra("uno", 0);
		mId = intent.getStringExtra("id");
		
		if(mUno <= 0 || mUno == GlobalState.uno) {
			((TextView)findViewById(R.id.txtTitleBar)).setText(getResources().getString(R.string.strMyImage));
		} else {
			((TextView)findViewById(R.id.txtTitleBar)).setText(mId+getResources().getString(R.string.strOtherImage));
		}
		
		((Button)findViewById(R.id.btnType)).setText(R.string.string_chat);
		findViewById(R.id.btnType).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Both branches free the thumbnails, empty the list and reset all three counters
				// before reloading, so the other type starts from page zero with no leftover
				// items.
				if(type == 0) {
					((Button)findViewById(R.id.btnType)).setText(R.string.string_review);
					type = 2;
					
					removeVariables();
					
					photoLoadingCnt = 0;
					pgindex = 0;
					loadDataCnt = 0;
					
					new LoadingReviewList().execute();
				} else {
					((Button)findViewById(R.id.btnType)).setText(R.string.string_chat);
					type = 0;
					
					removeVariables();
					
					photoLoadingCnt = 0;
					pgindex = 0;
					loadDataCnt = 0;
					
					new LoadingReviewList().execute();
				}
			}
		});
		
		if(m_contList.size() > 0)
			m_contList.clear();
		
		photoLoadingCnt = 0;
		pgindex = 0;
		loadDataCnt = 0;
		
		new LoadingReviewList().execute();
	}
	
	@Override
    protected void onResume() {
        // Passing 0, 0 turns off the transition animation when the activity returns to the front.
        overridePendingTransition(0, 0);
        super.onResume();
    }
	
	// Loads the thumbnails one item after another
	private class LoadingCompanyPhoto extends AsyncTask<Void, Void, Void> {
    	Bitmap bitmap = null;
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Each run handles only the item at photoLoadingCnt. The "more" entry and items
				// with an empty path are skipped, but onPostExecute still advances the chain. The
				// download path is the stored path plus an underscore, and an exception ends only
				// this run.
				if(m_contList.size() > 0) {
					if(!m_contList.get(photoLoadingCnt).isMoreBtn()) {
						if(m_contList.get(photoLoadingCnt) != null) {
							if(!m_contList.get(photoLoadingCnt).getUimgpath().equals("") && m_contList.get(photoLoadingCnt).getUimgpath() != null) {
								bitmap = GlobalState.downloadImage(m_contList.get(photoLoadingCnt).getUimgpath()+"_");
								if(bitmap != null) {
									m_contList.get(photoLoadingCnt).setThumb(bitmap);
								}
							}
						}
					}
				}
			}
			catch (Exception e) {
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void nn) {
			// The adapter's copy holds the same item objects, so the thumbnail set on the item in
			// the background shows after this refresh.
			adapter.notifyDataSetChanged();
			
			// Chains one run per index. With 5 items the runs cover indices 0 to 4, and at index 4
			// the test 4 < 4 fails and the chain stops. mPhotoTask always holds the newest run so
			// a reload can cancel it.
			if(photoLoadingCnt < m_contList.size() - 1) {
				photoLoadingCnt++;
				mPhotoTask = new LoadingCompanyPhoto();
				mPhotoTask.execute();
			}
		}
		
		@Override
		protected void onCancelled() {
		}
    }
	
	// Async Task that load reviews
    private class LoadingReviewList extends AsyncTask<Void, Void, Void> {
    	boolean getReviewListComp;

		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(ReviewImageListActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mLoadingProgress.show();    	
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			getReviewListComp = false;
			try {
				// An IOException from opening or writing the connection is caught here and treated
				// the same as a parse failure.
				getReviewListComp = getReviewList();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// On failure every item is dropped, including items from earlier pages, so the grid is
			// rebuilt empty.
			if(!getReviewListComp) {
				if(m_contList.size() > 0)
					m_contList.clear();
				loadDataCnt = 0;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void nn) {
			mListView = (GridView)findViewById(R.id.listCont);
			
			// Suppose LIST_FINDCP_CNT is 10. After two full pages the list has 20 items, 20 % 10
			// == 0 and loadDataCnt is 10, so a "more" entry is added. If the last page brought 7
			// items, 17 % 10 != 0 and no entry is added.
			if(m_contList.size() % GlobalState.LIST_FINDCP_CNT == 0 && loadDataCnt != 0) {
				ReviewListFieldData m_data = new ReviewListFieldData();
				m_data.setMoreBtn(true);
				m_contList.add(m_data);
			}
			
			Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Splits the screen width, less 70 pixels, into three columns; a width of 720 gives
			// (720 - 70) / 3 = 216.
			int itemWidth = (display.getWidth() - 70) / 3;
			adapter = new ImageGridViewAdapter(ReviewImageListActivity.this, itemWidth);
			adapter.setListItems(new ArrayList<ReviewListFieldData>(m_contList));
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					ReviewListFieldData m_data = m_contList.get(position);
					
					if(m_data.isMoreBtn()) {
						// The "more" entry is removed before the next page loads, so new items
						// follow the old ones and the entry does not count toward the size check.
						m_contList.remove(position);
						pgindex++;
						loadDataCnt = 0;
						
						new LoadingReviewList().execute();
					} else {
						int reviewno = m_contList.get(position).getComidx();
						Intent intent = new Intent(ReviewImageListActivity.this, ImageDetailActivity.class);
						intent.putExtra("reviewno", reviewno);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
				        overridePendingTransition(0, 0);
					}
				}
			});
			
			// With cancel(false) a running download is allowed to finish, but the old task gets
			// onCancelled instead of onPostExecute, so it starts no further runs.
			if (mPhotoTask != null)
				mPhotoTask.cancel(false);
			// The new chain starts again at index 0, covering items from earlier pages as well.
			photoLoadingCnt = 0;
			mPhotoTask = new LoadingCompanyPhoto();
			mPhotoTask.execute();
			
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
		
		@Override
		protected void onCancelled() {
			// The dialog is dismissed here too, because a cancelled task never reaches
			// onPostExecute.
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
    }
	
	// Connect to server with parameter and get data
	private boolean getReviewList() throws IOException {
		ReviewListFieldData m_data = null;
		
		URL url = new URL(GlobalState.XML_REVIEWLIST_URL);
        HttpURLConnection httpURLCon = (HttpURLConnection)url.openConnection();         
        httpURLCon.setDefaultUseCaches(false);
        httpURLCon.setDoInput(true);
        httpURLCon.setDoOutput(true);
        httpURLCon.setRequestMethod("GET");
        // Parameters go in the request body as form text, for example
        // cpcnt=10&pgindex=0&uno=5&type=0&isimg=true.
        httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
        
        StringBuffer sb = new StringBuffer();
        sb.append("cpcnt").append("=").append(GlobalState.LIST_FINDCP_CNT).append("&");
        sb.append("pgindex").append("=").append(pgindex).append("&");
        if(mUno > 0) {
        	sb.append("uno").append("=").append(mUno).append("&");
        } else {
        	sb.append("uno").append("=").append(GlobalState.uno).append("&");
        }
        sb.append("type").append("=").append(type).append("&");
        sb.append("isimg").append("=").append("true");
        
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(),"UTF-8"));
        pw.write(sb.toString());
        pw.flush();
        pw.close();
        
        try {
        	XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
        	XmlPullParser parser = parserCreator.newPullParser();
        	
        	// A null encoding lets the parser find the encoding in the XML itself.
        	parser.setInput(httpURLCon.getInputStream(), null);
        	int parserEvent = parser.getEventType();
        	
        	while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch(parserEvent)
				{
					case XmlPullParser.START_TAG:
						mode = parser.getName();	
						// Each item start tag begins a new record, and text inside the item's
						// child tags fills it in.
						if(mode.equals(COMPANYLISTITEM))
						{
							m_data = new ReviewListFieldData();
						}
						break;
						
					case XmlPullParser.TEXT:
						int temp_num;							
						if(mode.equals(COMIDX))
						{
							// Integer.parseInt throws on text that is not a number; the outer
							// catch then makes the whole call return false.
							temp_num = Integer.parseInt(parser.getText());
							m_data.setComidx(temp_num);
						}
						else if(mode.equals(COMTITLE))
						{
							m_data.setComtitle(parser.getText());
						}
						else if(mode.equals(REGDATE))
						{
							m_data.setRegdate(parser.getText());
						}
						else if(mode.equals(TYPE))
						{
							temp_num = Integer.parseInt(parser.getText());
							m_data.setType(temp_num);
						}
						else if(mode.equals(GOODCNT))
						{
							temp_num = Integer.parseInt(parser.getText());
							m_data.setGoodcnt(temp_num);
						}
						else if(mode.equals(VISITCNT))
						{
							temp_num = Integer.parseInt(parser.getText());
							m_data.setVisitcnt(temp_num);
						}
						else if(mode.equals(MEMOCNT))
						{
							temp_num = Integer.parseInt(parser.getText());
							m_data.setMemocnt(temp_num);
						}
						else if(mode.equals(UNAME))
						{
							m_data.setUname(parser.getText());
						}
						else if(mode.equals(UIMGPATH))
						{
							m_data.setUimgpath(parser.getText());
						}
						else if(mode.equals(CNAME))
						{
							m_data.setCname(parser.getText());
						}
						else if(mode.equals(CTYPE))
						{
							temp_num = Integer.parseInt(parser.getText());
							m_data.setCtype(temp_num);
						}
							
						break;
						
					case XmlPullParser.END_TAG:
						mode = NONE;
						
						// A record is added only when its item tag closes, and loadDataCnt counts
						// the records from this request.
						if(parser.getName().equals(COMPANYLISTITEM)) {
							m_contList.add(m_data);
							m_data = null;
							
							loadDataCnt++;
						}
						break;
				}
				parserEvent = parser.next();
			}
        	
        	// Reached only after the parser hits END_DOCUMENT without any exception.
        	return true;
		}
        catch(Exception e) { }
        finally {
        	// Runs on both the success and the failure path.
        	httpURLCon.disconnect();
        }
        
        return false;
	}
	
	/**
	 * Recycles each thumbnail bitmap and clears its reference before emptying the list, so the
	 * bitmap memory is freed rather than left with the discarded items.
	 */
	public void removeVariables() {
		// Remove Thumbnail Bitmap
		for (ReviewListFieldData item : m_contList) {
			if (item.getThumb() != null) {
				item.getThumb().recycle();
				item.setThumb(null);
			}
		}
		
		if(m_contList.size() > 0) {
			m_contList.clear();
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Back sets RESULT_OK, finishes the activity and consumes the key; other keys go to the
		// default handling.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
            finish();
            result = true;
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
 
		return result;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the thumbnails still held when the activity is destroyed.
		removeVariables();
	}
}
