/*
 * Phone-number verification screen. At creation, loadData reads the stored phone number and
 * country prefix from shared preferences and shows them. Both background tasks send these values
 * to GlobalState.XML_UPMSG_URL. The resend button asks the server for a new code and saves the key
 * from a "SUCCESS:<key>" reply as "certkey". The confirm button sends the typed code with that
 * saved key, and opens RegInfoActivity only when the reply is exactly "TRUE". Both tasks write the
 * shared mLoadingProgress field, and Back returns to JoinActivity.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;

/*===================================================
 * 인증번호를 적어넣는 카카요유휘의 등록화면이다.
 *=================================================**/
public class CertActivity extends Activity implements View.OnClickListener {
	/** 진행 Dialog **/
	LoadingDialog mLoadingProgress = null;	
	
	/** 선언부 **/
	TextView mTxtMyHp; // 사용자 전화번호
	EditText mEditCert; // 인증번호

	/**
	 * Filled by loadData from the preference keys "hp" and "prefix"; absent keys give empty
	 * strings, not null.
	 */
	String mHp, mPrefix;// 전화번호, 국가번호
	/**
	 * Set on the UI thread at each confirm tap, before CheckingCert starts, and read later by its
	 * background thread.
	 */
	String mCert; // 인증번호
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cert);

		// 인증번호 edit
		mEditCert = (EditText)findViewById(R.id.editCert); 
		
		// 사용자 전화번호
		mTxtMyHp = (TextView) findViewById(R.id.txtMyHp);
		
		// 인증번호 재발송
		View btnReSendCert = findViewById(R.id.btnReSendCert); 
		// Resend needs no input check because it only sends the stored phone number and prefix.
		btnReSendCert.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new ReseindingCert().execute();
			}
		});

		// 뒤로
		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reback();
			}
		});

		// 확인
		View btnConfirmCert = findViewById(R.id.btnConfirmCert);
		btnConfirmCert.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Read here, at tap time, so the task sends the code as typed when the button was
				// pressed.
				mCert = mEditCert.getText().toString();
				
				// Only an empty box is rejected; a code of spaces still goes to the server.
				if (mCert.equals("")) // 인증번호를 입력하지 않았을 경우.
					Toast.makeText(CertActivity.this,R.string.strInputConfirmNum,Toast.LENGTH_SHORT).show();
				else
					new CheckingCert().execute();
			}
		});

		// Must run after mTxtMyHp is looked up, because loadData writes the number into that view.
		loadData();
	}

	/*===================================================
	 * 인증번호 판독 프로세스
	===================================================*/
	private class CheckingCert extends AsyncTask<Void, Void, Void> {
		boolean isSuccess = false;	// 성공 여부
		/**
		 * Starts empty, so if the request throws it stays empty, fails the "TRUE" test and the
		 * wrong-code toast is shown.
		 */
		String result = "";			// 결과값을 담을 변수
		
		/** 프로세스 전처리 함수 **/
		@Override
		protected void onPreExecute() {
			// 진행 다이얼로그 창 시작
			mLoadingProgress = new LoadingDialog(CertActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
			mLoadingProgress.show();	
		}

		/** 프로세스 중간 함수 **/
		@Override
		protected Void doInBackground(Void... args) {
			// Key saved under "certkey", which ReseindingCert writes on a successful resend; empty
			// string when nothing is stored.
			SharedPreferences pref = getSharedPreferences("com.tiimtalk", MODE_PRIVATE);
			String certkey = pref.getString("certkey", "");
			HttpURLConnection httpURLCon = null;
			
			try {
				// 통신 연결
				URL url = new URL(GlobalState.XML_UPMSG_URL);
				httpURLCon = (HttpURLConnection) url.openConnection();
				httpURLCon.setDefaultUseCaches(false);
				httpURLCon.setDoInput(true);
				httpURLCon.setDoOutput(true);
				httpURLCon.setRequestMethod("GET");
				httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");

				// 파라메터 인코딩
				StringBuffer sb = new StringBuffer();
				// Example body with prefix 82, number 1012345678 and code 1234:
				// "mT=check_authkey&phone=1012345678&phonePre=82&authKey=1234&rand=" followed by
				// the saved key.
				sb.append("mT").append("=").append("check_authkey").append("&");
				sb.append("phone").append("=").append(mHp).append("&");
				sb.append("phonePre").append("=").append(mPrefix).append("&");
				sb.append("authKey").append("=").append(mCert).append("&");
				sb.append("rand").append("=").append(certkey);

				// 파라메터 전송
				PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
				pw.write(sb.toString());
				pw.flush();
				pw.close();

				// Sends the request and reads the status, which is not checked; an error status
				// makes getInputStream throw, leaving result empty.
				httpURLCon.getResponseCode();

				StringBuffer buff = new StringBuffer();
				String line;
				BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "UTF-8"));
				// Lines are joined without separators, so a reply "TRUE\n" becomes "TRUE" and
				// passes the exact comparison below.
				while (true) {
					line = bf.readLine();
					if (line == null)
						break;
					buff.append(line);
				}
				bf.close();
				
				result = buff.toString();
			} catch (Exception ex) {
			} finally {
				// Runs in finally so the connection is released on success and on any exception.
				if (httpURLCon != null)
					httpURLCon.disconnect();
			}
			
			return null;
		}

		/** 프로세스 후처리 함수 **/
		@Override
		protected void onPostExecute(Void v) {
			// 진행 다이얼로그 창 종료
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
			
			// Exact, case-sensitive match; "true" or "TRUE OK" counts as a wrong code.
			if (result.equals("TRUE")) {
				Intent intent = new Intent (CertActivity.this, RegInfoActivity.class);
    			// REORDER_TO_FRONT brings an existing RegInfoActivity to the top instead of
    			// stacking a second one.
    			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    			startActivity(intent);
    			overridePendingTransition(0,0);
    			// Finishing keeps Back on the next screen from returning to code entry.
    			finish();
			} else {
				// 매칭되지 않는 인증번호를 입력하였습니다.
				// 다시 한번 확인해 주세요.
				Toast.makeText(CertActivity.this, R.string.strCertWrong, Toast.LENGTH_SHORT).show();
			}
		}
		
		/** 프로세스 취소 함수 **/
		@Override
		protected void onCancelled() {
			// 진행 다이얼로그가 있는 상황에서 취소가 되었을 경우 다이얼로그 창을 종료.
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}
	
	/*===================================================
	 * 인증번호 재발송 프로세스
	===================================================*/
	private class ReseindingCert extends AsyncTask<Void, Void, Void> {
		boolean isSuccess = false;	// 성공 여부
		String result = "";			// 결과값을 담을 변수
		
		/** 프로세스 전처리 함수 **/
		@Override
		protected void onPreExecute() {
			// 진행 다이얼로그 창 시작
			mLoadingProgress = new LoadingDialog(CertActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
			mLoadingProgress.show();	
		}

		/** 프로세스 중간 함수 **/
		@Override
		protected Void doInBackground(Void... args) {
			HttpURLConnection httpURLCon = null;
			try {
				// 통신 연결
				URL url = new URL(GlobalState.XML_UPMSG_URL);
				httpURLCon = (HttpURLConnection) url.openConnection();
				httpURLCon.setDefaultUseCaches(false);
				httpURLCon.setDoInput(true);
				httpURLCon.setDoOutput(true);
				httpURLCon.setRequestMethod("GET");
				httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");

				// 파라메터 인코딩
				StringBuffer sb = new StringBuffer();
				// Same request as confirmation but with mT=register_authkey and no code or key,
				// e.g. "mT=register_authkey&phone=1012345678&phonePre=82&".
				sb.append("mT").append("=").append("register_authkey").append("&");
				sb.append("phone").append("=").append(mHp).append("&");
				sb.append("phonePre").append("=").append(mPrefix).append("&");

				// 파라메터 전송
				PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
				pw.write(sb.toString());
				pw.flush();
				pw.close();

				httpURLCon.getResponseCode();

				StringBuffer buff = new StringBuffer();
				String line;
				BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "UTF-8"));
				while (true) {
					line = bf.readLine();
					if (line == null)
						break;
					buff.append(line);
				}
				bf.close();
				
				result = buff.toString();
			} catch (Exception ex) {
			} finally {
				if (httpURLCon != null)
					httpURLCon.disconnect();
			}
			
			return null;
		}

		/** 프로세스 후처리 함수 **/
		@Override
		protected void onPostExecute(Void v) {
			// 진행 다이얼로그 창 종료
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
			
			// Any other reply, including empty after an exception, leaves the saved key unchanged
			// and shows nothing.
			if (result.startsWith("SUCCESS")) {
				SharedPreferences pref = getSharedPreferences("com.tiimtalk", MODE_PRIVATE);
		    	SharedPreferences.Editor editor = pref.edit();
		    	
		    	// "SUCCESS:ab12" gives params[1] = "ab12", which is stored; a plain "SUCCESS"
		    	// commits with no change.
		    	String[] params = result.split(":");
		    	if (params.length > 1)
		    		editor.putString("certkey", params[1]);
		    	// commit writes synchronously, so the key is saved before a later confirm tap
		    	// reads it.
		    	editor.commit();
			}
		}
		
		/** 프로세스 취소 함수 **/
		@Override
		protected void onCancelled() {
			// 진행 다이얼로그가 있는 상황에서 취소가 되었을 경우 다이얼로그 창을 종료
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}
	
	/*===================================================
	 * 이전 화면으로 가기위한 함수 호출.
	===================================================*/
	private void reback() {
		// Back from this screen always goes to the join screen.
		showJoinActivity();
	}
	
	/*===================================================
	 * 가입 화면으로 가는 함수.
	===================================================*/
	private void showJoinActivity() {
		// A new JoinActivity is started with no flags, and this screen is finished.
		Intent intent = new Intent (this, JoinActivity.class);
		startActivity(intent);
		overridePendingTransition(0,0);
    	finish();
	}
	
	/*===================================================
	 * 등록시 저장했던 정보를 가져옴.
	===================================================*/
	private void loadData() {
	    SharedPreferences pref = getSharedPreferences("com.tiimtalk", MODE_PRIVATE);
	    mHp = pref.getString("hp", "");
	    mPrefix = pref.getString("prefix", "");
	    // Prefix "82" and number "1012345678" display as "+82 1012345678".
	    mTxtMyHp.setText("+" + mPrefix + " " + mHp);
	}
	
	/**
	 * Empty; every button here uses its own anonymous listener.
	 */
	@Override
	public void onClick(View v) {
	}
}
