// Stand-in server: the observations behind the stand-in weather replies, in place of real weather data.
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * stubs/data/observations (one row per city and day of its cycle) and stubs/data/alerts. The row
 * of a local day is row[(days since 1970-01-01) mod (rows of the city)], so every calendar day
 * has data and neighbouring days differ.
 */
final class Observations {

	/** Icons of rain and snow (the car-wash index and the tips look at them). */
	private static final int[] WET_ICONS = {3, 4, 7, 8, 14};

	static final class Day {
		final int cycleIndex;
		final String conditionDay;
		final int iconDay;
		final String conditionNight;
		final int iconNight;
		final int high;
		final int low;
		final int humidity;
		final int pressure;
		final String windDir;
		final double windDay;
		final double windNight;
		final String uvi;
		/** PM2.5, PM10, NO2, SO2, O3 in µg/m³ and CO in mg/m³ (the order of AirQuality.POLLUTANTS). */
		final double[] pollutants = new double[6];

		Day(String[] f) {
			cycleIndex = Integer.parseInt(f[1]);
			conditionDay = f[2];
			iconDay = Integer.parseInt(f[3]);
			conditionNight = f[4];
			iconNight = Integer.parseInt(f[5]);
			high = Integer.parseInt(f[6]);
			low = Integer.parseInt(f[7]);
			humidity = Integer.parseInt(f[8]);
			pressure = Integer.parseInt(f[9]);
			windDir = f[10];
			windDay = Double.parseDouble(f[11]);
			windNight = Double.parseDouble(f[12]);
			uvi = f[13];
			for (int i = 0; i < pollutants.length; i++) {
				pollutants[i] = Double.parseDouble(f[14 + i]);
			}
		}

		boolean isWet() {
			for (int icon : WET_ICONS) {
				if (icon == iconDay || icon == iconNight) {
					return true;
				}
			}
			return false;
		}
	}

	static final class Alert {
		final long id;
		/** type followed by the level in two digits */
		final String icon;
		final int level;
		final String name;
		final String sector;
		final String content;
		final long publishTime;
		final long reliveTime;

		Alert(String[] f, long publishTime) {
			id = Long.parseLong(f[2]);
			level = Integer.parseInt(f[4]);
			icon = f[3] + String.format(Locale.ROOT, "%02d", level);
			name = f[5];
			sector = f[6];
			content = f[7];
			this.publishTime = publishTime;
			reliveTime = publishTime + Integer.parseInt(f[9]) * StubData.HOUR;
		}
	}

	/** The days of one city's cycle, in order. */
	private final List<Day> cycle;
	private final Cities.City city;

	private Observations(Cities.City city, List<Day> cycle) {
		this.city = city;
		this.cycle = cycle;
	}

	/** The observations of a city, or null when the file has none for it. */
	static Observations of(Cities.City city) throws IOException {
		List<Day> cycle = new ArrayList<Day>();
		for (String[] f : StubData.rows("observations", 20)) {
			if (Integer.parseInt(f[0]) == city.id) {
				cycle.add(new Day(f));
			}
		}
		if (cycle.isEmpty()) {
			return null;
		}
		Collections.sort(cycle, new Comparator<Day>() {
			@Override
			public int compare(Day a, Day b) {
				return a.cycleIndex - b.cycleIndex;
			}
		});
		return new Observations(city, cycle);
	}

	/** The row of a local day. */
	Day day(long epochDay) {
		return cycle.get((int) Math.floorMod(epochDay, (long) cycle.size()));
	}

	/**
	 * Pollutant levels at an instant: each day's row holds its noon level, and the hours between
	 * two noons go linearly from one to the next.
	 */
	double[] pollutantsAt(long time) {
		double hours = city.localHour(time);
		long day = city.epochDay(time);
		long fromDay = hours >= 12 ? day : day - 1;
		double fraction = (hours >= 12 ? hours - 12 : hours + 12) / 24.0;
		double[] from = day(fromDay).pollutants;
		double[] to = day(fromDay + 1).pollutants;
		double[] result = new double[from.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = from[i] + (to[i] - from[i]) * fraction;
		}
		return result;
	}

	/**
	 * Temperature at an instant: the day's low at 05:00 and high at 14:00, joined by half cosine
	 * waves (after 14:00 towards the next day's low, before 05:00 from the previous day's high).
	 */
	double temperatureAt(long time) {
		double h = city.localHour(time);
		long d = city.epochDay(time);
		Day today = day(d);
		if (h >= 5 && h <= 14) {
			return wave(today.low, today.high, (h - 5) / 9);
		} else if (h > 14) {
			return wave(today.high, day(d + 1).low, (h - 14) / 15);
		}
		return wave(day(d - 1).high, today.low, (h + 10) / 15);
	}

	private static double wave(double from, double to, double fraction) {
		return from + (to - from) * (1 - Math.cos(Math.PI * fraction)) / 2;
	}

	/** Alerts running at an instant (published on this or the previous local day). */
	List<Alert> alertsAt(long time) throws IOException {
		List<Alert> result = new ArrayList<Alert>();
		long today = city.epochDay(time);
		for (String[] f : StubData.rows("alerts", 10)) {
			if (Integer.parseInt(f[0]) != city.id) {
				continue;
			}
			int cycleIndex = Integer.parseInt(f[1]);
			for (long d = today - 1; d <= today; d++) {
				if (day(d).cycleIndex == cycleIndex) {
					Alert alert = new Alert(f, city.midnight(d) + Integer.parseInt(f[8]) * StubData.HOUR);
					if (alert.publishTime <= time && time < alert.reliveTime) {
						result.add(alert);
					}
				}
			}
		}
		return result;
	}
}
