/*
 * Renders one row of a friend search from row_findfriend. A row is either a "more" entry or a
 * person entry with a thumbnail, id, stamp count, distance, memo and an add button. The
 * constructor inflates the layout once and attaches it. setItem switches the same inflated tree
 * between the two modes for recycled rows. Taps on a person's add button are handed to the hosting
 * context, which receives the person's uno in the button's tag.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brilalor.kakuYouHui.R;

public class FindFriendListView extends LinearLayout {
	Context mContext;
	public FindFriendListFieldData m_data;

	private View m_view;
	private int WRAP = LayoutParams.WRAP_CONTENT;
	private int FILL = LayoutParams.FILL_PARENT;

	public FindFriendListView(Context context, FindFriendListFieldData item) {
		super(context);

		mContext = context;

		final LayoutInflater factory = LayoutInflater.from(context);
		m_data = item;
		m_view = factory.inflate(R.layout.row_findfriend, null);

		// A more row shows only rowMoreLayout and binds no person fields. It is attached at
		// wrap-content width, whereas person rows fill the width.
		if (m_data.isMoreBtn()) {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.thumbRelativeLayout).setVisibility(
					View.GONE);
			addView(m_view, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		} else {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.thumbRelativeLayout).setVisibility(View.VISIBLE);

			ImageView imgThumb = (ImageView) m_view.findViewById(R.id.imgThumb);
			TextView txtId = (TextView) m_view.findViewById(R.id.txtId);
			TextView txtStampCnt = (TextView) m_view.findViewById(R.id.txtStampCnt);
			TextView txtDistance = (TextView) m_view.findViewById(R.id.txtDistance);
			TextView txtMemo = (TextView) m_view.findViewById(R.id.txtMemo);

			txtId.setText(m_data.getUid());
			txtStampCnt.setText(m_data.getStampcnt());
			txtDistance.setText(m_data.getDistance());
			txtMemo.setText(m_data.getMemo());

			// A missing bitmap falls back to the default profile drawable.
			if (m_data.getImgBitmap() == null) {
				imgThumb.setImageResource(R.drawable.profile_default_man);
			} else {
				imgThumb.setImageBitmap(m_data.getImgBitmap());
			}
			
			TextView btnAdd = (TextView) m_view.findViewById(R.id.btnAddItem);
			// For an already-added person the label changes and an empty listener is installed. On
			// a recycled row this replaces the context listener set while the row showed someone
			// not yet added, so the tap no longer reaches the context.
			if (m_data.isIsadded() == true) {
				btnAdd.setText(R.string.strAlreadyContact);
				btnAdd.setBackgroundColor(Color.TRANSPARENT);
				btnAdd.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});
			} else {
				btnAdd.setText(R.string.strAddFriendItem);
				btnAdd.setBackgroundResource(R.drawable.btn_white100);
				// The uno in the tag is how the shared click handler tells which person's button
				// was tapped.
				m_view.findViewById(R.id.btnAddItem).setTag(m_data.getUno());
				// OnClickListener here is View.OnClickListener, so the context given to the
				// constructor must implement it or this cast throws ClassCastException.
				m_view.findViewById(R.id.btnAddItem).setOnClickListener((OnClickListener) mContext);
			}

			addView(m_view, new LinearLayout.LayoutParams(FILL, WRAP));
		}
	}

	/**
	 * Unlike the constructor, this only toggles visibility and rebinds fields, because the view is
	 * already attached. In more mode it leaves the layout params as they are.
	 */
	public void setItem(FindFriendListFieldData item) {
		m_data = item;
		if (m_data.isMoreBtn()) {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.thumbRelativeLayout).setVisibility(
					View.GONE);
		} else {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.thumbRelativeLayout).setVisibility(View.VISIBLE);
			// Resets the row to full width, since a row first built as a more row was attached at
			// wrap-content width.
			m_view.setLayoutParams(new LinearLayout.LayoutParams(FILL, WRAP));

			ImageView imgThumb = (ImageView) m_view.findViewById(R.id.imgThumb);
			TextView txtId = (TextView) m_view.findViewById(R.id.txtId);
			TextView txtStampCnt = (TextView) m_view.findViewById(R.id.txtStampCnt);
			TextView txtDistance = (TextView) m_view.findViewById(R.id.txtDistance);
			TextView txtMemo = (TextView) m_view.findViewById(R.id.txtMemo);

			txtId.setText(m_data.getUid());
			txtStampCnt.setText(m_data.getStampcnt());
			txtDistance.setText(m_data.getDistance());
			txtMemo.setText(m_data.getMemo());

			if (m_data.getImgBitmap() == null) {
				imgThumb.setImageResource(R.drawable.profile_default_man);
			} else {
				imgThumb.setImageBitmap(m_data.getImgBitmap());
			}
			
			TextView btnAdd = (TextView) m_view.findViewById(R.id.btnAddItem);
			// Both branches reassign the button's listener, so no handler from the previous item
			// survives a rebind.
			if (m_data.isIsadded() == true) {
				btnAdd.setText(R.string.strAlreadyContact);
				btnAdd.setBackgroundColor(Color.TRANSPARENT);
				btnAdd.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});
			} else {
				btnAdd.setText(R.string.strAddFriendItem);
				btnAdd.setBackgroundResource(R.drawable.btn_white100);
				m_view.findViewById(R.id.btnAddItem).setTag(m_data.getUno());
				m_view.findViewById(R.id.btnAddItem).setOnClickListener((OnClickListener) mContext);
			}
		}
	}
}
