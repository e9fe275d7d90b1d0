// Stand-in for the app's backend server, which can't be had here: auctions, their bids and reviews.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Handler;
import stubserver.Store.Auction;
import stubserver.Store.AuctionReview;
import stubserver.Store.Bid;
import stubserver.Store.Review;
import stubserver.Store.User;

final class AuctionApi {
	private AuctionApi() {
	}

	static void register(Map<String, Handler> routes, Map<String, Handler> mT) {
		routes.put("/auctionlist", AuctionApi::auctionlist);
		routes.put("/auctionreviewlist", AuctionApi::auctionreviewlist);
		routes.put("/auctionreviewdetail", AuctionApi::auctionreviewdetail);
		routes.put("/expiredauction", AuctionApi::expiredauction);
		mT.put("auction_memo", AuctionApi::auctionMemo);
		mT.put("auction_memodel", AuctionApi::auctionMemodel);
	}

	static boolean joined(Auction a, int uno) {
		for (Bid b : a.bids)
			if (b.uno == uno)
				return true;
		return false;
	}

	/** Each bidder's highest bid, highest first (earlier first on equal prices). */
	static List<Bid> ranking(Auction a) {
		Map<Integer, Bid> best = new LinkedHashMap<Integer, Bid>();
		for (Bid b : a.bids) {
			Bid had = best.get(b.uno);
			if (had == null || b.price > had.price)
				best.put(b.uno, b);
		}
		return Store.sorted(new ArrayList<Bid>(best.values()),
				Comparator.comparingInt((Bid b) -> -b.price).thenComparingLong(b -> b.date));
	}

	/** The phone kind a review was written on: 0 Android, 1 iPhone, as sent otherwise. */
	static String phoneType(String phonetype) {
		if (phonetype.equals("0"))
			return "Android";
		if (phonetype.equals("1"))
			return "iPhone";
		return phonetype;
	}

	/**
	 * uno, type (1 the auctions uno bid in, 0 the others), cpcnt, pgindex -> the started auctions,
	 * running ones first: auctionno, auctionname, auctionimg, reqstamp, type, leftdays, isexpired,
	 * pricerange ("low~high"), realprice.
	 */
	static Reply auctionlist(Request req) {
		Store s = Store.get();
		int uno = req.getInt("uno", 0);
		boolean mine = req.getInt("type", 0) == 1;
		List<Auction> list = new ArrayList<Auction>();
		for (Auction a : s.auctions.values())
			if (a.start <= s.now() && joined(a, uno) == mine)
				list.add(a);
		list = Store.sorted(list, Comparator.comparingInt((Auction a) -> a.end <= s.now() ? 1 : 0));
		Xml x = new Xml("auctionlist");
		for (Auction a : Store.page(list, req.getInt("cpcnt", 0), req.getInt("pgindex", 0)))
			x.open("item").leaf("auctionno", a.no).leaf("auctionname", a.name).leaf("auctionimg", a.img)
					.leaf("reqstamp", a.reqstamp).leaf("type", mine ? 1 : 0).leaf("leftdays", s.daysLeft(a.end))
					.leaf("isexpired", a.end <= s.now() ? 1 : 0).leaf("pricerange", a.priceLow + "~" + a.priceHigh)
					.leaf("realprice", a.realprice).close();
		return Reply.xml(x);
	}

	/** cpcnt, pgindex, lno -> the auction's reviews, newest first: comidx, comcont, regdate, price, phonetype, uname, uimgpath. */
	static Reply auctionreviewlist(Request req) {
		Store s = Store.get();
		int lno = req.getInt("lno", 0);
		List<AuctionReview> list = new ArrayList<AuctionReview>();
		for (AuctionReview v : s.auctionReviews.values())
			if (v.auction == lno)
				list.add(v);
		list = Store.sorted(list, Comparator.comparingLong((AuctionReview v) -> -v.regdate));
		Xml x = new Xml("reviewlist");
		for (AuctionReview v : Store.page(list, req.getInt("cpcnt", 0), req.getInt("pgindex", 0))) {
			User u = s.users.get(v.uno);
			x.open("item").leaf("comidx", v.no).leaf("comcont", v.content).leaf("regdate", Store.dateText(v.regdate))
					.leaf("price", v.price).leaf("phonetype", phoneType(v.phonetype));
			if (u != null)
				x.leaf("uname", u.nickname).leaf("uimgpath", u.photo);
			x.close();
		}
		return Reply.xml(x);
	}

	/**
	 * idx -> itemlist with the review (comidx, regdate, phonetype, comcont, price, lname = the auction's
	 * name) and its author (uno, uname, uimgpath, fritocnt, frifromcnt, notishopcnt = shop reviews and
	 * questions, notitalkcnt = chats).
	 */
	static Reply auctionreviewdetail(Request req) {
		Store s = Store.get();
		Xml x = new Xml("review");
		AuctionReview v = s.auctionReviews.get(req.getInt("idx", 0));
		if (v == null)
			return Reply.xml(x);
		Auction a = s.auctions.get(v.auction);
		x.open("itemlist").leaf("comidx", v.no).leaf("regdate", Store.dateText(v.regdate))
				.leaf("phonetype", phoneType(v.phonetype)).leaf("comcont", v.content).leaf("price", v.price)
				.leaf("lname", a == null ? "" : a.name).leaf("uno", v.uno);
		User u = s.users.get(v.uno);
		if (u != null) {
			int shop = 0, talk = 0;
			for (Review r : s.reviews.values()) {
				if (r.uno != u.uno)
					continue;
				if (r.type == 2)
					talk++;
				else
					shop++;
			}
			x.leaf("uimgpath", u.photo).leaf("uname", u.nickname).leaf("fritocnt", u.follows.size())
					.leaf("frifromcnt", s.fans(u.uno)).leaf("notishopcnt", shop).leaf("notitalkcnt", talk);
		}
		x.close();
		return Reply.xml(x);
	}

	/**
	 * auctionno -> auctionprice, membercnt, memberokcnt, membernocnt and one item_mem (id = login id,
	 * price, state) per bidder, highest bid first. Once the auction has ended the best `items` bidders
	 * have won (中标), the others not (未中标), and auctionprice is the lowest winning bid; before that
	 * every state is 竞拍中 and auctionprice the highest bid.
	 */
	static Reply expiredauction(Request req) {
		Store s = Store.get();
		Xml x = new Xml("auction");
		Auction a = s.auctions.get(req.getInt("auctionno", 0));
		if (a == null)
			return Reply.xml(x);
		List<Bid> ranking = ranking(a);
		boolean ended = a.end <= s.now();
		int winners = ended ? Math.min(a.items, ranking.size()) : 0;
		String price = "";
		if (!ranking.isEmpty())
			price = Integer.toString(ranking.get(ended && winners > 0 ? winners - 1 : 0).price);
		x.leaf("auctionprice", price).leaf("membercnt", ranking.size()).leaf("memberokcnt", winners)
				.leaf("membernocnt", ended ? ranking.size() - winners : 0);
		for (int i = 0; i < ranking.size(); i++) {
			Bid b = ranking.get(i);
			User u = s.users.get(b.uno);
			String state = !ended ? "竞拍中" : i < winners ? "中标" : "未中标";
			x.open("item_mem").leaf("id", u == null ? Integer.toString(b.uno) : u.loginid).leaf("price", b.price)
					.leaf("state", state).close();
		}
		return Reply.xml(x);
	}

	/** lno, cont, phonetype, price, uno: a review of a started auction. SUCCESS, else FAIL. */
	static Reply auctionMemo(Request req) {
		Store s = Store.get();
		Auction a = s.auctions.get(req.getInt("lno", 0));
		User u = s.users.get(req.getInt("uno", 0));
		String cont = req.get("cont").trim();
		if (a == null || u == null || a.start > s.now() || cont.isEmpty())
			return Reply.text("FAIL");
		AuctionReview v = new AuctionReview();
		v.no = Store.nextNo(s.auctionReviews);
		v.auction = a.no;
		v.uno = u.uno;
		v.content = cont;
		v.price = req.get("price").trim();
		v.phonetype = req.get("phonetype").trim();
		v.regdate = s.now();
		s.auctionReviews.put(v.no, v);
		return Reply.text("SUCCESS");
	}

	/** idx, uno: deletes uno's own auction review. SUCCESS, else FAIL. */
	static Reply auctionMemodel(Request req) {
		Store s = Store.get();
		AuctionReview v = s.auctionReviews.get(req.getInt("idx", 0));
		if (v == null || v.uno != req.getInt("uno", 0))
			return Reply.text("FAIL");
		s.auctionReviews.remove(v.no);
		return Reply.text("SUCCESS");
	}
}
