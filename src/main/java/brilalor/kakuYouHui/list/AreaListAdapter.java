/*
 * Adapts a String array to a list of AreaListView rows. One position, mSelectPos, is highlighted,
 * and listpos picks which highlight style each row uses. Rows are reused when the list recycles
 * them.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class AreaListAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mList;
	private int mSelectPos = 0;	
	/**
	 * Passed unchanged to every row; AreaListView uses 1, 2 or anything else to choose the
	 * selected row's box and text color.
	 */
	private int listpos = 0;

	public AreaListAdapter(Context context, int listpos) {
		mContext = context;		
		this.listpos = listpos;
	}
	
	/**
	 * Only stores the index; rows change only when the list next calls getView for them.
	 */
	public void setSelectPos(int pos){
		mSelectPos = pos;
	}
	
	public int getCount() {
		return mList != null ? mList.length : 0;
	}
	
	public void setListItems(String[] list) {
		mList = list;
	}
	
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Needs setListItems called first; a recycled view must be an AreaListView and is restyled
	 * through setItem.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		AreaListView itv;
		String it;
		
		if (convertView == null) {
			it = mList[position];
			itv = new AreaListView(mContext, it, position, listpos, mSelectPos);
		
		} else {
			itv = (AreaListView) convertView;
			it = mList[position];	
			itv.setItem(it, position, listpos, mSelectPos);
			
		}
		return itv;
	}
}
