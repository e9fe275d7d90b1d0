/*
 * Feeds giveaway items to a grid. It creates a GiveawayGridItemView for each new cell and rebinds
 * recycled cells through setItem. setListItems has to run before the grid asks for views. Until
 * then getCount reports 0.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class GiveawayGridViewAdapter extends BaseAdapter {

	private Context m_context;
	private List<GiveawayListFieldData> m_list;
	/**
	 * The side length handed to every new cell view.
	 */
	private int m_width;

	public GiveawayGridViewAdapter(Context context, int width) {
		super();
		m_context = context;
		m_width = width;
	}

	public void addItem(GiveawayListFieldData it) {
		m_list.add(it);
	}

	public int getCount() {
		return m_list != null ? m_list.size() : 0;
	}

	/**
	 * Keeps a reference to the caller's list rather than a copy, so later changes to that list
	 * show up in the grid when it is redrawn.
	 */
	public void setListItems(List<GiveawayListFieldData> list) {
		m_list = list;
	}

	/**
	 * Returns the position itself, not the list element.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		GiveawayGridItemView itv;
		GiveawayListFieldData it;
		if (convertView == null) {
			it = m_list.get(position);
			itv = new GiveawayGridItemView(m_context, it, m_width);
		} else {
			// The cast holds because this adapter only ever returns GiveawayGridItemView
			// instances.
			itv = (GiveawayGridItemView) convertView;
			it = m_list.get(position);
			itv.setItem(it);
		}
		return itv;
	}
}
