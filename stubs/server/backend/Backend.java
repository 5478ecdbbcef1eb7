/*
 * Backend stand-in for the app's server, written for this project: a small HTTP server on the JDK's
 * com.sun.net.httpserver that answers every path the app calls, from real state held in memory
 * (users, sessions, carts, orders, ...) and from the catalogue in catalogue.json beside it.
 * Replies are {"code":0,"data":...} or {"code":N,"msg":"...","params":[...]} as JsonService reads them.
 * Start alone: see README.md.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class Backend {

	/** One path's handler: returns a reply made by ok/fail/page, or a Raw body. */
	public interface Route {
		Object handle(Req r) throws Exception;
	}

	/** A body that is not JSON (a page, a chart's data, a download). */
	public static class Raw {
		final String type;
		final byte[] body;

		public Raw(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	/** One request: the query and the JSON body merged into params, and the caller's session. */
	public class Req {
		public final String path;
		public final JSONObject params = new JSONObject();
		public final String session;
		public final String agent;

		Req(String path, String session, String agent) {
			this.path = path;
			this.session = session;
			this.agent = agent;
		}

		public String str(String key) {
			String v = params.getString(key);
			return v == null ? "" : v;
		}

		public int num(String key, int def) {
			try {
				return Integer.parseInt(str(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The logged-in user's record, or null. */
		public JSONObject user() {
			String id = session == null ? null : sessions.get(session);
			return id == null ? null : users.get(id);
		}

		public String userId() {
			JSONObject u = user();
			return u == null ? null : u.getString("userId");
		}

		/** The 12-row page of a list that the list screens read, by pageIndex and pagesize/pageSize. */
		public Object page(List<?> all) {
			int size = num("pagesize", num("pageSize", 12));
			int index = Math.max(num("pageIndex", 1), 1);
			int from = Math.min((index - 1) * size, all.size());
			int to = Math.min(from + size, all.size());
			JSONObject data = new JSONObject(true);
			data.put("count", to - from);
			data.put("dataList", new ArrayList<Object>(all.subList(from, to)));
			return ok(data);
		}
	}

	public static final String NOT_LOGGED_IN = "您没有登录，请登录后再试！";

	private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
	/** session id -> userId */
	public final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	/** userId -> user record (userId, username, password (md5), mobile, isSeller, ...) */
	public final Map<String, JSONObject> users = Collections.synchronizedMap(new java.util.LinkedHashMap<String, JSONObject>());
	/** The catalogue loaded from catalogue.json. */
	public final JSONObject catalogue;
	public final Accounts accounts;
	public final Catalogue catalog;
	public final Shops shops;
	public final Purchases purchases;
	public final Trade trade;
	public final Surprises surprises;
	public final Notices notices;
	private HttpServer server;
	private int port;
	private int nextId = 1000;

	public Backend() throws IOException {
		catalogue = JSON.parseObject(readResource("catalogue.json"), com.alibaba.fastjson.parser.Feature.OrderedField);
		accounts = new Accounts(this);
		catalog = new Catalogue(this);
		shops = new Shops(this);
		purchases = new Purchases(this);
		trade = new Trade(this);
		surprises = new Surprises(this);
		notices = new Notices(this);
	}

	public static String readResource(String name) throws IOException {
		InputStream in = Backend.class.getResourceAsStream(name);
		if (in == null) {
			return new String(Files.readAllBytes(Paths.get("stubs/server/backend", name)), StandardCharsets.UTF_8);
		}
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	public void on(String path, Route route) {
		routes.put(path, route);
	}

	/** A path for logged-in users: the others are told NOT_LOGGED_IN. */
	public void onUser(String path, Route route) {
		on(path, r -> r.user() == null ? fail(1, NOT_LOGGED_IN) : route.handle(r));
	}

	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	public String newSession(String userId) {
		String s = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		sessions.put(s, userId);
		return s;
	}

	/** The base URL the app's config.properties names, e.g. http://127.0.0.1:8080/ */
	public String baseUrl() {
		return "http://127.0.0.1:" + port + "/";
	}

	public static JSONObject ok(Object data) {
		JSONObject o = new JSONObject(true);
		o.put("code", 0);
		o.put("data", data);
		return o;
	}

	public static JSONObject fail(int code, String msg, Object... params) {
		JSONObject o = new JSONObject(true);
		o.put("code", code);
		o.put("msg", msg);
		o.put("params", JSONArray.parseArray(JSON.toJSONString(params)));
		return o;
	}

	public Backend start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.port = server.getAddress().getPort();
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
		String session = null;
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String c : cookie.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv[0].equals("JSESSIONID") && kv.length == 2 && !kv[1].isEmpty() && !kv[1].equals("null")) {
					session = kv[1];
				}
			}
		}
		Req r = new Req(path, session, ex.getRequestHeaders().getFirst("User-Agent"));
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String p : query.split("&")) {
				if (p.isEmpty()) {
					continue;
				}
				String[] kv = p.split("=", 2);
				r.params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length == 2 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(body);
		String text = body.toString("UTF-8").trim();
		if (text.startsWith("{")) {
			r.params.putAll(JSON.parseObject(text));
		}
		Object reply;
		Route route = routes.get(path);
		try {
			reply = route == null ? null : route.handle(r);
		} catch (Exception e) {
			e.printStackTrace();
			reply = fail(1, "服务器错误：" + e);
		}
		byte[] out;
		String type;
		int status = 200;
		if (reply instanceof Raw) {
			out = ((Raw) reply).body;
			type = ((Raw) reply).type;
		} else if (reply == null) {
			status = 404;
			out = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
			type = "text/plain;charset=utf-8";
		} else {
			out = JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
			type = "application/json;charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** Runs the stand-in alone: java ... backend.Backend [port] (default 8080, as config.properties names). */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		new Backend().start(port);
		System.out.println("backend stand-in listening on http://127.0.0.1:" + port + "/");
	}
}
