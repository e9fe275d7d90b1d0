/*
 * Job tests of the community tab, writing posts, a review's detail and a user's lists, driven
 * through real activities against the Store's seed data. Most tests start from `appStart` or
 * `myPage`, which log in through LogoActivity. Some instead set `GlobalState.uno` and build one
 * screen directly. Results of other apps (camera, album, crop, company search) are fed back by
 * hand: `forResult` takes the pending request and `receiveResult` answers it. Each test then
 * checks both the screen and what the Store saved. Review types are 0 for a review, 1 for a
 * question and 2 for a chat post.
 */
package brilalor.kakuYouHui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.Point;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import brilalor.kakuYouHui.activity.CommunityActivity;
import brilalor.kakuYouHui.activity.DetailActivity;
import brilalor.kakuYouHui.activity.FavoriteActivity;
import brilalor.kakuYouHui.activity.ImageDetailActivity;
import brilalor.kakuYouHui.activity.LoginActivity;
import brilalor.kakuYouHui.activity.MineActivity;
import brilalor.kakuYouHui.activity.PersonProfileActivity;
import brilalor.kakuYouHui.activity.ReviewDetailActivity;
import brilalor.kakuYouHui.activity.ReviewFindCompanyActivity;
import brilalor.kakuYouHui.activity.ReviewImageListActivity;
import brilalor.kakuYouHui.activity.ReviewListActivity;
import brilalor.kakuYouHui.activity.ReviewUserDetailActivity;
import brilalor.kakuYouHui.activity.ReviewWriteActivity;
import brilalor.kakuYouHui.activity.SendMsgActivity;
import brilalor.kakuYouHui.global.GlobalState;
import stubserver.Store;

/** The community tab, writing, a review's detail, a user's lists. */
public class CommunityJobsTest extends CommunityBase {

	/** Community: recent, favoured and nearby reviews, the neighbours map, and where their rows lead. */
	@Test
	public void community() {
		CommunityActivity community = appStart(1, "zhangwei", "1234");
		ListView recent = (ListView) community.findViewById(R.id.listContRecent);
		// The first post's row must be directly above the second's: its position plus one.
		assertEquals(row(recent, "朝阳公园附近有什么好吃的推荐吗？") + 1, row(recent, "今天天气真好"));

		click(community, R.id.btnSubFavor);
		ListView favor = (ListView) community.findViewById(R.id.listContFavor);
		// In the favoured list, this review is expected on the first row.
		assertEquals(0, row(favor, "烤鸭皮脆肉嫩"));
		tapRow(favor, "烤鸭皮脆肉嫩");
		Intent detail = shadowOf(community).getNextStartedActivity();
		assertEquals(ReviewDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the review number, the author's shown name and the review type
		// through these extras.
		assertEquals(1, detail.getIntExtra("reviewno", 0));
		assertEquals("张伟", detail.getStringExtra("uname"));
		assertEquals(0, detail.getIntExtra("reviewtype", -1));

		click(community, R.id.btnSubLocale);
		ListView locale = (ListView) community.findViewById(R.id.listContLocale);
		tapRow(locale, "全聚德烤鸭店");
		ReviewListActivity reviews = next(community, ReviewListActivity.class);
		waitShown(reviews, "味道不错");
		// A shop's review list must show only that shop's reviews, so text from another company's
		// review must be absent.
		assertFalse(shown(reviews).contains("发型师"));

		click(community, R.id.btnSubNeigh);
		MapView map = (MapView) community.findViewById(R.id.bmapView);
		// The map counts as loaded once both overlays are on it.
		waitFor(() -> map.getOverlays().size() == 2);
		// `GeoPoint` takes millionths of a degree: 39915000 is 39.915° and 116460000 is 116.46°.
		// That point is projected to pixels, and a down/up pair there taps the neighbour shown at
		// it.
		Point p = map.getProjection().toPixels(new GeoPoint(39915000, 116460000), null);
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
		assertTrue(shown(community).contains("新来的，请多关照"));
		click(community, R.id.popupViewLayout);
		Intent person = shadowOf(community).getNextStartedActivity();
		assertEquals(PersonProfileActivity.class.getName(), person.getComponent().getClassName());
		// The popup leads to the profile of user 5, the neighbour at that point.
		assertEquals(5, person.getIntExtra("uno", 0));
	}

	/** Writing a chat post from the community tab, with a camera photo uploaded; listed after. */
	@Test
	public void writing() {
		// The camera's output file gets scanned through the media store. HostMedia answers that
		// call with a content URI.
		Robolectric.setupContentProvider(HostMedia.class, MediaStore.AUTHORITY);
		CommunityActivity community = appStart(1, "zhangwei", "1234");
		click(community, R.id.btnWrite);
		ReviewWriteActivity chat = next(community, ReviewWriteActivity.class);
		click(chat, R.id.imgThumb);
		// Confirming the photo dialog with its default choice asks for the camera.
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		// Takes the camera request and clears any other pending for-result intents, so the next
		// `forResult` gets the crop.
		Intent camera = forResult(chat);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera answers with an empty intent: the photo is in its output file, not in the
		// extras.
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = forResult(chat);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries the bitmap under `data`, which the screen then uploads.
		shadowOf(chat).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		letTasksEnd(); // the upload ends and its dialog closes
		((EditText) chat.findViewById(R.id.txtReviewContent)).setText("国贸今天人好多");
		click(chat, R.id.btnWrite);
		waitFor(chat::isFinishing);
		// The new post is number 7, the next after the seeded reviews.
		Store.Review post = Store.get().reviews.get(7);
		assertEquals(2, post.type);
		// The post's `img` must name a file that the upload stored.
		assertTrue(Store.get().uploads.containsKey(post.img));
		// The recent list shows the new post only after a refresh.
		click(community, R.id.btnRefresh);
		row((ListView) community.findViewById(R.id.listContRecent), "国贸今天人好多");
	}

	/** Writing a review from one's review list: company found by search, album photo, star, price; listed after. */
	@Test
	public void writeReview() {
		// Setting `uno` directly makes user 1 the logged-in user without going through
		// LogoActivity.
		GlobalState.uno = 1;
		Intent mine = new Intent(context(), ReviewListActivity.class).putExtra("showmode", 0).putExtra("type", 0)
				.putExtra("uno", 1);
		ActivityController<ReviewListActivity> list = Robolectric.buildActivity(ReviewListActivity.class, mine).setup();
		click(list.get(), R.id.btnWrite);
		ReviewWriteActivity write = next(list.get(), ReviewWriteActivity.class);
		dialogButton(DialogInterface.BUTTON_POSITIVE); // review
		// The company search is started by hand with the requested intent. Its result code and
		// intent are then passed back to the writer, as the other app's answer would be.
		Intent findIntent = forResult(write);
		ReviewFindCompanyActivity find = start(ReviewFindCompanyActivity.class, findIntent);
		((EditText) find.findViewById(R.id.schStr)).setText("川菜");
		click(find, R.id.btnSearch);
		tapRow((ListView) find.findViewById(R.id.listSearch), "蜀香川菜馆");
		assertTrue(find.isFinishing());
		shadowOf(write).receiveResult(findIntent, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
		assertTrue(shown(write).contains("蜀香川菜馆"));

		click(write, R.id.imgThumb);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // album
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent album = forResult(write);
		assertEquals(Intent.ACTION_PICK, album.getAction());
		shadowOf(write).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/5")));
		Intent crop = forResult(write);
		assertEquals("content://media/external/images/media/5", crop.getData().toString());
		shadowOf(write).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		letTasksEnd(); // the upload ends and its dialog closes
		((RatingBar) write.findViewById(R.id.ratingBar)).setRating(4);
		((EditText) write.findViewById(R.id.editMoneyPerPerson)).setText("90");
		((EditText) write.findViewById(R.id.txtReviewContent)).setText("水煮鱼很地道，麻辣鲜香，分量也足，推荐。");
		click(write, R.id.btnWrite);
		waitFor(write::isFinishing);
		Store.Review v = Store.get().reviews.get(7);
		assertEquals(0, v.type);
		// Company 2 is the shop picked in the search; the price is saved as the text typed.
		assertEquals(2, v.company);
		assertEquals(4, v.star);
		assertEquals("90", v.price);
		assertTrue(Store.get().uploads.containsKey(v.img));
		// Pausing and resuming the list makes it load again and show the new review.
		list.pause().resume();
		row((ListView) list.get().findViewById(R.id.listCont), "水煮鱼很地道");
	}

	/** A chat photo from the camera while the screen is destroyed and made again: the photo is still cropped and uploaded. */
	@Test
	public void cameraAfterRecreate() {
		Robolectric.setupContentProvider(HostMedia.class, MediaStore.AUTHORITY);
		GlobalState.uno = 3;
		// User 3 writes a chat post (type 2), so no company search comes first.
		Intent chat = new Intent(context(), ReviewWriteActivity.class).putExtra("type", 2).putExtra("ismodify", false);
		ActivityController<ReviewWriteActivity> write = Robolectric.buildActivity(ReviewWriteActivity.class, chat).setup();
		click(write.get(), R.id.imgThumb);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, forResult(write.get()).getAction());
		// Recreating the activity drops its in-memory state between the camera request and its
		// answer.
		write.recreate();
		// The result is given with request code 1 straight to the new instance, as the system
		// would deliver it after recreation.
		shadowOf(write.get()).callOnActivityResult(1, Activity.RESULT_OK, new Intent()); // PICK_FROM_CAMERA
		Intent crop = forResult(write.get());
		// The crop must still point at the camera's temporary file, so the file's path survived
		// recreation.
		assertTrue(String.valueOf(crop.getData()).contains("/tmp_")); // the camera's file
		shadowOf(write.get()).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		letTasksEnd();
		// Exactly one photo is uploaded.
		assertEquals(1, Store.get().uploads.size());
	}

	/** Writing a question at a shop (the company given, the category fixed), then editing it from its detail. */
	@Test
	public void writeAtShopAndEdit() {
		GlobalState.uno = 3;
		// With `shop` set and `cno` given, the company is fixed, so tapping the category must open
		// no dialog.
		Intent shop = new Intent(context(), ReviewWriteActivity.class).putExtra("type", 1).putExtra("cno", 3)
				.putExtra("cname", "欢乐时光KTV").putExtra("shop", true).putExtra("ismodify", false);
		ReviewWriteActivity write = start(ReviewWriteActivity.class, shop);
		click(write, R.id.txtReviewCate);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		((RatingBar) write.findViewById(R.id.ratingBar)).setRating(3);
		((EditText) write.findViewById(R.id.txtReviewContent)).setText("有没有学生优惠？");
		click(write, R.id.btnWrite);
		waitFor(write::isFinishing);
		// The question is saved against company 3, the `cno` passed in.
		assertEquals(3, Store.get().reviews.get(7).company);

		Intent open = new Intent(context(), ReviewDetailActivity.class).putExtra("reviewno", 7).putExtra("uname", "王芳")
				.putExtra("reviewtype", 1);
		ActivityController<ReviewDetailActivity> detail = Robolectric.buildActivity(ReviewDetailActivity.class, open).setup();
		waitShown(detail.get(), "有没有学生优惠？");
		// User 3 wrote this question, so the author's own detail hides the send-message button.
		assertEquals(View.GONE, detail.get().findViewById(R.id.btnSendMsg).getVisibility());
		click(detail.get(), R.id.btnEdit);
		// The first item of the edit menu opens the writer on this review.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ReviewWriteActivity edit = next(detail.get(), ReviewWriteActivity.class);
		waitShown(edit, "有没有学生优惠？");
		((EditText) edit.findViewById(R.id.txtReviewContent)).setText("有没有学生优惠？周末几点开门？");
		click(edit, R.id.btnWrite);
		waitFor(edit::isFinishing);
		// Editing updates review 7 in place: there are still seven reviews and its type stays 1.
		assertEquals(7, Store.get().reviews.size());
		assertEquals(1, Store.get().reviews.get(7).type);
		// Pausing and resuming the detail reloads it with the edited text.
		detail.pause().resume();
		waitShown(detail.get(), "周末几点开门");
	}

	/** Review detail: replies with emoticons, recommend, delete one's reply, the author card, a message. */
	@Test
	public void reviewDetail() {
		CommunityActivity community = appStart(5, "chenjing", "2468");
		tapRow((ListView) community.findViewById(R.id.listContRecent), "烤鸭皮脆肉嫩");
		ReviewDetailActivity detail = next(community, ReviewDetailActivity.class);
		waitShown(detail, "我也去过，确实不错。");
		String s = shown(detail);
		assertTrue(s, s.contains("全聚德烤鸭店") && s.contains("120") && s.contains("看起来很好吃！"));

		// The emoticon chosen here is saved with the reply as `imot` 3.
		click(detail, R.id.imgImot3);
		((EditText) detail.findViewById(R.id.txtReply)).setText("下周一起去");
		click(detail, R.id.btnMake);
		ViewGroup replies = (ViewGroup) detail.findViewById(R.id.replyContentLayout);
		// The review has two replies already, so the new one becomes the third child.
		waitFor(() -> replies.getChildCount() == 3);
		assertTrue(texts(replies.getChildAt(2)).contains("下周一起去"));
		// The new reply is number 4, after the three seeded replies.
		Store.ReviewReply mine = Store.get().replies.get(4);
		assertEquals(5, mine.uno);
		assertEquals(3, mine.imot);

		click(detail, R.id.imgHeart);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(detail.getString(R.string.string_dorecommendedreview), ShadowToast.getTextOfLatestToast());
		assertTrue(Store.get().reviews.get(1).goods.contains(5));
		// `shown` joins texts with `|`, so the label followed directly by 3 shows the count after
		// this recommendation.
		waitShown(detail, "推荐|3");

		// only one's own reply has a delete button
		assertEquals(View.GONE, replies.getChildAt(0).findViewById(R.id.btnDelReply).getVisibility());
		// The third reply is user 5's own, which has a delete button.
		replies.getChildAt(2).findViewById(R.id.btnDelReply).performClick();
		waitFor(() -> replies.getChildCount() == 2);
		assertFalse(Store.get().replies.containsKey(4));

		click(detail, R.id.UserLayout);
		ReviewUserDetailActivity card = next(detail, ReviewUserDetailActivity.class);
		waitShown(card, "爱吃烤鸭，周末常去朝阳公园");

		// The message goes to the review's author, user 1.
		click(detail, R.id.btnSendMsg);
		Intent msg = shadowOf(detail).getNextStartedActivity();
		assertEquals(SendMsgActivity.class.getName(), msg.getComponent().getClassName());
		assertEquals(1, msg.getIntExtra("uno", 0));
		assertEquals("张伟", msg.getStringExtra("uname"));
	}

	/** A user's lists from my page: reviews, pictures (to the picture and on to the review), favourite shops. */
	@Test
	public void userLists() {
		MineActivity mine = myPage(1, "zhangwei", "1234");
		click(mine, R.id.layoutDetail1);
		ReviewListActivity reviews = next(mine, ReviewListActivity.class);
		ListView list = (ListView) reviews.findViewById(R.id.listCont);
		row(list, "烤鸭皮脆肉嫩");
		// User 1 has exactly one review in the list.
		assertEquals(1, list.getAdapter().getCount());
		tapRow(list, "烤鸭皮脆肉嫩");
		// `started` peeks at the intent without taking it, so `mine` is still the one whose next
		// start is read below.
		assertEquals(1, started(reviews).getIntExtra("reviewno", 0));

		click(mine, R.id.layoutDetail3);
		ReviewImageListActivity images = next(mine, ReviewImageListActivity.class);
		// Grid cells show the shop name of the review each picture belongs to.
		tapRow((GridView) images.findViewById(R.id.listCont), "全聚德烤鸭店");
		ImageDetailActivity image = next(images, ImageDetailActivity.class);
		waitShown(image, "烤鸭皮脆肉嫩");
		click(image, R.id.imgThumb);
		Intent detail = shadowOf(image).getNextStartedActivity();
		assertEquals(ReviewDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("reviewno", 0));

		click(mine, R.id.layoutDetail4);
		FavoriteActivity favours = next(mine, FavoriteActivity.class);
		ListView shops = (ListView) favours.findViewById(R.id.listCont);
		row(shops, "全聚德烤鸭店");
		row(shops, "欢乐时光KTV");
		row(shops, "朗文英语学校");
		tapRow(shops, "欢乐时光KTV");
		Intent company = shadowOf(favours).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), company.getComponent().getClassName());
		// Tapping a favourite shop opens its company page with `companyno` 3.
		assertEquals(3, company.getIntExtra("companyno", 0));
	}

	/** Review detail rules: a chat shows no shop or stars; a guest is sent to log in; no empty reply; one recommendation each. */
	@Test
	public void reviewDetailRules() {
		Intent chat = new Intent(context(), ReviewDetailActivity.class).putExtra("reviewno", 3).putExtra("uname", "李娜")
				.putExtra("reviewtype", 2);
		// No user is set, so this screen is seen as a guest.
		ReviewDetailActivity guest = start(ReviewDetailActivity.class, chat);
		waitShown(guest, "今天天气真好");
		assertEquals(View.GONE, guest.findViewById(R.id.companyInfoLayout).getVisibility());
		assertEquals(View.GONE, guest.findViewById(R.id.ratingBar).getVisibility());
		click(guest, R.id.btnMake);
		// A guest trying to reply is sent to LoginActivity.
		assertEquals(LoginActivity.class.getName(), started(guest).getComponent().getClassName());

		GlobalState.uno = 5;
		ReviewDetailActivity detail = start(ReviewDetailActivity.class, new Intent(context(), ReviewDetailActivity.class)
				.putExtra("reviewno", 2).putExtra("uname", "李娜").putExtra("reviewtype", 0));
		waitShown(detail, "味道不错");
		click(detail, R.id.btnMake);
		// An empty reply only shows a toast; the Store still holds the three seeded replies.
		assertEquals(detail.getString(R.string.string_plsinputreply), ShadowToast.getTextOfLatestToast());
		assertEquals(3, Store.get().replies.size());
		click(detail, R.id.imgHeart);
		waitFor(() -> Store.get().reviews.get(2).goods.contains(5));
		waitShown(detail, "推荐|2");
		click(detail, R.id.imgHeart);
		// A second recommendation by the same user only shows a toast; the review keeps its two
		// recommenders.
		waitFor(() -> detail.getString(R.string.string_alreadyrecommended).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, Store.get().reviews.get(2).goods.size());
	}
}
