/*
 * Builds one row of an auction list from an AuctionListFieldData item. The row is a category
 * header, a "more" row or a full auction entry. The constructor inflates the chosen layout, fills
 * it, and nests it inside an inner LinearLayout that is then added to this view. setItem makes the
 * same choice and fill for a new item and swaps a freshly inflated row into that inner layout, so
 * a list adapter can reuse the outer view. m_data holds the item from the last constructor or
 * setItem call.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brilalor.kakuYouHui.R;

public class AuctionListView extends LinearLayout {
	Context mContext;
	/**
	 * Inner container that holds the inflated row. setItem clears and refills it, so this object
	 * stays the same across rebinds while its only child changes.
	 */
	private LinearLayout m_linear;
	/**
	 * Item last bound by the constructor or setItem. It is public, so it can be read from outside.
	 */
	public AuctionListFieldData m_data;
	private View m_view;
	public AuctionListView(Context context, AuctionListFieldData item) {
		super(context);
		mContext = context;
		LayoutInflater factory = LayoutInflater.from(context);
		m_data = item;		
		m_linear = new LinearLayout(context);
		// Category items get only the header layout and its text. None of the auction fields below
		// are read for them.
		if(m_data.isCate() == true)
		{
			m_view = factory.inflate(R.layout.row_mycplist_cate, null);

	        TextView txtCate = (TextView) m_view.findViewById(R.id.txtMyCpListCate);
	        txtCate.setText(m_data.getCateTxt());
		}
		else
		{
			m_view = factory.inflate(R.layout.row_auctionlist, null);
	    
			// A more-button row uses the auction row layout but shows only its more section and
			// hides the content section.
			if(m_data.isMoreBtn() == true)
			{
				m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
				m_view.findViewById(R.id.rowContentLayout).setVisibility(View.GONE);
			}
			else
			{
				m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
				m_view.findViewById(R.id.rowContentLayout).setVisibility(View.VISIBLE);
				
		        TextView thumb_title = (TextView)m_view.findViewById(R.id.thumb_title);
		        TextView thumb_realprice = (TextView)m_view.findViewById(R.id.thumb_realprice);
		        TextView thumb_pricerange = (TextView)m_view.findViewById(R.id.thumb_pricerange);
		        TextView thumb_reqstamp = (TextView)m_view.findViewById(R.id.thumb_reqstamp);
		        ImageView imgThumb = (ImageView) m_view.findViewById(R.id.imgThumb);
		        RelativeLayout imgleftdays = (RelativeLayout) m_view.findViewById(R.id.imgLeftDays); 
		        TextView txtleftdays = (TextView) m_view.findViewById(R.id.txtLeftDays);
		        
		        thumb_title.setText(m_data.getAuctionName());
		        // Builds the stamp label from the stamp string, a space, the count and the suffix
		        // string. For a count of 3 the text is the stamp string, then " 3", then the
		        // suffix.
		        thumb_reqstamp.setText(getResources().getString(R.string.string_stamp) + " " + m_data.getReqStamp() + getResources().getString(R.string.string_ge));
		        thumb_realprice.setText(m_data.getRealPrice());
		        thumb_pricerange.setText(m_data.getPriceRange());
		        // With no loaded bitmap, the row falls back to the list placeholder drawable.
		        if(m_data.getThumb() == null)
		        {
		        	imgThumb.setImageResource(R.drawable.list_bg_pic);
		        }
		        else
		        {
		        	imgThumb.setImageBitmap(m_data.getThumb());
		        }
		        // An expired value of 0 shows the remaining days with the days suffix on the
		        // normal background. Any other value switches to the expired background and the
		        // fixed expired text, and the left-days count is not shown.
		        if(m_data.getExpried() == 0)
		        {
		        	imgleftdays.setBackgroundResource(R.drawable.bg_expdata_n);
		        	txtleftdays.setText(m_data.getLeftDays() + getResources().getString(R.string.string_days));
		        }
		        else
		        {
		        	imgleftdays.setBackgroundResource(R.drawable.bg_expdata_e);
		        	txtleftdays.setText(getResources().getString(R.string.string_auctionexpired));
		        }
			}
		}
        // The row was inflated with a null parent, so its size is set here through explicit layout
        // params: it fills the width and wraps its content height.
        m_linear.addView(m_view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        
        this.addView(m_linear, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Rebinds this view to another item. The branches are the same as in the constructor. A new
	 * row view is inflated on every call rather than the old one being updated, and it then
	 * replaces the inner container's child.
	 */
	public void setItem(AuctionListFieldData item) {
		LayoutInflater factory = LayoutInflater.from(mContext);
			
		m_data = item;
		
		if(m_data.isCate() == true)
		{
			m_view = factory.inflate(R.layout.row_mycplist_cate, null);

			TextView txtCate = (TextView) m_view.findViewById(R.id.txtMyCpListCate);
	        txtCate.setText(m_data.getCateTxt());
		}
		else
		{
			m_view = factory.inflate(R.layout.row_auctionlist, null);
	    
			if(m_data.isMoreBtn() == true)
			{
				m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
				m_view.findViewById(R.id.rowContentLayout).setVisibility(View.GONE);
			}
			else
			{
				m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
				m_view.findViewById(R.id.rowContentLayout).setVisibility(View.VISIBLE);
				
		        TextView thumb_title = (TextView)m_view.findViewById(R.id.thumb_title);
		        TextView thumb_realprice = (TextView)m_view.findViewById(R.id.thumb_realprice);
		        TextView thumb_pricerange = (TextView)m_view.findViewById(R.id.thumb_pricerange);
		        TextView thumb_reqstamp = (TextView)m_view.findViewById(R.id.thumb_reqstamp);
		        ImageView imgThumb = (ImageView) m_view.findViewById(R.id.imgThumb);
		        RelativeLayout imgleftdays = (RelativeLayout) m_view.findViewById(R.id.imgLeftDays); 
		        TextView txtleftdays = (TextView) m_view.findViewById(R.id.txtLeftDays);
		        
		        thumb_title.setText(m_data.getAuctionName());
		        thumb_reqstamp.setText(getResources().getString(R.string.string_stamp) + " " + m_data.getReqStamp() + getResources().getString(R.string.string_ge));
		        thumb_realprice.setText(m_data.getRealPrice());
		        thumb_pricerange.setText(m_data.getPriceRange());
		        if(m_data.getThumb() == null)
		        {
		        	imgThumb.setImageResource(R.drawable.list_bg_pic);
		        }
		        else
		        {
		        	imgThumb.setImageBitmap(m_data.getThumb());
		        }
		        if(m_data.getExpried() == 0)
		        {
		        	imgleftdays.setBackgroundResource(R.drawable.bg_expdata_n);
		        	txtleftdays.setText(m_data.getLeftDays() + getResources().getString(R.string.string_days));
		        }
		        else
		        {
		        	imgleftdays.setBackgroundResource(R.drawable.bg_expdata_e);
		        	txtleftdays.setText(getResources().getString(R.string.string_auctionexpired));
		        }
			}
		}
		// Removing the old row first keeps exactly one child in the inner container. Without this,
		// each rebind would stack another row below the last.
		m_linear.removeAllViews();
        m_linear.addView(m_view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
