/*
 * Renders one stamp-list row from a StampListFieldData item. It inflates row_stamplist once, then
 * either shows its "more" layout or fills in the company, address, stamp count, distance,
 * thumbnail, type icon, hot badge, star rating and notice text. The constructor binds and attaches
 * the row, and setItem rebinds the same view to another item, which is how StampListAdapter reuses
 * rows. Both paths repeat the same binding steps, so a change to one must be mirrored in the
 * other.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;

public class StampListView extends LinearLayout {
	
	Context mContext;
	
	private View m_view;
	/**
	 * The item currently bound. It is replaced on every setItem call.
	 */
	public StampListFieldData m_data;
	
	public StampListView(Context context, StampListFieldData it ) { 
		super(context);
		
		mContext = context;
		LayoutInflater factory = LayoutInflater.from(context);
		m_data = it;
		m_view = factory.inflate(R.layout.row_stamplist,null);
		
		// A "more" row hides the content and returns before any field lookups. If the view is
		// reused through setItem for an ordinary item, the fields are filled then.
		if( m_data.isMoreBtn() ) {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.rowContentLayout).setVisibility(View.GONE);
		
			this.addView(m_view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			return;
		} else {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.rowContentLayout).setVisibility(View.VISIBLE);
		}
		
		TextView thumb_title = (TextView)m_view.findViewById(R.id.thumb_title);
		TextView thumb_address = (TextView)m_view.findViewById(R.id.thumb_address);
		TextView thumb_cpcnt = (TextView)m_view.findViewById(R.id.txtCnt);
		TextView thumb_cpdistance = (TextView)m_view.findViewById(R.id.txtDistance);
		TextView recent_review = (TextView)m_view.findViewById(R.id.recent_review);
		
		ImageView imgThumb = (ImageView)m_view.findViewById(R.id.imgThumb);		
        ImageView imgCpType = (ImageView)m_view.findViewById(R.id.imgCpnTypeIcon);     
        LinearLayout imgHot = (LinearLayout)m_view.findViewById(R.id.imgHot);     
		
		thumb_title.setText(m_data.getCompany());	

		// The type code packs two indexes in decimal: the hundreds pick the row of CPN_TYPE_IDLIST
		// and the remainder picks the column. For example, 203 gives type 2 and subType 3.
		int type = m_data.getCpType() / 100;
		int subType = m_data.getCpType() % 100;	
		thumb_address.setText(m_data.getAddress());
		// Concatenating with an empty string turns the count into text. Passing the int to setText
		// directly would look it up as a string resource ID instead.
		thumb_cpcnt.setText( "" + m_data.getStampCnt() );
		thumb_cpdistance.setText( m_data.getDistance() );       
        // Falling back to list_bg_pic also clears a bitmap left over from a previous item when the
        // row is reused.
        if( m_data.getThumb() == null ) {
        	imgThumb.setImageResource( R.drawable.list_bg_pic );
        } else {       
        	imgThumb.setImageBitmap( m_data.getThumb() );
        }
		
        // An index outside CPN_TYPE_IDLIST throws ArrayIndexOutOfBoundsException here, so
        // getCpType must map to an existing entry.
        imgCpType.setImageResource( GlobalState.CPN_TYPE_IDLIST[type][subType] );

		if( m_data.getStampHot() == 0 ) {
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
            // between hot and ordinary items.
            imgHot.setVisibility(INVISIBLE);
		} else {
			imgHot.setVisibility(VISIBLE);
		}
		
		RatingBar ratingBar = (RatingBar)m_view.findViewById(R.id.ratingBar);
		// The star value is passed as raw progress, so how it displays depends on the RatingBar's
		// maximum and step as set in the layout.
		ratingBar.setProgress(m_data.getStar());
		recent_review.setText(m_data.getNotiCont());
        
        this.addView(m_view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setItem(StampListFieldData data) {
    	m_data = data;
    	
    	// Both layouts get their visibility set on every call, because a reused view may last have
    	// shown the other kind of row.
    	if( m_data.isMoreBtn() ) {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.rowContentLayout).setVisibility(View.GONE);
			
			return;
		} else {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.rowContentLayout).setVisibility(View.VISIBLE);
		}
		
		TextView thumb_title = (TextView)m_view.findViewById(R.id.thumb_title);
		TextView thumb_address = (TextView)m_view.findViewById(R.id.thumb_address);
		TextView thumb_cpcnt = (TextView)m_view.findViewById(R.id.txtCnt);
		TextView thumb_cpdistance = (TextView)m_view.findViewById(R.id.txtDistance);
		TextView recent_review = (TextView)m_view.findViewById(R.id.recent_review);
		
		ImageView imgThumb = (ImageView)m_view.findViewById(R.id.imgThumb);		
        ImageView imgCpType = (ImageView)m_view.findViewById(R.id.imgCpnTypeIcon);     
        LinearLayout imgHot = (LinearLayout)m_view.findViewById(R.id.imgHot);     
		
		thumb_title.setText(m_data.getCompany());	

		int type = m_data.getCpType() / 100;
		int subType = m_data.getCpType() % 100;	
		thumb_address.setText(m_data.getAddress());
		thumb_cpcnt.setText( "" + m_data.getStampCnt() );
		thumb_cpdistance.setText( m_data.getDistance() );       
        if( m_data.getThumb() == null ) {
        	imgThumb.setImageResource( R.drawable.list_bg_pic );
        } else {       
        	imgThumb.setImageBitmap( m_data.getThumb() );
        }
		
        // The same table lookup as in the constructor, with the same requirement that both indexes
        // fall inside CPN_TYPE_IDLIST.
        imgCpType.setImageResource( GlobalState.CPN_TYPE_IDLIST[type][subType] );

		if( m_data.getStampHot() == 0 ) {
            imgHot.setVisibility(INVISIBLE);
		} else {
			imgHot.setVisibility(VISIBLE);
		}
		
		RatingBar ratingBar = (RatingBar)m_view.findViewById(R.id.ratingBar);
		ratingBar.setProgress(m_data.getStar());
		recent_review.setText(m_data.getNotiCont());
    }
}
