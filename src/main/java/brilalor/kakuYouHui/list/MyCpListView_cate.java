/*
 * Shows a category header row for the coupon list by inflating row_mycplist_cate once and filling
 * its text from the item's getListCate value. setItem only rewrites that text on the existing row,
 * so the view can be reused for another header without inflating again.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brilalor.kakuYouHui.R;

/*****************************************************************************
 * 列表阅览的各种要素的设置
 ****************************************************************************/
public class MyCpListView_cate extends LinearLayout {

	Context mContext;
	public MyCpListFieldData m_data;

	private View m_view;

	/**
	 * Constructor
	 */
	public MyCpListView_cate(Context context, MyCpListFieldData item) {
		super(context);

		mContext = context;

		LayoutInflater factory = LayoutInflater.from(context);

		m_data = item;

		// 首先取得布局信息
		m_view = factory.inflate(R.layout.row_mycplist_cate, null);

		// 设置布局中文本的等同化栏
		TextView txtCate = (TextView) m_view.findViewById(R.id.txtMyCpListCate);
		txtCate.setText(m_data.getListCate());

		this.addView(m_view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 要素的设置
	 * 
	 * @param item
	 *            列表阅览字段
	 */
	public void setItem(MyCpListFieldData item) {

		m_data = item;

		// 设置布局中文本的等同化栏
		TextView txtCate = (TextView) m_view.findViewById(R.id.txtMyCpListCate);
		// Reuses the m_view inflated in the constructor; no coupon fields of the item are read.
		txtCate.setText(m_data.getListCate());

	}
}
