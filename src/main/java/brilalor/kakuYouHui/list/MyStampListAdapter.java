/*
 * Feeds stamp rows to an Android list. Items come in through addItem or setListItems, getCount
 * reports how many there are, and getView builds a MyStampListView for a new row or rebinds a
 * recycled one with setItem.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/*****************************************************************************
 * 用于图章列表阅览的适配器
 ****************************************************************************/
public class MyStampListAdapter extends BaseAdapter {

	private List<MyStampListFieldData> mList;

	private Context mContext;

	public MyStampListAdapter(Context context) {
		mContext = context;
	}

	public void addItem(MyStampListFieldData it) {
		// The list is created on the first add, so an adapter that never received items reports a
		// count of 0.
		if (mList == null) {
			mList = new ArrayList<MyStampListFieldData>();
		}
		mList.add(it);
	}

	public int getCount() {

		return mList != null ? mList.size() : 0;
	}

	public void setListItems(List<MyStampListFieldData> lit) {
		// This stores the given list itself, so the adapter reads its current contents on each
		// call. Until this or addItem is called, the count is 0.
		mList = lit;
	}

	/**
	 * Returns the position itself, boxed as an Integer, not the stored item.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;

	}

	public View getView(int position, View convertView, ViewGroup parent) {

		MyStampListView itv;

		if (convertView == null) {
			MyStampListFieldData it = mList.get(position);
			itv = new MyStampListView(mContext, it);

		} else {
			// The cast assumes every recycled view came from this adapter's getView.
			itv = (MyStampListView) convertView;

			MyStampListFieldData it = mList.get(position);

			itv.setItem(it);
		}
		return itv;
	}
}
