// Stand-in server: the air quality index of the stand-in weather and AQI replies (no real monitoring network).
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Air quality index from pollutant levels: the Chinese AQI (HJ 633-2012 breakpoints, the largest
 * sub-index of the six pollutants, whose pollutant is the primary one above 50) and the US EPA
 * AQI (from PM2.5 and PM10). Levels 1 to 6 are the bands of either scale.
 */
final class AirQuality {

	/** Pollutant names in the order of Observations.Day.pollutants. */
	static final String[] POLLUTANTS = {"PM2.5", "PM10", "NO2", "SO2", "O3", "CO"};

	static final int CHINA = 0;
	static final int US = 1;

	private static final double[] INDEX_STEPS = {0, 50, 100, 150, 200, 300, 400, 500};
	/** China breakpoints per pollutant, µg/m³ (CO mg/m³); O3 is the 1-hour scale. */
	private static final double[][] CHINA_STEPS = {
			{0, 35, 75, 115, 150, 250, 350, 500},
			{0, 50, 150, 250, 350, 420, 500, 600},
			{0, 40, 80, 180, 280, 565, 750, 940},
			{0, 50, 150, 475, 800, 1600, 2100, 2620},
			{0, 160, 200, 300, 400, 800, 1000, 1200},
			{0, 2, 4, 14, 24, 36, 48, 60},
	};
	/** US breakpoints of PM2.5 and PM10, µg/m³. */
	private static final double[][] US_STEPS = {
			{0, 12.0, 35.4, 55.4, 150.4, 250.4, 350.4, 500.4},
			{0, 54, 154, 254, 354, 424, 504, 604},
	};

	private static final String[][] LEVEL_NAMES = {
			{"Excellent", "Good", "Lightly polluted", "Moderately polluted", "Heavily polluted", "Severely polluted"},
			{"Good", "Moderate", "Unhealthy for sensitive groups", "Unhealthy", "Very unhealthy", "Hazardous"},
	};
	private static final String[] TIPS = {
			"Air quality is satisfactory; enjoy outdoor activities.",
			"Air quality is acceptable; unusually sensitive people should limit long outdoor exertion.",
			"Children, the elderly and people with heart or lung disease should reduce long outdoor exertion.",
			"Everyone should reduce outdoor exertion; sensitive groups should stay indoors.",
			"Avoid outdoor activities; keep windows closed and wear a mask outside.",
			"Stay indoors and keep activity low; everyone may feel health effects.",
	};

	/** One computed index. */
	static final class Index {
		final int value;
		/** 1 to 6 */
		final int level;
		final String levelName;
		/** Name of the pollutant with the largest sub-index, "" when the value is 50 or less. */
		final String primary;
		final String tips;

		Index(int scale, int value, String primary) {
			this.value = value;
			this.level = levelOf(value);
			this.levelName = LEVEL_NAMES[scale][level - 1];
			this.primary = value > 50 ? primary : "";
			this.tips = TIPS[level - 1];
		}
	}

	private AirQuality() {
	}

	static Index china(double[] levels) {
		int best = 0;
		String primary = "";
		for (int i = 0; i < CHINA_STEPS.length; i++) {
			int sub = subIndex(CHINA_STEPS[i], levels[i]);
			if (sub > best) {
				best = sub;
				primary = POLLUTANTS[i];
			}
		}
		return new Index(CHINA, best, primary);
	}

	/**
	 * The EPA scale also counts O3, NO2, SO2 and CO, but this value ignores them, so only
	 * particles set the US index and its primary pollutant.
	 */
	static Index us(double[] levels) {
		int pm25 = subIndex(US_STEPS[0], levels[0]);
		int pm10 = subIndex(US_STEPS[1], levels[1]);
		return pm25 >= pm10 ? new Index(US, pm25, POLLUTANTS[0]) : new Index(US, pm10, POLLUTANTS[1]);
	}

	/** Cities of China use the Chinese scale, the others the US one. */
	static int scaleOf(Cities.City city) {
		return "China".equalsIgnoreCase(city.country) ? CHINA : US;
	}

	static Index of(int scale, double[] levels) {
		return scale == CHINA ? china(levels) : us(levels);
	}

	/** Linear interpolation inside the breakpoint band of a level; 500 above the last one. */
	private static int subIndex(double[] steps, double level) {
		if (level <= 0) {
			return 0;
		}
		for (int i = 1; i < steps.length; i++) {
			if (level <= steps[i]) {
				double fraction = (level - steps[i - 1]) / (steps[i] - steps[i - 1]);
				return (int) Math.ceil(INDEX_STEPS[i - 1] + fraction * (INDEX_STEPS[i] - INDEX_STEPS[i - 1]));
			}
		}
		return 500;
	}

	private static int levelOf(int value) {
		if (value <= 50) {
			return 1;
		} else if (value <= 100) {
			return 2;
		} else if (value <= 150) {
			return 3;
		} else if (value <= 200) {
			return 4;
		} else if (value <= 300) {
			return 5;
		}
		return 6;
	}

	/** A monitoring station of stubs/data/stations: city|station|factor. */
	static final class Station {
		final String name;
		final double factor;

		Station(String[] f) {
			name = f[1];
			factor = Double.parseDouble(f[2]);
		}

		double[] levels(double[] cityLevels) {
			double[] result = new double[cityLevels.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = cityLevels[i] * factor;
			}
			return result;
		}
	}

	static List<Station> stations(int cityId) throws IOException {
		List<Station> result = new ArrayList<Station>();
		for (String[] f : StubData.rows("stations", 3)) {
			if (Integer.parseInt(f[0]) == cityId) {
				result.add(new Station(f));
			}
		}
		return result;
	}
}
