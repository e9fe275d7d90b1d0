package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brilalor.kakuYouHui.R;

/**
 * One row of the recommended friend list. A row is either a "more" button or a friend entry,
 * chosen by isMoreBtn.
 */
public class RecomFriendListView extends LinearLayout {

	Context mContext;
	private View m_view;
	public RecomFriendListFieldData m_data= null;
	private int WRAP = LayoutParams.WRAP_CONTENT, FILL = LayoutParams.FILL_PARENT;

	public RecomFriendListView(Context context, RecomFriendListFieldData item) {
		super(context);
		
		mContext = context;

		LayoutInflater factory = LayoutInflater.from(context);			//LayoutInflater 초기화
		m_data = item;													//데이터 할당
		m_view = factory.inflate(R.layout.row_recomfriend, null);	//row_recomfriend.xml 화면 초기화
		// A "more" row skips the friend fields and is added with wrap_content width. setItem
		// restores the fill width if the view is later reused for a friend.
		if(m_data.isMoreBtn()){
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.thumbRelativeLayout).setVisibility(View.GONE);
			addView(m_view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}else{
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.thumbRelativeLayout).setVisibility(View.VISIBLE);
			//화면 초기화
			TextView txtName = (TextView)m_view.findViewById(R.id.txtName);		//이름
			TextView txtType = (TextView)m_view.findViewById(R.id.txtType);		//타입(주소록,이미요천)
			TextView txtMemo = (TextView)m_view.findViewById(R.id.txtMemo);		//메모
			ImageView imgThumb = (ImageView)m_view.findViewById(R.id.imgThumb);	//썸네일
			ImageView imgSex = (ImageView)m_view.findViewById(R.id.imgSex);		//성별

			//썸네일 성별
			if(m_data.getSex() == 0){
				// Sex 0 gets the female icon; every other value gets the male one.
				imgSex.setImageResource(R.drawable.contact_female);
			}else{
				imgSex.setImageResource(R.drawable.contact_male);
			}
			//이름
			txtName.setText(m_data.getUid());
			//메모
			txtMemo.setText(m_data.getMemo());
			//already가 "0"이면 [주소록에 추가]표시하고 아니면 [이미등록]표시
			if(m_data.getAlready().equals("0")){
				// Only the exact string "0" shows the add-to-contacts label. getAlready must not
				// be null here.
				txtType.setText(R.string.strAddContact);
			}else{
				txtType.setText(R.string.strAlreadyContact);
			}
			
			//썸네일 이미지 표시
			if(m_data.getBitmap() == null){
				//이미지가 없을때
				imgThumb.setImageResource(R.drawable.profile_default_man);
			}else{
				//이미지가 있을때
				imgThumb.setImageBitmap(m_data.getBitmap());
			}
			
			//화면출력
			addView(m_view, new LinearLayout.LayoutParams(FILL, WRAP));
		}
	}	

	/**
	 * Both layouts' visibility is set on every call, because a recycled view may last have shown
	 * the other kind of row.
	 */
	public void setItem(RecomFriendListFieldData item) {
		m_data = item;										//데이터 할당
		if(m_data.isMoreBtn()){
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.thumbRelativeLayout).setVisibility(View.GONE);
		}else{
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.thumbRelativeLayout).setVisibility(View.VISIBLE);
			m_view.setLayoutParams(new LinearLayout.LayoutParams(FILL, WRAP));
			//화면 초기화
			TextView txtName = (TextView)m_view.findViewById(R.id.txtName);		//이름
			TextView txtType = (TextView)m_view.findViewById(R.id.txtType);		//타입(주소록,이미요천)
			TextView txtMemo = (TextView)m_view.findViewById(R.id.txtMemo);		//메모
			ImageView imgThumb = (ImageView)m_view.findViewById(R.id.imgThumb);	//썸네일
			ImageView imgSex = (ImageView)m_view.findViewById(R.id.imgSex);		//성별

			//썸네일 성별
			if(m_data.getSex() == 0){
				imgSex.setImageResource(R.drawable.contact_female);
			}else{
				imgSex.setImageResource(R.drawable.contact_male);
			}
			//이름
			txtName.setText(m_data.getUid());
			//메모
			txtMemo.setText(m_data.getMemo());
			//already가 "0"이면 [주소록에 추가]표시하고 아니면 [이미등록]표시
			if(m_data.getAlready().equals("0")){
				txtType.setText(R.string.strAddContact);
			}else{
				txtType.setText(R.string.strAlreadyContact);
			}
			
			//썸네일 이미지 표시
			if(m_data.getBitmap() == null){
				//이미지가 없을때
				imgThumb.setImageResource(R.drawable.profile_default_man);
			}else{
				//이미지가 있을때
				imgThumb.setImageBitmap(m_data.getBitmap());
			}
		}
	}
}
