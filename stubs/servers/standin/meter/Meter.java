/*
 * Stand-in for the meter itself (the device the app installs, configures and calibrates): its
 * configuration, its Wi-Fi scan, its calibration and the three-phase measures it reports, as the
 * meter's HTTP pages (MeterServer) and its bootloader (Bootloader) read and change them.
 * Seeded from meter.properties; everything it reports is computed from that state.
 */
package standin.meter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class Meter {

    /** values.xml configuration fields, in the order the meter reports them. */
    static final String[] CONFIG_FIELDS = {"model", "softVersion", "measuresRefresh", "appRefresh",
            "HDataSaveRefresh", "networkType", "ipType", "ipAddr", "gwAddr", "subnetMask", "primaryDNS",
            "secondaryDNS", "macAddr", "ssid", "keyEnc", "keyType", "securKey", "serverIp",
            "serverIpResolved", "serverPort", "ispCode", "apnCode", "scale", "harmonics", "leapThreshold",
            "clampsModel", "enablesqrt", "connectionType", "spiFlashId", "phasesSequence"};

    static final String[] HARMONICS = {"ar3", "ar5", "ar7", "ar9"};

    /** Samples per cycle and cycles in a waveform. */
    static final int SAMPLES_PER_CYCLE = 64;
    static final int CYCLES = 2;

    static final double COUNTED_HOURS = 100;

    static class Network {
        final String name;
        final int privacy;
        final int strength;

        Network(String name, int privacy, int strength) {
            this.name = name;
            this.privacy = privacy;
            this.strength = strength;
        }
    }

    static class Phase {
        final double volts;
        final double watts;
        final double vars;
        final double[] currentHarmonics = new double[4];
        final double[] voltageHarmonics = new double[4];
        /** Calibration gains, 1 at the factory. */
        double currentGain = 1;
        double voltageGain = 1;

        Phase(String spec) {
            String[] p = spec.split("\\|");
            volts = Double.parseDouble(p[0]);
            watts = Double.parseDouble(p[1]);
            vars = Double.parseDouble(p[2]);
            for (int i = 0; i < 4; i++) {
                currentHarmonics[i] = Double.parseDouble(p[3 + i]);
                voltageHarmonics[i] = Double.parseDouble(p[7 + i]);
            }
        }

        double rawCurrent() {
            return Math.hypot(watts, vars) / volts;
        }

        double vrms() {
            return volts * voltageGain;
        }

        double irms() {
            return rawCurrent() * currentGain;
        }

        /** Apparent, active and reactive power follow the calibrated voltage and current. */
        double pap() {
            return vrms() * irms();
        }

        double powerFactor() {
            return watts / Math.hypot(watts, vars);
        }

        double pac() {
            return pap() * powerFactor();
        }

        double preac() {
            return pap() * vars / Math.hypot(watts, vars);
        }

        static double thd(double[] h) {
            double s = 0;
            for (double x : h) {
                s += x * x;
            }
            return Math.sqrt(s);
        }
    }

    private final Map<String, String> config = new LinkedHashMap<>();
    private final List<Network> networks = new ArrayList<>();
    private final Phase[] phases = new Phase[3];
    private final double frequency;
    private String name;
    private String section;
    private final long startMillis = System.currentTimeMillis();
    private int restarts;

    /** Wi-Fi scan: the networks found by the last scan, and the entry selected with getBss. */
    private List<Network> scanned = new ArrayList<>();
    private int selected = -1;

    public Meter() throws IOException {
        Properties seed = new Properties();
        try (InputStream in = Meter.class.getResourceAsStream("meter.properties")) {
            seed.load(in);
        }
        name = seed.getProperty("name");
        for (String field : CONFIG_FIELDS) {
            config.put(field, seed.getProperty(field, ""));
        }
        for (int i = 0; seed.getProperty("network." + i) != null; i++) {
            String[] n = seed.getProperty("network." + i).split("\\|");
            networks.add(new Network(n[0], Integer.parseInt(n[1]), Integer.parseInt(n[2])));
        }
        for (int i = 0; i < 3; i++) {
            phases[i] = new Phase(seed.getProperty("phase." + (i + 1)));
        }
        frequency = Double.parseDouble(seed.getProperty("frequency"));
    }

    // ---------------------------------------------------------------- configuration

    public synchronized String getName() {
        return name;
    }

    public synchronized String get(String field) {
        return config.get(field);
    }

    public synchronized void set(String field, String value) {
        config.put(field, value);
    }

    public synchronized void setName(String name) {
        this.name = name;
    }

    public synchronized void setSection(String section) {
        this.section = section;
    }

    public synchronized int getRestarts() {
        return restarts;
    }

    /** A restart forgets the scan; energies are kept, as in the meter's memory. */
    public synchronized void restart() {
        restarts++;
        scanned = new ArrayList<>();
        selected = -1;
    }

    // ---------------------------------------------------------------- calibration

    public synchronized void resetCalibration() {
        for (Phase p : phases) {
            p.currentGain = 1;
            p.voltageGain = 1;
        }
    }

    /** The real current measured on a phase (1..3) sets that phase's gain so the meter reads it. */
    public synchronized void calibrateCurrent(int phase, double realAmps) {
        Phase p = phases[phase - 1];
        p.currentGain = realAmps / p.rawCurrent();
    }

    public synchronized void calibrateVoltage(int phase, double realVolts) {
        Phase p = phases[phase - 1];
        p.voltageGain = realVolts / p.volts;
    }

    // ---------------------------------------------------------------- Wi-Fi scan

    public synchronized void scan() {
        // The scan always returns the fixed list read from meter.properties, in the same order and
        // with the same strengths, whereas a real meter's Wi-Fi scan reports whatever networks its
        // radio picks up at that moment.
        scanned = new ArrayList<>(networks);
        selected = -1;
    }

    /** Selects entry i of the last scan; false when there is no such entry. */
    public synchronized boolean select(int i) {
        if (i < 0 || i >= scanned.size()) {
            return false;
        }
        selected = i;
        return true;
    }

    public synchronized String scanResultXml() {
        StringBuilder x = new StringBuilder("<response>");
        x.append(el("scan", "0")).append(el("ver", config.get("softVersion")))
                .append(el("count", String.valueOf(scanned.size()))).append(el("ssid", config.get("ssid")));
        x.append("<bss>");
        if (selected >= 0) {
            Network n = scanned.get(selected);
            x.append(el("name", n.name)).append(el("privacy", String.valueOf(n.privacy)))
                    .append(el("strength", String.valueOf(n.strength))).append(el("valid", "1"))
                    .append(el("wlan", "1"));
        }
        return x.append("</bss></response>").toString();
    }

    // ---------------------------------------------------------------- measures

    private static String num(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String num3(double v) {
        return String.format(Locale.US, "%.3f", v);
    }

    /**
     * Measures of phase n (1..3) and the totals (suffix t). Energies (Wh, varh) count from the
     * start of the stand-in, on top of COUNTED_HOURS of the same load before it.
     */
    synchronized Map<String, String> measures() {
        // Every figure here is computed from the seeded phase values, the calibration gains and
        // the elapsed time, not sensed, so powers, currents and voltages stay constant and only
        // the energies grow, linearly with time.
        double hours = (System.currentTimeMillis() - startMillis) / 3600000.0 + COUNTED_HOURS;
        Map<String, String> m = new LinkedHashMap<>();
        double v = 0, i = 0, s = 0, p = 0, q = 0, ql = 0, qc = 0;
        for (int n = 1; n <= 3; n++) {
            Phase ph = phases[n - 1];
            double ereac = Math.abs(ph.preac()) * hours;
            m.put("vrms" + n, num(ph.vrms()));
            m.put("irms" + n, num(ph.irms()));
            m.put("pap" + n, num(ph.pap()));
            m.put("pac" + n, num(ph.pac()));
            m.put("preac" + n, num(ph.preac()));
            m.put("freq" + n, num(frequency));
            m.put("fpot" + n, num3(ph.powerFactor()));
            m.put("eac" + n, num(ph.pac() * hours));
            m.put("ereac" + n, num(ereac));
            m.put("ereactl" + n, num(ph.preac() >= 0 ? ereac : 0));
            m.put("ereactc" + n, num(ph.preac() < 0 ? ereac : 0));
            m.put("angle" + n, num(Math.toDegrees(Math.atan2(ph.vars, ph.watts))));
            v += ph.vrms();
            i += ph.irms();
            s += ph.pap();
            p += ph.pac();
            q += ph.preac();
            ql += ph.preac() >= 0 ? ereac : 0;
            qc += ph.preac() < 0 ? ereac : 0;
        }
        m.put("vrmst", num(v / 3));
        m.put("irmst", num(i));
        m.put("papt", num(s));
        m.put("pact", num(p));
        m.put("preact", num(q));
        m.put("freqt", num(frequency));
        m.put("fpott", num3(p / s));
        m.put("eact", num(p * hours));
        m.put("ereact", num(ql + qc));
        m.put("ereactlt", num(ql));
        m.put("ereactct", num(qc));
        m.putAll(harmonics());
        return m;
    }

    /** fase{n}_thd_*: total and per-harmonic distortion (%) and the fundamental, of I and of V. */
    synchronized Map<String, String> harmonics() {
        Map<String, String> m = new LinkedHashMap<>();
        for (int n = 1; n <= 3; n++) {
            Phase ph = phases[n - 1];
            String f = "fase" + n + "_thd_";
            double thdI = Phase.thd(ph.currentHarmonics);
            double thdV = Phase.thd(ph.voltageHarmonics);
            m.put(f + "total", num(thdI));
            m.put(f + "fund", num(ph.irms() / Math.sqrt(1 + thdI * thdI / 10000)));
            for (int h = 0; h < 4; h++) {
                m.put(f + HARMONICS[h], num(ph.currentHarmonics[h]));
            }
            m.put(f + "tot_V", num(thdV));
            m.put(f + "fun_V", num(ph.vrms() / Math.sqrt(1 + thdV * thdV / 10000)));
            for (int h = 0; h < 4; h++) {
                m.put(f + HARMONICS[h] + "_V", num(ph.voltageHarmonics[h]));
            }
        }
        return m;
    }

    /** Waveform of phase n: "[s,s,...,s,]" in hundredths of V or A, fundamental plus harmonics. */
    synchronized String waveform(int n, boolean voltage) {
        Phase ph = phases[n - 1];
        double[] h = voltage ? ph.voltageHarmonics : ph.currentHarmonics;
        double rms = voltage ? ph.vrms() : ph.irms();
        double shift = voltage ? 0 : Math.atan2(ph.vars, ph.watts);
        double fund = rms / Math.sqrt(1 + Math.pow(Phase.thd(h) / 100, 2)) * Math.sqrt(2);
        StringBuilder w = new StringBuilder("[");
        for (int k = 0; k < SAMPLES_PER_CYCLE * CYCLES; k++) {
            double a = 2 * Math.PI * k / SAMPLES_PER_CYCLE - shift;
            double y = Math.sin(a);
            for (int j = 0; j < 4; j++) {
                y += h[j] / 100 * Math.sin((3 + 2 * j) * a);
            }
            w.append(Math.round(fund * y * 100)).append(',');
        }
        return w.append(']').toString();
    }

    // ---------------------------------------------------------------- XML pages

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String el(String name, String value) {
        return "<" + name + ">" + esc(value) + "</" + name + ">";
    }

    static String variable(String id, String value) {
        return "<variable>" + el("id", id) + el("value", value) + "</variable>";
    }

    public synchronized String devicesXml() {
        return "<devices>" + el("id", name) + "</devices>";
    }

    public synchronized String valuesXml() {
        StringBuilder x = new StringBuilder("<values>");
        for (Map.Entry<String, String> e : config.entrySet()) {
            x.append(variable(e.getKey(), e.getValue()));
        }
        for (Map.Entry<String, String> e : measures().entrySet()) {
            x.append(variable(e.getKey(), e.getValue()));
        }
        return x.append("</values>").toString();
    }

    public synchronized String waveformsXml(int n) {
        StringBuilder x = new StringBuilder("<waveforms>");
        x.append(variable("model", config.get("model"))).append(variable("softVersion", config.get("softVersion")));
        int length = SAMPLES_PER_CYCLE * CYCLES;
        String sampling = String.valueOf(Math.round(SAMPLES_PER_CYCLE * frequency));
        for (String kind : new String[] {"V", "I"}) {
            x.append("<variable>").append(el("id", "waveform_" + kind + n))
                    .append(el("value", waveform(n, kind.equals("V"))))
                    .append(el("sampling", sampling)).append(el("length", String.valueOf(length)))
                    .append("</variable>");
        }
        return x.append("</waveforms>").toString();
    }

    public synchronized String statusXml() {
        StringBuilder x = new StringBuilder("<response>");
        for (Map.Entry<String, String> e : harmonics().entrySet()) {
            x.append(el(e.getKey(), e.getValue()));
        }
        return x.append("</response>").toString();
    }
}
