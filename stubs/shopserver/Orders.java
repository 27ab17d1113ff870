/*
 * Stand-in shop server (replaces the shop's backend, which can't be had).
 * Orders: /api/shopping_cart.php (cart rows: kind 1 full payment, 2 deposit) and /api/order.php
 * (checks, order creation, lists, status changes, payments and balance-payment reminders).
 *
 * my_order order_status codes (the app sends them per tab; their meaning is this server's choice):
 *   0  = all orders;
 *   7, 9 = awaiting payment: 待付定金, 待付余款, 待付款 (7 is the samples' tab, 9 the pre-sales');
 *   10 = awaiting delivery: 待发货, 已发货;
 *   11 = closed: 已完成, 已取消, 已失效.
 */
package shopserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import shopserver.ShopServer.Req;
import shopserver.Store.Address;
import shopserver.Store.Advance;
import shopserver.Store.CartRow;
import shopserver.Store.Line;
import shopserver.Store.Member;
import shopserver.Store.Order;
import shopserver.Store.Pending;
import shopserver.Store.Reminder;

final class Orders {
	private static final List<String> UNPAID = Arrays.asList("待付定金", "待付余款", "待付款");
	private static final List<String> DELIVERY = Arrays.asList("待发货", "已发货");
	private static final List<String> CLOSED = Arrays.asList("已完成", "已取消", "已失效");

	// ---- shopping_cart.php ----

	static JSONObject cart(Store s, Member m, Req r, String type) {
		switch (type) {
		case "cart_list": {
			int kind = Store.num(r.get("money_type"));
			JSONArray l = new JSONArray();
			for (CartRow c : s.carts)
				if (c.memberId == m.id && (kind == 3 || c.kind == kind))
					l.add(cartJson(s, c));
			return l.isEmpty() ? Api.fail("购物车是空的") : Api.ok(l);
		}
		case "cart_add":
		case "cart_update": {
			Advance a = s.advances.get(Store.num(r.get("advance_id")));
			if (a == null)
				return Api.fail("商品不存在");
			if (s.phase(a) != 1)
				return Api.fail("该商品不在预购期");
			int kind = Store.num(r.get("money_type"));
			if (kind != (a.earnest == 100 ? 1 : 2))
				return Api.fail(a.earnest == 100 ? "该商品须全款购买" : "该商品须支付定金预购");
			List<String> specs = Store.split(r.get("standard"), "\\|"), nums = Store.split(r.get("num"), "\\|");
			if (specs.isEmpty() || specs.size() != nums.size())
				return Api.fail("请选择规格");
			CartRow row = null;
			for (CartRow c : s.carts)
				if (c.memberId == m.id && (type.equals("cart_update") ? c.id == Store.num(r.get("cart_id"))
						: c.advanceId == a.id && c.kind == kind))
					row = c;
			if (type.equals("cart_update") && (row == null || row.advanceId != a.id))
				return Api.fail("购物车中没有该商品");
			Map<String, Integer> want = new LinkedHashMap<>();
			if (row != null && type.equals("cart_add"))
				for (int i = 0; i < row.specs.size(); i++)
					want.put(row.specs.get(i), row.nums.get(i));
			int total = 0;
			for (int i = 0; i < specs.size(); i++) {
				String spec = specs.get(i).trim();
				int n = Store.num(nums.get(i));
				if (!a.specs.contains(spec))
					return Api.fail(a.name + "没有" + spec + "这个规格");
				if (n <= 0)
					return Api.fail("请选择购买数量");
				want.merge(spec, n, Integer::sum);
			}
			for (int n : want.values())
				total += n;
			if (total < a.minNum)
				return Api.fail("最少购买" + a.minNum + "件");
			if (total > a.total - s.sales(a))
				return Api.fail("库存不足");
			if (row == null) {
				row = new CartRow();
				row.id = s.next();
				row.memberId = m.id;
				row.advanceId = a.id;
				s.carts.add(row);
			}
			row.kind = kind;
			row.specs = new ArrayList<>(want.keySet());
			row.nums = new ArrayList<>(want.values());
			return Api.ok(type.equals("cart_add") ? "已加入购物车" : "购物车已更新");
		}
		case "cart_del": {
			List<String> ids = Store.split(r.get("cart_id"), ",");
			int n = 0;
			for (Iterator<CartRow> it = s.carts.iterator(); it.hasNext();) {
				CartRow c = it.next();
				if (c.memberId == m.id && ids.contains(String.valueOf(c.id))) {
					it.remove();
					n++;
				}
			}
			return n == 0 ? Api.fail("购物车中没有该商品") : Api.ok("删除成功");
		}
		default:
			return Api.fail("参数错误");
		}
	}

	private static JSONObject cartJson(Store s, CartRow c) {
		Advance a = s.advances.get(c.advanceId);
		long cur = s.price(a);
		JSONObject j = new JSONObject(true);
		j.put("id", String.valueOf(c.id));
		j.put("advance_id", String.valueOf(a.id));
		j.put("product_id", String.valueOf(a.id));
		j.put("product_name", a.name);
		j.put("product_ico", Store.img(a.images.get(0)));
		j.put("product_price", Store.fmt(a.tierPrice[0]));
		j.put("product_current_price", Store.fmt(cur));
		j.put("order_price", Store.fmt(c.kind == 1 ? cur : Store.unitEarnest(a)));
		j.put("money_type", String.valueOf(c.kind));
		j.put("end_time", Store.dt(a.end));
		j.put("pay_time", Store.dt(a.payEnd));
		j.put("is_out", s.phase(a) != 1 || s.sales(a) >= a.total ? "1" : "0");
		JSONArray nums = new JSONArray(), specs = new JSONArray();
		for (int i = 0; i < c.specs.size(); i++) {
			nums.add(String.valueOf(c.nums.get(i)));
			specs.add(c.specs.get(i));
		}
		j.put("product_num", nums);
		j.put("product_standard", specs);
		return j;
	}

	// ---- order.php ----

	static JSONObject order(Store s, Member m, Req r, String type) {
		switch (type) {
		case "order_before":
		case "order_before_batch":
		case "order_before_sample": {
			boolean sample = type.equals("order_before_sample");
			Object x = lines(s, r.get("product"), sample);
			if (x instanceof String)
				return Api.fail((String) x);
			@SuppressWarnings("unchecked")
			List<Line> lines = (List<Line>) x;
			if (sample) {
				Line l = lines.get(0);
				Advance a = s.advances.get(l.advanceId);
				JSONObject j = new JSONObject(true);
				j.put("product_ico", Store.img(a.images.get(0)));
				j.put("product_name", a.name);
				j.put("product_price", Store.fmt(l.price));
				j.put("product_standard", l.spec.isEmpty() ? "默认" : l.spec);
				j.put("send_fee", Store.fmt(a.sendFee));
				return Api.ok(j);
			}
			boolean full = type.equals("order_before_batch");
			JSONArray list = new JSONArray();
			int n = 0;
			long total = 0, earnest = 0;
			for (Line l : lines) {
				Advance a = s.advances.get(l.advanceId);
				long e = (full ? l.price : l.unitEarnest) * l.num;
				JSONObject j = new JSONObject(true);
				j.put("advance_id", String.valueOf(a.id));
				j.put("product_id", String.valueOf(a.id));
				j.put("product_ico", Store.img(a.images.get(0)));
				j.put("product_name", a.name);
				j.put("product_price", Store.fmt(l.price));
				j.put("product_num", String.valueOf(l.num));
				j.put("product_standard", l.spec);
				j.put("earnest_money", Store.fmt(e));
				j.put("send_fee", "0.00");
				list.add(j);
				n += l.num;
				total += l.price * l.num;
				earnest += e;
			}
			JSONObject rd = new JSONObject(true);
			rd.put("product_list", list);
			rd.put("buy_nums", String.valueOf(n));
			rd.put("product_total", Store.fmt(total));
			rd.put("product_earnest", Store.fmt(earnest));
			return Api.ok(rd);
		}
		case "submit":
		case "submit_batch":
		case "submit_sample":
			return submit(s, m, r, type);
		case "my_order":
		case "pay_end_list": {
			int kind = Store.num(r.get("order_type")), code = Store.num(r.get("order_status"));
			boolean payEnd = type.equals("pay_end_list");
			List<JSONObject> l = new ArrayList<>();
			for (Order o : s.orders) {
				if (o.memberId != m.id || o.deleted)
					continue;
				boolean show = payEnd ? o.type == 1 && "待付余款".equals(o.status)
						: o.type == kind && (code == 0 || (code == 7 || code == 9) && UNPAID.contains(o.status)
								|| code == 10 && DELIVERY.contains(o.status) || code == 11 && CLOSED.contains(o.status));
				if (show)
					l.add(0, s.orderJson(o));
			}
			return Api.ok(Store.page(l, r.get("dpage"), 10));
		}
		case "advance_price": {
			Advance a = s.advances.get(Store.num(r.get("product_id")));
			if (a == null)
				return Api.fail("商品不存在");
			StringBuilder b = new StringBuilder(Store.fmt(s.price(a))).append('|');
			for (int i = 0; i < a.tierPrice.length; i++)
				b.append(i == 0 ? "" : "_").append(Store.fmt(a.tierPrice[i]));
			return Api.ok(new JSONObject(true).fluentPut("advance_price", b.toString()));
		}
		default:
		}
		Order o = s.order(m, r.get(type.equals("pay") ? "pay_order" : type.equals("do_notice") ? "Notice[order_id]" : "order_id"));
		if (o == null)
			return Api.fail("订单不存在");
		switch (type) {
		case "info":
			return Api.ok(s.orderJson(o));
		case "cancel": {
			if (!UNPAID.contains(o.status) && !"待发货".equals(o.status))
				return Api.fail("订单状态为" + o.status + "，不能取消");
			long back = o.paid - o.refunded;
			o.status = "已取消";
			Member owner = s.members.get(o.memberId);
			owner.balance += Math.max(0, back);
			String text = "订单" + o.no + "已取消" + (back > 0 ? "，已付的￥" + Store.fmt(back) + "已退回余额" : "") + "。";
			s.msg(o.memberId, "0", "订单已取消", o.id, text);
			return Api.ok(back > 0 ? "订单已取消，已付款项已退回余额" : "订单已取消");
		}
		case "confirm_receipt":
			if (!"已发货".equals(o.status))
				return Api.fail("订单尚未发货");
			o.status = "已完成";
			s.msg(o.memberId, "0", "交易完成", o.id, "订单" + o.no + "已确认收货，欢迎评价。");
			return Api.ok("已确认收货");
		case "del":
			if (!CLOSED.contains(o.status))
				return Api.fail("订单状态为" + o.status + "，不能删除");
			o.deleted = true;
			return Api.ok("订单已删除");
		case "pay":
			return pay(s, m, r, o);
		case "do_notice": {
			Advance a = s.advances.get(Store.num(r.get("Notice[advance_id]")));
			if (a == null)
				return Api.fail("商品不存在");
			Reminder x = Api.reminder(s, m, a, o.id);
			x.price = r.get("Notice[is_price_notice]").equals("Y") ? Store.cents(r.get("Notice[notice_price]")) : -1;
			long t = -1;
			try {
				t = r.get("Notice[is_time_notice]").equals("Y") ? Long.parseLong(r.get("Notice[notice_time]").trim()) : -1;
			} catch (NumberFormatException e) {
				return Api.fail("提醒时间不正确");
			}
			x.timeSec = t;
			x.firedPrice = false;
			x.firedTime = false;
			return Api.ok(x.price < 0 && x.timeSec < 0 ? "已关闭提醒" : "提醒设置成功");
		}
		default:
			return Api.fail("参数错误");
		}
	}

	/** Parses "<advance_id>_<num>_<spec>|…" into priced lines, or returns why it can't be ordered. */
	private static Object lines(Store s, String product, boolean sample) {
		if (product.trim().isEmpty())
			return "请选择商品";
		List<Line> lines = new ArrayList<>();
		Map<Integer, Integer> per = new LinkedHashMap<>();
		for (String e : product.split("\\|")) {
			String[] f = e.split("_", 3);
			if (f.length != 3)
				return "商品参数错误";
			Advance a = s.advances.get(Store.num(f[0]));
			int n = Store.num(f[1]);
			String spec = f[2].trim();
			if (a == null)
				return "商品不存在";
			if (n <= 0)
				return "请选择购买数量";
			if (sample) {
				if (spec.equals("null"))
					spec = "";
				if (a.samplePrice <= 0)
					return a.name + "暂不提供样品";
				if (n != 1 || product.contains("|"))
					return "样品每次限购一件";
			} else {
				int ph = s.phase(a);
				if (ph != 1)
					return a.name + (ph == 2 ? "的预购尚未开始" : "的预购已结束");
			}
			if (!spec.isEmpty() || !sample)
				if (!a.specs.contains(spec))
					return a.name + "没有" + spec + "这个规格";
			Line l = new Line();
			l.advanceId = a.id;
			l.num = n;
			l.spec = spec;
			l.price = sample ? a.samplePrice : s.price(a);
			l.unitEarnest = sample ? l.price : Store.unitEarnest(a);
			lines.add(l);
			per.merge(a.id, n, Integer::sum);
		}
		if (!sample)
			for (Map.Entry<Integer, Integer> e : per.entrySet()) {
				Advance a = s.advances.get(e.getKey());
				if (e.getValue() < a.minNum)
					return a.name + "最少购买" + a.minNum + "件";
				if (e.getValue() > a.total - s.sales(a))
					return a.name + "库存不足";
			}
		return lines;
	}

	private static JSONObject submit(Store s, Member m, Req r, String type) {
		boolean sample = type.equals("submit_sample"), full = type.equals("submit_batch");
		Address ad = null;
		for (Address x : s.addresses)
			if (x.memberId == m.id && x.id == Store.num(r.get("addr_id")))
				ad = x;
		if (ad == null)
			return Api.fail("请选择收货地址");
		Object x = lines(s, r.get("product"), sample);
		if (x instanceof String)
			return Api.fail((String) x);
		@SuppressWarnings("unchecked")
		List<Line> lines = (List<Line>) x;
		Order o = new Order();
		o.id = s.next();
		o.memberId = m.id;
		o.type = sample ? 2 : 1;
		o.time = System.currentTimeMillis();
		o.no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.time)) + o.id;
		o.postType = r.get("post_type").trim().isEmpty() ? "快递" : r.get("post_type").trim();
		o.remarks = r.get("remarks").trim();
		o.recName = ad.name;
		o.recPhone = ad.phone;
		o.recAddr = ad.province + ad.city + ad.county + ad.addr;
		for (Line l : lines) {
			l.id = s.next();
			if (full)
				l.unitEarnest = l.price;
			o.total += l.price * l.num;
			o.earnest += l.unitEarnest * l.num;
		}
		if (sample) {
			o.sendFee = s.advances.get(lines.get(0).advanceId).sendFee;
			o.total += o.sendFee;
			o.earnest = o.total;
		}
		o.lines = lines;
		o.status = o.earnest >= o.total ? "待付款" : "待付定金";
		s.orders.add(o);
		s.msg(m.id, "0", "订单已提交", o.id, "您的订单" + o.no + "已提交，请尽快支付" + (o.status.equals("待付定金") ? "定金" : "")
				+ "￥" + Store.fmt(o.earnest) + "。");
		JSONObject rd = new JSONObject(true);
		rd.put("order_id", String.valueOf(o.id));
		rd.put("order_pay", Store.fmt(o.earnest));
		rd.put("pay_type", r.get("pay_type").isEmpty() ? "0" : r.get("pay_type"));
		if (!sample)
			return Api.ok(rd);
		JSONObject reply = Api.ok("订单已提交");
		reply.putAll(rd);
		return reply;
	}

	private static JSONObject pay(Store s, Member m, Req r, Order o) {
		int kind = Store.num(r.get("money_type"));
		long due = Store.due(o, kind);
		if (due <= 0)
			return Api.fail("订单状态为" + o.status + "，不能进行此支付");
		String what = kind == 2 ? "定金" : kind == 3 ? "尾款" : "全款";
		switch (r.get("pay_type")) {
		case "0": {
			if (m.payPassword.isEmpty())
				return Api.fail("请先设置支付密码");
			if (!m.payPassword.equals(r.get("pay_password").trim()))
				return Api.fail("支付密码错误");
			if (m.balance < due)
				return Api.fail("余额不足");
			m.balance -= due;
			s.applyPayment(o, kind, due, "余额支付");
			JSONObject reply = Api.ok("支付成功");
			reply.put("balance", Store.fmt(m.balance));
			return reply;
		}
		case "1":
		case "3": {
			long part = Math.max(0, Store.cents(r.get("balance_paid")));
			part = Math.min(part, Math.min(due, m.balance));
			Pending p = Api.pending(s, m, o.id, kind, due, part, r.get("pay_type"));
			if (r.get("pay_type").equals("3"))
				return Api.wechat(s, p);
			return Api.alipay(p, s.advances.get(o.lines.get(0).advanceId).name, "订单" + o.no + "支付" + what);
		}
		default:
			return Api.fail("请选择支付方式");
		}
	}
}
