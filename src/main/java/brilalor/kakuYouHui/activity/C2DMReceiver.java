/*
 * Handles C2DM broadcasts, dispatching on the intent action. A REGISTRATION broadcast stores the
 * registration id in the "brilalor.kakuYouHui" preferences under "regId", unless it carries an
 * error or an unregistered flag. In a RECEIVE broadcast, a type other than "7" or "8" opens
 * ShowMsg at once and plays the default sound through notification id 1. Types "7" and "8" post a
 * custom status-bar notification that opens LogoActivity, each under its own id taken from a
 * cycling range.
 */
package brilalor.kakuYouHui.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Date;

import brilalor.kakuYouHui.R;

/**
 * C2DM 리시버.
 *
 * C2DM 서버와 통신하기 위한 서비스 리시버
 */
public class C2DMReceiver extends BroadcastReceiver {
	static String registration_id = null;
	SharedPreferences.Editor editor;
	SharedPreferences pref;
	static String c2dm_msg = null;

	private static int BOTTOM_LIMIT_NOTIFICATION = 2019;
	private static int TOP_LIMIT_NOTIFICATION = 6019;
	/**
	 * Static, so the next notification id keeps advancing across receiver instances for as long as
	 * the process lives; the range includes the bottom limit and excludes the top one.
	 */
	private static int m_NotificationRef = BOTTOM_LIMIT_NOTIFICATION;
	// Registration Handler
	public void handleRegistration(Context context, Intent intent){

		// registration id 를 받아서 보관함.
		String reg = intent.getStringExtra("registration_id");

		
		// error takes precedence over unregistered, and both take precedence over storing a
		// registration id.
		if(intent.getStringExtra("error") != null){
			// 등록오류
			Log.e("pushReg", "error");
		}else if(intent.getStringExtra("unregistered") != null){
			// 해지
			Log.e("pushReg", "unreg");
		}else if(reg != null){
			// 등록성공
			Log.e("pushReg", "success");

			SharedPreferences pref = context.getSharedPreferences("brilalor.kakuYouHui", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("regId", reg);
			// commit writes synchronously, so the id is saved before the receiver returns.
			editor.commit();
		}
	}
	// Message Handler
	public void handleMessage(Context context, Intent intent){
		Log.e("pushMsg", "success");
		String title = intent.getStringExtra("title");
		String msg = intent.getStringExtra("msg");
		String link = intent.getStringExtra("id");
		String url = intent.getStringExtra("url");
		intent.getStringExtra("_date");
		String type = intent.getStringExtra("type");
		
		Date now = new Date();
		// Date counts years from 1900 and months from 0, hence the offsets; January gives
		// getMonth() 0, formatted as "01". The time is local and has minute precision.
		String wr_date = String.format("%04d-%02d-%02d %02d:%02d", now.getYear()+1900, now.getMonth()+1, now.getDate(), now.getHours(), now.getMinutes());
		if(!type.equals("7") && !type.equals("8")){

			Intent launchIntent = new Intent(context, ShowMsg.class);
			// NEW_TASK is required because a receiver context is not an activity.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchIntent.putExtra("title", title);
			launchIntent.putExtra("msg", msg);
			launchIntent.putExtra("link", link);
			launchIntent.putExtra("wr_date", wr_date);
			launchIntent.putExtra("url", url);
			launchIntent.putExtra("type", type);
			context.startActivity(launchIntent);

			// 알림 소리 발생.
			NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Only the sound default is set, and the fixed id 1 makes each such notification
			// replace the previous one.
			Notification notification = new Notification();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			mManager.notify(1, notification);
		}
		else{
			Intent launchIntent = new Intent(context, LogoActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses a running LogoActivity; both types "7" and "8" pass
			// the integer 7 as its type.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			launchIntent.putExtra("type", 7);
			// 알림 소리 발생.
			NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.notification_icon, "", System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			
			// Using the notification id as the request code keeps the pending intents distinct, so
			// earlier notifications keep their own intent; CANCEL_CURRENT replaces any intent with
			// the same code.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, m_NotificationRef, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			//알림바(statusBar)에 보여지는 notification 객체
			notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
			notification.contentView.setTextViewText(R.id.txtTitle, title);
			notification.contentView.setTextViewText(R.id.txtMessage, msg);

			notification.contentView.setOnClickPendingIntent(m_NotificationRef, pendingIntent);

			notification.when = -System.currentTimeMillis();
			notification.contentIntent = pendingIntent;
			// Each notification gets its own id, so they stack instead of replacing one another.
			mManager.notify(m_NotificationRef, notification);
			// 알림 번호를 범위 안에서 순환시킴
			m_NotificationRef++;
			// After a post under 6018 the counter reaches 6019 and wraps back to 2019.
			if(m_NotificationRef >= TOP_LIMIT_NOTIFICATION)
				m_NotificationRef = BOTTOM_LIMIT_NOTIFICATION;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Actions other than these two are ignored.
		if ( intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")){
			handleRegistration(context, intent);
		}else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")){
			handleMessage(context, intent);
		}
	}
}
