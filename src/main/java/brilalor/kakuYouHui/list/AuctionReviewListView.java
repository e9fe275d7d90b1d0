/*
 * Renders one review row from an AuctionReviewListFieldData item. The constructor inflates the
 * review row layout once and adds it to this view. setItem then rebinds that same inflated view to
 * another item: it switches between the more section and the content section, then refills the
 * texts and the profile image. Both paths repeat the same branch logic, so a change in one has to
 * be matched in the other.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brilalor.kakuYouHui.R;

public class AuctionReviewListView extends LinearLayout {
	
	Context mContext;
	public AuctionReviewListFieldData m_data;
	/**
	 * Inflated once and kept for the life of this view. setItem writes into it rather than
	 * replacing it.
	 */
	private View m_view;
	public AuctionReviewListView(Context context, AuctionReviewListFieldData item) {
		super(context);
		mContext = context;
		LayoutInflater factory = LayoutInflater.from(context);
		m_data = item;		
		
		m_view = factory.inflate(R.layout.row_auctionreviewlist, null);
        
        // The two sections are exclusive: a more row hides the content, and a review row hides the
        // more section.
        if(m_data.isMoreBtn() == true)
        {
        	m_view.findViewById(R.id.rowContentLayout).setVisibility(View.GONE);
        	m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
        }
        else
        {
        	m_view.findViewById(R.id.rowContentLayout).setVisibility(View.VISIBLE);
        	m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
        	
        	((TextView)m_view.findViewById(R.id.txtReviewContent)).setText(m_data.getComcont());
        	((TextView)m_view.findViewById(R.id.txtReviewId)).setText(String.valueOf(m_data.getUname()));
        	((TextView)m_view.findViewById(R.id.txtReviewAvg)).setText(String.valueOf(m_data.getPrice()));
        	((TextView)m_view.findViewById(R.id.txtReviewPhoneType)).setText(String.valueOf(m_data.getPhonetype()));
        	
	    	// A null thumb shows the default profile drawable instead.
	    	if(m_data.getThumb() != null)
			{
	    		((ImageView)m_view.findViewById(R.id.imgReplyProfileImg)).setImageBitmap(m_data.getThumb());
			}
			else
			{
				((ImageView)m_view.findViewById(R.id.imgReplyProfileImg)).setImageResource(R.drawable.profile_default_man);
			}
        }
		
        this.addView(m_view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Because m_view is reused, every visible field has to be set on each call, or text or an
	 * image from the earlier item would stay on screen. In the more branch the content views keep
	 * their old values, but they are hidden.
	 */
	public void setItem(AuctionReviewListFieldData item) {
		m_data = item;
        
        if(m_data.isMoreBtn() == true)
        {
        	m_view.findViewById(R.id.rowContentLayout).setVisibility(View.GONE);
        	m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
        }
        else
        {
        	m_view.findViewById(R.id.rowContentLayout).setVisibility(View.VISIBLE);
        	m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
        	
        	((TextView)m_view.findViewById(R.id.txtReviewContent)).setText(m_data.getComcont());
        	((TextView)m_view.findViewById(R.id.txtReviewId)).setText(String.valueOf(m_data.getUname()));
        	((TextView)m_view.findViewById(R.id.txtReviewAvg)).setText(String.valueOf(m_data.getPrice()));
        	((TextView)m_view.findViewById(R.id.txtReviewPhoneType)).setText(String.valueOf(m_data.getPhonetype()));
        	
	    	// Both branches set the image, so a recycled row never keeps the previous item's
	    	// picture.
	    	if(m_data.getThumb() != null)
			{
	    		((ImageView)m_view.findViewById(R.id.imgReplyProfileImg)).setImageBitmap(m_data.getThumb());
			}
			else
			{
				((ImageView)m_view.findViewById(R.id.imgReplyProfileImg)).setImageResource(R.drawable.profile_default_man);
			}
        }
	}
}
