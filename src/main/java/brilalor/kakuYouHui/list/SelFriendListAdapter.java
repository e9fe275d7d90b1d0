/*
 * Supplies friend rows to an Android list from a caller-supplied list of FriendListFieldData.
 * getView builds a SelFriendListView for each new row and rebinds recycled rows through setItem.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class SelFriendListAdapter extends BaseAdapter {
	private Context mContext;
	private List<FriendListFieldData> mList;

	public SelFriendListAdapter(Context context) {
		mContext = context;
	}

	public void addItem(FriendListFieldData item) {
		// Appends into the list from setListItems, which must have been called first.
		mList.add(item);		
	}

	public int getCount() {
		// With no list set, the count is 0.
		return mList != null ? mList.size() : 0;
	}

	public void setListItems(List<FriendListFieldData> list) {
		mList = list;
	}

	public Object getItem(int position) {
		// Returns the position itself, not the friend data.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SelFriendListView itv;
		if (convertView == null) {
			FriendListFieldData it = mList.get(position);
			itv = new SelFriendListView(mContext, it);
		} else {
			// The cast relies on convertView having been created by this method.
			itv = (SelFriendListView)convertView;
			FriendListFieldData it = mList.get(position);
			itv.setItem(it);
		}
		return itv;
	}
}
