/*
 * Renders one row of a giveaway list, either as a more-button row or as a content row. A content
 * row shows the title, required stamps, price, delivery mode, thumbnail and days left, all taken
 * from a GiveawayListFieldData. The constructor inflates the row layout once and adds it to this
 * LinearLayout. When an adapter recycles the row, setItem rebinds the same inflated views. Both
 * paths set the visibility of rowMoreLayout and rowContentLayout so that exactly one of them
 * shows. This matters because a recycled view may still carry the other state from its previous
 * item.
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

public class GiveawayListView extends LinearLayout {

	Context mContext;
	private View m_view;
	public GiveawayListFieldData m_data;

	public GiveawayListView(Context context, GiveawayListFieldData item) {
		super(context);

		mContext = context;
		LayoutInflater factory = LayoutInflater.from(context);

		m_data = item;
		// It is inflated with no parent, so the size comes from the LayoutParams passed to addView
		// in either branch.
		m_view = factory.inflate(R.layout.row_giveawaylist, null);

		// A more-button row leaves the content views unfilled; if this view is later reused for a
		// content item, setItem fills them.
		if (m_data.isMoreBtn()) {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.rowContentLayout).setVisibility(View.GONE);

			this.addView(m_view, new LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		} else {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.rowContentLayout).setVisibility(View.VISIBLE);

			TextView thumb_title = (TextView) m_view
					.findViewById(R.id.thumb_title);
			TextView thumb_realprice = (TextView) m_view
					.findViewById(R.id.thumb_realprice);
			TextView thumb_mode = (TextView) m_view
					.findViewById(R.id.thumb_mode);
			TextView thumb_reqstamp = (TextView) m_view
					.findViewById(R.id.thumb_reqstamp);
			ImageView imgThumb = (ImageView) m_view
					.findViewById(R.id.imgThumb);

			RelativeLayout imgleftdays = (RelativeLayout) m_view.findViewById(R.id.imgLeftDays);
			TextView txtleftdays = (TextView) m_view.findViewById(R.id.txtLeftDays);
			
			thumb_title.setText(m_data.getGiveawayName());
			// Example: with reqstamp 5 the text is the stamp label, a space, then 5 followed
			// directly by the unit label with no space.
			thumb_reqstamp.setText(getResources().getString(R.string.string_stamp) + " " + m_data.getReqStamp() +getResources().getString(R.string.string_ge));
			thumb_realprice.setText(m_data.getRealPrice());
			if(m_data.getMode() == 0){
				thumb_mode.setText(getResources().getString(R.string.string_giveawaymodeshop));
			}else{
				thumb_mode.setText(getResources().getString(R.string.string_giveawaymodetransport));
			}
			
			// The null check chooses between the placeholder and the item's own bitmap, so an item
			// without a decoded thumbnail still shows an image.
			if (m_data.getThumb() == null) {
				imgThumb.setImageResource(R.drawable.list_bg_pic);
			} else {
				imgThumb.setImageBitmap(m_data.getThumb());
			}

			// The same background drawable is set for every item, whatever the days-left text
			// says.
			imgleftdays.setBackgroundResource(R.drawable.bg_expdata_n);
			txtleftdays.setText(m_data.getLeftDays());
			
			this.addView(m_view, new LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Unlike the constructor, this method does not add m_view again, because m_view is already a
	 * child of this row.
	 */
	public void setItem(GiveawayListFieldData item) {

		m_data = item;

		// Both layouts' visibility is reset on every call because the recycled row may have shown
		// the other state before.
		if (m_data.isMoreBtn()) {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.rowContentLayout).setVisibility(View.GONE);
		} else {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.rowContentLayout).setVisibility(View.VISIBLE);

			TextView thumb_title = (TextView) m_view
					.findViewById(R.id.thumb_title);
			TextView thumb_realprice = (TextView) m_view
					.findViewById(R.id.thumb_realprice);
			TextView thumb_mode = (TextView) m_view
					.findViewById(R.id.thumb_mode);
			TextView thumb_reqstamp = (TextView) m_view
					.findViewById(R.id.thumb_reqstamp);
			ImageView imgThumb = (ImageView) m_view
					.findViewById(R.id.imgThumb);

			RelativeLayout imgleftdays = (RelativeLayout) m_view.findViewById(R.id.imgLeftDays);
			TextView txtleftdays = (TextView) m_view.findViewById(R.id.txtLeftDays);
			
			thumb_title.setText(m_data.getGiveawayName());
			thumb_reqstamp.setText(getResources().getString(R.string.string_stamp) + " " + m_data.getReqStamp() +getResources().getString(R.string.string_ge));
			thumb_realprice.setText(m_data.getRealPrice());
			if(m_data.getMode() == 0){
				thumb_mode.setText(getResources().getString(R.string.string_giveawaymodeshop));
			}else{
				thumb_mode.setText(getResources().getString(R.string.string_giveawaymodetransport));
			}
			
			// The placeholder must be set explicitly when the thumbnail is null, or the previous
			// item's bitmap would stay visible on the reused row.
			if (m_data.getThumb() == null) {
				imgThumb.setImageResource(R.drawable.list_bg_pic);
			} else {
				imgThumb.setImageBitmap(m_data.getThumb());
			}

			imgleftdays.setBackgroundResource(R.drawable.bg_expdata_n);
			// Days-left text is overwritten for every content item, so a stale value from the
			// previous item cannot remain.
			txtleftdays.setText(m_data.getLeftDays());			
		}
	}

}
