/*
 * Stand-in shop server (replaces the shop's backend, which can't be had).
 * Api: the /api/*.php handlers for accounts, codes, profile, upload, pre-sales (advance.php),
 * favourites, addresses, messages, feedback, recharge, the payment notify, service centres and
 * version, plus the HTML pages and the admin steps. Cart and orders are in Orders.
 */
package shopserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import shopserver.ShopServer.Req;
import shopserver.ShopServer.Upload;
import shopserver.Store.Address;
import shopserver.Store.Advance;
import shopserver.Store.Comment;
import shopserver.Store.Line;
import shopserver.Store.Member;
import shopserver.Store.Message;
import shopserver.Store.Notice;
import shopserver.Store.Order;
import shopserver.Store.Pending;
import shopserver.Store.Reminder;

final class Api {
	static final String LOGIN_FIRST = "请先登录";

	static JSONObject ok(Object rd) {
		JSONObject o = new JSONObject(true);
		o.put("state", "1");
		o.put("return_data", rd);
		return o;
	}

	static JSONObject fail(String msg) {
		JSONObject o = new JSONObject(true);
		o.put("state", "0");
		o.put("return_data", msg);
		return o;
	}

	/** Answers /api/<name>.php; null for an unknown name. */
	static JSONObject call(String name, Req r) throws IOException {
		Store s = Store.get();
		synchronized (s) {
			s.settle();
			Member m = s.member(r.p.get("member_id"), r.p.get("session_key"));
			String type = r.get("type");
			switch (name) {
			case "login":
				return login(s, r, type);
			case "gain_code":
				return gainCode(s, m, r, type);
			case "password":
				return password(s, m, r, type);
			case "gain_serve_center": {
				JSONObject o = ok("");
				o.put("serve_center_info", String.join("|", s.centers));
				return o;
			}
			case "gain_ver": {
				JSONObject o = ok("");
				JSONObject v = new JSONObject(true);
				v.put("android", s.verAndroid);
				v.put("android_url", s.verUrl);
				o.put("version", v);
				return o;
			}
			case "advance":
				return advance(s, m, r, type);
			case "feedback":
				if (r.get("content").trim().isEmpty())
					return fail("请填写反馈内容");
				if (r.get("content").length() > 500)
					return fail("反馈内容不能超过500字");
				s.feedback.add(new String[] { m == null ? "" : String.valueOf(m.id), r.get("content").trim(), Store.dt(System.currentTimeMillis()) });
				return ok("感谢您的反馈");
			default:
			}
			if (!name.matches("member_info|upload|favor|addr|message|recharge|shopping_cart|order"))
				return null;
			if (m == null)
				return fail(LOGIN_FIRST);
			switch (name) {
			case "member_info":
				return memberInfo(s, m, r, type);
			case "upload":
				return upload(s, m, r);
			case "favor":
				return favor(s, m, r, type);
			case "addr":
				return addr(s, m, r, type);
			case "message":
				return message(s, m, r, type);
			case "recharge":
				return recharge(s, m, r);
			case "shopping_cart":
				return Orders.cart(s, m, r, type);
			default:
				return Orders.order(s, m, r, type);
			}
		}
	}

	static JSONObject profile(Store s, Member m, String key) {
		JSONObject o = new JSONObject(true);
		o.put("member_id", String.valueOf(m.id));
		o.put("name", m.name);
		o.put("nick_name", m.nick);
		o.put("phone", m.phone);
		o.put("sex", m.sex);
		o.put("balance", Store.fmt(m.balance));
		o.put("isset_paypassword", m.payPassword.isEmpty() ? "0" : "1");
		o.put("photohead", s.head(m));
		o.put("session_key", key);
		return o;
	}

	private static JSONObject login(Store s, Req r, String type) {
		String name = r.get("name").trim(), password = r.get("password").trim();
		Member m;
		if (type.equals("login")) {
			m = s.byAccount(name);
			if (m == null || !m.password.equals(password))
				return fail("账号或密码错误");
		} else if (type.equals("register")) {
			if (!name.matches("1\\d{10}"))
				return fail("请输入正确的手机号");
			if (s.byAccount(name) != null)
				return fail("该手机号已注册");
			if (password.length() < 6)
				return fail("密码至少6位");
			if (!s.useCode(name, "login", r.get("code")))
				return fail("验证码错误或已过期");
			m = s.newMember(name, password);
		} else
			return fail("参数错误");
		m.token = r.get("token");
		String key = s.randomHex(16);
		m.sessions.add(key);
		return ok(profile(s, m, key));
	}

	private static JSONObject gainCode(Store s, Member m, Req r, String type) throws IOException {
		String phone = r.get("account").trim();
		if (!phone.matches("1\\d{10}"))
			return fail("请输入正确的手机号");
		Member owner = s.byAccount(phone);
		switch (type) {
		case "login":
			if (owner != null)
				return fail("该手机号已注册");
			break;
		case "reset":
			if (owner == null)
				return fail("该手机号未注册");
			break;
		case "set_paypassword":
		case "cancel_banding":
			if (m == null)
				return fail(LOGIN_FIRST);
			if (!phone.equals(m.phone))
				return fail("请输入您绑定的手机号");
			break;
		case "banding":
			if (m == null)
				return fail(LOGIN_FIRST);
			if (owner != null && owner != m)
				return fail("该手机号已被其他账号使用");
			break;
		default:
			return fail("参数错误");
		}
		String code = s.issueCode(phone, type);
		// The code is only appended as one line (phone, type, code) to outbox.txt in the store
		// directory; nothing here sends an SMS, though the reply tells the app the code was sent.
		try (OutputStream out = new FileOutputStream(new File(s.dir, "outbox.txt"), true)) {
			out.write((phone + " " + type + " " + code + "\n").getBytes("UTF-8"));
		}
		return ok("验证码已发送");
	}

	private static JSONObject password(Store s, Member m, Req r, String type) {
		String phone = r.get("phone").trim(), p1 = r.get("new_password1").trim(), p2 = r.get("new_password2").trim();
		Member target;
		if (type.equals("reset")) {
			target = s.byAccount(phone);
			if (target == null)
				return fail("该手机号未注册");
			if (p1.length() < 6)
				return fail("密码至少6位");
		} else if (type.equals("set_paypassword")) {
			if (m == null)
				return fail(LOGIN_FIRST);
			if (!phone.equals(m.phone))
				return fail("请输入您绑定的手机号");
			target = m;
			if (!p1.matches("\\d{6}"))
				return fail("支付密码须为6位数字");
		} else
			return fail("参数错误");
		if (!p1.equals(p2))
			return fail("两次输入的密码不一致");
		if (!s.useCode(phone, type, r.get("code")))
			return fail("验证码错误或已过期");
		if (type.equals("reset")) {
			target.password = p1;
			target.sessions.clear();
			return ok("密码已重置，请重新登录");
		}
		target.payPassword = p1;
		return ok("支付密码设置成功");
	}

	private static JSONObject memberInfo(Store s, Member m, Req r, String type) {
		switch (type) {
		case "balance":
			return ok(Store.fmt(m.balance));
		case "alter": {
			String v = r.get("upcontent");
			if (r.get("upid").equals("1")) {
				if (v.trim().isEmpty() || v.length() > 20)
					return fail("昵称须为1到20个字");
				m.nick = v;
				return ok("昵称修改成功");
			}
			if (r.get("upid").equals("2")) {
				if (!v.equals("男") && !v.equals("女"))
					return fail("性别只能是男或女");
				m.sex = v;
				return ok("性别修改成功");
			}
			return fail("参数错误");
		}
		case "banding":
		case "cancel_banding": {
			String phone = r.get("phone").trim();
			boolean bind = type.equals("banding");
			if (bind) {
				Member owner = s.byAccount(phone);
				if (!phone.matches("1\\d{10}") || owner != null && owner != m)
					return fail("该手机号不能绑定");
			} else if (m.phone.isEmpty() || !phone.equals(m.phone))
				return fail("该手机号不是您绑定的手机号");
			if (!s.useCode(phone, type, r.get("code")))
				return fail("验证码错误或已过期");
			m.phone = bind ? phone : "";
			return ok(bind ? "绑定成功" : "解绑成功");
		}
		default:
			return fail("参数错误");
		}
	}

	private static JSONObject upload(Store s, Member m, Req r) throws IOException {
		if (r.files.isEmpty())
			return fail("图片设置失败");
		String url = saveImage(s, r.files.values().iterator().next(), "head" + m.id);
		if (url == null)
			return fail("图片格式不正确");
		m.head = url;
		return ok(url);
	}

	/** Stores an uploaded JPEG/PNG/GIF under shop.dir/upload and returns its URL, or null if it is no image. */
	static String saveImage(Store s, Upload u, String prefix) throws IOException {
		String ext = imageType(u.data);
		if (ext == null)
			return null;
		String name = prefix + "_" + s.next() + "." + ext;
		try (OutputStream out = new FileOutputStream(new File(new File(s.dir, "upload"), name))) {
			out.write(u.data);
		}
		return Store.BASE + "/upload/" + name;
	}

	static String imageType(byte[] d) {
		return d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8 ? "jpg"
				: d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G' ? "png"
				: d.length > 6 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F' ? "gif" : null;
	}

	// ---- advance.php ----

	private static JSONObject advance(Store s, Member m, Req r, String type) throws IOException {
		if (type.equals("list")) {
			int phase = Store.num(r.get("advance_type"));
			String cat = r.get("protype_id").trim(), name = r.get("name").trim();
			List<JSONObject> l = new ArrayList<>();
			for (Advance a : s.advances.values())
				if (s.phase(a) == phase && (cat.isEmpty() || cat.equals(String.valueOf(a.category)))
						&& (name.isEmpty() || a.name.contains(name)))
					l.add(s.advanceJson(a, m, false));
			JSONObject rd = Store.page(l, r.get("dpage"), 5);
			return rd.getJSONArray("list").isEmpty() ? fail("暂无相关数据") : ok(rd);
		}
		Advance a = s.advances.get(Store.num(r.get("advance_id")));
		if (type.equals("comment") || type.equals("comment_only"))
			return comment(s, m, r, type, a);
		if (type.equals("notice_list") || type.equals("notice_cancel") || type.equals("refund") || type.equals("del_refund"))
			return m == null ? fail(LOGIN_FIRST) : mine(s, m, r, type);
		if (a == null)
			return fail("商品不存在");
		switch (type) {
		case "advance_info":
			return ok(s.advanceJson(a, m, true));
		case "real_time": {
			JSONObject o = new JSONObject(true);
			o.put("price", Store.fmt(s.price(a)));
			o.put("sales_num", String.valueOf(s.sales(a)));
			return ok(o);
		}
		case "buyer_info": {
			JSONArray l = new JSONArray();
			for (int i = s.orders.size() - 1; i >= 0; i--) {
				Order o = s.orders.get(i);
				int n = 0;
				if (o.type == 1 && Store.live(o))
					for (Line x : o.lines)
						if (x.advanceId == a.id)
							n += x.num;
				if (n == 0)
					continue;
				Member b = s.members.get(o.memberId);
				JSONObject j = new JSONObject(true);
				j.put("product_num", String.valueOf(n));
				j.put("phone", b.phone);
				j.put("nick_name", b.nick);
				j.put("source", "1");
				j.put("order_time", String.valueOf(o.time / 1000));
				l.add(j);
			}
			return l.isEmpty() ? fail("该商品暂无购买记录") : ok(l);
		}
		case "recommend": {
			List<JSONObject> l = new ArrayList<>();
			for (int pass = 0; pass < 2; pass++)
				for (Advance x : s.advances.values())
					if (x != a && s.phase(x) == 1 && (x.category == a.category) == (pass == 0)) {
						JSONObject j = new JSONObject(true);
						j.put("id", String.valueOf(x.id));
						j.put("product_id", String.valueOf(x.id));
						j.put("product_ico", Store.img(x.images.get(0)));
						j.put("product_name", x.name);
						j.put("product_price", Store.fmt(s.price(x)));
						j.put("sales_num", String.valueOf(s.sales(x)));
						l.add(j);
					}
			return ok(Store.page(l, r.get("dpage"), 4));
		}
		case "comment_list":
			return ok(Store.page(s.comments(a.id, Store.num(r.get("comment_type"))), r.get("dpage"), 10));
		default:
		}
		if (m == null)
			return fail(LOGIN_FIRST);
		switch (type) {
		case "want_buy": {
			int n = Store.num(r.get("nums")), t = Store.num(r.get("want_type"));
			if (n <= 0)
				return fail("请输入正确的数量");
			if (t != 1 && t != 2)
				return fail("参数错误");
			s.wants.add(new int[] { m.id, a.id, t, n });
			return ok(t == 1 ? "求购信息已提交" : "已记录您的购买意向");
		}
		case "on_notice":
			for (Notice n : s.notices)
				if (n.memberId == m.id && n.advanceId == a.id) {
					n.on = true;
					return ok("已开启提醒");
				}
			Notice n = new Notice();
			n.id = s.next();
			n.memberId = m.id;
			n.advanceId = a.id;
			s.notices.add(n);
			return ok("提醒设置成功");
		case "price_notice": {
			long p = Store.cents(r.get("notice_price"));
			Reminder x = reminder(s, m, a, 0);
			if (p >= 0) {
				x.price = p;
				x.firedPrice = false;
			}
			return ok("提醒设置成功");
		}
		case "del_price_notice": {
			boolean any = false;
			for (Iterator<Reminder> it = s.reminders.iterator(); it.hasNext();) {
				Reminder x = it.next();
				if (x.memberId == m.id && x.advanceId == a.id) {
					it.remove();
					any = true;
				}
			}
			return any ? ok("成功取消提醒") : fail("您没有设置提醒");
		}
		default:
			return fail("参数错误");
		}
	}

	/** The member's reminder for an advance (and order), created if missing. */
	static Reminder reminder(Store s, Member m, Advance a, int orderId) {
		for (Reminder x : s.reminders)
			if (x.memberId == m.id && x.advanceId == a.id && (orderId == 0 || x.orderId == orderId || x.orderId == 0)) {
				if (orderId != 0)
					x.orderId = orderId;
				return x;
			}
		Reminder x = new Reminder();
		x.memberId = m.id;
		x.advanceId = a.id;
		x.orderId = orderId;
		s.reminders.add(x);
		return x;
	}

	private static JSONObject mine(Store s, Member m, Req r, String type) {
		switch (type) {
		case "notice_list": {
			JSONArray l = new JSONArray();
			for (Notice n : s.notices)
				if (n.memberId == m.id) {
					JSONObject j = new JSONObject(true);
					j.put("id", String.valueOf(n.id));
					j.put("is_on", n.on ? "Y" : "N");
					j.put("name", s.advances.get(n.advanceId).name);
					j.put("product_id", String.valueOf(n.advanceId));
					l.add(j);
				}
			return ok(l);
		}
		case "notice_cancel":
			for (Iterator<Notice> it = s.notices.iterator(); it.hasNext();) {
				Notice n = it.next();
				if (n.memberId != m.id || n.id != Store.num(r.get("notice_id")))
					continue;
				if (r.get("is_del").equals("Y")) {
					it.remove();
					return ok("提醒已删除");
				}
				n.on = r.get("is_on").equals("Y");
				return ok(n.on ? "提醒已开启" : "提醒已关闭");
			}
			return fail("提醒不存在");
		case "refund": {
			JSONArray l = new JSONArray();
			java.util.Map<Integer, Long> prices = s.prices();
			for (Order o : s.orders) {
				if (o.memberId != m.id || o.refundDeleted || o.refunded == 0)
					continue;
				JSONObject j = new JSONObject(true);
				j.put("order_id", String.valueOf(o.id));
				j.put("order_no", o.no);
				j.put("total_tuikuan", Store.fmt(Math.max(o.refunded, s.owed(o, prices))));
				j.put("yituikuan", Store.fmt(o.refunded));
				JSONArray info = new JSONArray();
				for (Line x : o.lines) {
					Advance a = s.advances.get(x.advanceId);
					long cur = prices.get(a.id);
					JSONObject i = new JSONObject(true);
					i.put("product_id", String.valueOf(a.id));
					i.put("product_name", a.name);
					i.put("current_price", Store.fmt(cur));
					i.put("product_standard", x.spec.isEmpty() ? "默认" : x.spec);
					i.put("product_num", String.valueOf(x.num));
					i.put("after_sale", a.afterSale);
					i.put("tuikuan", Store.fmt(Math.max(0, x.price - cur) * x.num));
					info.add(i);
				}
				j.put("product_info", info);
				JSONArray h = new JSONArray();
				for (long[] e : o.refundHistory) {
					JSONObject i = new JSONObject(true);
					i.put("money", Store.fmt(e[0]));
					i.put("post_time", String.valueOf(e[1]));
					h.add(i);
				}
				j.put("tuikuan_history", h);
				l.add(j);
			}
			return ok(l);
		}
		default: { // del_refund
			Order o = s.order(m, r.get("order_id"));
			if (o == null || o.refunded == 0 || o.refundDeleted)
				return fail("退款记录不存在");
			o.refundDeleted = true;
			return ok("删除成功");
		}
		}
	}

	private static JSONObject comment(Store s, Member m, Req r, String type, Advance a) throws IOException {
		if (m == null)
			return fail(LOGIN_FIRST);
		Line line = null;
		if (type.equals("comment")) {
			int id = Store.num(r.get("order_product_id"));
			Order order = null;
			for (Order o : s.orders)
				for (Line x : o.lines)
					if (x.id == id && o.memberId == m.id && !o.deleted) {
						line = x;
						order = o;
					}
			if (line == null)
				return fail("订单商品不存在");
			if (!"已完成".equals(order.status))
				return fail("确认收货后才能评价");
			if (line.commented)
				return fail("您已评价过该商品");
			a = s.advances.get(line.advanceId);
		} else if (a == null)
			return fail("商品不存在");
		int grade = Store.num(r.get("grade"));
		String content = r.get("content").trim();
		if (grade < 1 || grade > 5)
			return fail("请选择评分");
		if (content.isEmpty() || content.length() > 500)
			return fail("评价内容须为1到500字");
		Comment c = new Comment();
		c.id = s.next();
		c.advanceId = a.id;
		c.memberId = m.id;
		c.grade = grade;
		c.content = content;
		c.time = System.currentTimeMillis();
		List<Upload> imgs = new ArrayList<>();
		for (java.util.Map.Entry<String, Upload> e : r.files.entrySet())
			if (e.getKey().startsWith("img_base")) {
				if (imageType(e.getValue().data) == null)
					return fail("图片格式不正确");
				imgs.add(e.getValue());
			}
		for (Upload u : imgs)
			c.imgs.add(saveImage(s, u, "comment" + c.id));
		if (line != null)
			line.commented = true;
		s.comments.add(c);
		return ok("评价成功");
	}

	// ---- favor.php, addr.php, message.php, recharge.php ----

	private static JSONObject favor(Store s, Member m, Req r, String type) {
		LinkedHashSet<Integer> f = s.favors.computeIfAbsent(m.id, k -> new LinkedHashSet<>());
		switch (type) {
		case "favor": {
			Advance a = s.advances.get(Store.num(r.get("product_id")));
			if (a == null)
				return fail("商品不存在");
			f.remove(a.id);
			f.add(a.id);
			return ok("收藏成功");
		}
		case "del":
			return f.remove(Store.num(r.get("product_id"))) ? ok("已取消收藏") : fail("您没有收藏该商品");
		case "del_all":
			f.clear();
			return ok("已清空收藏");
		case "myfavor": {
			List<JSONObject> l = new ArrayList<>();
			for (Integer id : f) {
				Advance a = s.advances.get(id);
				JSONObject j = new JSONObject(true);
				j.put("product_id", String.valueOf(a.id));
				j.put("product_ico", Store.img(a.images.get(0)));
				j.put("product_name", a.name);
				j.put("product_price", Store.fmt(s.price(a)));
				j.put("is_end", s.phase(a) == 3 ? "1" : "0");
				l.add(0, j);
			}
			return ok(Store.page(l, r.get("dpage"), 10));
		}
		default:
			return fail("参数错误");
		}
	}

	private static JSONObject addr(Store s, Member m, Req r, String type) {
		Address a = null;
		if (type.equals("del") || type.equals("updatethis")) {
			for (Address x : s.addresses)
				if (x.memberId == m.id && x.id == Store.num(r.get("addr_id")))
					a = x;
			if (a == null)
				return fail("地址不存在");
		}
		switch (type) {
		case "list": {
			JSONArray l = new JSONArray();
			for (Address x : s.addresses)
				if (x.memberId == m.id)
					l.add(addrJson(x));
			return ok(l);
		}
		case "del":
			s.addresses.remove(a);
			return ok("地址已删除");
		case "add":
		case "updatethis": {
			String name = r.get("name").trim(), phone = r.get("phone").trim(), addr = r.get("addr").trim();
			if (name.isEmpty() || phone.isEmpty() || addr.isEmpty())
				return fail("请填写收货人、电话和详细地址");
			if (a == null) {
				a = new Address();
				a.id = s.next();
				a.memberId = m.id;
				s.addresses.add(a);
			}
			a.name = name;
			a.phone = phone;
			a.province = r.get("province").trim();
			a.city = r.get("city").trim();
			a.county = r.get("county").trim();
			a.addr = addr;
			a.postcode = r.get("postcode").trim();
			return ok(type.equals("add") ? "地址添加成功" : "地址修改成功");
		}
		default:
			return fail("参数错误");
		}
	}

	static JSONObject addrJson(Address x) {
		JSONObject j = new JSONObject(true);
		j.put("id", String.valueOf(x.id));
		j.put("name", x.name);
		j.put("phone", x.phone);
		j.put("province", x.province);
		j.put("city", x.city);
		j.put("county", x.county);
		j.put("addr", x.addr);
		j.put("postcode", x.postcode);
		return j;
	}

	private static JSONObject message(Store s, Member m, Req r, String type) {
		if (type.equals("list")) {
			List<JSONObject> l = new ArrayList<>();
			for (Message x : s.messages)
				if (x.memberId == m.id) {
					JSONObject j = new JSONObject(true);
					j.put("id", String.valueOf(x.id));
					j.put("type", x.type);
					j.put("title", x.title);
					j.put("related_id", x.relatedId);
					j.put("content", x.content);
					j.put("time", Store.dt(x.time));
					l.add(0, j);
				}
			return ok(Store.page(l, r.get("dpage"), 10));
		}
		if (type.equals("del")) {
			for (Iterator<Message> it = s.messages.iterator(); it.hasNext();) {
				Message x = it.next();
				if (x.memberId == m.id && x.id == Store.num(r.get("msg_id"))) {
					it.remove();
					return ok("成功删除");
				}
			}
			return fail("消息不存在");
		}
		return fail("参数错误");
	}

	private static JSONObject recharge(Store s, Member m, Req r) {
		long money = Store.cents(r.get("money"));
		if (money <= 0)
			return fail("请输入正确的充值金额");
		if (money > 5000000)
			return fail("单次充值不能超过50000元");
		String pt = r.get("pay_type");
		if (!pt.equals("1") && !pt.equals("3"))
			return fail("请选择支付方式");
		Pending p = pending(s, m, 0, 0, money, 0, pt);
		return pt.equals("1") ? alipay(p, "余额充值", "充值￥" + Store.fmt(money)) : wechat(s, p);
	}

	static Pending pending(Store s, Member m, int orderId, int moneyType, long amount, long balancePart, String payType) {
		Pending p = new Pending();
		p.no = "T" + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + s.next();
		p.memberId = m.id;
		p.orderId = orderId;
		p.moneyType = moneyType;
		p.amount = amount;
		p.balancePart = balancePart;
		p.provider = payType.equals("1") ? "支付宝" : "微信支付";
		s.pendings.put(p.no, p);
		return p;
	}

	static JSONObject alipay(Pending p, String subject, String body) {
		JSONObject o = ok("");
		o.put("out_trade_no", p.no);
		o.put("notify_url", Store.NOTIFY_URL);
		o.put("subject", subject);
		o.put("body", body);
		o.put("total_fee", Store.fmt(p.amount - p.balancePart));
		return o;
	}

	static JSONObject wechat(Store s, Pending p) {
		JSONObject o = new JSONObject(true);
		// The appid and partnerid are fixed values and the sign below uses a fixed key, so the
		// fields keep the layout WeChat Pay expects (keys in ASCII order, key= appended, uppercase
		// MD5 hex) but were not issued by WeChat; prepayid carries this server's own
		// pending-payment number, not a prepay id from WeChat's ordering API.
		o.put("appid", "wxstandin0000000");
		o.put("partnerid", "1000000000");
		o.put("prepayid", p.no);
		o.put("package", "Sign=WXPay");
		o.put("noncestr", s.randomHex(16));
		o.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		StringBuilder sb = new StringBuilder();
		for (String k : new String[] { "appid", "noncestr", "package", "partnerid", "prepayid", "timestamp" })
			sb.append(k).append('=').append(o.getString(k)).append('&');
		try {
			byte[] d = java.security.MessageDigest.getInstance("MD5").digest((sb + "key=stand-in").getBytes("UTF-8"));
			StringBuilder h = new StringBuilder();
			for (byte b : d)
				h.append(String.format("%02X", b));
			o.put("sign", h.toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return ok(o);
	}

	/**
	 * The payment provider's report (form POST: out_trade_no, trade_status, total_fee). Applies the
	 * pending payment once: a top-up credits the balance; an order payment uses the balance for the
	 * part the provider did not pay (at most the balance_paid the app named) and moves the order on.
	 */
	static String notify(Req r) {
		Store s = Store.get();
		synchronized (s) {
			s.settle();
			Pending p = s.pendings.get(r.get("out_trade_no"));
			String st = r.get("trade_status");
			long fee = Store.cents(r.get("total_fee"));
			if (p == null || !(st.equals("TRADE_SUCCESS") || st.equals("TRADE_FINISHED")) || fee < 0)
				return "fail";
			if (p.done)
				return "success";
			Member m = s.members.get(p.memberId);
			if (p.orderId == 0) {
				if (fee < p.amount)
					return "fail";
				m.balance += p.amount;
				p.done = true;
				s.msg(m.id, "3", "充值成功", p.no, "您已通过" + p.provider + "充值￥" + Store.fmt(p.amount) + "，当前余额￥" + Store.fmt(m.balance) + "。");
				return "success";
			}
			long fromBalance = Math.max(0, p.amount - fee);
			if (fromBalance > p.balancePart || fromBalance > m.balance)
				return "fail";
			p.done = true;
			Order o = s.order(m, String.valueOf(p.orderId));
			if (o == null || Store.due(o, p.moneyType) != p.amount) {
				m.balance += fee;
				s.msg(m.id, "3", "支付退回", p.orderId, "订单状态已变化，您支付的￥" + Store.fmt(fee) + "已退回余额。");
				return "success";
			}
			m.balance -= fromBalance;
			if (fee > p.amount)
				m.balance += fee - p.amount;
			s.applyPayment(o, p.moneyType, p.amount, p.provider);
			return "success";
		}
	}

	// ---- pages and admin ----

	static String page(String path, Req r) {
		Store s = Store.get();
		synchronized (s) {
			if (path.equals("/agreement.php"))
				return html("用户协议", "<h3>用户协议</h3><p>欢迎使用本商城。注册即表示您同意：</p><ol>"
						+ "<li>预购商品按成交数量阶梯定价，售出越多价格越低；已付款订单在降价后按差价退回余额。</li>"
						+ "<li>定金预购须在尾款支付期内付清尾款，逾期订单失效。</li>"
						+ "<li>请妥善保管账号密码与支付密码。</li>"
						+ "<li>本商城依法保护您的个人信息，仅用于订单配送与售后服务。</li></ol>");
			Advance a = s.advances.get(Store.num(r.get("id")));
			if (a == null)
				return null;
			if (path.equals("/page/info.php")) {
				StringBuilder b = new StringBuilder("<h3>").append(esc(a.name)).append("</h3><p>").append(esc(a.points))
						.append("</p><p>").append(esc(a.info)).append("</p>");
				for (String i : a.images)
					b.append("<img src=\"").append(Store.img(i)).append("\" style=\"width:100%\"/>");
				return html(a.name, b.toString());
			}
			if (path.equals("/page/standard.php")) {
				StringBuilder b = new StringBuilder("<h3>规格参数</h3><table border=\"1\" cellpadding=\"4\">");
				b.append("<tr><td>规格</td><td>").append(esc(String.join("、", a.specs))).append("</td></tr>");
				for (String kv : a.params.split(";"))
					if (kv.contains(":"))
						b.append("<tr><td>").append(esc(kv.substring(0, kv.indexOf(':')))).append("</td><td>")
								.append(esc(kv.substring(kv.indexOf(':') + 1))).append("</td></tr>");
				b.append("<tr><td>售后</td><td>").append(esc(a.afterSale)).append("</td></tr></table>");
				return html(a.name + " 规格参数", b.toString());
			}
			return null;
		}
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width\"/><title>"
				+ esc(title) + "</title></head><body>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The shop's side: ship.php?order_id=N marks a 待发货 order 已发货; version.php?android=X[&android_url=U]
	 * publishes a version; advance.php?id=N&end=H&pay_end=H moves a pre-sale's end and balance deadline to H hours from now.
	 */
	static JSONObject admin(String name, Req r) {
		Store s = Store.get();
		synchronized (s) {
			s.settle();
			if (name.equals("ship.php")) {
				int id = Store.num(r.get("order_id"));
				for (Order o : s.orders)
					if (o.id == id) {
						if (!"待发货".equals(o.status))
							return fail("订单状态为" + o.status + "，不能发货");
						o.status = "已发货";
						s.msg(o.memberId, "0", "订单已发货", o.id, "您的订单" + o.no + "已发货（" + o.postType + "），请注意查收。");
						return ok("已发货");
					}
				return fail("订单不存在");
			}
			if (name.equals("version.php")) {
				if (r.get("android").trim().isEmpty())
					return fail("请填写版本号");
				s.verAndroid = r.get("android").trim();
				if (!r.get("android_url").trim().isEmpty())
					s.verUrl = r.get("android_url").trim();
				return ok("版本已发布：" + s.verAndroid);
			}
			if (name.equals("advance.php")) {
				Advance a = s.advances.get(Store.num(r.get("id")));
				if (a == null)
					return fail("商品不存在");
				try {
					long now = System.currentTimeMillis();
					long end = now + Math.round(Double.parseDouble(r.get("end").trim()) * 3600000);
					long payEnd = now + Math.round(Double.parseDouble(r.get("pay_end").trim()) * 3600000);
					if (end <= a.start || payEnd < end)
						return fail("时间不正确");
					a.end = end;
					a.payEnd = payEnd;
				} catch (NumberFormatException e) {
					return fail("时间不正确");
				}
				return ok("预购时间已修改");
			}
			return null;
		}
	}
}
