/*
 * Stand-in shop server (replaces the shop's backend, which can't be had).
 * ShopServer: HTTP on shop.http.port (80) and HTTPS on shop.https.port (443), on the loopback address,
 * the same handlers for every scheme and host the app calls (the Host header is ignored).
 * Parses form and multipart POSTs, routes /api/<name>.php to Api/Orders, serves /agreement.php,
 * the per-advance pages, the images (class path /shopserver/img/, uploads from shop.dir/upload/),
 * the payment provider's /api/notify.php and the shop-side admin steps /admin/ship.php,
 * /admin/version.php and /admin/advance.php.
 * It keeps the scheme of the latest request for each path and type (scheme()), so tests can see which came over TLS.
 */
package shopserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

public final class ShopServer {
	private static boolean started;
	/** "http" or "https": how the latest request for each "path type" came, for tests to read. */
	private static final Map<String, String> schemes = new ConcurrentHashMap<>();

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stand-in shop server running");
		new CountDownLatch(1).await();
	}

	public static synchronized void start() {
		if (started)
			return;
		try {
			Store.get();
			char[] pw = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(System.getProperty("shop.keystore", "target/shop-server.jks"))) {
				ks.load(in, pw);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);

			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "shop-server");
				t.setDaemon(true);
				return t;
			});
			InetAddress lo = InetAddress.getLoopbackAddress();
			HttpServer http = HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("shop.http.port", 80)), 50);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, Integer.getInteger("shop.https.port", 443)), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer s : new HttpServer[] { http, https }) {
				s.createContext("/", ShopServer::handle);
				s.setExecutor(pool);
			}
			// The servers' dispatcher threads inherit daemon status from the thread that starts them.
			Thread t = new Thread(() -> {
				http.start();
				https.start();
			}, "shop-server-start");
			t.setDaemon(true);
			t.start();
			t.join();
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in shop server failed to start", e);
		}
	}

	/** The scheme the latest request for this path (e.g. /api/login.php) and form field type came over. */
	public static String scheme(String path, String type) {
		return schemes.get(path + " " + type);
	}

	/** One request: its form fields (query string and body) and uploaded files. */
	static final class Req {
		final Map<String, String> p = new LinkedHashMap<>();
		final Map<String, Upload> files = new LinkedHashMap<>();

		String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}
	}

	static final class Upload {
		String filename;
		byte[] data;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Req r = parse(ex);
			schemes.put(path + " " + r.get("type"), ex instanceof HttpsExchange ? "https" : "http");
			if (path.startsWith("/api/") && path.endsWith(".php")) {
				String name = path.substring(5, path.length() - 4);
				if (name.equals("notify")) {
					send(ex, 200, "text/plain", Api.notify(r).getBytes(StandardCharsets.UTF_8));
					return;
				}
				JSONObject reply = Api.call(name, r);
				if (reply == null)
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "application/json;charset=UTF-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/admin/")) {
				JSONObject reply = Api.admin(path.substring(7), r);
				send(ex, reply == null ? 404 : 200, "application/json;charset=UTF-8",
						(reply == null ? "{}" : reply.toJSONString()).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/agreement.php") || path.startsWith("/page/")) {
				String html = Api.page(path, r);
				send(ex, html == null ? 404 : 200, "text/html;charset=UTF-8",
						(html == null ? "<html><body>not found</body></html>" : html).getBytes(StandardCharsets.UTF_8));
			} else if (path.matches("/img/[a-z]+\\.png")) {
				InputStream in = ShopServer.class.getResourceAsStream("/shopserver" + path);
				if (in == null)
					send(ex, 404, "text/plain", new byte[0]);
				else
					try (InputStream i = in) {
						send(ex, 200, "image/png", readAll(i, Integer.MAX_VALUE));
					}
			} else if (path.matches("/upload/[A-Za-z0-9_]+\\.(jpg|png|gif)")) {
				File f = new File(Store.get().dir, path.substring(1));
				if (!f.isFile())
					send(ex, 404, "text/plain", new byte[0]);
				else
					try (InputStream i = new FileInputStream(f)) {
						send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg",
								readAll(i, Integer.MAX_VALUE));
					}
			} else
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			JSONObject o = new JSONObject(true);
			o.put("state", "0");
			o.put("return_data", "服务器内部错误");
			send(ex, 500, "application/json;charset=UTF-8", o.toJSONString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
	}

	static byte[] readAll(InputStream in, int max) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
			if (out.size() > max)
				throw new IOException("request too large");
		}
		return out.toByteArray();
	}

	private static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		form(ex.getRequestURI().getRawQuery(), r);
		byte[] body = readAll(ex.getRequestBody(), 20 << 20);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type;
		if (type.toLowerCase().startsWith("multipart/form-data")) {
			int b = type.indexOf("boundary=");
			if (b < 0)
				return r;
			String boundary = type.substring(b + 9).split(";")[0].trim();
			if (boundary.startsWith("\""))
				boundary = boundary.substring(1, boundary.length() - 1);
			multipart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), r);
		} else if (body.length > 0)
			form(new String(body, StandardCharsets.UTF_8), r);
		return r;
	}

	private static void form(String s, Req r) throws IOException {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			r.p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static void multipart(byte[] body, byte[] delim, Req r) {
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF after the delimiter
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, start);
			if (headEnd < 0 || next < 0)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataEnd = next - 2; // CRLF before the next delimiter
			byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
			String name = attr(head, "name"), filename = attr(head, "filename");
			if (name != null) {
				if (filename != null) {
					Upload u = new Upload();
					u.filename = filename;
					u.data = data;
					r.files.put(name, u);
				} else
					r.p.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
