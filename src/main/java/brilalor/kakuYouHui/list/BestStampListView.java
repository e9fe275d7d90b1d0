/*
 * Builds one row of the best-stamp list from a BestStampListFieldData record, inflating the row
 * layout once in the constructor and letting setItem rebind the same child views when
 * BestStampListAdapter reuses the row. Both paths fill company, address, download count, star
 * rating, thumbnail, notice text and type icon in the same order. They also tag the thumbnail area
 * with the record and send its clicks to PopularActivity's onOtherClickListener, so the context
 * must be a PopularActivity.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Date;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.activity.PopularActivity;
import brilalor.kakuYouHui.global.GlobalState;

public class BestStampListView extends LinearLayout {

	public BestStampListFieldData m_data;
	Context mContext;
	private View m_view;
	private int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int FILL = ViewGroup.LayoutParams.FILL_PARENT;

	public BestStampListView(Context context, BestStampListFieldData data) {
		super(context);
		mContext = context;
		LayoutInflater factory = LayoutInflater.from(context);
		m_data = data;

		// With a null root the XML layout params are dropped; addView below supplies fill-width,
		// wrap-height params.
		m_view = factory.inflate(R.layout.row_beststamplist, null);

		//아래 4줄의 뷰 데이터가 클릭된 view를 구분하기 위해서 쓰이는 데이터
		View thumbLayout = m_view.findViewById(R.id.thumbRelativeLayout);
		thumbLayout.setTag(m_data);
		thumbLayout.setOnClickListener(((PopularActivity) context).onOtherClickListener);

		TextView title = (TextView) m_view.findViewById(R.id.thumb_title);
		TextView addr = (TextView) m_view.findViewById(R.id.thumb_address);
		ImageView thumb_img = (ImageView) m_view.findViewById(R.id.imgThumb);
		ImageView cptype_img = (ImageView) m_view.findViewById(R.id.imgCpnTypeIcon);
		TextView rank = (TextView) m_view.findViewById(R.id.txtRank);
		TextView content = (TextView) m_view.findViewById(R.id.thumb_content);
		TextView reicipe_txt = (TextView) m_view.findViewById(R.id.recent_review);
		RatingBar star = (RatingBar) m_view.findViewById(R.id.ratingBar);

		// The rank text is blanked on every bind, so stamp rows show no rank number.
		rank.setText("");
		title.setText(m_data.getCompany());
		// type splits as category*100 + sub, e.g. 105 gives 1 and 5; only the icon lookup uses
		// them, and both must fit GlobalState.CPN_TYPE_IDLIST.
		int CpnType = m_data.getType()/100;
		int CpnSubType = m_data.getType()%100;
		addr.setText(m_data.getAddress());
		// String.valueOf keeps the count from being taken as a string resource id by setText(int).
		content.setText(String.valueOf(m_data.getStdowncnt()));
		// The star value is used as raw progress, so its scale follows the rating bar's max in the
		// layout.
		star.setProgress(m_data.getStar());

		if (m_data.getThumb() == null) {
			thumb_img.setImageResource(R.drawable.list_bg_pic);
		} else
			thumb_img.setImageBitmap(m_data.getThumb());

		reicipe_txt.setText(m_data.getNoticont());
		cptype_img.setImageResource(GlobalState.CPN_TYPE_IDLIST[CpnType][CpnSubType]);

		addView(m_view, new LayoutParams(FILL, WRAP));
	}

	/**
	 * Mirrors the constructor's bindings without re-inflating; a field added to one must be added
	 * to the other, or recycled rows keep the previous record's values.
	 */
	public void setItem(BestStampListFieldData data) {
		m_data = data;

		//아래 4줄의 뷰 데이터가 클릭된 view를 구분하기 위해서 쓰이는 데이터
		View thumbLayout = m_view.findViewById(R.id.thumbRelativeLayout);
		thumbLayout.setTag(m_data);
		thumbLayout.setOnClickListener(((PopularActivity) mContext).onOtherClickListener);

		TextView title = (TextView) m_view.findViewById(R.id.thumb_title);
		TextView addr = (TextView) m_view.findViewById(R.id.thumb_address);
		ImageView thumb_img = (ImageView) m_view.findViewById(R.id.imgThumb);
		ImageView cptype_img = (ImageView) m_view.findViewById(R.id.imgCpnTypeIcon);
		TextView rank = (TextView) m_view.findViewById(R.id.txtRank);
		TextView content = (TextView) m_view.findViewById(R.id.thumb_content);
		TextView reicipe_txt = (TextView) m_view.findViewById(R.id.recent_review);
		RatingBar star = (RatingBar) m_view.findViewById(R.id.ratingBar);

		rank.setText("");
		title.setText(m_data.getCompany());
		int CpnType = m_data.getType()/100;
		int CpnSubType = m_data.getType()%100;
		addr.setText(m_data.getAddress());
		content.setText(String.valueOf(m_data.getStdowncnt()));
		star.setProgress(m_data.getStar());

		if (m_data.getThumb() == null) {
			thumb_img.setImageResource(R.drawable.list_bg_pic);
		} else
			thumb_img.setImageBitmap(m_data.getThumb());

		reicipe_txt.setText(m_data.getNoticont());
		cptype_img.setImageResource(GlobalState.CPN_TYPE_IDLIST[CpnType][CpnSubType]);
	}

	String MakeUseTime(String format) {
		long timestamp = 0;
		try {
			timestamp = Long.parseLong(format);
		} catch (Exception e) {
			e.printStackTrace();
			return "invalid data";
		}
		Date time = new Date(timestamp*1000);

		int year = time.getYear() + 1900;
		int month = time.getMonth() + 1;
		int day = time.getDate();

		return getResources().getString(R.string.string_until) + year + getResources().getString(R.string.string_year) + month
				+ getResources().getString(R.string.string_month) + day + getResources().getString(R.string.string_date);

	}
}
