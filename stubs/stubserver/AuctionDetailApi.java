// Stand-in for the app's backend server, which can't be had here: one auction's detail and the bid
// that AuctionDetailActivity sends.
package stubserver;

import java.util.List;
import java.util.Map;

import stubserver.StubServer.Handler;
import stubserver.Store.Auction;
import stubserver.Store.Bid;
import stubserver.Store.Photo;
import stubserver.Store.User;

final class AuctionDetailApi {
	private AuctionDetailApi() {
	}

	static void register(Map<String, Handler> routes, Map<String, Handler> mT) {
		routes.put("/auctiondetail", AuctionDetailApi::auctiondetail);
		mT.put("auction_chamyo", AuctionDetailApi::auctionChamyo);
	}

	private static Bid bidOf(Auction a, int uno) {
		for (Bid b : AuctionApi.ranking(a))
			if (b.uno == uno)
				return b;
		return null;
	}

	/**
	 * uno, auctionno -> itemlist with the started auction (auctionno, auctionname, realprice, pricerange1/2,
	 * reqstamp, condition, duration, lefttime = days left, giveawaycnt = items won, membercnt = bidders,
	 * auctiondetail, noticetransport, noticeother, enterunit, auctionimg, expired 0/1, auctionprice once
	 * ended, as /expiredauction gives it), the member's part (type 1 when bid, entermoney = the best bid,
	 * myphone and myqqno of that bid else the member's phone, mystampcount), and item_photolist of item_pt
	 * (photoimg, photosimg = its "_" thumbnail, photoname).
	 */
	static Reply auctiondetail(Request req) {
		Store s = Store.get();
		Xml x = new Xml("auction");
		Auction a = s.auctions.get(req.getInt("auctionno", 0));
		if (a == null || a.start > s.now())
			return Reply.xml(x);
		User u = s.users.get(req.getInt("uno", 0));
		Bid mine = u == null ? null : bidOf(a, u.uno);
		List<Bid> ranking = AuctionApi.ranking(a);
		boolean ended = a.end <= s.now();
		x.open("itemlist").leaf("auctionno", a.no).leaf("auctionname", a.name).leaf("realprice", a.realprice)
				.leaf("pricerange1", a.priceLow).leaf("pricerange2", a.priceHigh).leaf("reqstamp", a.reqstamp)
				.leaf("condition", a.condition).leaf("duration", Store.dayText(a.start) + "~" + Store.dayText(a.end))
				.leaf("lefttime", s.daysLeft(a.end)).leaf("giveawaycnt", a.items).leaf("membercnt", ranking.size())
				.leaf("auctiondetail", a.detail).leaf("noticetransport", a.transport).leaf("noticeother", a.other)
				.leaf("enterunit", a.unit).leaf("auctionimg", a.img).leaf("type", mine != null ? 1 : 0)
				.leaf("expired", ended ? 1 : 0);
		int winners = Math.min(a.items, ranking.size());
		if (ended && winners > 0)
			x.leaf("auctionprice", ranking.get(winners - 1).price);
		if (u != null) {
			if (mine != null)
				x.leaf("entermoney", mine.price);
			x.leaf("myphone", mine != null && !mine.phone.isEmpty() ? mine.phone : u.phone)
					.leaf("myqqno", mine != null ? mine.qqno : "").leaf("mystampcount", u.stamps);
		}
		x.open("item_photolist");
		for (Photo p : a.photos)
			x.open("item_pt").leaf("photoimg", p.path).leaf("photosimg", p.path + "_").leaf("photoname", p.name).close();
		x.close().close();
		return Reply.xml(x);
	}

	/**
	 * lno, uno, entermoney, phone, qqno: the member's one bid on a running auction, within its range and a
	 * multiple of its unit; the auction's stamps are taken from the member. SUCCESS, else FAIL (no such
	 * auction or member, ended, already bid, amount out of range or step, contact missing, too few stamps).
	 */
	static Reply auctionChamyo(Request req) {
		Store s = Store.get();
		Auction a = s.auctions.get(req.getInt("lno", 0));
		User u = s.users.get(req.getInt("uno", 0));
		int money = req.getInt("entermoney", -1);
		String phone = req.get("phone").trim();
		String qqno = req.get("qqno").trim();
		if (a == null || u == null || a.start > s.now() || a.end <= s.now() || bidOf(a, u.uno) != null
				|| money < a.priceLow || money > a.priceHigh || (a.unit > 0 && money % a.unit != 0)
				|| phone.isEmpty() || qqno.isEmpty() || u.stamps < a.reqstamp)
			return Reply.text("FAIL");
		u.stamps -= a.reqstamp;
		Bid b = new Bid();
		b.uno = u.uno;
		b.price = money;
		b.date = s.now();
		b.phone = phone;
		b.qqno = qqno;
		a.bids.add(b);
		return Reply.text("SUCCESS");
	}
}
