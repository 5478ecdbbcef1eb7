/* Backend stand-in (see Backend.java): areas, the product pickers, products, parameters, charts, the model forum, search, look around, information articles. */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * catalogue.json (read once at start; image paths in it are relative to the base URL):
 *   areas[]      areaId, areaName, areaChar (index letter), areaLevel (2 province, 3 city, 4 district), parentId ("0" for provinces)
 *   brands[]     brandId, brandName, brandChar
 *   rams[]       ramId, ramName (memory version)          operators[]  operatorId, operatorName (network version)
 *   colors[]     colorId, colorName
 *   models[]     modelId, brandId, modelName, refPrice, versions[] {ramId, operatorId, refPrice}, params[] {paramName, paramValue}
 *   products[]   productId, modelId, ramId, operatorId, colorId, refPrice, pictures[] (one model + version + colour)
 *   shops[]      shopId, shopName, areaId (a district), sellerLevel, logo, goodRepRete, describe/service/deliveryScore and ...Level,
 *                freight (rule string inside the shop's province, as EventProductSureActivity.doUpdateMailRule reads it),
 *                freightOut (outside it), gift, aftersale, shopIntro, carriagePro
 *   offers[]     supplyId (the offer id), productId, shopId, price, stock, saleNum, publishTime
 *   deals[]      userName, supplyId (offer), num, minutesAgo (before the server's start), areaId (the buyer's district)
 *   infos[]      infoId, infoType (1..4 = Info1..Info4Fragment), title, abstracts, isRecommend, posterUrl, imgUrl, infosource, time, content (HTML)
 *   sales[]      id, actyName, actyType ("12" flash sale, else limited-time), actyImg, adImg, startOffsetMinutes and endOffsetMinutes
 *                (the first day's window, minutes from the server's start), actyDay (days it runs),
 *                items[] {id, supplyId (offer), spePrice, actyNum, limitNum}             (served by Surprises)
 *   saleNotices[] id, saleId, actyName, actyImg, title, infosource, imgUrl, content       (served by Surprises)
 *   appraises[]  shopId + the Evaluate fields                                             (served by Shops)
 *   agreement    the registration agreement (HTML body)
 * Ids: the offer id is what the app calls supplyAreaId / supplyAreaid / providerGoodsId; the supplier id the app sends as
 * supplyId (cart groups, freight rules, activity/shopDetail) is the shop id.
 */
public class Catalogue {
	private final Backend b;
	/** The server's start, the base of deals' times. */
	final long started = System.currentTimeMillis();
	private final Map<String, JSONObject> areas = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> brands = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> rams = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> operators = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> colors = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> models = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> shops = new LinkedHashMap<String, JSONObject>();
	/** The live offers (stock and saleNum change with orders). */
	private final Map<String, JSONObject> offers = new LinkedHashMap<String, JSONObject>();
	/** The forum posts, newest first. */
	private final List<JSONObject> chats = new ArrayList<JSONObject>();

	// ------------------------------------------------------------------ lookups for the other groups

	/** An area: areaId, areaName, areaChar, areaLevel (2 province, 3 city, 4 district), parentId; null if unknown. */
	public JSONObject area(String areaId) {
		JSONObject a = areas.get(areaId);
		return a == null ? null : (JSONObject) a.clone();
	}

	/** A brand: brandId, brandName, brandChar; null if unknown. */
	public JSONObject brand(String id) {
		JSONObject o = brands.get(id);
		return o == null ? null : (JSONObject) o.clone();
	}

	/**
	 * A model: modelId, brandId, brandName, modelName, refPrice, versions [{ramId, ramName, operatorId, operatorName,
	 * refPrice}], params [{paramName, paramValue}]; null if unknown.
	 */
	public JSONObject model(String id) {
		JSONObject m = models.get(id);
		if (m == null) {
			return null;
		}
		JSONObject o = new JSONObject(true);
		o.put("modelId", id);
		o.put("brandId", m.getString("brandId"));
		o.put("brandName", brands.get(m.getString("brandId")).getString("brandName"));
		o.put("modelName", m.getString("modelName"));
		o.put("refPrice", m.getString("refPrice"));
		JSONArray versions = new JSONArray();
		for (Object x : m.getJSONArray("versions")) {
			JSONObject v = (JSONObject) x;
			JSONObject w = new JSONObject(true);
			w.put("ramId", v.getString("ramId"));
			w.put("ramName", rams.get(v.getString("ramId")).getString("ramName"));
			w.put("operatorId", v.getString("operatorId"));
			w.put("operatorName", operators.get(v.getString("operatorId")).getString("operatorName"));
			w.put("refPrice", v.getString("refPrice"));
			versions.add(w);
		}
		o.put("versions", versions);
		o.put("params", m.getJSONArray("params").clone());
		return o;
	}

	/**
	 * A product (one model + memory + network + colour): productId, productName, brandId, brandName, modelId, modelName,
	 * ramId, ramName, operatorId, operatorName, colorId, colorName, refPrice, imgUrl (comma list of absolute URLs),
	 * pictures (array of the same); null if unknown.
	 */
	public JSONObject product(String productId) {
		JSONObject p = products.get(productId);
		if (p == null) {
			return null;
		}
		JSONObject m = models.get(p.getString("modelId"));
		JSONObject o = new JSONObject(true);
		o.put("productId", productId);
		o.put("productName", productName(p));
		o.put("brandId", m.getString("brandId"));
		o.put("brandName", brands.get(m.getString("brandId")).getString("brandName"));
		o.put("modelId", p.getString("modelId"));
		o.put("modelName", m.getString("modelName"));
		o.put("ramId", p.getString("ramId"));
		o.put("ramName", rams.get(p.getString("ramId")).getString("ramName"));
		o.put("operatorId", p.getString("operatorId"));
		o.put("operatorName", operators.get(p.getString("operatorId")).getString("operatorName"));
		o.put("colorId", p.getString("colorId"));
		o.put("colorName", colors.get(p.getString("colorId")).getString("colorName"));
		o.put("refPrice", p.getString("refPrice"));
		JSONArray pics = new JSONArray();
		for (Object x : p.getJSONArray("pictures")) {
			pics.add(img((String) x));
		}
		o.put("imgUrl", join(pics));
		o.put("pictures", pics);
		return o;
	}

	/**
	 * A shop: shopId, shopName, shopname (the same), areaId (its district), areaName ("广东 广州市"), provinceId, cityId,
	 * sellerLevel (integer string), logo (absolute URL), goodRepRete, describeScore/describeLevel,
	 * serviceScore/serviceLevel, deliveryScore/deliveryLevel, freight (rule string inside its province), freightOut
	 * (outside it), carriageRule/carriageRuleOut (the same rules as text), gift, aftersale, shopIntro, carriagePro,
	 * salesVolume (sum of its offers' saleNum); null if unknown.
	 */
	public JSONObject shop(String shopId) {
		JSONObject s = shops.get(shopId);
		if (s == null) {
			return null;
		}
		JSONObject o = new JSONObject(true);
		o.putAll(s);
		o.put("shopname", s.getString("shopName"));
		o.put("areaName", areaName(s.getString("areaId")));
		o.put("provinceId", province(s.getString("areaId")));
		o.put("cityId", city(s.getString("areaId")));
		o.put("logo", img(s.getString("logo")));
		o.put("carriageRule", "省内：" + ruleText(s.getString("freight")));
		o.put("carriageRuleOut", "省外：" + ruleText(s.getString("freightOut")));
		int sales = 0;
		synchronized (offers) {
			for (JSONObject f : offers.values()) {
				if (f.getString("shopId").equals(shopId)) {
					sales += f.getIntValue("saleNum");
				}
			}
		}
		o.put("salesVolume", String.valueOf(sales));
		return o;
	}

	/**
	 * One shop's offer of one product, the live record (not a copy): supplyId = supplyAreaId = the offer id (the app's
	 * supplyAreaId / supplyAreaid / providerGoodsId), productId, productName, shopId (the app's supplier "supplyId"
	 * in cart groups and freight rules), shopName, price (string, "4699.00"), stock (int, mutable: decrement
	 * it on orders), saleNum (int, mutable), colorName, freight and freightOut (rule strings of the shop), gift,
	 * aftersale, publishTime, imgUrl (comma list of absolute URLs). Null if unknown.
	 */
	public JSONObject offer(String supplyId) {
		JSONObject f = offers.get(supplyId);
		if (f != null) {
			f.put("imgUrl", product(f.getString("productId")).getString("imgUrl"));
		}
		return f;
	}

	/** All live offers, in catalogue order. */
	public List<JSONObject> offers() {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (String id : offers.keySet()) {
			all.add(offer(id));
		}
		return all;
	}

	/** The absolute URL of a catalogue image path. */
	public String img(String path) {
		return path == null || path.isEmpty() ? "" : b.baseUrl() + path;
	}

	/** "广东 广州市" for any area id (municipalities: "北京 朝阳区"). */
	public String areaName(String areaId) {
		JSONObject a = areas.get(areaId);
		if (a == null) {
			return "";
		}
		List<JSONObject> chain = new ArrayList<JSONObject>();
		for (; a != null; a = areas.get(a.getString("parentId"))) {
			chain.add(0, a);
		}
		String name = chain.get(0).getString("areaName");
		if (chain.size() > 1) {
			JSONObject next = chain.get(1);
			if (next.getString("areaName").startsWith(name) && chain.size() > 2) {
				next = chain.get(2);
			}
			name += " " + next.getString("areaName");
		}
		return name;
	}

	/** The province id of any area id, or "". */
	public String province(String areaId) {
		JSONObject a = areas.get(areaId);
		while (a != null && !"0".equals(a.getString("parentId"))) {
			a = areas.get(a.getString("parentId"));
		}
		return a == null ? "" : a.getString("areaId");
	}

	/** The city id of a city or district id, or "". */
	public String city(String areaId) {
		JSONObject a = areas.get(areaId);
		while (a != null && a.getIntValue("areaLevel") > 3) {
			a = areas.get(a.getString("parentId"));
		}
		return a == null || a.getIntValue("areaLevel") != 3 ? "" : a.getString("areaId");
	}

	/** A freight rule string (see EventProductSureActivity.doUpdateMailRule) as text. */
	public static String ruleText(String rule) {
		String[] p = rule == null ? new String[] { "" } : rule.split(",");
		switch (p[0]) {
		case "1":
			return "买家到付";
		case "2":
			return "卖家包邮";
		case "5":
			return "免运费";
		case "4":
			return "每单运费" + p[1] + "元";
		case "3":
			return "满" + p[1] + "台（单价" + p[3] + "元以上）包邮，否则每单运费" + p[2] + "元";
		default:
			return "";
		}
	}

	// ------------------------------------------------------------------ loading and routes

	Catalogue(Backend b) {
		this.b = b;
		JSONObject c = b.catalogue;
		index(c, "areas", "areaId", areas);
		index(c, "brands", "brandId", brands);
		index(c, "rams", "ramId", rams);
		index(c, "operators", "operatorId", operators);
		index(c, "colors", "colorId", colors);
		index(c, "models", "modelId", models);
		index(c, "products", "productId", products);
		index(c, "shops", "shopId", shops);
		for (Object x : c.getJSONArray("offers")) {
			JSONObject f = (JSONObject) x;
			JSONObject s = shops.get(f.getString("shopId"));
			JSONObject p = products.get(f.getString("productId"));
			JSONObject o = new JSONObject(true);
			o.put("supplyId", f.getString("supplyId"));
			o.put("supplyAreaId", f.getString("supplyId"));
			o.put("productId", f.getString("productId"));
			o.put("productName", productName(p));
			o.put("shopId", s.getString("shopId"));
			o.put("shopName", s.getString("shopName"));
			o.put("price", f.getString("price"));
			o.put("stock", f.getIntValue("stock"));
			o.put("saleNum", f.getIntValue("saleNum"));
			o.put("colorName", colors.get(p.getString("colorId")).getString("colorName"));
			o.put("freight", s.getString("freight"));
			o.put("freightOut", s.getString("freightOut"));
			o.put("gift", s.getString("gift"));
			o.put("aftersale", s.getString("aftersale"));
			o.put("publishTime", f.getString("publishTime"));
			o.put("imgUrl", "");
			offers.put(f.getString("supplyId"), o);
		}
		routes();
	}

	private static void index(JSONObject c, String key, String id, Map<String, JSONObject> into) {
		for (Object x : c.getJSONArray(key)) {
			into.put(((JSONObject) x).getString(id), (JSONObject) x);
		}
	}

	private String productName(JSONObject p) {
		return models.get(p.getString("modelId")).getString("modelName") + " " + rams.get(p.getString("ramId")).getString("ramName")
				+ " " + colors.get(p.getString("colorId")).getString("colorName") + " "
				+ operators.get(p.getString("operatorId")).getString("operatorName");
	}

	private static String join(List<Object> list) {
		StringBuilder sb = new StringBuilder();
		for (Object o : list) {
			sb.append(sb.length() == 0 ? "" : ",").append(o);
		}
		return sb.toString();
	}

	private static Set<String> idSet(String commaList) {
		Set<String> set = new HashSet<String>();
		for (String s : commaList.split(",")) {
			if (!s.trim().isEmpty()) {
				set.add(s.trim());
			}
		}
		return set;
	}

	private static double price(JSONObject offer) {
		return Double.parseDouble(offer.getString("price"));
	}

	/** The whole list in the {count, dataList} shape (lists the app does not page). */
	static JSONObject all(List<?> list) {
		JSONObject data = new JSONObject(true);
		data.put("count", list.size());
		data.put("dataList", list);
		return Backend.ok(data);
	}

	/** The offers of a product whose shop is in one of the provinces (all when the set is empty), cheapest first. */
	private List<JSONObject> offersOf(String productId, Set<String> provinces) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject f : offers()) {
			if (f.getString("productId").equals(productId)
					&& (provinces.isEmpty() || provinces.contains(province(shops.get(f.getString("shopId")).getString("areaId"))))) {
				list.add(f);
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				return Double.compare(price(x), price(y));
			}
		});
		return list;
	}

	/** A ProductShop row (entity/ProductShop) for an offer. */
	private JSONObject productShop(JSONObject f) {
		JSONObject s = shop(f.getString("shopId"));
		JSONObject o = new JSONObject(true);
		o.put("shopId", s.getString("shopId"));
		o.put("supplyId", s.getString("shopId"));
		o.put("supplyAreaid", f.getString("supplyId"));
		o.put("shopname", s.getString("shopName"));
		o.put("logoUrl", s.getString("logo"));
		o.put("areaName", s.getString("areaName"));
		o.put("sellerLever", s.getString("sellerLevel"));
		o.put("price", f.getString("price"));
		o.put("stockNum", String.valueOf(f.getIntValue("stock")));
		o.put("saleNum", String.valueOf(f.getIntValue("saleNum")));
		o.put("shopSaleNum", s.getString("salesVolume"));
		o.put("carriageRule", s.getString("carriageRule"));
		o.put("carriageRuleOut", s.getString("carriageRuleOut"));
		o.put("carriagePro", s.getString("carriagePro"));
		o.put("gift", f.getString("gift"));
		o.put("aftersale", f.getString("aftersale"));
		o.put("publishTime", f.getString("publishTime"));
		for (String k : new String[] { "describe", "service", "delivery" }) {
			o.put(k + "Score", s.getString(k + "Score"));
			o.put(k + "Level", s.getString(k + "Level"));
		}
		return o;
	}

	/** A Product row (entity/Product: search results, followed products) for a product: its cheapest offer in the provinces. */
	JSONObject productRow(String productId, Set<String> provinces) {
		JSONObject p = product(productId);
		List<JSONObject> list = offersOf(productId, provinces);
		JSONObject o = new JSONObject(true);
		o.put("productId", productId);
		o.put("productName", p.getString("productName"));
		o.put("supplierName", list.isEmpty() ? "" : list.get(0).getString("shopName"));
		o.put("price", list.isEmpty() ? p.getString("refPrice") : list.get(0).getString("price"));
		o.put("img_rul", p.getJSONArray("pictures").getString(0));
		return o;
	}

	/** The ProductModel fields plus the offers' page, as getProductDetail/getProductDetailInfo answer. */
	private JSONObject productModel(String productId, List<JSONObject> shown, List<JSONObject> priced, boolean attention) {
		JSONObject p = product(productId);
		JSONObject data = new JSONObject(true);
		data.put("productName", p.getString("productName"));
		data.put("imgUrl", p.getString("imgUrl"));
		double high = 0, low = Double.MAX_VALUE;
		for (JSONObject f : priced) {
			high = Math.max(high, price(f));
			low = Math.min(low, price(f));
		}
		data.put("highPrice", priced.isEmpty() ? "" : String.format("%.2f", high));
		data.put("lowPrice", priced.isEmpty() ? "" : String.format("%.2f", low));
		data.put("isAttention", attention ? "1" : "0");
		JSONArray rows = new JSONArray();
		for (JSONObject f : shown) {
			rows.add(productShop(f));
		}
		data.put("count", rows.size());
		data.put("dataList", rows);
		return data;
	}

	private String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}

	private void routes() {
		// ---------------------------------------------------------------- areas
		b.on("areainfo/queryArea.html", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject a : areas.values()) {
				if ("0".equals(a.getString("parentId"))) {
					list.add(area(a.getString("areaId")));
				}
			}
			Collections.sort(list, new Comparator<JSONObject>() {
				public int compare(JSONObject x, JSONObject y) {
					return x.getString("areaChar").compareTo(y.getString("areaChar"));
				}
			});
			return all(list);
		});
		Backend.Route children = r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject a : areas.values()) {
				if (a.getString("parentId").equals(r.str("areaId"))) {
					list.add(area(a.getString("areaId")));
				}
			}
			return all(list);
		};
		b.on("areainfo/queryAreaByCity.html", children);
		b.on("areainfo/queryAreaByDistrict.html", children);

		// ---------------------------------------------------------------- pickers (index tabs: plain arrays)
		b.on("productSelection/queryBrand.html", r -> Backend.ok(brandList()));
		b.on("productSelection/queryModel.html", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject m : models.values()) {
				if (r.str("brandId").isEmpty() || m.getString("brandId").equals(r.str("brandId"))) {
					for (Object x : model(m.getString("modelId")).getJSONArray("versions")) {
						JSONObject v = (JSONObject) x;
						JSONObject o = new JSONObject(true);
						o.put("modelId", m.getString("modelId"));
						o.put("modelName", m.getString("modelName") + " " + v.getString("ramName") + " " + v.getString("operatorName"));
						o.put("ramId", v.getString("ramId"));
						o.put("operatorId", v.getString("operatorId"));
						o.put("brandId", m.getString("brandId"));
						rows.add(o);
					}
				}
			}
			return Backend.ok(rows);
		});
		b.on("productSelection/queryColor.html", r -> {
			JSONArray rows = new JSONArray();
			Set<String> seen = new HashSet<String>();
			for (JSONObject p : matching(r.str("brandId"), r.str("modelId"), r.str("ramId"), r.str("operatorId"), "")) {
				if (seen.add(p.getString("colorId"))) {
					JSONObject o = new JSONObject(true);
					o.put("colorId", p.getString("colorId"));
					o.put("colorName", p.getString("colorName"));
					o.put("color", p.getString("colorName"));
					rows.add(o);
				}
			}
			return Backend.ok(rows);
		});
		b.on("productSelection/search.html", r -> {
			Set<String> provinces = idSet(r.str("areaId"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject p : matching(r.str("brandId"), r.str("modelId"), r.str("ramId"), r.str("operatorId"), r.str("colorName"))) {
				if (!offersOf(p.getString("productId"), provinces).isEmpty()) {
					rows.add(productRow(p.getString("productId"), provinces));
				}
			}
			return r.page(rows);
		});

		// ---------------------------------------------------------------- pickers (purchase requests: list shape)
		b.on("account/purchaseSelBrand.html", r -> all(brandList()));
		b.on("account/purchaseSelModel.html", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject m : models.values()) {
				if (m.getString("brandId").equals(r.str("brandId"))) {
					for (Object x : model(m.getString("modelId")).getJSONArray("versions")) {
						JSONObject v = (JSONObject) x;
						JSONObject o = new JSONObject(true);
						o.put("modelid", m.getString("modelId"));
						o.put("modelname", m.getString("modelName"));
						o.put("memid", v.getString("ramId"));
						o.put("memname", v.getString("ramName"));
						o.put("operatorsver", v.getString("operatorId"));
						o.put("operatorsvername", v.getString("operatorName"));
						rows.add(o);
					}
				}
			}
			return all(rows);
		});
		b.on("account/purchaseSelColor.html", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject p : matching(r.str("brandId"), r.str("modelid"), r.str("memid"), r.str("operatorsver"), "")) {
				JSONObject o = new JSONObject(true);
				o.put("color", p.getString("colorName"));
				o.put("colorName", p.getString("colorName"));
				o.put("colorId", p.getString("colorId"));
				o.put("productid", p.getString("productId"));
				o.put("productId", p.getString("productId"));
				o.put("yesAvgPrice", avgPrice(p.getString("productId")));
				rows.add(o);
			}
			return all(rows);
		});

		// ---------------------------------------------------------------- products
		b.on("product/getProductDetail.html", r -> {
			if (product(r.str("productId")) == null) {
				return Backend.fail(1, "该产品不存在");
			}
			List<JSONObject> list = offersOf(r.str("productId"), idSet(r.str("areaList")));
			int size = r.num("pagesize", r.num("pageSize", 12));
			int from = Math.min((Math.max(r.num("pageIndex", 1), 1) - 1) * size, list.size());
			List<JSONObject> page = list.subList(from, Math.min(from + size, list.size()));
			String user = r.userId();
			return Backend.ok(productModel(r.str("productId"), page, list, user != null && b.shops.followsProduct(user, r.str("productId"))));
		});
		b.on("product/getProductDetailInfo.html", r -> {
			JSONObject f = offer(r.str("supplyAreaId"));
			String productId = f != null ? f.getString("productId") : r.str("productId");
			if (product(productId) == null) {
				return Backend.fail(1, "该产品不存在");
			}
			List<JSONObject> list = offersOf(productId, new HashSet<String>());
			List<JSONObject> shown = f != null ? Collections.singletonList(f) : list;
			String user = r.userId();
			return Backend.ok(productModel(productId, shown, list, user != null && b.shops.followsProduct(user, productId)));
		});
		b.on("product/getProductParam.html", r -> {
			JSONObject p = product(r.str("productId"));
			if (p == null) {
				return Backend.fail(1, "该产品不存在");
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			rows.add(param("品牌", p.getString("brandName")));
			rows.add(param("型号", p.getString("modelName")));
			rows.add(param("机身颜色", p.getString("colorName")));
			rows.add(param("机身内存", p.getString("ramName")));
			rows.add(param("网络制式", p.getString("operatorName")));
			for (Object x : model(p.getString("modelId")).getJSONArray("params")) {
				JSONObject q = (JSONObject) x;
				rows.add(param(q.getString("paramName"), q.getString("paramValue")));
			}
			return all(rows);
		});
		b.on("charts/data.html", r -> {
			JSONObject data = chartData(r.str("productId"));
			String body = "var chartData = " + data.toJSONString() + ";";
			return new Backend.Raw("application/javascript;charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		});

		// ---------------------------------------------------------------- the model forum
		b.on("chat/chatDisplay.html", r -> {
			String user = r.userId();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			synchronized (chats) {
				for (JSONObject c : chats) {
					if (c.getString("productId").equals(r.str("productId"))) {
						JSONObject o = new JSONObject(true);
						o.put("id", c.getString("id"));
						o.put("productId", c.getString("productId"));
						o.put("userName", c.getString("userName"));
						o.put("content", c.getString("content"));
						o.put("time", c.getString("time"));
						o.put("agreeNum", String.valueOf(c.getJSONObject("agree").size()));
						o.put("disAgreeNum", String.valueOf(c.getJSONObject("disAgree").size()));
						boolean agreed = user != null && c.getJSONObject("agree").containsKey(user);
						boolean disagreed = user != null && c.getJSONObject("disAgree").containsKey(user);
						o.put("flag", agreed && disagreed ? "3" : agreed ? "1" : disagreed ? "2" : "0");
						rows.add(o);
					}
				}
			}
			return r.page(rows);
		});
		b.onUser("chat/publishChat.html", r -> {
			JSONObject u = r.user();
			if (product(r.str("productId")) == null || r.str("content").trim().isEmpty()) {
				return Backend.fail(1, "发表失败");
			}
			JSONObject c = new JSONObject(true);
			c.put("id", b.newId());
			c.put("productId", r.str("productId"));
			c.put("userId", u.getString("userId"));
			c.put("userName", u.getString("username"));
			c.put("content", r.str("content"));
			c.put("time", time(System.currentTimeMillis()));
			c.put("agree", new JSONObject());
			c.put("disAgree", new JSONObject());
			synchronized (chats) {
				chats.add(0, c);
			}
			return Backend.ok(new JSONObject());
		});
		b.onUser("chat/commentChat.html", r -> {
			String user = r.userId();
			synchronized (chats) {
				for (JSONObject c : chats) {
					if (c.getString("id").equals(r.str("id"))) {
						JSONObject votes = c.getJSONObject(r.num("type", 0) == 1 ? "agree" : "disAgree");
						if (votes.containsKey(user)) {
							return Backend.fail(1, "您已经对该内容作过表态！");
						}
						votes.put(user, time(System.currentTimeMillis()));
						return Backend.ok(new JSONObject());
					}
				}
			}
			return Backend.fail(1, "该内容不存在");
		});

		// ---------------------------------------------------------------- search, look around
		b.on("search/searchProduct.html", r -> {
			String key = r.str("keyWord").trim().toLowerCase();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (String id : products.keySet()) {
				JSONObject p = product(id);
				if ((p.getString("brandName") + " " + p.getString("productName")).toLowerCase().contains(key)) {
					rows.add(productRow(id, new HashSet<String>()));
				}
			}
			return r.page(rows);
		});
		b.on("search/searchShop.html", r -> {
			String key = r.str("keyWord").trim().toLowerCase();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (String id : shops.keySet()) {
				JSONObject s = shop(id);
				if (s.getString("shopName").toLowerCase().contains(key) || s.getString("areaName").contains(key)) {
					rows.add(shopRow(id));
				}
			}
			return r.page(rows);
		});
		b.on("aroundSearch/lookAround.html", r -> {
			JSONObject u = r.user();
			if (u == null) {
				return Backend.fail(1, "登录后才能查看周边订单信息");
			}
			// 1: deals in the user's province, 2: in the user's city (the user's registered area).
			String mine = r.num("searchType", 1) == 2 ? first(u, "areaid2", "cityId") : first(u, "areaid1", "provinceId");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Object x : b.catalogue.getJSONArray("deals")) {
				JSONObject d = (JSONObject) x;
				String area = d.getString("areaId");
				if (mine.isEmpty() || mine.equals(province(area)) || mine.equals(city(area))) {
					JSONObject f = offer(d.getString("supplyId"));
					JSONObject o = new JSONObject(true);
					o.put("userName", d.getString("userName"));
					o.put("areaName", areaName(area));
					o.put("orderTime", time(started - d.getLongValue("minutesAgo") * 60000L));
					o.put("productName", f.getString("productName"));
					o.put("price", f.getString("price"));
					o.put("num", d.getString("num"));
					o.put("imgUrl", f.getString("imgUrl").split(",")[0]);
					o.put("productId", f.getString("productId"));
					o.put("supplyAreaId", f.getString("supplyId"));
					rows.add(o);
				}
			}
			Collections.sort(rows, new Comparator<JSONObject>() {
				public int compare(JSONObject x, JSONObject y) {
					return y.getString("orderTime").compareTo(x.getString("orderTime"));
				}
			});
			return r.page(rows);
		});

		// ---------------------------------------------------------------- information
		b.on("information/queryInformationList.html", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Object x : b.catalogue.getJSONArray("infos")) {
				JSONObject i = (JSONObject) x;
				if (i.getIntValue("infoType") == r.num("infoTyte", 0)) {
					JSONObject o = new JSONObject(true);
					o.put("infoId", i.getString("infoId"));
					o.put("isRecommend", i.getString("isRecommend"));
					o.put("posterUrl", img(i.getString("posterUrl")));
					o.put("title", i.getString("title"));
					o.put("abstracts", i.getString("abstracts"));
					o.put("time", i.getString("time"));
					o.put("imgUrl", img(i.getString("imgUrl")));
					rows.add(o);
				}
			}
			Collections.sort(rows, new Comparator<JSONObject>() {
				public int compare(JSONObject x, JSONObject y) {
					return y.getString("time").compareTo(x.getString("time"));
				}
			});
			return r.page(rows);
		});
		b.on("information/queryInformationDetail.html", r -> {
			for (Object x : b.catalogue.getJSONArray("infos")) {
				JSONObject i = (JSONObject) x;
				if (i.getString("infoId").equals(r.str("infoId"))) {
					JSONObject o = new JSONObject(true);
					o.put("title", i.getString("title"));
					o.put("infosource", i.getString("infosource"));
					o.put("time", i.getString("time"));
					o.put("imgUrl", img(i.getString("imgUrl")));
					o.put("content", i.getString("content"));
					return Backend.ok(o);
				}
			}
			return Backend.fail(1, "资讯不存在");
		});

		b.on("users/register/agreement.html", r -> new Backend.Raw("text/html;charset=utf-8",
				("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
						+ "<title>注册协议</title></head><body>" + b.catalogue.getString("agreement") + "</body></html>")
								.getBytes(StandardCharsets.UTF_8)));
	}

	private static String first(JSONObject u, String k1, String k2) {
		String v = u.getString(k1);
		if (v == null || v.isEmpty()) {
			v = u.getString(k2);
		}
		return v == null ? "" : v;
	}

	private static JSONObject param(String name, String value) {
		JSONObject o = new JSONObject(true);
		o.put("name", name);
		o.put("value", value);
		return o;
	}

	private List<JSONObject> brandList() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String id : brands.keySet()) {
			list.add(brand(id));
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				return x.getString("brandChar").compareTo(y.getString("brandChar"));
			}
		});
		return list;
	}

	/** The products matching the picker's choices ("" = any), as product() gives them. */
	private List<JSONObject> matching(String brandId, String modelId, String ramId, String operatorId, String colorName) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		// A GET sends an unset choice as the text "null".
		brandId = brandId.equals("null") ? "" : brandId;
		modelId = modelId.equals("null") ? "" : modelId;
		ramId = ramId.equals("null") ? "" : ramId;
		operatorId = operatorId.equals("null") ? "" : operatorId;
		colorName = colorName.equals("null") ? "" : colorName;
		for (String id : products.keySet()) {
			JSONObject p = product(id);
			if ((brandId.isEmpty() || brandId.equals(p.getString("brandId"))) && (modelId.isEmpty() || modelId.equals(p.getString("modelId")))
					&& (ramId.isEmpty() || ramId.equals(p.getString("ramId")))
					&& (operatorId.isEmpty() || operatorId.equals(p.getString("operatorId")))
					&& (colorName.isEmpty() || colorName.equals(p.getString("colorName")))) {
				list.add(p);
			}
		}
		return list;
	}

	/** The average price of a product's offers ("yesterday's average"), or its reference price when nobody offers it. */
	String avgPrice(String productId) {
		List<JSONObject> list = offersOf(productId, new HashSet<String>());
		if (list.isEmpty()) {
			return product(productId).getString("refPrice");
		}
		double sum = 0;
		for (JSONObject f : list) {
			sum += price(f);
		}
		return String.format("%.2f", sum / list.size());
	}

	/** A Shop row (entity/Shop as ShopAdapter reads it: search results, followed shops). */
	JSONObject shopRow(String shopId) {
		JSONObject s = shop(shopId);
		JSONObject o = new JSONObject(true);
		o.put("shopId", shopId);
		o.put("shopName", s.getString("shopName"));
		o.put("salesVolume", s.getString("salesVolume"));
		o.put("shopArea", s.getString("areaName"));
		o.put("shop_log_img_rul", s.getString("logo"));
		o.put("shopLevel", s.getString("sellerLevel"));
		return o;
	}

	/**
	 * The chart pages' data for a product: its model's products (one point each: average price) and the product's own
	 * offers (one point per shop: sales, stock).
	 */
	private JSONObject chartData(String productId) {
		JSONObject data = new JSONObject(true);
		JSONObject p = product(productId);
		JSONArray labels = new JSONArray(), avg = new JSONArray();
		if (p != null) {
			for (JSONObject q : matching("", p.getString("modelId"), "", "", "")) {
				List<JSONObject> list = offersOf(q.getString("productId"), new HashSet<String>());
				double sum = 0;
				for (JSONObject f : list) {
					sum += price(f);
				}
				labels.add(q.getString("ramName") + " " + q.getString("colorName") + " " + q.getString("operatorName"));
				avg.add(list.isEmpty() ? 0 : round(sum / list.size()));
			}
		}
		JSONObject model = new JSONObject(true);
		model.put("labels", labels);
		model.put("avgPrice", avg);
		data.put("model", model);
		JSONArray shopLabels = new JSONArray(), shopSales = new JSONArray(), shopStock = new JSONArray();
		if (p != null) {
			for (JSONObject f : offersOf(productId, new HashSet<String>())) {
				shopLabels.add(f.getString("shopName"));
				shopSales.add(f.getIntValue("saleNum"));
				shopStock.add(f.getIntValue("stock"));
			}
		}
		JSONObject shopsData = new JSONObject(true);
		shopsData.put("labels", shopLabels);
		shopsData.put("sales", shopSales);
		shopsData.put("stock", shopStock);
		data.put("shops", shopsData);
		return data;
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}
}
