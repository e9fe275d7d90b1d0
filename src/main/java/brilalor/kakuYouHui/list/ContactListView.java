/*
 * Draws one contact row from row_contact: the name, plus a status label whose text and colour come
 * from the item's already flag and uno. The constructor inflates and attaches the layout once.
 * setItem rebinds that same inflated tree for recycled rows, so its three-way choice must stay
 * identical to the constructor's.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brilalor.kakuYouHui.R;

public class ContactListView extends LinearLayout {
	Context mContext;
	private View m_view;
	public ContactListFieldData m_data;
	
	/**
	 * Shorthands for the width and height passed to addView below.
	 */
	private int WRAP = LayoutParams.WRAP_CONTENT;
	private int FILL = LayoutParams.FILL_PARENT;

	public ContactListView(Context context, ContactListFieldData item) {
		super(context);

		mContext = context;

		final LayoutInflater factory = LayoutInflater.from(context);
		m_data = item;
		m_view = factory.inflate(R.layout.row_contact, null);
		
		TextView txtName = (TextView) m_view.findViewById(R.id.txtName);
		TextView txtType = (TextView) m_view.findViewById(R.id.txtType);
		
		txtName.setText(m_data.getUname());
		
		// The already flag wins over uno. For example, already "1" shows the already-contact label
		// whatever uno is. already "0" with uno "0" shows the invite label. already "0" with uno
		// "42" shows the add label.
		if (m_data.getAlready().equals("1")) {
			txtType.setText(R.string.strAlreadyContact);
			txtType.setTextColor(0xFF393939);
		} else if (m_data.getUno().equals("0")) {
			txtType.setText(R.string.strInviteContact);
			txtType.setTextColor(0xFF2B618A);
		} else {
			txtType.setText(R.string.strAddContact);
			txtType.setTextColor(0xFF96CE28);

		}

		addView(m_view, new LinearLayout.LayoutParams(FILL, WRAP));
	}
	
	/**
	 * Rebinds only the texts and colour. The inflated view stays attached from construction and is
	 * not re-added.
	 */
	public void setItem(ContactListFieldData item) {
		m_data = item;
		
		TextView txtName = (TextView) m_view.findViewById(R.id.txtName);
		TextView txtType = (TextView) m_view.findViewById(R.id.txtType);
		
		txtName.setText(m_data.getUname());
		
		if (m_data.getAlready().equals("1")) {
			txtType.setText(R.string.strAlreadyContact);
			txtType.setTextColor(0xFF393939);
		} else if (m_data.getUno().equals("0")) {
			txtType.setText(R.string.strInviteContact);
			txtType.setTextColor(0xFF2B618A);
		} else {
			txtType.setText(R.string.strAddContact);
			txtType.setTextColor(0xFF96CE28);

		}
	}
}
