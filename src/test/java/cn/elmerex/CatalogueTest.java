/*
 * Drives the app's catalogue screens under Robolectric the way a user would, then checks each
 * screen against the test backend's data. The helpers read a list's data rows as the joined text
 * of their visible TextViews, skipping header views, so assertions compare whole rows as strings.
 * tapRow, pick, more and refresh act on rows by adapter position and then settle, so the loads
 * they start can finish. Each test launches the main screen and walks through filters, detail
 * screens, the forum, search or paging, checking what is shown and, where it matters, what the
 * backend holds (stock, follows). Tests that follow or look around first log in a freshly made
 * buyer, because those screens depend on the logged-in account and its area.
 */
package cn.elmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.elmerex.activity.AttentionShopDetailActivity;
import cn.elmerex.activity.HomeSearchActivity;
import cn.elmerex.activity.PhoneDetailActivity;
import cn.elmerex.activity.PhoneModelDetailActivity;
import cn.elmerex.activity.PhoneModelDetailChatActivity;
import cn.elmerex.activity.ProductDetailActivity;
import cn.elmerex.activity.ProductGrgphActivity;
import cn.elmerex.activity.ProductParamsActivity;
import cn.elmerex.activity.account.IssueToBuySelectZoneActivity;
import cn.elmerex.base.Config;
import cn.elmerex.entity.SearchResult;
import cn.elmerex.view.refresh.PullDownView;

/**
 * The catalogue jobs against the stand-in's catalogue: check prices, a model's offers, an offer,
 * parameters, charts, the model's forum, look around, search; then the paging and the search history.
 */
public class CatalogueTest extends AppTestBase {

	// ------------------------------------------------------------------ the user's steps

	private static View root(Activity a) {
		// The whole window's view tree, so text lookups reach any view of the screen, not only the
		// content layout.
		return a.getWindow().getDecorView();
	}

	private static ListView pulled(Activity a, int id) {
		// The cast throws unless the id names a PullDownView; the returned inner list carries the
		// pull-down header and the "more" footer as adapter items.
		return ((PullDownView) a.findViewById(id)).getListView();
	}

	/** The text of every visible TextView in a view, in order. */
	private static String texts(View v) {
		// Each visible TextView adds its text plus one space, so every row string ends in a space;
		// that is why expected rows in the tests end with " ". Hidden TextViews add nothing.
		if (v instanceof TextView) {
			return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + " " : "";
		}
		StringBuilder sb = new StringBuilder();
		// The instanceof check sits in the loop condition, so a view that is neither a TextView
		// nor a ViewGroup yields an empty string.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	private static int headers(ListView lv) {
		// A list with no header or footer views has its plain adapter, so it has no headers and
		// position 0 is the first data row.
		return lv.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) lv.getAdapter()).getHeadersCount() : 0;
	}

	/** The data rows a list shows (headers and footers left out), each as its text. */
	private static List<String> rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Only the wrapped adapter's items are counted, so the pull-down header and the "more"
		// footer never appear as rows.
		int n = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			// Adapter positions are shifted by the header count: with one header, data row 0 sits
			// at position 1. Passing null as convertView builds a fresh view on every call.
			rows.add(texts(a.getView(headers(lv) + i, null, lv)));
		}
		return rows;
	}

	private static List<String> waitRows(String what, ListView lv, int n) {
		// The count must match exactly, so a list that loads more rows than n keeps the wait
		// going. The null check covers a list that has no adapter before its first load.
		waitUntil(what, () -> lv.getAdapter() != null && rows(lv).size() == n);
		return rows(lv);
	}

	private static int index(ListView lv, String text) {
		List<String> rows = rows(lv);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				// Returns an adapter position with headers included. It matches the first row
				// containing the text, so a substring shared by two rows picks the upper one.
				return headers(lv) + i;
			}
		}
		throw new AssertionError("no row " + text + " in " + rows);
	}

	/** Taps the row showing the text. */
	private static void tapRow(ListView lv, String text) {
		int i = index(lv, text);
		// performItemClick goes through the list's item-click listener with the real position and
		// id, as a tap would.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
		settle();
	}

	/** Taps a row of a picker, whose rows take the tap themselves. */
	private static void pick(ListView lv, String text) {
		// Picker rows carry their own click listeners, which performItemClick would not reach, so
		// the row view itself is clicked.
		lv.getAdapter().getView(index(lv, text), null, lv).performClick();
		settle();
	}

	/** Taps the "more" footer of a pull-down list, or its header (pull to refresh). */
	private static void more(ListView lv) {
		// The last adapter position is the footer.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		settle();
	}

	private static void refresh(ListView lv) {
		// Position 0 is the pull-down header; clicking its content layout starts a reload of page
		// one.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.head_contentLayout).performClick();
		settle();
	}

	private static String footer(ListView lv) {
		// Tests expect "点击加载更多" while more pages may follow and "没有更多数据了" once none are left.
		return text(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv), R.id.pulldown_footer_text);
	}

	/** A buyer made in the stand-in's state, its area as registration sets it. */
	private static String buyer(String name, String provinceId, String cityId) {
		// fluentPut returns the same JSONObject, so both area fields land on the account record
		// that newUser made.
		newUser(name).fluentPut("areaid1", provinceId).fluentPut("areaid2", cityId);
		return name;
	}

	private static boolean follows(String name, String productId) {
		// Looks the user's id up by name, so the follow is checked where the backend stores it,
		// not only on screen.
		return backend.shops.followsProduct(backend.accounts.byName(name).getString("userId"), productId);
	}

	/** From the start: the home tab's price list, a product's row, its model screen with the offers loaded. */
	private static PhoneModelDetailActivity model(Activity main, String product, int offers) {
		ListView products = pulled(main, R.id.home_listview);
		// Waiting for the full first page makes sure the product's row exists before it is tapped;
		// the offers count must equal the product's offers exactly, or the wait never ends.
		waitRows("the price list", products, 12);
		tapRow(products, product);
		PhoneModelDetailActivity model = next(main, PhoneModelDetailActivity.class);
		waitRows("the offers", (ListView) model.findViewById(R.id.lv_listview), offers);
		return model;
	}

	/** An offer's stock as the stand-in now holds it (orders of other tests may have taken some). */
	private static int stock(String supplyId) {
		// Read at assertion time rather than fixed, so the expected text matches whatever stock is
		// left.
		return backend.catalog.offer(supplyId).getIntValue("stock");
	}

	private static String get(String url) throws Exception {
		// try-with-resources closes the stream even when reading fails; readAllBytes needs Java 9
		// or later.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Picks 苹果, iPhone 6 16G 移动4G and 金色 in the price list's panels and returns the one row left. */
	private static String filterToTheGoldIPhone(Activity main, ListView products, ListView panel) {
		// All four panel buttons reuse the single sel_listview panel with a new list, and each
		// pick narrows what the earlier ones left: 12 products, then 5, then 2, then 1.
		click(main, R.id.btn_sel1);
		waitRows("the brands", panel, 4);
		pick(panel, "苹果");
		for (String row : waitRows("Apple's products", products, 5)) {
			// Every row left after the brand pick must start with the same model prefix, which
			// shows the brand filter took effect.
			assertTrue(row, row.startsWith("iPhone 6"));
		}
		click(main, R.id.btn_sel2);
		waitRows("Apple's models", panel, 3);
		pick(panel, "iPhone 6 16G 移动4G");
		waitRows("the model's products", products, 2);
		click(main, R.id.btn_sel3);
		waitRows("the model's colours", panel, 2);
		pick(panel, "金色");
		return waitRows("the gold one", products, 1).get(0);
	}

	// ------------------------------------------------------------------ the jobs

	@Test
	public void checkPricesByBrandModelColourAndArea() {
		Activity main = launch();
		ListView products = pulled(main, R.id.home_listview);
		waitRows("the price list", products, 12);
		ListView panel = (ListView) main.findViewById(R.id.sel_listview);
		assertEquals("iPhone 6 16G 金色 移动4G 京城数码通讯 4799.00 元/台 最低价 ", filterToTheGoldIPhone(main, products, panel));

		click(main, R.id.btn_sel4);
		waitRows("the provinces", panel, 4);
		ViewGroup body = (ViewGroup) panel.getParent();
		// With no province picked, the panel's own confirm only raises a toast; after a pick, the
		// list reloads to the single offer from that area, and the area button takes the
		// province's name.
		View sure = body.getChildAt(body.getChildCount() - 1); // the panel's 确定 (the rows have their own)
		sure.performClick();
		assertEquals("请选择区域！", toast());
		pick(panel, "上海");
		sure.performClick();
		waitUntil("the Shanghai price", () -> rows(products).toString().contains("浦东通讯专营 4850.00 元/台"));
		assertEquals(1, rows(products).size());
		assertEquals("上海", text(main.findViewById(R.id.ll_sel), R.id.btn_sel4));
	}

	@Test
	public void clearingOneFilterKeepsTheOthers() {
		Activity main = launch();
		ListView products = pulled(main, R.id.home_listview);
		waitRows("the price list", products, 12);
		ListView panel = (ListView) main.findViewById(R.id.sel_listview);
		filterToTheGoldIPhone(main, products, panel);

		click(main, R.id.btn_sel3);
		waitRows("the model's colours", panel, 2);
		// sel_body_title is the panel's "all" entry; choosing it drops only the colour filter, so
		// the list goes back from 1 row to the model's 2.
		click(main, R.id.sel_body_title); // 全部颜色: the model stays
		settle();
		assertEquals(2, rows(products).size());

		click(main, R.id.btn_sel4);
		waitRows("the provinces", panel, 4);
		pick(panel, "上海");
		ViewGroup body = (ViewGroup) panel.getParent();
		body.getChildAt(body.getChildCount() - 1).performClick(); // the panel's 确定
		assertTrue(waitRows("the Shanghai one", products, 1).get(0).startsWith("iPhone 6 16G 金色 移动4G 浦东通讯专营"));
		click(main, R.id.btn_sel4);
		waitRows("the provinces", panel, 4);
		// Clearing the area the same way keeps the model filter, and the model screen opened
		// afterwards shows the nationwide label instead of the last province.
		click(main, R.id.sel_body_title); // 全部区域: the model stays, the area goes
		settle();
		assertEquals(2, rows(products).size());
		tapRow(products, "黑色");
		PhoneModelDetailActivity model = next(main, PhoneModelDetailActivity.class);
		assertEquals("全国", text(root(model), R.id.tv_area));
	}

	@Test
	public void modelOffersByAreaAndFollow() {
		// The buyer has to be logged in for the follow button to work; its area fields are left
		// empty.
		String me = buyer("cat_follow", "", "");
		logIn(me, "123456");
		Activity main = launch();
		PhoneModelDetailActivity model = model(main, "iPhone 6 16G 黑色", 4);
		ListView offers = (ListView) model.findViewById(R.id.lv_listview);
		// The top offer row holds the lowest price and the stock the backend holds right now.
		assertTrue(rows(offers).get(0).startsWith("羊城手机广场 报价： ￥4650.00 广东 广州市 库存： " + stock("SA102")));
		assertTrue(rows(offers).get(3).startsWith("海淀手机城 报价： ￥4799.00"));
		assertEquals("￥4799.00元 ￥4650.00元 全国", text(root(model), R.id.tv_tall_price) + " "
				+ text(root(model), R.id.tv_low_price) + " " + text(root(model), R.id.tv_area));

		click(model, R.id.tv_area);
		IssueToBuySelectZoneActivity zone = next(model, IssueToBuySelectZoneActivity.class);
		ListView areas = (ListView) zone.findViewById(R.id.listview_issuetb_zoneselect);
		waitRows("the provinces", areas, 4);
		pick(areas, "北京");
		click(zone, R.id.btn_back); // 完成
		// Robolectric does not hand a finished activity's result back by itself, so the zone
		// screen's result code and intent are passed to the model screen as onActivityResult would
		// receive them.
		shadowOf(model).receiveResult(zone.getIntent(), shadowOf(zone).getResultCode(), shadowOf(zone).getResultIntent());
		// Only 2 of the 4 offers come from the picked province; the lowest price moves from
		// 4650.00 to 4699.00, while the highest stays at 4799.00.
		waitUntil("the Beijing offers", () -> rows(offers).size() == 2);
		assertTrue(rows(offers).get(0).startsWith("京城数码通讯 报价： ￥4699.00 北京 朝阳区"));
		assertEquals("￥4799.00元 ￥4699.00元 北京", text(root(model), R.id.tv_tall_price) + " "
				+ text(root(model), R.id.tv_low_price) + " " + text(root(model), R.id.tv_area));

		click(model, R.id.tv_atten);
		waitUntil("the follow", () -> text(root(model), R.id.tv_atten).equals("已关注"));
		assertTrue(follows(me, "P1"));
		model.finish();
		// Once the model screen closes, the follow tab of the main screen lists the followed
		// product.
		click(main, R.id.ll2);
		assertTrue(waitRows("the followed goods", pulled(main, R.id.listview), 1).get(0).startsWith("iPhone 6 16G 黑色 移动4G"));
	}

	@Test
	public void offerShowsPriceStockAndShop() {
		Activity main = launch();
		PhoneModelDetailActivity model = model(main, "iPhone 6 16G 黑色", 4);
		tapRow((ListView) model.findViewById(R.id.lv_listview), "京城数码通讯");
		PhoneDetailActivity offer = next(model, PhoneDetailActivity.class);
		View v = root(offer);
		assertEquals("iPhone 6 16G 黑色 移动4G", text(v, R.id.tv_title));
		assertEquals("￥4699.00元", text(v, R.id.tv_tall_price));
		assertEquals(stock("SA101") + "台", text(v, R.id.tv_low_price));
		assertEquals("京城数码通讯 北京 朝阳区", text(v, R.id.tv_provider) + " " + text(v, R.id.tv_area));
		assertEquals("4.8 高 4.7 高 4.6 平", text(v, R.id.tv_1) + " " + text(v, R.id.tv_11) + " " + text(v, R.id.tv_2) + " "
				+ text(v, R.id.tv_22) + " " + text(v, R.id.tv_3) + " " + text(v, R.id.tv_33));
		click(offer, R.id.rl_shop);
		AttentionShopDetailActivity shop = next(offer, AttentionShopDetailActivity.class);
		waitUntil("the shop", () -> text(root(shop), R.id.tv_attenshopdetail_factory).equals("京城数码通讯"));
	}

	@Test
	public void offerScreenWithoutItsDetailsCloses() {
		// Built with no intent extras: the screen shows a toast and finishes itself.
		PhoneDetailActivity offer = Robolectric.buildActivity(PhoneDetailActivity.class).setup().get();
		assertEquals("查看失败", toast());
		assertTrue(offer.isFinishing());
	}

	@Test
	public void modelScreenWaitsForItsDetailBeforeArrowsAndChat() throws Exception {
		Activity main = launch();
		ListView products = pulled(main, R.id.home_listview);
		waitRows("the price list", products, 12);
		// Port 0 takes a free port, and the socket never accepts, so requests to it get no answer
		// and the model's detail load stays pending.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) { // a server slow to answer
			Config.setSharedPreferences(RuntimeEnvironment.getApplication(), "url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
			tapRow(products, "iPhone 6 16G 黑色");
			ActivityController<PhoneModelDetailActivity> c = Robolectric.buildActivity(PhoneModelDetailActivity.class,
					shadowOf(main).getNextStartedActivity()).setup();
			// The base URL goes back to the backend before the clicks, yet the detail request
			// already sent is still waiting on the silent socket.
			Config.setSharedPreferences(RuntimeEnvironment.getApplication(), "url", backend.baseUrl());
			click(c.get(), R.id.ib_right);
			click(c.get(), R.id.btn_chat);
			// Neither the right arrow nor the chat button may start a screen while the detail is
			// missing.
			assertNull(shadowOf(c.get()).getNextStartedActivity());
			// The controller is torn down while the socket is still open, so the pending request
			// does not outlive the test's server.
			c.pause().stop().destroy();
		}
	}

	@Test
	public void parametersFromModelOfferAndProduct() {
		Activity main = launch();
		PhoneModelDetailActivity model = model(main, "iPhone 6 64G 深空灰", 2);
		click(model, R.id.tv_canshu);
		ProductParamsActivity params = next(model, ProductParamsActivity.class);
		ListView rows = (ListView) params.findViewById(R.id.lv_listview);
		List<String> shown = waitRows("the parameters", rows, 12);
		// The first five parameter rows come in this fixed order; screen size only has to appear
		// somewhere further down.
		assertEquals(Arrays.asList("品牌 苹果 ", "型号 iPhone 6 ", "机身颜色 深空灰 ", "机身内存 64G ", "网络制式 全网通 "), shown.subList(0, 5));
		assertTrue(shown.contains("屏幕尺寸 4.7英寸 "));

		tapRow((ListView) model.findViewById(R.id.lv_listview), "华强北电子");
		PhoneDetailActivity offer = next(model, PhoneDetailActivity.class);
		click(offer, R.id.tv_canshu);
		// substring(5) drops the four-character label "机身颜色" and its space, leaving the colour
		// value of row 2.
		assertEquals("深空灰 ", waitRows("the offer's parameters", (ListView) next(offer, ProductParamsActivity.class)
				.findViewById(R.id.lv_listview), 12).get(2).substring(5));

		// the product screen as the look-around and shop lists open it: a product and one shop's offer of it
		ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class,
				new android.content.Intent(main, ProductDetailActivity.class).putExtra("productId", "P9").putExtra("supplyAreaId", "SA118"))
				.setup().get();
		// A non-empty title shows the product's detail has loaded, which must happen before its
		// parameters can be opened.
		waitUntil("the product", () -> text(root(product), R.id.tv_title).length() > 0);
		click(product, R.id.tv_canshu);
		assertEquals("型号 Mate 7 ", waitRows("the product's parameters", (ListView) next(product, ProductParamsActivity.class)
				.findViewById(R.id.lv_listview), 12).get(1));
	}

	@Test
	public void chartsLoadTheModelsChartData() throws Exception {
		Activity main = launch();
		PhoneModelDetailActivity model = model(main, "iPhone 6 16G 黑色", 4);
		click(model, R.id.tv_quxian);
		ProductGrgphActivity graph = next(model, ProductGrgphActivity.class);
		String url = backend.baseUrl() + "charts/data.html?productId=P1";
		String body = get(url);
		// Cuts the first 16 characters and the last one off the response, then parses the rest as
		// the JSON object the chart pages read from.
		JSONObject data = JSON.parseObject(body.substring(16, body.length() - 1));
		for (int id : new int[] { R.id.webview1, R.id.webview2, R.id.webview3 }) {
			// Each chart page is loaded as data with a base URL, and it must carry a script tag
			// for this exact data URL.
			String page = shadowOf((WebView) graph.findViewById(id)).getLastLoadDataWithBaseURL().data;
			assertTrue(page.contains("<script src=\"" + url + "\">"));
			// every field the page's script reads is in the data (the script itself runs in a real WebView only)
			Matcher m = Pattern.compile("d\\.(\\w+)\\.(\\w+)").matcher(page);
			// Requiring at least one match keeps a page with no d.x.y references from passing
			// unchecked.
			assertTrue(m.find());
			do {
				// For each reference d.x.y, the data must hold an object x with a key y; m.group()
				// in the message names the missing field.
				assertTrue(m.group(), data.getJSONObject(m.group(1)).containsKey(m.group(2)));
			} while (m.find());
		}

		// The landscape qualifier makes the next activity use the wide layout, where the three
		// charts sit in a ViewPager.
		RuntimeEnvironment.setQualifiers("+land");
		ProductGrgphActivity wide = Robolectric.buildActivity(ProductGrgphActivity.class, graph.getIntent()).setup().get();
		ViewPager pager = (ViewPager) wide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			// Three taps from page 0 end on page 2, so the arrow stops at the last page instead of
			// wrapping around.
			click(wide, R.id.ib_right);
		}
		assertEquals(2, pager.getCurrentItem());
		WebView shown = (WebView) pager.getChildAt(pager.getChildCount() - 1);
		assertTrue(shadowOf(shown).getLastLoadDataWithBaseURL().data.contains(url));
	}

	@Test
	public void forumPostVoteAndFollow() {
		String me = buyer("cat_forum", "", "");
		logIn(me, "123456");
		Activity main = launch();
		PhoneModelDetailActivity model = model(main, "Galaxy S6 32G 白色", 2);
		click(model, R.id.btn_chat);
		PhoneModelDetailChatActivity chat = next(model, PhoneModelDetailChatActivity.class);
		ListView posts = pulled(chat, R.id.lv_listview);
		settle();
		// A model with no posts opens with an empty forum.
		assertEquals(0, rows(posts).size());
		// Content made only of spaces is refused with a toast and nothing is posted.
		type(chat, R.id.et_content, "   ");
		click(chat, R.id.btn_send);
		assertEquals("还没没有输入想说的内容哦！", toast());
		type(chat, R.id.et_content, "电信版信号不错");
		click(chat, R.id.btn_send);
		// A post row starts with the author's name and ends with its text, then the agree and
		// disagree counts, both 0 at first.
		assertTrue(waitRows("the post", posts, 1).get(0).startsWith("cat_forum "));
		assertTrue(rows(posts).get(0).endsWith("电信版信号不错 0 0 "));

		// Position 1 is the first post, because the pull-down header takes position 0.
		posts.getAdapter().getView(1, null, posts).findViewById(R.id.tv_agree).performClick();
		waitUntil("the agree", () -> rows(posts).get(0).endsWith(" 1 0 "));
		posts.getAdapter().getView(1, null, posts).findViewById(R.id.tv_dis_agree).performClick();
		waitUntil("the disagree", () -> rows(posts).get(0).endsWith(" 1 1 "));
		// A second vote on the same post is refused, and after a reload from the backend the
		// counts are still 1 and 1.
		posts.getAdapter().getView(1, null, posts).findViewById(R.id.tv_agree).performClick();
		settle();
		assertEquals("您已经对该内容作过表态！", toast());
		refresh(posts);
		assertTrue(waitRows("the reloaded post", posts, 1).get(0).endsWith(" 1 1 "));

		click(chat, R.id.tv_atten);
		waitUntil("the follow", () -> text(root(chat), R.id.tv_atten).equals("已关注"));
		assertTrue(follows(me, "P7"));
	}

	@Test
	public void lookAroundByProvinceThenCity() {
		// The buyer has both a province and a city set, which look-around filters by.
		logIn(buyer("cat_around", "44", "4403"), "123456");
		Activity main = launch();
		click(main, R.id.home_sortattention);
		ListView deals = pulled(main, R.id.home_listview);
		// By default the deals are narrowed to the buyer's province: all six rows name it.
		for (String row : waitRows("the province's deals", deals, 6)) {
			assertTrue(row, row.contains("广东"));
		}
		click(main, R.id.btn_search);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.cb_city)).setChecked(true);
		dialog.findViewById(R.id.dialog_generic_btn_button2).performClick(); // 确认
		for (String row : waitRows("the city's deals", deals, 4)) {
			assertTrue(row, row.contains("广东深圳市"));
		}
		tapRow(deals, "郑先生");
		ProductDetailActivity product = next(main, ProductDetailActivity.class);
		waitUntil("the product", () -> text(root(product), R.id.tv_title).equals("红米Note 16G 白色 移动4G"));
		View v = root(product);
		// Price, live stock, shop and its first rating as the product screen shows them.
		assertEquals("￥739.00元 " + stock("SA123") + "台 华强北电子 4.9", text(v, R.id.tv_tall_price) + " " + text(v, R.id.tv_low_price) + " "
				+ text(v, R.id.tv_provider) + " " + text(v, R.id.tv_1));
		assertEquals(3, ((ViewPager) product.findViewById(R.id.viewpager)).getAdapter().getCount());
		click(product, R.id.rl_shop);
		AttentionShopDetailActivity shop = next(product, AttentionShopDetailActivity.class);
		waitUntil("the shop", () -> text(root(shop), R.id.tv_attenshopdetail_factory).equals("华强北电子"));
	}

	@Test
	public void searchProductsAndShops() {
		Activity main = launch();
		click(main, R.id.ib_oppr);
		HomeSearchActivity search = next(main, HomeSearchActivity.class);
		ListView found = pulled(search, R.id.layout_listview);
		// A keyword made only of spaces is refused with a toast.
		type(search, R.id.et_homesearch, "  ");
		click(search, R.id.btn_homesearch);
		assertEquals("请输入关键字！", toast());
		type(search, R.id.et_homesearch, "iPhone 6 Plus");
		click(search, R.id.btn_homesearch);
		waitRows("the products", found, 2);
		// Switching the type to shops after a product search leaves the product rows in place;
		// tapping one still opens the model screen with its productId, and the search screen
		// finishes.
		click(search, R.id.tv_homesearchproduct); // 店铺 chosen, the products still showing
		shadowOf(search.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lin_homesearchpop_shop).performClick();
		tapRow(found, "白色");
		assertEquals("P5", next(search, PhoneModelDetailActivity.class).getIntent().getStringExtra("productId"));
		assertTrue(search.isFinishing());

		click(main, R.id.ib_oppr);
		HomeSearchActivity shops = next(main, HomeSearchActivity.class);
		click(shops, R.id.tv_homesearchproduct);
		// A fresh search screen set to shops lists shops matching the keyword, in the order the
		// backend returns them.
		shadowOf(shops.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lin_homesearchpop_shop).performClick();
		type(shops, R.id.et_homesearch, "北京");
		click(shops, R.id.btn_homesearch);
		List<String> rows = waitRows("the shops", pulled(shops, R.id.layout_listview), 2);
		assertTrue(rows.get(0).startsWith("京城数码通讯 ") && rows.get(1).startsWith("海淀手机城 "));
		tapRow(pulled(shops, R.id.layout_listview), "海淀手机城");
		AttentionShopDetailActivity shop = next(shops, AttentionShopDetailActivity.class);
		waitUntil("the shop", () -> text(root(shop), R.id.tv_attenshopdetail_factory).equals("海淀手机城"));
	}

	// ------------------------------------------------------------------ the rules

	@Test
	public void priceListLoadsMoreAndRefreshesByPagesOfTwelve() {
		Activity main = launch();
		ListView products = pulled(main, R.id.home_listview);
		// More: page 2 adds nothing, so the count stays at 12 and the footer changes to the
		// no-more text.
		waitRows("page 1", products, 12); // the catalogue's twelve products
		assertEquals("点击加载更多", footer(products));
		more(products);
		waitUntil("page 2", () -> footer(products).equals("没有更多数据了"));
		assertEquals(12, rows(products).size());
		refresh(products);
		assertEquals(12, waitRows("page 1 again", products, 12).size());
		// A set of 12 distinct rows shows that the refresh replaced page one rather than adding a
		// second copy.
		assertEquals(12, new java.util.HashSet<String>(rows(products)).size());
	}

	@Test
	public void priceListRefreshAfterAFailedLoadMoreShowsPageOneOnce() throws Exception {
		Activity main = launch();
		ListView products = pulled(main, R.id.home_listview);
		waitRows("page 1", products, 12);
		// The load-more attempt made while the server is down also ends with the no-more footer.
		whileServerDown(() -> {
			more(products);
			waitUntil("the failed page 2", () -> footer(products).equals("没有更多数据了"));
		});
		// The refresh after the failed attempt brings back the "more" footer with exactly 12 rows,
		// not 24.
		refresh(products);
		waitUntil("page 1 again", () -> footer(products).equals("点击加载更多"));
		assertEquals(12, rows(products).size());
	}

	@Test
	public void lookAroundPagesByTwelve() {
		logIn(buyer("cat_pages", "", ""), "123456"); // no area: every deal
		Activity main = launch();
		click(main, R.id.home_sortattention);
		ListView deals = pulled(main, R.id.home_listview);
		List<String> first = waitRows("page 1", deals, 12);
		assertTrue(first.get(0).contains("许先生")); // newest first
		more(deals);
		// Page 2 adds 2 deals, so there are 14 in all, and the first 12 stay unchanged and in the
		// same order.
		List<String> all = waitRows("page 2", deals, 14);
		assertEquals(first, all.subList(0, 12));
		// The last row is the oldest deal, and the footer then says nothing more is left.
		assertTrue(all.get(13).contains("冯先生"));
		assertEquals("没有更多数据了", footer(deals));
		// The refresh drops back to the first page of 12.
		refresh(deals);
		waitRows("page 1 again", deals, 12);
	}

	@Test
	public void searchedWordsAreOfferedAgainMostUsedFirst() throws Exception {
		Activity main = launch();
		click(main, R.id.ib_oppr);
		HomeSearchActivity search = next(main, HomeSearchActivity.class);
		// One search for the first word and two for the second, so their counts in the history
		// become 1 and 2.
		for (String word : new String[] { "Galaxy", "Note", "Note" }) {
			type(search, R.id.et_homesearch, word);
			click(search, R.id.btn_homesearch);
			settle();
		}
		// The history is stored through DbUtils in SearchResult rows, each word with its use
		// count.
		SearchResult note = DbUtils.create(search).findFirst(Selector.from(SearchResult.class).where(WhereBuilder.b("result", "=", "Note")));
		assertEquals(2, note.getCount());
		ListView history = (ListView) search.findViewById(R.id.listview);
		type(search, R.id.et_homesearch, "");
		// A touch on the empty search box brings up the history list.
		search.findViewById(R.id.et_homesearch).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.VISIBLE, history.getVisibility());
		List<String> offered = rows(history); // the most used first
		assertTrue(offered.toString(), offered.contains("Note ") && offered.indexOf("Note ") < offered.indexOf("Galaxy "));
		// Typing filters the history to the words that contain the typed text, here leaving one.
		type(search, R.id.et_homesearch, "ala");
		assertEquals(Arrays.asList("Galaxy "), rows(history));
		tapRow(history, "Galaxy");
		// Tapping a history word hides the list and runs the search with that word.
		assertEquals(View.GONE, history.getVisibility());
		waitRows("Galaxy's products", pulled(search, R.id.layout_listview), 2);
	}
}
