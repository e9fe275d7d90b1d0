package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * The Class ImageGridViewAdapter.
 */
public class ImageGridViewAdapter extends BaseAdapter {

	/** The m_context. */
	private Context m_context;
	
	/** The m_list. */
	private List<ReviewListFieldData> m_list;
	
	/** The m_width. */
	private int m_width;

	/**
	 * Instantiates a new image grid view adapter.
	 * 
	 * @param context
	 *            the context
	 * @param width
	 *            the width
	 */
	public ImageGridViewAdapter(Context context, int width) {
		super();
		m_context = context;
		m_width = width;
	}

	/**
	 * Adds the item.
	 * 
	 * @param it
	 *            the it
	 */
	public void addItem(ReviewListFieldData it) {
		// setListItems must be called first; until then the list is null and this call throws.
		m_list.add(it);
	}

	/**
	 * Gets the count.
	 * 
	 * @return the count
	 */
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells before data is set.
		return m_list != null ? m_list.size() : 0;
	}

	/**
	 * Sets the list items.
	 * 
	 * @param list
	 *            the new list items
	 */
	public void setListItems(List<ReviewListFieldData> list) {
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
		ImageGridItemView itv;
		ReviewListFieldData it;
		if (convertView == null) {
			it = m_list.get(position);
			// Every new cell gets the same width, so all cells in the grid match.
			itv = new ImageGridItemView(m_context, it, m_width);
		} else {
			// This cast holds because this adapter only ever creates ImageGridItemView cells.
			itv = (ImageGridItemView) convertView;
			it = m_list.get(position);
			itv.setItem(it);
		}
		return itv;
	}
}
