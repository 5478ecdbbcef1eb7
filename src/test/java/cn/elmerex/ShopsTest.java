/*
 * Drives the attention features through Robolectric against the shared backend: follows are made
 * from a product's model page or a shop's page, and the attention tab's goods and shops lists are
 * then checked row by row. shop, followShop and followProduct open pages and tap their follow
 * label. attentionTab switches to the tab and picks a sub-tab. rows, rowText, more, refresh and
 * footer read or tap the list's adapter around its pull-down header and footer. Most tests first
 * launch the app and log a new user in, because following needs a session, and then compare the
 * screen with the backend's follow and cart records.
 */
package cn.elmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cn.elmerex.activity.AttentionShopDetailActivity;
import cn.elmerex.activity.MainFragment;
import cn.elmerex.activity.PhoneModelDetailActivity;
import cn.elmerex.activity.account.LoginActivity;
import cn.elmerex.base.MyApplication;
import cn.elmerex.entity.Evaluate;
import cn.elmerex.entity.Product;
import cn.elmerex.entity.Shop;
import cn.elmerex.view.refresh.PullDownView;

/** The attention tab's followed goods and shops, a shop's page, follow and unfollow. */
public class ShopsTest extends AppTestBase {

	/**
	 * The test application is the app's MyApplication, so its login state can be read directly.
	 */
	private static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * The shop id travels in the "shopid" extra, and setup runs the page through create, start and
	 * resume. The factory header stays empty until the shop's data has arrived, so callers get a
	 * page whose header fields are already filled.
	 */
	private static AttentionShopDetailActivity shop(String shopId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AttentionShopDetailActivity.class).putExtra("shopid", shopId);
		AttentionShopDetailActivity a = Robolectric.buildActivity(AttentionShopDetailActivity.class, i).setup().get();
		waitUntil("the shop's header", () -> !text(a.getWindow().getDecorView(), R.id.tv_attenshopdetail_factory).isEmpty());
		return a;
	}

	/** Follows the shop from its page's 加关注. */
	private static void followShop(String shopId) {
		AttentionShopDetailActivity a = shop(shopId);
		click(a, R.id.tv_attenshopdetail_add);
		waitUntil("followed", () -> text(a.getWindow().getDecorView(), R.id.tv_attenshopdetail_add).equals("已关注"));
	}

	/** Follows the product from its model page's follow label. */
	private static void followProduct(String productId) {
		// The area extras are given as empty strings; only the product id selects what the page
		// shows.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PhoneModelDetailActivity.class)
				.putExtra("productId", productId).putExtra("areaIds", "").putExtra("areaNames", "");
		PhoneModelDetailActivity a = Robolectric.buildActivity(PhoneModelDetailActivity.class, i).setup().get();
		// Pending work runs first so that the follow label is bound to the loaded product before
		// the tap.
		settle();
		click(a, R.id.tv_atten);
		waitUntil("product followed", () -> text(a.getWindow().getDecorView(), R.id.tv_atten).equals("已关注"));
	}

	/** The attention tab from the start; shops: its 店铺 sub-tab. Returns the sub-tab's fragment once loaded. */
	private static Fragment attentionTab(Activity main, boolean shops) {
		// ll2 is the bottom bar's attention entry, which lives under the "HOME_FRAGMENT2" tag.
		click(main, R.id.ll2);
		settle();
		Fragment tab = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT2");
		// Without the tap, the goods sub-tab is the one left showing.
		if (shops) {
			click(main, R.id.btn_attention_shop);
		}
		settle();
		// Both sub-tabs are placed in frame_attention of the tab's child manager, so this returns
		// whichever one was chosen.
		return tab.getChildFragmentManager().findFragmentById(R.id.frame_attention);
	}

	private static ListView list(Fragment f) {
		return ((PullDownView) f.getView().findViewById(R.id.listview)).getListView();
	}

	/** The rows' items, below the pull-down header. */
	private static List<Object> rows(ListView lv) {
		List<Object> out = new ArrayList<Object>();
		// Headers come first and footers last in the adapter. For example, with one header, two
		// rows and one footer the count is 4, and i runs over positions 1 and 2 only.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			out.add(lv.getAdapter().getItem(i));
		}
		return out;
	}

	private static String rowText(ListView lv, int row, int id) {
		// A null convertView makes the adapter inflate a fresh row, so a row can be read without
		// being on screen. The row index is shifted past the header.
		return text(lv.getAdapter().getView(lv.getHeaderViewsCount() + row, null, lv), id);
	}

	/** Long-presses the row, which opens no other screen, and confirms the dialog's 确定. */
	private static void unfollowRow(Activity main, ListView lv, int row) {
		// Earlier starts are cleared so that the null check below sees only what the long-press
		// started; a long-press must not open the row's page.
		shadowOf(main).clearNextStartedActivities();
		longPress(lv, row);
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("确定", text(dialog, R.id.dialog_generic_btn_button2));
		dialog.findViewById(R.id.dialog_generic_btn_button2).performClick();
	}

	/** Taps the list's "more" footer. */
	private static void more(ListView lv) {
		// The footer is the adapter's last position.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		settle();
	}

	/** Taps the pull-down header, as releasing a pull does. */
	private static void refresh(ListView lv) {
		// Position 0 is the pull-down header, and tapping its content layout triggers the same
		// reload as a released pull.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.head_contentLayout).performClick();
		settle();
	}

	/**
	 * Reads the footer's text, which shows whether more can be loaded or nothing is left.
	 */
	private static String footer(ListView lv) {
		return text(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv), R.id.pulldown_footer_text);
	}

	@Test
	public void followedGoodsOpenAndUnfollow() {
		Activity main = launch();
		String user = loginNewUser();
		followProduct("P1");
		followProduct("P4");
		Fragment goods = attentionTab(main, false);
		ListView lv = list(goods);
		// P4 was followed last, and the list is newest first.
		waitUntil("two followed goods", () -> rows(lv).size() == 2);
		// newest first
		assertEquals("P4", ((Product) rows(lv).get(0)).getProductId());
		assertEquals(backend.catalog.product("P1").getString("productName"), rowText(lv, 1, R.id.tv_attentionshopname));

		// The first row after the header is P4's, so its model page must open with P4's id.
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(PhoneModelDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("P4", opened.getStringExtra("productId"));

		unfollowRow(main, lv, 0);
		waitUntil("the list drops it", () -> rows(lv).size() == 1);
		// The toast is read only after the row is gone, because the list drops the row once the
		// delete has answered.
		assertEquals("删除成功", toast());
		assertEquals("P1", ((Product) rows(lv).get(0)).getProductId());
		assertFalse(backend.shops.followsProduct(user, "P4"));
		assertTrue(backend.shops.followsProduct(user, "P1"));
	}

	@Test
	public void followedShopsOpenAndUnfollow() {
		Activity main = launch();
		String user = loginNewUser();
		followShop("SH1");
		followShop("SH2");
		Fragment shops = attentionTab(main, true);
		ListView lv = list(shops);
		// Rows are newest first, so row 0 is SH2 and row 1 is SH1, as the checks after the
		// unfollow bear out.
		waitUntil("two followed shops", () -> rows(lv).size() == 2);
		assertEquals("羊城手机广场", rowText(lv, 0, R.id.tv_shopitemproduct));
		assertEquals("京城数码通讯", rowText(lv, 1, R.id.tv_shopitemproduct));

		// The second row, SH1, opens its page. That page must already show the shop as followed.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
		AttentionShopDetailActivity page = next(main, AttentionShopDetailActivity.class);
		waitUntil("the shop's page", () -> text(page.getWindow().getDecorView(), R.id.tv_attenshopdetail_factory).equals("京城数码通讯"));
		assertEquals("已关注", text(page.getWindow().getDecorView(), R.id.tv_attenshopdetail_add));

		// Unfollowing row 0 removes SH2 and leaves SH1 on its own.
		unfollowRow(main, lv, 0);
		waitUntil("the list drops it", () -> rows(lv).size() == 1);
		assertEquals("SH1", ((Shop) rows(lv).get(0)).getShopId());
		assertFalse(backend.shops.followsShop(user, "SH2"));
	}

	@Test
	public void shopPageShowsItsProductsEvaluationsAndAbout() {
		launch();
		String user = loginNewUser();
		AttentionShopDetailActivity a = shop("SH2");
		View v = a.getWindow().getDecorView();
		JSONObject s = backend.catalog.shop("SH2");
		assertEquals(s.getString("areaName"), text(v, R.id.tv_attenshopdetail_zone));
		assertEquals(s.getString("goodRepRete"), text(v, R.id.tv_attenshopdetail_comment));
		assertEquals(s.getString("serviceLevel"), text(v, R.id.tv_attenshopdetail_attitude_));
		assertEquals("加关注", text(v, R.id.tv_attenshopdetail_add));
		// The level icons are added to ll_level_icon from the shop's data, so an empty group means
		// no level was shown.
		assertTrue(((ViewGroup) v.findViewById(R.id.ll_level_icon)).getChildCount() > 0);

		Fragment products = a.getSupportFragmentManager().findFragmentById(R.id.frame_attenshopdetail);
		ListView lv = list(products);
		waitUntil("the shop's products", () -> rows(lv).size() == 5);
		for (Object p : rows(lv)) {
			// Each product is traced to its offer in the backend, which must belong to SH2.
			assertEquals("SH2", backend.catalog.offer(((Product) p).getProviderGoodsId()).getString("shopId"));
		}
		// The cart icon of the first product adds it to the cart. The badge then reads 1, and the
		// backend's cart entry holds that product's offer id.
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.iv_itemattenshopcart).performClick();
		waitUntil("added to the cart", () -> "加入购物车成功！".equals(toast()));
		assertEquals("1", text(products.getView(), R.id.tv_attentioncartnum));
		assertEquals(((Product) rows(lv).get(0)).getProviderGoodsId(), backend.trade.cartOf(user).get(0).getString("supplyAreaId"));

		// The evaluation and about buttons each swap the fragment in frame_attenshopdetail, so
		// that fragment is looked up again after every tap.
		click(a, R.id.btn_attenshopdetail_evalute);
		settle();
		ListView ev = list(a.getSupportFragmentManager().findFragmentById(R.id.frame_attenshopdetail));
		waitUntil("the shop's evaluations", () -> rows(ev).size() == 2);

		click(a, R.id.btn_attenshopdetail_about);
		settle();
		View about = a.getSupportFragmentManager().findFragmentById(R.id.frame_attenshopdetail).getView();
		waitUntil("the shop's intro", () -> !text(about, R.id.tv_attteshopaboutcontext).isEmpty());
		assertEquals(s.getString("shopIntro"), text(about, R.id.tv_attteshopaboutcontext));
	}

	@Test
	public void followingTwiceKeepsOneFollow() {
		Activity main = launch();
		String user = loginNewUser();
		// Both pages load before either follows, so the second one still offers 加关注 when it is
		// tapped.
		AttentionShopDetailActivity first = shop("SH3"), second = shop("SH3");
		click(first, R.id.tv_attenshopdetail_add);
		waitUntil("followed", () -> text(first.getWindow().getDecorView(), R.id.tv_attenshopdetail_add).equals("已关注"));
		// After a follow, the label is disabled so the same page cannot send the follow again.
		assertFalse(first.findViewById(R.id.tv_attenshopdetail_add).isEnabled());
		click(second, R.id.tv_attenshopdetail_add);
		waitUntil("followed again", () -> text(second.getWindow().getDecorView(), R.id.tv_attenshopdetail_add).equals("已关注"));
		// A third, newly opened page reads the follow from the backend.
		assertEquals("已关注", text(shop("SH3").getWindow().getDecorView(), R.id.tv_attenshopdetail_add));

		ListView lv = list(attentionTab(main, true));
		// A single row shows that the second follow did not add a duplicate.
		waitUntil("the followed shop", () -> rows(lv).size() == 1);
		assertEquals("SH3", ((Shop) rows(lv).get(0)).getShopId());
		assertTrue(backend.shops.followsShop(user, "SH3"));
	}

	@Test
	public void unfollowingKeepsTheUserLoggedIn() {
		Activity main = launch();
		String user = loginNewUser();
		followProduct("P2");
		followShop("SH4");
		ListView goods = list(attentionTab(main, false));
		waitUntil("the followed product", () -> rows(goods).size() == 1);
		unfollowRow(main, goods, 0);
		// The backend is checked before the tab is switched, so the goods unfollow has finished
		// before the shops list loads.
		waitUntil("the product unfollowed", () -> !backend.shops.followsProduct(user, "P2"));
		settle();
		ListView lv = list(attentionTab(main, true));
		waitUntil("the followed shop", () -> rows(lv).size() == 1);
		unfollowRow(main, lv, 0);
		// Both unfollows have gone through. The restarted app must still accept the stored
		// session.
		waitUntil("unfollowed", () -> "删除成功".equals(toast()));
		// the app started again: a new process reads the stored session
		app().doFirstLogin();
		launch();
		assertTrue(app().isLogin());
	}

	@Test
	public void attentionTabShowsTheCurrentFollowsAfterLoginAndWhenShownAgain() {
		ActivityController<MainFragment> c = launchMain();
		MainFragment main = c.get();
		click(main, R.id.ll2);
		// While logged out, the attention entry only shows 请登录 and does not open the tab.
		assertEquals("请登录", toast());
		loginNewUser();
		c.pause().resume(); // the login screen closed
		settle();
		Fragment tab = main.getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT2");
		View empty = tab.getChildFragmentManager().findFragmentById(R.id.frame_attention).getView().findViewById(R.id.rl_null);
		// The empty view with its message is what a logged-in user with no follows sees.
		waitUntil("no follows yet", () -> empty.getVisibility() == View.VISIBLE && text(empty, R.id.tv_null).equals("您还有没有关注的商品"));

		followProduct("P1");
		// Leaving for the home tab and coming back makes the attention tab show itself again, and
		// it must reload to show the follow made meanwhile.
		click(main, R.id.ll1);
		Fragment goods = attentionTab(main, false);
		waitUntil("the followed goods", () -> rows(list(goods)).size() == 1);
		assertEquals(View.GONE, goods.getView().findViewById(R.id.rl_null).getVisibility());
	}

	@Test
	public void notLoggedInAsksForLoginAndFollowsNothing() {
		Activity main = launch();
		click(main, R.id.ll2);
		assertEquals("请登录", toast());
		// The login screen is started from the main screen itself.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		ActivityController<AttentionShopDetailActivity> page = Robolectric.buildActivity(
				AttentionShopDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AttentionShopDetailActivity.class).putExtra("shopid", "SH5")).setup();
		AttentionShopDetailActivity a = page.get();
		waitUntil("the shop's header", () -> !text(a.getWindow().getDecorView(), R.id.tv_attenshopdetail_factory).isEmpty());
		// Following from a shop page while logged out is refused with its own toast and opens the
		// login screen.
		click(a, R.id.tv_attenshopdetail_add);
		assertEquals("请登录！", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		Fragment products = a.getSupportFragmentManager().findFragmentById(R.id.frame_attenshopdetail);
		ListView lv = list(products);
		waitUntil("the shop's products", () -> rows(lv).size() == 3);
		// The cart badge reads 0 while nobody is logged in.
		assertEquals("0", text(products.getView(), R.id.tv_attentioncartnum));
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.iv_itemattenshopcart).performClick();
		assertEquals("请登录", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// the add goes on once the user has logged in and is back on the page
		page.pause().stop();
		String user = loginNewUser();
		page.restart().start().resume();
		waitUntil("added after login", () -> "加入购物车成功！".equals(toast()));
		assertEquals(1, backend.trade.cartOf(user).size());
		assertFalse(backend.shops.followsShop(user, "SH5"));
	}

	/** The list of the shop page's tab now shown (产品 or 评价). */
	private static ListView tab(AttentionShopDetailActivity a) {
		return list(a.getSupportFragmentManager().findFragmentById(R.id.frame_attenshopdetail));
	}

	/** The rows as ids: a product's offer, an evaluation's buyer and date. */
	private static List<String> ids(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (Object o : rows(lv)) {
			out.add(o instanceof Product ? ((Product) o).getProviderGoodsId()
					: ((Evaluate) o).getBuyerName() + " " + ((Evaluate) o).getEvaluationDate());
		}
		return out;
	}

	/** Whether the pull-down header has finished refreshing. */
	private static boolean refreshed(ListView lv) {
		// The header shows 正在刷新... while a refresh runs. Any other text means the refresh has
		// ended.
		return !text(lv.getAdapter().getView(0, null, lv), R.id.head_tipsTextView).equals("正在刷新...");
	}

	/** A full page: 加载更多 fails while the stand-in is down, then a pull down shows page 1 again. */
	private static void refreshAfterAFailedLoadMore(ListView lv) throws IOException {
		// 点击加载更多 in the footer shows that the first page was full.
		assertEquals("点击加载更多", footer(lv));
		whileServerDown(() -> {
			more(lv);
			// A failed load removes the footer, which is the sign that the request has come back.
			waitUntil("the failed load", () -> lv.getFooterViewsCount() == 0);
		});
		refresh(lv);
		waitUntil("page 1 again", () -> refreshed(lv));
		// After the refresh the list again holds exactly one page of 12 rows.
		assertEquals(12, rows(lv).size());
	}

	@Test
	public void followTappedBeforeTheShopHasLoaded() {
		launch();
		String user = loginNewUser();
		// a slow server: the page's requests are answered only after the tap
		List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTasks submitted now are only added to held and do not run, so the tap comes before
		// the page has any shop data.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		try {
			AttentionShopDetailActivity a = Robolectric.buildActivity(AttentionShopDetailActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), AttentionShopDetailActivity.class).putExtra("shopid", "SH6")).setup().get();
			assertTrue(text(a.getWindow().getDecorView(), R.id.tv_attenshopdetail_factory).isEmpty());
			click(a, R.id.tv_attenshopdetail_add);
		} finally {
			// Resetting in finally keeps later tests from running with the holding executor even
			// if the tap fails.
			ShadowPausedAsyncTask.reset();
		}
		// The held tasks are then run in the order they were submitted, as a slow server's answers
		// would arrive. The follow tapped early must still reach the backend.
		for (Runnable r : held) {
			AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
		}
		waitUntil("followed", () -> backend.shops.followsShop(user, "SH6"));
	}

	@Test
	public void followedShopRowsShowTheirOwnLevelAfterARefresh() {
		Activity main = launch();
		loginNewUser();
		followShop("SH1");
		ListView lv = list(attentionTab(main, true));
		waitUntil("the followed shop", () -> rows(lv).size() == 1);
		// another shop followed meanwhile, of another level: the newest, it takes the first row's view
		followShop("SH3");
		refresh(lv);
		// Four children are the header, both rows and the footer, so both row views have been laid
		// out. SH3 is newest and takes the first row's view, which earlier held SH1's icons.
		waitUntil("both shops", () -> rows(lv).size() == 2 && lv.getChildCount() == 4);
		assertEquals("SH3", ((Shop) rows(lv).get(0)).getShopId());
		for (int i = 0; i < 2; i++) {
			// A child's index is its adapter position minus the first visible one. Exactly one
			// icon per row shows that no icons were carried over from another shop.
			View row = lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
			assertEquals(1, ((ViewGroup) row.findViewById(R.id.ll_level_icon)).getChildCount());
		}
	}

	@Test
	public void shopPageKeepsItsOwnProductsAndEvaluationsAfterAnotherShopsPage() {
		launch();
		AttentionShopDetailActivity first = shop("SH1");
		waitUntil("the first shop's products", () -> rows(tab(first)).size() == 5);
		List<String> products = ids(tab(first));
		click(first, R.id.btn_attenshopdetail_evalute);
		settle();
		waitUntil("the first shop's evaluations", () -> !rows(tab(first)).isEmpty());
		List<String> evaluations = ids(tab(first));

		// A second shop page opened on top of the first must not change what the first one's tabs
		// show when they are opened again.
		AttentionShopDetailActivity second = shop("SH2");
		waitUntil("the second shop's products", () -> rows(tab(second)).size() == 5);
		click(second, R.id.btn_attenshopdetail_evalute);
		settle();
		waitUntil("the second shop's evaluations", () -> !rows(tab(second)).isEmpty());

		// back on the first shop's page, its tabs shown again
		click(first, R.id.btn_attenshopdetail_product);
		settle();
		waitUntil("the first shop's products again", () -> ids(tab(first)).equals(products));
		click(first, R.id.btn_attenshopdetail_evalute);
		settle();
		waitUntil("the first shop's evaluations again", () -> ids(tab(first)).equals(evaluations));
	}

	@Test
	public void evaluationsShowLevelsAndRefreshAfterAFailedLoadMore() throws IOException {
		// Twelve evaluations fill one page. The last one added has the latest date, so it heads
		// the list, and only it has the high level.
		for (int i = 0; i < 12; i++) {
			JSONObject e = new JSONObject(true);
			e.put("buyerName", "买家" + i);
			e.put("buyerLevel", i == 11 ? "30000" : "12");
			e.put("evaluationDate", String.format("2015-05-%02d 10:00", i + 1));
			e.put("evaluContent", "不错");
			e.put("evaluationLevel", "1");
			backend.shops.addAppraise("SH6", e);
		}
		launch();
		AttentionShopDetailActivity a = shop("SH6");
		click(a, R.id.btn_attenshopdetail_evalute);
		settle();
		ListView ev = tab(a);
		waitUntil("a full page", () -> rows(ev).size() == 12);
		// the newest buyer, at level 30000: two crowns
		ViewGroup level = (ViewGroup) ev.getAdapter().getView(ev.getHeaderViewsCount(), null, ev).findViewById(R.id.ll_level);
		assertEquals(1, level.getChildCount());
		// The single child of ll_level is a group holding the level's icons. The test's comment
		// gives the expected count of two.
		assertEquals(2, ((ViewGroup) level.getChildAt(0)).getChildCount());

		refreshAfterAFailedLoadMore(ev);
	}

	@Test
	public void followedGoodsKeepTheirRowsWhenLoadingMoreFindsNothing() throws IOException {
		Activity main = launch();
		loginNewUser();
		// Twelve followed products fill one page, so the footer offers to load more.
		for (int i = 1; i <= 12; i++) {
			followProduct("P" + i);
		}
		ListView lv = list(attentionTab(main, false));
		waitUntil("a full page", () -> rows(lv).size() == 12);
		refreshAfterAFailedLoadMore(lv);

		// the app again: loading more finds no second page
		Fragment goods = attentionTab(launch(), false);
		ListView again = list(goods);
		waitUntil("a full page", () -> rows(again).size() == 12);
		more(again);
		waitUntil("no more", () -> footer(again).equals("没有更多数据了"));
		assertEquals(12, rows(again).size());
		assertEquals(View.VISIBLE, again.getVisibility());
		assertEquals(View.GONE, goods.getView().findViewById(R.id.rl_null).getVisibility());
	}
}
