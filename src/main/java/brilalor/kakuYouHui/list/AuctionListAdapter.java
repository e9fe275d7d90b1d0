/*
 * Adapts a list of AuctionListFieldData to AuctionListView rows. The list is held by reference, so
 * items added through addItem or by the caller appear once the list redraws. Recycled rows are
 * refilled through setItem.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class AuctionListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Null until setListItems is called; getCount reports 0 for that state, and addItem needs the
	 * list set first.
	 */
	private List<AuctionListFieldData> mList;

	public AuctionListAdapter(Context context) {
		mContext = context;		
	}
	
	public void addItem(AuctionListFieldData dataItem){
		mList.add(dataItem);
	}
	
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}
	
	public void setListItems(List<AuctionListFieldData> company_inform) {
		mList = company_inform;
	}
	
	/**
	 * Returns the position itself, not the data item; read the data from the list passed to
	 * setListItems.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled view must be an AuctionListView; setItem refills it with the data at this
	 * position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		AuctionListView itv;
		AuctionListFieldData it;
		
		if (convertView == null) {
			it = mList.get(position);
			itv = new AuctionListView(mContext, it);
		
		} else {
			itv = (AuctionListView) convertView;
			it = mList.get(position);	
			itv.setItem(it);
			
		}
		return itv;
	}
}
