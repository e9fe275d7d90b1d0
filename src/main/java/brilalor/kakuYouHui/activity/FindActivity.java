/*
 * Shows a cover-flow strip of business-category buttons with a list of recommended banner images
 * under it, and menu buttons that open other screens. onCreate starts LoadingLv2. Its background
 * step, getGenBanerLv2, fetches an XML banner list over HTTP, parses it with a pull parser,
 * downloads each bitmap and publishes the result through m_loadedLv2. onPostExecute then runs on
 * the UI thread, moves those entries into m_gbnContListLv2 and calls showBaner for the selected
 * category. showBaner filters by category into m_gbnContList and builds one clickable ImageView
 * per entry. It only appends, so every caller clears m_gbnContList first.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.gallay.CoverFlow;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.list.BanerFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/*
 * 																			
 * 	FIND ACTIVITY - 주변
 * 																			
 */
public class FindActivity extends Activity implements View.OnClickListener 
{	
	/**
	 * Application object cast to GlobalState; onCreate stores this activity in its find field so
	 * other code can reach it.
	 */
	GlobalState global = null;
	
	CoverFlow coverFlow;	// custom gallay
	SpinnerAdapter coverImageAdapter;
	/**
	 * One view per banner currently on screen; showBaner rebuilds the array on every call.
	 */
	ImageView[] recomImgView;
	
	/* xml parse를 위한 변수 */
	private String mode;
	/**
	 * Assigned to mode after every end tag, so text that follows a closing tag is not written into
	 * the field of the element just closed.
	 */
	private static final String NONE = "none";
	/**
	 * Tag names whose text fills one BanerFieldData field; getGenBanerLv2 compares them against
	 * mode for each TEXT event.
	 */
	private static final String GBN_NO 	= "gbn_no";
	private static final String GBN_IMG = "gbn_img";
	private static final String GBN_TYPE = "gbn_type";
	private static final String GBN_URL = "gbn_url";
	private static final String GBN_CATE = "catenum";
	/* 추천 배너 2단계를 위한 리스트 */
	private volatile List<BanerFieldData> m_loadedLv2 = null;
	/**
	 * Banners of the selected category only. Its indices match the Integer tags of the banner
	 * views, which the click handlers use to find their entry.
	 */
	public List<BanerFieldData> m_gbnContList = new ArrayList<BanerFieldData>();
	/**
	 * Every loaded banner of all categories, filled by onPostExecute; onDestroy recycles the
	 * bitmaps these entries hold.
	 */
	public List<BanerFieldData> m_gbnContListLv2 = new ArrayList<BanerFieldData>();	

	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find);
        
        // 例外处理
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        
       
        /* Global variable */
        global = (GlobalState)getApplication();
   		global.find = this;
		recomImgView = null;
		
		/* custom gallay */
		coverFlow = (CoverFlow)findViewById(R.id.coverflow);
		
		if(coverImageAdapter != null){
			coverImageAdapter = null;
		}
		// The adapter reports many virtual slots that cycle through the categories, so the strip
		// can be scrolled far in either direction.
		coverImageAdapter = new ImageAdapter(this);		
		
        /* coverFlow를 설치한다 */
        // Adapter class를 적용한다
		coverFlow.setAdapter(coverImageAdapter);
		// coverFlow의 Spacing를 정한다
		coverFlow.setSpacing(-80); 
		coverFlow.setAnimationDuration(1000);
		// 갤러리 중간 위치에서 시작한다
		coverFlow.setSelection(GlobalState.GALLAY_SIZE/2, true);
		
		// 다른 업태가 선택되었을 때 해당 업태의 배너를 다시 표시한다
		coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Gallery positions run over GALLAY_SIZE virtual slots, and modulo GALLAY_CNT maps
			// them back to a category; with a count of six, position 13 gives category 1. The list
			// is cleared first because showBaner appends to it.
			public void onItemSelected(AdapterView parenet, View v, int position, long id) {
				m_gbnContList.clear();
				showBaner(position%GlobalState.GALLAY_CNT);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
       
		// 찾기 버튼 선택 상태(초기값)
        findViewById(R.id.btnFind).setSelected(true);
        
        // 메뉴버튼 클릭 리스너를 설정한다
        findViewById(R.id.btnPopular).setOnClickListener(this);
        findViewById(R.id.btnLocal).setOnClickListener(this);
        findViewById(R.id.btnMine).setOnClickListener(this);
        findViewById(R.id.btnHelp).setOnClickListener(this);
        findViewById(R.id.findByLocalBtn).setOnClickListener(this);
        findViewById(R.id.findByNameBtn).setOnClickListener(this);
        
    	// 추천 배너 목록 가져오기 (2단계)
    	new LoadingLv2().execute();
    	
   }
    
    
    @Override
	public void onResume() {
		super.onResume();
		// Passing 0,0 turns off the transition animation when this screen comes back to the front.
		overridePendingTransition(0,0);
    }
    
    
    /*==================================*/
    /*    2단계 배너 로딩 클래스         */
    /*==================================*/
    private class LoadingLv2 extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute() {				
		}

		@Override
		protected Void doInBackground(Void... params) {			
			
			boolean getGenBaner2Comp = false;	// false: 실패 true: 성공
			
			// xml데이터 불러오기
			try {
				// Network and image downloads run here, off the UI thread; an IOException from
				// opening the connection is only printed and nothing is published.
				getGenBaner2Comp = getGenBanerLv2();
			} catch (IOException e) {
				e.printStackTrace(); 
			}
			// On failure any partly parsed banners are dropped (m_loadedLv2 stays null), so no half-built set is shown.
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Shows the banners of the category the cover flow has selected (the user may have moved it)
			if(m_loadedLv2 != null) {
				// The hand-over field keeps the background thread away from the lists the UI
				// reads. Setting it to null afterwards stops a later run from adding the same
				// entries twice.
				m_gbnContListLv2.addAll(m_loadedLv2);
				m_loadedLv2 = null;
			}
			// Cleared because showBaner only appends to this list.
			m_gbnContList.clear();
			showBaner(coverFlow.getSelectedItemPosition() % GlobalState.GALLAY_CNT);
		}		
		@Override
		protected void onCancelled() {
		}
	}

    
    //---------------------------------------------------------------------------------------------
    //
    //						- 업태별 추천 배너 보기
    //
    //---------------------------------------------------------------------------------------------
    private void showBaner(int pos) {
    	
    	// Screen width in pixels; each banner is 30 px narrower than the screen, and its height is
    	// derived from the bitmap's size rate.
    	int screenWith = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    	LinearLayout btnListLayout = (LinearLayout)findViewById(R.id.BtnListLayout);
    	
    	TextView gbnNameTxt = (TextView)findViewById(R.id.recomCpNameTxt);
    	// Titles are indexed by category, so pos must be below the length of this array or the
    	// lookup throws.
    	int stringId[] = {R.string.string_restrecomcoupon, R.string.string_enterrecomcoupon, 
    			R.string.string_butyrecomcoupon, R.string.string_liferecomcoupon, 
    			R.string.string_educrecomcoupon, R.string.string_shoprecomcoupon};
    	
		// 업태 위치에 맞는 제목을 표시한다
    	gbnNameTxt.setText(stringId[pos]);

    	// 기존 배너 뷰를 모두 지운다
    	btnListLayout.removeAllViews();
    	
    	// 현재 업태의 배너만 추출한다
    	for(int i=0; i<m_gbnContListLv2.size(); i++){
    		// A linear scan keeps the load order; entries whose category number matches no gallery
    		// position are never shown.
    		if(m_gbnContListLv2.get(i).getCateNum() == pos) m_gbnContList.add(m_gbnContListLv2.get(i));
    	}
    	
    	// With no matching banners, viewCnt is 0 and only the title remains on screen.
    	int viewCnt = m_gbnContList.size();
    	
    	if(recomImgView != null) {
    		recomImgView = null;
    	}
    	recomImgView = new ImageView[viewCnt];
    	
    	// 배너마다 이미지뷰를 추가한다
    	for(int i = 0; i<viewCnt; i++)
    	{
        	recomImgView[i]= new ImageView(this);
    		
            // For a 480 px screen the width is 450; if getImageSizeRate returns 0.5, the height is
            // 225.
            LinearLayout.LayoutParams gbnImgViewParams = new LinearLayout.LayoutParams(screenWith-30 , (int)((screenWith-30)*GlobalState.getImageSizeRate(m_gbnContList.get(i).getImg())));
            recomImgView[i].setLayoutParams(gbnImgViewParams);
			recomImgView[i].setClickable(true);
  			recomImgView[i].setImageBitmap(m_gbnContList.get(i).getImg());
			recomImgView[i].setAdjustViewBounds(true);
			recomImgView[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The listener reads its index from the view's tag, set later in this loop, and looks
			// up m_gbnContList when the click happens, not when the view is built.
			recomImgView[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int banerNo = m_gbnContList.get((Integer)v.getTag()).getNo();
					int type = m_gbnContList.get((Integer)v.getTag()).getType();
					String url = m_gbnContList.get((Integer)v.getTag()).getUrl();
					Intent intent;

					// Type 0 opens PopularCpList with the banner number; any other type opens the
					// entry's URL in WebViewActivity.
					if (type == 0){ //배너번호로 조회하기
	        			intent = new Intent(FindActivity.this, PopularCpList.class);
	        			intent.putExtra("banerno", banerNo);
	        		}
	        		else{ //웹페지로 링크
	        			intent = new Intent(FindActivity.this, WebViewActivity.class);
	        			intent.putExtra("url", url);
	        		}
	 				// REORDER_TO_FRONT brings an existing instance of the target forward instead
	 				// of stacking a new one.
	 				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        		startActivity(intent);
	        		overridePendingTransition(0,0);
				}
			});
			
        	// The tag is the entry's index in m_gbnContList, as the click handler above expects.
        	recomImgView[i].setTag(new Integer(i));
        	btnListLayout.addView(recomImgView[i]);
    	}
    }
    
	//---------------------------------------------------------------------------------------------
    /**
     * 메뉴 단추를 누르면 단추에 대응하여 페지를 변환한다
     */ 
    public void onClick(View v) 
    {
    	Intent intent = null;
    	
    	// Each of the six registered buttons selects one target activity.
    	switch(v.getId())
    	{
    	case R.id.btnPopular:
    		intent = new Intent(this, PopularActivity.class);
    		break;
    	case R.id.btnLocal:
    		intent = new Intent(this, LocalActivity.class);
    		break;
    	case R.id.btnMine:
    		intent = new Intent(this, MineActivity.class);
    		break;
    	case R.id.btnHelp:
    		intent = new Intent(this, CommunityActivity.class);
    		break;
    	case R.id.findByLocalBtn:
    		intent = new Intent(this, FindByMapActivity.class);
    		break;
    	case R.id.findByNameBtn:
    		intent = new Intent(this, FindByNameActivity.class);
    		break;  		
    	}

    	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    	startActivity(intent);
		overridePendingTransition(0,0);
		// 지역/이름 찾기 단추 이외에는 현재 화면을 종료한다
    	if(v.getId() != R.id.findByLocalBtn && v.getId() != R.id.findByNameBtn ) {
    		finish();
    	}
    }
 
    //---------------------------------------------------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is passed to GlobalState.finishApp with this activity. Returning true consumes
			// the key, so the default back handling does not run.
			global.finishApp(this);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}
	 
		//---------------------------------------------------------------------------------------------
		// 서버에서 2단계 추천 배너 목록을 가져온다
		public boolean getGenBanerLv2() throws IOException
		{
			// The entry being filled between an item_gbn start tag and its end tag.
			BanerFieldData m_data = null;	// 파싱 중인 배너 정보	
			
			URL url = new URL(GlobalState.XML_GBANERLV2_URL);  // 배너 xml URL 	
			
	        HttpURLConnection httpURLCon = (HttpURLConnection)url.openConnection(); // 연결을 연다 
	        httpURLCon.setDefaultUseCaches(false);		// 캐시를 사용하지 않는다 
	        httpURLCon.setDoInput(true);				// 입력 스트림을 설정한다 
	        httpURLCon.setDoOutput(true);				// 출력 스트림을 설정한다 
	        httpURLCon.setRequestMethod("GET");			// 요청 방식 설정 
	        httpURLCon.setRequestProperty( "content-type","application/x-www-form-urlencoded");	// 요청 속성 설정
				
			// Entries are collected in a local list and published only after parsing and downloads
			// succeed, so readers never see a partial set.
			List<BanerFieldData> loaded = new ArrayList<BanerFieldData>();
			InputStream inStream = null;
			XmlPullParserFactory parserCreator;
			try
			{
				parserCreator = XmlPullParserFactory.newInstance(); 		// 파서 생성 	
				XmlPullParser parser = parserCreator.newPullParser();
				inStream = httpURLCon.getInputStream();
				// A null encoding lets the parser detect the encoding from the stream itself.
				parser.setInput(inStream, null);
				int parserEvent = parser.getEventType();
				
				while (parserEvent != XmlPullParser.END_DOCUMENT) //문서의 끝까지 반복하다
				{
					switch(parserEvent)
					{
					case XmlPullParser.START_TAG:				// 시작 태그			
						// mode keeps the most recent start tag, so the TEXT event that follows is
						// routed to the matching field.
						mode = parser.getName();				// 현재의 태그명을 얻습니다
						
						if(mode.equals("item_gbn"))				// 'item_gbn' 태그이면 새 배너 정보를 만든다
						{
							// Each item_gbn element starts a fresh entry, which is added to the
							// list at its end tag.
							try{m_data = new BanerFieldData();}
							catch(Exception e){return false;}
						} 	
						break;
					case XmlPullParser.END_TAG:				// 종료 태그
						mode=NONE;							// mode를 NONE으로 초기화한다
						
						String endTag = parser.getName();
						if(endTag.equals("item_gbn"))
						{
							// 완성된 배너 정보를 리스트에 추가한다
							loaded.add(m_data);
							m_data = null;
						}
						break;
					case XmlPullParser.TEXT:					// 태그의 내용이라면
						// Text under tags with other names, or whitespace after an end tag while
						// mode is NONE, matches no branch and is ignored. Non-numeric text such as
						// "12a" in a number field makes the whole load return false.
						if(mode.equals(GBN_NO)) 
						{
							int temp_num;
							try{
								temp_num = Integer.parseInt(parser.getText());
							}catch(Exception e) {return false;}
							m_data.setNo(temp_num);
						} 
						else if(mode.equals(GBN_IMG)) 
						{
							m_data.setImgName(parser.getText());
						} 
						else if(mode.equals(GBN_TYPE)) 
						{
							int temp_num;
							try{
								temp_num = Integer.parseInt(parser.getText());
							}catch(Exception e) {return false;}
							m_data.setType(temp_num);
						} 
						else if(mode.equals(GBN_URL)) 
						{
							m_data.setUrl(parser.getText());
						} 
						else if(mode.equals(GBN_CATE)) 
						{
							int temp_num;
							try{
								temp_num = Integer.parseInt(parser.getText());
							}catch(Exception e) {return false;}
							m_data.setCateNum(temp_num);
						}
						break;
					default:					
						break;			
					}
					parserEvent = parser.next();	// 다음 이벤트로 진행한다
				}
			}
			catch(Exception e)
			{ return false; }
			finally
			{
				// Runs on every path, including the early returns, so the stream is closed and the
				// connection released.
				if(inStream != null) {
					try { inStream.close(); } catch(IOException e) {}
				}
				httpURLCon.disconnect();
			}
			
			// 배너 이미지를 다운로드한다
			for(int i=0; i<loaded.size();i++)
			{
				// Only entries with a non-empty image name are downloaded. A download that returns
				// null leaves the entry without a bitmap.
				if(loaded.get(i) != null && loaded.get(i).getImgName() != null && !loaded.get(i).getImgName().equals(""))
				{					
					Bitmap bitmap = GlobalState.downloadImage(loaded.get(i).getImgName());

					if(bitmap!=null) loaded.get(i).setImg(bitmap);
				}
			}
						
			// The volatile write makes the finished list visible to the UI thread that reads it in
			// onPostExecute.
			m_loadedLv2 = loaded;
			return true;
		}
		
		
	    //================================================
		// destroy
		// - 액티비티 종료 시 실행
		//================================================
		public void onDestroy(){
			super.onDestroy();
			
			// 비트맵 메모리를 해제한다
			for(BanerFieldData item : m_gbnContListLv2) {
				if(item.getImg() != null) {
					item.getImg().recycle();
					item.setImg(null);
				}				
			}
			
			removeVariables();
		}
		 
		//================================================
		// 변수들 초기화작업
		//================================================
		public void removeVariables()
		{
			// Empties both lists and drops the view array after the bitmaps are released.
			if(m_gbnContListLv2.size()>0) 			m_gbnContListLv2.clear();
			if(m_gbnContList.size()>0) 				m_gbnContList.clear();
			if(recomImgView != null)				recomImgView = null;
			
		}
	    
	//-----------------------------------------------------------------------------------------------------------------------------------------------------------------------
    /**
     * coverFlow 갤러리 어댑터
     */
    public class ImageAdapter extends BaseAdapter {
    	int mGalleryItemBackground;
    	private Context mContext;
    	/**
    	 * Maps each category index to itself; getItem returns these values by position modulo the
    	 * count.
    	 */
    	private int[] mGallayIndex = new int[GlobalState.GALLAY_CNT];		// 갤러리 위치 색인
    
    	/**
    	 * 업태 버튼 이미지
    	 */
    	private Integer[] mImageIds = { 
    		R.drawable.btn_search_rest,
    		R.drawable.btn_search_enter,
    		R.drawable.btn_search_buty,
    		R.drawable.btn_search_life,
    		R.drawable.btn_search_educ,
    		R.drawable.btn_search_shop
    	};
    
    	//--------------------------------------------------------------------------------------------------------------------
    	//	Constructor
    	//--------------------------------------------------------------------------------------------------------------------
    	public ImageAdapter(Context c) {			
    		mContext = c;
    		
    		// 갤러리 위치(Index) 값을 넣는다
    		for(int i=0;i<mGallayIndex.length; i++)
    			mGallayIndex[i] = i;   		
		}
    
		//--------------------------------------------------------------------------------------------------------------------
		//	offset에 따른 배율을 돌려준다.
		//--------------------------------------------------------------------------------------------------------------------
		public float getScale(boolean focused, int offset) {
			// The scale halves with each step away from the centre: offset 0 gives 1, ±1 gives
			// 0.5, and ±2 gives 0.25.
			return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
		}
    
		//--------------------------------------------------------------------------------------------------------------------
		//	개수를 돌려준다.
		//--------------------------------------------------------------------------------------------------------------------
		public int getCount() {
			// The adapter reports GALLAY_SIZE virtual items, not the number of categories, which
			// lets the strip cycle.
			return GlobalState.GALLAY_SIZE;
		}
    
		//--------------------------------------------------------------------------------------------------------------------
		//	아이템을 돌려준다.
		//--------------------------------------------------------------------------------------------------------------------
		public Object getItem(int position) {
			return mGallayIndex[position % GlobalState.GALLAY_CNT];
		}
    	
		//--------------------------------------------------------------------------------------------------------------------
		//	아이템 ID를 돌려준다.
		//--------------------------------------------------------------------------------------------------------------------
		public long getItemId(int position) {
			return position % GlobalState.GALLAY_CNT;
		}

		//--------------------------------------------------------------------------------------------------------------------
		//	이미지 뷰를 돌려준다.
		//--------------------------------------------------------------------------------------------------------------------
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = null;
			
			// A recycled convertView is reused; only its image and layout are reset below.
			if (convertView == null) {
				// 이미지 뷰를 창조한다.(이미지 뷰가 생성되지 않았습니다.)
				i = new ImageView(mContext);
			}
			
			else {
				// 기존의 이미지 뷰(convertView)를 이용한다.
				i = (ImageView) convertView;
			}
			
			i.setImageResource(mImageIds[position%GlobalState.GALLAY_CNT]);
			
			int screenWith = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			// The item is a third plus an eighth of the screen wide, with a fixed height of 160;
			// on a 480 px screen that is 160 + 60 = 220 px.
			i.setLayoutParams(new Gallery.LayoutParams(screenWith/3 + screenWith/8, 160));
			i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			return i;
		}
    }



}
