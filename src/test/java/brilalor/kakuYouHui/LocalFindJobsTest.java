/*
 * Robolectric tests that drive the Local and Find screens against the stub server's data in Store,
 * then check list rows, map overlay items and the intents that get started. addRestaurants seeds
 * extra companies before a screen opens. itemAt finds the overlay item on a company's point, and
 * markerWidth reads its marker, so a test can tell a 48 px pin banner from a 32 px category
 * marker. Results arrive asynchronously, so each step polls with waitFor before asserting. Gallery
 * and cover-flow positions are given as an offset from GlobalState.GALLAY_SIZE / 2, and in these
 * tests offset k selects category k.
 */
package brilalor.kakuYouHui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;

import java.util.List;

import org.junit.Test;

import brilalor.kakuYouHui.activity.CommunityActivity;
import brilalor.kakuYouHui.activity.DetailActivity;
import brilalor.kakuYouHui.activity.FindActivity;
import brilalor.kakuYouHui.activity.FindByMapActivity;
import brilalor.kakuYouHui.activity.FindByNameActivity;
import brilalor.kakuYouHui.activity.FindResultActivity;
import brilalor.kakuYouHui.activity.LocalActivity;
import brilalor.kakuYouHui.activity.LogoActivity;
import brilalor.kakuYouHui.activity.WebViewActivity;
import brilalor.kakuYouHui.gallay.CoverFlow;
import brilalor.kakuYouHui.gallay.cateGallery;
import brilalor.kakuYouHui.global.GlobalState;
import stubserver.Store;

/** Local and Find: companies by place, category, region and name, on the list and the map. */
public class LocalFindJobsTest extends CompanyAppTest {

	/** n more restaurants (rest05) a little north of member 1's spot, nearer than company 2. */
	static void addRestaurants(int n) {
		// Numbers start at 100, which keeps them apart from companies 1, 2, 3 and 7 that the tests
		// read. put replaces any company with the same number, so a second call overwrites rather
		// than adds.
		Store s = Store.get();
		for (int i = 0; i < n; i++) {
			Store.Company c = new Store.Company();
			c.no = 100 + i;
			c.name = "小吃店" + i;
			c.type = 5;
			c.area = "北京 北京市 朝阳区";
			c.addr1 = "北京市朝阳区小街" + i + "号";
			// Each company sits 0.001 degrees north of the one before: i = 0 is at 39.93 and i = 9
			// at 39.939, all on one longitude.
			c.lat = 39.93 + i * 0.001;
			c.lon = 116.4436;
			s.companies.put(c.no, c);
		}
	}

	/** The map item standing on a company's point, or null. */
	@SuppressWarnings("rawtypes")
	static OverlayItem itemAt(MapView map, Store.Company c) {
		// items may return null before the map has an overlay, so the loop condition checks for
		// null before calling size.
		ItemizedOverlay o = items(map);
		for (int i = 0; o != null && i < o.size(); i++) {
			OverlayItem item = o.getItem(i);
			// Both coordinates go through the same truncating cast to whole microdegrees, so the
			// match is exact integer equality. The first item that matches is returned.
			if (item.getPoint().getLatitudeE6() == (int) (c.lat * 1E6) && item.getPoint().getLongitudeE6() == (int) (c.lon * 1E6))
				return item;
		}
		// A null here becomes width 0 in markerWidth, so a waitFor on a marker width keeps polling
		// until the item appears.
		return null;
	}

	static int markerWidth(OverlayItem item) {
		// Returns 0 when there is no item or getMarker(0) gives no drawable; otherwise it returns
		// the drawable's intrinsic width in pixels.
		return item == null || item.getMarker(0) == null ? 0 : item.getMarker(0).getIntrinsicWidth();
	}

	@Test
	public void localNearMeOnMapAndList() {
		// Ten extra restaurants push the nearby total past one page. Company 1, the ten new ones
		// and company 2 make 12 results, shown as 10 plus a "more" row.
		addRestaurants(10);
		Store.Company quanjude = Store.get().companies.get(1);
		CommunityActivity community = startApp();
		click(community, R.id.btnLocal);
		LocalActivity local = next(community, LocalActivity.class);
		MapView map = local.findViewById(R.id.bmapView);

		// The map near member 1, restaurants: company 1 wears its pin banner (its 48 px image), the
		// others the 32 px category marker.
		waitFor(() -> markerWidth(itemAt(map, quanjude)) == 48);
		// Only the first page reaches the map, so 10 items show although 12 restaurants are
		// nearby.
		assertEquals(10, items(map).size());
		assertEquals(32, markerWidth(itemAt(map, Store.get().companies.get(100))));
		// Tapping the item's own point opens the popup for that company.
		tapMap(map, itemAt(map, quanjude).getPoint());
		assertEquals("全聚德烤鸭店", ((TextView) local.findViewById(R.id.txtCompany)).getText().toString());
		click(local, R.id.popupViewLayout);
		Intent detail = shadowOf(local).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("companyno", 0));

		// The category gallery: entertainment near member 1 is the KTV.
		cateGallery gallery = local.findViewById(R.id.gallaryThumb);
		// Offset +1 from the middle is entertainment, which near member 1 holds only the KTV
		// (company 3).
		gallery.setSelection(GlobalState.GALLAY_SIZE / 2 + 1);
		Store.Company ktv = Store.get().companies.get(3);
		waitFor(() -> itemAt(map, ktv) != null);
		assertEquals(1, items(map).size());

		// The list, paged: ten restaurants and a "more" row, then the last two.
		click(local, R.id.btnShowMode);
		ListView list = local.findViewById(R.id.listCont);
		// The list opens on the category still selected, so the KTV comes first. Only then does
		// the gallery go back to restaurants.
		waitFor(() -> list.getAdapter() != null && rows(list).get(0).contains("欢乐时光KTV"));
		gallery.setSelection(GlobalState.GALLAY_SIZE / 2);
		// Ten company rows plus the "more" row make 11.
		waitFor(() -> list.getAdapter().getCount() == 11);
		assertTrue(rows(list).get(0).startsWith("全聚德烤鸭店"));
		// Index 10 is the "more" row. After it loads, the row gives way to the last two results:
		// 10 + 2 = 12 rows.
		clickRow(list, 10);
		waitFor(() -> list.getAdapter().getCount() == 12);
		List<String> rows = rows(list);
		// Company 2 lies farthest away and comes last.
		assertTrue(rows.get(11), rows.get(11).startsWith("蜀香川菜馆"));

		// A company from the list opens its detail, filled from the server.
		clickRow(list, 11);
		DetailActivity d = next(local, DetailActivity.class);
		waitText(d, "蜀香川菜馆");
		assertTrue(texts(d).contains("北京市海淀区中关村大街27号"));
		assertTrue(texts(d).contains("11:00-21:30"));
	}

	@Test
	public void findCoverFlowShowsGenreBanners() {
		CommunityActivity community = startApp();
		click(community, R.id.btnFind);
		FindActivity find = next(community, FindActivity.class);
		ViewGroup banners = find.findViewById(R.id.BtnListLayout);
		// At the start the cover flow stands on restaurants, which have one banner.
		waitFor(() -> banners.getChildCount() == 1);
		assertEquals(context().getString(R.string.string_restrecomcoupon), ((TextView) find.findViewById(R.id.recomCpNameTxt)).getText().toString());

		// Entertainment: its banner is a web page (type 1), opened in WebViewActivity.
		((CoverFlow) find.findViewById(R.id.coverflow)).setSelection(GlobalState.GALLAY_SIZE / 2 + 1);
		waitFor(() -> ((TextView) find.findViewById(R.id.recomCpNameTxt)).getText().toString()
				.equals(context().getString(R.string.string_enterrecomcoupon)));
		assertEquals(1, banners.getChildCount());
		assertTrue(banners.getChildAt(0).performClick());
		Intent web = shadowOf(find).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The banner's URL is the server base with "page/event1" appended.
		assertEquals(GlobalState.SERVER + "page/event1", web.getStringExtra("url"));
	}

	@Test
	public void findCoverFlowMovedBeforeTheBannersLoadShowsItsOwn() {
		FindActivity find;
		// The server answers only after the user moved the cover flow (it waits for the store).
		synchronized (Store.class) {
			find = start(FindActivity.class, new Intent(context(), FindActivity.class));
			((CoverFlow) find.findViewById(R.id.coverflow)).setSelection(GlobalState.GALLAY_SIZE / 2 + 2);
			// Advancing 100 ms runs the screen's pending main-thread work while the server is
			// still held.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			assertEquals(context().getString(R.string.string_butyrecomcoupon), ((TextView) find.findViewById(R.id.recomCpNameTxt)).getText().toString());
		}
		ViewGroup banners = find.findViewById(R.id.BtnListLayout);
		// Leaving the synchronized block lets the held response through. Waiting for a banner and
		// idling the looper makes sure the late answer has been applied.
		waitFor(() -> banners.getChildCount() > 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The late answer must not put back the title of the genre that was current when it was
		// requested.
		assertEquals(context().getString(R.string.string_butyrecomcoupon), ((TextView) find.findViewById(R.id.recomCpNameTxt)).getText().toString());
		assertEquals(1, banners.getChildCount());
	}

	@Test
	public void findByRegionOnTheMap() {
		CommunityActivity community = startApp();
		click(community, R.id.btnFind);
		FindActivity find = next(community, FindActivity.class);
		click(find, R.id.findByLocalBtn);
		FindByMapActivity byMap = next(find, FindByMapActivity.class);
		ListView right = byMap.findViewById(R.id.listRight);
		// The region lists load after a delay. Advancing the looper 100 ms lets that load run
		// before waiting for the adapter.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		waitFor(() -> right.getAdapter() != null);
		assertEquals("[北京, 上海, 广东, 辽宁]", rows(byMap.findViewById(R.id.listLeft)).toString());
		// Row 3 of the right-hand district list is Haidian, as the "xianname" extra confirms
		// below.
		clickRow(right, 3);
		click(byMap, R.id.btnFindCp);
		FindResultActivity result = next(byMap, FindResultActivity.class);
		assertEquals("海淀区", result.getIntent().getStringExtra("xianname"));

		// Restaurants of Haidian on the map: company 2, and company 1's pin banner of Beijing.
		MapView map = result.findViewById(R.id.bmapView);
		Store.Company shuxiang = Store.get().companies.get(2);
		waitFor(() -> markerWidth(itemAt(map, Store.get().companies.get(1))) == 48);
		// Two items show: company 2 itself and company 1 as Beijing's pin banner.
		assertEquals(2, items(map).size());
		assertEquals(32, markerWidth(itemAt(map, shuxiang)));
		tapMap(map, itemAt(map, shuxiang).getPoint());
		assertEquals("蜀香川菜馆", ((TextView) result.findViewById(R.id.txtCompany)).getText().toString());
		click(result, R.id.popupViewLayout);
		assertEquals(2, shadowOf(result).getNextStartedActivity().getIntExtra("companyno", 0));
	}

	@Test
	public void findByNameWithRecentAndPopularSearches() {
		CommunityActivity community = startApp();
		click(community, R.id.btnFind);
		FindActivity find = next(community, FindActivity.class);
		click(find, R.id.findByNameBtn);
		FindByNameActivity byName = next(find, FindByNameActivity.class);
		ListView list = byName.findViewById(R.id.listSearch);
		// The search lists load after a delay of up to 500 ms. With no search made yet, the recent
		// list is empty.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());

		((EditText) byName.findViewById(R.id.schStr)).setText("烤鸭");
		click(byName, R.id.btnSearch);
		FindResultActivity result = next(byName, FindResultActivity.class);
		ListView found = result.findViewById(R.id.listCont);
		waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		assertTrue(rows(found).get(0).startsWith("全聚德烤鸭店"));
		clickRow(found, 0);
		assertEquals(1, shadowOf(result).getNextStartedActivity().getIntExtra("companyno", 0));

		// The search is kept in SQLite as a recent one; the server counted it as popular.
		assertEquals("[烤鸭|" + context().getString(R.string.string_rest) + "]", rows(list).toString());
		// The stub server's counter for search word 1 reads 26 after this search.
		assertEquals(26, Store.get().searchWords.get(1).count);
		click(byName, R.id.btnPopularStr);
		assertTrue(rows(list).get(1), rows(list).get(1).startsWith("KTV"));
		// Row 1 of the popular list is the KTV search. It opens a result in category 1.
		clickRow(list, 1);
		FindResultActivity ktv = next(byName, FindResultActivity.class);
		assertEquals(1, ktv.getIntent().getIntExtra("catenum", 0));
		ListView ktvList = ktv.findViewById(R.id.listCont);
		waitFor(() -> ktvList.getAdapter() != null && ktvList.getAdapter().getCount() == 1);
		assertTrue(rows(ktvList).get(0).startsWith("欢乐时光KTV"));

		click(byName, R.id.btnRecentStr);
		// The popular search just opened was also recorded, so the recent list now holds two
		// entries.
		assertEquals(2, list.getAdapter().getCount());
		click(byName, R.id.btnDelHistory);
		// Only after the confirmation dialog's positive button is the history cleared.
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list.getAdapter().getCount());
	}

	/** Back within half a second of opening: the lists' delayed load doesn't run on the closed screen. */
	@Test
	public void findByNameLeftAtOnce() {
		// The activity is created and torn down before its delayed list load runs.
		org.robolectric.Robolectric.buildActivity(FindByNameActivity.class).setup().pause().stop().destroy();
		// Advancing 500 ms lets the delayed load fire after destroy. The test passes if nothing
		// throws.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
	}

	/** A start with a fix in Guangzhou keeps its province (the map SDK's reverse geocoding) for Find. */
	@Test
	public void startInGuangzhouFindsInGuangdong() {
		LogoActivity logo = launch(new Intent(Intent.ACTION_MAIN));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.1330); // at 天河百货, Tianhe, Guangzhou
		fix.setLongitude(113.3240);
		fix.setTime(System.currentTimeMillis());
		// The simulated GPS fix goes to the shadow LocationManager. The app stores the province it
		// resolves for that point under "shengname".
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitFor(() -> "广东".equals(context().getSharedPreferences("brilalor.kakuYouHui", 0).getString("shengname", "")));
		CommunityActivity community = waitNext(logo, CommunityActivity.class);

		// Shops named 百货: the map wears the pin banner of Guangdong's 天河百货 (company 7).
		click(community, R.id.btnFind);
		FindActivity find = next(community, FindActivity.class);
		click(find, R.id.findByNameBtn);
		FindByNameActivity byName = next(find, FindByNameActivity.class);
		((cateGallery) byName.findViewById(R.id.gallaryThumb)).setSelection(GlobalState.GALLAY_SIZE / 2 + 5);
		((EditText) byName.findViewById(R.id.schStr)).setText("百货");
		click(byName, R.id.btnSearch);
		FindResultActivity result = next(byName, FindResultActivity.class);
		assertEquals(5, result.getIntent().getIntExtra("catenum", 0));
		click(result, R.id.btnShowMode);
		MapView map = result.findViewById(R.id.bmapView);
		waitFor(() -> markerWidth(itemAt(map, Store.get().companies.get(7))) == 48);
	}

	@Test
	public void findResultPagesAndKeepsPinBannersAcrossCategories() {
		// Eleven restaurants named 小吃店0 to 小吃店10 all match the search "小吃".
		addRestaurants(11);
		// The extra pin makes company 100 a pin banner too, with its own full and small images.
		Store.Pin pin = new Store.Pin();
		pin.no = 9;
		pin.company = 100;
		pin.img = "/pbn/pbn3.jpg";
		pin.simg = "/pbn/pbn3s.jpg";
		Store.get().pins.put(pin.no, pin);
		// Started directly, the result screen finds no position from a start, so the location is
		// written into the preferences it reads.
		context().getSharedPreferences("brilalor.kakuYouHui", 0).edit().putInt("latitude", LAT).putInt("longitude", LON).commit();
		Intent intent = new Intent(context(), FindResultActivity.class);
		intent.putExtra("listmode", true);
		intent.putExtra("catenum", 0);
		intent.putExtra("schstr", "小吃");
		FindResultActivity result = start(FindResultActivity.class, intent);
		ListView list = result.findViewById(R.id.listCont);
		// A first page of 10 plus the "more" row gives 11 rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
		clickRow(list, 10);
		// After "more", the one remaining company takes the "more" row's place, so the count stays
		// 11: 10 + 1. The last row must now be 小吃店10.
		waitFor(() -> list.getAdapter().getCount() == 11 && rows(list).get(10).startsWith("小吃店10"));

		// On the map both pin banners of the category wear their images, also after another
		// category was shown in between.
		click(result, R.id.btnShowMode);
		MapView map = result.findViewById(R.id.bmapView);
		Store.Company quanjude = Store.get().companies.get(1), first = Store.get().companies.get(100);
		waitFor(() -> markerWidth(itemAt(map, quanjude)) == 48 && markerWidth(itemAt(map, first)) == 48);
		cateGallery gallery = result.findViewById(R.id.gallaryThumb);
		gallery.setSelection(GlobalState.GALLAY_SIZE / 2 + 1);
		// Entertainment has no match for "小吃", so the overlay is emptied rather than left showing
		// restaurants.
		waitFor(() -> items(map) != null && items(map).size() == 0);
		gallery.setSelection(GlobalState.GALLAY_SIZE / 2);
		waitFor(() -> markerWidth(itemAt(map, quanjude)) == 48 && markerWidth(itemAt(map, first)) == 48);
		// Company 101 has no pin, so it keeps the 32 px category marker.
		assertEquals(32, markerWidth(itemAt(map, Store.get().companies.get(101))));
	}
}
