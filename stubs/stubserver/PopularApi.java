// Stand-in for the app's backend server, which can't be had here: the popular tab's home page,
// banners, notices and coupon lists.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Handler;
import stubserver.Store.Banner;
import stubserver.Store.Company;
import stubserver.Store.Coupon;
import stubserver.Store.Notice;

final class PopularApi {
	private PopularApi() {
	}

	static void register(Map<String, Handler> routes, Map<String, Handler> mT) {
		routes.put("/homepage", PopularApi::homepage);
		routes.put("/gbanerlv2", PopularApi::gbanerlv2);
		routes.put("/bestcp", PopularApi::bestcp);
		routes.put("/newcp", PopularApi::newcp);
		routes.put("/popcplist", req -> cplist(req, false));
		routes.put("/themecp", req -> cplist(req, true));
	}

	/** A server-relative URL of the data (e.g. page/notice1) as an address on this server. */
	static String url(Request req, String url) {
		if (url.isEmpty() || url.contains("://"))
			return url;
		return req.base + (url.startsWith("/") ? url.substring(1) : url);
	}

	/**
	 * The home page: item_ntc (ntc_no, ntc_tit, ntc_url) for the notices, then item_bn (bn_no, bn_img,
	 * bn_simg, bn_type, bn_url), item_tbn (tbn_*) and item_gbn (gbn_*) for the banners of those kinds.
	 */
	static Reply homepage(Request req) {
		Store s = Store.get();
		Xml x = new Xml("homepage");
		for (Notice n : s.notices.values())
			x.open("item_ntc").leaf("ntc_no", n.no).leaf("ntc_tit", n.title).leaf("ntc_url", url(req, n.url)).close();
		for (String kind : new String[] { "bn", "tbn", "gbn" }) {
			for (Banner b : s.banners.values()) {
				if (!b.kind.equals(kind))
					continue;
				x.open("item_" + kind).leaf(kind + "_no", b.no).leaf(kind + "_img", b.img);
				if (kind.equals("bn"))
					x.leaf("bn_simg", b.simg);
				x.leaf(kind + "_type", b.type).leaf(kind + "_url", url(req, b.url)).close();
			}
		}
		return Reply.xml(x);
	}

	/** The level-2 genre banners: item_gbn with gbn_no, gbn_img, gbn_type, gbn_url and catenum. */
	static Reply gbanerlv2(Request req) {
		Store s = Store.get();
		Xml x = new Xml("gbanerlist");
		for (Banner b : s.banners.values()) {
			if (b.kind.equals("gbn2"))
				x.open("item_gbn").leaf("gbn_no", b.no).leaf("gbn_img", b.img).leaf("gbn_type", b.type)
						.leaf("gbn_url", url(req, b.url)).leaf("catenum", b.catenum).close();
		}
		return Reply.xml(x);
	}

	private static List<Coupon> validCoupons(Store s) {
		List<Coupon> out = new ArrayList<Coupon>();
		for (Coupon c : s.coupons.values())
			if (c.usetime > s.now() && s.companies.containsKey(c.company))
				out.add(c);
		return out;
	}

	private static void couponItem(Store s, Xml x, Coupon c, boolean withHot) {
		Company co = s.companies.get(c.company);
		x.open("item").leaf("cpno", c.no).leaf("companyno", co.no).leaf("company", co.name)
				.leaf("address", co.address()).leaf("content", c.content).leaf("usetime", c.usetime / 1000)
				.leaf("caution", c.caution).leaf("thumbimg", c.thumb).leaf("type", co.type);
		if (withHot)
			x.leaf("hot", c.downloads >= Store.HOT ? 1 : 0);
		x.close();
	}

	/** cpcnt -> the coupons in use, most downloaded first. */
	static Reply bestcp(Request req) {
		Store s = Store.get();
		List<Coupon> list = Store.sorted(validCoupons(s), Comparator.comparingInt((Coupon c) -> -c.downloads));
		Xml x = new Xml("cplist");
		for (Coupon c : Store.page(list, req.getInt("cpcnt", 0), 0))
			couponItem(s, x, c, false);
		return Reply.xml(x);
	}

	/** cpcnt, pgindex -> the coupons in use, newest first, with hot (1 for 20 downloads or more). */
	static Reply newcp(Request req) {
		Store s = Store.get();
		List<Coupon> list = Store.sorted(validCoupons(s), Comparator.comparingLong((Coupon c) -> -c.regdate));
		Xml x = new Xml("cplist");
		for (Coupon c : Store.page(list, req.getInt("cpcnt", 0), req.getInt("pgindex", 0)))
			couponItem(s, x, c, true);
		return Reply.xml(x);
	}

	/**
	 * banerno -> the banner's title (item_company), top image (item_topimg) and its coupons in use
	 * (item_cp: cpno, content). /themecp answers for theme banners (tbn), /popcplist for the others.
	 */
	static Reply cplist(Request req, boolean theme) {
		Store s = Store.get();
		Xml x = new Xml("cplist");
		Banner b = s.banners.get(req.getInt("banerno", 0));
		if (b == null || "tbn".equals(b.kind) != theme)
			return Reply.xml(x);
		x.leaf("item_company", b.title).leaf("item_topimg", b.topimg);
		for (int cpno : b.coupons) {
			Coupon c = s.coupons.get(cpno);
			if (c != null && c.usetime > s.now())
				x.open("item_cp").leaf("cpno", c.no).leaf("content", c.content).close();
		}
		return Reply.xml(x);
	}
}
