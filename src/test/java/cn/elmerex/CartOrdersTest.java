/*
 * Covers cart and order flows end to end. The cart is filled from each product screen or seeded
 * straight into the backend's cart lines. Then the cart tab, the confirm screen with its freight
 * rules, order submission, the order lists by state and the evaluation and reply cycle are
 * checked. Tests seed buyers, addresses, cart lines and orders in the backend, log in through
 * LoginActivity, and then compare screen texts and totals with the backend's records. View-tree
 * helpers find rows by the text they show and by a view id they hold.
 */
package cn.elmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Accounts;
import backend.Trade;
import cn.elmerex.activity.AttentionShopDetailActivity;
import cn.elmerex.activity.Comment1Activity;
import cn.elmerex.activity.EventProductDetailActivity;
import cn.elmerex.activity.Huifu1Activity;
import cn.elmerex.activity.LimitBuyActivity;
import cn.elmerex.activity.PhoneDetailActivity;
import cn.elmerex.activity.PhoneModelDetailActivity;
import cn.elmerex.activity.ProductDetailActivity;
import cn.elmerex.activity.SelectAddress;
import cn.elmerex.activity.account.LoginActivity;
import cn.elmerex.activity.account.OrdersActivity;
import cn.elmerex.activity.cart.CartSureOrdersActivity;
import cn.elmerex.activity.cart.CartSureOrdersSuccessActivity;
import cn.elmerex.entity.Address;
import cn.elmerex.frag.CartFragment;
import cn.elmerex.view.refresh.PullDownView;

/**
 * Cart and orders: adding to the cart from the product screens, the cart tab, confirming and submitting, the order
 * lists by state, and the buyer's evaluation with the seller's reply, against the stand-in's carts and orders.
 */
public class CartOrdersTest extends AppTestBase {
	/**
	 * District ids: buyer() and address() take the province and city from their leading digits.
	 */
	private static final String BEIJING = "110105", GUANGZHOU = "440106";

	@Test
	public void addToCartFromEachProductScreen() {
		String u = buyer(BEIJING);
		logIn(u);
		Activity main = launch();
		// 查价格: a model, its offers, one offer
		PhoneModelDetailActivity model = tapRow(main, name("SA101"), PhoneModelDetailActivity.class);
		PhoneDetailActivity phone = tapRow(model, "京城数码通讯", PhoneDetailActivity.class);
		// Plus raises the quantity to 2 before adding, so the badge reads 2.
		click(phone, R.id.btn_plus);
		click(phone, R.id.btn_add);
		waitUntil("the badge", () -> "2".equals(text(phone.getWindow().getDecorView(), R.id.tv_attentioncartnum)));
		assertEquals("加入购物车成功！", toast());
		// the offer's shop: a product's cart icon, then a product's page
		click(phone, R.id.rl_shop);
		AttentionShopDetailActivity shop = next(phone, AttentionShopDetailActivity.class);
		waitUntil("the shop's products", () -> rowOf(shop.getWindow().getDecorView(), name("SA105"), R.id.iv_itemattenshopcart) != null);
		rowOf(shop.getWindow().getDecorView(), name("SA105"), R.id.iv_itemattenshopcart).findViewById(R.id.iv_itemattenshopcart).performClick();
		// One more unit from the shop's cart icon brings the badge from 2 to 3.
		waitUntil("the badge", () -> "3".equals(text(shop.getWindow().getDecorView(), R.id.tv_attentioncartnum)));
		ProductDetailActivity product = tapRow(shop, name("SA101"), ProductDetailActivity.class);
		waitUntil("the offer", () -> product.findViewById(R.id.btn_add).hasOnClickListeners());
		click(product, R.id.btn_add);
		// The product page adds one more unit of the same offer, so the badge reaches 4.
		waitUntil("the badge", () -> "4".equals(text(product.getWindow().getDecorView(), R.id.tv_attentioncartnum)));
		// 有惊喜: a sale, its product
		click(main, R.id.home_sortfriend);
		LimitBuyActivity sale = tapRow(main, "春季限时抢购", LimitBuyActivity.class);
		waitUntil("the sale's products", () -> rowOf(sale.getWindow().getDecorView(), name("SA103"), R.id.btn_enter) != null);
		rowOf(sale.getWindow().getDecorView(), name("SA103"), R.id.btn_enter).findViewById(R.id.btn_enter).performClick();
		EventProductDetailActivity event = next(sale, EventProductDetailActivity.class);
		// The add is tapped only after the event product's shop name has loaded.
		waitUntil("the event product's shop", () -> !text(event.getWindow().getDecorView(), R.id.tv_provider).isEmpty());
		click(event, R.id.btn_add);
		waitUntil("the badge", () -> "5".equals(text(event.getWindow().getDecorView(), R.id.tv_attentioncartnum)));

		List<JSONObject> lines = backend.trade.cartOf(u);
		// SA101 came from the offer screen (2) and the product page (1) and was merged into one
		// line of 3; lines keep the order their offers were first added in.
		assertEquals("SA101:3 SA105:1 SA103:1", describe(lines));
		// The sale's product line carries the sale id E101.
		assertEquals("E101", lines.get(2).getString("activeId"));
	}

	@Test
	public void moreThanTheStockIsRefusedWithTheStock() {
		String u = buyer(BEIJING);
		put(u, "SA117", 2); // stock 2
		logIn(u);
		ProductDetailActivity product = open(ProductDetailActivity.class, "productId", "P8", "supplyAreaId", "SA117");
		waitUntil("the offer", () -> product.findViewById(R.id.btn_add).hasOnClickListeners());
		click(product, R.id.btn_add);
		// Adding one more unit would make 3 against a stock of 2, so it is refused with the stock
		// in the message.
		waitUntil("the refusal", () -> toast() != null && toast().contains("当前库存为2台"));
		assertEquals("您所填写的商品数量超过库存，当前库存为2台！", toast());

		CartFragment cart = cartTab(launch());
		// Cleared so that the product screen's refusal cannot satisfy the cart's wait below.
		ShadowToast.reset();
		rowOf(cart.getView(), name("SA117"), R.id.btn_plus).findViewById(R.id.btn_plus).performClick();
		waitUntil("the refusal", () -> "您所填写的商品数量超过库存，当前库存为2台！".equals(toast()));
		assertEquals("2", text(rowOf(cart.getView(), name("SA117"), R.id.et_num), R.id.et_num));
		// The quantity stays at 2, so the total is unchanged at 5900.00.
		assertEquals("5900.00", text(cart.getView(), R.id.cart_allmoney));
		assertEquals(2, backend.trade.cartOf(u).get(0).getIntValue("num"));
	}

	@Test
	public void cartTabAsksForLoginThenShowsTheCart() {
		String u = buyer(BEIJING);
		put(u, "SA122", 3);
		Activity main = launch();
		click(main, R.id.ll4);
		// Without a login, the cart tab toasts and starts LoginActivity instead of showing the
		// cart.
		assertEquals("请登录", toast());
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.et_username, backend.users.get(u).getString("username"));
		type(login, R.id.et_password, "123456");
		click(login, R.id.btn_login);
		waitUntil("the login", login::isFinishing);
		// Replaying the return to the main screen is what makes the cart load once the user is
		// logged in.
		comeBack(main);
		CartFragment cart = (CartFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT4");
		waitUntil("the cart", () -> cart.list.size() == 1);
		// 3 × 749.00 = 2247.00.
		assertEquals("2247.00", text(cart.getView(), R.id.cart_allmoney));
	}

	@Test
	public void cartTabGroupsByShopChangesQuantitiesAndDeletes() {
		String u = buyer(BEIJING);
		put(u, "SA101", 1); // 京城数码通讯 4699.00
		put(u, "SA111", 2); // 羊城手机广场 5520.00
		put(u, "SA122", 1); // 京城数码通讯 749.00
		logIn(u);
		CartFragment cart = cartTab(launch());
		View v = cart.getView();
		// Three lines from two shops form two groups; the first holds two products.
		assertEquals(2, cart.list.size());
		assertEquals("京城数码通讯", cart.list.get(0).getSupplyName());
		assertEquals(2, cart.list.get(0).getProductList().size());
		// 4699.00 + 2 × 5520.00 + 749.00 = 16488.00.
		assertEquals("16488.00", text(v, R.id.cart_allmoney));

		rowOf(v, name("SA101"), R.id.btn_plus).findViewById(R.id.btn_plus).performClick();
		waitUntil("the new quantity", () -> backend.trade.cartOf(u).get(0).getIntValue("num") == 2);
		settle();
		// SA101 at 2 adds 4699.00: 21187.00.
		assertEquals("21187.00", text(v, R.id.cart_allmoney));

		rowOf(v, name("SA101"), R.id.cb_ischeck).findViewById(R.id.cb_ischeck).performClick();
		// Unchecking SA101 takes its 9398.00 off the total: 11789.00.
		assertEquals("11789.00", text(v, R.id.cart_allmoney));
		// Deletes the checked lines, the other two, after confirmation; the unchecked SA101 line
		// survives.
		cart.getView().findViewById(R.id.btn_oppr).performClick();
		confirm();
		waitUntil("the delete", () -> backend.trade.cartOf(u).size() == 1);
		waitUntil("the reload", () -> cart.list.size() == 1);
		assertEquals("删除成功", toast());
		// After the reload the remaining line is counted again: 2 × 4699.00 = 9398.00.
		assertEquals("9398.00", text(v, R.id.cart_allmoney));

		cart.getView().findViewById(R.id.btn_oppr).performClick();
		confirm();
		// The second delete removes the last line, and the empty-cart view shows.
		waitUntil("the empty cart", () -> v.findViewById(R.id.rl_null).getVisibility() == View.VISIBLE);
		assertTrue(backend.trade.cartOf(u).isEmpty());
	}

	@Test
	public void confirmAndSubmitMakesOneOrderPerShop() {
		String u = buyer(BEIJING);
		// Added after the Beijing one, so it is not the default.
		String guangzhou = address(u, GUANGZHOU);
		put(u, "SA101", 1); // 京城数码通讯 (北京): rule "2" in Beijing, "4,15" elsewhere
		put(u, "SA111", 1); // 羊城手机广场 (广州): "3,2,10,1000" outside Guangdong, "5" in it
		logIn(u);
		Activity main = launch();
		CartFragment cart = cartTab(main);
		click(main, R.id.cart_pay);
		CartSureOrdersActivity sure = next(main, CartSureOrdersActivity.class);
		// The default address is named "收货人" + userId, as address() sets it.
		waitUntil("the default address", () -> text(sure.getWindow().getDecorView(), R.id.tv_issuesaleraddr).equals("收货人" + u));
		assertEquals("北京北京市朝阳区", text(sure.getWindow().getDecorView(), R.id.tv_arer));
		// 羊城手机广场 to Beijing: one unit of 1000 or more, fewer than 2, so 10 freight
		assertEquals("￥10229.00", total(sure));

		click(sure, R.id.rela_issuezonesaleraddr);
		SelectAddress select = next(sure, SelectAddress.class);
		ListView addresses = ((PullDownView) select.findViewById(R.id.listview_notification)).getListView();
		// The lambda both finds the Guangzhou row and clicks it; "|| true" makes it report success
		// after the click whatever performItemClick returns.
		waitUntil("the addresses", () -> {
			for (int i = 0; i < addresses.getAdapter().getCount(); i++) {
				Object a = addresses.getAdapter().getItem(i);
				if (a instanceof Address && guangzhou.equals(((Address) a).getAddrId())) {
					return addresses.performItemClick(null, i, 0) || true;
				}
			}
			return false;
		});
		// Hands the picker's result to the confirm screen with request code 104, as Android would
		// on its return.
		shadowOf(sure).callOnActivityResult(104, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("广东广州市天河区", text(sure.getWindow().getDecorView(), R.id.tv_arer));
		// in Guangdong 羊城手机广场 ships free ("5"), 京城数码通讯 charges 15 an order ("4,15")
		waitUntil("the freight rules", () -> total(sure).endsWith("10234.00"));

		rowOf(sure.getWindow().getDecorView(), name("SA111"), R.id.btn_plus).findViewById(R.id.btn_plus).performClick();
		// The SA111 line is the second one put in the cart, index 1.
		waitUntil("the new quantity", () -> backend.trade.cartOf(u).get(1).getIntValue("num") == 2);
		settle();
		// 4699.00 + 15 + 2 × 5520.00 = 15754.00; the Guangdong shop still ships free.
		assertEquals("15754.00", total(sure).replace("￥", ""));

		click(sure, R.id.btn_submit);
		waitUntil("the orders", sure::isFinishing);
		CartSureOrdersSuccessActivity done = next(sure, CartSureOrdersSuccessActivity.class);
		List<JSONObject> orders = backend.trade.orders(u, false);
		assertEquals(2, orders.size());
		// The message lists the code of orders.get(1) before that of orders.get(0).
		assertEquals("订单已生成，订单号：" + orders.get(1).getString("orderCode") + "," + orders.get(0).getString("orderCode"),
				text(done.getWindow().getDecorView(), R.id.tv_bill_num));
		// orders.get(0) is the order with two units, the one from the shop of SA111, sent to the
		// chosen address.
		assertEquals(guangzhou, orders.get(0).getString("addrId"));
		assertEquals("2", orders.get(0).getString("totalNum"));
		// The two orders' totals, freight included, add up to the confirm screen's total.
		assertEquals(15754.00, orders.get(0).getDoubleValue("totalPrice") + orders.get(1).getDoubleValue("totalPrice"), 0.001);
		assertTrue(backend.trade.cartOf(u).isEmpty());

		click(done, R.id.btn_back);
		comeBack(main);
		// Back on the main screen, the cart reloads and shows the empty view.
		waitUntil("the cart reloaded", () -> cart.getView().findViewById(R.id.rl_null).getVisibility() == View.VISIBLE);
		assertTrue(cart.list.isEmpty());
	}

	@Test
	public void aQuantityRefusedForAnotherReasonKeepsTheOldNumber() {
		String u = buyer(BEIJING);
		put(u, "SA103", 2); // in the sale E101 at 4399.00, two a buyer
		// The line is marked as part of the sale straight in the backend, as the sale screen would
		// have added it.
		backend.trade.cartOf(u).get(0).put("activeId", "E101");
		backend.trade.cartOf(u).get(0).put("activeType", "11");
		logIn(u);
		Activity main = launch();
		CartFragment cart = cartTab(main);
		rowOf(cart.getView(), name("SA103"), R.id.btn_plus).findViewById(R.id.btn_plus).performClick();
		waitUntil("the refusal", () -> "该商品每人限购2件！".equals(toast()));
		// settle lets any reload after the refusal land before the quantity and the total are
		// read.
		settle();
		assertEquals("2", text(rowOf(cart.getView(), name("SA103"), R.id.et_num), R.id.et_num));
		// The quantity stays 2: 2 × 4399.00 = 8798.00.
		assertEquals("8798.00", text(cart.getView(), R.id.cart_allmoney));

		click(main, R.id.cart_pay);
		CartSureOrdersActivity sure = next(main, CartSureOrdersActivity.class);
		// Recorded before the refused plus, to show that the confirm screen's total does not move.
		String total = total(sure);
		// Cleared, or the cart tab's earlier refusal would already match the wait below.
		ShadowToast.reset();
		rowOf(sure.getWindow().getDecorView(), name("SA103"), R.id.btn_plus).findViewById(R.id.btn_plus).performClick();
		waitUntil("the refusal", () -> "该商品每人限购2件！".equals(toast()));
		settle();
		assertEquals("2", text(rowOf(sure.getWindow().getDecorView(), name("SA103"), R.id.et_num), R.id.et_num));
		assertEquals(total.replace("￥", ""), total(sure).replace("￥", ""));
		assertEquals(2, backend.trade.cartOf(u).get(0).getIntValue("num"));
	}

	@Test
	public void aCheckBoxTappedWhileTheCartReloadsDoesNotCrash() {
		String u = buyer(BEIJING);
		put(u, "SA101", 1);
		put(u, "SA122", 1);
		logIn(u);
		Activity main = launch();
		CartFragment cart = cartTab(main);
		// the user leaves the app and comes back; the cart reloads, and a box is tapped before the reply
		Instrumentation i = InstrumentationRegistry.getInstrumentation();
		// Replayed without settling, so the tap below lands while the reload's reply is still
		// pending.
		i.callActivityOnPause(main);
		i.callActivityOnStop(main);
		i.callActivityOnRestart(main);
		i.callActivityOnStart(main);
		i.callActivityOnResume(main);
		rowOf(cart.getView(), name("SA101"), R.id.cb_ischeck).findViewById(R.id.cb_ischeck).performClick();
		// The test passes if nothing crashes and the reload wins: one shop group with both lines
		// counted, 4699.00 + 749.00.
		waitUntil("the reload", () -> cart.list.size() == 1 && "5448.00".equals(text(cart.getView(), R.id.cart_allmoney)));
	}

	@Test
	public void theQuantityDialogTakesAClearedField() {
		String u = buyer(BEIJING);
		put(u, "SA122", 1);
		logIn(u);
		Activity main = launch();
		cartTab(main);
		click(main, R.id.cart_pay);
		CartSureOrdersActivity sure = next(main, CartSureOrdersActivity.class);
		// Tapping the quantity opens a dialog with its own field and plus and minus buttons.
		rowOf(sure.getWindow().getDecorView(), name("SA122"), R.id.et_num).findViewById(R.id.et_num).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.et_num)).setText("");
		// Minus on an emptied field leaves it empty.
		dialog.findViewById(R.id.btn_minus).performClick();
		assertEquals("", text(dialog.getWindow().getDecorView(), R.id.et_num));
		dialog.findViewById(R.id.btn_plus).performClick();
		// Plus on the emptied field must give 2.
		assertEquals("2", text(dialog.getWindow().getDecorView(), R.id.et_num));
		// The dialog's second button applies the new quantity to the cart line.
		confirm();
		waitUntil("the new quantity", () -> backend.trade.cartOf(u).get(0).getIntValue("num") == 2);
	}

	@Test
	public void withoutAnAddressSubmitAsksForOne() {
		// A buyer with no address at all.
		String u = buyer(null);
		put(u, "SA105", 1);
		logIn(u);
		Activity main = launch();
		cartTab(main);
		click(main, R.id.cart_pay);
		CartSureOrdersActivity sure = next(main, CartSureOrdersActivity.class);
		waitUntil("the address reply", () -> text(sure.getWindow().getDecorView(), R.id.tv_issuesalername).equals("请设置默认收货地址"));
		click(sure, R.id.btn_submit);
		// Submitting is refused on the spot: the screen stays open and no order is made.
		assertEquals("请设置收货地址！", toast());
		assertFalse(sure.isFinishing());
		assertTrue(backend.trade.orders(u, false).isEmpty());
	}

	@Test
	public void orderTilesListTheOrdersInTheirState() {
		String u = buyer(BEIJING);
		List<String> ids = new ArrayList<String>();
		for (String offer : new String[] { "SA101", "SA102", "SA103", "SA106" }) {
			// Each call makes an unpaid order; three are then moved on, leaving one in each of the
			// four states.
			ids.add(order(u, offer));
		}
		backend.trade.advance(ids.get(1), Trade.TO_RECEIVE);
		backend.trade.advance(ids.get(2), Trade.TO_EVALUATE);
		backend.trade.advance(ids.get(3), Trade.DONE);
		logIn(u);
		Activity main = launch();
		click(main, R.id.ll3);
		// Waiting for the unpaid count shows that the buyer centre's counts have loaded.
		waitUntil("the buyer centre", () -> "1".equals(text(main.getWindow().getDecorView(), R.id.tv_topay)));
		// Parallel arrays: tile i opens a list titled titles[i] showing shown[i]; only the first
		// four tiles have a count. The last tile lists every order, in the reverse of the order
		// they were made in.
		int[] tiles = { R.id.ll_topay, R.id.ll_tosendgoods, R.id.ll_torecegoods, R.id.ll_toevaluation, R.id.tv_bills };
		int[] counts = { R.id.tv_topay, R.id.tv_tosendgoods, R.id.tv_torecegoods, R.id.tv_toevaluation };
		String[] titles = { "待付款订单", "待收货订单", "待评价订单", "已完成订单", "全部订单" };
		String[] shown = { "待付款", "待收货", "待评价", "已完成", "已完成 待评价 待收货 待付款" };
		for (int i = 0; i < tiles.length; i++) {
			if (i < counts.length) {
				assertEquals("1", text(main.getWindow().getDecorView(), counts[i]));
			}
			click(main, tiles[i]);
			OrdersActivity orders = next(main, OrdersActivity.class);
			// Rows are built from the adapter, so the wait ends once any order row has a state
			// text.
			waitUntil("the orders", () -> !rows(orders, R.id.tv_state).isEmpty());
			assertEquals(titles[i], text(orders.getWindow().getDecorView(), R.id.tv_top));
			assertEquals(shown[i], String.join(" ", rows(orders, R.id.tv_state)));
		}
	}

	@Test
	public void buyerEvaluatesAndSellerReplies() {
		String u = buyer(BEIJING);
		String orderId = order(u, "SA120"); // 西湖数码, seller6's shop (the other tests leave its evaluations alone)
		backend.trade.advance(orderId, Trade.TO_EVALUATE);
		logIn(u);
		Activity main = launch();
		click(main, R.id.ll3);
		// The order waiting for evaluation is counted under tv_torecegoods and listed from the
		// ll_torecegoods tile.
		waitUntil("the buyer centre", () -> "1".equals(text(main.getWindow().getDecorView(), R.id.tv_torecegoods)));
		click(main, R.id.ll_torecegoods);
		OrdersActivity orders = next(main, OrdersActivity.class);
		waitUntil("the order", () -> all(orders.getWindow().getDecorView(), R.id.btn_state).contains("评价"));
		orders.getWindow().getDecorView().findViewById(R.id.btn_state).performClick();
		Comment1Activity comment = next(orders, Comment1Activity.class);
		// An icon is chosen but no text typed, so publishing is refused and no appraise is stored.
		click(comment, R.id.iv_comment1_yiban);
		click(comment, R.id.btn_comment1_pinglun);
		settle();
		assertEquals("没有输入评价内容，不能发表", toast());
		assertNull(backend.trade.order(orderId).get("appraise"));
		type(comment, R.id.et_comment1, "到货快，屏幕有一点划痕");
		((RatingBar) comment.findViewById(R.id.rb_comment1_2)).setRating(3);
		click(comment, R.id.btn_comment1_pinglun);
		waitUntil("the evaluation", comment::isFinishing);
		assertEquals("发表评价成功", toast());
		JSONObject appraise = backend.trade.order(orderId).getJSONObject("appraise");
		// With the icon chosen and rating 3, the stored evaluationLevel must be "2".
		assertEquals("2", appraise.getString("evaluationLevel"));
		// Evaluating moves the order to DONE.
		assertEquals(Trade.DONE, backend.trade.order(orderId).getString("state"));
		comeBack(orders);
		// The evaluated order no longer shows its button after the list reloads.
		waitUntil("the list reloaded", () -> all(orders.getWindow().getDecorView(), R.id.btn_state).isEmpty());
		comeBack(main);
		waitUntil("the counts", () -> "1".equals(text(main.getWindow().getDecorView(), R.id.tv_toevaluation)));
		assertEquals("0", text(main.getWindow().getDecorView(), R.id.tv_torecegoods));

		// Logging in as the seller replaces the buyer's session for the steps that follow.
		logIn("seller6", Accounts.SELLER_PASSWORD);
		Activity sellers = launch();
		click(sellers, R.id.ll3);
		// A showing dialog means the buyer centre's requests are still pending; waiting for none
		// keeps the next click from landing under a dialog.
		waitUntil("the buyer centre", CartOrdersTest::noDialog);
		click(sellers, R.id.btn_sell_account);
		waitUntil("the seller centre", () -> "待发货".equals(text(sellers.getWindow().getDecorView(), R.id.tv_tosendgoods_title))
				&& "0".equals(text(sellers.getWindow().getDecorView(), R.id.tv_toevaluation)));
		click(sellers, R.id.tv_bills);
		OrdersActivity sold = next(sellers, OrdersActivity.class);
		waitUntil("the orders", () -> all(sold.getWindow().getDecorView(), R.id.btn_state).contains("回复"));
		// The row is found by its order code, since the seller's list holds other orders with the
		// same button.
		rowOf(sold.getWindow().getDecorView(), backend.trade.order(orderId).getString("orderCode"), R.id.btn_state)
				.findViewById(R.id.btn_state).performClick();
		Huifu1Activity reply = next(sold, Huifu1Activity.class);
		waitUntil("the evaluation", () -> text(reply.getWindow().getDecorView(), R.id.tv_huifcontent).equals("到货快，屏幕有一点划痕"));
		assertEquals(backend.users.get(u).getString("username"), text(reply.getWindow().getDecorView(), R.id.tv_name));
		type(reply, R.id.et_comment1, "已为您换货，谢谢");
		click(reply, R.id.btn_huifupingjia);
		waitUntil("the reply", reply::isFinishing);
		assertEquals("回复成功", toast());
		assertEquals("已为您换货，谢谢", appraise.getString("replyContent"));

		// Opened directly with the shop id as an extra, bypassing the screens that would lead to
		// it.
		Activity shop = open(AttentionShopDetailActivity.class, "shopid", "SH6");
		click(shop, R.id.btn_attenshopdetail_evalute);
		// The evaluation's row must also show the seller's reply in the same view id.
		waitUntil("the shop's evaluations", () -> rowOf(shop.getWindow().getDecorView(), "到货快，屏幕有一点划痕", R.id.tv_itemattenshopreturncontext) != null);
		assertEquals("已为您换货，谢谢", text(rowOf(shop.getWindow().getDecorView(), "到货快，屏幕有一点划痕",
				R.id.tv_itemattenshopreturncontext), R.id.tv_itemattenshopreturncontext));
	}

	// ---------------------------------------------------------------------- steps

	/** A buyer in the stand-in's state with a default address in the district (none when null); returns the userId. */
	private static String buyer(String district) {
		// The "b" prefix and a fresh id keep the username unique.
		String id = newUser("b" + backend.newId()).getString("userId");
		if (district != null) {
			address(id, district);
		}
		return id;
	}

	/** Adds an address in the district (province and city are its leading digits); the first is the default. */
	private static String address(String userId, String district) {
		JSONObject a = new JSONObject(true);
		a.put("addrId", backend.newId());
		a.put("userId", userId);
		a.put("name", "收货人" + userId);
		a.put("phone", "13900000000");
		// For example, "110105" gives province "11", city "1101" and district "110105".
		a.put("provinceId", district.substring(0, 2));
		a.put("cityId", district.substring(0, 4));
		a.put("districtId", district);
		a.put("address", "人民路1号");
		// The first address the user gets becomes the default; later ones are not.
		a.put("isDefault", backend.accounts.defaultAddress(userId) == null ? 1 : 0);
		backend.accounts.addresses.put(a.getString("addrId"), a);
		return a.getString("addrId");
	}

	/** Puts a line of the offer in the user's cart in the stand-in. */
	private static void put(String userId, String offer, int num) {
		JSONObject line = new JSONObject(true);
		line.put("cartDetailId", backend.newId());
		line.put("userId", userId);
		line.put("supplyAreaId", offer);
		line.put("num", num);
		// Empty sale fields mark a line that is not part of any sale.
		line.put("activeId", "");
		line.put("activeType", "");
		// Tests index a user's lines in the order they were put, for example get(1) for the
		// second.
		backend.trade.cart.add(line);
	}

	/** An unpaid order of one unit of the offer, made as the confirm screen makes it; returns the orderId. */
	private static String order(String userId, String offer) {
		put(userId, offer, 1);
		// get(0) is the line just put; this relies on the cart being empty before, which a
		// successful order leaves it.
		JSONObject line = backend.trade.cartOf(userId).get(0);
		// The body mirrors what the confirm screen submits: payment way "01", the default address
		// as consignee, and one product list holding the line with quantity 1.
		String body = "{\"payWay\":\"01\",\"consigneeId\":\"" + backend.accounts.defaultAddress(userId).getString("addrId")
				+ "\",\"dataList\":[{\"productList\":[{\"cartDetailId\":\"" + line.getString("cartDetailId")
				+ "\",\"productNum\":\"1\"}]}]}";
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend.baseUrl()
					+ "cart/creatOrderFromCart.html").openConnection();
			c.setDoOutput(true);
			// A session made in the backend for the user stands in for a login.
			c.setRequestProperty("Cookie", "JSESSIONID=" + backend.newSession(userId));
			c.getOutputStream().write(body.getBytes("UTF-8"));
			// The reply must start with code 0, or the order was not made.
			assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").startsWith("{\"code\":0"));
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		// orders(userId, false).get(0) is taken as the order just made.
		return backend.trade.orders(userId, false).get(0).getString("orderId");
	}

	/** Logs the buyer in through LoginActivity. */
	private static void logIn(String userId) {
		logIn(backend.users.get(userId).getString("username"), "123456");
	}

	/** Opens the main screen's cart tab and waits for the cart. */
	private static CartFragment cartTab(Activity main) {
		click(main, R.id.ll4);
		CartFragment cart = (CartFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT4");
		// The cart has loaded when it has lines or shows its empty view; settle then lets totals
		// and any further replies land.
		waitUntil("the cart", () -> cart.getView() != null && (!cart.list.isEmpty()
				|| cart.getView().findViewById(R.id.rl_null).getVisibility() == View.VISIBLE));
		settle();
		return cart;
	}

	/** Starts a screen with the extras its caller gives. */
	private static <T extends Activity> T open(Class<T> type, String... extras) {
		Intent intent = new Intent();
		// Extras come as key, value pairs; an odd count throws on the missing value.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The user comes back to a screen another one covered. */
	private static void comeBack(Activity a) {
		Instrumentation i = InstrumentationRegistry.getInstrumentation();
		// Same lifecycle replay as in AddressTest, here through Instrumentation on any Activity;
		// settle waits for the reload.
		i.callActivityOnPause(a);
		i.callActivityOnStop(a);
		i.callActivityOnRestart(a);
		i.callActivityOnStart(a);
		i.callActivityOnResume(a);
		settle();
	}

	/** Clicks the right-hand button of the BaseDialog on screen. */
	private static void confirm() {
		// Takes the first dialog that is still showing and has the button, so dialogs that were
		// already dismissed are passed over.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.dialog_generic_btn_button2) != null) {
				d.findViewById(R.id.dialog_generic_btn_button2).performClick();
				return;
			}
		}
		throw new AssertionError("no dialog");
	}

	/** No dialog is showing: the requests that show one have been answered. */
	private static boolean noDialog() {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				return false;
			}
		}
		return true;
	}

	/** The confirm screen's total (its rows hold views of the same id). */
	private static String total(Activity sure) {
		List<String> totals = all(sure.getWindow().getDecorView(), R.id.tv_total_price);
		// Rows hold views with the same id, and collect walks the tree in order, so the screen
		// total is the last text found.
		return totals.get(totals.size() - 1);
	}

	/** The texts of the views with this id in each row the order list's adapter makes. */
	private static List<String> rows(OrdersActivity orders, int id) {
		// PullDownView wraps the ListView that holds the orders.
		ListView lv = ((PullDownView) orders.findViewById(R.id.listview)).getListView();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is built afresh from the adapter, so rows not laid out on screen count too;
			// rows without the id are skipped.
			View row = lv.getAdapter().getView(i, null, lv);
			if (row.findViewById(id) != null) {
				out.add(text(row, id));
			}
		}
		return out;
	}

	/** Taps the shown list row holding the text, and returns the screen it opens. */
	private static <T extends Activity> T tapRow(Activity a, String text, Class<T> type) {
		View[] row = new View[1];
		// The one-slot array lets the lambda keep the row it found for the steps after the wait.
		waitUntil(text, () -> (row[0] = rowOf(a.getWindow().getDecorView(), text, View.NO_ID)) != null);
		// With NO_ID, rowOf only returns a direct child of a ListView, so this cast holds.
		ListView list = (ListView) row[0].getParent();
		list.performItemClick(row[0], list.getPositionForView(row[0]), 0);
		return next(a, type);
	}

	/** The catalogue name of an offer's product. */
	private static String name(String offer) {
		return backend.catalog.offer(offer).getString("productName");
	}

	private static String describe(List<JSONObject> lines) {
		StringBuilder sb = new StringBuilder();
		for (JSONObject l : lines) {
			// For example, lines SA101 × 3 and SA105 × 1 give "SA101:3 SA105:1".
			sb.append(sb.length() == 0 ? "" : " ").append(l.getString("supplyAreaId")).append(':').append(l.getString("num"));
		}
		return sb.toString();
	}

	/** The texts of the shown views with this id, in order. */
	private static List<String> all(View root, int id) {
		List<String> out = new ArrayList<String>();
		collect(root, id, out);
		return out;
	}

	private static void collect(View v, int id, List<String> out) {
		// Hidden subtrees are skipped entirely, so texts in rows that are not shown never count.
		if (!v.isShown()) {
			return;
		}
		if (v.getId() == id && v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}

	/** The shown row holding a view with the text and a view with the id (NO_ID: a list's row), or null. */
	private static View rowOf(View v, String text, int id) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				// Children are searched first, so the innermost matching group is returned rather
				// than an outer one holding it.
				View found = rowOf(g.getChildAt(i), text, id);
				if (found != null) {
					return found;
				}
			}
			// With NO_ID, a row is a direct child of a ListView; otherwise it is any group that
			// contains a view with the id. Either way it must hold the text.
			if ((id == View.NO_ID ? g.getParent() instanceof ListView : g.findViewById(id) != null) && holds(g, text)) {
				return g;
			}
		}
		return null;
	}

	private static boolean holds(View v, String text) {
		// Matches only the exact whole text, and looks at every descendant, hidden ones included.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (holds(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
