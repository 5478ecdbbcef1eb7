/* Backend stand-in (see Backend.java): limited-time and flash sales, their notices and event products. */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Surprises {
	private static final long DAY = 24L * 3600 * 1000;
	private final Backend b;
	/** The server's start: sales' offsets count from it. */
	private final long started = System.currentTimeMillis();
	private final Map<String, JSONObject> sales = new LinkedHashMap<String, JSONObject>();
	/** The live event products (surplusNum and saleNum change with orders). */
	private final Map<String, JSONObject> items = new LinkedHashMap<String, JSONObject>();

	/**
	 * An event product, the live record (not a copy), or null. Kept: id (the app's Event.id = shopProductId =
	 * active_id), saleId, supplyAreaId (the offer id), spePrice (string), actyNum, limitNum (per-user limit), surplusNum
	 * and saleNum (ints, mutable: on an event order decrease surplusNum and increase saleNum). Refreshed on each call:
	 * actyType ("12" flash sale, else limited-time), actyName, productId, productName, shopId (= the supplier id),
	 * shopName, oriPrice, freight, freightOut (rule strings), imgUrl, running (boolean: inside a sale window now),
	 * status ("1" waiting, "2" running, "5" ended or sold out), startSec/endSec (longs: seconds until the first day's
	 * window starts/ends), actyDay.
	 */
	public JSONObject eventProduct(String id) {
		JSONObject e = items.get(id);
		if (e == null) {
			return null;
		}
		JSONObject s = sales.get(e.getString("saleId"));
		JSONObject f = b.catalog.offer(e.getString("supplyAreaId"));
		long now = System.currentTimeMillis();
		long start = start(s), end = end(s);
		int days = s.getIntValue("actyDay");
		boolean running = false;
		for (int d = 0; d < days; d++) {
			running |= now >= start + d * DAY && now < end + d * DAY;
		}
		boolean over = now >= end + (days - 1) * DAY || e.getIntValue("surplusNum") <= 0;
		e.put("actyType", s.getString("actyType"));
		e.put("actyName", s.getString("actyName"));
		e.put("productId", f.getString("productId"));
		e.put("productName", f.getString("productName"));
		e.put("shopId", f.getString("shopId"));
		e.put("shopName", f.getString("shopName"));
		e.put("oriPrice", f.getString("price"));
		e.put("freight", f.getString("freight"));
		e.put("freightOut", f.getString("freightOut"));
		e.put("imgUrl", f.getString("imgUrl"));
		e.put("running", running && !over);
		e.put("status", over ? "5" : running ? "2" : "1");
		e.put("startSec", Math.floorDiv(start - now, 1000L));
		e.put("endSec", Math.floorDiv(end - now, 1000L));
		e.put("actyDay", days);
		return e;
	}

	private long start(JSONObject sale) {
		return started + (long) (sale.getDoubleValue("startOffsetMinutes") * 60000L);
	}

	private long end(JSONObject sale) {
		return started + (long) (sale.getDoubleValue("endOffsetMinutes") * 60000L);
	}

	/**
	 * For tests only (no path does it): moves a sale so that its first day's window starts and ends the given seconds
	 * from now (its offsets in the data file's sales become fractional minutes; put them back to restore it).
	 */
	public void move(String saleId, long startInSeconds, long endInSeconds) {
		JSONObject s = sales.get(saleId);
		long now = System.currentTimeMillis();
		s.put("startOffsetMinutes", (now + startInSeconds * 1000 - started) / 60000.0);
		s.put("endOffsetMinutes", (now + endInSeconds * 1000 - started) / 60000.0);
	}

	private static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/** The Event row (all strings) the sale lists read. */
	private JSONObject event(String id) {
		JSONObject e = eventProduct(id);
		JSONObject s = sales.get(e.getString("saleId"));
		JSONObject o = new JSONObject(true);
		o.put("id", id);
		o.put("shopProductId", id);
		o.put("productId", e.getString("productId"));
		o.put("productName", e.getString("productName"));
		o.put("imgUrl", e.getString("imgUrl"));
		o.put("shopId", e.getString("shopId"));
		o.put("shopname", e.getString("shopName"));
		o.put("status", e.getString("status"));
		o.put("oriPrice", e.getString("oriPrice"));
		o.put("spePrice", e.getString("spePrice"));
		o.put("surplusNum", e.getString("surplusNum"));
		o.put("actyNum", e.getString("actyNum"));
		o.put("limitNum", e.getString("limitNum"));
		o.put("saleNum", e.getString("saleNum"));
		o.put("actyType", e.getString("actyType"));
		o.put("freight", e.getString("freight"));
		o.put("freightOut", e.getString("freightOut"));
		o.put("startSec", e.getString("startSec"));
		o.put("endSec", e.getString("endSec"));
		o.put("actyDay", e.getString("actyDay"));
		o.put("startTime", format("HH:mm:ss", start(s)));
		o.put("endTime", format("HH:mm:ss", end(s)));
		o.put("actStartTime", format("yyyy-MM-dd", start(s)));
		o.put("actEndTime", format("yyyy-MM-dd", start(s) + (e.getIntValue("actyDay") - 1) * DAY));
		return o;
	}

	Surprises(Backend b) {
		this.b = b;
		for (Object x : b.catalogue.getJSONArray("sales")) {
			JSONObject s = (JSONObject) x;
			sales.put(s.getString("id"), s);
			for (Object y : s.getJSONArray("items")) {
				JSONObject i = (JSONObject) y;
				JSONObject e = new JSONObject(true);
				e.put("id", i.getString("id"));
				e.put("saleId", s.getString("id"));
				e.put("supplyAreaId", i.getString("supplyId"));
				e.put("spePrice", i.getString("spePrice"));
				e.put("actyNum", i.getIntValue("actyNum"));
				e.put("limitNum", i.getIntValue("limitNum"));
				e.put("surplusNum", i.getIntValue("actyNum"));
				e.put("saleNum", 0);
				items.put(i.getString("id"), e);
			}
		}

		b.on("surprise/surpriseList.html", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject s : sales.values()) {
				JSONObject o = new JSONObject(true);
				o.put("id", s.getString("id"));
				o.put("actyName", s.getString("actyName"));
				o.put("actyImg", b.catalog.img(s.getString("actyImg")));
				o.put("actyType", s.getString("actyType"));
				rows.add(o);
			}
			for (Object x : b.catalogue.getJSONArray("saleNotices")) {
				JSONObject n = (JSONObject) x;
				JSONObject o = new JSONObject(true);
				o.put("id", n.getString("id"));
				o.put("actyName", n.getString("actyName"));
				o.put("actyImg", b.catalog.img(n.getString("actyImg")));
				o.put("actyType", "00");
				rows.add(o);
			}
			return r.page(rows);
		});
		b.on("surprise/activityTile.html", r -> {
			JSONObject s = sales.get(r.str("id"));
			if (s == null) {
				return Backend.fail(1, "该活动不存在");
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject e : items.values()) {
				if (e.getString("saleId").equals(s.getString("id"))) {
					rows.add(event(e.getString("id")));
				}
			}
			JSONObject data = Catalogue.all(rows).getJSONObject("data");
			data.put("adImg", b.catalog.img(s.getString("adImg")));
			return Backend.ok(data);
		});
		b.on("surprise/noticeInfo.html", r -> {
			for (Object x : b.catalogue.getJSONArray("saleNotices")) {
				JSONObject n = (JSONObject) x;
				if (n.getString("id").equals(r.str("id"))) {
					JSONObject s = sales.get(n.getString("saleId"));
					int days = s.getIntValue("actyDay");
					String when = days > 1
							? format("yyyy-MM-dd", start(s)) + " 至 " + format("yyyy-MM-dd", start(s) + (days - 1) * DAY) + "，每天 "
									+ format("HH:mm", start(s)) + " - " + format("HH:mm", end(s))
							: format("yyyy-MM-dd HH:mm", start(s)) + " - " + format("HH:mm", end(s));
					JSONObject o = new JSONObject(true);
					o.put("title", n.getString("title"));
					o.put("infosource", n.getString("infosource"));
					o.put("time", format("yyyy-MM-dd HH:mm", started));
					o.put("imgUrl", b.catalog.img(n.getString("imgUrl")));
					o.put("content", "<p>活动时间：" + when + "</p>" + n.getString("content"));
					return Backend.ok(o);
				}
			}
			return Backend.fail(1, "营销公告不存在");
		});
		b.on("activity/shopDetail.html", r -> {
			JSONObject e = eventProduct(r.str("shopProductId"));
			if (e == null) {
				return Backend.fail(1, "查看店铺失败");
			}
			JSONObject s = b.catalog.shop(e.getString("shopId"));
			JSONObject o = new JSONObject(true);
			o.put("shopname", s.getString("shopName"));
			o.put("supplyId", s.getString("shopId"));
			o.put("sellerLever", s.getString("sellerLevel"));
			o.put("shopSaleNum", s.getString("salesVolume"));
			o.put("areaName", s.getString("areaName"));
			o.put("shop_logo", s.getString("logo"));
			o.put("describeScore", s.getString("describeScore"));
			o.put("serviceScore", s.getString("serviceScore"));
			o.put("deliveryScore", s.getString("deliveryScore"));
			o.put("describeLevel", s.getString("describeLevel"));
			o.put("serviceLevel", s.getString("serviceLevel"));
			o.put("deliveryLevel", s.getString("deliveryLevel"));
			o.put("supplyAreaid", e.getString("supplyAreaId"));
			return Backend.ok(o);
		});
	}
}
