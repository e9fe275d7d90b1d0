/*
 * Renders one menu row by inflating row_menulist and copying the item's name and price into its
 * two text views; setItem repeats that copy on the same inflated views when the adapter recycles
 * the row.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brilalor.kakuYouHui.R;

public class MenuListView extends LinearLayout {
	Context mContext;
	private View m_view;
	public MenuListFieldData m_data;

	public MenuListView(Context context,MenuListFieldData it) { 

		super(context); 
		mContext = context;
		LayoutInflater factory = LayoutInflater.from(context);
        m_data = it; 
        m_view = factory.inflate(R.layout.row_menulist, null);

        TextView txtMenuName = (TextView) m_view.findViewById(R.id.txtMenuName);
        TextView txtPrice = (TextView) m_view.findViewById(R.id.txtPrice);

	    txtMenuName.setText(m_data.getMenuName());
	    txtPrice.setText(m_data.getPrice());

		// Unlike the local-list row, this child wraps its width as well as its height.
		addView(m_view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setItem(MenuListFieldData it) {
		m_data = it;
		// The text views are looked up again on each rebind rather than kept in fields.
		TextView txtMenuName = (TextView) m_view.findViewById(R.id.txtMenuName);
		TextView txtPrice = (TextView) m_view.findViewById(R.id.txtPrice);

		txtMenuName.setText(m_data.getMenuName());
		txtPrice.setText(m_data.getPrice());
	}
}
