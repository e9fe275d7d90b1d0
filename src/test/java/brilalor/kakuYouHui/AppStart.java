package brilalor.kakuYouHui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import brilalor.kakuYouHui.activity.LogoActivity;

/**
 * README's start command (not part of the test run): the server stand-in on this machine, and LogoActivity
 * launched as the launcher launches it, printing each screen that the app reaches (activity and visible texts).
 */
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(context(), LogoActivity.class.getName());
		Activity screen = start(LogoActivity.class, intent);
		while (screen != null) {
			final Activity shown = screen;
			try {
				waitFor(() -> shadowOf(shown).peekNextStartedActivity() != null || shown.isFinishing());
			} catch (AssertionError e) {
				// nothing more happens without the user
			}
			System.out.println("== " + shown.getClass().getSimpleName() + " " + texts(shown));
			Intent next = shadowOf(shown).getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				break;
			}
			screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		}
	}
}
