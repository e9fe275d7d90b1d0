/*
 * Renders one nearby-company row from a layout that holds a 'more' section and a content section,
 * and shows one of them according to isMoreBtn. The constructor inflates the layout and adds it
 * once at full width. setItem rebinds a recycled row in place by flipping the sections and
 * rewriting the content fields. Both paths split the packed company type into a row and a column,
 * then use them to look up the category label and icon in the GlobalState tables.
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

public class ReviewLocaleListView extends LinearLayout {
	Context mContext;
	public ReviewLocaleListFieldData m_data;
	private View m_view;

	public ReviewLocaleListView(Context context, ReviewLocaleListFieldData item) {
		super(context);

		mContext = context;
		LayoutInflater factory = LayoutInflater.from(context);
		m_data = item;
		
		m_view = factory.inflate(R.layout.row_reviewlocale, null);
		
		// The 'more' row only toggles visibility; its content fields stay unfilled.
		if(m_data.isMoreBtn()) {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.rowContentLayout).setVisibility(View.GONE);
			addView(m_view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		} else { 			
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.rowContentLayout).setVisibility(View.VISIBLE);
			
			TextView txtCompanyName = (TextView) m_view.findViewById(R.id.txtCompanyName);
			TextView txtAddress = (TextView) m_view.findViewById(R.id.txtAddress);
			TextView txtReviewCnt = (TextView) m_view.findViewById(R.id.txtReviewCnt);
			TextView txtDistance = (TextView) m_view.findViewById(R.id.txtDistance);
			ImageView imgType = (ImageView) m_view.findViewById(R.id.imgType);
			ImageView imgThumb = (ImageView) m_view.findViewById(R.id.imgThumb);
			RatingBar ratingBar = (RatingBar) m_view.findViewById(R.id.ratingBar);			
					
			ratingBar.setRating(m_data.getStar());
			txtCompanyName.setText(m_data.getCompanyname());
			// The count is followed by the string_ge resource and the distance by "km": distance
			// "1.5" is shown as 1.5km.
			txtReviewCnt.setText(m_data.getReviewcnt() + getResources().getString(R.string.string_ge));
			txtDistance.setText(m_data.getDistance() + "km");
			// cptype 1203 gives type 12 and subType 3; both index CPN_TYPE_STRLIST and
			// CPN_TYPE_IDLIST, and out-of-range values throw ArrayIndexOutOfBoundsException.
			int type = m_data.getCptype() / 100;
			int subType = m_data.getCptype() % 100;
			// 쇼핑/대형마트|서울 강남구...
			txtAddress.setText(getResources().getString(GlobalState.CPN_TYPE_STRLIST[type][subType]) + "|" + m_data.getAddress());
			
			// 카테고리 변경
			imgType.setImageResource(GlobalState.CPN_TYPE_IDLIST[type][subType]);
				
			if(m_data.getThumb() != null) {
				// 썸네일 변경
				imgThumb.setImageBitmap(m_data.getThumb());
			} else {
				// The fallback is set as the background, not as the image.
				imgThumb.setBackgroundResource(R.drawable.list_bg_pic);
			}

			// MATCH_PARENT width makes the row span the list.
			addView(m_view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}// else end		
	}

	public void setItem(ReviewLocaleListFieldData item) {
		m_data = item;
		if(m_data.isMoreBtn()) {
			// findViewById here searches the child m_view, so it reaches the same sections the
			// constructor toggled.
			findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.rowContentLayout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			findViewById(R.id.rowContentLayout).setVisibility(View.VISIBLE);
			
			TextView txtCompanyName = (TextView) m_view.findViewById(R.id.txtCompanyName);
			TextView txtAddress = (TextView) m_view.findViewById(R.id.txtAddress);
			TextView txtReviewCnt = (TextView) m_view.findViewById(R.id.txtReviewCnt);
			TextView txtDistance = (TextView) m_view.findViewById(R.id.txtDistance);
			ImageView imgType = (ImageView) m_view.findViewById(R.id.imgType);
			ImageView imgThumb = (ImageView) m_view.findViewById(R.id.imgThumb);
			RatingBar ratingBar = (RatingBar) m_view.findViewById(R.id.ratingBar);			
					
			ratingBar.setRating(m_data.getStar());
			txtCompanyName.setText(m_data.getCompanyname());
			txtReviewCnt.setText(m_data.getReviewcnt() + getResources().getString(R.string.string_ge));
			txtDistance.setText(m_data.getDistance() + "km");
			int type = m_data.getCptype() / 100;
			int subType = m_data.getCptype() % 100;
			// 쇼핑/대형마트|서울 강남구...
			txtAddress.setText(getResources().getString(GlobalState.CPN_TYPE_STRLIST[type][subType]) + "|" + m_data.getAddress());
			
			// 카테고리 변경
			imgType.setImageResource(GlobalState.CPN_TYPE_IDLIST[type][subType]);
				
			if(m_data.getThumb() != null) {
				// 썸네일 변경
				imgThumb.setImageBitmap(m_data.getThumb());
			} else {
				// The previous item's bitmap is cleared first; otherwise a recycled row would
				// still draw it over the fallback background.
				imgThumb.setImageBitmap(null);
				imgThumb.setBackgroundResource(R.drawable.list_bg_pic);
			}		
		}
	}
}
