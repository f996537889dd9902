// Stand-in for the weather server's weather detail call (protobuf).
package stubserver;

import com.dradenix.weather.bean.protobuf.MojiWeather.Weather;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * POST weather.weatherapp.example/weather/pb/detail (and api.weatherapi.example, the fallback) of
 * MojiAsynClient.fetchWeatherDetail: {common:{app_version, language, ...}, params:{city:[{id, ts,
 * avatarId, cr}], fst, sst, tu, wu, lang}} → the bytes of a {@link Weather} message (plain
 * writeTo, no length prefix, no gzip: HttpUtil.postJson hands the raw body to the parser) with one
 * Detail per requested city, as util/weather/WeatherDataParser reads it. An unknown city id or a
 * city without observations answers 404, a request without cities 400 (any non-200 fails the
 * update).
 *
 * <p>The weather is issued hourly: a Detail describes the start of the current hour, and its
 * timestamp is that instant. The client sends it back as "ts" (WeatherUpdater; 0 forces), so
 * when every requested city's ts has reached the current hour the answer is 304 Not Modified.
 *
 * <p>Temperatures are °C and speeds m/s whatever tu/wu say, because the app converts them itself
 * (ResProvider.formatUnitValue); tu/wu only shape the tips text. The reply also carries the splash
 * and festival lists when newer than the client's sst/fst, and the version record when newer than
 * its app_version. In English a Detail carries the spoken weather (Voice, see
 * {@link VoiceFileHandler#voice}), whose files come from domain[1].
 */
final class WeatherDetailHandler extends StubHandler {

	/** domain[0]; index icons are "$0/..." relative to it. domain[1] is the voice files'. */
	private static final String DOMAIN = "http://cdn.weatherapp.example";
	/** Days before today in the forecast (the parser takes today from index 1) and days in all. */
	private static final int DAYS_BEFORE = 1;
	private static final int FORECAST_DAYS = 7;
	private static final int FORECAST_HOURS = 24;
	/** Upper limits (m/s) of Beaufort forces 0 to 11; above is 12. */
	private static final double[] BEAUFORT = {0.3, 1.6, 3.4, 5.5, 8.0, 10.8, 13.9, 17.2, 20.8, 24.5, 28.5, 32.7};

	@Override
	void serve(HttpExchange exchange) throws Exception {
		if (!StubHttp.requireMethod(exchange, "POST")) {
			return;
		}
		JSONObject envelope = StubHttp.readEnvelope(exchange);
		JSONObject common = envelope.getJSONObject("common");
		JSONObject params = envelope.getJSONObject("params");
		JSONArray requested = params.optJSONArray("city");
		if (requested == null || requested.length() == 0) {
			throw new StubHttp.BadRequest("no city requested");
		}
		long hour = Cities.City.hourStart(StubData.now());
		String tu = params.optString("tu", "c");
		String wu = params.optString("wu", "ms");
		String lang = params.optString("lang", "en");

		Weather.Builder weather = Weather.newBuilder().addDomain(DOMAIN).addDomain(VoiceFileHandler.DOMAIN);
		boolean modified = false;
		for (int i = 0; i < requested.length(); i++) {
			JSONObject item = requested.optJSONObject(i);
			long id = item == null ? 0 : item.optLong("id");
			Cities.City city = Cities.byId(id);
			Observations obs = city == null ? null : Observations.of(city);
			if (obs == null) {
				StubHttp.sendText(exchange, 404, "unknown city " + (item == null ? "?" : item.opt("id")));
				return;
			}
			long ts = item.optLong("ts");
			modified |= ts < hour;
			weather.addDetail(detail(city, obs, item.optInt("avatarId"), hour, tu, wu, lang));
		}
		if (!modified) {
			StubHttp.send(exchange, 304, "application/x-protobuf", new byte[0]);
			return;
		}
		addSplashes(weather, params.optLong("sst"));
		addFestivals(weather, params.optLong("fst"));
		addVersion(weather, common);
		StubHttp.send(exchange, 200, "application/x-protobuf", weather.build().toByteArray());
	}

	/** The weather of a city issued at hour (the start of an hour). */
	private static Weather.Detail detail(Cities.City city, Observations obs, int avatarId, long hour,
			String tu, String wu, String lang) throws IOException {
		long today = city.epochDay(hour);
		Observations.Day day = obs.day(today);
		List<Observations.Alert> alerts = obs.alertsAt(hour);

		Weather.Detail.Builder detail = Weather.Detail.newBuilder()
				.setCityId(city.id)
				.setCityName(city.name)
				.setTimestamp(hour)
				.setTimezone(city.timezone);
		if (avatarId > 0) {
			detail.setAvatar(avatarId);
		}

		// Condition at the hour
		boolean daytime = isDaytime(city, hour);
		double wind = daytime ? day.windDay : day.windNight;
		int temperature = (int) Math.round(obs.temperatureAt(hour));
		detail.setCondition(Weather.Detail.Condition.newBuilder()
				.setTips(tips(day, alerts, tu, wu))
				.setSpecialWeather(alerts.isEmpty() ? 0 : 1)
				.setUpdatetime(hour)
				.setTemperature(temperature)
				.setCondition(daytime ? day.conditionDay : day.conditionNight)
				.setIcon(daytime ? day.iconDay : day.iconNight)
				.setWindLevel(beaufort(wind))
				.setWindSpeeds(wind)
				.setWindDir(day.windDir)
				.setUvi(daytime ? day.uvi : "0")
				.setPressure(day.pressure)
				.setHumidity(day.humidity)
				.setRealFeel((int) Math.round(apparentTemperature(temperature, day.humidity, wind)))
				.setSunRise(SunTimes.sunrise(city, today))
				.setSunSet(SunTimes.sunset(city, today)));
		Weather.Detail.Voice voice = VoiceFileHandler.voice(lang, city.id,
				daytime ? day.conditionDay : day.conditionNight, temperature, day.windDir, beaufort(wind));
		if (voice != null) {
			detail.setVoice(voice);
		}

		// Days: yesterday, today and the next ones
		Weather.Detail.ForecastDayList.Builder days = Weather.Detail.ForecastDayList.newBuilder();
		for (long d = today - DAYS_BEFORE; d < today - DAYS_BEFORE + FORECAST_DAYS; d++) {
			Observations.Day row = obs.day(d);
			String[] dress = dressing(row);
			long dayOfWeek = Math.floorMod(d + 3, 7L); // 1970-01-01 was a Thursday; 0 = Monday
			days.addForecastDay(Weather.Detail.ForecastDayList.ForecastDay.newBuilder()
					.setPredictDate(city.midnight(d))
					.setIconDay(row.iconDay)
					.setIconNight(row.iconNight)
					.setTemperatureHigh(row.high)
					.setTemperatureLow(row.low)
					.setWindLevelDay(String.valueOf(beaufort(row.windDay)))
					.setWindDirDay(row.windDir)
					.setWindLevelNight(String.valueOf(beaufort(row.windNight)))
					.setWindDirNight(row.windDir)
					.setWindSpeedDays(row.windDay)
					.setWindSpeedNights(row.windNight)
					.setLimitType(dayOfWeek >= 5 ? 1 : 0)
					.setConditionDay(row.conditionDay)
					.setConditionNight(row.conditionNight)
					.setSunRise(SunTimes.sunrise(city, d))
					.setSunSet(SunTimes.sunset(city, d))
					.setDressing(Weather.Detail.ForecastDayList.ForecastDay.Dressing.newBuilder()
							.setDescription(dress[0] + ": " + dress[1])));
		}
		detail.setForecastDayList(days);

		// Alerts running at the hour
		Weather.Detail.AlertList.Builder alertList = Weather.Detail.AlertList.newBuilder().setForceUpdate(0);
		for (Observations.Alert alert : alerts) {
			alertList.addAlert(Weather.Detail.AlertList.Alert.newBuilder()
					.setId(alert.id)
					.setIcon(alert.icon)
					.setIconDesc(alert.name)
					.setLevel(alert.level)
					.setName(alert.name)
					.setPublishSector(alert.sector)
					.setContent(alert.content)
					.setPublishTime(alert.publishTime)
					.setReliveTime(alert.reliveTime));
		}
		detail.setAlertList(alertList);

		// Air quality of this hour, on the city's scale
		AirQuality.Index aqi = AirQuality.of(AirQuality.scaleOf(city), obs.pollutantsAt(hour));
		detail.setAqi(Weather.Detail.AQI.newBuilder()
				.setForceUpdate(0)
				.setValue(aqi.value)
				.setLevel(aqi.level)
				.setDescription(aqi.levelName)
				.setUpdatetime(hour));

		// Next hours, starting with the current one
		Weather.Detail.ForecastHourList.Builder hours = Weather.Detail.ForecastHourList.newBuilder();
		for (int h = 0; h < FORECAST_HOURS; h++) {
			long time = hour + h * StubData.HOUR;
			Observations.Day row = obs.day(city.epochDay(time));
			boolean light = isDaytime(city, time);
			hours.addForecastHour(Weather.Detail.ForecastHourList.ForecastHour.newBuilder()
					.setPredictTime(time)
					.setCondition(light ? row.conditionDay : row.conditionNight)
					.setIcon(light ? row.iconDay : row.iconNight)
					.setTemperature((int) Math.round(obs.temperatureAt(time))));
		}
		detail.setForecastHourList(hours);

		detail.setIndexList(indexes(city, obs, today));
		return detail.build();
	}

	/** Between today's sunrise and sunset; 06:00 to 18:00 where the sun does not rise or set. */
	private static boolean isDaytime(Cities.City city, long time) {
		long d = city.epochDay(time);
		long rise = SunTimes.sunrise(city, d);
		long set = SunTimes.sunset(city, d);
		if (rise == 0 || set == 0) {
			double h = city.localHour(time);
			return h >= 6 && h < 18;
		}
		return time >= rise && time < set;
	}

	private static int beaufort(double speed) {
		for (int force = 0; force < BEAUFORT.length; force++) {
			if (speed < BEAUFORT[force]) {
				return force;
			}
		}
		return BEAUFORT.length;
	}

	/** Steadman's apparent temperature (°C) from air temperature, humidity (%) and wind (m/s). */
	private static double apparentTemperature(double t, int humidity, double wind) {
		double vapour = humidity / 100.0 * 6.105 * Math.exp(17.27 * t / (237.7 + t));
		return t + 0.33 * vapour - 0.70 * wind - 4.00;
	}

	/** e.g. "Haze today, -4 to 4°C, S wind 1.8 m/s. In force: Haze Yellow Alert." */
	private static String tips(Observations.Day day, List<Observations.Alert> alerts,
			String tu, String wu) {
		StringBuilder text = new StringBuilder();
		text.append(day.conditionDay).append(" today, ")
				.append(temperature(day.low, tu)).append(" to ").append(temperature(day.high, tu))
				.append(", ").append(day.windDir).append(" wind ").append(speed(day.windDay, wu)).append('.');
		if (day.isWet()) {
			text.append(" Take an umbrella.");
		}
		if (!alerts.isEmpty()) {
			text.append(" In force:");
			for (int i = 0; i < alerts.size(); i++) {
				text.append(i == 0 ? " " : ", ").append(alerts.get(i).name);
			}
			text.append('.');
		}
		return text.toString();
	}

	private static String temperature(int celsius, String unit) {
		if ("f".equalsIgnoreCase(unit)) {
			return Math.round(32 + celsius * 1.8) + "°F";
		}
		return celsius + "°C";
	}

	private static String speed(double ms, String unit) {
		String u = unit.toLowerCase(Locale.ROOT);
		if ("kmh".equals(u)) {
			return Math.round(ms * 3.6) + " km/h";
		} else if ("mph".equals(u)) {
			return Math.round(ms * 2.23694) + " mph";
		} else if ("knot".equals(u)) {
			return Math.round(ms * 1.94384) + " kn";
		} else if ("beau".equals(u) || "hk".equals(u)) {
			return "force " + beaufort(ms);
		}
		return String.format(Locale.ROOT, "%.1f m/s", ms);
	}

	/** {title, advice} of the dressing index for a day's mean temperature. */
	private static String[] dressing(Observations.Day day) {
		double mean = (day.high + day.low) / 2.0;
		if (mean >= 28) {
			return new String[] {"Very hot", "short sleeves and shorts"};
		} else if (mean >= 24) {
			return new String[] {"Hot", "T-shirt and light trousers"};
		} else if (mean >= 18) {
			return new String[] {"Warm", "long sleeves or a light jacket"};
		} else if (mean >= 10) {
			return new String[] {"Cool", "jacket or sweater"};
		} else if (mean >= 0) {
			return new String[] {"Cold", "coat over a sweater"};
		} else if (mean >= -10) {
			return new String[] {"Very cold", "down jacket, hat and gloves"};
		}
		return new String[] {"Freezing", "heavy down coat, hat, scarf and gloves"};
	}

	/**
	 * Dressing, UV and car-wash indexes of today, each with the address of its page ({@link IndexPage}).
	 * The code is the kind of index, as WeatherFragment takes it: 1 would be the traffic-limit tile
	 * and 2, 3 are hidden, so these kinds are 4, 5 and 6.
	 */
	private static Weather.Detail.IndexList indexes(Cities.City city, Observations obs, long today) {
		Observations.Day day = obs.day(today);
		Weather.Detail.IndexList.Builder list = Weather.Detail.IndexList.newBuilder();

		String[] dress = dressing(day);
		list.addIndex(index(city, "Dressing", "dressing", 4, dress[0], "Wear a " + dress[1] + "."));

		int uv = Integer.parseInt(day.uvi);
		String[][] uvBands = {
				{"Low", "No protection needed."},
				{"Moderate", "Wear sunglasses and use sunscreen at midday."},
				{"High", "Cover up, wear a hat and use SPF 30+ sunscreen."},
				{"Very high", "Avoid the sun from 11:00 to 15:00 and use SPF 50 sunscreen."},
				{"Extreme", "Stay out of the midday sun; skin burns within minutes."},
		};
		int uvCode = uv <= 2 ? 1 : uv <= 5 ? 2 : uv <= 7 ? 3 : uv <= 10 ? 4 : 5;
		list.addIndex(index(city, "UV", "uv", 5, uvBands[uvCode - 1][0], uvBands[uvCode - 1][1]));

		boolean wet = false;
		for (long d = today; d <= today + 2; d++) {
			wet |= obs.day(d).isWet();
		}
		list.addIndex(wet
				? index(city, "Car wash", "carwash", 6, "Not suitable", "Rain or snow is expected within two days.")
				: index(city, "Car wash", "carwash", 6, "Suitable", "No rain or snow in the next two days."));
		return list.build();
	}

	private static Weather.Detail.IndexList.Index index(Cities.City city, String title, String key, int code,
			String description, String recommend) {
		return Weather.Detail.IndexList.Index.newBuilder()
				.setTitle(title)
				.setIconUrl("$0/index/" + key + ".png")
				.setUrl("$0/index/" + key + ".html?city=" + city.id)
				.setCode(code)
				.setDescription(description)
				.setRecommend(recommend)
				.build();
	}

	/** stubs/data/splashes, when its latest start is after the client's sst. */
	private static void addSplashes(Weather.Builder weather, long clientTime) throws IOException {
		Weather.SplashList.Builder list = Weather.SplashList.newBuilder();
		long updated = 0;
		for (String[] f : StubData.rows("splashes", 9)) {
			long start = StubData.date(f[4]);
			updated = Math.max(updated, start);
			list.addSplash(Weather.SplashList.Splash.newBuilder()
					.setName(f[0])
					.setImage(Weather.Image.newBuilder()
							.setImage(f[1])
							.setWidth(Integer.parseInt(f[2]))
							.setHeight(Integer.parseInt(f[3])))
					.setTimeStart(start)
					.setTimeEnd(StubData.date(f[5]) + StubData.DAY - 1)
					.setDuration(Integer.parseInt(f[6]))
					.setPriority(Integer.parseInt(f[7]))
					.setShowTimes(Integer.parseInt(f[8])));
		}
		if (updated > clientTime) {
			weather.setSplashList(list.setUpdatetime(updated));
		}
	}

	/** stubs/data/festivals, when its latest date is after the client's fst. */
	private static void addFestivals(Weather.Builder weather, long clientTime) throws IOException {
		Weather.FestivalList.Builder list = Weather.FestivalList.newBuilder();
		long updated = 0;
		for (String[] f : StubData.rows("festivals", 10)) {
			long date = StubData.date(f[0]);
			updated = Math.max(updated, date);
			list.addFestival(Weather.FestivalList.Festival.newBuilder()
					.setDate(date)
					.setName(f[1])
					.setType(Integer.parseInt(f[2]))
					.setShow(Integer.parseInt(f[3]))
					.setPush(Integer.parseInt(f[4]))
					.setUrl(f[5])
					.setContent(f[6])
					.setIcon(f[7])
					.setPushIcon(f[8])
					.setPushTitle(f[9]));
		}
		if (updated > clientTime) {
			weather.setFestivalList(list.setUpdatetime(updated));
		}
	}

	/** The latest release (stubs/data/update) when newer than the client's app_version. */
	private static void addVersion(Weather.Builder weather, JSONObject common) throws IOException {
		UpdateCheckHandler.Release release = UpdateCheckHandler.latest(common.optString("language"));
		long clientVersion;
		try {
			clientVersion = Long.parseLong(common.optString("app_version", "0").trim());
		} catch (NumberFormatException e) {
			clientVersion = 0;
		}
		if (release.code > clientVersion) {
			weather.setVersion(Weather.Version.newBuilder()
					.setCode(release.code)
					.setTitle(release.title)
					.setDescription(release.description)
					.setUrl(release.url)
					.setForceUpdate(release.forceUpdate));
		}
	}

	/**
	 * GET cdn.weatherapp.example/index/KEY.html?city=ID, the page of a life index (WebViewActivity):
	 * the index of that key in the city's weather of this hour, as HTML.
	 */
	static final class IndexPage extends StubHandler {
		@Override
		void serve(HttpExchange exchange) throws Exception {
			String path = exchange.getRequestURI().getPath();
			String id = StubHttp.query(exchange).get("city");
			Cities.City city = id == null || !id.matches("\\d+") ? null : Cities.byId(Long.parseLong(id));
			Observations obs = city == null ? null : Observations.of(city);
			if (obs != null) {
				for (Weather.Detail.IndexList.Index index : indexes(city, obs, city.epochDay(StubData.now())).getIndexList()) {
					if (index.getUrl().startsWith("$0" + path + "?")) {
						StubHttp.send(exchange, 200, "text/html; charset=utf-8", ("<html><body><h1>" + city.name + ": "
								+ index.getTitle() + "</h1><h2>" + index.getDescription() + "</h2><p>" + index.getRecommend()
								+ "</p></body></html>").getBytes(StubHttp.UTF8));
						return;
					}
				}
			}
			StubHttp.sendText(exchange, 404, "no index page " + exchange.getRequestURI());
		}
	}
}
