/*
 * Supplies ExpiredAuctionListFieldData items to a list widget. setListItems stores the caller's
 * list, getCount reports its size (zero while none is set), and getView creates an
 * ExpiredAuctionListView for a new row. When the widget offers a recycled row, getView rebinds it
 * to the item at the requested position instead.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class ExpiredAuctionListAdapter extends BaseAdapter {
    private Context mContext;
    private List<ExpiredAuctionListFieldData> mList;

    /**
     * Appends to the list given to setListItems. mList is null until that call, so call this only
     * afterwards.
     */
    public void addItem(ExpiredAuctionListFieldData it) {
        mList.add(it);
    }

    public ExpiredAuctionListAdapter(Context context) {
        mContext = context;
    }

    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    public void setListItems(List<ExpiredAuctionListFieldData> list) {
    	mList = list;
    }
    
    /**
     * Returns the position, not the item. Callers wanting data must index their own list.
     */
    public Object getItem(int position) {
        return position;
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        final int pos = position;
        ExpiredAuctionListView itv;
        
        if (convertView == null) {
        	ExpiredAuctionListFieldData it = mList.get(pos);
            itv = new ExpiredAuctionListView(mContext, it);
        } else {
        	// Recycled rows are always ExpiredAuctionListView, since that is the only type getView
        	// returns.
        	itv = (ExpiredAuctionListView) convertView;
        	ExpiredAuctionListFieldData it = mList.get(pos);
        	itv.setItem(it);
        }
        
        return itv;
    }
}
