// Stand-in for the app's backend server, which can't be had here: the company detail screen
// (DetailActivity) and its actions on /upmsg (favourite, good, stamp download).
package stubserver;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Handler;
import stubserver.Store.Company;
import stubserver.Store.Coupon;
import stubserver.Store.Photo;
import stubserver.Store.Review;
import stubserver.Store.Stamp;
import stubserver.Store.User;

final class DetailApi {
	/** How many of the newest reviews the detail shows. */
	static final int REVIEWS = 3;

	private DetailApi() {
	}

	static void register(Map<String, Handler> routes, Map<String, Handler> mT) {
		routes.put("/companydetail", DetailApi::companydetail);
		mT.put("company_favor", DetailApi::companyFavor);
		mT.put("company_good", DetailApi::companyGood);
		mT.put("stamp_down", DetailApi::stampDown);
	}

	/**
	 * uno, companyno, mineLatitude, mineLongitude -> itemlist with the company (goodyn 1 when uno
	 * pressed good; distance only with a position), item_photolist of item_pt, item_cplist of item_cp
	 * (coupons in use, usetime in unix seconds), item_stlist of item_st, item_replylist of item_reply
	 * (the newest reviews). No itemlist for an unknown company. Counts a visit.
	 */
	static Reply companydetail(Request req) {
		Store s = Store.get();
		Xml x = new Xml("companydetail");
		Company c = s.companies.get(req.getInt("companyno", 0));
		if (c == null)
			return Reply.xml(x);
		c.visits++;
		int uno = req.getInt("uno", 0);
		double lat = req.getDouble("mineLatitude");
		double lon = req.getDouble("mineLongitude");

		x.open("itemlist").leaf("companyno", c.no).leaf("company", c.name).leaf("thumb", c.thumb)
				.leaf("type", c.type).leaf("phone", c.phone).leaf("address1", c.addr1).leaf("address2", c.addr2)
				.leaf("gooder", c.goods.size()).leaf("goodyn", c.goods.contains(uno) ? 1 : 0)
				.leaf("investor", c.visits).leaf("latitude", c.lat).leaf("longitude", c.lon)
				.leaf("companyintro", c.intro).leaf("companyotherinfo", c.other).leaf("star", s.star(c.no))
				.leaf("typicalmenu", c.typicalmenu).leaf("worktime", c.worktime).leaf("resttime", c.resttime)
				.leaf("position", c.position).leaf("parking", c.parking).leaf("seat", c.seat)
				.leaf("notice", c.notice).leaf("facility", c.facility);
		if (!Double.isNaN(lat) && !Double.isNaN(lon))
			x.leaf("distance", Store.kmText(Store.km(lat, lon, c.lat, c.lon)));

		x.open("item_photolist");
		for (Photo p : c.photos)
			x.open("item_pt").leaf("photoimg", p.path).leaf("photosimg", p.path + "_").leaf("photoname", p.name).close();
		x.close();

		x.open("item_cplist");
		for (Coupon cp : s.validCoupons(c.no))
			x.open("item_cp").leaf("cpno", cp.no).leaf("content", cp.content).leaf("usetime", cp.usetime / 1000)
					.leaf("caution", cp.caution).close();
		x.close();

		x.open("item_stlist");
		for (Stamp st : s.stampsOf(c.no))
			x.open("item_st").leaf("stno", st.no).leaf("stcontent", st.content).leaf("stcnt", st.count)
					.leaf("stcaution", st.caution).close();
		x.close();

		List<Review> reviews = Store.sorted(s.reviewsOf(c.no), Comparator.comparingLong((Review v) -> -v.regdate));
		x.open("item_replylist");
		for (Review v : Store.page(reviews, REVIEWS, 0)) {
			User u = s.users.get(v.uno);
			x.open("item_reply").leaf("commidx", v.no).leaf("commtitle", v.content).leaf("commtype", v.type)
					.leaf("communame", u == null ? "" : u.nickname).leaf("commimgurl", u == null ? "" : u.photo)
					.leaf("commavgconprice", v.price).leaf("commphonetype", v.phonetype).close();
		}
		x.close();
		return Reply.xml(x);
	}

	/** uno, companyno: the company joins the member's favourites (FavoriteActivity). SUCCESS or FAIL. */
	static Reply companyFavor(Request req) {
		Store s = Store.get();
		User u = s.users.get(req.getInt("uno", 0));
		Company c = s.companies.get(req.getInt("companyno", 0));
		if (u == null || c == null)
			return Reply.text("FAIL");
		u.favours.add(c.no);
		return Reply.text("SUCCESS");
	}

	/** uno, companyno: the member recommends the company once. SUCCESS, ALREADY, or FAIL. */
	static Reply companyGood(Request req) {
		Store s = Store.get();
		User u = s.users.get(req.getInt("uno", 0));
		Company c = s.companies.get(req.getInt("companyno", 0));
		if (u == null || c == null)
			return Reply.text("FAIL");
		if (!c.goods.add(u.uno))
			return Reply.text("ALREADY");
		return Reply.text("SUCCESS");
	}

	/**
	 * uno, companyno, stno: a stamp of the company is downloaded; SUCCESS_ followed by the QR code the
	 * shop shows to check it, or FAIL for no such stamp. Counts the download.
	 */
	static Reply stampDown(Request req) {
		Stamp st = Store.get().stamps.get(req.getInt("stno", 0));
		if (st == null || st.company != req.getInt("companyno", 0))
			return Reply.text("FAIL");
		st.downloads++;
		return Reply.text("SUCCESS_" + st.qrcode);
	}
}
