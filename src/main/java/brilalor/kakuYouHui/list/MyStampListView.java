/*
 * Builds one row of the stamp list from a MyStampListFieldData item. It inflates row_mystamplist
 * once, fills in the company, content, type label and icon, address and stamp count, and shows the
 * check mark only in edit mode. Tapping the stamp count area sends a logged-out user to
 * LoginActivity unless the app is offline. Otherwise it stores the item's stamp number on the
 * hosting MineActivity and starts a barcode scan through the zxing SCAN intent. setItem rebinds
 * the same inflated row for a recycled view and sets the click handler again.
 */
package brilalor.kakuYouHui.list;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.activity.LoginActivity;
import brilalor.kakuYouHui.activity.MineActivity;
import brilalor.kakuYouHui.global.GlobalState;

/*****************************************************************************
 * 各种要素的设置
 ****************************************************************************/
public class MyStampListView extends LinearLayout {

	Context mContext;
	public MyStampListFieldData m_data;

	private View m_view;

	/**
	 * Constructor
	 */
	public MyStampListView(Context context, MyStampListFieldData item) {
		super(context);

		mContext = context;

		LayoutInflater factory = LayoutInflater.from(context);

		m_data = item;

		// 首先取得布局信息
		m_view = factory.inflate(R.layout.row_mystamplist, null);

		// 设置布局中文本的等同化栏
		TextView thumb_title = (TextView) m_view.findViewById(R.id.thumb_title);
		TextView thumb_address = (TextView) m_view.findViewById(R.id.thumb_address);
		TextView thumb_stampcnt = (TextView) m_view.findViewById(R.id.txtStampCnt);
		TextView txtStContent = (TextView) m_view.findViewById(R.id.txtStContent);
		ImageView imgCpType = (ImageView) m_view.findViewById(R.id.imgCpnTypeIcon);
		ImageView imgCheck = (ImageView) m_view.findViewById(R.id.imgcheck);

		thumb_title.setText(m_data.getCompany()); // 公司名
		txtStContent.setText(m_data.getStContent()); // 图章内容

		// Same split as in the coupon rows: cpType 203 gives i = 2 and j = 3 into the type tables.
		int i = m_data.getCpType() / 100;
		int j = m_data.getCpType() % 100;
		thumb_address.setText(getResources().getString(GlobalState.CPN_TYPE_STRLIST[i][j]) // 客类型
				+ "|" + m_data.getAddress()); // 地址
		// The stamp count is followed by the unit text from string_ge, so a count of 5 shows as 5
		// and then that text.
		thumb_stampcnt.setText(m_data.getStCnt() + getResources().getString(R.string.string_ge)); // 图章个数
		imgCpType.setImageResource(GlobalState.CPN_TYPE_IDLIST[i][j]);

		// 选择取消按钮的设置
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

		// 布局中图章制造栏的单击事件响应
		m_view.findViewById(R.id.stampCntLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// 没有登陆的状态下前往登陆页面
				if (!GlobalState.isOffline && !GlobalState.checkLogin()) {
					Intent loginIntent = new Intent(mContext, LoginActivity.class);
					loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 从Activity上下文开始的时候

					mContext.startActivity(loginIntent);

				} else {

					((MineActivity) mContext).QRscanedStNo = m_data.getStNo();

					// 开启二维码扫描仪
					Intent intent = new Intent("com.google.zxing.client.android.SCAN");
					// The context must be a MineActivity for both the cast above and this call,
					// and request code 0 comes back with the scan result to that activity. If no
					// app handles the SCAN action, the exception is caught and the tap has no
					// further effect.
					try {
						((MineActivity) mContext).startActivityForResult(intent, 0);
					} catch (ActivityNotFoundException e) {
						// 没有可用的扫描仪
					}

				}
			}
		});

		// Here the width wraps the content, unlike the full-width coupon rows.
		this.addView(m_view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 项目的设置
	 */
	public void setItem(MyStampListFieldData item) {

		// Reuses the m_view inflated in the constructor; only the bound values and the listener
		// change.
		m_data = item;

		// 设置布局中文本的等同化栏
		TextView thumb_title = (TextView) m_view.findViewById(R.id.thumb_title);
		TextView thumb_address = (TextView) m_view.findViewById(R.id.thumb_address);
		TextView thumb_stampcnt = (TextView) m_view.findViewById(R.id.txtStampCnt);
		TextView txtStContent = (TextView) m_view.findViewById(R.id.txtStContent);
		ImageView imgCpType = (ImageView) m_view.findViewById(R.id.imgCpnTypeIcon);
		ImageView imgCheck = (ImageView) m_view.findViewById(R.id.imgcheck);

		thumb_title.setText(m_data.getCompany());
		txtStContent.setText(m_data.getStContent()); // 图章内容
		int i = m_data.getCpType() / 100;
		int j = m_data.getCpType() % 100;
		thumb_address.setText(getResources().getString(GlobalState.CPN_TYPE_STRLIST[i][j])
				+ "|" + m_data.getAddress());
		thumb_stampcnt.setText(m_data.getStCnt() + getResources().getString(R.string.string_ge)); // 图章个数
		imgCpType.setImageResource(GlobalState.CPN_TYPE_IDLIST[i][j]);

		// 选择取消按钮的设置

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

		// The listener reads m_data through this view at tap time, so it uses whichever item was
		// bound last.
		m_view.findViewById(R.id.stampCntLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// 没有登陆的状态下前往登陆页面
				if (!GlobalState.isOffline && !GlobalState.checkLogin()) {
					Intent loginIntent = new Intent(mContext, LoginActivity.class);
					loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 从Activity上下文开始的时候

					mContext.startActivity(loginIntent);

				} else {

					((MineActivity) mContext).QRscanedStNo = m_data.getStNo();

					// 开启二维码扫描仪
					Intent intent = new Intent("com.google.zxing.client.android.SCAN");
					try {
						((MineActivity) mContext).startActivityForResult(intent, 0);
					} catch (ActivityNotFoundException e) {
						// 没有可用的扫描仪
					}

				}
			}
		});
	}
}
