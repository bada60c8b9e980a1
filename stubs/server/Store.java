// Stand-in for the app's backend: the in-memory data of StandInServer, loaded from data.json beside it,
// and the JSON views (field names and value formats) that the app's model classes read.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.stream.Stream;

class Store {
	static class Settings {
		String heartbeat_interval = "3600", check_time_interval = "1800", max_ignorable_distance = "500";
		String chat_appkey = "standin#customer", agreement = "", app_union = "";
		int sms_lifetime = 600;
	}

	static class City {
		int city_id;
		String city_name, consult_chat;
		List<District> districts = new ArrayList<>();
	}

	static class District {
		String district_id, district_name;
	}

	static class Genre {
		String id, name;
		List<Map<String, String>> prices = new ArrayList<>();
	}

	static class Merchant {
		String merchant_id, merchant_name, district_id, address, phone, introduce, lat, lng;
		int city_id, photos;
	}

	static class Coupon {
		String coupon_id, merchant_id, genre_id, coupon_name, original_price, current_price, time = "60", desc = "";
	}

	static class Waiter {
		String mid, nickname, gender, year, genre_id, merchant_id, code, staff_code = "", introduce = "";
		String is_star = "0", secret = "0";
		int certified_days, active_min, book_times, photos;
		boolean recommended, promo;
		List<Map<String, String>> prices;
		long last_active_time, staff_certified_time;
	}

	static class Customer {
		String mid, mobile, password, nickname = "", gender = "", year = "0", passport_state = "register";
		String city_id = "1", avatar = "", invite_code = "", lat = "0", lng = "0", chat_password;
		List<String> follows = new ArrayList<>();
		long last_heartbeat;
	}

	static class Order {
		String order_id, customer, waiter_id, coupon_id = "", service_name, service_price, service_duration = "0";
		String contact_name = "", contact_mobile = "", booked_state = "unhandled", confirmed_state = "none";
		String payment_account_type = "none", real_payment_amount = "0", voucher_face_value = "0", has_comment = "0";
		int booked_hours;
		long booked_time, submitted_time;
	}

	static class Comment {
		String comment_id, waiter_id, order_id, commentator_id = "", nickname = "", is_real_avatar = "1";
		String comment_content = "";
		int star_service, star_attitude, star_environment, days_ago;
		long comment_time;
		TreeMap<Integer, String> album = new TreeMap<>();

		double stars() {
			return (star_service + star_attitude + star_environment) / 3.0;
		}
	}

	static class Voucher {
		String voucher_id, owner, exchange_code, face_value, restriction = "", min_amount = "0", locked_order;
		int expire_days;
		long expire_time;
	}

	static class Banner {
		String banner_id, title, text = "", waiter, coupon; // waiter/coupon: links shown on the banner's page
		int city_id;
	}

	static class Report {
		String target, reporter_id, reason;
		long time;
	}

	Settings settings = new Settings();
	List<City> cities = new ArrayList<>();
	List<Genre> genres = new ArrayList<>();
	List<Merchant> merchants = new ArrayList<>();
	List<Coupon> coupons = new ArrayList<>();
	List<Waiter> waiters = new ArrayList<>();
	List<Customer> customers = new ArrayList<>();
	List<Order> orders = new ArrayList<>();
	List<Comment> comments = new ArrayList<>();
	List<Voucher> vouchers = new ArrayList<>();
	List<Banner> banners = new ArrayList<>();
	transient List<Report> reports = new ArrayList<>();
	transient Map<String, String> tokens = new LinkedHashMap<>(); // token -> customer mid
	transient Map<String, String[]> smsCodes = new LinkedHashMap<>(); // mobile -> {code, expiry}
	transient Map<String, byte[]> images = new LinkedHashMap<>(); // served at /images/<name>
	transient Random random = new Random();
	transient String root = ""; // http://127.0.0.1:PORT

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** Turns the data file's relative times (minutes/hours/days from now) into unix seconds. */
	void init() {
		long now = now();
		for (Waiter w : waiters) {
			w.last_active_time = now - w.active_min * 60L;
			w.staff_certified_time = w.certified_days > 0 ? now - w.certified_days * 86400L : 0;
		}
		for (Order o : orders) {
			o.booked_time = now + o.booked_hours * 3600L;
			o.submitted_time = Math.min(now, o.booked_time) - 86400;
		}
		for (Comment c : comments)
			c.comment_time = now - c.days_ago * 86400L;
		for (Voucher v : vouchers)
			v.expire_time = now + v.expire_days * 86400L;
		for (Customer c : customers)
			c.chat_password = Long.toHexString(random.nextLong());
	}

	static String nextId(Stream<String> ids, int first) {
		return String.valueOf(Math.max(first, ids.mapToInt(Integer::parseInt).max().orElse(0) + 1));
	}

	// ---- look-ups ----

	Waiter waiter(String mid) {
		for (Waiter w : waiters) if (w.mid.equals(mid)) return w;
		return null;
	}

	Merchant merchant(String id) {
		for (Merchant m : merchants) if (m.merchant_id.equals(id)) return m;
		return null;
	}

	Coupon coupon(String id) {
		for (Coupon c : coupons) if (c.coupon_id.equals(id)) return c;
		return null;
	}

	Customer customer(String mid) {
		for (Customer c : customers) if (c.mid.equals(mid)) return c;
		return null;
	}

	Customer customerByMobile(String mobile) {
		for (Customer c : customers) if (c.mobile.equals(mobile)) return c;
		return null;
	}

	Order order(String customer, String oid) {
		for (Order o : orders) if (o.order_id.equals(oid) && o.customer.equals(customer)) return o;
		return null;
	}

	Comment commentOfOrder(String oid) {
		for (Comment c : comments) if (oid.equals(c.order_id) && !c.commentator_id.isEmpty()) return c;
		return null;
	}

	Genre genre(String id) {
		for (Genre g : genres) if (g.id.equals(id)) return g;
		return null;
	}

	/** The waiter's service items: its own list, else its genre's. */
	List<Map<String, String>> prices(Waiter w) {
		if (w.prices != null) return w.prices;
		Genre g = genre(w.genre_id);
		return g == null ? new ArrayList<>() : g.prices;
	}

	// ---- views: field names and formats as the app's model classes read them ----

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	String url(String image) {
		return image == null || image.isEmpty() ? "" : root + "/images/" + image;
	}

	Map<String, Object> avatar(String image) {
		return m("small_image_url", url(image), "large_image_url", url(image));
	}

	List<Object> album(int photos) {
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < photos; i++) list.add(avatar("placeholder.png"));
		return list;
	}

	/** Book and comment figures of a waiter, counted from its orders and comments. */
	Map<String, Object> figures(Waiter w) {
		int n = 0, good = 0, ok = 0, bad = 0, booked = w.book_times;
		double sum = 0;
		for (Comment c : comments) {
			if (!c.waiter_id.equals(w.mid)) continue;
			double s = c.stars();
			n++;
			sum += s;
			if (s >= 4) good++;
			else if (s >= 3) ok++;
			else bad++;
		}
		for (Order o : orders) if (o.waiter_id.equals(w.mid) && "accepted".equals(o.booked_state)) booked++;
		return m("book_times", "" + booked, "comment_times", "" + n,
				"comment_star", n == 0 ? "0" : String.format("%.1f", sum / n),
				"fav_rate", n == 0 ? "0" : "" + Math.round(100.0 * good / n),
				"rank_good", "" + good, "rank_ok", "" + ok, "rank_bad", "" + bad);
	}

	/** A waiter as the lists read it (Js, FollowWaiterInfo). */
	Map<String, Object> js(Waiter w) {
		Merchant mc = merchant(w.merchant_id);
		Map<String, Object> js = m("mid", w.mid, "nickname", w.nickname, "avatar_url", url("placeholder.png"),
				"avatar", avatar("placeholder.png"), "merchant_name", mc.merchant_name,
				"last_active_time", "" + w.last_active_time, "year", w.year, "gender", w.gender, "genre_id", w.genre_id,
				"is_star", w.is_star, "is_certified", w.staff_certified_time > 0 ? "1" : "0",
				"staff_certified_time", "" + w.staff_certified_time, "work_state", "1", "lat", mc.lat, "lng", mc.lng);
		js.putAll(figures(w));
		return js;
	}

	/** A waiter's profile (JsInfo); business.price is a JSON string holding the service items. */
	Map<String, Object> jsInfo(Waiter w, String priceJson) {
		Merchant mc = merchant(w.merchant_id);
		Map<String, Object> business = m("merchant_id", mc.merchant_id, "merchant_name", mc.merchant_name,
				"merchant_address", mc.address, "merchant_phone", mc.phone, "merchant_introduce", mc.introduce,
				"merchant_album", album(mc.photos), "staff_code", w.staff_code, "price", priceJson);
		return m("mid", w.mid, "nickname", w.nickname, "gender", w.gender, "year", w.year, "genre_id", w.genre_id,
				"city_id", "" + mc.city_id, "passport_state", "normal", "code", w.code, "introduce", w.introduce,
				"is_star", w.is_star, "is_certified", w.staff_certified_time > 0 ? "1" : "0",
				"staff_certified_time", "" + w.staff_certified_time, "chat_username", "w" + w.mid,
				"share_url", root + "/pages/waiters/" + w.mid + ".html", "profile_is_secret", w.secret,
				"wxmp_following_qrcode_url", url("placeholder.png"), "avatar", avatar("placeholder.png"),
				"album", album(w.photos), "business", business);
	}

	Map<String, Object> user(Customer c) {
		int booked = 0, absent = 0;
		for (Order o : orders) {
			if (!o.customer.equals(c.mid)) continue;
			booked++;
			if ("absence".equals(o.confirmed_state)) absent++;
		}
		return m("mid", c.mid, "nickname", c.nickname, "nickname_is_real", "1", "gender", c.gender, "year", c.year,
				"passport_state", c.passport_state, "city_id", c.city_id, "absence_times", "" + absent,
				"book_times", "" + booked, "avatar", avatar(c.avatar), "app_union_url", root + "/app_union.html");
	}

	Map<String, Object> comment(Comment c) {
		Customer author = customer(c.commentator_id);
		String image = author == null ? "" : author.avatar;
		List<Object> album = new ArrayList<>();
		for (String img : c.album.values()) album.add(avatar(img));
		return m("comment_id", c.comment_id, "order_id", c.order_id, "commentator_id", c.commentator_id,
				"nickname", author == null ? c.nickname : author.nickname, "avatar", avatar(image), "avatar_url", url(image),
				"comment_content", c.comment_content, "comment_time", "" + c.comment_time, "comment_album", album,
				"star_service", "" + c.star_service, "star_attitude", "" + c.star_attitude,
				"star_environment", "" + c.star_environment, "is_real_avatar", c.is_real_avatar);
	}

	Map<String, Object> orderInfo(Order o) {
		Waiter w = waiter(o.waiter_id);
		Merchant mc = merchant(w.merchant_id);
		return m("order_id", o.order_id, "mid", w.mid, "coupon_id", o.coupon_id, "nickname", w.nickname,
				"gender", w.gender, "year", w.year, "genre_id", w.genre_id, "booked_state", o.booked_state,
				"booked_time", "" + o.booked_time, "is_certified", w.staff_certified_time > 0 ? "1" : "0",
				"staff_certified_time", "" + w.staff_certified_time, "is_star", w.is_star,
				"avatar_url", url("placeholder.png"), "has_comment", o.has_comment, "confirmed_state", o.confirmed_state,
				"payment_account_type", o.payment_account_type, "lat", mc.lat, "lng", mc.lng);
	}

	Map<String, Object> orderDetail(Order o) {
		Merchant mc = merchant(waiter(o.waiter_id).merchant_id);
		return m("order_id", o.order_id, "waiter_id", o.waiter_id, "coupon_id", o.coupon_id,
				"booked_state", o.booked_state, "confirmed_state", o.confirmed_state,
				"payment_account_type", o.payment_account_type, "real_payment_amount", o.real_payment_amount,
				"voucher_face_value", o.voucher_face_value, "has_comment", o.has_comment,
				"merchant_lat", mc.lat, "merchant_lng", mc.lng, "service_name", o.service_name,
				"service_price", o.service_price, "service_duration", o.service_duration,
				"booked_time", "" + o.booked_time, "submitted_time", "" + o.submitted_time,
				"contact_name", o.contact_name, "contact_mobile", o.contact_mobile);
	}

	/** A merchant coupon as a Coupon row; name/price/discount_price/time mirror a service item. */
	Map<String, Object> coupon(Coupon c) {
		return m("coupon_id", c.coupon_id, "coupon_name", c.coupon_name, "name", c.coupon_name, "type", "coupon",
				"original_price", c.original_price, "current_price", c.current_price, "price", c.original_price,
				"discount_price", c.current_price, "time", c.time, "desc", c.desc,
				"image_url", url("placeholder.png"));
	}

	Map<String, Object> voucher(Voucher v) {
		return m("voucher_id", v.voucher_id, "face_value", v.face_value, "restriction", v.restriction,
				"expire_time", "" + v.expire_time);
	}

	/** Metres between two points. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180, dLat = (lat2 - lat1) * r, dLng = (lng2 - lng1) * r;
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin(dLng / 2), 2);
		return 12742000 * Math.asin(Math.sqrt(a));
	}
}
