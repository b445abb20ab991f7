package com.velvivia.senseye.utils;

import android.content.Context;

import com.rentavan.charts.Data;
import com.rentavan.charts.DataAdapter;
import com.rentavan.charts.DataPoint;
import com.rentavan.charts.Series;
import com.rentavan.charts.Tooltip;
import com.velvivia.senseye.R;
import com.velvivia.senseye.models.xml.common.DeviceSingleMeasure;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Data of the detail chart: the measures as one map per channel, and the values the chart holds at
 * a touched time, read back from its series.
 */
public class GraphUtils {

	private static final String[] CHANNELS = {DeviceSingleMeasure.CHANNEL1, DeviceSingleMeasure.CHANNEL2,
			DeviceSingleMeasure.CHANNEL3, DeviceSingleMeasure.CHANNEL4, DeviceSingleMeasure.CHANNEL5,
			DeviceSingleMeasure.CHANNEL6, DeviceSingleMeasure.CHANNEL7, DeviceSingleMeasure.CHANNEL8,
			DeviceSingleMeasure.CHANNELT};

	/**
	 * One map per channel key (CHANNEL1 to CHANNEL8, CHANNELT), from time to value in time order.
	 * A measure with no value for a channel adds nothing to that channel.
	 */
	public static Map<String, Map<Date, Double>> getDataFromMeasuresColumn(Context context,
			List<? extends DeviceSingleMeasure> measures) throws ParseException {
		SimpleDateFormat parser = new SimpleDateFormat(context.getString(R.string.date_parser_from_server), Locale.getDefault());
		Map<String, Map<Date, Double>> data = new LinkedHashMap<>();
		for (String channel : CHANNELS) {
			data.put(channel, new TreeMap<Date, Double>());
		}
		for (DeviceSingleMeasure measure : measures) {
			Date time = parser.parse(measure.getTime());
			for (String channel : CHANNELS) {
				String value = getChannel(measure, channel);
				if (value != null) {
					data.get(channel).put(time, Double.parseDouble(value));
				}
			}
		}
		return data;
	}

	/**
	 * The same keys, but each channel is split into runs of measures that have a value: a measure
	 * without one ends the run, so the chart shows a gap there. Run i of every channel is drawn as
	 * page i of the chart. A channel with no value at all has no run.
	 */
	public static Map<String, ArrayList<Map<Date, Double>>> getDataFromMeasures(Context context,
			List<? extends DeviceSingleMeasure> measures) throws ParseException {
		SimpleDateFormat parser = new SimpleDateFormat(context.getString(R.string.date_parser_from_server), Locale.getDefault());
		Map<String, ArrayList<Map<Date, Double>>> data = new LinkedHashMap<>();
		Map<String, Map<Date, Double>> runs = new LinkedHashMap<>();
		for (String channel : CHANNELS) {
			data.put(channel, new ArrayList<Map<Date, Double>>());
		}
		for (DeviceSingleMeasure measure : measures) {
			Date time = parser.parse(measure.getTime());
			for (String channel : CHANNELS) {
				String value = getChannel(measure, channel);
				if (value == null) {
					runs.remove(channel);
				} else {
					if (!runs.containsKey(channel)) {
						runs.put(channel, new TreeMap<Date, Double>());
						data.get(channel).add(runs.get(channel));
					}
					runs.get(channel).put(time, Double.parseDouble(value));
				}
			}
		}
		return data;
	}

	private static String getChannel(DeviceSingleMeasure measure, String channel) {
		switch (channel) {
			case DeviceSingleMeasure.CHANNEL1:
				return measure.getChannel_1();
			case DeviceSingleMeasure.CHANNEL2:
				return measure.getChannel_2();
			case DeviceSingleMeasure.CHANNEL3:
				return measure.getChannel_3();
			case DeviceSingleMeasure.CHANNEL4:
				return measure.getChannel_4();
			case DeviceSingleMeasure.CHANNEL5:
				return measure.getChannel_5();
			case DeviceSingleMeasure.CHANNEL6:
				return measure.getChannel_6();
			case DeviceSingleMeasure.CHANNEL7:
				return measure.getChannel_7();
			case DeviceSingleMeasure.CHANNEL8:
				return measure.getChannel_8();
			default:
				return measure.getChannel_t();
		}
	}

	/**
	 * Puts the tooltip at the top of the chart, whatever point it tracks, so it never covers the
	 * line under the touch; the crosshair line is drawn from below it.
	 */
	public static void changeTooltipYPosition(Tooltip tooltip, DataPoint<?, ?> point) {
		tooltip.setTranslationY(-tooltip.getTop());
	}

	public static List getPhase1DataPoints(List series, Date m) {
		return getPhaseDataPoints(series, m, "L1");
	}

	public static List getPhase2DataPoints(List series, Date m) {
		return getPhaseDataPoints(series, m, "L2");
	}

	public static List getPhase3DataPoints(List series, Date m) {
		return getPhaseDataPoints(series, m, "L3");
	}

	public static List getPhaseTotalDataPoints(List series, Date m) {
		return getPhaseDataPoints(series, m, "total");
	}

	/**
	 * The points of the first series with this title whose times span m, or null when none does.
	 * Only series the crosshair tracks count: the invisible series that spans the requested period
	 * is also titled "total", and it has the crosshair off.
	 */
	public static List getPhaseDataPoints(List series, Date m, String title) {
		for (Object item : series) {
			Series<?> serie = (Series<?>) item;
			DataAdapter<?, ?> adapter = serie.getDataAdapter();
			if (!title.equals(serie.getTitle()) || !serie.isCrosshairEnabled() || adapter == null) {
				continue;
			}
			Date first = null;
			Date last = null;
			List<Data<?, ?>> points = new ArrayList<>();
			for (Data<?, ?> point : adapter) {
				Date x = (Date) point.getX();
				first = (first == null || x.before(first)) ? x : first;
				last = (last == null || x.after(last)) ? x : last;
				points.add(point);
			}
			if (first != null && !m.before(first) && !m.after(last)) {
				return points;
			}
		}
		return null;
	}

	/** The position found last, which a channel without points leaves as it is. */
	private static int position;

	/**
	 * The number of points at or before m, so point (result - 1) is the last one at or before m.
	 * No points (a chosen channel the chart has no line for at m) give the position found before,
	 * since the caller reads every chosen channel at one position.
	 */
	public static int getXValueFromDate(List points, Date m) {
		if (points != null) {
			position = 0;
			for (Object point : points) {
				if (!((Date) ((Data<?, ?>) point).getX()).after(m)) {
					position++;
				}
			}
		}
		return position;
	}
}
