/*
 * Renders one message of a conversation as a bubble, filled from a MsgListFieldData with sender
 * uid, date and text. Received and sent messages differ only in which side gets the wide padding
 * and which bubble background is used; setItem reapplies the same binding to a recycled row.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brilalor.kakuYouHui.R;

public class MsgContentListView extends LinearLayout {

	private int WRAP = LayoutParams.WRAP_CONTENT;
	private int FILL = LayoutParams.MATCH_PARENT;
	Context mContext;
	public MsgListFieldData m_data;
	private View m_view;

	public MsgContentListView(Context context, MsgListFieldData item) {

		super(context);
		this.mContext = context;
		LayoutInflater factory = LayoutInflater.from(context);
		m_data = item;
		// Inflated with a null root, so the fill-width, wrap-height parameters are given when it
		// is added below.
		m_view = factory.inflate(R.layout.row_msg_content, null);

		TextView txtName = (TextView) m_view.findViewById(R.id.txtName);
		TextView txtDate = (TextView) m_view.findViewById(R.id.txtDate);
		TextView txtMemo = (TextView) m_view.findViewById(R.id.txtContent);
		LinearLayout linearEntire = (LinearLayout) m_view.findViewById(R.id.layoutEntire);
		LinearLayout linearBack = (LinearLayout) m_view.findViewById(R.id.layoutBack);

		txtName.setText(m_data.getUid());
		txtDate.setText(m_data.getDate());
		txtMemo.setText(m_data.getMemo());

		// Received messages get 70 pixels of right padding, which pushes the bubble toward the
		// left edge; sent messages mirror this with left padding and the send background.
		if(m_data.isRecv()){
			linearEntire.setPadding(5,5,70,5);
			linearBack.setBackgroundResource(R.drawable.bg_text_review);
		}else{
			linearEntire.setPadding(70,5,5,5);
			linearBack.setBackgroundResource(R.drawable.bg_text_review_send);
		}


		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FILL,WRAP);
		addView(m_view, params);  

	}

	/**
	 * Rebinds a recycled row. It repeats the constructor's binding, with the same padding values.
	 */
	public void setItem(MsgListFieldData item) {
		// The inflated view is already attached from construction, so only the texts, padding and
		// background are reset here.
		m_data = item; 

		TextView txtName = (TextView) m_view.findViewById(R.id.txtName);
		TextView txtDate = (TextView) m_view.findViewById(R.id.txtDate);
		TextView txtMemo = (TextView) m_view.findViewById(R.id.txtContent);
		LinearLayout linearEntire = (LinearLayout) m_view.findViewById(R.id.layoutEntire);
		LinearLayout linearBack = (LinearLayout) m_view.findViewById(R.id.layoutBack);

		txtName.setText(m_data.getUid());
		txtDate.setText(m_data.getDate());
		txtMemo.setText(m_data.getMemo());


		if(m_data.isRecv()){
			// In this path the wide gap is 70 pixels, as in the constructor.
			linearEntire.setPadding(5,5,70,5);
			linearBack.setBackgroundResource(R.drawable.bg_text_review);
		}else{
			linearEntire.setPadding(70,5,5,5);
			linearBack.setBackgroundResource(R.drawable.bg_text_review_send);
		}


	}
}
