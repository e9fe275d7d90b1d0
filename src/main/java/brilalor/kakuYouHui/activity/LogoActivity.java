/*
 * Acts as the launch screen. It starts the shared map manager, listens for GPS fixes, and stores
 * each fix and the first two characters of its reverse-geocoded address in preferences, then
 * decides where to go next. With no stored user number it makes sure the background service runs
 * and hands over to Logo1Activity at once. Otherwise it may first ask the user to turn GPS on, and
 * then a delayed handler message runs autoLogin. A successful login starts LoadingMyInfo, which
 * posts the device and push identifiers in the background and then calls finishLogo to open the
 * next screen; every preference access here uses the same "brilalor.kakuYouHui" file.
 */
package brilalor.kakuYouHui.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;

public class LogoActivity extends MapActivity {
	/** 시간을 지연 시킨 후 시작하게 하는변수**/
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A false result means either no stored user number or a server login that produced 0;
			// both fall back to Logo1Activity with no transition animation.
			if(autoLogin()){
				((TextView)findViewById(R.id.logo_message)).setText(getResources().getString(R.string.string_loadingcouponinfo));
				// LoadingMyInfo ends in finishLogo, which navigates onward and finishes this
				// activity.
				new LoadingMyInfo().execute();
			}else {
				Intent intent = new Intent(LogoActivity.this, Logo1Activity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
		}
	};
	
	private static final String NONE = "none";
	
	//위치 관련 추가
	private GlobalState global;
	
	public GeoPoint curMySpot = null;
	
	public LocationListener mLocationListener = null;
	public MKSearchListener mMKSearchListener = null;
	public MKSearch mMKSearch = null;
	
	/**
	 * Set to 1 when the GPS provider is off at startup and incremented by finishLogo.
	 */
	public int nFinishCode = 0;
	
	String mailAddress = "push-sender@mail.example";
	
	
    LoadingDialog mLoadingProgress;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		// Installed before anything else, so an uncaught exception on any thread goes to the app's
		// handler bound to this activity.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(LogoActivity.this));
		
		global = (GlobalState)getApplication();
		
		//시작시 맵 매니저가 없을경우 생성한다. 
		if(global.mBMapMan == null) {
			global.mBMapMan = new BMapManager(getApplication());
			// 키를 인증하고, 오프라인 지도 , GPS등 시작한는 실행 부분
			global.mBMapMan.init(GlobalState.BAIDU_KEY, new GlobalState.MyGeneralListener());
		}
		global.mBMapMan.start();
		// initMapActivity is given the already started manager, so start must come before this
		// call.
		super.initMapActivity(global.mBMapMan);
		
		mMKSearch = new MKSearch();
		// Coordinates are kept as integer microdegrees, as GeoPoint expects; for example, a
		// latitude of 37.5665 is stored as 37566500.
		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					//GPS 위치가 변하면 새 위치로 주소 검색을 시작한다.
					GeoPoint curMySpot = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
					
					SharedPreferences pref = LogoActivity.this.getSharedPreferences("brilalor.kakuYouHui", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("latitude", (int) (location.getLatitude() * 1e6));
					editor.putInt("longitude", (int) (location.getLongitude() * 1e6));
					editor.commit();
					
					// The address arrives asynchronously in mMKSearchListener.onGetAddrResult, not
					// as a return value.
					mMKSearch.reverseGeocode(curMySpot);

					Log.e("Kakupon - GPS", "Start Find Address");
				}
			}
		};
		
		// Only the address result is handled; the POI and route callbacks are left empty.
		mMKSearchListener = new MKSearchListener() {
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) { }

			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) { }

			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) { }

			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) { }

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// Requires error code 0 and an address of at least two characters, because
				// substring(0, 2) would throw on shorter text; those first two characters are
				// saved as "shengname".
				if (res != null && error == 0 && res.strAddr != null && res.strAddr.length() >= 2) {
					SharedPreferences pref = LogoActivity.this.getSharedPreferences("brilalor.kakuYouHui", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("shengname", res.strAddr.substring(0, 2));
					editor.commit();
				}
			}
		};
		
		// The search must be bound to the manager and its listener before the location listener's
		// reverseGeocode calls can deliver results.
		mMKSearch.init(global.mBMapMan, mMKSearchListener);
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		//GPS기능이 켜져 있는지 먼저 채크한다. 
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			//켜져있으면 업데이트를 시작한다. 
			global.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
		}else {
			nFinishCode = 1;
		}
		
		((TextView)findViewById(R.id.logo_message)).setText(getResources().getString(R.string.string_loadingcouponinfo));
		
		// mkdir creates only the last path component, so the cache folder appears only if its
		// parent already exists.
		File file = new File(GlobalState.CACHE_DIR);
		File[] childFiles = file.listFiles(); //위의 file(폴더)의 하위 목록
        if(childFiles==null){ //childFiles가 null이라는 것은 폴더가 없다는 것이다.
            file.mkdir(); //mk->make, dir->directory
        }
        
        SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", Context.MODE_PRIVATE);
        
        // An empty stored regId means no push registration is known yet, so a C2DM registration
        // request is sent on each launch until one is stored.
        String regId = pref.getString("regId", "");
		if (regId.equals("")){
			//C2DM 등록
			sendRegistrationMsg();
		}
        // A user number of 0 means there is no saved login. In that case the app goes straight to
        // Logo1Activity after ensuring the background service is running; only a nonzero number
        // leads to the login path.
        int uno = pref.getInt("uno", 0);
        if(uno == 0) {
        	startKakuService();
			Intent intent = new Intent(LogoActivity.this, Logo1Activity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
        }else {
            String location = Context.LOCATION_SERVICE;
            LocationManager lm = (LocationManager)getSystemService(location);
        	// When GPS is off, the dialog either opens the location settings, with the result
        	// handled in onActivityResult, or continues without GPS.
        	if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        		alertCheckGPS();
        	}else {
                mHandler.sendEmptyMessageDelayed(1, 10);
        	}
    	}
	}
	
	
	/**
	 * Queries running services with no practical limit and returns the component of the first one
	 * whose fully qualified class name equals className exactly. It returns null when nothing
	 * matches or no services are listed.
	 */
	public ComponentName isServiceExisted(Context context, String className){
		ActivityManager actvityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		//getRunningServices의 파라미터는 가져올 실행 중 서비스의 최대 개수
		List<ActivityManager.RunningServiceInfo> serviceList = actvityManager.getRunningServices(Integer.MAX_VALUE);
		if(serviceList.size() > 0) {
			for(int i = 0; i < serviceList.size(); i++){
				ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
				ComponentName serviceName = serviceInfo.service;	// serviceName의 clasName은 시스템에서 정의한 문자열, 
				if(serviceName.getClassName().equals(className)){
				//패키지명+서비스명이므로 equals()로 비교해서 반환.
					return serviceName;
				}
			}
		}
		return null;
	}
	
	/**
	 * Starts KakuService only when it is not already running. The match uses its fully qualified
	 * name as a string, so moving or renaming the class means updating this literal.
	 */
	private void startKakuService() {
		if(isServiceExisted(this, "brilalor.kakuYouHui.activity.KakuService") == null) {
			Intent intent = new Intent(LogoActivity.this, KakuService.class);
			startService(intent);
		}
	}
	
	/**
	 * The dialog is not cancelable, so the user must choose a button. Both buttons lead back to
	 * the handler message: the positive one through the settings screen and onActivityResult, the
	 * negative one directly.
	 */
	private void alertCheckGPS() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.gps_confirm)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						moveConfigGPS();
						dialog.cancel();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
						// not intent GPS option
	                    mHandler.sendEmptyMessageDelayed(1, 10);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void moveConfigGPS() {
		Intent gpsOptionsIntent = new Intent(
			android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Request code 100 is the value onActivityResult checks for.
		startActivityForResult(gpsOptionsIntent, 100);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored, so login continues whatever the user did in the settings
		// screen.
		if(requestCode == 100) {
		    mHandler.sendEmptyMessageDelayed(1, 10);
		}
	}
	
	
	/**
	 * Stops the shared map manager whenever this screen leaves the foreground; onCreate's start
	 * call is the counterpart.
	 */
	@Override
	protected void onPause() {
		if(global.mBMapMan != null) {
			global.mBMapMan.stop();
		}
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Detaches the GPS listener so fixes stop being written to preferences after this activity
		// is gone.
		if(global.mBMapMan != null) {
			global.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		}
		super.onDestroy();
	}
	
	/**
	 * Runs sendMyInfo off the main thread. An IOException is only printed, so onPostExecute still
	 * calls finishLogo whether or not the post succeeded.
	 */
	private class LoadingMyInfo extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() { }
		protected Void doInBackground(Void... params) {
			try {
				sendMyInfo();
			} catch (IOException e) { e.printStackTrace(); }
			return null;
		}
		
		protected void onPostExecute(Void result) {
			finishLogo();
		}
		
		protected void onCancelled() {
		}
	}
	
	
	/**
	 * Returns true only when a stored user number exists and the server login with the stored
	 * loginid and password yields a nonzero number. The body is form-encoded; for example, a
	 * loginid of a@b is sent as loginid=a%40b. The whole response text is parsed as that number
	 * into GlobalState.uno, then saved back to preferences, and offline stamps and coupons are
	 * checked.
	 */
	private boolean autoLogin() {
		boolean ret = false;
		SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", Context.MODE_PRIVATE);
		int uno = pref.getInt("uno", 0);
		
		if(uno == 0) ret = false;
		else {
			((TextView)findViewById(R.id.logo_message)).setText(getResources().getString(R.string.string_loadingautologin));
			
			HttpURLConnection httpURLCon = null;
			PrintWriter pw = null;
			BufferedReader bf = null;
			try{
				URL url = new URL(GlobalState.XML_UPMSG_URL);
				httpURLCon = (HttpURLConnection)url.openConnection();
				httpURLCon.setDefaultUseCaches(false);
				httpURLCon.setDoInput(true);
				httpURLCon.setDoOutput(true);
				httpURLCon.setRequestMethod("GET");
				httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
				
				StringBuffer sb = new StringBuffer();
				sb.append("mT").append("=").append("login").append("&");
				sb.append("loginid").append("=").append(URLEncoder.encode(pref.getString("loginid", ""), "UTF-8")).append("&");
				sb.append("password").append("=").append(URLEncoder.encode(pref.getString("password", ""), "UTF-8"));
				
				pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(),"UTF-8"));
				pw.write(sb.toString());
				pw.flush();
				
				// Reading the response code forces the request to be sent before the body is read;
				// the status value itself is not checked.
				httpURLCon.getResponseCode();
				
				StringBuffer buff = new StringBuffer();
				bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "UTF-8"));
				String line = null;
				
				while((line = bf.readLine()) != null)
				{
					buff.append(line);
				}
				// parseInt throws on an empty or non-numeric body. The catch then leaves
				// GlobalState.uno unchanged, and that value decides the result below.
				GlobalState.uno = Integer.parseInt(buff.toString());
			}catch(Exception e) {
				e.printStackTrace();
			}finally {
				if(pw != null) pw.close();
				if(bf != null) {
					try { bf.close(); } catch(IOException e) { }
				}
				if(httpURLCon != null) httpURLCon.disconnect();
			}
			
			if(GlobalState.uno == 0) ret = false;
			else {
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("uno", GlobalState.uno);
				editor.commit();
				
				((TextView)findViewById(R.id.logo_message)).setText(getResources().getString(R.string.string_loginsuccess));
				
				// A true result here only changes the status text; checkOfflineCoupon runs either
				// way.
				if(global.checkOfflineStamp()) {
					((TextView)findViewById(R.id.logo_message)).setText(R.string.string_offlinestamptoserver);
				}
				((GlobalState)getApplication()).checkOfflineCoupon();
				
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Sends nothing when no push registration id is stored. Otherwise it posts the phone id,
	 * status type 0, the user number and the push id under mT=phoneid. The connection is
	 * disconnected in the finally block even if writing or reading throws, and the IOException
	 * then propagates to LoadingMyInfo.
	 */
	public void sendMyInfo() throws IOException {
		SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", Context.MODE_PRIVATE);
		String regId = pref.getString("regId", "");
		
		if(!regId.equals("")) {
			URL url = new URL(GlobalState.XML_UPMSG_URL);
			HttpURLConnection httpURLCon = (HttpURLConnection)url.openConnection();
			httpURLCon.setDefaultUseCaches(false);
			httpURLCon.setDoInput(true);
			httpURLCon.setDoOutput(true);
			httpURLCon.setRequestMethod("GET");
			httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
			StringBuffer sb = new StringBuffer();
			sb.append("mT").append("=").append("phoneid").append("&");
			sb.append("phoneid").append("=").append(GlobalState.phoneid).append("&"); //휴대폰식별번호 전송
			sb.append("type").append("=").append(0).append("&"); //단말정보전송 (상태구분자)
			sb.append("uno").append("=").append(GlobalState.uno).append("&"); //유저번호
			sb.append("pushid").append("=").append(regId);
			
			try {
	        PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
	        pw.write(sb.toString());
	        pw.flush();
	        pw.close();
			
				httpURLCon.getResponseCode();
			} finally {
				httpURLCon.disconnect();
			}
		}
	}
	
	/**
	 * Asks the C2DM service to register this app. The PendingIntent identifies the app to the
	 * service, and "sender" names the account that will send the pushes.
	 */
	public void sendRegistrationMsg() {
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", mailAddress);
		startService(registrationIntent);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Chooses the next screen from the launch intent. Type 5 opens MineActivity on the user's
	 * profile. Any other type, including -1 when the extra is absent, opens CommunityActivity and
	 * forwards the type plus at most one of url, id or companyId, checked in that order.
	 * REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one, and this
	 * activity then finishes.
	 */
	public void finishLogo() {
		nFinishCode++;
		if(getIntent().getIntExtra("type", -1) == 5) {
			Intent intent = new Intent(LogoActivity.this, MineActivity.class);
			intent.putExtra("myprofile", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
		}else {
			Intent intent = new Intent(LogoActivity.this, CommunityActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			if(getIntent().hasExtra("url")) {
				intent.putExtra("url", getIntent().getStringExtra("url"));
			}else if(getIntent().hasExtra("id")) {
				intent.putExtra("id", getIntent().getIntExtra("id", -1));
			}else if(getIntent().hasExtra("companyId")) {
				intent.putExtra("companyId", getIntent().getStringExtra("companyId"));
			}
			intent.putExtra("type", getIntent().getIntExtra("type", -1));
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
		}
	}
}
