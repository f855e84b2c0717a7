/*
 * Stand-in for the app's backend server (the API that HttpConfig names, its image host and its
 * article pages). The app reaches it through the JVM proxy setting
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so requests arrive with absolute URIs and
 * are answered by path: /api/<name> calls, /files/ placeholder images, /upload/ uploaded files and
 * /article/ pages. State is kept in memory, seeded from seed.json beside this class; seed dates are
 * day offsets from the day the server starts. The SMS gateway's stand-in is this server's output.
 */
package com.norlemex.dictor.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Handlers run on a pool of daemon threads, but routing and reply building hold the instance lock.
 * So the maps and counters below need no other guard, and tests read them through the synchronized
 * lastCode and expert.
 */
public class StandInServer {

	/** One expert account: its login data and what the app shows of it. */
	public static class Expert {
		/**
		 * ukey stays null until the first login and is then kept across later logins; key()
		 * refuses every call of an account whose ukey is null. postionX and postionY are
		 * overwritten at each login.
		 */
		public String uid, mobile, password, ukey, postionX, postionY;
		/** Consultation fee as plain text; empty until set. */
		public String money = "";
		/** DictorUserInfo: fullName, userIcon, gender, birtherday, address, contactMobile, mobile. */
		public JSONObject userInfo = new JSONObject();
		/** DictorInfoBean without its dictorUserInfo; null until the expert submits it. */
		public JSONObject profile;
		/**
		 * Orders are JSONObjects found by oderNo; the order routes change orderStatusId and the
		 * arrangement fields in place, so list replies show the changes.
		 */
		public JSONArray addresses = new JSONArray(), bills = new JSONArray(), orders = new JSONArray();
	}

	/** A refused request: status and short message. */
	static class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;
		/**
		 * HTTP status that handle() replies with; the message becomes the plain-text body.
		 */
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/**
	 * Used both to turn times into epoch millis and to decide which orders fall on today, so both
	 * follow the JVM's default zone.
	 */
	private static final ZoneId ZONE = ZoneId.systemDefault();
	/**
	 * Output form with two-digit month and day; the two input forms below also accept one-digit
	 * fields.
	 */
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy.MM.dd");
	private static final DateTimeFormatter DAY_IN = DateTimeFormatter.ofPattern("yyyy.M.d");
	private static final DateTimeFormatter TIME_IN = DateTimeFormatter.ofPattern("yyyy.M.d H:mm");

	private final HttpServer http;
	private final ExecutorService pool;
	private final LocalDate startDay = LocalDate.now();
	/**
	 * Keyed by mobile and kept in seed order; login and registration look up by mobile, while
	 * key() scans the values for the uid.
	 */
	private final Map<String, Expert> experts = new LinkedHashMap<>();
	/** mobile -> {type, code} of the last code sent. */
	private final Map<String, String[]> codes = new HashMap<>();
	/** path -> {content type, bytes} of uploaded files. */
	private final Map<String, Object[]> uploads = new HashMap<>();
	/**
	 * Code to name for every disease and area, nested lists included; filled once at start and
	 * read by names().
	 */
	private final Map<String, String> codeNames = new HashMap<>();
	private final JSONArray diseases, areas;
	private final Random random = new Random();
	/**
	 * One counter feeds uids, upload file names, address ids and profile ids, so no two objects
	 * made by this server share a number.
	 */
	private int nextId = 10000;
	/** Replies to requests of this type wait until released completes: a test orders concurrent replies with it. */
	public volatile String heldType;
	/**
	 * Completed once by a test; from then on held requests pass at once, since join() on a
	 * completed future returns immediately.
	 */
	public final CompletableFuture<Void> released = new CompletableFuture<>();

	private StandInServer(int port) throws IOException {
		JSONObject seed;
		try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
			seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// Runs before the seed is split up, so every date in diseases, areas and experts is
		// already in wire form; day offsets count from startDay.
		toDates(seed);
		diseases = seed.getJSONArray("diseases");
		areas = seed.getJSONArray("areas");
		collectNames(diseases);
		collectNames(areas);
		for (Object o : seed.getJSONArray("experts")) {
			// A later seed entry with the same mobile replaces the earlier one.
			Expert e = JSON.toJavaObject((JSONObject) o, Expert.class);
			experts.put(e.mobile, e);
		}
		// Bound to loopback only; a backlog of 0 lets the system choose its default.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// Daemon threads keep the server from holding the JVM open, which is why main() must park
		// its own thread.
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		// A single context at the root sends every path, including absolute-URI proxy requests, to
		// handle().
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server with fresh seeded state on the port (0 = any free port). */
	public static StandInServer start(int port) {
		// Wraps the IOException of binding or reading seed.json so callers need no checked
		// exception.
		try {
			return new StandInServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server cannot start on port " + port, e);
		}
	}

	/**
	 * stop(0) closes without waiting for open exchanges; shutdownNow then interrupts handler
	 * threads still running.
	 */
	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public int port() {
		// The bound port, which differs from the argument when 0 was given.
		return http.getAddress().getPort();
	}

	/** The last verification code sent to the mobile, or null. */
	public synchronized String lastCode(String mobile) {
		// useCode removes a code once it is used, so this gives null again after a successful
		// register or reset.
		String[] c = codes.get(mobile);
		return c == null ? null : c[1];
	}

	/** The account of the mobile, or null; its objects are the live state. */
	public synchronized Expert expert(String mobile) {
		// Changes made through the returned object outside this lock race with request handlers.
		return experts.get(mobile);
	}

	public static void main(String[] args) throws InterruptedException {
		// Port from the server.port system property, 18089 when unset.
		StandInServer server = start(Integer.getInteger("server.port", 18089));
		System.out.println("stand-in server listening on 127.0.0.1:" + server.port());
		// A latch never counted down parks the main thread for good while daemon threads serve.
		new CountDownLatch(1).await();
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		// Plain text is the default reply type; it only changes once route() has returned without
		// failing, so error bodies always go out as plain text.
		int status = 200;
		String type = "text/plain; charset=UTF-8";
		byte[] body;
		try {
			Map<String, String> p = new HashMap<>();
			Map<String, Object[]> files = new HashMap<>();
			readParams(ex, p, files);
			// The wait comes before the lock is taken, so other requests keep being served
			// meanwhile; the match is on the type form field, not on the path.
			if (heldType != null && heldType.equals(p.get("type"))) {
				released.join();
			}
			synchronized (this) { // replies are written from live state, so under the same lock
				Object out = route(ex.getRequestURI().getPath(), p, files, base(ex));
				// route() answers with {content type, bytes} for files and pages, a String for
				// plain acknowledgements such as OK, or any other object as JSON; null becomes an
				// empty JSON reply.
				if (out instanceof Object[]) {
					type = (String) ((Object[]) out)[0];
					body = (byte[]) ((Object[]) out)[1];
				} else if (out instanceof String) {
					body = ((String) out).getBytes(StandardCharsets.UTF_8);
				} else {
					type = "application/json; charset=UTF-8";
					body = out == null ? new byte[0] : JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Refused e) {
			status = e.status;
			body = e.getMessage().getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			// Any other runtime failure becomes 500 with the exception text; an IOException from
			// reading the body is not caught here and leaves handle().
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		// -1 tells HttpServer there is no body, since a length of 0 would instead mean chunked
		// encoding.
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** scheme://host of the request, for the URLs of uploaded files. */
	private static String base(HttpExchange ex) {
		// Proxy requests carry absolute URIs, so scheme and authority come from the URI; direct
		// requests fall back to http and the Host header.
		URI u = ex.getRequestURI();
		return u.getScheme() != null ? u.getScheme() + "://" + u.getRawAuthority()
				: "http://" + ex.getRequestHeaders().getFirst("Host");
	}

	/** Form fields into p; multipart file parts into files (name -> {type, bytes, filename}). */
	private static void readParams(HttpExchange ex, Map<String, String> p, Map<String, Object[]> files)
			throws IOException {
		// The whole body is read up front; query strings are never read, so every field must
		// arrive in the body.
		byte[] raw = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		// Anything not multipart, a missing Content-Type included, is parsed as a urlencoded form.
		if (ct == null || !ct.startsWith("multipart/form-data")) {
			parseForm(new String(raw, StandardCharsets.UTF_8), p);
			return;
		}
		// Takes the boundary with or without quotes; when the header has no boundary= the regex
		// does not match and the whole header is used as the boundary.
		String boundary = ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		// Latin-1 maps bytes one to one, so part data can be cut from the string and turned back.
		String all = new String(raw, StandardCharsets.ISO_8859_1);
		// Splitting yields the preamble, each part and the closing tail; pieces without a blank
		// line, like the preamble, are skipped below.
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			// Drops the CRLF that comes before the next boundary, so data "abc\r\n" gives "abc";
			// Math.max keeps the end from falling before the start.
			String data = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
			// \b keeps filename= from matching, since "name" there follows a letter; the greedy
			// match then finds the name parameter.
			String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=\"")) {
				String filename = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
				// The part's content type is matched case-insensitively; parts without one count
				// as application/octet-stream.
				String type = head.matches("(?is).*content-type:.*")
						? head.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim()
						: "application/octet-stream";
				files.put(name, new Object[] { type, data.getBytes(StandardCharsets.ISO_8859_1), filename });
			} else {
				// Text fields go back to their bytes through Latin-1 and are then decoded as
				// UTF-8.
				p.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	/**
	 * An empty body gives no fields; a pair without '=' gets an empty value, and a repeated key
	 * keeps its last value.
	 */
	private static void parseForm(String s, Map<String, String> p) {
		if (s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	// ---------------------------------------------------------------- routes

	private Object route(String path, Map<String, String> p, Map<String, Object[]> files, String base) {
		// Each case checks its fields, changes live state and returns the reply; a refusal is a
		// thrown Refused, which handle() turns into its status.
		switch (path) {
		case "/api/login": {
			Expert e = experts.get(need(p, "mobile"));
			// A missing mobile or password gives 400 first; a roleTypeId other than 2, or none, is
			// refused like a wrong password.
			if (e == null || !e.password.equals(need(p, "password")) || !"2".equals(p.get("roleTypeId"))) {
				throw new Refused(403, "wrong mobile or password");
			}
			// The key is made once and kept, so earlier sessions of the account stay valid after a
			// new login.
			if (e.ukey == null) {
				e.ukey = UUID.randomUUID().toString().replace("-", "");
			}
			position(e, p);
			return user(e);
		}
		case "/api/sys_login": {
			Expert e = key(p);
			position(e, p);
			return user(e);
		}
		case "/api/verification_code": {
			String mobile = need(p, "mobile"), type = need(p, "type");
			// Eleven digits starting with 1.
			if (!mobile.matches("1\\d{10}")) {
				throw new Refused(400, "bad mobile");
			}
			// Type 0 is for a new registration and needs an unknown mobile; type 1 is for a reset
			// and needs a known one.
			if ("0".equals(type) && experts.containsKey(mobile)) {
				throw new Refused(409, "mobile already registered");
			} else if ("1".equals(type) && !experts.containsKey(mobile)) {
				throw new Refused(404, "mobile not registered");
			} else if (!"0".equals(type) && !"1".equals(type)) {
				throw new Refused(400, "bad type");
			}
			// Six digits with leading zeros, so 42 becomes 000042; a new request replaces the
			// mobile's earlier code, so only the latest one works.
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(mobile, new String[] { type, code });
			System.out.println("[SMS] to " + mobile + ": verification code " + code + " (type " + type + ")");
			return "OK";
		}
		case "/api/register": {
			String mobile = need(p, "mobile"), password = need(p, "password");
			// Checked before useCode, so a refused duplicate registration leaves the code in
			// place.
			if (experts.containsKey(mobile)) {
				throw new Refused(409, "mobile already registered");
			}
			useCode(mobile, "0", p);
			Expert e = new Expert();
			e.uid = String.valueOf(nextId++);
			e.mobile = mobile;
			e.password = password;
			// Defaults give the profile routes every field but birtherday, which stays unset until
			// the expert sends one.
			e.userInfo.put("fullName", "");
			e.userInfo.put("userIcon", "");
			e.userInfo.put("gender", 0);
			e.userInfo.put("address", "");
			e.userInfo.put("mobile", mobile);
			e.userInfo.put("contactMobile", mobile);
			experts.put(mobile, e);
			// ukey is still null, so the reply carries none and the new account must log in before
			// any uid/ukey route accepts it.
			return user(e);
		}
		case "/api/find_password": {
			String mobile = need(p, "mobile"), password = need(p, "password");
			Expert e = experts.get(mobile);
			if (e == null) {
				throw new Refused(404, "mobile not registered");
			}
			// Only the password changes; the account's ukey stays, so sessions already open remain
			// valid.
			useCode(mobile, "1", p);
			e.password = password;
			return "OK";
		}
		case "/api/update_password": {
			Expert e = key(p);
			if (!e.password.equals(need(p, "old_password"))) {
				throw new Refused(403, "old password is wrong");
			}
			e.password = need(p, "new_password");
			return "OK";
		}
		case "/api/disease_list":
			// The seed arrays themselves, the same objects on every call.
			return diseases;
		case "/api/area_list":
			return areas;
		case "/api/get_dictor_info":
			return info(key(p));
		case "/api/submit_dictorinfo":
			return submitInfo(key(p), p);
		case "/api/update_dictor_info":
			return updateInfo(key(p), p);
		case "/api/update_dictor_userinfo": {
			Expert e = key(p);
			JSONObject u = e.userInfo;
			u.put("fullName", need(p, "full_name"));
			String birthday = opt(p, "birtherday");
			if (birthday != null) {
				// The day is stored as the millis of its midnight written as a string, the form
				// the seed's birthdays take.
				u.put("birtherday", String.valueOf(millis(parse(birthday, DAY_IN))));
			}
			if (opt(p, "user_icon") != null) {
				u.put("userIcon", p.get("user_icon"));
			}
			String gender = opt(p, "gender");
			if (gender != null) {
				if (!gender.matches("[01]")) {
					throw new Refused(400, "bad gender");
				}
				u.put("gender", Integer.parseInt(gender));
			}
			// containsKey, not opt, so an empty address clears the stored one, while empty values
			// of the other optional fields leave them as they were.
			if (p.containsKey("address")) {
				u.put("address", p.get("address"));
			}
			return "OK";
		}
		case "/api/upload": {
			// UploadFileUtils sends the file and its fields only, no uid/ukey.
			if (files.isEmpty()) {
				throw new Refused(400, "no file");
			}
			// Only the first file part in HashMap order is kept when several are sent.
			Object[] f = files.values().iterator().next();
			// The extension runs from the last dot and is lowercased, so "Photo.JPG" with nextId
			// 10005 becomes /upload/10005.jpg; a name without a dot gets none.
			String name = (String) f[2], ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
			String filePath = "/upload/" + (nextId++) + ext.toLowerCase();
			uploads.put(filePath, new Object[] { f[0], f[1] });
			// The full URL is returned; a later GET of its path is answered from uploads in the
			// default branch.
			return base + filePath;
		}
		case "/api/appointment_reminder_List":
			return orders(key(p), need(p, "type"));
		case "/api/dictor_accept_or_ignore": {
			Expert e = key(p);
			JSONObject order = order(e, p);
			String type = need(p, "type");
			// Only a new request (0) can be answered; accept moves it to 1 and ignore to 2.
			if (order.getIntValue("orderStatusId") != 0) {
				throw new Refused(409, "order is no longer a request");
			}
			if ("accept".equals(type)) {
				// The time and the address are both checked before anything is written, so a
				// refused accept leaves the order unchanged.
				long time = millis(parse(need(p, "arrangementTime"), TIME_IN));
				order.put("arrangementAddress", need(p, "arrangementAddress"));
				order.put("arrangementTime", time);
				order.put("orderStatusId", 1);
			} else if ("ignore".equals(type)) {
				order.put("orderStatusId", 2);
			} else {
				throw new Refused(400, "bad type");
			}
			return "OK";
		}
		case "/api/dic_sure": {
			JSONObject order = order(key(p), p);
			int s = order.getIntValue("orderStatusId");
			// Only consulted, completed or rated orders (5 to 7) can be confirmed; confirming
			// again just sets dicSure to 1 again.
			if (s < 5 || s > 7) {
				throw new Refused(409, "order is not done");
			}
			order.put("dicSure", 1);
			return "OK";
		}
		case "/api/addressconfig_list":
			return key(p).addresses;
		case "/api/addressconfig_save_or_update": {
			Expert e = key(p);
			String name = need(p, "name");
			JSONObject a = new JSONObject();
			// Each call appends a new entry with a fresh id and returns it.
			a.put("addressConfigId", String.valueOf(nextId++));
			a.put("name", name);
			e.addresses.add(a);
			return a;
		}
		case "/api/get_dictor_money_config":
			return key(p).money;
		case "/api/update_dictor_config_money": {
			Expert e = key(p);
			try {
				// Any BigDecimal text is accepted: "12.50" is stored as 12.5 and "1e2" as 100,
				// since toPlainString avoids exponent form.
				BigDecimal money = new BigDecimal(need(p, "money").trim());
				if (money.signum() < 0) {
					// Routes a negative amount into the same 400 reply as text that is not a
					// number.
					throw new NumberFormatException();
				}
				e.money = money.stripTrailingZeros().toPlainString();
			} catch (NumberFormatException x) {
				throw new Refused(400, "bad money");
			}
			return "OK";
		}
		case "/api/dictor_bill":
			return key(p).bills;
		default:
			// The colour comes from the path's hash, so the same path always gives the same image.
			if (path.startsWith("/files/") && path.endsWith(".png")) {
				return new Object[] { "image/png", png(path.hashCode()) };
			} else if (uploads.containsKey(path)) {
				// Stored as {type, bytes}, the shape handle() expects for raw replies.
				return uploads.get(path);
			} else if (path.startsWith("/article/")) {
				return article(path);
			}
			throw new Refused(404, "not found: " + path);
		}
	}

	// ---------------------------------------------------------------- helpers of the routes

	private static String opt(Map<String, String> p, String k) {
		// Missing, empty and the literal text "null" all count as absent.
		String v = p.get(k);
		return v == null || v.isEmpty() || "null".equals(v) ? null : v;
	}

	private static String need(Map<String, String> p, String k) {
		String v = opt(p, k);
		if (v == null) {
			throw new Refused(400, "missing " + k);
		}
		return v;
	}

	/** The account that uid and ukey name, or 401. */
	private Expert key(Map<String, String> p) {
		// A linear scan; the uid and the ukey must both match, and accounts with no ukey yet never
		// match.
		String uid = opt(p, "uid"), ukey = opt(p, "ukey");
		for (Expert e : experts.values()) {
			if (e.uid.equals(uid) && e.ukey != null && e.ukey.equals(ukey)) {
				return e;
			}
		}
		throw new Refused(401, "invalid uid or ukey");
	}

	private void useCode(String mobile, String type, Map<String, String> p) {
		String[] c = codes.get(mobile);
		// The code must belong to this mobile, be of this type and match; only a match removes it,
		// so a wrong guess leaves it usable.
		if (c == null || !c[0].equals(type) || !c[1].equals(need(p, "code"))) {
			throw new Refused(403, "wrong verification code");
		}
		codes.remove(mobile);
	}

	private static void position(Expert e, Map<String, String> p) {
		// Both are overwritten, with null when the request omits them.
		e.postionX = p.get("postionX");
		e.postionY = p.get("postionY");
	}

	private static JSONObject user(Expert e) {
		JSONObject u = new JSONObject();
		u.put("uid", e.uid);
		u.put("ukey", e.ukey);
		String name = e.userInfo.getString("fullName");
		// Falls back to the mobile while no full name is set.
		u.put("name", name == null || name.isEmpty() ? e.mobile : name);
		return u;
	}

	/** The DictorInfoBean of the expert, or null when it has no profile. */
	private static JSONObject info(Expert e) {
		if (e.profile == null) {
			return null;
		}
		// A shallow copy, so adding dictorUserInfo does not write into the stored profile; nested
		// objects are still the live ones.
		JSONObject o = new JSONObject(new LinkedHashMap<>(e.profile));
		o.put("dictorUserInfo", e.userInfo);
		return o;
	}

	private Object submitInfo(Expert e, Map<String, String> p) {
		// Every field, and the code lookups below, are checked before a profile is created, so a
		// refused first submit leaves the expert without one.
		String name = need(p, "name"), hospital = need(p, "hospital"), department = need(p, "department");
		String contact = need(p, "contact_mobile");
		String goodAt = names(opt(p, "good_at_code")), area = names(opt(p, "area_code"));
		// The first submit builds the skeleton; later submits keep its id, titles, articles,
		// albums and comments and overwrite only the fields below.
		if (e.profile == null) {
			e.profile = new JSONObject(new LinkedHashMap<>());
			e.profile.put("dictorinfoId", String.valueOf(nextId++));
			JSONObject other = new JSONObject();
			other.put("sucessCount", 0);
			other.put("recommendeCount", 0);
			other.put("remindCount", 0);
			e.profile.put("dictorOther", other);
			for (String k : new String[] { "title1", "title2", "title3", "position", "introduction", "achievement" }) {
				e.profile.put(k, "");
			}
			e.profile.put("articles", new JSONArray());
			e.profile.put("albums", new JSONArray());
			e.profile.put("comments", new JSONArray());
		}
		JSONObject f = e.profile;
		f.put("status", 1);
		f.put("hospital", hospital);
		f.put("department", department);
		// Both the raw codes and their resolved names are stored.
		f.put("goodAtCode", opt(p, "good_at_code"));
		f.put("goodAt", goodAt);
		f.put("areaCode", opt(p, "area_code"));
		f.put("area", area);
		f.put("licenseUrl", opt(p, "license_url"));
		f.put("titleUrl", opt(p, "title_url"));
		f.put("idUrl", opt(p, "id_url"));
		e.userInfo.put("fullName", name);
		e.userInfo.put("contactMobile", contact);
		return info(e);
	}

	/** Comma-joined names of comma-joined codes; 400 on an unknown code. */
	private String names(String codes) {
		// Codes are trimmed, so "a, b" gives the names of a and b joined by a comma; an empty
		// piece such as one after a trailing comma is an unknown code.
		if (codes == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String c : codes.split(",")) {
			String n = codeNames.get(c.trim());
			if (n == null) {
				throw new Refused(400, "unknown code " + c);
			}
			sb.append(sb.length() > 0 ? "," : "").append(n);
		}
		return sb.toString();
	}

	private Object updateInfo(Expert e, Map<String, String> p) {
		// Only a profile already submitted can be updated.
		if (e.profile == null) {
			throw new Refused(404, "no profile submitted");
		}
		JSONObject in;
		// A missing dictorInfo is a Refused, also a RuntimeException, so it too ends as "bad
		// dictorInfo".
		try {
			in = JSON.parseObject(need(p, "dictorInfo"));
		} catch (RuntimeException x) {
			throw new Refused(400, "bad dictorInfo");
		}
		// Only these keys are taken, and only when present; status, codes and ids cannot be
		// changed here.
		for (String k : new String[] { "title1", "title2", "title3", "position", "department", "hospital",
				"introduction", "achievement" }) {
			if (in.containsKey(k)) {
				e.profile.put(k, in.getString(k));
			}
		}
		if (in.containsKey("articles")) {
			// The lists are replaced whole, keeping only the picked keys; album items also get the
			// profile's id as dicId.
			e.profile.put("articles", pick(in.getJSONArray("articles"), null, "title", "contentUrl"));
		}
		if (in.containsKey("albums")) {
			e.profile.put("albums", pick(in.getJSONArray("albums"), e.profile.get("dictorinfoId"), "desc", "imageUrl"));
		}
		return info(e);
	}

	/** Copies of the items with only the given keys (and dicId when given). */
	private static JSONArray pick(JSONArray items, Object dicId, String... keys) {
		// A null list gives an empty one; a non-object item makes the cast fail, which handle()
		// turns into 500.
		JSONArray out = new JSONArray();
		for (Object o : items == null ? new JSONArray() : items) {
			JSONObject item = (JSONObject) o, copy = new JSONObject(new LinkedHashMap<>());
			if (dicId != null) {
				copy.put("dicId", dicId);
			}
			for (String k : keys) {
				copy.put(k, item.get(k));
			}
			out.add(copy);
		}
		return out;
	}

	/**
	 * The expert's orders of one list, by status (labels of MidHander.getOrderStatus): request = 0
	 * (new); today = arranged (1 accepted, 3 paid, 4 awaiting consultation) for today; totreatment =
	 * arranged for another day; done = 5 consulted, 6 completed, 7 rated. 2 ignored, 8 cancelled and
	 * 9 refunded are in no list.
	 */
	private JSONArray orders(Expert e, String type) {
		// Today is taken in ZONE at each call; an arranged order without arrangementTime is never
		// today, so it lands in totreatment.
		LocalDate today = LocalDate.now();
		JSONArray out = new JSONArray();
		for (Object o : e.orders) {
			JSONObject order = (JSONObject) o;
			int s = order.getIntValue("orderStatusId");
			boolean arranged = s == 1 || s == 3 || s == 4;
			Long at = order.getLong("arrangementTime");
			boolean isToday = at != null && Instant.ofEpochMilli(at).atZone(ZONE).toLocalDate().equals(today);
			boolean in;
			switch (type) {
			case "request": in = s == 0; break;
			case "today": in = arranged && isToday; break;
			case "totreatment": in = arranged && !isToday; break;
			case "done": in = s >= 5 && s <= 7; break;
			default: throw new Refused(400, "bad type");
			}
			if (in) {
				// Each listed order is a copy with the expert's current dictorInfo attached, null
				// when there is no profile.
				JSONObject copy = new JSONObject(new LinkedHashMap<>(order));
				copy.put("dictorInfo", info(e));
				out.add(copy);
			}
		}
		return out;
	}

	private static JSONObject order(Expert e, Map<String, String> p) {
		// Only the caller's own orders are searched, so another expert's order number gives 404.
		String no = need(p, "oderNo");
		for (Object o : e.orders) {
			if (no.equals(((JSONObject) o).getString("oderNo"))) {
				return (JSONObject) o;
			}
		}
		throw new Refused(404, "no order " + no);
	}

	/** An article page of the article whose contentUrl has this path. */
	private Object article(String path) {
		// All experts' articles are searched and the first contentUrl whose path equals the
		// request path wins; a contentUrl that is not a valid URI makes URI.create throw, which
		// ends as 500.
		for (Expert e : experts.values()) {
			JSONArray articles = e.profile == null ? null : e.profile.getJSONArray("articles");
			for (Object o : articles == null ? new JSONArray() : articles) {
				JSONObject a = (JSONObject) o;
				String url = a.getString("contentUrl");
				if (url != null && path.equals(URI.create(url).getPath())) {
					String title = esc(a.getString("title"));
					String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
							+ "</title></head><body><h1>" + title + "</h1><p>" + esc(e.userInfo.getString("fullName"))
							+ " · " + esc(e.profile.getString("hospital")) + " " + esc(e.profile.getString("department"))
							+ "</p></body></html>";
					return new Object[] { "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8) };
				}
			}
		}
		throw new Refused(404, "no article at " + path);
	}

	private static String esc(String s) {
		// Replaces only &, < and >, which is enough for the element text it is used in here.
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** "yyyy.M.d H:mm" or, without a time, "yyyy.M.d" at midnight; 400 otherwise. */
	private static LocalDateTime parse(String s, DateTimeFormatter f) {
		try {
			// The formatter is compared by identity: TIME_IN parses a date and time, any other
			// formatter a date at midnight.
			return f == TIME_IN ? LocalDateTime.parse(s.trim(), f) : LocalDate.parse(s.trim(), f).atStartOfDay();
		} catch (RuntimeException x) {
			throw new Refused(400, "bad date " + s);
		}
	}

	private static long millis(LocalDateTime t) {
		return t.atZone(ZONE).toInstant().toEpochMilli();
	}

	// ---------------------------------------------------------------- seed

	/**
	 * Turns the seed's relative dates into the wire forms: createTime, payTime and arrangementTime
	 * "D H:mm" (D = day offset) to epoch millis, orderTime "A,B" to "yyyy.MM.dd-yyyy.MM.dd",
	 * birtherday "yyyy.MM.dd" to a string of epoch millis.
	 */
	private void toDates(Object node) {
		// Walks the whole seed tree and rewrites the known date keys in place; every other value
		// is searched further.
		if (node instanceof JSONArray) {
			((JSONArray) node).forEach(this::toDates);
		} else if (node instanceof JSONObject) {
			for (Map.Entry<String, Object> en : ((JSONObject) node).entrySet()) {
				Object v = en.getValue();
				switch (en.getKey()) {
				case "createTime":
				case "payTime":
				case "arrangementTime": {
					// The time part goes through LocalTime.parse, so the hour needs two digits:
					// "-2 09:30" is two days before startDay at half past nine.
					String[] dt = ((String) v).split(" ");
					en.setValue(millis(startDay.plusDays(Long.parseLong(dt[0])).atTime(LocalTime.parse(dt[1]))));
					break;
				}
				case "orderTime": {
					String[] ab = ((String) v).split(",");
					// "3,10" becomes the days 3 and 10 after startDay, each as yyyy.MM.dd, joined
					// by a hyphen.
					en.setValue(startDay.plusDays(Long.parseLong(ab[0])).format(DAY) + "-"
							+ startDay.plusDays(Long.parseLong(ab[1])).format(DAY));
					break;
				}
				case "birtherday":
					en.setValue(String.valueOf(millis(LocalDate.parse((String) v, DAY_IN).atStartOfDay())));
					break;
				default:
					toDates(v);
				}
			}
		}
	}

	/**
	 * Diseases and areas share one map, so a code that repeats keeps the name seen last.
	 */
	private void collectNames(JSONArray items) {
		for (Object o : items) {
			JSONObject item = (JSONObject) o;
			codeNames.put(item.getString("code"), item.getString("name"));
			if (item.getJSONArray("list") != null) {
				collectNames(item.getJSONArray("list"));
			}
		}
	}

	// ---------------------------------------------------------------- placeholder images

	/** A 64x64 PNG in one colour taken from the seed number. */
	static byte[] png(int seed) {
		// The raw image is 64 rows, each a filter byte followed by 64 RGB pixels: 64 × 193 = 12352
		// bytes.
		int size = 64;
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			// Filter type 0 (none) for every row.
			pixels.write(0);
			for (int x = 0; x < size; x++) {
				// Red, green and blue come from bits 0–7, 8–15 and 16–23 of the seed; the mask
				// keeps bits 0–4 and 7 and the OR sets bits 5 and 6, so each channel is at least
				// 0x60 and a low byte of 0x1f gives 0x7f.
				pixels.write(0x60 | (seed & 0x9f));
				pixels.write(0x60 | ((seed >> 8) & 0x9f));
				pixels.write(0x60 | ((seed >> 16) & 0x9f));
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(pixels.toByteArray());
		deflater.finish();
		// One deflate call is enough because a single-colour image of 12352 bytes compresses far
		// below this buffer.
		byte[] buf = new byte[65536];
		byte[] idat = java.util.Arrays.copyOf(buf, deflater.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			DataOutputStream d = new DataOutputStream(out);
			// The eight-byte PNG file signature.
			d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			// Width and height as 4-byte big-endian numbers (64 fits the low byte), bit depth 8,
			// colour type 2 for RGB, and default compression, filter and no interlace.
			chunk(d, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
			chunk(d, "IDAT", idat);
			chunk(d, "IEND", new byte[0]);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		// The CRC covers the chunk type and data but not the length, as PNG requires; casting to
		// int keeps its low 32 bits for writeInt.
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
