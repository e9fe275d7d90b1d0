/*
 * Tests for my page and the friend screens, run against the Store stub. Each test adds members to
 * the Store where it needs them and starts a screen with a login and the extras the app passes. It
 * then finds rows by their text, checks the intents that taps start, directly or for a result, and
 * checks what the Store records: follows, contacts, invites and messages. Paging is checked the
 * same way on several lists: a first page plus a more row, the more row tapped, photos left to
 * load, then a result from a profile that must bring the list back to its first page. HostContacts
 * answers the phone-contacts queries for addByContacts.
 */
package brilalor.kakuYouHui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.widget.EditText;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import brilalor.kakuYouHui.activity.CommunityActivity;
import brilalor.kakuYouHui.activity.ContactListActivity;
import brilalor.kakuYouHui.activity.FavoriteActivity;
import brilalor.kakuYouHui.activity.FindFriendListActivity;
import brilalor.kakuYouHui.activity.InviteDetailActivity;
import brilalor.kakuYouHui.activity.MineActivity;
import brilalor.kakuYouHui.activity.MyFriendListActivity;
import brilalor.kakuYouHui.activity.NeighFriendListActivity;
import brilalor.kakuYouHui.activity.PersonDetailActivity;
import brilalor.kakuYouHui.activity.PersonProfileActivity;
import brilalor.kakuYouHui.activity.ReceivedMsgListActivity;
import brilalor.kakuYouHui.activity.RecomFriendListActivity;
import brilalor.kakuYouHui.activity.ReviewImageListActivity;
import brilalor.kakuYouHui.activity.ReviewListActivity;
import brilalor.kakuYouHui.activity.SelFriendListActivity;
import brilalor.kakuYouHui.activity.SentKakaokListActivity;
import brilalor.kakuYouHui.global.GlobalState;
import stubserver.Store;

/** My page and friends. */
public class FriendJobsTest extends CommunityBase {

	/** My page: the profile tab's counters, and the screen each of them opens. */
	@Test
	public void myPage() {
		// Logs member 1 in and opens the profile tab.
		MineActivity mine = myPage(1, "zhangwei", "1234");
		int[] counters = { R.id.txtDetail1, R.id.txtDetail2, R.id.txtDetail3, R.id.txtDetail4, R.id.txtDetail5,
				R.id.txtDetail6, R.id.txtDetail7, R.id.txtDetail8 };
		// The expected figure for each counter, in the order of the ids above.
		String[] expected = { "1", "0", "1", "3", "2", "3", "20", "2" };
		for (int i = 0; i < counters.length; i++)
			assertEquals(expected[i], ((TextView) mine.findViewById(counters[i])).getText().toString());

		int[] rows = { R.id.layoutDetail1, R.id.layoutDetail2, R.id.layoutDetail3, R.id.layoutDetail4,
				R.id.layoutDetail5, R.id.layoutDetail6, R.id.layoutDetail7, R.id.layoutDetail8 };
		// The two review rows open the same screen, and so do the two friend rows; their extras
		// tell them apart.
		Class<?>[] screens = { ReviewListActivity.class, ReviewListActivity.class, ReviewImageListActivity.class,
				FavoriteActivity.class, MyFriendListActivity.class, MyFriendListActivity.class,
				SentKakaokListActivity.class, ReceivedMsgListActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(mine, rows[i]);
			Intent intent = shadowOf(mine).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// The first seven rows pass member 1 as uno; the received-messages row is not checked
			// for it.
			if (i < 7)
				assertEquals(1, intent.getIntExtra("uno", 0));
			// The review rows pass type i * 2: 0 for the first and 2 for the second.
			if (i < 2)
				assertEquals(i * 2, intent.getIntExtra("type", -1));
			// The friend rows pass friendmode 0 for following (i = 4) and 1 for fans (i = 5).
			if (i == 4 || i == 5)
				assertEquals(i - 4, intent.getIntExtra("friendmode", -1));
		}
	}

	/** Members 11 to 20 (member11, 会员11, with a photo), all followed by uno: a second page of friends. */
	private static void followTenMembers(int uno) {
		Store s = Store.get();
		// Ten new members, all sharing one photo path, push the follow list past one page.
		for (int no = 11; no <= 20; no++) {
			Store.User u = new Store.User();
			u.uno = no;
			u.loginid = "member" + no;
			u.nickname = "会员" + no;
			u.photo = "/usr/mem/u2.jpg";
			s.users.put(no, u);
			s.users.get(uno).follows.add(no);
		}
	}

	/** Following and fans from my page, a page at a time; back from a profile, the list starts again. */
	@Test
	public void friendLists() {
		followTenMembers(1);
		MineActivity mine = myPage(1, "zhangwei", "1234");
		click(mine, R.id.layoutDetail5);
		MyFriendListActivity follows = next(mine, MyFriendListActivity.class);
		ListView list = (ListView) follows.findViewById(R.id.listCont);
		row(list, "lina");
		// 11 rows: the first page plus the more row, which sits at index 10 as checked at the end.
		assertEquals(11, list.getAdapter().getCount());
		letTasksEnd(); // the rows' photos are in: the next load doesn't race their loading
		tapRow(list, "更多");
		row(list, "member20");
		// The count grows from 11 to 12 once the second page is in.
		assertEquals(12, list.getAdapter().getCount());
		letTasksEnd();
		assertTrue(follows.m_FriendList.get(10).getImgBitmap() != null); // the new page's first photo too
		tapRow(list, "member20");
		// The profile is started for a result, and that result is what the reload below waits on.
		Intent profile = forResult(follows);
		assertEquals(PersonProfileActivity.class.getName(), profile.getComponent().getClassName());
		// The tapped row is member 20.
		assertEquals(20, profile.getIntExtra("uno", 0));
		// RESULT_OK from the profile makes the list load again.
		shadowOf(follows).receiveResult(profile, android.app.Activity.RESULT_OK, null);
		// reloaded from the first page, not the second page once more
		loaded();
		assertEquals(11, list.getAdapter().getCount());
		// The more row is back at index 10, as it was on the first page.
		assertEquals(10, row(list, "更多"));

		// The fans row opens the same screen in fan mode.
		click(mine, R.id.layoutDetail6);
		MyFriendListActivity fans = next(mine, MyFriendListActivity.class);
		ListView fanList = (ListView) fans.findViewById(R.id.listCont);
		row(fanList, "chenjing");
		// Member 1 has three fans.
		assertEquals(3, fanList.getAdapter().getCount());
		// The screen's title must be the fans string.
		assertTrue(shown(fans).contains(fans.getString(R.string.strMyFan)));
	}

	/** The host's contacts: one phone row each (contact id, name, number). */
	public static class HostContacts extends HostMedia {
		/**
		 * Contact id, name and number; the numbers are written with dashes, spaces and no
		 * separators.
		 */
		static final Object[][] ROWS = { { 1L, "陈静", "138-0000-0005" }, { 2L, "老王", "139 1234 5678" },
				{ 3L, "李娜", "13800000002" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Any query not under the phone URI gets null.
			if (!uri.toString().startsWith(Phone.CONTENT_URI.toString()))
				return null;
			MatrixCursor c = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER });
			for (Object[] row : ROWS)
				if (selection == null || selection.equals(Phone.CONTACT_ID + "=" + row[0]))
					c.addRow(row);
			return c;
		}
	}

	/** Adding friends from the phone's contacts: a member opens their card, another gets an SMS invitation. */
	@Test
	public void addByContacts() {
		// Queries to the contacts authority go to HostContacts.
		Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
		saveLogin(1, "zhangwei", "1234");
		GlobalState.uno = 1;
		MyFriendListActivity follows = start(MyFriendListActivity.class,
				new Intent(context(), MyFriendListActivity.class).putExtra("uno", 1).putExtra("friendmode", 0));
		click(follows, R.id.btnAdd);
		// The first dialog has an item picked and is then cancelled, so the second opening starts
		// again from its default choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		click(follows, R.id.btnAdd);
		dialogButton(DialogInterface.BUTTON_POSITIVE); // by contacts, checked when the dialog opens
		Intent contactsIntent = forResult(follows);
		assertEquals(ContactListActivity.class.getName(), contactsIntent.getComponent().getClassName());
		// The intent is started as the system would start it, and the screen reads the contacts
		// itself.
		ContactListActivity contacts = start(ContactListActivity.class, contactsIntent);
		ListView list = (ListView) contacts.findViewById(R.id.listCont);
		row(list, contacts.getString(R.string.strAlreadyContact));
		// The numbers reach the Store stripped of separators: "138-0000-0005" becomes
		// "13800000005" and "139 1234 5678" becomes "13912345678".
		assertEquals(Store.get().users.get(1).contacts, new java.util.LinkedHashSet<String>(
				Arrays.asList("13800000005", "13912345678", "13800000002")));

		tapRow(list, "李娜"); // already a friend: nothing
		tapRow(list, "陈静");
		// A contact who is a member opens their card for a result.
		Intent member = forResult(contacts);
		assertEquals(PersonDetailActivity.class.getName(), member.getComponent().getClassName());
		// The member number goes as the string "5", and the contact id goes as a long.
		assertEquals("5", member.getStringExtra("uno"));
		assertEquals(1L, member.getLongExtra("id", 0));

		// A contact with no member behind them gets the invitation screen instead.
		tapRow(list, "老王");
		InviteDetailActivity invite = next(contacts, InviteDetailActivity.class);
		assertTrue(shown(invite).contains("13912345678"));
		click(invite, R.id.btnSend);
		Intent sms = forResult(invite);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("sms:13912345678", sms.getDataString());
		// The SMS body is the invitation string followed by the inviter's login id.
		assertEquals(invite.getString(R.string.strKakuInvite) + "zhangwei", sms.getStringExtra("sms_body"));
		// Even a cancelled SMS ends the invitation screen, and the invite is still stored with the
		// number.
		shadowOf(invite).receiveResult(sms, Activity.RESULT_CANCELED, null);
		waitFor(invite::isFinishing);
		assertEquals("13912345678", Store.get().invites.values().iterator().next().phone);

	}

	/** Adding friends by id (found and added) and by Weibo (the names of one's Weibo followings). */
	@Test
	public void addByIdAndWeibo() {
		GlobalState.uno = 1;
		MyFriendListActivity follows = start(MyFriendListActivity.class,
				new Intent(context(), MyFriendListActivity.class).putExtra("uno", 1).putExtra("friendmode", 0));
		click(follows, R.id.btnAdd);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // by id
		// Choosing by id opens a second dialog with a text field.
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editTextDialogUserInput)).setText("chen");
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent byId = forResult(follows);
		// findmode 0 marks a search by id.
		assertEquals(0, byId.getIntExtra("findmode", -1));
		FindFriendListActivity found = start(FindFriendListActivity.class, byId);
		ListView list = (ListView) found.findViewById(R.id.listCont);
		// Its result is used as the row's index in the adapter.
		int i = row(list, "chenjing");
		assertEquals(1, list.getAdapter().getCount());
		// The row's add button adds the follow, without opening the row.
		list.getAdapter().getView(i, null, list).findViewById(R.id.btnAddItem).performClick();
		waitFor(() -> Store.get().users.get(1).follows.contains(5));
		// Once added, the row must show the already-added text.
		row(list, found.getString(R.string.strAlreadyContact));
		// Back sets the result that the follow list receives next.
		found.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(follows).receiveResult(byId, shadowOf(found).getResultCode(), null);
		// The follow list reloads and now holds member 5.
		row((ListView) follows.findViewById(R.id.listCont), "chenjing");

		click(follows, R.id.btnAdd);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // by Weibo
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent byWeibo = forResult(follows);
		// findmode 1 marks a Weibo search; the id extra is the comma-joined names of one's Weibo
		// followings.
		assertEquals(1, byWeibo.getIntExtra("findmode", -1));
		assertEquals("李娜,王芳,周杰", byWeibo.getStringExtra("id"));
		FindFriendListActivity weibo = start(FindFriendListActivity.class, byWeibo);
		ListView names = (ListView) weibo.findViewById(R.id.listCont);
		row(names, "lina");
		row(names, "wangfang");
		// Three names go in, but only two rows come back.
		assertEquals(2, names.getAdapter().getCount());
	}

	/** Neighbours from the community's map: near first, a page at a time, a row to the profile and back. */
	@Test
	public void neighbours() {
		for (int no = 11; no <= 20; no++) {
			Store.User u = new Store.User();
			u.uno = no;
			u.loginid = "member" + no;
			// All ten extra members stand at one spot, farther away than member 5.
			u.lat = 39.95;
			u.lon = 116.45;
			u.photo = "/usr/mem/u2.jpg";
			Store.get().users.put(no, u);
		}
		CommunityActivity community = appStart(1, "zhangwei", "1234");
		click(community, R.id.btnSubNeigh);
		click(community, R.id.btnNeighList);
		NeighFriendListActivity neigh = next(community, NeighFriendListActivity.class);
		ListView list = (ListView) neigh.findViewById(R.id.listCont);
		// Member 5 is nearest and comes first; the more row closes the first page at index 10.
		assertEquals(0, row(list, "chenjing"));
		assertEquals(10, row(list, "更多"));
		letTasksEnd(); // as in friendLists
		tapRow(list, "更多");
		row(list, "lina");
		// The second page brings the rows to 12.
		assertEquals(12, list.getAdapter().getCount());
		letTasksEnd();
		assertTrue(neigh.m_FriendList.get(10).getImgBitmap() != null); // as in friendLists
		tapRow(list, "chenjing");
		Intent profile = forResult(neigh);
		// The tapped row is member 5.
		assertEquals(5, profile.getIntExtra("uno", 0));
		shadowOf(neigh).receiveResult(profile, Activity.RESULT_OK, null);
		loaded();
		// After the profile result, the list is back at its first page: 11 rows, with the more row
		// at index 10.
		assertEquals(11, list.getAdapter().getCount());
		assertEquals(10, row(list, "更多"));
	}

	/** Recommended friends from the row atop the recent reviews: the members who follow me. */
	@Test
	public void recommended() {
		CommunityActivity community = appStart(1, "zhangwei", "1234");
		ListView recent = (ListView) community.findViewById(R.id.listContRecent);
		// The recommend row heads the recent-reviews list, at index 0.
		assertEquals(0, row(recent, community.getString(R.string.strRecommComment)));
		tapRow(recent, community.getString(R.string.strRecommComment));
		RecomFriendListActivity recom = next(community, RecomFriendListActivity.class);
		ListView list = (ListView) recom.findViewById(R.id.listCont);
		row(list, "lina");
		row(list, "wangfang");
		row(list, "chenjing");
		// Exactly the three members who follow member 1.
		assertEquals(3, list.getAdapter().getCount());
		tapRow(list, "chenjing");
		Intent person = forResult(recom);
		assertEquals(PersonDetailActivity.class.getName(), person.getComponent().getClassName());
		assertEquals("5", person.getStringExtra("uno"));
	}

	/** A text sent to the friends one picks (the screen takes the text); a row opens the friend's profile. */
	@Test
	public void selectedFriendsText() {
		GlobalState.uno = 1;
		SelFriendListActivity sel = start(SelFriendListActivity.class,
				new Intent(context(), SelFriendListActivity.class).putExtra("content", "全聚德烤鸭店本周八折"));
		ListView list = (ListView) sel.findViewById(R.id.listCont);
		for (String id : new String[] { "lina", "wangfang" }) {
			int i = row(list, id);
			list.getAdapter().getView(i, null, list).findViewById(R.id.chkSelect).performClick();
		}
		// Tapping the row body opens the profile; it does not change the checkbox.
		tapRow(list, "wangfang");
		Intent profile = forResult(sel);
		assertEquals(PersonProfileActivity.class.getName(), profile.getComponent().getClassName());
		// The tapped row is member 3.
		assertEquals(3, profile.getIntExtra("uno", 0));
		click(sel, R.id.btnAdd);
		waitFor(sel::isFinishing);
		List<Integer> to = new ArrayList<Integer>();
		for (Store.Message m : Store.get().messages.values())
			if (m.content.equals("全聚德烤鸭店本周八折") && m.from == 1)
				to.add(m.to);
		// One message for each checked friend, members 2 and 3, in the order they were stored.
		assertEquals(Arrays.asList(2, 3), to);
	}

	/** Back from a profile the list starts again from its first page; a text that no one selected may receive keeps the screen. */
	@Test
	public void selectedFriendsReloadAndRefusal() {
		// Member 3 follows ten more members, which gives the list a second page.
		followTenMembers(3);
		GlobalState.uno = 3;
		SelFriendListActivity sel = start(SelFriendListActivity.class,
				new Intent(context(), SelFriendListActivity.class).putExtra("content", "你好"));
		ListView list = (ListView) sel.findViewById(R.id.listCont);
		row(list, "更多");
		letTasksEnd(); // the rows' photos are in: the next load doesn't race their loading
		tapRow(list, "更多");
		row(list, "member20");
		assertEquals(12, list.getAdapter().getCount());
		tapRow(list, "member20");
		// Any profile result reloads the list from its first page.
		shadowOf(sel).receiveResult(forResult(sel), android.app.Activity.RESULT_OK, null);
		loaded();
		// Back to 11 rows: the first page plus its more row.
		assertEquals(11, list.getAdapter().getCount());

		int liuyang = row(list, "liuyang"); // takes no messages
		list.getAdapter().getView(liuyang, null, list).findViewById(R.id.chkSelect).performClick();
		click(sel, R.id.btnAdd);
		// A send that fails shows the failure toast.
		waitFor(() -> sel.getString(R.string.strSendFail).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// The screen stays open so the pick can be changed.
		assertFalse(sel.isFinishing());
	}
}
