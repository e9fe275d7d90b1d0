// Stand-in for the app's backend server, which can't be had here: the actions of the registration
// and admin screens (RegInfoActivity, AdminActivity). Login, auth keys and member_modify are in
// AccountApi.
package stubserver;

import java.util.Map;

import stubserver.StubServer.Handler;
import stubserver.Store.Admin;
import stubserver.Store.AuthKey;
import stubserver.Store.User;

final class AccountScreensApi {
	private AccountScreensApi() {
	}

	static void register(Map<String, Handler> routes, Map<String, Handler> mT) {
		mT.put("check_id", AccountScreensApi::checkId);
		mT.put("register", AccountScreensApi::registerMember);
		mT.put("qrcode_upload", AccountScreensApi::qrcodeUpload);
	}

	private static boolean idTaken(Store s, String loginid) {
		for (User u : s.users.values())
			if (u.loginid.equalsIgnoreCase(loginid))
				return true;
		return false;
	}

	/** loginid -> TRUE when no member has it yet, FALSE otherwise. */
	static Reply checkId(Request req) {
		String id = req.get("loginid").trim();
		return Reply.text(!id.isEmpty() && !idTaken(Store.get(), id) ? "TRUE" : "FALSE");
	}

	/**
	 * loginid, password, name, sex, addr, phone, phonePre: a new member for a phone that passed
	 * check_authkey -> the new uno; EXIST for a login id in use; FAIL for a phone not checked or
	 * already a member's, or an empty id or password.
	 */
	static Reply registerMember(Request req) {
		Store s = Store.get();
		String id = req.get("loginid").trim();
		String pw = req.get("password");
		String phone = Store.digits(req.get("phone"));
		if (id.isEmpty() || pw.isEmpty())
			return Reply.text("FAIL");
		if (idTaken(s, id))
			return Reply.text("EXIST");
		AuthKey key = null;
		for (AuthKey k : s.authKeys.values())
			if (Store.digits(k.phonePre).equals(Store.digits(req.get("phonePre"))) && Store.digits(k.phone).equals(phone))
				key = k;
		if (key == null || !key.verified || s.userByPhone(phone) != null)
			return Reply.text("FAIL");
		User u = new User();
		u.uno = Store.nextNo(s.users);
		u.loginid = id;
		u.password = pw;
		u.nickname = req.get("name").trim();
		u.sex = req.getInt("sex", 1) == 0 ? 0 : 1;
		u.area = req.get("addr").trim().replaceAll("\\s+", " ");
		u.phonePre = key.phonePre;
		u.phone = phone;
		s.users.put(u.uno, u);
		return Reply.text(Integer.toString(u.uno));
	}

	/** ano, qrcode: a code the admin scanned, kept on the admin -> SUCCESS; FAIL for no admin or code. */
	static Reply qrcodeUpload(Request req) {
		Admin a = Store.get().admins.get(req.getInt("ano", 0));
		String code = req.get("qrcode").trim();
		if (a == null || code.isEmpty())
			return Reply.text("FAIL");
		a.qrcodes.add(code);
		return Reply.text("SUCCESS");
	}
}
