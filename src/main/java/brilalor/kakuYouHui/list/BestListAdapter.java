/*
 * Adapter that supplies BestListFieldData items to a list widget, wrapping each one in a
 * BestListView. New rows are built from the context and the item; recycled rows are cast back and
 * rebound through setItem. The list comes from setListItems and is held by reference.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class BestListAdapter extends BaseAdapter {
	private List<BestListFieldData> mList;
	private Context mContext;

	public BestListAdapter(Context context) {
		mContext = context;
	}
	
	public void addItem(BestListFieldData item) {
		mList.add(item);
	}
	
	@Override
	public int getCount() {
		// Returns 0 until setListItems has been given a list.
		if(mList != null)
		{
			return mList.size();
		}
		else
		{
			return 0;
		}
	}
	
	public void setListItems(List<BestListFieldData> list) {
		mList = list;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as the item, not the data object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BestListView itv;
        if (convertView == null) {
       		
        	BestListFieldData  it = mList.get(position);
        	itv = new BestListView(mContext, it);
        } else {
        	// The recycled view came from this adapter's earlier calls, so it is a BestListView
        	// and the cast holds.
        	itv = (BestListView) convertView;

        	BestListFieldData  it = mList.get(position);
        	itv.setItem(it);
        }
        return itv;
	}
}
