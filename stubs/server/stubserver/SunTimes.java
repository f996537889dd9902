// Stand-in server: sunrise and sunset of the stand-in weather replies, in place of the weather server's almanac.
package stubserver;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sunrise and sunset of a city's local day by the almanac method (zenith 90°50'), accurate to a
 * minute or two and given to the minute. 0 stands for none (polar day or night); the app then
 * falls back to 08:00/18:00.
 */
final class SunTimes {

	private static final double ZENITH = 90.833;

	private SunTimes() {
	}

	static long sunrise(Cities.City city, long epochDay) {
		return event(city, epochDay, true);
	}

	static long sunset(Cities.City city, long epochDay) {
		return event(city, epochDay, false);
	}

	private static long event(Cities.City city, long epochDay, boolean rising) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.setTimeInMillis(epochDay * StubData.DAY);
		int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

		double lngHour = city.lon / 15;
		double t = dayOfYear + ((rising ? 6 : 18) - lngHour) / 24;
		double meanAnomaly = 0.9856 * t - 3.289;
		double trueLongitude = normalize(meanAnomaly + 1.916 * sin(meanAnomaly)
				+ 0.020 * sin(2 * meanAnomaly) + 282.634, 360);
		double rightAscension = normalize(Math.toDegrees(Math.atan(0.91764 * Math.tan(Math.toRadians(trueLongitude)))), 360);
		rightAscension += Math.floor(trueLongitude / 90) * 90 - Math.floor(rightAscension / 90) * 90;
		rightAscension /= 15;

		double sinDec = 0.39782 * sin(trueLongitude);
		double cosDec = Math.cos(Math.asin(sinDec));
		double cosH = (cos(ZENITH) - sinDec * sin(city.lat)) / (cosDec * cos(city.lat));
		if (cosH > 1 || cosH < -1) {
			return 0;
		}
		double hourAngle = Math.toDegrees(Math.acos(cosH));
		if (rising) {
			hourAngle = 360 - hourAngle;
		}
		double localMean = hourAngle / 15 + rightAscension - 0.06571 * t - 6.622;
		double universal = normalize(localMean - lngHour, 24);
		double localHour = normalize(universal + city.timezone, 24);
		return city.midnight(epochDay) + Math.round(localHour * 60) * 60000L;
	}

	private static double normalize(double value, double range) {
		double r = value % range;
		return r < 0 ? r + range : r;
	}

	private static double sin(double degrees) {
		return Math.sin(Math.toRadians(degrees));
	}

	private static double cos(double degrees) {
		return Math.cos(Math.toRadians(degrees));
	}
}
