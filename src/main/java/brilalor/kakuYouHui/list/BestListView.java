/*
 * Builds one row of a ranked coupon list by inflating a row layout and filling it from a
 * BestListFieldData record. The constructor inflates the layout once and adds it as this
 * LinearLayout's child. setItem rebinds the same child views to another record so the row can be
 * reused, setting the same fields in the same order. Clickable parts carry the record as their tag
 * and send clicks to the hosting PopularActivity, so the context passed in must be that activity.
 * MakeUseTime turns the record's use-time string into the localized "until" text.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.activity.PopularActivity;
import brilalor.kakuYouHui.global.GlobalState;

public class BestListView extends LinearLayout {

	public BestListFieldData m_data;
	Context mContext;
	private View m_view;
	private int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int FILL = ViewGroup.LayoutParams.FILL_PARENT;

	public BestListView(Context context, BestListFieldData data) {
		super(context);
		mContext = context;
		LayoutInflater factory = LayoutInflater.from(context);
		m_data = data;

		// Inflated with a null root, so the XML root's layout params are dropped; the addView call
		// at the end supplies full-width, wrap-height params instead.
		m_view = factory.inflate(R.layout.row_cpbestnewlist, null);


		//아래 4줄의 뷰 데이터가 클릭된 view를 구분하기 위해서 쓰이는 데이터
		View thumbLayout = m_view.findViewById(R.id.thumbRelativeLayout);
		thumbLayout.setTag(m_data);
		// The cast needs the context to be a PopularActivity; any other context throws
		// ClassCastException here.
		thumbLayout.setOnClickListener(((PopularActivity) context).onOtherClickListener);

		TextView title = (TextView) m_view.findViewById(R.id.thumb_title);
		TextView addr = (TextView) m_view.findViewById(R.id.thumb_address);
		TextView content = (TextView) m_view.findViewById(R.id.thumb_content);
		TextView usetime = (TextView) m_view.findViewById(R.id.dropdownUseTimeTxt);
		TextView caution = (TextView) m_view.findViewById(R.id.dropdownCautionTxt);
		TextView rank = (TextView) m_view.findViewById(R.id.txtRank);
		LinearLayout rank_img = (LinearLayout) m_view.findViewById(R.id.imgRaking);
		ImageView thumb_img = (ImageView) m_view.findViewById(R.id.imgThumb);
		ImageView cptype_img = (ImageView) m_view.findViewById(R.id.imgCpnTypeIcon);

		title.setText(m_data.getCpCompany());
		// The type packs category*100 + subcategory; for example 203 gives CpnType 2 and
		// CpnSubType 3, which index both GlobalState tables, so each part must lie within those
		// arrays.
		int CpnType = m_data.getCpType() / 100;
		int CpnSubType = m_data.getCpType() % 100;
		addr.setText(getResources().getString(GlobalState.CPN_TYPE_STRLIST[CpnType][CpnSubType]) + "|" + m_data.getCpAddress());
		content.setText(m_data.getCpContent());
		usetime.setText(MakeUseTime(m_data.getCpUseTime()));
		caution.setText(m_data.getCpCaution());

		rank_img.setBackgroundResource(R.drawable.bg_ranking);
		rank_img.setVisibility(View.VISIBLE);
		// Appending "" makes this a String; passing the int straight to setText would be read as a
		// string resource id.
		rank.setText(m_data.getRank() + "");

		if (m_data.getThumb() == null) {
			thumb_img.setImageResource(R.drawable.list_bg_pic);
		} else
			thumb_img.setImageBitmap(m_data.getThumb());

		cptype_img.setImageResource(GlobalState.CPN_TYPE_IDLIST[CpnType][CpnSubType]);


		// The expanded flag sets both the dropdown's visibility and the toggle button's image, so
		// the two always agree.
		if (m_data.isbShow()) {
			m_view.findViewById(R.id.dropdownLayout).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.btnDropDownOpen).setBackgroundResource(R.drawable.list_btn_dropdown_close);
		} else {
			m_view.findViewById(R.id.dropdownLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.btnDropDownOpen).setBackgroundResource(R.drawable.list_btn_dropdown_open);
		}

		View couPonDownBtn = m_view.findViewById(R.id.dropdownCouponDownBtn);
		couPonDownBtn.setOnClickListener(((PopularActivity) context).onOtherClickListener);
		couPonDownBtn.setTag(m_data);

		View detailBtn = m_view.findViewById(R.id.dropdownDetailBtn);
		// This button uses the activity itself as listener rather than onOtherClickListener, so
		// PopularActivity's own onClick handles it.
		detailBtn.setOnClickListener((PopularActivity) mContext);
		detailBtn.setTag(m_data);

		addView(m_view, new LayoutParams(FILL, WRAP));
	}

	/**
	 * Rebinds a recycled row without inflating or adding views; it repeats every assignment in the
	 * constructor, so a field changed in one place must change in the other or reused rows show
	 * stale values.
	 */
	public void setItem(BestListFieldData data) {
		m_data = data;


		//아래 4줄의 뷰 데이터가 클릭된 view를 구분하기 위해서 쓰이는 데이터
		View thumbLayout = m_view.findViewById(R.id.thumbRelativeLayout);
		thumbLayout.setTag(m_data);
		thumbLayout.setOnClickListener(((PopularActivity) mContext).onOtherClickListener);

		TextView title = (TextView) m_view.findViewById(R.id.thumb_title);
		TextView addr = (TextView) m_view.findViewById(R.id.thumb_address);
		TextView content = (TextView) m_view.findViewById(R.id.thumb_content);
		TextView usetime = (TextView) m_view.findViewById(R.id.dropdownUseTimeTxt);
		TextView caution = (TextView) m_view.findViewById(R.id.dropdownCautionTxt);
		TextView rank = (TextView) m_view.findViewById(R.id.txtRank);
		LinearLayout rank_img = (LinearLayout) m_view.findViewById(R.id.imgRaking);
		ImageView thumb_img = (ImageView) m_view.findViewById(R.id.imgThumb);
		ImageView cptype_img = (ImageView) m_view.findViewById(R.id.imgCpnTypeIcon);

		title.setText(m_data.getCpCompany());
		int CpnType = m_data.getCpType() / 100;
		int CpnSubType = m_data.getCpType() % 100;
		addr.setText(getResources().getString(GlobalState.CPN_TYPE_STRLIST[CpnType][CpnSubType]) + "|" + m_data.getCpAddress());
		content.setText(m_data.getCpContent());
		usetime.setText(MakeUseTime(m_data.getCpUseTime()));
		caution.setText(m_data.getCpCaution());

		rank_img.setBackgroundResource(R.drawable.bg_ranking);
		rank_img.setVisibility(View.VISIBLE);
		rank.setText(m_data.getRank() + "");

		if (m_data.getThumb() == null) {
			thumb_img.setImageResource(R.drawable.list_bg_pic);
		} else
			thumb_img.setImageBitmap(m_data.getThumb());

		cptype_img.setImageResource(GlobalState.CPN_TYPE_IDLIST[CpnType][CpnSubType]);


		if (m_data.isbShow()) {
			m_view.findViewById(R.id.dropdownLayout).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.btnDropDownOpen).setBackgroundResource(R.drawable.list_btn_dropdown_close);
		} else {
			m_view.findViewById(R.id.dropdownLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.btnDropDownOpen).setBackgroundResource(R.drawable.list_btn_dropdown_open);
		}

		View couPonDownBtn = m_view.findViewById(R.id.dropdownCouponDownBtn);
		couPonDownBtn.setOnClickListener(((PopularActivity) mContext).onOtherClickListener);
		couPonDownBtn.setTag(m_data);

		View detailBtn = m_view.findViewById(R.id.dropdownDetailBtn);
		detailBtn.setOnClickListener((PopularActivity) mContext);
		detailBtn.setTag(m_data);

	}

	/**
	 * Parses the value as seconds since the epoch and multiplies by 1000 for Date's milliseconds;
	 * anything Long.parseLong rejects, such as null or non-numeric text, yields "invalid data"
	 * instead.
	 */
	String MakeUseTime(String format) {
		long timestamp = 0;
		try {
			timestamp = Long.parseLong(format);
		} catch (Exception e) {
			e.printStackTrace();
			return "invalid data";
		}
		Date time = new Date(timestamp * 1000);

		// Date counts years from 1900 and months from 0, hence +1900 and +1; the day is already
		// 1-based and read in the device's time zone.
		int year = time.getYear() + 1900;
		int month = time.getMonth() + 1;
		int day = time.getDate();

		return getResources().getString(R.string.string_until) + year + getResources().getString(R.string.string_year) + month + getResources().getString(R.string.string_month) + day + getResources().getString(R.string.string_date);

	}
}
