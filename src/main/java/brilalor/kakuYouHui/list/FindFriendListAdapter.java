/*
 * Supplies FindFriendListFieldData items to a list widget. setListItems stores the caller's list,
 * getCount gives its size (zero while none is set), and getView builds a FindFriendListView for a
 * new row or rebinds a recycled one.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class FindFriendListAdapter extends BaseAdapter {
	private Context mContext;
	private List<FindFriendListFieldData> mList;

	public FindFriendListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Appends to the list from setListItems. mList is null before that call.
	 */
	public void addItem(FindFriendListFieldData it) {
		mList.add(it);
	}

	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	public void setListItems(List<FindFriendListFieldData> list) {
		mList = list;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final int pos = position;
		FindFriendListView itv;

		if (convertView == null) {
			FindFriendListFieldData it = mList.get(pos);
			itv = new FindFriendListView(mContext, it);
		} else {
			// The cast holds because getView returns only FindFriendListView rows.
			itv = (FindFriendListView) convertView;
			FindFriendListFieldData it = mList.get(pos);
			itv.setItem(it);
		}

		return itv;
	}
}
