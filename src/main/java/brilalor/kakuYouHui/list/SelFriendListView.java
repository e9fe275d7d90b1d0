/*
 * Builds one row of a selectable friend list from a FriendListFieldData item. It inflates
 * row_selfriend once, then either shows only the "more" layout or fills in the id, stamp count,
 * distance, memo, sex icon, thumbnail and a checkbox. The constructor binds and attaches the row,
 * and setItem rebinds the same inflated view to another item so a list can reuse it. The checkbox
 * writes its state back through setSelect, so the selection is kept in the data items rather than
 * in the views.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brilalor.kakuYouHui.R;

public class SelFriendListView extends LinearLayout{
	
	private int WRAP = LayoutParams.WRAP_CONTENT;
	private int FILL = LayoutParams.FILL_PARENT;
	Context mContext;
	
	/**
	 * The single inflated row. Both the constructor and setItem look up every child view inside
	 * it.
	 */
	private View m_view;
	/**
	 * The item the row currently shows. It is replaced on every setItem call.
	 */
	public FriendListFieldData m_data;
	
	public SelFriendListView(Context context, FriendListFieldData it )
	{ 
		super(context);
		
		mContext = context;
		LayoutInflater factory = LayoutInflater.from(context);
		m_data = it;
		// Inflating with a null root means the row gets its size only from the LayoutParams passed
		// to addView below.
		m_view = factory.inflate(R.layout.row_selfriend,null);
		
		// A "more" row shows only rowMoreLayout, is added at wrap-content size and skips all field
		// binding. If the view is later reused for an ordinary item, setItem fills the fields
		// then.
		if( m_data.isMoreBtn() ) {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.thumbRelativeLayout).setVisibility(View.GONE);
			
			this.addView(m_view, new LayoutParams(WRAP, WRAP));
			return;
		} else {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.thumbRelativeLayout).setVisibility(View.VISIBLE);
		}
		
		ImageView imgThumb = (ImageView) m_view.findViewById(R.id.imgThumb);
		TextView txtId = (TextView) m_view.findViewById(R.id.txtId);
		TextView txtStampCnt = (TextView) m_view.findViewById(R.id.txtStampCnt);
		TextView txtDistance = (TextView) m_view.findViewById(R.id.txtDistance);
		TextView txtMemo = (TextView) m_view.findViewById(R.id.txtMemo);
		
		txtId.setText(m_data.getUid());
		txtStampCnt.setText(m_data.getStampcnt());
		txtDistance.setText(m_data.getDistance());
		txtMemo.setText(m_data.getMemo());
		
		ImageView imgSex = (ImageView)m_view.findViewById(R.id.imgSex);
		// A sex value of 0 selects the female icon, and any other value shows the male icon.
		if( m_data.getSex() == 0 ){
			imgSex.setImageResource(R.drawable.contact_female);
		} else {
			imgSex.setImageResource(R.drawable.contact_male);
		}
		
		// Without a bitmap the default profile picture is set, so a reused row never keeps the
		// previous item's image.
		if( m_data.getImgBitmap() == null ){
			imgThumb.setImageResource(R.drawable.profile_default_man);
		} else {
			imgThumb.setImageBitmap( m_data.getImgBitmap() );
		}
		
		CheckBox chkSelect = (CheckBox)m_view.findViewById(R.id.chkSelect);
		chkSelect.setChecked(m_data.isSelect());
		// The tag carries the item, so a click updates whichever item the row shows at that moment
		// rather than one captured by the listener. setItem refreshes both the tag and the checked
		// state.
		chkSelect.setTag(m_data);
		chkSelect.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				FriendListFieldData data = (FriendListFieldData)v.getTag();
				data.setSelect( ((CheckBox)v).isChecked() );
			}
		});
        
        this.addView(m_view, new LayoutParams(FILL, WRAP));
	}
	
	public void setItem(FriendListFieldData data)
	{		
		m_data = data;
		
		// Both layouts get their visibility set on every call, because a reused view may last have
		// shown the other kind of row.
		if( m_data.isMoreBtn() ) {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.thumbRelativeLayout).setVisibility(View.GONE);
			return;
		} else {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.thumbRelativeLayout).setVisibility(View.VISIBLE);
			// Ordinary rows are set to fill the parent's width, matching the size the constructor
			// gives them.
			m_view.setLayoutParams(new LayoutParams(FILL, WRAP));
		}
		
		ImageView imgThumb = (ImageView) m_view.findViewById(R.id.imgThumb);
		TextView txtId = (TextView) m_view.findViewById(R.id.txtId);
		TextView txtStampCnt = (TextView) m_view.findViewById(R.id.txtStampCnt);
		TextView txtDistance = (TextView) m_view.findViewById(R.id.txtDistance);
		TextView txtMemo = (TextView) m_view.findViewById(R.id.txtMemo);
		
		txtId.setText(m_data.getUid());
		txtStampCnt.setText(m_data.getStampcnt());
		txtDistance.setText(m_data.getDistance());
		txtMemo.setText(m_data.getMemo());
		
		ImageView imgSex = (ImageView)m_view.findViewById(R.id.imgSex);
		if( m_data.getSex() == 0 ){
			imgSex.setImageResource(R.drawable.contact_female);
		} else {
			imgSex.setImageResource(R.drawable.contact_male);
		}
		
		if( m_data.getImgBitmap() == null ){
			imgThumb.setImageResource(R.drawable.profile_default_man);
		} else {
			imgThumb.setImageBitmap( m_data.getImgBitmap() );
		}
		
		CheckBox chkSelect = (CheckBox)m_view.findViewById(R.id.chkSelect);
		chkSelect.setChecked(m_data.isSelect());
		chkSelect.setTag(m_data);
		chkSelect.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				FriendListFieldData data = (FriendListFieldData)v.getTag();
				data.setSelect( ((CheckBox)v).isChecked() );
			}
		});
		
	}
	
}
