// Stand-in for the app's backend server, which can't be had here: giveaways and their exchange for
// stamps (delivery or pick-up at the shop).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Handler;
import stubserver.Store.Exchange;
import stubserver.Store.Giveaway;
import stubserver.Store.Photo;
import stubserver.Store.User;

final class GiveawayApi {
	private GiveawayApi() {
	}

	static void register(Map<String, Handler> routes, Map<String, Handler> mT) {
		routes.put("/giveawaylist", GiveawayApi::giveawaylist);
		routes.put("/giveawaydetail", GiveawayApi::giveawaydetail);
		mT.put("transportreq", GiveawayApi::transportreq);
		mT.put("prodchange_store", GiveawayApi::prodchangeStore);
	}

	private static boolean running(Store s, Giveaway g) {
		return g.start <= s.now() && s.now() < g.end;
	}

	/**
	 * cpcnt, pgindex -> the running giveaways: itemcnt (how many in all), then item with giveawayno,
	 * giveawayname, giveawayimg, reqstamp, mode (0 pick up at the shop, 1 delivery), realprice, leftdays.
	 */
	static Reply giveawaylist(Request req) {
		Store s = Store.get();
		List<Giveaway> list = new ArrayList<Giveaway>();
		for (Giveaway g : s.giveaways.values())
			if (running(s, g))
				list.add(g);
		Xml x = new Xml("giveawaylist").leaf("itemcnt", list.size());
		for (Giveaway g : Store.page(list, req.getInt("cpcnt", 0), req.getInt("pgindex", 0)))
			x.open("item").leaf("giveawayno", g.no).leaf("giveawayname", g.name).leaf("giveawayimg", g.img)
					.leaf("reqstamp", g.reqstamp).leaf("mode", g.mode).leaf("realprice", g.realprice)
					.leaf("leftdays", s.daysLeft(g.end)).close();
		return Reply.xml(x);
	}

	/**
	 * uno, giveawayno -> itemlist with the giveaway, the member's stamps (mystampcount) and delivery
	 * details (those of the member's last request, else nickname, phone and area), and item_photolist
	 * of item_pt (photoimg, photosimg = its "_" thumbnail, photoname).
	 */
	static Reply giveawaydetail(Request req) {
		Store s = Store.get();
		Xml x = new Xml("giveaway");
		Giveaway g = s.giveaways.get(req.getInt("giveawayno", 0));
		if (g == null)
			return Reply.xml(x);
		User u = s.users.get(req.getInt("uno", 0));
		x.open("itemlist").leaf("giveawayno", g.no).leaf("giveawayname", g.name).leaf("realprice", g.realprice)
				.leaf("reqstamp", g.reqstamp).leaf("condition", g.condition)
				.leaf("duration", Store.dayText(g.start) + "~" + Store.dayText(g.end))
				.leaf("leftdays", s.daysLeft(g.end)).leaf("mode", g.mode)
				.leaf("mystampcount", u == null ? 0 : u.stamps).leaf("giveawayimg", g.img)
				.leaf("giveawaydetail", g.detail);
		if (u != null)
			x.leaf("myname", u.dlvName.isEmpty() ? u.nickname : u.dlvName)
					.leaf("myphone", u.dlvPhone.isEmpty() ? u.phone : u.dlvPhone)
					.leaf("address1", u.dlvAddr1.isEmpty() ? u.area : u.dlvAddr1).leaf("address2", u.dlvAddr2);
		x.open("item_photolist");
		for (Photo p : g.photos)
			x.open("item_pt").leaf("photoimg", p.path).leaf("photosimg", p.path + "_").leaf("photoname", p.name).close();
		x.close().close();
		return Reply.xml(x);
	}

	private static Exchange exchange(Store s, Giveaway g, User u, String kind) {
		u.stamps -= g.reqstamp;
		Exchange e = new Exchange();
		e.no = Store.nextNo(s.exchanges);
		e.giveaway = g.no;
		e.uno = u.uno;
		e.kind = kind;
		e.stamps = g.reqstamp;
		e.date = s.now();
		s.exchanges.put(e.no, e);
		return e;
	}

	/**
	 * gno, uno, name, phone, addrMain, addrSub, reqstamp: a delivery request for a running delivery
	 * giveaway; the giveaway's stamps are taken from the member. SUCCESS, else FAIL (no such giveaway
	 * or member, not a delivery giveaway, details missing, too few stamps).
	 */
	static Reply transportreq(Request req) {
		Store s = Store.get();
		Giveaway g = s.giveaways.get(req.getInt("gno", 0));
		User u = s.users.get(req.getInt("uno", 0));
		String name = req.get("name").trim();
		String phone = req.get("phone").trim();
		String addrMain = req.get("addrMain").trim();
		String addrSub = req.get("addrSub").trim();
		if (g == null || u == null || !running(s, g) || g.mode == 0 || name.isEmpty() || phone.isEmpty()
				|| addrSub.isEmpty() || u.stamps < g.reqstamp)
			return Reply.text("FAIL");
		Exchange e = exchange(s, g, u, "delivery");
		e.name = name;
		e.phone = phone;
		e.addrMain = addrMain;
		e.addrSub = addrSub;
		u.dlvName = name;
		u.dlvPhone = phone;
		u.dlvAddr1 = addrMain;
		u.dlvAddr2 = addrSub;
		return Reply.text("SUCCESS");
	}

	/**
	 * uno, gno, qrcode, reqstamp: pick-up at the shop of a running giveaway, proven by the shop's QR
	 * code; the giveaway's stamps are taken from the member. SUCCESS, else FAIL.
	 */
	static Reply prodchangeStore(Request req) {
		Store s = Store.get();
		Giveaway g = s.giveaways.get(req.getInt("gno", 0));
		User u = s.users.get(req.getInt("uno", 0));
		String qrcode = req.get("qrcode").trim();
		if (g == null || u == null || !running(s, g) || g.mode != 0 || !g.qrcode.equals(qrcode)
				|| u.stamps < g.reqstamp)
			return Reply.text("FAIL");
		exchange(s, g, u, "store").qrcode = qrcode;
		return Reply.text("SUCCESS");
	}
}
