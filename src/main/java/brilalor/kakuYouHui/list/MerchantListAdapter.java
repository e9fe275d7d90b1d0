/*
 * Feeds MerchantListFieldData rows to an Android list, constructing a MerchantListView for each
 * new row and handing a recycled one the next item through setItem. setListItems must run before
 * addItem or getView; until then only getCount copes, and it reports zero.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class MerchantListAdapter extends BaseAdapter {
    private List<MerchantListFieldData> mList;
    private Context mContext;

	public MerchantListAdapter(Context context){
		mContext = context;
	}
	
    public void addItem(MerchantListFieldData it) {
        mList.add(it);
    }

    public int getCount() {
        return mList != null ? mList.size() : 0;
    }
    
    public void setListItems(List<MerchantListFieldData> list) { mList = list; }
    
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
    	MerchantListView itv = null;

    	if (convertView == null) {
    		MerchantListFieldData it = mList.get(position);
    		itv = new MerchantListView(mContext,it);
    	}else {
	        // The recycled view is assumed to be a MerchantListView made by this adapter.
	        itv = (MerchantListView)convertView;
	        MerchantListFieldData it = mList.get(position);
	        itv.setItem(it);
    	}
        return itv;
    }
}
