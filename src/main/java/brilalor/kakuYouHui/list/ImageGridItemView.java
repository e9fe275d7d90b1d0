package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brilalor.kakuYouHui.R;

/**
 * The Class ImageGridItemView.
 */
public class ImageGridItemView extends LinearLayout {

	/** The WRAP. */
	private int WRAP = LinearLayout.LayoutParams.WRAP_CONTENT;
	
	/** The FILL. */
	private int FILL = LinearLayout.LayoutParams.FILL_PARENT;

	/** The m_context. */
	public Context mContext;
	
	/** The m_view. */
	private View m_view;
	
	/** The m_data. */
	public ReviewListFieldData m_data;

	/**
	 * Instantiates a new image grid item view.
	 * 
	 * @param context
	 *            the context
	 * @param item
	 *            the item
	 * @param width
	 *            the width
	 */
	public ImageGridItemView(Context context, ReviewListFieldData item,
			int width) {
		super(context);

		mContext = context;
		LayoutInflater factory = LayoutInflater.from(context);

		m_data = item;
		m_view = factory.inflate(R.layout.row_imagegrid_item, null);

		TextView txtTitle = (TextView) m_view.findViewById(R.id.txtTitle);
		ImageView imgThumb = (ImageView) m_view.findViewById(R.id.imgThumb);

		// The title is set even for the more-button cell.
		txtTitle.setText(m_data.getCname());
		if (m_data.isMoreBtn()) {
			imgThumb.setImageResource(R.drawable.add_btn);
			
		} else {
			// Without a bitmap the placeholder picture is shown, so recycled cells drop the
			// previous image.
			if (m_data.getThumb() != null) {
				imgThumb.setImageBitmap(m_data.getThumb());
			} else {
				imgThumb.setImageResource(R.drawable.list_bg_pic);
			}
		}

		// The height adds 30 pixels to the width to leave room for the title. For example, a width
		// of 100 gives a 100 by 130 cell. Both values are raw pixels.
		this.addView(m_view, new LayoutParams(width, width+30));
	}

	/**
	 * Sets the item.
	 * 
	 * @param item
	 *            the new item
	 */
	public void setItem(ReviewListFieldData item) {

		m_data = item;

		TextView txtTitle = (TextView) m_view.findViewById(R.id.txtTitle);
		ImageView imgThumb = (ImageView) m_view.findViewById(R.id.imgThumb);

		// The title is rebound before the image, as in the constructor, so recycled cells show
		// this item's name.
		txtTitle.setText(m_data.getCname());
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
