/*
 * Shows one expired-auction row from row_expiredauctionlist, with three text fields filled from
 * the item's id, price and state getters. The constructor inflates the layout and adds it as this
 * LinearLayout's only child. setItem later rewrites the same three fields when the adapter
 * recycles the row.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brilalor.kakuYouHui.R;

public class ExpiredAuctionListView extends LinearLayout {
	Context mContext;
	private View m_view;
	public ExpiredAuctionListFieldData m_data;

	public ExpiredAuctionListView(Context context, ExpiredAuctionListFieldData item) {
		super(context);

		mContext = context;

		final LayoutInflater factory = LayoutInflater.from(context);
		m_data = item;
		m_view = factory.inflate(R.layout.row_expiredauctionlist, null);
		
		TextView txtId = (TextView) m_view.findViewById(R.id.txtId);
		TextView txtPrice = (TextView) m_view.findViewById(R.id.txtPrice);
		TextView txtState = (TextView) m_view.findViewById(R.id.txtState);
		
		txtId.setText(m_data.getId());
		txtPrice.setText(m_data.getPrice());
		txtState.setText(m_data.getState());

		// The row fills the parent's width and is only as tall as its content.
		addView(m_view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Looks the three TextViews up again on each call, because their references are not kept in
	 * fields.
	 */
	public void setItem(ExpiredAuctionListFieldData item) {
		m_data = item;
		
		TextView txtId = (TextView) m_view.findViewById(R.id.txtId);
		TextView txtPrice = (TextView) m_view.findViewById(R.id.txtPrice);
		TextView txtState = (TextView) m_view.findViewById(R.id.txtState);
		
		txtId.setText(m_data.getId());
		txtPrice.setText(m_data.getPrice());
		txtState.setText(m_data.getState());
	}
}
