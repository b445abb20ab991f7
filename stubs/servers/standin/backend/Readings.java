/*
 * Stand-in for the app's backend (the /WSWibeee REST service): the meter readings it would hold.
 * Readings are not stored; they come from a simple deterministic model of each device, so every
 * run of the stand-in sees the same history for the same instant.
 */
package standin.backend;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * One device's readings: per phase, a daily load curve with weekly and seasonal factors and a
 * repeatable noise, from which voltage, current, powers, frequency and harmonics follow.
 */
final class Readings {

	static final ZoneId ZONE = ZoneId.systemDefault();

	/** Phase shares of a three-phase load. */
	private static final double[] SHARE3 = {0.40, 0.33, 0.27};

	private Readings() {
	}

	/** One reading of one phase at one instant. */
	static final class Sample {
		double v, i, p, s, qInd, qCap, pf, f, thdA, thdV, fundA, h3A, h5A, h7A, h9A, fundV, h3V, h5V, h7V, h9V;
		double temperature, humidity, co2, signal, ground;
	}

	/** Deterministic value in [-1, 1] for the key. */
	static double noise(long seed, long a, long b) {
		long x = seed * 0x9E3779B97F4A7C15L + a * 0xC2B2AE3D27D4EB4FL + b * 0x165667B19E3779F9L;
		x ^= (x >>> 33);
		x *= 0xFF51AFD7ED558CCDL;
		x ^= (x >>> 33);
		x *= 0xC4CEB9FE1A85EC53L;
		x ^= (x >>> 33);
		return ((x >>> 11) * 0x1.0p-53) * 2.0 - 1.0;
	}

	/** Active power of the whole device (W) at an instant, before phase split. */
	static double totalPower(Store.Device d, long epochSec) {
		if (epochSec < d.installedAt || d.isOff(epochSec)) {
			return 0.0;
		}
		LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochSecond(epochSec), ZONE);
		double h = t.getHour() + t.getMinute() / 60.0 + t.getSecond() / 3600.0;
		double shape = 0.6 * Math.exp(-Math.pow(h - 8.0, 2) / 2.0)
				+ 1.0 * Math.exp(-Math.pow(h - 20.5, 2) / 4.0)
				+ 0.3 * Math.exp(-Math.pow(h - 13.5, 2) / 3.0);
		double week = t.getDayOfWeek().getValue() >= 6 ? 1.15 : 1.0;
		double season = 1.0 + 0.25 * Math.cos(2 * Math.PI * (t.getDayOfYear() - 15) / 365.0);
		double n = noise(d.seed, 1, epochSec / 60) * 0.08 + noise(d.seed, 2, epochSec) * 0.01;
		double p = (d.baseWatts + (d.peakWatts - d.baseWatts) * shape) * week * season * (1.0 + n);
		return Math.max(0.0, p);
	}

	/** The reading of phase (0-based) at an instant; phases is 1 or 3. */
	static Sample sample(Store.Device d, int phase, long epochSec) {
		Sample r = new Sample();
		int phases = d.phases();
		double share = phases == 1 ? 1.0 : SHARE3[phase];
		long minute = epochSec / 60;
		LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochSecond(epochSec), ZONE);
		double h = t.getHour() + t.getMinute() / 60.0;
		r.p = totalPower(d, epochSec) * share;
		r.v = 230.0 + 3.0 * Math.sin(2 * Math.PI * h / 24.0 + phase) + 1.5 * noise(d.seed, 10 + phase, minute);
		r.pf = Math.min(0.99, 0.93 + 0.04 * Math.sin(2 * Math.PI * h / 24.0) + 0.01 * noise(d.seed, 20 + phase, minute));
		r.s = r.p / r.pf;
		r.qInd = Math.sqrt(Math.max(0.0, r.s * r.s - r.p * r.p));
		r.qCap = 0.0;
		r.i = r.s / r.v;
		r.f = 50.0 + 0.03 * noise(d.seed, 30, minute);
		r.fundA = r.i * 0.99;
		r.h3A = 8.0 + 2.0 * noise(d.seed, 40 + phase, minute);
		r.h5A = 5.0 + 1.5 * noise(d.seed, 50 + phase, minute);
		r.h7A = 3.0 + 1.0 * noise(d.seed, 60 + phase, minute);
		r.h9A = 1.5 + 0.5 * noise(d.seed, 70 + phase, minute);
		r.thdA = Math.sqrt(r.h3A * r.h3A + r.h5A * r.h5A + r.h7A * r.h7A + r.h9A * r.h9A);
		r.fundV = r.v * 0.999;
		r.h3V = 1.5 + 0.3 * noise(d.seed, 80 + phase, minute);
		r.h5V = 1.2 + 0.3 * noise(d.seed, 90 + phase, minute);
		r.h7V = 0.6 + 0.2 * noise(d.seed, 100 + phase, minute);
		r.h9V = 0.3 + 0.1 * noise(d.seed, 110 + phase, minute);
		r.thdV = Math.sqrt(r.h3V * r.h3V + r.h5V * r.h5V + r.h7V * r.h7V + r.h9V * r.h9V);
		r.temperature = 21.0 + 2.5 * Math.sin(2 * Math.PI * (h - 9) / 24.0) + 0.3 * noise(d.seed, 120, minute);
		r.humidity = 45.0 + 8.0 * Math.cos(2 * Math.PI * h / 24.0) + noise(d.seed, 130, minute);
		r.co2 = 420.0 + 350.0 * Math.exp(-Math.pow(h - 19.0, 2) / 8.0) + 15.0 * noise(d.seed, 160, minute);
		r.signal = 70.0 + 5.0 * noise(d.seed, 140, minute);
		r.ground = 20.0 + 1.0 * noise(d.seed, 150, minute);
		return r;
	}

	/** Value of a measure type (MeasureTypeId codes) in one sample. */
	static double measure(Sample r, int type) {
		switch (type) {
			case 1: return r.v;
			case 2: return r.i;
			case 3: return r.s;
			case 4: return r.p;
			case 5: return r.qInd;
			case 6: return r.f;
			case 7: return r.pf;
			case 11: return r.temperature;
			case 12: return r.humidity;
			case 13: return r.co2;
			case 16: return r.qCap;
			case 17: return r.signal;
			case 18: return r.ground;
			case 30: return r.fundA;
			case 31: return r.h3A;
			case 32: return r.h5A;
			case 33: return r.h7A;
			case 34: return r.h9A;
			case 36: return r.thdA;
			case 37: return r.fundV;
			case 38: return r.h3V;
			case 39: return r.h5V;
			case 40: return r.h7V;
			case 41: return r.h9V;
			case 43: return r.thdV;
			default: return r.p;
		}
	}

	/** Types summed over time: cost 10, energy 14 (kWh), reactive energy 15 (kvarh). */
	static boolean isEnergy(int type) {
		return type == 10 || type == 14 || type == 15;
	}

	/** Types whose device total is the sum of the phases (the others are averaged). */
	static boolean isAdditive(int type) {
		return isEnergy(type) || type == 2 || type == 3 || type == 4 || type == 5 || type == 16;
	}

	/** Sampling step (s) used to integrate or average over an interval of the given length. */
	static long step(long seconds) {
		if (seconds <= 3600) {
			return 60;
		}
		if (seconds <= 7L * 86400) {
			return 900;
		}
		return 3600;
	}

	/**
	 * Aggregate of phase (0-based) over [from, to): energy in kWh (kvarh for 15, cost in the
	 * price's currency), other types averaged. Null when the device has no readings there.
	 */
	static Double aggregate(Store.Device d, int phase, int type, long from, long to, double pricePerKwh) {
		long start = Math.max(from, d.installedAt);
		long end = Math.min(to, Store.now());
		if (end <= start) {
			return null;
		}
		long step = step(end - start);
		double sum = 0.0;
		int count = 0;
		for (long t = start; t < end; t += step) {
			long dt = Math.min(step, end - t);
			Sample r = sample(d, phase, t);
			if (isEnergy(type)) {
				double kwh = (type == 15 ? r.qInd : r.p) * dt / 3600000.0;
				sum += type == 10 ? kwh * pricePerKwh : kwh;
			} else {
				sum += measure(r, type);
				count++;
			}
		}
		return isEnergy(type) ? sum : sum / Math.max(1, count);
	}
}
