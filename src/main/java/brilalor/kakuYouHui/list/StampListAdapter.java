/*
 * Supplies StampListView rows to a list widget from StampListFieldData items, which are given
 * either all at once through setListItems or one at a time through addItem.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class StampListAdapter  extends BaseAdapter {
	
	private List<StampListFieldData> mList;
	private Context mContext;

	public StampListAdapter(Context context) {
		mContext = context;
	}
	
	public void addItem(StampListFieldData it) 
	{ 
		// The list is created lazily, so addItem works without a prior setListItems. After
		// setListItems, addItem appends to the caller's own list.
		if (mList == null) {
			mList = new ArrayList<StampListFieldData>();
		}
		mList.add(it); 
	}
	
	@Override
	public int getCount() {
		// Reports 0 until setListItems or addItem has supplied a list.
		return mList != null ? mList.size() : 0;
	}

	public void setListItems(List<StampListFieldData> lit) { 
		mList = lit; 
	}
	
	@Override
	public Object getItem(int position) {		
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		StampListView itv;
		// A reused convertView is cast to StampListView and rebound with setItem instead of
		// building a new row.
		if ( convertView == null ) {
			StampListFieldData it = mList.get(position);
			itv = new StampListView(mContext, it);
		}
		else {
			itv = (StampListView) convertView;
			StampListFieldData it = mList.get(position);
			itv.setItem(it);
		}
		
		return itv;
	}
}
