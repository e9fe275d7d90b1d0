/*
 * Shows one user's name, memo and photo passed in through intent extras. onCreate reads uname,
 * umemo and uimgpath and starts LoadingUserInfo, which shows a loading dialog, downloads the photo
 * in the background when a path is given, then fills the views on the UI thread and closes the
 * dialog. onDestroy cancels the task and dismisses the dialog.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;

public class ReviewUserDetailActivity extends Activity{
	LoadingDialog mLoadingProgress;
	LoadingUserInfo mLoadTask;
	
	String uname = "";
	String umemo = "";
	String uimgpath = "";
	
	/**
	 * Written by the background download and read in onPostExecute; null means no photo is shown.
	 */
	Bitmap uthumb = null; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.userdetail);
	    
	    Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
	    
	    uname = getIntent().getStringExtra("uname");
	    umemo = getIntent().getStringExtra("umemo");
	    uimgpath = getIntent().getStringExtra("uimgpath");
	    
	    mLoadTask = new LoadingUserInfo();
	    mLoadTask.execute();
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(0,0);
    }
	
	@Override
    protected void onDestroy() {
        // cancel(true) interrupts a running download, and the task then runs onCancelled instead
        // of onPostExecute.
        if(mLoadTask != null)
            mLoadTask.cancel(true);
        // Dismissing here closes a dialog that is still showing when the activity goes away.
        if(mLoadingProgress != null && mLoadingProgress.isShowing())
            mLoadingProgress.dismiss();
        super.onDestroy();
    }
	
	public void removeVariables()
	{
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result = false;
	    
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	removeVariables();
            	finish();
        		
        		result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        
        return result;
	 }
	
	private class LoadingUserInfo extends AsyncTask<Void, Void, Void> {
	    
		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(ReviewUserDetailActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// A null or empty path skips the download, leaving uthumb null.
			if(uimgpath != null && !uimgpath.equals(""))
			{
				Bitmap bitmap = GlobalState.downloadImage(uimgpath);
				if(bitmap != null)
				{
					uthumb = bitmap;
				}
			}
			
		    return null;
		}
	    
		@Override
	    protected void onPostExecute(Void unused) {
			((TextView)findViewById(R.id.txtUserName)).setText(uname);
			((TextView)findViewById(R.id.txtUserTalk)).setText(umemo);
			
			ImageView imgUserPhoto = (ImageView)findViewById(R.id.imgUserPhoto);
			
			// Without a bitmap the photo view is set to GONE so the layout reserves no space for
			// it.
			if(uthumb != null)
			{
				imgUserPhoto.setVisibility(View.VISIBLE);
				imgUserPhoto.setImageBitmap(uthumb);
			}
			else
			{
				imgUserPhoto.setVisibility(View.GONE);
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
