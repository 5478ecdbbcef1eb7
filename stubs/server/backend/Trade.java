/* Backend stand-in (see Backend.java): the cart, orders from the cart and from events, the order lists, evaluations and replies. */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
 * A cart line (cart): cartDetailId, userId, supplyAreaId (the offer id), num (int), activeId and activeType (the event
 * product id and its actyType for a line added from a sale, else ""). Price, name, picture, shop and stock are read
 * from the catalogue offer (or the event product) each time.
 * An order (orders): orderId, orderCode, orderTime, userId (the buyer), shopId, sellerUserId (the shop's owner),
 * state, addrId, payWay, feeRule (the shop's rule for the address), freight (the fee it charges, "0.00" for "1"
 * buyer pays on delivery, "2", "5"), totalNum, totalPrice (goods + freight, strings), items [{productId, productName,
 * price, num, imgUrl, supplyAreaId, activeId, activeType}], and once evaluated: appraise (the evaluation as the shop's
 * page shows it: buyerName, buyerLevel, evaluationDate, evaluContent, evaluationLevel, replyContent, replyDate,
 * replyLevel; the same object is in the shop's list, so the seller's reply shows there too), describeLevel,
 * serviceLevel, deliveryLevel (the buyer's ratings). Purchases adds orders of the same shape for grabbed requests.
 * States, as the order lists ask for them (orderType) and FatherOrderListviewAdapter names them:
 *   "01" 待付款 (new order) → "02" 待发货 (paid) → "03" 待收货 (sent) → "07" 待评价 (received) → "04" 已完成 (evaluated).
 * No path pays, ships or receives: a test moves an order on with advance(orderId, state).
 */
public class Trade {
	private final Backend b;
	public static final String TO_PAY = "01";
	public static final String TO_SEND = "02";
	public static final String TO_RECEIVE = "03";
	public static final String DONE = "04";
	public static final String TO_EVALUATE = "07";
	/** Every order, oldest first (see the comment above). */
	public final List<JSONObject> orders = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** Every cart line of every user, oldest first. */
	public final List<JSONObject> cart = Collections.synchronizedList(new ArrayList<JSONObject>());

	Trade(Backend b) {
		this.b = b;

		// ---------------------------------------------------------------- the cart
		b.on("shop/cartNum.html", r -> {
			String userId = r.userId();
			return Backend.ok(count(userId == null ? 0 : units(userId)));
		});
		b.onUser("shop/addToCart.html", r -> {
			String userId = r.userId();
			JSONObject f = b.catalog.offer(r.str("providerGoodsId"));
			int num = r.num("num", 0);
			if (f == null) {
				return Backend.fail(1, "该商品不存在");
			}
			if (num < 1) {
				return Backend.fail(1, "创建购物车信息失败");
			}
			String activeId = r.str("active_id");
			JSONObject e = null;
			if (!activeId.isEmpty()) {
				e = b.surprises.eventProduct(activeId);
				if (e == null || !f.getString("supplyId").equals(e.getString("supplyAreaId"))) {
					return Backend.fail(1, "该活动商品不存在");
				}
			}
			synchronized (this) {
				JSONObject line = null;
				for (JSONObject l : cartOf(userId)) {
					if (l.getString("supplyAreaId").equals(f.getString("supplyId")) && l.getString("activeId").equals(activeId)) {
						line = l;
					}
				}
				int want = num + (line == null ? 0 : line.getIntValue("num"));
				Object refused = e == null ? stockCheck(f, want) : eventCheck(userId, e, want);
				if (refused != null) {
					return refused;
				}
				if (line == null) {
					line = new JSONObject(true);
					line.put("cartDetailId", b.newId());
					line.put("userId", userId);
					line.put("supplyAreaId", f.getString("supplyId"));
					line.put("activeId", activeId);
					line.put("activeType", e == null ? "" : e.getString("actyType"));
					cart.add(line);
				}
				line.put("num", want);
				return Backend.ok(count(units(userId)));
			}
		});
		b.onUser("cart/cartQuery.html", r -> {
			String userId = r.userId();
			// 运费规则按默认收货地址：没有默认地址时按店铺所在省内的规则
			JSONObject address = b.accounts.defaultAddress(userId);
			Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
			for (JSONObject l : cartOf(userId)) {
				JSONObject f = b.catalog.offer(l.getString("supplyAreaId"));
				String shopId = f.getString("shopId");
				JSONObject g = groups.get(shopId);
				if (g == null) {
					JSONObject s = b.catalog.shop(shopId);
					g = new JSONObject(true);
					g.put("supplyId", shopId);
					g.put("supplyName", s.getString("shopName"));
					g.put("creditLever", s.getString("sellerLevel"));
					g.put("feeRule", address == null ? s.getString("freight") : rule(s, address)[0]);
					g.put("shopId", shopId);
					g.put("productsList", new JSONArray());
					groups.put(shopId, g);
				}
				JSONObject e = event(l);
				JSONObject p = new JSONObject(true);
				p.put("cartDetailId", l.getString("cartDetailId"));
				p.put("productId", f.getString("productId"));
				p.put("supplyAreaId", f.getString("supplyId"));
				p.put("productName", f.getString("productName"));
				p.put("productPicPath", first(f.getString("imgUrl")));
				p.put("price", e == null ? f.getString("price") : e.getString("spePrice"));
				p.put("orderNum", l.getString("num"));
				p.put("gift", f.getString("gift"));
				p.put("aftersale", f.getString("aftersale"));
				p.put("activeId", l.getString("activeId"));
				p.put("activeType", l.getString("activeType"));
				g.getJSONArray("productsList").add(p);
			}
			JSONObject data = new JSONObject(true);
			data.put("count", groups.size());
			data.put("dataList", new ArrayList<JSONObject>(groups.values()));
			return Backend.ok(data);
		});
		b.onUser("cart/changeCartNum.html", r -> {
			String userId = r.userId();
			int num = r.num("num", 0);
			synchronized (this) {
				JSONObject line = line(userId, r.str("cartDetailId"));
				if (line == null) {
					return Backend.fail(1, "购物车中没有该商品，请刷新后再试！");
				}
				if (num < 1) {
					return Backend.fail(1, "购买数量至少为1台！");
				}
				JSONObject e = event(line);
				Object refused = e == null ? stockCheck(b.catalog.offer(line.getString("supplyAreaId")), num) : eventCheck(userId, e, num);
				if (refused != null) {
					return refused;
				}
				line.put("num", num);
				return Backend.ok(new JSONObject());
			}
		});
		b.onUser("cart/deleteCartProduct.html", r -> {
			String userId = r.userId();
			int removed = 0;
			synchronized (this) {
				for (String id : r.str("cartDetailId").split(",")) {
					JSONObject line = line(userId, id.trim());
					if (line != null) {
						cart.remove(line);
						removed++;
					}
				}
			}
			return removed == 0 ? Backend.fail(1, "删除失败，请刷新后再试！") : Backend.ok(new JSONObject());
		});
		b.onUser("cart/changeAddr.html", r -> {
			String userId = r.userId();
			JSONObject address = address(userId, r.str("consigneeId"));
			if (address == null) {
				return Backend.fail(1, "收货地址不存在");
			}
			List<JSONObject> rules = new ArrayList<JSONObject>();
			for (String shopId : shopIds(r.str("suplyId"))) {
				String[] rule = rule(b.catalog.shop(shopId), address);
				JSONObject m = new JSONObject(true);
				m.put("supplyId", shopId);
				m.put("feeRule", rule[0]);
				m.put("isFeeRuleOut", rule[1]);
				rules.add(m);
			}
			JSONObject data = new JSONObject(true);
			data.put("count", rules.size());
			data.put("dataList", rules);
			return Backend.ok(data);
		});

		// ---------------------------------------------------------------- orders
		b.onUser("cart/creatOrderFromCart.html", r -> {
			String userId = r.userId();
			JSONObject address = address(userId, r.str("consigneeId"));
			if (address == null || address.getBooleanValue("deleted")) {
				return Backend.fail(1, "请设置收货地址！");
			}
			JSONArray groups = r.params.getJSONArray("dataList");
			Date now = new Date();
			List<String> codes = new ArrayList<String>();
			synchronized (this) {
				// 逐行核对：购物车里的行、数量、库存、活动；全部通过才下单
				Map<String, List<JSONObject>> byShop = new LinkedHashMap<String, List<JSONObject>>();
				Map<String, Integer> wanted = new LinkedHashMap<String, Integer>();
				for (int i = 0; groups != null && i < groups.size(); i++) {
					JSONArray products = groups.getJSONObject(i).getJSONArray("productList");
					for (int j = 0; products != null && j < products.size(); j++) {
						JSONObject p = products.getJSONObject(j);
						JSONObject line = line(userId, p.getString("cartDetailId"));
						if (line == null) {
							return Backend.fail(1, "购物车中没有该商品，请刷新后再试！");
						}
						int num = parse(p.getString("productNum"));
						if (num < 1) {
							return Backend.fail(1, "购买数量至少为1台！");
						}
						JSONObject f = b.catalog.offer(line.getString("supplyAreaId"));
						JSONObject e = event(line);
						if (e == null && !line.getString("activeId").isEmpty()) {
							return Backend.fail(1, "该活动商品不存在");
						}
						String key = e == null ? f.getString("supplyId") : "event:" + e.getString("id");
						int total = num + (wanted.containsKey(key) ? wanted.get(key) : 0);
						wanted.put(key, total);
						if (e == null && total > f.getIntValue("stock")) {
							return Backend.fail(1, "「" + f.getString("productName") + "」库存不足，当前库存为" + f.getIntValue("stock") + "台！");
						}
						if (e != null) {
							Object refused = eventOpen(e);
							if (refused == null) {
								refused = eventCheck(userId, e, total);
							}
							if (refused != null) {
								return refused;
							}
						}
						JSONObject item = item(f, e, num);
						item.put("cartDetailId", line.getString("cartDetailId"));
						List<JSONObject> list = byShop.get(f.getString("shopId"));
						if (list == null) {
							list = new ArrayList<JSONObject>();
							byShop.put(f.getString("shopId"), list);
						}
						list.add(item);
					}
				}
				if (byShop.isEmpty()) {
					return Backend.fail(1, "请选择要购买的产品！");
				}
				// 每个店铺一个订单；库存减少，下单的行离开购物车
				for (Map.Entry<String, List<JSONObject>> g : byShop.entrySet()) {
					JSONArray items = new JSONArray();
					for (JSONObject item : g.getValue()) {
						cart.remove(line(userId, (String) item.remove("cartDetailId")));
						take(item);
						items.add(item);
					}
					JSONObject order = order(userId, g.getKey(), address, r.str("payWay"), items, now);
					codes.add(order.getString("orderCode"));
				}
			}
			JSONObject data = new JSONObject(true);
			data.put("creatTime", new SimpleDateFormat("HH:mm").format(now));
			data.put("dateList", codes);
			return Backend.ok(data);
		});
		b.onUser("activity/creatOrder.html", r -> {
			String userId = r.userId();
			String id = r.str("id").isEmpty() ? r.str("shopProductId") : r.str("id");
			JSONObject e = b.surprises.eventProduct(id);
			if (e == null) {
				return Backend.fail(1, "该活动商品不存在");
			}
			JSONObject address = address(userId, r.str("consigneeId"));
			if (address == null || address.getBooleanValue("deleted")) {
				return Backend.fail(1, "请设置收货地址！");
			}
			int num = r.num("productNum", 0);
			if (num < 1) {
				return Backend.fail(1, "购买数量至少为1台！");
			}
			Date now = new Date();
			JSONObject order;
			synchronized (this) {
				Object refused = eventOpen(e);
				if (refused == null) {
					refused = eventCheck(userId, e, num);
				}
				if (refused != null) {
					return refused;
				}
				JSONObject item = item(b.catalog.offer(e.getString("supplyAreaId")), e, num);
				take(item);
				JSONArray items = new JSONArray();
				items.add(item);
				order = order(userId, e.getString("shopId"), address, "01", items, now);
			}
			JSONObject data = new JSONObject(true);
			data.put("deadlinePayTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(deadline(now)));
			data.put("orderCode", order.getString("orderCode"));
			return Backend.ok(data);
		});
		b.onUser("account/queryOrder.html", r -> {
			JSONObject u = r.user();
			boolean seller = "02".equals(r.str("isSeller"));
			if (seller && !u.getBooleanValue("isSeller")) {
				return Backend.fail(1, "您没有卖家身份，不能查看卖家中心！");
			}
			String type = r.str("orderType");
			JSONArray bills = new JSONArray();
			for (JSONObject o : orders(u.getString("userId"), seller)) {
				if (type.isEmpty() || type.equals("00") || type.equals(o.getString("state"))) {
					bills.add(bill(o));
				}
			}
			return Backend.ok(bills);
		});

		// ---------------------------------------------------------------- evaluations and replies
		b.onUser("buyer/buyerAssess.html", r -> {
			JSONObject u = r.user();
			int level = r.num("assessLever", 0);
			synchronized (this) {
				JSONObject o = order(r.str("orderId"));
				if (o == null || !u.getString("userId").equals(o.getString("userId"))) {
					return Backend.fail(1, "订单不存在");
				}
				if (!TO_EVALUATE.equals(o.getString("state"))) {
					return Backend.fail(1, "该订单不是待评价订单，不能评价！");
				}
				if (level < 1 || level > 3) {
					return Backend.fail(1, "买家对卖家新增评论失败！");
				}
				JSONObject a = new JSONObject(true);
				a.put("buyerName", u.getString("username"));
				a.put("buyerLevel", buyerLevel(u.getString("userId")));
				a.put("evaluationDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				a.put("evaluContent", r.str("content").trim());
				a.put("evaluationLevel", String.valueOf(level));
				a.put("replyContent", "");
				a.put("replyDate", "");
				a.put("replyLevel", "");
				o.put("appraise", a);
				for (String k : new String[] { "describeLevel", "serviceLevel", "deliveryLevel" }) {
					o.put(k, r.params.getDoubleValue(k));
				}
				o.put("state", DONE);
				b.shops.addAppraise(o.getString("shopId"), a);
				String seller = o.getString("sellerUserId");
				if (seller != null) {
					b.notices.notify(seller, "买家评价了您的订单",
							"买家 " + u.getString("username") + " 对订单 " + o.getString("orderCode") + " 作了" + levelName(level) + "："
									+ a.getString("evaluContent"));
				}
			}
			return Backend.ok(new JSONObject());
		});
		b.on("seller/sellerReplyView.html", r -> {
			JSONObject o = sellersOrder(r);
			if (o == null) {
				return Backend.fail(1, "订单不存在");
			}
			JSONObject a = o.getJSONObject("appraise");
			if (a == null) {
				return Backend.fail(1, "买家还没有评价该订单");
			}
			JSONObject data = new JSONObject(true);
			data.put("creditLevel", a.getString("buyerLevel"));
			data.put("userName", a.getString("buyerName"));
			data.put("assessTime", a.getString("evaluationDate"));
			data.put("content", a.getString("evaluContent"));
			data.put("assessLevel", a.getString("evaluationLevel"));
			return Backend.ok(data);
		});
		b.on("seller/sellerReply.html", r -> {
			int level = r.num("replyLever", 0);
			synchronized (this) {
				JSONObject o = sellersOrder(r);
				if (o == null) {
					return Backend.fail(1, "订单不存在");
				}
				JSONObject a = o.getJSONObject("appraise");
				if (a == null) {
					return Backend.fail(1, "买家还没有评价该订单");
				}
				if (!a.getString("replyContent").isEmpty() || !a.getString("replyLevel").isEmpty()) {
					return Backend.fail(1, "您已经回复过该评价！");
				}
				if (level < 1 || level > 3) {
					return Backend.fail(1, "卖家添加回复失败！");
				}
				a.put("replyContent", r.str("content").trim());
				a.put("replyDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				a.put("replyLevel", String.valueOf(level));
				JSONObject s = b.catalog.shop(o.getString("shopId"));
				b.notices.notify(o.getString("userId"), "卖家回复了您的评价",
						"卖家「" + (s == null ? "" : s.getString("shopName")) + "」回复了您对订单 " + o.getString("orderCode") + " 的评价（"
								+ levelName(level) + "）：" + a.getString("replyContent"));
			}
			return Backend.ok(new JSONObject());
		});
	}

	// ---------------------------------------------------------------------- for the other groups and tests

	/** The user's orders, newest first: as buyer, or (seller) those of the shop the user owns. */
	public List<JSONObject> orders(String userId, boolean seller) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONObject user = userId == null ? null : b.users.get(userId);
		if (user == null) {
			return out;
		}
		String shopId = user.getString("shopId");
		synchronized (orders) {
			for (JSONObject o : orders) {
				if (seller ? shopId != null && shopId.equals(o.getString("shopId")) : userId.equals(o.getString("userId"))) {
					out.add(0, o);
				}
			}
		}
		return out;
	}

	/** The order with this id, or null. */
	public JSONObject order(String orderId) {
		synchronized (orders) {
			for (JSONObject o : orders) {
				if (o.getString("orderId").equals(orderId)) {
					return o;
				}
			}
		}
		return null;
	}

	/** The user's cart lines, oldest first. */
	public List<JSONObject> cartOf(String userId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		synchronized (cart) {
			for (JSONObject l : cart) {
				if (l.getString("userId").equals(userId)) {
					out.add(l);
				}
			}
		}
		return out;
	}

	/**
	 * For tests only (no path does it): moves an order on to a state: "02" paid (待发货), "03" sent (待收货), "07"
	 * received (待评价), "04" done, or back to "01". Returns the order.
	 */
	public synchronized JSONObject advance(String orderId, String state) {
		JSONObject o = order(orderId);
		if (o == null) {
			throw new IllegalArgumentException("no such order: " + orderId);
		}
		if (!Arrays.asList(TO_PAY, TO_SEND, TO_RECEIVE, TO_EVALUATE, DONE).contains(state)) {
			throw new IllegalArgumentException("no such order state: " + state);
		}
		o.put("state", state);
		return o;
	}

	/** The buyer's credit as the level icons read it: the number of orders the buyer has received. */
	public String buyerLevel(String userId) {
		int n = 0;
		for (JSONObject o : orders(userId, false)) {
			if (TO_EVALUATE.equals(o.getString("state")) || DONE.equals(o.getString("state"))) {
				n++;
			}
		}
		return String.valueOf(n);
	}

	// ---------------------------------------------------------------------- inside

	private static JSONObject count(int n) {
		JSONObject o = new JSONObject(true);
		o.put("cartCount", String.valueOf(n));
		return o;
	}

	/** The number of units in the user's cart. */
	private int units(String userId) {
		int n = 0;
		for (JSONObject l : cartOf(userId)) {
			n += l.getIntValue("num");
		}
		return n;
	}

	private JSONObject line(String userId, String cartDetailId) {
		for (JSONObject l : cartOf(userId)) {
			if (l.getString("cartDetailId").equals(cartDetailId)) {
				return l;
			}
		}
		return null;
	}

	/** The event product of a line added from a sale, or null. */
	private JSONObject event(JSONObject line) {
		String id = line.getString("activeId");
		return id == null || id.isEmpty() ? null : b.surprises.eventProduct(id);
	}

	/** More than the offer's stock: code 1, "INF_0024", [stock], as the screens read it. */
	private static Object stockCheck(JSONObject f, int num) {
		return num > f.getIntValue("stock") ? Backend.fail(1, "INF_0024", f.getIntValue("stock")) : null;
	}

	/** More than the event's stock (INF_0024 as above) or than the user may still buy of it. */
	private Object eventCheck(String userId, JSONObject e, int num) {
		if (num > e.getIntValue("surplusNum")) {
			return Backend.fail(1, "INF_0024", e.getIntValue("surplusNum"));
		}
		int bought = 0;
		for (JSONObject o : orders(userId, false)) {
			for (Object x : o.getJSONArray("items")) {
				if (e.getString("id").equals(((JSONObject) x).getString("activeId"))) {
					bought += ((JSONObject) x).getIntValue("num");
				}
			}
		}
		int limit = e.getIntValue("limitNum");
		if (bought + num > limit) {
			return Backend.fail(1, bought == 0 ? "该商品每人限购" + limit + "件！" : "该商品每人限购" + limit + "件，您已购买" + bought + "件！");
		}
		return null;
	}

	/** An event product can be ordered only while its sale runs. */
	private static Object eventOpen(JSONObject e) {
		if ("1".equals(e.getString("status"))) {
			return Backend.fail(1, "活动还没有开始！");
		}
		if (!e.getBooleanValue("running")) {
			return Backend.fail(1, "活动已经结束！");
		}
		return null;
	}

	/** An order line of an offer (at the event's price when e is not null). */
	private static JSONObject item(JSONObject f, JSONObject e, int num) {
		JSONObject item = new JSONObject(true);
		item.put("productId", f.getString("productId"));
		item.put("productName", f.getString("productName"));
		item.put("price", e == null ? f.getString("price") : e.getString("spePrice"));
		item.put("num", String.valueOf(num));
		item.put("imgUrl", first(f.getString("imgUrl")));
		item.put("supplyAreaId", f.getString("supplyId"));
		item.put("activeId", e == null ? "" : e.getString("id"));
		item.put("activeType", e == null ? "" : e.getString("actyType"));
		return item;
	}

	/** Takes an ordered line from the stock: the event's, or the offer's. */
	private void take(JSONObject item) {
		int num = item.getIntValue("num");
		JSONObject e = item.getString("activeId").isEmpty() ? null : b.surprises.eventProduct(item.getString("activeId"));
		JSONObject f = e == null ? b.catalog.offer(item.getString("supplyAreaId")) : e;
		f.put(e == null ? "stock" : "surplusNum", f.getIntValue(e == null ? "stock" : "surplusNum") - num);
		f.put("saleNum", f.getIntValue("saleNum") + num);
	}

	/** Makes an unpaid order of one shop, adds it and tells the buyer and the seller. */
	private JSONObject order(String userId, String shopId, JSONObject address, String payWay, JSONArray items, Date now) {
		JSONObject s = b.catalog.shop(shopId);
		String rule = rule(s, address)[0];
		int num = 0;
		double goods = 0;
		for (Object x : items) {
			JSONObject i = (JSONObject) x;
			num += i.getIntValue("num");
			goods += Double.parseDouble(i.getString("price")) * i.getIntValue("num");
		}
		double freight = freight(rule, items);
		String orderId = b.newId();
		JSONObject seller = seller(shopId);
		JSONObject o = new JSONObject(true);
		o.put("orderId", orderId);
		o.put("orderCode", "D" + new SimpleDateFormat("yyyyMMdd").format(now) + orderId);
		o.put("orderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
		o.put("userId", userId);
		o.put("shopId", shopId);
		o.put("sellerUserId", seller == null ? null : seller.getString("userId"));
		o.put("state", TO_PAY);
		o.put("addrId", address.getString("addrId"));
		o.put("payWay", payWay);
		o.put("feeRule", rule);
		o.put("freight", money(freight));
		o.put("totalNum", String.valueOf(num));
		o.put("totalPrice", money(goods + freight));
		o.put("items", items);
		orders.add(o);
		String deadline = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(deadline(now));
		b.notices.notify(userId, "订单提交成功",
				"您在「" + s.getString("shopName") + "」的订单 " + o.getString("orderCode") + " 已提交，共" + num + "台，合计"
						+ o.getString("totalPrice") + "元（运费" + o.getString("freight") + "元），请在" + deadline + "之前完成支付。");
		if (seller != null) {
			b.notices.notify(seller.getString("userId"), "您有新的订单",
					"买家 " + b.users.get(userId).getString("username") + " 下了订单 " + o.getString("orderCode") + "，共" + num + "台，合计"
							+ o.getString("totalPrice") + "元，等待买家付款。");
		}
		return o;
	}

	/** The payment deadline: two hours after the order, as the success screen counts it. */
	private static Date deadline(Date now) {
		return new Date(now.getTime() + 2 * 3600 * 1000L);
	}

	/** The fee a rule (see EventProductSureActivity.doUpdateMailRule) charges on an order's lines; "1" (paid on delivery), "2", "5" charge none. */
	static double freight(String rule, JSONArray items) {
		String[] p = rule == null ? new String[] { "" } : rule.split(",");
		try {
			if (p[0].equals("4")) {
				return Double.parseDouble(p[1]);
			}
			if (p[0].equals("3")) {
				long n = 0;
				for (Object x : items) {
					JSONObject i = (JSONObject) x;
					if (Double.parseDouble(i.getString("price")) >= Double.parseDouble(p[3])) {
						n += i.getIntValue("num");
					}
				}
				return n < Long.parseLong(p[1]) ? Double.parseDouble(p[2]) : 0;
			}
		} catch (RuntimeException e) {
			return 0;
		}
		return 0;
	}

	/** The shop's rule for an address: {rule, isFeeRuleOut ("0" same province, "1" another)}. */
	private String[] rule(JSONObject shop, JSONObject address) {
		String province = address.getString("provinceId");
		if (province == null || province.isEmpty()) {
			province = b.catalog.province(address.getString("districtId"));
		}
		boolean out = !b.catalog.province(shop.getString("areaId")).equals(province);
		return new String[] { shop.getString(out ? "freightOut" : "freight"), out ? "1" : "0" };
	}

	/** The user's address record (deleted ones too: an open screen may still hold one), or null. */
	private JSONObject address(String userId, String addrId) {
		JSONObject a = b.accounts.addresses.get(addrId);
		return a == null || !userId.equals(a.getString("userId")) ? null : a;
	}

	/** The shop ids named by suplyId, comma-separated; an offer id stands for its shop. */
	private List<String> shopIds(String text) {
		List<String> out = new ArrayList<String>();
		for (String part : text.split(",")) {
			String id = part.trim();
			if (b.catalog.offer(id) != null) {
				id = b.catalog.offer(id).getString("shopId");
			}
			if (b.catalog.shop(id) != null && !out.contains(id)) {
				out.add(id);
			}
		}
		return out;
	}

	/** The seller user who owns the shop, or null. */
	private JSONObject seller(String shopId) {
		synchronized (b.users) {
			for (JSONObject u : b.users.values()) {
				if (shopId.equals(u.getString("shopId"))) {
					return u;
				}
			}
		}
		return null;
	}

	/** The order named by orderId when the session user owns its shop, or null. */
	private JSONObject sellersOrder(Backend.Req r) {
		JSONObject u = r.user();
		JSONObject o = order(r.str("orderId"));
		return u == null || o == null || u.getString("shopId") == null || !u.getString("shopId").equals(o.getString("shopId")) ? null : o;
	}

	/** An order as JsonService.getBills reads it: the Bill, its one Provider (the shop) and the Product2 lines. */
	private JSONObject bill(JSONObject o) {
		JSONObject s = b.catalog.shop(o.getString("shopId"));
		JSONArray lines = new JSONArray();
		for (Object x : o.getJSONArray("items")) {
			JSONObject i = (JSONObject) x;
			JSONObject p = new JSONObject(true);
			p.put("productid", i.getString("productId"));
			p.put("productname", i.getString("productName"));
			p.put("price", i.getString("price"));
			p.put("num", i.getString("num"));
			p.put("imgUrl", i.getString("imgUrl"));
			lines.add(p);
		}
		JSONObject provider = new JSONObject(true);
		provider.put("id", o.getString("shopId"));
		provider.put("name", s == null ? "" : s.getString("shopName"));
		provider.put("proCreditLevel", s == null ? "" : s.getString("sellerLevel"));
		provider.put("modelNumsLs", lines);
		JSONArray providers = new JSONArray();
		providers.add(provider);
		JSONObject bill = new JSONObject(true);
		bill.put("orderId", o.getString("orderId"));
		bill.put("orderTime", o.getString("orderTime"));
		bill.put("orderState", o.getString("state"));
		bill.put("totalNum", o.getString("totalNum"));
		bill.put("totalPrice", o.getString("totalPrice"));
		bill.put("orderCode", o.getString("orderCode"));
		bill.put("providersLs", providers);
		return bill;
	}

	private static String levelName(int level) {
		return level == 1 ? "好评" : level == 2 ? "中评" : "差评";
	}

	private static String first(String urls) {
		return urls == null ? "" : urls.split(",")[0];
	}

	private static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s == null ? "" : s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
