package brilalor.kakuYouHui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import brilalor.kakuYouHui.activity.CommunityActivity;
import brilalor.kakuYouHui.activity.ReviewDetailActivity;
import brilalor.kakuYouHui.activity.ReviewUserDetailActivity;
import brilalor.kakuYouHui.activity.SendMsgActivity;
import stubserver.Store;

/** Issue 12, jobs 1 to 4: the community tab, writing, a review's detail, a user's lists. */
public class CommunityJobsTest extends CommunityBase {

	/** Review detail: replies with emoticons, recommend, delete one's reply, the author card, a message. */
	@Test
	public void reviewDetail() {
		CommunityActivity community = appStart(5, "chenjing", "2468");
		tapRow((ListView) community.findViewById(R.id.listContRecent), "烤鸭皮脆肉嫩");
		ReviewDetailActivity detail = next(community, ReviewDetailActivity.class);
		waitShown(detail, "我也去过，确实不错。");
		String s = shown(detail);
		assertTrue(s, s.contains("全聚德烤鸭店") && s.contains("120") && s.contains("看起来很好吃！"));

		click(detail, R.id.imgImot3);
		((EditText) detail.findViewById(R.id.txtReply)).setText("下周一起去");
		click(detail, R.id.btnMake);
		ViewGroup replies = (ViewGroup) detail.findViewById(R.id.replyContentLayout);
		waitFor(() -> replies.getChildCount() == 3);
		assertTrue(texts(replies.getChildAt(2)).contains("下周一起去"));
		Store.ReviewReply mine = Store.get().replies.get(4);
		assertEquals(5, mine.uno);
		assertEquals(3, mine.imot);

		click(detail, R.id.imgHeart);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(detail.getString(R.string.string_dorecommendedreview), ShadowToast.getTextOfLatestToast());
		assertTrue(Store.get().reviews.get(1).goods.contains(5));
		waitShown(detail, "推荐|3");

		// only one's own reply has a delete button
		assertEquals(View.GONE, replies.getChildAt(0).findViewById(R.id.btnDelReply).getVisibility());
		replies.getChildAt(2).findViewById(R.id.btnDelReply).performClick();
		waitFor(() -> replies.getChildCount() == 2);
		assertFalse(Store.get().replies.containsKey(4));

		click(detail, R.id.UserLayout);
		ReviewUserDetailActivity card = next(detail, ReviewUserDetailActivity.class);
		assertTrue(shown(card).contains("爱吃烤鸭，周末常去朝阳公园"));

		click(detail, R.id.btnSendMsg);
		Intent msg = shadowOf(detail).getNextStartedActivity();
		assertEquals(SendMsgActivity.class.getName(), msg.getComponent().getClassName());
		assertEquals(1, msg.getIntExtra("uno", 0));
		assertEquals("张伟", msg.getStringExtra("uname"));
	}
}
