package brilalor.kakuYouHui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;

import java.util.List;

import org.junit.Test;

import brilalor.kakuYouHui.activity.CommunityActivity;
import brilalor.kakuYouHui.activity.DetailActivity;
import brilalor.kakuYouHui.activity.LocalActivity;
import brilalor.kakuYouHui.gallay.cateGallery;
import brilalor.kakuYouHui.global.GlobalState;
import stubserver.Store;

/** Local and Find: companies by place, category, region and name, on the list and the map. */
public class LocalFindJobsTest extends CompanyAppTest {

	/** n more restaurants (rest05) a little north of member 1's spot, nearer than company 2. */
	static void addRestaurants(int n) {
		Store s = Store.get();
		for (int i = 0; i < n; i++) {
			Store.Company c = new Store.Company();
			c.no = 100 + i;
			c.name = "小吃店" + i;
			c.type = 5;
			c.area = "北京 北京市 朝阳区";
			c.addr1 = "北京市朝阳区小街" + i + "号";
			c.lat = 39.93 + i * 0.001;
			c.lon = 116.4436;
			s.companies.put(c.no, c);
		}
	}

	/** The map item standing on a company's point, or null. */
	@SuppressWarnings("rawtypes")
	static OverlayItem itemAt(MapView map, Store.Company c) {
		ItemizedOverlay o = items(map);
		for (int i = 0; o != null && i < o.size(); i++) {
			OverlayItem item = o.getItem(i);
			if (item.getPoint().getLatitudeE6() == (int) (c.lat * 1E6) && item.getPoint().getLongitudeE6() == (int) (c.lon * 1E6))
				return item;
		}
		return null;
	}

	static int markerWidth(OverlayItem item) {
		return item == null || item.getMarker(0) == null ? 0 : item.getMarker(0).getIntrinsicWidth();
	}

	@Test
	public void localNearMeOnMapAndList() {
		addRestaurants(10);
		Store.Company quanjude = Store.get().companies.get(1);
		CommunityActivity community = startApp();
		click(community, R.id.btnLocal);
		LocalActivity local = next(community, LocalActivity.class);
		MapView map = local.findViewById(R.id.bmapView);

		// The map near member 1, restaurants: company 1 wears its pin banner (its 48 px image), the
		// others the 32 px category marker.
		waitFor(() -> markerWidth(itemAt(map, quanjude)) == 48);
		assertEquals(10, items(map).size());
		assertEquals(32, markerWidth(itemAt(map, Store.get().companies.get(100))));
		tapMap(map, itemAt(map, quanjude).getPoint());
		assertEquals("全聚德烤鸭店", ((TextView) local.findViewById(R.id.txtCompany)).getText().toString());
		click(local, R.id.popupViewLayout);
		Intent detail = shadowOf(local).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("companyno", 0));

		// The category gallery: entertainment near member 1 is the KTV.
		cateGallery gallery = local.findViewById(R.id.gallaryThumb);
		gallery.setSelection(GlobalState.GALLAY_SIZE / 2 + 1);
		Store.Company ktv = Store.get().companies.get(3);
		waitFor(() -> itemAt(map, ktv) != null);
		assertEquals(1, items(map).size());

		// The list, paged: ten restaurants and a "more" row, then the last two.
		click(local, R.id.btnShowMode);
		ListView list = local.findViewById(R.id.listCont);
		waitFor(() -> list.getAdapter() != null && rows(list).get(0).contains("欢乐时光KTV"));
		gallery.setSelection(GlobalState.GALLAY_SIZE / 2);
		waitFor(() -> list.getAdapter().getCount() == 11);
		assertTrue(rows(list).get(0).startsWith("全聚德烤鸭店"));
		clickRow(list, 10);
		waitFor(() -> list.getAdapter().getCount() == 12);
		List<String> rows = rows(list);
		assertTrue(rows.get(11), rows.get(11).startsWith("蜀香川菜馆"));

		// A company from the list opens its detail, filled from the server.
		clickRow(list, 11);
		DetailActivity d = next(local, DetailActivity.class);
		waitText(d, "蜀香川菜馆");
		assertTrue(texts(d).contains("北京市海淀区中关村大街27号"));
		assertTrue(texts(d).contains("11:00-21:30"));
	}
}
