package brilalor.kakuYouHui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

import java.util.ArrayList;
import java.util.List;


import org.robolectric.shadows.ShadowAlertDialog;

import brilalor.kakuYouHui.activity.CommunityActivity;
import brilalor.kakuYouHui.activity.LogoActivity;

/**
 * What the company-area job tests share: the app started as the launcher starts it with member 1
 * (zhangwei) logged in at his spot in Beijing, and the taps a user makes on lists, maps and dialogs.
 */
public abstract class CompanyAppTest extends AppTest {

	/** Member 1's stored spot (microdegrees), near companies 1, 2, 3 and 6. */
	static final int LAT = 39921900, LON = 116443600;

	/** From LogoActivity, logged in as member 1, to the screen it opens (CommunityActivity). */
	protected CommunityActivity startApp() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(context(), LogoActivity.class.getName());
		return waitNext(launch(intent), CommunityActivity.class);
	}

	/** LogoActivity started with intent, member 1 logged in at his spot, GPS on. */
	protected LogoActivity launch(Intent intent) {
		saveLogin(1, "zhangwei", "1234");
		context().getSharedPreferences("brilalor.kakuYouHui", Context.MODE_PRIVATE).edit()
				.putInt("latitude", LAT).putInt("longitude", LON).putString("shengname", "北京").commit();
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return start(LogoActivity.class, intent);
	}

	protected void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Waits until the screen shows the text. */
	protected void waitText(Activity a, String text) {
		waitFor(() -> texts(a).contains(text));
	}

	/** Waits until some started activity is pending, and returns the activity. */
	protected <T extends Activity> T waitNext(Activity from, Class<T> cls) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, cls);
	}

	/** The texts of a list's rows, each row's texts joined by "|". */
	protected static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(String.join("|", texts(list.getAdapter().getView(i, null, list))));
		return out;
	}

	protected static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The message of the latest alert dialog, "" when none is showing. */
	protected static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? "" : shadowOf(d).getMessage().toString();
	}

	/** Waits for an alert dialog with the message of string resource id. */
	protected void waitDialog(int id) {
		String text = context().getString(id);
		waitFor(() -> dialogText().equals(text));
	}

	/** Presses a button of the latest alert dialog (AlertDialog.BUTTON_POSITIVE / NEGATIVE). */
	protected static void pressDialog(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(which).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The map's item overlay (the companies), after the map has been drawn once. */
	@SuppressWarnings("rawtypes")
	protected static ItemizedOverlay items(MapView map) {
		map.draw(new Canvas(Bitmap.createBitmap(Math.max(1, map.getWidth()), Math.max(1, map.getHeight()), Bitmap.Config.ARGB_8888)));
		for (Overlay o : map.getOverlays())
			if (o instanceof ItemizedOverlay)
				return (ItemizedOverlay) o;
		return null;
	}

	/** A finger tap on the map just above a point (markers stand on their point). */
	protected static void tapMap(MapView map, com.baidu.mapapi.GeoPoint point) {
		android.graphics.Point p = map.getProjection().toPixels(point, null);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 2, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 2, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	protected static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}
}
