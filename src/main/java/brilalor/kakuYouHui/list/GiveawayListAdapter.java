package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class GiveawayListAdapter extends BaseAdapter {
	/** The m_context. */
	private Context m_context;

	/** The m_list. */
	private List<GiveawayListFieldData> m_list;

	/**
	 * Instantiates a new giveaway list adapter.
	 * 
	 * @param context
	 *            the context
	 */
	public GiveawayListAdapter(Context context) {
		super();
		m_context = context;
	}

	/**
	 * Adds the item.
	 * 
	 * @param it
	 *            the it
	 */
	public void addItem(GiveawayListFieldData it) {
		// setListItems must be called first; until then the list is null, and only getCount
		// tolerates that.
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
	public void setListItems(List<GiveawayListFieldData> list) {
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
		// Returns the position itself; look the data up in the list.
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
		GiveawayListView itv;
		GiveawayListFieldData it;
		if (convertView == null) {
			it = m_list.get(position);
			itv = new GiveawayListView(m_context, it);
		} else {
			// This cast holds because this adapter only ever creates GiveawayListView rows.
			itv = (GiveawayListView) convertView;
			it = m_list.get(position);
			itv.setItem(it);
		}
		return itv;
	}
}
