/*
 * Adapter that supplies review items to a list widget. It creates an AuctionReviewListView for
 * each new row and rebinds a recycled row otherwise. The list is handed in by setListItems and
 * held by reference, not copied, so items added later through addItem or by the caller show up in
 * the count.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class AuctionReviewListAdapter extends BaseAdapter {
	private List<AuctionReviewListFieldData> mList;
	private Context mContext;
	
	public AuctionReviewListAdapter(Context context) {
		mContext = context;
	}
	
	public void addItem(AuctionReviewListFieldData item) {
		mList.add(item);
	}
	
	@Override
	public int getCount() {
		// With no list set yet, the adapter reports zero rows, so the widget asks it for no views.
		if(mList != null)
		{
			return mList.size();
		}
		else
		{
			return 0;
		}
	}
	public void setListItems(List<AuctionReviewListFieldData> list) {
		mList = list;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the review item stored at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AuctionReviewListView itv;
        // A non-null convertView is a row this adapter built earlier, so it is cast back and only
        // its data is rebound.
        if (convertView == null) {
       		
        	AuctionReviewListFieldData  it = mList.get(position);
        	itv = new AuctionReviewListView(mContext, it);
        	
        } else {
        	itv = (AuctionReviewListView) convertView;

        	AuctionReviewListFieldData  it = mList.get(position);
        	itv.setItem(it);
        }
        return itv;
	}
	
}
