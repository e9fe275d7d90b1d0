/*
 * Supplies FriendListFieldData items to a list widget. setListItems stores the caller's list,
 * getCount gives its size (zero when unset), and getView creates a FriendListView for a new row or
 * rebinds a recycled one to the item at the position.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class FriendListAdapter extends BaseAdapter {
	private Context mContext;
	private List<FriendListFieldData> mList;

	public FriendListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Appends to the list from setListItems. mList is null until that call.
	 */
	public void addItem(FriendListFieldData it) {
		mList.add(it);
	}

	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	public void setListItems(List<FriendListFieldData> list) {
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
		FriendListView itv;

		if (convertView == null) {
			FriendListFieldData it = mList.get(pos);
			itv = new FriendListView(mContext, it);
		} else {
			// Rows are always FriendListView, since getView creates no other type.
			itv = (FriendListView) convertView;
			FriendListFieldData it = mList.get(pos);
			itv.setItem(it);
		}

		return itv;
	}
}
