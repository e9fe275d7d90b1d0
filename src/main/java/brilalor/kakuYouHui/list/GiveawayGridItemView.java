/*
 * Builds one square cell of a giveaway image grid by inflating the grid-item layout and filling
 * its image from a GiveawayListFieldData. The constructor inflates the layout once and sizes the
 * cell. When an adapter recycles the cell, setItem rebinds the same views. Both paths apply one
 * image rule: the add button for a more-button item, otherwise the item's thumbnail, otherwise a
 * placeholder picture.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brilalor.kakuYouHui.R;

public class GiveawayGridItemView extends LinearLayout {

	private int WRAP = LinearLayout.LayoutParams.WRAP_CONTENT;
	private int FILL = LinearLayout.LayoutParams.FILL_PARENT;

	public Context mContext;
	private View m_view;
	public GiveawayListFieldData m_data;

	public GiveawayGridItemView(Context context, GiveawayListFieldData item,
			int width) {
		super(context);

		mContext = context;
		LayoutInflater factory = LayoutInflater.from(context);

		m_data = item;
		// It is inflated with no parent, so the layout's own root size is dropped and the params
		// passed to addView below decide the size.
		m_view = factory.inflate(R.layout.row_imagegrid_item, null);

		TextView txtTitle = (TextView) m_view.findViewById(R.id.txtTitle);
		ImageView imgThumb = (ImageView) m_view.findViewById(R.id.imgThumb);

		// The layout's title view stays hidden, so a giveaway cell shows only its image.
		txtTitle.setVisibility(View.GONE);
		
		if (m_data.isMoreBtn()) {
			imgThumb.setImageResource(R.drawable.add_btn);
			
		} else {
			if (m_data.getThumb() != null) {
				imgThumb.setImageBitmap(m_data.getThumb());
			} else {
				imgThumb.setImageResource(R.drawable.list_bg_pic);
			}
		}

		// The same width is used for both dimensions, so a width of 120 gives a 120 by 120 cell.
		this.addView(m_view, new LayoutParams(width, width));
	}

	/**
	 * Reuses the m_view built by the constructor and resets the image for every item, so no bitmap
	 * from the previous item stays on screen.
	 */
	public void setItem(GiveawayListFieldData item) {

		m_data = item;

		TextView txtTitle = (TextView) m_view.findViewById(R.id.txtTitle);
		ImageView imgThumb = (ImageView) m_view.findViewById(R.id.imgThumb);

		txtTitle.setVisibility(View.GONE);
		if (m_data.isMoreBtn()) {
			imgThumb.setImageResource(R.drawable.add_btn);
		} else {
			if (m_data.getThumb() != null) {
				imgThumb.setImageBitmap(m_data.getThumb());
			} else {
				imgThumb.setImageResource(R.drawable.list_bg_pic);
			}
		}

	}

}
