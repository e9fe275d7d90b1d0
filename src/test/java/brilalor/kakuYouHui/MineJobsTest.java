/*
 * Tests for my page's coupons and stamps kept in the phone's SQLite database, and for the help
 * page. keepCoupon and keepStamp write rows through DbAdapter. scan answers the scanner request
 * the screen made with a chosen code, and the stub server's Store then shows whether a use or
 * check arrived. While the app is offline, or the server is down, a use or check is queued in the
 * shared preferences and sent at the next startApp. goOffline and the connectivity broadcasts
 * switch GlobalState between the two modes.
 */
package brilalor.kakuYouHui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import brilalor.kakuYouHui.activity.CommunityActivity;
import brilalor.kakuYouHui.activity.CouponActivity;
import brilalor.kakuYouHui.activity.MineActivity;
import brilalor.kakuYouHui.db.DbAdapter;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.list.MyCpListFieldData;
import brilalor.kakuYouHui.list.MyStampListFieldData;
import stubserver.Store;
import stubserver.StubServer;

/** My page: the coupons and stamps kept on the phone, their use at the shop, and the help page. */
public class MineJobsTest extends CompanyAppTest {

	/**
	 * One day in seconds, matching now(): use times are epoch seconds.
	 */
	static final long DAY = 24 * 60 * 60;

	/** A coupon as a download from the detail keeps it (GlobalState.downloadCoupon). */
	void keepCoupon(int cpno, String content, long usetime, String qrcode) {
		MyCpListFieldData cp = new MyCpListFieldData();
		cp.setCpNo(cpno);
		cp.setCompanyNo(1);
		cp.setCompany("全聚德烤鸭店");
		cp.setAddress1("北京市朝阳区团结湖路12号");
		cp.setContent(content);
		cp.setCpType(1);
		// The use time is stored as a decimal string of epoch seconds.
		cp.setUseTime(Long.toString(usetime));
		cp.setCpSerNo("QJD0026");
		cp.setThumb("/cp/cp" + cpno + ".jpg");
		cp.setQrCode(qrcode);
		// Each call opens its own database connection and closes it afterwards.
		DbAdapter db = new DbAdapter(context()).open();
		db.updateCpInfo(cp);
		db.close();
	}

	/** A stamp as a download from the detail keeps it. */
	void keepStamp(int stno, int companyno, String company, int cnt, String qrcode) {
		MyStampListFieldData st = new MyStampListFieldData();
		st.setStNo(stno);
		st.setCompanyNo(companyno);
		st.setCompany(company);
		// Company 1's stamps get type 1 and every other company's type 102.
		st.setCpType(companyno == 1 ? 1 : 102);
		st.setStContent("每次消费盖章");
		st.setStCnt(cnt);
		st.setQRCode(qrcode);
		DbAdapter db = new DbAdapter(context()).open();
		db.updateStampInfo(st);
		db.close();
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	SharedPreferences prefs() {
		return context().getSharedPreferences("brilalor.kakuYouHui", Context.MODE_PRIVATE);
	}

	/** The host loses its network (GlobalState follows the connectivity broadcast). */
	void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network plus the connectivity broadcast lets GlobalState's receiver see
		// the loss. Idling the looper makes that receiver run before isOffline is checked.
		shadowOf(cm).setActiveNetworkInfo(null);
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(GlobalState.isOffline);
	}

	/** The scanner app answers the last scan request with a code. */
	static void scan(android.app.Activity a, String code) {
		// The scan must be the latest activity started for a result, with the ZXing SCAN action.
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
		// The same intent is also taken from the queue of started activities, so later checks of
		// started activities don't see it.
		assertEquals(request, shadowOf(a).getNextStartedActivity());
		// The code goes back as the SCAN_RESULT extra with RESULT_OK. Idling then runs the
		// screen's handling of it.
		shadowOf(a).receiveResult(request, android.app.Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** My page once its first tab (the coupons, none kept) has loaded. */
	MineActivity openMine(MineActivity mine) {
		// With no coupons kept, the coupon tab shows its empty layout once loaded.
		waitFor(() -> shown(mine.findViewById(R.id.emptyLayout_mine_cp)));
		return mine;
	}

	CouponActivity openCoupon(int cpno) {
		return start(CouponActivity.class, new Intent(context(), CouponActivity.class).putExtra("cpno", cpno));
	}

	@Test
	public void myCouponsTheirStatesUseAndDelete() {
		// The extra 600 s keeps more than 40 whole days left while the test runs, so the row reads
		// 40天 and not 39天.
		keepCoupon(101, "烤鸭套餐八折", now() + 40 * DAY + 600, "KAKU-CP-101");
		keepCoupon(102, "消费满200元送饮料一扎", now() + 20 * DAY + 600, "KAKU-CP-102");
		keepCoupon(103, "过期的优惠", now() - DAY, "KAKU-CP-103");
		CommunityActivity community = startApp();
		click(community, R.id.btnMine);
		// The controller is kept so the page can be paused and resumed later, which reloads its
		// list.
		org.robolectric.android.controller.ActivityController<MineActivity> page =
				org.robolectric.Robolectric.buildActivity(MineActivity.class, shadowOf(community).getNextStartedActivity()).setup();
		MineActivity mine = page.get();
		ListView list = mine.findViewById(R.id.listContCp_mine_cp);
		// Three coupons make four rows. The coupons are rows 1 to 3, in the order 40 days, 20
		// days, expired.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		assertTrue(rows(list).toString(), rows(list).get(1).contains("40天"));
		assertTrue(rows(list).get(2).contains("20天"));
		assertTrue(rows(list).get(3).contains("已过期"));

		// Used at the shop: the shop's code is scanned, matched and reported.
		clickRow(list, 1);
		CouponActivity cp = next(mine, CouponActivity.class);
		assertTrue(texts(cp).contains("烤鸭套餐八折"));
		click(cp, R.id.btnCpExit);
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		// The scanned code equals the coupon's own QR code, so the use is accepted.
		scan(cp, "KAKU-CP-101");
		assertTrue(shown(cp.findViewById(R.id.cp_exit_layout)));
		assertFalse(cp.findViewById(R.id.btnCpExit).isEnabled());
		waitFor(() -> Store.get().coupons.get(101).uses == 1);
		waitFor(() -> "2个印花已盖上。".equals(ShadowToast.getTextOfLatestToast()));
		// The use is reported to the server: coupon 101's use count becomes 1, the toast says two
		// stamps were added, and member 1's stamps read 32.
		assertEquals(32, Store.get().users.get(1).stamps);

		// Back on my page the coupon is used; deleting the used and expired ones keeps 102.
		page.pause().resume();
		waitFor(() -> rows(list).get(1).contains("已使用"));
		click(mine, R.id.btnDeleteExpired_mine_cp);
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		// Deleting the used coupon 101 and the expired 103 leaves row 0 and coupon 102.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertTrue(rows(list).get(1).contains("消费满200元送饮料一扎"));

		// Delete selected: edit mode, pick the coupon, delete.
		click(mine, R.id.btnEdit_mine_cp);
		clickRow(list, 1);
		click(mine, R.id.btnDeleteSelected_mine_cp);
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> shown(mine.findViewById(R.id.emptyLayout_mine_cp)));
	}

	@Test
	public void aWrongCodeUsesNothing() {
		keepCoupon(102, "消费满200元送饮料一扎", now() + 20 * DAY, "KAKU-CP-102");
		GlobalState.uno = 1;
		CouponActivity cp = openCoupon(102);
		// Three scans, each with another coupon's code. None of them matches 102.
		for (int i = 0; i < 3; i++) {
			click(cp, R.id.btnCpExit);
			pressDialog(AlertDialog.BUTTON_POSITIVE);
			scan(cp, "KAKU-CP-101");
		}
		assertEquals(context().getString(R.string.string_qrcodefail), dialogText());
		assertFalse(shown(cp.findViewById(R.id.cp_exit_layout)));
		assertEquals(0, Store.get().coupons.get(102).uses);

		// A coupon not kept on the phone: the detail and a scan do nothing.
		CouponActivity none = openCoupon(999);
		click(none, R.id.btnDetail);
		assertEquals(null, shadowOf(none).getNextStartedActivity());
		click(none, R.id.btnCpExit);
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		// Coupon 999 is not kept on the phone, so even 102's own code records no use.
		scan(none, "KAKU-CP-102");
		assertEquals(0, Store.get().coupons.get(102).uses);
	}

	@Test
	public void offlineCouponUseIsSentAtTheNextLogin() {
		keepCoupon(104, "欢唱两小时送果盘", now() + 14 * DAY, "KAKU-CP-104");
		keepCoupon(102, "消费满200元送饮料一扎", now() + 20 * DAY, "KAKU-CP-102");
		goOffline();
		CouponActivity cp = openCoupon(104);
		click(cp, R.id.btnCpExit);
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		scan(cp, "KAKU-CP-104");
		assertTrue(shown(cp.findViewById(R.id.cp_exit_layout)));
		// Offline, the use is only queued under "offline_cp", and the server's count stays 0.
		assertEquals("104", prefs().getString("offline_cp", ""));
		assertEquals(0, Store.get().coupons.get(104).uses);

		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
						android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Online, but the server doesn't answer: that use is queued too.
		StubServer.down = true;
		CouponActivity missed = openCoupon(102);
		click(missed, R.id.btnCpExit);
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		scan(missed, "KAKU-CP-102");
		// Queued coupon numbers are joined with ":", so the second one turns "104" into "104:102".
		// The failure is reported asynchronously, hence the wait.
		waitFor(() -> prefs().getString("offline_cp", "").equals("104:102"));
		StubServer.down = false;
		// Starting the app again with the server up sends both queued uses and clears the key.
		startApp();
		assertEquals(1, Store.get().coupons.get(102).uses);
		assertEquals(1, Store.get().coupons.get(104).uses);
		assertEquals(31, Store.get().users.get(1).stamps);
		assertEquals("", prefs().getString("offline_cp", ""));
	}

	@Test
	public void myStampsCountedUsedAndDeleted() {
		keepStamp(201, 1, "全聚德烤鸭店", 2, "KAKU-ST-201");
		keepStamp(202, 3, "欢乐时光KTV", 1, "KAKU-ST-202");
		CommunityActivity community = startApp();
		click(community, R.id.btnMine);
		MineActivity mine = openMine(next(community, MineActivity.class));
		click(mine, R.id.btnStamp);
		ListView list = mine.findViewById(R.id.listContStamp_mine_stamp);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The stamps count is the server's 30. The downloaded count adds the kept stamps' counts:
		// 2 + 1 = 3.
		assertTrue(texts(mine).toString(), texts(mine).contains("已盖印花 30个"));
		assertTrue(texts(mine).contains("已下载印花 (3个)"));

		// The stamp is checked at the shop: its code scanned, the server counts it, the stamp goes.
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(row.findViewById(R.id.stampCntLayout).performClick());
		// Scanning stamp 201's own code gets it checked on the server. Member 1 then has 32
		// stamps, stamp 201 has 2 checks, and the stamp leaves the list.
		scan(mine, "KAKU-ST-201");
		assertEquals(context().getString(R.string.string_qrcodesuccess), dialogText());
		assertEquals(32, Store.get().users.get(1).stamps);
		assertEquals(2, Store.get().stamps.get(201).checks);
		waitFor(() -> list.getAdapter().getCount() == 1 && texts(mine).contains("已盖印花 32个"));

		// Delete: edit, select all, delete.
		click(mine, R.id.btnEdit_mine_stamp);
		click(mine, R.id.selectAll_mine_stamp);
		click(mine, R.id.btnDeleteSelected_mine_stamp);
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> shown(mine.findViewById(R.id.emptyLayout_mine_stamp)));
	}

	@Test
	public void offlineStampCheckIsSentAtTheNextLogin() {
		keepStamp(202, 3, "欢乐时光KTV", 1, "KAKU-ST-202");
		GlobalState.uno = 1;
		goOffline();
		MineActivity mine = openMine(start(MineActivity.class, new Intent(context(), MineActivity.class)));
		click(mine, R.id.btnStamp);
		ListView list = mine.findViewById(R.id.listContStamp_mine_stamp);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.stampCntLayout).performClick());
		scan(mine, "KAKU-ST-202");
		// Offline, the check is queued under "checkedstampcnt" as "3:", and the server still has
		// 30.
		assertEquals("3:", prefs().getString("checkedstampcnt", ""));
		assertEquals(30, Store.get().users.get(1).stamps);

		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
						android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The next start sends the queued check: 30 goes to 31, and the key is cleared.
		startApp();
		assertEquals(31, Store.get().users.get(1).stamps);
		assertEquals("", prefs().getString("checkedstampcnt", ""));
	}

	@Test
	public void moreShowsTheHelpPage() throws Exception {
		CommunityActivity community = startApp();
		click(community, R.id.btnMine);
		MineActivity mine = openMine(next(community, MineActivity.class));
		click(mine, R.id.btnMore);
		WebView web = mine.findViewById(R.id.companyWebView_mine_more);
		// The More tab loads GlobalState.HELP_URL into its WebView.
		waitFor(() -> GlobalState.HELP_URL.equals(shadowOf(web).getLastLoadedUrl()));
		// A direct HTTP request checks that the URL is served as an HTML page with status 200.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(GlobalState.HELP_URL).openConnection();
		assertEquals(200, c.getResponseCode());
		assertTrue(c.getContentType().startsWith("text/html"));
	}
}
