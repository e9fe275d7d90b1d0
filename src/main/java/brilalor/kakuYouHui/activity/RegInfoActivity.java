/*
 * Collects the new account's data, checks the login id with the server, creates the account and
 * then logs in with it. CheckingId stores the id in mCheckedId when the server answers TRUE, and
 * OK refuses any typed id that differs from it. RegisteringMember posts the form through postUpmsg
 * and parses the reply as the new uno. It then sends the push id for that uno, saves the login in
 * prefs and opens CommunityActivity. The three area buttons index nested GlobalState arrays with
 * mLeftPos, mMiddlePos and mRightPos, so each lower position resets when a higher one changes.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;

/**
 * The last step of registration, after CertActivity has checked the phone (prefs "com.tiimtalk"
 * hp and prefix): login id with its duplicate check, password twice, nickname, sex and area.
 * OK creates the account on the server, then logs in as LoginActivity does and opens
 * CommunityActivity.
 */
public class RegInfoActivity extends Activity implements View.OnClickListener {

	LoadingDialog mLoadingProgress = null;

	EditText mEditId, mEditPassword, mEditConfirmPassword, mEditNickName;
	CheckBox mChkMale, mChkFeMale;

	/**
	 * Phone number and prefix saved by the phone check step. They are read once in onCreate,
	 * default to "", and are sent with register.
	 */
	String mHp, mPrefix;
	/** The id the server last called free; OK needs the typed id to be this one. */
	String mCheckedId = "";
	String mId = "", mPassword = "", mNickName = "", mAddr = "";
	int mSex = 1;	// 1 male, 0 female, as the profile's sex
	/**
	 * Indexes into GlobalState.mAreaLeftNames, mAreaMiddleNames[left] and
	 * mAreaRightNames[left][middle]. 0, 0, 0 is the first entry of each, shown on start.
	 */
	int mLeftPos = 0, mMiddlePos = 0, mRightPos = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_info);
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

		SharedPreferences pref = getSharedPreferences("com.tiimtalk", MODE_PRIVATE);
		mHp = pref.getString("hp", "");
		mPrefix = pref.getString("prefix", "");

		mEditId = (EditText)findViewById(R.id.loginid);
		mEditPassword = (EditText)findViewById(R.id.txtPassword);
		mEditConfirmPassword = (EditText)findViewById(R.id.txtConfirmPassword);
		mEditNickName = (EditText)findViewById(R.id.txtNickName);
		mChkMale = (CheckBox)findViewById(R.id.chkMale);
		mChkFeMale = (CheckBox)findViewById(R.id.chkFeMale);

		// Shows the first entry at each level before any choice, so OK can build an address even
		// if no area was picked.
		showArea();

		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnCheckDupli).setOnClickListener(this);
		findViewById(R.id.btnOk).setOnClickListener(this);
		mChkMale.setOnClickListener(this);
		mChkFeMale.setOnClickListener(this);
		findViewById(R.id.btnLocationSheng).setOnClickListener(this);
		findViewById(R.id.btnLocationShi).setOnClickListener(this);
		findViewById(R.id.btnLocationXian).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.chkMale:
		case R.id.chkFeMale:
			// One of the two stays checked.
			mSex = (v.getId() == R.id.chkMale) ? 1 : 0;
			mChkMale.setChecked(mSex == 1);
			mChkFeMale.setChecked(mSex == 0);
			break;
		case R.id.btnLocationSheng:
			addrSelectDialog(R.string.string_plsselectsheng, 1);
			break;
		case R.id.btnLocationShi:
			addrSelectDialog(R.string.string_plsselectshi, 2);
			break;
		case R.id.btnLocationXian:
			addrSelectDialog(R.string.string_plsselectxian, 3);
			break;
		case R.id.btnCheckDupli:
			mId = mEditId.getText().toString();
			// Needs at least four ASCII letters or digits and nothing else: "ab12" passes, while
			// "ab1" and "ab_12" fail.
			if (!mId.matches("[A-Za-z0-9]{4,}"))
				Toast.makeText(this, R.string.strEnglishNumLen4, Toast.LENGTH_SHORT).show();
			else
				new CheckingId().execute();
			break;
		case R.id.btnOk:
			mId = mEditId.getText().toString();
			mPassword = mEditPassword.getText().toString();
			mNickName = mEditNickName.getText().toString();
			// The id must equal the one last found free. Editing it after the check, e.g. checked
			// "abcd" and now "abcde", asks for a new check.
			if (mCheckedId.equals("") || !mCheckedId.equals(mId))
				Toast.makeText(this, R.string.strIdNeedCheck, Toast.LENGTH_SHORT).show();
			else if (mPassword.length() < 4)
				Toast.makeText(this, R.string.strAllLen4, Toast.LENGTH_SHORT).show();
			else if (!mPassword.equals(mEditConfirmPassword.getText().toString()))
				Toast.makeText(this, R.string.strDifferendPasswd, Toast.LENGTH_SHORT).show();
			else if (mNickName.length() < 4)
				Toast.makeText(this, R.string.strNickNameAllLen4, Toast.LENGTH_SHORT).show();
			else {
				// The address is the three selected names joined by single spaces, province first.
				mAddr = GlobalState.mAreaLeftNames[mLeftPos] + " "
						+ GlobalState.mAreaMiddleNames[mLeftPos][mMiddlePos] + " "
						+ GlobalState.mAreaRightNames[mLeftPos][mMiddlePos][mRightPos];
				new RegisteringMember().execute();
			}
			break;
		}
	}

	/**
	 * Writes the selected name of each level onto its button. It runs after every choice, so a
	 * level that was reset to 0 shows its first entry.
	 */
	private void showArea() {
		((Button)findViewById(R.id.btnLocationSheng)).setText(GlobalState.mAreaLeftNames[mLeftPos]);
		((Button)findViewById(R.id.btnLocationShi)).setText(GlobalState.mAreaMiddleNames[mLeftPos][mMiddlePos]);
		((Button)findViewById(R.id.btnLocationXian)).setText(GlobalState.mAreaRightNames[mLeftPos][mMiddlePos][mRightPos]);
	}

	/**
	 * which 1, 2 or 3 picks the province, city or county; a higher level resets the lower ones.
	 */
	private void addrSelectDialog(int str_id, final int which) {
		String[] items;
		int checkeditem;
		// The offered list depends on the levels above it: the cities of the chosen province, or
		// the counties of the chosen city.
		if (which == 1) {
			items = GlobalState.mAreaLeftNames;
			checkeditem = mLeftPos;
		} else if (which == 2) {
			items = GlobalState.mAreaMiddleNames[mLeftPos];
			checkeditem = mMiddlePos;
		} else {
			items = GlobalState.mAreaRightNames[mLeftPos][mMiddlePos];
			checkeditem = mRightPos;
		}

		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(str_id);
		dlg.setSingleChoiceItems(items, checkeditem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// A new province resets city and county to 0, because the old indexes may be out
				// of range for the new province's shorter arrays.
				if (which == 1) {
					mLeftPos = whichButton;
					mMiddlePos = 0;
					mRightPos = 0;
				} else if (which == 2) {
					mMiddlePos = whichButton;
					mRightPos = 0;
				} else {
					mRightPos = whichButton;
				}
				showArea();
				dialog.dismiss();
			}
		});
		dlg.show();
	}

	/** Reads the whole reply of a form POST to XML_UPMSG_URL; "" on any failure. */
	private String postUpmsg(String body) {
		String result = "";
		HttpURLConnection httpURLCon = null;
		PrintWriter pw = null;
		BufferedReader bf = null;
		try {
			URL url = new URL(GlobalState.XML_UPMSG_URL);
			httpURLCon = (HttpURLConnection)url.openConnection();
			httpURLCon.setDefaultUseCaches(false);
			httpURLCon.setDoInput(true);
			httpURLCon.setDoOutput(true);
			httpURLCon.setRequestMethod("GET");
			httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");

			pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
			pw.write(body);
			pw.flush();

			// getResponseCode sends the request and waits for the status before the body is read.
			// On an error status getInputStream throws, and the method returns "".
			httpURLCon.getResponseCode();

			StringBuffer buff = new StringBuffer();
			bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "UTF-8"));
			String line = null;
			while ((line = bf.readLine()) != null) {
				buff.append(line);
			}
			result = buff.toString();
		} catch (Exception e) {
		} finally {
			// Closing happens in finally, so the streams and the connection are released on the
			// exception path too.
			if (pw != null)
				pw.close();
			if (bf != null) {
				try {
					bf.close();
				} catch (Exception e) {
				}
			}
			if (httpURLCon != null)
				httpURLCon.disconnect();
		}
		return result;
	}

	/** mT=check_id: "TRUE" when nobody has the id yet. */
	private class CheckingId extends AsyncTask<Void, Void, Void> {
		String result = "";

		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(RegInfoActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... unused) {
			try {
				StringBuffer sb = new StringBuffer();
				sb.append("mT").append("=").append("check_id").append("&");
				// The id is URL-encoded like every text field of the form.
				sb.append("loginid").append("=").append(URLEncoder.encode(mId, "UTF-8"));
				result = postUpmsg(sb.toString());
			} catch (Exception e) {
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();

			// Exactly "TRUE" means the id is free. "" means the request failed, and any other
			// reply is taken to mean the id is in use.
			if (result.equals("TRUE")) {
				// Remembers which id passed, for the comparison made on OK.
				mCheckedId = mId;
				Toast.makeText(RegInfoActivity.this, R.string.strDuplicateSuccess, Toast.LENGTH_SHORT).show();
			} else if (result.equals("")) {
				Toast.makeText(RegInfoActivity.this, R.string.strConnectError, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RegInfoActivity.this, R.string.strExistId, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}

	/**
	 * mT=register: the reply is the new uno, as a login's is (EXIST: the id was taken). Then the push id goes up for it as
	 * LoginActivity sends it.
	 */
	private class RegisteringMember extends AsyncTask<Void, Void, Void> {
		String result = "";
		/**
		 * Stays 0 when no account was made: a reply that is not a number, such as EXIST or ""
		 * after a failure, fails parseInt and is caught.
		 */
		int uno = 0;

		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(RegInfoActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... unused) {
			try {
				StringBuffer sb = new StringBuffer();
				sb.append("mT").append("=").append("register").append("&");
				sb.append("loginid").append("=").append(URLEncoder.encode(mId, "UTF-8")).append("&");
				sb.append("password").append("=").append(URLEncoder.encode(mPassword, "UTF-8")).append("&");
				sb.append("name").append("=").append(URLEncoder.encode(mNickName, "UTF-8")).append("&");
				sb.append("sex").append("=").append(mSex).append("&");
				sb.append("addr").append("=").append(URLEncoder.encode(mAddr, "UTF-8")).append("&");
				sb.append("phone").append("=").append(URLEncoder.encode(mHp, "UTF-8")).append("&");
				// sex is 1 or 0 from mSex, and the text fields are URL-encoded. mPrefix is sent as
				// stored.
				sb.append("phonePre").append("=").append(mPrefix);
				result = postUpmsg(sb.toString());
				uno = Integer.parseInt(result);
			} catch (Exception e) {
				uno = 0;
			}

			// Only after an account exists, since the request carries its uno. Its reply is not
			// checked, and registration counts as done once uno is known.
			if (uno != 0) {
				SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", MODE_PRIVATE);
				StringBuffer sb = new StringBuffer();
				sb.append("mT").append("=").append("phoneid").append("&");
				sb.append("uno").append("=").append(uno).append("&");
				sb.append("phoneid").append("=").append(GlobalState.phoneid).append("&");
				sb.append("type").append("=").append(0).append("&");
				sb.append("pushid").append("=").append(pref.getString("regId", ""));
				postUpmsg(sb.toString());
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();

			if (uno == 0) {
				if (result.equals("EXIST")) {
					// The id was taken between the check and OK, so the check is cleared and must
					// be run again.
					mCheckedId = "";
					Toast.makeText(RegInfoActivity.this, R.string.strExistId, Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(RegInfoActivity.this, R.string.strConnectError, Toast.LENGTH_SHORT).show();
				return;
			}

			// Makes the new member the logged-in one and flags the auction and own-profile data
			// for reload.
			GlobalState.uno = uno;
			GlobalState.auctionNeedReload = true;
			GlobalState.myprofileNeedReload = true;

			SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("loginid", mId);
			editor.putString("password", mPassword);
			editor.putInt("uno", uno);
			// commit writes synchronously, so the stored login is on disk before CommunityActivity
			// starts.
			editor.commit();

			Toast.makeText(RegInfoActivity.this, R.string.string_loginsuccess, Toast.LENGTH_SHORT).show();

			Intent intent = new Intent(RegInfoActivity.this, CommunityActivity.class);
			// REORDER_TO_FRONT brings a running CommunityActivity forward instead of stacking a
			// new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}

		@Override
		protected void onCancelled() {
			if (mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}
}
