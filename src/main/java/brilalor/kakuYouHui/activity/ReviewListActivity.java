/*
 * Shows a paged list of reviews fetched as XML from a server, either for one user (showmode MINE,
 * narrowed by type) or for one company (showmode COMPANY). onCreate reads the intent extras and
 * sets up the title bar and buttons. onResume resets the paging counters and starts
 * LoadingReviewList, which runs getReviewList off the UI thread to append parsed items to
 * m_contList and then rebuilds the adapter. After each list load, LoadingCompanyPhoto walks
 * m_contList one index at a time, downloading each item's thumbnail and chaining a new task per
 * item. m_contList, pgindex, loadDataCnt and photoLoadingCnt are shared between these tasks and
 * the click handlers.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.content.Intent;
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
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;
import brilalor.kakuYouHui.list.ReviewListAdapter;
import brilalor.kakuYouHui.list.ReviewListFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReviewListActivity extends Activity{
	/**
	 * XML tag names matched against the current start tag while parsing; the thumbnail path is
	 * read from the cimgpath tag.
	 */
	private static final String TYPE = "type";
	private static final String NONE = "none";
	private static final String COMIDX = "comidx";
	private static final String COMTITLE = "comtitle";
	private static final String REGDATE = "regdate";
	private static final String GOODCNT = "goodcnt";
	private static final String VISITCNT = "visitcnt";
	private static final String MEMOCNT = "memocnt";
	private static final String UNAME = "uname";
	private static final String UIMGPATH = "cimgpath";
	private static final String CNAME = "cname";
	private static final String CTYPE = "ctype";
	
	ListView mListView;
	ReviewListAdapter adapter;
	/**
	 * Accumulates items across every page loaded so far; a trailing entry with moreBtn set is the
	 * "load more" row rather than a review.
	 */
	List<ReviewListFieldData> m_contList = new ArrayList<ReviewListFieldData>();
	LoadingDialog mLoadingProgress;
	
	//for common
	int showmode = 0;
	/**
	 * Read only when showmode is MINE: 0 and 2 show a write button, any other value shows a
	 * read-only title. Also sent to the server as the type parameter.
	 */
	int type = 0;
	/**
	 * These values are compared with showmode; MINE (0) is also passed as the type extra to
	 * ReviewWriteActivity.
	 */
	private static final int MINE = 0;
	private static final int COMPANY = 0x01;
	
	//for company
	int selectedCompanyNo = 0;
	/**
	 * Shown as the title bar text in COMPANY mode.
	 */
	String selectedCompanyName = "";
	
	//for mine
	private boolean isRefresh = false;
	
	/**
	 * User whose reviews are listed; 0 or less means the logged-in user in GlobalState.uno.
	 */
	private int mUno = 0;
	String mId = "";
	
	/**
	 * Index in m_contList of the item whose thumbnail the photo task loads next.
	 */
	int photoLoadingCnt = 0;
	LoadingCompanyPhoto mPhotoTask;
	
	/**
	 * Zero-based page number sent to the server; the "load more" row increments it.
	 */
	int pgindex = 0;
	/**
	 * Number of items parsed by the latest request; zero suppresses the "load more" row.
	 */
	int loadDataCnt = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.reviewlist);
	    
	    Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
	    
	    showmode = getIntent().getIntExtra("showmode", 0);
		type = getIntent().getIntExtra("type", 0);
		selectedCompanyNo = getIntent().getIntExtra("companyno", 0);
		selectedCompanyName = getIntent().getStringExtra("companyname");
		
		// Starts as NONE so a TEXT event before any start tag compares against a non-null value.
		this.mode = NONE;
		
		mUno = getIntent().getIntExtra("uno", 0);
		mId = getIntent().getStringExtra("id");
		
		if(showmode == MINE)
		{
			if(type == 0)
			{
				// The own-review title is used when no user was given or the given user is the
				// logged-in one; otherwise the title is mId followed by the other-review suffix.
				if(mUno <= 0 || mUno == GlobalState.uno)
					((TextView)findViewById(R.id.txtTitleBar)).setText(getResources().getString(R.string.strMyReview));
				else
					((TextView)findViewById(R.id.txtTitleBar)).setText(mId + getResources().getString(R.string.strOtherReview));
				
				findViewById(R.id.btnWrite).setVisibility(View.VISIBLE);
			    findViewById(R.id.btnWrite).setOnClickListener(new View.OnClickListener(){ 
					public void onClick(View v) {
						Intent intent = new Intent(ReviewListActivity.this, ReviewWriteActivity.class);
						intent.putExtra("type", MINE);
						intent.putExtra("ismodify", false);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						overridePendingTransition(0,0);
						
						isRefresh = true;
					}
				});
			    
			    // The button is hidden, but its listener frees thumbnails, clears the list and
			    // reloads from page 0.
			    findViewById(R.id.btnRefresh).setVisibility(View.GONE);
			    findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener(){ 
					public void onClick(View v) {
						removeVariables();
						
						if(m_contList.size() > 0) m_contList.clear();
						
						photoLoadingCnt = 0;
						pgindex = 0;
						loadDataCnt = 0;
						
						new LoadingReviewList().execute();
					}
				});
			}
			else if(type == 2)
			{
				if(mUno <= 0 || mUno == GlobalState.uno)
					((TextView)findViewById(R.id.txtTitleBar)).setText(getResources().getString(R.string.strMyChat));
				else
					((TextView)findViewById(R.id.txtTitleBar)).setText(mId + getResources().getString(R.string.strOtherChat));
				
				findViewById(R.id.btnWrite).setVisibility(View.VISIBLE);
			    findViewById(R.id.btnWrite).setOnClickListener(new View.OnClickListener(){ 
					public void onClick(View v) {
						Intent intent = new Intent(ReviewListActivity.this, ReviewWriteActivity.class);
						intent.putExtra("type", 2);
						intent.putExtra("ismodify", false);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						overridePendingTransition(0,0);
						
						isRefresh = true;
					}
				});
			    
			    findViewById(R.id.btnRefresh).setVisibility(View.GONE);
			    findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener(){ 
					public void onClick(View v) {
						removeVariables();
						
						if(m_contList.size() > 0) m_contList.clear();
						
						photoLoadingCnt = 0;
						pgindex = 0;
						loadDataCnt = 0;
						
						new LoadingReviewList().execute();
					}
				});
			}
			else
			{
				((TextView)findViewById(R.id.txtTitleBar)).setText(getResources().getString(R.string.string_showminereview));
				
				findViewById(R.id.btnWrite).setVisibility(View.GONE);
			    findViewById(R.id.btnRefresh).setVisibility(View.GONE);
			}
		}
		else if(showmode == COMPANY)
		{
			((TextView)findViewById(R.id.txtTitleBar)).setText(selectedCompanyName);

			findViewById(R.id.btnWrite).setVisibility(View.GONE);
		    findViewById(R.id.btnRefresh).setVisibility(View.GONE);
		}
    }
	
	@Override
    protected void onResume() {
		// Runs on first show too, so this is where the initial load starts; each return to the
		// screen reloads from page 0, which picks up reviews written in ReviewWriteActivity.
		if(m_contList.size() > 0) m_contList.clear();
			
		photoLoadingCnt = 0;
		pgindex = 0;
		loadDataCnt = 0;
		
		new LoadingReviewList().execute();
		
        overridePendingTransition(0,0);
        
        super.onResume();
    }
	
	
	/**
	 * Name of the most recent start tag; reset to NONE at every end tag so whitespace text between
	 * tags is not written into the previous field.
	 */
	private String mode;
	
	/**
	 * Sends the paging and filter parameters as a form-encoded body, then pull-parses the XML
	 * reply into m_contList. Returns true only if the whole document parses; a parse or number
	 * error is caught and yields false, with items parsed before it already appended. An
	 * IOException from opening or writing the connection reaches the caller.
	 */
	private boolean getReviewList() throws IOException
	{
		URL url;
		HttpURLConnection httpURLCon;

		StringBuffer sb = null;
		PrintWriter pw;
		ReviewListFieldData m_data = null;

		boolean result = false;

		url = new URL(GlobalState.XML_REVIEWLIST_URL);
		httpURLCon = (HttpURLConnection) url.openConnection();

		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");
		httpURLCon.setRequestProperty("content-type",
				"application/x-www-form-urlencoded");

		sb = new StringBuffer();
		// Example body for user 5's reviews of type 0, page 0: cpcnt=<page
		// size>&pgindex=0&uno=5&type=0&ord=0.
		sb.append("cpcnt").append("=").append(GlobalState.LIST_FINDCP_CNT).append("&");	
		sb.append("pgindex").append("=").append(pgindex).append("&");	
		if(showmode == ReviewListActivity.MINE)
		{
			// A user passed in the intent takes precedence over the logged-in one.
			if(mUno > 0)
				sb.append("uno").append("=").append(mUno).append("&");
			else
				sb.append("uno").append("=").append(GlobalState.uno).append("&");
			
			sb.append("type").append("=").append(type).append("&");
		}
		else if(showmode == ReviewListActivity.COMPANY)
		{
			// In COMPANY mode the company number is sent as rno, and no uno or type is sent.
			sb.append("rno").append("=").append(selectedCompanyNo).append("&");
		}
		sb.append("ord").append("=").append(0);

		pw = new PrintWriter(new OutputStreamWriter(
				httpURLCon.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();

		try {
			String tag_name;
			int temp_num;
			XmlPullParserFactory parserCreator = XmlPullParserFactory
					.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(httpURLCon.getInputStream(), null);
			int parserEvent = parser.getEventType();
			// START_TAG records the tag name and opens a new item on "item"; TEXT stores the text
			// in the field named by that tag; END_TAG on "item" appends the finished item.
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					mode = parser.getName();
					if (mode.equals("item")) {
						m_data = new ReviewListFieldData();
					}
					break;
				case XmlPullParser.TEXT:
					if (mode.equals(COMIDX)) 
					{
						// Non-numeric text makes parseInt throw, which ends parsing through the
						// outer catch.
						temp_num = Integer.parseInt(parser.getText());
						m_data.setComidx(temp_num);
					} 
					else if (mode.equals(COMTITLE)) 
					{
						m_data.setComtitle(parser.getText());
					} 
					else if (mode.equals(REGDATE)) 
					{
						m_data.setRegdate(parser.getText());
					}
					else if (mode.equals(TYPE)) 
					{
						temp_num = Integer.parseInt(parser.getText());
						m_data.setType(temp_num);
					}  
					else if (mode.equals(GOODCNT)) 
					{
						temp_num = Integer.parseInt(parser.getText());
						m_data.setGoodcnt(temp_num);
					} 
					else if (mode.equals(VISITCNT)) 
					{
						temp_num = Integer.parseInt(parser.getText());
						m_data.setVisitcnt(temp_num);
					} 
					else if (mode.equals(MEMOCNT)) 
					{
						temp_num = Integer.parseInt(parser.getText());
						m_data.setMemocnt(temp_num);
					}
					else if (mode.equals(UNAME)) 
					{
						m_data.setUname(parser.getText());
					}
					else if (mode.equals(UIMGPATH)) 
					{
						m_data.setUimgpath(parser.getText());
					}
					else if (mode.equals(CNAME)) 
					{
						m_data.setCname(parser.getText());
					}
					else if (mode.equals(CTYPE)) 
					{
						temp_num = Integer.parseInt(parser.getText());
						m_data.setCtype(temp_num);
					}
					break;
				case XmlPullParser.END_TAG:
					mode = NONE;
					tag_name = parser.getName();
					if (tag_name.equals("item")) 
					{
						m_contList.add(m_data);
						m_data = null;
						// Counts only items completed in this request, not the running list size.
						loadDataCnt++;
					}
					break;
				}
				parserEvent = parser.next();
			}
			result = true;
		} catch (Exception e) {
		} finally {
			// Runs whether parsing succeeded or not, closing the writer and releasing the
			// connection.
			pw.close();
			httpURLCon.disconnect();
		}
		
		return result;
	}
	
	/**
	 * Loads one thumbnail per run for the item at photoLoadingCnt; onPostExecute refreshes the
	 * list and starts a new task for the next index, so images download one after another.
	 */
	private class LoadingCompanyPhoto extends AsyncTask<Void, Void, Void> {
	    
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try 
			{
				if(m_contList.size() > 0)
				{
					// The "load more" row has no image path and is skipped.
					if(!m_contList.get(photoLoadingCnt).isMoreBtn())
					{
						if(m_contList.get(photoLoadingCnt) != null && !m_contList.get(photoLoadingCnt).getUimgpath().equals("") && m_contList.get(photoLoadingCnt).getUimgpath() != null)
						{
							// The stored path with an underscore appended is what gets downloaded.
							Bitmap bitmap = GlobalState.downloadImage(m_contList.get(photoLoadingCnt).getUimgpath() + "_");
							if(bitmap != null)
							{
								m_contList.get(photoLoadingCnt).setThumb(bitmap);
							}
						}
					}
				}
			} 
			catch (Exception e) 
			{
			}
			
		    return null;
		}
	    
		@Override
	    protected void onPostExecute(Void unused) {
            // The adapter holds a copy of the list, but the item objects are shared, so thumbnails
            // set here appear after the refresh.
            adapter.notifyDataSetChanged();
            
            // With 5 items the chain loads indexes 0 to 4 and stops after 4, since 4 < 4 is false.
            if(photoLoadingCnt < m_contList.size() - 1)
            {
            	photoLoadingCnt++;
            	mPhotoTask = new LoadingCompanyPhoto();
            	mPhotoTask.execute();
	        }
		}
	    
		@Override
		protected void onCancelled() {
		}
	}
	
	/**
	 * Shows a loading dialog, fetches one page in the background, then rebuilds the adapter, adds
	 * a "load more" row when needed and restarts thumbnail loading.
	 */
	private class LoadingReviewList extends AsyncTask<Void, Void, Void> {
	    
		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(ReviewListActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			boolean getReviewListComp = false;
			
			try {
				getReviewListComp = getReviewList();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// A failed request clears the whole list, earlier pages included, and zeroes
			// loadDataCnt so no "load more" row is added.
			if(!getReviewListComp && m_contList.size() > 0)
			{
				m_contList.clear();
				loadDataCnt = 0;
			}
			
		    return null;
		}
	    
		@Override
		protected void onPostExecute(Void unused) {
			mListView = (ListView)findViewById(R.id.listCont);
			mListView.setItemsCanFocus(false);
			mListView.setCacheColorHint(0);
			
			// Adds a "load more" row when the list size is a multiple of the page size and this
			// request returned items. With a page size of 10, a first page of 10 gives size 10 and
			// adds the row; a next page of 4 gives 14 and adds none; an empty page leaves
			// loadDataCnt 0 and adds none.
			if(m_contList.size() % GlobalState.LIST_FINDCP_CNT == 0 && loadDataCnt != 0) 
			{
				ReviewListFieldData m_data = new ReviewListFieldData();
				m_data.setMoreBtn(true);
				m_contList.add(m_data);
			}
			
			// A new adapter is built each load from a snapshot of m_contList.
			adapter = new ReviewListAdapter(ReviewListActivity.this, false);
		    adapter.setListItems(new ArrayList<ReviewListFieldData>(m_contList));
			mListView.setAdapter(adapter);
			
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		         public void onItemClick(AdapterView parent, View v, int position, long id) 
		         {
		        	 // Positions index m_contList directly, which matches the adapter's snapshot
		        	 // until the list changes again.
		        	 ReviewListFieldData m_data = m_contList.get(position);
		        	 
		        	 if(m_data.isMoreBtn())
		        	 {
		        		 // The "load more" row is removed first so the next page's items follow
		        		 // the existing ones without a gap.
		        		 m_contList.remove(position);
		        		 pgindex++;
		        		 loadDataCnt = 0;
		        		 new LoadingReviewList().execute();
		        	 }
		        	 else
		        	 {
		        		 int reviewno = m_contList.get(position).getComidx();
		        		 String uname = m_contList.get(position).getUname();
		        		 int reviewtype = m_contList.get(position).getType();
		        		 
		        		 Intent intent = new Intent(ReviewListActivity.this, ReviewDetailActivity.class);
		        		 intent.putExtra("reviewno", reviewno);
		        		 intent.putExtra("uname", uname);
		        		 intent.putExtra("reviewtype", reviewtype);
		        		 intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        		 startActivity(intent);
		        		 overridePendingTransition(0,0);
		        	 }
		         }
		     });
			
			// Stops the previous thumbnail chain before starting a new one from index 0;
			// cancel(false) lets a download already running finish.
			if(mPhotoTask != null)
				mPhotoTask.cancel(false);
			photoLoadingCnt = 0;
			mPhotoTask = new LoadingCompanyPhoto();
			mPhotoTask.execute();
			
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	    
		@Override
		protected void onCancelled() {
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}
	
	/**
	 * Recycles every downloaded thumbnail to free bitmap memory, then empties the list; used by
	 * refresh and onDestroy.
	 */
	public void removeVariables()
	{
		for (ReviewListFieldData item : m_contList) 
		{
			if(item.getThumb() != null)
			{
				item.getThumb().recycle();
				item.setThumb(null);
			}
		}
		
		if(m_contList.size() > 0) m_contList.clear();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result = false;
	    
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	// Back returns RESULT_OK to the caller before closing.
            	setResult(Activity.RESULT_OK);
        		finish();
        		
        		result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        
        return result;
	 }
	 
	@Override
    public void onDestroy() {
		super.onDestroy();		
		// Frees thumbnail bitmaps once the activity is gone.
		removeVariables();
    }
}
