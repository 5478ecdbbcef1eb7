/* Backend stand-in (see Backend.java): a shop's page (info, products on sale, evaluations, intro) and follows of shops and products. */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Shops {
	private final Backend b;
	/** shopId -> the buyers' evaluations, newest first. */
	private final Map<String, List<JSONObject>> appraises = new HashMap<String, List<JSONObject>>();
	/** The follow records, newest first: attentionShopId/attentionProductId, userId, shopId/productId. */
	private final List<JSONObject> shopFollows = new ArrayList<JSONObject>();
	private final List<JSONObject> productFollows = new ArrayList<JSONObject>();

	/**
	 * Adds a buyer's evaluation to a shop's list (shown first). The object is kept as given, so a reply set on it later
	 * (replyContent, replyDate, replyLevel) shows too. Fields as entity/Evaluate reads them: buyerName, buyerLevel
	 * (integer string), evaluationDate, evaluContent, evaluationLevel ("1" good, "2" neutral, "3" bad), replyContent,
	 * replyDate, replyLevel.
	 */
	public void addAppraise(String shopId, JSONObject appraise) {
		synchronized (appraises) {
			List<JSONObject> list = appraises.get(shopId);
			if (list == null) {
				list = new ArrayList<JSONObject>();
				appraises.put(shopId, list);
			}
			list.add(0, appraise);
		}
	}

	/** Whether the user follows the product. */
	public boolean followsProduct(String userId, String productId) {
		return find(productFollows, userId, "productId", productId) != null;
	}

	/** Whether the user follows the shop. */
	public boolean followsShop(String userId, String shopId) {
		return find(shopFollows, userId, "shopId", shopId) != null;
	}

	private static JSONObject find(List<JSONObject> follows, String userId, String key, String value) {
		synchronized (follows) {
			for (JSONObject f : follows) {
				if (f.getString("userId").equals(userId) && f.getString(key).equals(value)) {
					return f;
				}
			}
		}
		return null;
	}

	Shops(Backend b) {
		this.b = b;
		for (Object x : b.catalogue.getJSONArray("appraises")) {
			JSONObject a = (JSONObject) ((JSONObject) x).clone();
			String shopId = (String) a.remove("shopId");
			synchronized (appraises) {
				List<JSONObject> list = appraises.get(shopId);
				if (list == null) {
					list = new ArrayList<JSONObject>();
					appraises.put(shopId, list);
				}
				list.add(a);
				list.sort((p, q) -> q.getString("evaluationDate").compareTo(p.getString("evaluationDate")));
			}
		}

		b.on("shop/shopInfo.html", r -> {
			JSONObject s = b.catalog.shop(r.str("shopId"));
			if (s == null) {
				return Backend.fail(1, "店铺信息不存在");
			}
			String user = r.userId();
			JSONObject o = new JSONObject(true);
			o.put("shopId", s.getString("shopId"));
			o.put("shopName", s.getString("shopName"));
			o.put("shopname", s.getString("shopName"));
			o.put("sellerlevel", s.getString("sellerLevel"));
			o.put("logo", s.getString("logo"));
			o.put("area", s.getString("areaName"));
			o.put("goodRepRete", s.getString("goodRepRete"));
			for (String k : new String[] { "describe", "service", "delivery" }) {
				o.put(k + "Score", s.getString(k + "Score"));
				o.put(k + "Level", s.getString(k + "Level"));
			}
			o.put("attention", user != null && followsShop(user, s.getString("shopId")));
			return Backend.ok(o);
		});
		b.on("shop/salesPro.html", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject f : b.catalog.offers()) {
				if (f.getString("shopId").equals(r.str("shopId"))) {
					JSONObject o = new JSONObject(true);
					o.put("productId", f.getString("productId"));
					o.put("providerGoodsId", f.getString("supplyId"));
					o.put("supplyAreaid", f.getString("supplyId"));
					o.put("productName", f.getString("productName"));
					o.put("supplierName", f.getString("shopName"));
					o.put("price", f.getString("price"));
					o.put("stock", String.valueOf(f.getIntValue("stock")));
					o.put("kuCun", String.valueOf(f.getIntValue("stock")));
					o.put("img_rul", f.getString("imgUrl").split(",")[0]);
					rows.add(o);
				}
			}
			return r.page(rows);
		});
		b.on("shop/shopAppraise.html", r -> {
			List<JSONObject> rows;
			synchronized (appraises) {
				List<JSONObject> list = appraises.get(r.str("shopId"));
				rows = list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
			}
			return r.page(rows);
		});
		b.on("shop/shopIntro.html", r -> {
			JSONObject s = b.catalog.shop(r.str("shopId"));
			if (s == null) {
				return Backend.fail(1, "店铺简介不存在");
			}
			JSONObject o = new JSONObject(true);
			o.put("shopIntro", s.getString("shopIntro"));
			o.put("carriageRule", s.getString("carriageRule") + "\n" + s.getString("carriageRuleOut"));
			o.put("carriagePro", s.getString("carriagePro"));
			return Backend.ok(o);
		});
		b.onUser("shop/attentionShop.html", r -> {
			String user = r.userId();
			if (b.catalog.shop(r.str("shopId")) == null) {
				return Backend.fail(1, "添加关注失败");
			}
			synchronized (shopFollows) {
				// Following again keeps the one record.
				if (!followsShop(user, r.str("shopId"))) {
					JSONObject f = new JSONObject(true);
					f.put("attentionShopId", b.newId());
					f.put("userId", user);
					f.put("shopId", r.str("shopId"));
					shopFollows.add(0, f);
				}
			}
			return Backend.ok(new JSONObject());
		});
		b.onUser("attention/attentionShopInfo.html", r -> {
			String user = r.userId();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			synchronized (shopFollows) {
				for (JSONObject f : shopFollows) {
					if (f.getString("userId").equals(user)) {
						JSONObject o = b.catalog.shopRow(f.getString("shopId"));
						o.put("attentionShopId", f.getString("attentionShopId"));
						rows.add(o);
					}
				}
			}
			return r.page(rows);
		});
		b.onUser("attention/delAttShopInfo.html", r -> unfollow(r, shopFollows, "attentionShopId"));
		b.onUser("attention/attentionProductInfo.html", r -> {
			String user = r.userId();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			synchronized (productFollows) {
				for (JSONObject f : productFollows) {
					if (f.getString("userId").equals(user)) {
						JSONObject o = b.catalog.productRow(f.getString("productId"), new java.util.HashSet<String>());
						o.put("attentionProductId", f.getString("attentionProductId"));
						rows.add(o);
					}
				}
			}
			return r.page(rows);
		});
		b.onUser("attention/delAttProductInfo.html", r -> unfollow(r, productFollows, "attentionProductId"));
		b.onUser("attention/addAttProduct.html", r -> {
			String user = r.userId();
			if (b.catalog.product(r.str("productId")) == null) {
				return Backend.fail(1, "设置关注产品失败");
			}
			synchronized (productFollows) {
				// Following again keeps the one record.
				if (!followsProduct(user, r.str("productId"))) {
					JSONObject f = new JSONObject(true);
					f.put("attentionProductId", b.newId());
					f.put("userId", user);
					f.put("productId", r.str("productId"));
					productFollows.add(0, f);
				}
			}
			return Backend.ok(new JSONObject());
		});
	}

	/** Deletes one of the user's follow records by its id. */
	private Object unfollow(Backend.Req r, List<JSONObject> follows, String key) {
		String user = r.userId();
		synchronized (follows) {
			for (JSONObject f : follows) {
				if (f.getString(key).equals(r.str(key)) && f.getString("userId").equals(user)) {
					follows.remove(f);
					return Backend.ok(new JSONObject());
				}
			}
		}
		return Backend.fail(1, "删除失败，请刷新后再试！");
	}
}
