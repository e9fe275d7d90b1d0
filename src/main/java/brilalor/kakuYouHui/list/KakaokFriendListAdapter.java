package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class KakaokFriendListAdapter extends BaseAdapter {
	/** The m_context. */
	private Context m_context;

	/** The m_list. */
	private List<KakaokFriendListFieldData> m_list;
	
	/**
	 * Fixed at construction. Every row shows the receive button when this is true and the send
	 * button otherwise.
	 */
	boolean isRecv;
	
	/**
	 * Instantiates a new kakaok friend list adapter.
	 * 
	 * @param context
	 *            the context
	 */
	public KakaokFriendListAdapter(Context context, boolean _isRecv) {
		super();
		m_context = context;
		isRecv = _isRecv;
	}

	/**
	 * Adds the item.
	 * 
	 * @param it
	 *            the it
	 */
	public void addItem(KakaokFriendListFieldData it) {
		// setListItems must be called first; until then the list is null.
		m_list.add(it);
	}

	/**
	 * Gets the count.
	 * 
	 * @return the count
	 */
	public int getCount() {
		// A null list counts as empty, so no rows appear before data is set.
		return m_list != null ? m_list.size() : 0;
	}

	/**
	 * Sets the list items.
	 * 
	 * @param list
	 *            the new list items
	 */
	public void setListItems(List<KakaokFriendListFieldData> list) {
		// Keeps the caller's list, not a copy; call notifyDataSetChanged after changing it.
		m_list = list;
	}

	/**
	 * Gets the item.
	 * 
	 * @param position
	 *            the position
	 * @return the item
	 */
	public Object getItem(int position) {
		return position;
	}

	/**
	 * Gets the item id.
	 * 
	 * @param position
	 *            the position
	 * @return the item id
	 */
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		KakaokFriendListView itv;
		KakaokFriendListFieldData it;
		if (convertView == null) {
			it = m_list.get(position);
			itv = new KakaokFriendListView(m_context, it, isRecv);
		} else {
			// This cast holds because this adapter only ever creates KakaokFriendListView rows.
			itv = (KakaokFriendListView) convertView;
			it = m_list.get(position);
			// The flag is passed again on rebind, so recycled rows keep the same button image.
			itv.setItem(it, isRecv);
		}
		return itv;
	}
}
