/*
 * Shows one phone contact chosen by id and lets the user invite them by text message. onCreate
 * reads the contact's first phone row, name and photo from the contacts provider and fills the
 * views; it closes the activity when no row is found. The send button hands a prefilled message to
 * the messaging app with startActivityForResult. When that app returns, onActivityResult starts
 * InvitingFriend, which reports the phone number and the user's number to the server and closes
 * the screen on success.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;

public class InviteDetailActivity extends Activity {
	
	TextView mTxtName;
	TextView mTxtPhone;
	ImageView mImgThumb;
	TextView mTxtComment;
	
	String mStrPhone;
	String mStrName;
	
	LoadingDialog mLoadingProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_detail);

		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(InviteDetailActivity.this)); // default ERROR Handler 셋팅
		
		mTxtName = (TextView)findViewById(R.id.txtName);
		mTxtPhone = (TextView)findViewById(R.id.txtPhoneNumber);
		mTxtComment = (TextView)findViewById(R.id.txtComment);
		mImgThumb = (ImageView)findViewById(R.id.imgThumb);
		
		Intent intent = getIntent();
		// Contact id from the launching intent, 0 if absent; it is concatenated into the selection
		// to match rows by CONTACT_ID.
		long contId = intent.getLongExtra("id", 0);
		
		// 연락처에 저장된 이름과 폰번호 읽어오기
		Uri UContactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String StrProjection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
		// Queries all columns sorted by display name; only the first matching row is used.
		Cursor pCur = getContentResolver().query(UContactsUri, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contId, null, StrProjection);
		if (pCur != null) {
			if (pCur.moveToFirst()) {
				int name = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
				int number = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				
				mStrPhone = pCur.getString(number);
				mStrName = pCur.getString(name);
				
				// Only the second element of the split result is kept as the number that is shown,
				// texted and reported.
				mStrPhone = GlobalState.getSplitTelphone(InviteDetailActivity.this, mStrPhone)[1];
				
				// gets contact's thumbnail
				ContentResolver cr = getContentResolver();
				int contactId_idx = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
				Long contactId = pCur.getLong(contactId_idx);
				Log.e("###", contactId_idx + " | " + contactId + " | " + mStrName);
				
				// The photo is looked up by the contact id read back from the row. A contact with
				// no photo yields a null stream and gets the default profile image.
				Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
				InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
				
				// 화면위젯에 정보 출력
				mTxtName.setText(mStrName);
				mTxtPhone.setText(getResources().getString(R.string.strPhoneNumber) + " : " + mStrPhone);
				mTxtComment.setText(mStrName + getResources().getString(R.string.strNoRegKaku));
				if (input != null) {
					Bitmap contactPhoto = BitmapFactory.decodeStream(input);
					try {
						// A failed close is ignored because the bitmap has already been decoded.
						input.close();
					} catch (IOException e) {
					}
					mImgThumb.setImageBitmap(contactPhoto);
				} else {
					mImgThumb.setImageDrawable(getResources().getDrawable(R.drawable.profile_default_man));
				}
				
				// 버튼 위젯에 이벤트 리스너 추가
				findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {						
						SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", MODE_PRIVATE);
						// The stored login id, or an empty string if none is stored, is appended
						// to the invite text.
						String id = pref.getString("loginid", "");
						sendSMS(mStrPhone, getResources().getString(R.string.strKakuInvite) + id);
					}
				});
				
				findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
						overridePendingTransition(0, 0);
					}
				});
			} else {
				// With no matching row the activity closes without setting any listeners; onCreate
				// still returns normally.
				finish();
			}
			pCur.close();
		} else {
			finish();
		}
	}
	
	private void sendSMS(String phoneNumber, String message) {
		// Opens the messaging app on the number with the body prefilled through the sms_body
		// extra; this method does not send the message itself.
		Uri smsuri = Uri.parse("sms:" + phoneNumber);

		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsuri);
		sendIntent.putExtra("sms_body", message);
		startActivityForResult(sendIntent, 0);
	}
	
	/**
	 * Whatever the request or result code, any return here starts the report.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Back from the messaging app: the invitation is reported to the server.
		new InvitingFriend().execute();
	}

	private class InvitingFriend extends AsyncTask<Void, Void, Void> {
		boolean isSuccess = false;
		
		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(InviteDetailActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				URL url = new URL(GlobalState.XML_UPMSG_URL);
				// 서버와 접속하는 클라이언트 객체 생성
				HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();

				httpURLCon.setDefaultUseCaches(false);
				httpURLCon.setDoInput(true);
				httpURLCon.setDoOutput(true);
				httpURLCon.setRequestMethod("GET");
				httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");

				// For phone 5551234 and uno 7, the body reads
				// mT=send_invitesms&phones=5551234&uno=7&, with a trailing separator.
				StringBuffer sb = new StringBuffer();
				sb.append("mT").append("=").append("send_invitesms").append("&");
				sb.append("phones").append("=").append(mStrPhone).append("&");
				sb.append("uno").append("=").append(String.valueOf(GlobalState.uno)).append("&");

				PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
				pw.write(sb.toString());
				pw.flush();
				pw.close();
				
				// Opening the response stream sends the request and waits for the reply. The body
				// is not read, so any response that raises no exception counts as success.
				httpURLCon.getInputStream().close();
				httpURLCon.disconnect();
				isSuccess = true;
			} catch (Exception e) {
				// Any failure, including no connection, leaves isSuccess false. The failure toast
				// then shows and the screen stays open for another try.
				isSuccess = false;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (mLoadingProgress != null)
				if (mLoadingProgress.isShowing())
					mLoadingProgress.dismiss();
			
			// Success closes the screen; failure only shows a toast.
			if (isSuccess) {
				Toast.makeText(InviteDetailActivity.this, R.string.strInviteSuccess, Toast.LENGTH_SHORT).show();
				finish();
				overridePendingTransition(0, 0);
			} else {
				Toast.makeText(InviteDetailActivity.this, R.string.strInviteFail, Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		protected void onCancelled() {
			if (mLoadingProgress != null)
				if (mLoadingProgress.isShowing())
					mLoadingProgress.dismiss();
		}
	}
}
