/*
 * Supplies nearby-company rows to an Android list from a caller-supplied list. getCount reads its
 * size, and getView creates a ReviewLocaleListView for a new row or rebinds a recycled one with
 * setItem.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class ReviewLocaleListAdapter extends BaseAdapter {
	private Context mContext;
	private List<ReviewLocaleListFieldData> mList;

	public ReviewLocaleListAdapter(Context context) {
		mContext = context;
	}

	public void addItem(ReviewLocaleListFieldData item) {
		// Works only after setListItems, and appends directly into the caller's list.
		mList.add(item);		
	}

	public int getCount() {
		// The count is 0 while no list has been set.
		return mList != null ? mList.size() : 0;
	}

	public void setListItems(List<ReviewLocaleListFieldData> list) {
		mList = list;
	}

	public Object getItem(int position) {
		// Returns the position rather than the company data.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ReviewLocaleListView itv;
		if (convertView == null) {
			ReviewLocaleListFieldData it = mList.get(position);
			itv = new ReviewLocaleListView(mContext,it);
		} else {
			// The cast relies on recycled views having come from this getView.
			itv = (ReviewLocaleListView)convertView;
			ReviewLocaleListFieldData it = mList.get(position);
			itv.setItem(it);
		}
		return itv;
	}
}
