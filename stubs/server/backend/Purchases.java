/* Backend stand-in (see Backend.java): purchase requests (求购): publish, edit, delete, browse, grab. */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/*
 * A request (requests): buyingId, userId (the buyer), productId, price (string as typed), num (string), mailType (1 the
 * buyer pays the postage, 2 the seller ships free), areaIds (the provinces whose sellers may grab it), addrId (the
 * buyer's delivery address), expires (ms; open for VALID_MS), status ("01" open, "02" grabbed, "05"
 * cancelled by the buyer; shown as "03" once the grab's order is done), hidden (cleared from the buyer's list while
 * grabbed), and once grabbed: sellerUserId, shopId, orderId, grabTime.
 * A grab makes an order in b.trade.orders (see grab()) and a notice for the buyer.
 */
public class Purchases {
	private final Backend b;
	/** How long a request stays open for grabbing. */
	public static final long VALID_MS = 24L * 3600 * 1000;
	/** Every request, oldest first. */
	public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());

	Purchases(Backend b) {
		this.b = b;

		// ---------------------------------------------------------------- the buyer's requests
		b.onUser("account/queryPurchaseInfo.html", r -> {
			String userId = r.userId();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject q : newestFirst()) {
				if (q.getString("userId").equals(userId) && !q.getBooleanValue("hidden")) {
					rows.add(row(q));
				}
			}
			return r.page(rows);
		});
		b.on("account/queryPurchaseDetail.html", r -> {
			JSONObject q = own(r);
			if (q == null) {
				return Backend.fail(1, "该求购单不存在");
			}
			JSONObject p = b.catalog.product(q.getString("productId"));
			JSONObject a = b.accounts.address(q.getString("addrId"));
			JSONObject o = new JSONObject(true);
			o.put("buyingId", q.getString("buyingId"));
			o.put("productid", q.getString("productId"));
			o.put("productname", p.getString("productName"));
			o.put("price", q.getString("price"));
			o.put("mailtype", q.getString("mailType"));
			o.put("num", q.getString("num"));
			o.put("sellerAreaId", String.join(" ", areas(q)));
			o.put("sellerArea", String.join(" ", areaNames(q)));
			o.put("consigneer", a == null ? "" : a.getString("name"));
			o.put("telephone", a == null ? "" : a.getString("phone"));
			o.put("province", a == null ? "" : a.getString("provinceName"));
			o.put("city", a == null ? "" : a.getString("cityName"));
			o.put("district", a == null ? "" : a.getString("districtName"));
			o.put("address", a == null ? "" : a.getString("address"));
			o.put("buyerAddrId", q.getString("addrId"));
			return Backend.ok(o);
		});
		b.onUser("account/publishPurchase.html", r -> {
			String userId = r.userId();
			String productId = r.str("productId");
			if (b.catalog.product(productId) == null) {
				return Backend.fail(1, "请选择机型！");
			}
			Set<String> areaIds = areaIds(r.params.getJSONArray("areaidList"));
			if (areaIds.isEmpty()) {
				return Backend.fail(1, "卖家区域为必选项！");
			}
			double ref = Double.parseDouble(b.catalog.avgPrice(productId));
			double price;
			try {
				price = Double.parseDouble(r.str("price").trim());
			} catch (NumberFormatException e) {
				return Backend.fail(1, "求购单价不合理，不能发布！");
			}
			if (price <= 0 || price > 1.2 * ref || price < 0.8 * ref) {
				return Backend.fail(1, "求购单价不合理，不能发布！");
			}
			if (num(r.str("num")) <= 0) {
				return Backend.fail(1, "请输入求购台数！");
			}
			String addrId = addrId(userId, r.str("addrId"));
			if (addrId == null) {
				return Backend.fail(1, "请先设置默认收货地址，再发布求购信息！");
			}
			JSONObject q = new JSONObject(true);
			q.put("buyingId", b.newId());
			q.put("userId", userId);
			q.put("productId", productId);
			q.put("price", r.str("price").trim());
			q.put("num", String.valueOf(num(r.str("num"))));
			q.put("mailType", r.num("mailType", 1) == 2 ? 2 : 1);
			q.put("areaIds", new JSONArray(new ArrayList<Object>(areaIds)));
			q.put("addrId", addrId);
			q.put("expires", System.currentTimeMillis() + VALID_MS);
			q.put("status", "01");
			requests.add(q);
			return Backend.ok(new JSONObject());
		});
		b.on("account/updatePurchaseInfo.html", r -> {
			JSONObject q = own(r);
			if (q == null) {
				return Backend.fail(1, "该求购单不存在");
			}
			synchronized (requests) {
				if (!"01".equals(q.getString("status"))) {
					return Backend.fail(1, "该求购单已经被卖家抢单，不可修改，请您及时支付订单！");
				}
				Set<String> areaIds = areaIds(r.params.getJSONArray("areaidLs"));
				if (areaIds.isEmpty()) {
					return Backend.fail(1, "卖家区域为必选项！");
				}
				if (num(r.str("num")) <= 0) {
					return Backend.fail(1, "请输入求购台数！");
				}
				String addrId = addrId(q.getString("userId"), r.str("addrId"));
				if (addrId == null) {
					return Backend.fail(1, "请先设置默认收货地址，再发布求购信息！");
				}
				try {
					Double.parseDouble(r.str("price").trim());
				} catch (NumberFormatException e) {
					return Backend.fail(1, "求购单价不合理，不能发布！");
				}
				q.put("price", r.str("price").trim());
				q.put("num", String.valueOf(num(r.str("num"))));
				q.put("mailType", r.num("mailType", 1) == 2 ? 2 : 1);
				q.put("areaIds", new JSONArray(new ArrayList<Object>(areaIds)));
				q.put("addrId", addrId);
			}
			return Backend.ok(new JSONObject());
		});
		b.on("account/deletePurchaseInfo.html", r -> {
			JSONObject q = own(r);
			if (q == null) {
				return Backend.fail(1, "删除失败，请刷新后再试！");
			}
			synchronized (requests) {
				if (q.getString("sellerUserId") != null) {
					return Backend.fail(1, "该求购单已经被抢购，不能被删除 ！");
				}
				requests.remove(q);
			}
			return Backend.ok(new JSONObject());
		});
		// 清空：未被抢的删除；已被抢的留给卖家和订单，只从买家的列表里隐去
		b.onUser("account/clearPurchaseInfo.html", r -> {
			String userId = r.userId();
			synchronized (requests) {
				for (JSONObject q : new ArrayList<JSONObject>(requests)) {
					if (q.getString("userId").equals(userId)) {
						if (q.getString("sellerUserId") == null) {
							requests.remove(q);
						} else {
							q.put("hidden", true);
						}
					}
				}
			}
			return Backend.ok(new JSONObject());
		});

		// ---------------------------------------------------------------- browsing and grabbing (sellers)
		b.on("purchase/searchPurchaseInfo.html", r -> {
			Set<String> provinces = areaIds(r.str("areaId"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject q : newestFirst()) {
				if (!open(q)) {
					continue;
				}
				JSONObject p = b.catalog.product(q.getString("productId"));
				if (!matches(r.str("brandId"), p.getString("brandId")) || !matches(r.str("modelId"), p.getString("modelId"))
						|| !matches(r.str("colorName"), p.getString("colorName")) || !matches(r.str("ramId"), p.getString("ramId"))
						|| !matches(r.str("operatorId"), p.getString("operatorId"))) {
					continue;
				}
				if (!provinces.isEmpty() && Collections.disjoint(provinces, areas(q))) {
					continue;
				}
				rows.add(row(q));
			}
			return r.page(rows);
		});
		b.on("purchase/querypurchaseDetail.html", r -> {
			JSONObject q = find(r.str("purchaseid"));
			if (q == null) {
				return Backend.fail(1, "该求购单不存在");
			}
			JSONObject p = b.catalog.product(q.getString("productId"));
			JSONObject buyer = b.users.get(q.getString("userId"));
			int success = 0;
			int payed = 0;
			int broken = 0;
			for (JSONObject x : all()) {
				if (x.getString("userId").equals(q.getString("userId"))) {
					if ("05".equals(x.getString("status"))) {
						broken++;
					} else if (x.getString("sellerUserId") != null) {
						success++;
						JSONObject order = order(x.getString("orderId"));
						if (order != null && !Trade.TO_PAY.equals(order.getString("state"))) {
							payed++;
						}
					}
				}
			}
			JSONObject o = new JSONObject(true);
			o.put("productId", q.getString("productId"));
			o.put("productName", p.getString("productName"));
			o.put("imgUrl", p.getString("imgUrl"));
			o.put("price", q.getString("price"));
			o.put("num", q.getString("num"));
			o.put("limitAreaId", String.join(",", areas(q)));
			o.put("limitAreaName", String.join(" ", areaNames(q)));
			o.put("payRule", "1");
			o.put("feeRule", q.getString("mailType"));
			o.put("userId", q.getString("userId"));
			o.put("shopName", buyer.getString("shopname"));
			o.put("shopAddress", storeAddress(buyer));
			o.put("successNum", String.valueOf(success));
			o.put("payedNum", String.valueOf(payed));
			o.put("breakNum", String.valueOf(broken));
			o.put("delinquencies", String.valueOf(success + broken == 0 ? 0 : broken * 100 / (success + broken)));
			o.put("addrid", q.getString("addrId"));
			return Backend.ok(o);
		});
		b.onUser("purchase/purchaseConfirm.html", r -> {
			JSONObject seller = r.user();
			if (!seller.getBooleanValue("isSeller")) {
				return Backend.fail(1, "您还不是卖家，不能抢单！");
			}
			JSONObject q = find(r.str("purchaseid"));
			if (q == null) {
				return Backend.fail(1, "该求购单不存在");
			}
			if (q.getString("userId").equals(seller.getString("userId"))) {
				return Backend.fail(1, "不能抢自己发布的求购单！");
			}
			JSONObject shop = b.catalog.shop(seller.getString("shopId"));
			synchronized (requests) {
				if (q.getString("sellerUserId") != null) {
					return Backend.fail(1, "该求购单已经被其他卖家抢单！");
				}
				if (!open(q)) {
					return Backend.fail(1, "该求购单已经过期或取消！");
				}
				if (shop == null || !areas(q).contains(shop.getString("provinceId"))) {
					return Backend.fail(1, "您的店铺不在该求购单限定的卖家区域内，不能抢单！");
				}
				JSONObject order = grab(q, seller, shop);
				JSONObject o = new JSONObject(true);
				o.put("orderCode", order.getString("orderCode"));
				o.put("orderTime", order.getString("orderTime"));
				return Backend.ok(o);
			}
		});
		b.onUser("account/queryMyPur.html", r -> {
			String userId = r.userId();
			List<JSONObject> grabbed = new ArrayList<JSONObject>();
			for (JSONObject q : all()) {
				if (userId.equals(q.getString("sellerUserId"))) {
					grabbed.add(q);
				}
			}
			Collections.sort(grabbed, (x, y) -> Long.compare(y.getLongValue("grabTime"), x.getLongValue("grabTime")));
			int size = r.num("pagesize", r.num("pageSize", 12));
			int from = Math.min((Math.max(r.num("pageIndex", 1), 1) - 1) * size, grabbed.size());
			JSONArray bills = new JSONArray();
			for (JSONObject q : grabbed.subList(from, Math.min(from + size, grabbed.size()))) {
				bills.add(bill(q));
			}
			return Backend.ok(bills);
		});
	}

	// ---------------------------------------------------------------------- inside

	/**
	 * Ties the request to the seller and makes its order, appended to b.trade.orders: orderId, orderCode, orderTime,
	 * userId (the buyer), shopId, sellerUserId, state "01" (to pay), buyingId, addrId, feeRule ("1" buyer pays the
	 * postage, "2" the seller ships free), totalNum, totalPrice (strings), items [{productId, productName, price, num,
	 * imgUrl}]. Tells the buyer with a notice. Called with requests locked.
	 */
	private JSONObject grab(JSONObject q, JSONObject seller, JSONObject shop) {
		JSONObject p = b.catalog.product(q.getString("productId"));
		Date now = new Date();
		String orderId = b.newId();
		double price = Double.parseDouble(q.getString("price"));
		int num = num(q.getString("num"));
		JSONObject item = new JSONObject(true);
		item.put("productId", q.getString("productId"));
		item.put("productName", p.getString("productName"));
		item.put("price", String.format(Locale.ROOT, "%.2f", price));
		item.put("num", String.valueOf(num));
		item.put("imgUrl", first(p.getString("imgUrl")));
		JSONArray items = new JSONArray();
		items.add(item);
		JSONObject order = new JSONObject(true);
		order.put("orderId", orderId);
		order.put("orderCode", "QG" + new SimpleDateFormat("yyyyMMdd").format(now) + orderId);
		order.put("orderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
		order.put("userId", q.getString("userId"));
		order.put("shopId", shop.getString("shopId"));
		order.put("sellerUserId", seller.getString("userId"));
		order.put("state", Trade.TO_PAY);
		order.put("buyingId", q.getString("buyingId"));
		order.put("addrId", q.getString("addrId"));
		order.put("feeRule", q.getString("mailType"));
		order.put("totalNum", String.valueOf(num));
		order.put("totalPrice", String.format(Locale.ROOT, "%.2f", price * num));
		order.put("items", items);
		b.trade.orders.add(order);

		q.put("status", "02");
		q.put("sellerUserId", seller.getString("userId"));
		q.put("shopId", shop.getString("shopId"));
		q.put("orderId", orderId);
		q.put("grabTime", now.getTime());

		b.notices.notify(q.getString("userId"), "您的求购已被抢单",
				"卖家「" + shop.getString("shopName") + "」抢下了您求购的 " + p.getString("productName") + " " + num + " 台（单价 "
						+ q.getString("price") + " 元），订单号 " + order.getString("orderCode") + "，请及时付款。");
		return order;
	}

	/** The Bill the order lists read (JsonService.getBills) for a grabbed request, with its order's current state. */
	private JSONObject bill(JSONObject q) {
		JSONObject order = order(q.getString("orderId"));
		JSONObject p = b.catalog.product(q.getString("productId"));
		JSONObject shop = b.catalog.shop(q.getString("shopId"));
		JSONObject item = new JSONObject(true);
		item.put("productid", q.getString("productId"));
		item.put("productname", p.getString("productName"));
		item.put("price", q.getString("price"));
		item.put("num", q.getString("num"));
		item.put("imgUrl", first(p.getString("imgUrl")));
		JSONObject provider = new JSONObject(true);
		provider.put("id", q.getString("shopId"));
		provider.put("name", shop == null ? "" : shop.getString("shopName"));
		provider.put("proCreditLevel", shop == null ? "" : shop.getString("sellerLevel"));
		JSONArray items = new JSONArray();
		items.add(item);
		provider.put("modelNumsLs", items);
		JSONArray providers = new JSONArray();
		providers.add(provider);
		JSONObject o = new JSONObject(true);
		o.put("orderId", q.getString("orderId"));
		o.put("orderTime", order == null ? "" : order.getString("orderTime"));
		o.put("orderState", order == null ? "" : order.getString("state"));
		o.put("totalNum", q.getString("num"));
		o.put("totalPrice", String.format(Locale.ROOT, "%.2f", Double.parseDouble(q.getString("price")) * num(q.getString("num"))));
		o.put("orderCode", order == null ? "" : order.getString("orderCode"));
		o.put("providersLs", providers);
		return o;
	}

	/** A row as Purcha reads it (the public list and the buyer's list). */
	private JSONObject row(JSONObject q) {
		JSONObject p = b.catalog.product(q.getString("productId"));
		JSONObject shop = q.getString("shopId") == null ? null : b.catalog.shop(q.getString("shopId"));
		JSONObject o = new JSONObject(true);
		o.put("buyingId", q.getString("buyingId"));
		o.put("productid", q.getString("productId"));
		o.put("productname", p.getString("productName"));
		o.put("imgUrl", first(p.getString("imgUrl")));
		o.put("price", q.getString("price"));
		o.put("num", q.getString("num"));
		o.put("surplustime", String.valueOf(Math.max(0, (q.getLongValue("expires") - System.currentTimeMillis()) / 1000)));
		o.put("supplierName", shop == null ? "" : shop.getString("shopName"));
		o.put("status", status(q));
		o.put("mailtype", q.getIntValue("mailType"));
		o.put("islimitArea", limited(q) ? 1 : 0);
		return o;
	}

	/** "01" open, "02" grabbed, "03" done (its order evaluated or finished), "05" cancelled. */
	private String status(JSONObject q) {
		if ("02".equals(q.getString("status"))) {
			JSONObject order = order(q.getString("orderId"));
			if (order != null && (Trade.DONE.equals(order.getString("state")) || Trade.TO_EVALUATE.equals(order.getString("state")))) {
				return "03";
			}
		}
		return q.getString("status");
	}

	/** Open for grabbing: status "01" and not expired. */
	private boolean open(JSONObject q) {
		return "01".equals(q.getString("status")) && q.getLongValue("expires") > System.currentTimeMillis();
	}

	/** Limited to some provinces (not every province of the catalogue). */
	private boolean limited(JSONObject q) {
		Set<String> areas = new LinkedHashSet<String>(areas(q));
		JSONArray all = b.catalogue.getJSONArray("areas");
		for (int i = 0; all != null && i < all.size(); i++) {
			JSONObject a = all.getJSONObject(i);
			if ("0".equals(a.getString("parentId")) && !areas.contains(a.getString("areaId"))) {
				return true;
			}
		}
		return false;
	}

	/** The user's address named (if it is theirs) or else their default; null when they have no default address. */
	private String addrId(String userId, String addrId) {
		if (b.accounts.defaultAddress(userId) == null) {
			return null;
		}
		for (JSONObject a : b.accounts.addressesOf(userId)) {
			if (a.getString("addrId").equals(addrId)) {
				return addrId;
			}
		}
		return b.accounts.defaultAddress(userId).getString("addrId");
	}

	/** The area ids of a request. */
	private List<String> areas(JSONObject q) {
		return q.getJSONArray("areaIds").toJavaList(String.class);
	}

	private List<String> areaNames(JSONObject q) {
		List<String> names = new ArrayList<String>();
		for (String id : areas(q)) {
			JSONObject a = b.catalog.area(id);
			if (a != null) {
				names.add(a.getString("areaName"));
			}
		}
		return names;
	}

	/** The buyer's store address: its area names and street. */
	private String storeAddress(JSONObject u) {
		StringBuilder sb = new StringBuilder();
		for (String k : new String[] { "areaid1", "areaid2", "areaid3" }) {
			JSONObject a = u.getString(k) == null || u.getString(k).isEmpty() ? null : b.catalog.area(u.getString(k));
			if (a != null) {
				sb.append(a.getString("areaName"));
			}
		}
		return sb.append(u.getString("address") == null ? "" : u.getString("address")).toString();
	}

	/** Area ids from [{areaId}] items, one id an item. */
	private static Set<String> areaIds(JSONArray items) {
		Set<String> ids = new LinkedHashSet<String>();
		for (int i = 0; items != null && i < items.size(); i++) {
			Object x = items.get(i);
			ids.add(x instanceof JSONObject ? ((JSONObject) x).getString("areaId") : String.valueOf(x));
		}
		return ids;
	}

	private static Set<String> areaIds(String list) {
		Set<String> ids = new LinkedHashSet<String>();
		for (String id : (list == null ? "" : list).split("[,\\s]+")) {
			if (!id.isEmpty() && !id.equals("null")) {
				ids.add(id);
			}
		}
		return ids;
	}

	private static boolean matches(String filter, String value) {
		return filter.isEmpty() || filter.equals(value);
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String first(String list) {
		return list == null ? "" : list.split(",")[0];
	}

	/** The session user's request named by buyingId, or null. */
	private JSONObject own(Backend.Req r) {
		String userId = r.userId();
		JSONObject q = find(r.str("buyingId"));
		return userId == null || q == null || !q.getString("userId").equals(userId) ? null : q;
	}

	private JSONObject find(String buyingId) {
		for (JSONObject q : all()) {
			if (q.getString("buyingId").equals(buyingId)) {
				return q;
			}
		}
		return null;
	}

	private JSONObject order(String orderId) {
		if (orderId == null) {
			return null;
		}
		synchronized (b.trade.orders) {
			for (JSONObject o : b.trade.orders) {
				if (orderId.equals(o.getString("orderId"))) {
					return o;
				}
			}
		}
		return null;
	}

	private List<JSONObject> all() {
		synchronized (requests) {
			return new ArrayList<JSONObject>(requests);
		}
	}

	private List<JSONObject> newestFirst() {
		List<JSONObject> list = all();
		Collections.reverse(list);
		return list;
	}
}
