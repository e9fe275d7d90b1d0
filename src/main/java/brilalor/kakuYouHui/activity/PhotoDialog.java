/*
 * Borderless dialog that downloads one image from the given URL on a worker thread and shows it
 * scaled to fit the screen; tapping the image closes the dialog. The worker stores the result in
 * mBitmap and sends an empty message to imageLoadedHandler, whose callback runs on the thread that
 * created the dialog, sizes the view and makes it visible. A thrown exception, a null bitmap or a
 * zero width dismisses the dialog instead.
 */
package brilalor.kakuYouHui.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;

public class PhotoDialog extends Dialog {
	
	ImageView mImgThumb;
	Context mContext;
	String mPath;
	Bitmap mBitmap;
	
	public PhotoDialog(Context context, String url) {
		super(context);
		mContext = context;
		mPath = url;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		setContentView(R.layout.dlg_photo);
		
        mImgThumb = (ImageView) findViewById(R.id.imgThumb);
        // Stays hidden until the handler has set its size, so it is never drawn at the wrong size.
        mImgThumb.setVisibility(View.INVISIBLE);
        mImgThumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        Thread thread = new Thread(){
			@Override
			public void run() {
				try {
					mBitmap = GlobalState.downloadImage(mPath);
					imageLoadedHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					dismiss();
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Built during construction, so it uses the Looper of the thread that creates the dialog.
	 */
	private final Handler imageLoadedHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if ( mBitmap != null ){
				int width = mBitmap.getWidth();
				int height = mBitmap.getHeight();
				
				Display display = getWindow().getWindowManager().getDefaultDisplay(); 
				// Leaves 10 pixels of horizontal margin and 30 pixels of vertical margin on the
				// display.
				int m_nDisplayWidth = display.getWidth() - 10;
                int m_nDisplayHeight = display.getHeight() -30;

				if ( width > 0 ){
					double rule = height/(double)width;
					double srule = m_nDisplayHeight/(double)m_nDisplayWidth;
					int exHeight = 0, exWidth = 0;
					// Matches whichever side limits the fit. With a 470x770 area (ratio about
					// 1.64), a 400x800 image (ratio 2.0) becomes 385x770, and an 800x400 image
					// becomes 470x235. Integer arithmetic multiplies before dividing.
					if (rule > srule) {
						exHeight = m_nDisplayHeight;
						exWidth = (width * exHeight / height);
					} else {
						exWidth = m_nDisplayWidth;
						exHeight = (height * exWidth / width);
					}
					mImgThumb.setLayoutParams(new LinearLayout.LayoutParams(exWidth, exHeight));
					mImgThumb.setImageBitmap(mBitmap);
					mImgThumb.setVisibility(View.VISIBLE);					
				}else{
					dismiss();
				}
			}else{
				dismiss();
			}
			return true;
		}
	});
}
