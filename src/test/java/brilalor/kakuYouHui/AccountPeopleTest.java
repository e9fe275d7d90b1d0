/*
 * Checks the message setting, the person screen reached from contacts or from the recommended
 * list, and another user's profile screen, all against the stub Store. ContactsHost answers the
 * contacts queries, so PersonDetailActivity finds a person with user 2's number. Each test logs in
 * first, then starts a screen directly and waits for its server results before it asserts on the
 * Store.
 */
package brilalor.kakuYouHui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import brilalor.kakuYouHui.activity.FavoriteActivity;
import brilalor.kakuYouHui.activity.MsgSettingActivity;
import brilalor.kakuYouHui.activity.MyFriendListActivity;
import brilalor.kakuYouHui.activity.PersonDetailActivity;
import brilalor.kakuYouHui.activity.PersonProfileActivity;
import brilalor.kakuYouHui.activity.ReceivedMsgListActivity;
import brilalor.kakuYouHui.activity.ReviewImageListActivity;
import brilalor.kakuYouHui.activity.ReviewListActivity;
import brilalor.kakuYouHui.activity.SendMsgActivity;
import stubserver.Store;

public class AccountPeopleTest extends AccountAppTest {

	/** The host's contacts: one person, 娜娜, with user 2's number. */
	public static class ContactsHost extends HostMedia {
		/**
		 * Answers only phone-data queries; any other path gets null. A null selection, or the
		 * selection for contact id 7, returns 娜娜's row. Any other selection returns an empty
		 * cursor, so a lookup by another id finds nobody.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (!uri.getPath().startsWith("/data/phones"))
				return null;
			MatrixCursor c = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER });
			if (selection == null || selection.equals(Phone.CONTACT_ID + "=7"))
				c.addRow(new Object[] { 7L, "娜娜", "13800000002" });
			return c;
		}
	}

	@Test
	public void messageSettingShowsAndSavesTheChoice() {
		startLoggedIn(2, "lina", "abcd");
		ReceivedMsgListActivity received = start(ReceivedMsgListActivity.class, new Intent());
		click(received, R.id.btnSetting);
		MsgSettingActivity setting = next(received, MsgSettingActivity.class);
		// Server value 1 (only whom the user follows) is the second box.
		waitFor(() -> ((CheckBox)setting.findViewById(R.id.chkSetting2)).isChecked());
		// The boxes act as one choice: checking the third unchecks the second, and saving then
		// stores 0.
		click(setting, R.id.chkSetting3);
		assertFalse(((CheckBox)setting.findViewById(R.id.chkSetting2)).isChecked());
		click(setting, R.id.btnSave);
		waitFor(setting::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
		assertEquals(0, Store.get().users.get(2).msgset);
	}

	@Test
	public void personFromContactsShowsBothAndAddsTheFriend() {
		// Registered before the screen starts, so its contact queries reach ContactsHost.
		Robolectric.setupContentProvider(ContactsHost.class, ContactsContract.AUTHORITY);
		startLoggedIn(5, "chenjing", "2468");
		// Contact id 7 picks 娜娜 from the contacts. uno, passed as a String, picks lina from the
		// server.
		PersonDetailActivity person = start(PersonDetailActivity.class, new Intent().putExtra("id", 7L).putExtra("uno", "2"));
		String phone = context().getString(R.string.strPhoneNumber) + " : 13800000002";
		waitFor(() -> texts(person).containsAll(Arrays.asList("娜娜", phone, "lina", "北京 北京市 海淀区", "喜欢川菜和唱歌")));
		click(person, R.id.btnAdd);
		waitFor(person::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(person).getResultCode());
		assertTrue(Store.get().users.get(5).follows.contains(2));

		// From the recommended list (no contact id): the contact is found by the server's number.
		PersonDetailActivity recommended = start(PersonDetailActivity.class, new Intent().putExtra("uno", "2"));
		waitFor(() -> texts(recommended).containsAll(Arrays.asList("娜娜", phone, "lina")));

		// One's own number among the contacts: adding oneself fails, so the screen stays, with no result.
		PersonDetailActivity self = start(PersonDetailActivity.class, new Intent().putExtra("uno", "5"));
		waitFor(() -> texts(self).contains("chenjing"));
		click(self, R.id.btnAdd);
		// The failing add shows neither a toast nor a finish to wait for, so the test lets the
		// pending tasks end before it checks.
		letTasksEnd();
		assertFalse(self.isFinishing());
	}

	@Test
	public void personProfileShowsCountersTogglesFriendAndLinks() {
		startLoggedIn(5, "chenjing", "2468");
		// uno and masterUno go as ints here, unlike the String uno that PersonDetailActivity
		// takes.
		PersonProfileActivity person = start(PersonProfileActivity.class, new Intent().putExtra("uno", 3).putExtra("masterUno", 5));
		Store s = Store.get();
		// The expected counters come from the Store, so they match whatever follows and fans user
		// 3 has.
		String follows = String.valueOf(s.users.get(3).follows.size());
		String fans = String.valueOf(s.fans(3));
		waitFor(() -> texts(person).containsAll(Arrays.asList("王芳", "wangfang", "上海的美发达人", follows, fans, "10")));

		Button friend = (Button)person.findViewById(R.id.btnDelFriend);
		assertEquals(context().getString(R.string.strAddFriend), friend.getText().toString());
		// Each click sends an add or a cancel, and the label flips only after the server answers,
		// hence the waits.
		friend.performClick();
		waitFor(() -> friend.getText().toString().equals(context().getString(R.string.strCancelFriend)));
		assertTrue(s.users.get(5).follows.contains(3));
		friend.performClick();
		waitFor(() -> friend.getText().toString().equals(context().getString(R.string.strAddFriend)));
		assertFalse(s.users.get(5).follows.contains(3));

		// Each detail row is paired with the screen it must open; every started intent must carry
		// user 3 as the int extra uno.
		Object[][] links = {
			{ R.id.layoutDetail1, ReviewListActivity.class }, { R.id.layoutDetail2, ReviewListActivity.class },
			{ R.id.layoutDetail3, ReviewImageListActivity.class }, { R.id.layoutDetail4, FavoriteActivity.class },
			{ R.id.layoutDetail5, MyFriendListActivity.class }, { R.id.layoutDetail6, MyFriendListActivity.class },
			{ R.id.layoutDetail8, SendMsgActivity.class } };
		for (Object[] link : links) {
			click(person, (Integer)link[0]);
			Intent intent = shadowOf(person).getNextStartedActivity();
			assertEquals(((Class<?>)link[1]).getName(), intent.getComponent().getClassName());
			assertEquals(3, intent.getIntExtra("uno", 0));
		}
	}
}
