package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter for shop search rows. setListItems must run before addItem, since until then there is no
 * list.
 */
public class ReviewComFindListAdapter extends BaseAdapter {
	private Context mContext;
	
	// 리스트 뷰에 표시할 전체 아이템 목록
	private List<ReviewComFindListFieldData> mList;
 
	public ReviewComFindListAdapter(Context _context) {
		mContext = _context;
	}
 
	// 아이템을 mList에 추가한다.
    public void addItem(ReviewComFindListFieldData item) {
        mList.add(item);
    }
    
	/**
	 * Reports 0 rows while no list has been set.
	 */
	@Override
	public int getCount() {
		// 리스트뷰 아이템갯수
		return mList != null ? mList.size() : 0 ;
	}
    public void setListItems(List<ReviewComFindListFieldData> list) {
        // Stores the given list itself, so addItem adds to the caller's list.
        mList = list;
    }
	/**
	 * Gives back the position rather than the row data.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		// 아이템번호를 클릭시 클릭된 포지션값을 반환
		return position;
	}

	//보기를 설정해준다. 즉 xml을 목록에 배치할수 있도록 설정해주는 곳
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ReviewComFindListView itv;
		//전달받은 convertView가 없으면 새로 생성해서 반환하고 있으면 데이터를 갱신해서 반환해준다.
		if (convertView == null){
			//mList.get(position) 은 position번째로 mList에 배열된 아이템을 반환한다.
			ReviewComFindListFieldData it = mList.get(position);
			itv = new ReviewComFindListView(mContext, it);
		}
		else
		{
			ReviewComFindListFieldData it;
			// A reused view always came from this adapter, so it is cast back and refilled.
			itv = (ReviewComFindListView) convertView;
			it = mList.get(position);
			itv.setItem(it);
		}
		
		return itv;
	}
}
