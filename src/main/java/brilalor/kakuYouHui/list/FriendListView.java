/*
 * Renders one friend row from row_myfriend, either as a "more" entry or as a person with
 * thumbnail, text fields, a sex icon and two action icons. Tapping a thumbnail that has a bitmap
 * opens a PhotoDialog for the image path. The message icon starts SendMsgActivity with the uno and
 * nickname, and the other icon starts SendKakaokActivity with the uno. All three handlers read
 * their data from view tags at tap time. setItem rebinds those tags, listeners and fields on the
 * same inflated tree when the adapter recycles the row.
 */
package brilalor.kakuYouHui.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.activity.PhotoDialog;
import brilalor.kakuYouHui.activity.SendKakaokActivity;
import brilalor.kakuYouHui.activity.SendMsgActivity;

public class FriendListView extends LinearLayout {
	Context mContext;
	public FriendListFieldData m_data;

	private View m_view;
	private int WRAP = LayoutParams.WRAP_CONTENT;
	private int FILL = LayoutParams.FILL_PARENT;

	public FriendListView(Context context, FriendListFieldData item) {
		super(context);

		mContext = context;

		final LayoutInflater factory = LayoutInflater.from(context);
		m_data = item;
		m_view = factory.inflate(R.layout.row_myfriend, null);

		// A more row binds no person fields and is attached at wrap-content width.
		if (m_data.isMoreBtn()) {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.thumbRelativeLayout).setVisibility(View.GONE);
			addView(m_view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		} else {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.thumbRelativeLayout).setVisibility(View.VISIBLE);

			ImageView imgThumb = (ImageView) m_view.findViewById(R.id.imgThumb);
			TextView txtId = (TextView) m_view.findViewById(R.id.txtId);
			TextView txtStampCnt = (TextView) m_view.findViewById(R.id.txtStampCnt);
			TextView txtDistance = (TextView) m_view.findViewById(R.id.txtDistance);
			TextView txtMemo = (TextView) m_view.findViewById(R.id.txtMemo);

			txtId.setText(m_data.getUid());
			txtStampCnt.setText(m_data.getStampcnt());
			txtDistance.setText(m_data.getDistance());
			txtMemo.setText(m_data.getMemo());

			// Without a bitmap the default drawable is shown and no tap handler is set here.
			if (m_data.getImgBitmap() == null) {
				imgThumb.setImageResource(R.drawable.profile_default_man);
			} else {
				imgThumb.setImageBitmap(m_data.getImgBitmap());
				// The image path travels in the tag, and the handler reads it back when tapped.
				imgThumb.setTag(m_data.getImgpath());
				imgThumb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = (String) v.getTag();
						PhotoDialog dlg = new PhotoDialog(mContext, url);
						dlg.show();
					}
				});
			}
			
			ImageView imgSend = (ImageView) m_view.findViewById(R.id.imgSendMsg);
			ImageView imgKakaok = (ImageView) m_view.findViewById(R.id.imgKakaok);
			ImageView imgSex = (ImageView) m_view.findViewById(R.id.imgSex);
			
			// Only 0 selects the female icon. Any other value, such as 1 or 2, shows the male
			// icon.
			if (m_data.getSex() == 0) {
				imgSex.setImageResource(R.drawable.contact_female);
			} else {
				imgSex.setImageResource(R.drawable.contact_male);
			}
			// uno goes in the default tag slot and the nickname under the R.string.string_nickname
			// key. setTag(int, Object) needs an application resource id as its key, which a string
			// resource id is.
			imgSend.setTag(m_data.getUno());
			imgSend.setTag(R.string.string_nickname, m_data.getUid());
			imgKakaok.setTag(m_data.getUno());
			
			imgSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String uno = (String)v.getTag();
					String nickname = (String)v.getTag(R.string.string_nickname);
					// Parsing uno and casting the context to Activity share this try. A null or
					// non-numeric uno such as "abc" throws NumberFormatException, so the tap
					// silently does nothing.
					try {
						int iUno = Integer.parseInt(uno);
						
						Intent intent = new Intent(mContext, SendMsgActivity.class);
						// The target receives uno as an int extra and the nickname as "uname".
						intent.putExtra("uno", iUno);
						intent.putExtra("uname", nickname);
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(0, 0);
					} catch (Exception e) {
						
					}
				}
			});
			
			// Same as the message handler but starts SendKakaokActivity and passes only uno.
			imgKakaok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String uno = (String)v.getTag();
					
					try {
						int iUno = Integer.parseInt(uno);
						
						Intent intent = new Intent(mContext, SendKakaokActivity.class);
						intent.putExtra("uno", iUno);
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(0, 0);
					} catch (Exception e) {
						
					}
				}
			});
			
			addView(m_view, new LinearLayout.LayoutParams(FILL, WRAP));
		}
	}

	/**
	 * Rebinds a recycled row in place. It must reset everything a previous item may have set,
	 * because the view tree and its listeners persist between items.
	 */
	public void setItem(FriendListFieldData item) {
		m_data = item;
		if (m_data.isMoreBtn()) {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.VISIBLE);
			m_view.findViewById(R.id.thumbRelativeLayout).setVisibility(View.GONE);
		} else {
			m_view.findViewById(R.id.rowMoreLayout).setVisibility(View.GONE);
			m_view.findViewById(R.id.thumbRelativeLayout).setVisibility(View.VISIBLE);
			// Restores full width for rows first attached as more rows at wrap-content width.
			m_view.setLayoutParams(new LinearLayout.LayoutParams(FILL, WRAP));

			ImageView imgThumb = (ImageView) m_view.findViewById(R.id.imgThumb);
			TextView txtId = (TextView) m_view.findViewById(R.id.txtId);
			TextView txtStampCnt = (TextView) m_view.findViewById(R.id.txtStampCnt);
			TextView txtDistance = (TextView) m_view.findViewById(R.id.txtDistance);
			TextView txtMemo = (TextView) m_view.findViewById(R.id.txtMemo);

			txtId.setText(m_data.getUid());
			txtStampCnt.setText(m_data.getStampcnt());
			txtDistance.setText(m_data.getDistance());
			txtMemo.setText(m_data.getMemo());

			// Clearing the tag, listener and clickable state matters on recycled rows. Without it,
			// a row that previously showed a photo would still open the earlier person's image
			// when tapped.
			if (m_data.getImgBitmap() == null) {
				imgThumb.setImageResource(R.drawable.profile_default_man);
				imgThumb.setTag(null);
				imgThumb.setOnClickListener(null);
				imgThumb.setClickable(false);
			} else {
				imgThumb.setImageBitmap(m_data.getImgBitmap());
				imgThumb.setTag(m_data.getImgpath());
				imgThumb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = (String) v.getTag();
						PhotoDialog dlg = new PhotoDialog(mContext, url);
						dlg.show();
					}
				});
			}
			
			ImageView imgSend = (ImageView) m_view.findViewById(R.id.imgSendMsg);
			ImageView imgKakaok = (ImageView) m_view.findViewById(R.id.imgKakaok);
			ImageView imgSex = (ImageView) m_view.findViewById(R.id.imgSex);
			
			if (m_data.getSex() == 0) {
				imgSex.setImageResource(R.drawable.contact_female);
			} else {
				imgSex.setImageResource(R.drawable.contact_male);
			}
			// Re-tagging keeps the handlers, which read tags at tap time, pointing at the current
			// item's uno and nickname.
			imgSend.setTag(m_data.getUno());
			imgSend.setTag(R.string.string_nickname, m_data.getUid());
			imgKakaok.setTag(m_data.getUno());
			
			// A new listener is attached on every bind. Its behaviour depends only on the tags set
			// above, not on the captured item.
			imgSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String uno = (String)v.getTag();
					String nickname = (String)v.getTag(R.string.string_nickname);
					try {
						int iUno = Integer.parseInt(uno);
						
						Intent intent = new Intent(mContext, SendMsgActivity.class);
						intent.putExtra("uno", iUno);
						intent.putExtra("uname", nickname);
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(0, 0);
					} catch (Exception e) {
						
					}
				}
			});
			
			// Like the message handler, this fails silently when uno does not parse as an int.
			imgKakaok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String uno = (String)v.getTag();
					
					try {
						int iUno = Integer.parseInt(uno);
						
						Intent intent = new Intent(mContext, SendKakaokActivity.class);
						intent.putExtra("uno", iUno);
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(0, 0);
					} catch (Exception e) {
						
					}
				}
			});
		}
	}
}
