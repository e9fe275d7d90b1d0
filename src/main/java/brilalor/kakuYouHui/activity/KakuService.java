/*
 * Runs in the background to keep the last known position current. After creation it starts the
 * Baidu map manager and a CommHandler on its own thread, then polls the map manager's location
 * first after 2 s and then every 60 s. Each non-null fix is saved to preferences as integer
 * micro-degrees, and the sender is told that a new position exists. onDestroy stops the polling
 * loop, the map manager and the sender thread's running flag.
 */
package brilalor.kakuYouHui.activity;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.baidu.mapapi.BMapManager;

import brilalor.kakuYouHui.global.GlobalState;

public class KakuService extends Service implements LocationListener{

	private LocationManager locManager;
	public BMapManager mBMapMan = null;
	CommHandler send_handler = null;

	/**
	 * Each message schedules the next one, so the poll repeats until onDestroy removes all pending
	 * messages.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

	        Log.e("KakuService", "call Handler");

	        // Depends on createThread having built and started mBMapMan; the first message is
	        // delayed 2 s after that start.
	        Location loc = mBMapMan.getLocationManager().getLocationInfo();
	        if ( loc == null ) Log.e("KakuService", "location null");

	        updateLocation( loc );
	        sendEmptyMessageDelayed(0, 60000);
		}
	};

	public void onCreate() {
		Log.e("KakuService", "start service");
	    super.onCreate();

	    createThread();
	}

	public void createThread() {

		locManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		mBMapMan = new BMapManager(this);
		mBMapMan.init(GlobalState.BAIDU_KEY, new GlobalState.MyGeneralListener());
		mBMapMan.start();

		mHandler.sendEmptyMessageDelayed(0, 2000);

		send_handler = new CommHandler(this);
		Thread th = new Thread(send_handler);
		th.start();
	}

	public void onDestroy() {
		Log.e("service", "OnDestroystart");
		mHandler.removeCallbacksAndMessages(null);
		if ( mBMapMan != null ) mBMapMan.stop();
		// The sender thread is stopped only through this flag, not interrupted.
		if ( send_handler != null ) send_handler.isRunning = false;
		super.onDestroy();
	}

	public IBinder onBind(Intent arg0) {
	    // Returning null means the service can only be started, not bound.
	    return null;
	}

	public void updateLocation(Location location) {

		if (location == null)
		{
			return;
		}
		else
		{
			//Get the latitude and longitude of this position
			double latPoint = location.getLatitude();
			double lngPoint = location.getLongitude();
			SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui",MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();

			// Degrees are scaled by a million and truncated, e.g. 37.5665 becomes 37566500.
			editor.putInt("latitude",  (int) (latPoint*1E6));
			editor.putInt("longitude", (int) (lngPoint*1E6));
			editor.commit();

			Log.e("KakuService", "get gps=(" + latPoint + "," + lngPoint+")");
			// Flags to the CommHandler thread that newer coordinates are in preferences.
			if ( send_handler != null )
				send_handler.isNew = true;
		}
	}

	public void onLocationChanged(Location location) {
		updateLocation(location);
	}

	public void onProviderDisabled(String provider) {

	}

	public void onProviderEnabled(String provider) {

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
}
