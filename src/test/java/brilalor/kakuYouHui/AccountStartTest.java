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

import org.junit.Test;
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
		savePushId("reg-1");
		CommunityActivity community = startLoggedIn(1, "zhangwei", "1234");
		assertEquals(1, GlobalState.uno);
		waitFor(() -> Store.get().users.get(1).pushid.equals("reg-1"));
		assertEquals(String.valueOf(GlobalState.phoneid), Store.get().users.get(1).phoneid);
		// The first row: who recommends the user (members who follow user 1), and how many.
		waitFor(() -> texts(community).contains("'lina'推荐的点评"));
		assertTrue(texts(community).contains(String.valueOf(Store.get().fans(1))));
	}

	@Test
	public void pushType5StartOpensOwnProfile() {
		saveLogin(2, "lina", "abcd");
		LogoActivity logo = launch(new Intent().putExtra("type", 5));
		waitStarted(logo);
		MineActivity mine = next(logo, MineActivity.class);
		waitFor(() -> texts(mine).contains("李娜"));
		assertTrue(texts(mine).contains("喜欢川菜和唱歌"));
	}

	@Test
	public void gpsOffAsksAndEitherAnswerGoesOn() {
		LocationManager lm = (LocationManager)context().getSystemService(Context.LOCATION_SERVICE);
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
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(logo).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		shadowOf(logo).receiveResult(settings, 0, null);
		waitStarted(logo);
		next(logo, CommunityActivity.class);
	}
}
