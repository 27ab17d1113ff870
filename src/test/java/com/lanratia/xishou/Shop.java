/*
 * Talks to the server over HTTP as another client would: post form-encodes key and value pairs,
 * api wraps it for the JSON endpoints, and asMember appends the app's saved session. register
 * creates a member with an SMS code read back from the server's outbox file, logIn signs it in
 * through the app's own screen, and newMemberLoggedIn chains the two so each test gets a fresh
 * account.
 */
package com.lanratia.xishou;

import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.lanratia.xishou.utils.SPUtils;

/** Test helpers that talk to the stand-in shop server the way another client or the shop would. */
public final class Shop {

	/**
	 * Seeded from nanoTime modulo 100000 so that separate runs against the same server data start
	 * from different numbers; incremented atomically.
	 */
	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 100000));

	private Shop() {
	}

	/** POSTs a form (key, value, key, value...) and returns the reply body. */
	public static String post(String url, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		// Pairs are read two at a time, so form needs even length: a key with no value makes
		// form[i + 1] out of bounds.
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput turns the request into a POST; an error status makes getInputStream throw,
		// so the test fails instead of parsing an error page.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	public static JSONObject api(String name, String... form) throws Exception {
		return new JSONObject(post("http://www.shop.example/api/" + name + ".php", form));
	}

	/** Calls the server as the member the app is logged in as (its saved member_id and session_key). */
	public static JSONObject asMember(String name, String... form) throws Exception {
		// The form is copied with four extra slots for the two session pairs after the caller's
		// own fields.
		String[] all = java.util.Arrays.copyOf(form, form.length + 4);
		all[form.length] = "member_id";
		all[form.length + 1] = SPUtils.getString(RuntimeEnvironment.getApplication(), "member_id");
		all[form.length + 2] = "session_key";
		all[form.length + 3] = SPUtils.getString(RuntimeEnvironment.getApplication(), "session_key");
		return api(name, all);
	}

	/** A fresh 11-digit phone number. */
	public static String newPhone() {
		// The counter is padded to eight digits after 139, so 42 gives 13900000042.
		return "139" + String.format("%08d", PHONES.incrementAndGet());
	}

	/** The latest code the server sent to this phone for this purpose, read from its outbox. */
	public static String code(String phone, String type) throws Exception {
		String dir = System.getProperty("shop.dir", "target/shop-server");
		List<String> lines = Files.readAllLines(new File(dir, "outbox.txt").toPath(), StandardCharsets.UTF_8);
		// The outbox is scanned from its end, so the latest code for the phone and purpose wins;
		// each line reads phone, purpose and code separated by single spaces.
		for (int i = lines.size() - 1; i >= 0; i--) {
			String[] f = lines.get(i).trim().split(" ");
			if (f[0].equals(phone) && f[1].equals(type)) {
				return f[2];
			}
		}
		throw new AssertionError("no code for " + phone + " " + type);
	}

	/** Registers a new member on the server (as another device would) and returns its phone. */
	public static String register(String password) throws Exception {
		String phone = newPhone();
		api("gain_code", "type", "login", "account", phone);
		JSONObject r = api("login", "type", "register", "name", phone, "code", code(phone, "login"),
				"password", password, "token", "t");
		// A state of "1" means the registration succeeded; any other reply fails the test with its
		// full text.
		if (!"1".equals(r.getString("state"))) {
			throw new AssertionError(r.toString());
		}
		return phone;
	}

	/** Logs in through the app's own login screen and returns once the app holds the session. */
	public static void logIn(String phone, String password) throws Exception {
		SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
		((EditText) sign.findViewById(R.id.et_sigin_name)).setText(phone);
		((EditText) sign.findViewById(R.id.et_sigin_password)).setText(password);
		sign.findViewById(R.id.btn_sigin_ok).performClick();
		// Returns once the app has saved ISLOGIN as true after the login reply.
		Ui.until(() -> SPUtils.getBoolean(sign, "ISLOGIN"));
	}

	/** A new member, logged in in the app; returns the phone. */
	public static String newMemberLoggedIn() throws Exception {
		String phone = register("123456");
		logIn(phone, "123456");
		return phone;
	}
}
