/*
 * Supplies a Gallery with a looping strip of category images: getCount reports GALLAY_SIZE
 * positions, and every position is folded back with modulo GALLAY_CNT. getView picks the image for
 * that folded index and reuses a recycled ImageView when one is passed in. getItem returns the
 * matching entry of mGallayIndex, which the constructor fills with 0 to GALLAY_CNT-1.
 */
package brilalor.kakuYouHui.gallay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;

public class GallayIndexAdapter extends BaseAdapter {
	int GALLAY_CNT = GlobalState.GALLAY_CNT; 
	int GALLAY_SIZE = GlobalState.GALLAY_SIZE;
	Context mContext;

	/**
	 * Holds the identity mapping 0..GALLAY_CNT-1 set up in the constructor, so getItem(position)
	 * returns the folded index itself.
	 */
	public int[] mGallayIndex = new int[GALLAY_CNT];
	
	// references to our images
	private Integer[] mImageIds = {
			R.drawable.s_btn_search_rest, 
			R.drawable.s_btn_search_enter, 
			R.drawable.s_btn_search_buty, 
			R.drawable.s_btn_search_life, 
			R.drawable.s_btn_search_educ,
			R.drawable.s_btn_search_shop
	};

	public GallayIndexAdapter(Context c) {		
		mContext = c;
		for (int ii = 0; ii < mGallayIndex.length; ii++) {
			mGallayIndex[ii] = ii;
		}		
	} 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imgView;    	        
		if (convertView == null) {
			// not recycled, create a new view
			imgView = new ImageView(mContext);
		} 
		else {
			imgView = (ImageView) convertView;
		}

		// If GALLAY_CNT were 6, position 13 would show mImageIds[1]; GALLAY_CNT must not exceed
		// the six entries of mImageIds.
		imgView.setBackgroundResource(mImageIds[position % GALLAY_CNT]);
		// Layout params are set on every call, so recycled views get the same wrap-content size as
		// new ones.
		imgView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
		return imgView;
	}

	@Override
	public int getCount() {
		return GALLAY_SIZE;
	}

	@Override
	public Object getItem(int position) {
		return mGallayIndex[position % GALLAY_CNT];
	}

	@Override
	public long getItemId(int position) {
		return position % GALLAY_CNT;
	}
}
