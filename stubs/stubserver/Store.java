// Stand-in for the app's backend server, which can't be had here: its data, in memory, loaded from
// seed.txt (class-path resource /stubserver/seed.txt) at start and at every reset.
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * The server's data. Handlers run one at a time (StubServer holds the Store.class lock), so the
 * collections need no locking of their own. The record kinds and their fields are described at the
 * top of seed.txt.
 */
public final class Store {

	static final long DAY = 24L * 60 * 60 * 1000;
	static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");
	/** Radius of "near me" (islocale companies, neighbour users), in km. */
	static final double LOCAL_KM = 20;

	private static Store current;

	/** The moment the seed was loaded; relative seed dates count from it. */
	public final long loadedAt = System.currentTimeMillis();
	/** Makes the registration keys; seeded, so the same requests give the same keys. */
	final Random random = new Random(7);

	public final Map<Integer, User> users = new TreeMap<Integer, User>();
	public final Map<Integer, Admin> admins = new TreeMap<Integer, Admin>();
	public final Map<Integer, Company> companies = new TreeMap<Integer, Company>();
	public final Map<Integer, Coupon> coupons = new TreeMap<Integer, Coupon>();
	public final Map<Integer, Stamp> stamps = new TreeMap<Integer, Stamp>();
	public final Map<Integer, Review> reviews = new TreeMap<Integer, Review>();
	public final Map<Integer, ReviewReply> replies = new TreeMap<Integer, ReviewReply>();
	public final Map<Integer, Giveaway> giveaways = new TreeMap<Integer, Giveaway>();
	public final Map<Integer, Exchange> exchanges = new TreeMap<Integer, Exchange>();
	public final Map<Integer, Auction> auctions = new TreeMap<Integer, Auction>();
	public final Map<Integer, AuctionReview> auctionReviews = new TreeMap<Integer, AuctionReview>();
	public final Map<Integer, Banner> banners = new TreeMap<Integer, Banner>();
	public final Map<Integer, Pin> pins = new TreeMap<Integer, Pin>();
	public final Map<Integer, Notice> notices = new TreeMap<Integer, Notice>();
	public final Map<Integer, SearchWord> searchWords = new TreeMap<Integer, SearchWord>();
	public final Map<Integer, Message> messages = new TreeMap<Integer, Message>();
	public final Map<Integer, Kakaok> kakaoks = new TreeMap<Integer, Kakaok>();
	public final Map<Integer, Invite> invites = new TreeMap<Integer, Invite>();
	public final Map<String, WeiboAccount> weibo = new TreeMap<String, WeiboAccount>();
	public final Map<Integer, AuthKey> authKeys = new TreeMap<Integer, AuthKey>();
	public final Map<String, Page> pages = new TreeMap<String, Page>();
	/** Uploaded files by their fn path. */
	public final Map<String, byte[]> uploads = new TreeMap<String, byte[]>();
	/** Every image path the data holds (uploads included); /img serves these and their "_" thumbnails. */
	public final Set<String> images = new LinkedHashSet<String>();

	//================================================
	// Records
	//================================================
	public static final class User {
		public int uno;
		public String loginid = "", password = "", nickname = "", memo = "", photo = "", area = "";
		public String phonePre = "", phone = "";
		public int sex;
		public double lat, lon;
		/** Who may send messages: 0 everyone, 1 only users this user follows, 2 nobody. */
		public int msgset;
		/** Stamps checked at shops (stampcount, giveaways, auctions). */
		public int stamps;
		/** Kakaok: stamps to give to friends (stamp_trans); the profile's stampcnt. */
		public int kakaok;
		public final Set<Integer> follows = new LinkedHashSet<Integer>();
		/** Members whose messages this user refuses (msg_block). */
		public final Set<Integer> blocks = new LinkedHashSet<Integer>();
		public final Set<Integer> favours = new LinkedHashSet<Integer>();
		/** Phone numbers of the user's contacts, as check_phone received them. */
		public final Set<String> contacts = new LinkedHashSet<String>();
		public String phoneid = "", pushid = "", device = "";
		/** Delivery details of the user's last giveaway request. */
		public String dlvName = "", dlvPhone = "", dlvAddr1 = "", dlvAddr2 = "";
	}

	public static final class Admin {
		public int ano;
		public String loginid = "", password = "", name = "";
		/** QR codes uploaded from the admin screen. */
		public final List<String> qrcodes = new ArrayList<String>();
	}

	public static final class Photo {
		public final String path, name;

		Photo(String path, String name) {
			this.path = path;
			this.name = name;
		}
	}

	public static final class Company {
		public int no, type, saletype, sponspin, visits;
		public String name = "", area = "", addr1 = "", addr2 = "", phone = "", intro = "", other = "", thumb = "";
		public String typicalmenu = "", worktime = "", resttime = "", position = "", parking = "", seat = "";
		public String notice = "", facility = "";
		public double lat, lon;
		public final List<Photo> photos = new ArrayList<Photo>();
		/** Menu entries: { name, price }. */
		public final List<String[]> menus = new ArrayList<String[]>();
		/** Users who pressed "good". */
		public final Set<Integer> goods = new LinkedHashSet<Integer>();

		public String address() {
			return addr2.isEmpty() ? addr1 : addr1 + " " + addr2;
		}
	}

	public static final class Coupon {
		public int no, company, downloads, uses, addstamp;
		public String content = "", caution = "", qrcode = "", serial = "", thumb = "";
		public long regdate, usetime;
	}

	public static final class Stamp {
		public int no, company, count, downloads, checks;
		public String content = "", caution = "", qrcode = "";
	}

	public static final class Review {
		public int no, uno, type, company, star = -1, visits;
		public String content = "", img = "", price = "", phonetype = "";
		public long regdate;
		public final Set<Integer> goods = new LinkedHashSet<Integer>();
	}

	public static final class ReviewReply {
		public int no, review, uno, imot;
		public String content = "";
		public long regdate;
	}

	public static final class Giveaway {
		public int no, reqstamp, condition, mode, company;
		public String name = "", img = "", realprice = "", qrcode = "", detail = "";
		public long start, end;
		public final List<Photo> photos = new ArrayList<Photo>();
	}

	public static final class Exchange {
		public int no, giveaway, uno, stamps;
		/** "delivery" or "store". */
		public String kind = "", name = "", phone = "", addrMain = "", addrSub = "", qrcode = "";
		public long date;
	}

	public static final class Bid {
		public int uno, price;
		public long date;
		/** The contact a bid from the app gives (auction_chamyo). */
		public String phone = "", qqno = "";
	}

	public static final class Auction {
		public int no, priceLow, priceHigh, unit, items, reqstamp, condition;
		public String name = "", img = "", realprice = "", detail = "", transport = "", other = "";
		public long start, end;
		public final List<Photo> photos = new ArrayList<Photo>();
		public final List<Bid> bids = new ArrayList<Bid>();
	}

	public static final class AuctionReview {
		public int no, auction, uno;
		public String content = "", price = "", phonetype = "";
		public long regdate;
	}

	public static final class Banner {
		public int no, type, catenum;
		/** bn (home, large), tbn (home, theme), gbn (home, genre), gbn2 (genre, level 2). */
		public String kind = "", img = "", simg = "", url = "", title = "", topimg = "";
		public final List<Integer> coupons = new ArrayList<Integer>();
	}

	public static final class Pin {
		public int no, company, type;
		public String url = "", img = "", simg = "";
	}

	public static final class Notice {
		public int no;
		public String title = "", url = "";
	}

	public static final class SearchWord {
		public int no, cate, count;
		public String word = "";
	}

	public static final class Message {
		public int no, from, to;
		public boolean read;
		public String content = "";
		public long date;
	}

	public static final class Kakaok {
		public int no, from, to, cnt;
		public long date;
	}

	public static final class Invite {
		public int no, uno;
		public String phone = "";
		public long date;
	}

	public static final class WeiboAccount {
		public String uid = "", token = "";
		public final List<String> friends = new ArrayList<String>();
	}

	public static final class AuthKey {
		public int no;
		public String phonePre = "", phone = "", code = "", rand = "";
		public boolean verified;
	}

	public static final class Page {
		public String name = "", title = "";
		public final List<String> body = new ArrayList<String>();
	}

	//================================================
	// Loading
	//================================================
	/** The current data, loaded on first use. */
	public static synchronized Store get() {
		if (current == null)
			current = load();
		return current;
	}

	/** Drops the data and loads the seed again. */
	public static synchronized void reset() {
		current = load();
	}

	/** One record of seed.txt: "kind id" and its "field value" lines. */
	private static final class Rec {
		String kind, id;
		final List<String[]> fields = new ArrayList<String[]>();

		String get(String name) {
			for (String[] f : fields)
				if (f[0].equals(name))
					return f[1];
			return "";
		}

		int getInt(String name) {
			String v = get(name);
			return v.isEmpty() ? 0 : Integer.parseInt(v);
		}

		List<String> all(String name) {
			List<String> out = new ArrayList<String>();
			for (String[] f : fields)
				if (f[0].equals(name))
					out.add(f[1]);
			return out;
		}

		List<Integer> ints(String name) {
			List<Integer> out = new ArrayList<Integer>();
			for (String line : all(name))
				for (String v : line.trim().split("\\s+"))
					if (!v.isEmpty())
						out.add(Integer.parseInt(v));
			return out;
		}
	}

	private static Store load() {
		Store s = new Store();
		InputStream in = Store.class.getResourceAsStream("/stubserver/seed.txt");
		if (in == null)
			throw new IllegalStateException("/stubserver/seed.txt is not on the class path");
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			Rec rec = null;
			int lineNo = 0;
			for (String line; (line = r.readLine()) != null;) {
				lineNo++;
				if (line.trim().isEmpty() || line.trim().startsWith("#"))
					continue;
				if (!Character.isWhitespace(line.charAt(0))) {
					if (rec != null)
						s.add(rec);
					String[] head = line.trim().split("\\s+", 2);
					rec = new Rec();
					rec.kind = head[0];
					rec.id = head.length > 1 ? head[1].trim() : "";
				} else {
					if (rec == null)
						throw new IllegalStateException("seed.txt:" + lineNo + ": a field outside a record");
					String[] f = line.trim().split("\\s+", 2);
					rec.fields.add(new String[] { f[0], f.length > 1 ? f[1].trim() : "" });
				}
			}
			if (rec != null)
				s.add(rec);
		} catch (IOException e) {
			throw new IllegalStateException("seed.txt cannot be read", e);
		}
		return s;
	}

	private void add(Rec r) {
		switch (r.kind) {
		case "user": {
			User u = new User();
			u.uno = Integer.parseInt(r.id);
			u.loginid = r.get("loginid");
			u.password = r.get("password");
			u.nickname = r.get("nickname");
			u.sex = r.getInt("sex");
			u.memo = r.get("memo");
			u.photo = image(r.get("photo"));
			u.area = r.get("area");
			String[] phone = r.get("phone").split("\\s+", 2);
			u.phonePre = phone[0];
			u.phone = phone.length > 1 ? phone[1] : "";
			double[] pos = position(r.get("position"));
			u.lat = pos[0];
			u.lon = pos[1];
			u.msgset = r.getInt("msgset");
			u.stamps = r.getInt("stamps");
			u.kakaok = r.getInt("kakaok");
			u.follows.addAll(r.ints("follows"));
			u.favours.addAll(r.ints("favours"));
			users.put(u.uno, u);
			break;
		}
		case "admin": {
			Admin a = new Admin();
			a.ano = Integer.parseInt(r.id);
			a.loginid = r.get("loginid");
			a.password = r.get("password");
			a.name = r.get("name");
			admins.put(a.ano, a);
			break;
		}
		case "company": {
			Company c = new Company();
			c.no = Integer.parseInt(r.id);
			c.name = r.get("name");
			c.type = r.getInt("type");
			c.area = r.get("area");
			c.addr1 = r.get("addr1");
			c.addr2 = r.get("addr2");
			c.phone = r.get("phone");
			double[] pos = position(r.get("latlon"));
			c.lat = pos[0];
			c.lon = pos[1];
			c.intro = r.get("intro");
			c.other = r.get("other");
			c.typicalmenu = r.get("typicalmenu");
			c.worktime = r.get("worktime");
			c.resttime = r.get("resttime");
			c.position = r.get("position");
			c.parking = r.get("parking");
			c.seat = r.get("seat");
			c.notice = r.get("notice");
			c.facility = r.get("facility");
			c.thumb = image(r.get("thumb"));
			c.photos.addAll(photos(r));
			for (String m : r.all("menu")) {
				int sp = m.lastIndexOf(' ');
				c.menus.add(new String[] { m.substring(0, sp).trim(), m.substring(sp + 1) });
			}
			c.saletype = r.getInt("saletype");
			c.sponspin = r.getInt("sponspin");
			c.goods.addAll(r.ints("goods"));
			c.visits = r.getInt("visits");
			companies.put(c.no, c);
			break;
		}
		case "coupon": {
			Coupon c = new Coupon();
			c.no = Integer.parseInt(r.id);
			c.company = r.getInt("company");
			c.content = r.get("content");
			c.caution = r.get("caution");
			c.qrcode = r.get("qrcode");
			c.serial = r.get("serial");
			c.thumb = image(r.get("thumb"));
			c.regdate = date(r.get("regdate"));
			c.usetime = date(r.get("usetime"));
			c.downloads = r.getInt("downloads");
			c.uses = r.getInt("uses");
			c.addstamp = r.getInt("addstamp");
			coupons.put(c.no, c);
			break;
		}
		case "stamp": {
			Stamp st = new Stamp();
			st.no = Integer.parseInt(r.id);
			st.company = r.getInt("company");
			st.content = r.get("content");
			st.count = r.getInt("count");
			st.caution = r.get("caution");
			st.qrcode = r.get("qrcode");
			st.downloads = r.getInt("downloads");
			st.checks = r.getInt("checks");
			stamps.put(st.no, st);
			break;
		}
		case "review": {
			Review v = new Review();
			v.no = Integer.parseInt(r.id);
			v.uno = r.getInt("uno");
			v.type = r.getInt("type");
			v.company = r.getInt("company");
			v.content = r.get("content");
			v.img = image(r.get("img"));
			v.star = r.get("star").isEmpty() ? -1 : r.getInt("star");
			v.price = r.get("price");
			v.phonetype = r.get("phonetype");
			v.regdate = date(r.get("regdate"));
			v.visits = r.getInt("visits");
			v.goods.addAll(r.ints("goods"));
			reviews.put(v.no, v);
			break;
		}
		case "reply": {
			ReviewReply p = new ReviewReply();
			p.no = Integer.parseInt(r.id);
			p.review = r.getInt("review");
			p.uno = r.getInt("uno");
			p.imot = r.getInt("imot");
			p.regdate = date(r.get("regdate"));
			p.content = r.get("content");
			replies.put(p.no, p);
			break;
		}
		case "giveaway": {
			Giveaway g = new Giveaway();
			g.no = Integer.parseInt(r.id);
			g.name = r.get("name");
			g.img = image(r.get("img"));
			g.realprice = r.get("realprice");
			g.reqstamp = r.getInt("reqstamp");
			g.condition = r.getInt("condition");
			g.start = date(r.get("start"));
			g.end = date(r.get("end"));
			g.mode = r.getInt("mode");
			g.company = r.getInt("company");
			g.qrcode = r.get("qrcode");
			g.detail = r.get("detail");
			g.photos.addAll(photos(r));
			giveaways.put(g.no, g);
			break;
		}
		case "auction": {
			Auction a = new Auction();
			a.no = Integer.parseInt(r.id);
			a.name = r.get("name");
			a.img = image(r.get("img"));
			a.realprice = r.get("realprice");
			List<Integer> range = r.ints("pricerange");
			a.priceLow = range.get(0);
			a.priceHigh = range.get(1);
			a.unit = r.getInt("unit");
			a.items = r.getInt("items");
			a.reqstamp = r.getInt("reqstamp");
			a.condition = r.getInt("condition");
			a.start = date(r.get("start"));
			a.end = date(r.get("end"));
			a.detail = r.get("detail");
			a.transport = r.get("transport");
			a.other = r.get("other");
			a.photos.addAll(photos(r));
			for (String line : r.all("bid")) {
				String[] f = line.trim().split("\\s+", 3);
				Bid b = new Bid();
				b.uno = Integer.parseInt(f[0]);
				b.price = Integer.parseInt(f[1]);
				b.date = f.length > 2 ? date(f[2]) : a.start;
				a.bids.add(b);
			}
			auctions.put(a.no, a);
			break;
		}
		case "areview": {
			AuctionReview v = new AuctionReview();
			v.no = Integer.parseInt(r.id);
			v.auction = r.getInt("auction");
			v.uno = r.getInt("uno");
			v.content = r.get("content");
			v.price = r.get("price");
			v.phonetype = r.get("phonetype");
			v.regdate = date(r.get("regdate"));
			auctionReviews.put(v.no, v);
			break;
		}
		case "banner": {
			Banner b = new Banner();
			b.no = Integer.parseInt(r.id);
			b.kind = r.get("kind");
			b.img = image(r.get("img"));
			b.simg = image(r.get("simg"));
			b.type = r.getInt("type");
			b.url = r.get("url");
			b.catenum = r.getInt("catenum");
			b.title = r.get("title");
			b.topimg = image(r.get("topimg"));
			b.coupons.addAll(r.ints("coupons"));
			banners.put(b.no, b);
			break;
		}
		case "pin": {
			Pin p = new Pin();
			p.no = Integer.parseInt(r.id);
			p.company = r.getInt("company");
			p.type = r.getInt("type");
			p.url = r.get("url");
			p.img = image(r.get("img"));
			p.simg = image(r.get("simg"));
			pins.put(p.no, p);
			break;
		}
		case "notice": {
			Notice n = new Notice();
			n.no = Integer.parseInt(r.id);
			n.title = r.get("title");
			n.url = r.get("url");
			notices.put(n.no, n);
			break;
		}
		case "search": {
			SearchWord w = new SearchWord();
			w.no = Integer.parseInt(r.id);
			w.word = r.get("word");
			w.cate = r.getInt("cate");
			w.count = r.getInt("count");
			searchWords.put(w.no, w);
			break;
		}
		case "message": {
			Message m = new Message();
			m.no = Integer.parseInt(r.id);
			m.from = r.getInt("from");
			m.to = r.getInt("to");
			m.date = date(r.get("date"));
			m.read = r.getInt("read") != 0;
			m.content = r.get("content");
			messages.put(m.no, m);
			break;
		}
		case "kakaok": {
			Kakaok k = new Kakaok();
			k.no = Integer.parseInt(r.id);
			k.from = r.getInt("from");
			k.to = r.getInt("to");
			k.cnt = r.getInt("cnt");
			k.date = date(r.get("date"));
			kakaoks.put(k.no, k);
			break;
		}
		case "weibo": {
			WeiboAccount w = new WeiboAccount();
			w.uid = r.id;
			w.token = r.get("token");
			w.friends.addAll(r.all("friend"));
			weibo.put(w.uid, w);
			break;
		}
		case "authkey": {
			AuthKey k = new AuthKey();
			k.no = Integer.parseInt(r.id);
			String[] phone = r.get("phone").split("\\s+", 2);
			k.phonePre = phone[0];
			k.phone = phone.length > 1 ? phone[1] : "";
			k.code = r.get("code");
			k.rand = r.get("rand");
			authKeys.put(k.no, k);
			break;
		}
		case "page": {
			Page p = new Page();
			p.name = r.id;
			p.title = r.get("title");
			p.body.addAll(r.all("body"));
			pages.put(p.name, p);
			break;
		}
		default:
			throw new IllegalStateException("seed.txt: unknown record kind " + r.kind);
		}
	}

	private List<Photo> photos(Rec r) {
		List<Photo> out = new ArrayList<Photo>();
		for (String line : r.all("photo")) {
			String[] f = line.split("\\s+", 2);
			out.add(new Photo(image(f[0]), f.length > 1 ? f[1] : ""));
		}
		return out;
	}

	/** Notes an image path as held; "" stays "". */
	String image(String path) {
		if (!path.isEmpty())
			images.add(path);
		return path;
	}

	private static double[] position(String text) {
		if (text.isEmpty())
			return new double[] { 0, 0 };
		String[] f = text.trim().split("\\s+");
		return new double[] { Double.parseDouble(f[0]), Double.parseDouble(f[1]) };
	}

	/** "+N" / "-N" days from now, "yyyy-MM-dd HH:mm" or "yyyy-MM-dd" (Beijing time); "" is 0. */
	private long date(String text) {
		text = text.trim();
		if (text.isEmpty())
			return 0;
		if (text.startsWith("+") || text.startsWith("-"))
			return loadedAt + (long)(Double.parseDouble(text) * DAY);
		try {
			return format(text.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(text).getTime();
		} catch (ParseException e) {
			throw new IllegalStateException("seed.txt: bad date " + text, e);
		}
	}

	private static SimpleDateFormat format(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
		f.setTimeZone(ZONE);
		return f;
	}

	//================================================
	// Helpers for the handlers
	//================================================
	public long now() {
		return System.currentTimeMillis();
	}

	/** "yyyy-MM-dd HH:mm", Beijing time. */
	public static String dateText(long ms) {
		return format("yyyy-MM-dd HH:mm").format(ms);
	}

	/** "yyyy-MM-dd", Beijing time. */
	public static String dayText(long ms) {
		return format("yyyy-MM-dd").format(ms);
	}

	/** Whole days left until end, counting a started day; 0 once ended. */
	public int daysLeft(long end) {
		long left = end - now();
		return left <= 0 ? 0 : (int)((left + DAY - 1) / DAY);
	}

	/** The next free number of a table. */
	public static int nextNo(Map<Integer, ?> table) {
		int max = 0;
		for (int no : table.keySet())
			max = Math.max(max, no);
		return max + 1;
	}

	/** Great-circle distance in km. */
	public static double km(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371.0;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** A distance as the lists show it: km with one decimal, e.g. 1.3. */
	public static String kmText(double km) {
		return String.format(Locale.ROOT, "%.1f", km);
	}

	/**
	 * Whether an area "province city county" lies in the province sheng. The app sends either the
	 * two-character prefix that LogoActivity keeps (e.g. 北京) or a name from its area list.
	 */
	public static boolean inProvince(String area, String sheng) {
		return sameName(area.trim().split("\\s+")[0], sheng);
	}

	/** Whether an area "province city county" lies in the city shi (北京 and 北京市 alike). */
	public static boolean inCity(String area, String shi) {
		String[] f = area.trim().split("\\s+");
		return f.length > 1 && sameName(f[1], shi);
	}

	private static boolean sameName(String name, String given) {
		given = given.trim();
		return !given.isEmpty() && (name.startsWith(given) || given.startsWith(name));
	}

	/** The county of an area "province city county". */
	public static String county(String area) {
		String[] f = area.trim().split("\\s+");
		return f[f.length - 1];
	}

	/** Digits only, without the trunk 0, as getSplitTelphone leaves a number. */
	public static String digits(String phone) {
		String d = phone.replaceAll("[^0-9]", "");
		return d.startsWith("0") ? d.substring(1) : d;
	}

	public User userByPhone(String phone) {
		String d = digits(phone);
		if (d.isEmpty())
			return null;
		for (User u : users.values())
			if (digits(u.phone).equals(d))
				return u;
		return null;
	}

	public int fans(int uno) {
		int n = 0;
		for (User u : users.values())
			if (u.follows.contains(uno))
				n++;
		return n;
	}

	public List<Review> reviewsOf(int company) {
		List<Review> out = new ArrayList<Review>();
		for (Review v : reviews.values())
			if (v.company == company && company > 0)
				out.add(v);
		return out;
	}

	public int replyCount(int review) {
		int n = 0;
		for (ReviewReply p : replies.values())
			if (p.review == review)
				n++;
		return n;
	}

	/** Rounded average of the company's review stars, 0 with none. */
	public int star(int company) {
		int sum = 0, n = 0;
		for (Review v : reviewsOf(company)) {
			if (v.star >= 0) {
				sum += v.star;
				n++;
			}
		}
		return n == 0 ? 0 : Math.round((float)sum / n);
	}

	/** Rounded average of the prices per person the reviews name, "" with none. */
	public String avgPrice(int company) {
		long sum = 0;
		int n = 0;
		for (Review v : reviewsOf(company)) {
			try {
				long p = Long.parseLong(v.price.trim());
				if (p > 0) {
					sum += p;
					n++;
				}
			} catch (NumberFormatException e) {
				// a review without a price
			}
		}
		return n == 0 ? "" : Long.toString(Math.round((double)sum / n));
	}

	/** Text of the company's newest review, "" with none. */
	public String latestReview(int company) {
		Review latest = null;
		for (Review v : reviewsOf(company))
			if (latest == null || v.regdate > latest.regdate)
				latest = v;
		return latest == null ? "" : latest.content;
	}

	/** The company's coupons still in use. */
	public List<Coupon> validCoupons(int company) {
		List<Coupon> out = new ArrayList<Coupon>();
		for (Coupon c : coupons.values())
			if (c.company == company && c.usetime > now())
				out.add(c);
		return out;
	}

	public List<Stamp> stampsOf(int company) {
		List<Stamp> out = new ArrayList<Stamp>();
		for (Stamp st : stamps.values())
			if (st.company == company)
				out.add(st);
		return out;
	}

	/** Stamp downloads of the company. */
	public int stampDownloads(int company) {
		int n = 0;
		for (Stamp st : stampsOf(company))
			n += st.downloads;
		return n;
	}

	/** Hot: a coupon downloaded 20 times or more, a company whose stamps were downloaded 20 times or more. */
	static final int HOT = 20;

	/** Sorts by a key, keeping the order of equal ones. */
	static <T> List<T> sorted(List<T> list, Comparator<T> order) {
		List<T> out = new ArrayList<T>(list);
		out.sort(order);
		return out;
	}

	/** Page pgindex (0-based) of size cpcnt; a cpcnt of 0 or less gives everything. */
	static <T> List<T> page(List<T> list, int cpcnt, int pgindex) {
		if (cpcnt <= 0)
			return list;
		int from = Math.max(0, pgindex) * cpcnt;
		if (from >= list.size())
			return new ArrayList<T>();
		return list.subList(from, Math.min(list.size(), from + cpcnt));
	}
}
