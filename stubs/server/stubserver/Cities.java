// Stand-in server: the cities the stand-in weather server knows (stubs/data/cities), in place of the real city database.
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * stubs/data/cities: id|name|province|country|latitude|longitude|time zone (whole hours).
 */
final class Cities {

	static final class City {
		final int id;
		final String name;
		final String province;
		final String country;
		final double lat;
		final double lon;
		final int timezone;

		City(String[] f) {
			id = Integer.parseInt(f[0]);
			name = f[1];
			province = f[2];
			country = f[3];
			lat = Double.parseDouble(f[4]);
			lon = Double.parseDouble(f[5]);
			timezone = Integer.parseInt(f[6]);
		}

		/** The city's local calendar day of an instant, counted from 1970-01-01. */
		long epochDay(long time) {
			return Math.floorDiv(time + timezone * StubData.HOUR, StubData.DAY);
		}

		/** The instant of local midnight starting a local day. */
		long midnight(long epochDay) {
			return epochDay * StubData.DAY - timezone * StubData.HOUR;
		}

		/** Local hours since the midnight of the local day of the instant, 0 to under 24. */
		double localHour(long time) {
			return (time - midnight(epochDay(time))) / (double) StubData.HOUR;
		}

		/** Start of the hour (local and GMT hours coincide, the zones being whole hours). */
		static long hourStart(long time) {
			return Math.floorDiv(time, StubData.HOUR) * StubData.HOUR;
		}
	}

	private Cities() {
	}

	static List<City> all() throws IOException {
		List<City> cities = new ArrayList<City>();
		for (String[] f : StubData.rows("cities", 7)) {
			cities.add(new City(f));
		}
		return cities;
	}

	/** The city with this id, or null. */
	static City byId(long id) throws IOException {
		for (City c : all()) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	/** The city nearest to a point (great-circle distance). */
	static City nearest(double lat, double lon) throws IOException {
		City best = null;
		double bestDistance = Double.MAX_VALUE;
		for (City c : all()) {
			double d = distance(lat, lon, c.lat, c.lon);
			if (d < bestDistance) {
				best = c;
				bestDistance = d;
			}
		}
		return best;
	}

	/** Central angle between two points, in radians. */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = p2 - p1;
		double dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
