package cn.elmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import backend.Accounts;
import backend.Purchases;
import cn.elmerex.activity.QGOrderListActivity;
import cn.elmerex.activity.account.ConfirmOrderActivity;
import cn.elmerex.activity.account.ConfirmQiangDanActivity;
import cn.elmerex.activity.account.IssueToBuyActivity;
import cn.elmerex.activity.account.IssueToBuyDetailActivity;
import cn.elmerex.activity.account.IssueToBuySelectTypeActivity;
import cn.elmerex.activity.account.IssueToBuySelectZoneActivity;
import cn.elmerex.activity.account.IssueToBuySucceedActivity;
import cn.elmerex.activity.account.LoginActivity;
import cn.elmerex.activity.account.MyIssueToBuyActivity;
import cn.elmerex.activity.account.ReciveNewAddrActivity;
import cn.elmerex.view.refresh.PullDownView;

/** Purchase requests (求购): publish, my requests, browse, grab, the seller's grabbed list. */
public class PurchaseTest extends AppTestBase {

	@Before
	public void noRequests() {
		backend.purchases.requests.clear();
	}

	// ------------------------------------------------------------------ helpers

	/** A buyer made in the stand-in's state (password 123456), with a default address in Guangzhou when asked. */
	private static JSONObject buyer(boolean address) {
		String id = backend.newId();
		JSONObject u = new JSONObject(true);
		u.put("userId", id);
		u.put("username", "qgbuyer" + id);
		u.put("password", Accounts.md5("123456"));
		u.put("mobile", "139" + String.format("%08d", Integer.parseInt(id)));
		u.put("shopname", "买家小店" + id);
		u.put("areaid1", "44");
		u.put("areaid2", "4401");
		u.put("areaid3", "440106");
		u.put("address", "天河路1号");
		u.put("flag", "0");
		u.put("isSeller", false);
		backend.users.put(id, u);
		if (address) {
			JSONObject a = new JSONObject(true);
			a.put("addrId", backend.newId());
			a.put("userId", id);
			a.put("name", "张三");
			a.put("phone", "13900000000");
			a.put("provinceId", "44");
			a.put("cityId", "4401");
			a.put("districtId", "440106");
			a.put("address", "体育西路2号");
			a.put("isDefault", 1);
			backend.accounts.addresses.put(a.getString("addrId"), a);
		}
		return u;
	}

	/** A request of the buyer's, made in the stand-in's state. */
	private static JSONObject request(JSONObject buyer, String productId, String price, String... areas) {
		JSONObject q = new JSONObject(true);
		q.put("buyingId", backend.newId());
		q.put("userId", buyer.getString("userId"));
		q.put("productId", productId);
		q.put("price", price);
		q.put("num", "2");
		q.put("mailType", 2);
		q.put("areaIds", new JSONArray(Arrays.<Object>asList(areas)));
		q.put("addrId", backend.accounts.defaultAddress(buyer.getString("userId")).getString("addrId"));
		q.put("created", System.currentTimeMillis());
		q.put("expires", System.currentTimeMillis() + Purchases.VALID_MS);
		q.put("status", "01");
		backend.purchases.requests.add(q);
		return q;
	}

	private static void login(String username) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.et_username, username);
		type(a, R.id.et_password, "123456");
		click(a, R.id.btn_login);
		waitUntil("login", a::isFinishing);
	}

	/** Hands the finished child's result back to the activity that started it. */
	private static void result(Activity parent, Activity child) {
		assertTrue(child + " finished", child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pick(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks brand, model and colour (the first of each after the given brand) in the model picker. */
	private static void pickModel(IssueToBuyActivity issue, int brand) {
		click(issue, R.id.btn_issueselect);
		IssueToBuySelectTypeActivity type = next(issue, IssueToBuySelectTypeActivity.class);
		ListView brands = type.findViewById(R.id.listview_rankone);
		ListView models = type.findViewById(R.id.listview_ranktwo);
		ListView colors = type.findViewById(R.id.listview_rankthree);
		waitUntil("brands", () -> brands.getAdapter().getCount() > 0);
		pick(brands, brand);
		waitUntil("models", () -> models.getAdapter().getCount() > 0);
		pick(models, 0);
		waitUntil("colours", () -> colors.getAdapter().getCount() > 0);
		pick(colors, 0);
		result(issue, type);
	}

	/** Opens the area picker, taps 全选 and 完成. */
	private static void pickAllAreas(IssueToBuyActivity issue) {
		click(issue, R.id.rela_issuezoneselect);
		IssueToBuySelectZoneActivity zone = next(issue, IssueToBuySelectZoneActivity.class);
		ListView areas = zone.findViewById(R.id.listview_issuetb_zoneselect);
		waitUntil("areas", () -> areas.getAdapter() != null && areas.getAdapter().getCount() > 0);
		click(zone, R.id.btn_oppr);
		click(zone, R.id.btn_back);
		result(issue, zone);
	}

	private static Set<String> set(String csv) {
		return new HashSet<String>(Arrays.asList(csv.split(",")));
	}

	private static String t(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The rows of a PullDownView's list (without its header and footer). */
	private static ListView list(Activity a, int id) {
		return ((PullDownView) a.findViewById(id)).getListView();
	}

	private static int rows(ListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	private static Object row(ListView lv, int i) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getItem(i);
	}

	/** Taps the list's footer (加载更多) and returns its text before the tap. */
	private static String more(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		View footer = ad.getView(ad.getCount() - 1, null, lv);
		String said = text(footer, R.id.pulldown_footer_text);
		footer.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return said;
	}

	/** Taps the list's pull-down header, which refreshes it as a pull does. */
	private static void refresh(ListView lv) {
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.head_contentLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps row i of a list that has the PullDownView header. */
	private static void tapRow(ListView lv, int i) {
		lv.performItemClick(null, i + 1, i + 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the right-hand button (确定) of the dialog shown last. */
	private static void confirmDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A GET on the stand-in as the given user (another phone). */
	private static JSONObject call(String path, String userId) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
		c.setRequestProperty("Cookie", "JSESSIONID=" + backend.newSession(userId));
		try (InputStream in = c.getInputStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static String userId(String username) {
		return backend.accounts.byName(username).getString("userId");
	}

	/** The home tab's 求购 page, its list loaded. */
	private static ListView browse(Activity main, int expected) {
		click(main, R.id.home_sortpay);
		settle();
		ListView lv = list(main, R.id.home_listview);
		waitUntil(expected + " requests listed", () -> rows(lv) == expected);
		return lv;
	}

	/** Opens a filter panel by its button and taps its row i. */
	private static void filter(Activity main, int button, int i) {
		ListView sel = main.findViewById(R.id.sel_listview);
		ListAdapter before = sel.getAdapter();
		click(main, button);
		waitUntil("the filter panel", () -> sel.getAdapter() != before && sel.getVisibility() == View.VISIBLE);
		sel.getAdapter().getView(i, null, sel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Activity account(Activity main) {
		click(main, R.id.ll3);
		settle();
		return main;
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void publishFromAccountTab() {
		JSONObject buyer = buyer(true);
		login(buyer.getString("username"));
		Activity main = account(launch());
		click(main, R.id.rl_buy_detail);
		MyIssueToBuyActivity mine = next(main, MyIssueToBuyActivity.class);
		click(mine, R.id.btn_addnewaddr);
		IssueToBuyActivity issue = next(mine, IssueToBuyActivity.class);
		waitUntil("the default address", () -> text(issue.getWindow().getDecorView(), R.id.tv_issuesaleraddr).equals("张三"));
		pickModel(issue, 1);
		assertEquals("苹果 iPhone 6 黑色 ", text(issue.getWindow().getDecorView(), R.id.text_issuephonetype));
		pickAllAreas(issue);
		assertEquals(set("北京,广东,上海,浙江"), set(text(issue.getWindow().getDecorView(), R.id.text_quyuxuanze)));
		type(issue, R.id.et_issueprice, "4700");
		type(issue, R.id.et_issuecount, "3");
		click(issue, R.id.cbox_issuepostage);
		click(issue, R.id.btn_confirmissue);
		waitUntil("the success screen", () -> shadowOf(issue).peekNextStartedActivity() != null);
		next(issue, IssueToBuySucceedActivity.class);
		JSONObject q = backend.purchases.requests.get(0);
		assertEquals(buyer.getString("userId"), q.getString("userId"));
		assertEquals("P1", q.getString("productId"));
		assertEquals("4700", q.getString("price"));
		assertEquals("3", q.getString("num"));
		assertEquals(2, q.getIntValue("mailType"));
		assertEquals(set("11,44,31,33"), new HashSet<String>(q.getJSONArray("areaIds").toJavaList(String.class)));
	}

	@Test
	public void publishFromHomeTab() {
		JSONObject buyer = buyer(true);
		login(buyer.getString("username"));
		Activity main = launch();
		browse(main, 0);
		click(main, R.id.btn_search);
		IssueToBuyActivity issue = next(main, IssueToBuyActivity.class);
		waitUntil("the default address", () -> t(issue, R.id.tv_issuesaleraddr).equals("张三"));
		pickModel(issue, 1);
		pickAllAreas(issue);
		type(issue, R.id.et_issueprice, "4600");
		click(issue, R.id.btn_confirmissue);
		waitUntil("the success screen", () -> shadowOf(issue).peekNextStartedActivity() != null);
		IssueToBuySucceedActivity done = next(issue, IssueToBuySucceedActivity.class);
		click(done, R.id.btn_issuesucceedback);
		MyIssueToBuyActivity mine = next(done, MyIssueToBuyActivity.class);
		ListView lv = list(mine, R.id.listview_notification);
		waitUntil("my request listed", () -> rows(lv) == 1);
		assertEquals("4600", backend.purchases.requests.get(0).getString("price"));
		assertEquals(1, backend.purchases.requests.get(0).getIntValue("mailType"));
	}

	@Test
	public void myRequestsEditDeleteClear() {
		JSONObject buyer = buyer(true);
		JSONObject first = request(buyer, "P1", "4700", "11", "44");
		JSONObject second = request(buyer, "P8", "2900", "11");
		JSONObject others = request(buyer(true), "P8", "2900", "11");
		login(buyer.getString("username"));
		Activity main = account(launch());
		click(main, R.id.rl_buy_detail);
		MyIssueToBuyActivity mine = next(main, MyIssueToBuyActivity.class);
		ListView lv = list(mine, R.id.listview_notification);
		waitUntil("my two requests", () -> rows(lv) == 2);

		// edit the older one: price, and the areas re-picked (广东 off, 上海 on)
		tapRow(lv, 1);
		IssueToBuyActivity edit = next(mine, IssueToBuyActivity.class);
		waitUntil("its areas", () -> set(t(edit, R.id.text_quyuxuanze)).equals(set("北京,广东")));
		assertEquals("张三", t(edit, R.id.tv_issuesaleraddr));
		type(edit, R.id.et_issueprice, "4800");
		click(edit, R.id.rela_issuezoneselect);
		IssueToBuySelectZoneActivity zone = next(edit, IssueToBuySelectZoneActivity.class);
		ListView areas = zone.findViewById(R.id.listview_issuetb_zoneselect);
		waitUntil("areas", () -> areas.getAdapter() != null);
		areas.getAdapter().getView(1, null, areas).performClick();
		areas.getAdapter().getView(2, null, areas).performClick();
		click(zone, R.id.btn_back);
		result(edit, zone);
		click(edit, R.id.btn_confirmissue);
		waitUntil("the update", edit::isFinishing);
		assertEquals("更新成功", toast());
		assertEquals("4800", first.getString("price"));
		assertEquals(set("11,31"), new HashSet<String>(first.getJSONArray("areaIds").toJavaList(String.class)));

		// delete the newer one (long press, 确定)
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		confirmDialog();
		waitUntil("one left", () -> rows(lv) == 1);
		assertEquals("删除成功", toast());
		assertTrue(!backend.purchases.requests.contains(second));

		// clear all
		click(mine, R.id.btn_oppr);
		confirmDialog();
		waitUntil("none left", () -> rows(lv) == 0);
		assertEquals(Arrays.asList(others), backend.purchases.requests);
	}

	@Test
	public void myRequestsPageByTwelveAndRefresh() {
		JSONObject buyer = buyer(true);
		for (int i = 0; i < 13; i++) {
			request(buyer, "P12", String.valueOf(700 + i), "11");
		}
		login(buyer.getString("username"));
		MyIssueToBuyActivity mine = Robolectric.buildActivity(MyIssueToBuyActivity.class).setup().get();
		ListView lv = list(mine, R.id.listview_notification);
		waitUntil("the first page", () -> rows(lv) == 12);
		assertEquals("点击加载更多", more(lv));
		waitUntil("the second page", () -> rows(lv) == 13);
		assertEquals("没有更多数据了", more(lv));
		request(buyer, "P12", "790", "11");
		refresh(lv);
		waitUntil("page one again", () -> rows(lv) == 12);
		assertEquals("790", ((cn.elmerex.entity.Purcha) row(lv, 0)).getPrice());
	}
}
