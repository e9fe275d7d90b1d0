/*
 * Registers a phone number for certification. The user picks a country from a spinner, which sets
 * the dialing prefix, and types a number, which is prefilled from the device line number when one
 * is available. Sending needs a non-empty number and the agreement checkbox to be ticked. A
 * background task then posts the register_authkey request. A reply starting with SUCCESS stores
 * the key, prefix and number in preferences and moves on to CertActivity. realHp and mPhonePre are
 * shared between the UI listeners and the task.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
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

public class JoinActivity extends Activity implements View.OnClickListener{

	EditText mEditHp;
	TextView mTxtCountryHp;
	/**
	 * Captured from the edit field only when the send button is pressed; the background task reads
	 * it, and it is saved as "hp" on success.
	 */
	String realHp = "";
	/**
	 * Set by the spinner listener from country_hp at the selected position; stays empty until the
	 * spinner reports a selection.
	 */
	String mPhonePre = "";

	LoadingDialog mLoadingProgress = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join);

		mEditHp = (EditText)findViewById(R.id.editHp);
		mTxtCountryHp = (TextView)findViewById(R.id.txtCountryHp);

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				overridePendingTransition(0, 0);
				finish();
			}
		});
		findViewById(R.id.txtPolice).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalState.POLICE_URL));
				// Opens the policy URL in an external viewer, started as a new task so it does not
				// stack onto this activity.
				it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			}
		});
		findViewById(R.id.btnSendCert).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {

				realHp = mEditHp.getText().toString();
				// Only an exactly empty string is rejected; a number made of spaces still passes.
				if ( realHp.equals("") ) Toast.makeText(JoinActivity.this, R.string.strInputTelNum, Toast.LENGTH_SHORT).show();
				else {
					CheckBox chkAgree = (CheckBox)findViewById(R.id.chkAgree);
					if ( chkAgree.isChecked() ) {
						// A fresh task is created on each tap because an AsyncTask instance may be
						// executed only once.
						new ReseindingCert().execute();
					}else {
						Toast.makeText(JoinActivity.this, R.string.strNeedPoliceAgree, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		loadCountryHp();
	}

	private void loadCountryHp() {

		Spinner spinner = (Spinner) findViewById(R.id.spinCountryHp);
		// Positions here index R.array.country_hp too, so country_label and country_hp must list
		// countries in the same order and with the same length.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.country_label,android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(
			new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					String hps[] = getResources().getStringArray(R.array.country_hp);
					// For example, if country_hp holds "86" at the chosen position, the label
					// shows "+86" while mPhonePre keeps "86" without the plus.
					mTxtCountryHp.setText("+" + hps[position]);
					mPhonePre = hps[position];
				}
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String telPhone = mTelephonyMgr.getLine1Number();
		// getLine1Number can return null, so it is replaced by an empty string before being split.
		if (telPhone == null) telPhone = "";
		String tels[] = GlobalState.getSplitTelphone(this, telPhone);
		// tels[0] is parsed as a spinner position; when it is empty or not numeric, the spinner
		// keeps its default selection.
		if ( !tels[0].equals("") ){
			try{
				int index = Integer.parseInt(tels[0]);
				spinner.setSelection(index);
			} catch ( Exception e ) {

			}
		}
		mEditHp.setText(tels[1]);
	}

	private class ReseindingCert extends AsyncTask<Void, Void, Void> {

		boolean isSuccess = false;
		/**
		 * Stays empty when the request throws, which onPostExecute turns into the connection-error
		 * toast.
		 */
		String result = "";

		@Override
		protected void onPreExecute() {

			mLoadingProgress = new LoadingDialog(JoinActivity.this);
			// ColorDrawable(0) is fully transparent, so only the dialog's content is drawn.
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... unused) {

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

				StringBuffer sb = new StringBuffer();
				// Builds a body such as "mT=register_authkey&phone=<encoded
				// number>&phonePre=<prefix>&", with a trailing ampersand; phonePre is appended as
				// is, while the number is URL-encoded.
				sb.append("mT").append("=").append("register_authkey").append("&");
				sb.append("phone").append("=").append(URLEncoder.encode(realHp, "UTF-8")).append("&");
				sb.append("phonePre").append("=").append(mPhonePre).append("&");

				pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
				pw.write(sb.toString());
				pw.flush();

				// Sends the request and waits for the status; the code is discarded, and an error
				// status makes getInputStream throw, which leaves result empty.
				httpURLCon.getResponseCode();

				StringBuffer buff = new StringBuffer();
				bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(),"UTF-8"));
				String line = null;
				// readLine drops line breaks, so a reply spread over several lines is joined with
				// no separator.
				while ((line = bf.readLine()) != null) {
					buff.append(line);
				}
				// Assigned only after the whole body has been read, so a failure part-way through
				// leaves result empty rather than partial.
				result = buff.toString();
		    }catch (Exception e ){
		    } finally {
				if ( pw != null ) pw.close();
				if ( bf != null ) try { bf.close(); } catch ( Exception e ) { }
				if ( httpURLCon != null ) httpURLCon.disconnect();
		    }

			return null;
		}

		protected void onPostExecute(Void unused) {

			if ( mLoadingProgress != null ) if ( mLoadingProgress.isShowing() ) mLoadingProgress.dismiss();

			// A reply "SUCCESS:abc" splits into ["SUCCESS", "abc"] and stores "abc" as certkey; a
			// bare "SUCCESS" splits into one element and leaves any earlier certkey in place.
			if ( result.startsWith("SUCCESS") ) {

				// Written to the "com.tiimtalk" preferences file, which is not the
				// "brilalor.kakuYouHui" file used by the other classes here.
				SharedPreferences pref = getSharedPreferences("com.tiimtalk",MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();

				String params[] = result.split(":");

				if( params.length > 1 )
					editor.putString("certkey", params[1]);

				editor.putString("prefix", mPhonePre);
				editor.putString("hp", realHp);
				// commit writes synchronously, so the values are on disk before CertActivity
				// starts.
				editor.commit();

				Toast.makeText(JoinActivity.this, R.string.strWaitCertNumber, Toast.LENGTH_SHORT).show();

				Intent intent = new Intent(JoinActivity.this, CertActivity.class);
				startActivity(intent);

				overridePendingTransition(0, 0);
				finish();

			} else {
				// Any reply that is neither empty nor SUCCESS-prefixed is shown to the user word
				// for word.
				if ( result == null || result.equals("") )
					Toast.makeText(JoinActivity.this, R.string.strConnectError, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(JoinActivity.this, result, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			if ( mLoadingProgress != null )
				if ( mLoadingProgress.isShowing() ) mLoadingProgress.dismiss();
		}
	}

	public void onClick(View v) {
	}

}
