/*
 * Drives the app's info tab and its notices screen under Robolectric against the backend held in
 * the `backend` field. `infoTab` launches the app and opens the tab. `kind` switches between the
 * tab's four titles. `loaded` idles the main looper and waits until the list footer stops saying
 * it is loading. `rows` reads the text each data row draws. The backend's catalogue is shared
 * state, so tests that add articles to its "infos" array remove them again in a finally block.
 * `order` posts to the backend's cart paths over HTTP, which gives a logged-in user the notices
 * these tests read.
 */
package cn.elmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.elmerex.activity.InfoDetailActivity;
import cn.elmerex.activity.NotifyDetailActivity;
import cn.elmerex.activity.account.NotifyActivity;
import cn.elmerex.entity.Messages;
import cn.elmerex.frag.InfoFragment;
import cn.elmerex.view.refresh.PullDownView;

/** The info tab's four kinds, an article, and the user's notices (made by the user's own orders). */
public class InformationTest extends AppTestBase {

	/**
	 * Expected titles of the first and second kinds, in the order the list shows them; several
	 * tests compare whole lists against these.
	 */
	private static final List<String> KIND1 = Arrays.asList("iPhone 6 行货价格全面下调", "三星Galaxy S6 正式开卖", "华为Mate 7 货源紧张");
	private static final List<String> KIND2 = Arrays.asList("如何辨别翻新机", "全网通手机选购指南", "手机电池保养小技巧");

	/** Launches the app and taps the info tab; returns the main screen, its first kind loaded. */
	private static Activity infoTab() {
		// `loaded` is what makes the returned screen ready: until it returns, the first kind's
		// list may still be empty.
		Activity main = launch();
		click(main, R.id.ll5);
		loaded(main);
		return main;
	}

	private static Fragment infoFragment(Activity main) {
		// The info fragment is only present once the info tab has been tapped, so callers reach it
		// through `infoTab` first; before that this returns null.
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT5");
	}

	/** Taps one of the info tab's four titles and waits for the list to fill. */
	private static ListView kind(Activity main, int titleId) {
		// The four titles sit in the info fragment's own view, not in the activity layout, so they
		// are looked up there.
		infoFragment(main).getView().findViewById(titleId).performClick();
		return loaded(main);
	}

	/** The list of the kind the info tab shows, once its page has come. */
	private static ListView loaded(Activity main) {
		// Idling first runs pending fragment transactions. Without it, the child fragment in
		// R.id.content could still be the previous kind's, or missing.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = list(infoFragment(main).getChildFragmentManager().findFragmentById(R.id.content).getView());
		// The footer reads 正在加载... while a page request is in flight, so any other text means the
		// page has come or failed.
		waitUntil("the list", () -> !text(footer(lv), R.id.pulldown_footer_text).equals("正在加载..."));
		return lv;
	}

	private static ListView list(View root) {
		return ((PullDownView) root.findViewById(R.id.listview)).getListView();
	}

	/** The first text of each data row as the screen draws it (a recommended article shows its title on the poster). */
	private static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		// Skips header and footer positions. For example, with one header, three articles and one
		// footer the count is 5, and i runs over 1 to 3.
		for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so the text reflects the
			// adapter's current data rather than what was last laid out.
			View row = a.getView(i, null, lv);
			View tag = row.findViewById(R.id.tv_tag);
			// A visible tv_tag means a poster row, whose title is drawn there; article rows have
			// tv_title; notice rows have neither and show tv_noti1.
			int id = tag != null && tag.getVisibility() == View.VISIBLE ? R.id.tv_tag
					: row.findViewById(R.id.tv_title) != null ? R.id.tv_title : R.id.tv_noti1;
			out.add(text(row, id));
		}
		return out;
	}

	/** The list's footer ("点击加载更多" / "没有更多数据了"); tapping it loads the next page. */
	private static View footer(ListView lv) {
		// The footer is the adapter's last position. Callers use this only while a footer is
		// attached, since the list drops it after a failed load.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	private static JSONObject article(String infoId) {
		// Linear scan of the live catalogue; the returned object is the one the backend serves, so
		// changes to it show in later responses.
		for (Object x : backend.catalogue.getJSONArray("infos")) {
			if (((JSONObject) x).getString("infoId").equals(infoId)) {
				return (JSONObject) x;
			}
		}
		// An unknown id fails the test with that id as the message.
		throw new AssertionError(infoId);
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void infoTabShowsEachKind() {
		Activity main = infoTab();
		assertTrue(infoFragment(main) instanceof InfoFragment);
		ListView lv = loaded(main);
		// The first kind is the one shown when the tab opens, without tapping a title.
		assertEquals(KIND1, rows(lv));
		assertEquals(KIND2, rows(kind(main, R.id.tv_title2)));
		assertEquals(Arrays.asList("平台春季促销活动开启", "关于规范商家发货时效的通知", "平台系统升级公告"),
				rows(kind(main, R.id.tv_title4)));
	}

	@Test
	public void articleOpensItsDetail() {
		Activity main = infoTab();
		ListView lv = loaded(main);
		// Position 0 is the pull-down header, so position 2 is the second article, whose title is
		// asserted below.
		lv.performItemClick(null, 2, 0);
		InfoDetailActivity detail = next(main, InfoDetailActivity.class);
		waitUntil("the article", () -> text(detail.getWindow().getDecorView(), R.id.tv_infodetail_title).length() > 0);
		View v = detail.getWindow().getDecorView();
		assertEquals("三星Galaxy S6 正式开卖", text(v, R.id.tv_infodetail_title));
		assertEquals("数码日报", text(v, R.id.tv_infodetail_resourse));
		assertEquals("2015-03-10 14:00", text(v, R.id.tv_infodetail_time));
		// The article body is passed to the WebView through loadDataWithBaseURL; the shadow keeps
		// the last such call.
		String html = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("32G版本售价4588元"));
	}

	@Test
	public void noticesOfOwnOrdersAndTheirDetail() throws Exception {
		Activity main = launch();
		String userId = loginNewUser();
		order(userId);
		// The first list row must be this later order's notice: the detail's content is checked
		// for this code, so the list shows the newest notice first.
		String code = order(userId);
		NotifyActivity notify = notices(main);
		assertEquals(Arrays.asList("订单提交成功", "订单提交成功"), rows(list(notify.getWindow().getDecorView())));

		// Position 1 is the first data row, after the header.
		list(notify.getWindow().getDecorView()).performItemClick(null, 1, 0);
		NotifyDetailActivity detail = next(notify, NotifyDetailActivity.class);
		View v = detail.getWindow().getDecorView();
		waitUntil("the notice", () -> text(v, R.id.tv_infodetail_title).length() > 0);
		assertEquals("订单提交成功", text(v, R.id.tv_infodetail_title));
		assertEquals("系统通知", text(v, R.id.tv_infodetail_resourse));
		assertTrue(text(v, R.id.tv_infodetail_commit_content), text(v, R.id.tv_infodetail_commit_content).contains(code));
		// A notice shows its text in the commit-content view, and the article content view is
		// hidden.
		assertEquals(View.GONE, v.findViewById(R.id.tv_infodetail_content).getVisibility());
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void moreArticlesComeTwelveAPage() {
		// This is the backend's live array; everything added here is served until the finally
		// block removes it.
		List<Object> infos = backend.catalogue.getJSONArray("infos");
		List<Object> added = new ArrayList<Object>();
		// Thirteen copies, T310 to T322, dated days 10 to 22. With kind three's own 3 articles
		// that makes 16: a first page of 12 and a second of 4.
		for (int i = 10; i < 23; i++) {
			// A serialise-and-parse round trip makes an independent copy, so the puts below leave
			// I303 itself unchanged.
			JSONObject o = JSON.parseObject(article("I303").toJSONString());
			o.put("infoId", "T3" + i);
			o.put("title", "旧闻" + i);
			o.put("time", "2015-02-" + i + " 09:00");
			added.add(o);
		}
		infos.addAll(added);
		try {
			ListView lv = kind(infoTab(), R.id.tv_title3);
			// Only 12 of the 16 articles arrive on the first page, and the footer offers more.
			assertEquals(12, rows(lv).size());
			assertEquals("点击加载更多", text(footer(lv), R.id.pulldown_footer_text));
			footer(lv).performClick();
			waitUntil("the next page", () -> rows(lv).size() > 12);
			List<String> all = rows(lv);
			assertEquals(16, all.size());
			// Index 3 is the first added article, right after the 3 originals, and the latest
			// dated (day 22). The list is newest first, so index 15 holds day 10.
			assertEquals("旧闻22", all.get(3));
			assertEquals("旧闻10", all.get(15));
			assertEquals("没有更多数据了", text(footer(lv), R.id.pulldown_footer_text));
		} finally {
			infos.removeAll(added);
		}
	}

	@Test
	public void refreshAfterAFailedLoadMoreReplacesTheList() throws Exception {
		List<Object> added = articles();
		try {
			Activity main = infoTab();
			int[] titles = { R.id.tv_title1, R.id.tv_title2, R.id.tv_title3, R.id.tv_title4 };
			for (int title : titles) {
				ListView lv = kind(main, title);
				assertEquals(12, rows(lv).size());
				// After a failed load more, a pull-down must bring exactly page one back.
				// Appending it to the old rows would give 24 rows or duplicate titles, which the
				// set check catches.
				loadMoreWhileTheServerIsDown(lv);
				pullDown(lv);
				assertEquals(12, rows(lv).size());
				assertEquals(12, new HashSet<String>(rows(lv)).size());
			}
		} finally {
			backend.catalogue.getJSONArray("infos").removeAll(added);
		}
	}

	@Test
	public void loadMoreAfterAFailedOneAsksForTheSamePage() throws Exception {
		List<Object> added = articles();
		try {
			Activity main = infoTab();
			// The first kind is left out because the loop uses it as the kind switched to in
			// between.
			int[] titles = { R.id.tv_title2, R.id.tv_title3, R.id.tv_title4 };
			for (int title : titles) {
				// Switching away and back rebuilds the list from the local store. The following
				// load more must then fetch page two: 12 + 4 = 16, whereas a later, empty page
				// would leave 12.
				loadMoreWhileTheServerIsDown(kind(main, title));
				kind(main, R.id.tv_title1);
				// back on the kind, its list comes from the local store with the footer shown again
				ListView lv = kind(main, title);
				assertEquals(12, rows(lv).size());
				footer(lv).performClick();
				waitUntil("the next page", () -> !text(footer(lv), R.id.pulldown_footer_text).equals("正在加载..."));
				assertEquals(16, rows(lv).size());
			}
		} finally {
			backend.catalogue.getJSONArray("infos").removeAll(added);
		}
	}

	@Test
	public void articleImageWithAQueryIsAskedForAsGiven() {
		// The title and time shown for the article come from this catalogue entry; its image URL
		// is changed here and restored in the finally block.
		JSONObject a = article("I102");
		String img = a.getString("imgUrl");
		// The path holds a space and non-ASCII characters, and the query is already escaped. The
		// expected tag escapes only the path and keeps the query exactly as given.
		a.put("imgUrl", "img/资讯 I102.png?v=2&w=%E5%A4%A7");
		try {
			Activity main = infoTab();
			loaded(main).performItemClick(null, 2, 0);
			InfoDetailActivity detail = next(main, InfoDetailActivity.class);
			waitUntil("the article", () -> text(detail.getWindow().getDecorView(), R.id.tv_infodetail_title).length() > 0);
			assertEquals(backend.baseUrl() + "img/%E8%B5%84%E8%AE%AF%20I102.png?v=2&w=%E5%A4%A7",
					detail.findViewById(R.id.iv_infodetail_phone).getTag());
		} finally {
			a.put("imgUrl", img);
		}
	}

	@Test
	public void cachedArticlesShownAgainWhenTheTabReturns() throws Exception {
		JSONObject a = article("I202");
		String title = a.getString("title");
		try {
			Activity main = infoTab();
			assertEquals(KIND2, rows(kind(main, R.id.tv_title2)));
			// stored by the tab in the local store, tagged with its kind
			List<Messages> stored = DbUtils.create(main).findAll(Selector.from(Messages.class).where(WhereBuilder.b("type", "=", 2)));
			List<String> ids = new ArrayList<String>();
			for (Messages m : stored) {
				ids.add(m.getInfoId());
			}
			assertEquals(Arrays.asList("I201", "I202", "I203"), ids);

			// Changing the backend's title after the store was written shows whether returning to
			// the tab refetches or reads the local store.
			a.put("title", "改过的标题");
			kind(main, R.id.tv_title3);
			// back on tab 2, its view is made again from the local store, not the stand-in
			ListView lv = kind(main, R.id.tv_title2);
			assertEquals(KIND2, rows(lv));
			// a pull down asks the stand-in again
			lv.getAdapter().getView(0, null, lv).findViewById(R.id.head_contentLayout).performClick();
			waitUntil("the fresh page", () -> rows(lv).contains("改过的标题"));
			// Only the middle title changed, so the other two rows keep their places.
			assertEquals(Arrays.asList("如何辨别翻新机", "改过的标题", "手机电池保养小技巧"), rows(lv));
		} finally {
			a.put("title", title);
		}
	}

	@Test
	public void deleteOneNoticeThenClearAll() throws Exception {
		Activity main = launch();
		String userId = loginNewUser();
		order(userId);
		order(userId);
		NotifyActivity notify = notices(main);
		ListView lv = list(notify.getWindow().getDecorView());
		// The backend lists a user's notices newest first, so index 1 is the older order's notice,
		// the one expected to survive deleting row 1.
		String older = backend.notices.of(userId).get(1).getString("notiId");

		// The listener is called directly with position 1, the first data row, which is the newest
		// notice.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
		confirm("是否删除这条通知?");
		// Deleting reloads the list from the server; one row left means the reload happened.
		waitUntil("the list reloaded", () -> rows(lv).size() == 1);
		assertEquals("删除成功", toast());
		assertEquals(1, backend.notices.of(userId).size());
		assertEquals(older, backend.notices.of(userId).get(0).getString("notiId"));

		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
		confirm("是否删除这条通知?");
		waitUntil("the last one gone", () -> rows(lv).isEmpty());
		assertTrue(backend.notices.of(userId).isEmpty());

		// A fresh order after the list is empty, then a refresh, so clearing all has a notice to
		// remove.
		order(userId);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.head_contentLayout).performClick();
		waitUntil("the new one", () -> rows(lv).size() == 1);
		click(notify, R.id.btn_oppr);
		confirm("是否清空通知列表?");
		waitUntil("the list cleared", () -> rows(lv).isEmpty());
		assertEquals("已清空", toast());
		assertTrue(backend.notices.of(userId).isEmpty());
	}

	@Test
	public void deleteAfterLoadingMoreFoundNothing() throws Exception {
		Activity main = launch();
		String userId = loginNewUser();
		// Exactly 12 notices fill one page, so the load more that follows finds nothing.
		for (int i = 1; i <= 12; i++) {
			backend.notices.notify(userId, "通知" + i, "第" + i + "条");
		}
		NotifyActivity notify = notices(main);
		ListView lv = list(notify.getWindow().getDecorView());
		footer(lv).performClick();
		waitUntil("nothing more", () -> text(footer(lv), R.id.pulldown_footer_text).equals("没有更多数据了"));

		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
		confirm("是否删除这条通知?");
		// Waits for any change from 12, then asserts 11. The newest notice sat in row 1 and is the
		// one deleted, so 通知12 must be gone.
		waitUntil("the list reloaded", () -> rows(lv).size() != 12);
		assertEquals(11, rows(lv).size());
		assertFalse(rows(lv).contains("通知12"));
	}

	@Test
	public void longPressOnANoticeOnlyAsksToDelete() throws Exception {
		Activity main = launch();
		String userId = loginNewUser();
		backend.notices.notify(userId, "通知", "内容");
		NotifyActivity notify = notices(main);
		ListView lv = list(notify.getWindow().getDecorView());
		longPress(lv, 0);
		// The long press must only show the delete question and open no detail screen.
		assertEquals("是否删除这条通知?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_generic_htv_message));
		assertNull(shadowOf(notify).getNextStartedActivity());
	}

	@Test
	public void refreshAfterARefusedLoadMoreReplacesTheNotices() throws Exception {
		Activity main = launch();
		String userId = loginNewUser();
		// Thirteen notices: a page of 12 plus one.
		for (int i = 1; i <= 13; i++) {
			backend.notices.notify(userId, "通知" + i, "第" + i + "条");
		}
		NotifyActivity notify = notices(main);
		ListView lv = list(notify.getWindow().getDecorView());
		assertEquals(12, rows(lv).size());
		// the session ends on the server: the next page is refused
		backend.sessions.values().removeIf(userId::equals);
		footer(lv).performClick();
		// The list drops its footer when the page request fails.
		waitUntil("the refusal", () -> lv.getFooterViewsCount() == 0);
		logIn(backend.users.get(userId).getString("username"), "123456");
		pullDown(lv);
		assertEquals(12, rows(lv).size());
		// After logging in again, the pull-down replaces the list with page one, newest first.
		assertEquals("通知13", rows(lv).get(0));
	}

	// ---------------------------------------------------------------- steps

	/** Thirteen more articles of each kind, older than the catalogue's: 16 a kind, a page of 12 and one of 4. */
	private static List<Object> articles() {
		List<Object> added = new ArrayList<Object>();
		for (int kind = 1; kind <= 4; kind++) {
			for (int i = 10; i < 23; i++) {
				// Each kind's third article is copied, with ids F{kind}10 to F{kind}22 and days 10
				// to 22. That gives every kind 3 + 13 = 16 articles.
				JSONObject o = JSON.parseObject(article("I" + kind + "03").toJSONString());
				o.put("infoId", "F" + kind + i);
				o.put("title", "旧闻" + kind + "-" + i);
				o.put("time", "2015-02-" + i + " 09:00");
				added.add(o);
			}
		}
		backend.catalogue.getJSONArray("infos").addAll(added);
		return added;
	}

	/** Taps the list's 加载更多 while the stand-in is down, waits for the failure, and starts the stand-in again. */
	private static void loadMoreWhileTheServerIsDown(ListView lv) throws Exception {
		// The failure is waited for inside the block, so it happens while the server is down;
		// `whileServerDown` starts it again after the block.
		whileServerDown(() -> {
			footer(lv).performClick();
			waitUntil("the failure", () -> lv.getFooterViewsCount() == 0);
		});
	}

	/** Taps the list's pull-down head, as a pull down does, and waits for the fresh page. */
	private static void pullDown(ListView lv) {
		View head = lv.getAdapter().getView(0, null, lv);
		head.findViewById(R.id.head_contentLayout).performClick();
		// The head shows 正在刷新... while the refresh runs; this waits for it to change. The head
		// view is read once and polled, so it must be the live header.
		waitUntil("the fresh page", () -> !text(head, R.id.head_tipsTextView).equals("正在刷新..."));
	}

	/** One order of one phone, made through the stand-in's cart paths for the user; returns its order code. */
	private static String order(String userId) throws Exception {
		// A separate server session for the user, independent of the one the app holds.
		String session = backend.newSession(userId);
		// An address is added only when the user has none, so repeated orders reuse the first
		// address as consignee.
		if (backend.accounts.addressesOf(userId).isEmpty()) {
			JSONObject addr = new JSONObject(true);
			addr.put("addrId", backend.newId());
			addr.put("userId", userId);
			addr.put("name", "张三");
			addr.put("phone", "13900000000");
			addr.put("provinceId", "11");
			addr.put("districtId", "110105");
			addr.put("address", "朝阳路1号");
			addr.put("isDefault", 1);
			backend.accounts.addresses.put(addr.getString("addrId"), addr);
		}
		post(session, "shop/addToCart.html", "{\"providerGoodsId\":\"SA101\",\"num\":1}");
		// The cart line just added is taken from index 0 of the user's cart.
		String line = backend.trade.cartOf(userId).get(0).getString("cartDetailId");
		JSONObject r = post(session, "cart/creatOrderFromCart.html", "{\"consigneeId\":\""
				+ backend.accounts.addressesOf(userId).get(0).getString("addrId") + "\",\"payWay\":\"01\",\"dataList\":"
				+ "[{\"productList\":[{\"cartDetailId\":\"" + line + "\",\"productNum\":\"1\"}]}]}");
		// Code 0 is success; otherwise the whole response becomes the assertion message.
		assertEquals(r.toJSONString(), 0, r.getIntValue("code"));
		// The order code is the first entry of the response's "dateList", the field name the
		// server uses.
		return r.getJSONObject("data").getJSONArray("dateList").getString(0);
	}

	private static JSONObject post(String session, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
		// setDoOutput turns the request into a POST carrying the JSON body in UTF-8, with the
		// session as the JSESSIONID cookie.
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", "JSESSIONID=" + session);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The account tab, then its 通知 row: the notices screen, loaded. */
	private static NotifyActivity notices(Activity main) {
		click(main, R.id.ll3);
		// Settling lets the account fragment attach before it is looked up by its tag.
		settle();
		((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT3").getView()
				.findViewById(R.id.tv_inform).performClick();
		NotifyActivity notify = next(main, NotifyActivity.class);
		ListView lv = list(notify.getWindow().getDecorView());
		// The notices' first page must have arrived before callers read the rows.
		waitUntil("the notices", () -> !text(footer(lv), R.id.pulldown_footer_text).equals("正在加载..."));
		return notify;
	}

	/** Taps 确定 on the dialog showing the message. */
	private static void confirm(String message) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The message is checked first, so a different dialog fails the test instead of being
		// confirmed; button2 is 确定.
		assertEquals(message, text(d.getWindow().getDecorView(), R.id.dialog_generic_htv_message));
		d.findViewById(R.id.dialog_generic_btn_button2).performClick();
		settle();
	}
}
