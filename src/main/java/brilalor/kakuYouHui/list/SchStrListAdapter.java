/*
 * Supplies search-string rows to an Android list from a caller-supplied list. getView creates a
 * SchStrListView for each new row and rebinds recycled rows with setItem.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class SchStrListAdapter extends BaseAdapter {
	private Context mContext;
	private List<SchStrListFieldData> mList;

	public SchStrListAdapter(Context context) {
		mContext = context;
	}

	public void addItem(SchStrListFieldData item) {
		// Valid only after setListItems; appends into that same list.
		mList.add(item);		
	}

	public int getCount() {
		// The count is 0 until a list is set.
		return mList != null ? mList.size() : 0;
	}

	public void setListItems(List<SchStrListFieldData> list) {
		mList = list;
	}

	public Object getItem(int position) {
		// Returns the position, not the SchStrListFieldData.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SchStrListView itv;
		if (convertView == null) {
			SchStrListFieldData it = mList.get(position);
			itv = new SchStrListView(mContext,it);
		} else {
			// The cast assumes the recycled view came from this getView.
			itv = (SchStrListView)convertView;
			SchStrListFieldData it = mList.get(position);
			itv.setItem(it);
		}
		return itv;
	}
}
