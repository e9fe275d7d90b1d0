/*
 * Shows one stored coupon, read from the local database by the "cpno" intent extra and styled by
 * its category, and lets the user redeem it by scanning a QR code. onCreate opens the DbAdapter,
 * copies the matching row into m_data and fills the views; onDestroy closes the adapter. The use
 * button asks for confirmation and then launches a barcode scan; onActivityResult compares the
 * scanned text with the stored code and marks the coupon used in the database. A used coupon
 * number is then either appended to the "offline_cp" preference list or reported through
 * RegCouponUse, which also queues it there when the request throws an IOException.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.db.DbAdapter;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;
import brilalor.kakuYouHui.list.MyCpListFieldData;

public class CouponActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Request code passed to startActivityForResult; onActivityResult acts only on results
	 * carrying it.
	 */
	private static final int QRCODE = 0;

	GlobalState global;
	/**
	 * Stays 0 when the launching intent has no "cpno" extra.
	 */
	int selectedCpNo = 0;

	private DbAdapter mDbAdapter = null;
	
	/**
	 * Stays null when no row matches; onClick and onActivityResult check it before use.
	 */
	MyCpListFieldData m_data = null;
	
	/**
	 * Counts scan mismatches and is reset to 0 after the third one.
	 */
	int qrcheckfail_cnt = 0;
	
	/**
	 * Shared with RegCouponUse: created in its onPreExecute, dismissed in onPostExecute or
	 * onCancelled.
	 */
	LoadingDialog	mLoadingProgress = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);

		/* exception handler */
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

		mDbAdapter = new DbAdapter(this);
		// Must stay open for the whole activity lifetime because onActivityResult writes through
		// it; onDestroy closes it.
		mDbAdapter.open();
		
		global = (GlobalState) getApplication();
		
		findViewById(R.id.btnCpExit).setOnClickListener(this);
		findViewById(R.id.btnDetail).setOnClickListener(this);
		
		selectedCpNo = getIntent().getIntExtra("cpno", 0);
		
		Cursor cursor = mDbAdapter.getCpInfoData(selectedCpNo);
		
		// With a null or empty cursor m_data stays null and all view setup below is skipped,
		// leaving the layout defaults.
		if(cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			
			m_data = new MyCpListFieldData();
			
			m_data.setCpNo(cursor.getInt(cursor.getColumnIndex("cpno")));
			m_data.setCompanyNo(cursor.getInt(cursor.getColumnIndex("companyno")));
			m_data.setCompany(cursor.getString(cursor.getColumnIndex("company")));
			m_data.setAddress1(cursor.getString(cursor.getColumnIndex("addr1")));
			m_data.setAddress2(cursor.getString(cursor.getColumnIndex("addr2")));
			m_data.setContent(cursor.getString(cursor.getColumnIndex("content")));
			m_data.setCaution(cursor.getString(cursor.getColumnIndex("caution")));
			m_data.setCpSerNo(cursor.getString(cursor.getColumnIndex("cpserno")));
			m_data.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
			m_data.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
			m_data.setUseTime(cursor.getString(cursor.getColumnIndex("usetime")));
			m_data.setCpStatus(cursor.getInt(cursor.getColumnIndex("status")));
			m_data.setCpType(cursor.getInt(cursor.getColumnIndex("cptype")));
			m_data.setQrCode(cursor.getString(cursor.getColumnIndex("qrcode")));
		}
		// Closed whether or not a row was read, since every needed value has already been copied
		// into m_data.
		if (cursor != null) {
			cursor.close();
		}
		
		// These four arrays each hold six entries in the same order and are all indexed by the
		// category number computed below.
		int companyColor[] = { 0xffd72020, 0xffd41cda, 0xff851fdc,
				   0xff1ba01e, 0xff4e4ec9, 0xffdc6004 }; 

		int topBarIds[] = new int[6];
		
		topBarIds[0] = R.drawable.top_bg_restbar;
		topBarIds[1] = R.drawable.top_bg_enterbar;
		topBarIds[2] = R.drawable.top_bg_butybar;
		topBarIds[3] = R.drawable.top_bg_lifebar;
		topBarIds[4] = R.drawable.top_bg_educbar;
		topBarIds[5] = R.drawable.top_bg_shopbar;

		int cpnBackIds[] = {	R.drawable.cpn_bg_rest,
								R.drawable.cpn_bg_enter,
								R.drawable.cpn_bg_buty,
								R.drawable.cpn_bg_life,
								R.drawable.cpn_bg_educ,
								R.drawable.cpn_bg_shop		};
		
		int btnCpnUsedIds[] = {	R.drawable.btn_cpn_rest_used,
								R.drawable.btn_cpn_enter_used,
								R.drawable.btn_cpn_buty_used,
								R.drawable.btn_cpn_life_used,
								R.drawable.btn_cpn_educ_used,
								R.drawable.btn_cpn_shop_used		};

		if(m_data != null) {
			// The category is the hundreds part and the sub-type the remainder, e.g. cptype 203
			// gives type 2 and subType 3; type must be 0 to 5 to index the six-entry arrays.
			int type = m_data.getCpType() / 100;
			int subType = m_data.getCpType() % 100;
			
			findViewById(R.id.bg_titlebar_layout).setBackgroundResource(topBarIds[type]);
			findViewById(R.id.bg_logo_layout).setBackgroundColor(companyColor[type]);
			findViewById(R.id.imgCpBack).setBackgroundResource(cpnBackIds[type]);
			
			findViewById(R.id.btnCpExit).setBackgroundResource(btnCpnUsedIds[type]);
		  		  
			// Status 0 enables the button and hides both overlays, 1 shows the used overlay, 2 the
			// expired overlay; any other value keeps the layout defaults.
			int status = m_data.getStatus();
			if(status == 0) {
				findViewById(R.id.btnCpExit).setEnabled(true);
				findViewById(R.id.cp_expired_layout).setVisibility(View.INVISIBLE);
				findViewById(R.id.cp_exit_layout).setVisibility(View.INVISIBLE);
			}
			else if(status == 1) {
				findViewById(R.id.cp_exit_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.btnCpExit).setEnabled(false);
			}
			else if(status == 2) {
				findViewById(R.id.cp_expired_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.btnCpExit).setEnabled(false);
			}

			TextView textTitle = (TextView)findViewById(R.id.txtTitle);
			textTitle.setText(m_data.getCompany());
		  
			TextView textToday = (TextView)findViewById(R.id.today);
			textToday.setText(GetToday());
					
			TextView textsTitle = (TextView)findViewById(R.id.txtsTitle);
			textsTitle.setText(m_data.getCompany());
			
			TextView textAddr1 = (TextView)findViewById(R.id.txtAddress);
			textAddr1.setText(m_data.getAddress1());
			
			TextView textAddr2 = (TextView)findViewById(R.id.txtsAddress);
			textAddr2.setText(m_data.getAddress2());

			/* cpinfo type */
			findViewById(R.id.imgCpType).setBackgroundResource(GlobalState.CPN_TYPE_IDLIST[type][subType]);
			TextView textPhone = (TextView)findViewById(R.id.txtPhone);
			// Shown as the sub-type label, a "|" separator and the phone number.
			textPhone.setText(getResources().getString(GlobalState.CPN_TYPE_STRLIST[type][subType]) + "|" + m_data.getPhone());
			
			TextView textContent = (TextView)findViewById(R.id.txtCpContent);
			textContent.setText(m_data.getContent());
			
			TextView textUseTime = (TextView)findViewById(R.id.txtUseTime);
			// Joins the end date from MakeUseTime with the remaining day count from CalcExpData
			// between the two localized words.
			textUseTime.setText(MakeUseTime(m_data.getUseTime())+ " (" + 
								getResources().getString(R.string.string_leftdays) + 
								CalcExpData(m_data.getUseTime()) + 
								getResources().getString(R.string.string_days) + ")");
			
			TextView textCaution = (TextView)findViewById(R.id.txtCaution);
			textCaution.setText(m_data.getCaution());
			
			TextView textCpSerNo = (TextView)findViewById(R.id.txtCpNumber);
			textCpSerNo.setText(m_data.getCpSerNo());
			
			ImageView imgthumb = (ImageView)findViewById(R.id.imgthumb);
			Bitmap thumb = null;
			// Only the text after the last "/" is kept, e.g. "img/a.jpg" gives "a.jpg", looked up
			// in the cache directory; with no "/" the index is -1 and the whole string is used.
			int pos = m_data.getThumb().lastIndexOf("/");
			String filename = m_data.getThumb().substring(pos + 1);
			try {
				thumb = BitmapFactory.decodeFile(GlobalState.CACHE_DIR + filename);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// decodeFile yields null for a missing or undecodable file, which falls back to the
			// placeholder background.
			if(thumb != null) {
				imgthumb.setImageBitmap(thumb);
			}
			else {
				imgthumb.setBackgroundResource(R.drawable.list_bg_pic);
			}
		}
	}

	@Override
	protected void onResume() {
		// Disables the transition animation when this screen comes back to the front.
		overridePendingTransition(0, 0);
		super.onResume();
	}
	
	@Override
	public void onDestroy()
	{
	    mDbAdapter.close();
	    mDbAdapter = null;

	    super.onDestroy();
	}	
	
    @Override
    public void onClick(View v) {
		Intent intent;
		
		switch (v.getId()){
        case R.id.btnDetail:        	
			// In offline mode, or without coupon data, the detail button does nothing.
			if (GlobalState.isOffline == false && m_data != null) {
				int item_no = m_data.getCompanyNo();
				intent = new Intent(this, DetailActivity.class);
				intent.putExtra("companyno", item_no);
				// Brings an existing DetailActivity instance to the front instead of stacking a
				// new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
			break;
			
        case R.id.btnCpExit :
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    		alertDialog.setMessage(R.string.string_askcpexit);
    		alertDialog.setPositiveButton(R.string.string_yes,
    				new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
							// Action handled by the ZXing barcode scanner; its result comes back
							// to onActivityResult under QRCODE.
							Intent intent = new Intent(
									"com.google.zxing.client.android.SCAN");
							try {
								// When no installed app handles the action, the exception is
								// swallowed and nothing visible happens.
								startActivityForResult(intent, QRCODE);
							} catch (ActivityNotFoundException e) {
								// no scanner app on the device
							}
			        	}
    				});
    		alertDialog.setNegativeButton(R.string.string_no,
    				new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
			        	}
    				});
    		
    		alertDialog.show();
    		break;
		}
	}
	
    /**
     * Treats usetime as Unix seconds, multiplied by 1000 for Date; getYear counts from 1900 and
     * getMonth from 0, hence the offsets, in the device time zone. Unparsable input returns
     * "invalid data".
     */
    String MakeUseTime (String usetime) {
		long temp;
		try {
			temp = Long.parseLong(usetime);
		} catch (Exception e) {
			e.printStackTrace();
			return "invalid data";
		}
		Date date1 = new Date(temp * 1000);
		
		int year = date1.getYear() + 1900;
		int month = date1.getMonth() + 1;
		int day = date1.getDate();
		
		return getResources().getString(R.string.string_until) + year + getResources().getString(R.string.string_year)
			   + month + getResources().getString(R.string.string_month)
			   + day + getResources().getString(R.string.string_date);
    }
    
    /**
     * Whole days from now until usetime, truncated by integer division: 36 hours left is 129600 s
     * / 86400 = 1. A past date gives 0 or a negative number, and unparsable input also returns -1.
     */
    int CalcExpData(String usetime) {
		long temp;
		try {
			temp = Long.parseLong(usetime);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		
		return (int) ((temp - System.currentTimeMillis() / 1000L) / 60 / 60 / 24);
    }
    
    /**
     * Builds today's date with the same localized year, month and day words as MakeUseTime.
     */
    String GetToday () {
		Date date1 = new Date();
		
		int year = date1.getYear() + 1900;
		int month = date1.getMonth() + 1;
		int day = date1.getDate();
		
		return getResources().getString(R.string.string_today) + " : " + year +
			   getResources().getString(R.string.string_year) + month + 
			   getResources().getString(R.string.string_month) + day + 
			   getResources().getString(R.string.string_date);
    }	
    
    /**
     * Called before finishing on the back key; it has no body.
     */
    public void removeVariables() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity at once and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	removeVariables(); 
            finish();            
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }	
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled scans and other request codes are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == QRCODE) {
				// ZXing returns the decoded text under "SCAN_RESULT".
				String contents = data.getStringExtra("SCAN_RESULT");

				// Redemption needs an exact string match with the stored QR code.
				if(m_data != null && contents.equals(m_data.getQrCode())){
					findViewById(R.id.cp_exit_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.btnCpExit).setEnabled(false);
					// Status 1 is written to the database so the used overlay shows when the
					// coupon is reopened.
					m_data.setCpStatus(1);
					mDbAdapter.updateCpInfo(m_data);

					if (GlobalState.isOffline) {
						// Numbers are kept as one colon-separated string: "" becomes "12", then
						// "12" becomes "12:15"; RegCouponUse appends to the same key in the same
						// format.
						SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", MODE_PRIVATE);
						String cpnos = pref.getString("offline_cp", "");
						if (cpnos.equals("")) {
							cpnos = cpnos + m_data.getCpNo();
						} else {
							cpnos = cpnos + ":" + m_data.getCpNo();
						}
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("offline_cp", cpnos);
						editor.commit();
					} else {
						// The network report runs on a background thread, off the UI thread.
						new RegCouponUse().execute(new Integer(m_data.getCpNo()));
					}
				}
				else {
					// Each mismatch shows an alert; the third in a row also shows a second alert
					// and restarts the count, so it runs 1, 2, 3 then 0.
					qrcheckfail_cnt++;
					global.alertDialogWithClose(this, R.string.string_qrcodenotmatchcoupon);					
					
					if(qrcheckfail_cnt > 2) {
						global.alertDialogWithClose(this, R.string.string_qrcodefail);				
						qrcheckfail_cnt = 0;
					}
				}
			}
		}
	}
	
	/**
	 * Reports a redeemed coupon: onPreExecute shows the loading dialog, doInBackground sends the
	 * request and parses the reply, and onPostExecute shows any stamp count and closes the dialog.
	 */
	private class RegCouponUse extends AsyncTask<Integer, Void, Void> {
		
		/**
		 * Stays empty unless the reply carries the stamp prefix.
		 */
		String stampCnt = "";
		
		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(CouponActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			
			int cpno = params[0];
			// -1 is sent as the user number when nobody is logged in.
			int uno = -1;
			
			if (GlobalState.checkLogin()) {
				uno = GlobalState.uno;
			}

			HttpURLConnection httpURLCon = null;
			try {
				URL url = new URL(GlobalState.XML_UPMSG_URL);
				httpURLCon = (HttpURLConnection)url.openConnection();
				httpURLCon.setDefaultUseCaches(false);
				httpURLCon.setDoInput(true);
				httpURLCon.setDoOutput(true);
				httpURLCon.setRequestMethod("GET");
				httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");

				// Body format: mT=coupon_reserve&uno=<user>&cpno=<coupon>, written as UTF-8.
				StringBuffer sb = new StringBuffer();
				sb.append("mT").append("=").append("coupon_reserve").append("&");
				sb.append("uno").append("=").append(uno).append("&");
				sb.append("cpno").append("=").append(cpno);

				PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
				pw.write(sb.toString());
				pw.flush();
				pw.close();
				
				// Completes the request; the code itself is not used and the body is read
				// regardless.
				httpURLCon.getResponseCode();

				String line;
				StringBuffer buff = new StringBuffer();
				BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(),"UTF-8"));
				while ((line = bf.readLine()) != null) {
					buff.append(line);
				}
				bf.close();
				
				// response "SUCCESS_ADDST_n" carries the number of stamps gained
				if (!buff.toString().equals("SUCCESS") && buff.toString().startsWith("SUCCESS_ADDST_")) {
					// Drops the 14-character "SUCCESS_ADDST_" prefix, e.g. "SUCCESS_ADDST_3" gives
					// "3"; reply lines are joined with no separator.
					stampCnt = buff.toString().substring(14);
				}

			} catch (IOException e) {
				e.printStackTrace();
				// The server wasn't reached: the use is queued as when offline, for the next login.
				SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", MODE_PRIVATE);
				String cpnos = pref.getString("offline_cp", "");
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("offline_cp", cpnos.equals("") ? "" + cpno : cpnos + ":" + cpno);
				editor.commit();
			} finally {
				if (httpURLCon != null) {
					// Runs on success and on failure, so the connection is always released.
					httpURLCon.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			// Shows the stamp count followed by a localized suffix, only when a count was parsed.
			if (stampCnt != null && !stampCnt.equals("")) {
				Toast.makeText(CouponActivity.this, stampCnt + getResources().getString(R.string.string_gotstamp), Toast.LENGTH_LONG).show();
			}
			
			// The dialog is closed after every completed request, including a failed one.
			if (mLoadingProgress!= null) {
				if (mLoadingProgress.isShowing())
					mLoadingProgress.dismiss();
			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled task skips onPostExecute, so the dialog has to be closed here as well.
			if (mLoadingProgress!= null) {
				if (mLoadingProgress.isShowing())
					mLoadingProgress.dismiss();
			}
		}
	}	
}
