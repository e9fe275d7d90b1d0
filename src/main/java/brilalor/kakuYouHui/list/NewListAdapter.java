/*
 * Supplies rows of the newest-offers list to an Android list view. Items arrive through addItem or
 * setListItems, getCount reports how many there are, and getView creates a NewListView for a new
 * row or passes the item at that position to a recycled one through setItem.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/*****************************************************************************
 * 最新优惠阅览适配器
 ****************************************************************************/
public class NewListAdapter extends BaseAdapter {

	private List<NewListFieldData> mList;

	private Context mContext;

	/*****************************************************************************
	 * 实体
	 ***************************************************************************/
	public NewListAdapter(Context context) {
		mContext = context;
	}

	public void addItem(NewListFieldData it) {
		// The list is created on the first add, so the count stays 0 until an item arrives.
		if (mList == null) {
			mList = new ArrayList<NewListFieldData>();
		}
		mList.add(it);
	}

	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	/**
	 * This stores the given list itself rather than a copy, so the adapter sees later changes to
	 * it. Until this or addItem is called, the count is 0.
	 */
	public void setListItems(List<NewListFieldData> lit) {
		mList = lit;
	}

	/**
	 * Returns the position boxed as an Integer rather than the NewListFieldData.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		NewListView itv;
		if (convertView == null) {
			NewListFieldData it = mList.get(position);
			itv = new NewListView(mContext, it);
		} else {
			// Assumes every recycled view is a NewListView created by this adapter.
			itv = (NewListView) convertView;
			NewListFieldData it = mList.get(position);

			itv.setItem(it);
		}
		return itv;
	}
}
