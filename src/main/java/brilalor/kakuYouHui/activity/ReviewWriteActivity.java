/*
 * Composes or edits a post whose kind (type 0, 1 or 2) decides the header label and colour, and
 * whether a company and a star rating are required. onCreate copies the Intent extras into fields
 * and wires the listeners. In modify mode it starts LoadingReviewInfo to fill the views and
 * download the existing image. Choosing a photo chains the camera or album result into a square
 * crop, and the cropped bitmap is shown and sent by LoadingUpload, which sets imgpath only when
 * the upload succeeds. The write button validates the input and starts LoadingDoWrite, which posts
 * every field and finishes with RESULT_OK on a "SUCCESS" reply; all three tasks share
 * map_progressBar.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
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
import brilalor.kakuYouHui.global.MakeHttpPost;

public class ReviewWriteActivity extends Activity 
{
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult, so
	 * each value must stay distinct.
	 */
	private static final int	PICK_FROM_CAMERA	= 1;
	private static final int	PICK_FROM_ALBUM		= 2;
	private static final int	CROP_FROM_CAMERA	= 3;
	private static final int    COM_FROM_FIND       = 4;
	
	private Uri			mImageCaptureUri;
	private ImageView	mPhotoImageView;
	
	/**
	 * State copied from the Intent extras in onCreate and later sent by LoadingDoWrite; missing
	 * int extras leave 0.
	 */
	int    reviewno = 0;
	int    type     = 0;
	String imgpath  = "";
	String content  = "";
	int    cno      = 0;
	String cname    = "";
	/**
	 * -1 means no rating yet; the write check rejects star < 0 for types 0 and 1.
	 */
	int    star     = -1;
	boolean ismodify = false;
	
	Bitmap imgThumb = null;
	/**
	 * Width and height in pixels requested from the crop activity (outputX and outputY).
	 */
	private final static int	IMGSIZE			= 300;
	private final static int	COMPRESSRATE	= 100;
	/**
	 * Size of the thumbnail view, captured when it is tapped and kept in the instance state; the
	 * cropped bitmap is scaled to this size before it is shown.
	 */
	int	  					  imgwidth		= 0;
	int	  					  imgheight		= 0;
	
	GlobalState      global;
	
	/**
	 * Read from the "shop" extra; together with ismodify it locks the category header.
	 */
	boolean isShow = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The camera and crop activities may cause this activity to be recreated. Restoring the
		// capture URI and view size lets onActivityResult still find the temporary file and scale
		// the result.
		if( savedInstanceState != null )
		{
			mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
			imgwidth         = savedInstanceState.getInt("imgwidth", 0);
			imgheight        = savedInstanceState.getInt("imgheight", 0);
		}
		
		setContentView(R.layout.reviewwrite);
		
		/* 예외처리 핸들러 지정 */
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		
		global = (GlobalState) getApplication();
		
		// Absent extras fall back to 0, -1 or false; content and cname may stay null.
		reviewno = getIntent().getIntExtra("reviewno", 0);
		type     = getIntent().getIntExtra("type", 0);
		imgpath  = getIntent().getStringExtra("imgpath");
		// imgpath is normalised to "" so the later equals("") checks work on it directly.
		if(imgpath==null)imgpath="";
		content  = getIntent().getStringExtra("content");
		cno      = getIntent().getIntExtra("cno", 0);
		cname    = getIntent().getStringExtra("cname");
		star     = getIntent().getIntExtra("star", -1);
		ismodify = getIntent().getBooleanExtra("ismodify", false);
		isShow   = getIntent().getBooleanExtra("shop", false);
		
		// type picks the header text and colour, and type 2 hides reviewLabel; any other value
		// leaves the layout defaults.
		if(type==0)
		{
			((TextView)findViewById(R.id.txtReviewCate)).setText( getResources().getString(R.string.string_review) );
			((TextView)findViewById(R.id.txtReviewCate)).setTextColor( 0xFFF62D2D );
			findViewById(R.id.reviewLabel).setVisibility(View.VISIBLE);
		}else if(type==1)
		{
			((TextView)findViewById(R.id.txtReviewCate)).setText( getResources().getString(R.string.string_question) );
			((TextView)findViewById(R.id.txtReviewCate)).setTextColor( 0xFF1A78C1 );
			findViewById(R.id.reviewLabel).setVisibility(View.VISIBLE);
		}else if(type==2)
		{
			((TextView)findViewById(R.id.txtReviewCate)).setText( getResources().getString(R.string.string_chat) );
			((TextView)findViewById(R.id.txtReviewCate)).setTextColor( 0xFF30C90D );
			findViewById(R.id.reviewLabel).setVisibility(View.GONE);
		}
		
		((TextView)findViewById(R.id.txtCompanyName)).setText( cname );

		// 완료하기
		findViewById(R.id.btnWrite).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				// Checks run in order and the first failure shows its alert. For example, type 0
				// with 10 characters gets agree_limit_text. Type 2 with 10 characters goes
				// straight to LoadingDoWrite, because the length check applies only to type 0 and
				// the company and star checks only to types below 2.
				String txtReviewContent = ((EditText)findViewById(R.id.txtReviewContent)).getText().toString();
				
				if( txtReviewContent.equals("") )
				{
					global.alertDialogWithClose( ReviewWriteActivity.this, R.string.string_plsinputpost );
				}else if( txtReviewContent.length()<15 && type==0 )
				{
					global.alertDialogWithClose( ReviewWriteActivity.this, R.string.agree_limit_text );
				}else if( type<2 && cno<=0 )
				{
					global.alertDialogWithClose( ReviewWriteActivity.this, R.string.string_plsselectcomapny );
				}else if( type<2 && star<0 )
				{
					global.alertDialogWithClose( ReviewWriteActivity.this, R.string.string_plsinputstar );
				}else
				{
					new LoadingDoWrite().execute();
				}
			}
		});
		
		mPhotoImageView = (ImageView) findViewById(R.id.imgThumb);
		mPhotoImageView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				// The view is laid out by the time it can be tapped, so its real size is captured
				// here for scaling the crop result later.
				imgwidth  = mPhotoImageView.getWidth();
				imgheight = mPhotoImageView.getHeight();
				
				// Reset so that the pending choice matches item 0, which the dialog shows as
				// checked.
				photodlgpos = 0;
				SelectDialogPhoto();
			}
		});

		// 카테고리
		findViewById(R.id.txtReviewCate).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				// The category can only be changed for a new post that was not opened with the
				// "shop" extra.
				if( !ismodify && !isShow )
				{					
					catedlgpos = 0;
					SelectDialogCate();
				}
			}
		});
		
		// The star section is shown only for types 0 and 1, which are the types that require a
		// rating.
		if(type<2)
		{
			findViewById(R.id.starLayout).setVisibility(View.VISIBLE);
		}else
		{
			findViewById(R.id.starLayout).setVisibility(View.GONE);
		}
		
		RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The rating is truncated to an int, for example 3.5 becomes 3. Any value from 0
                // upward passes the star < 0 check.
                star = (int)rating;
            }
        });
		
		if( ismodify )
		{
			// Modify mode fills the views from the extras and downloads the stored image in the
			// background.
			new LoadingReviewInfo().execute();
		}
		
		// A new review without a company opens the category dialog at once; choosing a review from
		// it then opens the company search.
		if( type==0 && cno<=0 )
		{
			// 선택하라.
			SelectDialogCate();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Paired with the restore at the top of onCreate; the keys must match.
		outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
		outState.putInt("imgwidth", imgwidth);
		outState.putInt("imgheight", imgheight);
	}

	@Override
    protected void onResume() 
	{
		// The view reference is taken again on each resume, and passing 0, 0 to
		// overridePendingTransition turns off the transition animation.
		mPhotoImageView = (ImageView) findViewById(R.id.imgThumb);
		super.onResume();
		this.overridePendingTransition(0, 0);
	}
	
	/**
	 * Holds the checked item until OK is pressed: 0 is camera, 1 is album and 2 is delete.
	 */
	int         photodlgpos  = 0;
	private void SelectDialogPhoto()
	{
		final String        items[] = {   	getResources().getString(R.string.string_fromcamera),
											getResources().getString(R.string.string_fromalbum),
											getResources().getString(R.string.string_imgdelete)
										};
		
	    AlertDialog.Builder dialog  = new AlertDialog.Builder(this);
	    		
	    dialog.setSingleChoiceItems( items , 0 , new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				photodlgpos = whichButton;				
			}
	    }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton){
				if( photodlgpos == 0 )
				{
					doTakePhotoAction();
				}else if( photodlgpos == 1 )
				{
					doTakeAlbumAction();
				}else if( photodlgpos == 2 )
				{
					// Deleting clears imgpath, so LoadingDoWrite leaves out the imgpath field, and
					// it drops the bitmap.
					imgpath  = "";
					mPhotoImageView.setImageResource(R.drawable.list_bg_pic_s);
					imgThumb = null;
				}	                 
	            }
	        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton){
	 
	            }
	        });
	
	    dialog.show();
	}
			
	private void doTakePhotoAction()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		// The current time in milliseconds makes each capture file name distinct.
		String url = "tmp_" + String.valueOf( System.currentTimeMillis() ) + ".jpg";
		// The URI is kept in a field because the crop request and the temporary-file deletion in
		// onActivityResult both need it later.
		mImageCaptureUri = Uri.fromFile( new File( GlobalState.CACHE_DIR, url ) );
		
		intent.putExtra(MediaStore.EXTRA_OUTPUT , mImageCaptureUri);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PICK_FROM_CAMERA);
	}
	
	private void doTakeAlbumAction()
	{
		Intent intent = new Intent(Intent.ACTION_PICK);
		
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		startActivityForResult(intent, PICK_FROM_ALBUM);
	}	
	
	/**
	 * Encodes the whole bitmap as a quality-100 JPEG in memory and returns the bytes.
	 */
	public byte[] bitmapToByteArray( Bitmap $bitmap ) 
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream() ;
		$bitmap.compress( CompressFormat.JPEG, 100, stream) ;
		byte[] byteArray = stream.toByteArray() ;
		return byteArray ;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored, so the thumbnail, imgpath and company stay as
		// they were.
		if( resultCode != RESULT_OK )
		{
			return;
		}
		
		switch( requestCode )
		{
			// The picked image's URI replaces the capture URI, and control falls through into the
			// same crop request the camera uses.
			case PICK_FROM_ALBUM:
			{
				// 이후의 처리가 카메라와 같으므로 break없이 진행합니다.
				mImageCaptureUri = data.getData();
			}
			case PICK_FROM_CAMERA:
			{
				// 가져온 이미지를 정사각형으로 잘라냅니다.
				Intent intent = new Intent("com.android.camera.action.CROP");
				// Asks for a 1:1 crop scaled to IMGSIZE by IMGSIZE, with the bitmap returned in
				// the result extras under "data".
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
            case CROP_FROM_CAMERA:
            {
                // 크롭 된 이미지를 받습니다.
                Bundle extras = data.getExtras();
                
                if (extras != null)
                {
                    imgThumb  = extras.getParcelable("data");
                    
                    Bitmap bm = imgThumb;
                    // Only the displayed copy is scaled to the view size; imgThumb keeps the crop
                    // size and is the bitmap that gets uploaded.
                    bm = Bitmap.createScaledBitmap( bm, imgwidth, imgheight, true );
                    
                    mPhotoImageView.setImageBitmap( bm );
                    // Upload starts immediately, and imgpath changes only once the server accepts
                    // the image.
                    new LoadingUpload().execute();
                }
                
                // 임시 파일을 삭제합니다.
                File f = new File( mImageCaptureUri.getPath() );
                if( f.exists() )
                {
                    f.delete();
                }
                break;
            }
            case COM_FROM_FIND:
            {
            	// ReviewFindCompanyActivity returns cno and cname; a cno above 0 satisfies the
            	// company check in the write button.
            	Bundle extras = data.getExtras();
                
                if ( extras != null )
                {
                	cno   = extras.getInt("cno");
                	cname = extras.getString("cname");
                	((TextView)findViewById(R.id.txtCompanyName)).setText(cname);
                }
            	break;
            }
		}
	}

	/**
	 * The dialog index is mapped to a type: index 0 gives 0 and index 1 gives 2, so this dialog
	 * itself never yields type 1.
	 */
	int      catedlgpos  = 0;
	private void SelectDialogCate()
	{
		final String        items[] = {   	getResources().getString(R.string.string_review),
											getResources().getString(R.string.string_chat)
										};
		
	    AlertDialog.Builder dialog  = new AlertDialog.Builder(this);
	    		
	    dialog.setSingleChoiceItems( items , type , new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				if( whichButton == 0 )
				{
					catedlgpos = 0;
				}else
				{
					catedlgpos = 2;
				}
			}
	    }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton){
	        	// type changes only on OK; Cancel keeps the previous type and layout.
	        	type = catedlgpos;
	        	
	        	if ( type < 2 )
				{
					findViewById(R.id.starLayout).setVisibility(View.VISIBLE);
				}else
				{
					findViewById(R.id.starLayout).setVisibility(View.GONE);
				}
	        			                    
				if( catedlgpos == 0 )
				{
					((TextView)findViewById(R.id.txtReviewCate)).setText( getResources().getString(R.string.string_review) );
					((TextView)findViewById(R.id.txtReviewCate)).setTextColor( 0xFFF62D2D );
					findViewById(R.id.reviewLabel).setVisibility(View.VISIBLE);
					
					// A review needs a company, so the search opens when none is set, and its
					// result arrives as COM_FROM_FIND.
					if( cno <= 0 )
					{
						Intent intent = new Intent( ReviewWriteActivity.this, ReviewFindCompanyActivity.class );
						// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing search activity
						// forward instead of stacking a new one.
						intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
						startActivityForResult( intent, COM_FROM_FIND );
						overridePendingTransition(0, 0);
					}
	                 
				}else if( catedlgpos == 1 )
				{
					((TextView)findViewById(R.id.txtReviewCate)).setText( getResources().getString(R.string.string_question) );
					((TextView)findViewById(R.id.txtReviewCate)).setTextColor( 0xFF1A78C1 );
					findViewById(R.id.reviewLabel).setVisibility(View.VISIBLE);
					
					if( cno <= 0 )
					{
						Intent intent = new Intent( ReviewWriteActivity.this, ReviewFindCompanyActivity.class );
						intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
						startActivityForResult( intent, COM_FROM_FIND );
						overridePendingTransition(0, 0);
					}
					
				}else if( catedlgpos == 2 )
				{
					((TextView)findViewById(R.id.txtReviewCate)).setText( getResources().getString(R.string.string_chat) );
					((TextView)findViewById(R.id.txtReviewCate)).setTextColor( 0xFF30C90D );
					findViewById(R.id.reviewLabel).setVisibility(View.GONE);
					
					// Switching to chat clears the company, so the request sends rno=0.
					cno = 0;
				}  
	            }
	        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface dialog, int whichButton){
	            	
	            }
	        }
	    );
	
	    dialog.show();
	}
	
	public void removeVariables()
	{
		
	}
		
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // The back key is consumed (true is returned) and only the Yes button finishes the
	    // activity; other keys get the default handling.
	    boolean result = true;
	 
	    switch(keyCode)
	    {
		    case KeyEvent.KEYCODE_BACK:
		    {  
			    AlertDialog.Builder	alertDialog = new AlertDialog.Builder(this);
			    			    	
		    	alertDialog.setMessage(R.string.string_exitwrite);
		    	alertDialog.setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() 
		    	{  
		    		public void onClick(DialogInterface dialog, int which)
		    		{					
		    			removeVariables();
		    			finish();
		    		}
		    	});  
		    	alertDialog.setNegativeButton(R.string.string_no, new DialogInterface.OnClickListener()
		    	{	
		    		public void onClick(DialogInterface dialog, int which) 
		    		{			
		    			
		    		}
		    	});  
		    	alertDialog.show();
		    	
		    	break;
		    }  
		    default:
		    {
		    	result = super.onKeyDown(keyCode, event); 
		    	break;
		    }
	     }
	    
	     return result;
	}
	
	/**
	 * Shared by all three tasks; each onPreExecute replaces the reference with a new dialog.
	 */
	LoadingDialog map_progressBar;
	private class LoadingDoWrite extends AsyncTask< Void, Void, Void > 
	{
		/**
		 * Stays "" if the request throws, which onPostExecute treats as a failure.
		 */
		String result = "";
		
		@Override 
		protected void onPreExecute() 
	    { 
			map_progressBar = new LoadingDialog(ReviewWriteActivity.this);
			// ColorDrawable(0) gives the dialog window a transparent background.
			map_progressBar.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			map_progressBar.show();
	    } 
			
		@Override 
		protected Void doInBackground( Void... params ) 
		{
			String txtReviewContent = ((EditText)findViewById(R.id.txtReviewContent)).getText().toString();
			String txtMoney         = ((EditText)findViewById(R.id.editMoneyPerPerson)).getText().toString();
			
			// An empty amount is sent as "0".
			boolean equals = txtMoney.equals("");
			if( equals )txtMoney = "0";
			
			URL              url;
			HttpURLConnection httpURLCon = null;
			try
			{
				url = new URL( GlobalState.XML_UPMSG_URL );
				
				httpURLCon = (HttpURLConnection)url.openConnection();
				httpURLCon.setDefaultUseCaches(false);
				httpURLCon.setDoInput(true);
				httpURLCon.setDoOutput(true);
				httpURLCon.setRequestMethod ( "GET" );
				httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded" );
	           
				//보낼내용 담기
				StringBuffer buffer = new StringBuffer();
				// The form body is key=value pairs joined by "&". Only cont and avgconprice are
				// URL-encoded; the other values are appended as they are. For example, type 0 with
				// cno 12 begins "mT=comm_write&idx=0&type=0&rno=12&".
				buffer.append("mT").append("=").append("comm_write").append("&");	
				buffer.append("idx").append("=").append(reviewno).append("&");
				buffer.append("type").append("=").append(type).append("&");
				buffer.append("rno").append("=").append(cno).append("&");
				buffer.append("cont").append("=").append( URLEncoder.encode( txtReviewContent, "UTF-8" ) ).append("&");
				buffer.append("phonetype").append("=").append("0").append("&");
				buffer.append("avgconprice").append("=").append( URLEncoder.encode( txtMoney, "UTF-8" ) ).append("&");
				
				// imgpath is sent only when an image came from the extras or an upload succeeded.
				if(!imgpath.equals(""))
				{
					buffer.append("imgpath").append("=").append(imgpath).append("&");
				}
				
				buffer.append("star").append("=").append(star).append("&");
				// uno is the last pair, so it has no trailing "&".
				buffer.append("uno").append("=").append( GlobalState.uno );
				
				PrintWriter outStream = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8" ));
				outStream.write(buffer.toString());
				outStream.flush();
				outStream.close();
	           
				// The body is read line by line and joined without line breaks, so a reply of
				// "SUCCESS" followed by a newline still equals "SUCCESS".
				httpURLCon.getResponseCode();//서비스 처리가 완료된 응답코드를 반환함.	        
		        StringBuffer buff = new StringBuffer();
		        
		        BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "UTF-8"));
		        
		        for(;;)
				{
					String line = bf.readLine();
		            if( line == null )break;
		            buff.append( line );
				}
		        
		        bf.close();
		        result = buff.toString();
			} catch (IOException e)
			{
				e.printStackTrace();
			} finally
			{
				if( httpURLCon != null ) httpURLCon.disconnect();
			}	
			return null;
		} 

		@Override 
		protected void onPostExecute( Void unused )
		{		
			// Only an exact "SUCCESS" shows the toast, sets RESULT_OK and closes the screen; any
			// other reply shows the failure alert and keeps the form open.
			if ( result.equals("SUCCESS") ) 
			{
				Toast.makeText( ReviewWriteActivity.this , getResources().getString(R.string.string_reviewwritesuccess), Toast.LENGTH_LONG  ).show();
				
				if( map_progressBar != null && map_progressBar.isShowing() )
				{
					map_progressBar.dismiss();
				}
				
				setResult(RESULT_OK);
				finish();
			}else
			{
				global.alertDialogWithClose( ReviewWriteActivity.this, R.string.string_reviewwritefail );
			}
			
			if( map_progressBar != null && map_progressBar.isShowing() )
			{
				map_progressBar.dismiss();
			}
		}
			
		@Override protected void onCancelled() 
		{
			if( map_progressBar != null && map_progressBar.isShowing() )
			{
				map_progressBar.dismiss();
			}
		} 
	}
	
	private class LoadingReviewInfo extends AsyncTask< Void, Void, Void > 
	{
		@Override 
		protected void onPreExecute() 
	    { 
			map_progressBar = new LoadingDialog(ReviewWriteActivity.this);
			map_progressBar.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			map_progressBar.show();
	    } 
			
		@Override 
		protected Void doInBackground( Void... params ) 
		{
			// Requests imgpath with "_" appended, and stores the bitmap only when the download
			// returns one.
			if( !imgpath.equals("") && imgpath!=null )
			{
				// 이미지 다운로드 후에 보여주기
				Bitmap bitmap = GlobalState.downloadImage( imgpath + "_" );
				if( bitmap != null )
				{
					imgThumb = bitmap;
				}
			}
			
			return null;
		} 

		@Override 
		protected void onPostExecute( Void unused )
		{		
			((TextView)findViewById(R.id.txtCompanyName)).setText(cname);
			((EditText)findViewById(R.id.txtReviewContent)).setText(content);
			((RatingBar)findViewById(R.id.ratingBar)).setRating(star);
			
			// If the download failed or there was no path, the placeholder drawable is shown
			// instead.
			if( imgThumb != null )
			{
				// The image is scaled to the view's current size rather than the size saved at tap
				// time.
				int imgwidth1  = mPhotoImageView.getWidth();
	            int imgheight1 = mPhotoImageView.getHeight();
				
				imgThumb = Bitmap.createScaledBitmap( imgThumb, imgwidth1, imgheight1, true );
				mPhotoImageView.setImageBitmap( imgThumb );
			}else
			{
				mPhotoImageView.setImageResource(R.drawable.list_bg_pic_s);
			}
			
			if( map_progressBar != null && map_progressBar.isShowing() )
			{
				map_progressBar.dismiss();
			}
		}
			
		@Override protected void onCancelled() 
		{
			if( map_progressBar != null && map_progressBar.isShowing() )
			{
				map_progressBar.dismiss();
			}
		} 
	}
	
	private class LoadingUpload extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            map_progressBar = new LoadingDialog( ReviewWriteActivity.this );
            map_progressBar.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            map_progressBar.show();
        }
            
        /**
         * Written on the background thread and read in onPostExecute; it stays null unless the
         * server replies "SUCCESS".
         */
        String uploadedPath = null;

        @Override
        protected Void doInBackground( Void... params )
        {
            // The upload runs in the background; onPostExecute applies the path on the main thread.
            // 서버에 저장
            String url = GlobalState.XML_IMAGEUPLOAD_URL;
			
			try 
			{
				MakeHttpPost makeHttpPost = new MakeHttpPost();
				
				// The server path is built before the request, e.g.
				// "/usr/noti/1700000000000.jpg" for that time in milliseconds.
				String path = "/usr/noti/" + System.currentTimeMillis() + ".jpg";
				makeHttpPost.AddBodyField( "fn", path );
				// The bitmap is encoded twice, once for the bytes and once for their length. The
				// file part is always named "sample.jpg", and the "fn" field carries the path
				// chosen above.
				makeHttpPost.getFileHttpPost( url, "sample.jpg", bitmapToByteArray(imgThumb), bitmapToByteArray(imgThumb).length );
				
				if( makeHttpPost.downloadText().equals("SUCCESS") )
				{
					uploadedPath = path;
				}
			}catch (Exception e)
			{
				e.printStackTrace();
			}
            return null;
        }

        @Override
        protected void onPostExecute( Void unused )
        {	
			// imgpath changes only when the server answered SUCCESS.
			if( uploadedPath != null )
			{
				imgpath = uploadedPath;
			}
			
	        if( map_progressBar != null && map_progressBar.isShowing() )
	        {
	            map_progressBar.dismiss();
	        }
	    }

        @Override
        protected void onCancelled()
        {
            // A cancelled upload only closes the progress dialog and leaves imgpath unchanged.
            if( map_progressBar != null && map_progressBar.isShowing() )
            {
            	map_progressBar.dismiss();
            }
        }
    }
}
