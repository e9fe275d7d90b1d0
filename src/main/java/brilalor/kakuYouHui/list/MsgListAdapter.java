/*
 * Supplies MsgListView rows to a list, building a new row when convertView is null and otherwise
 * casting the recycled view and calling setItem on it. The list given to setListItems is held as
 * is, and addItem depends on it having been set, because mList starts as null.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class MsgListAdapter extends BaseAdapter {

	private Context mContext;
	private List<MsgListFieldData> mList;

	public MsgListAdapter(Context context) {
		mContext = context;
	}

	public void addItem(MsgListFieldData it) {
		mList.add(it);
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	public void setListItems(List<MsgListFieldData> list) {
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
		MsgListView itv;
		if (convertView == null) {
			MsgListFieldData it = mList.get(position);
			itv = new MsgListView(mContext, it);
		} else {
			itv = (MsgListView) convertView;
			MsgListFieldData it = mList.get(position);
			itv.setItem(it); 
		}
		return itv; 
	}

}
