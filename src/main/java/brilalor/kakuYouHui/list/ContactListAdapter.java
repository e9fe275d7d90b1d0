/*
 * Supplies ContactListFieldData items to an Android list widget. setListItems takes the caller's
 * list reference, getCount reports that list's size, and getView turns the item at a position into
 * a ContactListView row. getView builds a new row when none is offered and otherwise rebinds the
 * recycled one, so each on-screen row is reused across items.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class ContactListAdapter extends BaseAdapter {
	private Context mContext;
    private List<ContactListFieldData> mList;

    public ContactListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Appends to the list passed to setListItems, so it must not be called before that. mList
     * starts null.
     */
    public void addItem(ContactListFieldData it) {
        mList.add(it);
    }

    public int getCount() {
        // Reports zero while no list has been set, so the widget asks getView for nothing until
        // setListItems runs.
        return mList != null ? mList.size() : 0;
    }

    public void setListItems(List<ContactListFieldData> list) {
    	mList = list;
    }
    
    /**
     * Returns the position itself, boxed, and not the data item.
     */
    public Object getItem(int position) {
        return position;
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        final int pos = position;
        ContactListView itv;
        
        if (convertView == null) {
        	ContactListFieldData it = mList.get(pos);
            itv = new ContactListView(mContext, it);
        } else {
        	// The cast holds because getView only ever returns ContactListView rows.
        	itv = (ContactListView) convertView;
        	ContactListFieldData it = mList.get(pos);
        	itv.setItem(it);
        }
        
        return itv;
    }
}
