// Stand-in for the app's backend server, which can't be had here: the calls of the review detail
// screen (replies, recommending) and of the conversation screen (a conversation, blocking its
// member, deleting it).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Handler;
import stubserver.Store.Message;
import stubserver.Store.Review;
import stubserver.Store.ReviewReply;
import stubserver.Store.User;

final class CommunityScreensApi {
	private CommunityScreensApi() {
	}

	static void register(Map<String, Handler> routes, Map<String, Handler> mT) {
		mT.put("comm_memo", CommunityScreensApi::commMemo);
		mT.put("comm_memodel", CommunityScreensApi::commMemodel);
		mT.put("comm_good", CommunityScreensApi::commGood);
		routes.put("/msg_content", CommunityScreensApi::msgContent);
		mT.put("msg_block", CommunityScreensApi::msgBlock);
		mT.put("msg_delete", CommunityScreensApi::msgDelete);
	}

	/**
	 * The post's replies inside its itemlist, oldest first, one reply element each: memoidx, memouno,
	 * memouname, memouimgpath (the author's), memoregdate, memocontent, memoimot (0 none, 1..5). Their
	 * names differ from the post's, which ImageDetailActivity reads from the same answer.
	 */
	static void replies(Store s, Review v, Xml x) {
		List<ReviewReply> list = new ArrayList<ReviewReply>();
		for (ReviewReply p : s.replies.values())
			if (p.review == v.no)
				list.add(p);
		for (ReviewReply p : Store.sorted(list, (a, b) -> a.regdate != b.regdate ? Long.compare(a.regdate, b.regdate)
				: Integer.compare(a.no, b.no))) {
			User u = s.users.get(p.uno);
			x.open("reply").leaf("memoidx", p.no).leaf("memouno", p.uno);
			if (u != null)
				x.leaf("memouname", u.nickname).leaf("memouimgpath", u.photo);
			x.leaf("memoregdate", Store.dateText(p.regdate)).leaf("memocontent", p.content).leaf("memoimot", p.imot).close();
		}
	}

	/** uno, idx (the post), cont, imot (0 none, 1..5) -> SUCCESS after adding the reply, else FAIL. */
	static Reply commMemo(Request req) {
		Store s = Store.get();
		User u = s.users.get(req.getInt("uno", 0));
		Review v = s.reviews.get(req.getInt("idx", 0));
		String cont = req.get("cont").trim();
		int imot = req.getInt("imot", 0);
		if (u == null || v == null || cont.isEmpty() || imot < 0 || imot > 5)
			return Reply.text("FAIL");
		ReviewReply p = new ReviewReply();
		p.no = Store.nextNo(s.replies);
		p.review = v.no;
		p.uno = u.uno;
		p.imot = imot;
		p.content = cont;
		p.regdate = s.now();
		s.replies.put(p.no, p);
		return Reply.text("SUCCESS");
	}

	/** uno, memoidx -> SUCCESS after deleting that reply, which must be uno's, else FAIL. */
	static Reply commMemodel(Request req) {
		Store s = Store.get();
		ReviewReply p = s.replies.get(req.getInt("memoidx", 0));
		if (p == null || p.uno != req.getInt("uno", 0))
			return Reply.text("FAIL");
		s.replies.remove(p.no);
		return Reply.text("SUCCESS");
	}

	/** uno, idx -> SUCCESS when uno recommends the post now, ALREADY when uno had, else FAIL. */
	static Reply commGood(Request req) {
		Store s = Store.get();
		User u = s.users.get(req.getInt("uno", 0));
		Review v = s.reviews.get(req.getInt("idx", 0));
		if (u == null || v == null)
			return Reply.text("FAIL");
		return Reply.text(v.goods.add(u.uno) ? "SUCCESS" : "ALREADY");
	}

	/** The messages between a and b, oldest first. */
	private static List<Message> between(Store s, int a, int b) {
		List<Message> out = new ArrayList<Message>();
		for (Message m : s.messages.values())
			if ((m.from == a && m.to == b) || (m.from == b && m.to == a))
				out.add(m);
		return Store.sorted(out, (x, y) -> x.date != y.date ? Long.compare(x.date, y.date) : Integer.compare(x.no, y.no));
	}

	/**
	 * uno, touno -> the messages between them, oldest first: uno, uid, uname of the sender, cont, date,
	 * msgtype (0 received by uno, 1 sent). Marks those uno received as read.
	 */
	static Reply msgContent(Request req) {
		Store s = Store.get();
		int uno = req.getInt("uno", 0);
		Xml x = new Xml("msglist");
		for (Message m : between(s, uno, req.getInt("touno", 0))) {
			User u = s.users.get(m.from);
			x.open("item").leaf("uno", m.from);
			if (u != null)
				x.leaf("uid", u.loginid).leaf("uname", u.nickname);
			x.leaf("cont", m.content).leaf("date", Store.dateText(m.date)).leaf("msgtype", m.to == uno ? 0 : 1).close();
			if (m.to == uno)
				m.read = true;
		}
		return Reply.xml(x);
	}

	/** uno, touno -> SUCCESS after uno refuses touno's messages from now on, else FAIL. */
	static Reply msgBlock(Request req) {
		Store s = Store.get();
		User u = s.users.get(req.getInt("uno", 0));
		User other = s.users.get(req.getInt("touno", 0));
		if (u == null || other == null || u == other)
			return Reply.text("FAIL");
		u.blocks.add(other.uno);
		return Reply.text("SUCCESS");
	}

	/** uno, touno -> SUCCESS after deleting the messages between them, FAIL when there were none. */
	static Reply msgDelete(Request req) {
		Store s = Store.get();
		List<Message> list = between(s, req.getInt("uno", 0), req.getInt("touno", 0));
		for (Message m : list)
			s.messages.remove(m.no);
		return Reply.text(list.isEmpty() ? "FAIL" : "SUCCESS");
	}
}
