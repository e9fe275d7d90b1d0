/*
 * Checks how the app starts through LogoActivity. Without a saved login it starts push
 * registration and KakuService, then shows the intro screen. With a saved login it logs in and
 * opens the community screen, or my page when the start intent says so. The tests also cover the
 * GPS prompt, position reports and the crash report. Each test walks the screens with `next`,
 * which takes the next intent an activity started, checks its class and starts it. Server state is
 * read back through `Store.get()`.
 */
package brilalor.kakuYouHui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.location.Location;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import brilalor.kakuYouHui.activity.CommunityActivity;
import brilalor.kakuYouHui.activity.KakuService;
import brilalor.kakuYouHui.activity.Logo1Activity;
import brilalor.kakuYouHui.activity.LogoActivity;
import brilalor.kakuYouHui.activity.MineActivity;
import brilalor.kakuYouHui.global.GlobalState;
import stubserver.Store;

public class AccountStartTest extends AccountAppTest {

	@Test
	public void startWithoutLoginShowsIntroAndStartsService() {
		// Started services come out in the order they were started, so the registration intent
		// must be taken before the KakuService one.
		LogoActivity logo = launch();
		Intent register = shadowOf(logo).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals(KakuService.class.getName(), shadowOf(logo).getNextStartedService().getComponent().getClassName());
		Logo1Activity intro = next(logo, Logo1Activity.class);
		assertTrue(logo.isFinishing());
		assertTrue(texts(intro).containsAll(java.util.Arrays.asList("登录", "注册")));
	}

	@Test
	public void startWithSavedLoginLogsInAndShowsCommunity() {
		// The saved push id has to be in place before the start, since the login sends it to the
		// server.
		savePushId("reg-1");
		CommunityActivity community = startLoggedIn(1, "zhangwei", "1234");
		assertEquals(1, GlobalState.uno);
		// The login request ends off the main thread, so the server side is polled with `waitFor`
		// for up to 10 s.
		waitFor(() -> Store.get().users.get(1).pushid.equals("reg-1"));
		assertEquals(String.valueOf(GlobalState.phoneid), Store.get().users.get(1).phoneid);
		// The first row: who recommends the user (members who follow user 1), and how many.
		waitFor(() -> texts(community).contains("'lina'推荐的点评"));
		// The number next to the recommenders is the follower count that the Store computes for
		// user 1.
		assertTrue(texts(community).contains(String.valueOf(Store.get().fans(1))));
	}

	@Test
	public void startWithSavedLoginWhosePasswordHasSymbolsLogsIn() {
		// `&` and `+` mean something in form-encoded and query strings, so this password checks
		// that it reaches the server intact enough to log in.
		Store.get().users.get(1).password = "12&3+4";
		startLoggedIn(1, "zhangwei", "12&3+4");
		assertEquals(1, GlobalState.uno);
	}

	@Test
	public void pushType5StartOpensOwnProfile() {
		saveLogin(2, "lina", "abcd");
		// A start with extra `type` 5, as a push would send, leads to the user's own page instead
		// of the community.
		LogoActivity logo = launch(new Intent().putExtra("type", 5));
		waitStarted(logo);
		MineActivity mine = next(logo, MineActivity.class);
		waitFor(() -> texts(mine).contains("李娜"));
		assertTrue(texts(mine).contains("喜欢川菜和唱歌"));
	}

	@Test
	public void gpsOffAsksAndEitherAnswerGoesOn() {
		LocationManager lm = (LocationManager)context().getSystemService(Context.LOCATION_SERVICE);
		// With the GPS provider off, LogoActivity shows its confirmation dialog before going on.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		saveLogin(1, "zhangwei", "1234");

		// Cancel: on to the login without the settings.
		LogoActivity logo = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context().getString(R.string.gps_confirm), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitStarted(logo);
		next(logo, CommunityActivity.class);

		// OK: the location settings, and on when they return.
		logo = launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the click's posted work so that the settings activity is actually started.
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(logo).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		// Result code 0 is `RESULT_CANCELED`, so the start goes on even when the settings come
		// back with nothing changed.
		shadowOf(logo).receiveResult(settings, 0, null);
		waitStarted(logo);
		next(logo, CommunityActivity.class);
	}

	@Test
	public void serviceReportsThePositionOfWhoeverLogsIn() {
		LogoActivity logo = launch();
		// The first started service is the registration intent and is dropped. The second,
		// KakuService, is built by hand from its intent because started services are not run by
		// themselves here.
		shadowOf(logo).getNextStartedService();
		KakuService service = Robolectric.buildService(KakuService.class, shadowOf(logo).getNextStartedService()).create().get();
		next(logo, Logo1Activity.class);
		// A login (as LoginActivity saves it), then a fix from the host; the service reads it every minute.
		saveLogin(5, "chenjing", "2468");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9042);
		fix.setLongitude(116.4074);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager)context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Latitude is kept as an int in millionths of a degree: 39.9042 × 1 000 000 = 39904200,
		// allowing 1 for rounding.
		assertEquals(39904200, context().getSharedPreferences("brilalor.kakuYouHui", 0).getInt("latitude", 0), 1);
		waitFor(() -> Math.abs(Store.get().users.get(5).lon - 116.4074) < 1e-5);
		assertEquals(39.9042, Store.get().users.get(5).lat, 1e-5);
		// The service was built by hand, so nothing else destroys it.
		service.onDestroy();
	}

	@Test
	public void uncaughtExceptionShowsTheReport() throws Exception {
		Logo1Activity intro = next(launch(), Logo1Activity.class);
		// The exception is thrown on a separate thread, and `join` makes sure the
		// uncaught-exception handling has run before the main looper shows its dialog.
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("lost the list");
		});
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context().getString(R.string.app_crashed), shadowOf(report).getTitle().toString());
		String text = ((TextView)report.findViewById(R.id.report_text)).getText().toString();
		assertTrue(text.contains("IllegalStateException: lost the list"));
		// Sending wraps an `ACTION_SEND` intent carrying the same report text in a chooser, and
		// the screen then finishes.
		report.findViewById(R.id.send_report).performClick();
		Intent chooser = shadowOf(intro).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(intro.isFinishing());
	}
}
