/*
 * Renders one review row from a single inflated layout that holds three alternative sections:
 * recommendation header, 'more' row and review content. Only one section is shown, chosen first by
 * comidx == -1, then by isMoreBtn, and otherwise as a normal review. The constructor inflates the
 * layout, fills the chosen section and adds the layout as the only child. setItem rebinds a
 * recycled instance by repeating the same choice and updates on that existing layout, without
 * inflating or adding again.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;

public class ReviewListView extends LinearLayout {
	Context mContext;
	public ReviewListFieldData m_data;
	/**
	 * The inflated row layout; every field lookup goes through it, and it is added as a child only
	 * in the constructor.
	 */
	private View m_view;

	public ReviewListView(Context context, ReviewListFieldData item, boolean isMan) {
		super(context);

		mContext = context;
		LayoutInflater factory = LayoutInflater.from(context);
		m_data = item;
		
		// Inflated with a null parent, so the layout's root params are ignored; the addView calls
		// below supply the params instead.
		m_view = factory.inflate(R.layout.row_reviewrecent, null);
		
		if(m_data.getComidx() == -1) { // 이 아이템이 추천 지역 리뷰 리스트에 관한 아이템
			m_view.findViewById(R.id.rowRecommLayout).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.rowContentLayout).setVisibility(View.GONE);
			
			TextView txtTitle = (TextView) m_view.findViewById(R.id.txtRecommTitle);
			// The title is the author name in single quotes followed by the strRecommComment
			// string, so uname X gives 'X' and then that text.
			txtTitle.setText("'" + m_data.getUname() + "'" + mContext.getResources().getString(R.string.strRecommComment));
					
			TextView txtRecommCnt = (TextView) m_view.findViewById(R.id.txtRecommCnt);
			// A count of zero or less is hidden with INVISIBLE, which keeps its space so the title
			// does not shift.
			if(m_data.getGoodcnt() > 0) {
				txtRecommCnt.setText(String.valueOf(m_data.getGoodcnt()));
				txtRecommCnt.setVisibility(View.VISIBLE);
			} else {
				txtRecommCnt.setVisibility(View.INVISIBLE);
			}
			
			// Each branch adds the inflated layout itself, so one addView runs per constructed
			// row.
			addView(m_view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		} else if(m_data.isMoreBtn()) { // 아이템이 '더 보기' 항목인지 판단
			m_view.findViewById(R.id.rowRecommLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.rowContentLayout).setVisibility(View.GONE);
			addView(m_view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		} else { // 리뷰 하나를 보여줄 레이아웃 
			m_view.findViewById(R.id.rowRecommLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.rowContentLayout).setVisibility(View.VISIBLE);
			
			TextView txtTitle = (TextView) m_view.findViewById(R.id.txtTitle);
			TextView txtWriter = (TextView) m_view.findViewById(R.id.txtWriter);
			TextView txtTime = (TextView) m_view.findViewById(R.id.txtTime);
			ImageView imgReviewCate = (ImageView) m_view.findViewById(R.id.iconReview);
			ImageView imgType = (ImageView) m_view.findViewById(R.id.iconType);
			TextView txtCompanyName = (TextView) m_view.findViewById(R.id.txtCompanyName);
			ImageView imgThumb = (ImageView) m_view.findViewById(R.id.imgThumb);
			
			txtTitle.setText(m_data.getComtitle());
			txtWriter.setText(m_data.getUname());
			txtTime.setText(m_data.getRegdate());
			txtCompanyName.setText(m_data.getCname());
					
			
			// Type 2 overwrites the company name just set above with "" and removes the category
			// icon with GONE.
			if(m_data.getType() == 0) {
				imgReviewCate.setBackgroundResource(R.drawable.icon_review);
				txtCompanyName.setVisibility(View.VISIBLE);
				imgType.setVisibility(View.VISIBLE);
			} else if(m_data.getType() == 1) {
				imgReviewCate.setBackgroundResource(R.drawable.icon_question);
				txtCompanyName.setVisibility(View.VISIBLE);
				imgType.setVisibility(View.VISIBLE);
			} else if(m_data.getType() == 2) {
				imgReviewCate.setBackgroundResource(R.drawable.icon_chatter);
				txtCompanyName.setVisibility(View.VISIBLE);
				txtCompanyName.setText("");
				imgType.setVisibility(View.GONE);
			}
					
			// 카테고리 변경
			int type = m_data.getCtype() / 100;
			// ctype 305 gives type 3 and subType 5; both must be valid indices into
			// CPN_TYPE_IDLIST, or the lookup throws ArrayIndexOutOfBoundsException. The icon is
			// set even for type 2, where it is hidden.
			int subType = m_data.getCtype() % 100;		
			imgType.setImageResource(GlobalState.CPN_TYPE_IDLIST[type][subType]);
				
			// Without a bitmap, isMan picks the fallback: profile_default_man when true,
			// list_bg_pic otherwise.
			if(m_data.getThumb() != null) {
				// 썸네일 변경
				imgThumb.setImageBitmap(m_data.getThumb());
			} else {
				if(isMan) {
					imgThumb.setImageResource(R.drawable.profile_default_man);
				} else {
					imgThumb.setImageResource(R.drawable.list_bg_pic);
				}
			}

			// WRAP_CONTENT in both directions, so the row takes its width from the layout's
			// content.
			addView(m_view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}// else end		
	}
	
	/**
	 * 
	 * @param item - 리뷰 아이템
	 * @param isMan - 프로필 이미지가 설정되어있지않을경우의 디폴트 이미지 결정을 위해사용 
	 */
	public void setItem(ReviewListFieldData item, boolean isMan) {
		// Only the data reference changes here; the section choice and field updates below repeat
		// the constructor's logic in the same order.
		m_data = item;
		// Each branch sets the visibility of all three sections, because a recycled row may have
		// shown a different section for its previous item.
		if(m_data.getComidx() == -1) {
			m_view.findViewById(R.id.rowRecommLayout).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.rowContentLayout).setVisibility(View.GONE);
			
			TextView txtTitle = (TextView) m_view.findViewById(R.id.txtRecommTitle);
			txtTitle.setText("'" + m_data.getUname() + "'" + mContext.getResources().getString(R.string.strRecommComment));
					
			TextView txtRecommCnt = (TextView) m_view.findViewById(R.id.txtRecommCnt);
			if(m_data.getGoodcnt() > 0) {
				txtRecommCnt.setText(String.valueOf(m_data.getGoodcnt()));
				txtRecommCnt.setVisibility(View.VISIBLE);
			} else {
				txtRecommCnt.setVisibility(View.INVISIBLE);
			}
		} else if(m_data.isMoreBtn()) {
			m_view.findViewById(R.id.rowRecommLayout).setVisibility(View.GONE);
			// findViewById on this LinearLayout searches its child m_view, so it finds the same
			// views as m_view.findViewById.
			findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.rowContentLayout).setVisibility(View.GONE);
		} else {
			m_view.findViewById(R.id.rowRecommLayout).setVisibility(View.GONE);
			findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			findViewById(R.id.rowContentLayout).setVisibility(View.VISIBLE);
			
			TextView txtTitle = (TextView) m_view.findViewById(R.id.txtTitle);
			TextView txtWriter = (TextView) m_view.findViewById(R.id.txtWriter);
			TextView txtTime = (TextView) m_view.findViewById(R.id.txtTime);
			ImageView imgReviewCate = (ImageView) m_view.findViewById(R.id.iconReview);
			ImageView imgType = (ImageView) m_view.findViewById(R.id.iconType);
			TextView txtCompanyName = (TextView) m_view.findViewById(R.id.txtCompanyName);
			ImageView imgThumb = (ImageView) m_view.findViewById(R.id.imgThumb);
			
			txtTitle.setText(m_data.getComtitle());
			txtWriter.setText(m_data.getUname());
			txtTime.setText(m_data.getRegdate());
			txtCompanyName.setText(m_data.getCname());
					
			
			if(m_data.getType() == 0) {
				imgReviewCate.setBackgroundResource(R.drawable.icon_review);
				txtCompanyName.setVisibility(View.VISIBLE);
				imgType.setVisibility(View.VISIBLE);
			} else if(m_data.getType() == 1) {
				imgReviewCate.setBackgroundResource(R.drawable.icon_question);
				txtCompanyName.setVisibility(View.VISIBLE);
				imgType.setVisibility(View.VISIBLE);
			} else if(m_data.getType() == 2) {
				imgReviewCate.setBackgroundResource(R.drawable.icon_chatter);
				txtCompanyName.setVisibility(View.VISIBLE);
				txtCompanyName.setText("");
				imgType.setVisibility(View.GONE);
			}
					
			// 카테고리 변경
			int type = m_data.getCtype() / 100;
			int subType = m_data.getCtype() % 100;		
			imgType.setImageResource(GlobalState.CPN_TYPE_IDLIST[type][subType]);
				
			// Setting the bitmap or the resource replaces the image the recycled row showed for
			// its previous item.
			if(m_data.getThumb() != null) {
				// 썸네일 변경
				imgThumb.setImageBitmap(m_data.getThumb());
			} else {
				if(isMan) {
					imgThumb.setImageResource(R.drawable.profile_default_man);
				} else {
					imgThumb.setImageResource(R.drawable.list_bg_pic);
				}
			}
				
		}// else end
	}
}
