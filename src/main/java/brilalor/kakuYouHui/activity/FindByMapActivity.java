/*
 * Lets the user pick a business category from a cycling gallery and a region through three linked
 * lists, then opens FindResultActivity with that choice. The left list is filled by mHandler 100
 * ms after creation. Clicking a left item rebuilds the middle list, and clicking a middle item
 * rebuilds the right list; each rebuilt list resets its selection to the first row. The three
 * positions index the nested GlobalState name arrays, so each is valid only for the arrays chosen
 * by the lists above it.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.gallay.GallayIndexAdapter;
import brilalor.kakuYouHui.gallay.cateGallery;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.list.AreaListAdapter;

/*
 * 																			
 * 	FIND BY MAP ACTIVITY - 지역으로 찾기
 * 																			
 */


public class FindByMapActivity extends Activity implements View.OnClickListener
{
	/* 갤러리 */
	cateGallery	mGallery;
	SpinnerAdapter	gallayAdapter;
	/**
	 * Category index, the gallery position modulo GALLAY_CNT; it is sent as catenum.
	 */
	int mCurrentPosition;

	ListView mListLeft;
	ListView mListMiddle;
	ListView mListRight;

	AreaListAdapter leftAdapter;
	AreaListAdapter middleAdapter;
	AreaListAdapter rightAdapter;

	/**
	 * Current row of each list. Rebuilding a list resets its value, so the lower positions always
	 * stay within the arrays chosen by the upper ones.
	 */
	int mLeftPos = 0;
	int mMiddlePos = 0;
	int mRightPos  = 0;
	
	/**
	 * Created on the main thread, so the delayed message runs showLeftList there; message contents
	 * are not checked.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) 
		{
			showLeftList();
		}
	};	

	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findbymap);
        
        // 例外처리
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
 
       
        /* 갤러리를 설치한다				 */
        mGallery = (cateGallery)findViewById(R.id.gallaryThumb);
        mGallery.setSpacing(0);
        mGallery.setAnimationDuration(500);
        
        if(gallayAdapter != null){
        	gallayAdapter = null;
        }
		gallayAdapter = new GallayIndexAdapter(this);
        
		// 처음 기동할 때 업태 갤러리 중앙에서 시작한다
		mCurrentPosition = GlobalState.GALLAY_SIZE/2 % GlobalState.GALLAY_CNT;
		// 갤러리 초기 위치를 지정한다
        mGallery.setAdapter(gallayAdapter);
        // The selection starts at the middle slot plus the category offset, so applying the modulo
        // to that position gives back mCurrentPosition.
        mGallery.setSelection(GlobalState.GALLAY_SIZE/2 + mCurrentPosition);
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView parenet, View v, int position, long id) 
			{
				// Only the category index is stored; the lists below do not depend on it.
				mCurrentPosition = position%GlobalState.GALLAY_CNT;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
        
        /* 지역명의 리스트를 설치한다	     */
        mListLeft = (ListView)findViewById(R.id.listLeft);
        mListMiddle = (ListView)findViewById(R.id.listmiddle);
        mListRight = (ListView)findViewById(R.id.listRight);
   
        // 캐시 색상 힌트를 투명으로 설정한다
        mListLeft.setCacheColorHint(0);
        mListMiddle.setCacheColorHint(0);
        mListRight.setCacheColorHint(0);            
        
        // The left list is filled after a 100 ms delay rather than directly in onCreate.
        mHandler.sendEmptyMessageDelayed(1, 100);// 지역 리스트를 지연 표시한다
        
        // 찾기 단추
        findViewById(R.id.btnFindCp).setOnClickListener(this);
   }
    
    
    public void onResume() {
		super.onResume();
		overridePendingTransition(0,0);
    }
    
    
    /**
     * 左側リストを表示する
     */
    public void showLeftList() {  	
    	// Selecting a left row redraws the highlight and then rebuilds both lists below it.
    	leftAdapter = new AreaListAdapter(this, 1);    	
    	leftAdapter.setListItems(GlobalState.mAreaLeftNames); 	
    	mLeftPos = 0;
    	leftAdapter.setSelectPos(mLeftPos);
    	mListLeft.setAdapter(leftAdapter);
    	mListLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mLeftPos = position;
					leftAdapter.setSelectPos(mLeftPos);
					leftAdapter.notifyDataSetChanged();
					showMiddleList();
			}
		});
    	
    	showMiddleList();
    }
    

    /**
     * 中間リストを表示する
     */
    public void showMiddleList() {
    	middleAdapter = new AreaListAdapter(this, 2);
    	// The middle names come from the sub-array for the chosen left row.
    	middleAdapter.setListItems(GlobalState.mAreaMiddleNames[mLeftPos]);
    	// リスト初期化時には先頭項目を選択する
    	mMiddlePos = 0;
    	middleAdapter.setSelectPos(mMiddlePos);
    	mListMiddle.setAdapter(middleAdapter);
    	mListMiddle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    				mMiddlePos = position;
    				middleAdapter.setSelectPos(mMiddlePos);
    				middleAdapter.notifyDataSetChanged();
    				showRightList();
    		}
    	});

    	showRightList();
    }
    
    /**
     * 右側リストを表示する
     */
    public void showRightList() {
    	rightAdapter = new AreaListAdapter(this, 3);
    	// The right names are indexed by both upper selections, so mLeftPos and mMiddlePos must
    	// already match the lists shown.
    	rightAdapter.setListItems(GlobalState.mAreaRightNames[mLeftPos][mMiddlePos]);
    	// リスト初期化時には先頭項目を選択する
    	mRightPos = 0;
    	rightAdapter.setSelectPos(mRightPos);
    	mListRight.setAdapter(rightAdapter);
    	mListRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    				mRightPos = position;
    				rightAdapter.setSelectPos(mRightPos);
    				rightAdapter.notifyDataSetChanged();
    		}
    	});
    }

    // 찾기 단추를 누르면 선택한 업태와 지역으로 결과 목록을 표시한다
    @Override
    public void onClick(View v) {
    	// xianno is the row index within the right list, not a separate region number; the names
    	// sent are looked up from the same indices.
    	if(v.getId() == R.id.btnFindCp) { 
            Intent intent = new Intent(this, brilalor.kakuYouHui.activity.FindResultActivity.class);
            intent.putExtra("listmode", false);
            intent.putExtra("catenum", mCurrentPosition); // 검색 업태
            intent.putExtra("xianno", mRightPos);
            intent.putExtra("xianname", GlobalState.mAreaRightNames[mLeftPos][mMiddlePos][mRightPos]);
            intent.putExtra("shengname", GlobalState.mAreaLeftNames[mLeftPos]);
            startActivity(intent);
            overridePendingTransition(0,0);
    	}
    }
 
    
	    //================================================
		// 변수들 초기화作業
		//================================================
		public void removeVariables()
		{

		}
	    
    
    // 返回버튼을 누르면 화면을 종료한다
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean check = false;
	
    	switch(keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		// Back is consumed here: this screen closes, and the screen underneath comes back
    		// without any app-wide finish.
    		removeVariables();
        	finish();
        	check = true;
    		break;
    	}
    	if(!check) {
    		check = super.onKeyDown(keyCode, event);
    	}
    	
    	return check;
    }

}
