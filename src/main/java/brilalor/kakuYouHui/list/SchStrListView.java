/*
 * Shows one search-string row: the string itself and a category label looked up in
 * GlobalState.CATEGORY_ID_LIST by the item's index. The constructor inflates the layout and adds
 * it once. setItem rewrites both texts on a recycled row.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;

public class SchStrListView extends LinearLayout {
	Context mContext;
	/**
	 * FILL_PARENT is the older name for MATCH_PARENT; it is used for both dimensions of the child.
	 */
	private int FILL_PARENT = LayoutParams.FILL_PARENT;
	public SchStrListFieldData m_data;
	private View m_view;

	public SchStrListView(Context context, SchStrListFieldData item) {
		super(context);
		mContext = context;
		LayoutInflater factory = LayoutInflater.from(context);
		m_data = item;
		
		m_view = factory.inflate(R.layout.row_schstrlist, null);
		TextView schstr = (TextView) m_view.findViewById(R.id.schstr);
		TextView cate = (TextView) m_view.findViewById(R.id.cate);

		schstr.setText(m_data.getSchStr());
		// getCate must be a valid index into CATEGORY_ID_LIST, or the lookup throws.
		cate.setText(GlobalState.CATEGORY_ID_LIST[m_data.getCate()]);
		addView(m_view, new LinearLayout.LayoutParams(FILL_PARENT,
					FILL_PARENT));
	}

	public void setItem(SchStrListFieldData item) {
		// The layout is reused, so only the two texts change.
		m_data = item;

		TextView schstr = (TextView) m_view.findViewById(R.id.schstr);
		TextView cate = (TextView) m_view.findViewById(R.id.cate);

		schstr.setText(m_data.getSchStr());
		cate.setText(GlobalState.CATEGORY_ID_LIST[m_data.getCate()]);		
	}
}
