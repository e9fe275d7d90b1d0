/*
 * Hands MyCpListView rows to a list from a List of MyCpListFieldData, creating a row for a null
 * convertView and otherwise rebinding the recycled row through setItem. setListItems keeps the
 * given list itself, and addItem relies on it, since mList is null until then; getCount returns 0
 * in that state.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class MyCpListAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyCpListFieldData> mList;

	public MyCpListAdapter(Context context) {
		mContext = context;
	}

	public void addItem(MyCpListFieldData it) {
		mList.add(it);
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	public void setListItems(List<MyCpListFieldData> list) {
		mList = list;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyCpListView itv;
		if (convertView == null) {
			MyCpListFieldData it = mList.get(position);
			itv = new MyCpListView(mContext, it);
		} else {
			itv = (MyCpListView) convertView;
			MyCpListFieldData it = mList.get(position);
			itv.setItem(it); 
		}
		return itv; 
	}

}
