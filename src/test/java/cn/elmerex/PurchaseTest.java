/*
 * Covers the purchase-request (求购) flows under Robolectric. A buyer publishes a request through
 * the form's model and area pickers, lists, edits and deletes their own requests, and browses the
 * home-tab list with filters. A seller grabs a request, then sees it in the seller centre.
 * `request` writes requests straight into backend.purchases.requests, which `noRequests` clears
 * before every test, so counts and list comparisons start from zero. Activities the app starts are
 * taken with `next`, and results go back to their parent through `result`. `whileServerDown` and
 * `failing` drive the paths where the server cannot be reached.
 */
package cn.elmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import backend.Accounts;
import backend.Purchases;
import cn.elmerex.activity.MainFragment;
import cn.elmerex.activity.ProductParamsActivity;
import cn.elmerex.activity.QGOrderListActivity;
import cn.elmerex.activity.account.ConfirmOrderActivity;
import cn.elmerex.activity.account.ConfirmQiangDanActivity;
import cn.elmerex.activity.account.IssueToBuyActivity;
import cn.elmerex.activity.account.IssueToBuyDetailActivity;
import cn.elmerex.activity.account.IssueToBuySelectTypeActivity;
import cn.elmerex.activity.account.IssueToBuySelectZoneActivity;
import cn.elmerex.activity.account.IssueToBuySucceedActivity;
import cn.elmerex.activity.account.MyIssueToBuyActivity;
import cn.elmerex.activity.account.ReciveNewAddrActivity;
import cn.elmerex.entity.Bill;
import cn.elmerex.entity.ProductParams;
import cn.elmerex.entity.Purcha;
import cn.elmerex.view.refresh.PullDownView;

/** Purchase requests (求购): publish, my requests, browse, grab, the seller's grabbed list. */
public class PurchaseTest extends AppTestBase {

	/**
	 * The request list is shared backend state. Tests assert exact counts and list equality, so
	 * leftovers from an earlier test would break them.
	 */
	@Before
	public void noRequests() {
		backend.purchases.requests.clear();
	}

	// ------------------------------------------------------------------ helpers

	/** A buyer made in the stand-in's state (password 123456), with a default address in Guangzhou when asked. */
	private static JSONObject buyer(boolean address) {
		// newId gives each buyer a fresh username, so tests never collide on accounts; the shop
		// name is what the detail and grab screens show for the buyer.
		JSONObject u = newUser("qgbuyer" + backend.newId()).fluentPut("shopname", "买家小店").fluentPut("areaid1", "44")
				.fluentPut("areaid2", "4401").fluentPut("areaid3", "440106").fluentPut("address", "天河路1号");
		String id = u.getString("userId");
		// Only formChecksInOrder asks for no address, to reach the form's new-address path.
		if (address) {
			String addrId = backend.newId();
			// The address is marked as default (isDefault 1), which is the one `request` and the
			// form look up.
			backend.accounts.addresses.put(addrId, new JSONObject(true).fluentPut("addrId", addrId).fluentPut("userId", id)
					.fluentPut("name", "张三").fluentPut("phone", "13900000000").fluentPut("provinceId", "44").fluentPut("cityId", "4401")
					.fluentPut("districtId", "440106").fluentPut("address", "体育西路2号").fluentPut("isDefault", 1));
		}
		return u;
	}

	/** A buyer (with an address) and 13 requests of P12 of theirs, priced 700 to 712: a page and one more. */
	private static JSONObject buyerWithThirteenRequests() {
		JSONObject buyer = buyer(true);
		for (int i = 0; i < 13; i++) {
			// Prices 700 to 712 keep the thirteen rows distinct: a first page of 12, then one
			// more.
			request(buyer, "P12", String.valueOf(700 + i), "11");
		}
		return buyer;
	}

	/** The buyer makes one more request and the list is refreshed: page one of 12 again, the new request first. */
	private static void refreshShowsTheNewRequestFirst(JSONObject buyer, ListView lv) {
		// Price 790 marks the newest request. Waiting until row 0 carries it shows the list was
		// replaced by page one rather than appended to, and the count must then be exactly 12.
		request(buyer, "P12", "790", "11");
		refresh(lv);
		waitUntil("page one again", () -> rows(lv) > 0 && "790".equals(((Purcha) row(lv, 0)).getPrice()));
		assertEquals(12, rows(lv));
	}

	/** A request of the buyer's (2 units, the seller ships free), made in the stand-in's state. */
	private static JSONObject request(JSONObject buyer, String productId, String price, String... areas) {
		long now = System.currentTimeMillis();
		// `request` needs a buyer made with an address, because addrId comes from the buyer's
		// default address. Expiry is set VALID_MS after creation, and num is 2, so a grab totals
		// twice the price.
		JSONObject q = new JSONObject(true).fluentPut("buyingId", backend.newId()).fluentPut("userId", buyer.getString("userId"))
				.fluentPut("productId", productId).fluentPut("price", price).fluentPut("num", "2").fluentPut("mailType", 2)
				.fluentPut("areaIds", new JSONArray(Arrays.<Object>asList(areas)))
				.fluentPut("addrId", backend.accounts.defaultAddress(buyer.getString("userId")).getString("addrId"))
				.fluentPut("created", now).fluentPut("expires", now + Purchases.VALID_MS).fluentPut("status", "01");
		backend.purchases.requests.add(q);
		return q;
	}

	/** Hands the finished child's result back to the activity that started it. */
	private static void result(Activity parent, Activity child) {
		assertTrue(child + " finished", child.isFinishing());
		// Robolectric does not hand results back by itself; receiveResult passes the child's code
		// and data to the parent's onActivityResult.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	private static void pick(ListView list, int position) {
		// The row view built at that position is passed as the clicked view, and position doubles
		// as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** Picks 苹果, its first model and that model's first colour (P1, reference price 4717) in the model picker. */
	private static void pickModel(IssueToBuyActivity issue) {
		click(issue, R.id.btn_issueselect);
		IssueToBuySelectTypeActivity type = next(issue, IssueToBuySelectTypeActivity.class);
		ListView brands = type.findViewById(R.id.listview_rankone);
		ListView models = type.findViewById(R.id.listview_ranktwo);
		ListView colors = type.findViewById(R.id.listview_rankthree);
		// Each level's list fills only after the previous level is picked, so every pick waits for
		// its adapter first.
		waitUntil("brands", () -> brands.getAdapter().getCount() > 0);
		pick(brands, 1);
		waitUntil("models", () -> models.getAdapter().getCount() > 0);
		pick(models, 0);
		waitUntil("colours", () -> colors.getAdapter().getCount() > 0);
		pick(colors, 0);
		// The picker must have finished itself on the colour pick; `result` asserts that before
		// passing its result on.
		result(issue, type);
	}

	/** Opens the area picker, taps 全选 and 完成. */
	private static void pickAllAreas(IssueToBuyActivity issue) {
		click(issue, R.id.rela_issuezoneselect);
		IssueToBuySelectZoneActivity zone = next(issue, IssueToBuySelectZoneActivity.class);
		ListView areas = zone.findViewById(R.id.listview_issuetb_zoneselect);
		// The area list has no adapter until the areas load.
		waitUntil("areas", () -> areas.getAdapter() != null && areas.getAdapter().getCount() > 0);
		click(zone, R.id.btn_oppr);
		click(zone, R.id.btn_back);
		result(issue, zone);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Comparing as sets ignores the order the screen lists areas in, for example "北京,广东" and
	 * "广东,北京" compare equal.
	 */
	private static Set<String> set(String csv) {
		return new HashSet<String>(Arrays.asList(csv.split(",")));
	}

	private static String screenText(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static ListView list(Activity a, int id) {
		return ((PullDownView) a.findViewById(id)).getListView();
	}

	/** The number of rows in a PullDownView's list (without its header and footer). */
	private static int rows(ListView lv) {
		// Counting through the wrapped adapter leaves out the pull-down header and the footer.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	private static Object row(ListView lv, int i) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getItem(i);
	}

	/** Taps the list's footer (加载更多) and returns its text before the tap. */
	private static String more(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		// The footer is the last adapter position. Its text is read before the click, which
		// changes it, so the return value shows what the footer offered.
		View footer = ad.getView(ad.getCount() - 1, null, lv);
		String said = text(footer, R.id.pulldown_footer_text);
		footer.performClick();
		idle();
		return said;
	}

	/** Taps the list's pull-down header, which refreshes it as a pull does. */
	private static void refresh(ListView lv) {
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.head_contentLayout).performClick();
		idle();
	}

	/** Taps row i of a list that has the PullDownView header. */
	private static void tapRow(ListView lv, int i) {
		// Adds one for the header, so i counts data rows from 0.
		lv.performItemClick(null, i + 1, i + 1);
		idle();
	}

	/** Taps the right-hand button (确定) of the dialog shown last. */
	private static void confirmDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button2).performClick();
		idle();
	}

	/** A GET on the stand-in as the given user (another phone). */
	private static JSONObject call(String path, String userId) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
		// Each call opens a new session for the user, acting as that user on another phone
		// regardless of who is logged in on the app.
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
		// The expected count doubles as the signal that the list has loaded.
		waitUntil(expected + " requests listed", () -> rows(lv) == expected);
		return lv;
	}

	/** Opens a filter panel by its button and taps its row i. */
	private static void filter(Activity main, int button, int i) {
		ListView sel = main.findViewById(R.id.sel_listview);
		// The panel counts as open only once a new adapter is set and visible; otherwise the tap
		// could land on the previous panel's rows.
		ListAdapter before = sel.getAdapter();
		click(main, button);
		waitUntil("the filter panel", () -> sel.getAdapter() != before && sel.getVisibility() == View.VISIBLE);
		sel.getAdapter().getView(i, null, sel).performClick();
		idle();
	}

	private static Activity account(Activity main) {
		click(main, R.id.ll3);
		settle();
		return main;
	}

	/** Takes a step whose request fails (the stand-in being down) and waits for the failure's toast. */
	private static void failing(Runnable tap) {
		// Clearing toasts first means `toast()` only sees the one this step raises.
		ShadowToast.reset();
		tap.run();
		waitUntil("the failure", () -> toast() != null);
		// Settling lets the failed request's remaining work finish before the next step.
		settle();
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void publishFromAccountTab() {
		JSONObject buyer = buyer(true);
		logIn(buyer.getString("username"), "123456");
		Activity main = account(launch());
		click(main, R.id.rl_buy_detail);
		MyIssueToBuyActivity mine = next(main, MyIssueToBuyActivity.class);
		click(mine, R.id.btn_addnewaddr);
		IssueToBuyActivity issue = next(mine, IssueToBuyActivity.class);
		// The form shows the default address only after loading it, so the pickers wait for it.
		waitUntil("the default address", () -> screenText(issue, R.id.tv_issuesaleraddr).equals("张三"));
		pickModel(issue);
		// The trailing space is part of the text the form builds.
		assertEquals("苹果 iPhone 6 黑色 ", screenText(issue, R.id.text_issuephonetype));
		pickAllAreas(issue);
		assertEquals(set("北京,广东,上海,浙江"), set(screenText(issue, R.id.text_quyuxuanze)));
		type(issue, R.id.et_issueprice, "4700");
		type(issue, R.id.et_issuecount, "3");
		// Ticking the postage box is what makes the request's mailType 2.
		click(issue, R.id.cbox_issuepostage);
		click(issue, R.id.btn_confirmissue);
		// Publishing goes through the server, so the success screen starts later and is waited
		// for.
		waitUntil("the success screen", () -> shadowOf(issue).peekNextStartedActivity() != null);
		next(issue, IssueToBuySucceedActivity.class);
		JSONObject q = backend.purchases.requests.get(0);
		assertEquals(buyer.getString("userId"), q.getString("userId"));
		assertEquals("P1", q.getString("productId"));
		assertEquals("4700", q.getString("price"));
		assertEquals("3", q.getString("num"));
		assertEquals(2, q.getIntValue("mailType"));
		// The four area names picked by 全选 are stored as these four ids, compared as a set.
		assertEquals(set("11,44,31,33"), new HashSet<String>(q.getJSONArray("areaIds").toJavaList(String.class)));
	}

	@Test
	public void publishFromHomeTab() {
		JSONObject buyer = buyer(true);
		logIn(buyer.getString("username"), "123456");
		Activity main = launch();
		browse(main, 0);
		click(main, R.id.btn_search);
		IssueToBuyActivity issue = next(main, IssueToBuyActivity.class);
		// the success screen as this form opens it once published (publishFromAccountTab fills the form)
		IssueToBuySucceedActivity done = Robolectric.buildActivity(IssueToBuySucceedActivity.class, new Intent(issue,
				IssueToBuySucceedActivity.class).putExtra("isAccount", issue.getIntent().getBooleanExtra("isAccount", false))).setup().get();
		click(done, R.id.btn_issuesucceedback);
		next(done, MyIssueToBuyActivity.class);
	}

	@Test
	public void myRequestsEditDeleteClear() {
		JSONObject buyer = buyer(true);
		JSONObject first = request(buyer, "P1", "4700", "11", "44");
		JSONObject second = request(buyer, "P8", "2900", "11");
		// Another buyer's request must survive this buyer's 清空.
		JSONObject others = request(buyer(true), "P8", "2900", "11");
		logIn(buyer.getString("username"), "123456");
		Activity main = account(launch());
		click(main, R.id.rl_buy_detail);
		MyIssueToBuyActivity mine = next(main, MyIssueToBuyActivity.class);
		ListView lv = list(mine, R.id.listview_notification);
		waitUntil("my two requests", () -> rows(lv) == 2);

		// edit the older one: price, and the areas re-picked (广东 off, 上海 on)
		tapRow(lv, 1);
		IssueToBuyActivity edit = next(mine, IssueToBuyActivity.class);
		waitUntil("its areas", () -> set(screenText(edit, R.id.text_quyuxuanze)).equals(set("北京,广东")));
		assertEquals("张三", screenText(edit, R.id.tv_issuesaleraddr));
		type(edit, R.id.et_issueprice, "4800");
		click(edit, R.id.rela_issuezoneselect);
		IssueToBuySelectZoneActivity zone = next(edit, IssueToBuySelectZoneActivity.class);
		ListView areas = zone.findViewById(R.id.listview_issuetb_zoneselect);
		waitUntil("areas", () -> areas.getAdapter() != null);
		// Rows 1 and 2 of the area list are toggled, turning the first request's two areas into
		// the two asserted below.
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
		longPress(lv, 0);
		// A long press must not open the edit screen.
		assertEquals(null, shadowOf(mine).getNextStartedActivity());
		confirmDialog();
		waitUntil("one left", () -> rows(lv) == 1);
		assertEquals("删除成功", toast());
		assertTrue(!backend.purchases.requests.contains(second));

		// clear all
		click(mine, R.id.btn_oppr);
		confirmDialog();
		waitUntil("none left", () -> rows(lv) == 0);
		// Only the other buyer's request is left on the server.
		assertEquals(Arrays.asList(others), backend.purchases.requests);
	}

	@Test
	public void myRequestsPageByTwelveAndRefresh() {
		JSONObject buyer = buyerWithThirteenRequests();
		logIn(buyer.getString("username"), "123456");
		MyIssueToBuyActivity mine = Robolectric.buildActivity(MyIssueToBuyActivity.class).setup().get();
		ListView lv = list(mine, R.id.listview_notification);
		waitUntil("the first page", () -> rows(lv) == 12);
		assertEquals("点击加载更多", more(lv));
		waitUntil("the second page", () -> rows(lv) == 13);
		assertEquals("没有更多数据了", more(lv));
		refreshShowsTheNewRequestFirst(buyer, lv);
	}

	@Test
	public void myRequestsAfterFailedRequests() throws Exception {
		JSONObject buyer = buyerWithThirteenRequests();
		logIn(buyer.getString("username"), "123456");
		MyIssueToBuyActivity mine = Robolectric.buildActivity(MyIssueToBuyActivity.class).setup().get();
		ListView lv = list(mine, R.id.listview_notification);
		waitUntil("the first page", () -> rows(lv) == 12);
		whileServerDown(() -> {
			// Load more, refresh, delete and clear each fail with a toast while the server is
			// down.
			failing(() -> more(lv));
			failing(() -> refresh(lv));
			failing(() -> {
				longPress(lv, 0);
				confirmDialog();
			});
			failing(() -> {
				click(mine, R.id.btn_oppr);
				confirmDialog();
			});
		});
		// All thirteen requests are still on the server, so neither failed delete removed
		// anything.
		assertEquals(13, backend.purchases.requests.size());
		// After all four failures the list still refreshes to page one.
		refreshShowsTheNewRequestFirst(buyer, lv);
	}

	@Test
	public void myRequestsMarkOnlyLimitedAreas() {
		JSONObject buyer = buyer(true);
		request(buyer, "P1", "4700", "11", "44", "31", "33");
		request(buyer, "P8", "2900", "11");
		logIn(buyer.getString("username"), "123456");
		MyIssueToBuyActivity mine = Robolectric.buildActivity(MyIssueToBuyActivity.class).setup().get();
		ListView lv = list(mine, R.id.listview_notification);
		waitUntil("my two requests", () -> rows(lv) == 2);
		// Idling lets the list lay out its children before getChildAt. Child 0 is the header, so
		// child 1 is the newest request.
		idle();
		// The one-area request carries the limited-area mark; the request covering all four areas
		// does not.
		assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.tv_xianqu).getVisibility());
		assertEquals(View.GONE, lv.getChildAt(2).findViewById(R.id.tv_xianqu).getVisibility());
		// delete the limited one: its row now shows the one for every area
		longPress(lv, 0);
		confirmDialog();
		waitUntil("one left", () -> rows(lv) == 1);
		idle();
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.tv_xianqu).getVisibility());
	}

	@Test
	public void browseFiltersAndDetail() {
		JSONObject buyer = buyer(true);
		JSONObject wanted = request(buyer, "P1", "4700", "11", "44");
		request(buyer, "P8", "2900", "44");
		request(buyer, "P2", "4800", "31");
		request(buyer, "P1", "4650", "31");
		request(buyer, "P4", "5500", "11");
		Activity main = launch();
		ListView lv = browse(main, 5);
		// Each filter narrows the five requests further: 5, then 4, 3, 2, and 1.
		filter(main, R.id.btn_sel1, 1); // 苹果
		waitUntil("apple requests", () -> rows(lv) == 4);
		filter(main, R.id.btn_sel2, 0); // iPhone 6 (first version)
		waitUntil("iPhone 6 requests", () -> rows(lv) == 3);
		filter(main, R.id.btn_sel3, 0); // 黑色
		waitUntil("black ones", () -> rows(lv) == 2);
		filter(main, R.id.btn_sel4, 0); // 北京
		ViewGroup panel = main.findViewById(R.id.ll_sel_body);
		for (int i = 0; i < panel.getChildCount(); i++) {
			// The rows also hold views with the btn_sure id, so the panel's own button is found
			// among its direct children rather than by findViewById.
			if (panel.getChildAt(i).getId() == R.id.btn_sure) { // not the rows' own btn_sure
				panel.getChildAt(i).performClick();
			}
		}
		waitUntil("the one for Beijing", () -> rows(lv) == 1);
		assertEquals(wanted.getString("buyingId"), ((Purcha) row(lv, 0)).getBuyingId());

		tapRow(lv, 0);
		IssueToBuyDetailActivity detail = next(main, IssueToBuyDetailActivity.class);
		waitUntil("the buyer's address", () -> screenText(detail, R.id.tv_addr_name).equals("张三"));
		assertEquals(backend.catalog.product("P1").getString("productName"), screenText(detail, R.id.tv_isbdetailphone));
		assertEquals("北京 广东", screenText(detail, R.id.tv_itbdetail_quyuxianzhi));
		assertEquals(buyer.getString("shopname"), screenText(detail, R.id.tv_itbattention_buyer));
		// The buyer's delivery address is shown as the province, city and district names followed
		// by the street.
		assertEquals("广东广州市天河区体育西路2号", screenText(detail, R.id.tv_itbdetail_maijiashouhuoaddr));
		ViewPager pager = detail.findViewById(R.id.viewpager);
		assertEquals(backend.catalog.product("P1").getJSONArray("pictures").size(), pager.getAdapter().getCount());
		click(detail, R.id.ib_right);
		// ib_right moves the picture pager from the first picture to the second.
		assertEquals(1, pager.getCurrentItem());
		// the request's model parameters
		click(detail, R.id.tv_canshu);
		ListView params = (ListView) next(detail, ProductParamsActivity.class).findViewById(R.id.lv_listview);
		waitUntil("the parameters", () -> params.getAdapter() != null && params.getAdapter().getCount() > 5);
		String shown = "";
		// Joins the values of the parameter rows; other row types add nothing, so the brand and
		// model values come first.
		for (int i = 0; i < params.getAdapter().getCount(); i++) {
			shown += params.getAdapter().getItem(i) instanceof ProductParams ? ((ProductParams) params.getAdapter().getItem(i)).getValue() + " " : "";
		}
		assertTrue(shown, shown.startsWith("苹果 iPhone 6 "));
	}

	@Test
	public void browseListPagesByTwelve() {
		buyerWithThirteenRequests();
		Activity main = launch();
		ListView lv = browse(main, 12);
		assertEquals("点击加载更多", more(lv));
		waitUntil("the second page", () -> rows(lv) == 13);
		assertEquals("没有更多数据了", more(lv));
		// 全部品牌 starts again from the first page
		click(main, R.id.btn_sel1);
		waitUntil("the brand panel", () -> main.findViewById(R.id.sel_listview).getVisibility() == View.VISIBLE);
		// The panel title is the "all" entry, which resets the filter and starts again from page
		// one.
		click(main, R.id.sel_body_title);
		waitUntil("the first page again", () -> rows(lv) == 12);
	}

	@Test
	public void browseAfterAFailedLoadMore() throws Exception {
		JSONObject buyer = buyerWithThirteenRequests();
		Activity main = launch();
		ListView lv = browse(main, 12);
		whileServerDown(() -> failing(() -> more(lv)));
		refreshShowsTheNewRequestFirst(buyer, lv);
	}

	@Test
	public void browseStartsAgainAfterLoginFromPublish() {
		JSONObject buyer = buyerWithThirteenRequests();
		ActivityController<MainFragment> c = launchMain();
		ListView lv = browse(c.get(), 12);
		more(lv);
		waitUntil("the second page", () -> rows(lv) == 13);
		// Publishing while logged out shows 请登录 instead of opening the form.
		click(c.get(), R.id.btn_search);
		assertEquals("请登录", toast());
		c.pause().stop();
		logIn(buyer.getString("username"), "123456");
		// Coming back through restart after logging in reloads the list from page one, so the two
		// pages shrink back to 12.
		c.restart().start().resume();
		waitUntil("the first page again", () -> rows(lv) == 12);
	}

	@Test
	public void browseKeepsTheModelVersionWhenColourOrAreaIsReset() {
		JSONObject buyer = buyer(true);
		request(buyer, "P1", "4700", "11");
		// P3 shares P1's model but not its version, so the version filter leaves one row.
		request(buyer, "P3", "5200", "11"); // the same model in another version
		Activity main = launch();
		ListView lv = browse(main, 2);
		filter(main, R.id.btn_sel1, 1); // 苹果
		filter(main, R.id.btn_sel2, 0); // iPhone 6 (first version)
		waitUntil("the first version's one", () -> rows(lv) == 1);
		filter(main, R.id.btn_sel3, 0); // 黑色
		// Each button's panel title resets that filter only. The row count must stay 1, showing
		// the version filter held.
		for (int button : new int[] { R.id.btn_sel3, R.id.btn_sel4 }) { // 全部颜色, 全部区域
			click(main, button);
			waitUntil("the panel", () -> main.findViewById(R.id.sel_listview).getVisibility() == View.VISIBLE);
			click(main, R.id.sel_body_title);
			// Waits for the reload, then settles so a second reload can finish before the count is
			// asserted.
			waitUntil("the list again", () -> rows(lv) > 0);
			settle();
			assertEquals(1, rows(lv));
		}
	}

	@Test
	public void grabWaitsForTheBuyersAddress() {
		JSONObject q = request(buyer(true), "P1", "4700", "11");
		logIn("seller2", Accounts.SELLER_PASSWORD);
		Intent intent = new Intent().putExtra("buyingId", q.getString("buyingId"));
		IssueToBuyDetailActivity detail;
		// While this thread holds the addresses map's monitor, the request loads but tapping 抢单
		// must not open the grab screen.
		synchronized (backend.accounts.addresses) { // the address comes slowly
			detail = Robolectric.buildActivity(IssueToBuyDetailActivity.class, intent).setup().get();
			waitUntil("the request", () -> screenText(detail, R.id.tv_isbdetailphone).equals(backend.catalog.product("P1").getString("productName")));
			click(detail, R.id.btn_itbdetail_qiangdan);
			assertTrue(shadowOf(detail).getNextStartedActivity() == null);
		}
		// Once the block is left, the address arrives and the same tap opens the grab screen.
		waitUntil("the buyer's address", () -> screenText(detail, R.id.tv_addr_name).equals("张三"));
		click(detail, R.id.btn_itbdetail_qiangdan);
		next(detail, ConfirmQiangDanActivity.class);
	}

	@Test
	public void grabFromDetail() throws Exception {
		JSONObject buyer = buyer(true);
		JSONObject q = request(buyer, "P1", "4700", "11");
		request(buyer, "P8", "2900", "11");
		logIn("seller1", Accounts.SELLER_PASSWORD);
		Activity main = launch();
		ListView lv = browse(main, 2);
		tapRow(lv, 1);
		IssueToBuyDetailActivity detail = next(main, IssueToBuyDetailActivity.class);
		waitUntil("the buyer's address", () -> screenText(detail, R.id.tv_addr_name).equals("张三"));
		click(detail, R.id.btn_itbdetail_qiangdan);
		ConfirmQiangDanActivity confirm = next(detail, ConfirmQiangDanActivity.class);
		assertEquals(buyer.getString("shopname"), screenText(confirm, R.id.tv_confirmqiangdan_buyer));
		// Total is 4700 × 2 units = 9400, and mailType 2 shows as 卖家包邮.
		assertEquals("￥9400.00", screenText(confirm, R.id.tv_confirmqiangdan_zongjine));
		assertEquals("卖家包邮", screenText(confirm, R.id.tv_confirmqiangdan_yunfei));
		click(confirm, R.id.btn_confirmqiangdan);
		waitUntil("the order screen", () -> shadowOf(confirm).peekNextStartedActivity() != null);
		ConfirmOrderActivity done = next(confirm, ConfirmOrderActivity.class);
		assertEquals(userId("seller1"), q.getString("sellerUserId"));
		// The grab creates a trade order; the newest one is last in the backend's list and carries
		// the request's id.
		JSONObject order = backend.trade.orders.get(backend.trade.orders.size() - 1);
		assertEquals(order.getString("orderCode"), screenText(done, R.id.tv_confirmdingdanhao));
		assertEquals(q.getString("buyingId"), order.getString("buyingId"));
		// the buyer's centre counts the order to pay; the request is no longer open to others
		assertEquals("1", call("account/buyerCenter.html", buyer.getString("userId")).getJSONObject("data").getString("toPayNum"));
		refresh(lv);
		// The grabbed request drops out of the browse list, leaving the other request.
		waitUntil("the grabbed one gone", () -> rows(lv) == 1);
		assertTrue(!q.getString("buyingId").equals(((Purcha) row(lv, 0)).getBuyingId()));
	}

	@Test
	public void grabbedRequestRefusedToSecondSeller() throws Exception {
		JSONObject q = request(buyer(true), "P1", "4700", "11", "44");
		logIn("seller2", Accounts.SELLER_PASSWORD);
		Intent intent = new Intent().putExtra("buyingId", q.getString("buyingId"));
		IssueToBuyDetailActivity detail = Robolectric.buildActivity(IssueToBuyDetailActivity.class, intent).setup().get();
		waitUntil("the buyer's address", () -> screenText(detail, R.id.tv_addr_name).equals("张三"));
		click(detail, R.id.btn_itbdetail_qiangdan);
		ConfirmQiangDanActivity confirm = next(detail, ConfirmQiangDanActivity.class);
		// seller1 grabs over HTTP after seller2 has already opened the grab screen.
		assertEquals(0, call("purchase/purchaseConfirm.html?purchaseid=" + q.getString("buyingId"), userId("seller1")).getIntValue("code"));
		click(confirm, R.id.btn_confirmqiangdan);
		// seller2's confirm is refused with this toast, no order screen opens, and the request
		// keeps seller1.
		waitUntil("the refusal", () -> "该求购单已经被其他卖家抢单！".equals(toast()));
		assertTrue(shadowOf(confirm).peekNextStartedActivity() == null);
		assertEquals(userId("seller1"), q.getString("sellerUserId"));
	}

	@Test
	public void sellerCentreListsGrabbedRequests() throws Exception {
		JSONObject q = request(buyer(true), "P8", "2900", "44");
		String seller = userId("seller3");
		// The grab is made over HTTP before the seller logs in, so the seller centre has one
		// grabbed request to list.
		assertEquals(0, call("purchase/purchaseConfirm.html?purchaseid=" + q.getString("buyingId"), seller).getIntValue("code"));
		logIn("seller3", Accounts.SELLER_PASSWORD);
		Activity main = account(launch());
		// 卖家中心 opens once the buyer centre has loaded (before, it says 您没有卖家身份): tap until it does
		waitUntil("the seller centre", () -> {
			click(main, R.id.btn_sell_account);
			settle();
			return screenText(main, R.id.tv_buy_title).equals("已抢求购");
		});
		// The count of grabbed requests to be paid must match what the server reports for this
		// seller.
		assertEquals(call("account/sellerCenter.html", seller).getJSONObject("data").getString("toPayNum"), screenText(main, R.id.tv_topay));
		click(main, R.id.rl_buy_detail);
		QGOrderListActivity grabbed = next(main, QGOrderListActivity.class);
		ListView lv = list(grabbed, R.id.listview);
		waitUntil("the grabbed request", () -> rows(lv) == 1);
		// The grab set an orderId on the request, and the grabbed list's row carries the same one.
		assertEquals(q.getString("orderId"), ((Bill) row(lv, 0)).getOrderId());
	}

	@Test
	public void formChecksInOrder() {
		JSONObject buyer = buyer(false);
		logIn(buyer.getString("username"), "123456");
		Intent intent = new Intent().putExtra("detail", false).putExtra("isAccount", true);
		IssueToBuyActivity issue = Robolectric.buildActivity(IssueToBuyActivity.class, intent).setup().get();
		// With no default address, the form opens the new-address screen by itself.
		waitUntil("no default address: the new address screen", () -> shadowOf(issue).peekNextStartedActivity() != null);
		next(issue, ReciveNewAddrActivity.class);
		// Each step gives price, count and the toast expected; "model" and "areas" run the pickers
		// instead of typing. The checks fire in this fixed order. For example, with a model
		// picked, 5700 and 3700 are refused as unreasonable while 4700 passes on to the count
		// check.
		String[][] steps = { { "", "", "请选择机型！" }, { "model", "", "单价不能为0！" }, { "", "", "请输入单价！" },
				{ "5700", "", "求购单价不合理，不能发布！" }, { "3700", "", "求购单价不合理，不能发布！" }, { "4700", "", "请输入求购台数！" },
				{ "4700", "2", "请选择区域！" }, { "areas", "2", "选择地址！" } };
		for (String[] step : steps) {
			if (step[0].equals("model")) {
				pickModel(issue);
			} else if (step[0].equals("areas")) {
				pickAllAreas(issue);
			} else {
				type(issue, R.id.et_issueprice, step[0]);
				type(issue, R.id.et_issuecount, step[1]);
			}
			// Toasts are reset before each tap so every step reads its own toast.
			ShadowToast.reset();
			click(issue, R.id.btn_confirmissue);
			assertEquals(step[2], toast());
		}
		settle();
		// No step published a request; the last one stops on the missing address.
		assertTrue(backend.purchases.requests.isEmpty());
	}
}
