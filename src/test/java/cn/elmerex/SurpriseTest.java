/*
 * Drives the home tab's surprise page and the screens it opens through Robolectric, against the
 * backend's sales, notices and event products. surprisePage, row, shown, tap and open find and tap
 * list rows. products and detail wait for a sale's list and an event product's page. moved shifts
 * a sale's start and end in the backend for one test body and restores them afterwards. Clock
 * checks compare a countdown on screen with the backend's live seconds, within 2 seconds. Tests
 * that change stock or a sale's times restore them in finally, because the backend's data is
 * shared by the later tests.
 */
package cn.elmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.elmerex.activity.EventNotiActivity;
import cn.elmerex.activity.EventProductDetailActivity;
import cn.elmerex.activity.EventProductSureActivity;
import cn.elmerex.activity.EventProductSureSuccessActivity;
import cn.elmerex.activity.LimitBuyActivity;
import cn.elmerex.activity.SeckillingActivity;
import cn.elmerex.activity.SelectAddress;
import cn.elmerex.activity.account.LoginActivity;
import cn.elmerex.activity.account.OrdersActivity;
import cn.elmerex.entity.CatchSurprise;
import cn.elmerex.entity.Event;
import cn.elmerex.view.refresh.PullDownView;

/**
 * The home tab's surprise page (有惊喜), the limited-time and flash sales with their clocks, a sale's
 * notice, an event product and ordering it, against the stand-in's sales: A1 春季限时抢购 (running, 3 days), A2 整点秒杀
 * (running flash sale), A3 周末限时特惠 (limited-time, from tomorrow), A4 午夜秒杀 (flash sale in 30 minutes).
 */
public class SurpriseTest extends AppTestBase {

	// ---------------------------------------------------------------- steps

	/** Opens the home tab's 有惊喜 page and waits for its list. */
	private static ListView surprisePage() {
		// home_sortfriend switches the home list to the surprise entries. The wait ends once the
		// list holds at least one row besides its header and footer.
		Activity main = launch();
		click(main, R.id.home_sortfriend);
		ListView lv = ((PullDownView) main.findViewById(R.id.home_listview)).getListView();
		waitUntil("the surprise list", () -> lv.getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		return lv;
	}

	/** Scrolls the list to the row whose tv_title reads the text and returns it, or null. */
	private static View row(ListView lv, String title) {
		return row(lv, R.id.tv_title, title);
	}

	private static View row(ListView lv, int id, String title) {
		// Each position is selected and the main looper is idled so the list lays that row out.
		// The row's child index is its position minus the first visible one. The first row whose
		// TextView matches is returned, or null if none does.
		for (int p = 0; p < lv.getCount(); p++) {
			lv.setSelection(p);
			shadowOf(Looper.getMainLooper()).idle();
			View v = lv.getChildAt(p - lv.getFirstVisiblePosition());
			View t = v == null ? null : v.findViewById(id);
			if (t instanceof TextView && title.equals(((TextView) t).getText().toString())) {
				return v;
			}
		}
		return null;
	}

	/** Taps the surprise page's entry of that name and opens what it starts. */
	private static <T extends Activity> T tap(ListView lv, String name, Class<T> type) {
		View v = row(lv, name);
		assertNotNull("no entry " + name, v);
		// The click is made with the row's real position and id, as a tap on it would.
		int p = lv.getPositionForView(v);
		lv.performItemClick(v, p, lv.getItemIdAtPosition(p));
		return next((Activity) lv.getContext(), type);
	}

	/** Taps the surprise page's sale and starts its screen, keeping the controller to leave and come back. */
	private static <T extends Activity> ActivityController<T> open(ListView page, String name, Class<T> type) {
		View v = row(page, name);
		int p = page.getPositionForView(v);
		page.performItemClick(v, p, page.getItemIdAtPosition(p));
		// The started intent is used to build a controller directly, so the test can later pause,
		// stop and resume the sale's screen.
		return Robolectric.buildActivity(type, shadowOf((Activity) page.getContext()).getNextStartedActivity()).setup();
	}

	/** The row on screen whose tv_title reads the text, found without scrolling, or null. */
	private static View shown(ListView lv, String title) {
		// Only children already laid out are searched, so the rows keep the views they were bound
		// with. That binding is what the tests after a come-back check.
		for (int c = 0; c < lv.getChildCount(); c++) {
			View t = lv.getChildAt(c).findViewById(R.id.tv_title);
			if (t instanceof TextView && title.equals(((TextView) t).getText().toString())) {
				return lv.getChildAt(c);
			}
		}
		return null;
	}

	/** The list's event of that id. */
	private static Event event(ListView lv, String id) {
		for (int p = 0; p < lv.getCount(); p++) {
			// Header and footer positions hold no Event, so the instanceof test skips them.
			if (lv.getItemAtPosition(p) instanceof Event && id.equals(((Event) lv.getItemAtPosition(p)).getId())) {
				return (Event) lv.getItemAtPosition(p);
			}
		}
		return null;
	}

	/** The user leaves the app and comes back to the screen. */
	private static void comeBack(ActivityController<?> c) {
		// Runs the full cycle of leaving the screen and coming back to it, which makes the sale
		// screens reload their lists.
		c.pause().stop().restart().start().resume();
	}

	private static void waitSeconds(int n) {
		// For example, n = 5 sets the end at 5000 ms from now, and the wait ends after that.
		long end = System.currentTimeMillis() + n * 1000L;
		waitUntil(n + " seconds", () -> System.currentTimeMillis() > end);
	}

	/** The timer threads alive now. */
	private static Set<Thread> timers() {
		Set<Thread> t = new HashSet<Thread>();
		for (Thread x : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer names its threads "Timer-" followed by a number, so this collects
			// the live timer threads.
			if (x.getName().startsWith("Timer-") && x.isAlive()) {
				t.add(x);
			}
		}
		return t;
	}

	/** A sale's screen: its product list once loaded. */
	private static ListView products(Activity a) {
		ListView lv = ((PullDownView) a.findViewById(R.id.listview)).getListView();
		waitUntil("the sale's products", () -> lv.getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		return lv;
	}

	/** Taps a sale's product row button and opens the event product screen, its shop loaded. */
	private static EventProductDetailActivity detail(Activity sale, String event) {
		View r = row(products(sale), item(event).getString("productName"));
		r.findViewById(R.id.btn_enter).performClick();
		EventProductDetailActivity d = next(sale, EventProductDetailActivity.class);
		waitUntil("the shop", () -> !text(root(d), R.id.tv_provider).isEmpty());
		return d;
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** The stand-in's live event product. */
	private static JSONObject item(String id) {
		return backend.surprises.eventProduct(id);
	}

	/** A countdown's text ("0 9 : 5 9 : 3 1") in seconds. */
	private static long secs(View v, int id) {
		// Spaces are removed before splitting. For example, "0 9 : 5 9 : 3 1" becomes 09, 59 and
		// 31, which gives 9*3600 + 59*60 + 31 = 35971 seconds.
		String[] p = text(v, id).replace(" ", "").split(":");
		return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Long.parseLong(p[2]);
	}

	/** Runs the body with the sale moved to start and end that many seconds from now, then puts it back. */
	private static void moved(String sale, long start, long end, Runnable body) {
		JSONObject s = null;
		for (Object x : backend.catalogue.getJSONArray("sales")) {
			if (((JSONObject) x).getString("id").equals(sale)) {
				s = (JSONObject) x;
			}
		}
		// The raw offsets are saved before the move and written back in finally, so the sale
		// returns to its listed times even when the body fails.
		Object start0 = s.get("startOffsetMinutes"), end0 = s.get("endOffsetMinutes");
		backend.surprises.move(sale, start, end);
		try {
			body.run();
		} finally {
			s.put("startOffsetMinutes", start0);
			s.put("endOffsetMinutes", end0);
		}
	}

	/** A buyer made in the stand-in (default address in Beijing, another in Guangzhou), logged in through LoginActivity. */
	private static String login() {
		String id = loginNewUser();
		// The first address is the default one and is what the confirm screen shows first. The
		// second is in another province, so picking it changes the freight.
		address(id, "张三", "11", "1101", "110105", 1);
		address(id, "李四", "44", "4401", "440106", 0);
		return id;
	}

	private static void address(String userId, String name, String province, String city, String district, int isDefault) {
		JSONObject a = new JSONObject(true);
		a.put("addrId", backend.newId());
		a.put("userId", userId);
		a.put("name", name);
		a.put("phone", "13912345678");
		a.put("provinceId", province);
		a.put("cityId", city);
		a.put("districtId", district);
		a.put("address", "一号路1号");
		a.put("isDefault", isDefault);
		backend.accounts.addresses.put(a.getString("addrId"), a);
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void surprisePageOpensEachSaleAndNotice() {
		ListView lv = surprisePage();
		Activity main = (Activity) lv.getContext();
		for (Object x : backend.catalogue.getJSONArray("sales")) {
			JSONObject s = (JSONObject) x;
			// Sales of actyType "12" open the flash-sale screen and all others open the
			// limited-sale screen. Each start must pass the sale's id and type as extras.
			Class<? extends Activity> type = "12".equals(s.getString("actyType")) ? SeckillingActivity.class : LimitBuyActivity.class;
			View v = row(lv, s.getString("actyName"));
			int p = lv.getPositionForView(v);
			lv.performItemClick(v, p, lv.getItemIdAtPosition(p));
			Intent i = shadowOf(main).getNextStartedActivity();
			assertEquals(type.getName(), i.getComponent().getClassName());
			assertEquals(s.getString("id"), i.getStringExtra("id"));
			assertEquals(s.getString("actyType"), i.getStringExtra("type"));
		}
		JSONObject n = backend.catalogue.getJSONArray("saleNotices").getJSONObject(0);
		EventNotiActivity a = tap(lv, n.getString("actyName"), EventNotiActivity.class);
		assertEquals(n.getString("id"), a.getIntent().getStringExtra("id"));
	}

	@Test
	public void limitedSaleShowsItsProductsCountingToTheEnd() {
		LimitBuyActivity a = tap(surprisePage(), "春季限时抢购", LimitBuyActivity.class);
		ListView lv = products(a);
		// scrolled down and back up, each row's clock counts on
		lv.scrollListBy(lv.getHeight());
		lv.scrollListBy(-lv.getHeight());
		View r = row(lv, item("E101").getString("productName"));
		assertEquals("4399.00元/台", text(r, R.id.tv_price));
		assertEquals("剩余数量：20 台", text(r, R.id.tv_store));
		assertEquals(item("E101").getString("shopName"), text(r, R.id.tv_title_provider));
		assertEquals("距结束还剩：", text(r, R.id.tv_top1));
		// The third argument lets the shown seconds differ from the backend's by up to 2.
		assertEquals(item("E101").getLongValue("endSec"), secs(r, R.timeSale.remainTime), 2);
	}

	@Test
	public void flashSaleShowsRunningAndComingSales() {
		ListView page = surprisePage();
		SeckillingActivity a = tap(page, "整点秒杀", SeckillingActivity.class);
		View r = row(products(a), item("E201").getString("productName"));
		assertEquals("599.00元/台", text(r, R.id.tv_price));
		// A flash sale that is already running hides its countdown. One that is still to come
		// shows it, counting down to the start.
		assertEquals(View.INVISIBLE, r.findViewById(R.id.remainTime).getVisibility());
		a.finish();
		SeckillingActivity b = tap(page, "午夜秒杀", SeckillingActivity.class);
		View c = row(products(b), item("E401").getString("productName"));
		assertEquals(View.VISIBLE, c.findViewById(R.id.remainTime).getVisibility());
		assertEquals(item("E401").getLongValue("startSec"), secs(c, R.id.remainTime), 2);
	}

	@Test
	public void rowBoundLaterCountsFromWhenTheSaleArrived() {
		ListView page = surprisePage();
		// the last row comes on screen only when scrolled to, some seconds after the list came
		ListView flash = products(tap(page, "午夜秒杀", SeckillingActivity.class));
		// The rows are bound five seconds after the list arrived. A clock that started counting
		// only at binding would be about 5 seconds behind the backend, which is more than the 2
		// allowed.
		waitSeconds(5);
		View r = row(flash, item("E402").getString("productName"));
		assertEquals(item("E402").getLongValue("startSec"), secs(r, R.id.remainTime), 2);
		ListView limited = products(tap(page, "春季限时抢购", LimitBuyActivity.class));
		waitSeconds(5);
		View l = row(limited, item("E103").getString("productName"));
		assertEquals(item("E103").getLongValue("endSec"), secs(l, R.timeSale.remainTime), 2);
	}

	@Test
	public void flashSaleRowKeepsItsOwnLookAfterAnotherRowsCountdownEnds() {
		ListView page = surprisePage();
		// E402 is sold out while A4 is moved to begin in 4 seconds. Its row is scrolled to last,
		// so its binding comes after E401's.
		item("E402").put("surplusNum", 0);
		try {
			moved("A4", 4, 600, () -> {
				ActivityController<SeckillingActivity> c = open(page, "午夜秒杀", SeckillingActivity.class);
				ListView lv = products(c.get());
				String name401 = item("E401").getString("productName"), name402 = item("E402").getString("productName");
				row(lv, name402); // the sold-out row is bound last
				// The sale has begun once E401's countdown is hidden, and the backend then reports
				// it as running.
				waitUntil("the sale to begin", () -> shown(lv, name401).findViewById(R.id.remainTime).getVisibility() == View.INVISIBLE);
				waitUntil("the sale to run", () -> item("E401").getBooleanValue("running"));
				// Restocking and coming back reloads the list with E402 in status "2". Both rows'
				// enter buttons must then show white text, so the earlier sold-out look must not
				// stay on a row.
				item("E402").put("surplusNum", item("E402").getIntValue("actyNum"));
				comeBack(c);
				waitUntil("the list again", () -> "2".equals(event(lv, "E402").getStatus()));
				settle();
				int white = c.get().getResources().getColor(R.color.white);
				assertEquals(white, ((TextView) shown(lv, name402).findViewById(R.id.btn_enter)).getCurrentTextColor());
				assertEquals(white, ((TextView) shown(lv, name401).findViewById(R.id.btn_enter)).getCurrentTextColor());
			});
		} finally {
			// This runs even if the body fails, so later tests find E402 in stock.
			item("E402").put("surplusNum", item("E402").getIntValue("actyNum"));
		}
	}

	@Test
	public void endedSaleRowsOpenAgainWhenTheSaleIsOnAgain() {
		ListView page = surprisePage();
		// Both times are far in the past, so the sale has ended and the rows show 抢购结束 with the
		// button disabled.
		moved("A3", -172920, -172860, () -> {
			ActivityController<LimitBuyActivity> c = open(page, "周末限时特惠", LimitBuyActivity.class);
			ListView lv = products(c.get());
			String name = item("E301").getString("productName");
			assertEquals("抢购结束", text(shown(lv, name), R.id.btn_enter));
			assertFalse(shown(lv, name).findViewById(R.id.btn_enter).isEnabled());
			// Inside the body the sale is moved to start in an hour. A start second no longer
			// below zero shows that the list has reloaded. moved still restores the saved times
			// afterwards.
			backend.surprises.move("A3", 3600, 7200);
			comeBack(c);
			waitUntil("the list again", () -> !event(lv, "E301").getStartSec().startsWith("-"));
			settle();
			View r = shown(lv, name);
			assertEquals("距开始还剩：", text(r, R.id.tv_top1));
			assertTrue(r.findViewById(R.id.btn_enter).isEnabled());
			assertTrue(r.findViewById(R.id.tv_title).isEnabled());
			assertTrue(r.findViewById(R.id.iv_logo).isEnabled());
		});
	}

	@Test
	public void leavingASaleStopsItsTimersAndObservers() {
		ListView page = surprisePage();
		Set<Thread> before = timers();
		// The timer threads and the settings content observers are counted before the two sale
		// screens are opened.
		int observers = shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size();
		for (ActivityController<?> c : new ActivityController<?>[] { open(page, "午夜秒杀", SeckillingActivity.class),
				open(page, "春季限时抢购", LimitBuyActivity.class) }) {
			products(c.get());
			c.pause().stop().destroy();
		}
		// Every timer alive after both screens are destroyed must have been alive before, and the
		// observer count must be back where it was.
		waitUntil("the timers to stop", () -> before.containsAll(timers()));
		assertEquals(observers, shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size());
	}

	@Test
	public void noticeShowsItsSale() {
		JSONObject n = backend.catalogue.getJSONArray("saleNotices").getJSONObject(1);
		EventNotiActivity a = tap(surprisePage(), n.getString("actyName"), EventNotiActivity.class);
		waitUntil("the notice", () -> !text(root(a), R.id.tv_infodetail_title).isEmpty());
		assertEquals(n.getString("title"), text(root(a), R.id.tv_infodetail_title));
		assertEquals(n.getString("infosource"), text(root(a), R.id.tv_infodetail_resourse));
		// The notice body reaches the WebView through loadDataWithBaseURL. It starts with the
		// sale's time line and ends with the notice's content.
		String html = shadowOf((android.webkit.WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.startsWith("<p>活动时间：") && html.endsWith(n.getString("content")));
	}

	@Test
	public void eventProductShowsItsShopAndGoesToTheCart() {
		String user = login();
		EventProductDetailActivity d = detail(tap(surprisePage(), "春季限时抢购", LimitBuyActivity.class), "E102");
		JSONObject e = item("E102");
		assertEquals(e.getString("productName"), text(root(d), R.id.tv_title));
		assertEquals("￥2699.00元", text(root(d), R.id.tv_price));
		assertEquals(e.getString("shopName"), text(root(d), R.id.tv_provider));
		// imgUrl is a comma-separated list, and the pager has one page per entry. For example,
		// "a,b" gives 2 pages.
		assertEquals(e.getString("imgUrl").split(",").length, ((ViewPager) d.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertTrue(d.findViewById(R.id.btn_sure).isEnabled());
		click(d, R.id.btn_add);
		waitUntil("the cart", () -> "加入购物车成功！".equals(toast()));
		assertEquals("1", text(root(d), R.id.tv_attentioncartnum));
		// The cart entry keeps the event product's id under activeId.
		assertEquals("E102", backend.trade.cartOf(user).get(0).getString("activeId"));
		click(d, R.id.tv_canshu);
		assertEquals(e.getString("productId"), shadowOf(d).getNextStartedActivity().getStringExtra("productId"));
		click(d, R.id.rl_shop);
		assertEquals(e.getString("shopId"), shadowOf(d).getNextStartedActivity().getStringExtra("shopid"));
	}

	@Test
	public void orderEventProductToItsOrderList() {
		String user = login();
		int stock = item("E103").getIntValue("surplusNum");
		EventProductDetailActivity d = detail(tap(surprisePage(), "春季限时抢购", LimitBuyActivity.class), "E103");
		click(d, R.id.btn_sure);
		EventProductSureActivity s = next(d, EventProductSureActivity.class);
		// The freight line is filled last, so the wait ends when the screen has loaded.
		waitUntil("the freight", () -> text(root(s), R.id.tv_mail_type).startsWith("每单"));
		assertEquals("张三", text(root(s), R.id.tv_issuesaleraddr));
		assertEquals("2", text(root(s), R.id.tv_total_num)); // starts at the limit
		assertEquals("每单收取8元", text(root(s), R.id.tv_mail_type)); // same province as the shop
		// The totals show a unit price of 1999. With 2 units and 8 freight the total is 2*1999 + 8
		// = 4006. With 1 unit it is 2007, and with the other address's 20 freight it is 1999 + 20
		// = 2019.
		assertEquals("￥4006.00", text(root(s), R.id.tv_confirmqiangdan_zongjine));
		click(s, R.id.btn_minus);
		assertEquals("￥2007.00", text(root(s), R.id.tv_confirmqiangdan_zongjine));
		// another address, in another province
		click(s, R.id.rela_issuezonesaleraddr);
		Intent pick = shadowOf(s).getNextStartedActivity();
		SelectAddress sel = Robolectric.buildActivity(SelectAddress.class, pick).setup().get();
		ListView lv = ((PullDownView) sel.findViewById(R.id.listview_notification)).getListView();
		waitUntil("the addresses", () -> lv.getCount() > 2);
		View v = row(lv, R.id.tv_itb_recaddrname, "李四");
		lv.performItemClick(v, lv.getPositionForView(v), 0);
		// The picker's result is handed back to the confirm screen the way the framework would
		// deliver it.
		shadowOf(s).receiveResult(pick, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		waitUntil("the new freight", () -> "每单收取20元".equals(text(root(s), R.id.tv_mail_type)));
		assertEquals("￥2019.00", text(root(s), R.id.tv_confirmqiangdan_zongjine));
		click(s, R.id.btn_confirmqiangdan);
		waitUntil("the order", s::isFinishing);
		JSONObject o = backend.trade.orders(user, false).get(0);
		assertEquals("2019.00", o.getString("totalPrice"));
		// A single unit was ordered, so the backend's stock drops by one.
		assertEquals(stock - 1, item("E103").getIntValue("surplusNum"));
		EventProductSureSuccessActivity ok = next(s, EventProductSureSuccessActivity.class);
		assertEquals("恭喜您，抢购成功", text(root(ok), R.id.tv_title));
		assertEquals("订单已生成，订单号：" + o.getString("orderCode"), text(root(ok), R.id.tv_bill_num));
		click(ok, R.id.btn_close);
		OrdersActivity list = next(ok, OrdersActivity.class);
		ListView bills = ((PullDownView) list.findViewById(R.id.listview)).getListView();
		waitUntil("the order list", () -> bills.getAdapter().getCount() > 0);
	}

	@Test
	public void orderOverWhatIsLeftShowsTheStockLeft() {
		login();
		EventProductDetailActivity d = detail(tap(surprisePage(), "春季限时抢购", LimitBuyActivity.class), "E103");
		click(d, R.id.btn_sure);
		EventProductSureActivity s = next(d, EventProductSureActivity.class);
		waitUntil("the freight", () -> text(root(s), R.id.tv_mail_type).startsWith("每单"));
		// The screen has already loaded with the quantity of 2 when the backend's stock drops to
		// 1. The refusal must name the stock left.
		int stock = item("E103").getIntValue("surplusNum");
		item("E103").put("surplusNum", 1); // others bought the rest meanwhile
		try {
			// Old toasts are cleared so the wait ends only on the reply to this confirm.
			ShadowToast.reset();
			click(s, R.id.btn_confirmqiangdan); // 2 wanted
			waitUntil("the refusal", () -> toast() != null);
			assertEquals("您所填写的商品数量超过库存，当前库存为1台！", toast());
		} finally {
			item("E103").put("surplusNum", stock);
		}
	}

	@Test
	public void surprisePageLoadsMoreByPagesOfTwelve() {
		List<Object> notices = backend.catalogue.getJSONArray("saleNotices");
		List<Object> added = new ArrayList<Object>();
		// Five copies of the first notice are added under new ids. The first page then holds 12
		// entries, and loading more adds the one left.
		for (int i = 5; i < 10; i++) {
			JSONObject n = JSON.parseObject(notices.get(0).toString());
			n.put("id", "N" + i);
			n.put("actyName", "活动公告" + i);
			added.add(n);
		}
		notices.addAll(added);
		try {
			ListView lv = surprisePage();
			assertEquals(12, lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
			lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
			waitUntil("the next page", () -> lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() > 12);
			settle();
			HashSet<String> ids = new HashSet<String>();
			for (int p = lv.getHeaderViewsCount(); p < lv.getCount() - lv.getFooterViewsCount(); p++) {
				ids.add(((CatchSurprise) lv.getItemAtPosition(p)).getId());
			}
			assertEquals(13, lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
			// 13 distinct ids among 13 rows show that the second page repeated none of the first
			// page's entries.
			assertEquals(13, ids.size());
		} finally {
			notices.removeAll(added);
		}
	}

	@Test
	public void limitedSaleWithoutExtrasCloses() {
		// Built with no intent at all, the screen must close at once with its failure toast.
		LimitBuyActivity a = Robolectric.buildActivity(LimitBuyActivity.class).setup().get();
		assertTrue(a.isFinishing());
		assertEquals("查看失败", toast());
	}

	@Test
	public void confirmScreenWithoutExtrasCloses() {
		EventProductSureActivity s = Robolectric.buildActivity(EventProductSureActivity.class).setup().get();
		assertTrue(s.isFinishing());
		assertEquals("确认订单失败", toast());
	}

	// ---------------------------------------------------------------- rules: clocks and the buy button

	@Test
	public void limitedBuyButtonOpensWhenTheSaleBegins() {
		ListView page = surprisePage();
		// The sale starts in 5 seconds. The button opens only then, and the label switches from
		// counting to the start to counting to the end.
		moved("A3", 5, 600, () -> {
			EventProductDetailActivity d = detail(tap(page, "周末限时特惠", LimitBuyActivity.class), "E301");
			assertEquals("距开始还剩：", text(root(d), R.id.tv_l_time));
			assertFalse(d.findViewById(R.id.btn_sure).isEnabled());
			waitUntil("the sale to begin", () -> d.findViewById(R.id.btn_sure).isEnabled());
			assertEquals("距结束还剩：", text(root(d), R.id.tv_l_time));
		});
	}

	@Test
	public void limitedBuyButtonClosesWhenTheDaysWindowEnds() {
		ListView page = surprisePage();
		// The sale started 60 seconds ago and ends in 6. When it ends the button closes and the
		// label goes back to counting to a start.
		moved("A3", -60, 6, () -> {
			EventProductDetailActivity d = detail(tap(page, "周末限时特惠", LimitBuyActivity.class), "E301");
			assertEquals("距结束还剩：", text(root(d), R.id.tv_l_time));
			assertTrue(d.findViewById(R.id.btn_sure).isEnabled());
			waitUntil("the window to end", () -> !d.findViewById(R.id.btn_sure).isEnabled());
			assertEquals("距开始还剩：", text(root(d), R.id.tv_l_time));
		});
	}

	@Test
	public void flashBuyButtonOpensWhenTheSaleBegins() {
		ListView page = surprisePage();
		moved("A4", 5, 600, () -> {
			EventProductDetailActivity d = detail(tap(page, "午夜秒杀", SeckillingActivity.class), "E401");
			assertEquals("立即秒杀", text(root(d), R.id.btn_sure));
			assertFalse(d.findViewById(R.id.btn_sure).isEnabled());
			waitUntil("the sale to begin", () -> d.findViewById(R.id.btn_sure).isEnabled());
			assertEquals(View.INVISIBLE, d.findViewById(R.id.cd_leval_time).getVisibility());
		});
	}

	@Test
	public void limitedSaleAtNoonShowsTwelveOClock() {
		// 12:30:00 today, or tomorrow if that time has passed. start is the number of seconds
		// until then, and the sale lasts 1200 seconds, so the daily window runs from 12:30 to
		// 12:50.
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 30);
		noon.set(Calendar.SECOND, 0);
		if (noon.getTimeInMillis() < System.currentTimeMillis()) {
			noon.add(Calendar.DATE, 1);
		}
		long start = (noon.getTimeInMillis() - System.currentTimeMillis()) / 1000;
		ListView page = surprisePage();
		moved("A3", start, start + 1200, () -> {
			EventProductDetailActivity d = detail(tap(page, "周末限时特惠", LimitBuyActivity.class), "E301");
			String time = text(root(d), R.id.tv_event_time);
			assertTrue(time, time.matches(".*每天12时\\d+分~12时\\d+分"));
		});
	}

	@Test
	public void soldOutFlashSaleStaysClosedWhenItBegins() {
		ListView page = surprisePage();
		item("E401").put("surplusNum", 0);
		try {
			// begun is fixed before the sale is moved to start 8 seconds out, so waiting past it
			// guarantees that the start has passed.
			long begun = System.currentTimeMillis() + 10000;
			moved("A4", 8, 600, () -> {
				EventProductDetailActivity d = detail(tap(page, "午夜秒杀", SeckillingActivity.class), "E401");
				assertFalse(d.findViewById(R.id.btn_sure).isEnabled());
				waitUntil("the sale to begin", () -> System.currentTimeMillis() > begun);
				assertFalse(d.findViewById(R.id.btn_sure).isEnabled());
			});
		} finally {
			item("E401").put("surplusNum", item("E401").getIntValue("actyNum"));
		}
	}

	@Test
	public void soldOutFlashSaleCannotBeBought() {
		ListView page = surprisePage();
		item("E202").put("surplusNum", 0);
		try {
			EventProductDetailActivity d = detail(tap(page, "整点秒杀", SeckillingActivity.class), "E202");
			assertFalse(d.findViewById(R.id.btn_sure).isEnabled());
			// A sold-out running flash sale hides its countdown completely, not just makes it
			// invisible.
			assertEquals(View.GONE, d.findViewById(R.id.cd_leval_time).getVisibility());
		} finally {
			item("E202").put("surplusNum", item("E202").getIntValue("actyNum"));
		}
	}

	@Test
	public void secondOrderOverTheLimitIsRefused() {
		String user = login();
		ListView page = surprisePage();
		// The same buyer orders twice. The first confirm closes the screen and the second is
		// refused. Clearing toasts each time means the toast read at the end is the refusal.
		for (int i = 0; i < 2; i++) {
			EventProductDetailActivity d = detail(tap(page, "整点秒杀", SeckillingActivity.class), "E201");
			click(d, R.id.btn_sure);
			EventProductSureActivity s = next(d, EventProductSureActivity.class);
			// No plus button is shown, so a flash sale's quantity can't be raised on the confirm
			// screen.
			assertEquals(View.GONE, s.findViewById(R.id.btn_plus).getVisibility()); // a flash sale's quantity is fixed
			waitUntil("the address", () -> !text(root(s), R.id.tv_issuesaleraddr).isEmpty());
			ShadowToast.reset();
			click(s, R.id.btn_confirmqiangdan);
			waitUntil("the reply", () -> s.isFinishing() || toast() != null);
		}
		assertEquals("该商品每人限购1件，您已购买1件！", toast());
		assertEquals(1, backend.trade.orders(user, false).size());
	}
}
