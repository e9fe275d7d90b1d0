/*
 * Supplies review rows to an Android list from a list handed over by setListItems. getCount reads
 * that list's size, and getView either builds a new ReviewListView or rebinds a recycled one
 * through setItem. The isMan flag from the constructor goes to every row to choose its default
 * thumbnail.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class ReviewListAdapter extends BaseAdapter {
	private Context mContext;
	private List<ReviewListFieldData> mList;
	private boolean isMan; // 프로필 이미지 설정을위해 사용
	
	public ReviewListAdapter(Context context, boolean _isMan) {
		mContext = context;
		isMan = _isMan;
	}

	/**
	 * Appends into the caller's list from setListItems, so setListItems must have been called
	 * first.
	 */
	public void addItem(ReviewListFieldData item) {
		mList.add(item);		
	}

	public int getCount() {
		// Before setListItems the list is null and the count is 0, so no rows are drawn.
		return mList != null ? mList.size() : 0;
	}

	public void setListItems(List<ReviewListFieldData> list) {
		mList = list;
	}

	public Object getItem(int position) {
		// Returns the position itself, not the row's data object.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ReviewListView itv;
		if (convertView == null) {
			ReviewListFieldData it = mList.get(position);
			itv = new ReviewListView(mContext, it, isMan);
		} else {
			// The cast assumes every recycled view was produced by this method.
			itv = (ReviewListView)convertView;
			ReviewListFieldData it = mList.get(position);
			itv.setItem(it, isMan);
		}
		return itv;
	}
}
