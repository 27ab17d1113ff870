/*
 * Stand-in shop server (replaces the shop's backend, which can't be had).
 * Store: the server's in-memory state, the seed data (/shopserver/seed.txt) and the shop's rules
 * (phases, live sales and tier prices, order status changes, expiry, price-difference refunds,
 * reminders and the member messages they write). Callers hold the Store's lock.
 */
package shopserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class Store {
	static final String BASE = "http://www.shop.example";
	static final String NOTIFY_URL = BASE + "/api/notify.php";
	static final long CODE_TTL = 10 * 60 * 1000L;

	static final class Member {
		int id;
		String name, phone, password, payPassword = "", nick = "", sex = "", head = "", token = "";
		long balance;
		final Set<String> sessions = new HashSet<>();
	}

	static final class Advance {
		int id, category, earnest, minNum, total, baseSales;
		long start, end, payEnd, samplePrice, sendFee;
		int[] tierNum;
		long[] tierPrice;
		List<String> specs, images;
		String name, points, afterSale, info, params;
	}

	static final class CartRow {
		int id, memberId, advanceId, kind;
		List<String> specs = new ArrayList<>();
		List<Integer> nums = new ArrayList<>();
	}

	static final class Line {
		int id, advanceId, num;
		String spec;
		long price, unitEarnest;
		boolean commented;
	}

	static final class Order {
		int id, memberId, type;
		String no, status, postType, remarks, recName, recPhone, recAddr, payType = "未支付";
		long total, earnest, paid, sendFee, time, payTime, refunded;
		boolean deleted, refundDeleted;
		List<Line> lines = new ArrayList<>();
		List<long[]> refundHistory = new ArrayList<>();
	}

	static final class Address {
		int id, memberId;
		String name, phone, province, city, county, addr, postcode;
	}

	static final class Message {
		int id, memberId;
		String type, title, relatedId, content;
		long time;
	}

	static final class Comment {
		int id, advanceId, memberId, grade;
		String content;
		List<String> imgs = new ArrayList<>();
		long time;
	}

	static final class Notice {
		int id, memberId, advanceId;
		boolean on = true, fired;
	}

	static final class Reminder {
		int memberId, advanceId, orderId;
		long price = -1, timeSec = -1;
		boolean firedPrice, firedTime;
	}

	static final class Pending {
		String no, provider;
		int memberId, orderId, moneyType;
		long amount, balancePart;
		boolean done;
	}

	private static Store instance;

	static synchronized Store get() {
		if (instance == null)
			instance = new Store();
		return instance;
	}

	final long t0 = System.currentTimeMillis();
	final SecureRandom rnd = new SecureRandom();
	final File dir;
	private int seq = 100;

	final Map<Integer, Advance> advances = new LinkedHashMap<>();
	final List<String> centers = new ArrayList<>();
	final List<String[]> promos = new ArrayList<>();
	String verAndroid = "", verUrl = "";

	final Map<Integer, Member> members = new LinkedHashMap<>();
	final Map<String, String[]> codes = new HashMap<>();
	final List<CartRow> carts = new ArrayList<>();
	final List<Order> orders = new ArrayList<>();
	final List<Address> addresses = new ArrayList<>();
	final List<Message> messages = new ArrayList<>();
	final List<Comment> comments = new ArrayList<>();
	final List<Notice> notices = new ArrayList<>();
	final List<Reminder> reminders = new ArrayList<>();
	final List<int[]> wants = new ArrayList<>();
	final Map<Integer, LinkedHashSet<Integer>> favors = new HashMap<>();
	final Map<String, Pending> pendings = new HashMap<>();
	final List<String[]> feedback = new ArrayList<>();

	private Store() {
		dir = new File(System.getProperty("shop.dir", "target/shop-server"));
		new File(dir, "upload").mkdirs();
		loadSeed();
	}

	int next() {
		return ++seq;
	}

	// ---- seed ----

	private void loadSeed() {
		List<Map<String, String>> blocks = new ArrayList<>();
		try (InputStream in = Store.class.getResourceAsStream("/shopserver/seed.txt")) {
			if (in == null)
				throw new IllegalStateException("/shopserver/seed.txt is not on the class path");
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			Map<String, String> b = null;
			for (String line; (line = r.readLine()) != null;) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				if (line.startsWith("[") && line.endsWith("]")) {
					b = new HashMap<>();
					b.put("[", line.substring(1, line.length() - 1));
					blocks.add(b);
				} else if (b != null && line.indexOf('=') > 0) {
					int i = line.indexOf('=');
					b.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
				}
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		for (Map<String, String> b : blocks) {
			switch (b.get("[")) {
			case "advance":
				Advance a = new Advance();
				a.id = Integer.parseInt(b.get("id"));
				a.category = Integer.parseInt(b.get("category"));
				a.name = b.get("name");
				a.earnest = Integer.parseInt(b.get("earnest").replace("%", ""));
				a.minNum = Integer.parseInt(b.get("min_num"));
				a.total = Integer.parseInt(b.get("total"));
				a.baseSales = Integer.parseInt(b.get("sales"));
				a.start = hours(b.get("start"));
				a.end = hours(b.get("end"));
				a.payEnd = hours(b.get("pay_end"));
				a.samplePrice = cents(b.get("sample_price"));
				a.sendFee = cents(b.get("send_fee"));
				String[] tiers = b.get("tiers").split(",");
				a.tierNum = new int[tiers.length];
				a.tierPrice = new long[tiers.length];
				for (int i = 0; i < tiers.length; i++) {
					String[] t = tiers[i].split(":");
					a.tierNum[i] = Integer.parseInt(t[0].trim());
					a.tierPrice[i] = cents(t[1].trim());
				}
				a.specs = list(b.get("specs"));
				a.images = list(b.get("images"));
				a.points = b.getOrDefault("points", "");
				a.afterSale = b.getOrDefault("after_sale", "");
				a.info = b.getOrDefault("info", "");
				a.params = b.getOrDefault("params", "");
				advances.put(a.id, a);
				break;
			case "center":
				centers.add(b.get("address") + "," + b.get("phone"));
				break;
			case "version":
				verAndroid = b.get("android");
				verUrl = b.get("android_url");
				break;
			case "notice":
				promos.add(new String[] { b.get("title"), b.get("content") });
				break;
			default:
			}
		}
	}

	private long hours(String h) {
		return t0 + Math.round(Double.parseDouble(h) * 3600000);
	}

	private static List<String> list(String s) {
		List<String> l = new ArrayList<>();
		if (s != null)
			for (String x : s.split(","))
				if (!x.trim().isEmpty())
					l.add(x.trim());
		return l;
	}

	// ---- values ----

	/** Money text ("12", "12.5", "12.50") to cents, or -1 when it is not such a value. */
	static long cents(String s) {
		if (s == null || !s.trim().matches("\\d{1,9}(\\.\\d{0,2})?"))
			return -1;
		return new BigDecimal(s.trim()).movePointRight(2).longValue();
	}

	static String fmt(long c) {
		return (c < 0 ? "-" : "") + Math.abs(c) / 100 + "." + String.format("%02d", Math.abs(c) % 100);
	}

	static int num(String s) {
		try {
			return s == null ? -1 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static String dt(long ms) {
		return ms <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	static String img(String name) {
		return BASE + "/img/" + name + ".png";
	}

	String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		rnd.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	// ---- members and codes ----

	Member member(String id, String key) {
		Member m = members.get(num(id));
		return m != null && key != null && m.sessions.contains(key) ? m : null;
	}

	Member byAccount(String account) {
		if (account == null || account.isEmpty())
			return null;
		for (Member m : members.values())
			if (m.name.equals(account) || m.phone.equals(account))
				return m;
		return null;
	}

	String issueCode(String phone, String type) {
		String code = String.format("%06d", rnd.nextInt(1000000));
		codes.put(phone + " " + type, new String[] { code, String.valueOf(System.currentTimeMillis()) });
		return code;
	}

	/** Checks and uses up the last code sent to phone for type. */
	boolean useCode(String phone, String type, String code) {
		String[] c = codes.get(phone + " " + type);
		if (c == null || code == null || !c[0].equals(code.trim())
				|| System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_TTL)
			return false;
		codes.remove(phone + " " + type);
		return true;
	}

	Member newMember(String phone, String password) {
		Member m = new Member();
		m.id = next();
		m.name = phone;
		m.phone = phone;
		m.password = password;
		members.put(m.id, m);
		for (String[] p : promos)
			msg(m.id, "1", p[0], "", p[1]);
		return m;
	}

	String displayName(Member m) {
		if (!m.nick.isEmpty())
			return m.nick;
		return m.phone.length() == 11 ? m.phone.substring(0, 3) + "****" + m.phone.substring(7) : "匿名用户";
	}

	String head(Member m) {
		return m.head.isEmpty() ? img("grey") : m.head;
	}

	void msg(int memberId, String type, String title, Object related, String content) {
		Message x = new Message();
		x.id = next();
		x.memberId = memberId;
		x.type = type;
		x.title = title;
		x.relatedId = String.valueOf(related);
		x.content = content;
		x.time = System.currentTimeMillis();
		messages.add(x);
	}

	// ---- pre-sales ----

	/** 1 = in progress, 2 = upcoming, 3 = ended. */
	int phase(Advance a) {
		long now = System.currentTimeMillis();
		return now < a.start ? 2 : now < a.end ? 1 : 3;
	}

	static boolean live(Order o) {
		return !"已取消".equals(o.status) && !"已失效".equals(o.status);
	}

	int sales(Advance a) {
		int n = a.baseSales;
		for (Order o : orders)
			if (o.type == 1 && live(o))
				for (Line l : o.lines)
					if (l.advanceId == a.id)
						n += l.num;
		return n;
	}

	static long priceAt(Advance a, int sales) {
		long p = a.tierPrice[0];
		for (int i = 0; i < a.tierNum.length; i++)
			if (a.tierNum[i] < sales)
				p = a.tierPrice[i];
		return p;
	}

	long price(Advance a) {
		return priceAt(a, sales(a));
	}

	/** The deposit for one unit: the first tier's price times the deposit ratio, as the app works it out. */
	static long unitEarnest(Advance a) {
		return Math.round(a.tierPrice[0] * a.earnest / 100.0);
	}

	// ---- orders ----

	Order order(Member m, String id) {
		int n = num(id);
		for (Order o : orders)
			if (o.id == n && o.memberId == m.id && !o.deleted)
				return o;
		return null;
	}

	String orderStatus(int id) {
		for (Order o : orders)
			if (o.id == id)
				return o.status;
		return null;
	}

	/** Amount due for a payment of kind moneyType (1 full, 2 deposit, 3 balance), or -1 if the status does not allow it. */
	static long due(Order o, int moneyType) {
		switch (moneyType) {
		case 1:
			return "待付款".equals(o.status) || "待付定金".equals(o.status) ? o.total - o.paid : -1;
		case 2:
			return "待付定金".equals(o.status) ? o.earnest - o.paid : -1;
		case 3:
			return "待付余款".equals(o.status) ? o.total - o.paid : -1;
		default:
			return -1;
		}
	}

	void applyPayment(Order o, int moneyType, long amount, String how) {
		o.paid += amount;
		o.payType = how;
		o.payTime = System.currentTimeMillis();
		o.status = moneyType == 2 ? "待付余款" : "待发货";
		String what = moneyType == 2 ? "定金" : moneyType == 3 ? "尾款" : "货款";
		msg(o.memberId, "0", "支付成功", o.id, "订单" + o.no + "已支付" + what + "￥" + fmt(amount) + "（" + how + "）"
				+ (moneyType == 2 ? "，请在尾款支付期内支付尾款。" : "，我们将尽快为您发货。"));
	}

	/** Refund still owed to a paid pre-sale order: the paid unit price above the current tier price. */
	long owed(Order o, Map<Integer, Long> prices) {
		if (o.type != 1 || !("待发货".equals(o.status) || "已发货".equals(o.status) || "已完成".equals(o.status)))
			return 0;
		long sum = 0;
		for (Line l : o.lines) {
			Long p = prices.get(l.advanceId);
			if (p != null && l.price > p)
				sum += (l.price - p) * l.num;
		}
		return sum;
	}

	Map<Integer, Long> prices() {
		Map<Integer, Long> p = new HashMap<>();
		for (Advance a : advances.values())
			p.put(a.id, price(a));
		return p;
	}

	/** Applies what time and sales have brought about: expiry, refunds, shelf and balance reminders. */
	void settle() {
		long now = System.currentTimeMillis();
		Map<Integer, Long> prices = prices();
		for (Notice n : notices) {
			Advance a = advances.get(n.advanceId);
			if (n.on && !n.fired && phase(a) == 1) {
				n.fired = true;
				msg(n.memberId, "2", "开售提醒", a.id, a.name + "已开始预购，快去看看吧。");
			}
		}
		for (Order o : orders) {
			if (o.type == 1 && ("待付定金".equals(o.status) || "待付款".equals(o.status) || "待付余款".equals(o.status))) {
				for (Line l : o.lines) {
					Advance a = advances.get(l.advanceId);
					boolean over = "待付余款".equals(o.status) ? now >= a.payEnd : now >= a.end;
					if (over) {
						o.status = "已失效";
						msg(o.memberId, "0", "订单已失效", o.id, "订单" + o.no + "已超过支付期限，订单已失效。");
						break;
					}
				}
			}
			long owed = owed(o, prices);
			if (owed > o.refunded) {
				long diff = owed - o.refunded;
				o.refunded = owed;
				o.refundHistory.add(new long[] { diff, now / 1000 });
				Member m = members.get(o.memberId);
				m.balance += diff;
				msg(m.id, "3", "差价退款", o.id, "订单" + o.no + "的商品降价，差价￥" + fmt(diff) + "已退回您的余额。");
			}
		}
		for (Reminder r : reminders) {
			Advance a = advances.get(r.advanceId);
			if (r.price >= 0 && !r.firedPrice && prices.get(a.id) <= r.price) {
				r.firedPrice = true;
				msg(r.memberId, "2", "价格提醒", r.orderId > 0 ? r.orderId : a.id,
						a.name + "的价格已降到￥" + fmt(prices.get(a.id)) + "。");
			}
			if (r.timeSec >= 0 && !r.firedTime && now / 1000 >= r.timeSec) {
				r.firedTime = true;
				if (r.orderId > 0 && !"待付余款".equals(orderStatus(r.orderId)))
					continue;
				msg(r.memberId, "2", "尾款提醒", r.orderId > 0 ? r.orderId : a.id,
						a.name + "的尾款支付截止于" + dt(a.payEnd) + "，请及时支付。");
			}
		}
	}

	// ---- JSON views ----

	static JSONObject page(List<JSONObject> all, String dpage, int size) {
		int total = Math.max(1, (all.size() + size - 1) / size);
		int p = Math.max(1, num(dpage));
		JSONArray list = new JSONArray();
		for (int i = (p - 1) * size; i < Math.min(all.size(), p * size); i++)
			list.add(all.get(i));
		JSONObject page = new JSONObject(true);
		page.put("page_total", String.valueOf(total));
		page.put("page_no", String.valueOf(p));
		JSONObject rd = new JSONObject(true);
		rd.put("page", page);
		rd.put("list", list);
		return rd;
	}

	JSONObject advanceJson(Advance a, Member m, boolean detail) {
		int sales = sales(a);
		JSONObject o = new JSONObject(true);
		o.put("id", String.valueOf(a.id));
		o.put("product_id", String.valueOf(a.id));
		o.put("protype_id", String.valueOf(a.category));
		o.put("product_name", a.name);
		o.put("product_ico", img(a.images.get(0)));
		o.put("product_price", fmt(a.tierPrice[0]));
		o.put("current_price", fmt(priceAt(a, sales)));
		o.put("final_price", fmt(priceAt(a, sales)));
		o.put("sample_price", fmt(a.samplePrice));
		o.put("send_fee", fmt(a.sendFee));
		o.put("earnest", a.earnest + "%");
		o.put("min_num", String.valueOf(a.minNum));
		o.put("total", String.valueOf(a.total));
		o.put("sales_num", String.valueOf(sales));
		o.put("selling_points", a.points);
		o.put("after_sale", a.afterSale);
		o.put("start_time", dt(a.start));
		o.put("end_time", dt(a.end));
		o.put("pay_time", dt(a.payEnd));
		o.put("refresh_time", "15");
		JSONArray tiers = new JSONArray();
		for (int i = 0; i < a.tierNum.length; i++) {
			JSONObject t = new JSONObject(true);
			t.put("num", String.valueOf(a.tierNum[i]));
			t.put("price", fmt(a.tierPrice[i]));
			tiers.add(t);
		}
		o.put("advance_price", tiers);
		JSONArray imgs = new JSONArray();
		for (String s : a.images)
			imgs.add(new JSONObject(true).fluentPut("img", img(s)));
		o.put("product_img", imgs);
		if (!detail)
			return o;
		int pnums = 0;
		Set<Integer> persons = new HashSet<>();
		for (int[] w : wants)
			if (w[1] == a.id) {
				pnums += w[3];
				persons.add(w[0]);
			}
		o.put("pnums", String.valueOf(pnums));
		o.put("rnums", String.valueOf(persons.size()));
		List<JSONObject> cs = comments(a.id, 0);
		o.put("grade_num", String.valueOf(cs.size()));
		o.put("product_comment", new JSONArray(new ArrayList<Object>(cs.subList(0, Math.min(3, cs.size())))));
		o.put("info_url", BASE + "/page/info.php?id=" + a.id);
		o.put("standard_url", BASE + "/page/standard.php?id=" + a.id);
		o.put("is_favor", m != null && favors.containsKey(m.id) && favors.get(m.id).contains(a.id) ? "1" : "0");
		o.put("standard_all", new JSONArray(new ArrayList<Object>(a.specs)));
		o.put("standard1", String.join(",", a.specs));
		o.put("standard2", "");
		o.put("standard3", "");
		return o;
	}

	/** Comments of an advance, newest first; kind 1 good (4-5), 2 medium (3), 3 bad (1-2), else all. */
	List<JSONObject> comments(int advanceId, int kind) {
		List<JSONObject> l = new ArrayList<>();
		for (Comment c : comments) {
			if (c.advanceId != advanceId || kind == 1 && c.grade < 4 || kind == 2 && c.grade != 3 || kind == 3 && c.grade > 2)
				continue;
			Member m = members.get(c.memberId);
			JSONObject o = new JSONObject(true);
			o.put("id", String.valueOf(c.id));
			o.put("content", c.content);
			o.put("grade", String.valueOf(c.grade));
			o.put("member_id", String.valueOf(m.id));
			o.put("member_name", displayName(m));
			o.put("member_head", head(m));
			o.put("time", dt(c.time));
			JSONArray imgs = new JSONArray();
			for (String s : c.imgs)
				imgs.add(new JSONObject(true).fluentPut("img", s));
			o.put("comment_img", imgs);
			l.add(o);
		}
		Collections.reverse(l);
		return l;
	}

	JSONObject orderJson(Order o) {
		JSONObject j = new JSONObject(true);
		j.put("order_id", String.valueOf(o.id));
		j.put("order_no", o.no);
		j.put("order_type", String.valueOf(o.type));
		j.put("order_status", o.status);
		j.put("order_time", dt(o.time));
		j.put("pay_time", dt(o.payTime));
		j.put("pay_type", o.payType);
		j.put("post_type", o.postType);
		j.put("remarks", o.remarks);
		j.put("rec_name", o.recName);
		j.put("rec_phone", o.recPhone);
		j.put("rec_addr", o.recAddr);
		j.put("product_total", fmt(o.total));
		j.put("order_total", fmt(o.total));
		j.put("product_earnest", fmt(o.earnest));
		j.put("paid", fmt(o.paid));
		j.put("send_fee", fmt(o.sendFee));
		int n = 0;
		JSONArray lines = new JSONArray();
		for (Line l : o.lines) {
			Advance a = advances.get(l.advanceId);
			n += l.num;
			JSONObject x = new JSONObject(true);
			x.put("id", String.valueOf(l.id));
			x.put("advance_id", String.valueOf(a.id));
			x.put("product_id", String.valueOf(a.id));
			x.put("product_img", img(a.images.get(0)));
			x.put("product_name", a.name);
			x.put("product_price", fmt(l.price));
			x.put("product_num", String.valueOf(l.num));
			x.put("product_standard", l.spec.isEmpty() ? "默认" : l.spec);
			x.put("earnest_price", fmt(l.unitEarnest));
			x.put("pay_time", dt(a.payEnd));
			x.put("is_comment", l.commented ? "1" : "0");
			lines.add(x);
		}
		j.put("product_num_total", String.valueOf(n));
		j.put("order_product", lines);
		return j;
	}

	static List<String> split(String s, String regex) {
		return s == null || s.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(s.split(regex, -1)));
	}
}
