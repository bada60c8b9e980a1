// Stand-in for the app's backend (Urls.SERVICE_URL, pointed here by -Dservice.url=http://127.0.0.1:PORT/api):
// a small plain-HTTP server on 127.0.0.1 that keeps its data in memory, loaded from stubs/server/data.json,
// and answers every endpoint the app calls with the envelope {code, error, data}.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Store.*;

import static server.Store.m;

/**
 * Answers the app's HTTP API from sample data kept in memory. handle sends paths under /api/ to
 * api, paths under /images/ to stored image bytes, and other paths to generated HTML pages.
 * routes() registers each endpoint with a method, a path pattern whose {} parts are captured into
 * the array a, an auth level and a lambda. api tries the routes in registration order and answers
 * the first match, which is why fixed paths such as /waiters/genres are registered before
 * /waiters/{}. TOKEN routes need a token found in store.tokens, and OWNER routes also need that
 * token's account id to equal a[0]. A returned value becomes data in a code-0 envelope, a Said
 * adds its message, a thrown Fail becomes an error envelope with its status, and because api is
 * synchronized, each call changes the shared Store alone.
 */
public class StandInServer {
	/** Where data.json and placeholder.png lie, from the project root (also surefire's working dir). */
	static final Path DIR = Paths.get("stubs", "server");
	static final int PAGE_SIZE = 10;
	static final int NONE = 0, TOKEN = 1, OWNER = 2; // route auth: none, any valid token, token of the {cid} in the path
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private final HttpServer http;
	private final Store store;
	private final List<Route> routes = new ArrayList<>();
	/** Test seam: the FL_LAT_LNG header ("lat_lng", the app's position) of the last API call. */
	public volatile String lastLatLng;

	/** Starts a server on 127.0.0.1 with a fresh copy of the sample data; port 0 takes a free port. */
	public static StandInServer start(int port) throws IOException {
		return new StandInServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The value for the service.url property, e.g. http://127.0.0.1:8080/api */
	public String serviceUrl() {
		return store.root + "/api";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in backend running at " + s.serviceUrl() + " (point the app at it with -Dservice.url="
				+ s.serviceUrl() + ")");
	}

	private StandInServer(int port) throws IOException {
		try (Reader in = Files.newBufferedReader(DIR.resolve("data.json"))) {
			store = new Gson().fromJson(in, Store.class);
		}
		store.init();
		store.images.put("placeholder.png", Files.readAllBytes(DIR.resolve("placeholder.png")));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		store.root = "http://127.0.0.1:" + port();
		routes();
		http.createContext("/", this::handle);
		http.start();
	}

	// ---- HTTP plumbing ----

	interface Api {
		Object call(Req r, String[] a);
	}

	static class Route {
		String method;
		Pattern path;
		int auth;
		Api api;
	}

	/** A failed call: HTTP status (200 unless 401) and the envelope's code and error. */
	static class Fail extends RuntimeException {
		final int status, code;

		Fail(int status, int code, String error) {
			super(error);
			this.status = status;
			this.code = code;
		}
	}

	/** A successful answer whose envelope carries a message in `error`. */
	static class Said {
		final Object data;
		final String message;

		Said(Object data, String message) {
			this.data = data;
			this.message = message;
		}
	}

	static class Part {
		String name, filename;
		byte[] bytes;
	}

	static class Req {
		final Map<String, List<String>> query = new LinkedHashMap<>(), form = new LinkedHashMap<>();
		final List<Part> files = new ArrayList<>();
		String auth;

		String p(String name) {
			List<String> v = query.containsKey(name) ? query.get(name) : form.get(name);
			return v == null ? null : v.get(0);
		}

		String p(String name, String def) {
			String v = p(name);
			return v == null ? def : v.trim();
		}

		String token() {
			return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : p("token");
		}
	}

	static Fail fail(int code, String error) {
		return new Fail(200, code, error);
	}

	private void on(String method, String path, int auth, Api api) {
		Route r = new Route();
		r.method = method;
		r.path = Pattern.compile(path.replace("{}", "([^/]+)"));
		r.auth = auth;
		r.api = api;
		routes.add(r);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/api/")) {
				lastLatLng = ex.getRequestHeaders().getFirst("FL_LAT_LNG");
				api(ex, read(ex), path.substring(4));
			} else if (path.startsWith("/images/") && store.images.containsKey(path.substring(8))) {
				send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", store.images.get(path.substring(8)));
			} else {
				String html = page(path);
				if (html == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			json(ex, 500, m("code", 500, "error", "服务器错误: " + e, "data", null));
		} finally {
			ex.close();
		}
	}

	private synchronized void api(HttpExchange ex, Req r, String path) throws IOException {
		for (Route rt : routes) {
			Matcher mt = rt.path.matcher(path);
			if (!rt.method.equals(ex.getRequestMethod()) || !mt.matches()) continue;
			String[] a = new String[mt.groupCount()];
			for (int i = 0; i < a.length; i++) a[i] = mt.group(i + 1);
			try {
				if (rt.auth != NONE) {
					String mid = store.tokens.get(r.token());
					if (mid == null || rt.auth == OWNER && !mid.equals(a[0])) throw new Fail(401, 401, "登录已失效，请重新登录");
				}
				Object data = rt.api.call(r, a);
				String message = data instanceof Said ? ((Said) data).message : "";
				json(ex, 200, m("code", 0, "error", message, "data", data instanceof Said ? ((Said) data).data : data));
			} catch (Fail f) {
				json(ex, f.status, m("code", f.code, "error", f.getMessage(), "data", null));
			}
			return;
		}
		json(ex, 404, m("code", 404, "error", "没有这个接口", "data", null));
	}

	private static void json(HttpExchange ex, int status, Object body) throws IOException {
		send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
	}

	/** Query, url-encoded form or multipart body, and the Authorization header. */
	private static Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.auth = ex.getRequestHeaders().getFirst("Authorization");
		decode(ex.getRequestURI().getRawQuery(), r.query);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (type != null && type.startsWith("multipart/form-data") && b.find()) multipart(body, b.group(1), r);
		else decode(new String(body, StandardCharsets.UTF_8), r.form);
		return r;
	}

	private static void decode(String s, Map<String, List<String>> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
		}
	}

	private static void multipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length + 2; // past the delimiter and its CRLF
			int next = indexOf(body, delim, start);
			if (next < 0 || body[at + delim.length] == '-') break;
			int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, split - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, split + 4, next - 2);
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (name.find()) {
				if (file.find()) {
					Part p = new Part();
					p.name = name.group(1);
					p.filename = file.group(1);
					p.bytes = content;
					r.files.add(p);
				} else {
					r.form.computeIfAbsent(name.group(1), x -> new ArrayList<>())
							.add(new String(content, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---- helpers ----

	static double num(Object s) {
		try {
			return Double.parseDouble(String.valueOf(s));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** True when a filter value means "all" (absent, empty, "0" or "-1"). */
	static boolean all(String v) {
		return v == null || v.isEmpty() || "0".equals(v) || "-1".equals(v);
	}

	static Map<String, Object> page(List<?> list, Req r) {
		int page = Math.max(1, (int) num(r.p("page", "1")));
		int from = Math.min(list.size(), (page - 1) * PAGE_SIZE);
		return m("list", new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE))), "page", page);
	}

	static String need(Req r, String name, String error) {
		String v = r.p(name, "");
		if (v.isEmpty()) throw fail(1, error);
		return v;
	}

	static String mobile(Req r) {
		String mobile = r.p("mobile", "");
		if (!mobile.matches("1\\d{10}")) throw fail(1, "请输入正确的手机号");
		return mobile;
	}

	static String password(Req r) {
		String pw = r.p("password", "");
		if (pw.length() < 6 || pw.length() > 18) throw fail(1, "密码长度必须是 6-18 位");
		return pw;
	}

	/** An SMS code is good once, until its lifetime ends. */
	private boolean codeOk(String mobile, String code) {
		String[] issued = store.smsCodes.get(mobile);
		boolean ok = issued != null && issued[0].equals(code) && Store.now() <= Long.parseLong(issued[1]);
		if (ok) store.smsCodes.remove(mobile);
		return ok;
	}

	private Waiter waiter(String mid) {
		Waiter w = store.waiter(mid);
		if (w == null) throw fail(2, "技师不存在");
		return w;
	}

	private Order order(String cid, String oid) {
		Order o = store.order(cid, oid);
		if (o == null) throw fail(2, "订单不存在");
		return o;
	}

	private Merchant merchant(String id) {
		Merchant mc = store.merchant(id);
		if (mc == null) throw fail(2, "商家不存在");
		return mc;
	}

	/** An accepted, still unpaid order: the state in which it can be paid. */
	private Order payable(String cid, String oid) {
		Order o = order(cid, oid);
		if (!"accepted".equals(o.booked_state)) throw fail(3, "订单尚未被技师接受，暂不能支付");
		if (!"none".equals(o.payment_account_type)) throw fail(3, "订单已支付");
		return o;
	}

	/** Amounts are integer cents. */
	static long cents(Req r) {
		String total = r.p("total_amount", "");
		if (!total.matches("\\d{1,9}") || Long.parseLong(total) <= 0) throw fail(1, "请输入正确的金额");
		return Long.parseLong(total);
	}

	private boolean usable(Voucher v, String cid, long total, String oid) {
		return cid.equals(v.owner) && v.expire_time > Store.now() && Long.parseLong(v.min_amount) <= total
				&& (v.locked_order == null || v.locked_order.equals(oid));
	}

	private String saveImage(Part p) {
		if (p.bytes.length == 0) throw fail(1, "图片是空的");
		String name = "u" + store.images.size() + (p.filename.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
		store.images.put(name, p.bytes);
		return name;
	}

	private void report(String target, Req r) {
		String reporter = need(r, "reporter_id", "缺少举报人"), reason = need(r, "reason", "请填写举报理由");
		for (Store.Report old : store.reports)
			if (old.target.equals(target) && old.reporter_id.equals(reporter)) throw fail(3, "您已经举报过了，我们会尽快处理");
		Store.Report rep = new Store.Report();
		rep.target = target;
		rep.reporter_id = reporter;
		rep.reason = reason;
		rep.time = Store.now();
		store.reports.add(rep);
	}

	private static void sortWaiters(List<Map<String, Object>> list, Req r) {
		double lat = num(r.p("lat")), lng = num(r.p("lng"));
		Comparator<Map<String, Object>> by;
		switch (r.p("orderby", "last_active_time")) {
			case "distance":
				if (lat == 0 && lng == 0) return;
				by = Comparator.comparingDouble(js -> Store.distance(lat, lng, num(js.get("lat")), num(js.get("lng"))));
				break;
			case "book_times":
				by = Comparator.comparingDouble(js -> -num(js.get("book_times")));
				break;
			case "fav_rate":
				by = Comparator.<Map<String, Object>>comparingDouble(js -> -num(js.get("fav_rate")))
						.thenComparingDouble(js -> -num(js.get("comment_times")));
				break;
			default:
				by = Comparator.comparingDouble(js -> -num(js.get("last_active_time")));
		}
		list.sort(by);
	}

	// ---- the endpoints (paths under /api) ----

	private void routes() {
		// account
		on("POST", "/sms/verify_codes", NONE, (r, a) -> {
			String mobile = mobile(r), type = r.p("sms_type", "");
			if (!"customer".equals(r.p("passport_type"))) throw fail(1, "passport_type 无效");
			boolean known = store.customerByMobile(mobile) != null;
			if ("register".equals(type) && known) throw fail(3, "该手机号已注册");
			if ("reset_password".equals(type) && !known) throw fail(2, "该手机号尚未注册");
			if (!type.matches("register|reset_password")) throw fail(1, "sms_type 无效");
			String code = String.format("%06d", store.random.nextInt(1000000));
			int life = store.settings.sms_lifetime;
			store.smsCodes.put(mobile, new String[]{code, "" + (Store.now() + life)});
			return m("verify_code", code, "lifetime", "" + life);
		});
		on("POST", "/customers", NONE, (r, a) -> {
			String mobile = mobile(r), pw = password(r);
			if (store.customerByMobile(mobile) != null) throw fail(3, "该手机号已注册");
			if (!codeOk(mobile, r.p("verify_code", ""))) throw fail(1, "验证码错误或已过期");
			Customer c = new Customer();
			c.mid = Store.nextId(store.customers.stream().map(x -> x.mid), 1001);
			c.mobile = mobile;
			c.password = pw;
			c.invite_code = r.p("invite_code", "");
			c.chat_password = Long.toHexString(store.random.nextLong());
			store.customers.add(c);
			return null;
		});
		on("POST", "/customers/password", NONE, (r, a) -> {
			Customer c = store.customerByMobile(mobile(r));
			String pw = password(r);
			if (c == null) throw fail(2, "该手机号尚未注册");
			if (!codeOk(c.mobile, r.p("verify_code", ""))) throw fail(1, "验证码错误或已过期");
			c.password = pw; // the password only: a logged-in customer's session goes on
			return null;
		});
		on("POST", "/customers/token/mobile", NONE, (r, a) -> {
			Customer c = store.customerByMobile(r.p("mobile", ""));
			String pw = r.p("password");
			if (c == null) throw fail(2, "该手机号尚未注册");
			if (pw != null ? !pw.equals(c.password) : !codeOk(c.mobile, r.p("verify_code", "")))
				throw fail(1, pw != null ? "手机号或密码错误" : "验证码错误或已过期");
			store.tokens.values().removeIf(c.mid::equals); // one session per account
			String token = UUID.randomUUID().toString().replace("-", "");
			store.tokens.put(token, c.mid);
			return m("token", token, "mid", c.mid,
					"chat", m("username", "c" + c.mid, "password", c.chat_password, "appkey", store.settings.chat_appkey));
		});
		on("DELETE", "/customers/{}/token", OWNER, (r, a) -> {
			store.tokens.remove(r.token());
			return null;
		});
		on("GET", "/customers/promos", NONE, (r, a) -> {
			List<Object> list = new ArrayList<>();
			for (Waiter w : store.waiters)
				if (w.promo && r.p("city_id", "1").equals("" + store.merchant(w.merchant_id).city_id))
					list.add(m("mid", w.mid, "nickname", w.nickname, "avatar_url", store.url("placeholder.png"),
							"book_times", store.figures(w).get("book_times"), "genre", w.genre_id));
			return m("list", list);
		});
		on("GET", "/customers/{}", TOKEN, (r, a) -> {
			Customer c = store.customer(a[0]);
			if (c == null) throw fail(2, "用户不存在");
			return store.user(c);
		});
		on("POST", "/customers/{}", OWNER, (r, a) -> {
			Customer c = store.customer(a[0]);
			String nick = r.p("nickname"), gender = r.p("gender"), year = r.p("year");
			if (nick == null && gender == null && year == null) throw fail(1, "没有要修改的资料");
			if (nick != null && (nick.trim().isEmpty() || nick.trim().length() > 16)) throw fail(1, "昵称须为1-16个字");
			if (gender != null && !gender.matches("male|female")) throw fail(1, "性别无效");
			if (year != null && !(year.matches("\\d{4}") && Integer.parseInt(year) >= 1900
					&& Integer.parseInt(year) <= Year.now().getValue())) throw fail(1, "出生年份无效");
			if (nick != null) c.nickname = nick.trim();
			if (gender != null) c.gender = gender;
			if (year != null) c.year = year;
			if (!c.nickname.isEmpty()) c.passport_state = "normal";
			return store.user(c);
		});
		on("POST", "/customers/{}/avatar", OWNER, (r, a) -> {
			Part p = r.files.stream().filter(f -> f.name.equals("avatar")).findFirst().orElseThrow(() -> fail(1, "请选择头像"));
			store.customer(a[0]).avatar = saveImage(p);
			return null;
		});
		on("POST", "/customers/{}/geo", OWNER, (r, a) -> {
			Customer c = store.customer(a[0]);
			c.lat = String.valueOf(num(r.p("lat")));
			c.lng = String.valueOf(num(r.p("lng")));
			return m("check_time_interval", store.settings.check_time_interval,
					"max_ignorable_distance", store.settings.max_ignorable_distance);
		});
		on("POST", "/customers/{}/heartbeat", OWNER, (r, a) -> {
			store.customer(a[0]).last_heartbeat = Store.now();
			return m("time_interval", store.settings.heartbeat_interval);
		});

		// waiters
		on("GET", "/waiters", NONE, (r, a) -> {
			String city = r.p("city_id"), genre = r.p("genre_id"), merchant = r.p("merchant_id"), gender = r.p("gender");
			String kw = r.p("keyword", ""), code = r.p("code"), couponId = r.p("coupon_id");
			Store.Coupon cp = all(couponId) ? null : store.coupon(couponId);
			if (!all(couponId) && cp == null) throw fail(2, "优惠券不存在");
			boolean recommended = "1".equals(r.p("is_recommended"));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Waiter w : store.waiters) {
				Merchant mc = store.merchant(w.merchant_id);
				boolean hit = (city == null || city.equals("" + mc.city_id)) && (all(genre) || genre.equals(w.genre_id))
						&& (all(merchant) || merchant.equals(w.merchant_id)) && (!recommended || w.recommended)
						&& (cp == null || cp.merchant_id.equals(w.merchant_id) && cp.genre_id.equals(w.genre_id))
						&& (gender == null || gender.isEmpty() || gender.equals(w.gender)) && (code == null || code.equals(w.code))
						&& (kw.startsWith("address:") ? mc.address.contains(kw.substring(8).trim())
						: kw.isEmpty() || w.nickname.contains(kw) || mc.merchant_name.contains(kw) || mc.address.contains(kw)
								|| w.code.equals(kw));
				if (hit) list.add(store.js(w));
			}
			sortWaiters(list, r);
			return page(list, r);
		});
		on("GET", "/waiters/genres", NONE, (r, a) -> {
			List<Object> list = new ArrayList<>();
			for (Store.Genre g : store.genres) list.add(m("id", g.id, "name", g.name));
			return m("list", list);
		});
		on("GET", "/waiters/{}", NONE, (r, a) -> {
			Waiter w = waiter(a[0]);
			return store.jsInfo(w, GSON.toJson(store.prices(w)));
		});
		on("GET", "/waiters/{}/orders/count", NONE, (r, a) -> store.figures(waiter(a[0])));
		on("GET", "/waiters/{}/orders/comments", NONE, (r, a) -> {
			waiter(a[0]);
			List<Object> list = new ArrayList<>();
			store.comments.stream().filter(c -> c.waiter_id.equals(a[0]))
					.sorted(Comparator.comparingLong((Store.Comment c) -> -c.comment_time))
					.forEach(c -> list.add(store.comment(c)));
			return page(list, r);
		});
		on("POST", "/waiters/{}/report", NONE, (r, a) -> {
			waiter(a[0]);
			report("waiter:" + a[0], r);
			return null;
		});
		on("POST", "/waiters/{}/orders/{}/comments/{}/report", NONE, (r, a) -> {
			if (store.comments.stream().noneMatch(c -> c.comment_id.equals(a[2]) && c.waiter_id.equals(a[0])
					&& a[1].equals(c.order_id))) throw fail(2, "评论不存在");
			report("comment:" + a[2], r);
			return null;
		});

		// follows
		on("GET", "/customers/{}/followings/count", OWNER, (r, a) -> m("count", "" + store.customer(a[0]).follows.size()));
		on("GET", "/customers/{}/followings/{}", OWNER,
				(r, a) -> m("has_following", store.customer(a[0]).follows.contains(waiter(a[1]).mid) ? "1" : "0"));
		on("DELETE", "/customers/{}/followings/{}", OWNER, (r, a) -> {
			if (!store.customer(a[0]).follows.remove(a[1])) throw fail(2, "尚未关注该技师");
			return null;
		});
		on("POST", "/customers/{}/followings", OWNER, (r, a) -> {
			Waiter w = waiter(r.p("waiter_id", r.p("jid", "")));
			List<String> follows = store.customer(a[0]).follows;
			if (follows.contains(w.mid)) throw fail(3, "已经关注过了");
			follows.add(0, w.mid);
			return null;
		});
		on("GET", "/customers/{}/followings", OWNER, (r, a) -> {
			List<Object> list = new ArrayList<>();
			for (String mid : store.customer(a[0]).follows) list.add(store.js(store.waiter(mid)));
			return page(list, r);
		});

		// orders
		on("POST", "/customers/{}/orders", OWNER, (r, a) -> {
			Customer c = store.customer(a[0]);
			Waiter w = waiter(r.p("waiter_id", ""));
			String booked = r.p("booked_time", ""), couponId = r.p("coupon_id", "");
			if (!booked.matches("\\d{9,11}")) throw fail(1, "请选择预约时间");
			Order o = new Order();
			if (!couponId.isEmpty()) {
				Store.Coupon cp = store.coupon(couponId);
				if (cp == null) throw fail(2, "优惠券不存在");
				if (!cp.merchant_id.equals(w.merchant_id)) throw fail(1, "该技师所在商家不能使用此优惠券");
				o.coupon_id = cp.coupon_id;
				o.service_name = cp.coupon_name;
				o.service_price = cp.current_price;
				o.service_duration = cp.time;
			} else {
				String price = r.p("service_price", "0"), duration = r.p("service_duration", "0");
				if (!price.matches("\\d+(\\.\\d+)?") || !duration.matches("\\d+")) throw fail(1, "服务项目无效");
				o.service_name = r.p("service_name", "");
				o.service_price = new BigDecimal(price).stripTrailingZeros().toPlainString();
				o.service_duration = duration;
			}
			o.order_id = Store.nextId(store.orders.stream().map(x -> x.order_id), 5001);
			o.customer = c.mid;
			o.waiter_id = w.mid;
			o.booked_time = Long.parseLong(booked);
			o.submitted_time = Store.now();
			o.contact_name = r.p("contact_name", c.nickname);
			o.contact_mobile = r.p("contact_mobile", c.mobile);
			store.orders.add(o);
			return m("order_id", o.order_id);
		});
		on("GET", "/customers/{}/orders", OWNER, (r, a) -> {
			List<Object> list = new ArrayList<>();
			store.orders.stream().filter(o -> o.customer.equals(a[0]))
					.sorted(Comparator.comparingLong((Order o) -> -o.submitted_time).thenComparing(o -> -num(o.order_id)))
					.forEach(o -> list.add(store.orderInfo(o)));
			return page(list, r);
		});
		on("GET", "/customers/{}/orders/{}", OWNER, (r, a) -> store.orderDetail(order(a[0], a[1])));
		on("POST", "/customers/{}/orders/{}/booked_state", OWNER, (r, a) -> {
			Order o = order(a[0], a[1]);
			if (!"cancel".equals(r.p("booked_state"))) throw fail(1, "booked_state 无效");
			boolean open = "unhandled".equals(o.booked_state) || "accepted".equals(o.booked_state)
					&& "none".equals(o.confirmed_state) && "none".equals(o.payment_account_type);
			if (!open) throw fail(3, "订单当前状态不能取消");
			o.booked_state = "cancel";
			return null;
		});
		on("DELETE", "/customers/{}/orders/{}", OWNER, (r, a) -> {
			Order o = order(a[0], a[1]);
			if ("unhandled".equals(o.booked_state) || "accepted".equals(o.booked_state) && "none".equals(o.confirmed_state))
				throw fail(3, "进行中的订单不能删除");
			store.orders.remove(o);
			return null;
		});

		// comments on an order
		on("POST", "/customers/{}/orders/{}/comments", OWNER, (r, a) -> {
			Order o = order(a[0], a[1]);
			if (!"accepted".equals(o.booked_state)) throw fail(3, "订单尚未完成，不能评价");
			if ("1".equals(o.has_comment)) throw fail(3, "该订单已评价");
			Store.Comment c = new Store.Comment();
			int[] stars = new int[3];
			String[] names = {"star_service", "star_attitude", "star_environment"};
			for (int i = 0; i < 3; i++) {
				stars[i] = (int) num(r.p(names[i]));
				if (stars[i] < 1 || stars[i] > 5) throw fail(1, "评分须为1-5星");
			}
			c.comment_id = Store.nextId(store.comments.stream().map(x -> x.comment_id), 1);
			c.waiter_id = o.waiter_id;
			c.order_id = o.order_id;
			c.commentator_id = a[0];
			c.star_service = stars[0];
			c.star_attitude = stars[1];
			c.star_environment = stars[2];
			c.is_real_avatar = "0".equals(r.p("is_real_avatar")) ? "0" : "1";
			c.comment_content = r.p("comment", "");
			c.comment_time = Store.now();
			store.comments.add(c);
			o.has_comment = "1";
			return null;
		});
		on("GET", "/customers/{}/orders/{}/comments", OWNER, (r, a) -> {
			order(a[0], a[1]);
			Store.Comment c = store.commentOfOrder(a[1]);
			if (c == null) throw fail(2, "该订单暂无评价");
			return store.comment(c);
		});
		on("POST", "/customers/{}/orders/{}/comments/{}/album", OWNER, (r, a) -> {
			order(a[0], a[1]);
			Store.Comment c = store.commentOfOrder(a[1]);
			if (c == null || !c.comment_id.equals(a[2])) throw fail(2, "评论不存在");
			List<String> index = r.form.getOrDefault("index", new ArrayList<>());
			int k = 0;
			for (Part p : r.files) {
				if (!p.name.equals("image")) continue;
				int slot = k < index.size() ? (int) num(index.get(k)) : c.album.size();
				k++;
				if (slot < 0 || slot > 3) throw fail(1, "最多上传4张图片");
				c.album.put(slot, saveImage(p));
			}
			if (k == 0) throw fail(1, "请选择图片");
			return null;
		});

		// payment and vouchers
		on("POST", "/customers/{}/orders/{}/payment/cash", OWNER, (r, a) -> {
			payable(a[0], a[1]).payment_account_type = "cash";
			return null;
		});
		on("GET", "/customers/{}/orders/{}/payment/alipay/payment_request_string", OWNER, (r, a) -> {
			Order o = payable(a[0], a[1]);
			long total = cents(r), pay = total;
			String vid = r.p("voucher_id", "");
			if (!vid.isEmpty()) {
				Voucher v = store.vouchers.stream().filter(x -> x.voucher_id.equals(vid) && usable(x, a[0], total, o.order_id))
						.findFirst().orElseThrow(() -> fail(2, "优惠券不可用"));
				v.locked_order = o.order_id; // held for this payment until unlocked
				pay = Math.max(1, total - Long.parseLong(v.face_value));
			}
			// The request string has a fixed partner value and no signature field. This endpoint
			// only locks the voucher and never marks the order paid: only the cash route changes
			// payment_account_type.
			return m("request_string", "partner=\"standin\"&out_trade_no=\"" + o.order_id + "_" + Store.now()
					+ "\"&subject=\"" + o.service_name + "\"&total_fee=\"" + String.format("%.2f", pay / 100.0)
					+ "\"&voucher_id=\"" + vid + "\"&app_id=\"" + r.p("app_id", "") + "\"");
		});
		on("GET", "/customers/{}/orders/{}/recommended_voucher", OWNER, (r, a) -> {
			Order o = order(a[0], a[1]);
			long total = cents(r);
			Voucher best = null;
			for (Voucher v : store.vouchers)
				if (usable(v, a[0], total, o.order_id) && (best == null || num(v.face_value) > num(best.face_value))) best = v;
			return best == null ? null : m("voucher_id", best.voucher_id, "face_value", best.face_value);
		});
		on("GET", "/customers/{}/vouchers", OWNER, (r, a) -> {
			String oid = r.p("order_id", "");
			List<Object> list = new ArrayList<>();
			store.vouchers.stream().filter(v -> a[0].equals(v.owner) && (v.locked_order == null || v.locked_order.equals(oid)))
					.sorted(Comparator.comparingLong(v -> v.expire_time)).forEach(v -> list.add(store.voucher(v)));
			return m("list", list);
		});
		on("POST", "/customers/{}/vouchers", OWNER, (r, a) -> {
			String code = need(r, "exchange_code", "请输入兑换码");
			Voucher v = store.vouchers.stream().filter(x -> code.equalsIgnoreCase(x.exchange_code)).findFirst()
					.orElseThrow(() -> fail(2, "兑换码无效"));
			if (v.owner != null) throw fail(3, "该兑换码已被使用");
			v.owner = a[0];
			return new Said(null, "兑换成功，获得" + new BigDecimal(v.face_value).movePointLeft(2).stripTrailingZeros()
					.toPlainString() + "元优惠券");
		});
		on("POST", "/customers/{}/vouchers/{}", OWNER, (r, a) -> {
			Voucher v = store.vouchers.stream().filter(x -> x.voucher_id.equals(a[1]) && a[0].equals(x.owner)).findFirst()
					.orElseThrow(() -> fail(2, "优惠券不存在"));
			if (!"unlocked".equals(r.p("locked_state"))) throw fail(1, "locked_state 无效");
			v.locked_order = null;
			return null;
		});

		// area, merchants, coupons
		on("GET", "/area/cities", NONE, (r, a) -> {
			List<Object> list = new ArrayList<>();
			for (City c : store.cities) list.add(m("city_id", c.city_id, "city_name", c.city_name));
			return m("list", list);
		});
		on("GET", "/area/districts", NONE, (r, a) -> {
			City city = store.cities.stream().filter(c -> r.p("city_id", "").equals("" + c.city_id)).findFirst()
					.orElseThrow(() -> fail(2, "城市不存在"));
			return m("list", city.districts);
		});
		on("GET", "/merchants/coupons/{}", NONE, (r, a) -> {
			Store.Coupon c = store.coupon(a[0]);
			if (c == null) throw fail(2, "优惠券不存在");
			return m("coupon_id", c.coupon_id, "coupon_name", c.coupon_name, "genre_id", c.genre_id,
					"merchant_id", c.merchant_id, "original_price", c.original_price, "current_price", c.current_price,
					"content_url", store.root + "/pages/coupons/" + c.coupon_id + ".html");
		});
		on("GET", "/merchants/coupons", NONE, (r, a) -> {
			String merchant = r.p("merchant_id"), city = r.p("city_id"), district = r.p("district_id"), genre = r.p("genre_id");
			double lat = num(r.p("lat")), lng = num(r.p("lng"));
			List<Merchant> hits = new ArrayList<>();
			for (Merchant mc : store.merchants)
				if ((merchant == null || merchant.equals(mc.merchant_id)) && (city == null || city.equals("" + mc.city_id))
						&& (all(district) || district.equals(mc.district_id))) hits.add(mc);
			if (lat != 0 || lng != 0)
				hits.sort(Comparator.comparingDouble(mc -> Store.distance(lat, lng, num(mc.lat), num(mc.lng))));
			List<Object> list = new ArrayList<>();
			for (Merchant mc : hits) {
				List<Object> coupons = new ArrayList<>();
				for (Store.Coupon c : store.coupons)
					if (c.merchant_id.equals(mc.merchant_id) && (all(genre) || genre.equals(c.genre_id))) coupons.add(store.coupon(c));
				if (!coupons.isEmpty())
					list.add(m("merchant_id", mc.merchant_id, "merchant_name", mc.merchant_name,
							"merchant_lat", mc.lat, "merchant_lng", mc.lng, "coupons", coupons));
			}
			return page(list, r);
		});
		on("GET", "/merchants/nearby", NONE, (r, a) -> {
			String genre = r.p("genre_id");
			double lat = num(r.p("lat")), lng = num(r.p("lng"));
			List<Merchant> hits = new ArrayList<>(store.merchants);
			if (lat != 0 || lng != 0) {
				hits.removeIf(mc -> Store.distance(lat, lng, num(mc.lat), num(mc.lng)) > 50000);
				hits.sort(Comparator.comparingDouble(mc -> Store.distance(lat, lng, num(mc.lat), num(mc.lng))));
			}
			List<Object> list = new ArrayList<>();
			for (Merchant mc : hits) {
				long n = store.waiters.stream().filter(w -> w.merchant_id.equals(mc.merchant_id)
						&& (all(genre) || genre.equals(w.genre_id))).count();
				if (n > 0 || all(genre))
					list.add(m("merchant_id", mc.merchant_id, "merchant_name", mc.merchant_name, "waiter_count", "" + n,
							"merchant_lat", mc.lat, "merchant_lng", mc.lng));
			}
			return m("list", list);
		});
		on("GET", "/merchants/{}", NONE, (r, a) -> {
			Merchant mc = merchant(a[0]);
			TreeSet<String> genres = new TreeSet<>();
			for (Waiter w : store.waiters) if (w.merchant_id.equals(mc.merchant_id)) genres.add(w.genre_id);
			for (Store.Coupon c : store.coupons) if (c.merchant_id.equals(mc.merchant_id)) genres.add(c.genre_id);
			List<Object> list = new ArrayList<>();
			for (String g : genres) list.add(m("genre_id", g));
			return m("merchant_id", mc.merchant_id, "merchant_name", mc.merchant_name, "introduce", mc.introduce,
					"phone", mc.phone, "address", mc.address, "lat", mc.lat, "lng", mc.lng, "album", store.album(mc.photos),
					"genres", list);
		});

		// home and search
		on("GET", "/banners/customer", NONE, (r, a) -> {
			List<Object> list = new ArrayList<>();
			for (Store.Banner b : store.banners)
				if (r.p("city_id", "1").equals("" + b.city_id))
					list.add(m("image_url", store.url("placeholder.png"), "link_url",
							store.root + "/pages/banners/" + b.banner_id + ".html", "title", b.title, "banner_id", b.banner_id));
			return m("list", list);
		});
		on("GET", "/autocomplete/customer", NONE, (r, a) -> {
			String kw = r.p("keyword", ""), city = r.p("city_id");
			List<String> list = new ArrayList<>();
			for (Waiter w : store.waiters)
				if (!kw.isEmpty() && w.nickname.contains(kw) && !list.contains(w.nickname) && list.size() < PAGE_SIZE
						&& (city == null || city.equals("" + store.merchant(w.merchant_id).city_id))) list.add(w.nickname);
			return m("list", list);
		});

		// chat
		on("GET", "/chat/userinfo", TOKEN, (r, a) -> {
			List<Object> list = new ArrayList<>();
			for (String name : r.p("users", "").split(",")) {
				Waiter w = name.startsWith("w") ? store.waiter(name.substring(1)) : null;
				Customer c = name.startsWith("c") ? store.customer(name.substring(1)) : null;
				if (w != null)
					list.add(m("chat_username", name, "mid", w.mid, "nickname", w.nickname, "gender", w.gender,
							"year", w.year, "genre_id", w.genre_id, "avatar", store.avatar("placeholder.png")));
				if (c != null)
					list.add(m("chat_username", name, "mid", c.mid, "nickname", c.nickname, "gender", c.gender,
							"year", c.year, "genre_id", "", "avatar", store.avatar(c.avatar)));
			}
			return m("list", list);
		});
		on("GET", "/chat/consult_account", TOKEN, (r, a) -> {
			City city = store.cities.stream().filter(c -> r.p("city_id", "1").equals("" + c.city_id)).findFirst()
					.orElse(store.cities.get(0));
			return m("chat_username", city.consult_chat);
		});
	}

	// ---- web pages the app opens in a WebView (links use the paths the app's link resolver knows) ----

	private String page(String path) {
		Matcher mt = Pattern.compile("/pages/(waiters|coupons|banners)/(\\w+)\\.html").matcher(path);
		String id = mt.matches() ? mt.group(2) : "", kind = mt.matches() ? mt.group(1) : path;
		switch (kind) {
			case "/app_agreement.html":
				return html("用户协议", store.settings.agreement, "");
			case "/app_union.html":
				return html("应用联盟", store.settings.app_union, "");
			case "waiters": {
				Waiter w = store.waiter(id);
				return w == null ? null : html(w.nickname + "的主页", w.introduce + " · "
						+ store.merchant(w.merchant_id).merchant_name, link("/waiters/" + w.mid, "约Ta"));
			}
			case "coupons": {
				Store.Coupon c = store.coupon(id);
				return c == null ? null : html(c.coupon_name, c.desc + " 现价" + c.current_price + "元，原价" + c.original_price
						+ "元。" + store.merchant(c.merchant_id).merchant_name + " " + store.merchant(c.merchant_id).address, "");
			}
			case "banners":
				for (Store.Banner b : store.banners)
					if (b.banner_id.equals(id))
						return html(b.title, b.text, (b.waiter == null ? "" : link("/waiters/" + b.waiter, "去看看技师"))
								+ (b.coupon == null ? "" : link("/merchants/coupons/" + b.coupon, "领取优惠")));
				return null;
			default:
				return null;
		}
	}

	private static String link(String path, String text) {
		return "<p><a href=\"facelikec://" + path + "\">" + esc(text) + "</a></p>";
	}

	private static String html(String title, String text, String links) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1><p>" + esc(text) + "</p>" + links + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
