// Stand-in for the app's backend server, which can't be had here: private messages and kakaok (stamp
// gifts between members).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Handler;
import stubserver.Store.Kakaok;
import stubserver.Store.Message;
import stubserver.Store.User;

final class MessageApi {
	private MessageApi() {
	}

	static void register(Map<String, Handler> routes, Map<String, Handler> mT) {
		mT.put("check_msgsendusr", MessageApi::checkMsgsendusr);
		mT.put("send_message", MessageApi::sendMessage);
		mT.put("stamp_trans", MessageApi::stampTransSend);
		routes.put("/msg_trans", MessageApi::msgTrans);
		routes.put("/stamp_trans", MessageApi::stampTransList);
	}

	/**
	 * Whether from may write to to, by to's message setting (0 everyone, 1 whom to follows, 2 nobody), unless to
	 * blocked from.
	 */
	private static boolean maySend(Store s, int from, int to) {
		User f = s.users.get(from);
		User t = s.users.get(to);
		if (f == null || t == null || f == t || t.blocks.contains(from))
			return false;
		if (t.msgset == 0)
			return true;
		return t.msgset == 1 && t.follows.contains(from);
	}

	/** uno, toUno -> TRUE when uno may write to toUno, else FALSE. */
	static Reply checkMsgsendusr(Request req) {
		return Reply.text(maySend(Store.get(), req.getInt("uno", 0), req.getInt("toUno", 0)) ? "TRUE" : "FALSE");
	}

	/** unofrom, unotos (comma list), cont -> SUCCESS when the text went to at least one of them. */
	static Reply sendMessage(Request req) {
		Store s = Store.get();
		int from = req.getInt("unofrom", 0);
		String cont = req.get("cont").trim();
		int sent = 0;
		if (!cont.isEmpty()) {
			for (String to : req.get("unotos").split(",")) {
				int no;
				try {
					no = Integer.parseInt(to.trim());
				} catch (NumberFormatException e) {
					continue;
				}
				if (!maySend(s, from, no))
					continue;
				Message m = new Message();
				m.no = Store.nextNo(s.messages);
				m.from = from;
				m.to = no;
				m.date = s.now();
				m.content = cont;
				s.messages.put(m.no, m);
				sent++;
			}
		}
		return Reply.text(sent > 0 ? "SUCCESS" : "FAIL");
	}

	/**
	 * cpcnt, pgindex, uno -> uno's conversations, newest first, one item each with its newest message:
	 * uno, uname, uid, imgpath, sex of the other member, cont, date, msgtype (0 received, 1 sent).
	 */
	static Reply msgTrans(Request req) {
		Store s = Store.get();
		int uno = req.getInt("uno", 0);
		Map<Integer, Message> latest = new LinkedHashMap<Integer, Message>();
		for (Message m : s.messages.values()) {
			if (m.from != uno && m.to != uno)
				continue;
			int other = m.from == uno ? m.to : m.from;
			Message had = latest.get(other);
			if (had == null || m.date >= had.date)
				latest.put(other, m);
		}
		List<Map.Entry<Integer, Message>> list = Store.sorted(new ArrayList<Map.Entry<Integer, Message>>(latest.entrySet()),
				(a, b) -> Long.compare(b.getValue().date, a.getValue().date));

		Xml x = new Xml("msglist");
		for (Map.Entry<Integer, Message> e : Store.page(list, req.getInt("cpcnt", 0), req.getInt("pgindex", 0))) {
			User u = s.users.get(e.getKey());
			Message m = e.getValue();
			x.open("item").leaf("uno", e.getKey());
			if (u != null)
				x.leaf("uname", u.nickname).leaf("uid", u.loginid).leaf("imgpath", u.photo).leaf("sex", u.sex);
			x.leaf("cont", m.content).leaf("date", Store.dateText(m.date)).leaf("msgtype", m.to == uno ? 0 : 1).close();
		}
		return Reply.xml(x);
	}

	/** unofrom, unoto, cnt -> SUCCESS after moving cnt kakaok, NO_ENOUGH when unofrom has fewer, else FAIL. */
	static Reply stampTransSend(Request req) {
		Store s = Store.get();
		User from = s.users.get(req.getInt("unofrom", 0));
		User to = s.users.get(req.getInt("unoto", 0));
		int cnt = req.getInt("cnt", 0);
		if (from == null || to == null || from == to || cnt <= 0)
			return Reply.text("FAIL");
		if (from.kakaok < cnt)
			return Reply.text("NO_ENOUGH");
		from.kakaok -= cnt;
		to.kakaok += cnt;
		Kakaok k = new Kakaok();
		k.no = Store.nextNo(s.kakaoks);
		k.from = from.uno;
		k.to = to.uno;
		k.cnt = cnt;
		k.date = s.now();
		s.kakaoks.put(k.no, k);
		return Reply.text("SUCCESS");
	}

	/**
	 * unofrom=<uno> -> the members uno gave kakaok to; unoto=<uno> -> the members who gave uno kakaok.
	 * One item per member, latest first: uno, uname, uid, imgpath, memo, cnt (the sum), sex.
	 */
	static Reply stampTransList(Request req) {
		Store s = Store.get();
		boolean sent = req.has("unofrom");
		int uno = sent ? req.getInt("unofrom", 0) : req.getInt("unoto", 0);
		Map<Integer, int[]> sums = new LinkedHashMap<Integer, int[]>();
		Map<Integer, Long> last = new LinkedHashMap<Integer, Long>();
		for (Kakaok k : s.kakaoks.values()) {
			if ((sent ? k.from : k.to) != uno)
				continue;
			int other = sent ? k.to : k.from;
			sums.computeIfAbsent(other, o -> new int[1])[0] += k.cnt;
			last.merge(other, k.date, Math::max);
		}
		List<Integer> list = Store.sorted(new ArrayList<Integer>(sums.keySet()), (a, b) -> Long.compare(last.get(b), last.get(a)));

		Xml x = new Xml("kakaoklist");
		for (int other : Store.page(list, req.getInt("cpcnt", 0), req.getInt("pgindex", 0))) {
			User u = s.users.get(other);
			x.open("item").leaf("uno", other);
			if (u != null)
				x.leaf("uname", u.nickname).leaf("uid", u.loginid).leaf("imgpath", u.photo).leaf("memo", u.memo);
			x.leaf("cnt", sums.get(other)[0]);
			if (u != null)
				x.leaf("sex", u.sex);
			x.close();
		}
		return Reply.xml(x);
	}
}
