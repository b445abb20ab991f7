/*
 * Stand-in for the app's backend (the /WSWibeee REST service behind the Retrofit interfaces
 * DashboardServices, DeviceServices, ReportsServices, UserServices, TariffServices and
 * WibeeMasterServices). A program of its own on the JDK's HTTP server, listening on 127.0.0.1;
 * every answer is computed from the in-memory Store and the request.
 *
 * Start: java standin.backend.BackendServer [port] [--data=seed.json] [--newest=1.2.0]
 * (port 18080 by default); tests call BackendServer.start(port) and BackendServer.stop().
 */
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

	public static final int DEFAULT_PORT = 18080;

	/** Result codes (meta.resultCode); the app shows string "error" + code for the failures. */
	static final String OK = "0";
	static final String E_LOGIN = "1";
	static final String E_NO_USER = "2";
	static final String E_EMAIL_TAKEN = "3";
	static final String E_API_KEY = "4";
	static final String E_SESSION = "5";
	static final String E_BAD_REQUEST = "6";
	static final String E_NO_DASHBOARD = "7";
	static final String E_NO_DEVICE = "8";
	static final String E_MAC_TAKEN = "9";
	static final String E_NOT_ALLOWED = "10";
	static final String E_NO_TARIFF = "11";
	static final String E_SERVER = "12";
	static final String UPDATE_AVAILABLE = "30";
	static final String UPDATE_MANDATORY = "31";

	/** Date pattern of every date the stand-in sends (app string date_parser_from_server). */
	static final String SERVER_DATE = "yyyy-MM-dd HH:mm:ss";
	/** Date pattern the app sends chart bounds in, in UTC (app string date_parser_full). */
	static final String REQUEST_DATE = "yyyy-MM-dd HH:mm:ss";

	private static BackendServer running;

	private final HttpServer http;
	private final ExecutorService pool;
	final Store store;

	private BackendServer(HttpServer http, ExecutorService pool, Store store) {
		this.http = http;
		this.pool = pool;
		this.store = store;
	}

	public static synchronized BackendServer start(int port) throws IOException {
		return start(port, null);
	}

	/** Starts the stand-in on 127.0.0.1:port (0 picks a free port), seeded from data or the bundled seed. */
	public static synchronized BackendServer start(int port, Path data) throws IOException {
		if (running != null) {
			stop();
		}
		Store store = Store.load(data);
		String newest = System.getProperty("senseye.backend.newestVersion");
		if (newest != null && !newest.isEmpty()) {
			store.newestVersion = newest;
		}
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		ExecutorService pool = Executors.newFixedThreadPool(4);
		BackendServer server = new BackendServer(http, pool, store);
		http.createContext("/", server::handle);
		http.setExecutor(pool);
		http.start();
		running = server;
		return server;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running.pool.shutdownNow();
			running = null;
		}
	}

	/** The base URL to give the app (setting senseye.backend.url), e.g. http://127.0.0.1:18080. */
	public static synchronized String url() {
		return "http://127.0.0.1:" + running.port();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Changes the newest app version, so getUpdateVersion answers "30" or "31" to older apps. */
	public static synchronized void setNewestVersion(String version) {
		synchronized (running.store) {
			running.store.newestVersion = version;
		}
	}

	/** The push tokens the backend keeps for the user with this e-mail. */
	public static synchronized List<String> mobileTokens(String email) {
		synchronized (running.store) {
			return new ArrayList<>(running.store.userByEmail(email).mobileTokens);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = DEFAULT_PORT;
		Path data = null;
		for (String a : args) {
			if (a.startsWith("--data=")) {
				data = Paths.get(a.substring(7));
			} else if (a.startsWith("--newest=")) {
				System.setProperty("senseye.backend.newestVersion", a.substring(9));
			} else {
				port = Integer.parseInt(a);
			}
		}
		start(port, data);
		System.out.println("Backend stand-in listening on " + url());
	}

	static String formatDate(long epochSec) {
		return DateTimeFormatter.ofPattern(SERVER_DATE).format(LocalDateTime.ofInstant(Instant.ofEpochSecond(epochSec), Readings.ZONE));
	}

	static String num(double v) {
		return String.format(Locale.US, "%.3f", v);
	}

	static double parse(String s, double def) {
		try {
			return s == null || s.trim().isEmpty() ? def : Double.parseDouble(s.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	// ------------------------------------------------------------------ request plumbing

	/** A parsed request. */
	static final class Req {
		String method;
		String[] segs;
		final Map<String, List<String>> params = new HashMap<>();
		byte[] body = new byte[0];

		String p(String name) {
			List<String> l = params.get(name);
			return l == null || l.isEmpty() ? null : l.get(0);
		}

		List<String> list(String name) {
			List<String> l = params.get(name);
			return l == null ? new ArrayList<>() : l;
		}
	}

	/** An answer: JSON, or raw bytes with a content type. */
	static final class Answer {
		int status = 200;
		ObjectNode json;
		byte[] bytes;
		String type;
	}

	private static void addParams(Map<String, List<String>> into, String encoded) {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
			String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
			into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Answer a;
		try {
			Req r = new Req();
			r.method = ex.getRequestMethod();
			String raw = ex.getRequestURI().getRawPath();
			String[] parts = raw.replaceAll("^/+", "").split("/");
			r.segs = new String[parts.length];
			for (int i = 0; i < parts.length; i++) {
				r.segs[i] = URLDecoder.decode(parts[i].replace("+", "%2B"), StandardCharsets.UTF_8);
			}
			addParams(r.params, ex.getRequestURI().getRawQuery());
			try (InputStream in = ex.getRequestBody()) {
				r.body = in.readAllBytes();
			}
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
				addParams(r.params, new String(r.body, StandardCharsets.UTF_8));
			}
			synchronized (store) {
				a = route(r);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			a = new Answer();
			a.status = 500;
			a.json = meta(E_SERVER, "Internal error: " + e);
		}
		byte[] out;
		if (a.json != null) {
			out = Store.JSON.writeValueAsBytes(a.json);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		} else {
			out = a.bytes;
			ex.getResponseHeaders().set("Content-Type", a.type);
		}
		ex.sendResponseHeaders(a.status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static ObjectNode meta(String code, String message) {
		ObjectNode root = Store.JSON.createObjectNode();
		ObjectNode m = root.putObject("meta");
		m.put("resultCode", code);
		m.put("message", message);
		return root;
	}

	static Answer ok(ObjectNode root) {
		Answer a = new Answer();
		a.json = root;
		return a;
	}

	static Answer fail(String code, String message) {
		return ok(meta(code, message));
	}

	static Answer notFound() {
		Answer a = ok(meta(E_BAD_REQUEST, "No such resource"));
		a.status = 404;
		return a;
	}

	private static boolean is(Req r, String method, String... path) {
		if (!r.method.equals(method) || r.segs.length != path.length + 3) {
			return false;
		}
		for (int i = 0; i < path.length; i++) {
			if (!path[i].equals("*") && !path[i].equals(r.segs[i + 3])) {
				return false;
			}
		}
		return true;
	}

	private static String seg(Req r, int i) {
		return r.segs[i + 3];
	}

	/** Thrown to answer at once with a result code. */
	static final class Refusal extends RuntimeException {
		final String code;

		Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private Answer route(Req r) {
		String[] s = r.segs;
		if (s.length == 2 && s[0].equals("firmware") && r.method.equals("GET")) {
			return firmwareFile(s[1]);
		}
		if (s.length < 3 || !s[0].equals("WSWibeee")) {
			return notFound();
		}
		if (s.length == 4 && s[2].equals("apiLogin") && r.method.equals("GET")) {
			return apiLogin(s[3]);
		}
		if (s.length == 4 && s[1].equals("v2") && s[2].equals("user") && r.method.equals("GET")) {
			return userV2(s[3]);
		}
		try {
			return routeSession(r);
		} catch (Refusal e) {
			return fail(e.code, e.getMessage());
		}
	}

	private Store.Session session(Req r) {
		Store.Session se = store.sessions.get(r.segs[2]);
		if (se == null || se.expiration < Store.now()) {
			throw new Refusal(E_SESSION, "Session unknown or expired");
		}
		return se;
	}

	private Store.User user(Req r) {
		Store.Session se = session(r);
		if (se.user == null) {
			throw new Refusal(E_SESSION, "Not signed in");
		}
		return se.user;
	}

	private Answer routeSession(Req r) {
		// WibeeMasterServices
		if (is(r, "GET", "version", "*", "*")) {
			session(r);
			return updateVersion(seg(r, 2));
		}
		if (is(r, "GET", "masterdata", "*")) {
			session(r);
			return masterData(seg(r, 1), r.p("timestamp"));
		}
		if (is(r, "GET", "testPorts")) {
			session(r);
			return ok(meta(OK, "Port reachable"));
		}
		// UserServices
		if (is(r, "POST", "user", "login")) {
			return login(session(r), r);
		}
		if (is(r, "POST", "user")) {
			return newUser(session(r), r);
		}
		if (is(r, "POST", "user", "password", "new")) {
			return newPassword(session(r), r);
		}
		if (is(r, "PUT", "user", "privacy")) {
			return privacy(r);
		}
		if (is(r, "PUT", "user", "password")) {
			return changePassword(r);
		}
		if (is(r, "PUT", "user")) {
			return updateUser(r);
		}
		if (is(r, "GET", "user", "descendants")) {
			return descendants(user(r));
		}
		if (is(r, "POST", "user", "mobileToken")) {
			Store.User u = target(r, r.p("token"));
			if (r.p("mobileToken") == null) {
				throw new Refusal(E_BAD_REQUEST, "mobileToken missing");
			}
			if (!u.mobileTokens.contains(r.p("mobileToken"))) {
				u.mobileTokens.add(r.p("mobileToken"));
			}
			return ok(meta(OK, "Mobile token stored"));
		}
		if (is(r, "GET", "user", "*")) {
			ObjectNode root = meta(OK, "");
			root.set("user", userJson(target(r, seg(r, 1)), false));
			return ok(root);
		}
		if (is(r, "DELETE", "user", "*")) {
			return deleteUser(r);
		}
		if (is(r, "GET", "user", "*", "notification")) {
			return notificationSettings(target(r, seg(r, 1)));
		}
		if (is(r, "GET", "user", "*", "notification", "historic")) {
			return notificationHistory(target(r, seg(r, 1)), r.p("target"));
		}
		if (is(r, "PUT", "user", "*", "notification", "*")) {
			return setNotificationStatus(target(r, seg(r, 1)), seg(r, 3), r.p("status"));
		}
		// DashboardServices and TariffServices on dashboards
		if (is(r, "GET", "dashboards")) {
			return dashboardList(user(r));
		}
		if (is(r, "POST", "dashboards")) {
			return newDashboard(user(r), r);
		}
		if (is(r, "PUT", "dashboards")) {
			return reorder(user(r), r.list("id[]"));
		}
		if (r.segs.length >= 5 && r.segs[3].equals("dashboards")) {
			Store.Dashboard d = ownDashboard(user(r), seg(r, 1));
			if (is(r, "GET", "dashboards", "*")) {
				ObjectNode root = meta(OK, "");
				root.set("dashboard", dashboardJson(d, true));
				return ok(root);
			}
			if (is(r, "PUT", "dashboards", "*")) {
				return updateDashboard(d, r);
			}
			if (is(r, "DELETE", "dashboards", "*")) {
				return deleteDashboard(d, "true".equals(r.p("alsoDevices")));
			}
			if (is(r, "GET", "dashboards", "*", "notification")) {
				ObjectNode root = meta(OK, "");
				ArrayNode l = root.putArray("notification_list");
				d.notifications.forEach(l::add);
				return ok(root);
			}
			if (is(r, "PUT", "dashboards", "*", "notification", "*")) {
				return updateDashNotification(d, seg(r, 3), r);
			}
			if (is(r, "GET", "dashboards", "*", "measuresnulls", "granularity", "chart")) {
				return chart(d, r);
			}
			if (is(r, "GET", "dashboards", "*", "measures", "data")) {
				return measureData(d);
			}
			if (is(r, "GET", "dashboards", "*", "measures", "data", "lastSecond")) {
				return lastSecond(d, r.p("measure_type"));
			}
			if (is(r, "GET", "dashboards", "*", "settings")) {
				return settings(d);
			}
			if (is(r, "GET", "dashboards", "*", "tariff", "simulation")) {
				return simulation(d, r.p("month"), r.p("year"));
			}
			if (is(r, "POST", "dashboards", "*", "tariff")) {
				return postTariff(d, r);
			}
			return notFound();
		}
		// TariffServices: countries
		if (is(r, "GET", "country")) {
			session(r);
			ObjectNode root = meta(OK, "");
			ArrayNode l = root.putArray("countries");
			for (JsonNode c : store.countries) {
				l.addObject().put("id_country", c.path("id_country").asText())
						.put("country_displayName", c.path("country_displayName").asText());
			}
			return ok(root);
		}
		if (is(r, "GET", "country", "*", "tariffs")) {
			session(r);
			return countryTariffs(seg(r, 1));
		}
		// DeviceServices
		if (is(r, "GET", "device")) {
			Store.User u = user(r);
			ObjectNode root = meta(OK, "");
			ArrayNode l = root.putArray("devices");
			for (Store.Device dev : store.devices) {
				if (dev.owner == u) {
					l.add(deviceJson(dev, null));
				}
			}
			return ok(root);
		}
		if (is(r, "POST", "device")) {
			return newDevice(user(r), r);
		}
		if (r.segs.length >= 5 && r.segs[3].equals("device")) {
			Store.Device dev = ownDevice(user(r), seg(r, 1));
			if (is(r, "GET", "device", "*")) {
				ObjectNode root = meta(OK, "");
				root.set("device", deviceJson(dev, null));
				return ok(root);
			}
			if (is(r, "PUT", "device", "*")) {
				return updateDevice(dev, r);
			}
			if (is(r, "DELETE", "device", "*")) {
				store.removeDevice(dev);
				return ok(meta(OK, "Device deleted"));
			}
			if (is(r, "PUT", "device", "*", "fastmode")) {
				dev.fastMode = onOff(r.p("action"));
				return ok(meta(OK, "Fast mode " + ("1".equals(dev.fastMode) ? "on" : "off")));
			}
			if (is(r, "PUT", "device", "*", "switch")) {
				return powerSwitch(dev, onOff(r.p("action")));
			}
			if (is(r, "GET", "device", "*", "alarms")) {
				ObjectNode root = meta(OK, "");
				ArrayNode l = root.putArray("alarmList");
				dev.alarms.forEach(al -> l.add(alarmJson(dev, al)));
				return ok(root);
			}
			if (is(r, "POST", "device", "*", "alarms")) {
				Store.Alarm al = new Store.Alarm();
				al.id = store.newId();
				fillAlarm(al, r);
				dev.alarms.add(al);
				return ok(meta(OK, "Alarm created"));
			}
			if (is(r, "PUT", "device", "*", "alarms", "*")) {
				fillAlarm(alarm(dev, seg(r, 3)), r);
				return ok(meta(OK, "Alarm updated"));
			}
			if (is(r, "PUT", "device", "*", "alarms", "*", "status")) {
				Store.Alarm al = alarm(dev, seg(r, 3));
				String st = r.p("status");
				if (st == null) {
					throw new Refusal(E_BAD_REQUEST, "status missing");
				}
				al.active = "1".equals(st) || "true".equalsIgnoreCase(st) ? "true" : "false";
				return ok(meta(OK, "Alarm status changed"));
			}
			if (is(r, "DELETE", "device", "*", "alarms", "*")) {
				dev.alarms.remove(alarm(dev, seg(r, 3)));
				return ok(meta(OK, "Alarm deleted"));
			}
			if (is(r, "GET", "device", "*", "thresholds")) {
				return thresholds(dev);
			}
			if (is(r, "POST", "device", "*", "thresholds", "json")) {
				return editThresholds(dev, r);
			}
			return notFound();
		}
		// ReportsServices
		if (is(r, "GET", "reports", "historic")) {
			return reportList(user(r));
		}
		if (is(r, "GET", "downloadPDF", "*")) {
			return reportPdf(user(r), seg(r, 1));
		}
		return notFound();
	}

	// ------------------------------------------------------------------ master

	private Answer apiLogin(String key) {
		if (!store.apiKeys.contains(key)) {
			return fail(E_API_KEY, "API key not accepted");
		}
		Store.Session se = new Store.Session();
		se.genToken = UUID.randomUUID().toString().replace("-", "");
		se.apiKey = key;
		se.expiration = Store.now() + store.sessionSeconds;
		store.sessions.put(se.genToken, se);
		ObjectNode root = meta(OK, "");
		root.putObject("apiSession").put("gen_token", se.genToken).put("expiration", formatDate(se.expiration));
		return ok(root);
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? (int) parse(x[i].replaceAll("[^0-9].*", ""), 0) : 0;
			int q = i < y.length ? (int) parse(y[i].replaceAll("[^0-9].*", ""), 0) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	/** "0" when the app is current, "31" when the newest has a higher major version, "30" otherwise. */
	private Answer updateVersion(String appVersion) {
		String newest = store.newestVersion;
		if (compareVersions(appVersion, newest) >= 0) {
			return fail(OK, "Version up to date");
		}
		int appMajor = (int) parse(appVersion.split("\\.")[0], 0);
		int newMajor = (int) parse(newest.split("\\.")[0], 0);
		return appMajor < newMajor ? fail(UPDATE_MANDATORY, "Update to " + newest + " required")
				: fail(UPDATE_AVAILABLE, "Version " + newest + " available");
	}

	/** A lookup list; empty when the app's timestamp is not older than the list's. */
	private Answer masterData(String which, String timestamp) {
		JsonNode table = store.masterData.get(which);
		if (table == null) {
			return notFound();
		}
		String ts = table.path("timestamp").asText();
		ObjectNode root = meta(OK, "");
		root.put("timestamp", ts);
		ArrayNode l = root.putArray(which);
		if (timestamp == null || parse(timestamp, 0) < parse(ts, 0)) {
			table.path(which).forEach(l::add);
		}
		return ok(root);
	}

	private Answer firmwareFile(String name) {
		for (Store.Firmware f : store.firmwares) {
			if (f.file.equals(name)) {
				Answer a = new Answer();
				a.bytes = f.content;
				a.type = "application/octet-stream";
				return a;
			}
		}
		return notFound();
	}

	// ------------------------------------------------------------------ users

	private ObjectNode userJson(Store.User u, boolean withV2) {
		ObjectNode n = Store.JSON.createObjectNode();
		n.put("token", u.token).put("email", u.email).put("privacy", u.privacy).put("firstName", u.firstName)
				.put("lastName", u.lastName).put("phone", u.phone).put("company", u.company).put("website", u.website)
				.put("address", u.address).put("zipcode", u.zipcode).put("city", u.city).put("state", u.state)
				.put("country", u.country).put("currency", u.currency).put("permissions", u.permissions);
		if (withV2) {
			n.put("v2_password", u.password);
		}
		return n;
	}

	private Answer userV2(String token) {
		Store.User u = store.userByToken(token);
		if (u == null) {
			return fail(E_NO_USER, "No user with this token");
		}
		ObjectNode root = meta(OK, "");
		root.set("user", userJson(u, true));
		return ok(root);
	}

	private Answer login(Store.Session se, Req r) {
		String email = r.p("email"), password = r.p("password");
		if (email == null || password == null) {
			return fail(E_BAD_REQUEST, "email and password required");
		}
		Store.User u = store.userByEmail(email.trim());
		if (u == null || !u.password.equalsIgnoreCase(password)) {
			return fail(E_LOGIN, "Wrong e-mail or password");
		}
		se.user = u;
		ObjectNode root = meta(OK, "");
		root.set("user", userJson(u, false));
		return ok(root);
	}

	private Answer newUser(Store.Session se, Req r) {
		String email = r.p("email"), password = r.p("password");
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password == null || password.isEmpty()) {
			return fail(E_BAD_REQUEST, "A valid e-mail and a password are required");
		}
		if (store.userByEmail(email.trim()) != null) {
			return fail(E_EMAIL_TAKEN, "E-mail already registered");
		}
		String permissions = r.p("permissions");
		if (permissions == null || permissions.isEmpty()) {
			permissions = "0";
		}
		if (isAdministrator(permissions) && (se.user == null || !isAdministrator(se.user.permissions))) {
			return fail(E_NOT_ALLOWED, "Only an administrator may create administrators");
		}
		Store.User u = new Store.User();
		u.email = email.trim();
		u.password = password.toLowerCase(Locale.ROOT);
		u.token = UUID.randomUUID().toString().replace("-", "");
		u.privacy = "true".equals(r.p("privacy")) ? "true" : "false";
		u.permissions = permissions;
		u.parent = se.user;
		for (ObjectNode t : store.notificationTypes) {
			u.notificationStatus.put(t.get("id").asText(), "1");
		}
		store.users.add(u);
		ObjectNode root = meta(OK, "User created");
		root.set("user", userJson(u, false));
		return ok(root);
	}

	/** "1", an administrator, or "777", the one who may also set users' permissions in the app. */
	static boolean isAdministrator(String permissions) {
		return "1".equals(permissions) || "777".equals(permissions);
	}

	private Answer newPassword(Store.Session se, Req r) {
		String email = r.p("email");
		Store.User u = email == null ? null : store.userByEmail(email.trim());
		if (u == null) {
			return fail(E_NO_USER, "E-mail not registered");
		}
		store.mailOutbox.add(new String[] {u.email, "Password reminder"});
		return ok(meta(OK, "Reminder sent"));
	}

	/** The user a user token names, if the signed-in user is that user or an ancestor of it. */
	private Store.User target(Req r, String token) {
		Store.User me = user(r);
		Store.User u = token == null ? null : store.userByToken(token);
		if (u == null) {
			throw new Refusal(E_NO_USER, "No user with this token");
		}
		for (Store.User a = u; a != null; a = a.parent) {
			if (a == me) {
				return u;
			}
		}
		throw new Refusal(E_NOT_ALLOWED, "Not your user");
	}

	private Answer privacy(Req r) {
		Store.User u = target(r, r.p("token"));
		if (r.p("privacy") == null) {
			return fail(E_BAD_REQUEST, "privacy missing");
		}
		u.privacy = "true".equals(r.p("privacy")) ? "true" : "false";
		return ok(meta(OK, "Privacy updated"));
	}

	private Answer changePassword(Req r) {
		Store.User u = target(r, r.p("token"));
		String oldPw = r.p("oldPassword"), newPw = r.p("newPassword");
		if (oldPw == null || newPw == null || newPw.isEmpty()) {
			return fail(E_BAD_REQUEST, "Old and new password required");
		}
		if (!u.password.equalsIgnoreCase(oldPw)) {
			return fail(E_LOGIN, "Wrong password");
		}
		u.password = newPw.toLowerCase(Locale.ROOT);
		return ok(meta(OK, "Password changed"));
	}

	private Answer updateUser(Req r) {
		Store.User me = user(r);
		Store.User u = target(r, r.p("token"));
		String perm = r.p("permissions");
		if (perm != null && !perm.isEmpty() && !perm.equals(u.permissions)) {
			if (!isAdministrator(me.permissions) || u == me) {
				return fail(E_NOT_ALLOWED, "Only an administrator may change another user's permissions");
			}
			u.permissions = perm;
		}
		if (r.p("firstName") != null) u.firstName = r.p("firstName");
		if (r.p("lastName") != null) u.lastName = r.p("lastName");
		if (r.p("phone") != null) u.phone = r.p("phone");
		if (r.p("company") != null) u.company = r.p("company");
		if (r.p("website") != null) u.website = r.p("website");
		if (r.p("address") != null) u.address = r.p("address");
		if (r.p("zipcode") != null) u.zipcode = r.p("zipcode");
		if (r.p("city") != null) u.city = r.p("city");
		if (r.p("state") != null) u.state = r.p("state");
		if (r.p("country") != null) u.country = r.p("country");
		if (r.p("currency") != null) u.currency = r.p("currency");
		ObjectNode root = meta(OK, "User updated");
		root.set("user", userJson(u, false));
		return ok(root);
	}

	private Answer descendants(Store.User me) {
		ObjectNode root = meta(OK, "");
		ArrayNode l = root.putArray("users");
		for (Store.User u : store.users) {
			for (Store.User a = u.parent; a != null; a = a.parent) {
				if (a == me) {
					l.add(userJson(u, false));
					break;
				}
			}
		}
		return ok(root);
	}

	private Answer deleteUser(Req r) {
		Store.User me = user(r);
		Store.User u = target(r, seg(r, 1));
		if (u == me) {
			return fail(E_NOT_ALLOWED, "A user cannot delete itself");
		}
		if (!isAdministrator(me.permissions)) {
			return fail(E_NOT_ALLOWED, "Only an administrator may delete users");
		}
		for (Store.User c : store.users) {
			if (c.parent == u) {
				c.parent = u.parent;
			}
		}
		store.users.remove(u);
		store.sessions.values().removeIf(se -> se.user == u);
		return ok(meta(OK, "User deleted"));
	}

	private Answer notificationSettings(Store.User u) {
		ObjectNode root = meta(OK, "");
		ArrayNode l = root.putArray("notification_list");
		for (ObjectNode t : store.notificationTypes) {
			ObjectNode n = t.deepCopy();
			n.put("status", u.notificationStatus.getOrDefault(t.get("id").asText(), "0"));
			l.add(n);
		}
		return ok(root);
	}

	private Answer setNotificationStatus(Store.User u, String id, String status) {
		if (!u.notificationStatus.containsKey(id)) {
			return fail(E_BAD_REQUEST, "No such notification");
		}
		if (status == null) {
			return fail(E_BAD_REQUEST, "status missing");
		}
		u.notificationStatus.put(id, "1".equals(status) ? "1" : "0");
		return ok(meta(OK, "Notification updated"));
	}

	/**
	 * The user's stored notifications, plus one per day of the last 30 on which a device of the
	 * user passed an active power threshold, when the user has that notification switched on.
	 */
	private Answer notificationHistory(Store.User u, String targetType) {
		List<ObjectNode> all = new ArrayList<>(u.history);
		if ("1".equals(u.notificationStatus.get("1"))) {
			long today = LocalDate.now(Readings.ZONE).atStartOfDay(Readings.ZONE).toEpochSecond();
			for (Store.Device dev : store.devices) {
				if (dev.owner != u) {
					continue;
				}
				for (Store.Threshold th : dev.thresholds) {
					double limit = parse(th.value, 0);
					if (!"true".equals(th.status) || limit <= 0) {
						continue;
					}
					for (int day = 30; day >= 0; day--) {
						long from = today - day * 86400L;
						for (long t = Math.max(from, dev.installedAt); t < Math.min(from + 86400, Store.now()); t += 900) {
							if (Readings.totalPower(dev, t) > limit) {
								ObjectNode n = Store.JSON.createObjectNode();
								n.put("id", dev.id + "-" + th.id + "-" + from);
								n.put("title", th.description.isEmpty() ? "Threshold exceeded" : th.description);
								n.put("description", "{" + dev.dashboard.id + "}: " + num(Readings.totalPower(dev, t)) + " W over " + th.value + " W");
								n.put("status", "1");
								n.put("not_datetime", formatDate(t));
								n.put("target_type", "1");
								n.put("target_id", dev.dashboard.id);
								all.add(n);
								break;
							}
						}
					}
				}
			}
		}
		all.sort((a, b) -> b.path("not_datetime").asText().compareTo(a.path("not_datetime").asText()));
		ObjectNode root = meta(OK, "");
		ArrayNode l = root.putArray("notification_list");
		for (ObjectNode n : all) {
			if (targetType == null || targetType.equals(n.path("target_type").asText())) {
				l.add(n);
			}
		}
		return ok(root);
	}

	// ------------------------------------------------------------------ dashboards

	private Store.Dashboard ownDashboard(Store.User u, String id) {
		Store.Dashboard d = store.dashboard(id);
		if (d == null || d.owner != u) {
			throw new Refusal(E_NO_DASHBOARD, "No such dashboard");
		}
		return d;
	}

	private Store.Device ownDevice(Store.User u, String id) {
		Store.Device d = store.device(id);
		if (d == null || d.owner != u) {
			throw new Refusal(E_NO_DEVICE, "No such device");
		}
		return d;
	}

	/** Start of the billing period holding the instant, for the billing day. */
	static ZonedDateTime billingStart(long epochSec, int billingDay) {
		LocalDate day = LocalDate.ofInstant(Instant.ofEpochSecond(epochSec), Readings.ZONE);
		LocalDate start = clampDay(day.withDayOfMonth(1), billingDay);
		if (start.isAfter(day)) {
			start = clampDay(day.withDayOfMonth(1).minusMonths(1), billingDay);
		}
		return start.atStartOfDay(Readings.ZONE);
	}

	static LocalDate clampDay(LocalDate firstOfMonth, int day) {
		return firstOfMonth.withDayOfMonth(Math.max(1, Math.min(day, firstOfMonth.lengthOfMonth())));
	}

	/** Mean energy price of the dashboard: its tariff's energy prices, the device's price, or the default. */
	double price(Store.Dashboard d) {
		if (d.tariff != null) {
			double sum = 0;
			int n = 0;
			for (String[] p : d.tariff.periods) {
				double v = parse(p[2], -1);
				if (v >= 0) {
					sum += v;
					n++;
				}
			}
			if (n > 0) {
				return sum / n;
			}
		}
		if (d.device != null && parse(d.device.pricekWh, 0) > 0) {
			return parse(d.device.pricekWh, 0);
		}
		return store.defaultPrice;
	}

	/** Whole-device aggregate (phases summed or averaged); null without readings. */
	Double deviceValue(Store.Device dev, int type, long from, long to, double price) {
		double sum = 0;
		boolean any = false;
		for (int p = 0; p < dev.phases(); p++) {
			Double v = Readings.aggregate(dev, p, type, from, to, price);
			if (v != null) {
				sum += v;
				any = true;
			}
		}
		if (!any) {
			return null;
		}
		return Readings.isAdditive(type) ? sum : sum / dev.phases();
	}

	/** Aggregate over the dashboard's devices. */
	Double dashboardValue(Store.Dashboard d, int type, long from, long to) {
		double price = price(d);
		double sum = 0;
		int n = 0;
		for (Store.Device dev : d.devices()) {
			Double v = deviceValue(dev, type, from, to, price);
			if (v != null) {
				sum += v;
				n++;
			}
		}
		if (n == 0) {
			return null;
		}
		return Readings.isAdditive(type) ? sum : sum / n;
	}

	/** Instant value of the dashboard (sum of powers and currents, mean of the others). */
	double instant(Store.Dashboard d, int type, long t) {
		double sum = 0;
		int n = 0;
		for (Store.Device dev : d.devices()) {
			for (int p = 0; p < dev.phases(); p++) {
				sum += Readings.measure(Readings.sample(dev, p, t), type);
				n++;
			}
		}
		return Readings.isAdditive(type) || n == 0 ? sum : sum / n;
	}

	private ObjectNode newFirmwareJson(Store.Firmware f) {
		ObjectNode n = Store.JSON.createObjectNode();
		// The app downloads protocol + server (no port) + filename, so the port goes in the name.
		String portPart = port() == 80 ? "" : ":" + port();
		n.put("filename", portPart + "/firmware/" + f.file);
		n.put("hash", f.md5);
		n.put("version", f.version);
		return n;
	}

	private boolean needsUpdate(Store.Device dev) {
		Store.Firmware f = store.firmwareFor(dev);
		return f != null && compareVersions(f.version, dev.firmware) > 0;
	}

	ObjectNode deviceJson(Store.Device dev, Store.Dashboard context) {
		ObjectNode n = Store.JSON.createObjectNode();
		n.put("id", dev.id).put("mac", dev.mac).put("name", dev.name).put("type", dev.type)
				.put("locationDescription", dev.locationDescription).put("timezone", dev.timezone)
				.put("latitude", dev.latitude).put("longitude", dev.longitude).put("surface", dev.surface)
				.put("ip", dev.ip).put("firmware", dev.firmware).put("needsUpdateFirmware", needsUpdate(dev))
				.put("status", dev.status).put("idDashboard", dev.dashboard.id).put("pricekWh", dev.pricekWh)
				.put("tax", dev.tax).put("otherTax", dev.otherTax).put("otherCosts", dev.otherCosts)
				.put("costPowerDay", dev.costPowerDay).put("billingDay", dev.billingDay)
				.put("contractedPower", dev.contractedPower).put("target", dev.target);
		ArrayNode ds = n.putArray("dashboards");
		for (Store.Dashboard g : store.groupsOf(dev)) {
			ds.addObject().put("idDashboard", g.id).put("name", g.name);
		}
		ArrayNode th = n.putArray("thresholdsList");
		dev.thresholds.forEach(t -> th.add(thresholdJson(dev, t)));
		Store.Dashboard period = context != null ? context : dev.dashboard;
		long start = billingStart(Store.now(), (int) parse(period.billingDay, 1)).toEpochSecond();
		Double kwh = deviceValue(dev, 14, start, Store.now(), 0);
		n.put("monthlyEnergyConsumption", num(kwh == null ? 0 : kwh));
		if (context != null) {
			Double all = dashboardValue(context, 14, start, Store.now());
			n.put("percentOfDashboard", num(all == null || all == 0 || kwh == null ? 0 : 100 * kwh / all));
		}
		return n;
	}

	ObjectNode dashboardJson(Store.Dashboard d, boolean detail) {
		long now = Store.now();
		ObjectNode n = Store.JSON.createObjectNode();
		n.put("idDashboard", d.id).put("id", d.id).put("type", d.type).put("name", d.name)
				.put("description", d.description).put("order", String.valueOf(d.order)).put("target", d.target)
				.put("billingDay", d.billingDay).put("timezone", d.timezone).put("latitude", d.latitude)
				.put("longitud", d.longitud);
		boolean online = false;
		for (Store.Device dev : d.devices()) {
			online |= "1".equals(dev.status);
		}
		n.put("status", online ? "1" : "0");
		n.put("lastUpdate", formatDate(now / 60 * 60));
		n.put("lastDateDataUpdated", formatDate(now / 60 * 60));
		if (d.device != null) {
			Store.Device dev = d.device;
			n.put("idDevice", dev.id).put("firmware", dev.firmware).put("powerStatus", dev.powerStatus)
					.put("needsUpdateFirmware", needsUpdate(dev));
			Store.Firmware f = store.firmwareFor(dev);
			if (f != null && needsUpdate(dev)) {
				n.set("newFirmware", newFirmwareJson(f));
			}
		}
		ArrayNode list = n.putArray("list");
		for (Store.Device dev : d.devices()) {
			list.add(deviceJson(dev, d));
		}
		n.put("lastActivePower", num(instant(d, 4, now)));
		n.put("lastIrms", num(instant(d, 2, now)));
		if ("14".equals(d.type)) {
			n.put("lastSignalIntensity", num(instant(d, 17, now)));
			n.put("lastGroundResistance", num(instant(d, 18, now)));
		}
		int billingDay = (int) parse(d.billingDay, 1);
		ZonedDateTime start = billingStart(now, billingDay);
		long s = start.toEpochSecond(), e = start.plusMonths(1).toEpochSecond();
		long ps = billingStart(s - 1, billingDay).toEpochSecond();
		double price = price(d);
		double kwh = orZero(dashboardValue(d, 14, s, now));
		double prevKwh = orZero(dashboardValue(d, 14, ps, s));
		double factor = now > s ? (double) (e - s) / (now - s) : 1;
		n.put("monthlyEnergyConsumption", num(kwh)).put("monthlyCost", num(kwh * price))
				.put("monthlyCO2", num(kwh * store.co2PerKwh));
		n.put("monthlyEnergyPrevision", num(kwh * factor)).put("monthlyCostPrevision", num(kwh * factor * price))
				.put("monthlyCO2Prevision", num(kwh * factor * store.co2PerKwh));
		n.put("monthlyEnergyPrevious", num(prevKwh)).put("monthlyCostPrevious", num(prevKwh * price))
				.put("monthlyCO2Previous", num(prevKwh * store.co2PerKwh));
		double target = parse(d.target, 0);
		n.put("targetPrevison", num(target > 0 ? 100 * (kwh * factor - target) / target : 0));
		if (detail) {
			ArrayNode months = n.putArray("lastYearMonthlyConsumption");
			ZonedDateTime m = LocalDate.now(Readings.ZONE).withDayOfMonth(1).atStartOfDay(Readings.ZONE).minusMonths(11);
			for (int i = 0; i < 12; i++, m = m.plusMonths(1)) {
				Double v = dashboardValue(d, 14, m.toEpochSecond(), m.plusMonths(1).toEpochSecond());
				months.addObject().put("time", formatDate(m.toEpochSecond())).put("channel_t", num(v == null ? 0 : v));
			}
			boolean ground = "14".equals(d.type);
			ArrayNode quarters = n.putArray("lastDayQuarterPower");
			ArrayNode groundQ = ground ? n.putArray("lastDayQuarterGround") : null;
			ArrayNode signalQ = ground ? n.putArray("lastDayQuarterSignal") : null;
			for (long t = (now - 86400) / 900 * 900; t < now; t += 900) {
				quarters.addObject().put("channel_t", num(instant(d, 4, t))).put("time", formatDate(t));
				if (ground) {
					groundQ.addObject().put("channel_t", num(instant(d, 18, t))).put("time", formatDate(t));
					signalQ.addObject().put("channel_t", num(instant(d, 17, t))).put("time", formatDate(t));
				}
			}
		}
		return n;
	}

	static double orZero(Double v) {
		return v == null ? 0 : v;
	}

	private Answer dashboardList(Store.User u) {
		ObjectNode root = meta(OK, "");
		ArrayNode l = root.putArray("dashboards");
		for (Store.Dashboard d : store.dashboardsOf(u)) {
			l.add(dashboardJson(d, false));
		}
		return ok(root);
	}

	/** Devices named by their own dashboards' ids (the app's id[] for a group's members). */
	private List<Store.Device> membersFrom(Store.User u, List<String> dashboardIds) {
		List<Store.Device> l = new ArrayList<>();
		for (String id : dashboardIds) {
			Store.Dashboard d = store.dashboard(id);
			if (d == null || d.owner != u || d.device == null) {
				throw new Refusal(E_NO_DASHBOARD, "No device dashboard " + id);
			}
			if (!l.contains(d.device)) {
				l.add(d.device);
			}
		}
		return l;
	}

	private void fillDashboard(Store.Dashboard d, Req r) {
		if (r.p("name") != null) d.name = r.p("name");
		if (r.p("description") != null) d.description = r.p("description");
		if (r.p("target") != null) d.target = r.p("target");
		if (r.p("billingDay") != null) d.billingDay = r.p("billingDay");
		if (r.p("timezone") != null) d.timezone = r.p("timezone");
	}

	private Answer newDashboard(Store.User u, Req r) {
		if (r.p("name") == null || r.p("name").trim().isEmpty()) {
			return fail(E_BAD_REQUEST, "name missing");
		}
		List<Store.Device> members = membersFrom(u, r.list("id[]"));
		Store.Dashboard d = new Store.Dashboard();
		d.id = store.newId();
		d.owner = u;
		d.type = "1";
		d.order = store.dashboardsOf(u).size();
		fillDashboard(d, r);
		d.members.addAll(members);
		store.dashboards.add(d);
		return dashboardList(u);
	}

	private Answer updateDashboard(Store.Dashboard d, Req r) {
		fillDashboard(d, r);
		if (d.isGroup()) {
			List<Store.Device> members = membersFrom(d.owner, r.list("id[]"));
			d.members.clear();
			d.members.addAll(members);
		} else {
			Store.Device dev = d.device;
			dev.name = d.name;
			dev.target = d.target;
			dev.billingDay = d.billingDay;
			dev.timezone = d.timezone;
		}
		return ok(meta(OK, "Dashboard updated"));
	}

	private Answer deleteDashboard(Store.Dashboard d, boolean alsoDevices) {
		if (alsoDevices || !d.isGroup()) {
			for (Store.Device dev : d.devices()) {
				store.removeDevice(dev);
			}
		}
		store.removeDashboard(d);
		return ok(meta(OK, "Dashboard deleted"));
	}

	private Answer reorder(Store.User u, List<String> ids) {
		List<Store.Dashboard> mine = store.dashboardsOf(u);
		int order = 0;
		for (String id : ids) {
			Store.Dashboard d = ownDashboard(u, id);
			d.order = order++;
			mine.remove(d);
		}
		for (Store.Dashboard d : mine) {
			d.order = order++;
		}
		return ok(meta(OK, "Order changed"));
	}

	private Answer updateDashNotification(Store.Dashboard d, String id, Req r) {
		for (ObjectNode n : d.notifications) {
			if (n.path("id").asText().equals(id)) {
				if (r.p("active") != null) n.put("status", r.p("active"));
				if (r.p("value") != null) n.put("value", r.p("value"));
				return ok(meta(OK, "Notification updated"));
			}
		}
		return fail(E_BAD_REQUEST, "No such notification");
	}

	private Answer settings(Store.Dashboard d) {
		ObjectNode root = meta(OK, "");
		ObjectNode n = root.putObject("dashboard");
		n.put("id", d.id).put("billingDay", d.billingDay).put("description", d.description).put("name", d.name)
				.put("target", d.target).put("timezone", d.timezone).put("type", d.type);
		ArrayNode ids = n.putArray("dashboardsIds");
		if (d.isGroup()) {
			d.members.forEach(dev -> ids.add(dev.dashboard.id));
		} else {
			Store.Device dev = d.device;
			store.groupsOf(dev).forEach(g -> ids.add(g.id));
			n.put("latitude", parse(dev.latitude, 0)).put("longitud", parse(dev.longitude, 0))
					.put("pricekWh", parse(dev.pricekWh, 0)).put("tax", parse(dev.tax, 0))
					.put("otherTax", parse(dev.otherTax, 0)).put("otherCosts", parse(dev.otherCosts, 0))
					.put("costPowerDay", parse(dev.costPowerDay, 0)).put("contractedPower", dev.contractedPower);
		}
		return ok(root);
	}

	// ------------------------------------------------------------------ measures

	static long parseRequestDate(String s) {
		if (s == null) {
			throw new Refusal(E_BAD_REQUEST, "date missing");
		}
		for (String p : new String[] {REQUEST_DATE, "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd"}) {
			SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
			f.setLenient(false);
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				Date d = f.parse(s.trim());
				return d.getTime() / 1000;
			} catch (ParseException e) {
				// next pattern
			}
		}
		throw new Refusal(E_BAD_REQUEST, "Unreadable date " + s);
	}

	/** Next bucket start after t for the granularity. */
	static long next(long t, String granularity, int billingDay) {
		ZonedDateTime z = ZonedDateTime.ofInstant(Instant.ofEpochSecond(t), Readings.ZONE);
		switch (granularity) {
			case "minute": return t + 60;
			case "quarter": return t + 900;
			case "hour": return z.plusHours(1).toEpochSecond();
			case "day": return z.plusDays(1).toEpochSecond();
			case "month": return z.plusMonths(1).toEpochSecond();
			default: return billingStart(t, billingDay).plusMonths(1).toEpochSecond();
		}
	}

	/** Bucket start holding t. */
	static long floor(long t, String granularity, int billingDay) {
		ZonedDateTime z = ZonedDateTime.ofInstant(Instant.ofEpochSecond(t), Readings.ZONE);
		switch (granularity) {
			case "minute": return t / 60 * 60;
			case "quarter": return t / 900 * 900;
			case "hour": return z.withMinute(0).withSecond(0).withNano(0).toEpochSecond();
			case "day": return z.toLocalDate().atStartOfDay(Readings.ZONE).toEpochSecond();
			case "month": return z.toLocalDate().withDayOfMonth(1).atStartOfDay(Readings.ZONE).toEpochSecond();
			default: return billingStart(t, billingDay).toEpochSecond();
		}
	}

	private static void putChannel(ObjectNode n, String key, Double v) {
		if (v == null) {
			n.putNull(key);
		} else {
			n.put(key, num(v));
		}
	}

	/** Channels of one bucket: phases of a device, or devices of a group; channel_t the total. */
	private ObjectNode bucket(Store.Dashboard d, int type, long from, long to) {
		ObjectNode n = Store.JSON.createObjectNode();
		double price = price(d);
		if (d.isGroup()) {
			int i = 1;
			for (Store.Device dev : d.members) {
				if (i <= 8) {
					putChannel(n, "channel_" + i++, deviceValue(dev, type, from, to, price));
				}
			}
		} else {
			Store.Device dev = d.device;
			for (int p = 0; p < dev.phases(); p++) {
				putChannel(n, "channel_" + (p + 1), Readings.aggregate(dev, p, type, from, to, price));
			}
		}
		putChannel(n, "channel_t", dashboardValue(d, type, from, to));
		n.put("time", formatDate(from));
		return n;
	}

	private Answer chart(Store.Dashboard d, Req r) {
		long ini = parseRequestDate(r.p("datetime_ini"));
		long fin = parseRequestDate(r.p("datetime_fin"));
		int type = (int) parse(r.p("measure_type"), -1);
		String g = r.p("granularity");
		if (type < 0 || g == null || !List.of("minute", "quarter", "hour", "day", "month", "billing").contains(g)) {
			return fail(E_BAD_REQUEST, "measure_type and granularity (minute, quarter, hour, day, month, billing) required");
		}
		if (fin < ini) {
			return fail(E_BAD_REQUEST, "datetime_fin before datetime_ini");
		}
		int billingDay = (int) parse(d.tariff != null ? d.tariff.billingDay : d.billingDay, 1);
		ObjectNode root = meta(OK, "");
		ArrayNode l = root.putArray("chart");
		int count = 0;
		for (long t = floor(ini, g, billingDay); t <= fin; t = next(t, g, billingDay)) {
			if (++count > 20000) {
				return fail(E_BAD_REQUEST, "Too many points; choose a coarser granularity");
			}
			l.add(bucket(d, type, t, next(t, g, billingDay)));
		}
		return ok(root);
	}

	/** Instant channels of a measure at t. */
	private ObjectNode instantMeasure(Store.Dashboard d, int type, long t) {
		ObjectNode n = Store.JSON.createObjectNode();
		if (d.isGroup()) {
			int i = 1;
			for (Store.Device dev : d.members) {
				if (i <= 8) {
					n.put("channel_" + i++, num(instant(dev.dashboard, type, t)));
				}
			}
		} else {
			for (int p = 0; p < d.device.phases(); p++) {
				n.put("channel_" + (p + 1), num(Readings.measure(Readings.sample(d.device, p, t), type)));
			}
		}
		n.put("channel_t", num(instant(d, type, t)));
		n.put("time", formatDate(t));
		return n;
	}

	/** Energy counters since each device was installed, in Wh and varh as the meter counts them. */
	private ObjectNode counter(Store.Dashboard d, int type, long t) {
		ObjectNode n = Store.JSON.createObjectNode();
		if (d.isGroup()) {
			int i = 1;
			for (Store.Device dev : d.members) {
				if (i <= 8) {
					n.put("channel_" + i++, num(1000 * orZero(deviceValue(dev, type, dev.installedAt, t, 0))));
				}
			}
		} else {
			for (int p = 0; p < d.device.phases(); p++) {
				n.put("channel_" + (p + 1), num(1000 * orZero(Readings.aggregate(d.device, p, type, d.device.installedAt, t, 0))));
			}
		}
		double total = 0;
		for (Store.Device dev : d.devices()) {
			total += 1000 * orZero(deviceValue(dev, type, dev.installedAt, t, 0));
		}
		n.put("channel_t", num(total));
		n.put("time", formatDate(t));
		return n;
	}

	private Answer measureData(Store.Dashboard d) {
		long now = Store.now();
		ObjectNode root = meta(OK, "");
		ObjectNode m = root.putObject("data");
		String[] names = {"vrms", "irms", "apparentPower", "activePower", "reactivePowerInd", "reactivePowerCap", "frequency",
				"powerFactor", "ss", "thd", "thd_ar1", "thd_ar3", "thd_ar5", "thd_ar7", "thd_ar9", "thd_v", "thd_ar1_v",
				"thd_ar3_v", "thd_ar5_v", "thd_ar7_v", "thd_ar9_v"};
		int[] types = {1, 2, 3, 4, 5, 16, 6, 7, 17, 36, 30, 31, 32, 33, 34, 43, 37, 38, 39, 40, 41};
		for (int i = 0; i < names.length; i++) {
			m.set(names[i], instantMeasure(d, types[i], now));
		}
		if ("6".equals(d.type)) {
			m.set("te", instantMeasure(d, 11, now));
			m.set("hu", instantMeasure(d, 12, now));
		}
		m.set("activeEnergy", counter(d, 14, now));
		m.set("reactiveEnergyInd", counter(d, 15, now));
		ObjectNode cap = instantMeasure(d, 16, now);
		m.set("reactiveEnergyCap", cap);
		if ("15".equals(d.type)) {
			// A photovoltaic dashboard answers its powers in kW and its energies in kWh.
			for (String k : new String[] {"apparentPower", "activePower", "reactivePowerInd", "reactivePowerCap",
					"activeEnergy", "reactiveEnergyInd", "reactiveEnergyCap"}) {
				ObjectNode c = (ObjectNode) m.get(k);
				List<String> channels = new ArrayList<>();
				c.fieldNames().forEachRemaining(channels::add);
				for (String ch : channels) {
					if (ch.startsWith("channel_")) {
						c.put(ch, num(parse(c.get(ch).asText(), 0) / 1000));
					}
				}
			}
		}
		m.put("time", formatDate(now));
		return ok(root);
	}

	private Answer lastSecond(Store.Dashboard d, String measureType) {
		int type = (int) parse(measureType, -1);
		if (type < 0) {
			return fail(E_BAD_REQUEST, "measure_type missing");
		}
		ObjectNode root = meta(OK, "");
		root.set("singleMeasure", instantMeasure(d, type, Store.now()));
		root.set("dashboard", dashboardJson(d, false));
		return ok(root);
	}

	// ------------------------------------------------------------------ devices

	private static String onOff(String action) {
		if (action == null) {
			throw new Refusal(E_BAD_REQUEST, "action missing");
		}
		return "1".equals(action) || "true".equalsIgnoreCase(action) || "on".equalsIgnoreCase(action) ? "1" : "0";
	}

	private Answer powerSwitch(Store.Device dev, String on) {
		if (!"3".equals(dev.type) && !"21".equals(dev.type)) {
			return fail(E_NOT_ALLOWED, "This device has no switch");
		}
		long now = Store.now();
		if ("0".equals(on) && "1".equals(dev.powerStatus)) {
			dev.offIntervals.add(new long[] {now, Long.MAX_VALUE});
		} else if ("1".equals(on) && "0".equals(dev.powerStatus)) {
			for (long[] iv : dev.offIntervals) {
				if (iv[1] == Long.MAX_VALUE) {
					iv[1] = now;
				}
			}
		}
		dev.powerStatus = on;
		return ok(meta(OK, "Switched " + ("1".equals(on) ? "on" : "off")));
	}

	private List<Store.Dashboard> groupsFrom(Store.User u, List<String> ids) {
		List<Store.Dashboard> l = new ArrayList<>();
		for (String id : ids) {
			Store.Dashboard g = store.dashboard(id);
			if (g == null || g.owner != u || !g.isGroup()) {
				throw new Refusal(E_NO_DASHBOARD, "No group dashboard " + id);
			}
			l.add(g);
		}
		return l;
	}

	private Answer newDevice(Store.User u, Req r) {
		String mac = r.p("mac"), name = r.p("name"), type = r.p("type");
		if (mac == null || mac.isEmpty() || name == null || type == null) {
			return fail(E_BAD_REQUEST, "mac, name and type required");
		}
		for (Store.Device other : store.devices) {
			if (mac.equalsIgnoreCase(other.mac)) {
				return fail(E_MAC_TAKEN, "A device with this MAC is already registered");
			}
		}
		List<Store.Dashboard> groups = groupsFrom(u, r.list("id[]"));
		Store.Device dev = store.addDevice(u, null, type);
		dev.mac = mac;
		dev.name = name;
		dev.locationDescription = r.p("locationDescription") == null ? "" : r.p("locationDescription");
		dev.timezone = r.p("timezone") == null ? "" : r.p("timezone");
		dev.latitude = r.p("latitude") == null ? "0.0" : r.p("latitude");
		dev.longitude = r.p("longitude") == null ? "0.0" : r.p("longitude");
		dev.surface = r.p("surface") == null ? "" : r.p("surface");
		// The meter reports its firmware to the service; until then it runs the version its type ships with.
		dev.firmware = store.shippedFirmware.getOrDefault(type, "");
		dev.seed = mac.hashCode();
		dev.baseWatts = 80 + Math.abs(dev.seed % 200);
		dev.peakWatts = dev.baseWatts * (dev.phases() == 3 ? 12 : 6);
		Store.Dashboard dash = dev.dashboard;
		dash.name = name;
		dash.description = dev.locationDescription;
		dash.timezone = dev.timezone;
		dash.latitude = dev.latitude;
		dash.longitud = dev.longitude;
		for (Store.Dashboard g : groups) {
			g.members.add(dev);
		}
		ObjectNode root = meta(OK, "Device created");
		root.set("dashboard", dashboardJson(dash, true));
		return ok(root);
	}

	private Answer updateDevice(Store.Device dev, Req r) {
		List<Store.Dashboard> groups = groupsFrom(dev.owner, r.list("id[]"));
		if (r.p("name") != null) dev.name = r.p("name");
		if (r.p("locationDescription") != null) dev.locationDescription = r.p("locationDescription");
		if (r.p("timezone") != null) dev.timezone = r.p("timezone");
		if (r.p("latitude") != null) dev.latitude = r.p("latitude");
		if (r.p("longitude") != null) dev.longitude = r.p("longitude");
		if (r.p("pricekWh") != null) dev.pricekWh = r.p("pricekWh");
		if (r.p("tax") != null) dev.tax = r.p("tax");
		if (r.p("otherTax") != null) dev.otherTax = r.p("otherTax");
		if (r.p("otherCosts") != null) dev.otherCosts = r.p("otherCosts");
		if (r.p("costPowerDay") != null) dev.costPowerDay = r.p("costPowerDay");
		if (r.p("billingDay") != null) dev.billingDay = r.p("billingDay");
		if (r.p("contractedPower") != null) dev.contractedPower = r.p("contractedPower");
		if (r.p("target") != null) dev.target = r.p("target");
		if (r.p("surface") != null) dev.surface = r.p("surface");
		if (r.p("isWifiConfigured") != null) dev.wifiConfigured = "true".equals(r.p("isWifiConfigured"));
		Store.Dashboard dash = dev.dashboard;
		dash.name = dev.name;
		dash.description = dev.locationDescription;
		dash.timezone = dev.timezone;
		dash.target = dev.target;
		dash.billingDay = dev.billingDay;
		dash.latitude = dev.latitude;
		dash.longitud = dev.longitude;
		for (Store.Dashboard g : store.dashboards) {
			if (g.isGroup() && g.owner == dev.owner) {
				g.members.remove(dev);
				if (groups.contains(g)) {
					g.members.add(dev);
				}
			}
		}
		return ok(meta(OK, "Device updated"));
	}

	private ObjectNode alarmJson(Store.Device dev, Store.Alarm a) {
		ObjectNode n = Store.JSON.createObjectNode();
		n.put("id", a.id).put("idDevice", dev.id).put("start", a.start).put("stop", a.stop).put("repeat", a.repeat)
				.put("mo", a.mo).put("tue", a.tue).put("we", a.we).put("thu", a.thu).put("fri", a.fri)
				.put("sat", a.sat).put("sun", a.sun).put("active", a.active);
		return n;
	}

	private static Store.Alarm alarm(Store.Device dev, String id) {
		for (Store.Alarm a : dev.alarms) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		throw new Refusal(E_BAD_REQUEST, "No such alarm");
	}

	private static void fillAlarm(Store.Alarm a, Req r) {
		String start = r.p("startTime"), stop = r.p("stopTime");
		if (!(start == null || start.isEmpty() || start.matches("\\d{2}:\\d{2}(:\\d{2})?"))
				|| !(stop == null || stop.isEmpty() || stop.matches("\\d{2}:\\d{2}(:\\d{2})?"))) {
			throw new Refusal(E_BAD_REQUEST, "Times are HH:mm:ss");
		}
		a.start = start == null ? "" : start;
		a.stop = stop == null ? "" : stop;
		a.repeat = flag(r.p("repeat"));
		a.mo = flag(r.p("mon"));
		a.tue = flag(r.p("tue"));
		a.we = flag(r.p("we"));
		a.thu = flag(r.p("thu"));
		a.fri = flag(r.p("fri"));
		a.sat = flag(r.p("sat"));
		a.sun = flag(r.p("sun"));
	}

	private static String flag(String v) {
		return "true".equalsIgnoreCase(v) || "1".equals(v) ? "true" : "false";
	}

	private static ObjectNode thresholdJson(Store.Device dev, Store.Threshold t) {
		ObjectNode n = Store.JSON.createObjectNode();
		n.put("id", t.id).put("device_id", dev.id).put("description", t.description).put("value", t.value).put("status", t.status);
		return n;
	}

	private Answer thresholds(Store.Device dev) {
		ObjectNode root = meta(OK, "");
		ObjectNode d = root.putObject("device");
		d.put("id", dev.id);
		ArrayNode l = d.putArray("thresholds");
		dev.thresholds.forEach(t -> l.add(thresholdJson(dev, t)));
		return ok(root);
	}

	private Answer editThresholds(Store.Device dev, Req r) {
		JsonNode body;
		try {
			body = Store.JSON.readTree(r.body);
		} catch (IOException e) {
			return fail(E_BAD_REQUEST, "Body is not JSON");
		}
		if (body == null || !body.path("thresholds").isArray()) {
			return fail(E_BAD_REQUEST, "thresholds missing");
		}
		for (JsonNode n : body.path("thresholds")) {
			String id = n.path("id").asText("");
			Store.Threshold t = null;
			for (Store.Threshold x : dev.thresholds) {
				if (x.id.equals(id)) {
					t = x;
				}
			}
			if (t == null) {
				t = new Store.Threshold();
				t.id = store.newId();
				dev.thresholds.add(t);
			}
			if (n.hasNonNull("description")) t.description = n.get("description").asText();
			if (n.hasNonNull("value")) t.value = n.get("value").asText();
			if (n.hasNonNull("status")) t.status = flag(n.get("status").asText());
		}
		return thresholds(dev);
	}

	// ------------------------------------------------------------------ tariffs

	private Answer countryTariffs(String idCountry) {
		for (JsonNode c : store.countries) {
			if (c.path("id_country").asText().equals(idCountry)) {
				ObjectNode root = meta(OK, "");
				ArrayNode l = root.putArray("tariff_list");
				for (JsonNode t : c.path("tariffs")) {
					ObjectNode n = ((ObjectNode) t).deepCopy();
					n.remove("hourPeriods");
					n.put("id_country", idCountry).put("country_displayName", c.path("country_displayName").asText());
					l.add(n);
				}
				return ok(root);
			}
		}
		return fail(E_NO_TARIFF, "No such country");
	}

	private Answer postTariff(Store.Dashboard d, Req r) {
		JsonNode body;
		try {
			body = Store.JSON.readTree(r.body);
		} catch (IOException e) {
			return fail(E_BAD_REQUEST, "Body is not JSON");
		}
		if (body == null || store.countryTariff(body.path("id_tariff").asText()) == null) {
			return fail(E_NO_TARIFF, "No such tariff");
		}
		Store.TariffSetting ts = Store.tariffFrom(body);
		if (ts.periods.isEmpty()) {
			return fail(E_BAD_REQUEST, "periods missing");
		}
		d.tariff = ts;
		d.billingDay = ts.billingDay;
		ObjectNode root = meta(OK, "Tariff saved");
		root.set("tariff", tariffJson(d, null));
		return ok(root);
	}

	private ObjectNode tariffJson(Store.Dashboard d, ObjectNode simulation) {
		Store.TariffSetting ts = d.tariff;
		JsonNode ct = store.countryTariff(ts.idTariff);
		JsonNode c = store.countryOfTariff(ts.idTariff);
		ObjectNode n = Store.JSON.createObjectNode();
		n.put("id_tariff", ts.idTariff).put("id_dashboard", d.id).put("elec_tax", ts.elecTax).put("rental", ts.rental)
				.put("tax", ts.tax).put("billingDay", ts.billingDay);
		if (ct != null) {
			for (String k : new String[] {"tariff_displayName", "tariff_description", "classification_displayName",
					"num_contracted_powers", "num_power_prices", "num_energy_prices", "max_power", "min_power",
					"charge_excess_power", "charge_excess_reactive", "custom"}) {
				if (ct.has(k)) {
					n.put(k, ct.get(k).asText());
				}
			}
			n.put("name", ct.path("tariff_displayName").asText());
		}
		if (c != null) {
			n.put("id_country", c.path("id_country").asText()).put("country_displayName", c.path("country_displayName").asText());
		}
		ArrayNode ps = n.putArray("periods");
		for (String[] p : ts.periods) {
			ps.addObject().put("contracted_power", p[0]).put("power_price", p[1]).put("energy_price", p[2]);
		}
		if (simulation != null) {
			n.putArray("simulations").add(simulation);
		}
		return n;
	}

	/**
	 * The bill of the dashboard's billing period starting in the month asked: energy per tariff
	 * period from the readings (hour by hour), contracted power per day, reactive excess, electric
	 * tax (% of energy and power), rental (per 30 days) and tax (% of the rest).
	 */
	private Answer simulation(Store.Dashboard d, String month, String year) {
		if (d.tariff == null) {
			return fail(E_NO_TARIFF, "The dashboard has no tariff");
		}
		int m = (int) parse(month, -1), y = (int) parse(year, -1);
		if (m < 1 || m > 12 || y < 1970) {
			return fail(E_BAD_REQUEST, "month 1-12 and year yyyy required");
		}
		Store.TariffSetting ts = d.tariff;
		int billingDay = (int) parse(ts.billingDay, 1);
		ZonedDateTime start = clampDay(LocalDate.of(y, m, 1), billingDay).atStartOfDay(Readings.ZONE);
		ZonedDateTime end = clampDay(LocalDate.of(y, m, 1).plusMonths(1), billingDay).atStartOfDay(Readings.ZONE);
		long s = start.toEpochSecond();
		long e = Math.min(end.toEpochSecond(), Store.now());
		long days = Math.max(0, (e - s + 86399) / 86400);
		JsonNode ct = store.countryTariff(ts.idTariff);
		JsonNode hourMap = ct == null ? null : ct.path("hourPeriods");
		int np = ts.periods.size();
		boolean chargeReactive = ct != null && "1".equals(ct.path("charge_excess_reactive").asText());
		double reactivePrice = ct == null ? 0 : ct.path("reactive_energy_price").asDouble(0);
		List<Store.Device> devs = d.devices();
		double[][][] devPhaseCost = new double[devs.size()][3][np];
		double[] energy = new double[np], reactive = new double[np], maxKw = new double[np];
		for (int di = 0; di < devs.size(); di++) {
			Store.Device dev = devs.get(di);
			for (int p = 0; p < dev.phases(); p++) {
				for (long t = Math.max(s, dev.installedAt) / 3600 * 3600; t < e; t += 3600) {
					if (t < s) {
						continue;
					}
					int hour = LocalDateTime.ofInstant(Instant.ofEpochSecond(t), Readings.ZONE).getHour();
					int period = Math.min(np - 1, hourMap != null && hourMap.size() == 24 ? hourMap.get(hour).asInt(0) : 0);
					Readings.Sample r = Readings.sample(dev, p, t);
					double kwh = r.p / 1000.0;
					energy[period] += kwh;
					reactive[period] += r.qInd / 1000.0;
					devPhaseCost[di][p][period] += kwh * parse(ts.periods.get(period)[2], 0);
				}
			}
		}
		for (long t = s / 3600 * 3600; t < e; t += 3600) {
			int hour = LocalDateTime.ofInstant(Instant.ofEpochSecond(t), Readings.ZONE).getHour();
			int period = Math.min(np - 1, hourMap != null && hourMap.size() == 24 ? hourMap.get(hour).asInt(0) : 0);
			maxKw[period] = Math.max(maxKw[period], instant(d, 4, t) / 1000.0);
		}
		ObjectNode sim = Store.JSON.createObjectNode();
		ArrayNode periods = sim.putArray("periods");
		double totalEnergy = 0, totalPower = 0, totalReactive = 0;
		for (int i = 0; i < np; i++) {
			String[] p = ts.periods.get(i);
			double contracted = parse(p[0], 0), powerPrice = parse(p[1], 0), energyPrice = parse(p[2], 0);
			double energyCost = energy[i] * energyPrice;
			double powerCost = contracted * powerPrice * days;
			double excess = chargeReactive ? Math.max(0, reactive[i] - 0.33 * energy[i]) : 0;
			double excessCost = excess * reactivePrice;
			totalEnergy += energyCost;
			totalPower += powerCost;
			totalReactive += excessCost;
			ObjectNode pn = periods.addObject();
			pn.put("contracted_power", num(contracted)).put("power_price", num(powerPrice)).put("energy_price", num(energyPrice))
					.put("energy_consumption", num(energy[i])).put("maximeter", num(maxKw[i]))
					.put("power_to_invoice", num(contracted)).put("active_power_excess", num(Math.max(0, maxKw[i] - contracted)))
					.put("reactive_energy_consumption", num(reactive[i])).put("reactive_energy_excess", num(excess))
					.put("reactive_energy_price", num(reactivePrice)).put("reactive_energy_excess_cost", num(excessCost))
					.put("total_energy_cost", num(energyCost)).put("total_power_cost", num(powerCost));
			ArrayNode byDevice = pn.putArray("costs_by_device");
			for (int di = 0; di < devs.size(); di++) {
				double c = 0;
				for (int ph = 0; ph < 3; ph++) {
					c += devPhaseCost[di][ph][i];
				}
				byDevice.addObject().put("cost", num(c));
			}
		}
		ArrayNode devices = sim.putArray("devices");
		for (int di = 0; di < devs.size(); di++) {
			Store.Device dev = devs.get(di);
			ObjectNode dn = devices.addObject();
			dn.put("id", dev.id).put("name", dev.name).put("type", dev.type).put("idDashboard", dev.dashboard.id);
			ArrayNode phases = dn.putArray("costs_by_phase");
			double total = 0;
			for (int ph = 0; ph < dev.phases(); ph++) {
				double c = 0;
				for (int i = 0; i < np; i++) {
					c += devPhaseCost[di][ph][i];
				}
				phases.add(num(c));
				total += c;
			}
			dn.put("totalCost", num(total));
		}
		double subtotal = totalEnergy + totalPower + totalReactive;
		double elec = (totalEnergy + totalPower) * parse(ts.elecTax, 0) / 100;
		double rental = parse(ts.rental, 0) * days / 30.0;
		double tax = (subtotal + elec + rental) * parse(ts.tax, 0) / 100;
		sim.put("days_between", String.valueOf(days)).put("start_date", formatDate(s))
				.put("end_date", formatDate(end.toEpochSecond())).put("month_number", String.valueOf(m))
				.put("year_number", String.valueOf(y)).put("total_energy_costs", num(totalEnergy))
				.put("total_power_costs", num(totalPower)).put("total_reactive_energy_excess_cost", num(totalReactive))
				.put("electric_tax_cost", num(elec)).put("rental_cost", num(rental)).put("tax_cost", num(tax))
				.put("total_cost", num(subtotal + elec + rental + tax));
		ObjectNode root = meta(OK, "");
		root.set("tariff", tariffJson(d, sim));
		return ok(root);
	}

	// ------------------------------------------------------------------ reports

	private Answer reportList(Store.User u) {
		ObjectNode root = meta(OK, "");
		ArrayNode l = root.putArray("reports");
		for (Store.Report r : store.reports) {
			if (r.dashboard != null && r.dashboard.owner == u) {
				ObjectNode n = l.addObject();
				n.put("name", r.name).put("dateOfGeneration", formatDate(r.generatedAt)).put("url", r.url);
				n.putObject("dashboard").put("idDashboard", r.dashboard.id).put("name", r.dashboard.name);
			}
		}
		return ok(root);
	}

	private Answer reportPdf(Store.User u, String url) {
		for (Store.Report r : store.reports) {
			if (r.url.equals(url) && r.dashboard != null && r.dashboard.owner == u) {
				double kwh = orZero(dashboardValue(r.dashboard, 14, r.periodFrom, r.periodTo));
				List<String> lines = new ArrayList<>();
				lines.add(r.name);
				lines.add("Dashboard: " + r.dashboard.name);
				lines.add("Period: " + formatDate(r.periodFrom) + " - " + formatDate(r.periodTo));
				lines.add("Energy: " + num(kwh) + " kWh");
				lines.add("Cost: " + num(kwh * price(r.dashboard)));
				lines.add("CO2: " + num(kwh * store.co2PerKwh / 1000) + " kg");
				Answer a = new Answer();
				a.bytes = pdf(lines);
				a.type = "application/pdf";
				return a;
			}
		}
		Answer a = notFound();
		a.json = meta(E_BAD_REQUEST, "No such report");
		return a;
	}

	/** A one-page PDF with the lines of text. */
	static byte[] pdf(List<String> lines) {
		StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 780 Td 18 TL\n");
		for (String l : lines) {
			text.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
		}
		text.append("ET\n");
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "endstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<Integer> offsets = new ArrayList<>();
		write(out, "%PDF-1.4\n");
		for (int i = 0; i < objects.length; i++) {
			offsets.add(out.size());
			write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
		}
		int xref = out.size();
		StringBuilder x = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int o : offsets) {
			x.append(String.format("%010d 00000 n \n", o));
		}
		x.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		write(out, x.toString());
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		out.write(b, 0, b.length);
	}
}
