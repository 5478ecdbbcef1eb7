/*
 * Drives the account screens end to end under Robolectric. Each test writes users and orders
 * straight into the backend object's collections, works the real activities by typing and
 * clicking, and then checks both what the screens show (toasts, texts, the next started activity)
 * and what the backend now holds, such as sessions and issued codes. Server replies arrive
 * asynchronously, so every step that depends on one goes through waitUntil or settle before
 * asserting. The user and order helpers build the same JSON shapes the backend keeps, and one
 * shared counter keeps each generated name and phone number distinct.
 */
package cn.elmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Accounts;
import backend.Trade;
import cn.elmerex.activity.AttentionSelectZoneActivity;
import cn.elmerex.activity.MainFragment;
import cn.elmerex.activity.ServiceSettingActivity;
import cn.elmerex.activity.account.LoginActivity;
import cn.elmerex.activity.account.OrdersActivity;
import cn.elmerex.activity.account.RSPSetCodeActivity;
import cn.elmerex.activity.account.RSPSetPhoneActivity;
import cn.elmerex.activity.account.RSPSucceedActivity;
import cn.elmerex.activity.account.RegisterActivity;
import cn.elmerex.activity.account.RegisterDealActivity;
import cn.elmerex.activity.account.RegisterSuccessActivity;
import cn.elmerex.base.Config;
import cn.elmerex.base.MyApplication;

/** The account jobs: log in, register, recover a password, log out, the account centre; then their rules. */
public class AccountsTest extends AppTestBase {
	/**
	 * Seeded from the clock so names also differ between runs; each use takes the next value, e.g.
	 * a counter value of 4521 gives user4521 with mobile 13900004521.
	 */
	private static int seq = (int) (System.nanoTime() % 100000);

	private static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences prefs() {
		return Config.getSharedPreferences(app());
	}

	/** A user made in the stand-in's state: name "user" + a new number, the given password. */
	private static JSONObject user(String password, boolean seller) {
		int n = ++seq;
		JSONObject u = new JSONObject(true);
		u.put("userId", backend.newId());
		u.put("username", "user" + n);
		// Stored in the Accounts.md5 form rather than as typed, while the tests still type the
		// plain password into the screens.
		u.put("password", Accounts.md5(password));
		u.put("mobile", String.format("139%08d", n));
		u.put("shopname", "门店" + n);
		// The three area IDs nest as province 11, city 1101, district 110105, the same chain the
		// registration tests pick and expect.
		u.put("areaid1", "11");
		u.put("areaid2", "1101");
		u.put("areaid3", "110105");
		u.put("address", "路" + n + "号");
		// "0" here; logInFromTheAccountTab sets "1" and then expects isAdvBuyer to be true.
		u.put("flag", "0");
		u.put("isSeller", seller);
		if (seller) {
			// Only sellers get a shopId, which order() reads for the seller side.
			u.put("shopId", "T" + n);
		}
		backend.users.put(u.getString("userId"), u);
		return u;
	}

	/** An order of the buyer at the seller's shop (the shape the stand-in's orders have) in a state. */
	private static void order(JSONObject buyer, JSONObject seller, String state) {
		// Items are empty and totals are zero, because only state matters to the count checks.
		JSONObject o = new JSONObject(true);
		o.put("orderId", backend.newId());
		o.put("orderCode", "T" + o.getString("orderId"));
		o.put("orderTime", "2024-01-01 10:00:00");
		o.put("userId", buyer.getString("userId"));
		o.put("shopId", seller.getString("shopId"));
		o.put("sellerUserId", seller.getString("userId"));
		// One of the Trade state constants; the account centre counts orders by this value.
		o.put("state", state);
		o.put("totalNum", "0");
		o.put("totalPrice", "0.00");
		o.put("items", new JSONArray());
		backend.trade.orders.add(o);
	}

	/** Fills the login screen, clicks its button and waits until it closes. */
	private static void logIn(LoginActivity login, String name, String password) {
		type(login, R.id.et_username, name);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		// Waits on isFinishing because the login reply is asynchronous and the screen closes only
		// after a successful login.
		waitUntil("the login screen to close", login::isFinishing);
	}

	private static Fragment tab(Activity main, String tag) {
		// Looks up a MainFragment tab by its tag; returns null when that tab has not been added.
		return ((MainFragment) main).getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static <T extends Activity> T waitNext(Activity from, Class<T> type) {
		// Waits until some activity has been started, then hands it to next with the expected
		// type.
		waitUntil(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, type);
	}

	// ------------------------------------------------------------------------ jobs

	@Test
	public void logInFromTheAccountTab() {
		JSONObject u = user("secret1", false);
		// Flag "1" plus one unpaid order set up both the advanced-buyer flags and the to-pay count
		// of 1 checked below.
		u.put("flag", "1");
		order(u, user("x", true), Trade.TO_PAY);
		ActivityController<MainFragment> c = launchMain();
		click(c.get(), R.id.ll3);
		// Opening the account tab while logged out shows this toast and opens LoginActivity.
		assertEquals("请登录", toast());
		LoginActivity login = next(c.get(), LoginActivity.class);
		click(login, R.id.tv_forgotpassword);
		// Backing out of password recovery returns to the same login screen, which is used below.
		click(next(login, RSPSetPhoneActivity.class), R.id.btn_back);
		logIn(login, u.getString("username"), "secret1");
		String session = app().sessionid;
		// The app's session must be one the backend issued for this user, and it must also be
		// saved in the preferences.
		assertEquals(u.getString("userId"), backend.sessions.get(session));
		assertEquals(session, prefs().getString("sessionid", ""));
		assertTrue(prefs().getBoolean("isAdvBuyer", false));
		assertTrue(app().ISADVBUYER);
		// Pausing and resuming the main activity lets the account tab reload with the new session
		// before its counts are read.
		c.pause().resume();
		View account = tab(c.get(), "HOME_FRAGMENT3").getView();
		waitUntil("the buyer centre's counts", () -> text(account, R.id.tv_topay).equals("1"));
		assertEquals("0", text(account, R.id.tv_tosendgoods));
		account.findViewById(R.id.btn_sell_account).performClick();
		// This user is not a seller, so the seller-centre button only shows a toast.
		assertEquals("您没有卖家身份，不能查看卖家中心！", toast());
	}

	@Test
	public void registerAndLogInWithTheNewAccount() {
		Activity main = launch();
		click(main, R.id.ll3);
		LoginActivity login = next(main, LoginActivity.class);
		click(login, R.id.btn_loginregister);
		RegisterActivity reg = next(login, RegisterActivity.class);
		// Name and phone share one fresh counter value, e.g. 4522 gives newbuyer4522 and
		// 13700004522.
		String name = "newbuyer" + (++seq), phone = String.format("137%08d", seq);
		type(reg, R.id.et_registername, name);
		type(reg, R.id.et_registerphonenum, phone);
		click(reg, R.id.btn_registersendcheckcode);
		// The code is read back from the backend's registerCodes, keyed by phone.
		waitUntil("the SMS code", () -> backend.accounts.registerCodes.containsKey(phone));
		settle();
		// the area: province, city, district
		click(reg, R.id.btn_registerloaction);
		// The request intent is kept so that the zone screen's result can be delivered back to
		// RegisterActivity by hand with receiveResult.
		Intent asked = shadowOf(reg).peekNextStartedActivityForResult().intent;
		AttentionSelectZoneActivity zone = next(reg, AttentionSelectZoneActivity.class);
		int[] columns = { R.id.listview_rankone, R.id.listview_ranktwo, R.id.listview_rankthree };
		// Picks the first entry in each of the three columns, waiting for each column to load; the
		// third pick closes the zone screen.
		for (int id : columns) {
			ListView lv = (ListView) zone.findViewById(id);
			waitUntil("areas", () -> lv.getAdapter().getCount() > 0);
			lv.performItemClick(null, 0, 0);
		}
		assertTrue(zone.isFinishing());
		shadowOf(reg).receiveResult(asked, shadowOf(zone).getResultCode(), shadowOf(zone).getResultIntent());
		// The first entries give this area text and, after registration, areaid3 110105.
		assertEquals("北京,北京市,朝阳区", text(reg.getWindow().getDecorView(), R.id.btn_registerloaction));
		// the agreement
		click(reg, R.id.tv_registeragree);
		RegisterDealActivity deal = next(reg, RegisterDealActivity.class);
		// The agreement page address is built from the backend's base URL.
		assertEquals(backend.baseUrl() + "users/register/agreement.html",
				shadowOf((WebView) deal.findViewById(R.id.webview)).getLastLoadedUrl());
		click(deal, R.id.btn_sure);
		assertTrue(deal.isFinishing());
		type(reg, R.id.et_registercheckcode, backend.accounts.registerCodes.get(phone));
		type(reg, R.id.et_registersecret, "pass123");
		type(reg, R.id.et_registerconfirmpassword, "pass123");
		type(reg, R.id.et_registershopname, "新门店");
		type(reg, R.id.et_registerdetailsaddr, "建国路1号");
		((CheckBox) reg.findViewById(R.id.cbox_registeragree)).setChecked(true);
		click(reg, R.id.btn_registernow);
		// waitNext, because the register request is asynchronous and the success screen starts
		// only after its reply.
		RegisterSuccessActivity done = waitNext(reg, RegisterSuccessActivity.class);
		JSONObject u = backend.accounts.byName(name);
		assertEquals(phone, u.getString("mobile"));
		assertEquals("110105", u.getString("areaid3"));
		assertEquals("新门店", u.getString("shopname"));
		click(done, R.id.btn_sure);
		// Confirming success closes both the register and login screens and opens a new
		// LoginActivity.
		assertTrue(reg.isFinishing() && login.isFinishing());
		logIn(next(done, LoginActivity.class), name, "pass123");
		assertEquals(u.getString("userId"), backend.sessions.get(app().sessionid));
	}

	@Test
	public void recoverAPassword() {
		JSONObject u = user("oldpass1", false);
		Activity main = launch();
		click(main, R.id.ll3);
		LoginActivity login = next(main, LoginActivity.class);
		click(login, R.id.tv_forgotpassword);
		RSPSetPhoneActivity phone = next(login, RSPSetPhoneActivity.class);
		// This step takes the user name, not the mobile number.
		type(phone, R.id.et_findsecretphonenum, u.getString("username"));
		click(phone, R.id.btn_findsecretgetcode);
		RSPSetCodeActivity code = waitNext(phone, RSPSetCodeActivity.class);
		String m = u.getString("mobile");
		// The shown number keeps the first three and last four digits, e.g. 13900004521 becomes
		// 139****4521.
		assertEquals(m.substring(0, 3) + "****" + m.substring(7), text(code.getWindow().getDecorView(), R.id.et_checkphonenum));
		click(code, R.id.btn_getcheckcode);
		// Recovery codes are keyed by the sessionid passed in the intent, whereas register codes
		// are keyed by phone.
		String session = code.getIntent().getStringExtra("sessionid");
		waitUntil("the SMS code", () -> backend.accounts.recoverCodes.containsKey(session));
		type(code, R.id.et_checkcode, backend.accounts.recoverCodes.get(session));
		type(code, R.id.et_checkpasswordinput, "newpass2");
		type(code, R.id.et_recheckpasswordinput, "newpass2");
		click(code, R.id.et_checkcodenext);
		RSPSucceedActivity ok = waitNext(code, RSPSucceedActivity.class);
		click(ok, R.id.btn_fixsucceed);
		LoginActivity again = next(ok, LoginActivity.class);
		type(again, R.id.et_username, u.getString("username"));
		type(again, R.id.et_password, "oldpass1");
		click(again, R.id.btn_login);
		// The old password must now be refused before the new one logs in.
		waitUntil("the refusal", () -> "用户名或密码错误！".equals(toast()));
		logIn(again, u.getString("username"), "newpass2");
		assertEquals(u.getString("userId"), backend.sessions.get(app().sessionid));
	}

	@Test
	public void logOutFromTheSettings() {
		JSONObject u = user("secret1", false);
		// Logs in through a separate LoginActivity first, so the main screen starts with a
		// session.
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), u.getString("username"), "secret1");
		ActivityController<MainFragment> c = launchMain();
		click(c.get(), R.id.ll3);
		settle();
		tab(c.get(), "HOME_FRAGMENT3").getView().findViewById(R.id.btn_oppr).performClick();
		ServiceSettingActivity settings = next(c.get(), ServiceSettingActivity.class);
		click(settings, R.id.service_btn);
		// The confirmation is a BaseDialog, and its second button confirms the logout.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button2).performClick();
		assertTrue(settings.isFinishing());
		assertFalse(app().isLogin());
		// The default "x" makes the check show that the key was rewritten to an empty string, not
		// just left missing.
		assertEquals("", prefs().getString("sessionid", "x"));
		c.pause().resume();
		settle();
		// After logout the main screen shows the first tab, and the account tab is either absent
		// or hidden.
		assertTrue(tab(c.get(), "HOME_FRAGMENT1").isVisible());
		Fragment account = tab(c.get(), "HOME_FRAGMENT3");
		assertTrue(account == null || !account.isVisible());
	}

	@Test
	public void accountCentreCountsAndTiles() {
		JSONObject seller = user("secret1", true), buyer = user("secret1", false);
		// An order in which the seller is the buyer, so it counts only in the seller's buyer
		// centre, giving a to-pay count of 1 there.
		order(seller, user("x", true), Trade.TO_PAY);
		// Six orders at the seller's shop give the seller-centre counts: one to pay, one to send,
		// two to receive, one to evaluate, and one done that no tile shows.
		for (String state : new String[] { Trade.TO_PAY, Trade.TO_SEND, Trade.TO_RECEIVE, Trade.TO_RECEIVE, Trade.TO_EVALUATE, Trade.DONE }) {
			order(buyer, seller, state);
		}
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), seller.getString("username"), "secret1");
		Activity main = launch();
		click(main, R.id.ll3);
		View account = tab(main, "HOME_FRAGMENT3").getView();
		waitUntil("the buyer centre", () -> text(account, R.id.tv_topay).equals("1"));
		assertEquals("0", text(account, R.id.tv_toevaluation));
		account.findViewById(R.id.ll_tosendgoods).performClick();
		Intent tile = shadowOf(main).getNextStartedActivity();
		assertEquals(OrdersActivity.class.getName(), tile.getComponent().getClassName());
		// In the buyer centre this tile opens TO_RECEIVE orders, while the same tile in the seller
		// centre opens TO_SEND orders.
		assertEquals(Trade.TO_RECEIVE, tile.getStringExtra("type"));
		assertFalse(tile.getBooleanExtra("isSeller", true));
		account.findViewById(R.id.btn_sell_account).performClick();
		waitUntil("the seller centre", () -> text(account, R.id.tv_tosendgoods).equals("1"));
		// The same tile's title switches to the seller wording.
		assertEquals("待发货", text(account, R.id.tv_tosendgoods_title));
		assertEquals("1", text(account, R.id.tv_topay));
		assertEquals("2", text(account, R.id.tv_torecegoods));
		assertEquals("1", text(account, R.id.tv_toevaluation));
		// The address row is hidden in the seller centre.
		assertEquals(View.GONE, account.findViewById(R.id.rl_addr).getVisibility());
		account.findViewById(R.id.ll_tosendgoods).performClick();
		tile = shadowOf(main).getNextStartedActivity();
		assertEquals(Trade.TO_SEND, tile.getStringExtra("type"));
		assertTrue(tile.getBooleanExtra("isSeller", false));
	}

	// ------------------------------------------------------------------------ rules

	@Test
	public void loginChecksItsFieldsAndAWrongPasswordIsRefused() {
		JSONObject u = user("secret1", false);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Records the session count so the test can show that submitting empty fields never
		// reaches the backend.
		int sessions = backend.sessions.size();
		click(login, R.id.btn_login);
		assertEquals("请输入用户名", toast());
		type(login, R.id.et_username, u.getString("username"));
		click(login, R.id.btn_login);
		assertEquals("请输入密码", toast());
		// settle lets any stray request finish before the session count is compared.
		settle();
		assertEquals(sessions, backend.sessions.size());
		type(login, R.id.et_password, "secret2");
		click(login, R.id.btn_login);
		waitUntil("the refusal", () -> "用户名或密码错误！".equals(toast()));
		assertFalse(login.isFinishing());
		assertFalse(app().isLogin());
	}

	@Test
	public void registerFormChecksInOrderAndAWrongCodeIsRefused() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String phone = String.format("137%08d", ++seq);
		((CheckBox) reg.findViewById(R.id.cbox_registeragree)).setChecked(false);
		// Each row names the field to fill (0 for none), its value and the message expected after
		// the next submit; the rows follow the order in which the form checks its fields, so each
		// fix brings up the next complaint, and the agreement box is unchecked above so its rule
		// is reached.
		Object[][] steps = {
				{ 0, null, "请输入用户名！" },
				{ R.id.et_registername, "abc", "请输入6~16位的字母和数字的组合作为用户名！" },
				{ R.id.et_registername, "abcdef" + seq, "请输入手机号！" },
				{ R.id.et_registerphonenum, phone, "手机号更改后需重新获取验证码！" },
				{ R.id.btn_registersendcheckcode, null, "请输入验证码！" },
				{ R.id.et_registercheckcode, "wrong", "请输入密码！" },
				{ R.id.et_registersecret, "pass123", "请输入门店位置！" },
				{ R.id.et_registershopname, "门店", "请输入确认密码！" },
				{ R.id.et_registerconfirmpassword, "pass124", "两次密码输入不一致！" },
				{ R.id.et_registerconfirmpassword, "pass123", "请选择所在地区！" },
				{ R.id.btn_registerloaction, null, "请输入详细地址！" },
				{ R.id.et_registerdetailsaddr, "路1号", "请阅读并同意注册协议" },
				{ R.id.cbox_registeragree, null, "校验码输入错误，请检查！" } };
		for (Object[] step : steps) {
			int id = (Integer) step[0];
			// The code is fetched once, for the phone typed in the previous row.
			if (id == R.id.btn_registersendcheckcode) {
				click(reg, id);
				waitUntil("the SMS code", () -> backend.accounts.registerCodes.containsKey(phone));
				settle();
			} else if (id == R.id.btn_registerloaction) {
				click(reg, id);
				// The area result is injected with result code 101 and the same IDs and names the
				// zone screen produced in the register test.
				shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivityForResult().intent, 101,
						new Intent().putExtra("areaIds", "11,1101,110105").putExtra("areaNames", "北京,北京市,朝阳区"));
			} else if (id == R.id.cbox_registeragree) {
				((CheckBox) reg.findViewById(id)).setChecked(true);
			} else if (id != 0) {
				type(reg, id, (String) step[1]);
			}
			click(reg, R.id.btn_registernow);
			// Waits rather than asserting at once, because the last message comes from the
			// asynchronous register request.
			waitUntil((String) step[2], () -> step[2].equals(toast()));
		}
		// The refused code must leave no account behind.
		assertNull(backend.accounts.byName("abcdef" + seq));
	}

	@Test
	public void recoveryRefusesAnUnknownUserName() {
		RSPSetPhoneActivity phone = Robolectric.buildActivity(RSPSetPhoneActivity.class).setup().get();
		type(phone, R.id.et_findsecretphonenum, "abc");
		click(phone, R.id.btn_findsecretgetcode);
		// The name format is checked on the screen before any request is sent.
		assertEquals("请输入6~16位的字母和数字的组合作为用户名！", toast());
		type(phone, R.id.et_findsecretphonenum, "nosuchuser" + (++seq));
		click(phone, R.id.btn_findsecretgetcode);
		waitUntil("the refusal", () -> "该用户在系统中并不存在，请检查你的输入！".equals(toast()));
		// No next screen starts for a name the backend does not know.
		assertNull(shadowOf(phone).getNextStartedActivity());
	}

	@Test
	public void storedSessionSurvivesARestart() {
		JSONObject u = user("secret1", false);
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), u.getString("username"), "secret1");
		String session = app().sessionid;
		// Clearing the in-memory session imitates a restart, and launching must restore it from
		// the saved preferences.
		app().sessionid = "";
		launch();
		assertEquals(session, app().sessionid);
		assertTrue(app().isLogin());
	}
}
