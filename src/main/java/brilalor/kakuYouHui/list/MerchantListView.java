/*
 * Builds one merchant row for a list by inflating row_merchantlist and filling it from a
 * MerchantListFieldData. The constructor inflates the row, binds it and adds it as this layout's
 * only child; setItem later rebinds the same inflated view to another item so a list adapter can
 * reuse the row. Both paths tag the clickable thumbnail area with the current item and attach the
 * host PopularActivity's onOtherClickListener, so the context passed in must be a PopularActivity.
 * MakeUseTime turns a seconds timestamp string into text built from string resources.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Date;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.activity.PopularActivity;
import brilalor.kakuYouHui.global.GlobalState;

public class MerchantListView extends LinearLayout {

	private int WRAP = LayoutParams.WRAP_CONTENT;
	private int FILL = LayoutParams.MATCH_PARENT;
	/**
	 * Kept so setItem can reach the activity's click listener after construction.
	 */
	Context mContext;
	public MerchantListFieldData m_data;
	/**
	 * Inflated row layout; the constructor and setItem both look up their child views inside it.
	 */
	private View m_view;

	public MerchantListView(Context context, MerchantListFieldData item) {

		super(context);
		this.mContext = context;
		LayoutInflater factory = LayoutInflater.from(context);
		m_data = item;
		// Inflating with a null root drops the layout parameters of the XML root, so the addView
		// call at the end supplies fill-width, wrap-height parameters instead.
		m_view = factory.inflate(R.layout.row_merchantlist, null);

		View rl = m_view.findViewById(R.id.thumbRelativeLayout);
		// The tag carries the bound item so the shared click listener can tell which merchant was
		// tapped.
		rl.setTag(m_data);
		rl.setOnClickListener(((PopularActivity)context).onOtherClickListener);

		TextView txtTitle = (TextView) m_view.findViewById(R.id.thumb_title);
		TextView txtaddress = (TextView) m_view.findViewById(R.id.thumb_address);
		ImageView imgView = (ImageView) m_view.findViewById(R.id.imgThumb);

		ImageView imgCpType = (ImageView) m_view.findViewById(R.id.imgCpnTypeIcon);
		TextView txtRank = (TextView) m_view.findViewById(R.id.txtRank);
		TextView txtAvgPrice = (TextView) m_view.findViewById(R.id.txtAvgPrice);
		TextView txtDistance = (TextView) m_view.findViewById(R.id.txtDistance);
		TextView txtReview = (TextView) m_view.findViewById(R.id.recent_review);
		RatingBar ratingStar = (RatingBar) m_view.findViewById(R.id.ratingBar);

		txtRank.setText("");

		txtTitle.setText(m_data.getCompany());
		// getType packs two indexes as type*100+subType; for 203 this gives type 2 and subType 3,
		// which later select the icon at CPN_TYPE_IDLIST[2][3].
		int type = m_data.getType()/100;
		int subType = m_data.getType()%100;
		txtaddress.setText(m_data.getAddress());
		txtAvgPrice.setText(m_data.getAvgconprice());
		txtDistance.setText(m_data.getDistance());
		ratingStar.setProgress(m_data.getStar());
		txtReview.setText(m_data.getNoticont());

		// An empty average price hides the value and both of its labels; getAvgconprice must not
		// return null here.
		if(m_data.getAvgconprice().equals("")){
			txtAvgPrice.setVisibility(View.GONE);
			m_view.findViewById(R.id.labelAvg1).setVisibility(View.GONE);
			m_view.findViewById(R.id.labelAvg2).setVisibility(View.GONE);
		}else{
			txtAvgPrice.setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.labelAvg1).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.labelAvg2).setVisibility(View.VISIBLE);
		}


		// Items without a bitmap show the list_bg_pic placeholder.
		if(m_data.getThumb()==null){
			imgView.setImageResource(R.drawable.list_bg_pic);
		}else{
			imgView.setImageBitmap(m_data.getThumb());
		}

		imgCpType.setImageResource(GlobalState.CPN_TYPE_IDLIST[type][subType]);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FILL,WRAP);
		addView(m_view, params);

	}

	public void setItem(MerchantListFieldData item) {
		m_data = item;

		// The view is already a child of this layout, so only the bindings are refreshed and
		// nothing is added again.
		View rl = m_view.findViewById(R.id.thumbRelativeLayout);
		rl.setTag(m_data);
		rl.setOnClickListener(((PopularActivity)mContext).onOtherClickListener);

		TextView txtTitle = (TextView) m_view.findViewById(R.id.thumb_title);
		TextView txtaddress = (TextView) m_view.findViewById(R.id.thumb_address);
		ImageView imgView = (ImageView) m_view.findViewById(R.id.imgThumb);

		ImageView imgCpType = (ImageView) m_view.findViewById(R.id.imgCpnTypeIcon);
		TextView txtRank = (TextView) m_view.findViewById(R.id.txtRank);
		TextView txtAvgPrice = (TextView) m_view.findViewById(R.id.txtAvgPrice);
		TextView txtDistance = (TextView) m_view.findViewById(R.id.txtDistance);
		TextView txtReview = (TextView) m_view.findViewById(R.id.recent_review);
		RatingBar ratingStar = (RatingBar) m_view.findViewById(R.id.ratingBar);

		txtRank.setText("");

		txtTitle.setText(m_data.getCompany());
		int type = m_data.getType() / 100;
		int subType = m_data.getType() % 100;
		txtaddress.setText(m_data.getAddress());
		txtAvgPrice.setText(m_data.getAvgconprice());
		txtDistance.setText(m_data.getDistance());
		ratingStar.setProgress(m_data.getStar());
		txtReview.setText(m_data.getNoticont());

		if(m_data.getThumb()==null){
			imgView.setImageResource(R.drawable.list_bg_pic);
		}else{
			imgView.setImageBitmap(m_data.getThumb());
		}

		// The else branch matters on a reused row, where an earlier item may have hidden the price
		// and its labels.
		if(m_data.getAvgconprice().equals("")){
			txtAvgPrice.setVisibility(View.GONE);
			m_view.findViewById(R.id.labelAvg1).setVisibility(View.GONE);
			m_view.findViewById(R.id.labelAvg2).setVisibility(View.GONE);
		}else{
			txtAvgPrice.setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.labelAvg1).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.labelAvg2).setVisibility(View.VISIBLE);
		}

		imgCpType.setImageResource(GlobalState.CPN_TYPE_IDLIST[type][subType]);

	}

	/**
	 * Returns "invalid data" when the text is not a whole number; otherwise the value is read as
	 * seconds and multiplied by 1000 because Date takes milliseconds.
	 */
	String MakeUseTime(String usetime){
		long temp = 0;
		try{
			temp = Long.parseLong(usetime);
		}catch(Exception e){
			e.printStackTrace();
			return "invalid data";
		}

		Date today=new Date(temp*1000);
		// Date counts years from 1900 and months from 0, so both are shifted before being joined
		// with the year, month and day suffix strings.
		int year=1900+today.getYear();
		int month = today.getMonth();
		month++;
		int date = today.getDate();

		usetime = getResources().getString(R.string.string_until)+year+
				getResources().getString(R.string.string_year)+month+
				getResources().getString(R.string.string_month)+date+
				getResources().getString(R.string.string_date);
		return usetime;
	}


}
