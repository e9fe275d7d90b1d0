/*
 * Drives the app's Popular-tab screens under Robolectric, from a logged-in start or a screen's own
 * starting intent, and checks each outcome against the stub server's `Store`. Most tests reach the
 * home page through `home()`, open a tab with `tab()`, and read rows by building them from the
 * adapter. Dialogs are read and answered through `dialog()`, `message()` and `press()`. The tests
 * share state through `Store.get()` and through `GlobalState`'s static fields such as `uno` and
 * `auctionNeedReload`. Several tests set those fields before starting a screen, so the screen
 * reads the chosen user from its first lookup.
 */
package brilalor.kakuYouHui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import brilalor.kakuYouHui.activity.AuctionDetailActivity;
import brilalor.kakuYouHui.activity.AuctionReviewDetailActivity;
import brilalor.kakuYouHui.activity.AuctionReviewListActivity;
import brilalor.kakuYouHui.activity.AuctionReviewWriteActivity;
import brilalor.kakuYouHui.activity.CommunityActivity;
import brilalor.kakuYouHui.activity.DetailActivity;
import brilalor.kakuYouHui.activity.ExpiredAuctionActivity;
import brilalor.kakuYouHui.activity.GiveawayDetailActivity;
import brilalor.kakuYouHui.activity.LocalActivity;
import brilalor.kakuYouHui.activity.LoginActivity;
import brilalor.kakuYouHui.activity.PhotoActivity;
import brilalor.kakuYouHui.activity.PopularActivity;
import brilalor.kakuYouHui.activity.PopularCompanyList;
import brilalor.kakuYouHui.activity.PopularCpList;
import brilalor.kakuYouHui.activity.WebViewActivity;
import brilalor.kakuYouHui.db.DbAdapter;
import brilalor.kakuYouHui.global.GlobalState;
import stubserver.Store;

/** The Popular tab's jobs, each from the app's start or its real starter to its result. */
public class PopularJobsTest extends AppTest {

	/** The app started with zhangwei's saved login; the bottom bar's popular tab, its home page built. */
	private PopularActivity home() {
		// User 1 is started with a saved login. The bottom bar's popular button then opens
		// `PopularActivity`, which `next` hands over and `built` waits on.
		CommunityActivity community = startLoggedIn(1, "zhangwei", "1234");
		community.findViewById(R.id.btnPopular).performClick();
		return built(next(community, PopularActivity.class));
	}

	/** Waits for the home page, then lets the notice ticker's first tick (100 ms) run. */
	PopularActivity built(PopularActivity popular) {
		// Children in the banner layout are taken as the sign that the home page is built. Idling
		// the main looper for 100 ms of clock then runs messages delayed by up to 100 ms, which
		// includes the notice ticker's first tick.
		waitFor(() -> ((LinearLayout) popular.findViewById(R.id.BtnListLayout)).getChildCount() > 0);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		return popular;
	}

	/**
	 * Casts the view to `TextView`. The cast fails if the id belongs to another view type, and a
	 * missing view gives a null dereference.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens a list tab and waits for its list. */
	AbsListView tab(Activity a, int tabId, int listId) {
		// The returned list is looked up again by id after the wait. A tab whose adapter never
		// reaches one item keeps `waitList` polling.
		a.findViewById(tabId).performClick();
		waitList(a, listId, 1);
		return (AbsListView) a.findViewById(listId);
	}

	/**
	 * A missing list or a missing adapter both count as not ready. This covers a view created late
	 * and an adapter set later from background work.
	 */
	void waitList(Activity a, int listId, int count) {
		waitFor(() -> {
			AbsListView list = (AbsListView) a.findViewById(listId);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() >= count;
		});
	}

	/**
	 * Passing no convertView makes the adapter build a fresh row from its current data. Re-calling
	 * `row` after a click therefore shows any state the click changed, not the row already on
	 * screen.
	 */
	static View row(AbsListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The texts of every row, a line each. */
	static String rows(AbsListView list) {
		// Each row's `texts` value is appended in its own string form, for example "[已参与 拍卖0个]".
		// Callers match on that bracketed form.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(texts(row(list, i))).append('\n');
		return sb.toString();
	}

	/** Presses a button of the latest dialog; its handler runs on the main looper. */
	static void press(int which) {
		// `which` is a `DialogInterface` button constant such as `BUTTON_POSITIVE`. Idling
		// afterwards runs the work the handler posted, such as the next dialog or a started
		// screen, before the caller asserts.
		dialog().getButton(which).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Only the most recently shown alert is returned. Each check after a press therefore reads
	 * whichever dialog answered last.
	 */
	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	String string(int id) {
		return context().getString(id);
	}

	@Test
	public void homeBannerOpensCouponListThenCompanyListAndMap() {
		PopularActivity popular = home();
		Store s = Store.get();
		// After the first tick, the notice text holds notice 1's title.
		assertEquals(s.notices.get(1).title, text(popular, R.id.eventTxt));
		LinearLayout banners = (LinearLayout) popular.findViewById(R.id.BtnListLayout);
		// Counts the banners of kind "gbn". For example, three of them give 1 + 3 + 2 + 2 = 8
		// expected children.
		long gbn = s.banners.values().stream().filter(b -> b.kind.equals("gbn")).count();
		// large banner + genre banners + two rows of theme banners + two rows of small banners
		assertEquals(1 + gbn + 2 + 2, banners.getChildCount());
		ImageView large = (ImageView) banners.getChildAt(0);
		// The cast requires the large banner to show a `BitmapDrawable`, and a non-null bitmap
		// shows its image was loaded.
		assertNotNull(((BitmapDrawable) large.getDrawable()).getBitmap());

		large.performClick();
		// A peek leaves the intent queued so `next` can still start it. Banner 1 is sent as
		// `banerno` 1.
		Intent toCpList = shadowOf(popular).peekNextStartedActivity();
		assertEquals(1, toCpList.getIntExtra("banerno", 0));
		PopularCpList cpList = next(popular, PopularCpList.class);
		waitFor(() -> ((LinearLayout) cpList.findViewById(R.id.CouponsList)).getChildCount() > 0);
		assertEquals("烤鸭美食节", text(cpList, R.id.txtCompany));
		assertTrue(texts(cpList).contains(s.coupons.get(103).content));
		// the same banner again, to the reused screen: its coupons once each
		int rows = ((LinearLayout) cpList.findViewById(R.id.CouponsList)).getChildCount();
		// The same intent is delivered to the already open screen. An unchanged child count proves
		// the reload did not append the coupons a second time.
		cpList.onNewIntent(toCpList);
		letTasksEnd();
		assertEquals(rows, ((LinearLayout) cpList.findViewById(R.id.CouponsList)).getChildCount());

		cpList.findViewById(R.id.btnShowAll).performClick();
		PopularCompanyList companies = next(cpList, PopularCompanyList.class);
		// The list must reach two companies, because both names are checked.
		waitList(companies, R.id.listCont, 2);
		ListView list = (ListView) companies.findViewById(R.id.listCont);
		assertTrue(rows(list).contains("全聚德烤鸭店") && rows(list).contains("蜀香川菜馆"));

		// The map: company 2 with its category's marker; the pin-banner companies 1, 4, 7 with their banner image.
		companies.findViewById(R.id.btnShowMode).performClick();
		MapView map = (MapView) companies.findViewById(R.id.bmapView);
		// The wait ends only when the overlay has 4 items and the fourth marker is a bitmap
		// created from no resource id. A resource-backed fourth marker keeps the wait going.
		waitFor(() -> pins(map) != null && pins(map).size() == 4 && markers(map, pins(map))[3] instanceof BitmapDrawable
				&& shadowOf(markers(map, pins(map))[3]).getCreatedFromResId() <= 0);
		Drawable[] markers = markers(map, pins(map));
		// Marker 0 comes from the category's resource `rest_normal_n`, while the pin-banner
		// companies' markers come from no resource.
		assertEquals(R.drawable.rest_normal_n, shadowOf(markers[0]).getCreatedFromResId());
		for (int i = 1; i < 4; i++)
			assertTrue(shadowOf(markers[i]).getCreatedFromResId() <= 0);
	}

	/**
	 * Returns the first `ItemizedOverlay` on the map, or null when there is none, which
	 * `waitFor`'s null check relies on. The cast is unchecked because the item type is erased.
	 */
	@SuppressWarnings("unchecked")
	static ItemizedOverlay<com.baidu.mapapi.OverlayItem> pins(MapView map) {
		for (Overlay o : map.getOverlays())
			if (o instanceof ItemizedOverlay)
				return (ItemizedOverlay<com.baidu.mapapi.OverlayItem>) o;
		return null;
	}

	static Drawable[] markers(MapView map, ItemizedOverlay<com.baidu.mapapi.OverlayItem> pins) {
		// The overlay is drawn once onto a scratch 100×100 bitmap before markers are read.
		// `getMarker(0)` then reads each item's marker for state 0.
		pins.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)), map, false);
		Drawable[] out = new Drawable[pins.size()];
		for (int i = 0; i < out.length; i++)
			out[i] = pins.getItem(i).getMarker(0);
		return out;
	}

	@Test
	public void bannersAndNoticesRotateAndOpenTheWebView() {
		PopularActivity popular = home();
		// Two banner ticks (2 s each; the first shows banner 1 again) and the notice's second tick (3 s).
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(4000));
		// After 4 s the notice has advanced to notice 2.
		assertEquals(Store.get().notices.get(2).title, text(popular, R.id.eventTxt));
		LinearLayout banners = (LinearLayout) popular.findViewById(R.id.BtnListLayout);
		banners.getChildAt(0).performClick(); // now banner 2, a web page
		// `getNextStartedActivity` removes the intent from the queue, so the next call sees only
		// the notice's launch.
		Intent web = shadowOf(popular).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(GlobalState.SERVER + "page/event1", web.getStringExtra("url"));

		// The notice click opens the page of the notice currently shown, notice 2.
		popular.findViewById(R.id.eventTxt).performClick();
		web = shadowOf(popular).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(GlobalState.SERVER + "page/notice2", web.getStringExtra("url"));
	}

	@Test
	public void noticeTextWithoutNoticesOpensNothing() {
		// Notices are cleared before the home page loads. With none to show, a click on the notice
		// text must start no activity.
		Store.get().notices.clear();
		PopularActivity popular = home();
		popular.findViewById(R.id.eventTxt).performClick();
		assertEquals(null, shadowOf(popular).getNextStartedActivity());
	}

	@Test
	public void categoryShortcutsOpenLocalInTheirCategory() {
		PopularActivity popular = home();
		GlobalState global = (GlobalState) popular.getApplication();
		int[] buttons = { R.id.btnRest, R.id.btnEnter, R.id.btnButy, R.id.btnLife, R.id.btnEduc, R.id.btnShop };
		// Button index `cat` runs 0 to 5 in order. Each click must set that category, list mode
		// on, and `local_islocal` off before starting `LocalActivity`.
		for (int cat = 0; cat < buttons.length; cat++) {
			popular.findViewById(buttons[cat]).performClick();
			Intent local = shadowOf(popular).getNextStartedActivity();
			assertEquals(LocalActivity.class.getName(), local.getComponent().getClassName());
			assertEquals(cat, global.local_catnum);
			assertTrue(global.local_listmode);
			assertFalse(global.local_islocal);
		}
		// The shortcuts leave the popular screen finishing.
		assertTrue(popular.isFinishing());
	}

	@Test
	public void giveawayListPagesAndOpensDetailWithPhotos() {
		PopularActivity popular = home();
		AbsListView grid = tab(popular, R.id.popularTabBtn2, R.id.gridCont);
		// The total counter shows all 11 giveaways, although only the first page of 10 is listed.
		assertEquals("11", text(popular, R.id.txtAllCnt));
		assertEquals(11, grid.getAdapter().getCount()); // a page of 10 and the more cell
		// Paging swaps in a new adapter, so the wait compares adapter identity rather than the
		// count, which stays 11.
		Object firstPage = grid.getAdapter();
		grid.performItemClick(null, 10, 0); // more: the last giveaway, and no more cell
		waitFor(() -> ((AbsListView) popular.findViewById(R.id.gridCont)).getAdapter() != firstPage);
		grid = (AbsListView) popular.findViewById(R.id.gridCont);
		// The count of 11 is now the ten earlier giveaways plus the eleventh, with the more cell
		// gone.
		assertEquals(11, grid.getAdapter().getCount());

		// Cell 0 is giveaway 1, whose detail has two photos.
		grid.performItemClick(null, 0, 0);
		GiveawayDetailActivity detail = next(popular, GiveawayDetailActivity.class);
		assertEquals(1, detail.getIntent().getIntExtra("giveawayno", 0));
		LinearLayout photos = (LinearLayout) detail.findViewById(R.id.GiveawayPhotoList);
		waitFor(() -> photos.getChildCount() == 2);
		assertEquals("保温杯", text(detail, R.id.txt_giveawaynamecontent));
		// The second photo opens `PhotoActivity` with the giveaway's name and that photo's label
		// "包装".
		photos.getChildAt(1).performClick();
		PhotoActivity photo = next(detail, PhotoActivity.class);
		assertEquals("保温杯", text(photo, R.id.txtTitleBar));
		assertEquals("包装", text(photo, R.id.txtMenuName));
	}

	private GiveawayDetailActivity giveaway(int uno, int giveawayno) {
		// `uno` is static and is set before the screen starts, so the screen reads this user from
		// the start.
		GlobalState.uno = uno;
		GiveawayDetailActivity detail = start(GiveawayDetailActivity.class,
				new Intent(context(), GiveawayDetailActivity.class).putExtra("giveawayno", giveawayno));
		waitFor(() -> text(detail, R.id.txt_giveawaynamecontent).length() > 0);
		GlobalState global = (GlobalState) detail.getApplication();
		// Waits until one photo view exists per entry in `give_photolist`. An empty photo list
		// satisfies this at once.
		waitFor(() -> ((LinearLayout) detail.findViewById(R.id.GiveawayPhotoList)).getChildCount() == global.give_photolist.size());
		return detail;
	}

	@Test
	public void giveawayByDeliveryWithTheAreaTree() {
		GiveawayDetailActivity detail = giveaway(1, 1);
		// User 1's name is filled in on the delivery form.
		assertEquals("张伟", ((EditText) detail.findViewById(R.id.txtgiveawayMyName)).getText().toString());
		detail.findViewById(R.id.btnLocationSheng).performClick();
		// Position 1 in the province dialog is 上海, confirmed with the positive button.
		dialog().getListView().performItemClick(null, 1, 1);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("上海", text(detail, R.id.btnLocationSheng));
		detail.findViewById(R.id.btnLocationXian).performClick();
		dialog().getListView().performItemClick(null, 1, 1);
		press(DialogInterface.BUTTON_POSITIVE);
		// City and county are read back from the screen rather than fixed, and the address is
		// expected to join them after the province.
		String shi = text(detail, R.id.btnLocationShi), xian = text(detail, R.id.btnLocationXian);
		((EditText) detail.findViewById(R.id.txtdetailaddress)).setText("南京路1号");

		detail.findViewById(R.id.btnGiveawayExchange).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// The first press confirms the exchange. The wait then ends on the success alert sent back
		// by the server.
		waitFor(() -> message(dialog()).equals(string(R.string.string_transportregistersuccess)));
		Store.Exchange e = Store.get().exchanges.values().iterator().next();
		assertEquals("delivery", e.kind);
		// The main address is province, city and county joined by single spaces.
		assertEquals("上海 " + shi + " " + xian, e.addrMain);
		assertEquals("南京路1号", e.addrSub);
		assertEquals(10, Store.get().users.get(1).stamps);
	}

	@Test
	public void giveawayInTheShopByQrScan() {
		GiveawayDetailActivity detail = giveaway(1, 2);
		detail.findViewById(R.id.btnGiveawayExchange).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// Confirming an in-shop exchange launches the ZXing SCAN action for a result. The scanned
		// code "KAKU-GV-2" is fed back as `SCAN_RESULT`.
		Intent scan = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(detail).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "KAKU-GV-2"));
		waitFor(() -> message(dialog()).equals(string(R.string.string_exchangesuccess)));
		assertEquals("store", Store.get().exchanges.values().iterator().next().kind);
		assertEquals(20, Store.get().users.get(1).stamps);
	}

	@Test
	public void giveawayRefusedWithTooFewStamps() {
		GiveawayDetailActivity detail = giveaway(2, 2); // lina: 8 stamps, 10 needed
		detail.findViewById(R.id.btnGiveawayExchange).performClick();
		// Too few stamps refuses at once with no confirmation, and no exchange is stored.
		assertEquals(string(R.string.string_notenoughstamp), message(dialog()));
		assertTrue(Store.get().exchanges.isEmpty());
	}

	@Test
	public void auctionListReloadedAfterLogin() {
		// The screen is built without a login, and the controller is kept so the test can pause
		// and resume it by hand.
		ActivityController<PopularActivity> controller = Robolectric.buildActivity(PopularActivity.class,
				new Intent(context(), PopularActivity.class)).setup();
		PopularActivity popular = built(controller.get());
		AbsListView list = tab(popular, R.id.popularTabBtn3, R.id.listCont);
		// While logged out, the joined-auction header counts 0.
		assertTrue(rows(list).startsWith("[已参与 拍卖0个]"));
		// Row 2 clicked while logged out leads to `LoginActivity`. The pause mirrors the popular
		// screen being covered.
		list.performItemClick(null, 2, 0);
		controller.pause();
		LoginActivity login = next(popular, LoginActivity.class);
		((EditText) login.findViewById(R.id.loginid)).setText("zhangwei");
		((EditText) login.findViewById(R.id.loginpassword)).setText("1234");
		login.findViewById(R.id.btnlogin).performClick();
		waitFor(() -> login.isFinishing());

		// Resuming after login reloads the list. The header then counts 1, zhangwei's auction
		// appears, and the reload flag is cleared.
		controller.resume();
		waitFor(() -> rows((AbsListView) popular.findViewById(R.id.listCont)).startsWith("[已参与 拍卖1个]"));
		assertTrue(rows((AbsListView) popular.findViewById(R.id.listCont)).contains("按摩椅体验券"));
		assertFalse(GlobalState.auctionNeedReload);
	}

	@Test
	public void auctionBidFromTheList() {
		PopularActivity popular = home();
		AbsListView list = tab(popular, R.id.popularTabBtn3, R.id.listCont);
		// header, zhangwei's auction 2, header, then the others
		assertTrue(texts(row(list, 3)).contains("平板电脑"));
		list.performItemClick(null, 3, 0);
		AuctionDetailActivity detail = next(popular, AuctionDetailActivity.class);
		waitFor(() -> text(detail, R.id.txt_auctionnamecontent).equals("平板电脑"));
		// Shows the auction's price range, its 2 bidders and the phone number prefilled from the
		// user's profile.
		assertEquals("1000元 ~ 2000元", text(detail, R.id.txt_auctionpricerangecontent));
		assertEquals("2 人", text(detail, R.id.txtMembers));
		assertEquals("13800000001", text(detail, R.id.txtAuctionTelePhoneNo));

		((EditText) detail.findViewById(R.id.txtAuctionEnterPriceContent)).setText("1500");
		((EditText) detail.findViewById(R.id.txtAuctionQQNo)).setText("10001");
		detail.findViewById(R.id.btnAuctionEnter).performClick();
		// A valid bid first asks for confirmation. Only the positive press sends it.
		assertEquals(string(R.string.string_doyouwantchamyo), message(dialog()));
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> message(dialog()).equals(string(R.string.string_auctionchamyosuccess)));
		// The new bid sits under key 2 in auction 1's bids, with user, price and QQ number as
		// entered.
		Store.Bid bid = Store.get().auctions.get(1).bids.get(2);
		assertEquals(1, bid.uno);
		assertEquals(1500, bid.price);
		assertEquals("10001", bid.qqno);
		assertEquals(25, Store.get().users.get(1).stamps);
		// A successful bid raises `auctionNeedReload`, which the list's resume reload later
		// clears.
		assertTrue(GlobalState.auctionNeedReload);
		// Dismissing the success alert finishes the detail screen.
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void expiredAuctionShowsItsResult() {
		AuctionDetailActivity detail = auction(1, 2);
		// Auction 2 has expired, so its remaining-time field shows the expired text and its price
		// field shows 260元.
		assertEquals(string(R.string.string_auctionexpired), text(detail, R.id.txt_auctionleftdayscontent));
		assertEquals("260元", text(detail, R.id.txt_auctionpricecontent));
		detail.findViewById(R.id.btnShowExpiredAuction).performClick();
		Intent intent = shadowOf(detail).peekNextStartedActivity();
		assertEquals(2, intent.getIntExtra("auctionno", 0));
		ExpiredAuctionActivity result = next(detail, ExpiredAuctionActivity.class);
		waitList(result, R.id.listCont, 3);
		assertEquals("按摩椅体验券", text(result, R.id.txtTitleBar));
		ListView members = (ListView) result.findViewById(R.id.listCont);
		// The first result row is the winning bid, zhangwei at 300 marked 中标, and later rows are
		// marked 未中标.
		assertEquals("[zhangwei, 300, 中标]", texts(row(members, 0)).toString());
		assertTrue(texts(row(members, 2)).contains("未中标"));
	}

	@Test
	public void auctionReviewsWriteListDetailAndDelete() {
		AuctionDetailActivity detail = auction(1, 2);

		detail.findViewById(R.id.AuctionReviewLayout).performClick();
		Intent toWrite = shadowOf(detail).peekNextStartedActivity();
		// The write screen gets `cno` 2 and `ismodify` false. The default of true makes a missing
		// extra fail.
		assertEquals(2, toWrite.getIntExtra("cno", 0));
		assertFalse(toWrite.getBooleanExtra("ismodify", true));
		AuctionReviewWriteActivity write = next(detail, AuctionReviewWriteActivity.class);
		assertEquals("按摩椅体验券", text(write, R.id.txtCompanyName));
		((EditText) write.findViewById(R.id.txtReviewContent)).setText("下次还来");
		((EditText) write.findViewById(R.id.editMoneyPerPerson)).setText("280");
		write.findViewById(R.id.btnWrite).performClick();
		waitFor(() -> write.isFinishing());
		// The new review raises the stored count to 3.
		assertEquals(3, Store.get().auctionReviews.size());

		detail.findViewById(R.id.btnShowMoreReview).performClick();
		// The review list receives the auction number as the string extra `lno`.
		assertEquals("2", shadowOf(detail).peekNextStartedActivity().getStringExtra("lno"));
		AuctionReviewListActivity reviews = next(detail, AuctionReviewListActivity.class);
		waitList(reviews, R.id.listCont, 3);
		ListView list = (ListView) reviews.findViewById(R.id.listCont);
		// The review just written is row 0.
		assertTrue(texts(row(list, 0)).contains("下次还来"));
		list.performItemClick(null, 0, 0);
		AuctionReviewDetailActivity review = next(reviews, AuctionReviewDetailActivity.class);
		waitFor(() -> text(review, R.id.txtReviewContent).equals("下次还来"));
		assertEquals("280", text(review, R.id.txtMoneyPerPerson));

		review.findViewById(R.id.btnEdit).performClick();
		// Item 0 of the edit menu leads to the delete confirmation. Confirming it deletes the
		// review, finishes the screen and returns the count to 2.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(string(R.string.string_doyouwantdeletereview), message(dialog()));
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> review.isFinishing());
		assertEquals(2, Store.get().auctionReviews.size());
	}

	@Test
	public void bestCouponDropdownDownloadsIntoMyCoupons() {
		PopularActivity popular = home();
		AbsListView list = tab(popular, R.id.popularTabBtn4, R.id.listCont);
		View first = row(list, 0);
		// The dropdown starts hidden. After the thumbnail click, row 0 is rebuilt to see the
		// adapter's new state.
		assertEquals(View.GONE, first.findViewById(R.id.dropdownLayout).getVisibility());
		first.findViewById(R.id.thumbRelativeLayout).performClick();
		first = row(list, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.dropdownLayout).getVisibility());
		// The download button's tag carries the row's data, which gives the coupon number for the
		// checks.
		int cpno = ((brilalor.kakuYouHui.list.BestListFieldData) first.findViewById(R.id.dropdownCouponDownBtn).getTag()).getCpNo();
		assertTrue(texts(first).contains(Store.get().coupons.get(cpno).content));

		first.findViewById(R.id.dropdownCouponDownBtn).performClick();
		assertEquals(string(R.string.string_askcpdown), message(dialog()));
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> message(dialog()).equals(string(R.string.string_cpdownsuccessful)));
		// The downloaded coupon must be in the local database. The adapter is opened for the query
		// and closed afterwards.
		DbAdapter db = new DbAdapter(context()).open();
		assertTrue(db.haveCpInfoCursorAt(cpno));
		db.close();
	}

	@Test
	public void newCouponOpensItsCompany() {
		PopularActivity popular = home();
		AbsListView list = tab(popular, R.id.popularTabBtn5, R.id.listCont);
		View first = row(list, 0);
		brilalor.kakuYouHui.list.NewListFieldData item =
				(brilalor.kakuYouHui.list.NewListFieldData) first.findViewById(R.id.dropdownDetailBtn).getTag();
		assertTrue(texts(first).contains(Store.get().companies.get(item.getCompanyNo()).name));
		first.findViewById(R.id.dropdownDetailBtn).performClick();
		Intent intent = shadowOf(popular).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(item.getCompanyNo(), intent.getIntExtra("companyno", 0));
	}

	@Test
	public void stampShopRowOpensItsCompany() {
		PopularActivity popular = home();
		AbsListView list = tab(popular, R.id.popularTabBtn6, R.id.listCont);
		// One row is expected per company whose stamp list in the store is non-empty.
		long withStamps = Store.get().companies.keySet().stream().filter(no -> !Store.get().stampsOf(no).isEmpty()).count();
		assertEquals(withStamps, list.getAdapter().getCount());
		// Row 0's first text is the shop name, matched against the company the click opens.
		String name = texts(row(list, 0)).get(0);
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(popular).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(name, Store.get().companies.get(intent.getIntExtra("companyno", 0)).name);
	}

	@Test
	public void merchantsAndBestStampShopsAfterPagingGiveaways() {
		PopularActivity popular = home();
		AbsListView grid = tab(popular, R.id.popularTabBtn2, R.id.gridCont);
		// The giveaway grid is paged first, so the merchant and best-shop tabs are opened after
		// that paging.
		grid.performItemClick(null, 10, 0); // the giveaways' second page
		waitFor(() -> ((AbsListView) popular.findViewById(R.id.gridCont)).getAdapter().getCount() == 11);

		AbsListView merchants = tab(popular, R.id.popularTabBtn7, R.id.listCont);
		// The merchant tab lists at most 10 companies.
		assertEquals(Math.min(10, Store.get().companies.size()), merchants.getAdapter().getCount());
		// Laid out at a phone's screen size, as the screen does: every visible row is built.
		merchants.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		merchants.layout(0, 0, 480, 800);
		// After layout, more than one row view must have been created.
		assertTrue(merchants.getChildCount() > 1);
		View first = row(merchants, 0);
		first.findViewById(R.id.thumbRelativeLayout).performClick();
		Intent intent = shadowOf(popular).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(texts(first).contains(Store.get().companies.get(intent.getIntExtra("companyno", 0)).name));

		// The best stamp shops tab must list at least one shop, and its thumbnail opens a
		// company's detail.
		AbsListView best = tab(popular, R.id.popularTabBtn8, R.id.listCont);
		assertTrue(best.getAdapter().getCount() > 0);
		row(best, 0).findViewById(R.id.thumbRelativeLayout).performClick();
		assertEquals(DetailActivity.class.getName(), shadowOf(popular).getNextStartedActivity().getComponent().getClassName());
	}

	private AuctionDetailActivity auction(int uno, int auctionno) {
		// As in `giveaway`, the static user is set before start. The helper waits for the name and
		// one photo view per `auction_photolist` entry.
		GlobalState.uno = uno;
		AuctionDetailActivity detail = start(AuctionDetailActivity.class,
				new Intent(context(), AuctionDetailActivity.class).putExtra("auctionno", auctionno));
		waitFor(() -> text(detail, R.id.txt_auctionnamecontent).length() > 0);
		GlobalState global = (GlobalState) detail.getApplication();
		waitFor(() -> ((LinearLayout) detail.findViewById(R.id.AuctionPhotoList)).getChildCount() == global.auction_photolist.size());
		return detail;
	}

	@Test
	public void auctionPhotoOpensThePhotoScreen() {
		AuctionDetailActivity detail = auction(1, 1);
		((LinearLayout) detail.findViewById(R.id.AuctionPhotoList)).getChildAt(0).performClick();
		// The first photo sends the auction's name. `PhotoActivity` shows it with that photo's
		// label "正面".
		assertEquals("平板电脑", shadowOf(detail).peekNextStartedActivity().getStringExtra("auctionname"));
		PhotoActivity photo = next(detail, PhotoActivity.class);
		assertEquals("平板电脑", text(photo, R.id.txtTitleBar));
		assertEquals("正面", text(photo, R.id.txtMenuName));
	}

	// ---- rules and error paths the jobs rest on

	/** Bids the amount with the QQ number shown; returns the alert that answers. */
	private String bid(AuctionDetailActivity detail, String money, String qq) {
		((EditText) detail.findViewById(R.id.txtAuctionEnterPriceContent)).setText(money);
		((EditText) detail.findViewById(R.id.txtAuctionQQNo)).setText(qq);
		// The returned text is the latest alert's message, either a validation refusal or the
		// confirmation prompt.
		detail.findViewById(R.id.btnAuctionEnter).performClick();
		return message(dialog());
	}

	@Test
	public void bidCheckedAgainstExpiryEntryStampsUnitRangeAndContact() {
		// Auction 2 has expired for user 1, user 2 has already bid on auction 1 and sees their
		// 1200 in the field, and user 4 lacks the stamps.
		assertEquals(string(R.string.string_alreadyexpired), bid(auction(1, 2), "300", "1"));
		AuctionDetailActivity joined = auction(2, 1);
		assertEquals("1200", text(joined, R.id.txtAuctionEnterPriceContent));
		assertEquals(string(R.string.string_alreadychamyoed), bid(joined, "1500", "1"));
		assertEquals(string(R.string.string_notenoughstamp), bid(auction(4, 1), "1500", "1"));

		AuctionDetailActivity detail = auction(1, 1);
		assertEquals(string(R.string.string_plsinsertentermoney), bid(detail, "", "1"));
		// With the range 1000 to 2000, 1025 fails the bid unit, while 950 and 2050 fall outside
		// the range.
		assertEquals(string(R.string.string_plsinsertenterunitdoesnotmatch), bid(detail, "1025", "1"));
		assertEquals(string(R.string.string_plsinsertentermoneydoesnotmatchrange), bid(detail, "950", "1"));
		assertEquals(string(R.string.string_plsinsertentermoneydoesnotmatchrange), bid(detail, "2050", "1"));
		// A blank QQ number, then a cleared phone number, are each refused in turn.
		assertEquals(string(R.string.string_plsinsertqqno), bid(detail, "2000", ""));
		((EditText) detail.findViewById(R.id.txtAuctionTelePhoneNo)).setText("");
		assertEquals(string(R.string.string_plsinsertphoneno), bid(detail, "2000", "1"));
		// None of the refused bids reached the store, so auction 1 keeps its 2 bids.
		assertEquals(2, Store.get().auctions.get(1).bids.size());
	}

	@Test
	public void bidRefusedByTheServerFails() {
		AuctionDetailActivity first = auction(1, 3);
		// Both screens load before any bid, so the second still offers bidding after the first
		// succeeds.
		AuctionDetailActivity second = auction(1, 3);
		bid(first, "100", "10001");
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> message(dialog()).equals(string(R.string.string_auctionchamyosuccess)));
		// The flag is reset so the final check shows that a refused bid leaves it unset.
		GlobalState.auctionNeedReload = false;
		// the second screen still shows the auction as not bid: the server refuses a second bid
		bid(second, "150", "10001");
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> message(dialog()).equals(string(R.string.string_auctionchamyofail)));
		// The server kept only the first bid.
		assertEquals(1, Store.get().auctions.get(3).bids.size());
		assertFalse(GlobalState.auctionNeedReload);
	}

	@Test
	public void giveawayExchangeFailures() {
		GiveawayDetailActivity delivery = giveaway(1, 1);
		((EditText) delivery.findViewById(R.id.txtdetailaddress)).setText("");
		delivery.findViewById(R.id.btnGiveawayExchange).performClick();
		// An empty detail address is refused before any confirmation.
		assertEquals(string(R.string.string_plsinsertdetailaddress), message(dialog()));

		GiveawayDetailActivity shop = giveaway(1, 2);
		shop.findViewById(R.id.btnGiveawayExchange).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		Intent scan = shadowOf(shop).getNextStartedActivityForResult().intent;
		// A cancelled scan reports the exchange as failed.
		shadowOf(shop).receiveResult(scan, Activity.RESULT_CANCELED, null);
		assertEquals(string(R.string.string_exchangefail), message(dialog()));
		// A code from another shop also fails. Stamps stay at 30, the screen stays open, and
		// nothing is stored.
		shadowOf(shop).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ANOTHER-SHOP"));
		waitFor(() -> Store.get().users.get(1).stamps == 30 && message(dialog()).equals(string(R.string.string_exchangefail))
				&& !shop.isFinishing());
		assertTrue(Store.get().exchanges.isEmpty());
	}

	@Test
	public void themeBannerCouponShowsItsCompany() {
		PopularActivity popular = home();
		LinearLayout banners = (LinearLayout) popular.findViewById(R.id.BtnListLayout);
		// Takes the theme row to follow two thirds of the genre banners, using integer division.
		// For example, 6 of them give 6 / 3 * 2 = 4, so child 5 is read.
		long gbnAbove = Store.get().banners.values().stream().filter(b -> b.kind.equals("gbn")).count() / 3 * 2;
		LinearLayout themes = (LinearLayout) banners.getChildAt(1 + (int) gbnAbove);
		themes.getChildAt(0).performClick();
		// A theme banner marks its intent with `istbaner`, and the coupon list then titles itself
		// 周末好去处.
		assertTrue(shadowOf(popular).peekNextStartedActivity().getBooleanExtra("istbaner", false));
		PopularCpList cpList = next(popular, PopularCpList.class);
		LinearLayout coupons = (LinearLayout) cpList.findViewById(R.id.CouponsList);
		waitFor(() -> coupons.getChildCount() > 0);
		assertEquals("周末好去处", text(cpList, R.id.txtCompany));
		coupons.getChildAt(2).performClick(); // the second coupon (each row has a divider)
		// Clicking the second coupon sends its number, 105, to the company list.
		assertEquals(105, shadowOf(cpList).peekNextStartedActivity().getIntExtra("cpno", 0));
		PopularCompanyList companies = next(cpList, PopularCompanyList.class);
		waitList(companies, R.id.listCont, 1);
		ListView list = (ListView) companies.findViewById(R.id.listCont);
		assertEquals(1, list.getAdapter().getCount());
		// The list holds one company, the one that owns coupon 105.
		assertTrue(texts(row(list, 0)).contains(Store.get().companies.get(Store.get().coupons.get(105).company).name));
	}
}
