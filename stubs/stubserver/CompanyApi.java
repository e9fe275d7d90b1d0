// Stand-in for the app's backend server, which can't be had here: companies (search, lists, pin
// banners, menus), coupons and stamps.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Handler;
import stubserver.Store.Banner;
import stubserver.Store.Company;
import stubserver.Store.Coupon;
import stubserver.Store.Pin;
import stubserver.Store.SearchWord;
import stubserver.Store.Stamp;
import stubserver.Store.User;

final class CompanyApi {
	private CompanyApi() {
	}

	static void register(Map<String, Handler> routes, Map<String, Handler> mT) {
		routes.put("/findcp", CompanyApi::findcp);
		routes.put("/compfind", CompanyApi::compfind);
		routes.put("/pinbaner", CompanyApi::pinbaner);
		routes.put("/popschstr", CompanyApi::popschstr);
		routes.put("/companymenu", CompanyApi::companymenu);
		routes.put("/coupondetail", CompanyApi::coupondetail);
		mT.put("stampcount", CompanyApi::stampcount);
		mT.put("stamp_reserve", CompanyApi::stampReserve);
		mT.put("coupon_reserve", CompanyApi::couponReserve);
	}

	/** One company of a list; distance only when a position came with the request. */
	static void companyItem(Store s, Xml x, Company c, double lat, double lon) {
		int stdown = s.stampDownloads(c.no);
		x.open("item").leaf("companyno", c.no).leaf("company", c.name).leaf("address", c.address())
				.leaf("cpcnt", s.validCoupons(c.no).size());
		if (!Double.isNaN(lat) && !Double.isNaN(lon))
			x.leaf("distance", Store.kmText(Store.km(lat, lon, c.lat, c.lon)));
		x.leaf("saletype", c.saletype).leaf("sponspin", c.sponspin).leaf("thumb", c.thumb).leaf("type", c.type)
				.leaf("latitude", c.lat).leaf("longitude", c.lon).leaf("stampcnt", s.stampsOf(c.no).size())
				.leaf("star", s.star(c.no)).leaf("avgconprice", s.avgPrice(c.no)).leaf("noticont", s.latestReview(c.no))
				.leaf("noticecnt", s.reviewsOf(c.no).size()).leaf("ishotstamp", stdown >= Store.HOT ? 1 : 0)
				.leaf("stdowncnt", stdown).close();
	}

	/** The companies whose coupons a banner lists (tbn banners for tbanerno, the others for banerno). */
	private static List<Company> bannerCompanies(Store s, int no, boolean theme) {
		Set<Company> out = new LinkedHashSet<Company>();
		Banner b = s.banners.get(no);
		if (b == null || "tbn".equals(b.kind) != theme)
			return new ArrayList<Company>(out);
		for (int cpno : b.coupons) {
			Coupon c = s.coupons.get(cpno);
			if (c != null && c.usetime > s.now() && s.companies.containsKey(c.company))
				out.add(s.companies.get(c.company));
		}
		return new ArrayList<Company>(out);
	}

	/**
	 * Company lists, cpcnt/pgindex paged, nearest to mineLatitude/mineLongitude first when given:
	 * isfavor=true&uno (uno's favourites); banerno / tbanerno (the companies of a banner's coupons);
	 * cpno (the company of a coupon); otherwise all companies, narrowed by isstamp=true (with stamps),
	 * isreview=true (with reviews), catenum (category), islocale=true (within Store.LOCAL_KM), shengname,
	 * shiname, xianname (province, city, county), schstr (name holds it; counted as a popular search),
	 * and unless isignorecp=true (or isstamp/isreview) to those with a coupon in use.
	 */
	static Reply findcp(Request req) {
		Store s = Store.get();
		double lat = req.getDouble("mineLatitude");
		double lon = req.getDouble("mineLongitude");
		boolean hasPos = !Double.isNaN(lat) && !Double.isNaN(lon);

		List<Company> list = new ArrayList<Company>();
		if (req.isTrue("isfavor")) {
			User u = s.users.get(req.getInt("uno", 0));
			if (u != null)
				for (int no : u.favours)
					if (s.companies.containsKey(no))
						list.add(s.companies.get(no));
		} else if (req.has("tbanerno")) {
			list = bannerCompanies(s, req.getInt("tbanerno", 0), true);
		} else if (req.has("banerno")) {
			list = bannerCompanies(s, req.getInt("banerno", 0), false);
		} else if (req.has("cpno")) {
			Coupon c = s.coupons.get(req.getInt("cpno", 0));
			if (c != null && s.companies.containsKey(c.company))
				list.add(s.companies.get(c.company));
		} else {
			boolean isstamp = req.isTrue("isstamp");
			boolean isreview = req.isTrue("isreview");
			int catenum = req.getInt("catenum", -1);
			String xian = req.get("xianname").trim();
			String schstr = req.get("schstr").trim();
			for (Company c : s.companies.values()) {
				if (isstamp && s.stampsOf(c.no).isEmpty())
					continue;
				if (isreview && s.reviewsOf(c.no).isEmpty())
					continue;
				if (req.has("catenum") && c.type / 100 != catenum)
					continue;
				if (req.isTrue("islocale") && (!hasPos || Store.km(lat, lon, c.lat, c.lon) > Store.LOCAL_KM))
					continue;
				if (req.has("shengname") && !Store.inProvince(c.area, req.get("shengname")))
					continue;
				if (req.has("shiname") && !Store.inCity(c.area, req.get("shiname")))
					continue;
				if (!xian.isEmpty() && !Store.county(c.area).equals(xian))
					continue;
				if (!schstr.isEmpty() && !c.name.toLowerCase().contains(schstr.toLowerCase()))
					continue;
				if (!req.isTrue("isignorecp") && !isstamp && !isreview && s.validCoupons(c.no).isEmpty())
					continue;
				list.add(c);
			}
			if (!schstr.isEmpty() && req.getInt("pgindex", 0) == 0)
				countSearch(s, schstr, catenum);
		}
		if (hasPos)
			list = Store.sorted(list, Comparator.comparingDouble((Company c) -> Store.km(lat, lon, c.lat, c.lon)));

		Xml x = new Xml("companylist");
		for (Company c : Store.page(list, req.getInt("cpcnt", 0), req.getInt("pgindex", 0)))
			companyItem(s, x, c, lat, lon);
		return Reply.xml(x);
	}

	/** A search of word (on its first page) counts towards the popular searches. */
	private static void countSearch(Store s, String word, int catenum) {
		for (SearchWord w : s.searchWords.values()) {
			if (w.word.equalsIgnoreCase(word)) {
				w.count++;
				return;
			}
		}
		SearchWord w = new SearchWord();
		w.no = Store.nextNo(s.searchWords);
		w.word = word;
		w.cate = catenum >= 0 && catenum <= 5 ? catenum : 0;
		w.count = 1;
		s.searchWords.put(w.no, w);
	}

	/**
	 * cpcnt, pgindex, type: 0 the merchants (best rated, then most reviewed), 1 the best stamp shops
	 * (most stamp downloads); unless isignorecp=true only companies with a coupon in use (type 0).
	 */
	static Reply compfind(Request req) {
		Store s = Store.get();
		double lat = req.getDouble("mineLatitude");
		double lon = req.getDouble("mineLongitude");
		List<Company> list = new ArrayList<Company>();
		boolean stamps = req.getInt("type", 0) == 1;
		for (Company c : s.companies.values()) {
			if (stamps ? s.stampsOf(c.no).isEmpty() : !req.isTrue("isignorecp") && s.validCoupons(c.no).isEmpty())
				continue;
			list.add(c);
		}
		if (stamps)
			list = Store.sorted(list, Comparator.comparingInt((Company c) -> -s.stampDownloads(c.no)));
		else
			list = Store.sorted(list, Comparator.comparingInt((Company c) -> -s.star(c.no))
					.thenComparingInt(c -> -s.reviewsOf(c.no).size()));

		Xml x = new Xml("companylist");
		for (Company c : Store.page(list, req.getInt("cpcnt", 0), req.getInt("pgindex", 0)))
			companyItem(s, x, c, lat, lon);
		return Reply.xml(x);
	}

	/**
	 * Pin banners, narrowed by catenum (the company's category) and islocale: true, within
	 * Store.LOCAL_KM of mineLatitude/mineLongitude; false, in the province shengname. No parameters
	 * gives them all.
	 */
	static Reply pinbaner(Request req) {
		Store s = Store.get();
		double lat = req.getDouble("mineLatitude");
		double lon = req.getDouble("mineLongitude");
		Xml x = new Xml("pinlist");
		for (Pin p : s.pins.values()) {
			Company c = s.companies.get(p.company);
			if (c == null)
				continue;
			if (req.has("catenum") && c.type / 100 != req.getInt("catenum", -1))
				continue;
			if (req.isTrue("islocale")
					&& (Double.isNaN(lat) || Double.isNaN(lon) || Store.km(lat, lon, c.lat, c.lon) > Store.LOCAL_KM))
				continue;
			if (req.has("islocale") && !req.isTrue("islocale") && req.has("shengname")
					&& !Store.inProvince(c.area, req.get("shengname")))
				continue;
			x.open("item").leaf("companyno", c.no).leaf("company", c.name).leaf("type", c.type)
					.leaf("latitude", c.lat).leaf("longitude", c.lon).leaf("pbn_type", p.type)
					.leaf("pbn_url", PopularApi.url(req, p.url)).leaf("pbn_img", p.img).leaf("pbn_simg", p.simg).close();
		}
		return Reply.xml(x);
	}

	/** strcnt -> the most searched words: schstr, cate. */
	static Reply popschstr(Request req) {
		Store s = Store.get();
		List<SearchWord> list = Store.sorted(new ArrayList<SearchWord>(s.searchWords.values()),
				Comparator.comparingInt((SearchWord w) -> -w.count));
		Xml x = new Xml("schlist");
		for (SearchWord w : Store.page(list, req.getInt("strcnt", 0), 0))
			x.open("item").leaf("schstr", w.word).leaf("cate", w.cate).close();
		return Reply.xml(x);
	}

	/** companyno -> item_menu: menuname, price. */
	static Reply companymenu(Request req) {
		Store s = Store.get();
		Company c = s.companies.get(req.getInt("companyno", 0));
		Xml x = new Xml("menulist");
		if (c != null)
			for (String[] m : c.menus)
				x.open("item_menu").leaf("menuname", m[0]).leaf("price", m[1]).close();
		return Reply.xml(x);
	}

	/**
	 * cpno -> one coupon still in use (GlobalState.downloadCoupon), with a serial of its own for this
	 * download: itemlist with cpno, companyno, company, addr1, addr2, phone, content, cptype, usetime
	 * (unix seconds), caution, cpserno, thumb, qrcode. Counts the download.
	 */
	static Reply coupondetail(Request req) {
		Store s = Store.get();
		Xml x = new Xml("itemlist");
		Coupon c = s.coupons.get(req.getInt("cpno", 0));
		Company co = c == null ? null : s.companies.get(c.company);
		if (c == null || co == null || c.usetime <= s.now())
			return Reply.xml(x);
		c.downloads++;
		x.leaf("cpno", c.no).leaf("companyno", co.no).leaf("company", co.name).leaf("addr1", co.addr1)
				.leaf("addr2", co.addr2).leaf("phone", co.phone).leaf("content", c.content).leaf("cptype", co.type)
				.leaf("usetime", c.usetime / 1000).leaf("caution", c.caution)
				.leaf("cpserno", c.serial + String.format("%04d", c.downloads)).leaf("thumb", c.thumb)
				.leaf("qrcode", c.qrcode);
		return Reply.xml(x);
	}

	/** uno -> the member's checked stamps, a bare number. */
	static Reply stampcount(Request req) {
		User u = Store.get().users.get(req.getInt("uno", 0));
		return Reply.text(Integer.toString(u == null ? 0 : u.stamps));
	}

	/**
	 * uno, companyno, cnt [, stno]: the member had cnt stamps of the company checked at the shop; they
	 * are added to the member's stamps. SUCCESS, or FAIL when the member, the company's stamp (stno,
	 * or any of the company's when stno is not sent) or a positive cnt is missing.
	 */
	static Reply stampReserve(Request req) {
		Store s = Store.get();
		User u = s.users.get(req.getInt("uno", 0));
		int companyno = req.getInt("companyno", 0);
		int cnt = req.getInt("cnt", 0);
		Stamp st = null;
		if (req.has("stno")) {
			st = s.stamps.get(req.getInt("stno", 0));
			if (st != null && st.company != companyno)
				st = null;
		} else if (!s.stampsOf(companyno).isEmpty()) {
			st = s.stampsOf(companyno).get(0);
		}
		if (u == null || st == null || cnt <= 0)
			return Reply.text("FAIL");
		u.stamps += cnt;
		st.checks += cnt;
		return Reply.text("SUCCESS");
	}

	/**
	 * uno (-1 when not logged in), cpno: the coupon was used. SUCCESS, or SUCCESS_ADDST_<n> when the
	 * coupon gives a logged-in member n stamps (added to the member's stamps); FAIL for no such coupon
	 * or member.
	 */
	static Reply couponReserve(Request req) {
		Store s = Store.get();
		Coupon c = s.coupons.get(req.getInt("cpno", 0));
		int uno = req.getInt("uno", -1);
		User u = s.users.get(uno);
		if (c == null || (uno > 0 && u == null))
			return Reply.text("FAIL");
		c.uses++;
		if (u != null && c.addstamp > 0) {
			u.stamps += c.addstamp;
			return Reply.text("SUCCESS_ADDST_" + c.addstamp);
		}
		return Reply.text("SUCCESS");
	}
}
