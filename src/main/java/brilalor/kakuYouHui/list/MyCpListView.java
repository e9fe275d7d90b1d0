/*
 * Builds one row of a coupon list from a MyCpListFieldData item, either as a category header
 * (row_mycplist_cate) or as a coupon row showing company, type label and icon, address, content,
 * an expiry badge and an edit-mode check mark. The constructor wraps the inflated row in an inner
 * LinearLayout. setItem inflates a fresh row for each new item and swaps it into that wrapper, so
 * a recycled instance can switch between the header and coupon layouts. CalcExpData turns a stored
 * expiry time in seconds into whole days left for the badge.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;

public class MyCpListView extends LinearLayout {

	Context mContext;
	public MyCpListFieldData m_data;

	private View m_view;
	/**
	 * Inner container that holds the current row; setItem empties it and adds the newly inflated
	 * row, while the outer view keeps this wrapper as its single child for its whole life.
	 */
	private LinearLayout m_linear;

	/**
	 * Constructor
	 */
	public MyCpListView(Context context, MyCpListFieldData item) {
		super(context);

		mContext = context;

		LayoutInflater factory = LayoutInflater.from(context);

		m_data = item;

		m_linear = new LinearLayout(context);

		// Category items get only the header layout with the category text; none of the coupon
		// fields below are read for them.
		if (m_data.isCateMode()) {
			// 首先取得布局信息
			m_view = factory.inflate(R.layout.row_mycplist_cate, null);

			// 设置布局中文本的等同化栏
			TextView txtCate = (TextView) m_view.findViewById(R.id.txtMyCpListCate);
			txtCate.setText(m_data.getListCate());

		} else {

			// 首先取得布局信息
			m_view = factory.inflate(R.layout.row_mycplist, null);

			// 设置布局中文本的等同化栏
			TextView thumb_title = (TextView) m_view.findViewById(R.id.thumb_title);
			TextView thumb_address = (TextView) m_view.findViewById(R.id.thumb_address);
			TextView thumb_content = (TextView) m_view.findViewById(R.id.thumb_content);
			TextView thumb_expdata = (TextView) m_view.findViewById(R.id.expData);
			ImageView imgCpType = (ImageView) m_view.findViewById(R.id.imgCpnTypeIcon);
			ImageView imgCheck = (ImageView) m_view.findViewById(R.id.imgcheck);

			thumb_title.setText(m_data.getCompany());

			// cpType packs two table indexes: the hundreds select the row and the remainder the
			// column of CPN_TYPE_STRLIST and CPN_TYPE_IDLIST, so 203 gives i = 2 and j = 3. Values
			// outside those tables throw ArrayIndexOutOfBoundsException.
			int i = m_data.getCpType() / 100;
			int j = m_data.getCpType() % 100;
			thumb_address.setText(getResources().getString(GlobalState.CPN_TYPE_STRLIST[i][j])
					+ "|" + m_data.getAddress1());
			thumb_content.setText(m_data.getContent());
			imgCpType.setImageResource(GlobalState.CPN_TYPE_IDLIST[i][j]);

			// 根据可利用时间的经过对有效期间的表示赋与不同的背景色
			if (m_data.getStatus() == 0) {
				// Stays 0, shown as 0 days, when no use time is stored.
				int calcData = 0;
				String usetime = m_data.getUseTime();
				if (usetime != null)
					calcData = CalcExpData(usetime); // 有效期间点数

				thumb_expdata.setText(calcData + getResources().getString(R.string.string_days)); // 有效点数显示
				thumb_expdata.setTextColor(Color.BLACK);
				m_view.findViewById(R.id.expDataLayout).setBackgroundResource(
						R.drawable.bg_expdata_n);
				thumb_title.setTextColor(Color.BLACK);
				thumb_content.setTextColor(0xFFD43434);

			} else if (m_data.getStatus() == 1) {
				thumb_expdata.setText(getResources().getString(R.string.string_useexit));
				thumb_expdata.setTextColor(Color.WHITE);
				m_view.findViewById(R.id.expDataLayout).setBackgroundResource(
						R.drawable.bg_expdata_p);
				thumb_title.setTextColor(0xFF8F8F8F);
				thumb_content.setTextColor(0xFF8F8F8F);

			} else if (m_data.getStatus() == 2) {
				thumb_expdata.setText(getResources().getString(R.string.string_usetimeexpired));
				thumb_expdata.setTextColor(Color.WHITE);
				m_view.findViewById(R.id.expDataLayout).setBackgroundResource(
						R.drawable.bg_expdata_e);
				thumb_title.setTextColor(0xFF8F8F8F);
				thumb_content.setTextColor(0xFF8F8F8F);

			}

			// 图像选择取消栏的设置
			if (m_data.isEditMode()) {
				imgCheck.setVisibility(View.VISIBLE);

				if (m_data.isSelected()) {
					imgCheck.setSelected(true);

				} else {
					imgCheck.setSelected(false);

				}

			} else {
				imgCheck.setVisibility(View.GONE);
				imgCheck.setSelected(false);

			}
		}

		m_linear.addView(m_view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		this.addView(m_linear, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 要素的设置
	 * 
	 * @param item
	 *            列表阅览字段
	 */
	public void setItem(MyCpListFieldData item) {

		LayoutInflater factory = LayoutInflater.from(mContext);

		// Repeats the constructor's binding but always inflates a new row instead of reusing
		// m_view, so it works when the recycled view last showed the other layout type.
		m_data = item;

		if (m_data.isCateMode()) {
			// 首先取得布局信息
			m_view = factory.inflate(R.layout.row_mycplist_cate, null);

			// 设置布局中文本的等同化栏
			TextView txtCate = (TextView) m_view.findViewById(R.id.txtMyCpListCate);
			txtCate.setText(m_data.getListCate());

		} else {

			// 首先取得布局信息
			m_view = factory.inflate(R.layout.row_mycplist, null);

			// 设置布局中文本的等同化栏
			TextView thumb_title = (TextView) m_view.findViewById(R.id.thumb_title);
			TextView thumb_address = (TextView) m_view.findViewById(R.id.thumb_address);
			TextView thumb_content = (TextView) m_view.findViewById(R.id.thumb_content);
			TextView thumb_expdata = (TextView) m_view.findViewById(R.id.expData);
			ImageView imgCpType = (ImageView) m_view.findViewById(R.id.imgCpnTypeIcon);
			ImageView imgCheck = (ImageView) m_view.findViewById(R.id.imgcheck);

			thumb_title.setText(m_data.getCompany());
			int i = m_data.getCpType() / 100;
			int j = m_data.getCpType() % 100;
			thumb_address.setText(getResources().getString(GlobalState.CPN_TYPE_STRLIST[i][j])
					+ "|" + m_data.getAddress1());
			thumb_content.setText(m_data.getContent());
			imgCpType.setImageResource(GlobalState.CPN_TYPE_IDLIST[i][j]);

			// 根据可利用时间的经过对有效期间的表示赋与不同的背景色
			if (m_data.getStatus() == 0) {
				int calcData = 0;
				String usetime = m_data.getUseTime();
				if (usetime != null)
					calcData = CalcExpData(usetime); // 有效期间点数

				thumb_expdata.setText(calcData + getResources().getString(R.string.string_days)); // 有效点数显示
				thumb_expdata.setTextColor(Color.BLACK);
				m_view.findViewById(R.id.expDataLayout).setBackgroundResource(
						R.drawable.bg_expdata_n);
				thumb_title.setTextColor(Color.BLACK);
				thumb_content.setTextColor(0xFFD43434);

			} else if (m_data.getStatus() == 1) {
				thumb_expdata.setText(getResources().getString(R.string.string_useexit));
				thumb_expdata.setTextColor(Color.WHITE);
				m_view.findViewById(R.id.expDataLayout).setBackgroundResource(
						R.drawable.bg_expdata_p);
				thumb_title.setTextColor(0xFF8F8F8F);
				thumb_content.setTextColor(0xFF8F8F8F);

			} else if (m_data.getStatus() == 2) {
				thumb_expdata.setText(getResources().getString(R.string.string_usetimeexpired));
				thumb_expdata.setTextColor(Color.WHITE);
				m_view.findViewById(R.id.expDataLayout).setBackgroundResource(
						R.drawable.bg_expdata_e);
				thumb_title.setTextColor(0xFF8F8F8F);
				thumb_content.setTextColor(0xFF8F8F8F);

			}

			// 图像选择取消栏的设置
			if (m_data.isEditMode()) {
				imgCheck.setVisibility(View.VISIBLE);

				if (m_data.isSelected()) {
					imgCheck.setSelected(true);

				} else {
					imgCheck.setSelected(false);

				}

			} else {
				imgCheck.setVisibility(View.GONE);
				imgCheck.setSelected(false);

			}
		}

		// Drops the previous row before adding the new one, so the wrapper never holds two rows.
		m_linear.removeAllViews();
		m_linear.addView(m_view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 计算剩余有效期间
	 * 
	 * @return day 天数
	 */
	int CalcExpData(String usetime) {
		int result = 0;
		long temp = 0;
		try {
			// usetime is read as whole seconds to match start below; text that is not a whole
			// number returns -1, which is displayed as -1 days.
			temp = Long.parseLong(usetime);

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		long end = temp; // 优惠券有效期限
		long start = System.currentTimeMillis() / 1000L; // 系统时间（秒）

		// The seconds left are divided by 3600 and then by 24, truncating toward zero: 200000 s
		// gives 55 hours and then 2 days, and an end 100000 s in the past gives -27 hours and then
		// -1. The long result is then cast to int.
		result = (int) ((end - start) / (60 * 60) / 24); // 有效天数

		return result;
	}
}
