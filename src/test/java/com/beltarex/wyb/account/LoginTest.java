/*
 * Tests the account flows against the backend replacement: registration, password login with its
 * save and auto-login boxes, automatic login at launch, SMS-code login and password recovery. The
 * helpers click a view and wait for the toast that follows, request an SMS code and read it from
 * Server.smsCodes, and read the class of the next started activity. Each test uses a fresh number
 * from Host.newTel or Host.signIn, so accounts created by earlier tests do not clash.
 */
package com.beltarex.wyb.account;

import static com.beltarex.wyb.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.beltarex.wyb.App;
import com.beltarex.wyb.Host;
import com.beltarex.wyb.ui.LoginAndRegAcivity;
import com.beltarex.wyb.ui.MainActivity;
import com.beltarex.wyb.ui.center.LoginActivity;
import com.beltarex.wyb.ui.center.LookPassActivity;
import com.beltarex.wyb.ui.center.RegActivity;
import com.beltarex.wyb.ui.property.InputOwnActivity;
import com.selvanor.wyb.R;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** Clicks and returns the toast that follows, waiting for the server's answer. */
	static String click(Activity a, int id) {
		// Cleared first so the wait below ends only on a toast caused by this click, not an
		// earlier one.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		return toast();
	}

	static String toast() {
		// waitFor gives up after 10 s without failing; the null toast then fails the caller's
		// assertEquals.
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@After
	public void leave() {
		Host.leave();
	}

	/** Asks the screen for an SMS code and returns the code the server sent. */
	static String code(Activity a, String tel) {
		// Types the number and asks for a code, then waits until the server has recorded one for
		// that number and asserts that it did.
		type(a, R.id.et_phone, tel);
		a.findViewById(R.id.btn_get_code).performClick();
		assertTrue(Host.waitFor(() -> Server.smsCodes.get(tel) != null));
		return Server.smsCodes.get(tel);
	}

	static String next() {
		// nextStarted returns null after about 5 s with no started activity, and getComponent then
		// throws.
		return Host.nextStarted().getComponent().getClassName();
	}

	static void logIn(Activity login, String tel, String pass) {
		type(login, R.id.et_tel, tel);
		type(login, R.id.et_pass, pass);
		assertEquals("登录成功", click(login, R.id.btn_login));
	}

	@Test
	public void registerWithTheCodeThenLogIn() throws Exception {
		Activity login = Host.launch();
		login.findViewById(R.id.tv_reg).performClick();
		// Registration is opened for a result with request code 99, which the login screen handles
		// below.
		IntentForResult i = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(99, i.requestCode);
		RegActivity reg = Host.start(RegActivity.class, i.intent);
		String tel = Host.newTel();
		String code = code(reg, tel);
		type(reg, R.id.et_pass, "abc123");
		type(reg, R.id.et_pass_again, "abc123");
		// A leading "1" makes the code differ from the one sent, so the server answers with the
		// wrong-code toast.
		type(reg, R.id.et_code, "1" + code);
		assertEquals("验证码错误", click(reg, R.id.btn_login));
		type(reg, R.id.et_code, code);
		assertEquals("注册成功", click(reg, R.id.btn_login));
		assertTrue(reg.isFinishing());
		// The result is handed back by hand; a new account has no community, so the login screen
		// goes on to InputOwnActivity.
		shadowOf(login).receiveResult(i.intent, shadowOf(reg).getResultCode(), null);
		assertEquals(InputOwnActivity.class.getName(), next());
		logIn(login, tel, "abc123");
		assertEquals(InputOwnActivity.class.getName(), next());
	}

	@Test
	public void registerChecks() throws Exception {
		RegActivity reg = Host.start(RegActivity.class);
		// Each click stops at the first failing check, so fields are filled one at a time in the
		// order the screen checks them.
		assertEquals("请输入电话号码", click(reg, R.id.btn_get_code));
		type(reg, R.id.et_phone, "12345678901");
		assertEquals("请输入正确的电话号码", click(reg, R.id.btn_get_code));
		assertEquals("请输入校验码", click(reg, R.id.btn_login));
		type(reg, R.id.et_code, "1");
		assertEquals("请输入密码", click(reg, R.id.btn_login));
		type(reg, R.id.et_pass, "abc123");
		assertEquals("请输入确认密码", click(reg, R.id.btn_login));
		type(reg, R.id.et_pass_again, "abc124");
		assertEquals("密码不一致", click(reg, R.id.btn_login));
		type(reg, R.id.et_pass_again, "abc123");
		// The number of an account just registered by Host.signIn is typed and a code requested
		// for it, so the click is refused as already registered.
		code(reg, Host.signIn(false).getString("tel"));
		assertEquals("该手机号已注册", click(reg, R.id.btn_login));
	}

	@Test
	public void loginChecksAndSavePassword() throws Exception {
		String tel = Host.signIn(true).getString("tel");
		Activity login = Host.start(LoginActivity.class);
		// The phone field is cleared first, because the login screen can prefill a saved number.
		type(login, R.id.et_tel, "");
		assertEquals("请输入账号", click(login, R.id.btn_login));
		type(login, R.id.et_tel, tel);
		type(login, R.id.et_pass, "");
		assertEquals("请输入密码", click(login, R.id.btn_login));
		type(login, R.id.et_pass, "654321");
		assertEquals("手机号或密码错误", click(login, R.id.btn_login));
		CheckBox save = login.findViewById(R.id.cb_save_pass), auto = login.findViewById(R.id.cb_auto_login);
		// The two boxes are linked: checking auto-login checks save-password, and unchecking
		// save-password unchecks auto-login.
		auto.setChecked(true);
		assertTrue(save.isChecked());
		save.setChecked(false);
		assertFalse(auto.isChecked());
		logIn(login, tel, "123456");
		assertEquals(MainActivity.class.getName(), next());
		// Reopened after a login with save-password off, the screen keeps the number but not the
		// password.
		login = Host.start(LoginActivity.class);
		assertEquals(tel, ((EditText) login.findViewById(R.id.et_tel)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.et_pass)).getText().toString());
		assertFalse(((CheckBox) login.findViewById(R.id.cb_save_pass)).isChecked());
		// With auto-login off, launching stops at the login screen.
		assertEquals(LoginActivity.class, Host.launch().getClass());
	}

	@Test
	public void autoLoginIsKeptAndTheNextStartGoesToMain() throws Exception {
		String tel = Host.signIn(true).getString("tel");
		Activity login = Host.start(LoginActivity.class);
		((CheckBox) login.findViewById(R.id.cb_auto_login)).setChecked(true);
		logIn(login, tel, "123456");
		assertEquals(MainActivity.class.getName(), next());
		login = Host.start(LoginActivity.class);
		assertTrue(((CheckBox) login.findViewById(R.id.cb_auto_login)).isChecked());
		assertEquals("123456", ((EditText) login.findViewById(R.id.et_pass)).getText().toString());
		// The community name is cleared so the launch's automatic login must fetch it again from
		// the server, where the account is bound to the seed's default community.
		App.getInstance().setComName("");
		assertEquals(MainActivity.class, Host.launch().getClass());
		assertEquals("阳光花园", App.getInstance().getComName());
	}

	@Test
	public void refusedAutoLoginGoesToLogin() throws Exception {
		Host.signIn(true);
		// Auto-login is on but the stored password is wrong, so the server refuses it, the launch
		// ends at login and the login flag is cleared.
		App.getInstance().setLogin(true);
		App.getInstance().setPass("654321");
		assertEquals(LoginActivity.class, Host.launch().getClass());
		assertFalse(App.getInstance().isLogin());
	}

	@Test
	public void autoLoginWithoutCommunityGoesToInputOwn() throws Exception {
		// The account has no community bound, so a successful automatic login leads to
		// InputOwnActivity instead of MainActivity.
		Host.signIn(false);
		App.getInstance().setLogin(true);
		assertEquals(InputOwnActivity.class, Host.launch().getClass());
	}

	@Test
	public void smsCodeLoginFromLogined() throws Exception {
		Activity login = Host.launch();
		// With no user signed in, logined shows a toast, returns false and starts
		// LoginAndRegAcivity, taken from nextStarted below.
		assertFalse(App.getInstance().logined(login));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		LoginAndRegAcivity a = Host.start(LoginAndRegAcivity.class, Host.nextStarted());
		// The code field stays hidden until a code has been requested.
		assertEquals(View.GONE, a.findViewById(R.id.et_code).getVisibility());
		String tel = Host.newTel(), code = code(a, tel);
		assertEquals(View.VISIBLE, a.findViewById(R.id.et_code).getVisibility());
		type(a, R.id.et_code, "1" + code);
		assertEquals("验证码错误", click(a, R.id.btn_login));
		type(a, R.id.et_code, code);
		assertEquals("登录成功", click(a, R.id.btn_login));
		assertEquals(InputOwnActivity.class.getName(), next());
		// Logging in with an unregistered number creates an account, and its server record carries
		// the number used.
		assertEquals(tel, Server.find("users", "id", App.getInstance().getPersonId()).getString("tel"));
	}

	@Test
	public void smsCodeLoginChecksAndAnOwnerGoesToMain() throws Exception {
		JSONObject u = Host.signIn(true);
		LoginAndRegAcivity a = Host.start(LoginAndRegAcivity.class);
		assertEquals("请输入电话号码", click(a, R.id.btn_get_code));
		type(a, R.id.et_phone, "1380000");
		assertEquals("请输入正确的电话号码", click(a, R.id.btn_get_code));
		assertEquals("请输入校验码", click(a, R.id.btn_login));
		type(a, R.id.et_code, code(a, u.getString("tel")));
		assertEquals("登录成功", click(a, R.id.btn_login));
		// The account was signed in with a community bound, so this login leads to MainActivity.
		assertEquals(MainActivity.class.getName(), next());
		assertEquals(u.getString("id"), App.getInstance().getPersonId());
		assertTrue(App.getInstance().isLogin());
	}

	@Test
	public void findLostPasswordThenLogIn() throws Exception {
		String tel = Host.signIn(false).getString("tel");
		Activity login = Host.launch();
		login.findViewById(R.id.tv_look_pass).performClick();
		LookPassActivity look = Host.start(LookPassActivity.class, Host.nextStarted());
		type(look, R.id.et_code, code(look, tel));
		type(look, R.id.et_pass, "654321");
		type(look, R.id.et_pass_again, "654321");
		assertEquals("找回成功", click(look, R.id.btn_login));
		assertTrue(look.isFinishing());
		type(login, R.id.et_tel, tel);
		type(login, R.id.et_pass, "123456");
		// After recovery the old password is refused and only the new one logs in.
		assertEquals("手机号或密码错误", click(login, R.id.btn_login));
		logIn(login, tel, "654321");
	}

	@Test
	public void findPasswordChecks() throws Exception {
		LookPassActivity look = Host.start(LookPassActivity.class);
		assertEquals("请输入电话号码", click(look, R.id.btn_get_code));
		type(look, R.id.et_phone, "23800000000");
		assertEquals("请输入正确的电话号码", click(look, R.id.btn_get_code));
		// An invalid number is cleared from the field after the toast.
		assertEquals("", ((EditText) look.findViewById(R.id.et_phone)).getText().toString());
		assertEquals("请输入校验码", click(look, R.id.btn_login));
		type(look, R.id.et_code, "1");
		assertEquals("请输入密码", click(look, R.id.btn_login));
		type(look, R.id.et_pass, "654321");
		assertEquals("请输入确认密码", click(look, R.id.btn_login));
		type(look, R.id.et_pass_again, "654320");
		assertEquals("密码不一致", click(look, R.id.btn_login));
		type(look, R.id.et_pass_again, "654321");
		String code = code(look, Host.newTel());
		type(look, R.id.et_code, code);
		// A correct code for a number with no account is refused as unregistered.
		assertEquals("该手机号未注册", click(look, R.id.btn_login));
		// The number is registered but the code has a leading "1", so the reply is the wrong-code
		// toast.
		type(look, R.id.et_code, "1" + code(look, Host.signIn(false).getString("tel")));
		assertEquals("验证码错误", click(look, R.id.btn_login));
	}
}
