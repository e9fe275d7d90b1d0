/*
 * Feeds LocalListFieldData rows to an Android list, building a LocalListView for each new row and
 * rebinding a recycled one through setItem. setListItems must run before addItem or getView; until
 * then only getCount copes, and it reports zero.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class LocalListAdapter extends BaseAdapter {
    private List<LocalListFieldData> mList;
    private Context mContext;

	public LocalListAdapter(Context context){
		mContext = context;
	}
	
    public void addItem(LocalListFieldData it) {
        mList.add(it);
    }

    public int getCount() {
        return mList != null ? mList.size() : 0;
    }
    
    public void setListItems(List<LocalListFieldData> list) { mList = list; }
    
    /**
     * Hands back the position as an Integer rather than the row's data.
     */
    public Object getItem(int position) {
        return position ;
    }

    public long getItemId(int position) {
        return position ;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	LocalListView itv = null;

    	if (convertView == null) {
    		LocalListFieldData it = mList.get(position);
    		itv = new LocalListView(mContext,it);
    	}else {
	        // The recycled view is assumed to be a LocalListView made by this adapter.
	        itv = (LocalListView)convertView;
	        LocalListFieldData it = mList.get(position);
	        itv.setItem(it);
    	}
        return itv;
    }
}
