/* Backend stand-in (see Backend.java): users/*, the session and version check, the account centres, delivery addresses, feedback, the update download. */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/*
 * A user (b.users): userId, username, password (md5, 32 lowercase hex), mobile, shopname (the buyer's store),
 * areaid1..areaid3 (province, city, district ids), address, flag ("1" advanced buyer, else "0"), isSeller (boolean),
 * shopId (the catalogue shop a seller owns; absent for buyers).
 * Sellers are seeded at start, one per catalogue shop: seller1, seller2, ... in shop order, password 123456, mobile
 * 13800000001, 13800000002, ...
 * An address (addresses): addrId, userId, name, phone, provinceId, cityId, districtId, address, isDefault (1/0),
 * deleted (a deleted address leaves the user's list but still answers getAddressByAddId for the requests using it).
 */
public class Accounts {
	private final Backend b;
	/** The password of the seeded sellers. */
	public static final String SELLER_PASSWORD = "123456";
	/**
	 * The newest app version on offer: version (newest; an app below it is offered the update, flag "1"), minVersion
	 * (oldest still allowed; an app below it must update, flagUpdate "1"), updateIntro, downLoadPath (the path of the
	 * download on this server). Tests may change it; by default the app (1.0.2) is up to date.
	 */
	public final JSONObject version = new JSONObject(true);
	/** Every feedback and rating: userId ("" when not logged in), assess, content, time. */
	public final List<JSONObject> feedbacks = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** Every delivery address by addrId, in the order made. */
	public final Map<String, JSONObject> addresses = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
	/** registration: session -> mobile the code was sent to; mobile -> code (the SMS a test reads) */
	private final Map<String, String> registerSessions = new ConcurrentHashMap<String, String>();
	public final Map<String, String> registerCodes = new ConcurrentHashMap<String, String>();
	/** password recovery: session -> userId; session -> code (the SMS a test reads) */
	private final Map<String, String> recoverSessions = new ConcurrentHashMap<String, String>();
	public final Map<String, String> recoverCodes = new ConcurrentHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();

	Accounts(Backend b) {
		this.b = b;
		version.put("version", "1.0.2");
		version.put("minVersion", "1.0.0");
		version.put("updateIntro", "");
		version.put("downLoadPath", "download/app.apk");
		seedSellers();

		// ---------------------------------------------------------------- users
		b.on("users/userLogin.html", r -> {
			JSONObject u = byName(r.str("username").trim());
			if (u == null || !u.getString("password").equals(md5(r.str("password")))) {
				return Backend.fail(1, "用户名或密码错误！");
			}
			JSONObject o = new JSONObject(true);
			o.put("sessionid", b.newSession(u.getString("userId")));
			o.put("flag", u.getString("flag"));
			return Backend.ok(o);
		});
		b.on("users/registerAuthCode.html", r -> {
			String mobile = r.str("mobile").trim();
			String code = code();
			String session = b.newSession("");
			registerSessions.put(session, mobile);
			registerCodes.put(mobile, code);
			System.out.println("[sms] 注册验证码 " + mobile + ": " + code);
			JSONObject o = new JSONObject(true);
			o.put("sessionid", session);
			return Backend.ok(o);
		});
		b.on("users/register.html", r -> {
			String mobile = r.str("mobile").trim();
			String username = r.str("username").trim();
			String sent = r.session == null ? null : registerSessions.get(r.session);
			if (sent == null) {
				return Backend.fail(1, "验证码已过期！");
			}
			if (!sent.equals(mobile)) {
				return Backend.fail(1, "手机号码有变，请重新获取验证码！");
			}
			if (!r.str("authcode").trim().equals(registerCodes.get(mobile))) {
				return Backend.fail(1, "校验码输入错误，请检查！");
			}
			if (username.isEmpty() || r.str("password").isEmpty()) {
				return Backend.fail(1, "注册用户失败！");
			}
			synchronized (b.users) {
				if (byName(username) != null) {
					return Backend.fail(1, "该用户已经存在，请更换用户名！");
				}
				if (byMobile(mobile) != null) {
					return Backend.fail(1, "该手机号已经存在，请更换手机号！");
				}
				JSONObject u = new JSONObject(true);
				u.put("userId", b.newId());
				u.put("username", username);
				u.put("password", r.str("password").toLowerCase());
				u.put("mobile", mobile);
				u.put("shopname", r.str("shopname").trim());
				u.put("areaid1", r.str("areaid1"));
				u.put("areaid2", r.str("areaid2"));
				u.put("areaid3", r.str("areaid3"));
				u.put("address", r.str("address").trim());
				u.put("flag", "0");
				u.put("isSeller", false);
				b.users.put(u.getString("userId"), u);
			}
			registerSessions.remove(r.session);
			registerCodes.remove(mobile);
			return Backend.ok(new JSONObject());
		});
		b.on("users/getMobile.html", r -> {
			JSONObject u = byName(r.str("username").trim());
			if (u == null) {
				return Backend.fail(1, "该用户在系统中并不存在，请检查你的输入！");
			}
			String session = b.newSession("");
			recoverSessions.put(session, u.getString("userId"));
			String m = u.getString("mobile");
			JSONObject o = new JSONObject(true);
			o.put("sessionid", session);
			o.put("mobile", m.length() == 11 ? m.substring(0, 3) + "****" + m.substring(7) : m);
			return Backend.ok(o);
		});
		b.on("users/findPassAuthCode.html", r -> {
			String userId = r.session == null ? null : recoverSessions.get(r.session);
			if (userId == null) {
				return Backend.fail(1, "该用户在系统中并不存在，请检查你的输入！");
			}
			String code = code();
			recoverCodes.put(r.session, code);
			System.out.println("[sms] 找回密码验证码 " + b.users.get(userId).getString("mobile") + ": " + code);
			return Backend.ok(new JSONObject());
		});
		b.on("users/findPassword.html", r -> {
			String userId = r.session == null ? null : recoverSessions.get(r.session);
			String code = r.session == null ? null : recoverCodes.get(r.session);
			if (userId == null || code == null) {
				return Backend.fail(1, "验证码已过期！");
			}
			if (!code.equals(r.str("authcode").trim())) {
				return Backend.fail(1, "校验码输入错误，请检查！");
			}
			if (r.str("password").trim().isEmpty()) {
				return Backend.fail(1, "修改密码失败");
			}
			b.users.get(userId).put("password", md5(r.str("password").trim()));
			recoverSessions.remove(r.session);
			recoverCodes.remove(r.session);
			b.sessions.remove(r.session);
			return Backend.ok(new JSONObject());
		});

		// ---------------------------------------------------------------- session, version, the update download
		b.on("account/getUserIdBySession.html", r -> {
			String userId = r.userId();
			String app = appVersion(r.agent);
			boolean offered = app != null && compare(app, version.getString("version")) < 0;
			boolean required = app != null && compare(app, version.getString("minVersion")) < 0;
			JSONObject o = new JSONObject(true);
			o.put("userId", userId == null ? "" : userId);
			o.put("flagUpdate", required ? "1" : "0");
			o.put("flag", offered || required ? "1" : "0");
			o.put("updateIntro", offered || required ? version.getString("updateIntro") : "");
			o.put("downLoadAddr", offered || required ? b.baseUrl() + version.getString("downLoadPath") : "");
			return Backend.ok(o);
		});
		b.on(version.getString("downLoadPath"), r -> new Backend.Raw("application/vnd.android.package-archive", apk()));

		// ---------------------------------------------------------------- the account centres
		b.onUser("account/buyerCenter.html", r -> {
			JSONObject u = r.user();
			List<JSONObject> orders = b.trade.orders(u.getString("userId"), false);
			JSONObject o = new JSONObject(true);
			o.put("seller", u.getBooleanValue("isSeller"));
			o.put("toPayNum", count(orders, Trade.TO_PAY));
			o.put("toReceNum", count(orders, Trade.TO_RECEIVE));
			o.put("toEvalNum", count(orders, Trade.TO_EVALUATE));
			o.put("doneNum", count(orders, Trade.DONE));
			return Backend.ok(o);
		});
		b.onUser("account/sellerCenter.html", r -> {
			JSONObject u = r.user();
			if (!u.getBooleanValue("isSeller")) {
				return Backend.fail(1, "您没有卖家身份，不能查看卖家中心！");
			}
			List<JSONObject> orders = b.trade.orders(u.getString("userId"), true);
			JSONObject o = new JSONObject(true);
			o.put("toPayNum", count(orders, Trade.TO_PAY));
			o.put("toSGoodsNum", count(orders, Trade.TO_SEND));
			o.put("toReceNum", count(orders, Trade.TO_RECEIVE));
			o.put("toEvalNum", count(orders, Trade.TO_EVALUATE));
			return Backend.ok(o);
		});

		// ---------------------------------------------------------------- delivery addresses
		b.onUser("account/getDeliveryAddress.html", r -> {
			String userId = r.userId();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject a : addressesOf(userId)) {
				rows.add(view(a));
			}
			JSONObject data = new JSONObject(true);
			data.put("count", rows.size());
			data.put("dataList", rows);
			return Backend.ok(data);
		});
		// 没有默认地址时 data 为 null：发布求购、活动下单会转到新增地址
		b.onUser("account/getDefaultAddress.html", r -> {
			String userId = r.userId();
			JSONObject a = defaultAddress(userId);
			return Backend.ok(a == null ? null : view(a));
		});
		// 抢单详情页不带 session：凭地址 ID 查
		b.on("account/getAddressByAddId.html", r -> {
			JSONObject a = addresses.get(r.str("addrId"));
			if (a == null) {
				return Backend.fail(1, "收货地址不存在");
			}
			return Backend.ok(view(a));
		});
		b.onUser("account/addDeliverAddress.html", r -> {
			String userId = r.userId();
			JSONObject a = new JSONObject(true);
			a.put("addrId", b.newId());
			a.put("userId", userId);
			fill(a, r);
			synchronized (addresses) {
				a.put("isDefault", defaultAddress(userId) == null ? 1 : 0);
				addresses.put(a.getString("addrId"), a);
			}
			return Backend.ok(new JSONObject());
		});
		b.on("account/updateDeliverAddress.html", r -> {
			JSONObject a = own(r);
			if (a == null) {
				return Backend.fail(1, "收货地址不存在");
			}
			fill(a, r);
			return Backend.ok(new JSONObject());
		});
		b.on("account/deleteAddress.html", r -> {
			JSONObject a = own(r);
			if (a == null) {
				return Backend.fail(1, "删除失败，请刷新后再试！");
			}
			synchronized (addresses) {
				a.put("deleted", true);
				if (a.getIntValue("isDefault") == 1) {
					a.put("isDefault", 0);
					List<JSONObject> rest = addressesOf(a.getString("userId"));
					if (!rest.isEmpty()) {
						rest.get(0).put("isDefault", 1);
					}
				}
			}
			return Backend.ok(new JSONObject());
		});
		b.on("account/setDefaultAddress.html", r -> {
			JSONObject a = own(r);
			if (a == null) {
				return Backend.fail(1, "收货地址不存在");
			}
			synchronized (addresses) {
				for (JSONObject x : addressesOf(a.getString("userId"))) {
					x.put("isDefault", x == a ? 1 : 0);
				}
			}
			return Backend.ok(new JSONObject());
		});

		// ---------------------------------------------------------------- feedback
		b.on("feedback/feed.html", r -> {
			String userId = r.userId();
			JSONObject f = new JSONObject(true);
			f.put("userId", userId == null ? "" : userId);
			f.put("assess", r.str("assess"));
			f.put("content", r.str("content"));
			f.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			feedbacks.add(f);
			return Backend.ok(new JSONObject());
		});
	}

	// ---------------------------------------------------------------------- for the other groups

	/** The user with this user name, or null. */
	public JSONObject byName(String username) {
		synchronized (b.users) {
			for (JSONObject u : b.users.values()) {
				if (u.getString("username").equals(username)) {
					return u;
				}
			}
		}
		return null;
	}

	/** The user's addresses (not deleted), in the order made. */
	public List<JSONObject> addressesOf(String userId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		synchronized (addresses) {
			for (JSONObject a : addresses.values()) {
				if (a.getString("userId").equals(userId) && !a.getBooleanValue("deleted")) {
					out.add(a);
				}
			}
		}
		return out;
	}

	/** The user's default address (the stored record), or null. */
	public JSONObject defaultAddress(String userId) {
		for (JSONObject a : addressesOf(userId)) {
			if (a.getIntValue("isDefault") == 1) {
				return a;
			}
		}
		return null;
	}

	/**
	 * An address as the app's Address reads it (addrId, name, phone, provinceId/Name, cityId/Name, districtId/Name,
	 * address, isDefault), of the stored record under addrId; null for an unknown id.
	 */
	public JSONObject address(String addrId) {
		JSONObject a = addresses.get(addrId);
		return a == null ? null : view(a);
	}

	/** md5 as the app's StringUtils.getMD5Str makes it: 32 lowercase hex digits of the UTF-8 bytes. */
	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : d) {
				sb.append(String.format("%02x", x & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------------- inside

	private void seedSellers() {
		JSONArray shops = b.catalogue.getJSONArray("shops");
		for (int i = 0; i < shops.size(); i++) {
			JSONObject shop = shops.getJSONObject(i);
			// 店铺所在区县 → 省、市、区
			List<String> chain = new ArrayList<String>();
			for (JSONObject a = area(shop.getString("areaId")); a != null; a = area(a.getString("parentId"))) {
				chain.add(0, a.getString("areaId"));
			}
			JSONObject u = new JSONObject(true);
			u.put("userId", b.newId());
			u.put("username", "seller" + (i + 1));
			u.put("password", md5(SELLER_PASSWORD));
			u.put("mobile", String.format("138%08d", i + 1));
			u.put("shopname", shop.getString("shopName"));
			u.put("areaid1", chain.size() > 0 ? chain.get(0) : "");
			u.put("areaid2", chain.size() > 1 ? chain.get(1) : "");
			u.put("areaid3", chain.size() > 2 ? chain.get(2) : "");
			u.put("address", "");
			u.put("flag", "0");
			u.put("isSeller", true);
			u.put("shopId", shop.getString("shopId"));
			b.users.put(u.getString("userId"), u);
		}
	}

	/** An area of catalogue.json, read directly: the Catalogue group is made after this one. */
	private JSONObject area(String areaId) {
		JSONArray areas = b.catalogue.getJSONArray("areas");
		for (int i = 0; areaId != null && areas != null && i < areas.size(); i++) {
			if (areas.getJSONObject(i).getString("areaId").equals(areaId)) {
				return areas.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject byMobile(String mobile) {
		for (JSONObject u : b.users.values()) {
			if (mobile.equals(u.getString("mobile"))) {
				return u;
			}
		}
		return null;
	}

	private String code() {
		return String.format("%06d", random.nextInt(1000000));
	}

	/** The session user's address named by addrId, or null. */
	private JSONObject own(Backend.Req r) {
		String userId = r.userId();
		JSONObject a = addresses.get(r.str("addrId"));
		return userId == null || a == null || a.getBooleanValue("deleted") || !a.getString("userId").equals(userId) ? null : a;
	}

	/** Takes name, phone, the area ids and the street from the request. */
	private void fill(JSONObject a, Backend.Req r) {
		a.put("name", r.str("name").trim());
		a.put("phone", r.str("phone").trim());
		a.put("provinceId", r.str("provinceId"));
		a.put("cityId", r.str("cityId"));
		a.put("districtId", r.str("districtId"));
		a.put("address", r.str("address").trim());
	}

	private String areaName(String areaId) {
		JSONObject a = areaId == null || areaId.isEmpty() ? null : b.catalog.area(areaId);
		return a == null ? "" : a.getString("areaName");
	}

	private JSONObject view(JSONObject a) {
		JSONObject o = new JSONObject(true);
		o.put("addrId", a.getString("addrId"));
		o.put("name", a.getString("name"));
		o.put("phone", a.getString("phone"));
		o.put("provinceId", a.getString("provinceId"));
		o.put("provinceName", areaName(a.getString("provinceId")));
		o.put("cityId", a.getString("cityId"));
		o.put("cityName", areaName(a.getString("cityId")));
		o.put("districtId", a.getString("districtId"));
		o.put("districtName", areaName(a.getString("districtId")));
		o.put("address", a.getString("address"));
		o.put("isDefault", a.getIntValue("isDefault"));
		return o;
	}

	private static String count(List<JSONObject> orders, String state) {
		int n = 0;
		for (JSONObject o : orders) {
			if (state.equals(o.getString("state"))) {
				n++;
			}
		}
		return String.valueOf(n);
	}

	/** The app's version from its User-Agent ("...  haojihui/1.0.2"), or null. */
	private static String appVersion(String agent) {
		Matcher m = agent == null ? null : Pattern.compile("haojihui/([0-9][0-9.]*)").matcher(agent);
		return m != null && m.find() ? m.group(1) : null;
	}

	/** Compares dotted version numbers part by part (1.0.10 > 1.0.9). */
	static int compare(String x, String y) {
		String[] a = x.split("\\.");
		String[] c = y == null ? new String[0] : y.split("\\.");
		for (int i = 0; i < Math.max(a.length, c.length); i++) {
			int p = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0;
			int q = i < c.length && !c[i].isEmpty() ? Integer.parseInt(c[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	/** The download: a small zip (an apk is one) holding the offered version and its notes. */
	private byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		ZipEntry entry = new ZipEntry("version.txt");
		entry.setTime(0);
		zip.putNextEntry(entry);
		zip.write(("haojihui " + version.getString("version") + "\n" + version.getString("updateIntro") + "\n")
				.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}
}
