/*
 * Stand-in for the meter's own HTTP server (the pages the app's wibeeservices/WibeeDeviceServices
 * calls: Wi-Fi scan, config_value and the other settings, calibration, devices.xml, values.xml,
 * waveforms, status.xml) and, through Bootloader, for its firmware TCP ports 550 and 80.
 * Listens on 127.0.0.1 only.
 *
 * Start: java -cp target/test-classes standin.meter.MeterServer [httpPort [port550 [port80]]]
 * (defaults 18081 18550 18082), then run the app with
 * -Dsenseye.meter.host=127.0.0.1:18081 -Dsenseye.meter.port550=18550 -Dsenseye.meter.port80=18082
 */
package standin.meter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class MeterServer {

    /** The system properties the app reads to reach the meter (see utils/Constants). */
    public static final String HOST_PROPERTY = "senseye.meter.host";
    public static final String PORT_550_PROPERTY = "senseye.meter.port550";
    public static final String PORT_80_PROPERTY = "senseye.meter.port80";

    private final Meter meter;
    private final HttpServer http;
    private final Bootloader bootloader;

    private MeterServer(int httpPort, int port550, int port80) throws IOException {
        meter = new Meter();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "meter-http");
            t.setDaemon(true);
            return t;
        }));
        bootloader = new Bootloader(meter, loopback, port550, port80);
        http.start();
    }

    /** Starts a meter; a port of 0 takes a free one. */
    public static MeterServer start(int httpPort, int port550, int port80) throws IOException {
        return new MeterServer(httpPort, port550, port80);
    }

    public void stop() {
        http.stop(0);
        bootloader.close();
    }

    public Meter getMeter() {
        return meter;
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getPort550() {
        return bootloader.getPort550();
    }

    public int getPort80() {
        return bootloader.getPort80();
    }

    /** Points the app, in this JVM, at this meter. */
    public void useAsMeter() {
        System.setProperty(HOST_PROPERTY, "127.0.0.1:" + getHttpPort());
        System.setProperty(PORT_550_PROPERTY, String.valueOf(getPort550()));
        System.setProperty(PORT_80_PROPERTY, String.valueOf(getPort80()));
    }

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
        int port550 = args.length > 1 ? Integer.parseInt(args[1]) : 18550;
        int port80 = args.length > 2 ? Integer.parseInt(args[2]) : 18082;
        MeterServer server = start(httpPort, port550, port80);
        System.out.println("Meter stand-in on 127.0.0.1. App settings: -D" + HOST_PROPERTY + "=127.0.0.1:"
                + server.getHttpPort() + " -D" + PORT_550_PROPERTY + "=" + server.getPort550() + " -D"
                + PORT_80_PROPERTY + "=" + server.getPort80());
    }

    // ---------------------------------------------------------------- HTTP

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        try {
            String xml = page(path, q);
            if (xml != null) {
                send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml);
            } else if (setting(path, q)) {
                send(ex, 200, "text/plain", "OK");
            } else {
                send(ex, 404, "text/plain", "Not found");
            }
        } catch (IllegalArgumentException e) {
            send(ex, 400, "text/plain", "Bad request: " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    /** The XML pages; null when the path is not one of them. */
    private String page(String path, Map<String, String> q) {
        switch (path) {
            case "/scanresult.xml":
                return meter.scanResultXml();
            case "/services/user/devices.xml":
                return meter.devicesXml();
            case "/services/user/values.xml":
                return meter.valuesXml();
            case "/services/user/waveformsF1.xml":
                return meter.waveformsXml(1);
            case "/services/user/waveformsF2.xml":
                return meter.waveformsXml(2);
            case "/services/user/waveformsF3.xml":
                return meter.waveformsXml(3);
            case "/en/status.xml":
                return meter.statusXml();
            default:
                return null;
        }
    }

    /** The pages that change the meter; false when the path or the entry asked for is unknown. */
    private boolean setting(String path, Map<String, String> q) {
        switch (path) {
            case "/scan.cgi":
                if (q.containsKey("scan")) {
                    meter.scan();
                    return true;
                }
                return q.containsKey("getBss") && meter.select(Integer.parseInt(q.get("getBss"), 16));
            case "/config_value":
                configValue(q);
                return true;
            case "/hdata_save_value":
                meter.set("HDataSaveRefresh", number(q, "hdatasave_refresh"));
                return true;
            case "/sqrt3":
                meter.set("enablesqrt", oneOf(q, "enable_sqrt3", "0", "1"));
                return true;
            case "/wiring_connection":
                meter.set("connectionType", oneOf(q, "wiring_connection", "1", "2", "3", "4"));
                return true;
            case "/changeScale":
                meter.set("scale", scale(q));
                return true;
            case "/calibratei":
                if (q.containsKey("resettofactorycal")) {
                    meter.resetCalibration();
                    return true;
                }
                for (int n = 1; n <= 3; n++) {
                    if (q.containsKey("Cali" + n)) {
                        meter.calibrateCurrent(n, Double.parseDouble(number(q, "RealICalL" + n)));
                        return true;
                    }
                }
                throw new IllegalArgumentException("no CaliN");
            case "/calibratev":
                for (int n = 1; n <= 3; n++) {
                    if (q.containsKey("RealVCalL" + n)) {
                        meter.calibrateVoltage(n, Double.parseDouble(number(q, "RealVCalL" + n)));
                    }
                }
                return true;
            case "/section":
                meter.setSection(number(q, "Section"));
                return true;
            default:
                return false;
        }
    }

    /** config_value: each group of the app's query maps sets its part of the configuration. */
    private void configValue(Map<String, String> q) {
        for (Map.Entry<String, String> e : q.entrySet()) {
            String v = e.getValue();
            switch (e.getKey()) {
                case "name":
                    meter.setName(v);
                    break;
                case "dhcp":
                    meter.set("ipType", Boolean.parseBoolean(v) ? "1" : "0");
                    break;
                case "ip":
                    meter.set("ipAddr", hexToIp(v));
                    break;
                case "gw":
                    meter.set("gwAddr", hexToIp(v));
                    break;
                case "subnet":
                    meter.set("subnetMask", hexToIp(v));
                    break;
                case "dns1":
                    meter.set("primaryDNS", hexToIp(v));
                    break;
                case "dns2":
                    meter.set("secondaryDNS", hexToIp(v));
                    break;
                case "ssid":
                    meter.set("ssid", v);
                    break;
                case "security":
                    meter.set("keyEnc", v);
                    break;
                case "typekey":
                    meter.set("keyType", v);
                    break;
                case "pass":
                    meter.set("securKey", v);
                    break;
                case "ipServidor":
                    meter.set("serverIp", v);
                    break;
                case "URLServidor":
                    meter.set("serverIpResolved", v);
                    break;
                case "portServidor":
                    meter.set("serverPort", String.valueOf(Integer.parseInt(v, 16)));
                    break;
                case "isp_code":
                    meter.set("ispCode", v);
                    break;
                case "apn_code":
                    meter.set("apnCode", v);
                    break;
                case "phases_sequence":
                    meter.set("phasesSequence", v);
                    break;
                case "softaprescan":
                    meter.scan();
                    break;
                default:
                    // id (the page tag), nbiot_config and reset carry no value of their own
                    break;
            }
        }
        if (Boolean.parseBoolean(q.get("reset"))) {
            meter.restart();
        }
    }

    /** An address the app sends as 8 hex digits, one byte per octet (ApplicationUtils.ipToHex). */
    static String hexToIp(String hex) {
        if (!hex.matches("[0-9a-fA-F]{8}")) {
            throw new IllegalArgumentException("not an address: " + hex);
        }
        StringBuilder ip = new StringBuilder();
        for (int i = 0; i < 8; i += 2) {
            ip.append(i == 0 ? "" : ".").append(Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return ip.toString();
    }

    /** The split-core clamp ranges: low 60 A, medium 100 A, high 300 A. */
    private static String scale(Map<String, String> q) {
        if (q.containsKey("low")) {
            return "60";
        } else if (q.containsKey("medium")) {
            return "100";
        } else if (q.containsKey("high")) {
            return "300";
        }
        throw new IllegalArgumentException("no low, medium or high");
    }

    private static String number(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null || !v.matches("-?[0-9]+(\\.[0-9]+)?")) {
            throw new IllegalArgumentException(key + "=" + v);
        }
        return v;
    }

    private static String oneOf(Map<String, String> q, String key, String... allowed) {
        String v = q.get(key);
        for (String a : allowed) {
            if (a.equals(v)) {
                return v;
            }
        }
        throw new IllegalArgumentException(key + "=" + v);
    }
}
