package brilalor.kakuYouHui.activity;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import brilalor.kakuYouHui.global.GlobalState;

/*===================================================
 * GPS 서비스를 받은 후 서버로 보내는 작업 전용 클래스
 * isNew 값이 true일 때 send gps 텍스트를 찍어주며
 * 작업을 실행 함.
===================================================*/
class CommHandler implements Runnable {
	/** 선언부 **/
	private Service mService = null;	// 서비스 클래스
	/**
	 * Set true from outside to request one send; run clears it after each attempt.
	 */
	public boolean isNew = true;		// send gps가 실행되면 false 로 바뀜
	/** Set false by the service's onDestroy; the loop then ends. */
	public volatile boolean isRunning = true;
	
	/** 생성자 **/
	public CommHandler(Service service) {
		mService = service;
    }

	/** 반복문: 새 위치가 있으면 전송하고, 없으면 3초씩 대기 **/
	@Override
	public void run() {

    	// Runs until the service stops: sends once when isNew is set, otherwise polls every 3 seconds.
    	while (isRunning) {
	        if (isNew) {
	        	Log.e("KakuService","send gps");
	        	
		        /** 데이터 로딩과 정의 부분 **/
		        SharedPreferences pref = mService.getSharedPreferences("brilalor.kakuYouHui", Context.MODE_PRIVATE);
		        // Stored as integer millionths of a degree; e.g. 130680000 / 1000000 = 130.68.
		        int lat = pref.getInt("latitude", 24510000);		// 위도
		        int lon = pref.getInt("longitude", 130680000);		// 경도
		        int uno = pref.getInt("uno", GlobalState.uno);		// uno
		        
		        double d_lat = (double)lat / (double)1000000;
		        double d_lon = (double)lon / (double)1000000;
		        
		        String SendUrl;		// 보낼 파라메터
		        
		        /** 데이터 전송 부분 **/
		        try {
		        	// 마이 포지션 보내기
		        	SendUrl = "mT=myposition&lat="+d_lat+"&lon="+d_lon+"&uno="+uno;
		        
					URL url = new	URL(GlobalState.XML_UPMSG_URL+"?"+SendUrl);
					HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
					httpURLCon.setDefaultUseCaches(false);
					httpURLCon.setDoInput(true);
					httpURLCon.setDoOutput(true);
					httpURLCon.setRequestMethod("GET");
					httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
					httpURLCon.getResponseCode();
					httpURLCon.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Cleared even after an IOException, so a failed send is not retried until isNew
				// is set again.
				isNew = false;
		        System.gc(); // garbage collector 강제 호출
	        } else {
	            try {
	                Thread.sleep( 3000 ); 		
	            } catch (Exception ex){};	// Thread rest.
	        }
	    }
    }
}
