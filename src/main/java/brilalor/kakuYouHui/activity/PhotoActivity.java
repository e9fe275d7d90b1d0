/*
 * Shows a swipeable full-size photo gallery alongside a strip of numbered index cells for one of
 * three photo lists held in GlobalState; which list is used depends on which name extra the
 * launching intent carries. Each gallery's item-selected listener moves the other gallery to the
 * same position and updates the caption, so the two always show the same photo. Photos are
 * downloaded in the background: LoadingFirstPhoto fetches the starting photo behind a loading
 * dialog and then refreshes the image adapter, while LoadingOtherPhoto walks the whole list
 * filling in every missing bitmap. Bitmaps are stored on the list entries themselves, so a photo
 * that already has one is not downloaded again.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.gallay.cateGallery;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;
import brilalor.kakuYouHui.list.CompanyPhotoData;

public class PhotoActivity extends Activity{
	
	/**
	 * Application object, cast in onCreate; it supplies the photo lists and the image downloader.
	 */
	GlobalState global;
	
	/**
	 * Index of the photo to open on, from the "photono" extra (default 0); LoadingFirstPhoto also
	 * reads it to choose which photo to fetch first.
	 */
	int mCurrentPosition;
	
	photoListAdapter photoAdapter;
	cateGallery photoGallay;
	SpinnerAdapter indexAdapter;
	Gallery indexGallery;
	
	int GALLAY_CNT = 8;
	boolean isPhotoLoaded = false;
	
	LoadingDialog mLoadingProgress;
	
	/**
	 * onCreate replaces this with a reference to one of the GlobalState lists, so bitmaps set on
	 * its entries are visible to anything else that uses that list.
	 */
	public List<CompanyPhotoData> photolist = new ArrayList<CompanyPhotoData>();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo);
        
        // Sets the process-wide default handler, which covers every thread that has no handler of
        // its own, including the AsyncTask workers below.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        
        global = (GlobalState)getApplication();
        // "photono" must be a valid index into the chosen list, because the caption and
        // LoadingFirstPhoto both call get() with it.
        mCurrentPosition = getIntent().getIntExtra("photono", 0);
        
        String Title = null;

        // Order matters: if several name extras are present, company wins, then giveaway, then
        // auction. With none of them, onCreate returns before any view is bound or any download
        // starts.
        if ( getIntent().hasExtra("companyname") ){
            photolist = global.com_photolist;
            Title = getIntent().getStringExtra("companyname");
		}else if ( getIntent().hasExtra("giveawayname") ){
			photolist = global.give_photolist;
            Title = getIntent().getStringExtra("giveawayname");
		}else if ( getIntent().hasExtra("auctionname") ){
			photolist = global.auction_photolist;
            Title = getIntent().getStringExtra("auctionname");
		}else{
			removeVariables();
			return;
		}
        
        ((TextView)findViewById(R.id.txtTitleBar)).setText(Title);
        ((TextView)findViewById(R.id.txtMenuName)).setText(photolist.get(mCurrentPosition).getPhotoName());
        
        photoGallay = (cateGallery) findViewById(R.id.photoGallay);
        photoGallay.setAnimationDuration(200);
        photoGallay.setSpacing(20);
        photoGallay.setFadingEdgeLength(0);
        if(photoAdapter!=null){
        	photoAdapter=null;
        }
        // The adapter reads photolist.size() when it is constructed, so photolist must already be
        // assigned at this point.
        photoAdapter = new photoListAdapter(this);
        photoGallay.setAdapter(photoAdapter);
        photoGallay.setSelection(mCurrentPosition);
        photoGallay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View v,
					int position, long id) {
				// The other gallery's item id equals its position, since both adapters return
				// position as the id. The guard therefore stops the two listeners from setting
				// each other's selection back and forth.
				if ( position != indexGallery.getSelectedItemId() ){
	            	indexGallery.setSelection(position);
	            	((TextView)findViewById(R.id.txtMenuName)).setText(photolist.get(position).getPhotoName());
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
        
        if(indexAdapter!=null){
        	indexAdapter=null;
        }
        indexAdapter = new photoIndexAdapter(this);
        indexGallery = (Gallery) findViewById(R.id.indexGallay);
        indexGallery.setAdapter(indexAdapter);
        indexGallery.setSelection(mCurrentPosition);
        indexGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View v,
					int position, long id) {
				// Mirror of the photo gallery's listener: a tap on index cell 3 moves the photo
				// gallery to position 3 and sets its caption.
				if ( position != photoGallay.getSelectedItemId() ){
					photoGallay.setSelection(position);
					((TextView)findViewById(R.id.txtMenuName)).setText(photolist.get(position).getPhotoName());
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
        
        // Both tasks start here. Only the first one shows the dialog and refreshes the adapter;
        // photos loaded by the second one appear only when the gallery next builds those views.
        new LoadingFirstPhoto().execute();
        new LoadingOtherPhoto().execute();  
    }
    
    /**
     * Loads only the photo at mCurrentPosition, so the starting photo can be shown as soon as
     * possible while the loading dialog is up.
     */
    private class LoadingFirstPhoto  extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog( PhotoActivity.this );
              mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
              mLoadingProgress.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Skips the download when the list is empty, the entry is null, it already has a
			// bitmap, or its image URL is null or empty. A null download result leaves the entry
			// without a photo, so the placeholder stays.
			if ( photolist.size() > 0 ){
				if ( photolist.get(mCurrentPosition) != null ){
					if ( photolist.get(mCurrentPosition).getPhoto() == null ){
						if( photolist.get(mCurrentPosition).getPhotoImg() != null ){
							if( !photolist.get(mCurrentPosition).getPhotoImg().equals("") ){
								Bitmap bitmap = global.downloadImage(photolist.get(mCurrentPosition).getPhotoImg());
								if( bitmap != null ){
									photolist.get(mCurrentPosition).setPhoto(bitmap);
								}
							}
						}
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Makes the gallery call getView again, so the newly stored bitmap replaces the
			// placeholder.
			photoAdapter.notifyDataSetChanged();
			if ( mLoadingProgress != null && mLoadingProgress.isShowing() ){
				mLoadingProgress.dismiss();
			}
		}
		@Override
		protected void onCancelled() {
			  if ( mLoadingProgress != null && mLoadingProgress.isShowing() ){
				  mLoadingProgress.dismiss();
		      }
		}				
    }

    /**
     * Fills in the bitmap of every other entry, one index after another, with no dialog and no UI
     * update when it finishes.
     */
    private class LoadingOtherPhoto  extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Any exception ends the walk quietly; entries after the failing index keep no bitmap.
			try {
			for(int i=0; i<photolist.size(); i++){
				//스레드 안전할까?
				if ( photolist.get(i) != null ){
					if ( photolist.get(i).getPhoto() == null ){
						if( photolist.get(i).getPhotoImg() != null ){
							if( !photolist.get(i).getPhotoImg().equals("") ){
								Bitmap bitmap = global.downloadImage(photolist.get(i).getPhotoImg());
								if( bitmap != null ){
									photolist.get(i).setPhoto(bitmap);
								}
							}
						}
					}
				}
			}
			return null;
			} catch (Exception e) {
				return null;
			}
		}
		@Override
		protected void onPostExecute(Void result) {
		}
		@Override
		protected void onCancelled() {
		}
    }  
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Turns off the transition animation when the screen returns.
    	overridePendingTransition(0, 0);
    }
    
    public void removeVariables(){

    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The back key closes this screen directly instead of using the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			removeVariables();
			finish();
			handled = true;
		}
		else {
			handled = super.onKeyDown(keyCode, event);
        }
		return handled;
	}
    
    /**
     * Supplies the small numbered cells. Its count is fixed at the list size when it is built.
     * getItem returns the 1-based numbers in mGallayIndex, but the text shown comes from the
     * entry's own photo number plus one; for example, photo number 0 is shown as "1".
     */
    protected class photoIndexAdapter extends BaseAdapter {
		
		int GALLAY_CNT = photolist.size();
		public int[] mGallayIndex = new int[GALLAY_CNT];
		Context mContext;

		public photoIndexAdapter(Context c) {
			mContext = c;

			for (int i=0; i<mGallayIndex.length; i++){	
				mGallayIndex[i]=i+1;
			}
		}

		public int getCount() {
			return mGallayIndex.length;
		}
		
		public Object getItem(int position) {
			return mGallayIndex[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			TextView text;
					
			if (convertView == null) {
				text = new TextView(mContext);
			}else{
				text = (TextView) convertView;
			}	
	        
	        // 0x80 alpha gives a half-transparent white square of 30 by 30 pixels with centred
	        // white 12sp text.
	        text.setBackgroundColor(0x80ffffff);
	        text.setTextColor(Color.WHITE);	        
	        text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	    	text.setSingleLine(true);
	        text.setTextSize(12);
	        text.setText(Integer.toString(photolist.get(position).getPhotoNo()+1));
	        text.setLayoutParams(new Gallery.LayoutParams(30, 30));
	        
			return text;
		}
	}
    
    /**
     * Supplies one image view per list entry. mGallayIndex holds 0 to n-1, so getItem returns the
     * position itself.
     */
    public class photoListAdapter extends BaseAdapter {
    	
		int GALLAY_CNT = photolist.size();
		public int[] mGallayIndex = new int[GALLAY_CNT];

		Context mContext;
		
		public photoListAdapter(Context c) {
			mContext = c;
			for (int i=0; i<mGallayIndex.length; i++)
			{			
				mGallayIndex[i]=i;
			}
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imgView;
					
			if (convertView == null) {
				imgView = new ImageView(mContext);
			}else{
				imgView = (ImageView) convertView;
			}
	        
			// If the entry has no bitmap yet, the preload drawable is set as the view's
			// background.
			if ( photolist.get(position).getPhoto()!= null ){
				imgView.setImageBitmap(photolist.get(position).getPhoto());
			}else{
				imgView.setBackgroundResource(R.drawable.preloadimg);
			}
			
			// Each photo fills the whole gallery area.
			imgView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
			
			return imgView;
		}

		public int getCount() {
			return mGallayIndex.length;
		}
		
		public Object getItem(int position) {
			return mGallayIndex[position];
		}

		public long getItemId(int position) {
			return position;
		}
	}
}
