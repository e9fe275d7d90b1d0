/*
 * Drives the login, admin, logout and registration screens from the launcher start. It then checks
 * what the stub server's Store, GlobalState and the "brilalor.kakuYouHui" preferences hold.
 * loginScreen and registrationForm walk the intro screen's buttons up to a filled-in form, and
 * each test then clicks and asserts. Server answers arrive later than the click, so each step
 * waits with waitFor, waitToast or waitStarted before it reads a result. Checks that run before
 * any request, such as an empty phone number, read their toast right away.
 */
package brilalor.kakuYouHui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import brilalor.kakuYouHui.activity.AdminActivity;
import brilalor.kakuYouHui.activity.CertActivity;
import brilalor.kakuYouHui.activity.CommunityActivity;
import brilalor.kakuYouHui.activity.JoinActivity;
import brilalor.kakuYouHui.activity.LoginActivity;
import brilalor.kakuYouHui.activity.LoginFirstActivity;
import brilalor.kakuYouHui.activity.Logo1Activity;
import brilalor.kakuYouHui.activity.ProfileEditActivity;
import brilalor.kakuYouHui.activity.RegInfoActivity;
import brilalor.kakuYouHui.global.GlobalState;
import stubserver.Store;
import stubserver.Store.AuthKey;
import stubserver.Store.User;

public class AccountLoginTest extends AccountAppTest {

	/**
	 * Reads the same preferences file that savePushId writes; mode 0 is MODE_PRIVATE.
	 */
	private SharedPreferences prefs() {
		return context().getSharedPreferences("brilalor.kakuYouHui", 0);
	}

	/** From a start without a saved login to the login screen, with the id and password typed. */
	private LoginActivity loginScreen(String loginid, String password) {
		// A start with no saved login goes to Logo1Activity, whose login button opens the login
		// screen.
		Logo1Activity intro = next(launch(), Logo1Activity.class);
		click(intro, R.id.btnLogin);
		LoginActivity login = next(intro, LoginActivity.class);
		type(login, R.id.loginid, loginid);
		type(login, R.id.loginpassword, password);
		return login;
	}

	/**
	 * Matches the resource's text against the latest toast, and keeps checking until the server's
	 * answer has shown it.
	 */
	private void waitToast(int resId) {
		waitFor(() -> context().getString(resId).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginFromTheIntroOpensCommunity() {
		// The saved regId is sent up after login; the last waitFor checks that user 2's pushid
		// became it.
		savePushId("reg-1");
		LoginActivity login = loginScreen("lina", "abcd");
		click(login, R.id.btnlogin);
		waitStarted(login);
		next(login, CommunityActivity.class);
		// lina is user 2 in the Store, so both GlobalState and the saved preferences hold 2.
		assertEquals(2, GlobalState.uno);
		assertEquals(2, prefs().getInt("uno", 0));
		assertEquals("lina", prefs().getString("loginid", ""));
		waitFor(() -> Store.get().users.get(2).pushid.equals("reg-1"));
	}

	@Test
	public void wrongPasswordIsRefused() {
		// One letter off lina's password, abcd.
		LoginActivity login = loginScreen("lina", "abce");
		click(login, R.id.btnlogin);
		waitToast(R.string.string_loginfail);
		// uno stays 0 and nothing is saved, so a failed login leaves the app logged out and on the
		// same screen.
		assertEquals(0, GlobalState.uno);
		assertFalse(login.isFinishing());
		assertEquals(0, prefs().getInt("uno", 0));
	}

	@Test
	public void adminLoginOpensThePageAndUploadsAScannedCode() {
		LoginActivity login = loginScreen("admin", "admin123");
		// The toggle switches this login to admin mode; the next line confirms that the click
		// took.
		click(login, R.id.adminlogin);
		assertTrue(((ToggleButton)login.findViewById(R.id.adminlogin)).isChecked());
		click(login, R.id.btnlogin);
		waitStarted(login);
		AdminActivity admin = next(login, AdminActivity.class);
		// The admin account has ano 1, and its page loads ADMIN_URL with that number appended.
		assertEquals(1, GlobalState.ano);
		assertEquals(GlobalState.ADMIN_URL + "&ano=1", shadowOf((WebView)admin.findViewById(R.id.webView)).getLastLoadedUrl());

		click(admin, R.id.btnsLayout);
		// The scan button starts the ZXing SCAN intent; the test answers that intent with a code,
		// as the scanner would.
		Intent scan = shadowOf(admin).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(admin).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR-SHOP-0042"));
		// The scanned code is confirmed in a dialog before the upload; without this click nothing
		// reaches the Store.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> Store.get().admins.get(1).qrcodes.contains("QR-SHOP-0042"));
		waitToast(R.string.string_complete);

		// Back asks before leaving admin mode.
		admin.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context().getString(R.string.string_doyouwantexitadminmode), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the OK click posted, so the finish and the cleared ano can be checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(admin.isFinishing());
		assertEquals(0, GlobalState.ano);
	}

	@Test
	public void logoutFromTheProfileEndsOnLoginFirstAndTheNextStartDoesNotLogIn() {
		ProfileEditActivity profile = profileEdit(1, "zhangwei", "1234", "张伟");
		click(profile, R.id.btnLogout);
		LoginFirstActivity first = next(profile, LoginFirstActivity.class);
		// The profile ends with result code 2019 and clears uno. The last line then shows that a
		// new start does not log in on its own.
		assertEquals(2019, shadowOf(profile).getResultCode());
		assertEquals(0, GlobalState.uno);

		click(first, R.id.btnJoin);
		assertNext(first, JoinActivity.class);
		// The next launch shows the intro and not Community, so the logout left no login for the
		// start to use.
		next(launch(), Logo1Activity.class);
	}

	/**
	 * Finds a phone's auth key by scanning every key. It returns null when the number never asked
	 * for a code, and a caller that reads .code on that result throws.
	 */
	private static AuthKey authKey(String hp) {
		for (AuthKey k : Store.get().authKeys.values())
			if (k.phone.equals(hp))
				return k;
		return null;
	}

	/** Join, Cert and RegInfo from the intro, up to the filled-in registration form. */
	private RegInfoActivity registrationForm(String hp) {
		Logo1Activity intro = next(launch(), Logo1Activity.class);
		click(intro, R.id.btnReg);
		JoinActivity join = next(intro, JoinActivity.class);
		type(join, R.id.editHp, hp);
		click(join, R.id.chkAgree);
		// Sending the cert needs both a number and the agree box, as registrationRefusals shows.
		click(join, R.id.btnSendCert);
		waitStarted(join);
		CertActivity cert = next(join, CertActivity.class);
		// The code that the SMS brings.
		type(cert, R.id.editCert, authKey(hp).code);
		click(cert, R.id.btnConfirmCert);
		waitStarted(cert);
		return next(cert, RegInfoActivity.class);
	}

	@Test
	public void registrationEndsLoggedInAsTheNewUser() {
		RegInfoActivity reg = registrationForm("13900000009");
		type(reg, R.id.loginid, "xiaoming");
		click(reg, R.id.btnCheckDupli);
		waitToast(R.string.strDuplicateSuccess);
		type(reg, R.id.txtPassword, "pass99");
		type(reg, R.id.txtConfirmPassword, "pass99");
		type(reg, R.id.txtNickName, "小明同学的店");
		// chkFeMale gives sex 0 in the Store, as the assertions below check.
		click(reg, R.id.chkFeMale);
		click(reg, R.id.btnLocationSheng);
		// Item 2 of the province list, then item 1 of the city list, store 广东 广州市 天河区 as the area.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		click(reg, R.id.btnLocationXian);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(reg, R.id.btnOk);
		waitStarted(reg);
		next(reg, CommunityActivity.class);

		User u = Store.get().users.get(GlobalState.uno);
		assertEquals("xiaoming", u.loginid);
		assertEquals("pass99", u.password);
		assertEquals("小明同学的店", u.nickname);
		assertEquals(0, u.sex);
		assertEquals("广东 广州市 天河区", u.area);
		// The prefix 86 is stored apart from the number typed on JoinActivity.
		assertEquals("86", u.phonePre);
		assertEquals("13900000009", u.phone);
		assertEquals(u.uno, prefs().getInt("uno", 0));
		assertEquals("pass99", prefs().getString("password", ""));
	}

	@Test
	public void registrationRefusals() {
		// Every refusal below must leave the user count unchanged; the last line checks it.
		int members = Store.get().users.size();
		Logo1Activity intro = next(launch(), Logo1Activity.class);
		click(intro, R.id.btnReg);
		JoinActivity join = next(intro, JoinActivity.class);
		type(join, R.id.editHp, "");
		click(join, R.id.btnSendCert);
		// This check runs before any request, so the toast is there right after the click and
		// needs no wait.
		assertEquals(context().getString(R.string.strInputTelNum), ShadowToast.getTextOfLatestToast());
		type(join, R.id.editHp, "13900000008");
		click(join, R.id.btnSendCert);
		assertEquals(context().getString(R.string.strNeedPoliceAgree), ShadowToast.getTextOfLatestToast());
		// A number that is a member's already: the server's words, as they come.
		type(join, R.id.editHp, "13800000001");
		click(join, R.id.chkAgree);
		click(join, R.id.btnSendCert);
		waitFor(() -> "该手机号码已注册".equals(ShadowToast.getTextOfLatestToast()));

		// Cert: a wrong code, then a resend that keeps the new key.
		RegInfoActivity reg = registrationForm("13900000008");
		// A second CertActivity on an empty intent, used only for the wrong-code and resend
		// checks.
		CertActivity cert = start(CertActivity.class, new Intent());
		type(cert, R.id.editCert, "0000");
		click(cert, R.id.btnConfirmCert);
		waitToast(R.string.strCertWrong);
		assertFalse(cert.isFinishing());
		// Clearing certkey first means the waitFor below can pass only once the resend has stored
		// the new key's rand.
		context().getSharedPreferences("com.tiimtalk", 0).edit().putString("certkey", "").commit();
		click(cert, R.id.btnReSendCert);
		String rand = authKey("13900000008").rand;
		waitFor(() -> rand.equals(context().getSharedPreferences("com.tiimtalk", 0).getString("certkey", "")));

		// RegInfo: the id must be checked, free and well formed; the passwords and the nickname.
		type(reg, R.id.loginid, "zhangwei");
		click(reg, R.id.btnOk);
		assertEquals(context().getString(R.string.strIdNeedCheck), ShadowToast.getTextOfLatestToast());
		click(reg, R.id.btnCheckDupli);
		waitToast(R.string.strExistId);
		type(reg, R.id.loginid, "x1");
		click(reg, R.id.btnCheckDupli);
		assertEquals(context().getString(R.string.strEnglishNumLen4), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.loginid, "xiaohong");
		click(reg, R.id.btnCheckDupli);
		waitToast(R.string.strDuplicateSuccess);
		// Each row holds the password, the confirmation, the nickname and the name of the expected
		// toast's string. The rows cover a 3-letter password, a mismatch and a 2-character
		// nickname.
		String[][] refused = {
			{ "abc", "abc", "小红小红", "strAllLen4" },
			{ "abcd", "abce", "小红小红", "strDifferendPasswd" },
			{ "abcd", "abcd", "小红", "strNickNameAllLen4" } };
		for (String[] r : refused) {
			type(reg, R.id.txtPassword, r[0]);
			type(reg, R.id.txtConfirmPassword, r[1]);
			type(reg, R.id.txtNickName, r[2]);
			click(reg, R.id.btnOk);
			// getIdentifier turns the name into its resource id, which lets the table hold names.
			int resId = context().getResources().getIdentifier(r[3], "string", context().getPackageName());
			assertEquals(context().getString(resId), ShadowToast.getTextOfLatestToast());
		}
		// Changing the id after a successful check makes the form ask for a new check.
		type(reg, R.id.loginid, "xiaohong2");
		click(reg, R.id.btnOk);
		assertEquals(context().getString(R.string.strIdNeedCheck), ShadowToast.getTextOfLatestToast());
		assertEquals(members, Store.get().users.size());
	}
}
