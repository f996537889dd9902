// Stand-in for the weather server's AQI rank and AQI detail calls.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Air quality calls of AqiSortActivity and AqiDetailActivity (MojiAsynClient.getAqiRank /
 * getAqiDetail), POST JSON to weather.weatherapp.example with params {cityId[, latitude,
 * longitude when cityId is -99]}. All values are those of the start of the current hour,
 * computed by {@link AirQuality} from {@link Observations#pollutantsAt}.
 */
final class AqiHandlers {

	/** cityId of "my location" (AqiDetailActivity). */
	private static final int LOCATION_CITY = -99;
	private static final String[] SOURCES = {
			"China National Environmental Monitoring Centre",
			"US EPA AirNow scale, from PM2.5 and PM10",
	};

	private AqiHandlers() {
	}

	/**
	 * /aqi/json/rank → {rc, result:[{aqi, province_name, city_name, city_id, is_currentCity,
	 * public_time}]}: the cities of the requested city's country from cleanest to dirtiest (the
	 * app ranks by array position). For -99 the country of the first city of the data file, with
	 * no city flagged current.
	 */
	static final class Rank extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			if (!StubHttp.requireMethod(exchange, "POST")) {
				return;
			}
			JSONObject params = StubHttp.readEnvelope(exchange).getJSONObject("params");
			if (!params.has("cityId")) {
				throw new StubHttp.BadRequest("cityId missing");
			}
			int cityId = params.optInt("cityId");
			List<Cities.City> cities = Cities.all();
			Cities.City current = Cities.byId(cityId);
			if (current == null && cityId != LOCATION_CITY) {
				StubHttp.sendJson(exchange, 200, StubHttp.rc(StubHttp.RC_UNKNOWN_CITY, "unknown city " + cityId));
				return;
			}
			String country = current != null ? current.country : cities.get(0).country;

			final long hour = Cities.City.hourStart(StubData.now());
			final List<Object[]> ranked = new ArrayList<Object[]>();
			for (Cities.City city : cities) {
				Observations obs = Observations.of(city);
				if (obs != null && city.country.equalsIgnoreCase(country)) {
					ranked.add(new Object[] {city, AirQuality.of(AirQuality.scaleOf(city), obs.pollutantsAt(hour))});
				}
			}
			Collections.sort(ranked, new Comparator<Object[]>() {
				@Override
				public int compare(Object[] a, Object[] b) {
					int byValue = ((AirQuality.Index) a[1]).value - ((AirQuality.Index) b[1]).value;
					return byValue != 0 ? byValue : ((Cities.City) a[0]).id - ((Cities.City) b[0]).id;
				}
			});
			JSONArray result = new JSONArray();
			for (Object[] entry : ranked) {
				Cities.City city = (Cities.City) entry[0];
				JSONObject item = new JSONObject();
				item.put("aqi", ((AirQuality.Index) entry[1]).value);
				item.put("province_name", city.province);
				item.put("city_name", city.name);
				item.put("city_id", city.id);
				item.put("is_currentCity", city.id == cityId ? 1 : 0);
				item.put("public_time", hour);
				result.put(item);
			}
			JSONObject reply = StubHttp.rc(StubHttp.RC_OK, "");
			reply.put("result", result);
			StubHttp.sendJson(exchange, 200, reply);
		}
	}

	/**
	 * /aqi/json/detail → {rc, show_index, result:[{index, source, point_aqi_list (index 0 only),
	 * trend_hour:[{value, public_time}] (last 24 hours), city_aqi:{value, level, colour_level,
	 * public_time, tips, desc, aqi:{unitsStr, pm25, pm10, no2, so2, o3, co}}}]} with one entry for
	 * each scale; index 0, the one the app shows, is on the city's own scale (as its weather's AQI),
	 * index 1 on the other; show_index is 0. For -99 the city nearest to latitude and longitude.
	 */
	static final class Detail extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			if (!StubHttp.requireMethod(exchange, "POST")) {
				return;
			}
			JSONObject params = StubHttp.readEnvelope(exchange).getJSONObject("params");
			if (!params.has("cityId")) {
				throw new StubHttp.BadRequest("cityId missing");
			}
			int cityId = params.optInt("cityId");
			Cities.City city;
			if (cityId == LOCATION_CITY) {
				if (!params.has("latitude") || !params.has("longitude")) {
					throw new StubHttp.BadRequest("latitude and longitude needed for cityId -99");
				}
				city = Cities.nearest(params.optDouble("latitude"), params.optDouble("longitude"));
			} else {
				city = Cities.byId(cityId);
			}
			Observations obs = city == null ? null : Observations.of(city);
			if (obs == null) {
				StubHttp.sendJson(exchange, 200, StubHttp.rc(StubHttp.RC_UNKNOWN_CITY, "unknown city " + cityId));
				return;
			}

			long hour = Cities.City.hourStart(StubData.now());
			double[] levels = obs.pollutantsAt(hour);
			JSONArray result = new JSONArray();
			for (int i = 0; i <= 1; i++) {
				int scale = i == 0 ? AirQuality.scaleOf(city) : 1 - AirQuality.scaleOf(city);
				JSONObject entry = new JSONObject();
				entry.put("index", i);
				entry.put("source", SOURCES[scale]);
				if (i == 0) {
					entry.put("point_aqi_list", stations(city, scale, levels));
				}
				JSONArray trend = new JSONArray();
				for (int h = 23; h >= 0; h--) {
					long time = hour - h * StubData.HOUR;
					JSONObject point = new JSONObject();
					point.put("value", AirQuality.of(scale, obs.pollutantsAt(time)).value);
					point.put("public_time", time);
					trend.put(point);
				}
				entry.put("trend_hour", trend);
				entry.put("city_aqi", cityAqi(AirQuality.of(scale, levels), levels, hour));
				result.put(entry);
			}
			JSONObject reply = StubHttp.rc(StubHttp.RC_OK, "");
			reply.put("show_index", 0);
			reply.put("result", result);
			StubHttp.sendJson(exchange, 200, reply);
		}

		private static JSONArray stations(Cities.City city, int scale, double[] levels) throws Exception {
			JSONArray list = new JSONArray();
			for (AirQuality.Station station : AirQuality.stations(city.id)) {
				AirQuality.Index index = AirQuality.of(scale, station.levels(levels));
				JSONObject item = new JSONObject();
				item.put("name", station.name);
				item.put("value", index.value);
				item.put("level", index.levelName);
				item.put("primary_pollutants", index.primary);
				item.put("colour_level", index.level);
				list.put(item);
			}
			return list;
		}

		private static JSONObject cityAqi(AirQuality.Index index, double[] levels, long time) throws JSONException {
			JSONObject aqi = new JSONObject();
			aqi.put("unitsStr", "μg/m³ (CO mg/m³)");
			aqi.put("pm25", Math.round(levels[0]));
			aqi.put("pm10", Math.round(levels[1]));
			aqi.put("no2", Math.round(levels[2]));
			aqi.put("so2", Math.round(levels[3]));
			aqi.put("o3", Math.round(levels[4]));
			aqi.put("co", Math.round(levels[5] * 10) / 10.0);
			JSONObject cityAqi = new JSONObject();
			cityAqi.put("value", index.value);
			cityAqi.put("level", index.levelName);
			cityAqi.put("colour_level", index.level);
			cityAqi.put("public_time", time);
			cityAqi.put("tips", index.tips);
			cityAqi.put("desc", index.primary.isEmpty() ? "" : "Primary pollutant: " + index.primary);
			cityAqi.put("aqi", aqi);
			return cityAqi;
		}
	}
}
