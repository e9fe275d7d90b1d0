/*
 * Tests that drive the company detail screen against the stub server's Store. Each test opens
 * DetailActivity for a company number and waits for the company's name to appear. It then presses
 * a button, a list row or a dialog button and checks the screen started next, the dialog message,
 * the Store's counters or the rows DbAdapter wrote locally. GlobalState.uno, set before the
 * activity starts, chooses the member the actions run as. actionsNeedingAMemberGoToLogin opens the
 * detail without setting it and expects the login screen for every member-only button.
 */
package brilalor.kakuYouHui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import java.util.List;

import org.junit.Test;

import com.baidu.mapapi.MapView;

import brilalor.kakuYouHui.activity.CommunityActivity;
import brilalor.kakuYouHui.activity.DetailActivity;
import brilalor.kakuYouHui.activity.DetailMapActivity;
import brilalor.kakuYouHui.activity.FavoriteActivity;
import brilalor.kakuYouHui.activity.LoginActivity;
import brilalor.kakuYouHui.activity.LogoActivity;
import brilalor.kakuYouHui.activity.MenuActivity;
import brilalor.kakuYouHui.activity.PhotoActivity;
import brilalor.kakuYouHui.activity.ReviewListActivity;
import brilalor.kakuYouHui.activity.ReviewWriteActivity;
import brilalor.kakuYouHui.activity.SelFriendListActivity;
import brilalor.kakuYouHui.db.DbAdapter;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.list.LocalListFieldData;
import stubserver.Store;

/** The company detail (DetailActivity) and each of its actions, for member 5 (chenjing) unless said. */
public class DetailJobsTest extends CompanyAppTest {

	/** DetailActivity as the lists start it, once the company has loaded. */
	DetailActivity openDetail(int companyno, String name) {
		// The company number is the only extra set here; the same flag is added that the lists
		// add, so the start matches theirs.
		Intent intent = new Intent(context(), DetailActivity.class);
		intent.putExtra("companyno", companyno);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		DetailActivity d = start(DetailActivity.class, intent);
		// Waiting for the name means the company has arrived; assertions made earlier would see a
		// layout not yet filled.
		waitText(d, name);
		return d;
	}

	DetailActivity member5AtQuanjude() {
		// Set before the start so that every action in the test runs as member 5.
		GlobalState.uno = 5;
		return openDetail(1, "全聚德烤鸭店");
	}

	/** The row of a detail list (StampList, CouponsList, ReviewList) at index. */
	static View row(DetailActivity d, int listId, int index) {
		// Reads a child already laid out in the container, so the list must be filled first; an
		// index past the last child gives null, not an exception.
		return ((ViewGroup) d.findViewById(listId)).getChildAt(index);
	}

	@Test
	public void detailShowsTheServersCompany() {
		DetailActivity d = member5AtQuanjude();
		List<String> t = texts(d);
		for (String s : new String[] { "中餐", "北京市朝阳区团结湖路12号", "2层", "百年老店，挂炉烤鸭，皮脆肉嫩。", "招牌菜",
				"烤鸭、鸭架汤", "地铁10号线团结湖站A口", "200座", "可开发票，支持刷卡。", "2", "121",
				"每次消费盖两个章，集满十个送烤鸭半只", "烤鸭套餐八折", "消费满200元送饮料一扎" })
			assertTrue(s + " in " + t, t.contains(s));
		// The company's rating must reach the bar as progress 5.
		assertEquals(5, ((RatingBar) d.findViewById(R.id.ratingBar)).getProgress());
		// The newest reviews first, with their writers.
		assertTrue(texts(row(d, R.id.ReviewList, 0)).contains("烤鸭皮脆肉嫩，服务也很周到，下次还来。"));
		// Row 0 holds the newest review together with its writer's nickname, and row 1 holds the
		// next writer.
		assertTrue(texts(row(d, R.id.ReviewList, 0)).contains("张伟"));
		assertTrue(texts(row(d, R.id.ReviewList, 1)).contains("李娜"));
		// Opening the detail counts a visit: the Store must hold 121, the same figure found on
		// screen above.
		assertEquals(121, Store.get().companies.get(1).visits);
	}

	@Test
	public void pushOpensTheDetail() {
		// The first start leaves the app logged in; a second CommunityActivity built from the same
		// intent is the screen that receives the push's new intent.
		CommunityActivity first = startApp();
		org.robolectric.android.controller.ActivityController<CommunityActivity> community =
				org.robolectric.Robolectric.buildActivity(CommunityActivity.class, first.getIntent()).setup();
		// A company push (ShowMsg, type 4) starts the app again; it brings CommunityActivity to front.
		Intent push = new Intent(context(), LogoActivity.class);
		push.putExtra("companyId", "3");
		push.putExtra("type", 4);
		// The push extras go to LogoActivity through the same launch path as a launcher start,
		// with the same login and stored spot.
		LogoActivity logo = launch(push);
		waitFor(() -> shadowOf(logo).peekNextStartedActivity() != null);
		// The intent LogoActivity started is delivered as a new intent, and CommunityActivity must
		// pass it on to the detail.
		community.newIntent(shadowOf(logo).getNextStartedActivity());
		Intent detail = shadowOf(community.get()).peekNextStartedActivity();
		// Type 4 from the push must survive into the detail's intent.
		assertEquals(4, detail.getIntExtra("type", -1));
		DetailActivity d = next(community.get(), DetailActivity.class);
		waitText(d, "欢乐时光KTV");
		// Text from company 3's page proves that the company id in the push chose the detail.
		assertTrue(texts(d).contains("请问周末需要提前预订包间吗？"));
	}

	@Test
	public void photosOpenPhotoActivity() {
		DetailActivity d = member5AtQuanjude();
		ViewGroup photos = d.findViewById(R.id.CompanyPhotoList);
		// The photos load after the detail itself, so the test waits for both children before
		// tapping.
		waitFor(() -> photos.getChildCount() == 2);
		assertTrue(photos.getChildAt(1).performClick());
		PhotoActivity p = next(d, PhotoActivity.class);
		assertTrue(texts(p).contains("招牌烤鸭"));
		// Tapping child 1, the second photo, must pass photono 1.
		assertEquals(1, p.getIntent().getIntExtra("photono", 0));
	}

	@Test
	public void menuOpensTheCompanysMenu() {
		DetailActivity d = member5AtQuanjude();
		click(d, R.id.btnMenu);
		MenuActivity m = next(d, MenuActivity.class);
		waitText(m, "鸭架汤");
		assertTrue(texts(m).contains("全聚德烤鸭店"));
	}

	@Test
	public void callDialsTheCompany() {
		DetailActivity d = member5AtQuanjude();
		click(d, R.id.btnCall);
		// getNextStartedActivity takes the pending intent, so this must be the first and only
		// start the call button made.
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-65001234", dial.getDataString());
	}

	/** The route the map shows (a RouteOverlay or TransitOverlay), or null. */
	static com.baidu.mapapi.RouteOverlay route(MapView map) {
		// Returns the first RouteOverlay in overlay order; a TransitOverlay matches too, and the
		// mode loop tells the two apart with instanceof.
		for (com.baidu.mapapi.Overlay o : map.getOverlays())
			if (o instanceof com.baidu.mapapi.RouteOverlay)
				return (com.baidu.mapapi.RouteOverlay) o;
		return null;
	}

	@Test
	public void mapShowsTheCompanyAndRoutesFromTheStoredSpot() {
		// No launch runs in this test, so the stored spot is written here; every route must start
		// at LAT, LON.
		context().getSharedPreferences("brilalor.kakuYouHui", 0).edit().putInt("latitude", LAT).putInt("longitude", LON).commit();
		DetailActivity d = member5AtQuanjude();
		click(d, R.id.btnShowMode);
		DetailMapActivity m = next(d, DetailMapActivity.class);
		assertTrue(texts(m).contains("全聚德烤鸭店"));
		assertTrue(texts(m).contains("地铁10号线团结湖站A口"));
		MapView map = m.findViewById(R.id.bmapView);
		// The company-spot button must show the layout that holds the route buttons.
		click(m, R.id.btnCompanySpot);
		assertTrue(shown(m.findViewById(R.id.MapRoadLayout)));

		// Each pair is a route button and 1 when the route must be a transit one: car and walk
		// give a plain RouteOverlay, bus a TransitOverlay.
		int[][] modes = { { R.id.btnByCar, 0 }, { R.id.btnByBus, 1 }, { R.id.btnByWalk, 0 } };
		for (int[] mode : modes) {
			click(m, mode[0]);
			waitFor(() -> route(map) != null);
			com.baidu.mapapi.RouteOverlay r = route(map);
			assertEquals(mode[1] == 1, r instanceof com.baidu.mapapi.TransitOverlay);
			// Every route starts at the stored spot and ends at the company's point, 39923000,
			// 116442000 in microdegrees.
			assertEquals(LAT, r.getItem(0).getPoint().getLatitudeE6());
			assertEquals(39923000, r.getItem(r.size() - 1).getPoint().getLatitudeE6());
			assertEquals(116442000, r.getItem(r.size() - 1).getPoint().getLongitudeE6());
		}
		// The chosen mode pressed again takes its route away.
		click(m, R.id.btnByWalk);
		// Runs any work still posted, so a route removed later than the click would still be
		// caught.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(null, route(map));

		// The company's marker shows its name and distance from the stored spot.
		tapMap(map, new com.baidu.mapapi.GeoPoint(39923000, 116442000));
		// From 39.9219, 116.4436 to 39.9230, 116.4420 is about 122 m north and 137 m west, about
		// 183 m in all, shown rounded as 0.2 km.
		assertTrue(texts(m).toString(), texts(m).contains("0.2 km"));
	}

	@Test
	public void favouriteJoinsFavoriteActivity() {
		DetailActivity d = member5AtQuanjude();
		click(d, R.id.btnFavor);
		// Saving the favourite is not done within the click, so the success dialog is awaited
		// before the Store is read.
		waitDialog(R.string.strSuccessFavor);
		assertTrue(Store.get().users.get(5).favours.contains(1));
		Intent intent = new Intent(context(), FavoriteActivity.class);
		// FavoriteActivity takes the member whose favourites it lists from the uno extra.
		intent.putExtra("uno", 5);
		FavoriteActivity f = start(FavoriteActivity.class, intent);
		waitText(f, "全聚德烤鸭店");
	}

	/** Favourites a page at a time: the shops of the second page get their thumbnails too. */
	@Test
	public void favouritesPageWithThumbnails() {
		Store s = Store.get();
		// Eleven shops, numbers 100 to 110, each 0.001 degree further north and sharing company
		// 1's thumbnail, all favoured by member 5.
		for (int i = 0; i < 11; i++) {
			Store.Company c = new Store.Company();
			c.no = 100 + i;
			c.name = "收藏店" + i;
			c.type = 5;
			c.lat = 39.93 + i * 0.001;
			c.lon = 116.4436;
			c.thumb = s.companies.get(1).thumb;
			s.companies.put(c.no, c);
			s.users.get(5).favours.add(c.no);
		}
		FavoriteActivity f = start(FavoriteActivity.class, new Intent(context(), FavoriteActivity.class).putExtra("uno", 5));
		ListView list = f.findViewById(R.id.listCont);
		// Before the tap, row 10 is the more button.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
		// First-page thumbnails finish before the tap, so the page load cannot race them.
		letTasksEnd();
		clickRow(list, 10);
		// After the tap the count is still 11, but row 10 is a shop, so the next page took the
		// more row's place.
		waitFor(() -> list.getAdapter().getCount() == 11 && !f.m_FavoList.get(10).isMoreBtn());
		letTasksEnd();
		// Every row, first page or second, must carry a thumbnail; the company is the failure
		// message.
		for (LocalListFieldData shop : f.m_FavoList)
			assertNotNull(shop.getCompany(), shop.getThumb());
	}

	@Test
	public void goodRecommendsOnce() {
		DetailActivity d = member5AtQuanjude();
		click(d, R.id.btnGood);
		// The dialog comes after the server accepts the recommendation; the count on screen then
		// reads 3 instead of 2.
		waitDialog(R.string.string_dorecommended);
		assertTrue(texts(d).contains("3"));
		assertTrue(Store.get().companies.get(1).goods.contains(5));
		// A second press must be refused at once: the dialog is read without waiting, and the
		// Store still holds three.
		click(d, R.id.btnGood);
		assertEquals(context().getString(R.string.string_alreadyrecommended), dialogText());
		assertEquals(3, Store.get().companies.get(1).goods.size());
	}

	@Test
	public void shareSendsTheCompanyToFriends() {
		DetailActivity d = member5AtQuanjude();
		click(d, R.id.btnShare);
		SelFriendListActivity s = next(d, SelFriendListActivity.class);
		// The text handed to the friend picker carries the company's name.
		assertTrue(s.getIntent().getStringExtra("content").contains("全聚德烤鸭店"));
		ListView list = s.findViewById(R.id.listCont);
		// Member 5 has one friend to pick, who turns out to be member 1 below.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.chkSelect)).performClick();
		click(s, R.id.btnAdd);
		// The picker finishes only once the message has been sent.
		waitFor(s::isFinishing);
		List<Store.Message> sent = new java.util.ArrayList<Store.Message>(Store.get().messages.values());
		// The message the test sent is taken as the last one in the Store's map.
		Store.Message m = sent.get(sent.size() - 1);
		assertEquals(1, m.to);
		// The shared text holds both the company's name and its phone number.
		assertTrue(m.content, m.content.contains("全聚德烤鸭店") && m.content.contains("010-65001234"));
	}

	@Test
	public void couponDownloadStoresTheCoupon() {
		DetailActivity d = member5AtQuanjude();
		View coupon = row(d, R.id.CouponsList, 0);
		// The coupon's details stay hidden until its dropdown button is pressed.
		assertFalse(shown(coupon.findViewById(R.id.dropdownLayout)));
		assertTrue(coupon.findViewById(R.id.btnDropdown).performClick());
		assertTrue(texts(coupon).toString(), texts(coupon).contains("每桌限用一张，节假日除外"));
		assertTrue(coupon.findViewById(R.id.dropdownCouponDownBtn).performClick());
		// Downloading asks for confirmation first; only the positive button goes on to the server.
		waitDialog(R.string.string_askcpdown);
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		waitDialog(R.string.string_cpdownsuccessful);
		DbAdapter db = new DbAdapter(context()).open();
		Cursor c = db.getCpInfoData(101);
		assertNotNull(c);
		c.moveToFirst();
		// The downloaded coupon is kept in the local database under its number, 101, with its QR
		// code.
		assertEquals("KAKU-CP-101", c.getString(c.getColumnIndex("qrcode")));
		c.close();
		db.close();
		assertEquals(26, Store.get().coupons.get(101).downloads);
		// A second download of the same coupon is refused.
		assertTrue(coupon.findViewById(R.id.dropdownCouponDownBtn).performClick());
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		waitDialog(R.string.string_cpalreadyexist);
	}

	@Test
	public void stampDownloadStoresTheStamp() {
		DetailActivity d = member5AtQuanjude();
		View stamp = row(d, R.id.StampList, 0);
		assertTrue(stamp.findViewById(R.id.btnDropdown).performClick());
		assertTrue(texts(stamp).contains("每天限盖一次"));
		assertTrue(stamp.findViewById(R.id.dropdownStampDownBtn).performClick());
		waitDialog(R.string.string_doyouwantdownloadstamp);
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		waitDialog(R.string.string_stampdownloadsuccess);
		// One download raises the Store's count from 30, the figure
		// aFailedReloadLeavesTheOldStampsHarmless finds untouched, to 31.
		assertEquals(31, Store.get().stamps.get(201).downloads);
		DbAdapter db = new DbAdapter(context()).open();
		Cursor c = db.getStampInfoData(201);
		assertNotNull(c);
		c.moveToFirst();
		assertEquals("KAKU-ST-201", c.getString(c.getColumnIndex("qrcode")));
		// The local row keeps the company the stamp belongs to and its stcnt of 2.
		assertEquals(1, c.getInt(c.getColumnIndex("companyno")));
		assertEquals(2, c.getInt(c.getColumnIndex("stcnt")));
		c.close();
		db.close();
		// A stamp kept already is not downloaded again.
		assertTrue(stamp.findViewById(R.id.dropdownStampDownBtn).performClick());
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		waitDialog(R.string.string_stampalreadyexist);
		// The refusal happens before the server is reached, so the count stays at 31.
		assertEquals(31, Store.get().stamps.get(201).downloads);
	}

	@Test
	public void reviewsListAndWriteForTheCompany() {
		DetailActivity d = member5AtQuanjude();
		click(d, R.id.btnShowMoreReview);
		ReviewListActivity list = next(d, ReviewListActivity.class);
		// Opened from a company, the review list gets showmode 1.
		assertEquals(1, list.getIntent().getIntExtra("showmode", 0));
		waitText(list, "烤鸭皮脆肉嫩，服务也很周到，下次还来。");

		// The detail stays usable after starting the review list, so its write button is pressed
		// next.
		click(d, R.id.btnWrite);
		ReviewWriteActivity w = next(d, ReviewWriteActivity.class);
		// The shop flag tells the writer that this review belongs to a company.
		assertTrue(w.getIntent().getBooleanExtra("shop", false));
		((EditText) w.findViewById(R.id.txtReviewContent)).setText("烤鸭很好吃，鸭架汤也很鲜美，值得一去。");
		((RatingBar) w.findViewById(R.id.ratingBar)).setRating(4);
		click(w, R.id.btnWrite);
		waitFor(w::isFinishing);
		// Two stored reviews plus the new one.
		assertEquals(3, Store.get().reviewsOf(1).size());

		DetailActivity again = openDetail(1, "全聚德烤鸭店");
		// A fresh detail lists the new review first, as the newest.
		assertTrue(texts(row(again, R.id.ReviewList, 0)).contains("烤鸭很好吃，鸭架汤也很鲜美，值得一去。"));
	}

	@Test
	public void actionsNeedingAMemberGoToLogin() {
		// No GlobalState.uno is set, so no member is logged in.
		DetailActivity d = openDetail(1, "全聚德烤鸭店");
		for (int id : new int[] { R.id.btnFavor, R.id.btnGood, R.id.btnShare, R.id.btnWrite }) {
			click(d, id);
			// Each of the four member-only buttons must start LoginActivity instead of its own
			// screen.
			assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		}
		// Menu, map and reviews need none.
		click(d, R.id.btnMenu);
		assertEquals(MenuActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void goodPressedBeforeShowsAndIsRefused() {
		// Member 2 is already among company 1's recommenders.
		GlobalState.uno = 2;
		DetailActivity d = openDetail(1, "全聚德烤鸭店");
		click(d, R.id.btnGood);
		// The refusal shows without a server round, and the Store keeps its two recommenders.
		assertEquals(context().getString(R.string.string_alreadyrecommended), dialogText());
		assertEquals(2, Store.get().companies.get(1).goods.size());
	}

	@Test
	public void anotherCompanyBroughtToTheOpenDetailIsLoaded() {
		// The controller keeps one DetailActivity, so the new intent below reaches the same
		// instance.
		GlobalState.uno = 5;
		Intent intent = new Intent(context(), DetailActivity.class).putExtra("companyno", 1);
		org.robolectric.android.controller.ActivityController<DetailActivity> c =
				org.robolectric.Robolectric.buildActivity(DetailActivity.class, intent).setup();
		waitText(c.get(), "全聚德烤鸭店");
		// Company 4 delivered as a new intent must replace the screen's contents, not add to them.
		c.newIntent(new Intent(context(), DetailActivity.class).putExtra("companyno", 4));
		waitText(c.get(), "丽人美发沙龙");
		assertFalse(texts(c.get()).contains("全聚德烤鸭店"));
		// Company 1's coupon must be gone, or at least not shown.
		assertFalse(shown(c.get().findViewById(R.id.CompanyCpListLayout)) && texts(c.get()).contains("烤鸭套餐八折"));
	}

	@Test
	public void aFailedReloadLeavesTheOldStampsHarmless() {
		GlobalState.uno = 5;
		Intent intent = new Intent(context(), DetailActivity.class).putExtra("companyno", 1);
		org.robolectric.android.controller.ActivityController<DetailActivity> c =
				org.robolectric.Robolectric.buildActivity(DetailActivity.class, intent).setup();
		waitText(c.get(), "全聚德烤鸭店");
		// This stamp row belongs to company 1 and is held across the reload.
		View stamp = row(c.get(), R.id.StampList, 0);
		// Company 99 is unknown to the Store, so this reload fails.
		c.newIntent(new Intent(context(), DetailActivity.class).putExtra("companyno", 99));
		letTasksEnd();
		// Pressing download on the old row and confirming must open no further dialog.
		assertTrue(stamp.findViewById(R.id.dropdownStampDownBtn).performClick());
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		letTasksEnd();
		assertFalse(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Nothing reaches the Store: the stamp's count stays at 30.
		assertEquals(30, Store.get().stamps.get(201).downloads);
	}

	@Test
	public void unknownCompanyShowsNothing() {
		// No company 99 exists in the Store.
		Intent intent = new Intent(context(), DetailActivity.class).putExtra("companyno", 99);
		DetailActivity d = start(DetailActivity.class, intent);
		// The loading dialog is awaited until it closes, so the checks below see the finished
		// state.
		waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		assertFalse(texts(d).contains("招牌菜"));
		click(d, R.id.btnShowMode);
		// The map button must start nothing when no company was loaded.
		assertEquals(null, shadowOf(d).getNextStartedActivity());
	}
}
