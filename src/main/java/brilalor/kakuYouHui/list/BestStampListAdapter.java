/*
 * Adapts a list of BestStampListFieldData records to BestStampListView rows, creating a row when
 * none is offered and rebinding the recycled one otherwise.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class BestStampListAdapter extends BaseAdapter {

	private Context mContext;
	private List<BestStampListFieldData> mList;

	public BestStampListAdapter(Context c) {
		mContext = c;
	}

	public void addItem(BestStampListFieldData it) {
		// setListItems must run first, since mList starts null; items go into the caller's own
		// list.
		mList.add(it);
	}

	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	/**
	 * Stores the reference without notifying observers; callers must call notifyDataSetChanged to
	 * redraw.
	 */
	public void setListItems(List<BestStampListFieldData> lit) {
		mList = lit;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {


		BestStampListView itv;
		if (convertView == null) {

			BestStampListFieldData it = mList.get(position);
			itv = new BestStampListView(mContext, it);

		} else {
			itv = (BestStampListView) convertView;

			BestStampListFieldData it = mList.get(position);
			itv.setItem(it);
		}

		return itv;
	}

}
