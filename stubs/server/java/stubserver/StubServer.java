package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's servers: the CMS http://admin.example (API under /forapp..., books, zips and
 * images under /users/...), the image host http://cms.example and the member service https://members.example.
 * Content comes from stubs/server/data.json; every reply is computed from it, the request and what earlier
 * requests of this run stored (comments, stamps, coupons, points, survey answers, reservations, members).
 * Paths are relative to the project root. Start: main (blocks) or start() (once per JVM); stop: stop().
 */
public final class StubServer {

	static final String DATA = "stubs/server/data.json", KEYSTORE = "target/stub-keystore.jks", TRUST = "target/stub-trust.jks", PW = "changeit";
	static final String HOST = "http://admin.example", RUNNING = "stubserver.running";

	private static HttpServer http;
	private static HttpsServer https;

	private StubServer() {}

	public static void main(String[] args) throws Exception {
		start();
		if (http == null) {
			System.out.println("stub server: ports 80/443 are already served");
			return;
		}
		System.out.println("stub server: listening on 127.0.0.1:80 and :443");
		Thread.currentThread().join();
	}

	/** Starts once per JVM; returns at once when it already runs here or another process holds the ports. */
	public static synchronized void start() {
		if (System.getProperty(RUNNING) != null) return;
		try {
			State.load();
			InetAddress lo = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
			HttpHandler h = StubServer::handle;
			http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
			http.createContext("/", h);
			http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
			https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl()));
			https.createContext("/", h);
			https.setExecutor(http.getExecutor());
			http.start();
			https.start();
			System.setProperty(RUNNING, "1");
			Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
		} catch (BindException e) {
			stop();
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	public static synchronized void stop() {
		if (http != null) http.stop(0);
		if (https != null) https.stop(0);
		if (http != null) System.clearProperty(RUNNING);
		http = null;
		https = null;
	}

	/** Key pair for members.example made once with keytool; its certificate goes into the trust store the app's JVM is given. */
	private static SSLContext ssl() throws Exception {
		File ks = new File(KEYSTORE), ts = new File(TRUST), cer = new File("target/stub.cer");
		if (!ks.exists() || !ts.exists()) {
			ks.getAbsoluteFile().getParentFile().mkdirs();
			ks.delete();
			ts.delete();
			String kt = System.getProperty("java.home") + "/bin/keytool";
			keytool(kt, "-genkeypair", "-keystore", KEYSTORE, "-storepass", PW, "-keypass", PW, "-alias", "stub", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "3650", "-dname", "CN=members.example", "-ext", "SAN=dns:members.example,dns:admin.example,dns:cms.example");
			keytool(kt, "-exportcert", "-keystore", KEYSTORE, "-storepass", PW, "-alias", "stub", "-file", cer.getPath());
			keytool(kt, "-importcert", "-noprompt", "-keystore", TRUST, "-storepass", PW, "-alias", "stub", "-file", cer.getPath());
			cer.delete();
		}
		KeyStore k = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(ks)) { k.load(in, PW.toCharArray()); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(k, PW.toCharArray());
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(kmf.getKeyManagers(), null, null);
		c.createSSLEngine(); // makes the JDK's TLS tables now, before a test's Android host (Conscrypt) comes first among the providers
		return c;
	}

	private static void keytool(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
	}

	// ---- HTTP ----------------------------------------------------------------------------------------

	/** A reply: status, content type and bytes. */
	static final class Reply {
		final int status;
		final String type;
		final byte[] body;
		Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
		static Reply text(String type, String s) { return new Reply(200, type + "; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8)); }
	}

	private static void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			Req q = new Req(ex);
			r = Routes.route(q);
			if (r == null) r = new Reply(404, "text/plain; charset=UTF-8", ("not found: " + q.path).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			r = new Reply(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		byte[] b = r.body;
		int status = r.status;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
		if (status == 200 && m != null && m.find() && Integer.parseInt(m.group(1)) < b.length) {
			int from = Integer.parseInt(m.group(1));
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
			b = java.util.Arrays.copyOfRange(b, from, b.length);
			status = 206;
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) { o.write(b); }
	}

	/**
	 * A request as the app sends it: values are not URL-encoded, so pairs are split only at an '&' that starts
	 * another "name="; a body that is (or ends in) raw JSON is kept as json; a bare body without '=' as raw.
	 * The query of the URL and the body are both read, GET or POST; the first value of a repeated name wins.
	 */
	static final class Req {
		final String method, path;
		final String[] seg;
		final Map<String, String> p = new LinkedHashMap<>();
		String json = "", raw = "";

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			String uri = ex.getRequestURI().getRawPath();
			path = uri;
			seg = uri.replaceAll("^/+", "").split("/");
			pairs(ex.getRequestURI().getRawQuery());
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("(^|[&\n])\\s*([\\[{])").matcher(body);
			if (m.find()) {
				json = body.substring(m.start(2)).trim();
				body = body.substring(0, m.start());
			}
			pairs(body);
		}

		private void pairs(String s) {
			if (s == null || s.trim().isEmpty()) return;
			if (!s.contains("=")) { raw = dec(s.trim()); return; }
			for (String kv : s.split("&(?=[A-Za-z0-9_]+=)")) {
				int i = kv.indexOf('=');
				if (i > 0) p.putIfAbsent(kv.substring(0, i).trim(), dec(kv.substring(i + 1)));
			}
		}

		/** Undoes %XX (and '+' for a space) only where the sender did encode. */
		private static String dec(String v) {
			if (!v.matches("(?s).*%[0-9A-Fa-f]{2}.*")) return v;
			try { return java.net.URLDecoder.decode(v.replaceAll("%(?![0-9A-Fa-f]{2})", "%25"), "UTF-8"); } catch (Exception e) { return v; }
		}

		String get(String k) { String v = p.get(k); return v == null ? "" : v; }
		String seg(int i) { return i < seg.length ? seg[i] : ""; }
		int num(String k, int def) { try { return Integer.parseInt(get(k).trim()); } catch (NumberFormatException e) { return def; } }
	}

	// ---- small builders shared by the routes ----------------------------------------------------------

	/** XML reply under <response>, written without whitespace between tags (ImageMenuListHandler keeps it). */
	static final class X {
		final StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
		X t(String n, Object v) { b.append('<').append(n).append('>').append(Media.esc(v)).append("</").append(n).append('>'); return this; }
		X o(String n) { b.append('<').append(n).append('>'); return this; }
		X c(String n) { b.append("</").append(n).append('>'); return this; }
		X raw(String s) { b.append(Media.esc(s)); return this; }
		/** Objects become elements in key order, arrays repeat their element, a key "_" adds its children without an element. */
		X tree(String n, JsonElement e) {
			if (e == null || e.isJsonNull()) return this;
			if (e.isJsonArray()) { for (JsonElement i : e.getAsJsonArray()) tree(n, i); return this; }
			if (!e.isJsonObject()) return t(n, e.getAsString());
			if (!n.equals("_")) o(n);
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) tree(en.getKey(), en.getValue());
			return n.equals("_") ? this : c(n);
		}
		Reply done() { return Reply.text("text/xml", b + "</response>"); }
	}

	/** JSON object from name/value pairs; every scalar is sent as a string, null as JSON null. */
	static JsonObject o(Object... kv) {
		JsonObject j = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], el(kv[i + 1]));
		return j;
	}

	static JsonElement el(Object v) {
		if (v == null) return JsonNull.INSTANCE;
		if (v instanceof JsonElement) return (JsonElement) v;
		if (v instanceof List) { JsonArray a = new JsonArray(); for (Object i : (List<?>) v) a.add(el(i)); return a; }
		return new JsonPrimitive(String.valueOf(v));
	}

	static Reply json(JsonElement j) { return Reply.text("application/json", j.toString()); }
	static Reply result(String r) { return json(o("result", r)); }

	static String s(JsonObject o, String k) { JsonElement e = o == null ? null : o.get(k); return e == null || e.isJsonNull() ? "" : e.getAsString(); }

	/** Non-empty uptime that changes whenever the listed content changes. */
	static String uptime(Object content) { return String.valueOf((String.valueOf(content).hashCode() & 0x7fffffff) % 999999 + 1); }

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
	static String today() { return now().substring(0, 10); }

	static String img(String uid, String name) { return name.startsWith("http") ? name : HOST + "/users/" + uid + "/images/" + name; }

	static Date parse(String f, String s) {
		try { SimpleDateFormat d = new SimpleDateFormat(f); d.setLenient(false); return d.parse(s.trim()); } catch (Exception e) { return null; }
	}

	/** The data file, and what this run has stored on top of it. */
	static final class State {
		static JsonObject D;
		static List<JsonObject> books;
		static final Map<String, List<JsonObject>> bookComments = new HashMap<>(), blogComments = new HashMap<>();
		static final Map<String, String> stampUsers = new HashMap<>(), stampIdOfDevice = new HashMap<>();
		static final Map<String, List<String>> stampsOn = new HashMap<>();
		static final Map<String, List<JsonObject>> stampCoupons = new HashMap<>();
		static final Map<String, List<Integer>> stamp2On = new HashMap<>();
		static final Map<String, Integer> couponUse = new HashMap<>();
		static final Map<String, Long> points = new HashMap<>();
		static final Map<String, List<JsonObject>> pointLog = new HashMap<>(), reservations = new HashMap<>();
		static final Map<String, JsonArray> surveys = new HashMap<>();
		static final List<JsonObject> qna = new ArrayList<>(), members = new ArrayList<>();
		static final List<String> log = new ArrayList<>();
		static int seq = 1000;

		/** A new run starts from the data file alone. */
		static synchronized void load() throws IOException {
			for (Map<?, ?> m : List.of(bookComments, blogComments, stampUsers, stampIdOfDevice, stampsOn, stampCoupons, stamp2On, couponUse, points, pointLog, reservations, surveys)) m.clear();
			for (List<?> l : List.of(qna, members, log)) l.clear();
			try (InputStreamReader r = new InputStreamReader(new FileInputStream(DATA), StandardCharsets.UTF_8)) {
				D = JsonParser.parseReader(r).getAsJsonObject();
			}
			books = new ArrayList<>();
			for (JsonElement b : D.getAsJsonArray("books")) books.add(b.getAsJsonObject());
			for (Map.Entry<String, JsonElement> e : D.getAsJsonObject("book_comments").entrySet()) bookComments.put(e.getKey(), list(e.getValue()));
			for (Map.Entry<String, JsonElement> e : D.getAsJsonObject("blog_comments").entrySet()) blogComments.put(e.getKey(), list(e.getValue()));
			for (Map.Entry<String, JsonElement> e : D.getAsJsonObject("stamp_users").entrySet()) stampUsers.put(e.getKey(), e.getValue().getAsString());
			for (JsonElement q : D.getAsJsonArray("qna")) qna.add(q.getAsJsonObject());
			for (JsonElement m : D.getAsJsonArray("members")) members.add(m.getAsJsonObject());
		}

		static List<JsonObject> list(JsonElement a) {
			List<JsonObject> l = new ArrayList<>();
			if (a != null && a.isJsonArray()) for (JsonElement e : a.getAsJsonArray()) l.add(e.getAsJsonObject().deepCopy());
			return l;
		}

		static JsonObject find(String arr, String key, String val) {
			for (JsonObject o : list(D.get(arr))) if (s(o, key).equals(val)) return o;
			return null;
		}

		static JsonObject book(String code) {
			for (JsonObject b : books) if (s(b, "code").equals(code)) return b;
			return null;
		}

		static JsonObject member(String id) {
			for (JsonObject m : members) if (s(m, "mb_id").equals(id)) return m;
			return null;
		}
	}

	static Comparator<JsonObject> by(String k) { return Comparator.comparing(j -> s(j, k)); }

	static Calendar cal(Date d) { Calendar c = Calendar.getInstance(); c.setTime(d); return c; }
}
