/*
 * Tests for private messages and kakaok, run against the stub server's Store, with screens reached
 * from the friends list or from my page. follows sets the current member in GlobalState before
 * opening the friends list. rowView builds one list row through the adapter, so the buttons inside
 * it can be clicked. withText searches a view tree for a label, and messages reads back from the
 * store what was sent between two members. Results that come back from a started screen are fed to
 * the opener by hand with receiveResult.
 */
package brilalor.kakuYouHui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import brilalor.kakuYouHui.activity.MineActivity;
import brilalor.kakuYouHui.activity.MsgContentListActivity;
import brilalor.kakuYouHui.activity.MsgSettingActivity;
import brilalor.kakuYouHui.activity.MyFriendListActivity;
import brilalor.kakuYouHui.activity.ReceivedKakaokListActivity;
import brilalor.kakuYouHui.activity.ReceivedMsgListActivity;
import brilalor.kakuYouHui.activity.SendKakaokActivity;
import brilalor.kakuYouHui.activity.SendMsgActivity;
import brilalor.kakuYouHui.activity.SentKakaokListActivity;
import brilalor.kakuYouHui.global.GlobalState;
import stubserver.Store;

/** Private messages and kakaok. */
public class MessageJobsTest extends CommunityBase {

	/** The friends list, as my page opens it. */
	private MyFriendListActivity follows() {
		// The friends list reads the current member from GlobalState, so it has to be set before
		// the activity starts.
		GlobalState.uno = 1;
		return start(MyFriendListActivity.class,
				new Intent(context(), MyFriendListActivity.class).putExtra("uno", 1).putExtra("friendmode", 0));
	}

	/** The row of the list that shows the text, as a view with its buttons. */
	private View rowView(ListView list, String text) {
		// row gives the index of the row showing the text. getView with a null convertView builds
		// a fresh row view whose click listeners can be driven directly.
		int i = row(list, text);
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * A depth-first, pre-order search that returns the first view whose text equals the given
	 * string exactly, or null if none does. A CheckBox is a TextView, so checkbox labels are found
	 * too.
	 */
	private static View withText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Only the content of each message is kept. Their order follows the iteration order of the
	 * store's map.
	 */
	private static List<String> messages(int from, int to) {
		List<String> out = new ArrayList<String>();
		for (Store.Message m : Store.get().messages.values())
			if (m.from == from && m.to == to)
				out.add(m.content);
		return out;
	}

	/** A message to a friend from the friends list, once the server says the friend takes messages from me. */
	@Test
	public void sendMessage() {
		MyFriendListActivity follows = follows();
		// The send-message icon sits in lina's row, not on the list itself.
		rowView((ListView) follows.findViewById(R.id.listCont), "lina").findViewById(R.id.imgSendMsg).performClick();
		SendMsgActivity send = next(follows, SendMsgActivity.class);
		loaded(); // the check is done
		// No alert means the server's check found that the friend accepts messages from member 1.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shown(send).contains("lina"));
		((EditText) send.findViewById(R.id.editContent)).setText("周六见！");
		click(send, R.id.btnSend);
		waitFor(send::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
		// lina is member 2, so the new message goes from 1 to 2.
		assertTrue(messages(1, 2).contains("周六见！"));

		// 刘洋 takes no messages: the screen says so and closes
		SendMsgActivity refused = start(SendMsgActivity.class,
				new Intent(context(), SendMsgActivity.class).putExtra("uno", 4).putExtra("uname", "liuyang"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(refused.getString(R.string.strBlockErrorContent),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Pressing the alert's positive button closes the refused screen.
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(refused.isFinishing());
	}

	/** Messages from my page: a conversation, replied to, its member blocked, then deleted; the settings. */
	@Test
	public void conversation() {
		MineActivity mine = myPage(1, "zhangwei", "1234");
		click(mine, R.id.layoutDetail8);
		ReceivedMsgListActivity inbox = next(mine, ReceivedMsgListActivity.class);
		ListView list = (ListView) inbox.findViewById(R.id.listCont);
		// chenjing's conversation is in the first row, and three conversations are listed.
		assertEquals(0, row(list, "chenjing"));
		assertEquals(3, list.getAdapter().getCount());
		tapRow(list, "wangfang");
		// forResult returns the intent the inbox started for a result. Starting it by hand here
		// lets the test later send the result back.
		Intent open = forResult(inbox);
		assertEquals(3, open.getIntExtra("uno", 0));
		MsgContentListActivity talk = start(MsgContentListActivity.class, open);
		waitShown(talk, "你推荐的美发店很不错！");
		assertTrue(shown(talk).contains("wangfang"));
		// Opening the conversation marks message 3 as read in the store.
		assertTrue(Store.get().messages.get(3).read);

		click(talk, R.id.btnTool1);
		Intent reply = forResult(talk);
		assertEquals(3, reply.getIntExtra("uno", 0));
		SendMsgActivity send = start(SendMsgActivity.class, reply);
		loaded();
		((EditText) send.findViewById(R.id.editContent)).setText("谢谢，下次一起去");
		click(send, R.id.btnSend);
		waitFor(send::isFinishing);
		// The send screen's result code is delivered to the conversation, which then reloads and
		// shows the reply as a second line.
		shadowOf(talk).receiveResult(reply, shadowOf(send).getResultCode(), null);
		waitShown(talk, "谢谢，下次一起去");
		ListView lines = (ListView) talk.findViewById(R.id.listCont);
		assertEquals(2, lines.getAdapter().getCount());

		click(talk, R.id.btnTool2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation text is the name framed by two string resources.
		assertEquals(talk.getString(R.string.strBlockConfirm1) + "wangfang" + talk.getString(R.string.strBlockConfirm2),
				shadowOf(confirm).getMessage().toString());
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> talk.getString(R.string.strBlockSuccess).equals(ShadowToast.getTextOfLatestToast()));
		// Blocking adds member 3 to member 1's block list on the server.
		assertTrue(Store.get().users.get(1).blocks.contains(3));

		click(talk, R.id.btnTool3);
		waitFor(talk::isFinishing);
		assertEquals(talk.getString(R.string.strDeleteSuccess), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(talk).getResultCode());
		// Delete removes the messages in both directions between members 1 and 3.
		assertTrue(messages(3, 1).isEmpty() && messages(1, 3).isEmpty());
		letTasksEnd(); // the inbox's photos are in: the reload doesn't race their loading
		// An OK result makes the inbox reload, and the deleted conversation drops from 3 rows to
		// 2.
		shadowOf(inbox).receiveResult(open, Activity.RESULT_OK, null);
		loaded();
		assertEquals(2, list.getAdapter().getCount());
		assertFalse(shown(inbox).contains("wangfang"));

		click(inbox, R.id.btnSetting);
		MsgSettingActivity setting = next(inbox, MsgSettingActivity.class);
		// The setting loaded from the server arrives with the third box checked.
		waitFor(() -> ((android.widget.CheckBox) setting.findViewById(R.id.chkSetting3)).isChecked());
		click(setting, R.id.chkSetting1);
		click(setting, R.id.btnSave);
		// Checking the first box and saving stores message setting 2 for member 1.
		waitFor(() -> Store.get().users.get(1).msgset == 2);
	}

	/** Kakaok to a friend from the friends list; more than one has is refused. */
	@Test
	public void sendKakaok() {
		MyFriendListActivity follows = follows();
		rowView((ListView) follows.findViewById(R.id.listCont), "wangfang").findViewById(R.id.imgKakaok).performClick();
		SendKakaokActivity send = next(follows, SendKakaokActivity.class);
		View content = send.findViewById(R.id.layoutContent);
		// X40 is more kakaok than member 1 holds. The send is refused with a toast, and the screen
		// stays open.
		withText(content, "X40").performClick();
		click(send, R.id.btnSend);
		waitFor(() -> send.getString(R.string.strNoEnoughKakaok).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(send.isFinishing());
		withText(content, "X5").performClick();
		// Picking X5 unchecks X40, so only one amount is chosen at a time.
		assertFalse(((android.widget.CheckBox) withText(content, "X40")).isChecked());
		click(send, R.id.btnSend);
		waitFor(send::isFinishing);
		// After the gift both sender 1 and receiver 3 hold 15.
		assertEquals(15, Store.get().users.get(1).kakaok);
		assertEquals(15, Store.get().users.get(3).kakaok);
	}

	/** Kakaok sent and received, from my page; each list leads to the other and to a new gift. */
	@Test
	public void kakaokLists() {
		MineActivity mine = myPage(1, "zhangwei", "1234");
		click(mine, R.id.layoutDetail7);
		SentKakaokListActivity sent = next(mine, SentKakaokListActivity.class);
		ListView list = (ListView) sent.findViewById(R.id.listCont);
		assertEquals(0, row(list, "wangfang"));
		assertEquals(1, row(list, "lina"));
		// The count shown in row 1, lina's, ends with "个".
		assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("3个"));
		click(sent, R.id.btnNewKakaok);
		Intent pick = forResult(sent);
		assertEquals(MyFriendListActivity.class.getName(), pick.getComponent().getClassName());
		// "friendmode" 0 opens the friends list for picking the gift's receiver.
		assertEquals(0, pick.getIntExtra("friendmode", -1));

		click(sent, R.id.btnReceived);
		ReceivedKakaokListActivity received = next(sent, ReceivedKakaokListActivity.class);
		// Switching to the received list finishes the sent list rather than stacking it.
		assertTrue(sent.isFinishing());
		ListView from = (ListView) received.findViewById(R.id.listCont);
		assertTrue(texts(rowView(from, "wangfang")).contains("5个"));
		assertEquals(1, from.getAdapter().getCount());
		click(received, R.id.btnSent);
		assertEquals(SentKakaokListActivity.class.getName(), started(received).getComponent().getClassName());
	}

	/** Conversation rules: a blocked member can no longer write; an empty one can't be deleted; no change, no reload. */
	@Test
	public void conversationRules() {
		GlobalState.uno = 1;
		// The conversation is opened by intent, as the inbox would open it, with an empty photo
		// path.
		Intent open = new Intent(context(), MsgContentListActivity.class).putExtra("uno", 5).putExtra("name", "chenjing")
				.putExtra("imgpath", "");
		MsgContentListActivity talk = start(MsgContentListActivity.class, open);
		waitShown(talk, "你好，我是新来的邻居。");
		click(talk, R.id.btnTool2);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> talk.getString(R.string.strBlockSuccess).equals(ShadowToast.getTextOfLatestToast()));
		// Member 5 becomes the current member and tries to write to member 1, who blocked them, so
		// the send screen shows the block alert.
		GlobalState.uno = 5;
		SendMsgActivity blocked = start(SendMsgActivity.class,
				new Intent(context(), SendMsgActivity.class).putExtra("uno", 1).putExtra("uname", "zhangwei"));
		waitFor(() -> blocked.getString(R.string.strBlockErrorContent)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

		GlobalState.uno = 1;
		MsgContentListActivity empty = start(MsgContentListActivity.class, new Intent(context(),
				MsgContentListActivity.class).putExtra("uno", 6).putExtra("name", "zhaolei").putExtra("imgpath", ""));
		// Member 6 has no messages with member 1, so the screen shows the strNoMsg text.
		waitShown(empty, empty.getString(R.string.strNoMsg));
		click(empty, R.id.btnTool3);
		// Deleting an empty conversation fails with a toast and leaves the screen open.
		waitFor(() -> empty.getString(R.string.strDeleteFail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(empty.isFinishing());
		click(empty, R.id.btnBack);
		assertTrue(empty.isFinishing());
		// Leaving by Back reports RESULT_CANCELED, so the opener has no cause to reload.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
	}
}
