package brilalor.kakuYouHui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.time.Duration;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import brilalor.kakuYouHui.activity.CommunityActivity;
import brilalor.kakuYouHui.activity.LogoActivity;
import brilalor.kakuYouHui.activity.MineActivity;

/** Helpers of the community, friends and messages job tests. */
public abstract class CommunityBase extends AppTest {

	/** The app started by its launcher with a saved login, up to the community screen it opens. */
	protected CommunityActivity appStart(int uno, String loginid, String password) {
		saveLogin(uno, loginid, password);
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(context(), LogoActivity.class.getName());
		LogoActivity logo = start(LogoActivity.class, intent);
		// the host's fix: by 国贸, Beijing
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.92);
		here.setLongitude(116.445);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		waitFor(() -> shadowOf(logo).peekNextStartedActivity() != null);
		return next(logo, CommunityActivity.class);
	}

	/** From the app's start to the profile tab of my page, loaded. */
	protected MineActivity myPage(int uno, String loginid, String password) {
		CommunityActivity community = appStart(uno, loginid, password);
		click(community, R.id.btnMine);
		MineActivity mine = next(community, MineActivity.class);
		loaded();
		click(mine, R.id.btnMyInfo);
		waitShown(mine, loginid);
		return mine;
	}

	/** Waits until the screen's loading dialog is gone: the loading task that showed it is done. */
	protected void loaded() {
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Waits until the list shows a row with that text, and returns its position. */
	protected int row(AdapterView<?> list, String text) {
		int[] found = { -1 };
		waitFor(() -> (found[0] = find(list, text)) >= 0);
		return found[0];
	}

	private static int find(AdapterView<?> list, String text) {
		Adapter adapter = list.getAdapter();
		if (adapter == null)
			return -1;
		for (int i = 0; i < adapter.getCount(); i++)
			for (String t : texts(adapter.getView(i, null, list)))
				if (t.contains(text))
					return i;
		return -1;
	}

	/** Taps the row that shows the text. */
	protected void tapRow(AdapterView<?> list, String text) {
		int i = row(list, text);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
	}

	/** The texts of the screen joined, to look for a text in. */
	protected static String shown(Activity a) {
		return String.join("|", texts(a));
	}

	/** Waits until the screen shows the text. */
	protected void waitShown(Activity a, String text) {
		waitFor(() -> shown(a).contains(text));
	}

	/** Waits until the activity started another, and returns that intent without taking it. */
	protected Intent started(Activity a) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).peekNextStartedActivity();
		assertNotNull(i);
		return i;
	}

	/** The intent that the activity started for a result last (the host plays the other app). */
	protected static Intent forResult(Activity a) {
		ShadowActivity.IntentForResult last = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull(last);
		while (shadowOf(a).getNextStartedActivityForResult() != null)
			;
		return last.intent;
	}

	/** Presses a button of the dialog shown last. */
	protected static void dialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static View click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		return v;
	}
}
