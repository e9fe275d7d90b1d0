/*
 * Shows one person's details by combining a phone contact with a profile from the server. onCreate
 * reads the contact for the "id" extra (name, number and photo), then starts LoadingMyInfo. That
 * task's getMyInfo runs on a worker thread and fills the profile fields (userid, addr, myintro,
 * sex, photo, phoneNumber). onPostExecute then reads those fields on the UI thread; when no
 * contact id was given, it first finds the contact whose number equals the profile phone. The add
 * button runs LoadingAddFriend, which closes the screen with RESULT_OK only after the request
 * completes without an exception.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PersonDetailActivity extends Activity 
{
	/**
	 * Element names that getMyInfo compares against the parser's current tag to choose which
	 * profile field receives the text.
	 */
	final private static String ID = "id";
    final private static String MEMO = "memo";
    final private static String IMGPATH = "imgpath";
    final private static String ADDR = "addr";
    final private static String NAME = "name";
    final private static String PHONE = "phone";
    final private static String SEX = "sex";
    
    /**
     * Value mode takes at every end tag, so text between elements matches none of the tag names
     * and is dropped.
     */
    private static final String NONE = "none";
    private static final int COMPRESSRATE = 100;
    private static final int IMGSIZE = 300;
    
    private final static String NOTICECNT = "noticecnt";
    
    
    
	/**
	 * 실체 폰되어있는 연락처의 사진을 가져옴
	 */
	ImageView mImgPhone;
	
	/**
	 * 제목 텍스트 뷰
	 */
	TextView mTextTitle;
	
	/**
	 * 연락처 이름 텍스트 뷰
	 */
	TextView mTxtName;
	
	/**
	 * 연락처 번호 텍스트 뷰
	 */
	TextView mTxtPhone;
	
	/**
	 * 연락처 코멘트 텍스트 뷰
	 */
	TextView mTxtComment;
	
	TextView mTxtArea;
	
	TextView mTxtId;
	
	/**
	 * 썸네일 이미지 뷰
	 */
	ImageView mImgThumb;
	
	View m_contentView;
	
	private Uri mImageCaptureUri;
	
	private ImageView mPhotoImageView;
	
	/**
	 * 로딩 다이얼로그
	 */
	LoadingDialog mLoadingProgress;
	
	/**
	 * 콘택트 정보에 저장된 이름
	 */
	String mStrName;
	
	/**
	 * 콘택트 정보 에 저장된 번호
	 */
	String mStrPhone;
	
	/**
	 * 부모화면의 컨텐츠 레이아웃
	 */
	LinearLayout contentLayout;
	
	/**
	 * ID
	 */
	long contId;
	/**
	 * GlobalState
	 */
	GlobalState global;
	
	String currentUrl = null;
	
	/**
	 * Server user number of the person shown, taken from the "uno" extra; it is sent as "uno" in
	 * the profile request and as "unoto" in the add-friend request.
	 */
	String mUno = "";
	
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_detail);
		// Sets the process-wide default handler, so it applies to uncaught exceptions on every
		// thread, including the AsyncTask workers below.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		
		global = (GlobalState) getApplication();
		
		/* 화면 전환 애니메이션 제거(빠른 전환을 위해) */
		overridePendingTransition(0, 0);
		
		/* 초기화 시작 */
		
		/* txt */
		mTxtId				= (TextView)findViewById(R.id.txtId);
		mTxtName			= (TextView)findViewById(R.id.txtContactName);
		mTxtPhone			= (TextView)findViewById(R.id.txtPhoneNumber);
		mTxtComment			= (TextView)findViewById(R.id.txtComment);
		mTxtArea			= (TextView)findViewById(R.id.txtArea);
		
		/* img */
		mImgThumb			= (ImageView)findViewById(R.id.imgThumb);
		mImgPhone			= (ImageView)findViewById(R.id.imgContactImg);

		// A default of -1 marks "no local contact", which sends the screen down the phone-number
		// matching path in LoadingMyInfo.onPostExecute.
		contId = getIntent().getLongExtra( "id" , -1L );
		mUno = getIntent().getStringExtra("uno");
		
		if( contId >= 0 )
		{
			/* 초기 세팅 시작 */
			Uri uContactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			String strProjection = ContactsContract.Contacts.DISPLAY_NAME;
			// Selects the phone rows of this contact, sorted by display name; only the first row
			// is read, so a contact with several numbers shows just one.
			Cursor cursor = getContentResolver().query(uContactsUri,
					null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contId,
					null,
					strProjection);

			/* Cursor대응 */
			if (cursor == null)
			{
				// Without a cursor or a row the screen closes before LoadingMyInfo is started, so
				// no network request is made.
				finish();
				return;
			}
			/* Cursor대응 */
			if (!cursor.moveToFirst())
			{
				cursor.close();
				finish();
				return;
			}
			
	        int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
	        int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
	        mStrPhone = cursor.getString(numberIndex);
	        mStrName = cursor.getString(nameIndex);
	        
	        // Only element 1 of the split result is shown; the full raw number is not kept.
	        mStrPhone = GlobalState.getSplitTelphone(this, mStrPhone)[1];
	        
	        ContentResolver cr = getContentResolver();
	        
	        int contactId_idx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
	        Long contactId = cursor.getLong(contactId_idx);
	        
            cursor.close();
            Log.e("###", contactId_idx + " | " + contactId + " | " + mStrName);
	        
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            // The stream is null when the contact has no photo, which hides the photo view below.
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);			// 해당 사람의 사진 가져오기

            mTxtName.setText(mStrName);
            mTxtPhone.setText(getResources().getString(R.string.strPhoneNumber) + " : " + mStrPhone);

            if (input != null)
            {
            	Bitmap contactPhoto = BitmapFactory.decodeStream(input);
            	try {
            		input.close();
            	} catch (IOException e) {
            	}
                mImgPhone.setImageBitmap(contactPhoto);
            } else
            	mImgPhone.setVisibility(View.GONE);
		} else
		{
			mImgPhone.setVisibility(View.GONE);
		}
		
		// Runs whether or not a contact was found, since the server profile fills the remaining
		// views.
		new LoadingMyInfo().execute();
		
		/* 백버튼 */
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, 0);
			}
		});
		
		/* 한구추가 */
		findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new LoadingAddFriend().execute();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	
	
	/**
	 * Name of the element whose text is being read; it stays null until the first start tag.
	 */
	private String mode;
	/**
	 * Profile fields written by getMyInfo on the worker thread and read by onPostExecute; any tag
	 * the response lacks leaves its default here.
	 */
	String userid = "";
	String myintro = "";
	String imgname = "";
	String addr = "";
	String nickname = "";
	String phoneNumber = "";
	int sex = 0;
	
	int imgwidth = 0;
	int imgheight = 0;
	Bitmap photo = null;
	
    /**
     * Sends "uno=<mUno>" as the request body, then walks the XML response event by event. For
     * example, with <addr>Seoul</addr>, START_TAG sets mode to "addr", TEXT sets addr to "Seoul",
     * and END_TAG sets mode to "none". Returns false on any exception during parsing or reading;
     * setup failures before the try are thrown as IOException.
     */
    public boolean getMyInfo() throws IOException
    {
    	boolean success=true;
    	URL url = new URL(GlobalState.XML_MYPROFILE_URL);
        HttpURLConnection httpURLCon = (HttpURLConnection)url.openConnection();
        httpURLCon.setDefaultUseCaches(false);
        httpURLCon.setDoInput(true);
        httpURLCon.setDoOutput(true);
        httpURLCon.setRequestMethod("GET");
        httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");

        StringBuffer sb = new StringBuffer();
        sb.append("uno").append("=").append(mUno);
         
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));

        pw.write(sb.toString());
        pw.flush();
        pw.close();
        try {

           XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
           XmlPullParser parser = parserCreator.newPullParser();
           
           // A null encoding lets the parser detect it from the response.
           parser.setInput(httpURLCon.getInputStream(), null);
           
           int parserEvent = parser.getEventType();
           
           while (parserEvent != XmlPullParser.END_DOCUMENT)
           {
              switch(parserEvent)
              {
              case XmlPullParser.START_TAG:
            	  mode = parser.getName();
                 break;
              case XmlPullParser.TEXT:
                 if(mode.equals(NAME))
                	 nickname = parser.getText();
                 else if(mode.equals(ID))
                	 userid = parser.getText();
                 else if(mode.equals(MEMO))
                	 myintro = parser.getText();
                 else if(mode.equals(IMGPATH))
                	 imgname = parser.getText();
                 else if(mode.equals(PHONE))
                	 phoneNumber = parser.getText();
                 else if(mode.equals(ADDR))
                	 addr = parser.getText();
                 else if(mode.equals(SEX))
                 {
                	 try
                	 {
                		 // Text that is not a number falls back to 1, which onPostExecute shows as
                		 // the male icon.
                		 sex = Integer.parseInt(parser.getText());
                	 } catch(Exception e)
                	 {
                		 sex = 1;
                	 }
                 }
                 break;
              case XmlPullParser.END_TAG:
            	  mode = NONE;
                 break;
              }
              parserEvent = parser.next();
           }
        } catch (Exception e){
           return false;
        } finally {
           httpURLCon.disconnect();
        }
        
        if(!imgname.equals("")&&imgname!=null)
        {
        	// The download is requested with "_" appended to the stored image name; photo keeps
        	// its previous value when the download returns null.
        	Bitmap Image = GlobalState.downloadImage(imgname+"_");
			if(Image!=null)
				photo=Image;
        }
        
        return success;
    }
    
    private class LoadingMyInfo extends AsyncTask<Void, Void, Void>
    {
    	@Override
		protected void onPreExecute()
		{
			// 프로그레스바 틀만들고
	   		mLoadingProgress = new LoadingDialog(PersonDetailActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
			// Without a login the task is cancelled here, so AsyncTask calls onCancelled instead
			// of onPostExecute and no request is sent.
			if(!GlobalState.checkLogin())
			{
				global.gotoLogin(PersonDetailActivity.this);
				cancel(true);
				if(mLoadingProgress!=null&&mLoadingProgress.isShowing())
					mLoadingProgress.dismiss();
			}
		}
    	
		@Override
		protected Void doInBackground(Void... params)
		{
			boolean getMyInfoComp=false;
			
			try
			{
				// An IOException from opening the connection leaves getMyInfoComp false, the same
				// as a parse failure.
				getMyInfoComp = getMyInfo();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			if(!getMyInfoComp)
			{
				// Cancelling makes AsyncTask skip onPostExecute, so a failed fetch leaves every
				// view as onCreate set it.
				cancel(true);
				if(mLoadingProgress!=null&&mLoadingProgress.isShowing())
					mLoadingProgress.dismiss();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			/* 파싱해서 적용 */
			
			if(contId < 0)//전화번호를 이용해주자
			{
				Uri uContactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
				String strProjection = ContactsContract.Contacts.DISPLAY_NAME;
				
				Cursor cursor = getContentResolver().query(uContactsUri,
						null,
						null,
						null,
						strProjection);

				if (cursor != null)
				{
			        // On an empty cursor getCount is 0, so the loop body never runs.
			        cursor.moveToFirst();
			        
		        	for (int i = 0; i < cursor.getCount(); i++) {
				        
				         int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
				         int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				      
				         mStrPhone = cursor.getString(numberIndex);
				         mStrName = cursor.getString(nameIndex);
				        
				         //국가코드 지우고 로컬번호만 가져오자
				         if(mStrPhone.equals(phoneNumber))
				         {
					        // The comparison above uses the raw stored number; only after a match
					        // is it shortened to element 1 of the split.
					        String[] tels = GlobalState.getSplitTelphone(PersonDetailActivity.this,mStrPhone);
					        mStrPhone = tels[1];
	
				        	ContentResolver cr = getContentResolver();
					        
					        int contactId_idx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
					        Long contactId = cursor.getLong(contactId_idx);
					        
					        Log.e("###", contactId_idx + " | " + contactId + " | " + mStrName);
					        
				            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
				            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);			// 해당 사람의 사진 가져오기
			
				            mTxtName.setText(mStrName);
				            mTxtPhone.setText(getResources().getString(R.string.strPhoneNumber) + " : " + mStrPhone);
			
				            if (input != null)
				            {
				            	Bitmap contactPhoto = BitmapFactory.decodeStream(input);
				            	try {
				            		input.close();
				            	} catch (IOException e) {
				            	}
				            	mImgPhone.setImageBitmap(contactPhoto);
				            	mImgPhone.setVisibility(View.VISIBLE);
				            } else
				            	mImgPhone.setVisibility(View.GONE);
				            // Leaving at the first match keeps later rows from overwriting the
				            // shown number; the cursor is still closed after the loop.
				            break;
				         }
				         else
				        	 mTxtPhone.setText(getResources().getString(R.string.strPhoneNumber) + " : " + phoneNumber);
						cursor.moveToNext();
		        	}
		        	cursor.close();
				}
				else
				{
		            mTxtPhone.setText(getResources().getString(R.string.strPhoneNumber) + " : " + phoneNumber);
				}
			}

	        mTxtId.setText(userid);
	        mTxtArea.setText(addr);
	        mTxtComment.setText(myintro);
	        
	        ImageView imgSex = (ImageView) findViewById(R.id.imgSex);
	        // Only 0 selects the female icon; every other value, including the 1 from a failed
	        // parse, shows the male icon.
	        if (sex == 0)
	        	imgSex.setImageResource(R.drawable.contact_female);
	        else
	        	imgSex.setImageResource(R.drawable.contact_male);
	         
			if(photo!=null)
			{
				int width = mImgThumb.getWidth();
				int height = mImgThumb.getHeight();
				// The downloaded bitmap is scaled to the thumbnail's current on-screen size before
				// display.
				photo = Bitmap.createScaledBitmap(photo, width, height, true);
				mImgThumb.setImageBitmap(photo);
			}
			else
				mImgThumb.setImageResource(R.drawable.profile_default_man);
			
			
			if(mLoadingProgress!=null&&mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
		
		@Override
		protected void onCancelled()
		{
			if(mLoadingProgress!=null&&mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
    }
    
    /**
     * Sends an add-friend message from the logged-in user (GlobalState.uno) to the shown user
     * (mUno), showing the loading dialog while it runs.
     */
    private class LoadingAddFriend extends AsyncTask<Void, Void, Void>
    {
    	boolean isSuccess=false;
    	
		@Override
		protected void onPreExecute()
		{
			// 프로그레스바 틀만들고
	   		mLoadingProgress = new LoadingDialog(PersonDetailActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
		}
    	
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				URL url = new URL(GlobalState.XML_UPMSG_URL);
	        	HttpURLConnection httpURLCon = (HttpURLConnection)url.openConnection();
	        	httpURLCon.setDefaultUseCaches(false);
	        	httpURLCon.setDoInput(true);
	        	httpURLCon.setDoOutput(true);
	        	httpURLCon.setRequestMethod("GET");
	        	httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");

	        	StringBuffer sb = new StringBuffer();
	        	// The body has the form "mT=addfriend&uno=<own>&unoto=<target>".
	        	sb.append("mT").append("=").append("addfriend").append("&");
	        	sb.append("uno").append("=").append(String.valueOf(GlobalState.uno)).append("&");
	        	sb.append("unoto").append("=").append(mUno);
	        	
	        	PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
	        	pw.write(sb.toString());
	        	pw.flush();
	        	pw.close();

	        	// Opening the response stream is what completes the request. The response content
	        	// is not read, so any answer without an exception counts as success.
	        	httpURLCon.getInputStream().close();
	        	httpURLCon.disconnect();
	        	isSuccess = true;
			}
			catch(Exception e)
			{
				
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			if(mLoadingProgress!=null&&mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
			// The caller gets RESULT_OK and the screen closes only when the request succeeded.
			if(!isSuccess)
				return;
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(0, 0);
		}
		
		@Override
		protected void onCancelled()
		{
			if(mLoadingProgress!=null&&mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
    }

	/**
	 * Closes without a transition animation, the same as the back button set up in onCreate.
	 */
	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

}
