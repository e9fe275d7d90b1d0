/*
 * Feeds C2DM broadcasts to the app and follows each push to the screen it opens. push sends a
 * RECEIVE broadcast. For the types that open ShowMsg, okOnShowMsg presses OK and returns the
 * LogoActivity intent. target starts that intent with a saved login and reads what
 * CommunityActivity starts next. Type 5 is read straight from Logo, and types 7 and 8 post
 * notifications instead of opening a screen.
 */
package brilalor.kakuYouHui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.util.List;

import org.junit.Test;

import brilalor.kakuYouHui.activity.CommunityActivity;
import brilalor.kakuYouHui.activity.DetailActivity;
import brilalor.kakuYouHui.activity.LogoActivity;
import brilalor.kakuYouHui.activity.MineActivity;
import brilalor.kakuYouHui.activity.PopularCpList;
import brilalor.kakuYouHui.activity.RecomFriendListActivity;
import brilalor.kakuYouHui.activity.ReviewDetailActivity;
import brilalor.kakuYouHui.activity.ShowMsg;
import brilalor.kakuYouHui.activity.WebViewActivity;
import stubserver.Store;

public class AccountPushTest extends AccountAppTest {

	/** C2DM hands the app a message, as its RECEIVE broadcast. */
	private void push(String type, String id, String url) {
		// Every field, type included, goes as a String extra. The notification's intent later
		// holds type as an int.
		context().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("brilalor.kakuYouHui")
				.putExtra("title", "优惠通知").putExtra("msg", "新消息" + type).putExtra("id", id).putExtra("url", url)
				.putExtra("type", type));
		// The broadcast is delivered on the main looper; idling it lets the receiver run before
		// anything is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The ShowMsg that the push opened, OK pressed: the LogoActivity that it starts. */
	private Intent okOnShowMsg(String msg) {
		// ShowMsg is started from the application context, so its intent is looked for there.
		Intent shown = shadowOf((android.app.Application)context()).getNextStartedActivity();
		ShowMsg dialog = start(ShowMsg.class, shown);
		assertTrue(texts(dialog).contains(msg));
		click(dialog, R.id.btnOK);
		Intent logo = shadowOf(dialog).getNextStartedActivity();
		assertEquals(LogoActivity.class.getName(), logo.getComponent().getClassName());
		return logo;
	}

	/** The start that a push's intent makes, up to the target that CommunityActivity opens. */
	private Intent target(Intent logoIntent) {
		LogoActivity logo = start(LogoActivity.class, logoIntent);
		waitStarted(logo);
		CommunityActivity community = next(logo, CommunityActivity.class);
		// Returns only the intent that Community started; the target screen itself is not started.
		return shadowOf(community).getNextStartedActivity();
	}

	@Test
	public void registrationKeepsTheIdAndAPushOpensItsCompany() {
		context().sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory("brilalor.kakuYouHui")
				.putExtra("registration_id", "c2dm-77"));
		shadowOf(Looper.getMainLooper()).idle();
		// The registration id is saved under regId and, after the login below, reaches user 1's
		// pushid.
		assertEquals("c2dm-77", context().getSharedPreferences("brilalor.kakuYouHui", 0).getString("regId", ""));

		// target needs a saved login, so that Logo goes on to Community.
		saveLogin(1, "zhangwei", "1234");
		push("4", "3", "");
		Intent detail = target(okOnShowMsg("新消息4"));
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, detail.getIntExtra("companyno", 0));
		assertEquals("c2dm-77", Store.get().users.get(1).pushid);
	}

	@Test
	public void eachTypeReachesItsTarget() {
		saveLogin(1, "zhangwei", "1234");
		push("3", "5", "");
		Intent review = target(okOnShowMsg("新消息3"));
		assertEquals(ReviewDetailActivity.class.getName(), review.getComponent().getClassName());
		assertEquals(5, review.getIntExtra("reviewno", 0));

		push("1", "2", "");
		Intent banner = target(okOnShowMsg("新消息1"));
		assertEquals(PopularCpList.class.getName(), banner.getComponent().getClassName());
		assertEquals(2, banner.getIntExtra("banerno", 0));

		push("0", "", "www.example.com/sale");
		Intent page = target(okOnShowMsg("新消息0"));
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.example.com/sale", page.getStringExtra("url"));
		WebViewActivity web = start(WebViewActivity.class, page);
		assertEquals("http://www.example.com/sale", shadowOf((WebView)web.findViewById(R.id.webView)).getLastLoadedUrl());
		click(web, R.id.btnWebViewGoto);
		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com/sale", browser.getDataString());

		push("6", "", "");
		assertEquals(RecomFriendListActivity.class.getName(), target(okOnShowMsg("新消息6")).getComponent().getClassName());

		// Type 5 skips Community: Logo starts MineActivity directly, with myprofile true.
		push("5", "", "");
		LogoActivity logo = start(LogoActivity.class, okOnShowMsg("新消息5"));
		waitStarted(logo);
		Intent mine = shadowOf(logo).getNextStartedActivity();
		assertEquals(MineActivity.class.getName(), mine.getComponent().getClassName());
		assertTrue(mine.getBooleanExtra("myprofile", false));
	}

	@Test
	public void types7And8PostANotificationThatOpensTheApp() {
		saveLogin(1, "zhangwei", "1234");
		push("7", "", "");
		push("8", "", "");
		// Neither push started a screen; each only posted a notification.
		assertNull(shadowOf((android.app.Application)context()).getNextStartedActivity());
		NotificationManager nm = (NotificationManager)context().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(2, posted.size());
		// This content intent carries type 7 and goes through the same Logo and Community start
		// that a ShowMsg OK does.
		Intent open = shadowOf(posted.get(1).contentIntent).getSavedIntent();
		assertEquals(7, open.getIntExtra("type", 0));
		assertEquals(RecomFriendListActivity.class.getName(), target(open).getComponent().getClassName());
	}
}
