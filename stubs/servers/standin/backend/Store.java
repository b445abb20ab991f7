/*
 * Stand-in for the app's backend (the /WSWibeee REST service): its in-memory store, seeded at
 * start from the JSON data file standin/backend/seed.json (or a file named at start).
 */
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users, sessions, dashboards, devices, alarms, thresholds, tariffs, reports, notifications,
 * firmware and lookup lists. Callers synchronize on the store.
 */
final class Store {

	static final ObjectMapper JSON = new ObjectMapper();

	/** Clock of the stand-in (epoch seconds). */
	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static final class Session {
		String genToken;
		String apiKey;
		User user;
		long expiration;
	}

	static final class User {
		String token, email, password, privacy = "false";
		String firstName = "", lastName = "", phone = "", company = "", website = "", address = "", zipcode = "", city = "",
				state = "", country = "", currency = "1", permissions = "0";
		User parent;
		final Map<String, String> notificationStatus = new LinkedHashMap<>();
		final List<ObjectNode> history = new ArrayList<>();
		final List<String> mobileTokens = new ArrayList<>();
	}

	static final class Alarm {
		String id, start = "", stop = "", repeat = "false", mo = "false", tue = "false", we = "false", thu = "false",
				fri = "false", sat = "false", sun = "false", active = "true";
	}

	static final class Threshold {
		String id, description = "", value = "0", status = "false";
	}

	static final class Device {
		String id, mac, name, type, locationDescription = "", timezone = "", latitude = "0.0", longitude = "0.0", surface = "";
		String ip = "", firmware = "", pricekWh = "", tax = "", otherTax = "", otherCosts = "", costPowerDay = "",
				billingDay = "1", contractedPower = "", target = "";
		String status = "1", powerStatus = "1", fastMode = "0";
		boolean wifiConfigured = true;
		User owner;
		Dashboard dashboard;
		long installedAt;
		long seed;
		double baseWatts = 150, peakWatts = 1500;
		/** Intervals [from, to) during which the device was switched off; to = MAX while off. */
		final List<long[]> offIntervals = new ArrayList<>();
		final List<Alarm> alarms = new ArrayList<>();
		final List<Threshold> thresholds = new ArrayList<>();

		int phases() {
			return "2".equals(type) || "4".equals(type) || "8".equals(type) || "9".equals(type) || "11".equals(type)
					|| "13".equals(type) || "16".equals(type) || "17".equals(type) ? 3 : 1;
		}

		boolean isOff(long t) {
			for (long[] iv : offIntervals) {
				if (t >= iv[0] && t < iv[1]) {
					return true;
				}
			}
			return false;
		}
	}

	static final class TariffSetting {
		String idTariff, elecTax = "0", rental = "0", tax = "0", billingDay = "1";
		final List<String[]> periods = new ArrayList<>(); // contracted_power, power_price, energy_price
	}

	static final class Dashboard {
		String id, name, description = "", target = "", billingDay = "1", timezone = "", type, latitude = "0.0", longitud = "0.0";
		int order;
		User owner;
		/** The device a device dashboard shows; null for a group. */
		Device device;
		/** Members of a group dashboard. */
		final List<Device> members = new ArrayList<>();
		TariffSetting tariff;
		final List<ObjectNode> notifications = new ArrayList<>();

		boolean isGroup() {
			return device == null;
		}

		List<Device> devices() {
			List<Device> l = new ArrayList<>();
			if (device != null) {
				l.add(device);
			} else {
				l.addAll(members);
			}
			return l;
		}
	}

	static final class Report {
		String id, name, url;
		Dashboard dashboard;
		long generatedAt, periodFrom, periodTo;
	}

	static final class Firmware {
		Device device;
		String version, file, md5;
		byte[] content;
	}

	final List<String> apiKeys = new ArrayList<>();
	/** Firmware version that meters of a device type (its code) ship with. */
	final Map<String, String> shippedFirmware = new HashMap<>();
	String newestVersion = "1.2.0";
	long sessionSeconds = 86400;
	double co2PerKwh = 250.0;
	double defaultPrice = 0.15;
	final Map<String, Session> sessions = new HashMap<>();
	final List<User> users = new ArrayList<>();
	final List<Device> devices = new ArrayList<>();
	final List<Dashboard> dashboards = new ArrayList<>();
	final List<Report> reports = new ArrayList<>();
	final List<Firmware> firmwares = new ArrayList<>();
	final List<ObjectNode> notificationTypes = new ArrayList<>();
	final List<String[]> mailOutbox = new ArrayList<>(); // to, subject
	JsonNode countries;
	JsonNode masterData;
	private int nextId = 1000;

	String newId() {
		return String.valueOf(nextId++);
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	static String digest(String algo, byte[] data) {
		try {
			return hex(MessageDigest.getInstance(algo).digest(data));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The hash the app sends for a password: lowercase hex SHA1 of the lowercase hex MD5. */
	static String appPasswordHash(String pw) {
		return digest("SHA-1", digest("MD5", pw.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
	}

	static Store load(Path file) throws IOException {
		JsonNode seed;
		if (file != null) {
			seed = JSON.readTree(Files.readAllBytes(file));
		} else {
			try (InputStream in = Store.class.getResourceAsStream("/standin/backend/seed.json")) {
				if (in == null) {
					throw new IOException("standin/backend/seed.json not on the class path");
				}
				seed = JSON.readTree(in);
			}
		}
		Store s = new Store();
		s.seed(seed);
		return s;
	}

	private static String text(JsonNode n, String key, String def) {
		JsonNode v = n.get(key);
		return v == null || v.isNull() ? def : v.asText();
	}

	User userByEmail(String email) {
		for (User u : users) {
			if (u.email.equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	User userByToken(String token) {
		for (User u : users) {
			if (u.token.equals(token)) {
				return u;
			}
		}
		return null;
	}

	Dashboard dashboard(String id) {
		for (Dashboard d : dashboards) {
			if (d.id.equals(id)) {
				return d;
			}
		}
		return null;
	}

	Device device(String id) {
		for (Device d : devices) {
			if (d.id.equals(id)) {
				return d;
			}
		}
		return null;
	}

	Firmware firmwareFor(Device d) {
		for (Firmware f : firmwares) {
			if (f.device == d) {
				return f;
			}
		}
		return null;
	}

	/** Dashboards of the user, in the user's order. */
	List<Dashboard> dashboardsOf(User u) {
		List<Dashboard> l = new ArrayList<>();
		for (Dashboard d : dashboards) {
			if (d.owner == u) {
				l.add(d);
			}
		}
		l.sort((a, b) -> Integer.compare(a.order, b.order));
		return l;
	}

	/** Group dashboards that hold the device. */
	List<Dashboard> groupsOf(Device dev) {
		List<Dashboard> l = new ArrayList<>();
		for (Dashboard d : dashboards) {
			if (d.isGroup() && d.members.contains(dev)) {
				l.add(d);
			}
		}
		return l;
	}

	/** Adds a device of the user with its own dashboard. */
	Device addDevice(User owner, String id, String type) {
		Device dev = new Device();
		dev.id = id != null ? id : newId();
		dev.type = type;
		dev.owner = owner;
		dev.seed = dev.id.hashCode();
		dev.installedAt = now();
		// Every device has the six limits the app reads in this order: daily, weekly, monthly and
		// yearly energy (Wh), power (W) and current (A).
		for (String limit : new String[] {"Daily", "Weekly", "Monthly", "Yearly", "Power", "Current"}) {
			Threshold th = new Threshold();
			th.id = newId();
			th.description = limit;
			dev.thresholds.add(th);
		}
		Dashboard dash = new Dashboard();
		dash.id = newId();
		dash.owner = owner;
		dash.device = dev;
		dash.type = type;
		dash.order = dashboardsOf(owner).size();
		dev.dashboard = dash;
		devices.add(dev);
		dashboards.add(dash);
		return dev;
	}

	void removeDevice(Device dev) {
		devices.remove(dev);
		dashboards.remove(dev.dashboard);
		for (Dashboard d : dashboards) {
			d.members.remove(dev);
		}
		firmwares.removeIf(f -> f.device == dev);
	}

	void removeDashboard(Dashboard d) {
		dashboards.remove(d);
		reports.removeIf(r -> r.dashboard == d);
	}

	private void seed(JsonNode seed) {
		long now = now();
		for (JsonNode k : seed.path("apiKeys")) {
			apiKeys.add(k.asText());
		}
		newestVersion = text(seed, "newestAppVersion", newestVersion);
		sessionSeconds = seed.path("sessionHours").asLong(24) * 3600;
		co2PerKwh = seed.path("co2GramsPerKwh").asDouble(co2PerKwh);
		defaultPrice = seed.path("defaultPricePerKwh").asDouble(defaultPrice);
		seed.path("shippedFirmware").fields().forEachRemaining(e -> shippedFirmware.put(e.getKey(), e.getValue().asText()));
		countries = seed.path("countries");
		masterData = seed.path("masterData");
		for (JsonNode n : seed.path("notificationTypes")) {
			notificationTypes.add((ObjectNode) n);
		}
		Map<String, User> byKey = new HashMap<>();
		for (JsonNode n : seed.path("users")) {
			User u = new User();
			u.email = text(n, "email", null);
			u.token = text(n, "token", null);
			u.password = text(n, "passwordHash", null);
			if (u.password == null) {
				u.password = appPasswordHash(text(n, "password", ""));
			}
			u.privacy = text(n, "privacy", "false");
			u.firstName = text(n, "firstName", "");
			u.lastName = text(n, "lastName", "");
			u.phone = text(n, "phone", "");
			u.company = text(n, "company", "");
			u.website = text(n, "website", "");
			u.address = text(n, "address", "");
			u.zipcode = text(n, "zipcode", "");
			u.city = text(n, "city", "");
			u.state = text(n, "state", "");
			u.country = text(n, "country", "");
			u.currency = text(n, "currency", "1");
			u.permissions = text(n, "permissions", "0");
			u.parent = byKey.get(text(n, "parent", ""));
			for (ObjectNode t : notificationTypes) {
				u.notificationStatus.put(t.get("id").asText(), n.path("notifications").path(t.get("id").asText()).asText("1"));
			}
			for (JsonNode h : n.path("history")) {
				ObjectNode e = ((ObjectNode) h).deepCopy();
				long at = now - h.path("daysAgo").asLong(0) * 86400 - h.path("hoursAgo").asLong(0) * 3600;
				e.remove("daysAgo");
				e.remove("hoursAgo");
				e.put("id", newId());
				e.put("not_datetime", BackendServer.formatDate(at));
				u.history.add(e);
			}
			users.add(u);
			byKey.put(u.email, u);
		}
		Map<String, Device> devByKey = new HashMap<>();
		for (JsonNode n : seed.path("devices")) {
			User owner = byKey.get(text(n, "owner", ""));
			Device dev = addDevice(owner, text(n, "id", null), text(n, "type", "2"));
			dev.dashboard.id = text(n, "dashboardId", dev.dashboard.id);
			dev.mac = text(n, "mac", "");
			dev.name = text(n, "name", "Device " + dev.id);
			dev.dashboard.name = dev.name;
			dev.locationDescription = text(n, "locationDescription", "");
			dev.dashboard.description = dev.locationDescription;
			dev.timezone = text(n, "timezone", "");
			dev.dashboard.timezone = dev.timezone;
			dev.latitude = text(n, "latitude", "0.0");
			dev.longitude = text(n, "longitude", "0.0");
			dev.dashboard.latitude = dev.latitude;
			dev.dashboard.longitud = dev.longitude;
			dev.surface = text(n, "surface", "");
			dev.ip = text(n, "ip", "");
			dev.firmware = text(n, "firmware", "");
			dev.target = text(n, "target", "");
			dev.dashboard.target = dev.target;
			dev.billingDay = text(n, "billingDay", "1");
			dev.dashboard.billingDay = dev.billingDay;
			dev.pricekWh = text(n, "pricekWh", "");
			dev.contractedPower = text(n, "contractedPower", "");
			dev.baseWatts = n.path("baseWatts").asDouble(dev.baseWatts);
			dev.peakWatts = n.path("peakWatts").asDouble(dev.peakWatts);
			dev.seed = n.path("seed").asLong(dev.seed);
			dev.installedAt = (now / 86400 - n.path("historyDays").asLong(30)) * 86400;
			dev.dashboard.order = n.path("order").asInt(dev.dashboard.order);
			for (JsonNode a : n.path("alarms")) {
				Alarm al = new Alarm();
				al.id = newId();
				al.start = text(a, "start", "");
				al.stop = text(a, "stop", "");
				al.repeat = text(a, "repeat", "false");
				al.mo = text(a, "mo", "false");
				al.tue = text(a, "tue", "false");
				al.we = text(a, "we", "false");
				al.thu = text(a, "thu", "false");
				al.fri = text(a, "fri", "false");
				al.sat = text(a, "sat", "false");
				al.sun = text(a, "sun", "false");
				al.active = text(a, "active", "true");
				dev.alarms.add(al);
			}
			for (JsonNode t : n.path("thresholds")) {
				Threshold th = dev.thresholds.get(t.path("index").asInt());
				th.description = text(t, "description", th.description);
				th.value = text(t, "value", "0");
				th.status = text(t, "status", "false");
			}
			JsonNode fw = n.path("newFirmware");
			if (fw.isObject()) {
				Firmware f = new Firmware();
				f.device = dev;
				f.version = text(fw, "version", "");
				f.file = text(fw, "file", "firmware.bin");
				// The firmware image is generated filler, bytes drawn from the device's noise seed
				// with the version text copied into its middle, not a firmware build, so only its
				// size, version text and MD5 carry meaning here.
				f.content = new byte[fw.path("size").asInt(16384)];
				for (int i = 0; i < f.content.length; i++) {
					f.content[i] = (byte) (Readings.noise(dev.seed, 999, i) * 127);
				}
				// The image carries its version text, which the meter's bootloader boots by.
				byte[] v = f.version.getBytes(StandardCharsets.US_ASCII);
				System.arraycopy(v, 0, f.content, f.content.length / 2, Math.min(v.length, f.content.length / 2));
				f.md5 = digest("MD5", f.content);
				firmwares.add(f);
			}
			devByKey.put(dev.id, dev);
		}
		for (JsonNode n : seed.path("groups")) {
			Dashboard g = new Dashboard();
			g.id = text(n, "id", newId());
			g.owner = byKey.get(text(n, "owner", ""));
			g.type = "1";
			g.name = text(n, "name", "Group");
			g.description = text(n, "description", "");
			g.target = text(n, "target", "");
			g.billingDay = text(n, "billingDay", "1");
			g.timezone = text(n, "timezone", "");
			g.order = n.path("order").asInt(0);
			for (JsonNode m : n.path("members")) {
				g.members.add(devByKey.get(m.asText()));
			}
			JsonNode t = n.path("tariff");
			if (t.isObject()) {
				g.tariff = tariffFrom(t);
			}
			for (JsonNode nt : n.path("notifications")) {
				g.notifications.add(((ObjectNode) nt).deepCopy());
			}
			dashboards.add(g);
		}
		for (JsonNode n : seed.path("reports")) {
			Report r = new Report();
			r.id = text(n, "id", newId());
			r.dashboard = dashboard(text(n, "dashboard", ""));
			java.time.LocalDate first = java.time.LocalDate.now(Readings.ZONE).withDayOfMonth(1)
					.minusMonths(n.path("monthsAgo").asLong(1));
			r.periodFrom = first.atStartOfDay(Readings.ZONE).toEpochSecond();
			r.periodTo = first.plusMonths(1).atStartOfDay(Readings.ZONE).toEpochSecond();
			r.generatedAt = Math.min(now, r.periodTo + 6 * 3600);
			// "Monthly report 2026-11": no slash, the app names the saved PDF after the report.
			r.name = text(n, "name", "Report") + " " + first.toString().substring(0, 7);
			r.url = "report-" + r.id + ".pdf";
			reports.add(r);
		}
	}

	/** A dashboard tariff from the JSON the app posts (or the seed). */
	static TariffSetting tariffFrom(JsonNode t) {
		TariffSetting ts = new TariffSetting();
		ts.idTariff = text(t, "id_tariff", "");
		ts.elecTax = text(t, "elec_tax", "0");
		ts.rental = text(t, "rental", "0");
		ts.tax = text(t, "tax", "0");
		ts.billingDay = text(t, "billingDay", "1");
		for (JsonNode p : t.path("periods")) {
			ts.periods.add(new String[] {text(p, "contracted_power", ""), text(p, "power_price", ""), text(p, "energy_price", "")});
		}
		return ts;
	}

	/** The country tariff with the id, or null. */
	JsonNode countryTariff(String idTariff) {
		for (JsonNode c : countries) {
			for (JsonNode t : c.path("tariffs")) {
				if (t.path("id_tariff").asText().equals(idTariff)) {
					return t;
				}
			}
		}
		return null;
	}

	JsonNode countryOfTariff(String idTariff) {
		for (JsonNode c : countries) {
			for (JsonNode t : c.path("tariffs")) {
				if (t.path("id_tariff").asText().equals(idTariff)) {
					return c;
				}
			}
		}
		return null;
	}
}
