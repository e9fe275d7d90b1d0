/*
 * Builds one row of the coupon list from the row_cpbestnewlist layout and fills it from a
 * NewListFieldData item. The constructor inflates the layout once, binds every field and adds it
 * to this LinearLayout. setItem rebinds that same inflated view when a row is reused, so the two
 * methods must set each field the same way. The context must be a PopularActivity, because the
 * click listeners come from it. Each clickable view carries the data item as its tag, so a shared
 * listener can tell which row was tapped, and MakeUseTime turns the coupon's time field into the
 * expiry text.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.activity.PopularActivity;
import brilalor.kakuYouHui.global.GlobalState;

public class NewListView extends LinearLayout {

	Context mContext;
	private View m_view;
	public NewListFieldData m_data = null;
	/**
	 * Width and height shortcuts for the layout params used when the inflated row is added to this
	 * layout.
	 */
	private int WRAP = LayoutParams.WRAP_CONTENT, FILL = LayoutParams.FILL_PARENT;

	/**
	 * The layout is inflated with a null parent, so its root gets its layout params from the
	 * addView call at the end of this constructor.
	 */
	public NewListView(Context context, NewListFieldData item) {
		super(context);
		
		mContext = context;
		LayoutInflater factory = LayoutInflater.from(context);			//LayoutInflater 초기화
		m_data = item;													//데이터 할당
		m_view = factory.inflate(R.layout.row_cpbestnewlist, null);	//row_cpbestnewlist.xml 화면 초기화
		
		//썸네일 이미지를 클릭시 팝업리스너 발생
		View thumbRelativeLayout = m_view.findViewById(R.id.thumbRelativeLayout);
		// The tag is the data item itself, so the click listener can read which coupon was tapped
		// from the view it receives.
		thumbRelativeLayout.setTag(m_data);
		// The cast throws ClassCastException if this view is built with any context other than a
		// PopularActivity.
		thumbRelativeLayout.setOnClickListener(((PopularActivity)context).onOtherClickListener);
		
		//화면 초기화
		TextView thumb_title = (TextView)m_view.findViewById(R.id.thumb_title);		//상호명
		TextView thumb_address = (TextView)m_view.findViewById(R.id.thumb_address);	//카테고리|주소
		TextView thumb_content = (TextView)m_view.findViewById(R.id.thumb_content);	//내용
		TextView thumb_usetime = (TextView)m_view.findViewById(R.id.dropdownUseTimeTxt);	//쿠폰시간
		TextView thumb_caution = (TextView)m_view.findViewById(R.id.dropdownCautionTxt);	//사용주의사항
		LinearLayout imgHot = (LinearLayout)m_view.findViewById(R.id.imgRaking);	//Hot이미지
		ImageView imgThumb = (ImageView)m_view.findViewById(R.id.imgThumb);			//썸네일
		ImageView imgCpType = (ImageView)m_view.findViewById(R.id.imgCpnTypeIcon);	//카테고리아이콘
		TextView txtRank = (TextView)m_view.findViewById(R.id.txtRank);	//순위
		// The rank text is cleared because this row type shows no ranking.
		txtRank.setText("");	//순위항목 제거
		
		//상호명
		thumb_title.setText(m_data.getCpCompany());
		
		//카테고리|주소
        int nlgid = m_data.getCpType() / 100;
        // The coupon type packs two table indexes: the hundreds pick the group and the last two
        // digits pick the entry. For example, 305 gives group 3, entry 5 in both GlobalState
        // tables.
        int nsgid = m_data.getCpType() % 100;
		thumb_address.setText(getResources().getString(GlobalState.CPN_TYPE_STRLIST[nlgid][nsgid]) + "|" + m_data.getCpAddress());
		
		//내용
		thumb_content.setText(m_data.getCpContent());
		
		//쿠폰시간
		thumb_usetime.setText(MakeUseTime(m_data.getCpUseTime()));
		
		//사용주의사항
		thumb_caution.setText(m_data.getCpCaution());
		
		//Hot이미지
		if(m_data.getHot() == 1){
			//0이면 Hot이미지 표시하지 않음
			imgHot.setBackgroundResource(R.drawable.list_icon_hot);
			// Only a hot value of exactly 1 shows the badge; every other value hides it.
			imgHot.setVisibility(android.view.View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the badge's space in the layout.
			imgHot.setVisibility(android.view.View.INVISIBLE);
		}	
		
		//썸네일
		if(m_data.getThumb() == null){
			//이미지가 없을때
			imgThumb.setImageResource(R.drawable.list_bg_pic);
		}else{
			//이미지가 있을때
			imgThumb.setImageBitmap(m_data.getThumb());
		}
		
		//카테고리아이콘
		imgCpType.setImageResource(GlobalState.CPN_TYPE_IDLIST[nlgid][nsgid]);
		
		//dropdown화면 초기화
		if(m_data.isbShow() == true){
			//열림상태일때
			m_view.findViewById(R.id.dropdownLayout).setVisibility(android.view.View.VISIBLE);
			
			//화살표방향을 위로
			m_view.findViewById(R.id.btnDropDownOpen).setBackgroundResource(R.drawable.list_btn_dropdown_close);
		}else{
			//닫힘상태일때
			m_view.findViewById(R.id.dropdownLayout).setVisibility(android.view.View.GONE);		
			
			//화살표방향을 아래로
			m_view.findViewById(R.id.btnDropDownOpen).setBackgroundResource(R.drawable.list_btn_dropdown_open);
		}

		//쿠폰다운받기
		View couponDownBtn = m_view.findViewById(R.id.dropdownCouponDownBtn);
		// The download button uses the same activity listener as the thumbnail, and its tag
		// carries the same data item.
		couponDownBtn.setOnClickListener(((PopularActivity)context).onOtherClickListener);
		couponDownBtn.setTag(m_data);
		
		//상세보기
		View detailBtn = m_view.findViewById(R.id.dropdownDetailBtn);
		// The detail button's listener is the activity itself rather than its
		// onOtherClickListener, so PopularActivity must implement View.OnClickListener.
		detailBtn.setOnClickListener(((PopularActivity)mContext));
		detailBtn.setTag(m_data);
		
		//화면출력
		addView(m_view, new LinearLayout.LayoutParams(FILL, WRAP));
	}	
	
	/**
	 * Rebinds the view built by the constructor to another item without inflating or adding it
	 * again. Every field, including the dropdown state and the tags, is reset from the new item so
	 * nothing from the previous row shows through.
	 */
	public void setItem(NewListFieldData item) {
		m_data = item;										//데이터 할당
		//썸네일 이미지를 클릭시 팝업리스너 발생
		View thumbRelativeLayout = m_view.findViewById(R.id.thumbRelativeLayout);
		thumbRelativeLayout.setTag(m_data);
		thumbRelativeLayout.setOnClickListener(((PopularActivity)mContext).onOtherClickListener);
		int nlgid = m_data.getCpType() / 100;
        int nsgid = m_data.getCpType() % 100;

		//화면 초기화
		TextView thumb_title = (TextView)m_view.findViewById(R.id.thumb_title);		//상호명
		TextView thumb_address = (TextView)m_view.findViewById(R.id.thumb_address);	//카테고리|주소
		TextView thumb_content = (TextView)m_view.findViewById(R.id.thumb_content);	//내용
		TextView thumb_usetime = (TextView)m_view.findViewById(R.id.dropdownUseTimeTxt);	//쿠폰시간
		TextView thumb_caution = (TextView)m_view.findViewById(R.id.dropdownCautionTxt);	//사용주의사항
		LinearLayout imgHot = (LinearLayout)m_view.findViewById(R.id.imgRaking);	//Hot이미지
		ImageView imgThumb = (ImageView)m_view.findViewById(R.id.imgThumb);			//썸네일
		ImageView imgCpType = (ImageView)m_view.findViewById(R.id.imgCpnTypeIcon);	//카테고리아이콘
		TextView txtRank = (TextView)m_view.findViewById(R.id.txtRank);	//순위
		txtRank.setText("");	//순위항목 제거
		
		//상호명
		thumb_title.setText(m_data.getCpCompany());
		
		//카테고리|주소
		thumb_address.setText(getResources().getString(GlobalState.CPN_TYPE_STRLIST[nlgid][nsgid]) + "|" + m_data.getCpAddress());
		
		//내용
		thumb_content.setText(m_data.getCpContent());
		
		//쿠폰시간
		thumb_usetime.setText(MakeUseTime(m_data.getCpUseTime()));
		
		//사용주의사항
		thumb_caution.setText(m_data.getCpCaution());
		
		//Hot이미지
		if(m_data.getHot() == 1){
			//0이면 Hot이미지 표시하지 않음
			imgHot.setBackgroundResource(R.drawable.list_icon_hot);
			imgHot.setVisibility(android.view.View.VISIBLE);
		}else{
			imgHot.setVisibility(android.view.View.INVISIBLE);
		}	
		
		//썸네일
		if(m_data.getThumb() == null){
			//이미지가 없을때
			imgThumb.setImageResource(R.drawable.list_bg_pic);
		}else{
			//이미지가 있을때
			imgThumb.setImageBitmap(m_data.getThumb());
		}
		
		//카테고리아이콘
		imgCpType.setImageResource(GlobalState.CPN_TYPE_IDLIST[nlgid][nsgid]);
		
		//dropdown화면 초기화
		if(m_data.isbShow() == true){
			//열림상태일때
			m_view.findViewById(R.id.dropdownLayout).setVisibility(android.view.View.VISIBLE);
			
			//화살표방향을 위로
			m_view.findViewById(R.id.btnDropDownOpen).setBackgroundResource(R.drawable.list_btn_dropdown_close);
		}else{
			//닫힘상태일때
			m_view.findViewById(R.id.dropdownLayout).setVisibility(android.view.View.GONE);		
			
			//화살표방향을 아래로
			m_view.findViewById(R.id.btnDropDownOpen).setBackgroundResource(R.drawable.list_btn_dropdown_open);
		}

		//쿠폰다운받기
		View couponDownBtn = m_view.findViewById(R.id.dropdownCouponDownBtn);	
		couponDownBtn.setOnClickListener(((PopularActivity)mContext).onOtherClickListener);
		couponDownBtn.setTag(m_data);
		
		//상세보기
		View detailBtn = m_view.findViewById(R.id.dropdownDetailBtn);
		detailBtn.setOnClickListener(((PopularActivity)mContext));
		detailBtn.setTag(m_data);
		
	}
	
	/**
	 * Parses usetime as seconds since the epoch and builds an expiry string from the until, year,
	 * month and day resource strings. A null or non-numeric value is caught and yields the literal
	 * text invalid data.
	 */
	String MakeUseTime(String usetime){
		long temp;
		try {
			temp = Long.parseLong(usetime);
			
		} catch (Exception e) {
			e.printStackTrace();
			return "invalid data";
		}

		// Date takes milliseconds, hence the factor of 1000.
		Date today = new Date(temp*1000);
		// getYear counts from 1900 and getMonth from 0, both in the default time zone. So an input
		// of 86400 gives 1970, month 1, day 2 where that zone is UTC.
		int year = today.getYear() + 1900;
		int mon = today.getMonth() + 1;
		int day = today.getDate();
		
		return getResources().getString(R.string.string_until)
				+ String.valueOf(year)
				+ getResources().getString(R.string.string_year)
				+ String.valueOf(mon)
				+ getResources().getString(R.string.string_month)
				+ String.valueOf(day)
				+ getResources().getString(R.string.string_date)
				;
	}
}
