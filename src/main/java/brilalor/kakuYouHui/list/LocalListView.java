/*
 * Renders one local-list row by inflating row_cpfindlist and adding it as the single child of this
 * LinearLayout. A row flagged as a more button shows only rowMoreLayout; any other row shows
 * rowContentLayout filled from its LocalListFieldData. The constructor binds the first item and
 * setItem rebinds the same inflated views when the adapter recycles the row. setItem repeats the
 * constructor's binding steps, so a change to one path needs the same change in the other.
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

public class LocalListView extends LinearLayout {
	Context mContext;
	private View m_view;
	public LocalListFieldData m_data;

	/**
	 * Badge drawables indexed by saletype minus one, so saletype 1 maps to entry 0 and saletype 4
	 * to entry 3.
	 */
	int[] saletypeId = {
			R.drawable.discount_30,
			R.drawable.discount_50,
			R.drawable.discount_70,
			R.drawable.discount_free,
	};

	public LocalListView(Context context,LocalListFieldData it) { 

		super(context); 
		mContext = context;
		LayoutInflater factory = LayoutInflater.from(context);
        m_data = it; 
        // Inflating with a null root drops the layout's own root parameters, which is why addView
        // supplies full-width, wrap-height parameters.
        m_view = factory.inflate(R.layout.row_cpfindlist, null);

		// In the more-button branch no content field is filled; if setItem later binds a content
		// item to this view, it fills them then.
		if(m_data.isMoreBtn()){
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.rowContentLayout).setVisibility(View.GONE);

			addView(m_view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}else {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.rowContentLayout).setVisibility(View.VISIBLE);

			TextView thumb_title = (TextView) m_view.findViewById(R.id.thumb_title);
			TextView thumb_address = (TextView) m_view.findViewById(R.id.thumb_address);
			TextView thumb_cpdistance = (TextView) m_view.findViewById(R.id.txtDistance);
			ImageView imgThumb = (ImageView) m_view.findViewById(R.id.imgThumb);
			ImageView imgCpType = (ImageView) m_view.findViewById(R.id.imgCpnTypeIcon);
			LinearLayout imgHot = (LinearLayout) m_view.findViewById(R.id.imgHot);

			RatingBar ratingBar = (RatingBar) m_view.findViewById(R.id.ratingBar);
			TextView thumb_content = (TextView) m_view.findViewById(R.id.txtAvgPrice);
			TextView txtNoticont = (TextView) m_view.findViewById(R.id.recent_review);

			txtNoticont.setText(m_data.getNoticont());
			ratingBar.setProgress(m_data.getStar());
			thumb_content.setText(m_data.getAvgconprice());

			thumb_title.setText(m_data.getCompany());
			// Splits the packed type code into a table row and column; for type 105 this gives
			// type 1 and subType 5. Both must be in range for CPN_TYPE_IDLIST or the lookup below
			// throws.
			int type = m_data.getType() / 100;
			int subType = m_data.getType() % 100;

			thumb_address.setText(m_data.getAddress());
			thumb_cpdistance.setText(m_data.getDistance());

			if (m_data.getThumb() == null) {
				imgThumb.setImageResource(R.drawable.list_bg_pic);
			} else {
				imgThumb.setImageBitmap(m_data.getThumb());
			}

			imgCpType.setImageResource(GlobalState.CPN_TYPE_IDLIST[type][subType]);

			// 할인 유형 배지
			if ((m_data.getSaletype() > 0) && (m_data.getSaletype() <= saletypeId.length)) {
				imgHot.setBackgroundResource(saletypeId[m_data.getSaletype() - 1]);
				imgHot.setVisibility(View.VISIBLE);
			} else {
				// Outside 1 to saletypeId.length the badge is made INVISIBLE rather than GONE, so
				// it still takes its space in the row.
				imgHot.setVisibility(View.INVISIBLE);
			}

			// equals is called on the stored price, so it must not be null; the default empty
			// string hides the price and both labels.
			if (m_data.getAvgconprice().equals("")) {
				thumb_content.setVisibility(View.GONE);
				m_view.findViewById(R.id.labelAvg1).setVisibility(View.GONE);
				m_view.findViewById(R.id.labelAvg2).setVisibility(View.GONE);
			} else {
				thumb_content.setVisibility(View.VISIBLE);
				m_view.findViewById(R.id.labelAvg1).setVisibility(View.VISIBLE);
				m_view.findViewById(R.id.labelAvg2).setVisibility(View.VISIBLE);
			}

			addView(m_view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Rebinds a recycled row. The two layouts are looked up from this view and the fields from
	 * m_view, which is its child, so both searches find the same inflated views.
	 */
	public void setItem(LocalListFieldData it) {
		m_data = it;
		if(m_data.isMoreBtn()){
			// Only the layouts are switched here; content fields keep whatever the previous item
			// left, hidden while rowContentLayout is GONE.
			findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.rowContentLayout).setVisibility(View.GONE);
		}else {
			findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			findViewById(R.id.rowContentLayout).setVisibility(View.VISIBLE);

			TextView thumb_title = (TextView) m_view.findViewById(R.id.thumb_title);
			TextView thumb_address = (TextView) m_view.findViewById(R.id.thumb_address);
			TextView thumb_cpdistance = (TextView) m_view.findViewById(R.id.txtDistance);
			ImageView imgThumb = (ImageView) m_view.findViewById(R.id.imgThumb);
			ImageView imgCpType = (ImageView) m_view.findViewById(R.id.imgCpnTypeIcon);
			LinearLayout imgHot = (LinearLayout) m_view.findViewById(R.id.imgHot);

			RatingBar ratingBar = (RatingBar) m_view.findViewById(R.id.ratingBar);
			TextView thumb_content = (TextView) m_view.findViewById(R.id.txtAvgPrice);
			TextView txtNoticont = (TextView) m_view.findViewById(R.id.recent_review);

			txtNoticont.setText(m_data.getNoticont());
			ratingBar.setProgress(m_data.getStar());
			thumb_content.setText(m_data.getAvgconprice());

			thumb_title.setText(m_data.getCompany());
			int type = m_data.getType() / 100;
			int subType = m_data.getType() % 100;

			thumb_address.setText(m_data.getAddress());
			thumb_cpdistance.setText(m_data.getDistance());

			// Resetting to the placeholder on null keeps a recycled row from showing the previous
			// item's picture.
			if (m_data.getThumb() == null) {
				imgThumb.setImageResource(R.drawable.list_bg_pic);
			} else {
				imgThumb.setImageBitmap(m_data.getThumb());
			}

			imgCpType.setImageResource(GlobalState.CPN_TYPE_IDLIST[type][subType]);

			// 할인 유형 배지
			if ((m_data.getSaletype() > 0) && (m_data.getSaletype() <= saletypeId.length)) {
				imgHot.setBackgroundResource(saletypeId[m_data.getSaletype() - 1]);
				imgHot.setVisibility(View.VISIBLE);
			} else {
				// Hiding the badge here clears one left visible by the previous item bound to this
				// view.
				imgHot.setVisibility(View.INVISIBLE);
			}

			// Visibility is set in both branches so a recycled row never keeps the previous item's
			// price state.
			if (m_data.getAvgconprice().equals("")) {
				thumb_content.setVisibility(View.GONE);
				m_view.findViewById(R.id.labelAvg1).setVisibility(View.GONE);
				m_view.findViewById(R.id.labelAvg2).setVisibility(View.GONE);
			} else {
				thumb_content.setVisibility(View.VISIBLE);
				m_view.findViewById(R.id.labelAvg1).setVisibility(View.VISIBLE);
				m_view.findViewById(R.id.labelAvg2).setVisibility(View.VISIBLE);
			}
		}
	}
}
