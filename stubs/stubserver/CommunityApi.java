// Stand-in for the app's backend server, which can't be had here: reviews, questions and chats of the
// community.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Handler;
import stubserver.Store.Company;
import stubserver.Store.Review;
import stubserver.Store.User;

final class CommunityApi {
	private CommunityApi() {
	}

	static void register(Map<String, Handler> routes, Map<String, Handler> mT) {
		routes.put("/reviewlist", CommunityApi::reviewlist);
		routes.put("/reviewdetail", CommunityApi::reviewdetail);
		mT.put("comm_write", CommunityApi::commWrite);
	}

	/** The list title of a review: its first 30 characters. */
	static String title(String content) {
		return content.length() <= 30 ? content : content.substring(0, 30) + "…";
	}

	/**
	 * cpcnt, pgindex, and rno (a company's reviews and questions) or uno [+ type] (a member's posts of
	 * that type) or neither (all posts); isimg=true keeps those with a picture. ord=1 orders by goods,
	 * then visits, otherwise newest first. Items: comidx, comtitle, regdate, type (0 review, 1 question,
	 * 2 chat), goodcnt, visitcnt, memocnt (replies), uname, uimgpath (the author's photo), cimgpath (the
	 * post's picture), cname, ctype (the company's).
	 */
	static Reply reviewlist(Request req) {
		Store s = Store.get();
		int rno = req.getInt("rno", 0);
		int uno = req.getInt("uno", 0);
		List<Review> list = new ArrayList<Review>();
		for (Review v : s.reviews.values()) {
			if (req.has("rno") && v.company != rno)
				continue;
			if (!req.has("rno") && uno > 0 && v.uno != uno)
				continue;
			if (!req.has("rno") && uno > 0 && req.has("type") && v.type != req.getInt("type", -1))
				continue;
			if (req.isTrue("isimg") && v.img.isEmpty())
				continue;
			list.add(v);
		}
		Comparator<Review> newest = Comparator.comparingLong((Review v) -> -v.regdate).thenComparingInt(v -> -v.no);
		if (req.getInt("ord", 0) == 1)
			list = Store.sorted(list, Comparator.comparingInt((Review v) -> -v.goods.size())
					.thenComparingInt(v -> -v.visits).thenComparing(newest));
		else
			list = Store.sorted(list, newest);

		Xml x = new Xml("reviewlist");
		for (Review v : Store.page(list, req.getInt("cpcnt", 0), req.getInt("pgindex", 0))) {
			User u = s.users.get(v.uno);
			Company c = s.companies.get(v.company);
			x.open("item").leaf("comidx", v.no).leaf("comtitle", title(v.content)).leaf("regdate", Store.dateText(v.regdate))
					.leaf("type", v.type).leaf("goodcnt", v.goods.size()).leaf("visitcnt", v.visits)
					.leaf("memocnt", s.replyCount(v.no));
			if (u != null)
				x.leaf("uname", u.nickname).leaf("uimgpath", u.photo);
			x.leaf("cimgpath", v.img);
			if (c != null)
				x.leaf("cname", c.name).leaf("ctype", c.type);
			x.close();
		}
		return Reply.xml(x);
	}

	/**
	 * idx -> itemlist with the post (comidx, regdate, type, imgpath, content, goodcnt, visitcnt, memocnt,
	 * avgconprice, star), its author (uno, uname, uimgpath, umemo) and company (cno, cname, caddress,
	 * ctype), then its replies (CommunityScreensApi.replies). Counts a visit.
	 */
	static Reply reviewdetail(Request req) {
		Store s = Store.get();
		Xml x = new Xml("review");
		Review v = s.reviews.get(req.getInt("idx", 0));
		if (v == null)
			return Reply.xml(x);
		v.visits++;
		x.open("itemlist").leaf("comidx", v.no).leaf("regdate", Store.dateText(v.regdate)).leaf("type", v.type)
				.leaf("imgpath", v.img).leaf("content", v.content).leaf("goodcnt", v.goods.size())
				.leaf("visitcnt", v.visits).leaf("memocnt", s.replyCount(v.no)).leaf("avgconprice", v.price);
		if (v.star >= 0)
			x.leaf("star", v.star);
		User u = s.users.get(v.uno);
		x.leaf("uno", v.uno);
		if (u != null)
			x.leaf("uname", u.nickname).leaf("uimgpath", u.photo).leaf("umemo", u.memo);
		Company c = s.companies.get(v.company);
		if (c != null)
			x.leaf("cno", c.no).leaf("cname", c.name).leaf("caddress", c.address()).leaf("ctype", c.type);
		CommunityScreensApi.replies(s, v, x);
		x.close();
		return Reply.xml(x);
	}

	/**
	 * idx (0 new, else the post to change, which must be uno's), type (0 review, 1 question, 2 chat),
	 * rno (the company; needed for reviews and questions), cont, phonetype, avgconprice, imgpath (the
	 * picture, when there is one), star (-1..5; reviews need one), uno. SUCCESS, else FAIL.
	 */
	static Reply commWrite(Request req) {
		Store s = Store.get();
		User u = s.users.get(req.getInt("uno", 0));
		String cont = req.get("cont").trim();
		int type = req.getInt("type", -1);
		int rno = req.getInt("rno", 0);
		int star = req.getInt("star", -1);
		if (u == null || cont.isEmpty() || type < 0 || type > 2 || star < -1 || star > 5)
			return Reply.text("FAIL");
		if (type < 2 && !s.companies.containsKey(rno))
			return Reply.text("FAIL");
		if (type == 0 && star < 0)
			return Reply.text("FAIL");
		Review v;
		int idx = req.getInt("idx", 0);
		if (idx > 0) {
			v = s.reviews.get(idx);
			if (v == null || v.uno != u.uno)
				return Reply.text("FAIL");
		} else {
			v = new Review();
			v.no = Store.nextNo(s.reviews);
			v.uno = u.uno;
			v.regdate = s.now();
			s.reviews.put(v.no, v);
		}
		v.type = type;
		v.company = s.companies.containsKey(rno) ? rno : 0;
		v.content = cont;
		v.phonetype = req.get("phonetype").trim();
		String price = req.get("avgconprice").trim();
		v.price = price.equals("0") ? "" : price;
		v.img = req.get("imgpath").trim();
		v.star = star;
		return Reply.text("SUCCESS");
	}
}
