/*
 * Builds one row of the company search list from the row_reviewfindlist layout. A data item
 * flagged as a more-button shows only the more layout. Any other item hides that layout and shows
 * the company name, distance, category with address, and category icon. The constructor inflates
 * and adds the layout once, and setItem switches the same view between the two forms when a row is
 * reused.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;

public class ReviewComFindListView extends LinearLayout {
	Context mContext;
	private View m_view;
	public ReviewComFindListFieldData m_data= null;

	public ReviewComFindListView(Context context, ReviewComFindListFieldData item) {
		super(context);
		
		mContext = context;

		LayoutInflater factory = LayoutInflater.from(context);			//LayoutInflater 초기화
		m_data = item;													//데이터 할당
		m_view = factory.inflate(R.layout.row_reviewfindlist, null);	//row_reviewfindlist.xml 화면 초기화
		if(m_data.isMoreBtn()){
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.rowContentLayout).setVisibility(View.GONE);
			// Both branches add the row with wrap_content width and height.
			addView(m_view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}else{
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.rowContentLayout).setVisibility(View.VISIBLE);
			//화면 초기화
			TextView txtCompanyName = (TextView)m_view.findViewById(R.id.txtCompanyName);		//이름
			TextView txtAddress = (TextView)m_view.findViewById(R.id.txtAddress);		//타입|주소
			// The distance is shown exactly as the string the item holds; no formatting happens
			// here.
			TextView txtDistance = (TextView)m_view.findViewById(R.id.txtDistance);		//거리
			ImageView imgType = (ImageView)m_view.findViewById(R.id.imgType);	//카테고리아이콘
			
			//이름
			txtCompanyName.setText(m_data.getCompanyname());
			//거리
			txtDistance.setText(m_data.getDistance());
			//타입+주소
	        int nlgid = m_data.getCptype() / 100;
	        // The type uses the same packing as the coupon rows: the hundreds index the category
	        // group and the last two digits the entry. For example, 412 reads group 4, entry 12.
	        int nsgid = m_data.getCptype() % 100;
			txtAddress.setText(getResources().getString(GlobalState.CPN_TYPE_STRLIST[nlgid][nsgid]) + "|" + m_data.getAddress());

			//카테고리아이콘 표시
			imgType.setImageResource(GlobalState.CPN_TYPE_IDLIST[nlgid][nsgid]);

			//화면출력
			addView(m_view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}	

	/**
	 * findViewById on this layout reaches the inflated row because the constructor added m_view as
	 * its child. Switching from the more form back to the content form refills every field.
	 */
	public void setItem(ReviewComFindListFieldData item) {
		m_data = item;										//데이터 할당
		if(m_data.isMoreBtn()){
			findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.rowContentLayout).setVisibility(View.GONE);
		}else{
			findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			findViewById(R.id.rowContentLayout).setVisibility(View.VISIBLE);
			
			//화면 초기화
			TextView txtCompanyName = (TextView)m_view.findViewById(R.id.txtCompanyName);		//이름
			TextView txtAddress = (TextView)m_view.findViewById(R.id.txtAddress);		//타입|주소
			TextView txtDistance = (TextView)m_view.findViewById(R.id.txtDistance);		//거리
			ImageView imgType = (ImageView)m_view.findViewById(R.id.imgType);	//카테고리아이콘
			//이름
			txtCompanyName.setText(m_data.getCompanyname());
			//거리
			txtDistance.setText(m_data.getDistance());
			//타입+주소
	        int nlgid = m_data.getCptype() / 100;
	        int nsgid = m_data.getCptype() % 100;
			txtAddress.setText(getResources().getString(GlobalState.CPN_TYPE_STRLIST[nlgid][nsgid]) + "|" + m_data.getAddress());

			//카테고리아이콘 표시
			imgType.setImageResource(GlobalState.CPN_TYPE_IDLIST[nlgid][nsgid]);
		}
	}
}
