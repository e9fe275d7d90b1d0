/*
 * Renders one row of a friend list, either as a more-button row or as a friend entry. A friend
 * entry shows the id, stamp count and memo, an icon for sex, a profile picture and a send or
 * receive button image chosen by isRecv. The constructor inflates the row layout and adds it with
 * a size that depends on the row kind. On a recycled row, setItem rebinds the same views and
 * replaces m_view's layout params instead of adding it again. Visibility of rowMoreLayout and
 * thumbRelativeLayout is set on every bind so that exactly one of them shows.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brilalor.kakuYouHui.R;

public class KakaokFriendListView extends LinearLayout {

	private int WRAP = LinearLayout.LayoutParams.WRAP_CONTENT;
	private int FILL = LinearLayout.LayoutParams.FILL_PARENT;

	Context mContext;
	private View m_view;
	public KakaokFriendListFieldData m_data;

	public KakaokFriendListView(Context context, KakaokFriendListFieldData item, boolean isRecv) {
		super(context);

		mContext = context;
		LayoutInflater factory = LayoutInflater.from(context);

		m_data = item;
		// It is inflated with no parent, so the LayoutParams chosen below decide the row's size.
		m_view = factory.inflate(R.layout.row_kakaokfriend, null);

		// A more-button row is added wrap-sized both ways, while a friend entry below fills the
		// parent's width.
		if (m_data.isMoreBtn()) {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.thumbRelativeLayout).setVisibility(
					View.GONE);
			this.addView(m_view, new LayoutParams(WRAP, WRAP));
		} else {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.thumbRelativeLayout).setVisibility(
					View.VISIBLE);

			ImageView imgThumb = (ImageView) m_view.findViewById(R.id.imgThumb);
			TextView txtId = (TextView) m_view.findViewById(R.id.txtId);
			TextView txtStampCnt = (TextView) m_view.findViewById(R.id.txtCnt);
			TextView txtMemo = (TextView) m_view.findViewById(R.id.txtMemo);

			txtId.setText(m_data.getUid());
			// Example: with a stamp count of 3 the text is 3 followed directly by the unit label.
			txtStampCnt.setText(m_data.getStampcnt() + getResources().getString(R.string.string_ge));
			txtMemo.setText(m_data.getMemo());

			ImageView imgSex = (ImageView) m_view.findViewById(R.id.imgSex);

			// Only 0 selects the female icon; any other value, including unexpected ones, shows
			// the male icon.
			if (m_data.getSex() == 0) {
				// 여자
				imgSex.setImageResource(R.drawable.contact_female);
			} else {
				// 남자
				imgSex.setImageResource(R.drawable.contact_male);
			}

			// With no bitmap the row falls back to the default profile drawable rather than
			// leaving the image empty.
			if (m_data.getImgBitmap() == null) {
				imgThumb.setImageResource(R.drawable.profile_default_man);
			} else {
				imgThumb.setImageBitmap(m_data.getImgBitmap());
			}

			ImageView imgKakaok = (ImageView) m_view.findViewById(R.id.imgKakaok);
			// isRecv comes from the adapter on each bind and is not stored, so the button image
			// always matches the adapter's current mode.
			if(isRecv) imgKakaok.setImageResource(R.drawable.kakupon_receive_btn);
			else imgKakaok.setImageResource(R.drawable.kakupon_send_btn);
			
			this.addView(m_view, new LayoutParams(FILL, WRAP));
		}
	}

	/**
	 * isRecv is passed on every call because the view does not keep the value it was constructed
	 * with.
	 */
	public void setItem(KakaokFriendListFieldData item, boolean isRecv) {

		m_data = item;

		if (m_data.isMoreBtn()) {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.thumbRelativeLayout).setVisibility(
					View.GONE);
			// Replacing the params lets a recycled row resize to its new kind: wrap-sized for a
			// more button, full width for a friend entry.
			m_view.setLayoutParams(new LayoutParams(WRAP, WRAP));
		} else {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.thumbRelativeLayout).setVisibility(
					View.VISIBLE);

			ImageView imgThumb = (ImageView) m_view.findViewById(R.id.imgThumb);
			TextView txtId = (TextView) m_view.findViewById(R.id.txtId);
			TextView txtStampCnt = (TextView) m_view.findViewById(R.id.txtCnt);
			TextView txtMemo = (TextView) m_view.findViewById(R.id.txtMemo);

			txtId.setText(m_data.getUid());
			txtStampCnt.setText(m_data.getStampcnt() + this.getResources().getString(R.string.string_ge));
			txtMemo.setText(m_data.getMemo());

			ImageView imgSex = (ImageView) m_view.findViewById(R.id.imgSex);

			if (m_data.getSex() == 0) {
				// 여자
				imgSex.setImageResource(R.drawable.contact_female);
			} else {
				// 남자
				imgSex.setImageResource(R.drawable.contact_male);
			}

			// The default picture is set explicitly for a null bitmap so the previous friend's
			// photo does not stay on the reused row.
			if (m_data.getImgBitmap() == null) {
				imgThumb.setImageResource(R.drawable.profile_default_man);
			} else {
				imgThumb.setImageBitmap(m_data.getImgBitmap());
			}
			
			ImageView imgKakaok = (ImageView) m_view.findViewById(R.id.imgKakaok);
			if(isRecv) imgKakaok.setImageResource(R.drawable.kakupon_receive_btn);
			else imgKakaok.setImageResource(R.drawable.kakupon_send_btn);
			// This restores full-width sizing in case the row last showed a more button with
			// wrap-sized params.
			m_view.setLayoutParams(new LayoutParams(FILL, WRAP));
		}
	}

}
