// Stand-in for the app's backend server, which can't be had here: login, registration keys, the
// member's profile and settings.
package stubserver;

import java.util.Map;

import stubserver.StubServer.Handler;
import stubserver.Store.Admin;
import stubserver.Store.AuthKey;
import stubserver.Store.Review;
import stubserver.Store.Message;
import stubserver.Store.User;

final class AccountApi {
	private AccountApi() {
	}

	static void register(Map<String, Handler> routes, Map<String, Handler> mT) {
		mT.put("login", AccountApi::login);
		mT.put("phoneid", AccountApi::phoneid);
		mT.put("register_authkey", AccountApi::registerAuthkey);
		mT.put("check_authkey", AccountApi::checkAuthkey);
		mT.put("setting_message", AccountApi::settingMessage);
		mT.put("member_modify", AccountApi::memberModify);
		mT.put("myposition", AccountApi::myposition);
		routes.put("/myprofile", AccountApi::myprofile);
	}

	/** loginid, password [, type=admin] -> the uno (the ano for type=admin), 0 when they don't match. */
	static Reply login(Request req) {
		Store s = Store.get();
		String id = req.get("loginid");
		String pw = req.get("password");
		if (id.isEmpty())
			return Reply.text("0");
		if ("admin".equals(req.get("type"))) {
			for (Admin a : s.admins.values())
				if (a.loginid.equals(id) && a.password.equals(pw))
					return Reply.text(Integer.toString(a.ano));
			return Reply.text("0");
		}
		for (User u : s.users.values())
			if (u.loginid.equals(id) && u.password.equals(pw))
				return Reply.text(Integer.toString(u.uno));
		return Reply.text("0");
	}

	/** uno, phoneid, type (device kind), pushid: kept on the member. */
	static Reply phoneid(Request req) {
		User u = Store.get().users.get(req.getInt("uno", 0));
		if (u == null)
			return Reply.text("FAIL");
		u.phoneid = req.get("phoneid");
		u.device = req.get("type");
		u.pushid = req.get("pushid");
		return Reply.text("SUCCESS");
	}

	private static AuthKey authKey(String phonePre, String phone) {
		for (AuthKey k : Store.get().authKeys.values())
			if (Store.digits(k.phonePre).equals(Store.digits(phonePre)) && Store.digits(k.phone).equals(phone))
				return k;
		return null;
	}

	/**
	 * phone, phonePre -> SUCCESS:<rand>; the code itself would go out by SMS (kept in Store.authKeys).
	 * A number already registered, or none, gets a message that the app shows as it is.
	 */
	static Reply registerAuthkey(Request req) {
		Store s = Store.get();
		String phone = Store.digits(req.get("phone"));
		String pre = req.get("phonePre").trim();
		if (phone.isEmpty() || pre.isEmpty())
			return Reply.text("手机号码不正确");
		if (s.userByPhone(phone) != null)
			return Reply.text("该手机号码已注册");
		AuthKey k = authKey(pre, phone);
		if (k == null) {
			k = new AuthKey();
			k.no = Store.nextNo(s.authKeys);
			k.phonePre = pre;
			k.phone = phone;
			k.code = Integer.toString(1000 + s.random.nextInt(9000));
			k.rand = Integer.toHexString(0x10000000 + s.random.nextInt(0x70000000));
			s.authKeys.put(k.no, k);
		}
		return Reply.text("SUCCESS:" + k.rand);
	}

	/** phone, phonePre, authKey (the SMS code), rand (the key of SUCCESS:<rand>, or "") -> TRUE or FALSE. */
	static Reply checkAuthkey(Request req) {
		AuthKey k = authKey(req.get("phonePre").trim(), Store.digits(req.get("phone")));
		String rand = req.get("rand").trim();
		if (k == null || !k.code.equals(req.get("authKey").trim()) || (!rand.isEmpty() && !rand.equals(k.rand)))
			return Reply.text("FALSE");
		k.verified = true;
		return Reply.text("TRUE");
	}

	/** uno -> the setting 0, 1 or 2; uno, val -> SUCCESS after keeping val. */
	static Reply settingMessage(Request req) {
		User u = Store.get().users.get(req.getInt("uno", 0));
		if (u == null)
			return Reply.text("FAIL");
		if (!req.has("val"))
			return Reply.text(Integer.toString(u.msgset));
		int val = req.getInt("val", -1);
		if (val < 0 || val > 2)
			return Reply.text("FAIL");
		u.msgset = val;
		return Reply.text("SUCCESS");
	}

	/**
	 * uno and any of the profile's fields: imgpath, addr ("province city county"), name (nickname),
	 * memo, sex, phone. SUCCESS when the member exists and something was given.
	 */
	static Reply memberModify(Request req) {
		User u = Store.get().users.get(req.getInt("uno", 0));
		if (u == null)
			return Reply.text("FAIL");
		boolean changed = false;
		if (req.has("imgpath")) {
			u.photo = req.get("imgpath").trim();
			changed = true;
		}
		if (req.has("addr")) {
			u.area = req.get("addr").trim().replaceAll("\\s+", " ");
			changed = true;
		}
		if (!req.get("name").trim().isEmpty()) {
			u.nickname = req.get("name").trim();
			changed = true;
		}
		if (req.has("memo")) {
			u.memo = req.get("memo").trim();
			changed = true;
		}
		if (req.getInt("sex", -1) == 0 || req.getInt("sex", -1) == 1) {
			u.sex = req.getInt("sex", -1);
			changed = true;
		}
		if (!Store.digits(req.get("phone")).isEmpty()) {
			u.phone = Store.digits(req.get("phone"));
			changed = true;
		}
		return Reply.text(changed ? "SUCCESS" : "FAIL");
	}

	/** lat, lon (degrees), uno: the member's position (neighbours, distances). */
	static Reply myposition(Request req) {
		User u = Store.get().users.get(req.getInt("uno", 0));
		double lat = req.getDouble("lat");
		double lon = req.getDouble("lon");
		if (u == null || Double.isNaN(lat) || Double.isNaN(lon))
			return Reply.text("FAIL");
		u.lat = lat;
		u.lon = lon;
		return Reply.text("SUCCESS");
	}

	/**
	 * uno [, myuno] -> the member's profile: name (nickname), id (login id), memo, imgpath, addr,
	 * phone, sex, the counters, and isfriend (whether myuno follows uno) when myuno is given.
	 */
	static Reply myprofile(Request req) {
		Store s = Store.get();
		Xml x = new Xml("profile");
		User u = s.users.get(req.getInt("uno", 0));
		if (u == null)
			return Reply.xml(x);
		int all = 0, sug = 0, chat = 0, img = 0;
		for (Review v : s.reviews.values()) {
			if (v.uno != u.uno)
				continue;
			all++;
			if (v.type == 0)
				sug++;
			else if (v.type == 2)
				chat++;
			if (!v.img.isEmpty())
				img++;
		}
		int newmsg = 0;
		for (Message m : s.messages.values())
			if (m.to == u.uno && !m.read)
				newmsg++;
		x.leaf("name", u.nickname).leaf("id", u.loginid).leaf("memo", u.memo).leaf("imgpath", u.photo)
				.leaf("addr", u.area).leaf("phone", u.phone).leaf("sex", u.sex)
				.leaf("noticecnt", all).leaf("sugcnt", sug).leaf("chatcnt", chat).leaf("imgcnt", img)
				.leaf("favcnt", u.favours.size()).leaf("fritocnt", u.follows.size()).leaf("frifromcnt", s.fans(u.uno))
				.leaf("newmsgcnt", newmsg).leaf("stampcnt", u.kakaok);
		User me = s.users.get(req.getInt("myuno", 0));
		if (me != null)
			x.leaf("isfriend", me.follows.contains(u.uno) ? 1 : 0);
		return Reply.xml(x);
	}
}
