/*
 * Shows and edits the signed-in member's profile. On creation, and again after each attribute
 * edit, a background task fetches the profile as XML into the activity's fields, then writes them
 * into the views and sets the row click handlers. Changing the photo goes through camera or
 * gallery, then a 1:1 crop. One task then uploads the JPEG under a time-based server path, and
 * only if that returns SUCCESS does a second task send the path as the member's image path. All
 * tasks share the profile fields and one loading-dialog field, and isResultOk records a completed
 * change so that leaving reports RESULT_OK.
 */
package brilalor.kakuYouHui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;
import brilalor.kakuYouHui.global.MakeHttpPost;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProfileEditActivity extends Activity {

	/**
	 * Tag names matched against each element in getMyInfo; a TEXT event is stored only while the
	 * enclosing tag is one of these, and mode is reset to NONE on each end tag.
	 */
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String IMGPATH = "imgpath";
	private static final String NOTICECNT = "noticecnt";
	private static final String NONE = "none";
	private static final String MEMO = "memo";
	private static final String ADDR = "addr";
	/**
	 * JPEG quality for Bitmap.compress, whose scale runs 0 to 100, so 100 gives the highest
	 * quality and largest upload.
	 */
	private static final int COMPRESSRATE = 100;
	/**
	 * Width and height in pixels asked of the crop activity; with aspect 1:1 the result is a 300
	 * by 300 square.
	 */
	private static final int IMGSIZE = 300;
	/**
	 * Request codes for the edit screens; they differ from the photo codes 1 to 3 so
	 * onActivityResult can tell the flows apart.
	 */
	private static final int MODIFY_NICKNAME = 4;
	private static final int MODIFY_AREA = 5;
	private static final int MODIFY_STATUSMSG = 6;
	//LoadingDialog
	LoadingDialog mLoadingProgress;
	//Bitmap
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_ALBUM = 2;
	private static final int CROP_FROM_CAMERA = 3;
	/**
	 * Target of the current photo flow: the camera's output file, or the gallery item's URI after
	 * an album pick. The crop step reads it and the crop result deletes its file; it is saved in
	 * onSaveInstanceState because the activity may be recreated while the camera is in front.
	 */
	private Uri mImageCaptureUri;
	private ImageView mPhotoImageView;
	//Header
	TextView mTextTitle;
	//기본값
	String currentUrl = null;
	int imgwidth = 0;
	int imgheight = 0;
	Bitmap photo = null;
	/**
	 * Name of the tag whose text the parser is in; reset to NONE after each end tag.
	 */
	private String mode;
	String nickname = "";
	String userid = "";
	String passwd = "";
	int myreviewcnt = 0;
	String myintro = "";
	String imgname = "";
	String addr = "";
	
	//Content
	LinearLayout contentLayout;
	View m_contentView;
	//global
	GlobalState global;
	
	boolean isResultOk = false;			// 정보수정이 있었는지 여부
	/**
	 * Index chosen in the photo dialog; reset to 0 before each showing to match its preselected
	 * first item.
	 */
	int dlgpos = 0;
	int qrcheckfail_cnt = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Restores the capture URI so a result that arrives after recreation still knows which
		// file to crop and delete.
		if(savedInstanceState != null)
			mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
		
		setContentView(R.layout.mine_editprofile);
		// Installs a process-wide default handler, so it also receives uncaught exceptions from
		// the tasks' background threads.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		global = (GlobalState)getApplication();
		overridePendingTransition(0, 0);

		//내정보 가져오기
		LoadingMyInfo mLoadingMyInfo = new LoadingMyInfo();
		// The views are filled and their click handlers set only when this task's onPostExecute
		// runs.
		mLoadingMyInfo.execute();
		
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// Reports RESULT_OK only if an edit or image-path save completed during this
		    	// visit.
		    	if(isResultOk)
		    		setResult(RESULT_OK);
		    	finish();
		    	overridePendingTransition(0, 0);
		    }
		});

		findViewById(R.id.btnLogout).setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Clears the member number both in memory and in preferences, so a later launch
	        	// also reads 0.
	        	GlobalState.uno = 0;
	        	SharedPreferences pref = getSharedPreferences("brilalor.kakuYouHui", MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("uno", 0);
				editor.commit();
				
				Intent intent = new Intent(ProfileEditActivity.this, LoginFirstActivity.class);
				startActivity(intent);
				
	        	// After a logout the caller receives the result code 2019 instead of RESULT_OK.
	        	setResult(2019);
				finish();
				overridePendingTransition(0, 0);
		    }
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
	}
	
	@Override
	protected void onResume() { 
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
		
	/**
	 * Ok acts on the last item tapped. Item 2 only clears imgname, shows the default picture and
	 * drops the bitmap; no request is sent from here.
	 */
	private void SelectDialog() {
		//show select dialog
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		String[] items = {
				getResources().getString(R.string.string_fromcamera),
				getResources().getString(R.string.string_fromalbum),
				getResources().getString(R.string.string_imgdelete)
				};
		
		int checkeditem = 0;
		dialog.setSingleChoiceItems(items, checkeditem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dlgpos = whichButton;
			}
		}).setPositiveButton("Ok", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				if(dlgpos==0)		// camera
					doTakePhotoAction();
				else if(dlgpos==1)	// album
					doTakeAlbumAction();
				else if(dlgpos==2) {	// release
					imgname = "";
					mPhotoImageView.setImageResource(R.drawable.profile_default_man);
					photo = null;
				}
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){}
		});
		dialog.show();
	}

	private void doTakePhotoAction() {
		//카메라 호출
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The current millisecond count gives each capture its own file name, tmp_ followed by
		// that count and .jpg, in the cache directory.
		String url = "tmp_"+ String.valueOf(System.currentTimeMillis())+".jpg";	
		mImageCaptureUri = Uri.fromFile(new File(GlobalState.CACHE_DIR, url));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        intent.putExtra("return-data", true);
        // The result returns to onActivityResult as PICK_FROM_CAMERA, which goes on to crop.
        startActivityForResult(intent, PICK_FROM_CAMERA);	
	}

	private void doTakeAlbumAction() {
		Intent intent = new Intent(Intent.ACTION_PICK);
	    intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
	    // The picked item's URI arrives in the result data and replaces mImageCaptureUri before
	    // cropping.
	    startActivityForResult(intent, PICK_FROM_ALBUM);	
	}	
	
	/**
	 * Runs on LoadingMyInfo's background thread. It sends uno in the request body, walks the XML
	 * reply storing each known tag's text in a field, then fetches the thumbnail. It returns false
	 * when the reply cannot be read or parsed or noticecnt is not a number, and fields set before
	 * that failure keep their new values; an IOException from opening or writing the request goes
	 * to the caller.
	 */
	public boolean getMyInfo() throws IOException {
		URL url = new URL(GlobalState.XML_MYPROFILE_URL);
		HttpURLConnection httpURLCon = null;
		XmlPullParser parser;
		httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		// Output is enabled so the uno form body can be written below; the parameter travels in
		// the body, not in the URL.
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");
		httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
		
		StringBuffer sb = new StringBuffer();
		sb.append("uno").append("=").append(GlobalState.uno);
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();
		pw.close();
		
		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			parser = parserCreator.newPullParser();
			
			// A null encoding lets the parser detect the encoding from the stream.
			parser.setInput(httpURLCon.getInputStream(), null);		
			int parserEvent = parser.getEventType();
			
			// For a reply like <name>abc</name><noticecnt>3</noticecnt>, the start tag sets mode
			// to name and the text sets nickname to abc. The end tag resets mode, and the next
			// pair sets myreviewcnt to 3.
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
					case XmlPullParser.START_TAG:
						mode = parser.getName();
						break;
					case XmlPullParser.TEXT:
						if(mode.equals(NAME)) {
							nickname = parser.getText();
						} else if(mode.equals(ID)) {
							userid = parser.getText();
						} else if(mode.equals(NOTICECNT)) {
							int temp_num = 0;
							try {
								temp_num = Integer.parseInt(parser.getText());
							} catch (Exception e) {
								// A non-numeric count such as abc ends parsing and fails the whole
								// load; the finally block still disconnects.
								return false;
							}
							myreviewcnt = temp_num;
						} else if(mode.equals(MEMO)) 			{
							myintro = parser.getText();
						} else if(mode.equals(IMGPATH)) {
							imgname = parser.getText();
						} else if(mode.equals(ADDR)) {
							addr = parser.getText();
						}
						break;
					case XmlPullParser.END_TAG:
						// Without this reset, whitespace text after an element would overwrite the
						// field just read.
						mode = NONE;							// 초기화
						break;
				} // end switch
				parserEvent = parser.next();	
			} // end while
		} catch (Exception e) {
			return false;
		} finally {
			httpURLCon.disconnect();
		}
		
		// 이미지 썸네일 다운로드
		if(imgname.equals("") || imgname == null);
		else {
			// The thumbnail lives under the image path plus an underscore, so /usr/mem/123.jpg
			// becomes /usr/mem/123.jpg_. If imgname is empty or the download returns null, photo
			// keeps its previous value.
			String thumbname = imgname + "_";
			Bitmap bitmap = GlobalState.downloadImage(thumbname);
			if(bitmap != null)
				photo = bitmap;	
		}

		return true;
	}
	
	// 파일을 이진으로 바꾸기 위한 비트맵
	public byte[] bitmapToByteArray( Bitmap $bitmap ) {  
        // Encodes the whole bitmap as JPEG in memory; a null bitmap throws here, and
        // LoadingUpload's catch then skips the upload.
        ByteArrayOutputStream stream = new ByteArrayOutputStream() ;  
        $bitmap.compress( Bitmap.CompressFormat.JPEG, COMPRESSRATE, stream) ;   
        byte[] byteArray = stream.toByteArray() ;  
        return byteArray ;  
    }
	
	// 파일갖고오기, 이름수정 등
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed step ends the flow here, so nothing is cropped or uploaded.
		if (resultCode != RESULT_OK)
			 return;
		 switch(requestCode) {
		 case PICK_FROM_ALBUM: {
			 // There is no break: after storing the picked URI, control falls into the camera
			 // case, so both sources go through the same crop.
			 mImageCaptureUri = data.getData();
		 }
		 case PICK_FROM_CAMERA: {
			 //이미지를 가져온 이후의 리사이즈할 이미지 크기를 결정
			 Intent intent = new Intent("com.android.camera.action.CROP");
			 intent.setDataAndType(mImageCaptureUri, "image/*");
			 intent.putExtra("outputX", IMGSIZE);
			 intent.putExtra("outputY", IMGSIZE);
			 intent.putExtra("aspectX", 1);
			 intent.putExtra("aspectY", 1);
			 intent.putExtra("scale", true);
			 intent.putExtra("return-data", true);
			 startActivityForResult(intent, CROP_FROM_CAMERA);
			 break;
		 }
		 case CROP_FROM_CAMERA: {
			 //잘라낸 이미지 가져오기
			 final Bundle extras = data.getExtras();
              if(extras != null) {
                  // The cropped bitmap is kept in photo before the upload starts; the view changes
                  // only after the server has saved the image path.
                  photo = extras.getParcelable("data");

                  //서버에 업로드하는 루틴진행
                  LoadingUpload mLoadingUpload = new LoadingUpload();
            	  mLoadingUpload.execute();
              }
              //임시 파일 삭제
              File f = new File(mImageCaptureUri.getPath());
              if(f.exists()) {
                  f.delete();
              }
			 break;
		 }
		 case MODIFY_NICKNAME:
		 case MODIFY_AREA:
		 case MODIFY_STATUSMSG: {
			// An edit screen returned OK, so the caller will get RESULT_OK, and the profile is
			// fetched again to show the new value.
			isResultOk = true;
			LoadingMyInfo mLoadingMyInfo = new LoadingMyInfo();
			mLoadingMyInfo.execute();
			break;
		 }
		 
		}
	}
	
	@Override
	public void onBackPressed() {
		// Same result rule as the back button, without the zero-length transition.
		if(isResultOk)
			setResult(RESULT_OK);
		finish();
	}
	
	//LoadingDialog async
	private class LoadingMyInfo extends AsyncTask<Void, Void, Void> {
		@SuppressLint("ShowToast")
		@Override	                   
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(ProfileEditActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
			
			// Without a login the task cancels itself, so AsyncTask calls onCancelled instead of
			// onPostExecute and no views are filled.
			if(!GlobalState.checkLogin()) {
				global.gotoLogin(ProfileEditActivity.this);
				cancel(true);
				if(mLoadingProgress != null && mLoadingProgress.isShowing())
					mLoadingProgress.dismiss();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			boolean getMyInfoComp = false;
			try {
				getMyInfoComp = getMyInfo();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// On failure the task cancels itself and onPostExecute is skipped: the views keep
			// their old text and, on the first load, the rows get no click handlers.
			if(!getMyInfoComp) {
				cancel(true);
				if(mLoadingProgress != null && mLoadingProgress.isShowing())
					mLoadingProgress.dismiss();
			}
			return null;
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		protected void onPostExecute(Void result) {
			TextView txtID = (TextView) findViewById(R.id.txtNickName);
			txtID.setText(nickname);
			TextView txtArea = (TextView) findViewById(R.id.txtArea);
			txtArea.setText(addr);
			TextView txtStatusMsg = (TextView) findViewById(R.id.txtStatusMsg);
			txtStatusMsg.setText(myintro);
			mPhotoImageView = (ImageView) findViewById(R.id.imgThumb_mine_myinfo);
			if(photo != null) {
				int width = mPhotoImageView.getWidth();
				int height = mPhotoImageView.getHeight();
				// photo is replaced by a copy scaled to the view's current size, so a 300 by 300
				// crop shown in a 150 by 150 view becomes 150 by 150.
				photo = Bitmap.createScaledBitmap(photo, width, height, true);
				mPhotoImageView.setImageBitmap(photo);
			} else {
				mPhotoImageView.setImageResource(R.drawable.profile_default_man);
			}

			//프로필사진수정
			findViewById(R.id.layoutPhoto).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					imgwidth = mPhotoImageView.getWidth();
					imgheight = mPhotoImageView.getHeight();
					// Matches the dialog's preselected first item, so pressing Ok without tapping
					// chooses the camera.
					dlgpos = 0;
					SelectDialog();
				}
			});
			
			//프로필사진 보기
			mPhotoImageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Opens the photo dialog with the stored path, which is empty after the delete
					// option was chosen.
					PhotoDialog dlg = new PhotoDialog(ProfileEditActivity.this, imgname);
					dlg.show();
				}
			});
			
			//닉네임 수정
			findViewById(R.id.layoutNickName).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ProfileEditActivity.this, ModifyAttrActivity.class);
					// type 0 is sent with the nickname and type 1 with the status message, each
					// with the current text as content.
					intent.putExtra("type", 0);
					intent.putExtra("content", nickname);
					startActivityForResult(intent, MODIFY_NICKNAME);
			    }
			});
			
			//지역 수정
			findViewById(R.id.layoutArea).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ProfileEditActivity.this, SelectAreaActivity.class);
					startActivityForResult(intent, MODIFY_AREA);
			    }
			});
			
			//나의 한줄 수정
			findViewById(R.id.layoutStatusMsg).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ProfileEditActivity.this, ModifyAttrActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("content", myintro);
					// Uses MODIFY_NICKNAME as request code; onActivityResult treats all three edit
					// codes alike, so this edit also triggers a reload.
					startActivityForResult(intent, MODIFY_NICKNAME);
			    }
			});
			
			// The dialog is dismissed only after the views and handlers are in place.
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
		
		//취소될때 호출
		@Override
		protected void onCancelled() {
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}
	
	//LoadingDialog async
	private class LoadingUpload extends AsyncTask<Void, Void, Void> {
		/**
		 * strResult stays empty if the request throws, and onPostExecute treats that as failure.
		 */
		String strResult = "";
		String path = "";

		@SuppressLint("ShowToast")
		@Override	                   
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(ProfileEditActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String url = GlobalState.XML_IMAGEUPLOAD_URL;
			try {
				MakeHttpPost makeHttpPost = new MakeHttpPost();
				// The server path comes from the current time. It is stored in imgname only after
				// the upload succeeded, so UploadImageName sends the same path.
				path = "/usr/mem/" + System.currentTimeMillis() + ".jpg";
				makeHttpPost.AddBodyField("fn", path);
				byte[] imgs = bitmapToByteArray(photo);
				// Posts the JPEG bytes as a file named sample.jpg, with the chosen server path in
				// the fn field.
				makeHttpPost.getFileHttpPost(url, "sample.jpg", imgs, imgs.length);
				strResult = makeHttpPost.downloadText();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();

			// Only an exact SUCCESS reply moves on. On any other reply, photo holds the new crop
			// while the view and imgname keep the old picture.
			if(strResult.equals("SUCCESS")) {
				imgname = path;
				//이미지이름을 서버에 업로드한다
				new UploadImageName().execute();
			}
		}
		
		//취소될때 호출
		@Override
		protected void onCancelled() {
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}
	
	//비동기 - 정보수정
	private class UploadImageName extends AsyncTask<Void, Void, Void> {
		/**
		 * Set only on a reply that starts with SUCCESS; onPostExecute reads it on the UI thread.
		 */
		boolean isSuccess = false;
		
		@SuppressLint("ShowToast")
		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(ProfileEditActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			URL url;
			try {
				url = new URL(GlobalState.XML_UPMSG_URL);
			
				HttpURLConnection httpURLCon = null;
				httpURLCon = (HttpURLConnection) url.openConnection();
				httpURLCon.setDefaultUseCaches(false);
				httpURLCon.setDoInput(true);
				httpURLCon.setDoOutput(true);
				httpURLCon.setRequestMethod("GET");
				httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
					
				StringBuffer sb = new StringBuffer();
				// Builds a form body such as mT=member_modify&uno=12&imgpath=/usr/mem/123.jpg&,
				// with an ampersand after the last pair too.
				sb.append("mT").append("=").append("member_modify").append("&");
				sb.append("uno").append("=").append(GlobalState.uno).append("&");
				sb.append("imgpath").append("=").append(imgname).append("&");

				PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
				pw.write(sb.toString());
				pw.flush();
				pw.close();

				// Reads the status first. The reply lines are then joined with no separators, so a
				// reply of SUCCESS followed by a newline compares as SUCCESS.
				httpURLCon.getResponseCode();
				StringBuffer buff = new StringBuffer();
				BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "UTF-8"));
				while (true) {
					String line = bf.readLine();
					if (line == null)
						 break;
					buff.append(line);
				}
				bf.close();
				httpURLCon.disconnect();
				// NO shows the string_oldpasswddoesnnotmatch alert and returns, and FAIL shows
				// string_profileuploadfail. Any reply beginning with SUCCESS counts as done, and
				// other replies change nothing.
				if(buff.toString().equals("NO")) {
					// 구비밀번호 틀림
					global.alertDialogWithClose(ProfileEditActivity.this, R.string.string_oldpasswddoesnnotmatch);
					return null;
				} else if(buff.toString().startsWith("SUCCESS")) {
					isSuccess = true;
				} else if(buff.toString().equals("FAIL")) {
					// 서버작업실패
					global.alertDialogWithClose(ProfileEditActivity.this, R.string.string_profileuploadfail);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Only a saved image path updates the view and marks the profile as changed for the
			// caller.
			if(isSuccess) {
				//이미지뷰 크기에 맞게 조정하여 표시
				if(photo != null) {
					int width = mPhotoImageView.getWidth();
					int height = mPhotoImageView.getHeight();
					photo = Bitmap.createScaledBitmap(photo, width, height, true);
					mPhotoImageView.setImageBitmap(photo);
				}
				
				isResultOk = true;
			}
			
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
		
		@Override
		protected void onCancelled() {
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}
}
