/*
 * Draws one entry of a message list, which is either an ordinary message with avatar, uid, date
 * and text, or a "more" row shown when isMoreBtn is set. Both cases share one inflated layout and
 * switch between rowMoreLayout and thumbRelativeLayout by visibility. setItem rebinds a recycled
 * row, so a row first built for one case may later show the other.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brilalor.kakuYouHui.R;

public class MsgListView extends LinearLayout {

	private int WRAP = LayoutParams.WRAP_CONTENT;
	private int FILL = LayoutParams.MATCH_PARENT;
	Context mContext;
	public MsgListFieldData m_data;
	private View m_view;

	public MsgListView(Context context, MsgListFieldData item) {

		super(context);
		this.mContext = context;
		LayoutInflater factory = LayoutInflater.from(context);
		m_data = item;
		m_view = factory.inflate(R.layout.row_msg, null);

		// The more-button row is added with wrap_content width. setItem gives a recycled row
		// match_parent width when it shows a message entry.
		if(m_data.isMoreBtn()){
			// Only the more section is shown; none of the message views are bound in this case.
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.thumbRelativeLayout).setVisibility(View.GONE);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			addView(m_view, params);
		}else{

			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.thumbRelativeLayout).setVisibility(View.VISIBLE);

			ImageView imgThumb = (ImageView) m_view.findViewById(R.id.imgThumb);
			TextView txtId = (TextView) m_view.findViewById(R.id.txtId);
			TextView txtDate = (TextView) m_view.findViewById(R.id.txtDate);
			ImageView imgSex = (ImageView) m_view.findViewById(R.id.imgSex);
			if(m_data.getSex()==0)imgSex.setImageResource(R.drawable.contact_female);
			else imgSex.setImageResource(R.drawable.contact_male);
			imgSex.setVisibility(View.GONE);

			TextView txtMemo = (TextView) m_view.findViewById(R.id.txtMemo);

			txtId.setText(m_data.getUid());
			// The date line gets a received or sent suffix from string resources, and the memo
			// bubble background matches the direction.
			if(m_data.isRecv()){
				txtDate.setText(m_data.getDate()+getResources().getString(R.string.strMsgRecv));
				txtMemo.setBackgroundResource(R.drawable.bg_text_review);
			}else{
				txtDate.setText(m_data.getDate()+
						getResources().getString(R.string.strMsgSend));
				txtMemo.setBackgroundResource(R.drawable.bg_text_review_send);
			}
			txtMemo.setText(m_data.getMemo());

			// Without a bitmap the default profile picture is shown.
			if(m_data.getImgBitmap()==null)imgThumb.setImageResource(R.drawable.profile_default_man);
			else imgThumb.setImageBitmap(m_data.getImgBitmap());

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FILL,WRAP);
			addView(m_view, params);

		}
	}

	public void setItem(MsgListFieldData item) {
		// m_view is already this layout's child, so this path only toggles the sections and
		// rebinds; the more-button branch leaves the current layout parameters as they are.
		m_data = item;

		if(m_data.isMoreBtn()){
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.thumbRelativeLayout).setVisibility(View.GONE);
		}else{

			// Both visibilities are set explicitly because the reused row may come from either
			// case.
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.thumbRelativeLayout).setVisibility(View.VISIBLE);

			ImageView imgThumb = (ImageView) m_view.findViewById(R.id.imgThumb);
			TextView txtId = (TextView) m_view.findViewById(R.id.txtId);
			TextView txtDate = (TextView) m_view.findViewById(R.id.txtDate);
			TextView txtMemo = (TextView) m_view.findViewById(R.id.txtMemo);
			ImageView imgSex = (ImageView) m_view.findViewById(R.id.imgSex);
			if(m_data.getSex()==0)imgSex.setImageResource(R.drawable.contact_female);
			else imgSex.setImageResource(R.drawable.contact_male);
			imgSex.setVisibility(View.GONE);


			txtId.setText(m_data.getUid());
			
			if(m_data.isRecv()){
				txtDate.setText(m_data.getDate()+getResources().getString(R.string.strMsgRecv));
				txtMemo.setBackgroundResource(R.drawable.bg_text_review);
			}else{
				txtDate.setText(m_data.getDate()+
						getResources().getString(R.string.strMsgSend));
				txtMemo.setBackgroundResource(R.drawable.bg_text_review_send);
			}
			txtMemo.setText(m_data.getMemo());
			if(m_data.getImgBitmap()==null)imgThumb.setImageResource(R.drawable.profile_default_man);
			else imgThumb.setImageBitmap(m_data.getImgBitmap());
			m_view.setLayoutParams(new LinearLayout.LayoutParams(FILL,WRAP));
		}
	}
}
