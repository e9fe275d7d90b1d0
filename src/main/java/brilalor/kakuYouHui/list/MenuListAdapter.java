/*
 * Feeds MenuListFieldData rows to an Android list, building a MenuListView for each new row and
 * rebinding a recycled one through setItem. setListItems must run before addItem or getView; until
 * then only getCount copes, and it reports zero.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class MenuListAdapter extends BaseAdapter {
    private List<MenuListFieldData> mList;
    private Context mContext;

	public MenuListAdapter(Context context){
		mContext = context;
	}
	
    public void addItem(MenuListFieldData it) {
        mList.add(it);
    }

    public int getCount() {
        return mList != null ? mList.size() : 0;
    }
    
    public void setListItems(List<MenuListFieldData> list) { mList = list; }
    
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
    	MenuListView itv = null;

    	if (convertView == null) {
    		MenuListFieldData it = mList.get(position);
    		itv = new MenuListView(mContext,it);
    	}else {
	        // The recycled view is assumed to be a MenuListView made by this adapter.
	        itv = (MenuListView)convertView;
	        MenuListFieldData it = mList.get(position);
	        itv.setItem(it);
    	}
        return itv;
    }
}
