/*
 * Signs a user or an admin in. onCreate scales the background strips to the screen width and
 * refills the id and password when "saveid" is set. The login button starts LoadingDoLogin, which
 * posts the credentials, adding type=admin when the admin toggle is checked. A numeric reply
 * becomes GlobalState.ano or GlobalState.uno, and zero means failure. A successful admin login
 * opens AdminActivity with the admin id in its URL. A successful user login saves the credentials,
 * starts LoadingDoUploadPushID and opens CommunityActivity. Logout only clears uno and swaps the
 * login and logout buttons.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;

public class LoginActivity extends Activity implements View.OnClickListener{

	LoadingDialog mLoadingProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Handle uncaught exceptions
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

		int screenWith = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

		LinearLayout login_bg1 = (LinearLayout)findViewById(R.id.login_bg1);
		LinearLayout login_bg2 = (LinearLayout)findViewById(R.id.login_bg2);
		LinearLayout login_bg3 = (LinearLayout)findViewById(R.id.login_bg3);

		Bitmap bg1,bg2,bg3,bg4;
		bg1 = BitmapFactory.decodeResource(getResources(), R.drawable.login_bg1);
		bg2 = BitmapFactory.decodeResource(getResources(), R.drawable.login_bg2);
		bg3 = BitmapFactory.decodeResource(getResources(), R.drawable.login_bg3);
		bg4 = BitmapFactory.decodeResource(getResources(), R.drawable.login_bg4);

		// Each strip is as wide as the screen and as tall as that width times the bitmap's rate,
		// e.g. 1080 × 0.5 = 540 px; the int cast drops any fraction.
		LinearLayout.LayoutParams login_bg1Params = new LinearLayout.LayoutParams(screenWith, (int)(screenWith * GlobalState.getImageSizeRate(bg1)));
		LinearLayout.LayoutParams login_bg2Params = new LinearLayout.LayoutParams(screenWith, (int)(screenWith * GlobalState.getImageSizeRate(bg2)));
		LinearLayout.LayoutParams login_bg3Params = new LinearLayout.LayoutParams(screenWith, (int)(screenWith * GlobalState.getImageSizeRate(bg3)));
		LinearLayout.LayoutParams login_bg4Params = new LinearLayout.LayoutParams(screenWith, (int)(screenWith * GlobalState.getImageSizeRate(bg4)));

		login_bg1.setLayoutParams(login_bg1Params);
		login_bg2.setLayoutParams(login_bg2Params);
		login_bg3.setLayoutParams(login_bg3Params);

		SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui",MODE_PRIVATE);
		pref.getBoolean("autologin", false);
		boolean saveid = pref.getBoolean("saveid", false);

		EditText loginid = (EditText)findViewById(R.id.loginid);
		EditText password = (EditText)findViewById(R.id.loginpassword);
		// The id and password are refilled only when "saveid" is true; otherwise both fields start
		// empty.
		if (saveid) {
			loginid.setText(pref.getString("loginid", ""));
			password.setText(pref.getString("password", ""));
		}

		ShowLoginBtn();

		findViewById(R.id.btnlogin).setOnClickListener(this);
		findViewById(R.id.btnlogout).setOnClickListener(this);

		findViewById(R.id.btnregister).setOnClickListener(this);


		findViewById(R.id.adminlogin).setOnClickListener(this);
	}

	@Override
	protected  void onResume(){
		overridePendingTransition(0, 0);
		super.onResume();
	}

	private void ShowLoginBtn() {

		// Exactly one of the login and logout buttons is visible, chosen by the current
		// GlobalState login check.
		if ( GlobalState.checkLogin() ) {
			findViewById(R.id.btnlogin).setVisibility(View.GONE);
			findViewById(R.id.btnlogout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btnlogin).setVisibility(View.VISIBLE);
			findViewById(R.id.btnlogout).setVisibility(View.GONE);
		}
	}



	public void removeVariables() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// Back finishes this screen and consumes the key, so the default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			removeVariables();
			finish();
			bRet = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	public void onClick(View v) {
		SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui",MODE_PRIVATE);
		pref.edit();

		switch ( v.getId() ) {
		case R.id.btnlogin:
		{
			new LoadingDoLogin().execute();
		}
		break;
		case R.id.btnlogout:
		{
			// Logout touches only the in-memory uno; the id, password and uno stored in
			// preferences are kept.
			GlobalState.uno = 0;
			ShowLoginBtn();
		}
		break;
		case R.id.btnregister:
		{
			Intent intent = new Intent(LoginActivity.this, JoinActivity.class);
			startActivity(intent);
			// Finishing here removes the login screen from the back stack, so leaving JoinActivity
			// does not return to it.
			finish();
			overridePendingTransition(0, 0);
		}
		break;
		case R.id.adminlogin:
		{
			ToggleButton adminlogin=(ToggleButton)findViewById(R.id.adminlogin);
			// Mirrors the checked state into the selected state for the toggle's appearance; the
			// checked state later decides the request type and how the reply is parsed.
			adminlogin.setSelected(adminlogin.isChecked());
		}
		break;
		default:
			break;
		}

	}

	private class LoadingDoLogin extends AsyncTask<Void, Void, Void> {

		String result = "";

		@Override
		protected void onPreExecute() {

			mLoadingProgress = new LoadingDialog(LoginActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... unused) {

			EditText loginid = (EditText)findViewById(R.id.loginid);
			EditText loginpasswd = (EditText)findViewById(R.id.loginpassword);

			try {

				URL url = new URL(GlobalState.XML_UPMSG_URL);
				HttpURLConnection httpURLCon = (HttpURLConnection)url.openConnection();

				httpURLCon.setDefaultUseCaches(false);
				httpURLCon.setDoInput(true);
				httpURLCon.setDoOutput(true);
				httpURLCon.setRequestMethod("GET");
				httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");

				StringBuffer sb = new StringBuffer();
				sb.append("mT").append("=").append("login").append("&");
				// An admin login sends "mT=login&type=admin&loginid=...&password=...", and a user
				// login omits the type pair; the body has no trailing ampersand.
				if(((ToggleButton)findViewById(R.id.adminlogin)).isChecked())sb.append("type").append("=").append("admin").append("&");
				sb.append("loginid").append("=").append(URLEncoder.encode(loginid.getText().toString(), "UTF-8")).append("&");
				sb.append("password").append("=").append(URLEncoder.encode(loginpasswd.getText().toString(), "UTF-8"));

				PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(),"UTF-8"));
				pw.write(sb.toString());
				pw.flush();
				pw.close();

				// Sends the request and waits for the status; an error status makes getInputStream
				// throw an IOException.
				httpURLCon.getResponseCode();

				StringBuffer buff = new StringBuffer();
				BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(),"UTF-8"));
				String line = null;
				while ((line = bf.readLine()) != null) {
					buff.append(line);
				}
				result = buff.toString();
				bf.close();
				httpURLCon.disconnect();

			} catch (IOException e) {
				// Only IOException is caught, and result stays empty, which parses as 0 below.
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(Void unused) {


			SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui",MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();

			EditText loginid = (EditText)findViewById(R.id.loginid);
			EditText loginpasswd = (EditText)findViewById(R.id.loginpassword);

			// The toggle is read again when the reply arrives; a reply such as "42" sets the id to
			// 42, while empty or non-numeric text throws and sets it to 0.
			if(((ToggleButton)findViewById(R.id.adminlogin)).isChecked()){
				try{
					GlobalState.ano = Integer.parseInt(result);
				}catch(Exception e){
					GlobalState.ano = 0;
				}
			}else{
				try{
					GlobalState.uno = Integer.parseInt(result);
				}catch(Exception e){
					GlobalState.uno = 0;
				}
			}

			if(((ToggleButton)findViewById(R.id.adminlogin)).isChecked()){
				if(GlobalState.ano == 0){
					Toast.makeText(
							LoginActivity.this,
							getResources().getString(R.string.string_loginfail),
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(
							LoginActivity.this,
							getResources().getString(R.string.string_loginsuccess),
							Toast.LENGTH_SHORT).show();

					editor.putString("loginid", loginid.getText().toString());
					// On the admin path the password is stored only when "saveid" is already true.
					if (pref.getBoolean("saveid", false)) editor.putString("password", loginpasswd.getText().toString());
					editor.commit();

					Intent intent = new Intent(LoginActivity.this, AdminActivity.class);
					// The admin id is appended to the URL, e.g. an id of 7 gives ADMIN_URL
					// followed by "&ano=7".
					intent.putExtra("url", GlobalState.ADMIN_URL + "&ano=" + GlobalState.ano);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					overridePendingTransition(0, 0);
					if ( mLoadingProgress != null )
						if ( mLoadingProgress.isShowing() ) mLoadingProgress.dismiss();
					finish();
				}
			}else{
				if(GlobalState.uno == 0){
					Toast.makeText(
							LoginActivity.this,
							getResources().getString(R.string.string_loginfail),
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(
							LoginActivity.this,
							getResources().getString(R.string.string_loginsuccess),
							Toast.LENGTH_SHORT).show();

					// If checkOfflineStamp reports true, an alert with the offline-stamp message
					// is shown before moving on.
					if (((GlobalState)getApplication()).checkOfflineStamp()) {
						((GlobalState)getApplication()).alertDialogWithClose(LoginActivity.this, R.string.string_offlinestamptoserver);
					}

					GlobalState.auctionNeedReload = true;
					GlobalState.myprofileNeedReload = true;

					editor.putString("loginid", loginid.getText().toString());
					// On the user path the password is stored whether or not "saveid" is set,
					// along with the new uno.
					editor.putString("password", loginpasswd.getText().toString());
					editor.putInt("uno", GlobalState.uno);
					editor.commit();

					// The login dialog is dismissed first because the upload task's onPreExecute
					// replaces mLoadingProgress with its own dialog.
					if ( mLoadingProgress != null )
						if ( mLoadingProgress.isShowing() ) mLoadingProgress.dismiss();

					new LoadingDoUploadPushID().execute();

					Intent intent = new Intent(LoginActivity.this, CommunityActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					finish();

					overridePendingTransition(0, 0);
				}
			}

			// Covers both failure branches, which return without dismissing the dialog themselves.
			if ( mLoadingProgress != null ) if ( mLoadingProgress.isShowing() ) mLoadingProgress.dismiss();
		}

		@Override
		protected void onCancelled() {
			if ( mLoadingProgress != null )
				if ( mLoadingProgress.isShowing() ) mLoadingProgress.dismiss();
		}
	}

	private class LoadingDoUploadPushID extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {

			mLoadingProgress = new LoadingDialog(LoginActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... unused) {

			SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui",MODE_PRIVATE);
			pref.edit();

			// push_uno defaults to 0, and the upload is skipped when it already equals the current
			// uno.
			int push_uno = pref.getInt("push_uno", 0);
			String regId = pref.getString("regId", "");

			if ( push_uno != GlobalState.uno ) {

				try {

					URL url = new URL(GlobalState.XML_UPMSG_URL);
					HttpURLConnection httpURLCon = (HttpURLConnection)url.openConnection();

					httpURLCon.setDefaultUseCaches(false);
					httpURLCon.setDoInput(true);
					httpURLCon.setDoOutput(true);
					httpURLCon.setRequestMethod("GET");
					httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");

					StringBuffer sb = new StringBuffer();
					sb.append("mT").append("=").append("phoneid").append("&");
					sb.append("uno").append("=").append(GlobalState.uno).append("&");
					sb.append("phoneid").append("=").append(GlobalState.phoneid).append("&");
					// Sends a body such as "mT=phoneid&uno=42&phoneid=<id>&type=0&pushid=<regId>";
					// pushid is empty when no regId is stored.
					sb.append("type").append("=").append(0).append("&");
					sb.append("pushid").append("=").append(regId);

					PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
					pw.write(sb.toString());
					pw.flush();
					pw.close();

					// Only the status is awaited; the reply body is never read, and any exception
					// is swallowed.
					httpURLCon.getResponseCode();
					httpURLCon.disconnect();
			    }catch (Exception e ){
			    }
			}


			return null;
		}

		protected void onPostExecute(Void unused) {

			// This dismisses the upload task's own dialog, which replaced the login dialog in
			// onPreExecute.
			if ( mLoadingProgress != null ) if ( mLoadingProgress.isShowing() ) mLoadingProgress.dismiss();
		}

		@Override
		protected void onCancelled() {
			if ( mLoadingProgress != null )
				if ( mLoadingProgress.isShowing() ) mLoadingProgress.dismiss();
		}
	}
}
