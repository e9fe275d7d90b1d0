package brilalor.kakuYouHui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.function.BooleanSupplier;


import brilalor.kakuYouHui.activity.CommunityActivity;
import brilalor.kakuYouHui.activity.LogoActivity;
import brilalor.kakuYouHui.activity.MineActivity;
import brilalor.kakuYouHui.activity.ProfileEditActivity;

/** The account jobs' tests: the app's start, as the launcher starts it. */
public abstract class AccountAppTest extends AppTest {

	protected void savePushId(String regId) {
		context().getSharedPreferences("brilalor.kakuYouHui", Context.MODE_PRIVATE).edit().putString("regId", regId).commit();
	}

	protected LogoActivity launch(Intent intent) {
		intent.setClassName(context(), LogoActivity.class.getName());
		return start(LogoActivity.class, intent);
	}

	protected LogoActivity launch() {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** waitFor, with the clock going on (the screens post delayed messages). */
	protected void waitTimed(BooleanSupplier condition) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.getAsBoolean();
		});
	}

	/** Waits until the screen has started another one (or finished). */
	protected void waitStarted(final Activity from) {
		waitTimed(() -> shadowOf(from).peekNextStartedActivity() != null || from.isFinishing());
	}

	protected static void type(Activity a, int id, String text) {
		((EditText)a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static void assertNext(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent == null ? null : intent.getComponent().getClassName());
	}

	/** From a start with a saved login: Mine, its profile tab, and the profile's edit screen. */
	protected ProfileEditActivity profileEdit(int uno, String loginid, String password, String nickname) {
		CommunityActivity community = startLoggedIn(uno, loginid, password);
		click(community, R.id.btnMine);
		MineActivity mine = next(community, MineActivity.class);
		// The coupon tab has loaded (a tap before that would meet its late result).
		waitFor(() -> mine.findViewById(R.id.btnDeleteSelected_mine_cp).hasOnClickListeners());
		click(mine, R.id.btnMyInfo);
		waitFor(() -> texts(mine).contains(nickname));
		click(mine, R.id.layoutMyInfo);
		ProfileEditActivity profile = next(mine, ProfileEditActivity.class);
		waitFor(() -> texts(profile).contains(nickname));
		return profile;
	}

	/** Hands what `callee` ended with back to `caller`, which started it for a result. */
	protected void deliver(Activity caller, Activity callee) {
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}
}
